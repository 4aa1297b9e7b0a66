/*
 * Shows a confirm dialog with a title, an optional cancel button and an optional gold amount, from
 * a layout inflated when the dialog is first created. Callers go through showHornMessageDialog,
 * which checks the context with DialogUtils, shows the dialog and only then binds text and click
 * handlers, so each show can carry its own title and callbacks.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.language.LanguageManager;

public class HornMessageDialog extends Dialog {

    private static final String TAG = "HornMessageDialog";
    private TextView mTitleView;
    private View mOkLayout;
    private TextView mOkView;
    private TextView mCancelView;
    private View mRootView;
    private View mGoldLayout;
    private TextView mGoldView;

    public HornMessageDialog(Context context) {
        super(context);
    }

    public HornMessageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected HornMessageDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up here, so every view field stays null until the dialog has been
        // created.
        initView();
    }

    private void initView() {
        mRootView = View.inflate(getContext(), R.layout.ecg_chatui_dialog_chat_message_horn, null);
        mTitleView = mRootView.findViewById(R.id.horn_message_title);
        mOkLayout = mRootView.findViewById(R.id.horn_message_ok_layout);
        mOkView = mRootView.findViewById(R.id.horn_message_ok);
        mGoldLayout = mRootView.findViewById(R.id.horn_message_gold_layout);
        mGoldView = mRootView.findViewById(R.id.horn_message_gold_count);
        mCancelView = mRootView.findViewById(R.id.horn_message_cancel);
        setContentView(mRootView);
    }

    /**
     * 弹出dialog
     */
    public void showHornMessageDialog(final String title, boolean cancelable, boolean showGold, int gold, final View.OnClickListener okListener,
                                      final View.OnClickListener cancelClickListener) {
        // show() must come before setHornMessage: the first show runs onCreate, which inflates the
        // views that setHornMessage writes to.
        if (DialogUtils.checkActivity(getContext())) {
            show();
            setHornMessage(title, cancelable, showGold, gold, okListener, cancelClickListener);
        }
    }

    private void setHornMessage(final String name, boolean cancelable, boolean showGold, int gold, final View.OnClickListener okListener,
                                final View.OnClickListener cancelClickListener) {
        mTitleView.setText(name);
        mOkView.setText(LanguageManager.getLangKey("confirm"));
        // The caller's callback runs first and the dialog is dismissed afterwards, even when
        // okListener is null.
        mOkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onClick(v);
                }
                dismiss();
            }
        });

        // The cancelable argument only controls whether the cancel button is shown.
        mCancelView.setVisibility(cancelable ? View.VISIBLE : View.GONE);
        mCancelView.setText(LanguageManager.getLangKey("cancel_btn_label"));

        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(v);
                }
                dismiss();
            }
        });

        // A cancel that does not come from a button reports to the same cancel callback, passing
        // the root view since no button was clicked.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(mRootView);
                }
                dismiss();
            }
        });

        mGoldLayout.setVisibility(showGold ? View.VISIBLE : View.GONE);
        // Converted to a string because setText with an int would treat it as a string resource
        // id; the count is written even when the gold row is hidden.
        mGoldView.setText(gold + "");
    }

    /**
     * 隐藏dialog
     */
    private void hideHornMessageDialog() {
        dismiss();
    }

}
