/*
 * Represents a game resource entry whose url and id are read from the JSON keys imageName and
 * textToBeReplaced. Its drawable id is worked out eagerly when setId or setUrl runs. getDrawable
 * looks that id up through skin-support and then through the app's resources, and getName builds a
 * display name from showText on first use.
 */
package com.dalrolio.ecg.chatui.emoji.model.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.google.gson.annotations.SerializedName;

import skin.support.content.res.SkinCompatResources;

public class GameResource implements Emoji {
    private static final String TAG = "GameResource";

    @SerializedName("imageName")
    protected String url;
    @SerializedName("textToBeReplaced")
    protected String id;

    /**
     * Set by setId and by setUrl, and whichever ran last decides it; a url starting with http sets
     * it to 0.
     */
    protected int resId;
    protected String name;

    protected String groupId;

    protected String localPath;

    protected String showText;

    protected int showTextType;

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
        // Computed lazily and cached; an empty result is recomputed on the next call. setId also
        // sets name to the id, which then takes precedence over showText.
        if (TextUtils.isEmpty(name)) {
            name = getNameStr();
        }
        return name;
    }

    @Override
    public String getUnicode() {
        return "[" + getName() + "]";
    }

    @Override
    public int getResId() {
        return resId;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getLocalPath() {
        // Nothing resolves the path here, unlike ChatEmoji and GifEmoji; it returns whatever
        // setLocalPath stored, or an empty string when the switch is off.
        if (!SwitchManager.get().isHotUpdateResourceOptEnable()) {
            return "";
        }
        return localPath;
    }

    @Override
    public Type getType() {
        return Type.GAME_RESOURCE;
    }

    @Override
    public boolean isSupportInput() {
        return true;
    }

    @Override
    public Drawable getDrawable(Context context) {
        // No local file is tried: the lookup uses resId only, skin-support first and then the
        // app's resources. For resId 0 the app-resource call throws, which is caught, so null can
        // come back.
        Drawable drawable = null;
        try {
            drawable = SkinCompatResources.getDrawable(context, getResId());
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "getDrawable err:", e);
            }
        }
        if (drawable == null) {
            try {
                drawable = context.getResources().getDrawable(getResId());
            } catch (Exception e) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "getDrawable err:", e);
                }
            }
        }
        return drawable;
    }

    public void setId(String id) {
        this.id = id;
        this.name = id;
        this.resId = SkinCompatResources.getResourceId(ChatUIManager.get().getContext(), name, "drawable");
    }

    public void setUrl(String url) {
        this.url = url;
        if (!url.startsWith("http") && !url.startsWith("https")) {
            this.resId = SkinCompatResources.getResourceId(ChatUIManager.get().getContext(), url, "drawable");
        } else {
            this.resId = 0;
        }
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    private String getNameStr() {
        String name = showText;
        // showTextType 1 uses showText as it is, 2 maps it through LanguageManager.getLangKey, 3
        // through getDialogFromGame, and any other value also keeps the raw showText.
        if (showTextType == 1) {
            name = showText;
        } else if (showTextType == 2) {
            name = LanguageManager.getLangKey(showText);
        } else if (showTextType == 3) {
            name = LanguageManager.getInstance().getDialogFromGame(showText);
        }
        return name;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
