/*
 * Exposes user storage through DBManager in two forms: blocking methods that validate input with
 * ApiCheck, catch any Exception, log it and return a fallback; and RxJava Single wrappers that
 * call those same blocking methods. The Singles are lazy, so nothing touches the database until
 * one is subscribed, and then the call runs on the io scheduler. Because the blocking methods
 * catch every Exception, the Singles report failure mostly through their return value rather than
 * onError.
 */
package com.lanvetor.db.api.impl;

import com.lanvetor.db.DBManager;
import com.lanvetor.db.api.ECKUserDBApi;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ECKUserDBApiImpl implements ECKUserDBApi {

    private static final String TAG = "ECKUserDBApiImpl";

    @Override
    public UserInfo queryUser(String ecid) {
        try {
            ApiCheck.checkString(ecid);
            return DBManager.getInstance().getUser(ecid);
        } catch (Exception e) {
            SDKLog.e(TAG, "queryUser", e);
            // Returns null both for an ecid that ApiCheck rejects and for a database error, so
            // callers must null-check the result.
            return null;
        }
    }

    @Override
    public List<UserInfo> queryUser(List<String> ecids) {
        try {
            // Unlike the single-id overload, the list is not checked before reaching DBManager,
            // and a failure returns null instead of an empty list.
            return DBManager.getInstance().getUser(ecids);
        } catch (Exception e) {
            SDKLog.e(TAG, "queryUser", e);
            return null;
        }
    }

    @Override
    public boolean insertUser(UserInfo userInfo) {
        try {
            ApiCheck.checkUser(userInfo);
            DBManager.getInstance().insertUser(userInfo);
            return true;
        } catch (Exception e) {
            SDKLog.e(TAG, "insertUser", e);
            return false;
        }
    }

    @Override
    public boolean updateOrInsertUser(UserInfo userInfo) {
        try {
            ApiCheck.checkUser(userInfo);
            DBManager.getInstance().updateOrInsertUser(userInfo);
            return true;
        } catch (Exception e) {
            // Logged as updateUser, so log searches for this method should use that name.
            SDKLog.e(TAG, "updateUser", e);
            return false;
        }
    }

    @Override
    public List<UserInfo> queryAllianceMembers(String allianceID) {
        try {
            ApiCheck.checkString(allianceID);
            return DBManager.getInstance().getAllianceMembers(allianceID);
        } catch (Exception e) {
            SDKLog.e(TAG, "queryAllianceMembers", e);
            // A failure therefore reaches asyncQueryAllianceMembers subscribers as an empty list,
            // not as an error.
            return new ArrayList<>();
        }
    }

    @Override
    public Single<UserInfo> asyncQueryUser(final String ecid) {
        return Single.create(new SingleOnSubscribe<UserInfo>() {
            @Override
            public void subscribe(SingleEmitter<UserInfo> emitter) throws Exception {
                // In RxJava 2 a null passed to onSuccess is turned into a NullPointerException
                // error, so when queryUser returns null this Single ends in onError instead of
                // emitting a value.
                emitter.onSuccess(queryUser(ecid));
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<Boolean> asyncInsertUser(final UserInfo userInfo) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                emitter.onSuccess(insertUser(userInfo));
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<Boolean> asyncUpdateOrInsertUser(final UserInfo userInfo) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                emitter.onSuccess(updateOrInsertUser(userInfo));
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<List<UserInfo>> asyncQueryAllianceMembers(final String allianceID) {
        return Single.create(new SingleOnSubscribe<List<UserInfo>>() {
            @Override
            public void subscribe(SingleEmitter<List<UserInfo>> emitter) throws Exception {
                emitter.onSuccess(queryAllianceMembers(allianceID));
            }
        }).subscribeOn(Schedulers.io());
    }
}
