/*
 * Wraps a Retrofit client for room-status endpoints on the common chat URL and exposes it as a
 * lazily created singleton. Each call builds a SignInfo from the app id and the configured server
 * API secret, then passes its app id, time and sign to the service method. The server's Result
 * envelope is mapped to a plain value inside an RxJava Single. The two status queries turn a map
 * of string keys to string lists into ChatRoomInfo objects, and return an empty list when the call
 * reports failure. The max-count setter reduces the envelope to a success flag.
 */
package com.dalrolio.ecg.chat.service.api.impl;

import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.common.model.SignInfo;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.ChatApiManager;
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

/**
 * 房间状态的接口
 */
@Deprecated
public class ChatRoomRetrofit {
    private final Retrofit retrofit;
    private final ChatRoomService service;

    /**
     * Private, so the only instance comes from getInstance. The base URL and shared HTTP client
     * are therefore read once, when that instance is built.
     */
    private ChatRoomRetrofit() {
        retrofit = new Retrofit.Builder()
                .baseUrl(ChatConstUrl.getChatCommonUrl())
                .client(HttpManager.getInstance().getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        service = retrofit.create(ChatRoomService.class);
    }

    /**
     * Holder idiom: the JVM initialises this nested class, and so builds the client, on the first
     * getInstance call. Class initialisation makes that construction happen once even under
     * concurrent first calls.
     */
    private static class Instance {
        public static final ChatRoomRetrofit instance = new ChatRoomRetrofit();
    }

    public static ChatRoomRetrofit getInstance() {
        return Instance.instance;
    }

    /**
     * The SignInfo is built as soon as this method runs. The HTTP request itself goes out only
     * when the returned Single is subscribed.
     */
    Single<List<ChatRoomInfo>> queryGlobalRoomStatus(String appId) {
        SignInfo signInfo = new SignInfo(appId, ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        return service.queryGlobalRoomStatus(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign())
                .map(new Function<Result<Map<String, List<String>>>, List<ChatRoomInfo>>() {
                    @Override
                    public List<ChatRoomInfo> apply(Result<Map<String, List<String>>> result) throws Exception {
                        // A null or failed envelope becomes an empty list rather than an error, so
                        // downstream code sees the same result for no rooms and for a failed call.
                        if (result == null || result.isFailed()) {
                            return new ArrayList<>();
                        }
                        Map<String, List<String>> groupStatus = result.getData();
                        // Presized to the map size because each entry yields exactly one
                        // ChatRoomInfo. For example, a map with keys a and b gives two rooms, in
                        // the map's iteration order.
                        List<ChatRoomInfo> chatRoomInfos = new ArrayList<>(groupStatus.size());
                        for (Map.Entry<String, List<String>> entry : groupStatus.entrySet()) {
                            // Each key and its string list go straight into one ChatRoomInfo, with
                            // no filtering or copying here.
                            ChatRoomInfo chatRoomInfo = new ChatRoomInfo(entry.getKey(), entry.getValue());
                            chatRoomInfos.add(chatRoomInfo);
                        }
                        return chatRoomInfos;
                    }
                });
    }

    /**
     * Same flow as queryGlobalRoomStatus but against the special-room endpoint. The mapping
     * function is duplicated, so a change to one must be mirrored in the other.
     */
    Single<List<ChatRoomInfo>> querySpecialRoomStatus(String appId) {
        SignInfo signInfo = new SignInfo(appId, ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        return service.querySpecialRoomStatus(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign())
                .map(new Function<Result<Map<String, List<String>>>, List<ChatRoomInfo>>() {
                    @Override
                    public List<ChatRoomInfo> apply(Result<Map<String, List<String>>> result) throws Exception {
                        if (result == null || result.isFailed()) {
                            return new ArrayList<>();
                        }
                        Map<String, List<String>> groupStatus = result.getData();
                        List<ChatRoomInfo> chatRoomInfos = new ArrayList<>(groupStatus.size());
                        for (Map.Entry<String, List<String>> entry : groupStatus.entrySet()) {
                            ChatRoomInfo chatRoomInfo = new ChatRoomInfo(entry.getKey(), entry.getValue());
                            chatRoomInfos.add(chatRoomInfo);
                        }
                        return chatRoomInfos;
                    }
                });
    }

    /**
     * Signs with the app id carried inside roomMaxCount and passes the whole object to the service
     * call. The Single emits true only for a non-null envelope whose isSuccess is true, otherwise
     * false.
     */
    Single<Boolean> setGlobalRoomMaxCount(RoomMaxCount roomMaxCount) {
        SignInfo signInfo = new SignInfo(roomMaxCount.getAppId(), ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        return service.setGlobalRoomMaxCount(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), roomMaxCount)
                .map(new Function<Result<Void>, Boolean>() {
                    @Override
                    public Boolean apply(Result<Void> result) throws Exception {
                        return result != null && result.isSuccess();
                    }
                });
    }
}
