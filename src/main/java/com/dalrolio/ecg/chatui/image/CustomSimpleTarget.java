/*
 * A Glide target that receives a downloaded image file and copies it, on an RxJava IO-scheduler
 * thread, to the file-transfer image output path. The copy is named by the MD5 of the URL given at
 * construction.
 */
package com.dalrolio.ecg.chatui.image;

import android.text.TextUtils;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CustomSimpleTarget extends SimpleTarget<File> {
    public static final String TAG = "CustomSimpleTarget";

    /**
     * Source of the output file name. When it is empty or null, onResourceReady does nothing.
     */
    private String imgUrl;

    public CustomSimpleTarget(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public void onResourceReady(final File resource, Transition<? super File> transition) {

        // The copy is deferred through Observable.subscribeOn(Schedulers.io()), so file I/O runs
        // off the thread that delivered the resource.
        if (!TextUtils.isEmpty(imgUrl)) {
            Observable.create(new ObservableOnSubscribe<File>() {
                @Override
                public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                    File imgFile = null;

                    // A null or already-deleted resource produces no copy and emits nothing.
                    if (resource != null && resource.exists()) {
                        String md5Name = EncryptHelper.md5(imgUrl);
                        imgFile = new File(ChatApiManager.getInstance().getFileTransfer().getImageOutPath(md5Name));
                        copy(resource, imgFile);
                    }

                    if (imgFile != null) {
                        emitter.onNext(imgFile);
                    }
                }
            }).subscribeOn(Schedulers.io()).subscribe();

        }
    }

    /**
     * Streams src into dst in 1024-byte chunks; FileOutputStream truncates any existing dst.
     * Failures are only logged, and only when debug logging is on, so callers cannot tell whether
     * the copy succeeded.
     */
    public void copy(File src, File dst) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            byte[] b = new byte[1024];
            int len;
            while ((len = in.read(b)) > 0) {
                out.write(b, 0, len);
            }

        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) SDKLog.e(TAG, e.toString());
        } finally {
            // Both streams are released here whether the copy finished or threw. A stream that
            // never opened stays null and is skipped.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                if (SDKLog.isDebugLoggable()) SDKLog.e(TAG, e.toString());
            }
        }

    }
}
