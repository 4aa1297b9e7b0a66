/*
 * Shows the payment page in an in-app WebView inside a dialog-sized panel. onCreate inflates the
 * layout, starts the loading indicator, configures the WebView and posts the first load, then
 * sizes the panel for the current orientation. The WebViewClient forwards page start, finish and
 * error events to the shared lifecycle. It also routes each navigation through handleExternalUrl,
 * which catches the return URL, hands non-web schemes to other apps and lets http, https, file and
 * ftp load in place. A return URL ends the activity with a parsed result; a tap on the outer
 * container ends it as closed.
 */
package com.dalrolio.sdk.unified.cashier.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.dalrolio.sdk.unified.cashier.R;
import com.dalrolio.sdk.unified.utils.Logger;
import com.dalrolio.sdk.unified.utils.ProgressHelper;
import com.dalrolio.sdk.unified.utils.UIUtils;

public class EPPayDialogActivity extends BasePayActivity {
  private FrameLayout mContentFL;
  private ProgressBar mProgressBar;
  private WebView mWebView;
  private final Handler mHandler = new Handler(Looper.getMainLooper());
  /**
   * Kept as a single instance so hideLoading can remove it from the handler if it has not run yet.
   */
  private final Runnable showProgressRunnable = () -> ProgressHelper.show(this);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ep_pay_activity_dialog);
    initView();
    relayout(getWindow(), getResources().getConfiguration());
  }

  @SuppressLint("SetJavaScriptEnabled")
  protected void initView() {
    mContentFL = findViewById(R.id.content);
    mProgressBar = findViewById(R.id.pb);
    mWebView = findViewById(R.id.web_content);

    FrameLayout container = findViewById(R.id.container);
    // Taps that reach the root container report the page as closed and end the activity.
    container.setOnClickListener(v -> {
                                   if(mPaymentLifecycle != null) mPaymentLifecycle.onPageClosed();
                                   finish();
                                 }
    );

    showLoading();
    initWebView();
    // Posted so the load starts after the view is attached instead of inside onCreate.
    mWebView.post(() -> mWebView.loadUrl(mPayUrl));
  }

  private void initWebView() {
    WebSettings webSetting = mWebView.getSettings();
    webSetting.setAllowFileAccessFromFileURLs(false);
    webSetting.setAllowUniversalAccessFromFileURLs(false);
    webSetting.setLoadWithOverviewMode(true);
    webSetting.setDomStorageEnabled(true);
    webSetting.setDatabaseEnabled(true);
    webSetting.setDefaultTextEncodingName("utf-8");
    webSetting.setSupportZoom(true);
    webSetting.setTextZoom(100);
    webSetting.setUseWideViewPort(true);
    webSetting.setJavaScriptEnabled(true);
    webSetting.setSupportMultipleWindows(true);
    webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
    webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

    // Third-party cookies are accepted for this WebView only.
    CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);

    // Removes these interface names from the WebView so page scripts cannot reach any objects
    // registered under them.
    mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
    mWebView.removeJavascriptInterface("accessibility");
    mWebView.removeJavascriptInterface("accessibilityTraversal");
    mWebView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from loading the URL; when handleExternalUrl returns
        // false, the default client decides.
        return handleExternalUrl(view, url) || super.shouldOverrideUrlLoading(view, url);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if(mPaymentLifecycle != null) mPaymentLifecycle.onPageLoadStarted();
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if(mPaymentLifecycle != null) mPaymentLifecycle.onPageLoadFinished();
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Fires for failed subresources as well as the main page, so one load can report several
        // failures.
        if(mPaymentLifecycle != null) mPaymentLifecycle.onPageLoadFailed(error.getErrorCode(), error.getDescription().toString());

      }

      @Override
      public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        super.onReceivedHttpError(view, request, response);
        // HTTP errors are reported only for the main frame, with the response status code and
        // reason phrase.
        if(mPaymentLifecycle != null && request.isForMainFrame()) mPaymentLifecycle.onPageLoadFailed(response.getStatusCode(), response.getReasonPhrase());

      }

      @Override
      public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        // The loading UI is hidden as soon as the new page is first drawn, not when it finishes
        // loading.
        hideLoading();
      }
    });
  }

  private boolean handleExternalUrl(WebView view, String url) {
    Logger.d("ulr---:" + url);
    // Empty URLs are left to the WebView.
    if (TextUtils.isEmpty(url)) return false;
    Uri uri = Uri.parse(url);
    String scheme = uri.getScheme();

    // Checked before any scheme test, so the return URL is caught whatever its scheme.
    if (url.startsWith(mReturnUrl)) {
      //支付结果处理
      handleReturnResult(url);
      return true;
    }

    // URLs with this scheme prefix are consumed and nothing is opened.
    if (url.startsWith("alipayconnect:")) {
      return true;
    }

    if ("intent".equals(scheme)) {
      try {
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // The parsed intent is made browsable and stripped of any explicit component and selector,
        // so it resolves only as a plain implicit browsable intent. If nothing handles it, the
        // browser_fallback_url extra loads in this WebView. A parse error or a missing fallback
        // falls through to the checks below, which end in the generic ACTION_VIEW attempt.
        intent.setComponent(null);
        intent.setSelector(null);
        if (intent.resolveActivity(getPackageManager()) != null) {
          startActivity(intent);
          return true;
        } else {
          String fallbackUrl = intent.getStringExtra("browser_fallback_url");
          if (!TextUtils.isEmpty(fallbackUrl)) {
            view.loadUrl(fallbackUrl);
            return true;
          }
        }
      } catch (Exception e) {
      }
    }

    // Web and file-like URLs return false so the WebView loads them itself.
    if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) ||
        url.startsWith("file") || url.startsWith("ftp")) {
      return false;
    }

    // Any other scheme is offered to another app through ACTION_VIEW. The URL is consumed even
    // when no app handles it and startActivity throws.
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      startActivity(intent);
    } catch (Exception e) {
    }
    return true;
  }

  private void handleReturnResult(String url) {
    Logger.d("WB received result " + url);

    Uri uri = Uri.parse(url);
    String status = uri.getQueryParameter("status");
    String orderId = uri.getQueryParameter("orderId");
    Logger.d(String.format("WB received result status=%s orderId=%s", status, orderId));

    // Same mapping as the Custom Tab flow: Success gives code 0, Cancel gives 52007, and Failed or
    // any other or missing status gives 52008; orderId is only logged.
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
    // Ends the dialog once the result has been delivered.
    finish();
  }

  private void showLoading() {
    // A zero delay still queues the show for a later main-loop pass instead of running it now.
    mHandler.postDelayed(showProgressRunnable, 0);
  }

  private void hideLoading() {
    mHandler.removeCallbacks(showProgressRunnable);
    ProgressHelper.dismiss();
    // Fades the bar out over 200 ms, then hides it and resets alpha to 1 so it is opaque if shown
    // again.
    if (mProgressBar.getVisibility() == View.VISIBLE) {
      mProgressBar.animate().alpha(0f).setDuration(200).withEndAction(() -> {
        mProgressBar.setVisibility(View.INVISIBLE);
        mProgressBar.setAlpha(1f);
      });
    }
  }

  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    relayout(this.getWindow(), newConfig);
  }

  private void relayout(Window window, Configuration newConfig) {
    if (window != null) {
      ViewGroup.LayoutParams lp = mContentFL.getLayoutParams();
      // Landscape uses 80% of the width at full height; portrait uses full width at 80% of the
      // height, e.g. a portrait size of 1080×2400 gives 1080×1920.
      if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        lp.width = (int) (UIUtils.getPhoneWidthPixels(this) * 0.8);
        lp.height = UIUtils.getPhoneHeightPixels(this);
      } else {
        lp.width = UIUtils.getPhoneWidthPixels(this);
        lp.height = (int) (UIUtils.getPhoneHeightPixels(this) * 0.8);
      }
      // Children are cut to the panel's outline shape.
      mContentFL.setClipToOutline(true);
      mContentFL.setLayoutParams(lp);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Drops a still-queued progress-show runnable so it cannot run after the activity is gone.
    mHandler.removeCallbacksAndMessages(null);
  }
}
