/*
 * Defines the integer result codes of the cashier SDK, grouped by numeric range: zero for success,
 * 10xxx for general request and server failures, 12xxx for order and receipt handling, 14xxx for
 * redeem codes plus one balance code, 50xxx for SDK and login state, and 52xxx for the store
 * purchase flow. The class holds only public static final int constants, so codes are compared as
 * plain ints.
 */
package com.dalrolio.sdk.unified.cashier.core;

public final class EPCode {
    /**
     * Zero is the only success value; every other code in this class is nonzero.
     */
    public static final int SUCCESS = 0;

    /**
     * General failures in the 10000 range; 10003 and 10004 are not assigned in this class, so the
     * numbering has gaps.
     */
    public static final int NETWORK_REQUEST_ERROR = 10000;
    public static final int SYSTEM_ERROR = 10001;
    public static final int PARAMETER_ERROR = 10002;
    public static final int UNKNOWN_ERROR = 10005;
    public static final int SIGNATURE_ERROR = 10006;
    public static final int DATABASE_ERROR = 10007;
    public static final int TOKEN_EXPIRED = 10008;
    public static final int GAME_NOT_EXIST = 10009;
    public static final int USER_NOT_EXIST = 10010;
    public static final int CHANNEL_NOT_SUPPORT = 10011;

    /* 12xxx */
    public static final int ORDER_STATUS_ERROR = 12001;
    /**
     * Order, receipt and game-notification codes run consecutively from 12001 to 12008.
     */
    public static final int REPEAT_REPORT_ORDER = 12002;
    public static final int ORDER_NOT_EXIST = 12003;
    public static final int RECEIPT_VERIFY_FAILED = 12004;
    public static final int CHANNEL_CONFIG_ERROR = 12005;
    public static final int NOTIFY_URL_NOT_FIND = 12006;
    public static final int NOTIFY_GAME_FAILED = 12007;
    public static final int PRODUCT_NOT_EXIST = 12008;

    /* 14xxx. 兑换码 */
    public static final int REDEEM_SERVER_REDEEM_CODE_NOT_EXIST = 14201;
    /**
     * Redeem-code values start at 14201, apart from the balance code 14104 declared at the end of
     * the class; REDEEM_SERVER_Channel_NOT_MATCH keeps its mixed-case name, so references must
     * match it exactly.
     */
    public static final int REDEEM_SERVER_REDEEM_CODE_INVALID = 14202;
    public static final int REDEEM_SERVER_REDEEM_CODE_LIMIT = 14203;
    public static final int REDEEM_SERVER_PLAYER_REDEEM_LIMIT = 14204;
    public static final int REDEEM_SERVER_Channel_NOT_MATCH = 14205;
    public static final int REDEEM_SERVER_NOT_MATCH = 14206;
    public static final int REDEEM_SERVER_LEVEL_NOT_MATCH = 14207;
    public static final int REDEEM_SERVER_GET_PLAYER_INFO_FAIL = 14208;

    /* 50xxx */
    public static final int SDK_NOT_INITIALIZE = 50000;
    /**
     * SDK-state codes in the 50000 range skip 50005 through 50009 before GPS_VERSION_LOWER at
     * 50010.
     */
    public static final int EDITOR_NOT_SUPPORT = 50001;
    public static final int CHANNEL_EXIT = 50002;
    public static final int CHANNEL_LOGOUT = 50003;
    public static final int NOT_LOGIN = 50004;
    public static final int GPS_VERSION_LOWER = 50010;
    public static final int NOT_INSTALL_PLUGIN = 50011;

    /* 52xxx */
    public static final int PAYMENT_INIT_FAILED = 52000;
    /**
     * Store purchase-flow codes run consecutively from 52000 to 52019, so the next free value in
     * this run is 52020.
     */
    public static final int NOT_ENTER_GAME = 52001;
    public static final int PRODUCT_LIST_EMPTY = 52002;
    public static final int LOCALIZED_PRODUCTS_FAILED = 52003;
    public static final int NOT_FIND_ON_STORE = 52004;
    public static final int INSERT_ORDER_FAILED = 52005;
    public static final int ITEM_ALREADY_OWNED = 52006;
    public static final int PURCHASE_CANCELED = 52007;
    public static final int PURCHASE_FAILED = 52008;
    public static final int PURCHASE_PENDING = 52009;
    public static final int DEVICE_NOT_SUPPORT = 52010;
    public static final int PRODUCT_UNAVAILABLE = 52011;
    public static final int REPAIR_PROCESSING = 52012;
    public static final int CREATE_ORDER_FAILED = 52013;
    public static final int CREATE_UUID_ORDER_FAILED = 52014;
    public static final int SERVICE_UNAVAILABLE = 52015;
    public static final int BILLING_UNAVAILABLE = 52016;
    public static final int STORE_SERVICE_ERROR = 52017;
    public static final int STORE_SERVICE_CONNECTING = 52018;
    public static final int STORE_RECEIPT_INVALID = 52019;


    /* 14xxx. */
    public static final int PAY_BALANCE_NOT_ENOUGH = 14104;

}
