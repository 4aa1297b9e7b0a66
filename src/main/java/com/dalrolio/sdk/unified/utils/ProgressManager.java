/*
 * Shows a ProgressDialog over a given activity and later removes it, as a process-wide singleton
 * created by init with the Application. All dialog work is posted to a main-thread handler in call
 * order, so the dismissLoading inside showLoading runs before the new dialog is built and replaces
 * the earlier one. Only weak references to the dialog and its activity are kept. The registered
 * lifecycle callback dismisses the dialog when that activity stops.
 */
package com.dalrolio.sdk.unified.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dalrolio.sdk.unified.cashier.R;
import com.dalrolio.sdk.unified.widget.ProgressDialog;

import java.lang.ref.WeakReference;

public class ProgressManager implements Application.ActivityLifecycleCallbacks {
    /**
     * volatile so the double-checked locking in init publishes a fully built instance.
     */
    private static volatile ProgressManager instance;

    private WeakReference<Dialog> progressDialogRef;
    private WeakReference<Activity> currentActivityRef;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ProgressManager(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Once an instance exists, later calls, even with another Application, are ignored.
     */
    public static void init(Application application) {
        if (instance == null) {
            synchronized (ProgressManager.class) {
                if (instance == null) {
                    instance = new ProgressManager(application);
                }
            }
        }
    }

    /**
     * Fails instead of creating lazily because construction needs the Application to register
     * callbacks.
     */
    public static ProgressManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Must call init() first");
        }
        return instance;
    }

    public void showLoading(Activity activity) {
        showLoading(activity, false);
    }

    public void showLoading(Activity activity, String message) {
        showLoading(activity, false, message);
    }

    public void showLoading(Activity activity, boolean cancelable) {
        showLoading(activity, cancelable, activity.getString(R.string.widget_progress_dialog_tips));
    }

    /**
     * If the activity is already finishing or destroyed by the time the post runs, the dialog is
     * created and recorded but never shown.
     */
    public void showLoading(Activity activity, boolean cancelable, String message) {
        dismissLoading();
        mainHandler.post(() -> {
            ProgressDialog progressDialog = new ProgressDialog(activity, cancelable, message);
            progressDialogRef = new WeakReference<>(progressDialog);
            currentActivityRef = new WeakReference<>(activity);
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                progressDialog.show();
            }
        });
    }

    /**
     * The dismissal runs later on the main thread, so the dialog may still be visible when this
     * returns.
     */
    public void dismissLoading() {
        mainHandler.post(() -> {
            if (progressDialogRef != null) {
                Dialog dialog = progressDialogRef.get();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Clearing the reference makes a repeated dismiss a no-op until the next show.
                progressDialogRef.clear();
            }
        });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // 如果停止的是当前关联的Activity，主动取消Loading
        if (currentActivityRef != null && activity.equals(currentActivityRef.get())) {
            // Only the recorded activity triggers this; other activities stopping leave the dialog
            // alone.
            dismissLoading();
            currentActivityRef.clear();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
