/*
 * Lucky-card message storage over the DBManager singleton. Every method catches exceptions from
 * DBManager and logs them through SDKLog. On failure it falls back to an empty list, a fresh
 * LuckyCardInfo or false, while the void methods do nothing more, so no failure reaches the caller
 * as an exception.
 */
package com.lanvetor.db.api.impl;

import com.lanvetor.db.DBManager;
import com.lanvetor.db.api.ECKLuckyCardMessageDBApi;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.LuckyCardInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;

import java.util.Collections;
import java.util.List;

public class ECKLuckyCardMessageDBApiImpl implements ECKLuckyCardMessageDBApi {
    private static final String TAG = "ECKRedPackageMessageDBApiImpl";

    @Override
    public List<LuckyCardInfo> getAllLuckyCardMsg() {
        try {
            return DBManager.getInstance().getAllLuckyCardInfos();
        } catch (Exception e) {
            SDKLog.e(TAG, "getAllRedPackage", e);
            return Collections.emptyList();
        }
    }

    @Override
    public List<String> getAllNotFinishedLuckyCardInfosIds() {
        try {
            return DBManager.getInstance().getAllNotFinishedLuckyCardInfosIds();
        } catch (Exception e) {
            SDKLog.e(TAG, "getAllRedPackage", e);
            return Collections.emptyList();
        }
    }

    /**
     * On failure returns a newly constructed LuckyCardInfo rather than null, so callers get an
     * object with default fields; getLuckCardInfo below behaves the same way.
     */
    @Override
    public LuckyCardInfo queryLuckCardInfo(String luckyCardId) {
        try {
            return DBManager.getInstance().getLuckyCardInfo(luckyCardId);
        } catch (Exception e) {
            SDKLog.e(TAG, "queryRedPackage", e);
            return new LuckyCardInfo();
        }
    }

    /**
     * The two-argument checkMessage throws when the channel, its id or the message is null, and
     * the catch turns that into false before any insert is attempted.
     */
    @Override
    public boolean insertLuckyCard(ChannelInfo channelInfo, MessageInfo msg) {
        try {
            ApiCheck.checkMessage(channelInfo, msg);
            DBManager.getInstance().insertLuckyCardMessage(msg, channelInfo);
            return true;
        } catch (Exception e) {
            SDKLog.e(TAG, "insertRedPackage", e);
            return false;
        }
    }

    @Override
    public LuckyCardInfo getLuckCardInfo(String luckyCardId) {
        try {
            return DBManager.getInstance().getLuckyCardInfo(luckyCardId);
        } catch (Exception e) {
            SDKLog.e(TAG, "getRedPackage", e);
            return new LuckyCardInfo();
        }
    }

    /**
     * Exceptions are only logged, so a caller has no signal that the write failed.
     */
    @Override
    public void updateOrLuckyCardInfo(LuckyCardInfo info) {
        try {
            DBManager.getInstance().updateOrLuckyCard(info);
        } catch (Exception e) {
            SDKLog.e(TAG, "updateOrRedPackage", e);
        }
    }

    @Override
    public void deleteLuckyCardInfo(String luckyCardId) {
        try {
            DBManager.getInstance().deleteLuckyCardInfo(luckyCardId);
        } catch (Exception e) {
            SDKLog.e(TAG, "deleteRedPackageInfo", e);
        }
    }

    /**
     * A null info returns early without touching the database; otherwise deletes by the card's id,
     * exactly as the String overload does.
     */
    @Override
    public void deleteLuckyCardInfo(LuckyCardInfo info) {
        if (info == null) {
            return;
        }
        try {
            DBManager.getInstance().deleteLuckyCardInfo(info.getLuckyCardId());
        } catch (Exception e) {
            SDKLog.e(TAG, "deleteRedPackageInfo", e);
        }
    }
}
