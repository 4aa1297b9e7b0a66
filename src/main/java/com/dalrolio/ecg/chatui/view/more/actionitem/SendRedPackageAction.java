/*
 * Defines the panel entry that starts sending a red envelope from the current chat by passing a
 * JSON request to Unity through UnityManager. The owner must call setChannelData before doAction,
 * because the request is built only from the stored channel type, id, member list and conversation
 * name. doAction runs a friend check for single chats and resizes a half-screen chat. It stops
 * early in the cross-server case, maps the channel type to a chat tab, sends the request, and then
 * hides the chat frame.
 */
package com.dalrolio.ecg.chatui.view.more.actionitem;

import android.content.Context;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.redpackage.RedPackageManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendRedPackageAction  extends BaseMoreAction{

    private ChannelType channelType;
    private String channelId;
    private List<String> memebers;
    private String conversationName;

    public SendRedPackageAction(Context context) {
        super(context);
    }

    @Override
    public int getActionResId() {
        return R.drawable.ecgnc_icon_add_gift;
    }

    @Override
    public String getActionTitle() {
        return LanguageManager.getLangKey("105464");
    }

    /**
     * Call this before doAction: while the channel type stays null, doAction can resize the chat
     * but never sends a request.
     */
    public void setChannelData(ChannelType channelType, String channelId, List<String> memebers, String conversationName) {
        this.channelType = channelType;
        this.channelId = channelId;
        this.memebers = memebers;
        this.conversationName = conversationName;
    }

    @Override
    public void doAction() {

        // The validity check runs only for one-to-one chats with gifting enabled. If no user is
        // found for the channel id, the check is skipped and sending continues.
        if (SwitchManager.get().isCanSendGiftEnable() && channelType == ChannelType.SINGLE) {
            UserInfo userInfo = UserManager.getInstance().getUser(channelId);
            if (userInfo != null && !FriendListViewHelper.isValidAndAddUser(userInfo.getUserId(), userInfo.getServerId(), userInfo.getKvkId())) {
                // 提示校验
                ToastUtil.showShortToastCenter(LanguageManager.getLangKey("canNotSentGift"));
                return;
            }
        }

        if (SwitchManager.get().isHalfScreenOpEnable() && !ChatFragmentManager.get().isFullScreen()) {
            ChatFragmentManager.get().switchChatSize(false, ChatFragmentManager.sRadio);
        }

        // In the cross-server case the action ends after the resize, with no request sent and the
        // chat frame left visible.
        if (RedPackageManager.getInstance().isCrossServer()) {
            return;
        }

        int tab = 0;
        // With a null channel type nothing is sent and the frame stays shown. Example: ALLIANCE
        // maps to ChatTab.ALLIANCE.value(), while SINGLE and any other type not listed fall
        // through to CUSTOM.
        if (channelType != null) {
            if ( ChannelType.COUNTRY == channelType) {
                tab = ChatTab.COUNTRY.value();
            } else if (ChannelType.ALLIANCE == channelType) {
                tab = ChatTab.ALLIANCE.value();
            } else if (ChannelType.LOCAL == channelType) {
                tab = ChatTab.LOCAL.value();
            } else if (ChannelType.GLOBAL == channelType) {
                tab = ChatTab.GLOBAL.value();
            } else if (ChannelType.BATTLEFIELD_KVK == channelType) {
                tab = ChatTab.BATTLEFIELD.value();
            } else if (ChannelType.BATTLEFIELD_CORPS == channelType) {
                tab = ChatTab.BATTLEFIELD_CORPS.value();
            } else if (ChannelType.BATTLEFIELD_TVT == channelType) {
                tab = ChatTab.BATTLEFIELD_TVT.value();
            } else if (ChannelType.BATTLEFIELD_DTC == channelType) {
                tab = ChatTab.BATTLEFIELD_DTC.value();
            } else if (ChannelType.BATTLEFIELD_QW == channelType) {
                tab = ChatTab.BATTLEFIELD_QW.value();
            } else if (ChannelType.TvTCreateRoom == channelType) {
                tab = ChatTab.BATTLEFIELD_TVT_CREATE_ROOM.value();
            } else if (ChannelType.MigrateServer == channelType) {
                tab = ChatTab.MIGRATE_SERVER_ROOM.value();
            } else if (ChannelType.PLUNDER_LAND == channelType) {
                tab = ChatTab.PLUNDER_LAND.value();
            } else if (ChannelType.BATTLEFIELD_CAMP == channelType) {
                tab = ChatTab.BATTLEFIELD_CAMP.value();
            } else {
                tab = ChatTab.CUSTOM.value();
            }
            try {
                JSONObject params = new JSONObject();
                params.put("channelId", channelId);
                JSONArray groupMemberRoleIds = new JSONArray();
                // Member ids are added only for a non-empty list, so with no members the key is
                // left out rather than sent as an empty array.
                if (this.memebers != null && this.memebers.size() > 0) {
                    for (String memeber : this.memebers) {
                        groupMemberRoleIds.put(memeber);
                    }
                    params.put("groupMemberRoleIds", groupMemberRoleIds);
                }

                params.put("channelType", channelType);
                params.put("chatTab", tab);
                params.put("singleOrGroupName", conversationName);
                UnityManager.get().getAPI().onChatSendRedEnvelope(params.toString());
                if (SDKLog.isDebugLoggable()) SDKLog.e(TAG, "channelId--" + channelId + "groupMemberRoleIds--" + (memebers != null ? memebers.toString() : "") + "channelType--" + channelType + "chatTab--" + tab);
            } catch (Exception e) {
                // A failure while building the JSON or calling the bridge is logged and swallowed,
                // and the chat frame is still hidden below.
                SDKLog.e(TAG, "onChatSendRedEnvelope err:", e);
            }

            // This runs whenever a channel type was set, even if sending failed. Unity is told the
            // UI status only when that switch is on.
            ChatFragmentManager.get().hideChatFrameLayout();
            if (SwitchManager.get().isNotifyGameChatUIStatus()) {
                UnityManager.get().getAPI().notifyChatUIStatusNew(0, 0.0F);
            }
        }
    }
}
