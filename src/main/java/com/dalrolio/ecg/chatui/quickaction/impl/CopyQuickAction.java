/*
 * Copy entry of the message menu: it copies either through the message view itself or by putting
 * the message's content on the clipboard.
 */
package com.dalrolio.ecg.chatui.quickaction.impl;

import android.graphics.drawable.Drawable;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.quickaction.QuickActionType;
import com.dalrolio.ecg.chatui.common.ClipboardManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.MessageItemView;

public class CopyQuickAction extends BaseQuickAction {
    public CopyQuickAction(MessageItemView itemView,IMessage message){
        super(itemView,message);
    }

    @Override
    public QuickActionType getAction() {
        return QuickActionType.COPY;
    }

    @Override
    public String getTitle(){
        return LanguageManager.getLangKey("105050");
    }


    @Override
    public Drawable getIcon() {
        return itemView.getResources().getDrawable(R.drawable.ecg_chat_ui_icon_copy);
    }

    @Override
    public void doAction() {
        // A view that implements CopyListener decides what gets copied; any other view falls back
        // to the message's raw content.
        if (itemView instanceof ClipboardManager.CopyListener){
            ClipboardManager.copy(itemView.getContext(),(ClipboardManager.CopyListener)itemView);
        }else {
            ClipboardManager.copy(itemView.getContext(), message.getContent());
        }
    }
}
