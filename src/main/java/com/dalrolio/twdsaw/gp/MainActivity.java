/*
 * Hosts the Unity game as the main activity on top of a shared base activity. onCreate records a
 * static instance for the static and Unity-facing methods. afterUnityCreate, an override of the
 * base hook, initialises ad tracking and billing and starts an asynchronous GAID lookup. That
 * lookup's onComplete stores the advertising id, falling back to ANDROID_ID, and raises
 * MainGAIDFlag. AddBILogTimer polls that flag every 10ms and, once it is set or about 3 seconds
 * pass, initialises BI logging and flushes cached logs.
 */
package com.dalrolio.twdsaw.gp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.dalrolio.android.util.GoogleServiceUtils;
import com.dalrolio.android.util.ShareUtils;
import com.excelliance.assetsonly.LebianSdk;
import com.google.firebase.messaging.MessageForwardingService;
import com.relextech.android.ICrashReport;
import com.relextech.android.RelexTechBaseActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends RelexTechBaseActivity implements GAID.OnCompleteListener {
	private static final String TAG = "TWD_Main";
	private static final String EXTRA_FROM = "google.message_id";
    private static final String EXTRA_MESSAGE_ID_KEY = "google.message_id";
    private static final String EXTRA_MESSAGE_ID_KEY_SERVER = "message_id";
	/**
	 * Set in onCreate, returned by GetCurrentActivity, and passed by the timer to
	 * HttpUtils.InitBiLog.
	 */
	private static MainActivity mInstance;
	/**
	 * The pending id lookup: it is cancelled when replaced or on destroy, and cleared in
	 * onComplete.
	 */
	private GAID _gaidTask = null;
	public static String UUID = "";
	public static String MainGAID = "";
	/**
	 * Set by onComplete or by the timer's cutoff, and the timer's only stop condition.
	 */
	public static boolean MainGAIDFlag = false;
	public static Timer _timer =  null;
	/**
	 * Milliseconds counted by the timer in steps of 10; it is static and only ever increased.
	 */
	public static int _maxTime = 0;

    /**
     * Handed to the base class so caught exceptions go to Bugly's CrashReport.
     */
    class FacebookCrashReport implements ICrashReport {

    	@Override
    	public void postCatchedException(Throwable e) {
			CrashReport.postCatchedException(e);
    	}
    	
    }
	
	public static MainActivity GetCurrentActivity() {
		return mInstance;
	}
	/**
	 * Acts only while LebianSdk reports the download unfinished: type 301 shows the first dialog,
	 * 302 starts the full resource download, and other types do nothing; malformed JSON or a
	 * missing "type" is printed and ignored.
	 */
	public void UpdateGameDataToNative( String data )
	{
		Log.i("zxlLebian", "UpdateGameDataToNative");
		boolean isFinished = LebianSdk.isDownloadFinished(MainActivity.GetCurrentActivity());
		Log.i("zxlLebian", "UpdateGameDataToNative isFinished:"+isFinished);
		if(!isFinished)
		{
			try
			{
				JSONObject jsonObject = new JSONObject(data);
				int type = jsonObject.getInt("type");
				switch (type)
				{
					case 301:
						LebianSdk.showFirstDialog(MainActivity.GetCurrentActivity().getApplication());
						break;
					case 302:
						LebianSdk.downloadFullRes(this, false, new LebianDownloadCallback());
						break;
				}
			}catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
		    // When the download is already finished, Unity's PlatformFacade object is told so
		    // through OnElexUtilityMessageReceive.
		    UnityPlayer.UnitySendMessage("PlatformFacade", "OnElexUtilityMessageReceive","LeBianDownload_-3");

			Log.i("zxlLebian", "UpdateGameDataToNative DownloadFinished");
		}
	}
	public String GetGameDataFromNative()
	{
		Log.i("zxlLebian", "GetGameDataFromNative");
		// Always returns an empty string.
		return "";
	}

	// got push
	@Override
    protected void onNewIntent(Intent intent) {
        Bundle extra = intent.getExtras();
		if(extra != null) {
			String from = extra.getString(EXTRA_FROM);
			String messageIdKey = extra.getString(EXTRA_MESSAGE_ID_KEY);
            // Falls back to the server-side key when google.message_id is absent.
            if(messageIdKey == null){
                messageIdKey = extra.getString(EXTRA_MESSAGE_ID_KEY_SERVER);
            }
			// Only intents carrying both values are forwarded to Firebase's
			// MessageForwardingService as a RECEIVE action with the same extras and data.
			if (from != null && messageIdKey != null) {
				Intent inForwarding = new Intent(this, MessageForwardingService.class);
				inForwarding.setAction("com.google.android.c2dm.intent.RECEIVE");
				inForwarding.putExtras(intent);
				inForwarding.setData(intent.getData());
				startService(inForwarding);
			}
			// Stored so that later getIntent calls see the new intent, but only when it had
			// extras.
			this.setIntent(intent); 
		}
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Quits any Unity player left over from an earlier instance before the base onCreate runs.
    	if( mUnityPlayer != null ) {
    		mUnityPlayer.quit();
    		mUnityPlayer = null;
    	}
      	mInstance = this;
        super.onCreate(savedInstanceState);

		setupEdgeToEdge();
	}
	
	private void setupEdgeToEdge() {
		// Applies only on API 35 and up: the content is padded down by the cutout's safe top
		// inset, the black background fills that gap, and CONSUMED keeps the insets from reaching
		// child views.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			View contentView = findViewById(android.R.id.content);
			contentView.setBackgroundColor(Color.BLACK);
			ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, windowInsets) -> {
				DisplayCutoutCompat displayCutout = windowInsets.getDisplayCutout();
				int cutoutTop = displayCutout != null ? displayCutout.getSafeInsetTop() : 0;
				v.setPadding(0, cutoutTop, 0, 0);
				return WindowInsetsCompat.CONSUMED;
			});
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// GPS_REQUEST results re-run the Play Services check instead of reaching the base class.
		if (requestCode == GoogleServiceUtils.GPS_REQUEST) {
			GoogleServiceUtils.PlayServiceCheck();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
    }
	
	@Override
	protected void afterUnityCreate(Bundle savedInstanceState, ICrashReport crashReport, boolean reportEnable)
	{
		// Ignores the arguments passed in, always giving the base a FacebookCrashReport with
		// reporting enabled.
		super.afterUnityCreate(savedInstanceState, new FacebookCrashReport(), true);
		
		GoogleAdTrack.Init(this);
		
		GoogleIAB.Init(this);
		
		// Cancels an earlier lookup so that only one GAID task reports back.
		if(_gaidTask != null) {
			_gaidTask.cancel(true);
		}
		
		// Status 0 marks the id as pending until onComplete sets 1 or 2.
		GoogleAdTrack.adidGetStatus = 0; // not completed
		_gaidTask = new GAID(this, this);
		
		_gaidTask.execute();
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.i("zxlShare", "onRequestPermissionsResult0000000");
        if(requestCode == ShareUtils.CODE_FOR_WRITE_PERMISSION){
            // Re-shares only when the first result is WRITE_EXTERNAL_STORAGE granted; other
            // outcomes are only logged.
            if(permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				Log.i("zxlShare", "onRequestPermissionsResult11111");
                ShareUtils.ReShare(this);
            }else {
				Log.i("zxlShare", "onRequestPermissionsResult2222222");
			}
        }
	}

	//  GAID onComplete
	@Override  
	public void onComplete(String _gaid) {  
		boolean fromGAID = true;
		String adid = _gaid;
		// A null or empty GAID falls back to ANDROID_ID and status 2.
		if (adid == null || TextUtils.isEmpty(adid)) {
			fromGAID = false;
			adid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		} 
		
		Log.i("GAID", "advertisingId" + adid);
		GoogleAdTrack.adid = adid;
		GoogleAdTrack.adidGetStatus = fromGAID ? 1 : 2; // 1: completed; 2: completed, android id
		
		MainGAID     = adid;
		MainGAIDFlag = true;
		_gaidTask = null;
    }	
	
    @Override
	protected void onResume() {
		setupEdgeToEdge();
	    super.onResume();
   	}
    
   	@Override
	protected void onDestroy() {  	
   		if (_gaidTask != null) {
   			_gaidTask.cancel(true);
   			_gaidTask = null;
   		}
   		
   		super.finish();
   		// Resets the requested orientation to unspecified on API 27 and up before the base
   		// onDestroy runs.
   		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 ){
   			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
   		}    		
   		super.onDestroy();
	}

	public static void AddBILogTimer()
	{
	    _timer = new Timer();
		// Runs on the Timer's own thread with no delay and a 10ms period, so after 300 runs
		// _maxTime reaches 3000 and forces the flag, and logging starts even without an id.
		_timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				Log.d(TAG,"_timer is run");
				// 3s kill timer
				_maxTime += 10;
				if (_maxTime >= 3000)
				{
					MainGAIDFlag = true;
				}
				if (MainGAIDFlag == true)
				{
					Log.d(TAG,"AddBILogTimer MainGAIDFlag == true");
					HttpUtils.InitBiLog(MainActivity.mInstance);
					HttpUtils.SendCacheLog();
					_timer.cancel();
				}
			}
		}, 0, 10);
	}
	
	/**
	 * Returns HttpUtils.LogId unchanged after logging it.
	 */
	public static String GetBILogId()
	{
		Log.d(TAG,"GetBILogId HttpUtils.LogId\uff1a" + HttpUtils.LogId);
		return HttpUtils.LogId;
	}
}
