/*
 * Quick action that starts selection of a message in the chat screen now shown. It passes both the
 * IMessage and its MessageInfo to selectMessage on the current fragment. It does nothing when the
 * message or its inner message is null, or when the current fragment is not a BaseChatFragment.
 */
package com.dalrolio.ecg.chatui.quickaction.impl;

import android.app.Fragment;
import android.graphics.drawable.Drawable;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.quickaction.QuickActionType;
import com.dalrolio.ecg.chatui.fragment.BaseChatFragment;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.view.MessageItemView;

public class SelectQuickAction extends BaseQuickAction {

    public SelectQuickAction(MessageItemView itemView, IMessage message) {
        super(itemView, message);
    }

    @Override
    public QuickActionType getAction() {
        return QuickActionType.FORWARD;
    }

    @Override
    public String getTitle() {
        return LanguageManager.getLangKey("105453");
    }

    @Override
    public Drawable getIcon() {
        return itemView.getResources().getDrawable(R.drawable.ecg_chat_ui_icon_select);
    }

    @Override
    public void doAction() {
        if(message != null && message.getMessage() != null) {
            // The cast requires getMessage to return a MessageInfo; the IMessage itself is passed
            // alongside it.
            final MessageInfo messageInfo = (MessageInfo) message.getMessage();
            message.getMessageId();
            Fragment nowFragment = ChatFragmentManager.get().getNowFragment();
            // A fragment of any other type is ignored, so the tap has an effect only in chat
            // screens built on BaseChatFragment.
            if(nowFragment != null && nowFragment instanceof BaseChatFragment) {
                ((BaseChatFragment)nowFragment).selectMessage(message, messageInfo);
            }
        }
    }
}
