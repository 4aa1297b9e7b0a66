/*
 * Displays a full-screen, non-focusable popup with an endlessly spinning loading image over an
 * anchor view. If nobody closes it first, the popup dismisses itself after 35 seconds. show arms
 * this timeout on a main-thread handler and onDismiss disarms it, so a timeout left from an
 * earlier showing does not close a later one.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.utils.UILibUtils;

import net.londatiga.android.PopupWindows;

public class LoadingView extends PopupWindows {
    private final static String TAG = "GifPreviewView";
    private ViewGroup mRootView;

    private Context context;
    private ImageView iv_loading_view;
    private RelativeLayout rlRoot;

    // 35 秒的 loading 超时
    private static final int TIME_OUT_DURATION = 35 * 1000;

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The runnable is posted to the main looper, so dismiss runs on the UI thread when the timeout
     * fires.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public LoadingView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        mRootView = (ViewGroup) View.inflate(context, R.layout.ecg_chatui_chat_loading_layout, null);
        setContentView(mRootView);
        setIsSetSystemUiVisibility(true);
        this.context = context;
        iv_loading_view = mRootView.findViewById(R.id.iv_loading_view);
        rlRoot = mRootView.findViewById(R.id.rl_root);
        iv_loading_view.setImageResource(R.drawable.ecg_chat_ui_loading_view);
    }

    public void show(View anchor) {
        preShow();

        mWindow.setWidth(UILibUtils.getScreenRealWidth(context));
        // The anchor's context is cast to Activity to measure the total screen height, so show
        // needs an anchor that belongs to an Activity.
        mWindow.setHeight(UILibUtils.getScreenTotalHeight((Activity) anchor.getContext()));

        mWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        mWindow.setFocusable(false);
        mWindow.setOutsideTouchable(false);
        Animation animation = iv_loading_view.getAnimation();
        // The rotation is created once and kept on the image view, so later shows reuse it. It
        // makes one full turn about the image centre every 1000 ms, at constant speed, repeating
        // without end.
        if (animation == null) {
            animation =
                    new RotateAnimation(
                            0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
                    );
            animation.setRepeatCount(Animation.INFINITE);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(1000);
            iv_loading_view.setAnimation(animation);
        }
        if (!animation.hasStarted()) {
            animation.start();
        }
        // Removing the callback before posting means a repeated show restarts the 35 second
        // countdown instead of queueing a second dismiss.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, TIME_OUT_DURATION);
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        // 关闭的时候，清掉超时回调
        handler.removeCallbacks(runnable);
    }

    @Override
    public boolean isShowing() {
        return mWindow.isShowing();
    }

    public void setBackgroundColor(int color) {
        if (rlRoot != null) {
            rlRoot.setBackgroundColor(color);
        }
    }
}
