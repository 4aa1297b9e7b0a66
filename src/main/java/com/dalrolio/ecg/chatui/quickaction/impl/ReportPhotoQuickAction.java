/*
 * Quick action that calls reportPhoto with the friend id of a message's sender, after the user
 * confirms. A non-empty sender friend id is required. The confirmation prompt is built from a
 * language key with the sender's name passed in, and only the confirm button sends the request.
 * The call runs on the io scheduler with retries, and its Boolean result is only written to the
 * debug log on the main thread.
 */
package com.dalrolio.ecg.chatui.quickaction.impl;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.quickaction.QuickActionType;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.MessageItemView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ReportPhotoQuickAction extends BaseQuickAction {
    private static final String TAG = "ReportPhotoQuickAction";
    public ReportPhotoQuickAction(MessageItemView itemView, IMessage message) {
        super(itemView, message);
    }

    @Override
    public QuickActionType getAction() {
        return QuickActionType.REPORT_MESSAGE;
    }

    @Override
    public String getTitle() {
        String title = LanguageManager.getLangKey("105777");
        if(!TextUtils.isEmpty(title)) {
            // Spaces become plain line feeds, so each word of the title sits on its own line; a
            // null or empty title passes through.
            title = title.replace(" ", "\n");
        }
        return title;
    }

    @Override
    public Drawable getIcon() {
        return itemView.getResources().getDrawable(R.drawable.ecg_chat_ui_icon_report_avatar);
    }

    @Override
    public void doAction() {
        if(message != null && message.getSender() != null) {
            final IFriend friend = message.getSender();
            // An empty friend id ends the action quietly, with no dialog.
            if(TextUtils.isEmpty(friend.getFriendId())) return;
            // The sender's name is passed as an argument to the language lookup, so the prompt can
            // include it.
            showDialog(LanguageManager.getLangKey("105778", friend.getName()),
                    LanguageManager.getLangKey("confirm"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // After a failure the request is resubscribed up to three times. A
                            // final failure becomes false, so the log below prints false rather
                            // than an error.
                            ChatApiManager.getInstance().getChatOp().reportPhoto(friend.getFriendId())
                                    .retry(3)
                                    .onErrorReturnItem(false)
                                    .subscribeOn(Schedulers.io())
                                    .unsubscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean result) throws Exception {
                                            // The result is logged only when debug logging is on,
                                            // and nothing is shown to the user either way.
                                            if(SDKLog.isDebugLoggable())
                                                SDKLog.d(TAG, "ReportPhotoQuickAction-result:" + result);
                                        }
                                    });
                        }
                    },
                    LanguageManager.getLangKey("cancel_btn_label"), null);
        }
    }
}
