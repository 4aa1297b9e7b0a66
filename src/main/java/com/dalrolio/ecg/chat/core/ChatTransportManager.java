/*
 * Routes chat traffic between callers and the shared websocket transport through one process-wide
 * instance. It holds a list of observers and a message handler, and passes each inbound server map
 * to every registered observer. Outbound commands are turned into JSON strings and handed to
 * ChatCommonManager's transport, with the caller's callback wrapped in a
 * ChatTransportObserverWrapper. The send paths differ only in how the payload is built: a typed
 * params object in a ChatCmd envelope, a map built field by field from a MessageInfo, or a
 * hand-built JSONObject in the deprecated send overloads. Each send path catches and logs its own
 * exceptions, so no exception escapes to the caller.
 */
package com.dalrolio.ecg.chat.core;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.model.ChatCmd;
import com.dalrolio.chat.common.core.transport.WebSocketMessageHandler;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.handler.ChatWebSocketMessageHandler;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserver;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverWrapper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class ChatTransportManager {

    private static final String TAG = "ChatTransportManager";
    /**
     * Copy-on-write, so the notify loop iterates a snapshot. An observer can add or remove
     * observers inside onReceiveServerData without a ConcurrentModificationException, and
     * registration from another thread does not disturb a dispatch in progress.
     */
    private final List<ChatTransportObserver> mObservers = new CopyOnWriteArrayList<>();
    /**
     * Created once with the manager and handed out by getHandler; it is never replaced.
     */
    private final WebSocketMessageHandler mHandler = new ChatWebSocketMessageHandler();
    /**
     * Holder-class idiom: the manager is built only when Instance is first initialized, on the
     * first call. Class initialization ensures one instance even when several threads make that
     * first call at once.
     */
    public static ChatTransportManager getInstance() {
        return Instance.instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private ChatTransportManager() {
    }

    public WebSocketMessageHandler getHandler() {
        return mHandler;
    }

    /**
     * 添加观察者
     **/
    public void addObserver(ChatTransportObserver transportObserver) {
        // Duplicate registrations are ignored, compared with equals, so an observer added twice
        // still receives each message once.
        if (!mObservers.contains(transportObserver)) {
            mObservers.add(transportObserver);
        }
    }

    /**
     * 删除观察者
     **/
    public void removeObserver(ChatTransportObserver transportObserver) {
        // Removing an observer that was never added changes nothing.
        mObservers.remove(transportObserver);
    }

    /**
     * 当有服务器数据过来时，分发给订阅者
     **/
    public void onWebSocketReceiveMessage(Map<String, Object> jsonData) {
        // Dispatch is synchronous on the caller's thread, so this returns only after every
        // observer has run.
        notifyObserversReceiveServerData(jsonData);
    }

    /**
     * 发布响应消息
     **/
    private void notifyObserversReceiveServerData(Map<String, Object> jsonData) {
        // Observers run in registration order. An exception from one is not caught here: it stops
        // the loop and propagates to the caller, so observers after it miss that message.
        for (ChatTransportObserver observer : mObservers) {
            observer.onReceiveServerData(jsonData);
        }
    }

    /**
     * 发送聊天消息
     **/
    public <T> void sendChatMessage(String cmd, long sendTime, T params, ChatTransportObserver callback) {
        try {
            // A new request id is generated for every send and carried inside the envelope.
            String requestId = ChatCmd.generateRequestId();
            // The anonymous TypeToken subclass keeps the generic type ChatCmd<Object> for
            // serialization, so params of any class T goes into one envelope shape.
            String message = JSONHelper.toJsonRequireExpose(new ChatCmd<>(requestId, cmd, sendTime, params),
                    new TypeToken<ChatCmd<Object>>() {
                    }.getType());
            // The check skips building the log string when debug logging is off.
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "sendChatMessage cmd:" + cmd + ", 参数:" + message);
            }
            // A new wrapper is made for every send, including when callback is null, as it is from
            // the three-argument overload.
            ChatCommonManager.getInstance().getTransport().sendMessage(message, new ChatTransportObserverWrapper(callback));
        } catch (Exception e) {
            // Serialization and transport failures are only logged, and this catch does not invoke
            // the callback.
            SDKLog.e(TAG, "sendChatMessage err:", e);
        }
    }

    /**
     * 发送聊天消息
     **/
    public <T> void sendChatMessageNew(String cmd, long sendTime, MessageInfo messageInfo, boolean isReceive, ChatTransportObserver callback) {
        try {
            String requestId = ChatCmd.generateRequestId();
            // Builds the params by hand instead of serializing MessageInfo. Only the keys listed
            // below are sent, and the channel id can depend on the message's direction.
            Map<String, Object> childParamMap = new HashMap<>();
            childParamMap.put("dataVersion", messageInfo.getDataVersion());
            childParamMap.put("serverTime", messageInfo.getServerTime());
            if(messageInfo.getChannelType() == ChannelType.SINGLE){
                if(isReceive){
                    childParamMap.put("channelId", messageInfo.getSenderUserId());
                }else{
                    childParamMap.put("channelId", messageInfo.getReceiverUserId());
                }
            } else{
                childParamMap.put("channelId", messageInfo.getChannelId());
            }
            // The channelType key is left out when the type is null.
            if (messageInfo.getChannelType() != null) {
                childParamMap.put("channelType", messageInfo.getChannelType().value());
            }

            childParamMap.put("localUUID", messageInfo.getLocalUUID());
            childParamMap.put("serverUUID", messageInfo.getServerUUID());
            childParamMap.put("senderUserId", messageInfo.getSenderUserId());
            childParamMap.put("receiverUserId", messageInfo.getReceiverUserId());
            childParamMap.put("senderServerId", messageInfo.getSenderServerId());
            childParamMap.put("sendLocalTime", messageInfo.getSendLocalTime());
            childParamMap.put("serverTime", messageInfo.getServerTime());
            childParamMap.put("content", messageInfo.getContent());
            childParamMap.put("gameType", messageInfo.getGameType());
            childParamMap.put("showType", messageInfo.getShowType());
            childParamMap.put("themeList", messageInfo.getThemeList());
            childParamMap.put("extra", messageInfo.getAppExtra());

            // 封装到ChatCmd对象中
            String message = JSONHelper.toJsonRequireExpose(new ChatCmd<>(requestId, cmd, sendTime, childParamMap),
                    new TypeToken<ChatCmd<Object>>() {}.getType());

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "sendChatMessage cmd:" + cmd + ", 参数:" + message);
            }
            ChatCommonManager.getInstance().getTransport().sendMessage(message, new ChatTransportObserverWrapper(callback));
        } catch (Exception e) {
            SDKLog.e(TAG, "sendChatMessage err:", e);
        }
    }

    /**
     * Fire-and-forget form that passes a null callback.
     */
    public <T> void sendChatMessage(String cmd, long sendTime, T params) {
        sendChatMessage(cmd, sendTime, params, null);
    }

    @Deprecated
    public String send(String cmd, ChatTransportObserver call) {
        return send(cmd, null, call);
    }

    @Deprecated
    public String send(String cmd, JSONObject params, ChatTransportObserver call) {
        // sendTime defaults to TimeManager's current time in milliseconds, turned into a decimal
        // string because this path takes sendTime as a String.
        return send(cmd, TimeManager.getInstance().getCurrentTimeMS() + "", params, call);
    }

    /**
     * 发送命令
     **/
    @Deprecated
    public String send(String cmd, String sendTime, JSONObject params, ChatTransportObserver callback) {
        try {
            String requestId = ChatCmd.generateRequestId();

            JSONObject jsonObject = new JSONObject();
            // Envelope keys are requestId, cmd, sendTime and params. Unlike the typed paths,
            // sendTime here is a string.
            jsonObject.put("requestId", requestId);
            jsonObject.put("cmd", cmd);
            jsonObject.put("sendTime", sendTime);
            // A null params becomes an empty object, so the params key is always present.
            if (params == null) {
                jsonObject.put("params", new JSONObject());
            } else {
                jsonObject.put("params", params);
            }

            String message = jsonObject.toString();

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "Socket发送命令:" + cmd + ", 参数:" + message);
            }

            ChatCommonManager.getInstance().getTransport().sendMessage(message, new ChatTransportObserverWrapper(callback));
        } catch (Exception e) {
            SDKLog.e(TAG, "send err:", e);
        }
        return null;
    }

    private static class Instance {
        /**
         * Built during class initialization of this holder, which getInstance triggers on its
         * first call.
         */
        private static final ChatTransportManager instance = new ChatTransportManager();
    }
}
