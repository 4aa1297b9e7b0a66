package com.google.android.gms.wallet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for play-services-wallet (Google Pay, not served here): a readiness request read from
 * its JSON text, which must parse.
 */
public class IsReadyToPayRequest {
    public static IsReadyToPayRequest fromJson(String json) throws JSONException {
        new JSONObject(json);
        return new IsReadyToPayRequest();
    }
}
