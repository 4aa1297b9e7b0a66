package com.dallatec.video.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

import com.dallatec.video.comm.obb.APKExpansionSupport;
import com.dallatec.video.comm.obb.ZipResourceFile;
import com.dallatec.video.log.SDKLog;

import java.io.FileNotFoundException;
import java.io.IOException;

public class VideoContentProvider extends ContentProvider {
    private static final String TAG = "VideoContentProvider";


    public static String getAuthority(Context context) {
        return getAuthority(context.getPackageName());
    }

    public static String getAuthority(String applicationId) {
        return "content://" + applicationId + ".VideoContentProvider";
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        SDKLog.d(TAG, "openAssetFile uri:" + uri.toString() + ", mode:" + mode);
        AssetManager am = getContext().getAssets();
        // Only the last segment is used, so ".../a/b.mp4" looks up "b.mp4", not "a/b.mp4".
        String fileName = uri.getLastPathSegment();  //$PackageName.VideoContentProvider/xxx.mp4
        // A URI with no path segments has no last segment and is reported as a missing file.
        if (fileName == null) {
            throw new FileNotFoundException();
        }
        AssetFileDescriptor afd = null;
        //first find resource under assets,then find resource under obb path
        try {
            // Only a FileNotFoundException leads to the expansion lookup, e.g. a missing
            // "intro.mp4" is retried there as "assets/intro.mp4".
            afd = am.openFd(fileName);
        } catch (FileNotFoundException e) {
            afd = openAssetFileFromObb("assets/" + fileName);
        } catch (IOException e) {
            // Other I/O errors are only logged and leave afd null.
            SDKLog.e(TAG,"openAssetFile err:",e);
        }
        // This can be null, after a failed expansion lookup or another I/O error, instead of a
        // thrown FileNotFoundException.
        return afd;
    }


    /**
     * Every failure, such as a missing package entry, zip or zip entry, is caught and logged, and
     * the method returns null.
     */
    private AssetFileDescriptor openAssetFileFromObb(String fileName) {
        AssetFileDescriptor afd = null;
        try {
            SDKLog.d(TAG, "openAssetFileFromObb fileName:" + fileName);
            String packageName = this.getContext().getPackageName();
            PackageInfo info = getContext().getPackageManager().getPackageInfo(packageName, 0);
            ZipResourceFile file = APKExpansionSupport.getAPKExpansionZipFile(getContext(), info.versionCode, 0);
            // With no expansion zip, afd stays null and openAssetFile returns null.
            if (file != null) {
                afd = file.getAssetFileDescriptor(fileName);
            }
        } catch (Exception e) {
            SDKLog.e(TAG,"openAssetFileFromObb err:",e);
        }
        return afd;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
        // ContentProvider's cancellable query forwards to the five-argument query, so this also
        // returns null.
        return super.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
