/*
 * Fetches the common remote config once per init cycle, caches it on the device per user and
 * answers switch lookups from it. initConfig moves mState from not-initialized to initializing and
 * starts pollingRequestConfig, which rotates over primary and backup URLs with 3 s pauses between
 * attempts. onConfigFinish then settles on the server data, the local copy or an empty object,
 * parses it in setConfig and marks the state initialized. getSubject lets callers wait for that
 * point: early subjects are parked in mPending until onConfigFinish feeds them, or until destroy
 * completes them and resets the state. Lookups made before any fetch finishes read the local
 * cache.
 */
package com.dalrolio.chat.common.core.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bean.AreaType;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.api.CommonConfigService;
import com.dalrolio.chat.common.core.config.model.CommonConfig;
import com.dalrolio.chat.common.core.config.model.CommonConfigParam;
import com.dalrolio.chat.common.core.destroyeduserlist.DestroyedUserManager;
import com.dalrolio.chat.common.dot.DotParam;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.http.ConstUrl;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.http.header.EClientHeaderFilter;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.thread.AsyncWrapper;
import com.dalrolio.chat.thread.ChatThreadPoolManager;
import com.dalrolio.util.ServerSetting;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.Subject;
import io.reactivex.subjects.UnicastSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * desc: 公共配置的拉取、本地缓存与开关查询
 */
public class CommonConfigManager {
    private static final String TAG = "CommonConfigManager";

    private static final int STATE_NOT_INIT = 0;
    private static final int STATE_INITIALIZING = 1;
    private static final int STATE_INIT = 2;

    /**
     * Guarded by mLock. Only destroy sets it back to STATE_NOT_INIT, which is what lets a later
     * initConfig start a new fetch.
     */
    private int mState = STATE_NOT_INIT;
    /**
     * Number of attempts made in the current polling round. It picks the URL and decides when to
     * give up, and is reset to zero on success or on the final failure.
     */
    private int count;
    private CommonConfig mCommonConfig;
    private Map<String, Boolean> mCommonSwitch;
    private int mAreaType;
    /**
     * Config object chosen by the last onConfigFinish and emitted to waiting subjects; null before
     * the first fetch ends and after destroy.
     */
    private JsonObject mConfig;
    /**
     * Subjects handed out by getSubject before the config was ready. Each waits for one onNext
     * from onConfigFinish or an onComplete from destroy.
     */
    private final List<Subject<JsonObject>> mPending = new ArrayList<>();
    private final Object mLock = new Object();

    private static final int RETRY_COUNT = 2;

    public void initConfig(final Context context, String appId, final String deviceId, UserInfo user, int areaType) {
        // Stored even when a fetch is already running, so setConfig and the URL filter use the
        // latest value while the running fetch keeps the areaType it was started with.
        mAreaType = areaType;
        synchronized (mLock) {
            // Only the first call in a cycle starts a fetch; calls made while initializing or
            // after completion are ignored until destroy.
            if (mState == STATE_NOT_INIT) {
                mState = STATE_INITIALIZING;
                initConfigInterval(context, appId, deviceId, user, areaType);
            }
        }
    }

    public boolean isNotInit() {
        synchronized (mLock) {
            return mState == STATE_NOT_INIT;
        }
    }

    @SuppressWarnings("unused")
    public boolean isInit() {
        synchronized (mLock) {
            return mState == STATE_INIT;
        }
    }

    private void initConfigInterval(final Context context, String appId, final String deviceId, UserInfo user, int areaType) {
        pollingRequestConfig(context, appId, deviceId, user, areaType);
    }

    /**
     * The branch depends on the opt_base_mod_load_process_disable switch, which is read from the
     * cached local config if nothing is loaded yet. Both branches choose the URL and apply the
     * retry limit the same way; they differ only in threading and in how the 3 s retry delay is
     * spent.
     */
    private void pollingRequestConfig(final Context context, final String appId, final String deviceId, final UserInfo user, final int areaType) {
        if (!ChatCommonManager.getInstance().getConfigManager().isDisable("opt_base_mod_load_process_disable")) {
            // In the default branch the whole attempt runs as a network-pool task. The call
            // adapter is created without a scheduler, so the request executes on that pool thread
            // during subscribe, and a retry sleeps that thread for 3 s.
            AsyncWrapper.runAsyncSafe(new Runnable() {
                @Override
                public void run() {
                    int totalUrlCount;
                    if (areaType == AreaType.Overseas.value()){
                        totalUrlCount = 5;
                    } else {
                        totalUrlCount = 2;
                    }
                    // Every totalUrlCount-th attempt uses the primary URL; the others use a backup
                    // indexed by count % 5. Outside the overseas area, counts 0, 1, 2, 3 give
                    // primary, backup 1, primary, backup 3. Overseas, count 0 is primary, counts 1
                    // to 4 are backups 1 to 4, and count 5 is primary again.
                    final String url = ServerSetting.url(count % totalUrlCount == 0 ? ConstUrl.getConfigUrl(areaType) : ConstUrl.getConfigBackUpUrl(areaType, count % 5));
                    count++;
                    CommonConfigService service = new Retrofit.Builder()
                            .baseUrl(url)
                            .client(HttpManager.getInstance().getConfigHttpClient())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build()
                            .create(CommonConfigService.class);

                    // user must be non-null here, because getUserId is called on it directly.
                    CommonConfigParam commonConfigParam = CommonConfigParam.wrap(context, appId, deviceId, user);
                    final String userId = user.getUserId();
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "initConfig userId: " + userId + ", State: " + mState);
                    }
                    final long time = System.currentTimeMillis();
                    service.queryConfig(commonConfigParam).subscribe(new SingleObserver<Result<JsonObject>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(Result<JsonObject> jsonObjectResult) {
                            count = 0;
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "initConfig onSuccess");
                            }
                            Log.d(TAG + "T","initConfig onSuccess");
                            onConfigFinish(context, userId, jsonObjectResult, null, deviceId, time, url);
                            // failDot also runs after every successful response, sending a config
                            // dot with the response code in addition to the one onConfigFinish
                            // sends for a non-success code.
                            failDot(jsonObjectResult, userId, deviceId, null, time, url);
                        }

                        @Override
                        public void onError(final Throwable e) {
                            Log.d(TAG + "T","initConfig onError:" + e.getMessage());
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "initConfig onError");
                            }
                            // count was incremented before the request, so the loop gives up at
                            // the 2 × 3 = 6th failed attempt outside the overseas area and at the
                            // 5 × 3 = 15th overseas. The give-up path still finishes init with the
                            // local or empty config, so waiting subscribers are released.
                            if (count >= totalUrlCount * 3) {
                                count = 0;
                                onConfigFinish(context, userId, null, e, deviceId, time, url);
                                DotParam dot = new DotParam(DotParam.ERROR, TAG, "initConfig onError", Log.getStackTraceString(e));
                                ChatCommonManager.getInstance().getDot().dot(dot);
                            } else {
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException interruptedException) {
                                    SDKLog.d(TAG,e.getMessage());
                                }
                                // The retry re-enters pollingRequestConfig, which reads the switch
                                // again and submits a new task, so a retry may run in the other
                                // branch.
                                pollingRequestConfig(context, appId, deviceId, user, areaType);
                            }
                        }
                    });
                }
            }, ChatThreadPoolManager.getInstance().getNetworkPool(), "pollingRequestConfig");
        } else {
            // In this branch the request subscribes on the io scheduler from the calling thread,
            // and a retry is posted to the main looper after 3 s instead of blocking a thread.
            int totalUrlCount;
            if (areaType == AreaType.Overseas.value()){
                totalUrlCount = 5;
            } else {
                totalUrlCount = 2;
            }
            final String url = ServerSetting.url(count % totalUrlCount == 0 ? ConstUrl.getConfigUrl(areaType) : ConstUrl.getConfigBackUpUrl(areaType, count % 5));
            count++;
            CommonConfigService service = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(HttpManager.getInstance().getConfigHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(CommonConfigService.class);

            CommonConfigParam commonConfigParam = CommonConfigParam.wrap(context, appId, deviceId, user);
            final String userId = user.getUserId();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "initConfig userId: " + userId + ", State: " + mState);
            }
            final long time = System.currentTimeMillis();
            service.queryConfig(commonConfigParam).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new SingleObserver<Result<JsonObject>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(Result<JsonObject> jsonObjectResult) {
                    count = 0;
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "initConfig onSuccess");
                    }
                    onConfigFinish(context, userId, jsonObjectResult, null, deviceId, time, url);
                    failDot(jsonObjectResult, userId, deviceId, null, time, url);
                }

                @Override
                public void onError(final Throwable e) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "initConfig onError");
                    }
                    if (count >= totalUrlCount * 3) {
                        count = 0;
                        onConfigFinish(context, userId, null, e, deviceId, time, url);
                        DotParam dot = new DotParam(DotParam.ERROR, TAG, "initConfig onError", Log.getStackTraceString(e));
                        ChatCommonManager.getInstance().getDot().dot(dot);
                    } else {
                        // The delayed retry re-enters pollingRequestConfig from the main thread;
                        // the request itself is still executed on io or on the network pool.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pollingRequestConfig(context, appId, deviceId, user, areaType);
                            }
                        }, 3000);
                    }
                }
            });
        }
    }

    /**
     * A UnicastSubject buffers values until its single observer subscribes, so a config emitted
     * here before the caller subscribes is not lost. Each call returns a new subject that gets at
     * most one value and completes only if destroy runs while it is still pending.
     */
    public Subject<JsonObject> getSubject() {
        final Subject<JsonObject> subject = UnicastSubject.create();
        synchronized (mLock) {
            if (mState == STATE_INIT) {
                subject.onNext(mConfig);
            } else {
                mPending.add(subject);
            }
        }
        return subject;
    }

    /**
     * A non-null result that is not failed and carries data is used and persisted under userId,
     * even when its code is not CODE_SUCCESS; in that case the fail flag is set and a dot is sent.
     * Anything else, such as a null result after giving up, falls back to the cached config for
     * the current user or an empty object. setConfig turns an empty object into empty switches, so
     * every lookup then answers false.
     */
    private void onConfigFinish(Context context, String userId, Result<JsonObject> result, Throwable e, String deviceId, long time, String url) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onConfigFinish userId: " + userId + ", result: " + (result == null ? "null" : result));
        }
        if (result != null && !result.isFailed() && result.getData() != null) {
            mConfig = result.getData();
            LocalConfig.restoreConfig(context, userId, JSONHelper.toJson(result.getData()));
            if (result.getCode() != Result.CODE_SUCCESS) {
                ChatCommonManager.getInstance().getConfigManager().restoreIsConfigFail(true);
                failDot(result, userId, deviceId, e, time, url);
            }else {
                ChatCommonManager.getInstance().getConfigManager().restoreIsConfigFail(false);
            }
        } else {
            JsonObject object = getLocalConfig();
            if (object != null){
                mConfig = object;
            } else {
                mConfig = new JsonObject();
            }
            ChatCommonManager.getInstance().getConfigManager().restoreIsConfigFail(true);
            failDot(result, userId, deviceId, e, time, url);
        }
        // Parsing happens before the state flips, so every subscriber woken below already sees the
        // new switches.
        setConfig(mConfig);
        // Flipping the state and draining mPending under the same lock as getSubject means each
        // subject is either queued before this flush or sees STATE_INIT and is fed directly.
        synchronized (mLock) {
            mState = STATE_INIT;
            for (Iterator<Subject<JsonObject>> iterator = mPending.iterator(); iterator.hasNext(); ) {
                Subject<JsonObject> subject = iterator.next();
                subject.onNext(mConfig);
                iterator.remove();
            }
        }
    }

    /**
     * Reports fetch details as an ERROR-level config dot: user, app and server ids, start time,
     * URL and device id. It adds the error message and code when present, and the active network
     * type and state. Failures while reading connectivity, such as a missing context, are
     * swallowed and only drop the network fields.
     */
    private void failDot(Result<JsonObject> result, String userId, String deviceId, Throwable e, long time, String url) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("appId", ChatCommonManager.getInstance().getAppId());
        if (ChatCommonManager.getInstance().getUser()!=null){
           map.put("serverId", ChatCommonManager.getInstance().getUser().getServerId());
        }
        map.put("time", time);
        map.put("domain", url);
        map.put("deviceId", deviceId);
        if (e != null) {
            map.put("message", e.getMessage());
        }
        if (result != null) {
            map.put("erroCode", result.getCode());
        }
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ChatCommonManager.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);    // 获得网络连接服务
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onReceive networkInfo: " + networkInfo);
            }
            if (networkInfo != null) {
                map.put("netType", "" + networkInfo.getType());
                map.put("netStatus", networkInfo.getState());
            }
        } catch (Exception ex) {
        }

        DotParam dot = new DotParam(DotParam.ERROR, TAG, "config", null, map);
        ChatCommonManager.getInstance().getDot().dot(dot);
    }

    /**
     * Reads the cached config for the current user, using an empty user id when none is set. The
     * accessors below key their stored values the same way, so they follow mUser, not the userId
     * of the fetch.
     */
    public JsonObject getLocalConfig() {
        UserInfo userInfo = ChatCommonManager.getInstance().getUser();
        return LocalConfig.getLocalConfig(ChatCommonManager.getInstance().getContext(), (userInfo != null ? userInfo.getUserId() : ""));
    }

    public JsonObject getLocalUserSetting() {
        UserInfo userInfo = ChatCommonManager.getInstance().getUser();
        return LocalConfig.getLocalUserSetting(ChatCommonManager.getInstance().getContext(), (userInfo != null ? userInfo.getUserId() : ""));
    }

    public boolean getIsInMorePanel() {
        UserInfo userInfo = ChatCommonManager.getInstance().getUser();
        return LocalConfig.getIsInMorePanel(ChatCommonManager.getInstance().getContext(), (userInfo != null ? userInfo.getUserId() : ""));
    }

    public void restoreIsInMorePanel(boolean isInMorePanel) {
        UserInfo userInfo = ChatCommonManager.getInstance().getUser();
        LocalConfig.restoreIsInMorePanel(ChatCommonManager.getInstance().getContext(), (userInfo != null ? userInfo.getUserId() : ""), isInMorePanel);
    }

    public boolean getIsConfigFail() {
        UserInfo userInfo = ChatCommonManager.getInstance().getUser();
        return LocalConfig.getIsConfigFail(ChatCommonManager.getInstance().getContext(), (userInfo != null ? userInfo.getUserId() : ""));
    }

    public void restoreIsConfigFail(boolean isConfigFail) {
        UserInfo userInfo = ChatCommonManager.getInstance().getUser();
        LocalConfig.restoreIsConfigFail(ChatCommonManager.getInstance().getContext(), (userInfo != null ? userInfo.getUserId() : ""), isConfigFail);
    }

    public boolean getIsHistoryFail() {
        UserInfo userInfo = ChatCommonManager.getInstance().getUser();
        return LocalConfig.getIsHistoryFail(ChatCommonManager.getInstance().getContext(), (userInfo != null ? userInfo.getUserId() : ""));
    }

    public void restoreIsHistoryFail(boolean isHistoryFail) {
        UserInfo userInfo = ChatCommonManager.getInstance().getUser();
        LocalConfig.restoreIsHistoryFail(ChatCommonManager.getInstance().getContext(), (userInfo != null ? userInfo.getUserId() : ""), isHistoryFail);
    }


    public String getChannelIdByChannelType(String channelType) {
        UserInfo userInfo = ChatCommonManager.getInstance().getUser();
        return LocalConfig.getChannelIdByChannelType(ChatCommonManager.getInstance().getContext(), (userInfo != null ? userInfo.getUserId() : ""), channelType);
    }

    public void restoreChannelIdByChannelType(String channelType, String channelId) {
        UserInfo userInfo = ChatCommonManager.getInstance().getUser();
        LocalConfig.restoreChannelIdByChannelType(ChatCommonManager.getInstance().getContext(), (userInfo != null ? userInfo.getUserId() : ""), channelType, channelId);
    }

    /**
     * Gson shape of the config's common object: globalConfig, the switch map and uiConfig.
     */
    public static class Entry {
        @SerializedName( "globalConfig" )
        public CommonConfig mConfig;

        @SerializedName("switch")
        public Map<String, Boolean> mSwitch;

        @SerializedName( "uiConfig" )
        public JsonObject mUIConfig;
    }

    /**
     * Loads from the local cache when nothing has been parsed yet, such as before the first fetch
     * ends or after destroy.
     */
    public CommonConfig getCommonConfig() {
        if (mCommonConfig == null) {
            initLocalConfig();
        }
        return mCommonConfig;
    }

    /**
     * Returns the stored value for key, or false for an empty key, a missing key or any exception.
     * A null switch map or a null value makes the lookup throw; this is caught, reported as a dot
     * and answered with false.
     */
    public boolean isEnable(String key) {
        try {
            if (TextUtils.isEmpty(key)) {
                return false;
            }
            if (mCommonSwitch == null) {
                initLocalConfig();
            }
            if (mCommonSwitch.containsKey(key)) {
                return mCommonSwitch.get(key);
            }
        } catch (Exception e) {
            DotParam dot = new DotParam(DotParam.ERROR, TAG, "get switch err: ", Log.getStackTraceString(e));
            ChatCommonManager.getInstance().getDot().dot(dot);
        }
        return false;
    }

    /**
     * Same lookup as isEnable: true means the named switch is on. A missing key reads as false, so
     * code guarded by a *_disable key runs unless the server sets that key to true.
     */
    public boolean isDisable(String key) {
        try {
            if (TextUtils.isEmpty(key)) {
                return false;
            }
            if (mCommonSwitch == null) {
                initLocalConfig();
            }
            if (mCommonSwitch.containsKey(key)) {
                return mCommonSwitch.get(key);
            }
        } catch (Exception e) {
            DotParam dot = new DotParam(DotParam.ERROR, TAG, "get switch err: ", Log.getStackTraceString(e));
            ChatCommonManager.getInstance().getDot().dot(dot);
        }
        return false;
    }


    private void initLocalConfig() {
        JsonObject config = getLocalConfig();
        setConfig(config);
    }

    /**
     * A config with a common object is parsed into Entry, whose absent fields stay null. Any other
     * input yields an empty CommonConfig and an empty switch map.
     */
    private void setConfig(JsonObject config) {
        if (config != null && config.has("common")) {
            CommonConfigManager.Entry entry = JSONHelper.fromJson(config.get("common"), CommonConfigManager.Entry.class);

            mCommonConfig = entry.mConfig;

            mCommonSwitch = entry.mSwitch;
        } else {
            mCommonConfig = new CommonConfig();
            mCommonSwitch = new HashMap<>();
        }

        // DestroyedUserManager receives the mConfig field, not the config argument. When reached
        // through initLocalConfig, it therefore gets the last fetched object or null.
        DestroyedUserManager manager = DestroyedUserManager.getInstance();
        manager.setConfig(mConfig, mAreaType);
        if (mCommonConfig != null) {
            EClientHeaderFilter.getInstance().addAllowedUrl(mCommonConfig.getHttpUrl(mAreaType));
        }
    }

    /**
     * Returns to not-initialized so the next initConfig fetches again, completes pending subjects
     * without a value and drops the parsed config. The next switch lookup reloads from local
     * storage, and count is left as it was.
     */
    public void destroy() {
        synchronized (mLock) {
            mState = STATE_NOT_INIT;
            for (Iterator<Subject<JsonObject>> iterator = mPending.iterator(); iterator.hasNext(); ) {
                Subject<JsonObject> subject = iterator.next();
                subject.onComplete();
                iterator.remove();
            }
        }
        mCommonConfig = null;
        mCommonSwitch = null;
        mConfig = null;
    }
}
