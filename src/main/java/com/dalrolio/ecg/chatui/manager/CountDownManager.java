/*
 * A single shared instance keeps a map of keys to end times and a list of weak listeners. register
 * adds a key and posts the first tick when none is pending. Each tick recomputes every remaining
 * time from the game-server clock, notifies the listeners, and reposts itself only while keys
 * remain. The tick reads and changes the map and the list on the main thread, and neither is
 * synchronized.
 */
package com.dalrolio.ecg.chatui.manager;

import android.os.Handler;
import android.os.Looper;

import com.dalrolio.ecg.chat.core.TimeManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One once-a-second clock on the main thread for the timed cards in the message list. Each key
 * is registered with its end time in game-server seconds; every second each listener gets every
 * key with its remaining seconds, down to 0, after which the key is dropped. Listeners are held
 * weakly, so recycled views go away by themselves.
 */
public class CountDownManager {
    private static final long TICK_MS = 1000L;

    public interface CountDownListener {
        void onTick(String key, long remain);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Key to end time in game-server seconds; registering a key again just replaces its end time.
     */
    private final Map<String, Long> endTimes = new HashMap<>();
    private final List<WeakReference<CountDownListener>> listeners = new ArrayList<>();
    /**
     * True while a tick is posted; it keeps register from starting a second loop.
     */
    private boolean running = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Milliseconds are floored to whole seconds: at 995400 ms now is 995, so an end of
            // 1000 leaves 5.
            long now = TimeManager.getInstance().getCurrentGameServerTimeMS() / 1000L;
            Map<String, Long> remains = new HashMap<>();
            Iterator<Map.Entry<String, Long>> iterator = endTimes.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Long> entry = iterator.next();
                // A passed end time clamps to 0. The key is reported once with 0, removed, and
                // left out of later ticks.
                long remain = Math.max(0, entry.getValue() - now);
                remains.put(entry.getKey(), remain);
                if (remain == 0) {
                    iterator.remove();
                }
            }
            // The remains map is separate from endTimes, so listeners still get the final 0 of a
            // removed key. A register made inside onTick sees running still true and posts
            // nothing, and the check below picks up its key.
            for (CountDownListener listener : liveListeners()) {
                for (Map.Entry<String, Long> entry : remains.entrySet()) {
                    listener.onTick(entry.getKey(), entry.getValue());
                }
            }
            // The loop stops when no key is left; the next register restarts it, one second later.
            running = !endTimes.isEmpty();
            if (running) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    private static class InstanceHolder {
        private static final CountDownManager instance = new CountDownManager();
    }

    public static CountDownManager get() {
        return InstanceHolder.instance;
    }

    /**
     * Cleared references are dropped while collecting, so the list is pruned on every tick and
     * every addListener.
     */
    private List<CountDownListener> liveListeners() {
        List<CountDownListener> live = new ArrayList<>();
        Iterator<WeakReference<CountDownListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            CountDownListener listener = iterator.next().get();
            if (listener == null) {
                iterator.remove();
            } else {
                live.add(listener);
            }
        }
        return live;
    }

    public void addListener(CountDownListener listener) {
        // Duplicates are found with equals among the live listeners, so a listener added twice is
        // notified once.
        if (listener != null && !liveListeners().contains(listener)) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    public void register(String key, long endTimeSec) {
        endTimes.put(key, endTimeSec);
        if (!running) {
            running = true;
            handler.postDelayed(tick, TICK_MS);
        }
    }

    /**
     * The pending tick is not cancelled; if this was the last key, the next tick finds nothing and
     * stops the loop.
     */
    public void unregister(String key) {
        endTimes.remove(key);
    }
}
