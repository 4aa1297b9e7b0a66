/*
 * Renders a chat item for a buildings-occupy message, with a title in a bold fallback typeface and
 * content text taken from the message's extra span. The overridden setMessageContent is empty, so
 * binding goes through setMessage. setMessage checks the item type, rebinds the long click, fills
 * the title and content, and makes links clickable for special messages. The end time is read only
 * for a debug log, not for display.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.model.extra.EndTimeInfo;
import com.dalrolio.ecg.chat.core.model.impl.message.BaseMessage;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.BuildingsOccupyMessageItem;

public class MessageBuildingsOccupyItemView extends MessageItemView {

    private static final String TAG = "MessageBuildingsOccupyItemView";
    private TextView mContentView;
    private OuterStrokeTextView mShareTitle;

    public MessageBuildingsOccupyItemView(Context context) {
        super(context);
    }

    public MessageBuildingsOccupyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageBuildingsOccupyItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initItemView();
    }

    private void initItemView() {
        mShareTitle =findViewById(R.id.ecg_message_buildings_title);
        mContentView = findViewById(R.id.ecg_message_buildings_content);
        if(mShareTitle != null){
            // The typeface is applied once, at inflation, and not on each bind.
            TypeFaceUtil.setTypeface(mShareTitle, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        }
    }

    /**
     * Left empty, so calls through this path change nothing. Content is bound by setMessage.
     */
    @Override
    public <T extends IMessageView> void setMessageContent(T message) {

    }

    public <T extends IMessageView> void setMessage(T messageView) {
        if (messageView == null || !(messageView instanceof BuildingsOccupyMessageItem)) {
            return;
        }
        BuildingsOccupyMessageItem message = (BuildingsOccupyMessageItem) messageView;
        mMessageLongClick.setMessageItemView(this, message.getMessage());
        setShareContent(message);
        if (message.isSpecialMessage()) {
            // LinkMovementMethod makes clickable spans in the content respond to taps. It is only
            // set for special messages and not reset for others.
            mContentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void setShareContent(BuildingsOccupyMessageItem shareMessage) {
        BaseMessage baseMessage = (BaseMessage) shareMessage.getMessage();
        // The inner message is cast to BaseMessage and used without a null check.
        MessageExtraSpan messageExtra = baseMessage.getMessageExtraSpan();

        if (messageExtra != null && messageExtra.getMessageExtra() != null) {
            setShareContent(messageExtra.getTitle(), messageExtra.getContent(), messageExtra.getEndTimeInfo());
        }
    }

    private void setShareContent(Spannable title, Spannable content, EndTimeInfo endTimeInfo) {
        if (mShareTitle != null) {
            // The title is converted to a plain String, so any span styling is dropped before it
            // reaches the stroke text view.
            mShareTitle.setText(title.toString());
        }
        if (mContentView != null) {
            mContentView.setText(content);
        }
        // Seconds are computed only for the debug log, which shows -1 for the end time when
        // endTimeInfo is null.
        long serverTimeSeconds = TimeManager.getInstance().getCurrentGameServerTimeMS() / 1000;
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "currentGameTime:" + serverTimeSeconds + ", getEndTime:" + (endTimeInfo != null ? endTimeInfo.getEndTime() : -1));
        }
    }
}
