// Stand-in for Android-skin-support (skin.support), a modified fork that is not served:
// file checks used around skin packs.
package skin.support.utils;

import android.text.TextUtils;

import java.io.File;

public final class SkinFileUtils {
    private SkinFileUtils() {
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
