/*
 * Uses WebSocket pong frames to synchronise the client with server time; every other listener
 * callback is empty. Each pong payload is read as "sendTime,serverTime" in milliseconds, the round
 * trip is measured against the local clock, and an estimated server time is handed to TimeManager.
 * Pongs keep refining the estimate until one arrives within 100 ms of being sent; after that, this
 * instance ignores all further pongs.
 */
package com.lanvetor.util;

import android.text.TextUtils;

import com.dalrolio.chat.common.core.transport.WebSocketListener;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.TimeManager;

import java.nio.ByteBuffer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;

public class SyncServerTimeWebSocketListener implements WebSocketListener {

    public static final String TAG = "SyncServerTimeWebSocketListener";

    /**
     * Set once a round trip under 100 ms has been seen and never cleared in this class, so it
     * stays set for the life of the listener.
     */
    private boolean isServerExact = false;
    @Override
    public void onMessage(WebSocketClient webSocketClient, String s) {

    }

    @Override
    public void onMessage(WebSocketClient webSocketClient, ByteBuffer byteBuffer) {

    }

    @Override
    public void onClose(WebSocketClient webSocketClient, int i, String s, boolean b) {

    }

    @Override
    public void onClosing(WebSocketClient webSocketClient, int i, String s, boolean b) {

    }

    @Override
    public void onOpen(WebSocketClient webSocketClient) {

    }

    @Override
    public void onError(WebSocketClient webSocketClient, Exception e) {

    }

    @Override
    public void onPong(Framedata framedata) {
        if (framedata != null && framedata.getPayloadData() != null
                && framedata.getPayloadData().array() != null) {
            if (!isServerExact) {
                String webSocketData = new String(framedata.getPayloadData().array());
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "pong webSocketData:" + webSocketData);
                }
                if (!TextUtils.isEmpty(webSocketData) && webSocketData.contains(",")) {
                    String[] times = webSocketData.split(",");
                    if (times != null && times.length >= 2) {
                        try {
                            if (!TextUtils.isEmpty(times[0]) && !TextUtils.isEmpty(times[1])) {
                                long sendTime = Long.parseLong(times[0]);
                                long serverTime = Long.parseLong(times[1]);
                                if (serverTime > 0 && sendTime > 0) {
                                    // Round-trip time: local now minus the send time echoed back
                                    // in the payload.
                                    int different = (int) (System.currentTimeMillis() - sendTime);
                                    long baseTime;
                                    // Under 3 s, half the round trip is added as the one-way
                                    // delay: sendTime 1000, now 1200 and serverTime 5000 give
                                    // different 200 and baseTime 5100. Slower replies use
                                    // serverTime unadjusted.
                                    if (different < 3000) {
                                        baseTime = serverTime + different / 2;
                                    } else {
                                        baseTime = serverTime;
                                    }
                                    TimeManager.getInstance().setServerBaseTime(baseTime, 0);
                                    // With different 200 the flag stays false, so the next pong
                                    // recalculates; only a reply under 100 ms stops further
                                    // updates.
                                    if (different < 100) {
                                        isServerExact = true;
                                    }
                                }
                            }
                        } catch (NumberFormatException ex) {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.e(TAG, ex.toString());
                            }
                        }
                    }
                }
            }
        }
    }
}
