/*
 * Presents a bottom sheet that asks the user to confirm leaving a group, or any other two-choice
 * question. Every constructor calls init, which inflates the layout, clears the backgrounds and
 * wires both buttons. Callers then fill in text and colors with setIsGroupOwner or
 * setConfirmContent and register the listener. These setters write straight to the views, so they
 * work before or after show, and each button press notifies the listener and then dismisses the
 * sheet.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.OuterStrokeTextView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class GroupBottomDialog extends BottomSheetDialog {

    private Context mContext;
    private OnButtonClickListener onButtonClickListener;
    private OuterStrokeTextView btn_positive, btn_negative;
    private boolean isGroupOwner = false;
    private TextView tv_quit_group_info;

    public GroupBottomDialog(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public GroupBottomDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        init();
    }

    protected GroupBottomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        init();
    }

    /**
     * Runs inside the constructor, so the views exist as soon as the dialog object is built.
     */
    private void init() {
        final View view = View.inflate(mContext, R.layout.ecg_group_bottom_dialog, null);
        // Clearing the window background here, and the bottom sheet container below, keeps the
        // sheet from adding a background of its own around the inflated layout.
        getWindow().setBackgroundDrawable(null);

        setContentView(view);
        // design_bottom_sheet is the Material container that setContentView wraps the view in, so
        // this lookup has to follow that call. The null check covers the case where the container
        // is absent.
        FrameLayout bottomSheet = findViewById(R.id.design_bottom_sheet);
        btn_positive = findViewById(R.id.btn_positive);
        btn_negative = findViewById(R.id.btn_negative);
        if (bottomSheet != null) {
            bottomSheet.setBackgroundResource(android.R.color.transparent);
        }
        tv_quit_group_info = view.findViewById(R.id.tv_quit_group_info);

        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, and the sheet closes even when no listener is
                // set.
                if (onButtonClickListener != null) {
                    onButtonClickListener.onPositiveClick();
                }
                dismiss();
            }
        });
        btn_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener != null) {
                    onButtonClickListener.onNegtiveClick();
                }
                dismiss();
            }
        });

    }

    /**
     * Sets the message and button styling from ownership. Owners get a green positive and red
     * negative with their own text keys. Members get a normal positive, a red negative and a
     * message built from groupName. Each call overwrites seven view properties: both backgrounds,
     * both text colors, both labels and the message.
     */
    public void setIsGroupOwner(final boolean isOwnerGroup, String groupName) {
        // 根据是否为群主准备按钮样式和文字
        String tempPositives, tempNegtives, tempQuitInfo;
        int tempPositiveColor, tempPositivesBackGround, tempNegativesColor, tempNegtivesBackGround;
        isGroupOwner = isOwnerGroup;

        if (isGroupOwner) {
            tempQuitInfo = LanguageManager.getLangKey("groupChat27");
            tempPositivesBackGround = R.drawable.ecg_chatui_button_bg_green;
            tempNegtivesBackGround = R.drawable.ecg_chatui_button_bg_red;
            tempPositives = LanguageManager.getLangKey("groupChat28");
            tempNegtives = LanguageManager.getLangKey("groupChat29");
            tempPositiveColor = R.color.ecg_new_group_dialog_ok_color;
            tempNegativesColor = R.color.ecg_new_group_dialog_discard_color;


        } else {
            // groupName is passed as an argument to the groupChat23 lookup, and only in the
            // non-owner case.
            tempQuitInfo = LanguageManager.getLangKey("groupChat23",groupName);
            tempPositivesBackGround = R.drawable.ecg_chatui_button_bg_normal;
            tempNegtivesBackGround = R.drawable.ecg_chatui_button_bg_red;
            tempPositives = LanguageManager.getLangKey("groupChat25");
            tempNegtives = LanguageManager.getLangKey("groupChat24");
            tempPositiveColor = R.color.ecg_new_group_dialog_cancel_color;
            tempNegativesColor = R.color.ecg_new_group_dialog_discard_color;

        }
        btn_positive.setBackgroundResource(tempPositivesBackGround);
        btn_negative.setBackgroundResource(tempNegtivesBackGround);
        btn_positive.setTextColor(getContext().getResources().getColor(tempPositiveColor));
        btn_negative.setTextColor(getContext().getResources().getColor(tempNegativesColor));
        btn_positive.setText(tempPositives);
        btn_negative.setText(tempNegtives);
        tv_quit_group_info.setText(tempQuitInfo);
    }

    /**
     * 传入确认内容
     *
     * @param content 提示内容
     * @param confirm 确定按钮文字
     * @param cancel  取消按钮文字
     */
    public void setConfirmContent(String content, String confirm, String cancel) {
        // Changes only text and text colors, so backgrounds keep what the layout or an earlier
        // setIsGroupOwner call set. The positive button takes the discard color and the negative
        // button the cancel color.
        int cancelColor = R.color.ecg_new_group_dialog_cancel_color, discardColor = R.color.ecg_new_group_dialog_discard_color;


        btn_negative.setTextColor(getContext().getResources().getColor(cancelColor));
        btn_positive.setTextColor(getContext().getResources().getColor(discardColor));
        btn_positive.setText(confirm);
        btn_negative.setText(cancel);
        tv_quit_group_info.setText(content);
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public GroupBottomDialog setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
        return this;
    }


    /**
     * Both callbacks are followed by the automatic dismiss wired in init, so implementations need
     * not close the sheet.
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


}
