/*
 * Sends the login command to the chat server and, once the server replies, starts the post-login
 * work. The request is signed with MD5 over the app id, user id and a millisecond timestamp. On
 * the reply it signals that chat init has finished, records dot events, and requests history
 * messages. Only after that history request finishes does it call UserManager.init().
 */
package com.lanvetor.websocket;

import com.lanvetor.channel.ECKSynHistoryMsgManager;
import com.lanvetor.util.TimeManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.iInterface.HttpExceptionHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 向聊天服务器发送登录命令
 */
@Deprecated
public class ECKInitCommandManager {
    private static final String TAG = "ECKInitCommandManager";

    /**
     * 登录SDK服务器,登录后可以发送消息等
     */
    public static void userLogin(){
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "玩家登录聊天服务器");
        }
        // The same millisecond string is sent as the request id, as the "time" parameter and
        // inside the sign, so all three must stay equal.
        String requestId = String.valueOf(TimeManager.getInstance().getCurrentTimeMS());
        String mApp = ChatCommonManager.getInstance().getAppId();
        String mUserId = UserManager.getInstance().getCurrentUserId();

        // For app id A, user id U and time T, sign = md5(md5(A + U) + T), using plain string
        // concatenation with no separator.
        String appUserMd5 = EncryptHelper.stringMD5(mApp + mUserId);
        String sign = EncryptHelper.stringMD5(appUserMd5 + requestId);

        Map<String, Object> params = new HashMap<String, Object>();
        String cmd = "cmd.login";
        params.put("appId", mApp);
        params.put("userId", mUserId);
        params.put("time", requestId);
        params.put("sign", sign);

        // Records the login attempt with the same parameters, sign included, before the data is
        // sent.
        ChatApiManager.getInstance().getChatDotManager().dot("TAG_USER_LOGIN", new JSONObject(params));

        // The observer runs when the server answers this request id. Only the data callback is
        // handled here.
        ChatTransportManager.getInstance().sendData(cmd, requestId, params, new ECKWebSocketManagerObserver() {
            @Override
            public void onReceiveServerData(Map<String, Object> data) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "登录成功:"+data);
                }
                //登录聊天服务器成功
                UnityManager.get().getAPI().notifyChatInitFinish();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "UnityFunAPI,notifyChatInitFinish()");
                }

                Map<String, Object> map = new HashMap<>();
                map.put("init", "notifyChatInitFinish");
                ChatApiManager.getInstance().getChatDotManager().dot("TAG_NOTIFY_INIT_FINISH", new JSONObject(map));

                //拉取历史消息
                ECKSynHistoryMsgManager.getInstance().requestHistoryMsgs(new HttpExceptionHandler() {
                    @Override
                    public void finish(Exception exception) {
                        UserManager.getInstance().init();
                    }
                });
                // The reply map may be null, so the response dot is recorded only when there is
                // data to wrap in a JSONObject.
                if(data!=null){
                    ChatApiManager.getInstance().getChatDotManager().dot("TAG_USER_LOGIN_RESPONSE", new JSONObject(data));
                }
            }
        });
    }
}
