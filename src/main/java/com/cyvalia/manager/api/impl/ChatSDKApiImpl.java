/*
 * Implements the chat SDK's game-facing API: the game hands in user info, messages, share requests
 * and JSON parameters, and these methods route them to the channel, user, UI and network managers.
 * Start-up runs initSDK, then initSDKInternal, which loads config and either chains
 * afterInitConfig and initOtherComponet on an io thread or initializes synchronously; both paths
 * end in tryLogin. initSDK and updateUser both pass the server-assigned channel ids through
 * updateChannel, which swaps stored ids and evicts stale channels depending on feature switches.
 * lastMessageCache is the only state kept here: queryLastMessage fills it lazily,
 * updateLastMessage overwrites it, and updateUser and destroySDK clear it. queryHistoryMessage
 * merges in-memory and database messages into one JSON page.
 */
package com.cyvalia.manager.api.impl;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvetor.db.DBManager;
import com.lanvetor.db.ECKDBManager;
import com.lanvetor.db.api.DBQuery;
import com.dalrolio.mailsdk.util.ECKMapJsonUtil;
import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.manager.GameMethodDispatcher;
import com.cyvalia.manager.api.ChatSDKApi;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.CommonConfigManager;
import com.dalrolio.chat.common.core.config.LocalConfig;
import com.dalrolio.chat.common.core.destroyeduserlist.DestroyedUserManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.alliance.AllianceManager;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.community.CommunityManager;
import com.dalrolio.ecg.chat.core.ApkChannelManager;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.config.model.ChatConfig;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.model.helper.BattlefieldChannelFirstPaintGate;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.ecg.chat.game.model.GameMessage;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.model.user.UpdateSetUserSwitchParam;
import com.dalrolio.ecg.chat.service.model.BatchHistoryMsgRequestParam;
import com.dalrolio.ecg.chat.service.model.HistoryMessageResponse;
import com.dalrolio.ecg.chat.service.model.HistoryParam;
import com.dalrolio.ecg.chat.service.model.SingleHistoryMsgRequestParam;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chat.user.UserNoteNameManager;
import com.dalrolio.ecg.chatui.dynamic.DynamicUIManager;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.emoji.model.EmojiState;
import com.dalrolio.ecg.chatui.fragment.BaseFragment;
import com.dalrolio.ecg.chatui.image.ImageLoader;
import com.dalrolio.ecg.chatui.luckycard.LuckyCardManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.manager.GameGiftRecipientsManager;
import com.dalrolio.ecg.chatui.redpackage.RedPackageManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatTabManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.helper.PermissionHelper;

/**
 * @brief 底层游戏接口方法
 */
public class ChatSDKApiImpl implements ChatSDKApi {
    private static final String TAG = "ChatSDKApiImpl";
    /**
     * Last message per chat tab, keyed by ChatTab value rather than ChannelType value, so the
     * BATTLEFIELD tab key holds a BATTLEFIELD_KVK message. As a ConcurrentHashMap it rejects null
     * values, which is why every put in this class is guarded by a null check or gets an argument
     * already checked for null.
     */
    private Map<Integer, MessageInfo> lastMessageCache = new ConcurrentHashMap<>();
    /**
     * Caller markers for updateChannel: only UPDATE_TYPE lets it report a channel id change, and
     * INIT_TYPE always makes it return false.
     */
    private static final int INIT_TYPE = 1;
    private static final int UPDATE_TYPE = 2;
    /**
     * Labels for updateChannel's debug output; HISTORY_TAG is also both the tag and the event name
     * of the history failure dot that failDot sends.
     */
    private static final String INIT_TAG = "initSDK";
    private static final String UPDATE_TAG = "updateUser";
    private static final String HISTORY_TAG = "history";

    @Override
    public void initSDK(UserInfo info) {
        // Everything runs inside one try, so any exception, including a null info failing at
        // getUserId, is only logged and the remaining init steps are skipped.
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "initSDK user:" + info.toString());
            }
            // The current user must be stored before initSDKInternal, because
            // runUpdateChannelAfterChannelInit and the local visibility recovery later read it
            // back from UserManager instead of receiving info as a parameter.
            UserManager.getInstance().setCurrentUser(info);
            UserNoteNameManager.getInstance().setCurrentUserId(info.getUserId());
            initSDKInternal();
            // The two initial channel-update paths are complementary. With the battlefield channel
            // id change switch off, the update runs here at once with info. With it on,
            // runUpdateChannelAfterChannelInit runs it after ChannelHelper.initChannelList. Both
            // need the update-channel switch, and INIT_TYPE makes the returned flag false.
            if (SwitchManager.get().isUpdateChannelEnable() && !SwitchManager.get().isAndroidFixBattlefieldChannelIdChangeEnable()) {
                updateChannel(INIT_TYPE, info);
            }
        } catch (Exception e) {
            SDKLog.d(TAG, "initSDK err:", e);
        }

    }

    /**
     * Deferred half of the initial channel update. It runs only when both the update-channel
     * switch and the battlefield channel id change switch are on, the opposite of the check in
     * initSDK. It takes the user from UserManager and skips when none is set. Its result is
     * dropped because INIT_TYPE always returns false.
     */
    private void runUpdateChannelAfterChannelInit() {
        if (!SwitchManager.get().isUpdateChannelEnable()) {
            return;
        }
        if (!SwitchManager.get().isAndroidFixBattlefieldChannelIdChangeEnable()) {
            return;
        }
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        if (userInfo != null) {
            updateChannel(INIT_TYPE, userInfo);
        }
    }

    @Override
    public void updateUser(final UserInfo newUserInfo) {
        // newUserInfo must not be null: further down its alliance id is read without any guard
        // like the one used for oldUser.
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateUser user:" + newUserInfo.toString());
        }
        // oldUser is captured before setCurrentUser replaces it. A missing old user is only
        // reported through the dot channel, and the update carries on with an empty old alliance
        // id.
        UserInfo oldUser = UserManager.getInstance().getCurrentUser();
        if (oldUser == null) {
            if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                ChatApiManager.getInstance().getDot().dotError(TAG, "updateUser oldUser is null! " + newUserInfo.toString());
            }
        }

        // With no old user the old alliance id is "", so any non-empty new alliance id later
        // counts as an alliance change, while an empty one does not.
        String oldAllianceId = oldUser == null ? "" : oldUser.getAllianceId();
        // 需要重新刷新消息ui
        boolean isNeedRefreshChannelFragment = isNeedRefreshChannelFragment(newUserInfo);
        // isNeedRefreshChannelFragment reads the current user as the old value, so it has to run
        // before this line. Run after it, it would compare the new user with itself and find no
        // change.
        UserManager.getInstance().setCurrentUser(newUserInfo);
        UserManager.getInstance().updateOrInsertUserInfo(newUserInfo);
        ChatCommonManager.getInstance().updateUser(newUserInfo);
        boolean isChannelChanged = false;
        boolean isFixedChannelId = false;
        // With both switches on, channel ids are reconciled before the type list, tabs and
        // fragments refresh, so the returned flag can select the special-channel reload below. The
        // flag set here stops the update at the end of this method from running a second time.
        if (SwitchManager.get().isAndroidFixBattlefieldChannelIdChangeEnable() && SwitchManager.get().isUpdateChannelEnable()) {
            isFixedChannelId = true;
            isChannelChanged = updateChannel(UPDATE_TYPE, newUserInfo);
        }
        // The active channel type list is rebuilt from the new user and pushed to Unity before the
        // tab list is updated.
        updateChannelTypeList(newUserInfo);
        ChatTabManager.get().updateTabList();
        // At most one refresh runs here. A channel id change reloads the special channels and
        // takes precedence over the content refresh caused by a changed alliance name, user name,
        // photo or extra. Both need the main chat fragment to exist.
        if (isChannelChanged && ChatFragmentManager.get().getChatMainFragment() != null) {
            ChatFragmentManager.get().getChatMainFragment().reloadSpecialChannelsAfterChannelIdChanged();
        } else if (isNeedRefreshChannelFragment && ChatFragmentManager.get().getChatMainFragment() != null) {
            ChatFragmentManager.get().getChatMainFragment().refreshAllChatChannel();
        }
        DynamicUIManager.getInstance().update();
        // The previous user, which may be null, goes to the community manager before the user op
        // API receives the new one.
        if (SwitchManager.get().isAllianceCommunityEnable()) {
            CommunityManager.getInstance().cacheOldUser(oldUser);
        }
        ChatApiManager.getInstance().getUserOpApi().updateUser(newUserInfo);
        boolean isAllianceChanged = false;
        // A null new alliance id never counts as a change, even when the old user had one.
        // Otherwise the ids are compared by value: old "a1" and new "a2" is a change, while no old
        // user and new "" is not.
        if (newUserInfo.getAllianceId() != null) {
            isAllianceChanged = !newUserInfo.getAllianceId().equals(oldAllianceId);
        }
        if (isAllianceChanged) {
            // Dropping the alliance tab entry makes the next queryLastMessage for that tab read
            // the channel again instead of returning the cached message.
            lastMessageCache.remove(ChatTab.ALLIANCE.value());
            // There are two history strategies. With the update-user switch on, only the alliance
            // channel's history is fetched through the batch endpoint. Otherwise a query built
            // from app id, user id and last history time runs. Both start from the persisted last
            // history time, and both subscribe and observe on the io scheduler.
            if (SwitchManager.get().isAndroidUpdateUserOptEnable()) {
                // Wall-clock start time; it is reported as "start" only in the error dot below.
                long time = System.currentTimeMillis();
                String url = ChatConstUrl.getHistoryUrl();
                List<SingleHistoryMsgRequestParam> listParam = new ArrayList<>();
                // ChannelHelper resolves the alliance channel id at this point, after
                // setCurrentUser and the optional updateChannel have already run.
                SingleHistoryMsgRequestParam singleHistoryMsgRequestParam = new SingleHistoryMsgRequestParam(
                        ChannelType.ALLIANCE.value(),
                        ChannelHelper.getChannelId(ChannelType.ALLIANCE),
                        ChatApiManager.getInstance().getPersistence().getLastHistoryTime()
                );
                // Descending order is requested only when the history-rooms switch is on;
                // otherwise no order is set on the parameter.
                if (SwitchManager.get().isAndroidHistoryRoomsDescEnable()) {
                    singleHistoryMsgRequestParam.setOrder("desc");
                }
                listParam.add(singleHistoryMsgRequestParam);
                BatchHistoryMsgRequestParam param = new BatchHistoryMsgRequestParam(
                        ChatCommonManager.getInstance().getAppId(),
                        UserManager.getInstance().getCurrentUserId(),
                        listParam
                );
                ChatApiManager.getInstance().getChatHistoryApi().batchQueryHistoryMessage(param, url)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new SingleObserver<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(Boolean result) {
                                // Success is only logged, whatever the Boolean says; nothing else
                                // depends on this result.
                                SDKLog.d(TAG, "update user fetch History data result:" + result);
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (SDKLog.isDebugLoggable()) {
                                    SDKLog.d(TAG, "update user fetch History data Throwable:" + (e != null ? e.toString() : ""));
                                }
                                // The error dot identifies the call as "user_rooms" and records
                                // the user, app and the wall-clock start time captured above.
                                if (ChatApiManager.getInstance().getDot().isHistoryDotEnable()) {
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("Api", "user_rooms");
                                    map.put("userId", UserManager.getInstance().getCurrentUserId());
                                    map.put("appId", ChatCommonManager.getInstance().getAppId());
                                    map.put("start", time);
                                    ChatApiManager.getInstance().getDot().dotError("history", "history:updateUser:allianceHasChanged", e, map);
                                }
                            }
                        });
            } else {
                // This branch uses elapsedRealtime, a monotonic millisecond clock counted from
                // boot, not the wall clock used in the batch branch. failDot reports it as "time".
                long time = SystemClock.elapsedRealtime();
                // param is final because the anonymous onError below passes it to failDot.
                final HistoryParam param = new HistoryParam(
                        ChatCommonManager.getInstance().getAppId(),
                        UserManager.getInstance().getCurrentUserId(),
                        ChatApiManager.getInstance().getPersistence().getLastHistoryTime());
                ChatApiManager.getInstance().getChatHistoryApi().queryHistoryMessage(param)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new SingleObserver<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(Boolean result) {
                                SDKLog.d(TAG, "result:" + result);
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (SDKLog.isDebugLoggable()) {
                                    SDKLog.d(TAG, "Throwable:" + (e != null ? e.toString() : ""));
                                }
                                // With the toast delay switch on, the failure is also persisted
                                // through the config manager's restoreIsHistoryFail(true).
                                if (SwitchManager.get().isShowToastDelayDisable()) {
                                    ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(true);
                                }
                                // No result object is passed, so the failure map carries no error
                                // code or description.
                                failDot(param, null, time);
                            }
                        });

            }

            // The alliance page refresh runs as soon as the history request has been started,
            // without waiting for the asynchronous fetch to finish.
            if (ChatFragmentManager.get().getChatMainFragment() != null) {
                // 联盟变化后刷新联盟页面
                ChatFragmentManager.get().getChatMainFragment().refreshAllianceAfterChanged();
            }
        }
        // This runs only when the update-channel switch is on and the battlefield channel id
        // change switch is off. In that mode updateChannel sets its flag on no branch, so the
        // result is ignored and no special-channel reload follows.
        if (SwitchManager.get().isUpdateChannelEnable() && !isFixedChannelId) {
            updateChannel(UPDATE_TYPE, newUserInfo);
        }

        if (ChatApiManager.getInstance().getDot().isDotEnable()) {
            ChatApiManager.getInstance().getDot().dot("eckuserupdate", newUserInfo);
        }

    }

    /**
     * Sends nothing unless history dots are enabled. The map is built from whatever is available:
     * request fields when param is given, the server id when a user is set, and the error code and
     * description when result is given, plus the time and the history domain. In this class the
     * only caller passes a null result.
     */
    private void failDot(HistoryParam param, Result<HistoryMessageResponse> result, long time) {
        if (ChatApiManager.getInstance().getDot().isHistoryDotEnable()) {
            HashMap<String, Object> map = new HashMap<>();
            if (param != null) {
                map.put("userId", param.getUserId());
                map.put("appId", param.getAppId());
                map.put("lastTime", param.getLastTime());
            }
            if (UserManager.getInstance().getCurrentUser() != null) {
                map.put("serverId", UserManager.getInstance().getCurrentUser().getServerId());
            }
            map.put("time", time);
            map.put("domain", ChatConstUrl.getHistoryUrl());
            if (result != null) {
                map.put("erroCode", result.getCode());
                map.put("description", result.getMessage());
            }
            try {
                // Network type and state are optional. Any exception while reading connectivity is
                // swallowed, and the two keys are left out; a null active network also leaves them
                // out.
                ConnectivityManager cm = (ConnectivityManager) ChatCommonManager.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onReceive networkInfo: " + activeNetwork);
                }
                if (activeNetwork != null) {
                    map.put("netType", activeNetwork.getType());
                    map.put("netStatus", activeNetwork.getState());
                }
            } catch (Exception e) {
            }

            // The dot uses HISTORY_TAG as both tag and event and carries no throwable, only the
            // map.
            ChatApiManager.getInstance().getDot().dotError(HISTORY_TAG, HISTORY_TAG, null, map);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "map:" + map.toString());
            }
        }
    }

    /**
     * 更新频道信息
     *
     * @return 更新用户时频道id是否发生变化
     */
    private boolean updateChannel(int updateType, UserInfo info) {
        // The channel list maps channel type numbers, as string keys, to objects holding a
        // "channelId". It is converted through JSONObject and ECKMapJsonUtil and compared entry by
        // entry with the ids stored in CommonConfigManager. Each entry falls into one of three
        // cases: the id changed, the id is new for its type, or, with the battlefield channel id
        // change switch on, the id is unchanged. An entry whose incoming id is empty matches no
        // case and is skipped.
        boolean isChannelIdUpdate = false;
        CommonConfigManager mCommonConfigManager = ChatCommonManager.getInstance().getConfigManager();

        if (info != null && info.getExtra() != null && info.getExtra().getChannelList() != null) {
            HashMap channelList = info.getExtra().getChannelList();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, updateType == INIT_TYPE ? INIT_TAG : UPDATE_TAG + " channelList = " + channelList);
            }
            if (channelList == null) {
                return false;
            }

            try {
                // Each key must be a decimal channel type number, because the branches below parse
                // it with Integer.valueOf. Only JSONException from building the JSONObject is
                // caught by this method.
                Map<String, Object> map = ECKMapJsonUtil.mapForJsonObject(new JSONObject(channelList));
                if (map == null) {
                    return false;
                }
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    if (entry == null) {
                        continue;
                    }
                    String channelKey = entry.getKey();
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "key = " + channelKey + ", value = " + entry.getValue());
                    }
                    HashMap<String, String> value = null;
                    // The cast only checks that the value is a HashMap. A value of any other type
                    // leaves value null, and the entry is skipped, just like one without a
                    // "channelId" key.
                    try {
                        value = (HashMap<String, String>) entry.getValue();
                    } catch (Exception e) {
                    }
                    if (value == null || !value.containsKey("channelId")) {
                        continue;
                    }

                    // preLocalChannelId is the id stored for this type before this call. Comparing
                    // it with the incoming id picks the case below.
                    String preLocalChannelId = mCommonConfigManager.getChannelIdByChannelType(channelKey);
                    String channelId = value.get("channelId");
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "preLocalChannelId = " + preLocalChannelId + " channelId = " + channelId);
                    }
                    // Case selection, for example: stored "100" and incoming "200" is a change, so
                    // the old channel is deleted and "200" is stored. Stored "" and incoming "200"
                    // is a first assignment. Stored and incoming both "200" is the unchanged case.
                    if (!TextUtils.isEmpty(preLocalChannelId) && !TextUtils.isEmpty(channelId) && !channelId.equals(preLocalChannelId)) {
                        int channelTypeInt = Integer.valueOf(channelKey);

                        ChannelType channelType = ChannelType.fromInt(channelTypeInt);
                        // The first-paint gate is marked only for types that ChannelType.fromInt
                        // resolved to a non-null value, and only with the switch on.
                        if (SwitchManager.get().isAndroidFixBattlefieldChannelIdChangeEnable() && channelType != null) {
                            BattlefieldChannelFirstPaintGate.markChannelIdChanged(channelType);
                        }

                        ChannelInfoWrapper wrapper = null;
                        if (SwitchManager.get().isAndroidFixBattlefieldChannelIdChangeEnable()) {
                            // With the switch on, a loaded old channel is removed from memory and
                            // then deleted. When it is not loaded, a ChannelInfo with the old id
                            // and its computed room id is built, so the deletion still has a
                            // wrapper. Channels of this type other than the new id are then
                            // evicted, and the change is reported whatever the eviction returns.
                            wrapper = ChannelManager.getInstance().getChannelIfPresent(preLocalChannelId, channelType);
                            if (wrapper != null) {
                                ChannelManager.getInstance().removeChannelFromMemory(preLocalChannelId, channelType);
                                ChannelManager.getInstance().deleteChannelByChannelType(wrapper);
                            } else {
                                ChannelInfo channel = new ChannelInfo(preLocalChannelId, channelType);
                                channel.setRoomId(ChannelHelper.getRoomId(channelType, preLocalChannelId));
                                wrapper = new ChannelInfoWrapper(channel);
                                ChannelManager.getInstance().deleteChannelByChannelType(wrapper);
                            }
                            ChannelManager.getInstance().evictOtherChannelsOfType(channelType, channelId);
                            isChannelIdUpdate = true;
                        } else {
                            // With the switch off, the old channel is deleted through a wrapper
                            // built without a room id. Nothing is evicted and the change flag
                            // stays false.
                            wrapper = new ChannelInfoWrapper(new ChannelInfo(preLocalChannelId, channelType));
                            ChannelManager.getInstance().deleteChannelByChannelType(wrapper);
                        }
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.e(TAG, "preLocalChannelId = " + preLocalChannelId + ", channelType = " + channelType);
                        }
                        // The new id is stored only after the deletion above, so the config still
                        // held the old id while the old channel was being removed.
                        mCommonConfigManager.restoreChannelIdByChannelType(channelKey, channelId);
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.e(TAG, "restoreChannelIdByChannelType channelId = " + channelId + ", channelType = " + channelType);
                        }
                    } else if (TextUtils.isEmpty(preLocalChannelId) && !TextUtils.isEmpty(channelId)) {
                        // A first id for a type is stored directly. With the switch on, channels
                        // of that type holding other ids are evicted, and the change is reported
                        // only when the eviction returned true.
                        mCommonConfigManager.restoreChannelIdByChannelType(channelKey, channelId);
                        if (SwitchManager.get().isAndroidFixBattlefieldChannelIdChangeEnable()) {
                            ChannelType channelType = ChannelType.fromInt(Integer.valueOf(channelKey));
                            if (ChannelManager.getInstance().evictOtherChannelsOfType(channelType, channelId)) {
                                isChannelIdUpdate = true;
                            }
                        }
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.e(TAG, "restoreChannelIdByChannelType channelId = " + channelId + ", channelType = " + ChannelType.fromInt(Integer.valueOf(channelKey)));
                        }
                    } else if (SwitchManager.get().isAndroidFixBattlefieldChannelIdChangeEnable()
                            && !TextUtils.isEmpty(channelId) && channelId.equals(preLocalChannelId)) {
                        ChannelType channelType = ChannelType.fromInt(Integer.valueOf(channelKey));
                        if (ChannelManager.getInstance().evictOtherChannelsOfType(channelType, channelId)) {
                            isChannelIdUpdate = true;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The flag only reaches UPDATE_TYPE callers: an init call whose eviction returned true
        // still yields false.
        return (updateType == UPDATE_TYPE) && isChannelIdUpdate;
    }

    /**
     * Compares the stored current user, taken as the old user, with the incoming one. A field
     * counts as changed only when the new value is non-null and not equal to the old one, so
     * clearing a field to null never triggers a refresh. For example, old name "A" and new "B"
     * gives true, while a null new name gives false. Extras are compared with
     * UserExtraInfo.equals. With no old user or no new user the result is false.
     */
    private boolean isNeedRefreshChannelFragment(UserInfo newUserInfo) {
        UserInfo oldUserInfo = UserManager.getInstance().getCurrentUser();
        if (oldUserInfo == null || newUserInfo == null) {
            return false;
        }
        String oldAllianceName = oldUserInfo.getAllianceName();
        String oldUserName = oldUserInfo.getUserName();
        String oldPhotoUrl = oldUserInfo.getPhotoUrl();
        UserExtraInfo oldUserExtraInfo = oldUserInfo.getExtra();
        String newAllianceName = newUserInfo.getAllianceName();
        String newUserName = newUserInfo.getUserName();
        String newPhotoUrl = newUserInfo.getPhotoUrl();
        UserExtraInfo newUserExtraInfo = newUserInfo.getExtra();
        boolean isUpdateAllianceName = (newAllianceName != null) && (!newAllianceName.equals(oldAllianceName));
        boolean isUpdateUserName = (newUserName != null) && (!newUserName.equals(oldUserName));
        boolean isUpdatePhotoUrl = (newPhotoUrl != null) && (!newPhotoUrl.equals(oldPhotoUrl));
        boolean isUpdateExtra = (newUserExtraInfo != null) && (!newUserExtraInfo.equals(oldUserExtraInfo));

        return isUpdateAllianceName || isUpdateUserName || isUpdatePhotoUrl || isUpdateExtra;
    }

    /**
     * Builds the active channel type list sent to Unity in List.toString form, such as "[a, b,
     * c]". Each optional type needs its switch on and a non-empty chat id from the new user. The
     * season id comes straight from the extra info; the others come through UserManager getters. A
     * null user or extra sends nothing.
     */
    private void updateChannelTypeList(UserInfo newUserInfo) {
        if (newUserInfo != null && newUserInfo.getExtra() != null) {
            List<Integer> list = new ArrayList<>();
            String seasonChatId = newUserInfo.getExtra().getSeasonChatId();
            String corpsChatId = UserManager.getInstance().getCorpsChatId(newUserInfo);
            String tvtChatId = UserManager.getInstance().getTvtChatId(newUserInfo);
            String dtcChatId = UserManager.getInstance().getDtcChatId(newUserInfo);
            String qwChatId = UserManager.getInstance().getQwChatId(newUserInfo);
            String tvtCreateRoomChatId = UserManager.getInstance().getTvtCreateRoomChatId(newUserInfo);
            String migrateServerRoomChatId = UserManager.getInstance().getMigrateServerRoomChatId(newUserInfo);
            String battlefieldCampChatId = UserManager.getInstance().getCampChatId(newUserInfo);
            String plunderLandChatId = UserManager.getInstance().getPlunderLandChatId(newUserInfo);

            // Optional types are added in a fixed order, ahead of the four types every list
            // contains.
            if (SwitchManager.get().isTwdBattlefieldKvkenable() && !TextUtils.isEmpty(seasonChatId)) {
                list.add(ChannelType.BATTLEFIELD_KVK.value());
            }
            if (SwitchManager.get().isTwdBattlefieldCorpsenable() && !TextUtils.isEmpty(corpsChatId)) {
                list.add(ChannelType.BATTLEFIELD_CORPS.value());
            }
            if (SwitchManager.get().isTwdBattlefieldTvtenable() && !TextUtils.isEmpty(tvtChatId)) {
                list.add(ChannelType.BATTLEFIELD_TVT.value());
            }
            if (SwitchManager.get().isTwdBattlefieldDtcEnable() && !TextUtils.isEmpty(dtcChatId)) {
                list.add(ChannelType.BATTLEFIELD_DTC.value());
            }
            if (SwitchManager.get().isTwdBattlefieldQwEnable() && !TextUtils.isEmpty(qwChatId)) {
                list.add(ChannelType.BATTLEFIELD_QW.value());
            }
            if (SwitchManager.get().isTwdBattlefieldTvtCreateRoomEnable() && !TextUtils.isEmpty(tvtCreateRoomChatId)) {
                list.add(ChannelType.TvTCreateRoom.value());
            }
            if (SwitchManager.get().isTwdMigrateServerRoomEnable() && !TextUtils.isEmpty(migrateServerRoomChatId)) {
                list.add(ChannelType.MigrateServer.value());
            }
            if (SwitchManager.get().isTwdBattlefieldCampenable() && !TextUtils.isEmpty(battlefieldCampChatId)) {
                list.add(ChannelType.BATTLEFIELD_CAMP.value());
            }
            if (SwitchManager.get().isPlunderLandEnable() && !TextUtils.isEmpty(plunderLandChatId)) {
                list.add(ChannelType.PLUNDER_LAND.value());
            }
            // COUNTRY, ALLIANCE, GROUP and SINGLE are appended last for every user that has extra
            // info.
            list.add(ChannelType.COUNTRY.value());
            list.add(ChannelType.ALLIANCE.value());
            list.add(ChannelType.GROUP.value());
            list.add(ChannelType.SINGLE.value());

            UnityManager.get().getAPI().updateChannelTypeList(list.toString());
        }
    }

    @Override
    public void showChatActivity(Activity gameActivity, int channelType, String channelId) {
        if (gameActivity == null) {
            return;
        }
        if (gameActivity.isFinishing()) {
            return;
        }
    }

    @Override
    public void showChatFragment(Activity gameActivity, int channelType, String channelId) {
    }

    /**
     * Uncached lookup: this reads the channel's last message directly through _queryLastMessage
     * and wraps it as GameMessage JSON. It returns null when the channel is not found or has no
     * last message.
     */
    @Override
    public String queryLastMessage(int channelType, String channelId) {
        final MessageInfo messageInfo = _queryLastMessage(channelType, channelId);
        if (messageInfo == null) {
            return null;
        }
        return GameMessage.wrapJSON(messageInfo);
    }

    @Override
    public String queryLastMessage(int gameTag) {
        // A tab is filled once, on its first miss, and only with a non-null message. After that it
        // changes only through updateLastMessage, destroySDK or an alliance change in updateUser.
        // The CUSTOM tab has no lookup here, so it is only ever set by updateLastMessage.
        if (!lastMessageCache.containsKey(gameTag)) {
            // Each tab maps to one channel type and passes a null channel id; BATTLEFIELD maps to
            // BATTLEFIELD_KVK. Unlike updateLastMessage, these lookups do not check feature
            // switches. A tab whose channel has no last message stays absent, so the lookup
            // repeats on every call until a message appears.
            if (ChatTab.COUNTRY.value() == gameTag) {
                final MessageInfo messageInfo = _queryLastMessage(ChannelType.COUNTRY.value(), null);
                if (messageInfo != null) {
                    lastMessageCache.put(gameTag, messageInfo);
                }
            } else if (ChatTab.ALLIANCE.value() == gameTag) {
                final MessageInfo messageInfo = _queryLastMessage(ChannelType.ALLIANCE.value(), null);
                if (messageInfo != null) {
                    lastMessageCache.put(gameTag, messageInfo);
                }
            } else if (ChatTab.BATTLEFIELD.value() == gameTag) {
                final MessageInfo messageInfo = _queryLastMessage(ChannelType.BATTLEFIELD_KVK.value(), null);
                if (messageInfo != null) {
                    lastMessageCache.put(gameTag, messageInfo);
                }
            } else if (ChatTab.BATTLEFIELD_CORPS.value() == gameTag) {
                final MessageInfo messageInfo = _queryLastMessage(ChannelType.BATTLEFIELD_CORPS.value(), null);
                if (messageInfo != null) {
                    lastMessageCache.put(gameTag, messageInfo);
                }
            } else if (ChatTab.BATTLEFIELD_CAMP.value() == gameTag) {
                final MessageInfo messageInfo = _queryLastMessage(ChannelType.BATTLEFIELD_CAMP.value(), null);
                if (messageInfo != null) {
                    lastMessageCache.put(gameTag, messageInfo);
                }
            } else if (ChatTab.BATTLEFIELD_TVT.value() == gameTag) {
                final MessageInfo messageInfo = _queryLastMessage(ChannelType.BATTLEFIELD_TVT.value(), null);
                if (messageInfo != null) {
                    lastMessageCache.put(gameTag, messageInfo);
                }
            } else if (ChatTab.BATTLEFIELD_DTC.value() == gameTag) {
                final MessageInfo messageInfo = _queryLastMessage(ChannelType.BATTLEFIELD_DTC.value(), null);
                if (messageInfo != null) {
                    lastMessageCache.put(gameTag, messageInfo);
                }
            } else if (ChatTab.BATTLEFIELD_QW.value() == gameTag) {
                final MessageInfo messageInfo = _queryLastMessage(ChannelType.BATTLEFIELD_QW.value(), null);
                if (messageInfo != null) {
                    lastMessageCache.put(gameTag, messageInfo);
                }
            } else if (ChatTab.PLUNDER_LAND.value() == gameTag) {
                final MessageInfo messageInfo = _queryLastMessage(ChannelType.PLUNDER_LAND.value(), null);
                if (messageInfo != null) {
                    lastMessageCache.put(gameTag, messageInfo);
                }
            } else if (ChatTab.BATTLEFIELD_TVT_CREATE_ROOM.value() == gameTag) {
                final MessageInfo messageInfo = _queryLastMessage(ChannelType.TvTCreateRoom.value(), null);
                if (messageInfo != null) {
                    lastMessageCache.put(gameTag, messageInfo);
                }
            } else if (ChatTab.MIGRATE_SERVER_ROOM.value() == gameTag) {
                final MessageInfo messageInfo = _queryLastMessage(ChannelType.MigrateServer.value(), null);
                if (messageInfo != null) {
                    lastMessageCache.put(gameTag, messageInfo);
                }
            }
        }
        // A tab that matched no branch, or whose channel had no message, falls through to null.
        if (lastMessageCache.containsKey(gameTag)) {
            MessageInfo messageInfo = lastMessageCache.get(gameTag);
            if (messageInfo != null) {
                String json = GameMessage.wrapJSON(messageInfo);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "queryLastMessage result:" + json);
                }
                return json;
            }
        }
        return null;
    }

    @Override
    public void sendMessage(int channelType, String channelId, String message, int showType, String extra, int gameType, String gameExtra) {
        // Special channel types are looked up by type alone, ignoring channelId; other types need
        // both. When no wrapper or channel info is found, the message is dropped without any
        // notice.
        ChannelType channelType1 = ChannelType.fromInt(channelType);
        ChannelInfoWrapper channelInfoWrapper = null;
        if (ChannelManager.isSpecialChannel(channelType1)) {
            channelInfoWrapper = ChannelManager.getInstance().getSpecialChannelInfoWrapper(channelType1);
        } else {
            channelInfoWrapper = ChannelManager.getInstance().getChannelInfoWrapper(channelId, channelType1);
        }
        if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null) {
            MessageInfoExtra messageInfoExtra = JSONHelper.fromJsonRequireExpose(extra, MessageInfoExtra.class);
            JSONObject gameExtraObj = null;
            // An empty or malformed gameExtra is sent as null. A parse failure is logged only when
            // debug logging is on, and the send still goes ahead.
            try {
                if (!TextUtils.isEmpty(gameExtra)) {
                    gameExtraObj = new JSONObject(gameExtra);
                }
            } catch (Exception e) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.e(TAG, "sendMessage err:", e);
                }
            }
            channelInfoWrapper.sendGameMessage(message, showType, messageInfoExtra, gameType, gameExtraObj);
        }
    }

    @Override
    public void sendMessage(int channelType, String channelId, String message, int showType, MessageInfoExtra extra, int gameType, JSONObject gameExtra) {
        // Same channel lookup as the String overload; here the caller has already parsed the
        // extras.
        ChannelType channelType1 = ChannelType.fromInt(channelType);
        ChannelInfoWrapper channelInfoWrapper = null;
        if (ChannelManager.isSpecialChannel(channelType1)) {
            channelInfoWrapper = ChannelManager.getInstance().getSpecialChannelInfoWrapper(channelType1);
        } else {
            channelInfoWrapper = ChannelManager.getInstance().getChannelInfoWrapper(channelId, channelType1);
        }
        if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null) {

            channelInfoWrapper.sendGameMessage(message, showType, extra, gameType, gameExtra);
        }
    }

    /**
     * @param isBackGame 是否返回游戏
     */
    @Override
    public void shareMessage(Activity gameActivity, String message, int showType, String extra, int gameType,
                             String gameExtra, boolean isSupportMultiple, boolean isBackGame) {

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "shareMessage content: " + message + ", showType: " + showType + ", extra: " + extra
                    + ", gameType: " + gameType + ", gameExtra: " + gameExtra + ",isSupportMultiple = " + isSupportMultiple + ",isBackGame = " + isBackGame);
        }
        // WITCHCARD messages are refused unless the witch card switch is on. Every other show type
        // goes to the share view with all arguments unchanged.
        if (showType == MessageShowType.WITCHCARD && !SwitchManager.get().isWitchCardEnable()) {
            SDKLog.d(TAG, "当前不支持WitchCard类型的消息，开关没有开");
            return;
        }

        ChatFragmentManager.addShareToChatView(gameActivity, message, showType, extra, gameType, gameExtra,
                isSupportMultiple, isBackGame);

    }

    @Override
    public String queryChannelTypeList() {
        // Returns the List.toString form, such as "[1, 2]", or "" when the manager returns no
        // list.
        List<Integer> channelListTypes = ChannelManager.getInstance().getChannelListTypes();
        return channelListTypes != null ? channelListTypes.toString() : "";
    }

    @Override
    public String queryHistoryMessage(int channelType, String channelId, long lastTime, int limit, boolean order) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryHistoryMessage channelType:" + channelType + ", channelId:" + channelId
                    + ", time:" + lastTime + ", count:" + limit + ", reverse:" + order);
        }
        ChannelInfo mChannelInfo = null;
        // With the query-history switch on, the channel is read through
        // DBQuery.querySpecialChannel, and special channel types replace the given channelId with
        // ChannelHelper's id. Otherwise ChannelInfoWrapper.getChannelInfo resolves it from the
        // given arguments.
        if (SwitchManager.get().isAndroidQueryHistoryOptEnable()) {
            ChannelType channelType1 = ChannelType.fromInt(channelType);
            String innerChannelId = channelId;
            if (ChannelManager.isSpecialChannel(channelType1)) {
                innerChannelId = ChannelHelper.getChannelId(channelType1);
            }

            mChannelInfo = DBQuery.querySpecialChannel(channelType, innerChannelId);
        } else {
            mChannelInfo = ChannelInfoWrapper.getChannelInfo(channelType, channelId);
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryHistoryMessage getChannelInfo end");
        }
        // null means the channel was not found. A found channel with no messages yields the JSON
        // of an empty list instead.
        if (mChannelInfo == null) {
            return null;
        }
        if (lastTime <= 0) {
            lastTime = System.currentTimeMillis();
        }
        if (limit <= 0) {
            limit = 100;
        }
        // 1.先从缓存中取值
        List<MessageInfo> messageInfoList = queryHistoryMessageFromCache(mChannelInfo, lastTime, limit);
        // 2.如果缓存中数据不够则再从DB中取值
        int needCountFromDB = limit - messageInfoList.size();
        if (needCountFromDB > 0) {
            // The database query starts at lastTime when the cache contributed nothing; otherwise
            // it starts at the server time of the first element of the cached slice.
            long dbLastTime = messageInfoList.isEmpty() ? lastTime : messageInfoList.get(0).getServerTime();
            List<MessageInfo> messageInfoListFromDB = queryHistoryMessageFromDB(mChannelInfo, dbLastTime, needCountFromDB);
            // 3.合并DB中查询到的数据
            messageInfoList = mergeMessageList(messageInfoList, messageInfoListFromDB);
        }
        // 排序补偿
        Collections.sort(messageInfoList, MessageInfo.DES_COMPARATOR);
        // Keeps at most limit entries from the front of the sorted list, copied into a new list so
        // the result is not a sublist view.
        if (messageInfoList.size() > limit) {
            messageInfoList = new ArrayList<>(messageInfoList.subList(0, limit));
        }
        // 未要求倒序时按时间正序返回
        if (!order) {
            Collections.reverse(messageInfoList);
        }

        // Each message is wrapped as a GameMessage so the JSON carries the game-facing shape
        // rather than MessageInfo.
        List<GameMessage> gameMessageList = new ArrayList<>(messageInfoList.size());
        for (MessageInfo messageInfo : messageInfoList) {
            gameMessageList.add(GameMessage.wrap(messageInfo));
        }
        String json = JSONHelper.toJson(gameMessageList);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "json:" + json);
        }
        return json;
    }

    /**
     * Filters the channel's message list, chosen by the cache-clear switch, down to non-null
     * messages sent locally at or before lastTime, keeping their order. When more than limit
     * match, the last limit are kept: with 150 matches and limit 100, entries 50 to 149 remain.
     * The result is a view of a new local list, so sorting it later leaves the channel's own list
     * untouched.
     */
    private List<MessageInfo> queryHistoryMessageFromCache(ChannelInfo mChannelInfo, long lastTime, int limit) {
        List<MessageInfo> originList = SwitchManager.get().isClearChannelInfoMsgListCacheOptEnable() ? mChannelInfo.getMessageList() : mChannelInfo.getMessages().getList();
        List<MessageInfo> messageInfoList = new ArrayList<>(limit);
        for (MessageInfo messageInfo : originList) {
            if (messageInfo == null) {
                continue;
            }
            if (messageInfo.getSendLocalTime() <= lastTime) {
                messageInfoList.add(messageInfo);
            }
        }
        if (messageInfoList.size() > limit) {
            messageInfoList = messageInfoList.subList(messageInfoList.size() - limit,
                    messageInfoList.size());
        }
        return messageInfoList;
    }

    /**
     * Copies the database result into a new list, so a null or empty result becomes an empty list.
     * If the database returned more than limit entries, only the first limit are kept.
     */
    private List<MessageInfo> queryHistoryMessageFromDB(ChannelInfo mChannelInfo, long lastTime, int limit) {
        List<MessageInfo> messageInfoList = new ArrayList<>(limit);
        List<MessageInfo> messageInfoListFromDB = ECKDBManager.getInstance().getMessageDB().queryMessageListByTime(mChannelInfo, lastTime, limit);
        if (messageInfoListFromDB != null && !messageInfoListFromDB.isEmpty()) {
            messageInfoList.addAll(messageInfoListFromDB);
        }
        if (messageInfoList.size() > limit) {
            messageInfoList = messageInfoList.subList(0, limit);
        }
        return messageInfoList;
    }


    /**
     * Keeps every cached message in its order, then appends each database message that
     * isSameMessage matches against no cached one. Duplicates within the database list itself are
     * kept. For example, 30 cached and 70 from the database with 5 overlaps give 95 entries.
     */
    private List<MessageInfo> mergeMessageList(List<MessageInfo> messageInfoList, List<MessageInfo> messageInfoListFromDB) {
        int size = messageInfoList.size() + messageInfoListFromDB.size();
        List<MessageInfo> messageInfos = new ArrayList<>(size);
        messageInfos.addAll(messageInfoList);
        for (MessageInfo messageInfo : messageInfoListFromDB) {
            if (!isContainMessageList(messageInfoList, messageInfo)) {
                messageInfos.add(messageInfo);
            }
        }
        return messageInfos;
    }

    /**
     * Linear scan with isSameMessage; a null message or a null list reports no match.
     */
    private boolean isContainMessageList(List<MessageInfo> messageInfoList, MessageInfo messageInfo) {
        if (messageInfo == null || messageInfoList == null) {
            return false;
        }
        for (MessageInfo info : messageInfoList) {
            if (messageInfo.isSameMessage(info)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void updateLastMessage(MessageInfo messageInfo) {
        if (messageInfo == null) {
            return;
        }
        ChannelType channelType = messageInfo.getChannelType();
        if (channelType == null) {
            return;
        }
        if (ChannelType.COUNTRY == channelType) {
            lastMessageCache.put(ChatTab.COUNTRY.value(), messageInfo);
        } else if (ChannelType.ALLIANCE == channelType) {
            lastMessageCache.put(ChatTab.ALLIANCE.value(), messageInfo);
        } else if (SwitchManager.get().isTwdBattlefieldKvkenable() && ChannelType.BATTLEFIELD_KVK == channelType) {
            lastMessageCache.put(ChatTab.BATTLEFIELD.value(), messageInfo);
        } else if (SwitchManager.get().isTwdBattlefieldCorpsenable() && ChannelType.BATTLEFIELD_CORPS == channelType) {
            lastMessageCache.put(ChatTab.BATTLEFIELD_CORPS.value(), messageInfo);
        } else if (SwitchManager.get().isTwdBattlefieldTvtenable() && ChannelType.BATTLEFIELD_TVT == channelType) {
            lastMessageCache.put(ChatTab.BATTLEFIELD_TVT.value(), messageInfo);
        } else if (SwitchManager.get().isTwdBattlefieldDtcEnable() && ChannelType.BATTLEFIELD_DTC == channelType) {
            lastMessageCache.put(ChatTab.BATTLEFIELD_DTC.value(), messageInfo);
        } else if (SwitchManager.get().isTwdBattlefieldQwEnable() && ChannelType.BATTLEFIELD_QW == channelType) {
            lastMessageCache.put(ChatTab.BATTLEFIELD_QW.value(), messageInfo);
        } else if (SwitchManager.get().isTwdBattlefieldTvtCreateRoomEnable() && ChannelType.TvTCreateRoom == channelType) {
            lastMessageCache.put(ChatTab.BATTLEFIELD_TVT_CREATE_ROOM.value(), messageInfo);
        } else if (SwitchManager.get().isTwdMigrateServerRoomEnable() && ChannelType.MigrateServer == channelType) {
            lastMessageCache.put(ChatTab.MIGRATE_SERVER_ROOM.value(), messageInfo);
        } else if (SwitchManager.get().isTwdBattlefieldCampenable() && ChannelType.BATTLEFIELD_CAMP == channelType) {
            lastMessageCache.put(ChatTab.BATTLEFIELD_CAMP.value(), messageInfo);
        } else if (SwitchManager.get().isPlunderLandEnable() && ChannelType.PLUNDER_LAND == channelType) {
            lastMessageCache.put(ChatTab.PLUNDER_LAND.value(), messageInfo);
        } else if (ChannelType.SINGLE == channelType ||
                ChannelType.GROUP == channelType ||
                ChannelType.ALLIANCE_MANAGEMENT_GROUP == channelType) {
            lastMessageCache.put(ChatTab.CUSTOM.value(), messageInfo);
        }
    }

    @Override
    public boolean isInChat(Activity activity) {
        if (BaseFragment.sCount <= 0) {
            return false;
        }
        FrameLayout chatFrameLayout = ChatFragmentManager.get().getChatFrameLayout();
        return chatFrameLayout != null && chatFrameLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Same lookup as sendMessage: special types by type only, other types by id and type. Returns
     * the channel info's last message, or null when no channel or channel info is found.
     */
    private MessageInfo _queryLastMessage(int channelType, String channelId) {
        ChannelType channelType1 = ChannelType.fromInt(channelType);
        ChannelInfoWrapper channelInfoWrapper = null;
        if (ChannelManager.isSpecialChannel(channelType1)) {
            channelInfoWrapper = ChannelManager.getInstance().getSpecialChannelInfoWrapper(channelType1);
        } else {
            channelInfoWrapper = ChannelManager.getInstance().getChannelInfoWrapper(channelId, channelType1);
        }
        if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null) {
            return channelInfoWrapper.channelInfo.getLastMessage();
        }
        return null;
    }


    @Override
    public void notifyApkChannel(String channel) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "notifyApkChannel:" + channel);
        }
        ApkChannelManager.getInstance().setChannel(channel);
    }

    @Override
    public void updateRedEnvelopeStatus(String numJson) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateRedEnvelopeStatus numJson:" + numJson);
        }
        RedPackageManager.getInstance().updateRedEnvelopeStatus(numJson);
    }

    @Override
    public void updateLuckyCardStatus(String numJson) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateLuckyCardsStatus numJson:" + numJson);
        }
        LuckyCardManager.getInstance().updateLuckyCardStatus(numJson);
    }

    @Override
    public void selectGiftRecipients(String params) {
        // Requests are dropped without notice when the gift switch is off or no current activity
        // exists.
        if (!SwitchManager.get().isSuperRGiftFuncEnable()) {
            return;
        }
        Activity activity = ChatCommonManager.getInstance().getActivity();
        if (activity == null) {
            return;
        }

        ChatFragmentManager.addGiftRecipientsToChatView(activity, params);
    }

    @Override
    public void onGetGiftRecipientsLimit(String params) {
        GameGiftRecipientsManager.getInstance().updateRecipientInfos(params);
    }

    @Override
    public void jumpToMessage(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            String markJson = jsonObject.optString("mark");
            if (TextUtils.isEmpty(markJson)) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.w(TAG, "jumpToMessage ignored::mark is empty:");
                }
                return;
            }
            JSONObject obj = new JSONObject(markJson);
            int channelType = obj.optInt("channelType");
            String channelId = obj.optString("channelId");
            String serverUuid = obj.optString("serverUUID");

            // The target uuid is stored on ChatFragmentManager before the chat is shown, so it is
            // already set when showChatActivity runs.
            ChatFragmentManager.get().targetMsgUuid = serverUuid;
            ChatSDKManager.showChatActivity(ChatCommonManager.getInstance().getActivity(), channelType, channelId);
        } catch (Exception e) {
            SDKLog.e(TAG, "updateRecipientInfos err:", e);
        }

    }

    @Override
    public void handlePlayersNoteName(String params) {
        try {
            if (!TextUtils.isEmpty(params)) {
                JSONObject jsonObject = new JSONObject(params);
                Map<String, Object> map = ECKMapJsonUtil.mapForJsonObject(jsonObject);
                UserNoteNameManager.getInstance().setNoteNamesMap(map);
            } else {
                UserNoteNameManager.getInstance().setNoteNamesMap(Collections.<String, Object>emptyMap());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "Exception happened when handlePlayersNoteName:" + e.getMessage());
        }
    }

    @Override
    public void showChatChannelListForSelect() {
        // Only available with the red package switch on and only when a current activity exists.
        // The channel picker opens through the share view with REDPACKAGE as the show type and no
        // message or extras.
        if (!SwitchManager.get().isRedPackageEnable()) {
            return;
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "showChatChannelListForSelect");
        }
        if (ChatCommonManager.getInstance().getActivity() != null) {
            ChatFragmentManager.addShareToChatView(ChatCommonManager.getInstance().getActivity(),
                    0,
                    "",
                    MessageShowType.REDPACKAGE,
                    null,
                    0,
                    null,
                    true,
                    false);
        }
    }

    @Override
    public void showChatChannelListForSelectV1(String params, int gameTag) {
        int showType = MessageShowType.DEFAULT;
        // gameTag 14 maps to show type REDPACKAGE (9) and 22 maps to LUCKYCARD (10). Every other
        // tag gives DEFAULT (0). The tag itself is passed on as the game type.
        if (gameTag == 14) {
            showType = MessageShowType.REDPACKAGE;
        } else if (gameTag == 22) {
            showType = MessageShowType.LUCKYCARD;
        }
        // Unlike showChatChannelListForSelect, no red package switch is checked here. A current
        // activity is still required, and params is passed on as the last argument.
        if (ChatCommonManager.getInstance().getActivity() != null) {
            ChatFragmentManager.addShareToChatView(ChatCommonManager.getInstance().getActivity(),
                    0,
                    "",
                    showType,
                    null,
                    gameTag,
                    null,
                    true,
                    false,
                    params);
        }
    }

    @Override
    public void updateVoiceBtnStatus(boolean status) {
        // Ignored unless the voice optimize switch is on.
        if (SwitchManager.get().isVoiceOptimizeEnable()) {
            ChatUIManager.get().updateVoiceBtnStatus(status);
        }
    }

    @Override
    public void notifyDynamicEmojiState(String emojiJson) {
        // Empty JSON is a no-op. The TypeToken keeps the ArrayList<EmojiState> element type for
        // deserialization, and a null parse result is not forwarded.
        if (TextUtils.isEmpty(emojiJson)) {
            return;
        }
        List<EmojiState> emojiStateList = JSONHelper.fromJson(emojiJson, new TypeToken<ArrayList<EmojiState>>() {
        }.getType());
        if (emojiStateList != null) {
            EmojiManager.getInstance().notifyDynamicEmojiState(emojiStateList);
        }
    }

    @Override
    public void updateUserSetPushSwitch(String jsonString) {
        // Nothing is sent when the push switch is off or the JSON is empty. retry(3) resubscribes
        // up to three times after a failure, four attempts in all. onErrorReturnItem(false) turns
        // a final failure into false, so the empty consumer never receives an error.
        if (!SwitchManager.get().isupdateUserSetPushSwitchEnable()) {
            return;
        }
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "reportAvatar userId: " + UserManager.getInstance().getCurrentUserId());
        }
        ChatApiManager.getInstance().getChatOp()
                .updateUserSetPushSwitch(new UpdateSetUserSwitchParam(jsonString, ChatCommonManager.getInstance().getAppId(),
                        UserManager.getInstance().getCurrentUserId()))
                .retry(3)
                .onErrorReturnItem(false)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                    }
                });
    }

    @Override
    public void reportAvatar(String userId) {
        // Same request handling as updateUserSetPushSwitch: up to four attempts, a final failure
        // mapped to false, and the result discarded.
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "reportAvatar userId: " + userId);
        }
        ChatApiManager.getInstance().getChatOp()
                .reportPhoto(userId)
                .retry(3)
                .onErrorReturnItem(false)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                    }
                });
    }

    @Override
    public void gameCallChat(String methodName, String paramStr) {

        // The dispatcher resolves methodName; this method adds no checks of its own.
        GameMethodDispatcher.getInstance().dispatchMethod(methodName, paramStr);
    }

    @Override
    public void destroySDK(boolean isStop) {
        //清除消息缓存
        lastMessageCache.clear();
        CommunityManager.getInstance().release();
        ChatFragmentManager.get().onCloseStack();
        ChatCommonManager.getInstance().destroy();
        ChannelManager.destroy();
        UserManager.getInstance().destroy();
        DBManager.getInstance().closeDB();
    }


    private void initSDKInternal() {
        // The init-DB switch chooses one of two paths. With it on, config loads first, and only a
        // successful emission continues to afterInitConfig and initOtherComponet, which opens the
        // database and channel list on an io thread. UI, dynamic UI and the image loader are set
        // up right away without waiting. With it off, every step runs in this call, and the config
        // load started by initConfig calls tryLogin when it succeeds.
        if (SwitchManager.get().isInitDbOpEnable()) {
            final Context context = ChatCommonManager.getInstance().getContext();
            ChatApiManager.getInstance().getConfigManager().initConfig().subscribe(
                    new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            afterInitConfig(context);
                        }
                    });
            DestroyedUserManager.getInstance().addListener(UserManager.getInstance());
            ChatUIManager.get().init(context);
            try {
                // A failure in DynamicUIManager init is swallowed so the remaining init steps
                // still run.
                DynamicUIManager.getInstance().init(context);
            } catch (Exception e) {
            }
            ImageLoader.getInstance().init(context);
        } else {
            initConfig();
            Context context = ChatCommonManager.getInstance().getContext();
            DBManager.getInstance().initDB(context);
            ChatUIManager.get().init(context);
            try {
                DynamicUIManager.getInstance().init(context);
            } catch (Exception e) {

            }
            ImageLoader.getInstance().init(context);
            // Same order as in initOtherComponet: channel list, then the deferred channel update,
            // then debug and BI setup.
            ChannelHelper.initChannelList();
            runUpdateChannelAfterChannelInit();
            if (SwitchManager.get().isConversationInitOrderBugFixEnable()) {
                ChatApiManager.getInstance().getConfigManager().initDebug();
            }
            if (SwitchManager.get().isBiEnable()) {
                ChatApiManager.getInstance().getDot().initBI(ChatCommonManager.getInstance().getContext());
            }
            DestroyedUserManager.getInstance().addListener(UserManager.getInstance());
        }
    }

    /**
     * With the split user-setting switch on, user settings must finish loading before
     * initOtherComponet runs; otherwise initOtherComponet runs directly after the config.
     */
    private void afterInitConfig(final Context context) {
        //如果拆分用户设置接口的开启
        if (SwitchManager.get().isSplitUserSettingApiEnable()) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "initConfig success, start fetch UserSetting");
            }
            ChatApiManager.getInstance().getUserSettingManager().initUserSetting(context).subscribe(
                    new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "userSetting 初始化完成,开始初始化其他组件");
                            }
                            initOtherComponet(context);
                        }
                    });
        } else {
            initOtherComponet(context);
        }

    }

    private void initOtherComponet(final Context context) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "initConfig success,tryLogin");
        }
        // Runs the database and channel setup on the io scheduler and delivers the outcome to the
        // main thread, where tryLogin is called on success and on error alike. An exception thrown
        // anywhere in subscribe, for example from initDB, reaches onError through Single.create.
        // Only the channel list block has its own catch.
        Single.create(new SingleOnSubscribe<Object>() {
            @Override
            public void subscribe(SingleEmitter<Object> emitter) throws Exception {
                // For example, a persisted value of 7 with a config value of 30 resets the notice
                // flag and persists 30. On a later start, with both at 30, this block is skipped.
                if (ChatApiManager.getInstance().getPersistence().getLastReserveDay() != ChatApiManager.getInstance()
                        .getConfigManager().getConfig().getClearReserveDayV1()) {
                    // 保存天数发生变化时，重置为false以显示新的清理提醒
                    ChatApiManager.getInstance().getPersistence().setIsClearDataNoticeClosedByUser(false);
                    ChatApiManager.getInstance().getPersistence().putLastReserveDay(
                            ChatApiManager.getInstance().getConfigManager().getConfig().getClearReserveDayV1());
                }

                // Visibility recovery runs before the database and channel list are initialized,
                // and only with its switch on.
                if (SwitchManager.get().isAndroidUserHideSettingRecoverEnable()) {
                    recoverLocalChannelVisibilityConfig();
                    recoverLocalGameTypeVisibilityConfig();
                }

                // Clan members are requested with the alliance channel id resolved at this point,
                // before the database is initialized.
                if (SwitchManager.get().isSuperRGiftFuncEnable() && SwitchManager.get().isQueryClanMemberListEnable()) {
                    String allianceChannelId = ChannelHelper.getChannelId(ChannelType.ALLIANCE);
                    AllianceManager.getInstance().requestClanMembers(allianceChannelId, ChannelType.ALLIANCE.value());
                }

                DBManager.getInstance().initDB(context);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "subscribe initDB");
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "initChannelList");
                }
                try {
                    ChannelHelper.initChannelList();
                    runUpdateChannelAfterChannelInit();
                    if (SwitchManager.get().isConversationInitOrderBugFixEnable()) {
                        ChatApiManager.getInstance().getConfigManager().initDebug();
                    }
                    if (SwitchManager.get().isBiEnable()) {
                        ChatApiManager.getInstance().getDot().initBI(ChatCommonManager.getInstance().getContext());
                    }
                } catch (Exception e) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, e.getMessage());
                    }
                }
                // The emitted object carries no data; it only signals that the setup block
                // finished.
                emitter.onSuccess(new Object());

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "onSubscribe ");
                        }
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        tryLogin();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "onError ");
                        }
                        tryLogin();
                    }
                });


    }

    /**
     * Resets local visibility entries that the config no longer lets the user change. Local
     * entries map channel type strings to values, and only entries equal to "1" are examined. One
     * whose type is absent from the config's user-modifiable list is rewritten to "0". For
     * example, local {"3":"1","5":"0"} with list [4] rewrites "3" only, and with list [3] nothing
     * changes. An empty list or an empty local map returns early, and keys must parse as integers.
     */
    private void recoverLocalChannelVisibilityConfig() {
        List<Integer> list = ChatApiManager.getInstance().getConfigManager().getConfig().getUserModifyChannelVisibility();
        Map<String, String> localChannelVisibilityConfig =
                LocalConfig.getChannelVisibilityConfig(ChatCommonManager.getInstance().getContext(), UserManager.getInstance().getCurrentUserId());
        if (list.isEmpty() || localChannelVisibilityConfig.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> entry : localChannelVisibilityConfig.entrySet()) {
            if (!"1".equals(entry.getValue())) {
                // 本地设置的值不为1，则不操作
                continue;
            }
            Integer channelType = Integer.parseInt(entry.getKey());
            if (list.contains(channelType)) {
                // 频道本身支持让用户修改，则不操作
                continue;
            }
            // 当前用户本地有设置频道不可见的行为，且该频道不属于配置中心中支持修改的范围，则把本地设置去掉
            LocalConfig.updateChanelConfigByUser(ChatCommonManager.getInstance().getContext(),
                    UserManager.getInstance().getCurrentUserId(), entry.getKey(), "0");
        }
    }

    /**
     * Same rule as the channel visibility recovery, with the allowed set built from each
     * ModifyGameTypeInfo's game type. For example, local {"8":"1"} with allowed types [9] rewrites
     * "8" to "0".
     */
    private void recoverLocalGameTypeVisibilityConfig() {
        List<ChatConfig.ModifyGameTypeInfo> list =
                ChatApiManager.getInstance().getConfigManager().getConfig().getUserModifyGameTypeVisibility();
        Map<String, String> localGameTypeVisibilityMap =
                LocalConfig.getGameTypeVisibilityConfig(ChatCommonManager.getInstance().getContext(),
                        UserManager.getInstance().getCurrentUserId());
        if (list.isEmpty() || localGameTypeVisibilityMap.isEmpty()) {
            return;
        }
        // 读取配置中支持用户修改的游戏类型
        List<Integer> gameTypeList = new ArrayList<>();
        for (ChatConfig.ModifyGameTypeInfo modifyGameTypeInfo : list) {
            gameTypeList.add(modifyGameTypeInfo.getGameType());
        }
        // 循环读取当前用户本地设置，若有对游戏类型设置为不可见的情况，且该游戏类型不属于支持用户手动修改的范围，去除该本地设置
        for (Map.Entry<String, String> entry : localGameTypeVisibilityMap.entrySet()) {
            if (!"1".equals(entry.getValue())) {
                // 本地设置的值不为1，则不操作
                continue;
            }
            Integer gameType = Integer.parseInt(entry.getKey());
            if (gameTypeList.contains(gameType)) {
                // 游戏类型本身支持让用户修改，则不操作
                continue;
            }
            LocalConfig.updateGameTypeConfigByUser(ChatCommonManager.getInstance().getContext(),
                    UserManager.getInstance().getCurrentUserId(), entry.getKey(), "0");
        }
    }

    /**
     * Used only by the synchronous init path; tryLogin runs only after a successful config
     * emission.
     */
    private void initConfig() {
        ChatApiManager.getInstance().getConfigManager().initConfig().subscribe(
                new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "initConfig success, tryLogin");
                        }
                        tryLogin();
                    }
                });
    }

    /**
     * Registers the transport message handler, then makes sure the login handler is listening.
     * With the socket reconnect history switch on, the handler is registered on every call before
     * the login check; otherwise only when not yet logged in. A session that is already logged in
     * gets onLoginSuccess directly instead of a new login. The server-time websocket listener is
     * added when its switch is on, and the permission tips flag is handed to PermissionHelper.
     */
    private void tryLogin() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onConfigResult after tryLogin:");
        }
        ChatCommonManager.getInstance().getTransport().registerMessageHandler(ChatTransportManager.getInstance().getHandler());
        if (SwitchManager.get().isFixSocketReconnectLoadHistoryBugFixenable()) {
            ChatCommonManager.getInstance().getLoginManager().registerListener(ChatApiManager.getInstance().getLoginHandler());
        }
        if (ChatCommonManager.getInstance().getLoginManager().isLogin()) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "tryLogin:onLoginSuccess()");
            }
            ChatApiManager.getInstance().getLoginHandler().onLoginSuccess();
        } else {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "tryLogin:noLoginSuccess()");
            }
            if (!SwitchManager.get().isFixSocketReconnectLoadHistoryBugFixenable()) {
                ChatCommonManager.getInstance().getLoginManager().registerListener(ChatApiManager.getInstance().getLoginHandler());
            }
            ChatCommonManager.getInstance().tryLogin();
        }
        if (SwitchManager.get().isDurationBetweenMsgSendAndReceiveEnable()) {
            ChatCommonManager.getInstance().getTransport().addWebSocketListener(ChatApiManager.getInstance().getSyncServerTimeWebSocketListener());
        }
        PermissionHelper.isOptimizePermissionTipsEnable(SwitchManager.get().isOptimizePermissionTipsEnable());
    }

    @Override
    public void showToast(String message) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "message:" + message);
        }
        // The toast is shown centered with the short duration; the message is not checked for null
        // or empty.
        ToastUtil.showShortToastCenter(message);
    }

    @Override
    public void jumpRedEnvelope(String redEnvelopeId, boolean isFullScreen, float radio) {
        // Both the full-screen flag and radio are passed on unchanged to RedPackageManager.
        RedPackageManager.getInstance().jumpRedEnvelope(redEnvelopeId, isFullScreen, radio);
    }

    @Override
    public void hideChat(boolean isHideChat) {
        // The flag is forwarded as is to ChatFragmentManager, which controls the chat frame
        // layout's visibility.
        ChatFragmentManager.get().hideChatFrameLayout(isHideChat);
    }

    @Override
    public void jumpRedEnvelope(String redEnvelopeId) {
        // The defaults are full screen and a radio of 1.
        RedPackageManager.getInstance().jumpRedEnvelope(redEnvelopeId, true, 1);
    }

    @Override
    public void switchRedPackagePosition(boolean isMorePanel) {
        ChatFragmentManager.switchRedPackagePosition(isMorePanel);
    }

    @Override
    public void updateAllianceInfo(String clanInfo) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateAllianceInfo allianceInfo: " + clanInfo);
        }
        // The clan info string is passed to AllianceManager exactly as received.
        AllianceManager.getInstance().updateAllianceInfo(clanInfo);
    }
}
