/*
 * Resolves payment-console endpoints from static state: init stores the environment and region,
 * the base URL is chosen from those two, and getUrl appends the API path and a method name before
 * passing the result through ServerSetting.url. getDomains lists the hosts for the same
 * environment and region. Because the state is static, calls made before init use whatever mEnv
 * and mIsCNRegion already hold.
 */
package com.dalrolio.sdk.unified.cashier.core;

import android.text.TextUtils;

import com.dalrolio.sdk.unified.EPEnv;
import com.dalrolio.sdk.unified.utils.UrlUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EPPaymentUrls {

    private static final String paymentUrl = "https://payment.vendor.example";
    private static final String paymentDevUrl = "https://develop-payment.vendor.example";
    private static final String paymentTestUrl = "https://sandbox-payment.vendor.example";

    private static final String paymentCNUrl = "https://payment.vendor-cn.example";
    private static final String paymentCNDevUrl = "https://payment-test.vendor-cn.example";
    private static final String paymentCNTestUrl = "https://sandbox-payment.vendor-cn.example";

    private static final String paymentBackupUrl1 = "https://payment.vendor-mobile.example";
    private static final String paymentBackupUrl2 = "https://payment.vendor-backup.example";

    private static final String apiPath = "/api/v1/";

    public static int mEnv;
    public static boolean mIsCNRegion;

    public static void init(int env, boolean isCNRegion) {
        mEnv = env;
        mIsCNRegion = isCNRegion;
    }

    /**
     * Source retention only: the values are plain string path segments passed as the method
     * argument of getUrl.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PaymentMethod {
        /**
         * 下单
         **/
        String CREATE_ORDER = "create_order";
        /**
         * 获取多币种商品描述信息
         **/
        String GET_PRODUCT_DETAILS = "get_product_infos";
    }

    // env: 0 = publish, 1 = test, 2 = dev
    private static String getPaymentBaseUrl() {
        // An environment outside the three EPEnv cases returns null instead of a base URL.
        switch (mEnv) {
            case EPEnv.SANDBOX:
                return !mIsCNRegion ? paymentTestUrl : paymentCNTestUrl;
            case EPEnv.DEVELOP:
                return !mIsCNRegion ? paymentDevUrl : paymentCNDevUrl;
            case EPEnv.PRODUCTION:
                return !mIsCNRegion ? paymentUrl : paymentCNUrl;
            default:
                return null;
        }
    }

    /**
     * Production outside the CN region returns three domains, the primary followed by two backups;
     * every other known case returns one, and an unknown environment returns an empty array.
     */
    public static String[] getDomains() {
        switch (mEnv) {
            case EPEnv.SANDBOX:
                return !mIsCNRegion
                        ? new String[]{UrlUtils.getDomain(paymentTestUrl)}
                        : new String[]{UrlUtils.getDomain(paymentCNTestUrl)};
            case EPEnv.DEVELOP:
                return !mIsCNRegion
                        ? new String[]{UrlUtils.getDomain(paymentDevUrl)}
                        : new String[]{UrlUtils.getDomain(paymentCNDevUrl)};
            case EPEnv.PRODUCTION:
                return !mIsCNRegion
                        ? new String[]{UrlUtils.getDomain(paymentUrl), UrlUtils.getDomain(paymentBackupUrl1), UrlUtils.getDomain(paymentBackupUrl2)}
                        : new String[]{UrlUtils.getDomain(paymentCNUrl)};
            default:
                return new String[0];
        }
    }

    public static String getUrl(String method) {
        return getUrl(getPaymentBaseUrl(), method);
    }

    /**
     * An empty or null baseUrl falls back to the environment's base, so getUrl(method) and
     * getUrl(null, method) resolve alike; for example, create_order yields the base plus
     * /api/v1/create_order before ServerSetting.url is applied.
     */
    public static String getUrl(String baseUrl, String method) {
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = getPaymentBaseUrl();
        }
        return com.dalrolio.util.ServerSetting.url(baseUrl + apiPath + method);
    }

}
