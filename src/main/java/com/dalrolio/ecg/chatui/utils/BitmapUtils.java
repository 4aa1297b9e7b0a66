/*
 * Turns images behind content URIs into downscaled JPEG files and saves bitmaps to the device
 * gallery. compressFile and getImageThumbnail both call compressImageBySize, which decodes the
 * image once for its bounds and again with a sample size. They then encode the bitmap to JPEG in
 * memory and pass the bytes to bitmap2File. bitmap2File writes them to the output path from
 * ChatApiManager's file transfer and recycles the bitmap. saveBitmap2file chooses by Android
 * version between writing into the public Pictures directory and inserting through MediaStore.
 * Failures are logged when debug logging is on and reported as null or false.
 */
package com.dalrolio.ecg.chatui.utils;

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
	 * Evaluated once when the class loads; only the pre-API-29 save path writes here.
	 */
	private static final String SD_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
	/**
	 * Returns the path of a JPEG downscaled toward 720x1280 and re-encoded until it is at most
	 * fileSize KB, or null on bad arguments, an unresolvable file, or a decode or write failure.
	 */
	public static String compressFile(Uri uri, ContentResolver cr,int fileSize){
		if (uri == null || cr == null || fileSize <= 0){
			return null;
		}
		// The URI must resolve to an existing file through the shared chat context's resolver; the
		// cr argument is used only for decoding.
		File oldFile = CropUtil.getFromMediaUri(ChatCommonManager.getInstance().getContext(), 
				ChatCommonManager.getInstance().getContext().getContentResolver(), uri);
		if(oldFile == null || !oldFile.exists()){
			return null;
		}
		Bitmap bitmap = compressImageBySize(uri, cr, 720, 1280);
		if(bitmap == null){
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 80;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Size is compared in whole KB with integer division, and quality steps down from 80 by
		// 10; for fileSize 200, a 350 KB result at 80 is re-encoded at 70, then 60, and so on
		// until it fits. After the pass at quality 0 the loop stops anyway, so the file can still
		// be larger than fileSize.
		while((baos.toByteArray().length / 1024)>fileSize && quality > 0) {
			// Without the reset the next encode would append to the previous bytes instead of
			// replacing them.
			baos.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		File file = bitmap2File(bitmap, baos);
		return file != null ? file.getAbsolutePath() : null;
	}
	
	/**
	 * Writes one JPEG at quality 80 with no size loop; null if decoding or writing fails.
	 */
	public static String getImageThumbnail(Uri uri, ContentResolver cr, int width , int height) {
		if (uri == null || cr == null || width <= 0 || height <= 0){
			return null;
		}
		Bitmap bitmap = compressImageBySize(uri, cr, width, height);
		File file = null;
		if(bitmap != null){
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			file = bitmap2File(bitmap, baos);
		}
		return file != null ? file.getAbsolutePath() : null;
	}
	
	/**
	 * Decodes the image at uri with a power-of-scale sample so it is not much larger than width x
	 * height; returns null if the descriptor cannot be opened or decoding throws.
	 */
	private static Bitmap compressImageBySize(Uri uri, ContentResolver cr, int width, int height){
		if (uri == null || cr == null){
			return null;
		}
		ParcelFileDescriptor parcelFileDescriptor = null;
		FileDescriptor fileDescriptor = null;
        try {
        	// Opened read-only; the descriptor is closed in the finally block below.
        	parcelFileDescriptor = cr.openFileDescriptor(uri, "r");
        	if(parcelFileDescriptor == null){
        		return null;
        	}
        	fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        } catch (FileNotFoundException e) {
        	if(SDKLog.isDebugLoggable()){
        		SDKLog.e(TAG, "compressImageBySize  e:" + e);
        	}
        }catch (Exception e) {
        	if(SDKLog.isDebugLoggable()){
        		SDKLog.e(TAG, "compressImageBySize  e:" + e);
        	}
		}
		// Reached when opening threw, leaving no descriptor, so nothing can be decoded.
		if (fileDescriptor == null) {
            if (fileDescriptor != null) {
                try {
                	parcelFileDescriptor.close();
                } catch (IOException e) { }
            }
            return null;
        }
        Bitmap bitmap = null;
        try {
            //只解析图片边沿，获取宽高
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            int widthSample = (options.outWidth / width);
            int highSample = (options.outHeight / height);
            if(widthSample >= highSample){
            	// inSampleSize is the integer ratio on the side that needs more shrinking, at
            	// least 1; a 3000x4000 image asked for 720x1280 gives ratios 4 and 3, so 4,
            	// decoding about 750x1000. Images smaller than the target get 1 and are never
            	// upscaled.
            	options.inSampleSize = widthSample > 0 ? widthSample : 1;
            }else{
            	options.inSampleSize = highSample > 0 ? highSample : 1;
            }
            
            options.inJustDecodeBounds = false;
            // The bounds-only decode normally returns no bitmap, so this check keeps recycle from
            // running on null.
            if(bitmap != null && !bitmap.isRecycled()){
            	bitmap.recycle();
            }
            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        } catch (Exception e) {
        	if(SDKLog.isDebugLoggable()){
        		SDKLog.e(TAG, "compressImageBySize  e:" + e);
        	}
        	return null;
        }finally{
        	// The descriptor is closed whether decoding succeeded or failed; the returned bitmap
        	// holds its own pixels.
        	if (fileDescriptor != null) {
                try {
                	parcelFileDescriptor.close();
                } catch (IOException e) { }
            }
		}
        return bitmap;
	}
	
	public static boolean isFileExists(String filePath){
		// Null or empty paths count as missing.
		if(TextUtils.isEmpty(filePath)){
			return false;
		}
		return new File(filePath).exists();
	}
	
	/**
	 * Prefers the app's external cache directory when storage is mounted and the directory exists
	 * or can be created; otherwise falls back to the internal cache directory.
	 */
	public static String getCacheDir(Context context){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File cacheDir =context.getExternalCacheDir();
			if(cacheDir == null || (!cacheDir.exists() && !cacheDir.mkdirs())){
			    return context.getCacheDir().getAbsolutePath();
            }
			return cacheDir.getAbsolutePath(); 
	    } else { 
	    	return context.getCacheDir().getAbsolutePath();
	    } 
	}
	
	/**
	 * Writes bytes already encoded in baos; the bitmap itself is not re-encoded. The bitmap is
	 * recycled and baos closed in every case, so callers must not use either afterwards.
	 */
	public static File bitmap2File(Bitmap bitmap, ByteArrayOutputStream baos){
		if(bitmap == null || baos == null){
			return null;
		}
		File file = null;
		FileOutputStream fos = null;  
		try  {  
			// If the write throws, null is returned instead of a path to an empty or partial
			// file.
			file = new File(ChatApiManager.getInstance().getFileTransfer().getImageOutPath());
			fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.close();  
			baos.close();  
		}  catch (Exception e) {  
			if(SDKLog.isDebugLoggable()){
        		SDKLog.e(TAG, e.getMessage());
        	}
			file = null;
		}finally{
			try {
				if(fos != null){
					fos.close();
				}
				if(baos != null){
					baos.close();
				}
				if(bitmap != null && !bitmap.isRecycled()){
					bitmap.recycle();
				}
			} catch (IOException e) {
				if(SDKLog.isDebugLoggable()){
	        		SDKLog.e(TAG, e.getMessage());
	        	}
			}
		}
		return file;  
	}
	

	/**
	 * 生成一个随机UUID作为文件名
	 * @return String UUID字符串
	 */
	private static String generateFileName() {
		// A random UUID gives each saved image a distinct name so earlier saves are not
		// overwritten.
		return UUID.randomUUID().toString();
	}
	
	/**
	 * 将bitmap保存到相册
	 * @param bitmap Bitmap图像
	 * @param context Context 上下文
	 */
	public static boolean saveBitmap2file(Bitmap bitmap, Context context) {
		// API 29 and above go through MediaStore; older versions write a file path directly.
		if(Build.VERSION.SDK_INT > 28){
			return saveBitmap2fileNew(bitmap, context);
		}
		return saveBitmap2fileOld(bitmap, context);
	}
	
	/**
	 * 将bitmap保存到公共图片目录，并通知媒体库
	 * @param bitmap Bitmap图像
	 * @param context Context 上下文
	 */
	private static boolean saveBitmap2fileOld(Bitmap bitmap, Context context) {
		String fileName = generateFileName() + ".JPEG";
		// Returns false without writing anything when external storage is not mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(SD_PATH,fileName);
			FileOutputStream fileOutputStream = null;
			try {
				// Creates the parent directories and an empty file first when the file is absent.
				if(!file.exists()){
					file.getParentFile().mkdirs();
					file.createNewFile();
				}
				fileOutputStream = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
				fileOutputStream.flush();
				fileOutputStream.close();
			} catch (IOException e) {
				if(SDKLog.isDebugLoggable()){
					SDKLog.e(TAG, "saveBitmap2file  e:" + e);
				}
				return false;
			}finally {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						if(SDKLog.isDebugLoggable()){
							SDKLog.e(TAG, "saveBitmap2file  e:" + e);
						}
					}
				}
			}
			try {
				ContentValues values = new ContentValues();
				// Registers the path in the DATA column so the gallery lists the image; a failure
				// here is only logged and does not change the result.
				values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
				values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
				context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} catch (Exception e) {
				if(SDKLog.isDebugLoggable()){
					SDKLog.e(TAG, "saveBitmap2file  e:" + e);
				}
			}
			// Also asks the media scanner to index the file; true is returned once the file is
			// written.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"						+ file.getAbsolutePath())));
			return true;
		}
		return false;
	}
	
	/**
	 * 通过MediaStore将bitmap保存到相册
	 * @param bitmap Bitmap图像
	 * @param context Context 上下文
	 */
	private static boolean saveBitmap2fileNew(Bitmap bitmap, Context context) {
		ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
		ContentValues values = new ContentValues();
		// Only the display name and MIME type are given; the media store chooses where the file is
		// stored.
		values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, generateFileName() + ".JPEG");
		values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
		// The media store creates the entry and returns the URI to write into; if it returns null,
		// nothing is written and false is returned.
		Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		if(uri != null){
			OutputStream fileOutputStream = null;
			try {
				fileOutputStream = contentResolver.openOutputStream(uri);
				// Returns true once compression runs after the stream opened; the stream is closed
				// in finally either way.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
				return true;
			} catch (FileNotFoundException e) {
				if(SDKLog.isDebugLoggable()){
					SDKLog.e(TAG, "saveBitmap2fileNew  e:" + e);
				}
				return false;
			}finally {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						if(SDKLog.isDebugLoggable()){
							SDKLog.e(TAG, "saveBitmap2fileNew  e:" + e);
						}
					}
				}
			}
		}
		return false;
	}
}
