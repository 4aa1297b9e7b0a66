/*
 * Plugs into the skin-support library as an SD-card style loader whose skin file path comes from
 * DynamicUIManager rather than from the skin name.
 */
package com.dalrolio.ecg.chatui.dynamic;

import android.content.Context;
import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;

import java.io.File;

import skin.support.load.SkinSDCardLoader;

public class SkinCustomLoader extends SkinSDCardLoader {

    private static final String TAG = "SkinCustomLoader";

    public static final int SKIN_LOADER_STRATEGY_SDCARD = Integer.MAX_VALUE;

    @Override
    public String loadSkinInBackground(Context context, String skinName) {
        return super.loadSkinInBackground(context, skinName);
    }

    @Override
    protected String getSkinPath(Context context, String skinName) {
        // An empty path from the manager is returned as null; otherwise the absolute form of that
        // path is returned.
        String dynamicSkinFile = DynamicUIManager.getInstance().getDynamicSkinFile(context);
        if (TextUtils.isEmpty(dynamicSkinFile)) {
            return null;
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "getSkinPath:" + dynamicSkinFile);
        }
        return new File(dynamicSkinFile).getAbsolutePath();
    }

    @Override
    public int getType() {
        // Reports SKIN_LOADER_STRATEGY_SDCARD as this loader's strategy type, so the same constant
        // must be passed when asking the library to load a skin with it.
        return SKIN_LOADER_STRATEGY_SDCARD;
    }
}
