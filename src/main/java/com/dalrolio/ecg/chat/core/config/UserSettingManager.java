/*
 * Fetches the user's pin and do-not-disturb settings and applies them to local conversations.
 * initUserSetting loads a UserSetting through the user-setting operation, stores it and marks
 * every matching existing conversation. getUserSetting falls back to the locally cached JSON, or
 * an empty UserSetting, while nothing is stored. setConversationUserSetting applies the same
 * settings to a single conversation, found through a key built by getUserSettingKey.
 */
package com.dalrolio.ecg.chat.core.config;

import android.content.Context;
import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.model.ChatConfig;
import com.dalrolio.ecg.chat.core.config.model.UserSetting;
import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.google.gson.JsonObject;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.Map;

public class UserSettingManager {
    /**
     * Written by setmUserSetting and read lazily by getUserSetting, both of which synchronize on
     * this instance.
     */
    UserSetting mUserSetting;

    /**
     * The returned Single does nothing until subscribed. It emits false and leaves all state
     * untouched when the fetch yields null.
     */
    public Single<Boolean> initUserSetting(Context context){
        return ChatApiManager.getInstance().getUserSettingOp().getUserSetting(context)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<UserSetting, Boolean>() {
                    @Override
                    public Boolean apply(UserSetting userSetting) throws Exception {
                        if(userSetting!=null){
                            // Stored before parsing, so getUserSetting returns the fetched
                            // settings from this point on.
                            setmUserSetting(userSetting);
                            parseUserSetting(userSetting);
                            return true;
                        }
                        return false;
                    }
                });
    }
    private synchronized void setmUserSetting(UserSetting userSetting){
        this.mUserSetting = userSetting;
    }

    /**
     * Once built, the fallback is cached and returned until initUserSetting stores a fetched
     * setting.
     */
    public synchronized UserSetting getUserSetting(){
        if(mUserSetting==null){
            JsonObject userInfo = ChatCommonManager.getInstance().getConfigManager().getLocalUserSetting();
            if(userInfo!=null){
                mUserSetting =  JSONHelper.fromJson(userInfo, UserSetting.class);
            }  else {
                mUserSetting = new UserSetting();
            }
        }
        return mUserSetting;
    }

    public void setConversationUserSetting(ChannelInfoWrapper channelController){
        Map<String, ChatConfig.SettingInfo> topChannelMap = getUserSetting().topChannel;
        Map<String, ChatConfig.SettingInfo> noDisturbMap = getUserSetting().noDisturb;
        // A null wrapper, null channel info, or a channel type without a key rule yields an empty
        // key and an early return.
        String key = channelController!=null&&channelController.channelInfo!=null?getUserSettingKey(channelController.channelInfo.getChannelType(),channelController.channelInfo.getChannelId()):"";
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // Returns before reading any map if no local conversation exists for this channel yet.
        IConversation conversation = ConversationHelper.queryConversation(channelController.channelInfo.getChannelId(), channelController.channelInfo.getChannelType());
        if (conversation == null) {
            return;
        }
        if (null != topChannelMap && !topChannelMap.isEmpty()) {
            if (topChannelMap.containsKey(key)) {
                ChatConfig.SettingInfo settingInfo = topChannelMap.get(key);
                if (settingInfo != null) {
                    long topTime = settingInfo.getTime();
                    // A pin time of 0 means the entry is ignored, the same rule parseUserSetting
                    // applies.
                    if (topTime != 0) {
                        conversation.setTop(true, topTime, false);
                    }
                }
            }
        }
        if (null != noDisturbMap
                && !noDisturbMap.isEmpty()) {
            if (noDisturbMap.containsKey(key)) {
                ChatConfig.SettingInfo settingInfo = noDisturbMap.get(key);
                // A non-null entry under the key is enough here; its time is not read.
                if (settingInfo != null) {
                    conversation.setNoDisturb(true, false);
                }
            }
        }
    }

    /**
     * Builds the map key from the channel type's string form and the target id. For example, a
     * GROUP channel "g1" gives GROUP's string, then "_", then "g1". Private chats add the current
     * user id, so SINGLE with current user "u1" and target "u2" becomes type_u1_u2. A null type,
     * or any type not listed, returns an empty string.
     */
    private String getUserSettingKey(ChannelType channelType, String targetId) {
        StringBuilder settingKey = new StringBuilder();
        if (channelType != null) {
            switch (channelType) {
                case GLOBAL:
                case LOCAL:
                case COUNTRY:
                case DRAGON_MATE_COUNTRY:
                case ALLIANCE:
                case DRAGON_MATE_ALLIANCE:
                case BATTLEFIELD_KVK:
                case BATTLEFIELD_CORPS:
                case BATTLEFIELD_TVT:
                case BATTLEFIELD_DTC:
                case BATTLEFIELD_QW:
                case TvTCreateRoom:
                case BATTLEFIELD_CAMP:
                case PLUNDER_LAND:
                case GROUP:
                case ALLIANCE_MANAGEMENT_GROUP:
                    settingKey.append(channelType).append("_").append(targetId);
                    break;
                case SINGLE:
                    settingKey.append(channelType).append("_").append(UserManager.getInstance().getCurrentUserId()).append("_").append(targetId);
                    break;
            }
        }
        return settingKey.toString();
    }

    /**
     * 解析设置 包括sdk包的置顶/免打扰设置
     *
     */
    private void parseUserSetting(UserSetting userConfig) {
        SDKLog.d("ChatOpt","1 initDebug:parsUserSetting");
        // Iterates the map's values rather than its keys, taking the type and channel id from each
        // entry instead of from the key.
        Map<String, ChatConfig.SettingInfo> topChannelMap = userConfig.topChannel;
        Map<String, ChatConfig.SettingInfo> noDisturbMap = userConfig.noDisturb ;
        // A null map is logged as size 0.
        SDKLog.d("ChatOpt","2 initDebug:parsUserSetting top:"+(topChannelMap ==null?0:topChannelMap.size())+" noDisturbMap:"+(noDisturbMap ==null?0:noDisturbMap.size()));
        if (topChannelMap != null && topChannelMap.size() > 0) {
            Collection<ChatConfig.SettingInfo> top = topChannelMap.values();
            for (ChatConfig.SettingInfo info : top) {
                int type = info.getChannelType();
                String channelId = info.getChannelId();
                long topTime = info.getTime();
                // Skips DEFAULT types, empty ids and zero pin times. Only true is ever set, so a
                // setting removed remotely is not cleared here.
                if (type == ChannelType.DEFAULT.value() || TextUtils.isEmpty(channelId) || topTime == 0) {
                    continue;
                }
                IConversation conversation = ConversationHelper.queryConversation(channelId, ChannelType.fromInt(type));
                if (conversation != null) {
                    conversation.setTop(true, topTime, false);
                }
            }
        }

        if (noDisturbMap != null && noDisturbMap.size() > 0) {
            Collection<ChatConfig.SettingInfo> noDisturb = noDisturbMap.values();
            for (ChatConfig.SettingInfo info : noDisturb) {
                int type = info.getChannelType();
                String channelId = info.getChannelId();
                // No-disturb entries need no time; only a non-DEFAULT type and a channel id.
                if (type == ChannelType.DEFAULT.value() || TextUtils.isEmpty(channelId)) {
                    continue;
                }
                IConversation conversation = ConversationHelper.queryConversation(channelId, ChannelType.fromInt(type));
                if (conversation != null) {
                    conversation.setNoDisturb(true, false);
                }
            }
        }
    }
}
