/*
 * Opens the system share chooser for plain text or a local image file, optionally limited to one
 * target package. Share stores its arguments in static fields before anything else, so ReShare can
 * repeat the last request; those fields are blanked only once the chooser has started. Image paths
 * become a shareable Uri through getFileUri, which picks FileProvider, MediaStore or a raw file
 * Uri by Android version, and when no Uri can be made it asks the activity for write-storage
 * permission.
 */
package com.dalrolio.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class ShareUtils {
    private static final String TAG = "zxlShare:"+ShareUtils.class.getSimpleName();
    /**
     * The last share request, kept so that ReShare can replay it; every Share call sets these
     * fields, and a successful start resets them to empty strings.
     */
    private static String _contentText;
    private static String _contentType;
    private static String _subTitle;
    private static String _packageName;
    /**
     * Request code sent with the storage permission request made in getFileUri.
     */
    public static int CODE_FOR_WRITE_PERMISSION = 110;

    public static void ReShare(final Context context)
    {
        Log.d(TAG, "ReShare type:" + _contentType + " contentText: " + _contentText+ " subTitle:" + _subTitle+ " packageName:" + _packageName);
        // After a successful share the saved fields are empty, so a second ReShare stops at the
        // empty-type check and shares nothing.
        Share(context, _contentType, _contentText, _subTitle, _packageName);
    }
    public static void Share(final Context context, final String type, final String path, final String subTitle, final String packageName)
    {
        // Stored before any validation, so even a rejected or failed request can be replayed.
        _contentType = type;
        _contentText = path;
        _subTitle = subTitle;
        _packageName = packageName;

        Log.d(TAG, "Share type:" + type + " contentText: " + path + " subTitle:" + subTitle+ " packageName:" + packageName);
        if(TextUtils.isEmpty(type)){
            return;
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        if(!TextUtils.isEmpty(subTitle)){
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subTitle);
        }
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);

        if(!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty("")){
            shareIntent.setComponent(new ComponentName(packageName,""));
        }
        else if(!TextUtils.isEmpty(packageName)){
            // With a package name the share goes only to that app; without one, every matching app
            // is offered.
            shareIntent.setPackage(packageName);
        }

        Uri shareFileUri = null;
        // url and txt send the path string itself as text, while jpg, jpeg and png treat it as a
        // file path; any other type sets the intent to null and the method stops.
        switch(type){
            case "url":
            case "txt":
            {
                shareIntent.putExtra(Intent.EXTRA_TEXT, path);
                shareIntent.setType("text/plain");
            }
            break;
            case "jpg":
            case "jpeg":
            case "png":{
                File shareFile  = new File(path);
                shareFileUri = getFileUri(context, shareFile);
                // No Uri means the file cannot be exposed on this version, or a permission request
                // has just been made, so nothing is started.
                if(shareFileUri == null){
                    Log.e(TAG, "shareFileUri is Null !!!");
                    return;
                }

                // Both jpg and jpeg map to image/jpeg.
                if("png".equals(type)){
                    shareIntent.setType("image/png");
                }
                else{
                    shareIntent.setType("image/jpeg");
                }

                shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // On Android 4.4 and older, read access is also granted explicitly to every app
                // that can handle the intent.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    PackageManager packageManager = context.getPackageManager();
                    List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resolveInfoList) {

                        String packageName2 = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName2, shareFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
            }
            break;
            default:{
                shareIntent = null;
            }
        }
        if(shareIntent == null){
            Log.e(TAG,type+ " is not support share type.");
            return;
        }

        if(context.getPackageManager()==null){
            Log.d(TAG,type+ " icontext.getPackageManager() is Null.");
        }

        // The chooser is titled with the subject text, and resolveActivity guards against there
        // being no activity to show it.
        Intent chooserIntent = Intent.createChooser(shareIntent, subTitle);
        if(chooserIntent.resolveActivity(context.getPackageManager())!=null){
            try{
                context.startActivity(chooserIntent);

                // Clearing only after a successful start keeps the request available to ReShare if
                // starting throws.
                _contentType = "";
                _contentText = "";
                _subTitle = "";
                _packageName = "";
            }catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
        else{
            Log.e(TAG,"!!!!!!!!!!!");
        }
    }

    /**
     * Returns null for null arguments; otherwise returns the Uri chosen by Android version, or
     * null if none could be made. A missing file is only logged, not rejected.
     */
    private static Uri getFileUri(Context context, File shareFile){
        if(context == null){
            return null;
        }

        if(shareFile == null){
            return null;
        }

        Uri imageUri = null;
        try{
            if(!shareFile.exists()){
                Log.d(TAG,"getFileUri file is not exists.");
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Above Android 10 the FileProvider authority is the package name plus
                // .fileprovider, which must match a provider the app declares; Android 7 to 10 go
                // through MediaStore instead.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){

                    String AUTHORITY = context.getPackageName() + ".fileprovider";
                    imageUri = FileProvider.getUriForFile(context, AUTHORITY, shareFile);
                }
                else {
                    imageUri = getImageContentUri(context, shareFile);
                }
            }
            else {
                // Before Android 7 a plain file Uri is allowed.
                imageUri = Uri.fromFile(shareFile);
            }

            if(imageUri == null){
                // Falls back to a raw file URI only below API 24, where file URIs may be shared.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    imageUri = forceGetFileUri(shareFile);
                }
            }

            // A null Uri here can come from getImageContentUri lacking storage permission; the
            // request is made and the caller gives up, so the share has to be tried again, for
            // instance through ReShare. The cast requires an Activity context, and a
            // ClassCastException is caught and logged below.
            if(imageUri == null){
                Log.d(TAG,"uri is null");
                int permissionCheck = ContextCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_FOR_WRITE_PERMISSION);
                }
            }
            else{
                Log.d(TAG,"uri:"+imageUri+" getPath:"+imageUri.getPath());
            }
        }catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        return imageUri;
    }
    private static Uri getImageContentUri(Context context, File imageFile) {
        int permissionCheck = ContextCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED){
            return null;
        }

        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);

        Uri uri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                uri = Uri.withAppendedPath(baseUri, "" + id);
            }
            // Closed whether or not a row was found, before any insert.
            cursor.close();
        }
        if (uri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            uri = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return uri;
    }

    private static Uri forceGetFileUri(File shareFile){
        Uri fileUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            try
            {
                Method m = StrictMode.class.getDeclaredMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }
            catch (Exception e)
            {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
        try{
            String FileStr =  "file://" + shareFile.getAbsolutePath();
            fileUri = Uri.parse(FileStr);
        }
        catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return fileUri;
    }

    /**
     * True when the package manager knows the package; any lookup failure, including an unknown
     * name, is logged and gives false.
     */
    private boolean checkInstall(final Context context, String packageName){
        try{
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens the URL with whatever app handles ACTION_VIEW; startActivity throws if no app can.
     */
    private void toInstallWebView(final Context context, String url){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }
}
