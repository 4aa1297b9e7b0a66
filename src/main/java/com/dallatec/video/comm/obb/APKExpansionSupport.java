package com.dallatec.video.comm.obb;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Finds the app's expansion files: main.<version>.<package>.obb and patch.<version>.<package>.obb
 * in the app's obb folder.
 */
public class APKExpansionSupport {

    /**
     * The main and patch files that exist, as one zip whose patch entries win; null when neither
     * exists. A version of 0 is not looked for.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
        ZipResourceFile zip = null;
        String[] names = {"main." + mainVersion, "patch." + patchVersion};
        int[] versions = {mainVersion, patchVersion};
        for (int i = 0; i < names.length; i++) {
            File file = new File(ctx.getObbDir(), names[i] + "." + ctx.getPackageName() + ".obb");
            if (versions[i] > 0 && file.isFile()) {
                if (zip == null) {
                    zip = new ZipResourceFile();
                }
                zip.addPatchFile(file);
            }
        }
        return zip;
    }
}
