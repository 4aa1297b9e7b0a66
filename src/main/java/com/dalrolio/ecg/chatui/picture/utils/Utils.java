/*
 * Static helpers for the picture flow: a camera hardware check, JSON conversion through a shared
 * Gson, MD5 hashing of files and strings, a request signature built from an MD5, and saving a
 * bitmap, rotated first if needed, as a JPEG in the app's files directory. Most failures are
 * logged and returned as null.
 */
package com.dalrolio.ecg.chatui.picture.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    private static final String TAG = "Utils";

    private static Gson gson = new Gson();

    /**
     * 检查是否有摄像头
     */
    public static boolean checkCameraHardware(Activity activity) {
        if (activity == null) {
            return false;
        }
        return activity.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Returns null instead of throwing if Gson cannot serialise the object.
     */
    public static String toJson(Object data) {
        String resultStr = null;
        try {
            resultStr = gson.toJson(data);
        } catch (Exception e) {
            Log.e(TAG, "toJson err:", e);
        }
        return resultStr;
    }

    public static String sign(String appId, String fileMd5, String timestamp, String userId) {
        // The fields are joined with no separator in the order appId, fileMd5, timestamp, userId,
        // so "a", "b", "c", "d" are hashed as "abcd".
        return getMD5Str(appId + fileMd5 + timestamp + userId);
    }

    public static String calculateMD5(File file) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Exception while getting digest", e);
            return null;
        }
        InputStream is;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Exception while getting FileInputStream", e);
            return null;
        }

        // The file is read in 8 KB chunks until read returns -1 at end of stream, so the whole
        // file goes into the digest.
        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] md5sum = digest.digest();
            // Signum 1 keeps the number positive, and toString(16) drops leading zeros, so the
            // %32s padding and the space-to-zero swap restore all 32 hex characters, e.g. "abc"
            // becomes 29 zeros followed by "abc".
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);
            output = String.format("%32s", output).replace(' ', '0');
            return output;
        } catch (IOException e) {
            // Read errors are thrown rather than returned as null, unlike the setup failures
            // above.
            throw new RuntimeException("Unable to process file for FileMD5", e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e(TAG, "Exception on closing FileMD5 input stream", e);
            }
        }

    }

    public static String getMD5Str(String data) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            messageDigest.update(data.getBytes());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        byte[] byteArray = messageDigest.digest();
        StringBuilder md5StrBuilder = new StringBuilder();

        for (byte aByteArray : byteArray) {
            // 0xFF undoes sign extension so each byte becomes 0 to 255, and bytes below 16 get a
            // leading zero, e.g. 0x0a gives "0a", which keeps two characters per byte.
            if (Integer.toHexString(0xFF & aByteArray).length() == 1) {
                md5StrBuilder.append("0").append(Integer.toHexString(0xFF & aByteArray));
            } else {
                md5StrBuilder.append(Integer.toHexString(0xFF & aByteArray));
            }
        }
        return md5StrBuilder.toString();
    }

    public static File toturn(Context context, Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        // degree is the rotation in degrees, for example 90 for a quarter turn clockwise.
        matrix.postRotate(degree);
        int width = img.getWidth();
        int height = img.getHeight();
        // With filter set to true the rotated copy is smoothed, and at 90 or 270 degrees the new
        // bitmap's width and height swap.
        img = Bitmap.createBitmap(img, 0, 0, width, height, matrix, true);
        return bitmap2File(context, img);
    }

    public static File bitmap2File(Context context, Bitmap bitmap) {

        if (bitmap != null && context != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The image is encoded to JPEG at quality 90 in memory, then written in one pass to a
            // file named by timestamp, e.g. 1234.jpg.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            File file =  null;
            FileOutputStream fStream = null;
            try {
                file = new File(context.getFilesDir(), System.currentTimeMillis() + (".jpg"));
                fStream = new FileOutputStream(file);
                fStream.write(baos.toByteArray());
                fStream.close();
                baos.close();
            } catch (Exception e) {
                Log.e(TAG, "bitmap2File err:", e);
                file = null;
            } finally {
                // Closes the streams again in case the try block failed before reaching its own
                // close calls.
                try {
                    if (fStream != null) {
                        fStream.close();
                    }
                    baos.close();
                } catch (IOException e) {
                }
            }
            return file;
        }
        return null;
    }
}
