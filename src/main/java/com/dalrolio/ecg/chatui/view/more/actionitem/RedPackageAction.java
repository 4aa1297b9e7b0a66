/*
 * Adds a red-envelope entry to the chat "more" panel: setChannelData stores the current
 * conversation, then doAction maps its channel type to a chat tab and sends a JSON description to
 * the game side through UnityManager before hiding the chat frame. setChannelData must run before
 * doAction, because while channelType is still null doAction does nothing.
 */
package com.dalrolio.ecg.chatui.view.more.actionitem;

import android.content.Context;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.redpackage.RedPackageManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedPackageAction extends BaseMoreAction {
    private ChannelType channelType;
    private String channelId;
    private List<String> memebers;
    private String conversationName;

    public RedPackageAction(Context context) {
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
     * Keeps the caller's list reference as given; later changes to that list show up in the next
     * doAction.
     */
    public void setChannelData(ChannelType channelType, String channelId, List<String> memebers, String conversationName) {
        this.channelType = channelType;
        this.channelId = channelId;
        this.memebers = memebers;
        this.conversationName = conversationName;
    }

    @Override
    public void doAction() {
        // In cross-server state the action returns at once: nothing is sent, and the chat frame
        // stays open.
        if (RedPackageManager.getInstance().isCrossServer()) {
            return;
        }
        if (channelType != null) {
            int value;
            // Each listed channel type maps to its matching ChatTab, with both battlefield KVK
            // types going to ChatTab.BATTLEFIELD. Any other type, such as a private or group chat,
            // falls through to ChatTab.CUSTOM.
            if (ChannelType.COUNTRY == channelType) {
                value = ChatTab.COUNTRY.value();
            } else if (ChannelType.ALLIANCE == channelType) {
                value = ChatTab.ALLIANCE.value();
            } else if (ChannelType.LOCAL == channelType) {
                value = ChatTab.LOCAL.value();
            } else if (ChannelType.GLOBAL == channelType) {
                value = ChatTab.GLOBAL.value();
            } else if (ChannelType.BATTLEFIELD_KVK == channelType) {
                value = ChatTab.BATTLEFIELD.value();
            } else if (ChannelType.BATTLEFIELD_CORPS == channelType) {
                value = ChatTab.BATTLEFIELD_CORPS.value();
            } else if (ChannelType.BATTLEFIELD_TVT == channelType) {
                value = ChatTab.BATTLEFIELD_TVT.value();
            } else if (ChannelType.BATTLEFIELD_CAMP == channelType) {
                value = ChatTab.BATTLEFIELD_CAMP.value();
            } else {
                value = ChatTab.CUSTOM.value();
            }
            try {
                JSONObject channelData = new JSONObject();
                channelData.put("channelId", channelId);
                JSONArray jsonArray = new JSONArray();
                // The groupMemberRoleIds key is only written when the list has entries, so a null
                // or empty list leaves the key out entirely rather than sending an empty array.
                if (memebers != null && memebers.size() > 0) {
                    for (String s : memebers) {
                        jsonArray.put(s);
                    }
                    channelData.put("groupMemberRoleIds", jsonArray);
                }
                channelData.put("channelType", channelType);
                channelData.put("chatTab", value);
                channelData.put("singleOrGroupName", conversationName);
                // The game side receives the object as one JSON string with the keys channelId,
                // channelType, chatTab, singleOrGroupName and, when present, groupMemberRoleIds.
                UnityManager.get().getAPI().onChatSendRedEnvelope(channelData.toString());

                if (SDKLog.isDebugLoggable()) {
                    SDKLog.e(TAG, "channelId--" + channelId + "groupMemberRoleIds--" + (memebers != null ? memebers.toString() : "") + "channelType--" + channelType + "chatTab--" + value);
                }

            } catch (Exception e) {
                // A failure while building or sending is only logged; the steps below still run.
                SDKLog.e(TAG, "onChatSendRedEnvelope err:", e);
            }
            // The chat frame is hidden even when the send above threw.
            ChatFragmentManager.get().hideChatFrameLayout();
            // When this switch is on, the game is also told, with false, that the chat UI changed
            // after the hide.
            if (SwitchManager.get().isNotifyGameChatUIStatus()) {
                UnityManager.get().getAPI().notifyChatUIStatus(false);
            }
        }
    }
}
