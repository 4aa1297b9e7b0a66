/*
 * Fetches the twd-server-to-kvk mapping from the chat admin server through Retrofit and RxJava.
 * The constructor builds one Retrofit client against the admin base URL, reusing HttpManager's
 * shared HTTP client, and creates the service proxy. Each getTwdServerAndKvkMap call then signs a
 * fresh request and unwraps the Result envelope into the bare result.
 */
package com.dalrolio.ecg.chat.keyTwdServerAndKvkMap;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.common.model.SignInfo;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.service.model.KeyTwdServerAndKvkMapResult;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class KeyTwdServerAndKvkMapImpl implements KeyTwdServerAndKvkMapApi {

    private final KeyTwdServerAndKvkMapService service;

    /**
     * The base URL is read once here, so later changes to it do not affect an existing instance.
     */
    public KeyTwdServerAndKvkMapImpl() {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ChatConstUrl.getChatAdminUrl())
                .client(HttpManager.getInstance().getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        service = retrofit.create(KeyTwdServerAndKvkMapService.class);
    }

    @Override
    public Single<KeyTwdServerAndKvkMapResult> getTwdServerAndKvkMap() {
        // A new SignInfo is built for each call from the app id and server API secret, so every
        // request sends its own time and sign.
        SignInfo signInfo = new SignInfo(ChatCommonManager.getInstance().getAppId(), ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        return service.getTwdServerAndKvkMap(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(),"KeyTwdServerAndKvkMap").map(new Function<Result<KeyTwdServerAndKvkMapResult>, KeyTwdServerAndKvkMapResult>() {
            @Override
            public KeyTwdServerAndKvkMapResult apply(Result<KeyTwdServerAndKvkMapResult> result) throws Exception {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d("ChatOperationApiImpl", "mute-result:" + result);
                }
                // A null envelope, an unsuccessful one, or one without data all fall through to an
                // empty result, while network and parse errors still reach subscribers as Single
                // errors.
                if (result != null && result.isSuccess()) {
                    KeyTwdServerAndKvkMapResult keyTwdServerAndKvkMapResult = result.getData();
                    if (keyTwdServerAndKvkMapResult != null) {
                        return keyTwdServerAndKvkMapResult;
                    }
                }
                return new KeyTwdServerAndKvkMapResult();
            }
        });
    }
}
