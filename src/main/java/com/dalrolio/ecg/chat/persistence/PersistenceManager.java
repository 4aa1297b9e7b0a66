/*
 * Keeps one Persistence for the most recently requested user id and builds a new PersistenceImpl
 * whenever a different id arrives, dropping the previous one.
 */
package com.dalrolio.ecg.chat.persistence;

import android.util.Pair;

import com.dalrolio.ecg.chat.persistence.impl.PersistenceImpl;

public class PersistenceManager {

    private Pair<String, Persistence> mPersistence;

    /**
     * Synchronized so that the check and the replacement of the cached pair happen together. With
     * a null uid the check never matches, so each such call builds a fresh instance.
     */
    public synchronized Persistence getPersistence(String uid) {
        if (!isCurrentUserPersistence(uid)) {
            PersistenceImpl persistence = new PersistenceImpl(uid);
            mPersistence = new Pair<String, Persistence>(uid, persistence);
        }
        return mPersistence.second;
    }

    private boolean isCurrentUserPersistence(String userId) {
        return mPersistence != null && mPersistence.first != null && mPersistence.first.equals(userId) && mPersistence.second != null;
    }
}
