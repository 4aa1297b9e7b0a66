/*
 * Checks and requests Android runtime permissions, chiefly external-storage write access, and
 * offers a dialog that sends the user to the app's page in system settings. One lazily created
 * instance holds the shared state: the callback from the latest chekPermissions call and the
 * settings dialog currently built. chekPermissions either calls passPermissons at once or asks the
 * system for the permissions, and getmPermissionsResult hands the stored callback back out.
 * isSDCardPermissionAvaiable checks the same permissions against the activity held by
 * ChatCommonManager rather than one passed in.
 */
package com.dalrolio.ecg.chatui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.log.SDKLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限设置工具类，目前主要用于设置读取sd卡权限
 *
 */
public class PermissionsUtil{
    private static String TAG="PermissionsUtil";

    /**
     * 读写sd卡权限请求Code
     */
    public static final int mRequestCode = 100;
    /**
     * 读写sd卡权限
     */
    public static final String[]  permissions = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static boolean showSystemSetting = true;//是否支持显示系统设置权限设置窗口跳转
    private AlertDialog mPermissionDialog;
    /**
     * Each chekPermissions call overwrites this, so only the callback of the most recent request
     * is kept.
     */
    private PermissionsUtil.IPermissionsResult mPermissionsResult;

    private PermissionsUtil(){
    }

    /**
     * The JVM initializes InstanceHolder on the first get() call, so there is one lazily built
     * instance and no explicit locking.
     */
    private static class InstanceHolder{
        static PermissionsUtil instance = new PermissionsUtil();
    }


    public static PermissionsUtil get(){
        return InstanceHolder.instance;
    }

    /**
     * 是否有读取sd卡权限
     */
    public boolean isSDCardPermissionAvaiable(){
        return isPermissionsAvaiable(permissions);
    }


    /**
     * 是否有权限列表中的所有权限
     */
    private static boolean isPermissionsAvaiable(String[] permissions){
        // With no current activity there is nothing to check against, so the result is "not
        // granted".
        if(ChatCommonManager.getInstance().getActivity() == null){
            return false;
        }
        // Returns false at the first missing permission; an empty array yields true.
        for(String permission : permissions){
            if(ContextCompat.checkSelfPermission(ChatCommonManager.getInstance().getActivity(), permission) != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }


    public void chekPermissions(Activity activity, String[] permissions, @NonNull PermissionsUtil.IPermissionsResult iPermissionsResult){
        mPermissionsResult= iPermissionsResult;
        // Before API 23 permissions are granted at install time, so the callback succeeds at once
        // and no request is made.
        if(Build.VERSION.SDK_INT < 23){
            mPermissionsResult.passPermissons();
            return;
        }
        // lackPermissions only decides whether a request is needed, and the whole permissions
        // array is passed to requestPermissions; for example, with two permissions of which one is
        // granted, both are requested.
        List<String> lackPermissions = new ArrayList<String>();
        for(String permission : permissions){
            if(ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED){
                lackPermissions.add(permission);
            }
        }
        if(lackPermissions.size() > 0){
            // 多个权限一起申请
            activity.requestPermissions(permissions, PermissionsUtil.mRequestCode);
        }else{
            iPermissionsResult.passPermissons();
        }
    }

    public void chekPermissions(Fragment fragment, String[] permissions, @NonNull PermissionsUtil.IPermissionsResult iPermissionsResult){
        mPermissionsResult= iPermissionsResult;
        if(Build.VERSION.SDK_INT < 23){
            mPermissionsResult.passPermissons();
            return;
        }
        List<String> lackPermissions = new ArrayList<String>();
        for(String permission : permissions){
            // The grant state is read through the fragment's host activity, but the request goes
            // through the fragment, so the system delivers the result to the fragment.
            if(ContextCompat.checkSelfPermission(fragment.getActivity(), permission) != PackageManager.PERMISSION_GRANTED){
                lackPermissions.add(permission);
            }
        }
        if(lackPermissions.size() > 0){
            fragment.requestPermissions(permissions, PermissionsUtil.mRequestCode);
        }else{
            iPermissionsResult.passPermissons();
        }
    }

    /**
     * 系统权限管理页面设置
     * @param activity
     */
    public void showSystemPermissionsSettingDialog(final Activity activity){
        // Does nothing when there is no activity or the activity is finishing.
        if(activity==null||activity.isFinishing()){
            return;
        }
        final String mPackName=activity.getPackageName();
        // The dialog is built once and reused; both buttons and a cancel clear it, so the next call
        // builds a new one bound to the given activity.
        if(mPermissionDialog==null) {
            mPermissionDialog = new AlertDialog.Builder(activity).setMessage("SD card permission is a necessary permission, or it will affect the use of some functions, " +
                    "please set!").setPositiveButton("Set", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which){
                    // Dismisses the dialog and clears the field before leaving for settings, so
                    // the next call builds a fresh dialog.
                    cancelPermissionDialog();
                    try{
                        // A "package:" URI with ACTION_APPLICATION_DETAILS_SETTINGS opens this
                        // app's detail page in system settings, where permissions can be changed;
                        // if the activity cannot be started, the failure is only logged.
                        Uri packageURI = Uri.parse("package:" + mPackName);
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        activity.startActivity(intent);
                    }catch(Exception e){
                        if(SDKLog.isDebugLoggable()){
                            SDKLog.d(TAG, "showSystemPermissionsSettingDialog-e:" + e.getMessage());
                        }

                    }
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which){
                    cancelPermissionDialog();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog){
                    // The identity check stops a cancel callback from an older dialog from
                    // clearing a newer one that was built after cancelPermissionDialog had already
                    // reset the field.
                    if(mPermissionDialog==dialog){
                        mPermissionDialog=null;
                    }
                }
            }).create();
        }
        mPermissionDialog.show();
    }

    /**
     * 取消mPermissionDialog
     */
    private void cancelPermissionDialog(){
        if(mPermissionDialog!=null){
            mPermissionDialog.cancel();
            mPermissionDialog=null;
        }
    }

    /**
     * Callback for chekPermissions. This class calls passPermissons when nothing is missing or the
     * platform is older than runtime permissions, and never calls forbitPermissons itself.
     */
    public interface IPermissionsResult{
        void passPermissons();

        void forbitPermissons();
    }

    public PermissionsUtil.IPermissionsResult getmPermissionsResult(){
        return mPermissionsResult;
    }
}
