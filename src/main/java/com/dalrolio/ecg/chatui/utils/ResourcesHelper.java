/*
 * Looks up resource ids by name at runtime through Resources.getIdentifier, scoped to the
 * context's own package.
 */
package com.dalrolio.ecg.chatui.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;

public class ResourcesHelper {

    // Resources相关
    public static String getString(Context context, String resName){
        return context.getString(getStringId(resName));
    }

    /**
     * Color and string ids resolve against the ChatUIManager context, not a caller-supplied one.
     */
    public static int getColorId(String colorName) {
        return getId(ChatUIManager.get().getContext(), "color", colorName);
    }

    public static int getStringId(String stringName) {
        return getId(ChatUIManager.get().getContext(), "string", stringName);
    }

    public static int getId(Context context, String type, String resName) {
        try {
            // An empty name, an unknown name or any exception all give 0.
            if(TextUtils.isEmpty(resName)){return 0;}
            return context.getResources().getIdentifier(resName, type, context.getPackageName());
        } catch (Exception e) {
            return 0;
        }
    }

}
