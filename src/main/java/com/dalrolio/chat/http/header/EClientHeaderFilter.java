/*
 * Decides whether a request URL should carry the client headers: shouldAttach needs both the host
 * test and the path test to pass. A host passes on an exact match in allowedHosts, or on equality
 * or a dot-bounded suffix match in allowedHostSuffixes, which starts seeded with four defaults. A
 * path fails if it ends in a static asset extension; otherwise it passes when no prefixes are
 * registered or when one prefix matches. One shared instance comes from a lazy holder, and its
 * three sets are synchronized wrappers that are locked explicitly while iterated.
 */
package com.dalrolio.chat.http.header;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

public final class EClientHeaderFilter {
    /**
     * Case-insensitive and must match the whole path, so "/a/logo.PNG" matches. "/api/js" does not
     * match, because the dot before the extension is required.
     */
    private static final Pattern STATIC_ASSET_PATH = Pattern.compile(
            "(?i).+\\.(png|jpe?g|gif|webp|bmp|mp4|mp3|m4a|wav|zip|rar|7z|apk|bin|css|js|woff2?|ttf|otf|ico)$");
    private static final String[] DEFAULT_HOST_SUFFIXES = {
            "alpha-net.example",
            "beta-games.example",
            "gamma-app.example",
            "delta-talk.example"
    };

    public static EClientHeaderFilter getInstance() {
        return Holder.INSTANCE;
    }

    private final Set<String> allowedHostSuffixes =
            Collections.synchronizedSet(new HashSet<String>(Arrays.asList(DEFAULT_HOST_SUFFIXES)));
    private final Set<String> allowedHosts = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> allowedPathPrefixes = Collections.synchronizedSet(new HashSet<String>());

    EClientHeaderFilter() {
    }

    public void addAllowedHost(String host) {
        if (isEmpty(host)) {
            return;
        }
        allowedHosts.add(normalizeHost(host));
    }

    public void addAllowedHostSuffix(String hostSuffix) {
        if (isEmpty(hostSuffix)) {
            return;
        }
        allowedHostSuffixes.add(normalizeHost(hostSuffix));
    }

    /**
     * Only the parsed host is kept; scheme, port and path are discarded. A string HttpUrl cannot
     * parse is ignored without error.
     */
    public void addAllowedUrl(String url) {
        if (isEmpty(url)) {
            return;
        }
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed != null) {
            addAllowedHost(parsed.host());
        }
    }

    /**
     * Prefixes are stored as given, neither trimmed nor lowercased. They are compared
     * case-sensitively with startsWith against the encoded path.
     */
    public void addAllowedPathPrefix(String pathPrefix) {
        if (isEmpty(pathPrefix)) {
            return;
        }
        allowedPathPrefixes.add(pathPrefix);
    }

    public boolean shouldAttach(HttpUrl url) {
        if (url == null) {
            return false;
        }
        return isAllowedHost(url.host()) && isAllowedPath(url.encodedPath());
    }

    /**
     * With suffix "beta-games.example", both "api.beta-games.example" and "beta-games.example"
     * pass. "xbeta-games.example" fails, because a match needs either equality or a leading dot.
     */
    boolean isAllowedHost(String host) {
        if (isEmpty(host)) {
            return false;
        }
        String normalizedHost = normalizeHost(host);
        if (allowedHosts.contains(normalizedHost)) {
            return true;
        }
        // Iterating a synchronizedSet requires holding its monitor; without this block, a
        // concurrent add could break the loop with a ConcurrentModificationException.
        synchronized (allowedHostSuffixes) {
            for (String suffix : allowedHostSuffixes) {
                if (normalizedHost.equals(suffix) || normalizedHost.endsWith("." + suffix)) {
                    return true;
                }
            }
        }
        return false;
    }

    boolean isAllowedPath(String encodedPath) {
        // A URL with an empty encoded path is judged as the root path "/".
        String path = isEmpty(encodedPath) ? "/" : encodedPath;
        if (STATIC_ASSET_PATH.matcher(path).matches()) {
            return false;
        }
        // While no prefix is registered, every non-asset path is allowed. Adding the first prefix
        // turns the set into an allow-list.
        if (allowedPathPrefixes.isEmpty()) {
            return true;
        }
        synchronized (allowedPathPrefixes) {
            for (String prefix : allowedPathPrefixes) {
                if (path.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Restores the four default suffixes instead of leaving the suffix set empty, so host matching
     * behaves as on a fresh instance.
     */
    public void resetForTest() {
        allowedHosts.clear();
        allowedPathPrefixes.clear();
        allowedHostSuffixes.clear();
        allowedHostSuffixes.addAll(Arrays.asList(DEFAULT_HOST_SUFFIXES));
    }

    private static String normalizeHost(String host) {
        return host.trim().toLowerCase(Locale.US);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    private static class Holder {
        static final EClientHeaderFilter INSTANCE = new EClientHeaderFilter();
    }
}
