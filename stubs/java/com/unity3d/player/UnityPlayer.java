package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's player (the engine is not here): an empty view in the host activity.
 * UnitySendMessage prints each message Java sends the game and keeps it in {@link #messages}.
 */
public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    /** Every message sent to the game, as {object, method, text}. */
    public static final List<String[]> messages = new ArrayList<String[]>();

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String object, String method, String text) {
        synchronized (messages) {
            messages.add(new String[]{object, method, text});
        }
        System.out.println("UnitySendMessage(" + object + ", " + method + ", " + text + ")");
    }

    public void resume() {
    }

    public void pause() {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void quit() {
    }
}
