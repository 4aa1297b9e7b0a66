/*
 * Bridges a Unity caller to the shared chat long connection: static entry points forward to one
 * lazily created manager, which starts or tears down ChatCommonManager and reports results through
 * a single WsNotificationObserverImpl. Init binds a Unity callback to the observer, builds the
 * user profile, starts the connection and relays login outcomes as "succ" or "fail". Close
 * destroys the connection once init has been called. Incoming messages reach the same observer
 * through the WsMessageHandler registered when the manager is built.
 */
package com.dalrolio.wscommon;

import android.app.Activity;

import com.bean.AreaType;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.login.LoginListener;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.common.unity.UnityFunCall;
import com.dalrolio.chat.common.unity.UnityFunManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.wscommon.handler.WsMessageHandler;

/**
 * 公共长连接管理类
 */
public class CommonWsManager {
    private final static String TAG = "CommonWsManager";

    public static CommonWsManager getInstance() {
        return CommonWsManager.Instance.instance;
    }

    /**
     * The JVM creates the instance on the first getInstance call, and class initialization makes
     * that creation happen only once, even across threads.
     */
    private static class Instance {
        public static CommonWsManager instance = new CommonWsManager();
    }

    private CommonWsManager() {
        // Runs once per process, because the constructor is only reached through the holder, so
        // the handler is registered a single time.
        ChatCommonManager.getInstance().getTransport().registerMessageHandler(new WsMessageHandler());
    }

    //外部接口，初始化公共长连接
    public static void initCommonWs(Activity context, String clientID, String clientSecret, int clientType, long userId,
                                    String signature, int worldId, int loginMethod, int vipLevel, String autographSign,
                                    String autographImgName, String autographImgID) {
        CommonWsManager.getInstance().initCommonWsImpl(context, clientID, clientSecret, clientType, userId, signature,
                worldId, loginMethod, vipLevel, autographSign, autographImgName, autographImgID);
    }

    //外部接口，关闭公共长连接
    public static void closeCommonWs() {
        CommonWsManager.getInstance().closeCommonWsImpl();
    }

    private boolean mInited = false;//是否已初始化长连接
    private long mCurrentRoleId;//当前使用的角色id
    private final UnityFunManager mUnityManager = new UnityFunManager();
    private final WsNotificationObserverImpl mObserver = new WsNotificationObserverImpl();//观察者模式

    //初始化公共长连接的实现方法
    void initCommonWsImpl(Activity context, String clientID, String clientSecret, int clientType, long userId,
                          String signature, int worldId, int loginMethod, int vipLevel, String autographSign,
                          String autographImgName, String autographImgID) {
        try {
            // Both fields are set before any call that can throw, so mInited stays true even when
            // init then fails, and a later close still calls destroy.
            mCurrentRoleId = userId;
            mInited = true;
            //注册到unity的回调函数
            UnityFunCall unityFunCall = mUnityManager.register(autographImgID);
            // The callback is handed to the observer before the connection starts, so results from
            // the later steps, including the catch block's "fail", can reach Unity.
            mObserver.initUnityFunCall(unityFunCall);
            UserInfo usr = new UserInfo(String.valueOf(userId), "", "",
                    -1L, clientType, loginMethod,
                    autographSign, vipLevel, signature, "", worldId, autographImgName);
            //初始化公共长连接
            ChatCommonManager.getInstance().init(context, clientID, clientSecret, usr, AreaType.Overseas.value());
            //如果已登录，直接通知结果
            if (ChatCommonManager.getInstance().getLoginManager().isLogin()) {
                // Reports success at once, so Unity gets a result even when the login had already
                // completed before this call.
                mObserver.notifyLoginResult("succ");
            }
            //设置客户端登录监听事件，返回登录结果给unity
            ChatCommonManager.getInstance().getLoginManager().registerListener(new LoginListener() {
                @Override
                public void onLoginSuccess() {
                    mObserver.notifyLoginResult("succ");
                }

                @Override
                public void onLoginFailed() {
                    mObserver.notifyLoginResult("fail");
                }
            });
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "initCommonWsImpl err:" + e);
            }
            mObserver.notifyLoginResult("fail");
        }
    }

    //关闭公共长连接的实现方法
    void closeCommonWsImpl() {
        try {
            // mInited is not cleared here, so after one init each close call reaches destroy and
            // reports again.
            if (mInited) {
                ChatCommonManager.getInstance().destroy();
                mObserver.notifyCloseResult("succ");
            }
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "closeCommonWsImpl err:" + e);
            }
            mObserver.notifyCloseResult("fail");
        }
    }

    public WsNotificationObserverImpl getObserver() {
        return mObserver;
    }
}
