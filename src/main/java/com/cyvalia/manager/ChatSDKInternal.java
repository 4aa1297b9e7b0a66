/*
 * Bridges game calls into the chat SDK. Most entry points capture their arguments and post a
 * Runnable to a main-looper Handler, where a private Internal method or inline block forwards to
 * the ChatSDKApi in mChatSDKApi and does nothing while it is null. initSDK is the gate: it builds
 * a fresh api and GameContext and records the initialized user id and flag together under mLock,
 * so a repeat init for the same user returns early unless the config forces it, while a different
 * user first tears down the earlier session. Queries such as queryHistoryMessage,
 * queryLastMessage, isInChat, getUserBanEndTime and jumpToMessage instead run on the caller's
 * thread and return directly. Before posting init, a background task touches local config, the
 * emoji manager and the Unity player class, each at most once per process after it succeeds.
 */
package com.cyvalia.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cyvalia.manager.api.ChatSDKApi;
import com.cyvalia.manager.api.impl.ChatSDKApiImpl;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.LocalConfig;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.thread.ChatThreadPoolManager;
import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.transport.ChatRoomManager;
import com.dalrolio.ecg.chat.game.model.GameContext;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.image.AvatarHelper;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ChatSDK的代理类
 */
class ChatSDKInternal {
    private static final String TAG = "ChatSDKInternal";
    /**
     * Assigned only in initSDKInternal, so it is null until the first posted init has run; every
     * forwarding path checks it for null first. destroySDKInterval does not clear it, so after a
     * destroy the same instance keeps receiving forwarded calls until the next init replaces it.
     */
    private ChatSDKApi mChatSDKApi;
    private GameContext mGameContext;
    /**
     * Written only through setInitState under mLock together with mCurrentUserId; volatile so
     * onApplicationPauseInternal can read it on the main thread without taking the lock.
     */
    private volatile boolean mInit;
    /**
     * Id of the user whose init finished; set in initSDKInternal after mChatSDKApi.initSDK returns
     * and reset to null by destroySDKInterval, which makes hasInit and isOtherUser both return
     * false.
     */
    private String mCurrentUserId;
    /**
     * Guards the pair mCurrentUserId and mInit so readers never see one updated without the other;
     * separate from the instance monitor that queryHistoryMessage synchronizes on.
     */
    private final Object mLock = new Object();
    /**
     * Static, so they are per process and shared by all instances; each flag turns true only after
     * its pre-warm step succeeds, so a failed step is tried again on the next initSDK call.
     */
    private static volatile boolean sLocalConfigPreWarmed;
    private static volatile boolean sEmojiPreWarmed;
    private static volatile boolean sUnityLibraryPreWarmed;

    /**
     * Bound to the main looper, so posted Runnables run on the UI thread in posting order; an
     * initSDK posted before a sendMessage therefore runs first, and a sendMessage posted before
     * init finds mChatSDKApi null and is dropped.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public ChatSDKApi getChatSDKApi() {
        return mChatSDKApi;
    }

    public GameContext getGameContext() {
        return mGameContext;
    }

    public void setGameContext(GameContext context) {
        this.mGameContext = context;
    }

    void initSDK(final Activity mainActivity, final String appID, final String gameID,
                 final UserInfo userInfo, final String config, final UnityFunCall unityFunCall, final int areaType) {
        // Called on the caller's thread before the post, so the background IO is queued first and
        // can overlap with the main-thread init instead of following it.
        preWarmMainThreadIoIfNeeded(mainActivity, userInfo);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                initSDKInternal(mainActivity, appID, gameID, userInfo, config, unityFunCall, areaType);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "initSDK duration: " + (SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }


    private void initSDKInternal(Activity mainActivity, String appID, String gameID,
                 UserInfo currentUser, String config, UnityFunCall unityFunCall, int areaType) {
        // True only when a previous user completed init and the new id differs; e.g. "A"
        // initialized and "B" arrives, so A's api is destroyed with kicked false before the shared
        // managers are reinitialized. The recorded id is not cleared here; setInitState at the end
        // overwrites it.
        if (isOtherUser(currentUser.getUserId())) {
            if (null != mChatSDKApi) {
                mChatSDKApi.destroySDK(false);
            }
        }
        // Runs on every call, including a repeat init for the same user, before the early return
        // below, so the common layer always sees the latest activity, ids, user and area type.
        ChatCommonManager.getInstance().init(mainActivity, appID, gameID, currentUser, areaType,"chat");
        // Clears any earlier another-login state on the transport so the new session starts as the
        // active login.
        ChatCommonManager.getInstance().getTransport().setAnotherLogin(false);
        // Both objects are recreated before the hasInit check, so even when the method returns
        // early the held api and GameContext are new instances built from this call's config.
        mChatSDKApi = new ChatSDKApiImpl();
        mGameContext = new GameContext(config, unityFunCall);
        // When the config demands a forced init, the same-user check is skipped and the full init
        // below runs again.
        if (!mGameContext.getConfig().isForceInit()) {
            // E.g. user "A" already initialized with mInit true and initSDK is called again for
            // "A": logging aside, the method returns here and mChatSDKApi.initSDK is not called on
            // the new instance.
            if (hasInit(currentUser.getUserId())) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "Current user: " + currentUser.getUserId() + " has init.");
                }
                return;
            }
        } else if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "Game user : " + currentUser.getUserId() + " force init sdk.");
        }
        // The user's avatar URL is adjusted by AvatarHelper before the user is handed to the api,
        // the same step updateUserInternal performs.
        AvatarHelper.compatibleAvatarUrl(currentUser);
        mChatSDKApi.initSDK(currentUser);
        // Recorded only after api init returns; if initSDK throws, the state keeps its old values
        // and the exception surfaces in the posted Runnable on the main thread.
        setInitState(currentUser.getUserId(), true);
    }

    private void preWarmMainThreadIoIfNeeded(final Activity mainActivity, final UserInfo currentUser) {
        // Skipped entirely when the remote switch for main-thread optimisation is off or no
        // activity is given; the steps then happen lazily wherever the SDK first touches them.
        if (!SwitchManager.get().isMainThreadActionOptEnable() || mainActivity == null) {
            return;
        }
        // The application context is captured so the queued task does not keep the activity itself
        // reachable while it waits in the pool.
        final Context appContext = mainActivity.getApplicationContext();
        // Runs on the SDK's initialization pool, off the main thread; the three steps run in this
        // order and each already catches its own failure.
        ChatThreadPoolManager.getInstance().getInitializationPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    preWarmLocalConfigIfNeeded(appContext, currentUser);
                    preWarmEmojiIfNeeded();
                    preWarmUnityLibraryIfNeeded();
                } catch (Throwable throwable) {
                    SDKLog.e(TAG, "preWarmMainThreadIoIfNeeded failed", throwable);
                }
            }
        });
    }

    private void preWarmLocalConfigIfNeeded(Context context, UserInfo currentUser) {
        if (sLocalConfigPreWarmed || context == null) {
            return;
        }
        // With no user the config is loaded for the empty id; whatever the call does with that is
        // up to LocalConfig.
        String userId = currentUser == null ? "" : currentUser.getUserId();
        try {
            // The returned config is discarded; the call is made only for its loading side effect
            // so a later main-thread read finds it ready.
            LocalConfig.getLocalConfig(context, userId);
            sLocalConfigPreWarmed = true;
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "preWarmLocalConfigIfNeeded success");
            }
        } catch (Throwable throwable) {
            SDKLog.e(TAG, "preWarmLocalConfigIfNeeded failed", throwable);
        }
    }

    private void preWarmEmojiIfNeeded() {
        if (sEmojiPreWarmed) {
            return;
        }
        try {
            // The instance is discarded; calling getInstance is what triggers the manager's
            // construction off the main thread.
            EmojiManager.getInstance();
            sEmojiPreWarmed = true;
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "preWarmEmojiIfNeeded success");
            }
        } catch (Throwable throwable) {
            SDKLog.e(TAG, "preWarmEmojiIfNeeded failed", throwable);
        }
    }

    private void preWarmUnityLibraryIfNeeded() {
        if (sUnityLibraryPreWarmed) {
            return;
        }
        try {
            // Class.forName loads and initializes the Unity player class; when Unity is absent it
            // throws, the failure is logged, and the flag stays false so each later init tries
            // again.
            Class.forName("com.unity3d.player.UnityPlayer");
            sUnityLibraryPreWarmed = true;
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "preWarmUnityLibraryIfNeeded success");
            }
        } catch (Throwable throwable) {
            SDKLog.e(TAG, "preWarmUnityLibraryIfNeeded failed", throwable);
        }
    }

    /**
     * 更新用户信息
     *
     * @param userInfo
     */
    void updateUser(final UserInfo userInfo) {
        // Posted so the avatar fix-up and forwarding happen on the main thread after any init
        // already queued.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                updateUserInternal(userInfo);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "updateUser duration: " + (SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    private void updateUserInternal(UserInfo userInfo) {
        // The avatar is adjusted even when no api exists yet, so the caller's UserInfo object is
        // modified in either case.
        AvatarHelper.compatibleAvatarUrl(userInfo);
        if (null != mChatSDKApi) {
            mChatSDKApi.updateUser(userInfo);
        }
    }

    /**
     * 弹出聊天室界面
     *
     * @param mainActivity
     * @param channelType
     * @param channelId
     */
    void showChatActivity(final Activity mainActivity, final int channelType, final String channelId
            , final boolean isFullScreen, final float radio) {
        // Both timestamps are taken on the caller's thread at request time, before the post, so
        // they measure from when the game asked to open chat rather than from when the main thread
        // handled it.
        TimeManager.eventNow = System.currentTimeMillis();
        TimeManager.eventOpenChatTime = System.currentTimeMillis();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                showChatActivityInternal(mainActivity, channelType, channelId, isFullScreen, radio);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "showChatActivity duration: " + (SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    /**
     * Goes straight to ChatFragmentManager with no mChatSDKApi check, so it is posted and run even
     * before init.
     */
    void updateChatOrientation(final int orientation,final float radio) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ChatFragmentManager.updateChatOrientation(orientation, radio);
            }
        });
    }

    /**
     * 弹出全屏的聊天室界面
     *
     * @param mainActivity
     * @param channelType
     * @param channelId
     */
    void showChatActivity(final Activity mainActivity, final int channelType, final String channelId) {
        // Unlike the overload with isFullScreen and radio, this one does not set the TimeManager
        // open timestamps.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                // The fullscreen overload always passes isFullScreen true and radio 1.
                showChatActivityInternal(mainActivity, channelType, channelId, true, 1);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "showChatActivity duration: " + (SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    private void showChatActivityInternal(final Activity mainActivity, int channelType, String channelId
            , boolean isFullScreen, float radio) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "showChatActivity channelType: " + channelType + ", channelId: " + channelId + ", isFullScreen: " + isFullScreen);
        }
        // Without an api nothing happens: no network pause, no view, and no channel list is sent
        // to Unity.
        if (null != mChatSDKApi) {
            if (SwitchManager.get().isAndroidUserManagerOptEnable()) {
                // When the switch is on, UserManager network requests are paused under the
                // "open_chat_view" tag before the chat view is added.
                UserManager.getInstance().pauseNetworkRequest("open_chat_view");
            }
            // The int channel type is converted with ChannelType.fromInt before the view is
            // attached to the given activity.
            ChatFragmentManager.addChatView(mainActivity, ChannelType.fromInt(channelType), channelId
                    , isFullScreen, radio);
            // Runs after the view is added so Unity gets the channel list that matches the current
            // user's chat ids.
            updateChannelTypeList();
        }
    }

    /**
     * Builds the channel type list sent to Unity. Battlefield-style entries are added only when a
     * current user with extra data exists, one per non-empty chat id in the order checked here;
     * COUNTRY, ALLIANCE, GROUP and SINGLE are always appended last. E.g. only a season chat id set
     * gives the KVK value followed by the four base values. With no current user only the four
     * base values are sent.
     */
    void updateChannelTypeList() {
        List<Integer> channelIns = new ArrayList<>();
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        if (userInfo != null && userInfo.getExtra() != null) {
            // This id comes from the user's extra data, while the checks after it read ids held by
            // UserManager.
            if (!TextUtils.isEmpty(userInfo.getExtra().getSeasonChatId())) {
                channelIns.add(ChannelType.BATTLEFIELD_KVK.value());
            }
            if (!TextUtils.isEmpty(UserManager.getInstance().getCorpsChatId())) {
                channelIns.add(ChannelType.BATTLEFIELD_CORPS.value());
            }
            if (!TextUtils.isEmpty(UserManager.getInstance().getTvtChatId())) {
                channelIns.add(ChannelType.BATTLEFIELD_TVT.value());
            }
            if (!TextUtils.isEmpty(UserManager.getInstance().getDtcChatId())) {
                channelIns.add(ChannelType.BATTLEFIELD_DTC.value());
            }
            if (!TextUtils.isEmpty(UserManager.getInstance().getQwChatId())) {
                channelIns.add(ChannelType.BATTLEFIELD_QW.value());
            }
            if (!TextUtils.isEmpty(UserManager.getInstance().getTvtCreateRoomChatId())) {
                channelIns.add(ChannelType.TvTCreateRoom.value());
            }
            if (!TextUtils.isEmpty(UserManager.getInstance().getMigrateServerRoomChatId())) {
                channelIns.add(ChannelType.MigrateServer.value());
            }
            if (!TextUtils.isEmpty(UserManager.getInstance().getCampChatId())) {
                channelIns.add(ChannelType.BATTLEFIELD_CAMP.value());
            }
            if (!TextUtils.isEmpty(UserManager.getInstance().getPlunderLandChatId())) {
                channelIns.add(ChannelType.PLUNDER_LAND.value());
            }
        }
        channelIns.add(ChannelType.COUNTRY.value());
        channelIns.add(ChannelType.ALLIANCE.value());
        channelIns.add(ChannelType.GROUP.value());
        channelIns.add(ChannelType.SINGLE.value());
        if (SDKLog.isDebugLoggable()) {
            SDKLog.i("---updateChannelTypeList-----", channelIns.toString());
        }
        // List.toString is the wire format, so Unity receives a bracketed, comma-and-space
        // separated string of ints rather than a JSON array built by a JSON library.
        UnityManager.get().getAPI().updateChannelTypeList(channelIns.toString());
    }


    /**
     * 发送消息
     *
     * @param channelType
     * @param channelId
     */
    void sendMessage(final int channelType, final String channelId, final String content, final String extra) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                sendMessageInternal(channelType, channelId, content, extra);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "sendMessage duration: " + (SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    private void sendMessageInternal(int channelType, String channelId, String content, String extra) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendMessage channelType: " + channelType + ", channelId: " + channelId + ", content: " + content + "，extra: " + extra);
        }
        if (null != mChatSDKApi) {
            // This simplest form sends with showType 1, gameType 0 and no game extra; the literal
            // values are fixed here, not taken from the caller.
            mChatSDKApi.sendMessage(channelType, channelId, content, 1, extra, 0, null);
        }
    }

    /**
     * 发送消息
     *
     * @param channelType 聊天类型
     * @param channelId
     * @param showType    功能类型
     * @param gameType
     */
    void sendMessage(final int channelType, final String channelId, final String content, final int showType, final String extra
            , final int gameType, final String gameExtra) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                // The String-extra overload; a JSONObject extra or MessageInfoExtra goes through
                // the overload below instead.
                sendMessageInternal(channelType, channelId, content, showType, extra, gameType, gameExtra);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "sendMessage duration: " + (SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    void sendMessage(final int channelType, final String channelId, final String content, final int showType, final MessageInfoExtra extra
            , final int gameType, final JSONObject gameExtra) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                sendMessageInternal(channelType, channelId, content, showType, extra, gameType, gameExtra);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "sendMessage duration: " + (SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    private void sendMessageInternal(int channelType, String channelId, String content
            , int showType, String extra, int gameType, String gameExtra) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendMessage channelType: " + channelType + ", channelId: " + channelId
                    + ", content: " + content + ", showType: " + showType + ", extra: " + extra
                    + ", gameType: " + gameType + ", gameExtra: " + gameExtra);
        }
        if (null != mChatSDKApi) {
            // showType arrives as an int from the caller and is converted with
            // MessageShowType.fromInt; extra and gameExtra stay strings.
            mChatSDKApi.sendMessage(channelType, channelId, content, MessageShowType.fromInt(showType), extra
                    , gameType, gameExtra);
        }
    }

    private void sendMessageInternal(int channelType, String channelId, String content
            , int showType, MessageInfoExtra extra, int gameType, JSONObject gameExtra) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendMessage channelType: " + channelType + ", channelId: " + channelId
                    + ", content: " + content + ", showType: " + showType + ", extra: " + extra
                    + ", gameType: " + gameType + ", gameExtra: " + gameExtra);
        }
        if (null != mChatSDKApi) {
            // Same path as the String overload, but passes the structured MessageInfoExtra and
            // JSONObject through unchanged.
            mChatSDKApi.sendMessage(channelType, channelId, content, MessageShowType.fromInt(showType), extra
                    , gameType, gameExtra);
        }
    }

    void shareMessage(final Activity activity, final String content, final int showType, final String extra,
                      final int gameType, final String gameExtra, final boolean isSupportMultiple, final boolean isBackGame) {
        // Posted because sharing starts UI from the given activity, which must happen on the main
        // thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                shareMessageInternal(activity, content, showType, extra, gameType, gameExtra, isSupportMultiple, isBackGame);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "shareMessage duration: " + (SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    private void shareMessageInternal(Activity activity, String content, int showType, String extra,
                                      int gameType, String gameExtra, boolean isSupportMultiple, boolean isBackGame) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "shareMessageInternal content: " + content + ", showType: " + showType + ", extra: " + extra
                    + ", gameType: " + gameType + ", gameExtra: " + gameExtra + ",isSupportMultiple = " + isSupportMultiple +
                    ",isBackGame = " + isBackGame);
        }
        if (null != mChatSDKApi) {
            // isSupportMultiple and isBackGame are passed through as given; showType is converted
            // with MessageShowType.fromInt as in sendMessage.
            mChatSDKApi.shareMessage(activity, content, MessageShowType.fromInt(showType), extra, gameType, gameExtra,
                    isSupportMultiple, isBackGame);
        }
    }

    /**
     * 查询历史消息
     *
     * @param channelType
     * @param channelId
     * @param time         消息时间
     * @param size         数量
     * @param isReverse    是否倒序
     * @return
     */
    synchronized String queryHistoryMessage(final int channelType, final String channelId, final long time, final int size, final boolean isReverse) {
        // Runs on the caller's thread and is synchronized on this instance, so concurrent history
        // queries are serialized. Not-ready cases return the string "[]" so callers can parse the
        // result as a JSON array; only a missing api yields null.
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryHistoryMessage channelType: " + channelType + ", channelId: " + channelId + ", time: " + time + "，count: " + size + ", reverse: " + isReverse);
        }
        // Checks run in order: channels loaded, then a resolvable user id, then a context in the
        // common manager; the first that fails returns "[]".
        if (!ChannelManager.isInited()) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "queryHistoryMessage result null reason:ChannelManager not init finished,please try again latter! ");
            }
            return new JSONArray().toString();
        } else if (TextUtils.isEmpty(UserManager.getInstance().getCurrentUserId()) && ChatCommonManager.getInstance().getUser() == null) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "queryHistoryMessage result null reason:UserId not init finished,please try again latter! ");
            }
            return new JSONArray().toString();
        } else if (ChatCommonManager.getInstance().getContext() == null) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "queryHistoryMessage result null reason:ChatCommonManager not init finished,please try again latter! ");
            }
            return new JSONArray().toString();
        }
        // Prefers UserManager's current id and falls back to the common manager's user; the check
        // above guarantees one of them is present.
        String userId = !TextUtils.isEmpty(UserManager.getInstance().getCurrentUserId()) ? UserManager.getInstance().getCurrentUserId() : ChatCommonManager.getInstance().getUser().getUserId();
        // 用户屏蔽了该频道时返回空结果
        Map<String, String> channelVisibilityMap = new HashMap<>();
        // The per-user visibility config is read only when the switch is on and the server
        // config's user-modify list is non-empty; otherwise the map stays empty and no channel is
        // filtered.
        if (SwitchManager.get().isUserConfigChannelVisibilityEnable() && !ChatApiManager.getInstance().getConfigManager().getConfig().getUserModifyChannelVisibility().isEmpty()) {
            channelVisibilityMap = LocalConfig.getChannelVisibilityConfig(ChatCommonManager.getInstance().getContext(), userId);
        }
        // Keys are channel types as strings; e.g. channelType 3 with a map holding "3" mapped to
        // "1" returns "[]" without calling the api. Any other value, or a missing key, lets the
        // query go through.
        if (!channelVisibilityMap.isEmpty() && "1".equals(channelVisibilityMap.get(String.valueOf(channelType)))) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "queryHistoryMessage result null reason:channelType " + channelType + " is blocked by User");
            }
            return new JSONArray().toString();
        }
        if (null != mChatSDKApi) {
            String jsonStr = mChatSDKApi.queryHistoryMessage(channelType, channelId, time, size, isReverse);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "queryHistoryMessage json: " + jsonStr);
            }
            return jsonStr;
        }
        // Null here is distinct from "[]": the checks passed but init has not created an api yet.
        return null;
    }

    /**
     * Runs synchronously on the caller's thread and, unlike queryHistoryMessage, is neither
     * synchronized nor guarded by readiness checks; null when there is no api.
     */
    String queryLastMessage(int channelType, String channelId) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryLastMessage channelType: " + channelType + ", channelId" + channelId);
        }
        if (null != mChatSDKApi) {
            return mChatSDKApi.queryLastMessage(channelType, channelId);
        }
        return null;
    }

    /**
     * Tab-based variant of the same lookup; same thread and null rules as the overload above.
     */
    String queryLastMessage(int tabType) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryLastMessage tabType: " + tabType);
        }
        if (null != mChatSDKApi) {
            return mChatSDKApi.queryLastMessage(tabType);
        }
        return null;
    }

    /**
     * 通知游戏App处于前后台
     *
     * @param pause
     */
    void onApplicationPause(final boolean pause) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                onApplicationPauseInternal(pause);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onApplicationPause duration: " + (SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    private void onApplicationPauseInternal(boolean pause) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onApplicationPause pauseStatus: " + pause);
        }
        try {
            // Ignored until an init has completed and after destroySDKInterval has cleared the
            // flag.
            if (mInit) {
                ChatCommonManager.getInstance().onApplicationPause(pause);
                // The transport takes the opposite sense: pause true means the app is not active,
                // so it receives false.
                ChatCommonManager.getInstance().getTransport().onApplicationStatus(!pause);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "onApplicationPauseInternal err:", e);
        }
    }

    /**
     * 加入全局聊天室
     */
    void joinGlobalRoom() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "joinGlobalRoom");
        }
        // Runs synchronously on the caller's thread through the static ChatRoomManager, with no
        // init or api check here.
        ChatRoomManager.joinGlobalRoom();
    }

    /**
     * 加入指定语言的聊天室
     *
     * @param language
     */
    void joinSpecialRoom(String language) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "joinSpecialRoom language: " + language);
        }
        ChatRoomManager.joinSpecialRoom(language);
    }

    /**
     * 加入聊天室
     *
     * @param channelId
     * @param channelType
     */
    void joinRoom(String channelId, int channelType) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "joinRoom channelId: " + channelId + ", channelType: " + channelType);
        }
        // The int type is converted with ChannelType.fromInt before joining; quitRoom below does
        // the same.
        ChatRoomManager.joinRoom(channelId, ChannelType.fromInt(channelType));
    }

    /**
     * 退出聊天室
     *
     * @param channelId
     * @param channelType
     */
    void quitRoom(String channelId, int channelType) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "quitRoom channelId: " + channelId + ", channelType: " + channelType);
        }
        ChatRoomManager.quitRoom(channelId, ChannelType.fromInt(channelType));
    }

    /**
     * 是否在聊天室内
     *
     * @param activity
     * @return
     */
    boolean isInChat(Activity activity) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "isInChat");
        }
        if (null != mChatSDKApi) {
            // Synchronous; returns false when no api exists yet, as if chat were not open.
            return mChatSDKApi.isInChat(activity);
        }
        return false;
    }

    /**
     * 更新联盟信息
     *
     * @param info
     */
    void updateAllianceInfo(final String info) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                updateAllianceInfoInternal(info);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "updateAllianceInfo duration: " + (SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    private void updateAllianceInfoInternal(String info) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateAllianceInfo");
        }
        if (null != mChatSDKApi) {
            mChatSDKApi.updateAllianceInfo(info);
        }
    }

    /**
     * 上报头像信息
     *
     * @param userId 用户id
     */
    void reportAvatar(final String userId) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                reportAvatarInternal(userId);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "reportAvatar duration: " + (SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    private void reportAvatarInternal(String userId) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "reportAvatar userId: " + userId);
        }
        if (null != mChatSDKApi) {
            mChatSDKApi.reportAvatar(userId);
        }
    }

    /**
     * 获取用户的禁言到期时间
     *
     * @return
     */
    long getUserBanEndTime() {
        // Read directly from UserManager on the caller's thread, with no api or init check.
        long time = UserManager.getInstance().getBanToTime();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "getUserBanEndTime : " + time);
        }
        return time;
    }

    void cancelMessage(String sendId) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "cancelMessage param: " + sendId);
        }
    }

    void gotoSettingUI(Activity activity) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "gotoSettingUI");
        }
        gotoSettingUIInternal(activity);
    }

    void gotoSettingUIInternal(final Activity activity) {
        // Posted so the settings activity is started from the main thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    long start = SystemClock.elapsedRealtime();
                    // A null or finishing activity is skipped, since starting an activity from it
                    // would not be shown.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    String packageName = activity.getPackageName();
                    // Opens the system app-details screen for this app by setting a "package:" URI
                    // built from the activity's own package name; a failure such as no matching
                    // settings activity is caught and logged below.
                    Intent intent =
                            new Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                                    .setData(Uri.fromParts("package", packageName, null));
                    activity.startActivity(intent);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "gotoSettingUIInternal duration: " + (SystemClock.elapsedRealtime() - start));
                    }
                } catch (Exception e) {
                    SDKLog.e(TAG, "gotoSettingUIInternal err: ", e);
                }
            }
        });
    }

    /**
     * 销毁SDK
     *
     * @param kicked 是否被踢下线
     */
    void destroySDK(boolean kicked) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "destroySDK kicked:" + kicked);
        }
        // Delegates directly; the state reset inside happens on the caller's thread before
        // anything is posted.
        destroySDKInterval(kicked);
    }

    /**
     * 销毁SDK
     *
     * @param kicked 是否被踢下线
     */
    void destroySDKInterval(final boolean kicked) {
        // Cleared on the caller's thread before the post, so hasInit is false at once and an
        // initSDK called after this runs a full init even for the same user. The teardown itself
        // waits its turn on the main thread.
        setInitState(null, false);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                if (null != mChatSDKApi) {
                    mChatSDKApi.destroySDK(kicked);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "destroySDKInterval duration: " + (SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    /**
     * 是否是其他用户
     *
     * @param userId
     * @return
     */
    private boolean isOtherUser(String userId) {
        synchronized (mLock) {
            // E.g. current "A" with mInit true: "B" gives true and "A" gives false. After destroy
            // the id is null, hasInit fails and the result is false, so no extra destroy runs. The
            // nested lock in hasInit is fine because Java monitors are reentrant.
            return hasInit(mCurrentUserId) && !mCurrentUserId.equals(userId);
        }
    }

    /**
     * 是否初始化过
     *
     * @return
     */
    private boolean hasInit(String userId) {
        synchronized (mLock) {
            // All three must hold: a non-empty recorded id, equal to the given id, and the init
            // flag set; a null or empty argument never matches.
            return !TextUtils.isEmpty(mCurrentUserId) && mCurrentUserId.equals(userId) && mInit;
        }
    }

    /**
     * 设置初始化状态
     *
     * @param init
     */
    private void setInitState(String currentUserId, boolean init) {
        synchronized (mLock) {
            // Both fields are written under the same lock so isOtherUser and hasInit see a
            // consistent pair.
            this.mCurrentUserId = currentUserId;
            this.mInit = init;
        }
    }

    void notifyDynamicEmojiState(final String emojsStateJson) {
        // Like the following notify and update methods, this posts to the main thread and forwards
        // only when an api exists, then logs the elapsed time.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                if (null != mChatSDKApi) {
                    mChatSDKApi.notifyDynamicEmojiState(emojsStateJson);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "notifyDynamicEmojiState duration: " + (SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    /**
     * 更新用户推送开关设置
     *
     * @param updateJson
     */
    void updateUserSetPushSwitch(final String updateJson) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                if (null != mChatSDKApi) {
                    mChatSDKApi.updateUserSetPushSwitch(updateJson);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "updateUserSetPushSwitch duration: " + (SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    void notifyApkChannel(final String channel) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                if (null != mChatSDKApi) {
                    mChatSDKApi.notifyApkChannel(channel);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "channel duration: " + (SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    /**
     * The JSON payload is forwarded unchanged; only its content is logged here, after the api
     * call.
     */
    void updateRedEnvelopeStatus(final String numJson) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                if (null != mChatSDKApi) {
                    mChatSDKApi.updateRedEnvelopeStatus(numJson);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "updateRedEnvelopeStatus numJson:" + numJson);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "updateRedEnvelopeStatus duration: " + (SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    @Deprecated
    void updateLuckyCardStatus(final String numJson) {
        // Same posted forwarding pattern as updateRedEnvelopeStatus, for the lucky card status
        // payload.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                if (null != mChatSDKApi) {
                    mChatSDKApi.updateLuckyCardStatus(numJson);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "updateLuckyCardStatus numJson:" + numJson);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "updateLuckyCardStatus duration: " + (SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    /**
     * Public and posted; params are forwarded as given to the api's gift-recipient selection.
     */
    public void selectGiftRecipients(final String params) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                if (null != mChatSDKApi) {
                    mChatSDKApi.selectGiftRecipients(params);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "selectGiftRecipients:" + params);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "selectGiftRecipients duration: " + (SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    /**
     * Posted like selectGiftRecipients; delivers the recipients limit payload to the api
     * unchanged.
     */
    public void onGetGiftRecipientsLimit(final String params) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                if (null != mChatSDKApi) {
                    mChatSDKApi.onGetGiftRecipientsLimit(params);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onGetGiftRecipientsLimit numJson:" + params);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onGetGiftRecipientsLimit duration: " + (SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    /**
     * Unlike its neighbours this is not posted: the api call runs on whatever thread the caller
     * uses, and does nothing when no api exists.
     */
    public void jumpToMessage(final String params) {
        long start = SystemClock.elapsedRealtime();
        if (null != mChatSDKApi) {
            mChatSDKApi.jumpToMessage(params);
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "jumpToMessage numJson:" + params);
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "jumpToMessage duration: " + (SystemClock.elapsedRealtime() - start));
        }
    }

    /**
     * Posted to the main thread; the notes payload is handed to the api unchanged, then logged.
     */
    public void handlePlayersNoteName(final String params) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                if (null != mChatSDKApi) {
                    mChatSDKApi.handlePlayersNoteName(params);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "handlePlayersNoteName params:" + params);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "handlePlayersNoteName duration: " + (SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    /**
     * No-argument form; the overload below calls the api's V1 method with a mark and game type.
     */
    void showChatChannelListForSelect() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                if (null != mChatSDKApi) {
                    mChatSDKApi.showChatChannelListForSelect();
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "showChatChannelListForSelect duration: " + (SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    void showChatChannelListForSelect(final String mark, final int gameType) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                if (null != mChatSDKApi) {
                    // Forwards to the V1 api method, passing mark and gameType through unchanged.
                    mChatSDKApi.showChatChannelListForSelectV1(mark, gameType);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "showChatChannelListForSelect duration: " + (SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    /**
     * isFullScreen and radio are passed through as given, the same pair the chat view overload
     * takes.
     */
    void jumpRedEnvelope(final String numJson, final boolean isFullScreen, final float radio) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                if (null != mChatSDKApi) {
                    mChatSDKApi.jumpRedEnvelope(numJson, isFullScreen, radio);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "jumpRedEnvelope numJson: " + numJson);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "jumpRedEnvelope duration: " + (SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    /**
     * Posted; the api decides how to hide or show the chat from the flag.
     */
    void hideChat(final boolean isHidden) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                if (null != mChatSDKApi) {
                    mChatSDKApi.hideChat(isHidden);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "isHidden: " + isHidden);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "isHidden duration: " + (SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    /**
     * Posted; the flag is forwarded unchanged to decide where the red package entry appears.
     */
    void switchRedPackagePosition(final boolean isInMorePanel) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                if (null != mChatSDKApi) {
                    mChatSDKApi.switchRedPackagePosition(isInMorePanel);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "switchRedPackagePosition isInMorePanel: " + isInMorePanel);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "switchRedPackagePosition duration: " + (SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    /**
     * Posted; forwards the unlock flag to the api and logs the elapsed time.
     */
    void updateVoiceBtnStatus(final boolean isVoiceUnlock) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                if (null != mChatSDKApi) {
                    mChatSDKApi.updateVoiceBtnStatus(isVoiceUnlock);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "jumpRedEnvelope duration: " + (SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    /**
     * Posted so the toast is shown from the main thread by the api.
     */
    void showToast(final String params) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                if (null != mChatSDKApi) {
                    mChatSDKApi.showToast(params);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "showToast duration: " + (SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    /**
     * Posted to the main thread and routed by method name through the GameMethodDispatcher
     * singleton, not through mChatSDKApi, so it runs even before init.
     */
    void gameCallChat(final String methodName, final String methodParamsJson) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                GameMethodDispatcher.getInstance().dispatchMethod(methodName, methodParamsJson);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "gameCallChat methodName: " + methodName + " duration: " + (SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }
}
