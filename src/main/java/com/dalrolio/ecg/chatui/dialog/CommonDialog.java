/*
 * Shows a modal dialog for group chat actions such as creating, renaming or leaving a group, with
 * a single-button notice and a text-only notice as well. Callers chain the setters to store a
 * type, title, content, button labels and listeners, then call show. Android runs onCreate on the
 * first show: it sizes the window, initView picks the visible widgets for the type, refreshView
 * copies the stored text into them and initEvent wires the clicks. Views read the stored fields
 * only in that single onCreate pass, so setter calls made after the first show do not change what
 * is displayed.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.OuterStrokeTextView;
import com.dalrolio.ecg.chatui.widget.InputEditText;

import skin.support.utils.ContextUtil;

public class CommonDialog extends Dialog {

    public static final int DIALOG_TYPE_NEW_GROUP = 0; // 新建群的弹窗
    public static final int DIALOG_TYPE_RENAME_GROUP = 1; // 重命名群组的弹窗，群组标题的那个输入弹窗
    public static final int DIALOG_TYPE_QUIT_GROUT = 2; // 退群聊的弹窗
    public static final int DIALOG_TYPE_SINGLE = 3; // 只有一个按钮的弹窗
    public static final int DIALOG_TYPE_NONE = 4; // 什么都不需要的弹窗
    private final Context context;
    private OnButtonClickListener onButtonClickListener;
    private OnSingleButtonClickListener onSingleButtonClickListener;
    private TextView tvTitle;
    private TextView tvContent;
    private InputEditText inputEditText;
    private OuterStrokeTextView btnPositive, btnNegative,btnPositiveSingle;
    private ImageView imgClose;

    private String positive;
    private String negtive;
    private String singlePositive;
    private String dialogTitle;
    private String dialogContent;
    /**
     * Starts at 0, so a dialog that never gets setDialogType is laid out as DIALOG_TYPE_NEW_GROUP.
     */
    private int dialogType;

    public CommonDialog(Context context) {
        // Applies the library's CustomDialog style. The passed context is also kept so initView
        // can resolve colors through it.
        super(context, R.style.CustomDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecg_common_dialog);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is the real screen width times a resource fraction chosen by the orientation
        // of the activity held by ChatCommonManager. getFraction with base 1 returns the fraction
        // itself, so a 1920 px screen and a fraction of 0.5 give a 960 px window.
        if (UILibUtils.isActivityLandscape(ChatCommonManager.getInstance().getActivity())){
            params.width = (int) (UILibUtils.getScreenRealWidth(getContext()) * ContextUtil.getAppContext().getResources().getFraction(R.fraction.landscape_chat_width, 1, 1));
        }else {
            params.width = (int) (UILibUtils.getScreenRealWidth(getContext()) * ContextUtil.getAppContext().getResources().getFraction(R.fraction.portraint_chat_width, 1, 1));
        }

        // Full height together with START gravity places the window against the leading edge of
        // the screen, spanning its whole height.
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setGravity(Gravity.START);
        setCanceledOnTouchOutside(true);
        // initView must run first because refreshView and initEvent use the view fields it
        // assigns. initEvent calls methods on the buttons directly, so it would throw on null
        // fields.
        initView();
        refreshView();
        initEvent();
    }

    private void initView() {
        btnNegative = findViewById(R.id.btn_nagative);
        btnPositive = findViewById(R.id.btn_positive);
        btnPositiveSingle = findViewById(R.id.btn_positive_single);
        tvTitle = findViewById(R.id.tv_new_group_title);
        tvContent = findViewById(R.id.tv_new_group_conent);
        inputEditText = findViewById(R.id.ecg_chatui_input_edit);
        imgClose = findViewById(R.id.img_close);
        // With DIALOG_TYPE_NONE all buttons are hidden, so this icon, an outside tap or back are
        // what close the dialog.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Each type only turns views on, or buttons off. Any view a type does not mention keeps
        // the visibility set in the layout file.
        if (dialogType == DIALOG_TYPE_NEW_GROUP){
            tvTitle.setVisibility(View.VISIBLE);
            tvContent.setVisibility(View.VISIBLE);
        }

        if (dialogType == DIALOG_TYPE_RENAME_GROUP){
            tvTitle.setVisibility(View.VISIBLE);
            inputEditText.setVisibility(View.VISIBLE);
            // The input hint is blank for the two mainland China configurations and " Aa" in every
            // other case.
            if(ChatSDKManager.getInstance().isMainlandChina()||ChatSDKManager.getInstance().isMainlandChinaTencent()){
                inputEditText.setHint("");
            }else {
                inputEditText.setHint(" Aa");
            }
        }
        if (dialogType == DIALOG_TYPE_QUIT_GROUT){
            tvContent.setVisibility(View.VISIBLE);
        }
        // For rename and quit, the positive button is restyled with the green background, text
        // color and outline color.
        if (dialogType == DIALOG_TYPE_RENAME_GROUP || dialogType == DIALOG_TYPE_QUIT_GROUT){
            btnPositive.setBackgroundResource(R.drawable.ecg_chatui_button_bg_green);
            btnPositive.setTextColor(context.getResources().getColor(R.color.ecg_new_group_dialog_ok_color));
            btnPositive.setOutlineColor(context.getResources().getColor(R.color.ecg_new_group_dialog_ok_stroke));
        }
        if (this.dialogType == DIALOG_TYPE_SINGLE) {
            tvTitle.setVisibility(View.VISIBLE);
            tvContent.setVisibility(View.VISIBLE);
            // 单按钮类型，只显示单独的确定按钮

            btnPositive.setVisibility(View.GONE);
            btnNegative.setVisibility(View.GONE);
            btnPositiveSingle.setVisibility(View.VISIBLE);

        }
        if (this.dialogType == DIALOG_TYPE_NONE) {
            tvTitle.setVisibility(View.VISIBLE);
            tvContent.setVisibility(View.VISIBLE);
            // 代表是只有文字的说明的类型，只有标题，文字说明
            btnPositive.setVisibility(View.GONE);
            btnNegative.setVisibility(View.GONE);
            btnPositiveSingle.setVisibility(View.GONE);

        }

        TypeFaceUtil.setTypeface(tvTitle, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(tvContent, TypeFaceUtil.getFontPath_DroidSansFallback());
        TypeFaceUtil.setTypeface(btnNegative, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(btnPositive, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(btnPositiveSingle, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
    }

    /**
     * Clicks only forward to the listeners and the dialog stays open, so a listener has to call
     * dismiss if the dialog should close. A button whose listener is unset does nothing.
     */
    private void initEvent() {
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener != null)
                    onButtonClickListener.onPositiveClick();
            }
        });
        // The single button reports through its own listener, separate from the one used by the
        // positive/negative pair.
        btnPositiveSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSingleButtonClickListener != null)
                    onSingleButtonClickListener.onSinglePositiveClick();


            }
        });
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener != null)
                    onButtonClickListener.onNegtiveClick();

            }
        });
    }

    /**
     * Copies the stored strings into the views and skips null or empty values, so those views keep
     * their layout defaults. A non-empty title makes the title visible even for
     * DIALOG_TYPE_QUIT_GROUT, where initView does not show it. Content text never changes the
     * content view's visibility.
     */
    private void refreshView() {
        if (tvTitle != null && !TextUtils.isEmpty(dialogTitle)) {
            tvTitle.setText(dialogTitle);
            tvTitle.setVisibility(View.VISIBLE);
        }
        if (tvContent != null && !TextUtils.isEmpty(dialogContent)) {
            tvContent.setText(dialogContent);
        }

        // Only labels for buttons the type can show are set: the single label for
        // DIALOG_TYPE_SINGLE and the pair labels for every other type.
        if (this.dialogType == DIALOG_TYPE_SINGLE) {
            if (btnPositiveSingle != null && !TextUtils.isEmpty(singlePositive)) {
                btnPositiveSingle.setText(singlePositive);
            }

        }else {
            if (btnPositive != null && !TextUtils.isEmpty(positive)) {
                btnPositive.setText(positive);
            }
            if (btnNegative != null && !TextUtils.isEmpty(negtive)) {
                btnNegative.setText(negtive);
            }
        }
    }

    @Override
    public void show() {
        super.show();
    }

    public CommonDialog setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
        return this;
    }
    public CommonDialog setOnSingleButtonClickListener(OnSingleButtonClickListener onSingleButtonClickListener) {
        this.onSingleButtonClickListener = onSingleButtonClickListener;
        return this;
    }

    /**
     * Returns null until the dialog has been shown once, because initView assigns this field
     * inside onCreate.
     */
    public InputEditText getInputEditText() {
        return inputEditText;
    }

    /**
     * Must be called before the first show to take effect. A value other than the five constants
     * matches no branch, so the layout defaults remain.
     */
    public CommonDialog setDialogType(int dialogType) {
        this.dialogType = dialogType;
        return this;
    }

    public CommonDialog setDialogContent(String dialogContent) {
        this.dialogContent = dialogContent;
        return this;
    }

    public CommonDialog setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
        return this;
    }

    public CommonDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    public CommonDialog setNegative(String negtive) {
        this.negtive = negtive;
        return this;
    }
    public CommonDialog setSinglePositive(String singlePositive) {
        this.singlePositive = singlePositive;
        return this;
    }


    /**
     * Callback for the two-button layouts. Both methods are invoked from click listeners, so they
     * run on the UI thread.
     */
    public interface OnButtonClickListener {
        /**
         * 取消
         */
        void onNegtiveClick();

        /**
         * 确定
         */
        void onPositiveClick();
    }
    public interface OnSingleButtonClickListener {
        /**
         * 确定
         */
        void onSinglePositiveClick();
    }
}
