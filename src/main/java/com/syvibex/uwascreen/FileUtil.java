package com.syvibex.uwascreen;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files for the screen capture: creates the target file with its folders and writes a frame to
 * it.
 */
public class FileUtil {

    private static final String TAG = "uwa_Screencap";

    /**
     * Creates dir and an empty file name in it when they are missing; returns the file.
     */
    public static File createFile(String dir, String name) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, name);
        try {
            file.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "createFile " + file + ": " + e);
        }
        return file;
    }

    /**
     * Writes bitmap to fullPath as "PNG", else as JPEG, with the given quality (0-100);
     * returns false when it could not be written.
     */
    public static boolean saveBitmap(String fullPath, Bitmap bitmap, String format, int quality) {
        Bitmap.CompressFormat compressFormat = "PNG".equalsIgnoreCase(format)
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(fullPath)) {
            return bitmap.compress(compressFormat, quality, out);
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap " + fullPath + ": " + e);
            return false;
        }
    }
}
