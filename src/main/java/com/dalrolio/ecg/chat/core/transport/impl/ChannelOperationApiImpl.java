/*
 * Sends channel-level requests through ChatTransportManager: setting a last time point for
 * deletion, marking read, pinning a message and cancelling a pin. Each method stamps its request
 * with TimeManager's current time and attaches an observer that only debug-logs the server reply,
 * so callers get no result back. For the three channel-id methods, an empty channelId or a null
 * channelType makes the call a silent no-op. topMsg checks only for a null message.
 */
package com.dalrolio.ecg.chat.core.transport.impl;

import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserverImpl;
import com.dalrolio.ecg.chat.core.transport.channel.ChannelOperationApi;
import com.dalrolio.ecg.chat.core.transport.model.ChannelDeleteParam;
import com.dalrolio.ecg.chat.core.transport.model.ChannelOperationParam;
import com.dalrolio.ecg.chat.core.transport.model.TopMsgParam;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import java.util.Map;

public class ChannelOperationApiImpl implements ChannelOperationApi {

    private static final String TAG = "ChannelOperationApiImpl";

    @Override
    public void delete(String channelId, ChannelType channelType) {

        // Both checks are needed because the param is built from channelType.value(), which would
        // fail on null.
        if (TextUtils.isEmpty(channelId) || channelType == null) {
            return;
        }

        // Deletion goes out as the chat.sdkSetLastTimePoint command with the channel id and the
        // numeric type.
        ChannelDeleteParam param = new ChannelDeleteParam(channelId, channelType.value());
        long sendTime = TimeManager.getInstance().getCurrentTimeMS();
        ChatTransportManager.getInstance().sendChatMessage("chat.sdkSetLastTimePoint", sendTime, param, new ChatTransportObserverImpl() {

            @Override
            public void onReceiveServerData(Map<String, Object> serverData) {
                // The reply is only logged, and only when debug logging is on, so an error from
                // the server is silently dropped.
                if (SDKLog.isDebugLoggable())
                    SDKLog.d(TAG, "serverData------------" + serverData);
            }
        });
    }

    @Override
    public void markAsRead(String channelId, ChannelType channelType) {
        if (TextUtils.isEmpty(channelId) || channelType == null) {
            return;
        }

        // Marking read is sent as chat.sdkSetHasReadTimePoint, stamped with the sendTime below.
        ChannelOperationParam param = new ChannelOperationParam(channelId, channelType.value());
        long sendTime = TimeManager.getInstance().getCurrentTimeMS();
        ChatTransportManager.getInstance().sendChatMessage("chat.sdkSetHasReadTimePoint", sendTime, param, new ChatTransportObserverImpl() {

            @Override
            public void onReceiveServerData(Map<String, Object> serverData) {
                if (SDKLog.isDebugLoggable())
                    SDKLog.d(TAG, "serverData------------" + serverData);
            }
        });
    }

    @Override
    public void cannelTopMsg(String serverUUid, String channelId, ChannelType channelType) {
        // Only channelId and channelType are checked; serverUUid goes into TopMsgParam as given,
        // even if null or empty.
        if (TextUtils.isEmpty(channelId) || channelType == null) {
            return;
        }

        TopMsgParam param = new TopMsgParam(channelId, serverUUid, channelType.value());
        long sendTime = TimeManager.getInstance().getCurrentTimeMS();
        ChatTransportManager.getInstance().sendChatMessage("chat.cancelTopMsg", sendTime, param, new ChatTransportObserverImpl() {

            @Override
            public void onReceiveServerData(Map<String, Object> serverData) {
                if (SDKLog.isDebugLoggable())
                    SDKLog.d(TAG, "serverData------------" + serverData);
            }
        });
    }

    @Override
    public void topMsg(MessageInfo messageInfo, final boolean isReceive) {
        if (messageInfo == null) {
            return;
        }

        long sendTime = TimeManager.getInstance().getCurrentTimeMS();
        // The switch picks the transport path. sendChatMessageNew also receives isReceive, while
        // the older sendChatMessage does not, so isReceive has an effect only when the switch is
        // on.
        if (SwitchManager.get().isSendChatMsgNewEnable()) {
            ChatTransportManager.getInstance().sendChatMessageNew("chat.topMsg", sendTime, messageInfo, isReceive, new ChatTransportObserverImpl() {
                @Override
                public void onReceiveServerData(Map<String, Object> serverData) {
                    if (SDKLog.isDebugLoggable())
                        SDKLog.d(TAG, "serverData------------" + serverData);
                }
            });

        } else {
            // The whole MessageInfo is the request payload here, with no separate param object.
            ChatTransportManager.getInstance().sendChatMessage("chat.topMsg", sendTime, messageInfo, new ChatTransportObserverImpl() {

                @Override
                public void onReceiveServerData(Map<String, Object> serverData) {
                    if (SDKLog.isDebugLoggable())
                        SDKLog.d(TAG, "serverData------------" + serverData);
                }

            });
        }
    }
}
