/*
 * Caches a single Persistence for the most recently requested user id and replaces it whenever a
 * different id is asked for.
 */
package com.dalrolio.mailsdk.persistence;

import android.util.Pair;

import com.dalrolio.mailsdk.persistence.impl.PersistenceImpl;

public class PersistenceManager {
    private Pair<String, Persistence> mPersistence;

    /**
     * Synchronized so that two threads switching users cannot interleave the check and the
     * replacement; a null id never matches, so each such call builds a new PersistenceImpl.
     */
    public synchronized Persistence getPersistence(String userId) {
        if(!isCurrentUserPersistence(userId)) {
            PersistenceImpl persistence = new PersistenceImpl(userId);
            mPersistence = new Pair<>(userId, persistence);
        }
        return mPersistence.second;
    }

    private boolean isCurrentUserPersistence(String userId) {
        return null != mPersistence
                && null != mPersistence.first
                && mPersistence.first.equals(userId)
                && null != mPersistence.second;
    }
}
