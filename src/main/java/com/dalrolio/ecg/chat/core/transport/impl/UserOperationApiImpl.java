/*
 * Sends the user-profile update to the server, either as a hand-built JSON request or through
 * ChatTransportManager's usual path, chosen by a switch. The hand-built form replaces the
 * serialized extra string with its parsed JSON object. If building it fails, the usual path is
 * used instead. On a server reply, the shared observer refreshes pinned community posts for that
 * user when the community switch is on.
 */
package com.dalrolio.ecg.chat.core.transport.impl;

import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.model.ChatCmd;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.community.CommunityManager;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverWrapper;
import com.dalrolio.ecg.chat.core.transport.user.UserOperationApi;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

public class UserOperationApiImpl implements UserOperationApi {

    private static final String TAG = "UserOperationApiImpl";

    @Override
    public void updateUser(final UserInfo userInfo) {
        if (SDKLog.isDebugLoggable())
            SDKLog.d(TAG, "updateUser: " + userInfo);
        long sendTime = TimeManager.getInstance().getCurrentTimeMS();

        ChatTransportObserverImpl observer = new ChatTransportObserverImpl() {
            @Override
            public void onReceiveServerData(Map<String, Object> serverData) {
                // The switch is read when the reply arrives, not when the request is sent.
                if (SwitchManager.get().isAllianceCommunityEnable()) {
                    // 更新联盟板的置顶用户信息
                    CommunityManager.getInstance().handlePinnedPostOnUpdateUser(userInfo);
                }
            }
        };
        if (SwitchManager.get().isAndroidUpdateUserInfoOptEnable()) {
            JSONObject cmdJson = buildUpdateUserCmdJson("user.sdkSetUserInfo", userInfo, sendTime);
            // params is added only after the extra parsing succeeds, so its absence means building
            // failed, and the usual path serializes UserInfo itself.
            if (!cmdJson.has("params")) {
                ChatTransportManager.getInstance().sendChatMessage("user.sdkSetUserInfo", sendTime, userInfo, observer);
                return;
            }
            String params = cmdJson.toString();
            if (SDKLog.isDebugLoggable())
                SDKLog.d(TAG, "sendChatMessage 参数:" + params);

            // The wrapper lets the raw-string send report back to the same observer as the other
            // path.
            ChatCommonManager.getInstance().getTransport().sendMessage(params, new ChatTransportObserverWrapper(observer));

        } else {
            ChatTransportManager.getInstance().sendChatMessage("user.sdkSetUserInfo", sendTime, userInfo, observer);
        }

    }

    private JSONObject buildUpdateUserCmdJson(String cmd, UserInfo userInfo, long sendTime) {
        // The request id is generated before the try, so a build failure still consumes one.
        String requestId = ChatCmd.generateRequestId();

        JSONObject json = new JSONObject();
        try {
            json.put("cmd", cmd);
            String jsonStr = new Gson().toJson(userInfo);

            // Gson's output is reparsed into an org.json object so that fields can be removed and
            // replaced.
            JSONObject paramsJson = new JSONObject(jsonStr);
            if (paramsJson.has("extraStr")) {
                paramsJson.remove("extraStr");
            }

            if (paramsJson.has("extra")) {
                paramsJson.remove("extra");
            }

            // An empty extra (the game may pass "") is an empty object. Other text that is not a
            // JSON object is swallowed, and the returned object holds only "cmd".
            paramsJson.put("extra", TextUtils.isEmpty(userInfo.getExtraStr()) ? new JSONObject() : new JSONObject(userInfo.getExtraStr()));
            json.put("params", paramsJson);
            json.put("requestId", requestId);
            json.put("sendTime", sendTime);

        } catch (Exception ignored) {
        }

        return json;
    }
}
