/*
 * Hosts the Unity player inside an Android activity: onCreate builds the player, makes it the
 * whole content view and gives it focus, and each later lifecycle callback forwards the same event
 * to it. The crash-reporting step runs once, right after the player is built, and does nothing in
 * this class because onCreate passes it no reporter and false; a subclass that overrides it can
 * call it with its own reporter.
 */
package com.relextech.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

/**
 * Base of the Unity host activity: creates the Unity player, shows it, and passes the
 * activity's lifecycle on to it.
 */
public class RelexTechBaseActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        afterUnityCreate(savedInstanceState, null, false);
    }

    /** Called once the player exists; starts Bugly and installs the crash reporter for uncaught exceptions. */
    protected void afterUnityCreate(Bundle savedInstanceState, ICrashReport crashReport, boolean reportEnable) {
        if (crashReport == null || !reportEnable) {
            return;
        }
        CrashReport.initCrashReport(getApplicationContext());
        // The earlier default handler is kept and called after the report, so an uncaught
        // exception still gets the handling the process had before.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            crashReport.postCatchedException(e);
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the stored intent is replaced, so a later getIntent returns the newest one; the
        // player is not told.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        // The player quits before the activity's own teardown runs.
        mUnityPlayer.quit();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }
}
