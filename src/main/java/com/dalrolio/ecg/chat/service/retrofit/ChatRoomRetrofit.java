/*
 * Wraps a chat service HTTP API in one shared Retrofit client and turns its room-status and
 * room-limit responses into plain results for callers in the same package. Each call signs the
 * request with the app id and the server API secret from the chat configuration, sends the app id,
 * time and signature, and maps the wrapped Result on the Rx Single. Status queries turn a map from
 * key to string list into a list of ChatRoomInfo, and the limit update becomes a boolean.
 */
package com.dalrolio.ecg.chat.service.retrofit;

import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.common.model.SignInfo;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.service.api.ChatRoomService;
import com.dalrolio.ecg.chat.service.model.ChatRoomInfo;
import com.dalrolio.ecg.chat.service.model.RoomMaxCount;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ChatRoomRetrofit {
    private final Retrofit retrofit;
    private final ChatRoomService service;
    /**
     * The holder class is initialized only on the first getInstance call, so the client is built
     * lazily and, by JVM class initialization rules, exactly once.
     */
    private static class Instance {
        public static final ChatRoomRetrofit instance = new ChatRoomRetrofit();
    }
    public static ChatRoomRetrofit getInstance() {
        return Instance.instance;
    }

    private ChatRoomRetrofit() {
        // Reuses the HTTP client from HttpManager so these calls share its settings; Gson decodes
        // the JSON bodies and the RxJava2 adapter lets the service return Single.
        retrofit = new Retrofit.Builder()
                .baseUrl("https://chat-service.example/chat_v2/")
                .client(HttpManager.getInstance().getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        service = retrofit.create(ChatRoomService.class);
    }

    /**
     * A new SignInfo is built for every call, and the secret is read from the configuration each
     * time rather than kept in a field.
     */
    Single<List<ChatRoomInfo>> queryGlobalRoomStatus(String appId) {
        SignInfo signInfo = new SignInfo(appId,
                ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        return service.queryGlobalRoomStatus(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign())
                .map(new Function<Result<Map<String, List<String>>>, List<ChatRoomInfo>>() {
                    @Override
                    public List<ChatRoomInfo> apply(Result<Map<String, List<String>>> result) throws Exception {
                        // A null or failed Result becomes an empty list instead of an error;
                        // otherwise each map entry becomes one ChatRoomInfo, e.g. data {"a":
                        // ["x","y"], "b": []} yields two items in the map's iteration order.
                        if (result != null && !result.isFailed()) {
                            Map<String, List<String>> map = result.getData();
                            List<ChatRoomInfo> list = new ArrayList<>(map.size());
                            for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                                list.add(new ChatRoomInfo(entry.getKey(), entry.getValue()));
                            }
                            return list;
                        }
                        return new ArrayList<>();
                    }
                });
    }

    /**
     * Same signing and mapping as the global query, against the special-room endpoint.
     */
    Single<List<ChatRoomInfo>> querySpecialRoomStatus(String appId) {
        SignInfo signInfo = new SignInfo(appId,
                ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        return service.querySpecialRoomStatus(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign())
                .map(new Function<Result<Map<String, List<String>>>, List<ChatRoomInfo>>() {
                    @Override
                    public List<ChatRoomInfo> apply(Result<Map<String, List<String>>> result) throws Exception {
                        if (result != null && !result.isFailed()) {
                            Map<String, List<String>> map = result.getData();
                            List<ChatRoomInfo> list = new ArrayList<>(map.size());
                            for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                                list.add(new ChatRoomInfo(entry.getKey(), entry.getValue()));
                            }
                            return list;
                        }
                        return new ArrayList<>();
                    }
                });
    }

    Single<Boolean> setGlobalRoomMaxCount(RoomMaxCount countInfo) {
        SignInfo signInfo = new SignInfo(countInfo.getAppId(),
                ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        return service.setGlobalRoomMaxCount(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(),
                countInfo)
                .map(new Function<Result<Void>, Boolean>() {
                    @Override
                    public Boolean apply(Result<Void> result) throws Exception {
                        // True only when a Result came back and reports success; this tests
                        // isSuccess, while the status queries test isFailed.
                        return result != null && result.isSuccess();
                    }
                });
    }
}
