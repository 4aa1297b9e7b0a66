// Stand-in for Android-skin-support (skin.support), a modified fork that is not served:
// loads a skin package (an apk file) from the path getSkinPath gives and hands its resources to
// SkinCompatResources.
package skin.support.load;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.File;

import skin.support.SkinCompatManager;
import skin.support.content.res.SkinCompatResources;

public abstract class SkinSDCardLoader implements SkinCompatManager.SkinLoaderStrategy {

    @Override
    public String loadSkinInBackground(Context context, String skinName) {
        String skinPath = getSkinPath(context, skinName);
        if (TextUtils.isEmpty(skinPath) || !new File(skinPath).isFile()) {
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo info = packageManager.getPackageArchiveInfo(skinPath, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        ApplicationInfo applicationInfo = info.applicationInfo;
        applicationInfo.sourceDir = skinPath;
        applicationInfo.publicSourceDir = skinPath;
        try {
            Resources resources = packageManager.getResourcesForApplication(applicationInfo);
            SkinCompatResources.getInstance().setupSkin(resources, info.packageName);
            return skinName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    protected abstract String getSkinPath(Context context, String skinName);
}
