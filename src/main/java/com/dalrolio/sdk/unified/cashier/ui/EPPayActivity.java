/*
 * Runs a payment outside the app's own views. Depending on the open mode, it launches the URL in a
 * Custom Tab or an external browser; for any other mode it reports the page closed and finishes.
 * The activity stays underneath and learns the outcome in onResume. A redirect intent whose data
 * starts with the return URL is parsed into a result, while coming back without one counts as the
 * page being closed.
 */
package com.dalrolio.sdk.unified.cashier.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsCallback;

import com.dalrolio.sdk.unified.cashier.EPOpenMode;
import com.dalrolio.sdk.unified.utils.Logger;

public class EPPayActivity extends BasePayActivity {

  /**
   * Stays false until the first onResume after launch; any later resume without a result means the
   * user came back from the tab or browser.
   */
  private boolean isResume = false;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 1: Custom Tab, 3: external browser
    if (mOpenModel == EPOpenMode.CCT) {
      // Posting to the decor view runs openCCT after onCreate returns rather than during it.
      getWindow().getDecorView().post(this::openCCT);
    } else if (mOpenModel == EPOpenMode.Browser) {
      openBrowser(mPayUrl);
    } else {
      if (mPaymentLifecycle != null) mPaymentLifecycle.onPageClosed();
      finish();
    }
  }

  private void openCCT() {
    CustomTabLauncher.getInstance().open(this, mPayUrl, new CustomTabsCallback() {
      @Override
      public void onNavigationEvent(int navigationEvent, @Nullable Bundle extras) {
        super.onNavigationEvent(navigationEvent, extras);
        switch (navigationEvent) {
          case NAVIGATION_STARTED:
            if (mPaymentLifecycle != null) mPaymentLifecycle.onPageLoadStarted();
            break;
          case NAVIGATION_FINISHED:
            if (mPaymentLifecycle != null) mPaymentLifecycle.onPageLoadFinished();
            break;
          case NAVIGATION_FAILED:
            // The tab gives no failure detail, so code -1 and a fixed message are sent.
            if (mPaymentLifecycle != null) mPaymentLifecycle.onPageLoadFailed(-1, "unknow");
            break;
          default:
            break;
        }
      }
    });
  }

  private void openBrowser(String payUrl) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      // Tries a fixed browser package first. If startActivity throws, for instance when that
      // package is not installed, the package is cleared and any handler for the URL is used.
      intent.setPackage("com.android.chrome");
      startActivity(intent);
    } catch (Exception e) {
      intent.setPackage(null);
      startActivity(intent);
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replacing the stored intent lets onResume read the redirect data instead of the launch
    // intent, which carries no data.
    setIntent(intent);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Trace: at launch, the first resume sets isResume and the tab opens. If a redirect arrives
    // through onNewIntent, the next resume handles it and finishes. If the tab is simply closed,
    // the second resume reports onPageClosed.
    if (handleIntentReceived(getIntent())) {
      finish();
    } else {
      if (!isResume) {
        isResume = true;
      } else {
        if (mPaymentLifecycle != null) mPaymentLifecycle.onPageClosed();
        finish();
      }
    }
  }

  private boolean handleIntentReceived(Intent intent) {
    Uri data = intent.getData();
    String result = intent.getDataString();
    Logger.d("CCT received result " + result);
    // A prefix match, so any path or query after the return URL still counts; orderId is only
    // logged.
    if (data != null && data.toString().startsWith(mReturnUrl)) {
      String status = data.getQueryParameter("status");
      String orderId = data.getQueryParameter("orderId");
      Logger.d(String.format("CCT received result staus=%s orderId=%s", status, orderId));

      // A missing status becomes empty and falls to default, giving code 52008 like Failed; Cancel
      // gives 52007 and Success gives 0.
      if (TextUtils.isEmpty(status)) status = "";
      String szMsg = "";
      int code = 0;
      switch (status) {
        case "Success":
          szMsg = "Payment result success!";
          break;
        case "Cancel":
          szMsg = "Payment result cancel!";
          code = 52007;
          break;
        case "Failed":
          szMsg = "Payment result failed!";
          code = 52008;
          break;
        default:
          szMsg = "Payment result unknown!";
          code = 52008;
          break;
      }
      if (mPaymentLifecycle != null) {
        mPaymentLifecycle.onPaymentResult(code, szMsg);
      }

      return true;
    }
    return false;
  }
}
