/*
 * Offers the ban and unban menu entries for a message's sender; one class serves both, and the ban
 * flag given by BaseQuickAction.wrap picks which. doAction first needs a message id and a sender
 * with a non-empty friend id. It then either asks for confirmation before sending a ban request or
 * sends an unban request at once. Both requests retry three times, turn errors into false, and
 * leave the result unused.
 */
package com.dalrolio.ecg.chatui.quickaction.impl;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.quickaction.QuickActionType;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.MessageItemView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 客服界面内的禁言和解禁
 * Description : 禁言操作
 */

public class BanQuickAction extends BaseQuickAction {
    private static final String TAG = "BanQuickAction";
    /**
     * Set once in the constructor; it fixes getAction, getTitle and which request doAction sends
     * for this instance.
     */
    private boolean ban;//false代表解禁

    public BanQuickAction(MessageItemView itemView, IMessage message, boolean ban) {
        super(itemView, message);
        this.ban = ban;
    }


    @Override
    public QuickActionType getAction() {
        return ban ? QuickActionType.BAN : QuickActionType.UNBAN;
    }

    @Override
    public String getTitle(){
        return ban ? LanguageManager.getLangKey("105207") : LanguageManager.getLangKey("105209");
    }

    /**
     * Returns silently when the message, its id, the sender or the sender's friend id is missing,
     * so neither request is made with an empty id.
     */
    @Override
    public void doAction() {
        if (message == null || TextUtils.isEmpty(message.getMessageId())
                || message.getSender() == null) {
            return;
        }

        IFriend sender = message.getSender();
        String devId = sender.getFriendId();
        if (TextUtils.isEmpty(devId)) {
            return;
        }
        if (this.ban) {
            doBanMessage(sender);
        } else {
            doUnBanMessage(sender);
        }
    }

    private void doBanMessage(final IFriend sender) {
        // The request runs only from the positive button. The prompt is built from key "105313"
        // with the sender's name filled in, and the cancel button has no listener.
        showDialog(LanguageManager.getLangKey("105313", sender.getName()),
                LanguageManager.getLangKey("confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // The ban is sent for the friend id with a duration argument of 60. Up to
                        // three retries follow a failure, then onErrorReturnItem turns a final
                        // error into false, so the subscriber never receives an error.
                        ChatApiManager.getInstance().getChatOp().banMessage(sender.getFriendId(), 60L)
                                .retry(3L)
                                .onErrorReturnItem(false)
                                .subscribeOn(Schedulers.io())
                                .unsubscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()) // 转换到主线程
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean result) throws Exception {
                                    }
                                });
                    }
                },
                LanguageManager.getLangKey("cancel_btn_label"), null);
    }


    /**
     * Unlike the ban, the unban is sent without a confirmation dialog, and its result is also
     * delivered on an io thread because nothing here touches the UI.
     */
    private void doUnBanMessage(final IFriend sender) {

        // 给服务器发送解禁的请求
        ChatApiManager.getInstance().getChatOp().unBanMessage(sender.getFriendId())
                .retry(3L)
                .onErrorReturnItem(false)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                    }
                });
    }
}
