/*
 * Declares a lookup that delivers a UserSetting asynchronously as an RxJava Single.
 */
package com.dalrolio.ecg.chat.service.api;

import android.content.Context;

import com.dalrolio.ecg.chat.core.config.model.UserSetting;

import io.reactivex.Single;

public interface UserSettingApi {

    /**
     * The returned Single emits one UserSetting or an error.
     */
    Single<UserSetting> getUserSetting(Context context);
}
