/*
 * Clickable text span tied to one message. Clicking an editable message puts it into the input
 * view of the current chat fragment; any other message emits its channel id on the conversation
 * chat subject.
 */
package com.dalrolio.ecg.chatui.view;

import android.app.Fragment;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chatui.fragment.BaseChatFragment;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;

class RecallClickableSpan extends ClickableSpan {
    private final IMessage iMessage;

    private String content;

    public RecallClickableSpan(IMessage iMessage) {
        this.iMessage = iMessage;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Draws the span in a fixed blue without underline, replacing the default link styling.
        ds.setColor(Color.parseColor("#3470CE"));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        if(iMessage.isCanEdit()){
            Fragment nowFragment = ChatFragmentManager.get().getNowFragment();
            // If the current fragment is not a BaseChatFragment, the click does nothing.
            if(nowFragment instanceof BaseChatFragment){
                BaseChatFragment baseChatFragment = (BaseChatFragment)nowFragment;
                baseChatFragment.getInputView().setIMessage(iMessage);
            }
        }else {
            ChatApiManager.getInstance().getConversationManager().getChatSubject().onNext(iMessage.getChannelId());
        }
    }
}
