/*
 * Static helpers that ask the chat server to join or leave rooms and act on its replies. Each
 * method sends a ChatRoomCmd through ChatTransportManager with a ChatTransportObserverImpl
 * subclass; because that observer's handle returns true, the reply arrives in onReceiveServerData
 * as a map. Join replies are read for result.channelId, registered with ChannelManager as a new
 * ChannelInfoWrapper and announced to the Unity side. Global and local joins also record that id
 * in ChannelHelper. The class is marked deprecated.
 */
package com.dalrolio.ecg.chat.core.transport;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.ecg.chat.core.transport.model.ChatRoomCmd;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.language.Language;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@Deprecated
public class ChatRoomManager {

    private static final String TAG = "ChatRoomManager";

    /**
     * Sends the join command with no payload; the channel id used is whatever the server returns.
     */
    public static void joinGlobalRoom() {
        ChatTransportManager.getInstance().send(ChatRoomCmd.JOIN_GLOBAL_ROOM.value(), new ChatTransportObserverImpl() {
            @Override
            public void onReceiveServerData(Map<String,Object>serverData) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "joinGlobalRoom serverData:" + serverData);
                }
                // Expects the reply to hold a result map with a channelId string. A missing result
                // or a different type throws, and ChatTransportObserverWrapper catches and logs
                // it, so nothing is registered or announced.
                HashMap<String, Object>result = (HashMap<String, Object>)serverData.get("result");
                String channelId = (String)result.get("channelId");

                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "joinGlobalRoom channelId:" + channelId);
                }

                // Every successful reply creates and adds a fresh wrapper; how an id that
                // ChannelManager already holds is treated is decided inside ChannelManager.
                ChannelInfo channelInfo = new ChannelInfo(channelId, ChannelType.GLOBAL);
                ChannelInfoWrapper channel = new ChannelInfoWrapper(channelInfo);
                ChannelManager.getInstance().addChannelInfoWrapper(channel);

                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "UnityFunAPI,joinGlobalRoom(),channelId:" + channelId);
                }
                UnityManager.get().getAPI().notifyRoomJoin(channelId, ChannelType.GLOBAL.value());
                ChannelHelper.setGlobalChannelId(channelId);
            }
        });
    }

    /**
     * Converts the language string with Language.from and delegates.
     */
    public static void joinSpecialRoom(String language) {
        joinSpecialRoom(Language.from(language));
    }

    public static void joinSpecialRoom(Language language) {
        // Failures while building the payload or sending are logged and swallowed, so the caller
        // gets no signal.
        try {
            JSONObject obj = new JSONObject();
            obj.put("language", language);
            ChatTransportManager.getInstance().send(ChatRoomCmd.JOIN_LOCAL_ROOM.value(), obj, new ChatTransportObserverImpl() {
                @Override
                public void onReceiveServerData(Map<String,Object>serverData) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "joinSpecialRoom serverData:" + serverData);
                    }
                    HashMap<String, Object>result = (HashMap<String, Object>)serverData.get("result");
                    String channelId = (String)result.get("channelId");
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "joinSpecialRoom channelId:" + channelId);
                    }

                    ChannelInfo channelInfo = new ChannelInfo(channelId, ChannelType.LOCAL);
                    ChannelInfoWrapper channel = new ChannelInfoWrapper(channelInfo);
                    ChannelManager.getInstance().addChannelInfoWrapper(channel);
                    UnityManager.get().getAPI().notifyRoomJoin(channelId, ChannelType.LOCAL.value());
                    ChannelHelper.setLocalChannelId(channelId);
                }
            });
        } catch (Exception e) {
            SDKLog.e(TAG, "joinSpecialRoom err:", e);
        }
    }


    /**
     * Unlike the global and local joins, the caller supplies the id and type; channelType is final
     * so the callback can read it.
     */
    public static void joinRoom(String channelId,final ChannelType channelType) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("channelId", channelId);
            obj.put("channelType", channelType.value());
            ChatTransportManager.getInstance().send(ChatRoomCmd.JOIN_ROOM.value(), obj, new ChatTransportObserverImpl() {
                @Override
                public void onReceiveServerData(Map<String,Object>serverData) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "onReceiveServerData serverData:" + serverData);
                    }
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "joinSpecialRoom serverData:" + serverData);
                    }
                    HashMap<String, Object>result = (HashMap<String, Object>)serverData.get("result");
                    // The id registered is the one in the reply, not the channelId argument.
                    String _channelId = (String)result.get("channelId");
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "joinSpecialRoom channelId:" + _channelId);
                    }
                    ChannelInfo channelInfo = new ChannelInfo(_channelId, channelType);
                    ChannelInfoWrapper channel = new ChannelInfoWrapper(channelInfo);
                    ChannelManager.getInstance().addChannelInfoWrapper(channel);
                    UnityManager.get().getAPI().notifyRoomJoin(_channelId, channelType.value());
                }
            });
        } catch (Exception e) {
            SDKLog.e(TAG, "joinRoom err:", e);
        }
    }

    /**
     * Leaving only notifies the Unity side with the returned id; ChannelManager and ChannelHelper
     * are not changed here.
     */
    public static void quitRoom(String channelId, final ChannelType channelType) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("channelId", channelId);
            obj.put("channelType", channelType.value());
            ChatTransportManager.getInstance().send(ChatRoomCmd.QUIT_ROOM.value(), obj, new ChatTransportObserverImpl() {
                @Override
                public void onReceiveServerData(Map<String,Object>serverData) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "onReceiveServerData serverData:" + serverData);
                    }
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "joinSpecialRoom serverData:" + serverData);
                    }
                    HashMap<String, Object>result = (HashMap<String, Object>)serverData.get("result");
                    String  _channelId = (String)result.get("channelId");
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "UnityFunAPI,notifyRoomQuit(),channelId:" + _channelId);
                    }
                    UnityManager.get().getAPI().notifyRoomQuit(_channelId, channelType.value());
                }
            });
        } catch (Exception e) {
            SDKLog.e(TAG, "quitRoom err:", e);
        }
    }
}
