package com.dalrolio.sdk.unified.cashier;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Payment page open mode
 */
@Retention(RetentionPolicy.SOURCE)
public @interface EPOpenMode {
    /**
     * 弹出新的Activity 页面显示Chrome-Custom-Tabs webview。如果设备不支持CCT,则自动使用系统浏览器进行支付
     */
    int CCT = 1;

    /**
     * 通过弹出新的Activity内嵌Webview进行支付
     */
    int Webview = 2;

    /**
     * 使用系统浏览器进行支付
     */
    int Browser = 3;
}
