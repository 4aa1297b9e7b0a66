/*
 * Tracks each gift-recipient page by its mark and relays that page's data between the chat UI and
 * the game through JSON messages sent over UnityManager. A page must be registered first, giving
 * its drop id and the most recipients it allows. The UI then asks the game for per-recipient
 * limits with requestRecipientInfosFromGame. The game's reply is stored by updateRecipientInfos,
 * and isLimit and getLimitTip read it back. notifyGameRecipientsResult sends the final selection.
 * All methods share one map keyed by mark, and a mark that was never registered yields 0, false or
 * an empty tip.
 */
package com.dalrolio.ecg.chatui.manager;

import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.model.user.RecipientPageInfo;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏礼物多赠接相关的业务管理类
 */
public class GameGiftRecipientsManager {
    private final static String TAG = GameGiftRecipientsManager.class.getSimpleName();

    /**
     * Keyed by the page title given at registration, which every later call passes as its mark.
     * Registering the same title again replaces the earlier entry, and any limits stored for it.
     */
    private Map<String, RecipientPageInfo> pageInfoMap = new HashMap<>();

    private GameGiftRecipientsManager() {
    }

    private static class Instance {
        public static final GameGiftRecipientsManager instance = new GameGiftRecipientsManager();
    }

    public static GameGiftRecipientsManager getInstance() {
        return Instance.instance;
    }

    /**
     *  注册多赠接分页信息回调接口
     */
    public void registerRecipientPageInfo(String dropId, int maxRecipientsCountLimit,String pageTitle) {
        // A page without a title is never stored, so later lookups by mark cannot find it.
        if(TextUtils.isEmpty(pageTitle)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.w(TAG, "registerRecipientPageInfo::mark is empty:");
            }
            return;
        }

        RecipientPageInfo info = new RecipientPageInfo(maxRecipientsCountLimit,pageTitle, dropId);
        pageInfoMap.put(pageTitle, info);
    }

    /**
     * 解除多赠接分页信息回调接口
     */
    public void unRegisterRecipientPageInfo(String mark) {
        if(TextUtils.isEmpty(mark)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.w(TAG, "unRegisterRecipientPageInfo::mark is empty:");
            }
            return;
        }

        // After removal, limit and tip queries for this mark fall back to 0, false and "".
        pageInfoMap.remove(mark);
    }

    /**
     * 通知游戏获取当前礼物赠送者接受者的限制信息
     */
    public void requestRecipientInfosFromGame(List<String> uids, String mark) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.e(TAG, "requestRecipientInfosFromGame:---uiDs:" + uids + "-mark:" + mark);
        }

        if(TextUtils.isEmpty(mark)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.w(TAG, "requestRecipientInfosFromGame::mark is empty:");
            }
            return;
        }

        // When the remote switch is off, nothing is sent to the game, and the page keeps whatever
        // limits it already had.
        if(!SwitchManager.get().isSuperRGiftFuncEnable()) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "requestRecipientInfosFromGame::Super R Gift Func not enable:");
            }
            return;
        }

        if (uids != null && !uids.isEmpty()) {
            RecipientPageInfo info = pageInfoMap.get(mark);
            try {
                // Message shape sent to the game: type 8 and method name getGiftRecipientsLimit,
                // with the request details nested under paramsJson. The game echoes mark in its
                // reply, which is how updateRecipientInfos finds the page again.
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("isSDKCallGameApi", 1);
                jsonObject.put("type", 8);
                jsonObject.put("methodName", "getGiftRecipientsLimit");
                final JSONObject paramsJson = new JSONObject();
                // Relies on the page having been registered under this mark. The lookup result is
                // used without a null check, and any exception here is caught and logged below.
                paramsJson.put("dropGiftId", info.getDropId());

                JSONArray recipientIds=new JSONArray();
                for(String uid:uids) {
                    recipientIds.put(uid);
                }

                paramsJson.put("recipientIds", recipientIds);
                paramsJson.put("mark", mark);

                jsonObject.put("paramsJson", paramsJson);
                // The request is fire-and-forget. The answer arrives later as a separate call to
                // updateRecipientInfos with the game's JSON string.
                UnityManager.get().getAPI().chatNotifyGame("specialMessageClick", jsonObject.toString());
            } catch (Exception e) {
                SDKLog.e(TAG, "requestRecipientInfosFromGame err:", e);
            }
        } else {
            if(SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "requestRecipientInfosFromGame::uiDs isEmpty,ignored this request:");
            }
        }
    }

    /**
     * 更新当前赠接者的限制信息
     */
    public void updateRecipientInfos(String data) {
        try {
            final JSONObject jsonObject = new JSONObject(data);
            // optString returns "" when the key is absent, so a reply without mark is dropped
            // here.
            String mark=jsonObject.optString("mark");
            if(TextUtils.isEmpty(mark)) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.w(TAG, "updateRecipientInfos ignored::mark is empty:");
                }
                return;
            }

            RecipientPageInfo info = pageInfoMap.get(mark);
            if (info != null) {
                // A fresh map is built and then swapped in whole, so each reply replaces all
                // earlier limits for the page rather than merging with them. A missing
                // recipientsLimits array therefore clears them.
                Map<String, RecipientPageInfo.RecipientLimitInfo> limitInfoMap = new HashMap<>();
                JSONArray recipientsLimitsArray=jsonObject.optJSONArray("recipientsLimits");
                if(recipientsLimitsArray!=null) {
                    for (int i=0; i < recipientsLimitsArray.length(); i++) {
                        JSONObject recipientsLimitsObj=recipientsLimitsArray.optJSONObject(i);
                        String userId=recipientsLimitsObj.optString("userId");
                        int limitType=recipientsLimitsObj.optInt("limitType");
                        String limitTip=recipientsLimitsObj.optString("limitTip");
                        // Missing fields default to "" and 0 through the opt getters. A repeated
                        // userId keeps the last entry, for example two entries for "u1" leave only
                        // the second.
                        limitInfoMap.put(userId, new RecipientPageInfo.RecipientLimitInfo(userId, limitType,limitTip));
                    }
                }

                info.setRecipientLimitInfoMap(limitInfoMap);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "updateRecipientInfos err:", e);
        }
    }

    /**
     * 获取对应页面最大赠送者数目限制
     */
    public int getMaxRecipientsCountLimit(String mark) {
        // Returns 0 for an unknown mark, so callers see a limit of zero rather than an error.
        int limitCount=0;
        RecipientPageInfo info=pageInfoMap.get(mark);
        if(info!=null) {
            limitCount = info.getMaxRecipientsCountLimit();
        }
        return limitCount;
    }

    /**
     * 通知游戏选择的结果
     */
    public void notifyGameRecipientsResult(String mark,List<IFriendView> chosenFriendList) {
        if(TextUtils.isEmpty(mark)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.w(TAG, "notifyGameRecipientsResult ignored::mark is empty:");
            }
            return;
        }

        RecipientPageInfo info = pageInfoMap.get(mark);
        if(info!=null) {
            try {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("isSDKCallGameApi", 1);
                jsonObject.put("type", 9);
                jsonObject.put("methodName", "onSelectGiftRecipients");
                final JSONObject paramsJson = new JSONObject();
                paramsJson.put("dropGiftId", info.getDropId());

                JSONArray recipientIds = new JSONArray();
                // Null views, and views without a friend, are skipped. The JSON array can
                // therefore be shorter than chosenFriendList.
                for (IFriendView friendView : chosenFriendList) {
                    JSONObject idJson = new JSONObject();
                    if(friendView!=null){
                        IFriend data=friendView.getFriend();
                        if(data!=null){
                            // Every chosen recipient is reported as a single-chat channel whose id
                            // is the friend id, sent under type 9 and method
                            // onSelectGiftRecipients.
                            idJson.put("channelType", ChannelType.SINGLE.value());
                            idJson.put("channelId", data.getFriendId());
                            idJson.put("singleOrGroupName", data.getName());
                            recipientIds.put(idJson);
                        }
                    }
                }
                paramsJson.put("recipientIds", recipientIds);
                paramsJson.put("mark", mark);

                jsonObject.put("paramsJson", paramsJson);
                UnityManager.get().getAPI().chatNotifyGame("specialMessageClick", jsonObject.toString());
            } catch (Exception e) {
                SDKLog.e(TAG, "requestRecipientInfosFromGame err:", e);
            }
        }
    }

    /**
     * 是否被限制发送礼物
     */
    public boolean isLimit(String mark,String channelId) {
        RecipientPageInfo pageInfo=pageInfoMap.get(mark);
        if(pageInfo==null) {
            return false;
        }
        // The map holds whatever the last game reply set, keyed by its userId values. A channelId
        // with no entry counts as not limited.
        Map<String, RecipientPageInfo.RecipientLimitInfo> infoMap=pageInfo.getRecipientLimitInfoMap();
        if(infoMap!=null) {
            RecipientPageInfo.RecipientLimitInfo info = infoMap.get(channelId);
            if(info!=null) {
                return info.isLimited();
            }
        }
        return false;
    }

    /**
     * 获取限制提示
     */
    public String getLimitTip(String mark,String uid) {
        // Mirrors isLimit: an unknown mark or uid gives an empty tip instead of null.
        RecipientPageInfo pageInfo=pageInfoMap.get(mark);
        if(pageInfo==null) {
            return "";
        }
        Map<String, RecipientPageInfo.RecipientLimitInfo> infoMap=pageInfo.getRecipientLimitInfoMap();
        if(infoMap!=null) {
            RecipientPageInfo.RecipientLimitInfo info = infoMap.get(uid);
            if(info!=null) {
                return info.getLimitTip();
            }
        }

        return "";
    }
}
