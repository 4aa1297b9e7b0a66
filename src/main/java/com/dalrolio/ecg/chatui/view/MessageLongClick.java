package com.dalrolio.ecg.chatui.view;

import android.app.Activity;
import android.view.View;

import com.cyvalia.manager.GameMethodDispatcher;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chatui.quickaction.QuickActionFactory;

/**
 * 长按消息出现的QuickAction窗口
 */
public class MessageLongClick implements View.OnLongClickListener {
    /**
     * Listener for long presses on a message row; setMessageItemView must be called before a long
     * press, or the null message is logged as an error and no panel opens.
     */
    private static final String TAG = "MessageLongClick";
    private MessageItemView itemView;
    private IMessage message;

    public void setMessageItemView(MessageItemView view, IMessage message) {
        this.itemView = view;
        this.message = message;
    }

    @Override
    public boolean onLongClick(View v) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onLongClick");
        }

        // The quick action panel opens only when isReachCityLevel returns true; otherwise the long
        // press does nothing. An opened panel consumes the press, so releasing it does not also
        // count as a tap on the message.
        if (GameMethodDispatcher.getInstance().isReachCityLevel()) {
            onMessageClick(v, message);
            return true;
        }
        return false;
    }

    /**
     * 打开快速操作面板 Create and display QuickAction Popup Window
     */
    private void onMessageClick(View view, final IMessage message) {
        try {
            if (message == null) {
                throw new IllegalArgumentException("Message is null!");
            }

            Activity ctx = ChatCommonManager.getInstance().getActivity();
            // No popup is shown without an activity or while it is finishing.
            if (ctx == null || ctx.isFinishing()) {
                return;
            }
            QuickActionFactory.createAndShow(ctx, view, itemView, message);
        } catch (Exception e) {
            SDKLog.e(TAG, "onMessageClick", e);
        }
    }

}
