/*
 * Describes one downloadable dynamic resource by its name, optional user id, download url, version
 * and expected MD5. It also supplies the lookup key, a completeness check and value equality for
 * comparing two descriptions.
 */
package com.dalrolio.ecg.chatui.dynamic;

import android.text.TextUtils;

public class DynamicResourceVersion {
    private String name;
    private String userId; // 非空时 key 为 userId + name，默认为空
    private String url;
    private String version;
    private String md5;

    public DynamicResourceVersion(String name, String url, String version, String md5) {
        this(name, null, url, version, md5);
    }

    public DynamicResourceVersion(String name, String userId, String url, String version, String md5) {
        this.name = name;
        this.userId = userId;
        this.url = url;
        this.version = version;
        this.md5 = md5;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The key is scoped per user only when userId is non-empty. For example, userId "u1" with name
     * "emoji" gives "u1emoji", while a null or empty userId gives just "emoji".
     */
    public String getKey() {
        if (TextUtils.isEmpty(userId)) {
            return name;
        }
        return userId + name;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public String getMd5() {
        return md5;
    }

    /**
     * userId is not checked, so a resource without a user still counts as complete. A null or
     * empty value in any of the other four fields makes it empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(name)
                || TextUtils.isEmpty(url)
                || TextUtils.isEmpty(version)
                || TextUtils.isEmpty(md5);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DynamicResourceVersion)) return false;
        DynamicResourceVersion other = (DynamicResourceVersion) obj;
        // All five fields are compared, and for each one null and the empty string count as the
        // same value.
        return isStringEquals(name, other.name)
                && isStringEquals(userId, other.userId)
                && isStringEquals(url, other.url)
                && isStringEquals(version, other.version)
                && isStringEquals(md5, other.md5);
    }

    @Override
    public int hashCode() {
        // userId is left out of the hash, so two versions that differ only by user share a hash
        // code but are not equal. A null field adds 0, the same as an empty string's hash, which
        // keeps the hash consistent with equals.
        return arrayHashCode(name, url, version, md5);
    }

    private int arrayHashCode(String...args) {
        if (args == null) return 0;
        int result = 1;
        for (String arg: args) {
            result = 31 * result + (arg == null ? 0 : arg.hashCode());
        }
        return result;
    }

    private boolean isStringEquals(String str1, String str2) {
        if (TextUtils.isEmpty(str1)) return TextUtils.isEmpty(str2);
        return str1.equals(str2);
    }

    @Override
    public String toString() {
        return "DynamicResourceVersion{" +
                "name='" + name + '\'' +
                ", userId='" + userId + '\'' +
                ", url='" + url + '\'' +
                ", version='" + version + '\'' +
                ", md5='" + md5 + '\'' +
                '}';
    }
}
