package com.dalrolio.util;

/**
 * The one setting that points the code's placeholder hosts at another server: the system
 * property "dalrolio.server", a base URL such as http://127.0.0.1:8080. With it set,
 * https://host.example/path becomes http://127.0.0.1:8080/host.example/path; unset, every URL
 * stays as the code gives it.
 */
public class ServerSetting {
    public static String url(String url) {
        String base = System.getProperty("dalrolio.server");
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        return url.replaceFirst("^[a-zA-Z]+://", base + "/");
    }
}
