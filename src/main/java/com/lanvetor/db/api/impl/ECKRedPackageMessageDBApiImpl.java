/*
 * Wraps each red-package database operation from the DBManager singleton so that no exception
 * reaches the caller: every method catches any Exception, logs it under TAG with the method name,
 * and returns a fallback instead. Lookups fall back to an empty list or a newly constructed
 * RedPackageInfo, and the insert reports success as a boolean. Update and delete calls fail
 * silently apart from the log.
 */
package com.lanvetor.db.api.impl;

import com.lanvetor.db.DBManager;
import com.lanvetor.db.api.ECKRedPackageMessageDBApi;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.RedPackageInfo;

import java.util.ArrayList;
import java.util.List;

public class ECKRedPackageMessageDBApiImpl implements ECKRedPackageMessageDBApi {

    private static final String TAG = "ECKRedPackageMessageDBApiImpl";

    @Override
    public List<RedPackageInfo> getAllRedPackage() {
        try {
            return DBManager.getInstance().getAllRedPackage();
        } catch (Exception e) {
            SDKLog.e(TAG, "getAllRedPackage", e);
            return new ArrayList<>();
        }

    }

    @Override
    public RedPackageInfo queryRedPackage(String redEnvelopeId) {
        try {
            // Same DBManager call as getRedPackage, so the two lookups behave identically; a
            // failure yields an empty RedPackageInfo rather than null.
            return DBManager.getInstance().getRedPackage(redEnvelopeId);
        } catch (Exception e) {
            SDKLog.e(TAG, "queryRedPackage", e);
            return new RedPackageInfo();
        }
    }

    @Override
    public boolean insertRedPackage(ChannelInfo channelInfo, MessageInfo messageInfo) {
        try {
            // Validation runs first, so if ApiCheck rejects the arguments by throwing, nothing is
            // written and false is returned.
            ApiCheck.checkMessage(channelInfo, messageInfo);
            // DBManager takes the message before the channel, the reverse of this method's
            // parameter order.
            DBManager.getInstance().insertRedPackageMessage(messageInfo, channelInfo);
            return true;
        } catch (Exception e) {
            SDKLog.e(TAG, "insertRedPackage", e);
            return false;
        }
    }

    @Override
    public RedPackageInfo getRedPackage(String redPackageId) {
        try {
            return DBManager.getInstance().getRedPackage(redPackageId);
        } catch (Exception e) {
            SDKLog.e(TAG, "getRedPackage", e);
            return new RedPackageInfo();
        }
    }

    @Override
    public void updateOrRedPackage(RedPackageInfo redPackageInfo) {
        try {
            DBManager.getInstance().updateOrRedPackage(redPackageInfo);
        } catch (Exception e) {
            // Swallowed here, so the caller gets no signal that the update failed.
            SDKLog.e(TAG, "updateOrRedPackage", e);
        }

    }

    @Override
    public void deleteRedPackageInfo(String redEnvelopeId) {
        try {
            DBManager.getInstance().deleteRedPackageInfo(redEnvelopeId);
        } catch (Exception e) {
            SDKLog.e(TAG, "deleteRedPackageInfo", e);
        }
    }

    @Override
    public void deleteRedPackageInfo(RedPackageInfo redPackageInfo) {
        try {
            DBManager.getInstance().deleteRedPackageInfo(redPackageInfo);
        } catch (Exception e) {
            SDKLog.e(TAG, "deleteRedPackageInfo", e);
        }
    }


}
