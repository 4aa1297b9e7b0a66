/*
 * Keeps a context from Init and reports ad conversions through the AdWords conversion reporter;
 * Init must run before Track, which dereferences the stored context.
 */
package com.dalrolio.twdsaw.gp;

import android.content.Context;

import com.google.ads.conversiontracking.AdWordsConversionReporter;

public class GoogleAdTrack {
	private static Context mContext = null;
	
	public static String adid;
	public static int adidGetStatus = -1;


	public static void Init(Context context){
		mContext = context;
	}

	public static void Track(String conversionId, String label, String value, boolean isRepeatable){
		//Track google ad tracking
		AdWordsConversionReporter.reportWithConversionId(mContext.getApplicationContext(), conversionId,label, "0.00", true);
	}
}
