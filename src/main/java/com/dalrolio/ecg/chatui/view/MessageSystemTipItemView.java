/*
 * Shows a centered system tip in the chat list, with one of two layouts chosen by the message show
 * type. Mixed system tips get a transparent, full-width text view with side margins, no width cap,
 * and a layout-change listener that left-aligns the text once it wraps to more than one line.
 * Other tips get the bubble background, wrap-content width and a fixed maximum width, and the
 * listener is removed. Rows are reused, so each bind resets layout params, margins, background and
 * gravity instead of relying on earlier state.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.model.impl.message.BaseMessage;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.SystemTipMessageItem;
import com.dalrolio.ecg.chatui.widget.ClickMovementMethod;

public class MessageSystemTipItemView extends MessageItemView {
    private static final String TAG = "MessageSystemTipItemView";
    private TextView mTipView;
    /**
     * True while mMixedTipLayoutListener is registered on mTipView; it stops the listener from
     * being added twice or removed when it is absent.
     */
    private boolean mMixedTipLayoutListenerAttached;
    /**
     * Rechecks the text gravity after every layout of the tip view, since the line count is known
     * only once the text has been laid out.
     */
    private final View.OnLayoutChangeListener mMixedTipLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                int oldLeft, int oldTop, int oldRight, int oldBottom) {
            updateMixedTipTextGravity();
        }
    };

    public MessageSystemTipItemView(Context context) {
        super(context);
    }

    public MessageSystemTipItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageSystemTipItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initItemView();
    }

    /**
     * 初始化item
     */
    private void initItemView() {
        mTipView = (TextView) findViewById(R.id.ecg_chatui_chat_message_system_tip);
        if (mTipView != null) {
            mTipView.setOnTouchListener(ClickMovementMethod.getInstance());
        }
    }

    public <T extends IMessageView> void setMessage(T view) {
        // Null and other model types are ignored here; setMessageContent casts to
        // SystemTipMessageItem without checking the type.
        if (!(view instanceof SystemTipMessageItem)) {
            return;
        }
        setMessageContent(view);
    }

    @Override
    public <T extends IMessageView> void setMessageContent(T view) {
        BaseMessage baseMessage = (BaseMessage) ((SystemTipMessageItem) view).getMessage();
        MessageExtraSpan extraSpan = baseMessage.getMessageExtraSpan();
        // With no extra span, the tip is cleared and hidden so a reused row shows nothing stale.
        if (extraSpan == null) {
            if (mTipView != null) {
                mTipView.setText(null);
                mTipView.setVisibility(View.GONE);
            }
            return;
        }
        // The show type defaults to 0 when the base message has no underlying MessageInfo.
        int showType = baseMessage.getMessage() != null ? baseMessage.getMessage().getShowType() : 0;
        setTipContent(extraSpan.getContent(), showType);
    }

    private void setTipContent(Spannable shareContent, int showType) {
        if (mTipView == null) {
            return;
        }
        mTipView.setVisibility(View.VISIBLE);
        if (showType == MessageShowType.MIXED_SYSTEM_TIP) {
            mTipView.setBackground(new ColorDrawable(Color.TRANSPARENT));
            applyMixedSystemTipLayout();
        } else {
            mTipView.setBackground(getResources().getDrawable(R.drawable.ecg_chatui_chat_message_time_tip_bg));
            applyDefaultSystemTipLayout();
        }
        // The text is set as a spannable buffer and then read back, because the view may hold its
        // own Spannable copy, and the inline icons must be bound to the text the view actually
        // holds.
        mTipView.setText(shareContent, TextView.BufferType.SPANNABLE);
        CharSequence rendered = mTipView.getText();
        if (rendered instanceof Spannable) {
            MessageExtraSpan.bindInlineIconSpans(mTipView, (Spannable) rendered);
        }
        // Gravity is rechecked after the next layout pass; before then getLayout is null and the
        // line count is unknown.
        if (showType == MessageShowType.MIXED_SYSTEM_TIP) {
            mTipView.post(new Runnable() {
                @Override
                public void run() {
                    updateMixedTipTextGravity();
                }
            });
        }
    }

    private void applyMixedSystemTipLayout() {
        int horizontalMargin = getResources().getDimensionPixelSize(R.dimen.ecg_chatui_mixed_system_tip_horizontal_margin);
        ViewGroup.LayoutParams params = mTipView.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) params;
            linearParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            linearParams.leftMargin = horizontalMargin;
            linearParams.rightMargin = horizontalMargin;
            linearParams.gravity = Gravity.CENTER_HORIZONTAL;
            mTipView.setLayoutParams(linearParams);
        } else if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                marginParams.leftMargin = horizontalMargin;
                marginParams.rightMargin = horizontalMargin;
            }
            mTipView.setLayoutParams(params);
        }
        // Mixed tips drop the width cap so the text can use the full row width between the
        // margins.
        mTipView.setMaxWidth(Integer.MAX_VALUE);
        mTipView.setGravity(Gravity.CENTER);
        attachMixedTipLayoutListener();
    }

    private void applyDefaultSystemTipLayout() {
        // Leaving mixed mode removes the listener; otherwise a reused row would keep changing the
        // gravity of plain tips.
        detachMixedTipLayoutListener();
        int defaultMaxWidth = getResources()
                .getDimensionPixelSize(R.dimen.ecg_chatui_message_system_tip_content_width);
        ViewGroup.LayoutParams params = mTipView.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) params;
            linearParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            linearParams.leftMargin = 0;
            linearParams.rightMargin = 0;
            linearParams.gravity = Gravity.CENTER_HORIZONTAL;
            mTipView.setLayoutParams(linearParams);
        } else if (params != null) {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                marginParams.leftMargin = 0;
                marginParams.rightMargin = 0;
            }
            mTipView.setLayoutParams(params);
        }
        mTipView.setMaxWidth(defaultMaxWidth);
        mTipView.setGravity(Gravity.CENTER);
    }

    /**
     * Safe to call on every bind: the flag turns repeat calls into no-ops.
     */
    private void attachMixedTipLayoutListener() {
        if (mTipView == null || mMixedTipLayoutListenerAttached) {
            return;
        }
        mTipView.addOnLayoutChangeListener(mMixedTipLayoutListener);
        mMixedTipLayoutListenerAttached = true;
    }

    private void detachMixedTipLayoutListener() {
        if (mTipView == null || !mMixedTipLayoutListenerAttached) {
            return;
        }
        mTipView.removeOnLayoutChangeListener(mMixedTipLayoutListener);
        mMixedTipLayoutListenerAttached = false;
    }

    private void updateMixedTipTextGravity() {
        if (mTipView == null || mTipView.getLayout() == null) {
            return;
        }
        // Two or more lines switch to start alignment, vertically centered, and a single line
        // stays fully centered.
        int targetGravity = mTipView.getLineCount() > 1
                ? (Gravity.START | Gravity.CENTER_VERTICAL)
                : Gravity.CENTER;
        // Gravity is set only when it differs, so the relayout that setGravity triggers does not
        // loop back through the listener into repeated changes.
        if (mTipView.getGravity() != targetGravity) {
            mTipView.setGravity(targetGravity);
        }
    }
}
