/*
 * A skinnable linear layout that shows a tip title and one action button, whose text views are
 * looked up once after inflation. Both setters do nothing when their view was not found.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;

import skin.support.widget.SkinCompatLinearLayout;

public class ChatTipLayout extends SkinCompatLinearLayout {
    private TextView mButtonView;
    private TextView mTitleView;

    public ChatTipLayout(Context context) {
        super(context);
    }

    public ChatTipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatTipLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        mButtonView = findViewById(R.id.ecg_chatui_chat_fragment_tip_button);
        mTitleView = findViewById(R.id.ecg_chatui_chat_fragment_tip_title);
    }

    public void setTitle(CharSequence title) {
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    /**
     * Each call sets the text, applies the bold font and replaces any earlier click listener on
     * the button.
     */
    public void setButtion(CharSequence text, View.OnClickListener l) {
        if (mButtonView != null) {
            mButtonView.setText(text);
            TypeFaceUtil.setTypeface(mButtonView, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
            mButtonView.setOnClickListener(l);

        }
    }
}
