/*
 * Binds a message and its item view to a view's click and long-click events, and either event
 * opens a quick-action popup for that message. setMessageItemView must run before a click, since
 * both handlers read the stored message; a null message or a missing or finishing activity shows
 * nothing.
 */
package com.dalrolio.ecg.chatui.view;

import android.app.Activity;
import android.view.View;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chatui.quickaction.QuickActionFactory;

public class MessageClick implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = "MessageClick";
    private MessageItemView itemView;
    private IMessage message;

    /**
     * The view can be rebound to another message when it is reused; the latest call wins.
     */
    public void setMessageItemView(MessageItemView itemView, IMessage message) {
        this.itemView = itemView;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onClick");
        }
        onMessageClick(view, this.message);
    }

    @Override
    public boolean onLongClick(View view) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onLongClick");
        }
        onMessageClick(view, this.message);
        // Returning true consumes the long click, so the view does not also treat the press
        // as a normal click and call onClick.
        return true;
    }

    private void onMessageClick(View view, IMessage message) {
        try {
            // Thrown only to reach the catch below, which logs it, so no exception escapes the
            // click callback.
            if (null == message) {
                throw new IllegalArgumentException("Message is null!");
            }
            // The activity comes from the shared manager rather than from the view, and no popup
            // is shown once it is finishing.
            final Activity activity = ChatCommonManager.getInstance().getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            QuickActionFactory.createAndShow(activity, view, itemView, message);
        } catch (Exception e) {
            SDKLog.e(TAG, "onMessageClick", e);
        }
    }
}
