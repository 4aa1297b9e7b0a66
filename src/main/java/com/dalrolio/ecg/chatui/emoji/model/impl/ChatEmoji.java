/*
 * Represents one chat emoji whose url and id are read by Gson from the JSON keys imageName and
 * expressStr, and turns it into a Drawable. getDrawable tries three sources in order: a local file
 * when the hot-update switch is on, then a skin-support drawable named by url (or by name when url
 * is null), then the app's resources through getResId. resId, fromSkin and localPath are cached on
 * the instance between calls, so later lookups can skip steps that already failed or already ran.
 */
package com.dalrolio.ecg.chatui.emoji.model.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.dynamic.HotUpdateNativeMemLog;
import com.dalrolio.ecg.chatui.emoji.ExpressionResourceManager;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;

import skin.support.content.res.SkinCompatResources;

public class ChatEmoji implements Emoji {
    private static final String TAG = "ChatEmoji";

    @SerializedName("imageName")
    @Expose
    protected String url;
    @SerializedName("expressStr")
    @Expose
    protected String id;

    /**
     * Not mapped from JSON; only setId fills it, where it is copied from id.
     */
    protected String name;
    protected int resId = 0;
    /**
     * Starts true and flips to false once the skin lookup misses and the app-resource lookup hits,
     * after which getDrawable skips the skin lookup for this instance.
     */
    protected boolean fromSkin = true;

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
        // Wraps the name in brackets, e.g. name smile gives [smile]; a null name gives [null].
        return "[" + name + "]";
    }

    @Override
    public int getResId() {
        // 0 means no id has been found yet, so a failed lookup is retried on every call instead of
        // being cached.
        if (resId == 0) {
            if (TextUtils.isEmpty(url)) {
                resId = SkinCompatResources.getResourceId(ChatUIManager.get().getContext(), name, "drawable");
            } else {
                // A url starting with http, which includes https, is remote and has no local
                // drawable, so resId stays 0.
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
        return Type.CHAT;
    }

    @Override
    public boolean isSupportInput() {
        return true;
    }

    @Override
    public Drawable getDrawable(Context context) {
        // The local file is tried only while the hot-update switch is on; a missing path, or a
        // file that createFromPath cannot decode, falls through to the resource lookups below.
        if (SwitchManager.get().isHotUpdateResourceOptEnable()) {
            if (SwitchManager.get().isDynamicExpressionDisplayFixEnable()) {
                ensureLocalPath(context);
            }
            if (!TextUtils.isEmpty(localPath)) {
                HotUpdateNativeMemLog.logSampled(
                        "chat_emoji_local_drawable",
                        5,
                        50,
                        TAG,
                        "getDrawable from local path, emoji=" + getUnicode() + ", path=" + localPath
                );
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
        // url, or name when url is null, is used as the skin resource name; an empty but non-null
        // url is passed as it is.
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

        // Last resort: with resId 0 the framework getDrawable throws, which is caught here, so the
        // method can return null.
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
        // With the switch off, callers get an empty string rather than the stored path.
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

    /**
     * Keeps the current localPath while it names an existing file; otherwise asks
     * ExpressionResourceManager for a path from groupId and url, and an empty answer leaves the
     * old value in place.
     */
    private void ensureLocalPath(Context context) {
        if (!SwitchManager.get().isDynamicExpressionDisplayFixEnable()) {
            return;
        }
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            return;
        }
        String resolvedPath = ExpressionResourceManager.getInstance().resolveLocalPath(context, groupId, url);
        if (!TextUtils.isEmpty(resolvedPath)) {
            localPath = resolvedPath;
        }
    }
}
