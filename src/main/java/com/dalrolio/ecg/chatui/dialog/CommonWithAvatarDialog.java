/*
 * Shows a modal dialog that pairs a friend's avatar and name with a title, styled content text and
 * either confirm/cancel buttons or a single button. Callers chain setters for the type, title,
 * SpannableString content, labels, friend and listeners, then call show. On the first show,
 * onCreate sizes the window, initView chooses the visible widgets by type, refreshView fills text,
 * avatar and name from the stored fields, and initEvent connects the buttons. The fields are read
 * only in that one onCreate pass, so later setter calls do not refresh the display.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.OuterStrokeTextView;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import skin.support.utils.ContextUtil;

public class CommonWithAvatarDialog extends Dialog {

    public static final int DIALOG_TYPE_NEW_GROUP = 0; // 新建群的弹窗
    public static final int DIALOG_TYPE_RENAME_GROUP = 1; // 重命名群组的弹窗
    public static final int DIALOG_TYPE_QUIT_GROUT = 2; // 退群聊的弹窗
    /**
     * Only four types exist here, with no button-less type, and DIALOG_TYPE_RENAME_GROUP shows no
     * input field.
     */
    public static final int DIALOG_TYPE_SINGLE = 3; // 只有一个按钮的弹窗
    private final Context context;
    private OnButtonClickListener onButtonClickListener;
    private OnSingleButtonClickListener onSingleButtonClickListener;
    private TextView tvTitle;
    private TextView tvContent,tvName;
    private OuterStrokeTextView btnPositive, btnNegative,btnPositiveSingle;
    private ImageView imgClose;
    /**
     * Public but assigned in initView, so it stays null until the first show. refreshView passes
     * it to friend.setAvatar.
     */
    public AvatarView avatarView;

    private String positive;
    private String negtive;
    private String singlePositive;
    private String dialogTitle;
    /**
     * Held as a SpannableString so that spans in the content reach the TextView. TextUtils.isEmpty
     * accepts it as a CharSequence.
     */
    private SpannableString dialogContent;
    private int dialogType;
    /**
     * Source of both the avatar and the display name in refreshView. If it is left null, neither
     * is filled.
     */
    private IFriendView friend;

    public CommonWithAvatarDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecg_common_avatar_dialog);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        // Sizing matches the plain dialog: real screen width times an orientation-specific
        // fraction, so a 1080 px screen and a fraction of 0.8 give 864 px.
        if (UILibUtils.isActivityLandscape(ChatCommonManager.getInstance().getActivity())){
            params.width = (int) (UILibUtils.getScreenRealWidth(getContext()) * ContextUtil.getAppContext().getResources().getFraction(R.fraction.landscape_chat_width, 1, 1));
        }else {
            params.width = (int) (UILibUtils.getScreenRealWidth(getContext()) * ContextUtil.getAppContext().getResources().getFraction(R.fraction.portraint_chat_width, 1, 1));
        }


        // Full height with START gravity keeps the window along the leading edge of the screen.
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setGravity(Gravity.START);
        setCanceledOnTouchOutside(true);
        // initView assigns the fields that refreshView and initEvent depend on, so it has to come
        // first.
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
        avatarView = findViewById(R.id.ecg_chatui_avater_container);
        tvName = findViewById(R.id.name);
        imgClose = findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A type only turns views on or off. Views it leaves alone keep their visibility from the
        // layout file.
        if (dialogType == DIALOG_TYPE_NEW_GROUP){
            tvTitle.setVisibility(View.VISIBLE);
            tvContent.setVisibility(View.VISIBLE);
        }

        if (dialogType == DIALOG_TYPE_RENAME_GROUP){
            tvTitle.setVisibility(View.VISIBLE);
        }
        if (dialogType == DIALOG_TYPE_QUIT_GROUT){
            tvContent.setVisibility(View.VISIBLE);
        }
        // For rename and quit, the positive button gets the green background, text color and
        // outline color.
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

        TypeFaceUtil.setTypeface(tvTitle, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(tvContent, TypeFaceUtil.getFontPath_DroidSansFallback());
        TypeFaceUtil.setTypeface(btnNegative, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(btnPositive, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(btnPositiveSingle, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(tvName, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
    }

    /**
     * Clicks are forwarded without closing the dialog, so listeners decide whether to dismiss. A
     * button with no listener does nothing.
     */
    private void initEvent() {
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener != null)
                    onButtonClickListener.onPositiveClick();
            }
        });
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
     * Null or empty strings are skipped so layout defaults remain. A non-empty title is always
     * made visible, while content text never changes visibility.
     */
    private void refreshView() {
        if (tvTitle != null && !TextUtils.isEmpty(dialogTitle)) {
            tvTitle.setText(dialogTitle);
            tvTitle.setVisibility(View.VISIBLE);
        }
        if (tvContent != null && !TextUtils.isEmpty(dialogContent)) {
            tvContent.setText(dialogContent);
        }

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
        // The avatar is passed to friend.setAvatar only when a friend was set. The name is shown
        // only when the friend's record and its name are both present and non-empty; otherwise
        // tvName keeps its layout text.
        if (friend != null && avatarView != null)
            friend.setAvatar(avatarView);
        if (friend != null  && friend.getFriend() != null &&!TextUtils.isEmpty(friend.getFriend().getName()))
            tvName.setText(friend.getFriend().getName());
    }

    @Override
    public void show() {
        super.show();
    }

    public CommonWithAvatarDialog setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
        return this;
    }
    public CommonWithAvatarDialog setOnSingleButtonClickListener(OnSingleButtonClickListener onSingleButtonClickListener) {
        this.onSingleButtonClickListener = onSingleButtonClickListener;
        return this;
    }

    /**
     * Call before the first show. The default of 0 means DIALOG_TYPE_NEW_GROUP.
     */
    public CommonWithAvatarDialog setDialogType(int dialogType) {
        this.dialogType = dialogType;
        return this;
    }

    public CommonWithAvatarDialog setDialogContent(SpannableString dialogContent) {
        this.dialogContent = dialogContent;
        return this;
    }

    public CommonWithAvatarDialog setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
        return this;
    }

    public CommonWithAvatarDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    public CommonWithAvatarDialog setNegative(String negtive) {
        this.negtive = negtive;
        return this;
    }
    public CommonWithAvatarDialog setSinglePositive(String singlePositive) {
        this.singlePositive = singlePositive;
        return this;
    }
    /**
     * Must be set before the first show, because refreshView reads it only once.
     */
    public CommonWithAvatarDialog setFriend(IFriendView friend) {
        this.friend = friend;
        return this;
    }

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
    /**
     * Used only by the single button that DIALOG_TYPE_SINGLE shows.
     */
    public interface OnSingleButtonClickListener {
        /**
         * 确定
         */
        void onSinglePositiveClick();
    }
}
