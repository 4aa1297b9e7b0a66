// Stand-in for EasyPermissions (pub.devrel.easypermissions), a modified fork: the served 3.0.0 lacks the
// android.app.Fragment overloads the code calls. This holds the fork's switch for the extra tips dialog.
package pub.devrel.easypermissions.helper;

public final class PermissionHelper {
    /** When true, a denied (not permanently) permission also shows an informational dialog. */
    public static boolean isOptimizePermissionTipsEnable = false;

    private PermissionHelper() {
    }

    public static void isOptimizePermissionTipsEnable(boolean enable) {
        isOptimizePermissionTipsEnable = enable;
    }
}
