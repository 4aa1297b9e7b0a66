// Stand-in for Android-skin-support (skin.support), a modified fork that is not served:
// the holder of user-set theme colours and drawables; none are set here.
package skin.support.content.res;

public final class SkinCompatUserThemeManager {
    private static volatile SkinCompatUserThemeManager sInstance;

    private SkinCompatUserThemeManager() {
    }

    public static SkinCompatUserThemeManager get() {
        if (sInstance == null) {
            synchronized (SkinCompatUserThemeManager.class) {
                if (sInstance == null) {
                    sInstance = new SkinCompatUserThemeManager();
                }
            }
        }
        return sInstance;
    }
}
