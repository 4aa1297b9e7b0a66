package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

/** Stand-in for the AdWords conversion-tracking SDK (an ad service): it only logs each ping. */
public class AdWordsConversionReporter {
    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
        Log.i("AdWordsConversion", conversionId + " " + label + " " + value + " " + isRepeatable);
    }
}
