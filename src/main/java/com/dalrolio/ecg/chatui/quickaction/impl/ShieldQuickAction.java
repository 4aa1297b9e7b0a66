/*
 * Quick action that shields or unshields the sender of a message, with a flag given at
 * construction choosing which. That flag picks the action type, the title and the branch taken in
 * doAction; the icon is the same for both. Shielding first asks for confirmation in a dialog built
 * with the sender's name, and calls shieldFriend only on confirm. Unshielding calls unShieldFriend
 * at once, with no dialog. Both calls run on the io scheduler, turn a final failure into false,
 * and ignore the result.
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

public class ShieldQuickAction extends BaseQuickAction {
    private static final String TAG = "ShieldQuickAction";
    /**
     * Set once in the constructor: true makes every member behave as the shield action, false as
     * the unshield action.
     */
    private boolean shield;
    public ShieldQuickAction(MessageItemView itemView, IMessage message, boolean shield) {
        super(itemView, message);
        this.shield = shield;
    }

    @Override
    public QuickActionType getAction() {
        if(shield) {
            return QuickActionType.SHIELD;
        }
        return QuickActionType.UNSHIELD;
    }

    @Override
    public Drawable getIcon() {
        return itemView.getResources().getDrawable(R.drawable.ecg_chat_ui_icon_block);
    }

    @Override
    public String getTitle() {
        if(shield) {
            return LanguageManager.getLangKey("105312");
        }
        return LanguageManager.getLangKey("105315");
    }

    @Override
    public void doAction() {
        if(message != null && message.getSender() != null) {
            final IFriend friend = message.getSender();
            // An empty friend id ends the action before any dialog or request, in either mode.
            if(TextUtils.isEmpty(friend.getFriendId())) return;
            if(shield) {
                doShield(friend);
            } else {
                doUnShield(friend);
            }

        }
    }

    private void doShield(final IFriend friend) {
        // The sender's name is passed to the language lookup to fill in the confirmation text, and
        // the cancel button has a null listener.
        showDialog(LanguageManager.getLangKey("105313", friend.getName()),
                LanguageManager.getLangKey("confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Failures are resubscribed up to three times, and a last failure becomes
                        // false, so the empty subscriber never sees an error.
                        ChatApiManager.getInstance().getChatOp().shieldFriend(friend.getFriendId())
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

    private void doUnShield(final IFriend friend) {
        // No confirmation is asked for on this path, and observeOn keeps the empty result handler
        // on the io scheduler, as it touches no views.
        ChatApiManager.getInstance().getChatOp().unShieldFriend(friend.getFriendId())
                .retry(3)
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
