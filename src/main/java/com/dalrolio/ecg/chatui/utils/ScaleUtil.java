package com.dalrolio.ecg.chatui.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.dalrolio.chat.log.SDKLog;

public class ScaleUtil {
    private static final String TAG="ScaleUtil";

    public static int dip2px(Context context, float dpValue) {
        return (int) dip2pxF(context,  dpValue);
    }

    //像素密度转换
    public static float dip2pxF(Context context, float dpValue) {
        try {
            // Adds 0.5 so the int cast in dip2px rounds instead of truncating, e.g. 10 dp at
            // density 2.75 gives 28.0, cast to 28; note the float result keeps the extra 0.5.
            return (float)(dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
        } catch (Exception e) {
            SDKLog.e(TAG,"dip2pxF", e);
        }
        // On failure the dp value is returned unscaled.
        return dpValue;
    }

    // 高密度屏幕（densityDpi >= 480）返回0.8的缩放系数
    public static double getScreenCorrectionFactor(Context context){
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            if (dm.densityDpi >= 480) {
                return 0.8;
            }
        } catch (Exception e) {
            SDKLog.e(TAG,"getScreenCorrectionFactor", e);
        }
        return 1;
    }
}
