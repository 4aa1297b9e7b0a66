/*
 * Compile-time int tags for each payment stage that EPPay's lifecycle reports, numbered 1 to 9 in
 * the order a payment moves through them.
 */
package com.dalrolio.sdk.unified.cashier;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface EPEventType {
    int PAYMENT_STARTED = 1;
    int PAYMENT_ORDER_CREATE_START = 2;
    int PAYMENT_ORDER_CREATE_SUCCESS = 3;
    int PAYMENT_ORDER_CREATE_FAILED = 4;
    int PAYMENT_PAGE_LOAD_STARTED = 5;
    int PAYMENT_PAGE_LOAD_FINISHED = 6;
    int PAYMENT_PAGE_LOAD_FAILED = 7;
    int PAYMENT_RESULT_RECEIVED = 8;
    int PAYMENT_PAGE_CLOSED = 9;
}
