/*
 * Singleton entry point for payments. init validates the configuration and creates the EPPayApi
 * and the return URL, which localizedProducts and pay both depend on. Each pay call builds a fresh
 * PaymentLifecycle and stores it as the current one, so payment pages can fetch it through
 * getPaymentLifecycle and report page events. The lifecycle sends staged events to
 * payEventCallback and outcomes to callback. After the server creates the order, pay decorates the
 * pay URL and opens it in Custom Tabs, the system browser or an embedded WebView.
 */
package com.dalrolio.sdk.unified.cashier;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.sdk.unified.EPCallback;
import com.dalrolio.sdk.unified.EPEnv;
import com.dalrolio.sdk.unified.EPResult;
import com.dalrolio.sdk.unified.EPSimpleCallback;
import com.dalrolio.sdk.unified.cashier.core.EPCode;
import com.dalrolio.sdk.unified.cashier.core.EPPayApi;
import com.dalrolio.sdk.unified.cashier.core.PaymentLifecycle;
import com.dalrolio.sdk.unified.cashier.ui.EPPayActivity;
import com.dalrolio.sdk.unified.cashier.ui.EPPayDialogActivity;
import com.dalrolio.sdk.unified.utils.Logger;
import com.dalrolio.sdk.unified.utils.ProgressHelper;
import com.dalrolio.sdk.unified.utils.ProgressManager;
import com.dalrolio.sdk.unified.utils.SPUtil;
import com.dalrolio.sdk.unified.utils.Utils;

import java.util.List;

/**
 * pay api class
 */
public class EPPay {
    private static final String TAG = "EPPay";
    /**
     * volatile is what makes the double-checked locking in getInstance correct. Without it,
     * another thread could see a reference to an instance that is not fully constructed.
     */
    private static volatile EPPay _instance = null;
    private EPPayApi mPayApi;
    private String mReturnUrl;
    private PaymentLifecycle mPaymentLifecycle;


    protected EPPay() {

    }

    /**
     * The first null check skips the lock once the instance exists. The second check inside the
     * lock stops two racing threads from each creating an instance.
     */
    public static EPPay getInstance() {
        if (_instance == null) {
            synchronized (EPPay.class) {
                if (_instance == null) {
                    _instance = new EPPay();
                }
            }
        }
        return _instance;
    }

    /**
     * init EPPay object
     *
     * @param payConfig
     * @param callback
     */
    public void init(Activity activity, EPPayConfig payConfig, EPCallback<Object> callback) {
        Log.d(TAG, "Call init method ! payConfig=" + payConfig);
        // Checks run in a fixed order and stop at the first failure, which is reported as
        // PARAMETER_ERROR without touching any state. For example, a gameId of 0 with an empty
        // channel reports only "game id is error".
        if (activity == null || payConfig == null) {
            if (callback != null)
                callback.onComplete(new EPResult<>(EPCode.PARAMETER_ERROR, "params error"));
            return;
        }

        if (payConfig.getGameId() <= 0) {
            if (callback != null)
                callback.onComplete(new EPResult<>(EPCode.PARAMETER_ERROR, "game id is error"));
            return;
        }
        if (TextUtils.isEmpty(payConfig.getChannel())) {
            if (callback != null)
                callback.onComplete(new EPResult<>(EPCode.PARAMETER_ERROR, "channel is null"));
            return;
        }
        if (TextUtils.isEmpty(payConfig.getPkgId())) {
            if (callback != null)
                callback.onComplete(new EPResult<>(EPCode.PARAMETER_ERROR, "pkg is null"));
            return;
        }

        // Debug logging is enabled for every environment except PRODUCTION, that is for SANDBOX
        // (1) and DEVELOP (2).
        Logger.setDebug(payConfig.getEnv() != EPEnv.PRODUCTION);
        SPUtil.init(payConfig.getEnv());
        ProgressManager.init(activity.getApplication());
        mPayApi = new EPPayApi(payConfig);
        mReturnUrl = "cashier://" + activity.getPackageName() + "/pay/callback";
        // Success is reported synchronously, on the thread that called init.
        if (callback != null)
            callback.onComplete(new EPResult<>(EPCode.SUCCESS, "init success！"));
    }

    /**
     * Get the product details to meet the local payment, such as Google payment.
     * You can get the corresponding product list through this API,
     * and then call Google's SDK interface to complete the payment process.
     *
     * @param productIds
     * @param callback
     */
    public void localizedProducts(List<String> productIds, EPCallback<List<EPProduct>> callback) {
        // Uses mPayApi without a check, so calling this before a successful init throws
        // NullPointerException.
        mPayApi.getProductDetails(productIds, callback);
    }

    /**
     * Payment method, when this method needs to be called to open
     * Chrome Custom Tabs or WebView or you just want to open
     * the payment link on the system browser.
     *
     * @param payParams params,which is provided from third-party game server
     * @param callback  callback, which contains payment results.
     */
    public void pay(Activity activity, EPPayParams payParams, EPCallback<EPOrder> callback, EPSimpleCallback<EPPayEvent> payEventCallback) {
        Logger.d(TAG, "Call pay method ! payParams=" + payParams);
        // The fallback changes the caller's payParams object, so its openMode reads Browser from
        // here on.
        if (payParams.getOpenMode() == EPOpenMode.CCT && !isSupportCustomTabs(activity)) {
            // Chrome Custom Tabs不支持，换成系统浏览器进行支付
            payParams.setOpenMode(EPOpenMode.Browser);
        }
        // The progress indicator is dismissed first thing in the response callback, on the success
        // path and the failure path alike.
        ProgressHelper.show(activity);

        // Held in a local final variable so that the response reports to this payment's lifecycle
        // even if a later pay call replaces mPaymentLifecycle in the meantime.
        final PaymentLifecycle lifecycle = newPaymentLifecycle(callback, payEventCallback);
        mPaymentLifecycle = lifecycle;
        // These two events fire synchronously, in this order, before the order request is sent.
        mPaymentLifecycle.onPaymentStarted(payParams);
        mPaymentLifecycle.onOrderCreateStart(payParams);
        mPayApi.createPaymentOrder(payParams, activity.getPackageName(), s -> {
            ProgressHelper.dismiss();
            if (s.isSuccess()) {
                String h5PayUrl = s.getData().getPayUrl();
                Logger.d("h5PayUrl=" + h5PayUrl);
                // A successful response without a pay URL is reported as failure code 52013.
                // onOrderCreateSuccess never runs in that case, so the failure event carries no
                // order.
                if (TextUtils.isEmpty(h5PayUrl)) {
                    lifecycle.onOrderCreateFailed(52013, "pay url is null !");
                    return;
                }
                lifecycle.onOrderCreateSuccess(s.getData());

                // Appends mode and source, then lang only when a language is set. For example, a
                // URL with query id=1 and language "en" ends in
                // id=1&mode=light&source=...&lang=en.
                Uri.Builder builder = Uri.parse(h5PayUrl).buildUpon()
                        .appendQueryParameter("mode", "light")
                        .appendQueryParameter("source", "EPSDK-Android-1.0.6");
                if (!TextUtils.isEmpty(payParams.getLanguage()))
                    builder = builder.appendQueryParameter("lang", payParams.getLanguage());

                s.getData().setPayUrl(builder.toString());
                // open payment link
                if (payParams.getOpenMode() == EPOpenMode.CCT)
                    openByChromeCustomTabs(activity, s.getData());
                else if (payParams.getOpenMode() == EPOpenMode.Browser)
                    openBySystemBrowser(activity, s.getData());
                else
                    openByWebview(activity, s.getData());
            } else {
                // The server's failure code and message are passed through unchanged, to both the
                // event and the final callback.
                lifecycle.onOrderCreateFailed(s.getCode(), s.getMessage());
            }
        });
    }

    public boolean isSupportCustomTabs(Activity activity) {
        return Utils.isSupportCustomTabs(activity);
    }

    /**
     *Google支付是否可用
     * @param activity
     * @param callback
     */
    public void isGooglePayAvailable(Activity activity, EPSimpleCallback<Boolean> callback){
        // A null callback is tolerated, and the check result is simply dropped.
        Utils.isGooglePayAvailable(activity,false,result -> {
            if (callback != null)
                callback.onComplete(result);
        });
    }
    /**
     * Returns the lifecycle of the most recent pay call, or null if pay has not been called yet.
     */
    public PaymentLifecycle getPaymentLifecycle() {
        return mPaymentLifecycle;
    }

    private String getReturnUrl() {
        return mReturnUrl;
    }

    private void openByChromeCustomTabs(Activity activity, EPOrder order) {
        EPPayActivity.pay(activity, EPOpenMode.CCT, order.getPayUrl(), getReturnUrl(), EPPayActivity.class);
    }

    private void openByWebview(Activity activity, EPOrder order) {
        EPPayDialogActivity.pay(activity, order.getPayUrl(), getReturnUrl(), EPPayDialogActivity.class);
    }

    private void openBySystemBrowser(Activity activity, EPOrder order) {
        EPPayActivity.pay(activity, EPOpenMode.Browser, order.getPayUrl(), getReturnUrl(), EPPayActivity.class);
    }

    private PaymentLifecycle newPaymentLifecycle(EPCallback<EPOrder> callback, EPSimpleCallback<EPPayEvent> payEventCallback) {
        // One instance exists per pay call. It keeps the params and the created order, so later
        // events can be tagged with both.
        return new PaymentLifecycle() {
            private EPPayParams mEPPayParams;
            private EPOrder mOrder;
            // Each of these flags lets its page-load event fire at most once per payment, even if
            // the page reloads or redirects many times.
            private boolean isFristLoadStart = true;
            private boolean isFristLoadFinish = true;
            private boolean isFristLoadFail = true;

            @Override
            public void onPaymentStarted(EPPayParams payParams) {
                mEPPayParams = payParams;
                if (payEventCallback != null)
                    payEventCallback.onComplete(new EPPayEvent(EPEventType.PAYMENT_STARTED, mEPPayParams));
            }

            @Override
            public void onOrderCreateStart(EPPayParams payParams) {
                mEPPayParams = payParams;
                if (payEventCallback != null)
                    payEventCallback.onComplete(new EPPayEvent(EPEventType.PAYMENT_ORDER_CREATE_START, mEPPayParams));
            }

            @Override
            public void onOrderCreateSuccess(EPOrder order) {
                mOrder = order;
                if (payEventCallback != null)
                    payEventCallback.onComplete(new EPPayEvent(EPEventType.PAYMENT_ORDER_CREATE_SUCCESS, mOrder, mEPPayParams));
            }

            // The event goes out first, then the final callback with code and message but no
            // order.
            @Override
            public void onOrderCreateFailed(int code, String message) {
                if (payEventCallback != null) {
                    EPPayEvent event = new EPPayEvent(EPEventType.PAYMENT_ORDER_CREATE_FAILED, mEPPayParams);
                    event.setOrder(mOrder);
                    event.setCode(code);
                    event.setMessage(message);
                    payEventCallback.onComplete(event);
                }
                if (callback != null)
                    callback.onComplete(new EPResult<>(code, message));
            }

            @Override
            public void onPageLoadStarted() {
                if (payEventCallback != null && isFristLoadStart) {
                    isFristLoadStart = false;
                    payEventCallback.onComplete(new EPPayEvent(EPEventType.PAYMENT_PAGE_LOAD_STARTED, mOrder, mEPPayParams));
                }
            }

            @Override
            public void onPageLoadFinished() {
                if (payEventCallback != null && isFristLoadFinish) {
                    isFristLoadFinish = false;
                    // A successful finish also disables the failure event. If the page finishes
                    // first and then fails, only "finished" is reported. If it fails first and
                    // then finishes, both events are reported.
                    isFristLoadFail = false;
                    payEventCallback.onComplete(new EPPayEvent(EPEventType.PAYMENT_PAGE_LOAD_FINISHED, mOrder, mEPPayParams));
                }
            }

            @Override
            public void onPageLoadFailed(int code, String message) {
                if (payEventCallback != null && isFristLoadFail) {
                    isFristLoadFail = false;
                    EPPayEvent event = new EPPayEvent(EPEventType.PAYMENT_PAGE_LOAD_FAILED, mEPPayParams);
                    event.setOrder(mOrder);
                    event.setCode(code);
                    event.setMessage(message);
                    payEventCallback.onComplete(event);
                }
            }

            @Override
            public void onPaymentResult(int code, String message) {
                // The final callback here carries the order along with the result code.
                if (payEventCallback != null) {
                    EPPayEvent event = new EPPayEvent(EPEventType.PAYMENT_RESULT_RECEIVED, mEPPayParams);
                    event.setOrder(mOrder);
                    event.setCode(code);
                    event.setMessage(message);
                    payEventCallback.onComplete(event);
                }
                if (callback != null)
                    callback.onComplete(new EPResult<>(code, message, mOrder));
            }

            @Override
            public void onPageClosed() {
                // Every call sends code 52007 with the order to callback, whether or not
                // onPaymentResult has already delivered a result for this payment.
                if (payEventCallback != null)
                    payEventCallback.onComplete(new EPPayEvent(EPEventType.PAYMENT_PAGE_CLOSED, mOrder, mEPPayParams));
                if (callback != null)
                    callback.onComplete(new EPResult<>(52007, "User back close payment page !", mOrder));
            }
        };
    }
}
