/*
 * Makes sure each request carries a user-agent, adding a fixed default only when none is set, and
 * can also set the eclient headers built from the gate, URL filter, store and collector. Three
 * checks run in order. A pass-through check may skip every change, then the default user-agent is
 * added, then eclient headers are attached when the instance flag, the gate and the filter all
 * allow it. A null or empty client type falls back to "chat".
 */
package com.dalrolio.chat.http.interceptor;

import com.dalrolio.chat.http.header.EClientHeaderCollector;
import com.dalrolio.chat.http.header.EClientHeaderFilter;
import com.dalrolio.chat.http.header.EClientHeaderGate;
import com.dalrolio.chat.http.header.EClientHeaderStore;
import com.dalrolio.chat.log.SDKLog;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {

    private static final String TAG = "UserIAgentInterceptor";
    private final String clientType;
    private final boolean attachEClientHeaders;
    /**
     * When true and the gate is off, intercept forwards the request as-is and skips even the
     * default user-agent; every constructor except the four-argument one and forOptionalEClient
     * leaves it false.
     */
    private final boolean skipWhenEClientDisabled;

    public UserAgentInterceptor() {
        this("chat", true);
    }

    public UserAgentInterceptor(String clientType) {
        this(clientType, true);
    }

    public UserAgentInterceptor(String clientType, boolean attachEClientHeaders) {
        this(clientType, attachEClientHeaders, false);
    }

    public UserAgentInterceptor(String clientType, boolean attachEClientHeaders,
                                boolean skipWhenEClientDisabled) {
        this.clientType = clientType == null || clientType.length() == 0 ? "chat" : clientType;
        this.attachEClientHeaders = attachEClientHeaders;
        this.skipWhenEClientDisabled = skipWhenEClientDisabled;
    }

    /**
     * Attaches eclient headers only when enabled.
     * When disabled, request passes through unchanged (no {@code user-agent} mutation).
     */
    public static UserAgentInterceptor forOptionalEClient(String clientType) {
        return new UserAgentInterceptor(clientType, true, true);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Example: skip=true with the gate off passes through, while skip=false with the gate off
        // still adds the default user-agent but no eclient headers.
        if (shouldPassThrough(skipWhenEClientDisabled, EClientHeaderGate.isEnabled())) {
            return chain.proceed(request);
        }
        // The builder starts from the original request, so an existing user-agent is kept and
        // the default is only supplied when none is present.
        Request.Builder requestBuilder = request.newBuilder();
        //默认 user-agent
        if (request.header("user-agent") == null) {
            requestBuilder.addHeader("user-agent", "TWDCoroutineandroid");
        }
        attachEClientHeaders(requestBuilder, request.url());
        Request newRequest = requestBuilder.build();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, newRequest.url() != null ? newRequest.url().toString() : "");
        }
        return chain.proceed(newRequest);
    }

    private void attachEClientHeaders(Request.Builder requestBuilder, HttpUrl url) {
        if (!attachEClientHeaders) {
            return;
        }
        // The gate is read again here because, with skipWhenEClientDisabled false, a disabled gate
        // still reaches this point and must add nothing.
        if (!EClientHeaderGate.isEnabled()) {
            return;
        }
        if (!EClientHeaderFilter.getInstance().shouldAttach(url)) {
            return;
        }
        final EClientHeaderStore store = EClientHeaderStore.getInstance();
        final Map<String, String> headers = EClientHeaderCollector.collect(
                store.getDeviceId(),
                store.getDeviceOs(),
                store.getClientId(clientType),
                store.getClientVersion(clientType),
                clientType,
                store.getServerId(),
                store.getAccountId(),
                store.getRoleId(),
                store.getSeasonId(),
                store.getAccountLevel());
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // header() overwrites same-named headers already on the request, including any set
            // before this interceptor ran.
            requestBuilder.header(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Depends only on its two flags and returns true only when skipping is requested and the gate
     * is off; the other three combinations go on to modify the request.
     */
    static boolean shouldPassThrough(boolean skipWhenEClientDisabled, boolean eClientEnabled) {
        return skipWhenEClientDisabled && !eClientEnabled;
    }
}
