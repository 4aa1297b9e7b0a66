/*
 * Moves chat media and the local database between the device and the server. It wraps
 * DownloadManager and UploadManager with path checks, MD5 verification and signed upload URLs.
 * Downloads report through an RxJava Single or a FileTransferListener. Uploads first check the
 * local file, then build a URL with getFileUploadUrl and hand the transfer to UploadManager. Local
 * paths and cache lookups come from TransferHelper. Database uploads are gated by a remote switch
 * and a stored version number, which is saved only after a successful upload.
 */
package com.dalrolio.ecg.chat.filetransfer;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import com.lanvetor.db.DBHelper;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.AppHelper;
import com.dalrolio.chat.common.helper.DeviceHelper;
import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.AppInfo;
import com.dalrolio.chat.common.model.DeviceInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.filetransfer.interval.DownloadManager;
import com.dalrolio.ecg.chat.filetransfer.interval.UploadManager;
import com.dalrolio.ecg.chat.user.UserManager;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;

import skin.support.utils.ContextUtil;

public class FileTransferManager {
    private static final String TAG = "FileTransferManager";
    /**
     * Values sent as the media_type query parameter; MODULE_TYPE is sent as module_type on each
     * signed upload URL.
     */
    private static final String MEDIA_TYPE_SOUND = "sound";
    private static final String MEDIA_TYPE_IMAGE = "image";
    private static final String MEDIA_TYPE_DB = "db";
    private static final String MODULE_TYPE = "chat";

    private final DownloadManager downloadManager = new DownloadManager();
    private final UploadManager uploadManager = new UploadManager();

    public String getVoiceOutDir() {
        return TransferHelper.getVoiceDir();
    }

    public String getVoiceOutPath() throws IOException {
        return TransferHelper.getVoiceOutPath();
    }

    public String getImageOutPath() throws IOException {
        return TransferHelper.getImageOutPath();
    }

    public String getImageOutPath(String imgName) throws IOException {
        return TransferHelper.getImageOutPath(imgName);
    }

    public String getImageDir() {
        return TransferHelper.getImageDir();
    }

    /**
     * Returns a lazy Single: nothing is fetched until subscription, and each subscription starts a
     * new download. Download failures arrive as success(false), not through onError.
     */
    public Single<Boolean> downloadFile(final String fileUrl, final String filePath) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "downloadFile fileUrl:" + fileUrl + "，\nfilePath:" + filePath);
        }
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final SingleEmitter<Boolean> emitter) throws Exception {
                // Splits the target path at its last separator, e.g. "/a/b.jpg" becomes dir "/a"
                // and name "b.jpg"; a path with no usable separator yields an empty name.
                Pair<String, String> fileDirAndName = TransferHelper.getFileDirAndName(filePath);
                downloadManager.download(fileUrl, fileDirAndName.first, fileDirAndName.second, new DownloadManager.Listener() {
                    @Override
                    public void onDownloadComplete() {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "onDownloadComplete fileUrl:" + fileUrl + "，\nfilePath:" + filePath);
                        }
                        emitter.onSuccess(true);
                    }

                    @Override
                    public void onDownloadError() {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "onDownloadError fileUrl:" + fileUrl + "，\nfilePath:" + filePath);
                        }
                        emitter.onSuccess(false);
                    }
                });
            }
        });
    }

    /**
     * Runs on AsyncTask's shared executor. On a cache hit the caller's voiceLocalPath is reported
     * at once. On a miss the file is fetched to the MD5-named path in the voice directory, and
     * that path is what gets reported. Exceptions thrown here, such as from the cache hash check,
     * reach the listener as onTransferError with the exception message.
     */
    public void downloadVoiceAsyn(final String voiceLocalPath, final String voiceUrl, final String voiceMd5, final String extra, final FileTransferListener listener) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TransferHelper.hasFileCache(voiceLocalPath, voiceMd5)) {
                        downloadVoice(voiceUrl, voiceMd5, extra, listener);
                    } else if (listener != null) {
                        listener.onTransferComplete(voiceLocalPath, extra);
                    }
                } catch (Exception e) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "downloadVoiceAsyn err:", e);
                    }
                    if (listener != null) {
                        listener.onTransferError(e.getMessage(), extra);
                    }
                }
            }
        });
    }

    /**
     * Saves the file as <voiceMd5>.aac in the voice directory, then verifies its MD5 before
     * reporting the computed path as complete.
     */
    public void downloadVoice(String voiceUrl, final String voiceMd5, final String extra, final FileTransferListener listener) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "downloadVoice voiceUrl:" + voiceUrl + "，\nvoiceMd5:" + voiceMd5 + "，\nextra:" + extra);
        }
        String dir = TransferHelper.getVoiceDir();
        final String fileName = TransferHelper.getVoiceName(voiceMd5);
        final String voicePath = dir + File.separator + fileName;
        // The file name comes from the caller-supplied MD5, so a value containing separators or
        // ".." could resolve outside the voice directory; such names are rejected before any
        // download starts.
        if (!isInsideDir(dir, new File(voicePath))) {
            SDKLog.e(TAG, "Invalid voice file name: " + fileName);
            if (listener != null) {
                listener.onTransferError("Invalid file name", extra);
            }
            return;
        }
        downloadManager.download(voiceUrl, dir, fileName, new DownloadManager.Listener() {
            @Override
            public void onDownloadComplete() {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onDownloadComplete voiceMd5:" + voiceMd5);
                }
                // A downloaded file whose content hash differs from voiceMd5 is reported as an
                // error, not as complete.
                if (EncryptHelper.checkMD5(voiceMd5, new File(voicePath))) {
                    if (listener != null) {
                        listener.onTransferComplete(voicePath, extra);
                    }
                } else {
                    if (listener != null) {
                        listener.onTransferError("Md5 not same", extra);
                    }
                }
            }

            @Override
            public void onDownloadError() {
                if (listener != null) {
                    listener.onTransferError("Download err", extra);
                }
            }
        });
    }

    /**
     * Checks that voiceFile names an existing regular file, then uploads it with media_type sound
     * to the default upload URL. Failures, including exceptions from URL building or
     * UploadManager.upload, reach the listener with the caller's extra.
     */
    public void uploadVoice(String voiceFile, String voiceMd5, String extra, final FileTransferListener listener) {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "uploadVoice voiceFile:" + voiceFile + "，\nvoiceMd5:" + voiceMd5 + "，\nextra:" + extra);
            }
            if (TextUtils.isEmpty(voiceFile)) {
                SDKLog.e(TAG, "Voice file path is null!");
                if (listener != null) {
                    listener.onTransferError("Voice file path is null", extra);
                }
                return;
            }
            File meidaFile = new File(voiceFile);
            if (!meidaFile.exists() || !meidaFile.isFile()) {
                SDKLog.e(TAG, "Voice file not found or not file!");
                if (listener != null) {
                    listener.onTransferError("Voice file not found", extra);
                }
                return;
            }
            HttpUrl httpUrl = getFileUploadUrl(voiceMd5, MEDIA_TYPE_SOUND);
            uploadManager.upload(httpUrl, voiceFile, extra, listener);
        } catch (Exception e) {
            SDKLog.e(TAG, "uploadVoice err:", e);
            if (listener != null) {
                listener.onTransferError(e.getMessage(), extra);
            }
        }
    }

    /**
     * Same checks as uploadVoice, but targets the image upload URL, the only URL that gets the
     * thumbnail flag.
     */
    public void uploadImage(String imageFile, String imageMd5, String extra, boolean isThumb, final FileTransferListener listener) {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "uploadVoice imageFile:" + imageFile + "，\nimageMd5:" + imageMd5 + "，\nextra:" + extra);
            }
            if (TextUtils.isEmpty(imageFile)) {
                SDKLog.e(TAG, "Image file path is null!");
                if (listener != null) {
                    listener.onTransferError("Image file path is null", extra);
                }
                return;
            }
            File meidaFile = new File(imageFile);
            if (!meidaFile.exists() || !meidaFile.isFile()) {
                SDKLog.e(TAG, "Image file not found or not file!");
                if (listener != null) {
                    listener.onTransferError("Image file not found", extra);
                }
                return;
            }
            HttpUrl httpUrl = getFileUploadUrl(imageMd5, MEDIA_TYPE_IMAGE, ChatConstUrl.getImageUploadUrl(), isThumb);
            uploadManager.upload(httpUrl, imageFile, extra, listener);
        } catch (Exception e) {
            SDKLog.e(TAG, "uploadImage err:", e);
            if (listener != null) {
                listener.onTransferError(e.getMessage(), extra);
            }
        }
    }

    /**
     * Uploads only when the remote switch is on, the version is positive and it is greater than
     * the stored one.
     */
    public void checkUploadDB(int dbDebugVersion) {
        uploadDB(dbDebugVersion, false);
    }

    /**
     * Skips the switch and stored-version checks; the -1 passed as version is what goes into the
     * parameters and is stored on success.
     */
    public void uploadDB(boolean ignoreVersion) {
        uploadDB(-1, true);
    }

    /**
     * Resolves the database file through DBHelper and the app context, and sends app, device and
     * user metadata as the extra JSON. On success it stores dbUploadVersion. Example: with 3
     * stored, checkUploadDB(4) uploads and stores 4, and a second checkUploadDB(4) then does
     * nothing. Errors are only logged, and no caller is notified.
     */
    public void uploadDB(final int dbUploadVersion, boolean ignoreVersion) {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "uploadDB dbUploadVersion:" + dbUploadVersion + "，\nignoreVersion:" + ignoreVersion);
            }
            if (ignoreVersion || TransferHelper.isDBUploadEnable(dbUploadVersion)) {
                Context context = ContextUtil.getAppContext();
                String dbPath = ContextUtil.getAppContext().getDatabasePath(DBHelper.getDBFilePath(context)).getAbsolutePath();
                String extra = getDBUploadParams(dbUploadVersion);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "uploadDB extra: " + extra);
                }
                uploadDBFile(dbPath, extra, new FileTransferAdapter() {
                    @Override
                    public void onTransferComplete(String fileUrl, String extra) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "onUploadComplete fileUrl:" + fileUrl);
                        }
                        TransferHelper.saveDBUploadVersion(dbUploadVersion);
                    }

                    @Override
                    public void onTransferError(String message, String extra) {
                        SDKLog.e(TAG, "onUploadComplete message:" + message);
                    }
                });
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "debugDB err:", e);
        }
    }

    /**
     * Returns without calling the listener when the path is empty or not a regular file; only
     * exceptions reach onTransferError, with an empty extra.
     */
    private void uploadDBFile(String dbPath, String extra, final FileTransferListener listener) {
        try {
            if (TextUtils.isEmpty(dbPath)) {
                SDKLog.e(TAG, "dbPath not found or not file!");
                return;
            }
            File mediaFile = new File(dbPath);
            if (!mediaFile.exists() || !mediaFile.isFile()) {
                SDKLog.e(TAG, "db file not found or not file!");
                return;
            }
            File dbFile = new File(dbPath);
            // The MD5 of the file's current contents goes into the signature, so the signature
            // changes whenever the database contents do.
            String fileMd5 = EncryptHelper.calculateMD5(dbFile);
            HttpUrl httpUrl = getFileUploadUrl(fileMd5, MEDIA_TYPE_DB);
            uploadManager.upload(httpUrl, dbPath, extra, listener);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "uploadDBFile err:", e);
            }
            if (listener != null) {
                listener.onTransferError(e.getMessage(), "");
            }
        }
    }

    /**
     * Compares canonical paths, which resolve "..", and requires the separator after the base, so
     * dir "/c/voice" does not accept "/c/voice2/x.aac". Example: dir "/c/voice" with name
     * "../x.aac" resolves to "/c/x.aac" and is rejected. An I/O error also counts as outside.
     */
    private static boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private HttpUrl getFileUploadUrl(String fileMd5, String mediaType) {
        return getFileUploadUrl(fileMd5, mediaType, ChatConstUrl.getUploadUrl(), false);
    }

    /**
     * Without a current user with a non-empty id, the base URL is returned with no query
     * parameters added.
     */
    private HttpUrl getFileUploadUrl(String fileMd5, String mediaType, String uploadUrl, boolean isThumb) {
        HttpUrl.Builder builder = HttpUrl.parse(uploadUrl).newBuilder();
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserId())) {
            String userId = userInfo.getUserId();
            // The same timestamp string goes into the signature and the t parameter, so the two
            // always agree.
            String t = String.valueOf(System.currentTimeMillis());
            String appId = ChatCommonManager.getInstance().getAppId();
            String sign = TransferHelper.sign(appId, fileMd5, t, userId);
            builder.addQueryParameter("a", appId);
            builder.addQueryParameter("s", sign);
            builder.addQueryParameter("t", t);
            builder.addQueryParameter("u", userId);
            builder.addQueryParameter("module_type", MODULE_TYPE);
            builder.addQueryParameter("media_type", mediaType);
            // The thumbnail flag is added only when uploadUrl equals the image upload URL, so the
            // two-argument overload never sends it.
            if (ChatConstUrl.getImageUploadUrl().equals(uploadUrl)) {
                builder.addQueryParameter("thumbnail", isThumb ? "1" : "0");
            }
        }
        return builder.build();
    }

    /**
     * An exception while collecting metadata keeps the fields set so far, leaves the rest null or
     * zero, and the partial object is still serialized.
     */
    private static String getDBUploadParams(int dbUploadVersion) {
        DBUploadParam param = new DBUploadParam();
        try {
            param.appInfo = AppHelper.getAppInfo(ChatCommonManager.getInstance().getContext(),
                    ChatCommonManager.getInstance().getAppId());
            param.deviceInfo = DeviceHelper.getDeviceInfo(ChatCommonManager.getInstance().getDeviceId());
            param.userInfo = UserManager.getInstance().getCurrentUser();
            param.version = DBHelper.CURRENT_DATABASE_VERSION;
            param.dbDebugVersion = dbUploadVersion;
        } catch (Exception e) {
            SDKLog.e(TAG, "getParams:", e);
        }
        return JSONHelper.toJson(param);
    }

    /**
     * Metadata that getDBUploadParams serializes to JSON as the database upload's extra string.
     */
    static class DBUploadParam {
        AppInfo appInfo;
        DeviceInfo deviceInfo;
        UserInfo userInfo;
        int version;
        int dbDebugVersion;
    }
}
