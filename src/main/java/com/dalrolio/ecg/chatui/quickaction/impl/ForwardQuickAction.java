/*
 * Forward entry: wraps the message's underlying MessageInfo in a one-element list, builds a
 * FriendFragment for it and switches to that fragment from the current chat fragment. The switch
 * happens only when the view's context is an Activity and the current fragment is a
 * BaseChatFragment.
 */
package com.dalrolio.ecg.chatui.quickaction.impl;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.quickaction.QuickActionType;
import com.dalrolio.ecg.chatui.fragment.BaseChatFragment;
import com.dalrolio.ecg.chatui.fragment.FriendFragment;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.view.MessageItemView;

import java.util.ArrayList;

public class ForwardQuickAction extends BaseQuickAction {
    public ForwardQuickAction(MessageItemView itemView, IMessage message) {
        super(itemView, message);
    }

    @Override
    public QuickActionType getAction() {
        return QuickActionType.FORWARD;
    }

    @Override
    public String getTitle(){
        return LanguageManager.getLangKey("105452");
    }

    @Override
    public Drawable getIcon(){
        return itemView.getResources().getDrawable(R.drawable.ecg_chat_ui_icon_forward);
    }

    @Override
    public void doAction() {
        // getMessage() must return a MessageInfo, since it is cast below; a null message or
        // payload ends the action before any fragment is created.
        if (message ==null || message.getMessage() == null){
            return;
        }
        MessageInfo chatMessage = (MessageInfo) message.getMessage();
        ArrayList<MessageInfo> list = new ArrayList<>();
        list.add(chatMessage);
        FriendFragment friendFragment = FriendFragment.newInstance(2, list);
        Context cxt = itemView.getContext();
        // Both the context check and the fragment check have to pass; otherwise the action ends
        // without switching.
        if (cxt instanceof Activity){
            Fragment nowFragment = ChatFragmentManager.get().getNowFragment();
            if (nowFragment == null || ! (nowFragment instanceof BaseChatFragment)) {
                return;
            }
            ChatFragmentManager.get();
            // The current chat fragment's own channel type is handed to the switch together with
            // the new friend fragment.
            ChatFragmentManager.switchFragmentFromBaseChat((BaseChatFragment) nowFragment, friendFragment, ((BaseChatFragment)nowFragment).mChannelType);
        }
    }
}
