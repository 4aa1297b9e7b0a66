/*
 * Quick action on a chat message that starts a reply to it in the chat screen now shown. When the
 * group permission switch is on, it first looks up the message's channel. If that channel's
 * permission info marks sending as not allowed, it stops with a centred toast. Otherwise it hands
 * the message's MessageInfo to the current fragment's replyMessage, but only when that fragment is
 * a BaseChatFragment.
 */
package com.dalrolio.ecg.chatui.quickaction.impl;

import android.app.Fragment;
import android.graphics.drawable.Drawable;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.PermissionType;
import com.dalrolio.ecg.chat.quickaction.QuickActionType;
import com.dalrolio.ecg.chatui.fragment.BaseChatFragment;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.view.MessageItemView;

public class ReplyQuickAction extends BaseQuickAction {

    public ReplyQuickAction(MessageItemView itemView, IMessage message) {
        super(itemView, message);
    }

    @Override
    public QuickActionType getAction() {
        return QuickActionType.REPLY;
    }

    @Override
    public String getTitle() {
        return LanguageManager.getLangKey("105454");
    }

    @Override
    public Drawable getIcon() {
        return itemView.getResources().getDrawable(R.drawable.ecg_chat_ui_icon_reply);
    }

    @Override
    public void doAction() {
        //对permission校验
        if(SwitchManager.get().isGroupInfoPermissionEnable()) {
            // The channel is looked up by the numeric value of the message's channel type and its
            // channel id.
            ChannelInfo channelInfo = ChannelInfoWrapper.getChannelInfo(message.getChannelType().value(), message.getChannelId());
            // A missing channel or missing permission info does not block the reply; only a send
            // status equal to PermissionType.NO does.
            if(channelInfo != null && channelInfo.getPermissionInfo() != null && channelInfo.getPermissionInfo().getSendStatus() == PermissionType.NO.value()) {
                ToastUtil.showShortToastCenter(LanguageManager.getLangKey("groupChat36"));
                return;
            }
        }
        if(message != null && message.getMessage() != null) {
            // The cast requires getMessage to return a MessageInfo here, or a ClassCastException
            // is thrown.
            final MessageInfo messageInfo = (MessageInfo) message.getMessage();
            message.getMessageId();
            // The fragment is read at tap time, so the reply goes to whichever chat screen is in
            // front at that moment.
            Fragment nowFragment = ChatFragmentManager.get().getNowFragment();
            if(nowFragment != null && nowFragment instanceof BaseChatFragment) {
                ((BaseChatFragment)nowFragment).replyMessage(messageInfo);
            }
        }
    }
}
