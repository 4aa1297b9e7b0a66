// Stand-in for EasyPermissions (pub.devrel.easypermissions), a modified fork: the served 3.0.0 lacks the
// android.app.Fragment overloads the code calls: permission checks, requests with a rationale, and the
// dispatch of results to the callbacks.
package pub.devrel.easypermissions;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EasyPermissions {

    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public interface RationaleCallbacks {
        void onRationaleAccepted(int requestCode);

        void onRationaleDenied(int requestCode);
    }

    private EasyPermissions() {
    }

    public static boolean hasPermissions(Context context, String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (context == null) {
            throw new IllegalArgumentException("Can't check permissions for null context");
        }
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions through the fragment. When the system says a rationale should be
     * shown, the rationale is shown first; declining it reports the permissions as denied.
     */
    public static void requestPermissions(final Fragment host, String rationale, final int requestCode, final String... perms) {
        if (hasPermissions(host.getActivity(), perms)) {
            notifyAlreadyHasPermissions(host, requestCode, perms);
            return;
        }
        boolean showRationale = false;
        for (String perm : perms) {
            showRationale |= host.shouldShowRequestPermissionRationale(perm);
        }
        if (!showRationale || rationale == null || rationale.isEmpty()) {
            host.requestPermissions(perms, requestCode);
            return;
        }
        new AlertDialog.Builder(host.getActivity())
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (host instanceof RationaleCallbacks) {
                            ((RationaleCallbacks) host).onRationaleAccepted(requestCode);
                        }
                        host.requestPermissions(perms, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (host instanceof RationaleCallbacks) {
                            ((RationaleCallbacks) host).onRationaleDenied(requestCode);
                        }
                        if (host instanceof PermissionCallbacks) {
                            ((PermissionCallbacks) host).onPermissionsDenied(requestCode, Arrays.asList(perms));
                        }
                    }
                })
                .show();
    }

    private static void notifyAlreadyHasPermissions(Object host, int requestCode, String[] perms) {
        int[] grantResults = new int[perms.length];
        Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
        onRequestPermissionsResult(requestCode, perms, grantResults, host);
    }

    /** Splits the results and calls each receiver that implements PermissionCallbacks. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        // Unlike the library, no method annotated with AfterPermissionGranted is run when every
        // permission is granted. Only the PermissionCallbacks methods below are called.
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        for (Object object : receivers) {
            if (object instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) object).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) object).onPermissionsDenied(requestCode, denied);
                }
            }
        }
    }

    /** True when some of the permissions were denied and may still be asked for again. */
    public static boolean somePermissionDenied(Fragment host, String... perms) {
        for (String perm : perms) {
            if (host.shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }

    /** True when some of the denied permissions can no longer be asked for ("don't ask again"). */
    public static boolean somePermissionPermanentlyDenied(Fragment host, List<String> deniedPermissions) {
        for (String perm : deniedPermissions) {
            if (!host.shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }
}
