/*
 * Rescales a Resources object's display metrics so layouts are sized against a fixed design size:
 * 360 dp across the short side, or 720 dp of height on large screens when fold adaptation is
 * disabled. The first call snapshots the system density and scaled density into static fields, and
 * later calls reuse them so the user's font-scale ratio is preserved. With the screen-util switch
 * on, that first call also registers for configuration changes to refresh the scaled density and
 * reapply the metrics.
 */
package com.dalrolio.ecg.chatui.utils;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;

public class ScreenDensityUtil {

    private static float sNoncompatDensity;
    private static float sNoncompatScaledDensity;

    public static void setCustomDensity(final Resources resources, final boolean isLargeScreen) {
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Zero means no snapshot yet; the values are captured once per process, before any
        // override is written.
        if (sNoncompatDensity == 0) {
            sNoncompatDensity = displayMetrics.density;
            sNoncompatScaledDensity = displayMetrics.scaledDensity;

            if (SwitchManager.get().isScreenUtilOptEnable() && ChatCommonManager.getInstance().getActivity() != null && ChatCommonManager.getInstance().getActivity().getApplication() != null) {
                ChatCommonManager.getInstance().getActivity().getApplication().registerComponentCallbacks(new ComponentCallbacks() {
                    @Override
                    public void onConfigurationChanged(Configuration config) {
                        if (config != null && config.fontScale > 0) {
                            // Re-reads scaledDensity so a changed font size feeds into the next
                            // recalculation.
                            sNoncompatScaledDensity = resources.getDisplayMetrics().scaledDensity;
                            setDisplayMetricsParams(displayMetrics, isLargeScreen);
                        }
                    }

                    @Override
                    public void onLowMemory() {

                    }
                });
            }
        }
        setDisplayMetricsParams(displayMetrics, isLargeScreen);
    }

    private static void setDisplayMetricsParams(DisplayMetrics displayMetrics, boolean isLargeScreen) {
        float targetDensity;
        if (SwitchManager.get().isFoldPhoneAdaptationDisable() && isLargeScreen) {
            // Float division keeps the fraction: 1800 / 720F = 2.5.
            targetDensity = displayMetrics.heightPixels / 720F;
        } else {
            if (SwitchManager.get().isUIFontFixEnable()) {
                int width = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                // Example: a 1080 x 2400 screen gives 1080 / 360F = 3.0, so 360 dp spans the short
                // side.
                targetDensity = width / 360F;
            } else {
                targetDensity = displayMetrics.widthPixels > displayMetrics.heightPixels ? displayMetrics.heightPixels / 360 : displayMetrics.widthPixels / 360;
            }
        }
        // Keeps the system text-scale ratio: original density 2.75 and scaled density 3.3 (ratio
        // 1.2) with a target of 3.0 give 3.6.
        final float targetScaledDensity = targetDensity * (sNoncompatScaledDensity / sNoncompatDensity);
        // 160 dpi is the baseline where one dp equals one pixel, so a density of 3.0 becomes 480.
        final int targetDensityDpi = (int) (160 * targetDensity);

        // The metrics object is changed in place, so every later read from these Resources sees
        // the new values.
        displayMetrics.density = targetDensity;
        displayMetrics.scaledDensity = targetScaledDensity;
        displayMetrics.densityDpi = targetDensityDpi;
    }
}
