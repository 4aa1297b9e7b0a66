/*
 * Static styling for picker wheel rows based on how close each row sits to the selection centre.
 * computeSelectionFactor turns pixel distance into a factor from 0 to 1. apply then uses that
 * factor to blend the text colour and size between their normal and selected values, and to switch
 * to bold near the centre.
 */
package com.dalrolio.ecg.chatui.widget;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

final class PickerWheelStyleHelper {

    private static final float BOLD_FACTOR_THRESHOLD = 0.85f;

    private PickerWheelStyleHelper() {
    }

    static void apply(TextView textView,
                      float itemVisibility,
                      int normalColor,
                      int selectedColor,
                      float normalTextSizeSp,
                      float selectedTextSizeSp) {
        float factor = clamp(itemVisibility, 0f, 1f);
        textView.setTextColor(blendColor(normalColor, selectedColor, factor));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                normalTextSizeSp + (selectedTextSizeSp - normalTextSizeSp) * factor);
        // The row turns bold only when the factor reaches 0.85 or more.
        textView.setTypeface(factor >= BOLD_FACTOR_THRESHOLD ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    static float computeSelectionFactor(int itemCenterPx, int selectionCenterPx, int itemHeightPx) {
        if (itemHeightPx <= 0) {
            return 0f;
        }
        // Example: item height 40 and centre distance 10 give 0.75. A distance of 40 or more
        // clamps to 0, and a height of 0 or less returns 0 above.
        float rawFactor = 1f - (Math.abs(itemCenterPx - selectionCenterPx) / (float) itemHeightPx);
        return clamp(rawFactor, 0f, 1f);
    }

    private static int blendColor(int startColor, int endColor, float factor) {
        float inverse = 1f - factor;
        // Each ARGB channel is mixed linearly and truncated to an int.
        int alpha = (int) (Color.alpha(startColor) * inverse + Color.alpha(endColor) * factor);
        int red = (int) (Color.red(startColor) * inverse + Color.red(endColor) * factor);
        int green = (int) (Color.green(startColor) * inverse + Color.green(endColor) * factor);
        int blue = (int) (Color.blue(startColor) * inverse + Color.blue(endColor) * factor);
        return Color.argb(alpha, red, green, blue);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
