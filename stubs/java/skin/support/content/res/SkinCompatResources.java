// Stand-in for Android-skin-support (skin.support), a modified fork that is not served:
// resources looked up by id or by name, first in a loaded skin package ("dynamic"), else in the
// app's own resources ("local"). With no skin loaded the app's resources are the skin resources.
package skin.support.content.res;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import skin.support.utils.ContextUtil;

public final class SkinCompatResources {
    private static volatile SkinCompatResources sInstance;
    private static boolean sNullSkinGuardEnabled;

    private Resources mResources;
    private String mSkinPkgName = "";

    private SkinCompatResources() {
    }

    public static SkinCompatResources getInstance() {
        if (sInstance == null) {
            synchronized (SkinCompatResources.class) {
                if (sInstance == null) {
                    sInstance = new SkinCompatResources();
                }
            }
        }
        return sInstance;
    }

    /** Called by the skin loader with the loaded package's resources, or nulls to go back to the app's. */
    public void setupSkin(Resources resources, String pkgName) {
        if (resources == null || TextUtils.isEmpty(pkgName)) {
            mResources = null;
            mSkinPkgName = "";
            return;
        }
        mResources = resources;
        mSkinPkgName = pkgName;
    }

    public boolean isDefaultSkin() {
        return mResources == null;
    }

    /** The skin's resources, or the app's when no skin is loaded. */
    public Resources getSkinResources() {
        return mResources != null ? mResources : ContextUtil.getAppContext().getResources();
    }

    public String getSkinPkgName() {
        return mResources != null ? mSkinPkgName : ContextUtil.getAppContext().getPackageName();
    }

    /** When set, a lookup that fails in a loaded skin falls back to the app instead of failing. */
    public static void setNullSkinGuardEnabled(boolean enabled) {
        sNullSkinGuardEnabled = enabled;
    }

    private int getTargetResId(Context context, int resId) {
        if (mResources == null) {
            return 0;
        }
        try {
            Resources local = context.getResources();
            return mResources.getIdentifier(local.getResourceEntryName(resId), local.getResourceTypeName(resId), mSkinPkgName);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    public static int getColor(Context context, int resId) {
        SkinCompatResources skin = getInstance();
        int targetResId = skin.getTargetResId(context, resId);
        if (targetResId != 0) {
            return skin.mResources.getColor(targetResId, null);
        }
        return ContextCompat.getColor(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        SkinCompatResources skin = getInstance();
        int targetResId = skin.getTargetResId(context, resId);
        if (targetResId != 0) {
            try {
                return skin.mResources.getDrawable(targetResId, null);
            } catch (Resources.NotFoundException e) {
                if (!sNullSkinGuardEnabled) {
                    throw e;
                }
            }
        }
        return ContextCompat.getDrawable(context, resId);
    }

    /** The drawable of that name in the skin, else in the app; null when neither has it. */
    public static Drawable getDrawable(Context context, String name) {
        Drawable drawable = getDrawableDynamicOnly(context, name);
        return drawable != null ? drawable : getDrawableLocalOnly(context, name);
    }

    /** The drawable of that name in a loaded skin only; null otherwise. */
    public static Drawable getDrawableDynamicOnly(Context context, String name) {
        SkinCompatResources skin = getInstance();
        int id = getDynamicResourceId(context, name, "drawable");
        return id == 0 ? null : skin.mResources.getDrawable(id, null);
    }

    /** The drawable of that name in the app's own resources only; null otherwise. */
    public static Drawable getDrawableLocalOnly(Context context, String name) {
        int id = getLocalResourceId(context, name, "drawable");
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }

    /** The id of that name in getSkinResources(); 0 when it has none. */
    public static int getResourceId(Context context, String name, String type) {
        SkinCompatResources skin = getInstance();
        if (skin.mResources == null) {
            return getLocalResourceId(context, name, type);
        }
        return getDynamicResourceId(context, name, type);
    }

    /** The id of that name in a loaded skin; 0 with no skin or no such resource. */
    public static int getDynamicResourceId(Context context, String name, String type) {
        SkinCompatResources skin = getInstance();
        if (skin.mResources == null || TextUtils.isEmpty(name)) {
            return 0;
        }
        return skin.mResources.getIdentifier(name, type, skin.mSkinPkgName);
    }

    /** The id of that name in the app's own resources; 0 when there is none. */
    public static int getLocalResourceId(Context context, String name, String type) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
