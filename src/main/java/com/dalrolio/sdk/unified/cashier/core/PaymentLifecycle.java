/*
 * Callback interface for the stages of a payment: start, order creation and its outcome, cashier
 * page loading, the payment result and closing, with failures carrying a code and message.
 */
package com.dalrolio.sdk.unified.cashier.core;

import com.dalrolio.sdk.unified.cashier.EPOrder;
import com.dalrolio.sdk.unified.cashier.EPPayParams;

public interface PaymentLifecycle {

    void onPaymentStarted(EPPayParams params);
    void onOrderCreateStart(EPPayParams params);
    void onOrderCreateSuccess(EPOrder order);
    void onOrderCreateFailed(int errorCode, String message);
    void onPageLoadStarted();
    void onPageLoadFinished();
    void onPageLoadFailed(int errorCode, String message);
    void onPaymentResult(int resultCode, String message);
    void onPageClosed();

}
