/*
 * Checks whether Google Play services are usable on the current Unity activity. PlayServiceCheck
 * reports the result by messaging the PlatformFacade Unity object with OnGoogleServiceCheckSuccess
 * or OnGoogleServiceCheckFailed, optionally showing the system resolution dialog first.
 * PlayServiceCheck2 runs the same test but returns a boolean and sends nothing.
 */
package com.dalrolio.android.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;

public class GoogleServiceUtils {

    /**
     * Request code attached to the error dialog, identifying the resolution activity's result when
     * it returns to the activity.
     */
    public static final int GPS_REQUEST = 34850228;

    /**
     * Google Play 서비스 설치 여부 확인
     */
    public static void PlayServiceCheck()
    {
        // Defaults to no dialog, so any failure is reported straight to Unity.
        PlayServiceCheck(false);
    }

    public static void PlayServiceCheck(boolean showMessageUI){
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int iResultCode = availability.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
        if (iResultCode != ConnectionResult.SUCCESS) {

            // Errors the user cannot resolve are reported as failure at once, without any UI.
            if (!availability.isUserResolvableError(iResultCode)){
                Log.e("Unity", "Fatal Error2:" + iResultCode);

                UnityPlayer.UnitySendMessage("PlatformFacade", "OnGoogleServiceCheckFailed", "" );
            } else { // userResolvable
                Log.e("Unity", "Fatal Error1:" + iResultCode);
                if(showMessageUI)
                {
                    Dialog errorDialog = availability.getErrorDialog(UnityPlayer.currentActivity, iResultCode, GPS_REQUEST);

                    // Failure is sent only when the dialog closes, so Unity waits for the user; it
                    // is still reported as failure even if the user resolved the problem, since no
                    // recheck happens here.
                    errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            UnityPlayer.UnitySendMessage("PlatformFacade", "OnGoogleServiceCheckFailed", "");

                        }
                    });

                    errorDialog.show();
                }
                else{
                    UnityPlayer.UnitySendMessage("PlatformFacade", "OnGoogleServiceCheckFailed", "");
                }
            }

        } else {
            Log.e("Unity", "GoogleServiceCheck Success");
            UnityPlayer.UnitySendMessage("PlatformFacade", "OnGoogleServiceCheckSuccess", "");
        }
    }

    /**
     * Same availability test as PlayServiceCheck but synchronous: true only for SUCCESS, with no
     * Unity message and no dialog.
     */
    public static boolean PlayServiceCheck2(){
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int iResultCode = availability.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
        if (iResultCode != ConnectionResult.SUCCESS) {
            Log.e("Unity", "GoogleServiceCheck failed:" + iResultCode);
            return false;
        } else {
            Log.e("Unity", "GoogleServiceCheck Success");
            return true;
        }
    }
}
