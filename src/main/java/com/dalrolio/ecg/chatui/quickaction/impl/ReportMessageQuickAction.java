/*
 * Quick action that reports a message's sender after the user confirms in a dialog. doAction needs
 * a sender with a non-empty friend id, then shows a confirm and cancel dialog through the base
 * class's showDialog. Only the confirm listener sends the report, which carries the sender id,
 * message id, channel id and channel type. The request runs on the io scheduler, and its Boolean
 * result reaches the main thread, where it is ignored.
 */
package com.dalrolio.ecg.chatui.quickaction.impl;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.quickaction.QuickActionType;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.MessageItemView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ReportMessageQuickAction extends BaseQuickAction {
    private static final String TAG = "ReportMessage";
    public ReportMessageQuickAction(MessageItemView itemView, IMessage message) {
        super(itemView, message);
    }

    @Override
    public QuickActionType getAction() {
        return QuickActionType.REPORT_MESSAGE;
    }

    @Override
    public String getTitle() {
        String title = LanguageManager.getLangKey("105392");
        if(!TextUtils.isEmpty(title)) {
            // Each space becomes a carriage return plus line feed, so a two-word title shows as
            // two lines; a null or empty title is returned unchanged.
            title = title.replace(" ", "\r\n");
        }
        return title;
    }

    @Override
    public Drawable getIcon() {
        return itemView.getResources().getDrawable(R.drawable.ecg_chat_ui_icon_report_message);
    }

    @Override
    public void doAction() {
        if(message != null && message.getSender() != null) {
            final IFriend friend = message.getSender();
            // Without a friend id there is no one to report, so the action ends before any dialog
            // is shown.
            if(TextUtils.isEmpty(friend.getFriendId())) return;
            // The cancel button gets a null listener, so only the confirm button leads to a
            // report.
            showDialog(LanguageManager.getLangKey("105393"),
                    LanguageManager.getLangKey("confirm"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // A failed request is resubscribed up to three times, four tries in
                            // all. If it still fails, onErrorReturnItem turns the error into
                            // false, so the empty subscriber never receives an error.
                            ChatApiManager.getInstance().getChatOp().reportMessage(friend.getFriendId(), message.getMessageId(), message.getChannelId(), message.getChannelType())
                                    .retry(3)
                                    .onErrorReturnItem(false)
                                    .subscribeOn(Schedulers.io())
                                    .unsubscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean result) throws Exception {

                                        }
                                    });
                        }
                    },
                    LanguageManager.getLangKey("cancel_btn_label"), null);
        }
    }
}
