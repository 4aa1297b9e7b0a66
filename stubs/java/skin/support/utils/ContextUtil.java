// Stand-in for Android-skin-support (skin.support), a modified fork that is not served:
// the application context, taken from the running process.
package skin.support.utils;

import android.annotation.SuppressLint;
import android.content.Context;

public final class ContextUtil {
    @SuppressLint("StaticFieldLeak")
    private static Context sAppContext;

    private ContextUtil() {
    }

    /** The process's Application, found once through the framework's ActivityThread. */
    public static Context getAppContext() {
        if (sAppContext == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (app != null) {
                    sAppContext = ((Context) app).getApplicationContext();
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no application context", e);
            }
        }
        return sAppContext;
    }
}
