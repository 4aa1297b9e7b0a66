/*
 * Builds a confirmation dialog around a picture. The chained setters only store the texts, the
 * image location and the listener. onCreate applies them once, when the dialog is first created,
 * so values set after that are not shown. The image is loaded with Glide, and each button forwards
 * its click to the listener.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanvetor.chatui.sdk.R;

/**
 * Asks before a picture is sent, showing the picture (a local path or a URL). Configure it
 * through the chained setters before show(); the buttons only report to the listener.
 */
public class SendImageDialog extends Dialog {
    private OnButtonClickListener onButtonClickListener;
    private String positive;
    private String negtive;
    private String dialogContent;
    private String imgUrl;

    public SendImageDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain tv_new_group_conent, btn_positive, btn_nagative and
        // iv_send_image, because each one is used without a null check.
        setContentView(R.layout.ecg_send_image_dialog);
        // Touching outside the dialog cancels it, so the listener may get no callback at all.
        setCanceledOnTouchOutside(true);
        TextView tvContent = findViewById(R.id.tv_new_group_conent);
        TextView btnPositive = findViewById(R.id.btn_positive);
        TextView btnNegative = findViewById(R.id.btn_nagative);
        ImageView imageView = findViewById(R.id.iv_send_image);
        // An empty or null string keeps the layout's default text, so each setter is optional.
        if (!TextUtils.isEmpty(dialogContent)) {
            tvContent.setText(dialogContent);
        }
        if (!TextUtils.isEmpty(positive)) {
            btnPositive.setText(positive);
        }
        if (!TextUtils.isEmpty(negtive)) {
            btnNegative.setText(negtive);
        }
        // Glide's load(String) takes a local path or a URL. With no image set, the ImageView keeps
        // what the layout gives it.
        if (!TextUtils.isEmpty(imgUrl)) {
            Glide.with(getContext()).load(imgUrl).into(imageView);
        }
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a listener set after show still receives
                // clicks, and clicks before any listener is set do nothing.
                if (onButtonClickListener != null) {
                    onButtonClickListener.onPositiveClick();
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

    public SendImageDialog setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
        return this;
    }

    /**
     * The picture dialog has one form; the type of the common dialog's setter chain is accepted.
     */
    public SendImageDialog setDialogType(int dialogType) {
        return this;
    }

    public SendImageDialog setDialogContent(String dialogContent) {
        this.dialogContent = dialogContent;
        return this;
    }

    public SendImageDialog setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        return this;
    }

    public SendImageDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    public SendImageDialog setNegative(String negtive) {
        this.negtive = negtive;
        return this;
    }

    public interface OnButtonClickListener {
        void onNegtiveClick();

        void onPositiveClick();
    }
}
