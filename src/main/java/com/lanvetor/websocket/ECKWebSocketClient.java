/*
 * A WebSocket client that gunzips binary frames into text, forwards text messages to a delegate,
 * and keeps the link alive with ping frames. Opening the socket, a pong and every text message
 * each restart a 30-second timer on the main looper. When the timer fires, a ping is sent if the
 * socket is marked connected and is open. The timer is one-shot, so after a ping the next one is
 * scheduled only when a pong or a message arrives. Close, closing and error each clear the
 * connected flag and cancel the timer.
 */
package com.lanvetor.websocket;

import android.os.Handler;
import android.os.Looper;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.FramedataImpl1;
import org.java_websocket.framing.PingFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

@Deprecated
public class ECKWebSocketClient extends WebSocketClient {

    private static final String TAG = "ECKWebSocketClient";
    /**
     * Bound to the main looper, so sendKeepAlive runs on the main thread, and the removeCallbacks
     * calls cancel the one pending heartbeat.
     */
    private final Handler heartbeatHandler = new Handler(Looper.getMainLooper());
    private final Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            sendKeepAlive();
        }
    };

    /**
     * May be null. Every callback site checks it first.
     */
    private ECKWebSocketClientDelegate _delegate;
    /**
     * Set true in onOpen and false in onClose, onClosing and onError. sendKeepAlive requires it
     * together with isOpen().
     */
    private boolean isConnect;

    /**
     * The constructor is package-private and throws URISyntaxException for a malformed URI string.
     */
    ECKWebSocketClient(String serverUri) throws URISyntaxException {
        super(new URI(serverUri));
    }

    /**
     * 收到pong后重新开始心跳计时
     */
    @Override
    public void onWebsocketPong(WebSocket conn, Framedata f) {
        super.onWebsocketPong(conn, f);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "收到心跳包!");
        }
        // A pong proves the link is alive, so the countdown to the next ping starts again.
        startKeepAlive();
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "已经连接到服务器");
        }
        // Exceptions thrown by the delegate are caught and logged, so they do not propagate out of
        // onOpen.
        try{
            isConnect = true;
            startKeepAlive();
            if (_delegate != null) {
                _delegate.onWebSocketDidOpen();
            }
        }catch(Exception e){
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "ECKWebSocketClient-onOpen-e:"+e);
            }
        }

    }
    @Override
    public void onMessage(ByteBuffer byteBuffer){
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "收到二进制数据");
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(byteBuffer.array());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPInputStream gzipStream;
        try {
            // The payload must be gzip. A payload that is not gzip throws IOException, which is
            // logged, and the message is dropped.
            gzipStream = new GZIPInputStream(bais);
            byte[] buf = new byte[1024];
            int len;
            while ((len = gzipStream.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            gzipStream.close();
            baos.close();
            // ByteArrayOutputStream.toString() decodes the bytes with the platform default
            // charset.
            String encodeMessage = baos.toString();
            onMessage(encodeMessage);
        }catch (IOException e){
            if(SDKLog.isDebugLoggable()){
                SDKLog.d(TAG,"ECKWebSocketClient-onMessage(bytes)-e:"+e);
            }
        }

    }
    @Override
    public void onMessage(String message) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "收到服务器数据:" + message);
        }
        // The heartbeat is restarted before the empty check, so even an empty message counts as
        // activity.
        startKeepAlive();
        if(message.length()<1)
            return;
        try{
            if (_delegate != null) {
                _delegate.onWebSocketReceiveMessage(message);
            }
            // The dot event is recorded after the delegate call, inside the same try, so a
            // delegate exception skips it.
            Map<String,Object> map = new HashMap<>();
            map.put("onMessage",message);
            ChatApiManager.getInstance().getChatDotManager().dot("TAG_RECEIVE_MESSAGE", new JSONObject(map));
        }catch(Exception e){
            if(SDKLog.isDebugLoggable()){
                SDKLog.d(TAG,"ECKWebSocketClient-onMessage(s)-e:"+e);
            }
        }

    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        isConnect = false;
        // Cancels any pending ping so that none fires against a closed socket.
        heartbeatHandler.removeCallbacks(heartbeatRunnable);
        String description = String.format(Locale.US, "Code:%d Reason:%s Remote:%b", code, reason, remote);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "Socket已关闭:" + description);
        }
        if (_delegate != null) {
            _delegate.onWebSocketDidClose(code, reason, remote);
        }
    }

    @Override
    public void onClosing(int code, String reason, boolean remote) {
        // The library's closing handling runs first. The heartbeat is then stopped, and the
        // delegate is not told here.
        super.onClosing(code, reason, remote);
        isConnect = false;
        heartbeatHandler.removeCallbacks(heartbeatRunnable);
        String description = String.format(Locale.US, "Code:%d Reason:%s Remote:%b", code, reason, remote);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "Socket正在关闭:" + description);
        }
    }

    @Override
    public void onError(Exception ex) {
        isConnect = false;
        heartbeatHandler.removeCallbacks(heartbeatRunnable);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "Socket发生错误::" + ex);
        }
        if (_delegate != null) {
            _delegate.onWebSocketDidError(ex);
        }
    }

    // 短暂延迟之后发送心跳包
    private void startKeepAlive() {
        // Removing before posting leaves at most one pending heartbeat, however often activity
        // restarts it.
        heartbeatHandler.removeCallbacks(heartbeatRunnable);
        // 系统活跃度检测时间定义
        int keepAliveTime = 30;
        // 30 × 1000 = 30000 ms delay.
        heartbeatHandler.postDelayed(heartbeatRunnable, keepAliveTime * 1000);
    }

    /**
     * 发送心跳包
     */
    private void sendKeepAlive() {
        try{
            // Both checks must pass. The flag can lag the library's state, so isOpen() guards the
            // send.
            if (isConnect) {
                if (isOpen()) {
                    // A ping control frame with FIN set, sent as a single complete frame. A pong
                    // reply reaches onWebsocketPong.
                    FramedataImpl1 frame = new PingFrame();
                    frame.setFin(true);
                    sendFrame(frame);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "发出心跳包");
                    }
                } else {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "sendKeepAlive Socket未打开");
                    }
                }
            }
        }catch(Exception e){
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "ECKWebSocketClient-sendKeepAlive-e:"+e);
            }
        }

    }

    public void setDelegate(ECKWebSocketClientDelegate delegate) {
        _delegate = delegate;
    }

    /**
     * Package-private view of the connected flag.
     */
    boolean isConnect() {
        return isConnect;
    }
}
