/*
 * Wraps one WebSocketClientImpl built for a fixed URL and headers, and drives connect, reconnect,
 * ping keep-alive, text sends and shutdown. Socket events come back through the inner
 * WebSocketListenerWrapper. It first reports connection state to connectListener (open, pong, any
 * inbound message, a close not started by closeSocket) and then passes the raw event to the outer
 * listener. close() closes the socket and drops the client and both listeners, so later events
 * reach neither listener. Every close and error is also recorded through the dot reporter from
 * ChatCommonManager.
 */
package com.dalrolio.chat.common.core.transport.connect;

import android.os.SystemClock;
import android.util.Log;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.transport.WebSocketClientImpl;
import com.dalrolio.chat.common.core.transport.WebSocketListener;
import com.dalrolio.chat.common.dot.DotParam;
import com.dalrolio.chat.log.SDKLog;

import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.FramedataImpl1;
import org.java_websocket.framing.PingFrame;

/**
 * 处理 WebSocket 连接/重连, 维护保活机制, 数据发送, 回调处理
 */
public class ConnectImpl implements Connect {

    private static final String TAG = "ConnectImpl";

    private ConnectListener connectListener;

    private final String wsUrl;
    private WebSocketListener listener;
    private WebSocketClientImpl wsClient;
    /**
     * Counts pings sent by keepAlive over this object's life; it is never reset here and is only
     * read for debug logging.
     */
    private int mSendKeepAlivePackageCount;

    public ConnectImpl(String url, Map<String, String> headers, WebSocketListener listener,
                       ConnectListener connectListener) throws URISyntaxException {
        this.wsUrl = url;
        this.listener = listener;
        // The client gets the wrapper, not the outer listener, so each event updates
        // connectListener before the outer listener sees it.
        this.wsClient = new WebSocketClientImpl(url, headers, new WebSocketListenerWrapper());
        this.connectListener = connectListener;
    }

    /**
     * 开始连接
     */
    @Override
    public void connect() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "connect webSocketUrl: " + wsUrl);
        }
        // elapsedRealtime is monotonic, so the logged duration ignores wall-clock changes; it
        // covers only the time spent inside the connect call, while the open itself is reported
        // later through onOpen.
        long startTime = SystemClock.elapsedRealtime();
        wsClient.connect();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "connect cost duration:" + (SystemClock.elapsedRealtime() - startTime));
        }
    }

    /**
     * 重连
     */
    @Override
    public void reconnect() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "reconnect webSocketUrl: " + wsUrl);
        }
        long startTime = SystemClock.elapsedRealtime();
        wsClient.reconnect();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "reconnect cost duration:" + (SystemClock.elapsedRealtime() - startTime));
        }
    }

    /**
     * 保活
     */
    @Override
    public void keepAlive() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "keepAlive");
        }
        long startTime = SystemClock.elapsedRealtime();
        // Builds a single-frame ping (fin set) whose payload is the current wall-clock millis as
        // decimal text, e.g. a value of 1234 becomes the four ASCII bytes '1','2','3','4'; per RFC
        // 6455 the peer's pong echoes this payload.
        Framedata ping = new PingFrame();
        ((FramedataImpl1) ping).setFin(true);
        ((FramedataImpl1) ping).setPayload(ByteBuffer.wrap((System.currentTimeMillis() + "").getBytes()));
        wsClient.sendFrame(ping);
        // Incremented after sendFrame returns, so the count includes every ping handed to the
        // client, not pings confirmed by a pong.
        mSendKeepAlivePackageCount += 1;
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "send keep alive package..., cost duration:"
                    + (SystemClock.elapsedRealtime() - startTime)
                    + " \n, sendKeepAlivePackageCount: " + mSendKeepAlivePackageCount);
        }

    }

    @Override
    public void send(String text) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "send text: " + text);
        }
        wsClient.send(text);
    }

    @Override
    public void close() {
        if (SDKLog.isDebugLoggable()) {
            StringBuilder builder = new StringBuilder();
            builder.append("close client:");
            builder.append(wsClient == null ? "null" : wsClient);
            SDKLog.d(TAG, builder.toString());
        }
        // connectListener is cleared before the socket is closed, so any close callback arriving
        // after this point no longer reports state to it.
        if (connectListener != null) {
            connectListener = null;
        }
        if (wsClient != null) {
            wsClient.closeSocket();
            wsClient = null;
        }
        // With listener null the wrapper's forwarding checks skip the outer listener for any late
        // events.
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * Runs on socket open before the outer listener's onOpen, giving connectListener the first
     * view of a completed connection.
     */
    void onConnectComplete() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onConnectComplete ");
        }
        if (connectListener != null) {
            connectListener.onConnectComplete();
        }
    }

    /**
     * Called for each pong, i.e. each ping answered by the peer.
     */
    void onKeepAliveComplete() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onKeepAliveComplete");
        }
        if (connectListener != null) {
            connectListener.onKeepAliveComplete();
        }
    }

    /**
     * Any inbound text or binary message is reported through the same onKeepAliveComplete callback
     * used for pongs, so connectListener treats received data like a pong.
     */
    void onRestartKeepAlive() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onRestartKeepAlive");
        }
        if (connectListener != null) {
            connectListener.onKeepAliveComplete();
        }
    }

    /**
     * Only reached for closes that isClientClose rejects; a closeSocket-initiated close never gets
     * here.
     */
    private void onWebSocketClose(WebSocketClient client, int code, String reason, boolean remote) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.e(TAG, "onWebSocketClose client: " + client + ", code: " + code +
                    ", reason: " + reason + ", remote: " + remote);
        }
        if (connectListener != null) {
            connectListener.onWebSocketClose(client, code, reason, remote);
        }
    }

    /**
     * Reads the outer listener field on every event rather than holding its own copy, so close()
     * stops forwarding at once.
     */
    class WebSocketListenerWrapper implements WebSocketListener {

        @Override
        public void onOpen(WebSocketClient client) {
            onConnectComplete();
            if (listener != null) {
                listener.onOpen(client);
            }
        }

        @Override
        public void onPong(Framedata f) {
            onKeepAliveComplete();
            if (listener != null) {
                listener.onPong(f);
            }
        }

        @Override
        public void onMessage(WebSocketClient client, String text) {
            onRestartKeepAlive();
            if (listener != null) {
                listener.onMessage(client, text);
            }
        }

        @Override
        public void onMessage(WebSocketClient client, ByteBuffer bytes) {
            onRestartKeepAlive();
            if (listener != null) {
                listener.onMessage(client, bytes);
            }
        }

        @Override
        public void onClose(WebSocketClient client, int code, String reason, boolean remote) {
            // Example: remote=false, code CLOSE_SOCKET, reason "closeSocket" is skipped; the same
            // code with remote=true goes on to onWebSocketClose.
            if (isClientClose(code, reason, remote)) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "Client close transport not reconnecting, ignore...");
                }
            } else {
                onWebSocketClose(client, code, reason, remote);
            }
            // The outer listener is told about every close, whether or not connectListener was.
            if (listener != null) {
                listener.onClose(client, code, reason, remote);
            }
            // Recorded for every close, including the client-initiated ones skipped above.
            DotParam dotParam = new DotParam(DotParam.ERROR, TAG, "onClose",
                    "code: " + code + ", reason: " + reason + ", remote: " + remote);
            ChatCommonManager.getInstance().getDot().dot(dotParam);
        }

        @Override
        public void onClosing(WebSocketClient client, int code, String reason, boolean remote) {
            if (listener != null) {
                listener.onClosing(client, code, reason, remote);
            }
        }

        @Override
        public void onError(WebSocketClient client, Exception e) {
            if (listener != null) {
                listener.onError(client, e);
            }
            // The full stack trace text is sent, so the recorded entry carries the whole exception
            // chain.
            DotParam dotParam = new DotParam(DotParam.ERROR, TAG, "onError",
                    "err: " + Log.getStackTraceString(e));
            ChatCommonManager.getInstance().getDot().dot(dotParam);
        }

        /**
         * Client 主动关闭链接, 此时不会触发网络重连操作
         */
        private boolean isClientClose(int code, String reason, boolean remote) {
            // All three must hold; a local close with any other code or reason still counts as
            // unexpected.
            return !remote && code == WebSocketClientImpl.CLOSE_SOCKET && "closeSocket".equals(reason);
        }
    }
}
