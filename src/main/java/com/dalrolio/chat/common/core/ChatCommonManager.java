/*
 * Keeps the process-wide state of the chat SDK in one lazily created singleton. That state is the
 * context, app id, device id, user and area type given to init, plus one config manager, one
 * transport and one login manager that shares that transport. init stores the state, passes it to
 * the HTTP header store, logs an init line and starts the common config fetch. When the config
 * manager emits, tryLogin either connects the transport or logs in over it. destroy shuts the
 * helpers down and clears the identity fields, so init must run again before another login.
 */
package com.dalrolio.chat.common.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dalrolio.chat.common.core.config.CommonConfigManager;
import com.dalrolio.chat.common.core.login.LoginManager;
import com.dalrolio.chat.common.core.transport.ChatTransportV2;
import com.dalrolio.chat.common.core.transport.Transport;
import com.dalrolio.chat.common.dot.DotApi;
import com.dalrolio.chat.common.dot.DotParam;
import com.dalrolio.chat.common.dot.impl.DotApiImpl;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.http.header.EClientHeaderStore;
import com.dalrolio.chat.log.LogUtils;
import com.dalrolio.chat.log.SDKLog;
import com.google.gson.JsonObject;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * desc: ChatCommonManager，只初始化公共的
 */
public class ChatCommonManager {
    private static final String TAG = "ChatCommonManager";
    private static class Instance {
        /**
         * The JVM initializes this holder on the first getInstance call, so the instance is built
         * lazily and only once, without explicit locking.
         */
        public static final ChatCommonManager instance = new ChatCommonManager();
    }

    public static ChatCommonManager getInstance() {
        return Instance.instance;
    }

    private ChatCommonManager() {
    }

    private Activity mActivity;
    private Context mContext;
    private String mAppId;
    private UserInfo mUser;
    private String mDeviceId;
    private boolean mPauseStatus = false;
    private int areaType;
    private final CommonConfigManager mConfigManager = new CommonConfigManager();
    private final Transport mTransport = new ChatTransportV2();
    /**
     * Must stay below mTransport: field initializers run top to bottom, so moving this line up
     * would hand LoginManager a null transport.
     */
    private final LoginManager mLoginManager = new LoginManager(mTransport);

    public void init(Activity activity, String appId, String deviceId, UserInfo user, int areaType) {
        init(activity, appId, deviceId, user, areaType, "");
    }

    public void init(Activity activity, String appId, String deviceId, UserInfo user, int areaType, String module) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
        // An empty appId keeps the previously stored one, though the raw value still reaches the
        // header store and the init log below.
        if (!TextUtils.isEmpty(appId)) {
            mAppId = appId;
        }
        mDeviceId = deviceId;
        mUser = user;
        this.areaType = areaType;

        EClientHeaderStore.getInstance().onInit(appId, deviceId, user, module);

        // Created at most once per process; later init calls with another areaType keep the first
        // instance.
        if (mDotApi == null) {
            mDotApi = new DotApiImpl(areaType);
        }
        dotInitEvent(appId,deviceId,user,areaType,module);
        mTransport.setAreaType(areaType);
        initConfig(mContext, appId, deviceId, user, areaType);
    }

    /**
     * Any exception, for example toString on a null user, is swallowed so that logging cannot
     * abort init; an empty module is logged as CommonWs.
     */
    private void dotInitEvent(final String appId, final String deviceId, final UserInfo userInfo, final int areaType, String module) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("userParam",userInfo.toString());
            map.put("appId",appId);
            map.put("deviceId",deviceId);
            map.put("areaType", String.valueOf(areaType));
            map.put("module",TextUtils.isEmpty(module) ? "CommonWs" : module);
            map.put("pid", String.valueOf(Thread.currentThread().getId()));

            DotParam dotParam = new DotParam(DotParam.DEBUG, TAG,"初始化开始","",map);
            LogUtils.writeLog(mContext, dotParam.toString());
        } catch (Exception e) {

        }
    }

    /**
     * 无 activity 的初始化，activity 为 null
     */
    @Deprecated
    public void init(Context context, String appId, String deviceId, UserInfo user, int serverType){
        // Unlike the Activity overload, this clears mActivity, skips the init log and
        // transport.setAreaType, and leaves the areaType field unset. serverType is passed to the
        // config fetch as the area type.
        mActivity = null;
        mContext = context;
        if (!TextUtils.isEmpty(appId)) {
            mAppId = appId;
        }
        mDeviceId = deviceId;
        mUser = user;
        EClientHeaderStore.getInstance().onInit(appId, deviceId, user, "");
        initConfig(mContext, appId, deviceId, user, serverType);
    }

    public void onApplicationPause(boolean pausestatus) {
        mPauseStatus = pausestatus;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mContext;
    }

    public String getAppId() {
        return mAppId;
    }

    public UserInfo getUser() {
        return mUser;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public boolean isPauseStatus() {
        return mPauseStatus;
    }

    public CommonConfigManager getConfigManager() {
        return mConfigManager;
    }

    public Transport getTransport() {
        return mTransport;
    }

    public LoginManager getLoginManager() {
        return mLoginManager;
    }

    private DotApi mDotApi;

    public DotApi getDot() {
        // Returns null when no instance exists yet and the
        // android_picture_dot_crash_bugfix_disable switch is on. Reading that switch may first
        // load the cached config from local storage.
        if (mDotApi == null && !getInstance().getConfigManager().isDisable("android_picture_dot_crash_bugfix_disable")) {
            mDotApi = new DotApiImpl(areaType);
        }
        return mDotApi;
    }

    /**
     * Runs each time the config manager emits. A disconnected transport is only told to connect; a
     * connected one logs in unless android_new_login_enable is on. mUser must be non-null on the
     * login path, since getUserId is called on it directly.
     */
    public void tryLogin() {
        if (mTransport.isConnected()) {
            if (mConfigManager.isEnable("android_new_login_enable")) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "new login, ignore");
                }
            } else {
                mLoginManager.login(mAppId, mUser.getUserId(), mUser.getServerId());
            }
        } else {
            mTransport.connect();
        }
    }

    /**
     * 拉取公共配置，配置就绪后尝试登录
     */
    private void initConfig(Context context, String appId, String deviceId, UserInfo user, int areaType) {
        mTransport.init(context);
        // The fetch and its subscription start only while the config manager is not initialized,
        // so repeated init calls during or after a fetch wire tryLogin up only once per config
        // cycle.
        if (mConfigManager.isNotInit()) {
            mConfigManager.initConfig(context, appId, deviceId, user, areaType);
            mConfigManager.getSubject().subscribeOn(Schedulers.io()).subscribe(new Consumer<JsonObject>() {
                @Override
                public void accept(JsonObject jsonObject) throws Exception {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "initConfig , chatCommon tryLogin");
                    }
                    tryLogin();
                }
            });
        } else {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "initConfig is initing");
            }
        }
    }

    public void updateUser(UserInfo user) {
        if (user != null) {
            mUser = user;
        }
        EClientHeaderStore.getInstance().applyUser(user);
    }

    public void setClientVersion(String clientVersion) {
        EClientHeaderStore.getInstance().setClientVersionOverride(clientVersion);
    }

    public void setAccountLevel(String accountLevel) {
        EClientHeaderStore.getInstance().setAccountLevel(accountLevel);
    }

    public void destroy() {
        if (mConfigManager != null) {
            mConfigManager.destroy();
        }
        if (mTransport != null) {
            mTransport.closeClient();
        }
        // This switch is read after mConfigManager.destroy() has cleared the cached switches, so
        // isDisable reloads them from local storage for the user still held in mUser. Clearing
        // mUser first would make that lookup use an empty user id.
        if (!getInstance().getConfigManager().isDisable("android_fix_switch_account_loss_chat_history")) {
            if (mLoginManager != null) {
                mLoginManager.destroy();
            }
        }
        // mActivity, mContext and areaType survive destroy, so getContext still answers
        // afterwards.
        mAppId = null;
        mDeviceId = null;
        mUser = null;
        EClientHeaderStore.getInstance().clearUserContext();
    }
}
