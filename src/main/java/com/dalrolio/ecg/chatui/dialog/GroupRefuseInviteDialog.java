/*
 * Shows a side panel that lists the group invitees who turned an invitation down. When a server
 * switch allows it, the panel also lists those who could not be invited. The title and up to three
 * buttons take texts and click callbacks supplied by the caller. Callers set the ID lists, texts
 * and listeners through the chained setters and then call show. onCreate sizes the window, builds
 * one row per resolvable user in initView, applies the texts in refreshView and wires the clicks
 * in initEvent. The lists and texts are read only inside onCreate, so values set after the first
 * show do not reach the screen.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.OuterStrokeTextView;
import com.dalrolio.ecg.chatui.widget.InputEditText;

import java.util.List;

import skin.support.utils.ContextUtil;

public class GroupRefuseInviteDialog extends Dialog {
    private final Context context;

    /**
     * Call this before the first show, because the rows are built once in initView from whatever
     * list is held at that moment. A null list produces no refusal rows.
     */
    public void setRefuseUserIds(List<String> refuseIds) {
        this.refuseIds = refuseIds;
    }

    /**
     * The same timing rule as setRefuseUserIds applies here. These IDs are rendered only while the
     * ineligible-invite tips switch is on.
     */
    public void setIneligibleUserIds(List<String> ineligibleUserIds) {
        this.ineligibleIds = ineligibleUserIds;
    }

    private List<String> refuseIds;
    private List<String> ineligibleIds;
    private LinearLayout ll_refuse_user_list;

    public GroupRefuseInviteDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ecg_refuse_invite_dialog);

        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();

        // The width is the real screen width scaled by a resource fraction chosen by the current
        // activity's orientation. getFraction with a base and parent base of 1 returns the
        // fraction unchanged, so a 2400 px screen with a fraction of 0.4 gives 960 px.
        if (UILibUtils.isActivityLandscape(ChatCommonManager.getInstance().getActivity())) {
            lp.width = (int) (UILibUtils.getScreenRealWidth(getContext()) *
                    ContextUtil.getAppContext().getResources().getFraction(R.fraction.landscape_chat_width, 1, 1));
        } else {
            lp.width = (int) (UILibUtils.getScreenRealWidth(getContext()) *
                    ContextUtil.getAppContext().getResources().getFraction(R.fraction.portraint_chat_width, 1, 1));
        }
        // Full height together with START gravity pins the dialog as a column along the leading
        // edge of the screen. The decor padding cleared above lets the content reach the window
        // edges.
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.START);
        setCanceledOnTouchOutside(true);

        // initView must run first because refreshView and initEvent use the views it looks up.
        initView();

        refreshView();

        initEvent();
    }

    private OuterStrokeTextView btnNegative;
    private OuterStrokeTextView btnPositive;
    private OuterStrokeTextView btnPositiveSingle;
    private InputEditText inputEditText;
    private TextView tvTitle;

    private ImageView imgClose;

    private void initView() {
        btnNegative = findViewById(R.id.btn_nagative);
        btnPositive = findViewById(R.id.btn_positive);
        btnPositiveSingle = findViewById(R.id.btn_positive_single);
        tvTitle = findViewById(R.id.tv_new_group_title);
        ll_refuse_user_list = findViewById(R.id.ll_refuse_user_list);
        inputEditText = findViewById(R.id.ecg_chatui_input_edit);

        imgClose = findViewById(R.id.img_close);
        // The close icon only dismisses the dialog and calls neither button listener.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TypeFaceUtil.setTypeface(tvTitle, TypeFaceUtil.getFontPath_DroidSansFallbackBd());

        TypeFaceUtil.setTypeface(btnNegative, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(btnPositive, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(btnPositiveSingle, TypeFaceUtil.getFontPath_DroidSansFallbackBd());

        // Each refusing ID becomes one row, and the user name is passed into the localized
        // groupChat55 text. IDs that UserManager cannot resolve are skipped, and a repeated ID
        // gives a repeated row.
        if(refuseIds != null){
            for(String userId : refuseIds){
                UserInfo user = UserManager.getInstance().getUser(userId);
                if(user == null){
                    continue;
                }
                String content = LanguageManager.getLangKey("groupChat55", user.getUserName());
                View notice_item = View.inflate(getContext(), R.layout.ecg_refuse_invite_item, null);
                TextView tv_refuse_user = notice_item.findViewById(R.id.tv_refuse_user);
                TypeFaceUtil.setTypeface(tv_refuse_user, TypeFaceUtil.getFontPath_DroidSansFallback());
                tv_refuse_user.setText(content);
                ll_refuse_user_list.addView(notice_item, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        // Ineligible rows use the chatDesc004 text and are appended after the refusal rows in the
        // same container, so the list shows refusals first.
        if(SwitchManager.get().isIneligibleUserInvitedTipsEnable()) {
            if (ineligibleIds != null) {
                for (String userId : ineligibleIds) {
                    UserInfo user = UserManager.getInstance().getUser(userId);
                    if (user == null) {
                        continue;
                    }
                    String content = LanguageManager.getLangKey("chatDesc004", user.getUserName());
                    View notice_item = View.inflate(getContext(), R.layout.ecg_refuse_invite_item, null);
                    TextView tv_refuse_user = notice_item.findViewById(R.id.tv_refuse_user);
                    TypeFaceUtil.setTypeface(tv_refuse_user, TypeFaceUtil.getFontPath_DroidSansFallback());
                    tv_refuse_user.setText(content);
                    ll_refuse_user_list.addView(notice_item, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        }
    }

    private void initEvent() {
        // Both the positive and negative buttons report to onButtonClickListener. No button
        // dismisses the dialog here, so it stays open unless the listener closes it. The listener
        // is read at click time, so it can be set or replaced after show. If no listener is set, a
        // click does nothing.
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener != null) {
                    onButtonClickListener.onPositiveClick();
                }
            }
        });

        // The single positive button reports to its own listener type, separate from the pair
        // above.
        btnPositiveSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSingleButtonClickListener != null) {
                    onSingleButtonClickListener.onSinglePositiveClick();
                }
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener != null) {
                    onButtonClickListener.onNegtiveClick();
                }
            }
        });
    }

    private void refreshView() {
        // Null or empty strings leave the layout's text in place. The title is made visible only
        // when a non-empty title was supplied; otherwise it keeps the layout's visibility.
        if (tvTitle != null && !TextUtils.isEmpty(dialogTitle)) {
            tvTitle.setText(dialogTitle);
            tvTitle.setVisibility(View.VISIBLE);
        }
        if (btnPositive != null && !TextUtils.isEmpty(positive)) {
            btnPositive.setText(positive);
        }
        if (btnNegative != null && !TextUtils.isEmpty(negtive)) {
            btnNegative.setText(negtive);
        }
        if (btnPositiveSingle != null && !TextUtils.isEmpty(singlePositive)) {
            btnPositiveSingle.setText(singlePositive);
        }
    }

    private OnButtonClickListener onButtonClickListener;

    private OnSingleButtonClickListener onSingleButtonClickListener;

    /**
     * Returns this so the setters can be chained before show.
     */
    public GroupRefuseInviteDialog setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
        return this;
    }

    public GroupRefuseInviteDialog setOnSingleButtonClickListener(OnSingleButtonClickListener onSingleButtonClickListener) {
        this.onSingleButtonClickListener = onSingleButtonClickListener;
        return this;
    }

    /**
     * Returns null until onCreate has run, because initView is what fills this field.
     */
    public InputEditText getInputEditText(){
        return inputEditText;
    }

    public interface OnButtonClickListener {
        public void onPositiveClick();

        public void onNegtiveClick();
    }

    public interface OnSingleButtonClickListener {
        public void onSinglePositiveClick();
    }

    private int dialogType;
    private String dialogContent;
    private String dialogTitle;

    private String positive;
    private String negtive;

    private String singlePositive;

    public GroupRefuseInviteDialog setDialogType(int dialogType) {
        this.dialogType = dialogType;
        return this;
    }

    public GroupRefuseInviteDialog setDialogContent(String dialogContent) {
        this.dialogContent = dialogContent;
        return this;
    }

    public GroupRefuseInviteDialog setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
        return this;
    }

    public GroupRefuseInviteDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    public GroupRefuseInviteDialog setNegative(String negtive) {
        this.negtive = negtive;
        return this;
    }

    public GroupRefuseInviteDialog setSinglePositive(String singlePositive) {
        this.singlePositive = singlePositive;
        return this;
    }

}
