/*
 * Process-wide store for client header values: device id, chat and mail client ids, a version
 * override and a cached EClientUserContext. onInit and applyUser fill the cache from a UserInfo.
 * The user getters prefer the live user from ChatCommonManager and fall back to the cache. Device
 * id and client id instead prefer stored values and fall back to the manager. One lock guards all
 * mutable fields. Any throwable from ChatCommonManager or SDKInfoHelper yields null rather than
 * propagating.
 */
package com.dalrolio.chat.http.header;

import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.SDKInfoHelper;
import com.dalrolio.chat.common.model.SDKInfo;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;

public final class EClientHeaderStore {
    public static EClientHeaderStore getInstance() {
        return Holder.INSTANCE;
    }

    private final Object lock = new Object();
    private final EClientUserContext userContext = new EClientUserContext();

    private String deviceId;
    private String clientVersionOverride;
    private String chatClientId;
    private String mailClientId;

    EClientHeaderStore() {
    }

    /**
     * When sdkName is "mail", appId becomes the mail client id; any other name stores it as the
     * chat id, and the other id is left as it was. applyUser runs after the lock is released and
     * takes the lock again itself.
     */
    public void onInit(String appId, String deviceId, UserInfo user, String sdkName) {
        synchronized (lock) {
            this.deviceId = emptyToNull(deviceId);
            if ("mail".equals(sdkName)) {
                this.mailClientId = emptyToNull(appId);
            } else {
                this.chatClientId = emptyToNull(appId);
            }
        }
        applyUser(user);
    }

    /**
     * A null user clears the cache. Otherwise all five cached fields are overwritten, and role id
     * is set to the user id, replacing any earlier setRoleId value.
     */
    public void applyUser(UserInfo user) {
        synchronized (lock) {
            if (user == null) {
                userContext.clear();
                return;
            }
            UserExtraInfo extra = user.getExtra();
            userContext.apply(
                    user.getServerId(),
                    user.getUserId(),
                    extra == null ? null : extra.getSeasonId(),
                    user.getLordLevel());
        }
    }

    public void clearUserContext() {
        synchronized (lock) {
            userContext.clear();
        }
    }

    public void setClientVersionOverride(String version) {
        synchronized (lock) {
            this.clientVersionOverride = emptyToNull(version);
        }
    }

    public void setAccountLevel(String accountLevel) {
        synchronized (lock) {
            userContext.setAccountLevel(accountLevel);
        }
    }

    public void setRoleId(String roleId) {
        synchronized (lock) {
            userContext.setRoleId(roleId);
        }
    }

    public String getDeviceId() {
        String cached;
        synchronized (lock) {
            cached = deviceId;
        }
        // The cached value is read under the lock. The manager lookup runs after the lock is
        // released and may also return null.
        return TextUtils.isEmpty(cached) ? currentDeviceId() : cached;
    }

    public String getDeviceOs() {
        return EClientHeaders.OS_ANDROID;
    }

    /**
     * A mail module prefers the mail id, then the chat id, then the live app id; every other type
     * uses the reverse of the first two. With only chatClientId "c1" set, getClientId("email")
     * returns "c1".
     */
    public String getClientId(String moduleClientType) {
        synchronized (lock) {
            if (isMailModule(moduleClientType)) {
                return firstNonEmpty(mailClientId, chatClientId, currentAppId());
            }
            return firstNonEmpty(chatClientId, mailClientId, currentAppId());
        }
    }

    public String getClientVersion() {
        return getClientVersion(EClientHeaders.TYPE_CHAT);
    }

    /**
     * The override wins for every module type. Without one, the version comes from the module's
     * SDK info, and it is null when androidVersion is 0 or less.
     */
    public String getClientVersion(String moduleClientType) {
        synchronized (lock) {
            if (!TextUtils.isEmpty(clientVersionOverride)) {
                return clientVersionOverride;
            }
        }
        return versionFromSdkInfo(moduleClientType);
    }

    /**
     * A live server id of 0 counts as valid. Only a negative id, or no live user, falls back to
     * the cache.
     */
    public String getServerId() {
        UserInfo user = currentUser();
        if (user != null && user.getServerId() >= 0) {
            return String.valueOf(user.getServerId());
        }
        synchronized (lock) {
            return userContext.getServerId();
        }
    }

    public String getAccountId() {
        UserInfo user = currentUser();
        if (user != null && !TextUtils.isEmpty(user.getUserId())) {
            return user.getUserId();
        }
        synchronized (lock) {
            return userContext.getAccountId();
        }
    }

    /**
     * Returns the live user id, the same value as getAccountId, so a role id set through setRoleId
     * shows up only when no live user id exists.
     */
    public String getRoleId() {
        UserInfo user = currentUser();
        if (user != null && !TextUtils.isEmpty(user.getUserId())) {
            return user.getUserId();
        }
        synchronized (lock) {
            return userContext.getRoleId();
        }
    }

    public String getSeasonId() {
        UserInfo user = currentUser();
        if (user != null && user.getExtra() != null && !TextUtils.isEmpty(user.getExtra().getSeasonId())) {
            return user.getExtra().getSeasonId();
        }
        synchronized (lock) {
            return userContext.getSeasonId();
        }
    }

    /**
     * A live level is used only when above 0; otherwise the cached level applies, which
     * setAccountLevel may have changed.
     */
    public String getAccountLevel() {
        UserInfo user = currentUser();
        if (user != null && user.getLordLevel() > 0) {
            return String.valueOf(user.getLordLevel());
        }
        synchronized (lock) {
            return userContext.getAccountLevel();
        }
    }

    public void resetForTest() {
        synchronized (lock) {
            deviceId = null;
            clientVersionOverride = null;
            chatClientId = null;
            mailClientId = null;
            userContext.clear();
        }
    }

    private static String versionFromSdkInfo(String moduleClientType) {
        try {
            SDKInfo info = isMailModule(moduleClientType)
                    ? SDKInfoHelper.getMailSDKInfo()
                    : SDKInfoHelper.getChatSDKInfo();
            if (info != null && info.getAndroidVersion() > 0) {
                return String.valueOf(info.getAndroidVersion());
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static boolean isMailModule(String moduleClientType) {
        // Both "email" from EClientHeaders and the sdkName "mail" select the mail module.
        return EClientHeaders.TYPE_EMAIL.equals(moduleClientType) || "mail".equals(moduleClientType);
    }

    private static String emptyToNull(String value) {
        return TextUtils.isEmpty(value) ? null : value;
    }

    private UserInfo currentUser() {
        try {
            return ChatCommonManager.getInstance().getUser();
        } catch (Throwable ignored) {
            return null;
        }
    }

    private String currentDeviceId() {
        try {
            return emptyToNull(ChatCommonManager.getInstance().getDeviceId());
        } catch (Throwable ignored) {
            return null;
        }
    }

    private String currentAppId() {
        try {
            return emptyToNull(ChatCommonManager.getInstance().getAppId());
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * The first two arguments are returned as they are when non-empty. The third is turned to null
     * if empty, so the result is never an empty string.
     */
    private static String firstNonEmpty(String first, String second, String third) {
        if (!TextUtils.isEmpty(first)) {
            return first;
        }
        if (!TextUtils.isEmpty(second)) {
            return second;
        }
        return emptyToNull(third);
    }

    private static class Holder {
        static final EClientHeaderStore INSTANCE = new EClientHeaderStore();
    }
}
