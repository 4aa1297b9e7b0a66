/*
 * Turns chat-side events into calls on the Unity game layer: each interface method packs its
 * arguments into a plain string or a small JSON object and passes it, with a function name, to a
 * UnityFunCallWrapper built in the constructor. The function name is read from the call stack by
 * getMethodName, so the game is addressed by the Java method's own name, and renaming an interface
 * method changes what the game receives. Void notifications go through callVoidFun and the two
 * dialog getters go through callStringFun. Every method catches and logs its own exceptions, so
 * callers never see a failure, and the getters return an empty string instead.
 */
package com.dalrolio.chat.unity.comm.impl;

import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.ECKClickExtraInfo;
import com.dalrolio.chat.common.model.SDKParams;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityFunAPI;
import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.chat.utils.Base64Utils;

import org.json.JSONObject;

public class UnityFunAPIImpl implements UnityFunAPI {
    private static final String TAG = "UnityFunAPIImpl";

    /**
     * Assigned only in the constructor, and always to the wrapper rather than the raw UnityFunCall
     * passed in, so every call gets the wrapper's empty-name and null checks and its thread
     * handling.
     */
    private UnityFunCall mFunCall;

    public UnityFunAPIImpl(UnityFunCall unityFunCall) {
        super();
        mFunCall = new UnityFunCallWrapper(unityFunCall);
    }

    @Override
    public void showPlayer(String userId) {
        try {
            // getMethodName must be called directly in this method body; here it yields
            // "showPlayer", which becomes the Unity function name.
            mFunCall.callVoidFun(getMethodName(), userId);
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyCurrentChatTab err:", e);
        }
    }

    @Override
    public void notifyLastMessage(String message) {
        try {
            mFunCall.callVoidFun(getMethodName(), message);
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyCurrentChatTab err:", e);
        }
    }

    @Override
    public void specialMessageClick(String clickParam, ECKClickExtraInfo eckClickExtraInfo) {
        try {
            JSONObject jsonObject = new JSONObject();
            // A null clickParam leaves the key out, because org.json's put removes a key whose
            // value is null.
            jsonObject.put("clickParam", clickParam);
            if (eckClickExtraInfo != null) {
                jsonObject.put("fromServerId", eckClickExtraInfo.getFromServerId());
                SDKParams sdkParams = eckClickExtraInfo.getSdkParams();
                // Channel info is sent only as a pair: a channelType of 0 or an empty channelId
                // omits both keys, e.g. type 3 with id "" sends neither.
                if (eckClickExtraInfo.getChannelType() != 0 && !TextUtils.isEmpty(eckClickExtraInfo.getChannelId())) {
                    jsonObject.put("channelType", eckClickExtraInfo.getChannelType());
                    jsonObject.put("channelId", eckClickExtraInfo.getChannelId());
                }
                if (sdkParams != null) {
                    // The SDK parameters travel as Base64 of their JSON text, encoded with the
                    // platform default charset by getBytes(); an empty serialization leaves the
                    // key out.
                    String sdkParamsJson = JSONHelper.toJson(sdkParams);
                    if (!TextUtils.isEmpty(sdkParamsJson)) {
                        jsonObject.put("sdkParams", Base64Utils.base64encode(sdkParamsJson.getBytes()));
                    }
                }
            }
            mFunCall.callVoidFun(getMethodName(), jsonObject.toString());
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyCurrentChatTab err:", e);
        }
    }

    @Override
    public void chatNotifyGame(String methodName, String params) {
        try {
            // Uses the same keys as specialMessageClick, filled with neutral defaults ("" and 0).
            // params goes in unchanged, without the Base64 step, and the target is the
            // caller-supplied methodName rather than a stack-derived one, so an empty methodName
            // makes the wrapper send nothing.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("clickParam", "");
            jsonObject.put("fromServerId", 0);
            jsonObject.put("channelType", 0);
            jsonObject.put("channelId", "");
            jsonObject.put("sdkParams", params);
            mFunCall.callVoidFun(methodName, jsonObject.toString());
        } catch (Exception e) {
            SDKLog.e(TAG, "chatNotifyGame err:", e);
        }
    }

    @Override
    public String getDialogFromGame(String dialogId) {
        try {
            // The result comes straight from the wrapper: "" for an empty name or a failure there,
            // and null if a call from a non-main thread gets no answer within one second.
            return mFunCall.callStringFun(getMethodName(), dialogId);
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyCurrentChatTab err:", e);
        }
        return "";
    }

    @Override
    public String getDialogFromGameXml(String xmlId) {
        try {
            return mFunCall.callStringFun(getMethodName(), xmlId);
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyCurrentChatTab err:", e);
        }
        return "";
    }

    @Override
    public void joinAlliance() {
        try {
            mFunCall.callVoidFun(getMethodName());
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyCurrentChatTab err:", e);
        }
    }

    @Override
    public void notifyChatInitFinish() {
        try {
            if (SDKLog.isDebugLoggable()) {
                // getMethodName runs twice here, and both calls resolve to "notifyChatInitFinish"
                // because each is made directly from this method.
                SDKLog.d(TAG, "notifyChatInitFinish----------" + getMethodName());
            }
            mFunCall.callVoidFun(getMethodName());
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyCurrentChatTab err:", e);
        }
    }

    @Override
    public void notifyCurrentChatTab(int chatTab, String channelId, int channelType) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("chatTab", chatTab);
            // A null channelId is dropped from the JSON rather than sent as null, so the game may
            // see only chatTab and channelType.
            jsonObject.put("channelId", channelId);
            jsonObject.put("channelType", channelType);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, jsonObject.toString());
            }
            mFunCall.callVoidFun(getMethodName(), jsonObject.toString());
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyCurrentChatTab err:", e);
        }
    }

    @Override
    public void notifyBanEndTime(long banEndTime) {
        try {
            // Sent as decimal text, e.g. 1234567890L becomes "1234567890".
            mFunCall.callVoidFun(getMethodName(), String.valueOf(banEndTime));
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyBanEndTime err:", e);
        }
    }

    @Override
    public void notifyRoomJoin(String channelId, int channelType) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channelId", channelId);
            jsonObject.put("channelType", channelType);
            mFunCall.callVoidFun(getMethodName(), jsonObject.toString());
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyJoinRoom err:", e);
        }
    }

    @Override
    public void notifyRoomQuit(String channelId, int channelType) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channelId", channelId);
            jsonObject.put("channelType", channelType);
            mFunCall.callVoidFun(getMethodName(), jsonObject.toString());
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyRoomQuit err:", e);
        }
    }

    @Override
    public void notifyChatTip(String json) {
        try {
            mFunCall.callVoidFun(getMethodName(), json);
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyChatTip err:", e);
        }
    }

    @Override
    public void notifyChatUIStatus(boolean open) {
        try {
            // The game receives the string "true" or "false".
            mFunCall.callVoidFun(getMethodName(), String.valueOf(open));
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyChatUIStatus err:", e);
        }
    }

    @Override
    public void notifyChatUIStatusNew(int chatUIStatus, float radio) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("chatUIStatus", chatUIStatus);
            // The float is widened to double by JSONObject.put, so 0.5f appears as 0.5 but 0.1f
            // appears as 0.10000000149011612.
            jsonObject.put("radio", radio);
            mFunCall.callVoidFun(getMethodName(), jsonObject.toString());
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyChatUIStatus err:", e);
        }
    }

    @Override
    public void notifyPauseGameSound() {
        try {
            mFunCall.callVoidFun(getMethodName());
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyPauseGameSound err:", e);
        }
    }

    @Override
    public void notifyRestoreGameSound() {
        try {
            mFunCall.callVoidFun(getMethodName());
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyRestoreGameSound err:", e);
        }
    }

    @Override
    public void showGameUI(int type, String param) {
        try {
            JSONObject jsonObject = new JSONObject();
            // type takes the interface's GAME_UI_TYPE values, e.g. 1 for GAME_UI_TYPE_MONTH_CARD.
            // param is embedded as a string value, so any JSON text in it arrives quoted and
            // escaped rather than as a nested object.
            jsonObject.put("type", type);
            jsonObject.put("param", param);
            mFunCall.callVoidFun(getMethodName(), jsonObject.toString());
        } catch (Exception e) {
            SDKLog.e(TAG, "showGameUI err:", e);
        }
    }

    @Override
    public void onChatSendRedEnvelope(String eckChatInfoMap) {
        try {
            // eckChatInfoMap is forwarded as-is, with no parsing or checking here.
            mFunCall.callVoidFun(getMethodName(), eckChatInfoMap);
        } catch (Exception e) {
            SDKLog.e(TAG, "onChatSendRedEnvelope err:", e);
        }
    }

    @Override
    public void onPlayerSelectChatChannel(String eckChatInfoMap) {
        try {
            mFunCall.callVoidFun(getMethodName(), eckChatInfoMap);
        } catch (Exception e) {
            SDKLog.e(TAG, "onPlayerSelectChatChannel err:", e);
        }
    }


    @Override
    public void updateChannelTypeList(String channelTypeList) {
        try {
            mFunCall.callVoidFun(getMethodName(), channelTypeList);
        } catch (Exception e) {
            SDKLog.e(TAG, "onPlayerSelectChatChannel err:", e);
        }
    }

    @Override
    public void queryDynamicEmojiState() {
        try {
            mFunCall.callVoidFun(getMethodName());
        } catch (Exception e) {
            SDKLog.e(TAG, "queryDynamicEmojiState err:", e);
        }
    }

    // 通过调用栈取得调用者的方法名，作为Unity端的方法名
    private String getMethodName() {
        try {
            // The frame after this method's own is the public method that called it; the frames
            // before it differ (ART adds VMStack's, a JVM does not). Calling it from a nested
            // helper or an anonymous class still sends that helper's name.
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            for (int i = 0; i < stack.length - 1; i++) {
                if ("getMethodName".equals(stack[i].getMethodName())) {
                    return stack[i + 1].getMethodName();
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getMethodName-e:" + e.getMessage());
        }
        // An empty name makes the wrapper's callVoidFun and callStringFun return early, so a
        // failed lookup sends nothing and the dialog getters yield "".
        return "";
    }
}
