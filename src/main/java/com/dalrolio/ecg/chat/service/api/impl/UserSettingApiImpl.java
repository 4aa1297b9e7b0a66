/*
 * Fetches the current user's settings from the common chat server and keeps a local copy as a
 * fallback. The constructor builds a fresh Retrofit service for every instance. getUserSetting
 * signs the request with the app id and server API secret. On success it writes the returned
 * settings as JSON into LocalConfig under the user id before returning them; on failure it reads
 * that stored JSON back. Both paths end in a UserSetting, using a default-constructed one when
 * nothing usable is found.
 */
package com.dalrolio.ecg.chat.service.api.impl;

import android.content.Context;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.LocalConfig;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.common.model.SignInfo;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.model.UserSetting;
import com.dalrolio.ecg.chat.model.user.BaseUserInfo;
import com.dalrolio.ecg.chat.service.api.UserSettingApi;
import com.dalrolio.ecg.chat.user.UserManager;
import com.google.gson.JsonObject;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserSettingApiImpl implements UserSettingApi {

    private final UserSettingService service;

    public UserSettingApiImpl() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ChatConstUrl.getChatCommonUrl())
                .client(HttpManager.getInstance().getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        service = retrofit.create(UserSettingService.class);
    }


    @Override
    public Single<UserSetting> getUserSetting(final Context context) {
        // Captures app id and user id once and makes them final. The request, the cache write and
        // the cache read therefore all use the same user, even if the current user changes before
        // the response arrives.
        final BaseUserInfo baseUserInfo = new BaseUserInfo(ChatCommonManager.getInstance().getAppId(), UserManager.getInstance().getCurrentUserId());
        SignInfo signInfo = new SignInfo(baseUserInfo.getAppId(), ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        SDKLog.d("ChatOpt", "onGet User Setting start: ");
        return service.getUserSetting(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), baseUserInfo)
                .map(new Function<Result<UserSetting>, UserSetting>() {
                    @Override
                    public UserSetting apply(Result<UserSetting> result) throws Exception {
                        // Guarded so that building the log string, including the result's
                        // toString, only happens when debug logging is on.
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d("ChatOpt", "onGet User Setting finish: , result: " + (null == result ? "null" : result));
                        }
                        if (result.isSuccess()) {
                            UserSetting userSetting = result.getData();
                            // The cache is written before the null check, so a success carrying no
                            // data also replaces the stored entry for this user.
                            String settingStr = JSONHelper.toJson(userSetting);
                            LocalConfig.restoreUserSetting(context, baseUserInfo.getUserId(), settingStr);
                            if (userSetting != null) {
                                return userSetting;
                            }
                            // A successful call with null data yields defaults instead of null, so
                            // subscribers get an object on this path.
                            return new UserSetting();
                        }
                        // 请求失败时使用本地缓存的设置
                        JsonObject settingObj = LocalConfig.getLocalUserSetting(context, baseUserInfo.getUserId());
                        // Reads the entry written by the success branch for this user id. If it is
                        // missing, or fromJson returns null for it, defaults are returned.
                        if (settingObj != null) {
                            UserSetting userSetting = JSONHelper.fromJson(String.valueOf(settingObj), UserSetting.class);
                            if (userSetting != null) {
                                return userSetting;
                            }
                        }
                        return new UserSetting();
                    }
                });
    }
}
