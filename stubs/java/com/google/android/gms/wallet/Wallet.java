package com.google.android.gms.wallet;

import android.app.Activity;

/**
 * Stand-in for play-services-wallet (Google Pay, not served here): makes the payments client. The
 * environment is taken and changes nothing, since no environment has Google Pay here.
 */
public class Wallet {
    public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions options) {
        return new PaymentsClient();
    }

    public static final class WalletOptions {
        public static final class Builder {
            public Builder setEnvironment(int environment) {
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions();
            }
        }
    }
}
