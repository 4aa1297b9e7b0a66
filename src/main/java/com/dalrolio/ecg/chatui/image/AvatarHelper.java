/*
 * Normalises a user's avatar data: compatibleAvatarUrl turns a bare avatar file name into a full
 * URL, mirrors that URL into the user's JSON extra string under "headPicUrl", and sets an
 * isCustomHeadPic flag on the user's extra info. Two private helpers do the work. rebuildExtraInfo
 * sets the flag and rebuildAvatarUrl builds the URL. Separately, getAvatarModTypeResouce picks a
 * skinned badge drawable according to runtime switches, and getAvatarUrl fills in a "{headboxid}"
 * placeholder.
 */
package com.dalrolio.ecg.chatui.image;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;

import org.json.JSONObject;

import skin.support.content.res.SkinCompatResources;

public class AvatarHelper {

    private static final String TAG = "AvatarHelper";

    /**
     * Mutates userInfo in place; userInfo must not be null. Example: photo "a.png" becomes
     * getHeadBaseUrl() + appId + "/headicon/a.png" with flag 0, while a value starting with "http"
     * is kept and gets flag 1.
     */
    public static void compatibleAvatarUrl(UserInfo userInfo) {
        if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "compatibleAvatarUrl headPicUrl : " + userInfo.getPhotoUrl());
        // The raw photo URL is passed here before rebuildAvatarUrl rewrites it, so the flag
        // reflects the value as received.
        UserExtraInfo userExtraInfo = rebuildExtraInfo(userInfo.getPhotoUrl(), userInfo.getExtra());
        String photoUrl = rebuildAvatarUrl(userInfo.getPhotoUrl());
        userInfo.setPhotoUrl(photoUrl);
        String extraStr = userInfo.getExtraStr();

        // An empty or null URL leaves extraStr untouched. A non-empty one overwrites any existing
        // "headPicUrl" key. If extraStr is not valid JSON, the exception is caught and extraStr
        // stays as it was.
        if (!TextUtils.isEmpty(photoUrl)) {
            try {
                if (!TextUtils.isEmpty(extraStr)) {
                    JSONObject jsonObject = new JSONObject(extraStr);
                    jsonObject.put("headPicUrl", photoUrl);
                    userInfo.setExtraStr(jsonObject.toString());
                } else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("headPicUrl", photoUrl);
                    userInfo.setExtraStr(jsonObject.toString());
                }
            } catch (Exception e) {
            }
        }
        if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "compatibleAvatarUrl headPicUrl-after : " + userInfo.getPhotoUrl());
        // Runs even when photoUrl is empty, so extra is always replaced, either by a new
        // UserExtraInfo or by the same object with its flag reset.
        userInfo.setExtra(userExtraInfo);

    }

    /**
     * Checks the trimmed value, so leading spaces do not affect the result. A null extra info is
     * replaced by a new instance, so the return value is never null.
     */
    private static UserExtraInfo rebuildExtraInfo(String headPicUrl, UserExtraInfo userExtraInfo) {
        int isCustomHeadPic = 0;
        if (!TextUtils.isEmpty(headPicUrl) && (headPicUrl.trim().startsWith("http") || headPicUrl.trim().startsWith("https"))) {
            isCustomHeadPic = 1;
        }
        if (userExtraInfo == null) {
            userExtraInfo = new UserExtraInfo();
        }
        userExtraInfo.setIsCustomHeadPic(isCustomHeadPic);
        return userExtraInfo;
    }

    /**
     * Null, empty or http-prefixed values are returned unchanged. Anything else is appended
     * untrimmed after the app-specific "/headicon/" path.
     */
    private static String rebuildAvatarUrl(String headPicUrl) {
        if (!TextUtils.isEmpty(headPicUrl) && !headPicUrl.trim().startsWith("http") && !headPicUrl.trim().startsWith("https")) {
            headPicUrl = ChatConstUrl.getHeadBaseUrl() + ChatCommonManager.getInstance().getAppId() + "/headicon/" + headPicUrl;
        }
        return headPicUrl;
    }

    /**
     * Returns null unless the GM-flag switch is on and modGMFlag is exactly 2. With both source
     * switches on, the dynamic skin is tried first and the local drawable is the fallback. With
     * only one on, only that source is used. With neither on, the result is null.
     */
    public static Drawable getAvatarModTypeResouce(UserExtraInfo userExtraInfo) {
        Drawable drawable = null;
        if (userExtraInfo == null || !SwitchManager.get().isMessageBubbleGMFlagEnable()) return drawable;
        final boolean messageBubbleGMLocalEnable = SwitchManager.get().isMessageBubbleGMLocalEnable();
        final boolean messageBubbleGMDynamicEnable = SwitchManager.get().isMessageBubbleGMDynamicEnable();
        if (userExtraInfo.getModGMFlag() == 2) {
            if(messageBubbleGMDynamicEnable && messageBubbleGMLocalEnable){
                drawable = SkinCompatResources.getDrawableDynamicOnly(ChatUIManager.get().getContext(), "ecgnc_icon_gm");
                if(drawable==null){
                    drawable = SkinCompatResources.getDrawableLocalOnly(ChatUIManager.get().getContext(), "ecgnc_icon_gm");
                }
            }else if(messageBubbleGMDynamicEnable){
                drawable = SkinCompatResources.getDrawableDynamicOnly(ChatUIManager.get().getContext(), "ecgnc_icon_gm");
            }else if(messageBubbleGMLocalEnable){
                drawable = SkinCompatResources.getDrawableLocalOnly(ChatUIManager.get().getContext(), "ecgnc_icon_gm");
            }
        }
        return drawable;

    }

    /**
     * Replaces every "{headboxid}" occurrence. For example, "p/{headboxid}/a" with "7" becomes
     * "p/7/a", and a null headboxId simply removes the placeholder. An empty or null userPhoto
     * yields "" rather than null.
     */
    public static String getAvatarUrl(String userPhoto,String headboxId) {
        if(TextUtils.isEmpty(userPhoto)){
            return "";
        }
        return userPhoto.replace("{headboxid}",headboxId==null?"":headboxId);
    }
}
