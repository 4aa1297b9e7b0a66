package com.google.android.gms.wallet;

/**
 * Stand-in for play-services-wallet (Google Pay, not served here): the environments a payments
 * client can be made for.
 */
public class WalletConstants {
    public static final int ENVIRONMENT_PRODUCTION = 1;
    public static final int ENVIRONMENT_TEST = 2;
}
