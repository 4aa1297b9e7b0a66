/*
 * Supplies the file-system and signing details behind FileTransferManager. These cover per-user
 * cache directories for voice and image files, MD5-based cache checks and file names, the upload
 * signature, and the gate for database uploads. Directories live under the user cache dir from
 * ChatApiManager's persistence and are created on demand. The image directory path is memoized in
 * cacheImageDir. Database upload versions are read from and written to the same persistence.
 */
package com.dalrolio.ecg.chat.filetransfer;

import android.text.TextUtils;
import android.util.Pair;

import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

class TransferHelper {
    private static final String TAG = "TransferHelper";

    private static final String VOICE_DIR = "voice";
    private static final String IMAGE_DIR = "image";

    /**
     * Last image directory path computed by getImageDir; empty until the first call, and read back
     * only while the disk-read switch is on.
     */
    static String cacheImageDir = "";

    /**
     * A cached file counts only if it exists and its content matches fileMd5; an empty path or
     * missing file gives false without hashing.
     */
    static boolean hasFileCache(final String filePath, final String fileMd5) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }

        return EncryptHelper.checkMD5(fileMd5, file);
    }

    static Pair<String, String> getFileDirAndName(String filePath) {
        int ifs = filePath.lastIndexOf(File.separator);
        // Example: "/a/b.aac" gives ("/a", "b.aac"), while "b.aac", "/b" and "/a/" all give the
        // whole path and an empty name.
        if (ifs > 0 && ifs + 1 < filePath.length()) {
            return new Pair<String, String>(filePath.substring(0, ifs), filePath.substring(ifs + 1));
        }
        return new Pair<String, String>(filePath, "");
    }

    /**
     * Concatenates the four values in this order with no separator and hashes the result; changing
     * the order changes every signature.
     */
    static String sign(String appId, String fileMd5, String t, String userId) {
        StringBuffer sb = new StringBuffer();
        sb.append(appId).append(fileMd5).append(t).append(userId);
        return EncryptHelper.getMD5Str(sb.toString());
    }

    static String getVoiceName(String voiceMd5) {
        return voiceMd5 + ".aac";
    }

    /**
     * Creates an empty file under a random UUID name, e.g. <uuid>.aac in the voice directory, so
     * the returned path already exists.
     */
    static String getVoiceOutPath() throws IOException {
        String outDir = getVoiceDir();
        String voiceName = getVoiceName(UUID.randomUUID().toString());
        File voiceFile = new File(outDir, voiceName);
        if (!voiceFile.exists()) {
            voiceFile.createNewFile();
        }
        return voiceFile.getAbsolutePath();
    }

    static String getVoiceDir() {
        File voiceDir = ChatApiManager.getInstance().getPersistence().getUserCacheDir();
        voiceDir = new File(voiceDir, VOICE_DIR);
        if (!voiceDir.exists()) {
            voiceDir.mkdirs();
        }
        return voiceDir.getAbsolutePath();
    }

    static String getImageName(String imageMd5) {
        return imageMd5 + ".jpg";
    }

    static String getImageOutPath() throws IOException {
        return getImageOutPath(getImageName(UUID.randomUUID().toString()));
    }

    static String getImageOutPath(String imgName) throws IOException {
        String outDir = getImageDir();
        File imageFile = new File(outDir, imgName);
        if (!imageFile.exists()) {
            imageFile.createNewFile();
        }
        return imageFile.getAbsolutePath();
    }

    static String getImageDir() {
        // With the switch on, a memoized path skips the exists and mkdirs disk calls. With it off,
        // the directory is checked on every call, though the cache is still refreshed.
        if (SwitchManager.get().isDiskReadViolationOptEnable() && !TextUtils.isEmpty(cacheImageDir)) {
            return cacheImageDir;
        }
        File imageDir = ChatApiManager.getInstance().getPersistence().getUserCacheDir();
        imageDir = new File(imageDir, IMAGE_DIR);
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        cacheImageDir = imageDir.getAbsolutePath();
        return imageDir.getAbsolutePath();
    }

    static boolean isDBUploadEnable(int dbUploadVersion) {
        boolean switchEnable = SwitchManager.get().isEnable("chat_debug_db_android");
        if (!switchEnable) {
            return false;
        }
        if (dbUploadVersion <= 0) {
            // Nothing to upload without a version
            return false;
        }
        // Example: stored 3 and requested 4 allows the upload; requested 3 does not, so a saved
        // version is not uploaded again through this check.
        int version = ChatApiManager.getInstance().getPersistence().getDBUploadVersion();
        return version < dbUploadVersion;
    }

    /**
     * Failures are only logged, so a failed save lets the same version pass isDBUploadEnable
     * again.
     */
    static void saveDBUploadVersion(int dbUploadVersion) {
        try {
            ChatApiManager.getInstance().getPersistence().putDBUploadVersion(dbUploadVersion);
        } catch (Exception e) {
            SDKLog.e(TAG, "saveDBUploadVersion err:", e);
        }
    }

}
