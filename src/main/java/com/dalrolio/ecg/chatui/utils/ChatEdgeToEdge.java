package com.dalrolio.ecg.chatui.utils;

import android.app.Activity;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Edge-to-edge for the chat inside the game's window: the window draws behind the system bars and
 * each chat page pads its bottom by the keyboard or the navigation bar, whichever is taller.
 */
public class ChatEdgeToEdge {
    private static boolean sEnabled = false;

    public static boolean isEnabled() {
        return sEnabled;
    }

    /**
     * Lets the activity's content draw behind the system bars; from then on pages use attach.
     */
    public static void setup(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
        sEnabled = true;
    }

    /**
     * Keeps the page's own padding and adds the bottom inset to it on every insets change.
     */
    public static void attach(Activity activity, View fragmentRoot) {
        if (fragmentRoot == null) {
            return;
        }
        final int left = fragmentRoot.getPaddingLeft();
        final int top = fragmentRoot.getPaddingTop();
        final int right = fragmentRoot.getPaddingRight();
        final int bottom = fragmentRoot.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(fragmentRoot, (v, insets) -> {
            Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            v.setPadding(left, top, right, bottom + Math.max(ime.bottom, bars.bottom));
            return insets;
        });
        ViewCompat.requestApplyInsets(fragmentRoot);
    }

    public static void onChatShown(Activity activity) {
        if (sEnabled && activity != null && activity.getWindow() != null) {
            ViewCompat.requestApplyInsets(activity.getWindow().getDecorView());
        }
    }

    /**
     * A hidden chat takes its keyboard away with it.
     */
    public static void onChatHidden(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            View decorView = activity.getWindow().getDecorView();
            WindowCompat.getInsetsController(activity.getWindow(), decorView).hide(WindowInsetsCompat.Type.ime());
        }
    }
}
