/*
 * Remembers which SwipeRevealLayout rows are open by the string id each was bound with, using a
 * synchronized id-to-layout map and a synchronized set of open ids. Call bind every time a row
 * view is bound or rebound. It moves the layout to its new id, installs a drag listener that keeps
 * the open set current, and snaps the layout to the stored state. closeAll and reset act on every
 * known row. saveStates and restoreStates carry the open ids through a Bundle.
 */
package com.dalrolio.ecg.chatui.view.swipe;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the open or closed state of recycled SwipeRevealLayout rows by the id each row is bound
 * with, so a row shows its own state again when rebound; with open-only-one, opening a row closes
 * the others.
 */
public class ViewBinderHelper {
    /**
     * Bundle key under which saveStates writes the open ids and restoreStates reads them back.
     */
    private static final String BUNDLE_OPENED_IDS = "ViewBinderHelper_openedIds";

    /**
     * Maps each id to the layout now showing it; bind keeps at most one id per layout instance.
     */
    private final Map<String, SwipeRevealLayout> mLayouts = Collections.synchronizedMap(new HashMap<String, SwipeRevealLayout>());
    /**
     * Ids whose row last reported open; bind restores rows from this set, not from the layouts.
     */
    private final Set<String> mOpenedIds = Collections.synchronizedSet(new HashSet<String>());
    /**
     * When true, starting a drag on one row closes all other known rows.
     */
    private boolean mOpenOnlyOne = false;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        mOpenOnlyOne = openOnlyOne;
    }

    public void bind(final SwipeRevealLayout swipeLayout, final String id) {
        // A null layout or id leaves all state unchanged.
        if (swipeLayout == null || id == null) {
            return;
        }
        // A recycled layout leaves the id it showed before.
        for (Map.Entry<String, SwipeRevealLayout> entry : new ArrayList<>(mLayouts.entrySet())) {
            // Layouts are compared by identity, and iterating a copy lets remove run inside the
            // loop without a ConcurrentModificationException.
            if (entry.getValue() == swipeLayout) {
                mLayouts.remove(entry.getKey());
            }
        }
        mLayouts.put(id, swipeLayout);
        // The listener captures this id, so each bind replaces it; otherwise a recycled row would
        // keep recording opens under its old id.
        swipeLayout.setDragStateChangeListener(new SwipeRevealLayout.DragStateChangeListener() {
            @Override
            public void onDragStarted(SwipeRevealLayout view) {
                if (mOpenOnlyOne) {
                    closeOthers(id);
                }
            }

            @Override
            public void onStateChanged(SwipeRevealLayout view, boolean opened) {
                if (opened) {
                    mOpenedIds.add(id);
                } else {
                    mOpenedIds.remove(id);
                }
            }
        });
        // Snaps without animation so a rebound row shows its stored state at once; for example, id
        // "a" in mOpenedIds gives open(false).
        if (mOpenedIds.contains(id)) {
            swipeLayout.open(false);
        } else {
            swipeLayout.close(false);
        }
    }

    /**
     * Closes every other known row with animation and drops its id right away, without waiting for
     * its state callback.
     */
    private void closeOthers(String id) {
        for (Map.Entry<String, SwipeRevealLayout> entry : new ArrayList<>(mLayouts.entrySet())) {
            if (!entry.getKey().equals(id)) {
                entry.getValue().close(true);
                mOpenedIds.remove(entry.getKey());
            }
        }
    }

    public void closeAll() {
        for (SwipeRevealLayout layout : new ArrayList<>(mLayouts.values())) {
            layout.close(true);
        }
        // The set is cleared after the loop, so later binds show every row closed.
        mOpenedIds.clear();
    }

    /**
     * Forgets every row, for a list whose rows were replaced.
     */
    public void reset() {
        // No layout is moved here; rows bound afterwards start closed because the open set is
        // empty.
        mLayouts.clear();
        mOpenedIds.clear();
    }

    public void saveStates(Bundle outState) {
        if (outState != null) {
            // Stores a copy taken now, so later changes to the set do not reach the Bundle.
            outState.putStringArrayList(BUNDLE_OPENED_IDS, new ArrayList<>(mOpenedIds));
        }
    }

    public void restoreStates(Bundle inState) {
        // Without a saved list the current open ids stay; with one they are replaced, not merged,
        // and only rows bound afterwards show it.
        if (inState != null && inState.getStringArrayList(BUNDLE_OPENED_IDS) != null) {
            mOpenedIds.clear();
            mOpenedIds.addAll(inState.getStringArrayList(BUNDLE_OPENED_IDS));
        }
    }
}
