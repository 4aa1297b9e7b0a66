/*
 * Groups int pay-way codes as constants of a source-retained annotation, which can mark ints meant
 * to hold one of these codes.
 */
package com.dalrolio.sdk.unified.cashier;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * With SOURCE retention the annotation cannot be read by reflection at run time, but its constants
 * remain ordinary ints usable anywhere. The codes are not contiguous.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface EPPayWay {
    /**
     * 卡支付
     **/
    int WAY_CARD = 101;
    /**
     * 支付宝
     **/
    int WAY_ZFB_APP = 2;

    /**
     * 支付宝H5
     **/
    int WAY_ZFB_H5 = 4;
    /**
     * 微信H5
     **/
    int WAY_WX_H5 = 3;
    /**
     * Paypal
     **/
    int WAY_PAYPAL = 103;
    /**
     * airUnion
     **/
    int WAY_AIR_UNION = 104;
    /**
     * PAGSMILE
     **/
    int WAY_PAG_SMILE = 105;
    /**
     * PAYERMAX SBP
     **/
    int WAY_PAYER_MAX_SBP = 108;
    /**
     * MyCard
     **/
    int WAY_MY_CARD = 107;
    /**
     * GooglePay支付
     */
    int WAY_GOOGLE_PAY = 111;
}
