/*
 * Base activity for both payment screens. The static pay methods capture the current payment
 * lifecycle, bump a global launch counter and start the chosen subclass with the URLs and a
 * landscape orientation as extras. onCreate hides the system bars, applies the orientation and
 * reads the extras into protected fields for subclasses. The counter lets onDestroy clear the
 * shared lifecycle only for the latest launch.
 */
package com.dalrolio.sdk.unified.cashier.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.dalrolio.sdk.unified.cashier.EPPay;
import com.dalrolio.sdk.unified.cashier.core.PaymentLifecycle;
import com.dalrolio.sdk.unified.utils.UIUtils;

public class BasePayActivity extends Activity {


  private static final String PARAMS_PAY_URL = "payUrl";
  private static final String PARAMS_RETURN_URL = "returnUrl";
  private static final String PARAMS_OPEN_MODEL = "openModel";
  private static final String PARAMS_SCREEN_ORIENTATION = "screenOrientation";

  /**
   * Shared by every pay activity instance: it is set on each pay call and cleared in onDestroy, so
   * subclasses null-check it before every callback.
   */
  protected static PaymentLifecycle mPaymentLifecycle;
  /**
   * Incremented once per pay call and never reset; onDestroy compares it with mPayCount.
   */
  private static int sPayCount;
  private int mPayCount;

  protected String mPayUrl;
  protected String mReturnUrl;
  protected int mOpenModel;
  protected int mScreenOrientation;

  /**
   * This overload sends no open-mode extra, so onCreate reads mOpenModel as -1.
   */
  public static void pay(Activity context, String payUrl, String returnUrl,
      Class<?> payActivity) {
    mPaymentLifecycle = EPPay.getInstance().getPaymentLifecycle();
    sPayCount++;
    Intent intent = new Intent(context, payActivity);
    intent.putExtra(PARAMS_PAY_URL, payUrl);
    intent.putExtra(PARAMS_RETURN_URL, returnUrl);
    intent.putExtra(PARAMS_SCREEN_ORIENTATION,
        UIUtils.getLandscapeScreenOrientation(context));
    context.startActivity(intent);
  }

  public static void pay(Activity context, int openMode, String payUrl, String returnUrl,
      Class<?> payActivity) {
    mPaymentLifecycle = EPPay.getInstance().getPaymentLifecycle();
    sPayCount++;
    Intent intent = new Intent(context, payActivity);
    intent.putExtra(PARAMS_PAY_URL, payUrl);
    intent.putExtra(PARAMS_RETURN_URL, returnUrl);
    intent.putExtra(PARAMS_OPEN_MODEL, openMode);
    intent.putExtra(PARAMS_SCREEN_ORIENTATION,
        UIUtils.getLandscapeScreenOrientation(context));
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    hideSystemBars();
    // Records the launch count current at creation, so onDestroy can tell whether a newer pay call
    // has happened since.
    mPayCount = sPayCount;
    mScreenOrientation = getIntent().getIntExtra(PARAMS_SCREEN_ORIENTATION,
        ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    // The orientation from the extra is requested on every API level except 26, where nothing is
    // requested here.
    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
      setRequestedOrientation(mScreenOrientation);
    super.onCreate(savedInstanceState);
    mPayUrl = getIntent().getStringExtra(PARAMS_PAY_URL);
    mReturnUrl = getIntent().getStringExtra(PARAMS_RETURN_URL);
    mOpenModel = getIntent().getIntExtra(PARAMS_OPEN_MODEL, -1);
  }

  private void hideSystemBars() {
    Window window = getWindow();
    View decorView = window.getDecorView();
    // Content is laid out behind the system bars. The bars are hidden and come back only briefly
    // after a swipe from the edge.
    WindowCompat.setDecorFitsSystemWindows(window, false);
    WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, decorView);
    controller.hide(WindowInsetsCompat.Type.systemBars());
    controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    // On API 28 and above, the window attributes ask for layout into short-edge display cutouts.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      WindowManager.LayoutParams lp = window.getAttributes();
      lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Example: pay A sets the counter to 1 and A records 1. Pay B, started before A is destroyed,
    // sets it to 2. When A is destroyed it sees 1 != 2 and leaves the lifecycle in place for B.
    if (mPayCount == sPayCount) {
      mPaymentLifecycle = null;
    }
  }
}
