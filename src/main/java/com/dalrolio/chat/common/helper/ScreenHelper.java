package com.dalrolio.chat.common.helper;

import android.content.Context;
import android.content.res.Resources;

public class ScreenHelper {

    /**
     * The status bar height in pixels from the system dimension; 0 when the system has none.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
