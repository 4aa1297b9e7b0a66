/*
 * Signs the user out of Google sign-in on the UI thread and reports back to a Unity object named
 * by the caller. The client is built from the default games sign-in options with the given client
 * ID requesting an ID token, then signOut is called; Unity receives an empty-string message once
 * the task has finished.
 */
package com.dalrolio.android.util;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

public class GoogleAuthUtils {
    private final static String TAG = "GoogleAuthUtils";

    public static void SignOut(final String clientId, final String recieverObjName, final String recieverObjMethod){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GoogleSignInOptions gso = new GoogleSignInOptions
                        .Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestIdToken(clientId)
                        .build();

                Task<Void> googleTask =  GoogleSignIn.getClient(UnityPlayer.currentActivity, gso).signOut();
                // If the task has already completed successfully the message goes out at once;
                // otherwise a listener sends it on completion whether sign-out succeeded or
                // failed, so the Unity side cannot tell the outcome.
                if(googleTask.isSuccessful()){
                    UnityPlayer.UnitySendMessage(recieverObjName, recieverObjMethod, "");
                }else{
                    googleTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task task) {
                            UnityPlayer.UnitySendMessage(recieverObjName, recieverObjMethod, "");
                        }
                    });
                }

            }
        });
    }
}
