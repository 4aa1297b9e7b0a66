package com.dalrolio.ecg.chatui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dalrolio.chat.thread.ChatThreadPoolManager;
import com.dalrolio.ecg.chatui.animation.SequenceFrameLoaderUtils;
import com.lanvetor.chatui.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatLayoutsTest {
    /**
     * Every layout of the chat UI inflates under the chat theme: each custom view it names exists
     * and finds the children it looks up when inflation finishes.
     */
    @Test
    public void everyChatLayoutInflates() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.ChatUITTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        FrameLayout parent = new FrameLayout(context);
        List<String> failed = new ArrayList<>();
        int inflated = 0;
        for (Field field : R.layout.class.getFields()) {
            String name = field.getName();
            if (!name.startsWith("ecg_") && !name.startsWith("brvah_") && !name.startsWith("recycler_")) {
                continue;
            }
            try {
                inflater.inflate(field.getInt(null), parent, false);
                inflated++;
            } catch (Throwable t) {
                failed.add(name + ": " + t);
            }
        }
        assertTrue(failed.toString(), failed.isEmpty());
        assertTrue(inflated > 100);
    }

    /** Releasing the frame loader leaves the chat's shared message pool running for its other users. */
    @Test
    public void releasedFrameLoaderLeavesTheSharedPoolRunning() {
        SequenceFrameLoaderUtils.getInstance().release();
        assertFalse(ChatThreadPoolManager.getInstance().getMessagePool().isShutdown());
    }
}
