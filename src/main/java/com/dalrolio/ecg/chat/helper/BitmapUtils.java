/*
 * Image helpers for the chat module: they downsample a picture behind a content Uri, re-encode it
 * as JPEG to meet a size or quality target, and write the bytes to the path the chat file-transfer
 * component supplies, returning that path. compressFile and getImageThumbnail both use
 * compressImageBySize for a memory-bounded decode and then bitmap2File. bitmap2File recycles the
 * bitmap and closes the byte stream, so a bitmap passed in must not be used afterwards.
 * saveBitmap2file separately exports a bitmap to the shared picture collection. On older Android
 * it writes a file directly, adds a media-store row and sends a scanner broadcast; on Android 10
 * and later it inserts into MediaStore and streams the image into the new entry.
 */
package com.dalrolio.ecg.chat.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.soundcloud.android.crop.CropUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";
    /**
     * Resolved once when the class loads; only the pre-Android-10 save path writes here.
     */
    private static final String SD_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();

    /**
     * 压缩文件图片
     * @param uri        图片uri
     * @param cr         ContentResolver
     * @param maxSize    图片大小,单位k
     * @return 压缩后的文件路径，失败返回null
     */
    public static String compressFile(Uri uri, android.content.ContentResolver cr, int maxSize) {
        // Returns null for a null Uri or resolver or a non-positive limit, when the media file
        // cannot be resolved or no longer exists, or when decoding or writing fails. The existence
        // check uses the shared context's resolver, while decoding uses the cr argument.
        String filePath = null;
        if (uri == null || cr == null || maxSize <= 0) {
            return filePath;
        }
        File pictureFile = CropUtil.getFromMediaUri(ChatCommonManager.getInstance().getContext(), ChatCommonManager.getInstance().getContext().getContentResolver(), uri);
        if (pictureFile != null && pictureFile.exists()) {
            Bitmap bitmap_src = BitmapUtils.compressImageBySize(uri, cr, 720, 1280);
            if (bitmap_src == null) {
                return filePath;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality starts at 80 and drops by 10 while the encoded size, in whole kilobytes,
            // exceeds maxSize; e.g. with maxSize 100, a 250 KB result at 80 is re-encoded at 70,
            // then 60, and so on. The lowest attempt is quality 0, after which the loop stops even
            // if the result is still too large.
            int options = 80;
            bitmap_src.compress(Bitmap.CompressFormat.JPEG, options, baos);
            while ((baos.toByteArray().length / 1024) > maxSize) {
                if (options <= 0) {
                    break;
                }
                // Reset is needed because compress appends to the stream; without it the size
                // check would also count every earlier attempt.
                baos.reset();//重置
                options -= 10;//每次都减少10
                bitmap_src.compress(Bitmap.CompressFormat.JPEG, options, baos);
            }

            // The bytes written are the last encoding left in baos; bitmap2File also recycles
            // bitmap_src.
            File destFile = bitmap2File(bitmap_src, baos);
            if (destFile != null) {
                filePath = destFile.getAbsolutePath();
            }
        }
        return filePath;
    }

    /**
     * 生成缩略图
     * @return 缩略图文件路径，失败返回null
     */
    public static String getImageThumbnail(Uri uri, android.content.ContentResolver cr, int maxWidth, int maxHeight) {
        // Unlike compressFile, this skips the source-existence check and encodes once at quality
        // 100, so the output size is bounded only by the downsampled dimensions.
        String filePath = null;
        if (uri == null || cr == null || maxWidth <= 0 || maxHeight <= 0) {
            return filePath;
        }
        Bitmap bitmap = BitmapUtils.compressImageBySize(uri, cr, maxWidth, maxHeight);

        File destFile = null;
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            destFile = bitmap2File(bitmap, baos);
        }
        if (destFile != null) {
            filePath = destFile.getAbsolutePath();
        }
        return filePath;
    }

    /**
     * Decodes in two passes over one read-only descriptor: a bounds-only pass for the dimensions,
     * then a full decode with a sample size. Any failure, including a Uri that cannot be opened or
     * a zero bound, returns null.
     */
    private static Bitmap compressImageBySize(Uri selectedImage, android.content.ContentResolver cr, int maxW, int maxH) {
        if (selectedImage == null || cr == null) {
            return null;
        }
        ParcelFileDescriptor parcelFileDescriptor = null;
        FileDescriptor fileDescriptor = null;
        try {
            try {
                parcelFileDescriptor = cr.openFileDescriptor(selectedImage, "r");
                if (parcelFileDescriptor != null) {
                    fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                }
            } catch (FileNotFoundException e) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.e(TAG, "compressImageBySize  e:" + e);
                }
            } catch (Exception e) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.e(TAG, "compressImageBySize  e:" + e);
                }
            }
            if (fileDescriptor == null) {
                return null;
            }
            // 设置true只解码图片的宽高
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor,
                    null, options);
            // 图片的宽高
            int outHeight = options.outHeight;
            int outWidth = options.outWidth;
            // Integer ratios per axis; the larger one wins so both sides fit within the bounds
            // after sampling. E.g. 3000x4000 against 720x1280 gives 4 and 3, so inSampleSize is 4,
            // which the decoder may round down to a power of two. An image already smaller than
            // the bounds gives 0 and falls back to 1.
            int widthRatio = outWidth / maxW;
            int heightRatio = outHeight / maxH;
            int ratio = widthRatio < heightRatio ? heightRatio : widthRatio;
            options.inSampleSize = ratio > 0 ? ratio : 1;
            options.inJustDecodeBounds = false;  //读出图片
            // A bounds-only decode normally returns no bitmap; this recycles one only if it did.
            if (bitmap != null && (!bitmap.isRecycled())) {
                bitmap.recycle();
            }
            return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "compressImageBySize  e:" + e);
            }
        } finally {
            // The descriptor is closed only when one was obtained, and only after the second
            // decode has finished with it.
            if (fileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }


    /**
     * False for a null or empty path as well as for a path with no file.
     */
    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Prefers the app's external cache directory when storage is mounted and the directory exists
     * or can be created; otherwise falls back to the internal cache directory.
     */
    @SuppressWarnings("all")
    public static String getCacheDir(Context context) {
        String s = Environment.getExternalStorageState();
        if (s.equals(Environment.MEDIA_MOUNTED)) {
            File cache = context.getExternalCacheDir();
            if (cache != null) {
                if (cache.exists() || cache.mkdirs()) {
                    return cache.getAbsolutePath();
                }
            }
        }
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * Writes the already-encoded bytes in baos, not a fresh encoding of bitmap, to a new path from
     * the file-transfer component. On success and failure alike, the finally block closes both
     * streams and recycles the bitmap, so the caller gives up both. Returns null for null
     * arguments or any write error.
     */
    public static File bitmap2File(Bitmap bitmap, ByteArrayOutputStream baos) {
        if (bitmap == null || baos == null) {
            return null;
        }
        File file = null;
        FileOutputStream outputStream = null;
        try {
            file = new File(ChatApiManager.getInstance().getFileTransfer().getImageOutPath());
            outputStream = new FileOutputStream(file);
            outputStream.write(baos.toByteArray());
            outputStream.close();
            baos.close();
            return file;
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, e.getMessage());
            }
            file = null;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (baos != null) {
                    baos.close();
                }
                if (bitmap != null && (!bitmap.isRecycled())) {
                    bitmap.recycle();
                }
            } catch (IOException e) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.e(TAG, e.getMessage());
                }
            }
        }
        return file;
    }

    /**
     * A random UUID gives each exported image a distinct name, so saves do not overwrite one
     * another.
     */
    private static String generateFileName() {
        return UUID.randomUUID().toString();
    }

    /**
     * SDK_INT above P means Android 10 (API 29) and later, where the MediaStore path replaces
     * writing into the public directory.
     */
    public static boolean saveBitmap2file(Bitmap bmp, Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return saveBitmap2fileNew(bmp, context);
        } else {
            return saveBitmap2fileOld(bmp, context);
        }
    }

    // Android 10 以下版本，直接写入外部存储的图片目录
    private static boolean saveBitmap2fileOld(Bitmap bmp, Context context) {
        // Returns false when external storage is not mounted or the file write fails. A failed
        // media-store insert is only logged, and the method still returns true after the scanner
        // broadcast.
        int quality = 100;
        String filename = generateFileName() + ".JPEG";
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            String path = SD_PATH;
            File storePath = new File(path, filename);
            FileOutputStream fileOutputStream = null;
            try {
                // A missing Pictures directory is created first; if that fails, createNewFile or
                // the stream constructor throws and the method returns false.
                if (!storePath.exists()) {
                    storePath.getParentFile().mkdirs();
                    storePath.createNewFile();
                }
                fileOutputStream = new FileOutputStream(storePath);
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (IOException e) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.e(TAG, "saveBitmap2file  e:" + e);
                }
                return false;
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "saveBitmap2file  e:" + e);
                    }
                }
            }

            try {
                // Register the saved image in the media store.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, storePath.getAbsolutePath());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.e(TAG, "saveBitmap2file  e:" + e);
                }
            }
            // 保存图片后发送广播通知更新数据库
            Uri uri = Uri.parse("file://" + storePath.getAbsolutePath());
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            return true;
        }
        return false;
    }

    /**
     * Inserts the media-store row first to obtain a destination Uri, then streams a quality-100
     * JPEG into it. Returns false if the insert gives no Uri.
     */
    private static boolean saveBitmap2fileNew(Bitmap bmp, Context context) {
         // 保存图片的文件名
        String filename = generateFileName() + ".JPEG";
        ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        //insertUri表示文件保存的uri路径
        Uri insertUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (insertUri != null) {
            OutputStream os = null;
            // Set to false when the output stream cannot be opened or the bitmap fails to encode.
            boolean saved = true;
            try {
                os = contentResolver.openOutputStream(insertUri);
                saved = os != null && bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
            } catch (FileNotFoundException e) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.e(TAG, "saveBitmap2fileNew  e:" + e);
                }
                saved = false;
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.e(TAG, "saveBitmap2fileNew  e:" + e);
                        }
                    }
                }
            }
            // Deleting the row on failure keeps an empty or partial entry out of the shared image
            // collection.
            if (!saved) {
                contentResolver.delete(insertUri, null, null);
            }
            return saved;
        }
        return false;
    }
}
