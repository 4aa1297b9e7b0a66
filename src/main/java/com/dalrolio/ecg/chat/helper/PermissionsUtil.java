/*
 * Checks Android runtime permissions and starts the request flow through one shared instance.
 * chekPermissions collects the permissions not yet granted; if any are missing it asks the
 * activity or fragment to request the whole array under request code 100, and otherwise calls
 * passPermissons at once. The callback is kept on the instance so that the code handling the
 * permission result can fetch it with getmPermissionsResult. isSDCardPermissionAvaiable checks the
 * storage permission against the activity held by ChatCommonManager.
 * showSystemPermissionsSettingDialog shows a cached dialog that can open this app's page in system
 * settings.
 */
package com.dalrolio.ecg.chat.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.log.SDKLog;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtil {

    private static String TAG = "PermissionsUtil";

    /**
     * 是否显示系统权限设置界面
     */
    public static boolean showSystemSetting = true;

    /**
     * Holder idiom: the JVM creates the single instance the first time get() touches this class,
     * so creation is lazy and happens once even with several threads.
     */
    private static final class InstanceHolder {
        static PermissionsUtil instance = new PermissionsUtil();
    }

    public static PermissionsUtil get() {
        return InstanceHolder.instance;
    }


    /**
     * Callback for a permission check; chekPermissions itself only calls passPermissons, and only
     * when every requested permission is already granted.
     */
    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }

    /**
     * Cached settings dialog, shared by all callers of the singleton; it is set to null again when
     * the dialog is cancelled.
     */
    private AlertDialog mPermissionDialog;

    /**
     * Callback from the latest chekPermissions call; each new check overwrites the previous one.
     */
    private IPermissionsResult mPermissionsResult;

    private PermissionsUtil() {
    }

    /**
     * 是否有SD卡权限
     */
    public boolean isSDCardPermissionAvaiable() {
        // Checks the storage array below; the result is false when ChatCommonManager has no
        // current activity, even if the permission was granted.
        return isPermissionsAvaiable(permissions);
    }

    /**
     * Returns true only if every entry is granted, stopping at the first denied one; an empty
     * array gives true as long as an activity exists.
     */
    private static boolean isPermissionsAvaiable(String[] permission) {
        if (ChatCommonManager.getInstance().getActivity() == null) {
            return false;
        }
        boolean res = true;
        for (String p : permission) {
            if (ContextCompat.checkSelfPermission(ChatCommonManager.getInstance().getActivity(), p)
                    != PackageManager.PERMISSION_GRANTED) {
                res = false;
                break;
            }
        }
        return res;
    }

    /**
     * The permissions are checked against the given activity, not the one in ChatCommonManager;
     * with an empty array nothing is missing, so passPermissons runs immediately.
     */
    public void chekPermissions(Activity activity, String[] permission, IPermissionsResult permissionsResult) {
        mPermissionsResult = permissionsResult;
        List<String> mPermissionList = new ArrayList<>();

        for (String p : permission) {
            if (ContextCompat.checkSelfPermission(activity, p)
                    != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(p);
            }
        }

        // The full array is requested, not only the missing entries: for {A, B} with only B
        // denied, the list is [B] but both A and B are passed to requestPermissions.
        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            activity.requestPermissions(permission, mRequestCode);

        } else {
            //说明权限都已经通过，可以做你想做的事情去
            permissionsResult.passPermissons();
        }
    }




    /**
     * Request code sent with every permission request, so the result handler can recognise this
     * utility's requests.
     */
    public static final int mRequestCode = 100;

    //读写权限
    public static final String[] permissions = {
            // 存储读写
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Same flow as the Activity overload, but the check uses fragment.getActivity(), so the
     * fragment must be attached; the request goes through the fragment so its own result callback
     * receives it.
     */
    public void chekPermissions(Fragment fragment, String[] permission, IPermissionsResult permissionsResult) {
        mPermissionsResult = permissionsResult;
        List<String> mPermissionList = new ArrayList<>();

        for (String p : permission) {
            if (ContextCompat.checkSelfPermission(fragment.getActivity(), p)
                    != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(p);
            }
        }

        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            fragment.requestPermissions(permission, mRequestCode);
        } else {
            //说明权限都已经通过，可以做你想做的事情去
            permissionsResult.passPermissons();
        }
    }

    //系统设置
    public void showSystemPermissionsSettingDialog(final Activity activity) {
        // Nothing is shown for a null or finishing activity, because showing a dialog on a window
        // that is closing fails.
        if (activity != null && !activity.isFinishing()) {
            final String mPackName = activity.getPackageName();
            // The dialog is built once with this activity and reused until it is cancelled and the
            // field is cleared. After that, the next call builds it with the activity passed then.
            if (mPermissionDialog == null) {
                mPermissionDialog = new AlertDialog.Builder(activity)
                        .setMessage("SD card permission is a necessary permission, or it will affect the use of some functions, please set!")
                        .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is cancelled and the cache cleared before leaving for
                                // settings, so a later call builds a fresh dialog.
                                cancelPermissionDialog();
                                //跳转到应用设置界面
                                try {
                                    // A "package:" URI with this app's package name makes the
                                    // settings action open this app's detail page.
                                    Uri packageURI = Uri.parse("package:" + mPackName);
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    // If settings cannot be opened, the error is only logged, and
                                    // only when debug logging is enabled.
                                    if (SDKLog.isDebugLoggable()) {
                                        SDKLog.d(TAG, "showSystemPermissionsSettingDialog-e:" + e.getMessage());
                                    }
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelPermissionDialog();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // The identity check ensures only the cached dialog clears the
                                // field, so a cancel from an older dialog cannot drop a newer one.
                                if (mPermissionDialog == dialog) {
                                    mPermissionDialog = null;
                                }
                            }
                        })
                        .create();
            }
            mPermissionDialog.show();
        }
    }


    /**
     * cancel() also fires the OnCancelListener above, which clears the field too; setting it to
     * null here keeps the field cleared after this method either way.
     */
    private void cancelPermissionDialog() {
        if (mPermissionDialog != null) {
            mPermissionDialog.cancel();
            mPermissionDialog = null;
        }
    }


    /**
     * Gives the result handler the callback stored by the last chekPermissions call; it is null if
     * no check has run yet.
     */
    public IPermissionsResult getmPermissionsResult() {
        return mPermissionsResult;
    }
}
