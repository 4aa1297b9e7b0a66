/*
 * Represents an animated emoji built the same way as ChatEmoji, with url, id and groupId read from
 * the JSON keys imageName, expressStr and groupId. getDrawable tries a local file, then a
 * skin-support drawable, then the app's resources, caching resId and the fromSkin flag on the
 * instance. It reports false from isSupportInput, while ChatEmoji and GameResource report true.
 */
package com.dalrolio.ecg.chatui.emoji.model.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.emoji.ExpressionResourceManager;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;

import skin.support.content.res.SkinCompatResources;

public class GifEmoji implements Emoji {
    private static final String TAG = "GifEmoji";

    @SerializedName("imageName")
    @Expose
    protected String url;
    @SerializedName("expressStr")
    @Expose
    protected String id;

    /**
     * Not mapped from JSON; setId copies id into it, and getName, getUnicode and getResId read it.
     */
    protected String name;
    protected int resId = 0;
    /**
     * Cleared once the skin lookup misses and the app-resource lookup hits, so later getDrawable
     * calls go straight to the app resources.
     */
    protected boolean fromSkin = true;

    @SerializedName("groupId")
    @Expose
    protected String groupId;

    protected String localPath;

    @Override
    public String getGroupId() {
        return groupId;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getUnicode() {
        return "[" + name + "]";
    }

    @Override
    public int getResId() {
        // A resId of 0 is looked up again on each call. With an empty url the name is used; with a
        // url not starting with http, the url itself is the resource name, e.g. url smile_gif
        // looks up drawable smile_gif.
        if (resId == 0) {
            if (TextUtils.isEmpty(url)) {
                resId = SkinCompatResources.getResourceId(ChatUIManager.get().getContext(), name, "drawable");
            } else {
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    resId = SkinCompatResources.getResourceId(ChatUIManager.get().getContext(), url, "drawable");
                } else {
                    resId = 0;
                }
            }
        }
        return resId;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Type getType() {
        return Type.GIF;
    }

    @Override
    public boolean isSupportInput() {
        return false;
    }

    @Override
    public Drawable getDrawable(Context context) {
        // Both switches must be on for the local file to be tried, unlike ChatEmoji, where a
        // stored localPath is used with the hot-update switch alone.
        if (SwitchManager.get().isHotUpdateResourceOptEnable() && SwitchManager.get().isDynamicExpressionDisplayFixEnable()) {
            ensureLocalPath(context);
            if (!TextUtils.isEmpty(localPath)) {
                try {
                    Drawable drawable = Drawable.createFromPath(localPath);
                    if (drawable != null) {
                        return drawable;
                    }
                } catch (Exception e) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "getDrawable local err:", e);
                    }
                }
            }
        }

        Drawable drawable = null;
        // The skin name is url when it is set, else name.
        if (fromSkin) {
            try {
                drawable = SkinCompatResources.getDrawable(context,
                    url == null ? name : url);
                if (drawable != null) {
                    this.fromSkin = true;
                    return drawable;
                }
            } catch (Exception e) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "getDrawable err:", e);
                }
            }
        }

        // With getResId returning 0 the framework getDrawable throws; the exception is caught and
        // null is returned.
        if (drawable == null) {
            try {
                drawable = context.getResources().getDrawable(getResId());
                if (drawable != null) {
                    this.fromSkin = false;
                    return drawable;
                }
            } catch (Exception e) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "getDrawable err:", e);
                }
            }
        }
        return drawable;
    }

    @Override
    public String getLocalPath() {
        // Returns an empty string with the hot-update switch off. Otherwise the path is refreshed
        // first, and the result may be null if no path was ever set or found.
        if (!SwitchManager.get().isHotUpdateResourceOptEnable()) {
            return "";
        }
        ensureLocalPath(ChatUIManager.get().getContext());
        return localPath;
    }

    public void setId(String id) {
        this.id = id;
        this.name = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    private void ensureLocalPath(Context context) {
        // A null context skips resolution and leaves localPath as it is.
        if (context == null) {
            return;
        }
        if (!SwitchManager.get().isDynamicExpressionDisplayFixEnable()) {
            return;
        }
        // An existing file keeps the current path; a missing one triggers a new lookup by groupId
        // and url, and an empty result keeps the old path.
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            return;
        }
        String resolvedPath = ExpressionResourceManager.getInstance().resolveLocalPath(context, groupId, url);
        if (!TextUtils.isEmpty(resolvedPath)) {
            localPath = resolvedPath;
        }
    }
}
