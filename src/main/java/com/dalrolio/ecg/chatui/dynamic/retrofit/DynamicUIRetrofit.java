/*
 * Provides one lazily created instance that fetches the chat UI configuration for an app and user
 * through a Retrofit service. The service uses Gson conversion, the RxJava2 call adapter and the
 * shared HTTP client. Each mapped response is stored as the cached config, which getUiConfig
 * returns afterwards.
 */
package com.dalrolio.ecg.chatui.dynamic.retrofit;

import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.config.model.ChatUIConfig;
import com.dalrolio.ecg.chatui.dynamic.api.UIConfigService;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class DynamicUIRetrofit {
    private final static String TAG = "ConfigManager";

    /**
     * Built when the singleton is first created, so the dynamic base URL and HTTP client are read
     * once and reused for every query.
     */
    private Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(ChatConstUrl.getDynamicUrl())
            .client(HttpManager.getInstance().getHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build();

    private UIConfigService configService = retrofit.create(UIConfigService.class);

    private ChatUIConfig uiConfig;

    public static DynamicUIRetrofit getInstance() {
        return Instance.instance;
    }

    private DynamicUIRetrofit() {

    }

    /**
     * Returns a cold Single: no request is made and the cache is not touched until a caller
     * subscribes.
     */
    public Single<ChatUIConfig> queryUIConfig(String appId, String userId) {
        return configService.queryUIConfig(appId, userId).map(new Function<Result<ChatUIConfig>, ChatUIConfig>() {
            @Override
            public ChatUIConfig apply(Result<ChatUIConfig> chatUIConfigResult) throws Exception {
                ChatUIConfig config = null;
                // A null result or a result that is not successful leaves config null.
                if (chatUIConfigResult != null && chatUIConfigResult.isSuccess()) {
                    config = chatUIConfigResult.getData();
                }
                // Runs before the value is returned, so a failed or null response also replaces
                // any earlier cached config with null.
                updateUIConfig(config);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "uiConfig：" + config);
                }
                return config;
            }
        });
    }

    private void updateUIConfig(ChatUIConfig uiConfig) {
        this.uiConfig = uiConfig;
    }

    /**
     * Null before any query has been mapped. After that, it holds whatever the most recent
     * response produced.
     */
    public ChatUIConfig getUiConfig() {
        return uiConfig;
    }

    /**
     * Holder class: the instance is created once, through class initialization, on the first
     * getInstance call.
     */
    private static class Instance {
        public final static DynamicUIRetrofit instance = new DynamicUIRetrofit();
    }

}
