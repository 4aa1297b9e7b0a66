/*
 * Copies each outgoing OkHttp request with extra headers when the global gate is on and the filter
 * accepts its URL, and otherwise sends it unchanged. buildHeaders reads device, client and account
 * values from the store, keyed by this interceptor's client type, and passes them to the
 * collector. intercept then applies the collector's map to a rebuilt request.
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

/**
 * Adds {@link EClientHeaderCollector} headers to matching requests.
 */
public class EClientHeaderInterceptor implements Interceptor {

    private static final String TAG = "EClientHeaderInterceptor";

    private final EClientHeaderStore store;
    private final EClientHeaderFilter filter;
    private final String clientType;

    public EClientHeaderInterceptor(String clientType) {
        this(EClientHeaderStore.getInstance(), EClientHeaderFilter.getInstance(), clientType);
    }

    public EClientHeaderInterceptor(EClientHeaderStore store, EClientHeaderFilter filter, String clientType) {
        this.store = store;
        this.filter = filter;
        // A null or empty client type becomes "other", so store lookups and the collector always
        // receive a non-empty type.
        this.clientType = clientType == null || clientType.length() == 0 ? "other" : clientType;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Map<String, String> headers = buildHeaders(request.url());
        // A null or empty map means the gate, the filter or the collector gave nothing, and the
        // original request object goes on untouched.
        if (headers == null || headers.isEmpty()) {
            return chain.proceed(request);
        }
        final Request.Builder builder = request.newBuilder();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // header() replaces any value already set under the same name, so collected values win
            // over ones the caller set.
            builder.header(entry.getKey(), entry.getValue());
        }
        final Request newRequest = builder.build();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "attach headers, url=" + newRequest.url());
        }
        return chain.proceed(newRequest);
    }

    /**
     * Builds headers, or null when the gate is disabled or the URL does not match.
     */
    Map<String, String> buildHeaders(HttpUrl url) {
        if (!EClientHeaderGate.isEnabled()) {
            return null;
        }
        if (!filter.shouldAttach(url)) {
            return null;
        }
        return EClientHeaderCollector.collect(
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
    }
}
