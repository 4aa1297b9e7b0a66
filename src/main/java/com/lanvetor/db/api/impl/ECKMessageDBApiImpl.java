/*
 * Message-table access over the DBManager singleton, plus a filter that limits which stored
 * messages the list queries return. The two list queries build a SQL-style condition string from
 * the channel type and the message types configured in ChatApiManager, then pass it to DBManager
 * with the channel. Other methods validate with ApiCheck, except getMessage and the V1 variants,
 * which call DBManager directly. Every method catches exceptions, logs them through SDKLog and
 * returns an empty list, an empty MessageInfo or false. The two async methods wrap their
 * synchronous twins in Single.create on Schedulers.io() and run on subscription.
 */
package com.lanvetor.db.api.impl;

import android.text.TextUtils;

import com.lanvetor.db.DBManager;
import com.lanvetor.db.api.ECKMessageDBApi;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ECKMessageDBApiImpl implements ECKMessageDBApi {

    private static final String TAG = "ECKMessageDBApiImpl";

    /**
     * Builds the condition in two parts: an optional showType whitelist from configuration for
     * COUNTRY or ALLIANCE channels, and an exclusion of rows whose gameType is 1 and showType is
     * 100, which is always added. For example, country types [1, 2, 5] give "showType in (1,2,5)
     * and (gameType != 1 or showType != 100)", while any other channel type, or a null or empty
     * list, leaves only the exclusion.
     */
    @Override
    public List<MessageInfo> queryMessageList(ChannelInfo channel) {
        try {
            String showTypeWhere = "";
            if (channel.getChannelType() == ChannelType.COUNTRY) {
                List<Integer> showTypeList = ChatApiManager.getInstance().getConfigManager().getConfig().getCountryNormalMessageTypes();
                if (showTypeList != null && showTypeList.size() > 0) {
                    for (Integer showTypeI : showTypeList) {
                        // Adds a comma only once the string already holds a value, so the list is
                        // joined without a leading or trailing comma.
                        if (StringUtils.isNotEmpty(showTypeWhere)) {
                            showTypeWhere += ",";
                        }
                        showTypeWhere += showTypeI;
                    }
                    showTypeWhere = "showType in (" + showTypeWhere + ")";
                }
            } else if (channel.getChannelType() == ChannelType.ALLIANCE) {
                List<Integer> showTypeList = ChatApiManager.getInstance().getConfigManager().getConfig().getAllianceNormalMessageTypes();
                if (showTypeList != null && showTypeList.size() > 0) {
                    for (Integer showTypeI : showTypeList) {
                        if (StringUtils.isNotEmpty(showTypeWhere)) {
                            showTypeWhere += ",";
                        }
                        showTypeWhere += showTypeI;
                    }
                    showTypeWhere = "showType in (" + showTypeWhere + ")";
                }
            }
            // Joins the whitelist and the exclusion with and only when a whitelist was built, so
            // the condition never starts with a bare and.
            if (!TextUtils.isEmpty(showTypeWhere)) {
                showTypeWhere += " and ";
            }
            showTypeWhere += "(gameType != 1 or showType != 100)";

            // Runs after getChannelType has already been called, so a null channel fails earlier
            // with a NullPointerException, which the catch turns into an empty list.
            ApiCheck.checkChannel(channel);
            return DBManager.getInstance().getChatMsgs(channel,showTypeWhere);
        } catch (Exception e) {
            SDKLog.e(TAG, "queryMessageList", e);
            return new ArrayList<>();
        }
    }

    /**
     * Builds the same condition as queryMessageList and passes createTime and size through
     * unchanged to queryMsgByTime.
     */
    @Override
    public List<MessageInfo> queryMessageListByTime(ChannelInfo channel, long createTime, int size) {
        try {

            // checkChannel lets null through, so a null channel still throws at the getChannelType
            // call below and yields an empty list.
            ApiCheck.checkChannel(channel);
            String showTypeWhere = "";
            if (channel.getChannelType() == ChannelType.COUNTRY) {
                List<Integer> showTypeList = ChatApiManager.getInstance().getConfigManager().getConfig().getCountryNormalMessageTypes();
                if (showTypeList != null && showTypeList.size() > 0) {
                    for (Integer showTypeI : showTypeList) {
                        if (StringUtils.isNotEmpty(showTypeWhere)) {
                            showTypeWhere += ",";
                        }
                        showTypeWhere += showTypeI;
                    }
                    showTypeWhere = "showType in (" + showTypeWhere + ")";
                }
            } else if (channel.getChannelType() == ChannelType.ALLIANCE) {
                List<Integer> showTypeList = ChatApiManager.getInstance().getConfigManager().getConfig().getAllianceNormalMessageTypes();
                if (showTypeList != null && showTypeList.size() > 0) {
                    for (Integer showTypeI : showTypeList) {
                        if (StringUtils.isNotEmpty(showTypeWhere)) {
                            showTypeWhere += ",";
                        }
                        showTypeWhere += showTypeI;
                    }
                    showTypeWhere = "showType in (" + showTypeWhere + ")";
                }
            }
            if (!TextUtils.isEmpty(showTypeWhere)) {
                showTypeWhere += " and ";
            }
            showTypeWhere += "(gameType != 1 or showType != 100)";

            return DBManager.getInstance().queryMsgByTime(channel, createTime, size, showTypeWhere);
        } catch (Exception e) {
            SDKLog.e(TAG, "queryMessageListByTime", e);
            return new ArrayList<>();
        }
    }

    /**
     * Looks the message up by server id, local id and status; on failure returns a new, empty
     * MessageInfo rather than null.
     */
    @Override
    public MessageInfo getMessage(ChannelInfo channelInfo, String serverMsgId, String localMsgId, int status) {
        try {
            return DBManager.getInstance().getMessage(channelInfo, serverMsgId, localMsgId, status);
        } catch (Exception e) {
            SDKLog.e(TAG, "getMessage", e);
            return new MessageInfo();
        }
    }

    @Override
    public boolean insertMessage(ChannelInfo channelInfo, MessageInfo msg) {
        try {

            ApiCheck.checkMessage(channelInfo, msg);
            DBManager.getInstance().insertMessage(msg, channelInfo);
            return true;
        } catch (Exception e) {
            SDKLog.e(TAG, "insertMessage", e);
            return false;
        }

    }

    /**
     * Unlike insertMessage, skips ApiCheck, so null arguments go straight to DBManager and any
     * resulting exception becomes false.
     */
    @Override
    public boolean insertMessageV1(ChannelInfo channelInfo, MessageInfo msg) {
        try {
            DBManager.getInstance().insertMessageV1(msg, channelInfo);
            return true;
        } catch (Exception e) {
            SDKLog.e(TAG, "insertMessageV1", e);
            return false;
        }
    }

    @Override
    public boolean insertMessageList(ChannelInfo channelInfo, List<MessageInfo> infos) {
        try {
            ApiCheck.checkChannel(channelInfo);
            ApiCheck.checkMessages(infos);
            // A null list passes checkMessages but throws on toArray here, which becomes false; an
            // empty list becomes an empty array and is still passed on.
            DBManager.getInstance().insertMessages(infos.toArray(new MessageInfo[infos.size()]), channelInfo);
            return true;
        } catch (Exception e) {
            SDKLog.e(TAG, "insertMessageList", e);
            return false;
        }

    }

    @Override
    public boolean updateMessage(ChannelInfo channelInfo, MessageInfo msg) {
        try {
            ApiCheck.checkMessage(channelInfo,msg);
            DBManager.getInstance().updateMessage(msg, channelInfo);
            return true;
        } catch (Exception e) {
            SDKLog.e(TAG, "updateMessage", e);
            return false;
        }

    }

    /**
     * Like insertMessageV1, skips ApiCheck and relies only on the catch for bad arguments.
     */
    @Override
    public boolean updateMessageV1(ChannelInfo channelInfo, MessageInfo msg) {
        try {

            DBManager.getInstance().updateMessageV1(msg, channelInfo);
            return true;
        } catch (Exception e) {
            SDKLog.e(TAG, "updateMessageV1", e);
            return false;
        }

    }

    @Override
    public boolean deleteMessage(ChannelInfo channelInfo, MessageInfo msg) {
        try {
            ApiCheck.checkMessage(channelInfo,msg);
            // Deletes through the bulk API by wrapping the single message in a one-element array.
            DBManager.getInstance().deleteMessages(channelInfo, new MessageInfo[]{msg});
            return true;

        } catch (Exception e) {
            SDKLog.e(TAG, "deleteMessage", e);
            return false;
        }
    }

    /**
     * Failures inside queryMessageListByTime arrive as an empty list on success, not as an error.
     */
    @Override
    public Single<List<MessageInfo>> asyncQueryMessageListByTime(final ChannelInfo channel, final long createTime, final int size) {
        return Single.create(new SingleOnSubscribe<List<MessageInfo>>() {
            @Override
            public void subscribe(SingleEmitter<List<MessageInfo>> emitter) throws Exception {
                emitter.onSuccess(queryMessageListByTime(channel, createTime, size));
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Emits false instead of an error when the update fails, because updateMessage catches its own
     * exceptions.
     */
    @Override
    public Single<Boolean> asyncUpdateMessage(final ChannelInfo channel,final MessageInfo msg) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                emitter.onSuccess(updateMessage(channel, msg));
            }
        }).subscribeOn(Schedulers.io());
    }
}
