/*
 * Provides the directory where dynamic resources are stored and checks a downloaded file against
 * an expected MD5 hex string. The directory sits under the app's external files dir when external
 * storage is mounted, otherwise under internal files, and is created if missing. The two MD5
 * checks differ in how they read the file and how they compare the digest.
 */
package com.dalrolio.ecg.chatui.dynamic;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

class ResourceFileHelper {
    private static final String CHAT_DIR = "chat";

    /**
     * The result is base/chat/dynamic_resources, where base is the external files dir or, if that
     * is unusable, the internal files dir.
     */
    public static String getDynamicResourceDir(Context context) {
        File dynamicResourceDir = new File(getCacheDir(context), "dynamic_resources");
        if (!dynamicResourceDir.exists()) {
            dynamicResourceDir.mkdirs();
        }
        return dynamicResourceDir.getAbsolutePath();
    }

    private static String getCacheDir(Context context) {
        String state = Environment.getExternalStorageState();
        String dirPath = null;
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File sdCardDir = context.getExternalFilesDir(null);
            // The external dir is used only if it exists or can be created; otherwise dirPath
            // stays null and the internal fallback applies.
            if (sdCardDir != null && (sdCardDir.exists() || sdCardDir.mkdirs())) {
                dirPath = sdCardDir.getAbsolutePath() + File.separator + CHAT_DIR;
            }
        }

        // 外部存储不可用时回退到内部存储
        if (null == dirPath) {
            dirPath = context.getFilesDir().getAbsolutePath() + File.separator + CHAT_DIR;
        }

        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dirPath;
    }

    /**
     * Loads the whole file into memory before hashing and compares with equals against Okio's
     * lowercase hex, so an uppercase expected digest never matches. Returns false for empty input,
     * a missing file or an IO error.
     */
    public static boolean checkFileMd5(String filepath, String md5) {
        if (TextUtils.isEmpty(filepath) || TextUtils.isEmpty(md5)) {
            return  false;
        }
        final File file = new File(filepath);
        if (!file.exists()) {
            return  false;
        }
        BufferedSource source = null;
        try {
            source = Okio.buffer(Okio.source(file));
            ByteString byteString = source.readByteString();
            ByteString fileMd5 = byteString.md5();
            return md5.equals(fileMd5.hex());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    // 流式计算文件 MD5，忽略大小写比较
    public static boolean checkFileMd5New(String filepath, String md5) {
        // Returns false rather than throwing for every bad input, including a path that names a
        // directory.
        if (filepath == null || md5 == null || filepath.isEmpty() || md5.isEmpty()) {
            return false;
        }

        File file = new File(filepath);
        if (!file.exists() || !file.isFile()) {
            return false;
        }

        MessageDigest md;
        FileInputStream fis = null;
        try {
            md = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            byte[] dataBytes = new byte[4096];

            int nread;
            while ((nread = fis.read(dataBytes)) != -1) {
                md.update(dataBytes, 0, nread);
            }
            byte[] mdbytes = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte mdbyte : mdbytes) {
                // Each byte becomes two lowercase hex digits, so the 16-byte digest gives 32
                // characters.
                sb.append(String.format("%02x", mdbyte));
            }
            return md5.equalsIgnoreCase(sb.toString());
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
