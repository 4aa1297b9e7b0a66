package com.dalrolio.twdsaw.gp;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Looks up the advertising id off the main thread and hands it to the listener: null when
 * there is none.
 */
public class GAID extends AsyncTask<Void, Void, String> {
	public interface OnCompleteListener {
		void onComplete(String gaid);
	}

	private final Context mContext;
	private final OnCompleteListener mListener;

	public GAID(Context context, OnCompleteListener listener) {
		mContext = context.getApplicationContext();
		mListener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			return AdvertisingIdClient.getAdvertisingIdInfo(mContext).getId();
		} catch (Exception e) {
			Log.w("GAID", "no advertising id: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String gaid) {
		mListener.onComplete(gaid);
	}
}
