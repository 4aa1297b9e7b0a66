/*
 * Binds group members as avatar tiles with names, and opens a member's player view when the avatar
 * is tapped. The name colour marks the owner only when two SwitchManager flags are on and the
 * channel type is GROUP. The owner itself comes from GroupHelper's check for channelId.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.animation.AnimatorInflater;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.helper.GroupHelper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

/**
 * 群组-成员适配器
 *
 */
public class GroupMemberAdapter extends BaseQuickAdapter<IFriendView, BaseViewHolder> {

    private static final String TAG = "GroupMemberAdapter";

    private String channelId;
    private ChannelType channelType;

    /**
     * Read in convert; setNameVisibility doesn't refresh, so it affects rows bound afterwards.
     */
    private boolean nameVisible = true;

    public GroupMemberAdapter(ChannelType channelType, String channelId) {
        super(R.layout.ecg_chatui_group_member_item);
        this.channelId = channelId;
        this.channelType = channelType;
    }

    @Override
    public int getItemCount() {
        // Counts data rows only; a null list counts as zero.
        return mData == null ? 0 : mData.size();
    }

    @Override
    protected void convert(BaseViewHolder helper, final IFriendView friendView) {
        if (friendView == null) {
            return;
        }
        helper.setText(R.id.ecg_chatui_chat_group_member_name, friendView.getTitle());
        TypeFaceUtil.setTypeface((TextView) helper.getView(R.id.ecg_chatui_chat_group_member_name),
                TypeFaceUtil.getFontPath_DroidSansFallbackBd());

        if (nameVisible) {
            helper.getView(R.id.ecg_chatui_chat_group_member_name).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.ecg_chatui_chat_group_member_name).setVisibility(View.GONE);
        }

        // The owner gets one colour and other members another. If a switch is off, the channel
        // isn't GROUP or the friend id is empty, the colour is left as the holder had it.
        if (SwitchManager.get().isModifyFounderFixEnable() && channelType == ChannelType.GROUP && SwitchManager.get().isModifyFounderEnable()) {
            TextView chat_group_member_name = (TextView) helper.getView(R.id.ecg_chatui_chat_group_member_name);
            if (friendView.getFriend() != null && !TextUtils.isEmpty(friendView.getFriend().getFriendId())) {
                if (GroupHelper.isGroupOwnerNew(friendView.getFriend().getFriendId(), channelId)) {
                    chat_group_member_name.setTextColor(mContext.getResources().getColor(R.color.ecg_chatui_chat_ecg_group_member_name_text_color));
                } else {
                    chat_group_member_name.setTextColor(mContext.getResources().getColor(R.color.ecg_chatui_chat_group_member_name_color));
                }
            }
        }
        friendView.setAvatar((AvatarView) helper.getView(R.id.ecg_chatui_avater_container));
        // One animator is loaded per view, since a StateListAnimator attaches to a single target
        // view.
        helper.getView(R.id.ecg_chatui_avater).setStateListAnimator(AnimatorInflater.loadStateListAnimator(mContext, R.animator.selector_animator));
        helper.getView(R.id.ecg_chatui_avater_layout).setStateListAnimator(AnimatorInflater.loadStateListAnimator(mContext, R.animator.selector_animator));
        helper.setOnClickListener(R.id.ecg_chatui_avater, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Members with no friend or an empty friend id ignore the tap.
                if (friendView.getFriend() != null && !TextUtils.isEmpty(friendView.getFriend().getFriendId())) {
                    ChatApiManager.getInstance().getGameManager().showPlayer(friendView.getFriend());
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "onClick-chatFrameLayout:" + ChatFragmentManager.get().getChatFrameLayout());
                    }
                    // After the player view is shown, the chat frame is hidden, and the game is
                    // notified with fixed arguments only when that switch is on.
                    ChatFragmentManager.get().hideChatFrameLayout();
                    if (SwitchManager.get().isNotifyGameChatUIStatus()) {
                        UnityManager.get().getAPI().notifyChatUIStatusNew(0, 0.0F);
                    }
                }
            }
        });
    }

    /**
     * Takes effect on the next bind, since nothing is redrawn here.
     */
    public void setNameVisibility(boolean nameVisible) {
        this.nameVisible = nameVisible;
    }

}
