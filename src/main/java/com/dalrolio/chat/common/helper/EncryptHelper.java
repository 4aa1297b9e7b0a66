/*
 * Computes MD5 digests of strings and files as lowercase hex, plus two signature formats built
 * from them. md5 and getMD5Str only call stringMD5. Strings are hashed as UTF-8 bytes. On failure
 * the error is logged, and the result is an empty string for strings and null for files.
 */
package com.dalrolio.chat.common.helper;

import com.dalrolio.chat.log.SDKLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 与接口签名，结果均为小写十六进制
 */
public class EncryptHelper {
    private static final String TAG = "EncryptHelper";

    public static String stringMD5(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null input throws inside the try, so stringMD5 returns an empty string rather than
            // propagating the exception.
            return toHex(digest.digest(input.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            SDKLog.e(TAG, "stringMD5 err:", e);
            return "";
        }
    }

    public static String md5(String input) {
        return stringMD5(input);
    }

    public static String getMD5Str(String input) {
        return stringMD5(input);
    }

    public static String calculateMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream; stopping on 0 as well only matters for an empty
            // buffer, which this one never is.
            for (int read; (read = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            SDKLog.e(TAG, "calculateMD5 err:", e);
            return null;
        }
    }

    public static boolean checkMD5(String md5, File file) {
        if (md5 == null || file == null || !file.exists()) {
            return false;
        }
        // A failed hash yields null, and equalsIgnoreCase(null) is false, so an unreadable file
        // counts as a mismatch; ignoring case also accepts an expected sum in upper case.
        return md5.equalsIgnoreCase(calculateMD5(file));
    }

    /**
     * 历史消息签名，与登录签名同式：md5(md5(appId + userId) + time)
     */
    public static String stringTimeMD5(String time, String appId, String userId) {
        // Example: appId a, userId u and time 100 first hash the string au, then hash that
        // 32-character hex followed by 100.
        return stringMD5(stringMD5(appId + userId) + time);
    }

    /**
     * 服务端接口签名：md5(appId + timestamp + key)
     */
    public static String sign(String appId, long timestamp, String key) {
        // The long timestamp is joined in decimal, so appId a, timestamp 5 and key k hash the
        // string a5k.
        return stringMD5(appId + timestamp + key);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking to 0..255 and padding to two digits gives every byte exactly two characters,
            // so an MD5 digest becomes 32 hex characters.
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
