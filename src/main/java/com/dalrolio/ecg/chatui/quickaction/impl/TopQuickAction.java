/*
 * Quick action that passes a message to the channel operation topMsg, gated by a feature switch.
 * doAction returns at once when the switch is off. Otherwise it takes the message's MessageInfo
 * and whether it was received, and topMsg hands both to the channel operation inside a Single on
 * the io scheduler. The Single emits true whenever that call returns without throwing. Both the
 * result and any error are only written to the debug log.
 */
package com.dalrolio.ecg.chatui.quickaction.impl;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.quickaction.QuickActionType;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.MessageItemView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class TopQuickAction extends BaseQuickAction{

    private static final String TAG = "TopQuickAction";
    public TopQuickAction(MessageItemView itemView, IMessage message) {
        super(itemView, message);
    }

    @Override
    public QuickActionType getAction() {
        return QuickActionType.TOP;
    }

    @Override
    public String getTitle() {
        String msg = LanguageManager.getLangKey("105512");
        if(!TextUtils.isEmpty(msg)) {
            // Each space becomes a line feed so the title wraps word by word; a null or empty
            // title is returned unchanged.
            msg = msg.replace(" ", "\n");
        }
        return msg;
    }

    @Override
    public Drawable getIcon() {
        return itemView.getResources().getDrawable(R.drawable.ecg_chat_ui_icon_top_message);
    }

    @Override
    public void doAction() {
        // With the switch off the tap does nothing, and the user gets no message.
        if(!SwitchManager.get().isTopMsgEnable()) {
            return;
        }
        if(message != null && message.getMessage() != null) {
            final MessageInfo messageInfo = (MessageInfo) message.getMessage();
            // isReceive is read on the calling thread and captured as a final value for the
            // background call.
            final boolean isReceive = message.isReceive();
            topMsg(messageInfo, isReceive);
        }
    }

    /**
     * Public, so callers can use it directly; only doAction checks the feature switch, and this
     * method does not.
     */
    public void topMsg(final MessageInfo messageInfo, final boolean isReceive) {
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                // The call's effect is all that matters; emitting true afterwards only means no
                // exception was thrown.
                ChatApiManager.getInstance().getChannelOp().topMsg(messageInfo, isReceive);
                emitter.onSuccess(true);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) throws Exception {
                if(SDKLog.isDebugLoggable())
                    SDKLog.d(TAG, "topMsg result:" + result);
            }
        }, new Consumer<Throwable>() {
            // This error consumer keeps a thrown exception from reaching RxJava's global error
            // handler; the error is only logged.
            @Override
            public void accept(Throwable throwable) throws Exception {
                if(SDKLog.isDebugLoggable())
                    SDKLog.d(TAG, "topMsg error:" + throwable);
            }
        });
    }
}
