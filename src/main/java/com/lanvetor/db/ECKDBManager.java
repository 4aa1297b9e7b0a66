/*
 * Lazily creates one shared instance that owns a single implementation object for each of six
 * database APIs (user, channel, message, red package, lucky card, message like), all built
 * together in the private constructor. Callers reach them through getInstance() and the matching
 * getter, which returns the same object on each call.
 */
package com.lanvetor.db;

import com.lanvetor.db.api.ECKChannelDBApi;
import com.lanvetor.db.api.ECKLuckyCardMessageDBApi;
import com.lanvetor.db.api.ECKMessageDBApi;
import com.lanvetor.db.api.ECKMessageLikeDBApi;
import com.lanvetor.db.api.ECKRedPackageMessageDBApi;
import com.lanvetor.db.api.ECKUserDBApi;
import com.lanvetor.db.api.impl.ECKChannelDBApiImpl;
import com.lanvetor.db.api.impl.ECKLuckyCardMessageDBApiImpl;
import com.lanvetor.db.api.impl.ECKMessageDBApiImpl;
import com.lanvetor.db.api.impl.ECKMessageLikeDBApiImpl;
import com.lanvetor.db.api.impl.ECKRedPackageMessageDBApiImpl;
import com.lanvetor.db.api.impl.ECKUserDBApiImpl;

/**
 * 数据库管理类
 */
public class ECKDBManager {
    private static final String TAG = "ECKDBManager";

    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ECKDBManager sInstance;

    private ECKUserDBApi mUserDB;
    private ECKChannelDBApi mChannelDB;
    private ECKMessageDBApi mMessageDB;
    private ECKRedPackageMessageDBApi mRedPackageMessageDB;
    private ECKLuckyCardMessageDBApi mLuckyCardMessageDB;
    private ECKMessageLikeDBApi mMessageLikeDB;

    /**
     * Builds all six implementations at once and never reassigns them, so the getters never return
     * null.
     */
    private ECKDBManager() {
        mUserDB = new ECKUserDBApiImpl();
        mChannelDB = new ECKChannelDBApiImpl();
        mMessageDB = new ECKMessageDBApiImpl();
        mRedPackageMessageDB = new ECKRedPackageMessageDBApiImpl();
        mLuckyCardMessageDB = new ECKLuckyCardMessageDBApiImpl();
        mMessageLikeDB = new ECKMessageLikeDBApiImpl();
    }

    /**
     * Checks once without the lock for the common path, then again under the class lock, so two
     * racing threads construct only one instance.
     */
    public static ECKDBManager getInstance() {
        if (sInstance == null) {
            synchronized (ECKDBManager.class) {
                if (sInstance == null) {
                    sInstance = new ECKDBManager();
                }
            }
        }

        return sInstance;
    }

    public ECKUserDBApi getUserDB() {
        return mUserDB;
    }

    public ECKChannelDBApi getChannelDB() {
        return mChannelDB;
    }

    public ECKMessageDBApi getMessageDB() {
        return mMessageDB;
    }

    public ECKRedPackageMessageDBApi getRedPackageMessageDB() {
        return mRedPackageMessageDB;
    }

    //卡牌的db
    public ECKLuckyCardMessageDBApi getLuckyCardMessageDB() {
        return mLuckyCardMessageDB;
    }

    public ECKMessageLikeDBApi getMessageLikeDB() {
        return mMessageLikeDB;
    }
}
