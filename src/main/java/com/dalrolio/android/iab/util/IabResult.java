package com.dalrolio.android.iab.util;

/**
 * Outcome of an IabHelper operation: the billing response code (0 is success, the IABHELPER_*
 * codes are the helper's own) and a message for the log.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() { return mResponse; }
    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == 0; }
    public boolean isFailure() { return !isSuccess(); }
    public String toString() { return "IabResult: " + mResponse + " " + mMessage; }
}
