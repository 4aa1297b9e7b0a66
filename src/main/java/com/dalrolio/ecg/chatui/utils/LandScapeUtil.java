/*
 * Acts only when the activity is in landscape: one helper turns the activity window into a side
 * panel with the chat background, the other lays a close icon over the content.
 */
package com.dalrolio.ecg.chatui.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanvetor.chatui.sdk.R;

import skin.support.utils.ContextUtil;

/**
 * 横屏帮助类
 */
public class LandScapeUtil {

    public static void setScreenIfLandscape(Activity activity) {
        if (UILibUtils.isActivityLandscape(activity)) {
            // A fresh LayoutParams is applied, so every window attribute not set below takes its
            // default instead of keeping its current value.
            WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
            // Uses the same landscape fraction as the chat container in FragmentUtil; for example
            // a real width of 2400 px times 0.5 gives 1200 px.
            int chatWidth = (int) (UILibUtils.getScreenRealWidth(activity) * ContextUtil.getAppContext().getResources().getFraction(R.fraction.landscape_chat_width, 1, 1));
            attributes.width = chatWidth;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.gravity = Gravity.START | Gravity.TOP;
            activity.getWindow().setAttributes(attributes);
            activity.getWindow().setBackgroundDrawable(ContextUtil.getAppContext().getResources().getDrawable(R.drawable.ecgnc_chat_window_bg));
        }
    }

    public static void addCloseViewIfLandscape(Activity activity) {
        if (UILibUtils.isActivityLandscape(activity)) {
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            param.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            Window window = activity.getWindow();
            ImageView image = new ImageView(activity);
            image.setImageResource(R.drawable.ecgnc_chat_close);
            // addContentView places the icon on top of the existing content, vertically centered
            // at the right edge, without replacing the layout.
            window.addContentView(image, param);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }
}
