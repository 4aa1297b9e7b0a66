package com.excelliance.assetsonly;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the Lebian resource-download SDK (its service and CDN are not here). A full
 * download completes at once: progress 100, then end code -3; afterwards it counts as finished.
 */
public class LebianSdk {
    public interface DownloadCallback {
        void onProgress(int percent);

        void onFinished(int code);
    }

    private static boolean finished;

    public static boolean isDownloadFinished(Context context) {
        return finished;
    }

    public static void showFirstDialog(Application application) {
    }

    public static void downloadFullRes(Activity activity, boolean background, DownloadCallback callback) {
        finished = true;
        callback.onProgress(100);
        callback.onFinished(-3);
    }
}
