/*
 * Builds an insertion-ordered map from header names to values, using the names in EClientHeaders
 * and ten caller-supplied strings. Each value goes through put, which drops null or empty ones.
 * The result holds only headers that carry content, in the fixed order of the calls below.
 */
package com.dalrolio.chat.http.header;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EClientHeaderCollector {
    private EClientHeaderCollector() {
    }

    public static Map<String, String> collect(
            String deviceId,
            String deviceOs,
            String clientId,
            String clientVersion,
            String clientType,
            String serverId,
            String accountId,
            String roleId,
            String seasonId,
            String accountLevel) {
        Map<String, String> headers = new LinkedHashMap<String, String>();
        put(headers, EClientHeaders.DEVICE_ID, deviceId);
        put(headers, EClientHeaders.DEVICE_OS, deviceOs);
        put(headers, EClientHeaders.CLIENT_ID, clientId);
        put(headers, EClientHeaders.CLIENT_VERSION, clientVersion);
        put(headers, EClientHeaders.CLIENT_TYPE, clientType);
        put(headers, EClientHeaders.SERVER_ID, serverId);
        put(headers, EClientHeaders.ACCOUNT_ID, accountId);
        put(headers, EClientHeaders.ROLE_ID, roleId);
        put(headers, EClientHeaders.SEASON_ID, seasonId);
        put(headers, EClientHeaders.ACCOUNT_LEVEL, accountLevel);
        return headers;
    }

    /**
     * An empty string counts the same as null. For example, collect with deviceId "" and deviceOs
     * "android" returns a one-entry map holding only E-Device-Os.
     */
    private static void put(Map<String, String> headers, String key, String value) {
        if (value == null || value.length() <= 0) {
            return;
        }
        headers.put(key, value);
    }
}
