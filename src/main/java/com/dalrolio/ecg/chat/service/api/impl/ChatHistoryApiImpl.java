/*
 * Fetches chat history and offline messages through Retrofit services that return RxJava Singles,
 * then applies each returned channel to local chat state. The query methods map each Result into a
 * Boolean. On success they pass the payload to onHandlerHistoryNew (response object with sender
 * map) or onHandlerHistory (plain channel list). On failure they send a "history" error event and,
 * under the toast-delay switch, set the history-fail flag. The handlers resolve channel ids, trim
 * and initialise messages, move read and last-history times forward, dispatch messages, delete
 * stored messages by policy and notify conversation, game and hot-update listeners. lastTimeStamp,
 * written by both queryHistoryMessage overloads, is the fallback start point for
 * requestOfflineKickMessage.
 */
package com.dalrolio.ecg.chat.service.api.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lanvetor.db.DBManager;
import com.lanvetor.db.ECKDBManager;
import com.lanvetor.manager.ECKServerMessageDispatcher;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.common.model.SignInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.RxManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.handler.impl.GroupPushHandler;
import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.core.helper.MessageInfoHelper;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.GroupInfo;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.TopMsgInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.model.helper.BattlefieldChannelFirstPaintGate;
import com.dalrolio.ecg.chat.helper.SPUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.model.user.BaseUserInfo;
import com.dalrolio.ecg.chat.service.api.ChatHistoryApi;
import com.dalrolio.ecg.chat.service.model.BatchHistoryMsgRequestParam;
import com.dalrolio.ecg.chat.service.model.HistoryChannel;
import com.dalrolio.ecg.chat.service.model.HistoryMessageResponse;
import com.dalrolio.ecg.chat.service.model.HistoryParam;
import com.dalrolio.ecg.chat.service.model.RequestUserOfflineMsgs;
import com.dalrolio.ecg.chat.service.model.UserOfflineMsgResponse;
import com.dalrolio.ecg.chat.service.typeadapter.BigDecimalTypeAdapter;
import com.dalrolio.ecg.chat.service.typeadapter.BooleanTypeAdapter;
import com.dalrolio.ecg.chat.service.typeadapter.DoubleTypeAdapter;
import com.dalrolio.ecg.chat.service.typeadapter.FloatTypeAdapter;
import com.dalrolio.ecg.chat.service.typeadapter.IntegerTypeAdapter;
import com.dalrolio.ecg.chat.service.typeadapter.JSONObjectTypeAdapter;
import com.dalrolio.ecg.chat.service.typeadapter.LongTypeAdapter;
import com.dalrolio.ecg.chat.service.typeadapter.MapTypeAdapter;
import com.dalrolio.ecg.chat.service.typeadapter.StringTypeAdapter;
import com.dalrolio.ecg.chat.translate.TranslateHelper;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.dynamic.DynamicUIManager;
import com.dalrolio.ecg.chatui.dynamic.HotUpdateLog;
import com.dalrolio.ecg.chatui.luckycard.LuckyCardManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One instance holds a history service bound to the default history URL and, depending on a switch
 * read at construction, a chat-common service for offline messages; the domain-taking methods
 * build their own short-lived services instead.
 */
public class ChatHistoryApiImpl implements ChatHistoryApi {

    private static final String TAG = "ChatHistoryApiImpl";
    /**
     * Built only when isSubsequentOptimizeEnable was true during construction;
     * requestOfflineKickMessage calls through it, so that method depends on the switch having been
     * on when this object was created.
     */
    private ChatCommonService chatCommonService = null;

    /**
     * Bound to ChatConstUrl.getHistoryUrl() and used only by the single-argument
     * queryHistoryMessage; the overloads that take a domain create a separate service per call.
     */
    private final ChatHistoryService service;
    /**
     * Last lastTime passed to either queryHistoryMessage overload; requestOfflineKickMessage uses
     * it as its start point when no offline time has been persisted yet (persisted value <= 0).
     */
    private long lastTimeStamp = 0;
    /**
     * Offline messages are requested in pages of this size; a response holding exactly this many
     * messages makes requestOfflineKickMessage request the next page.
     */
    private static final int PAGE_SIZE = 100;
    /**
     * Used as both the category and the event name when failDot and failDotNew report history
     * errors.
     */
    private static final String HISTORY_TAG = "history";

    /**
     * Every switch here is read once, so flipping a switch later does not change the client,
     * converter or services this instance already built.
     */
    public ChatHistoryApiImpl() {
        OkHttpClient httpClient;
        // The dedicated history client is picked only when the switch-client switch is on;
        // otherwise the shared HTTP client is used.
        if (SwitchManager.get().isSupportSwitchClientEnable()) {
            httpClient = HttpManager.getInstance().getFetchHistoryClient();
        } else {
            httpClient = HttpManager.getInstance().getHttpClient();
        }

        Retrofit retrofit;
        // With the adapter switch on, responses are parsed with the Gson from getAdapterGson;
        // otherwise Retrofit's converter uses a default Gson with no custom adapters.
        if (SwitchManager.get().isGsonAdapterEnable()) {
            Gson gson = getAdapterGson();
            retrofit = new Retrofit.Builder()
                    .baseUrl(ChatConstUrl.getHistoryUrl())
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
        } else {
            retrofit = new Retrofit.Builder()
                    .baseUrl(ChatConstUrl.getHistoryUrl())
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
        }
        service = retrofit.create(ChatHistoryService.class);
        // Unlike the history service above, the chat-common service always uses the adapter Gson,
        // whatever isGsonAdapterEnable returns, and it shares the same HTTP client.
        if (SwitchManager.get().isSubsequentOptimizeEnable()) {
            Gson gson = getAdapterGson();
            chatCommonService = new Retrofit.Builder()
                    .baseUrl(ChatConstUrl.getChatCommonUrl())
                    .client(httpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson)).build().create(ChatCommonService.class);
        }
    }

    /**
     * Builds a new Gson on each call, with custom adapters for boolean, int, long, float and
     * double (primitive and boxed), String, BigDecimal and JSONObject. The JSONObject adapter gets
     * its own plain Gson, not this configured one.
     */
    private Gson getAdapterGson(){
        // Only with the offline-kick switch on is MapTypeAdapter also registered for Map<String,
        // Object>, the element type of the offline message list that requestOfflineKickMessage
        // reads.
        if (SwitchManager.get().isOfflineKickMessageEnable()){
            return new GsonBuilder()
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(boolean.class, Boolean.class, new BooleanTypeAdapter()))
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(int.class, Integer.class, new IntegerTypeAdapter()))
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(long.class, Long.class, new LongTypeAdapter()))
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(float.class, Float.class, new FloatTypeAdapter()))
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(double.class, Double.class, new DoubleTypeAdapter()))
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(String.class, new StringTypeAdapter()))
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(BigDecimal.class, new BigDecimalTypeAdapter()))
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(JSONObject.class, new JSONObjectTypeAdapter(new Gson())))
                    .registerTypeAdapter(new TypeToken<Map<String, Object>>() {}.getType(), new MapTypeAdapter())
                    .create();
        }else {
            // Same adapter set as above, minus the Map<String, Object> adapter.
            return new GsonBuilder()
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(boolean.class, Boolean.class, new BooleanTypeAdapter()))
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(int.class, Integer.class, new IntegerTypeAdapter()))
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(long.class, Long.class, new LongTypeAdapter()))
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(float.class, Float.class, new FloatTypeAdapter()))
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(double.class, Double.class, new DoubleTypeAdapter()))
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(String.class, new StringTypeAdapter()))
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(BigDecimal.class, new BigDecimalTypeAdapter()))
                    .registerTypeAdapterFactory(TypeAdapters.newFactory(JSONObject.class, new JSONObjectTypeAdapter(new Gson())))
                    .create();
        }
    }

    /**
     * Builds a new Retrofit for the caller's domain on every call and sends one batched history
     * request. Unlike queryHistoryMessage it neither writes lastTimeStamp nor updates the
     * history-fail flag. Only the new-format handler is used.
     */
    @Override
    public Single<Boolean> batchQueryHistoryMessage(BatchHistoryMsgRequestParam param, String domain) {
        // Captured before the client and Retrofit are built, so the logged duration covers setup,
        // the network call and parsing up to the map step.
        final long start = SystemClock.elapsedRealtime();
        OkHttpClient httpClient;
        // Client priority: the newer history client if its switch is on, then the older history
        // client, then the shared client; the first switch that is on wins.
        if (SwitchManager.get().isAndroidHistoryClientOptEnable()) {
            httpClient = HttpManager.getInstance().getFetchHistoryClientNew();
        } else if (SwitchManager.get().isSupportSwitchClientEnable()) {
            httpClient = HttpManager.getInstance().getFetchHistoryClient();
        } else {
            httpClient = HttpManager.getInstance().getHttpClient();
        }
        Retrofit retrofit;
        if (SwitchManager.get().isGsonAdapterEnable()) {
            Gson gson = getAdapterGson();
            retrofit = new Retrofit.Builder()
                    .baseUrl(domain)
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
        } else {
            retrofit = new Retrofit.Builder()
                    .baseUrl(domain)
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
        }
        ChatHistoryService service = retrofit.create(ChatHistoryService.class);
        // The returned Single is cold. The request and the handling inside map run only on
        // subscription, on whatever scheduler the caller chooses.
        return service.batchQueryHistoryMessageNew(param.getAppId(), param.getUserId(), param.getTime(), param.getSign(), param.getParams())
                .map(new Function<Result<HistoryMessageResponse>, Boolean>() {
                    @Override
                    public Boolean apply(Result<HistoryMessageResponse> result) throws Exception {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "batchQueryHistoryMessage queryHistoryMessageNew duration = " + (SystemClock.elapsedRealtime() - start));
                        }
                        // A null Result, a failed Result or one with null data is reported with an
                        // empty domain, notifies hot-update listeners and emits false; the handler
                        // is not called.
                        if (result == null || result.isFailed() || result.getData() == null) {
                            failDotNew(param, result, start, "");
                            notifyHotUpdateResourcesReady("batch_query_failed");
                            return false;
                        } else {
                            // With the toast-delay switch on, a Result that has data but a code
                            // other than CODE_SUCCESS is reported as an error and its data is
                            // dropped, yet the Single still emits true. With the switch off, the
                            // data is handled whatever the code is.
                            if (SwitchManager.get().isShowToastDelayDisable()) {
                                if (result.getCode() != Result.CODE_SUCCESS) {
                                    failDotNew(param, result, start, "");
                                    notifyHotUpdateResourcesReady("batch_query_code");
                                } else {
                                    onHandlerHistoryNew(result.getData());
                                }
                            } else {
                                onHandlerHistoryNew(result.getData());
                            }
                        }
                        // True means a non-null Result with data arrived and was not marked
                        // failed, not that the server code was success.
                        return true;
                    }
                });
    }

    /**
     * Queries history from the default history URL, choosing the new or old endpoint by switch;
     * either way the Single emits false only when no usable Result arrived.
     */
    @Override
    public Single<Boolean> queryHistoryMessage(HistoryParam param) {
        final long start = SystemClock.elapsedRealtime();
        // Written before the request is sent, so the value is kept for requestOfflineKickMessage
        // even when this query later fails.
        lastTimeStamp = param.getLastTime();
        // The new endpoint returns a HistoryMessageResponse that includes sender user info and is
        // handled by onHandlerHistoryNew. The old one returns a bare channel list for
        // onHandlerHistory and is reported through failDot.
        if (SwitchManager.get().isLoadHistoryMsgOptEnable()) {
            return service.queryHistoryMessageNew(param.getAppId(), param.getUserId(), param.getTime(), param.getSign(), param.getLastTime())
                    .map(new Function<Result<HistoryMessageResponse>, Boolean>() {
                        @Override
                        public Boolean apply(Result<HistoryMessageResponse> result) throws Exception {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "queryHistoryMessageNew duration = " + (SystemClock.elapsedRealtime() - start));
                            }
                            if (result == null || result.isFailed() || result.getData() == null) {
                                // The history-fail flag is written only under the toast-delay
                                // switch: true on a failed or non-success response, false on a
                                // success code.
                                if (SwitchManager.get().isShowToastDelayDisable()) {
                                    ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(true);
                                }
                                // The default-URL path reports an empty domain, unlike the domain
                                // overload, which reports the host it called.
                                failDotNew(param, result, start, "");
                                notifyHotUpdateResourcesReady("query_history_new_failed");
                                return false;
                            } else {
                                if (SwitchManager.get().isShowToastDelayDisable()) {
                                    if (result.getCode() != Result.CODE_SUCCESS) {
                                        ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(true);
                                        failDotNew(param, result, start, "");
                                        notifyHotUpdateResourcesReady("query_history_new_code");
                                    } else {
                                        ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(false);
                                        onHandlerHistoryNew(result.getData());
                                    }
                                } else {
                                    onHandlerHistoryNew(result.getData());
                                }
                            }
                            return true;
                        }
                    });
        } else {
            // Old-format path: the same failure and code rules as above, but the data is a
            // List<HistoryChannel> and failures record ChatConstUrl.getHistoryUrl() as the domain.
            return service.queryHistoryMessage(param.getAppId(), param.getUserId(), param.getTime(), param.getSign(), param.getLastTime())
                    .map(new Function<Result<List<HistoryChannel>>, Boolean>() {
                        @Override
                        public Boolean apply(Result<List<HistoryChannel>> result) throws Exception {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "queryHistoryMessage duration = " + (SystemClock.elapsedRealtime() - start));
                            }
                            if (result == null || result.isFailed() || result.getData() == null) {
                                if (SwitchManager.get().isShowToastDelayDisable()) {
                                    ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(true);
                                }
                                failDot(param, result, start);
                                notifyHotUpdateResourcesReady("query_history_old_failed");
                                return false;
                            } else {
                                if (SwitchManager.get().isShowToastDelayDisable()) {
                                    if (result.getCode() != Result.CODE_SUCCESS) {
                                        ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(true);
                                        failDot(param, result, start);
                                        notifyHotUpdateResourcesReady("query_history_old_code");
                                    } else {
                                        ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(false);
                                        onHandlerHistory(result.getData());
                                    }
                                } else {
                                    onHandlerHistory(result.getData());
                                }
                            }
                            return true;
                        }
                    });
        }
    }

    /**
     * Queries the caller's domain with a Retrofit built for this call. It always uses the new
     * endpoint and handler, whatever the load-history-opt switch says. It also never picks the
     * newer history client that batchQueryHistoryMessage can use.
     */
    @Override
    public Single<Boolean> queryHistoryMessage(final HistoryParam param, final String domain) {
        // Writes the shared lastTimeStamp just as the default-URL overload does, so whichever
        // query ran last decides the fallback point for offline messages.
        lastTimeStamp = param.getLastTime();
        final ChatHistoryService service;
        OkHttpClient httpClient;
        if (SwitchManager.get().isSupportSwitchClientEnable()) {
            httpClient = HttpManager.getInstance().getFetchHistoryClient();
        } else {
            httpClient = HttpManager.getInstance().getHttpClient();
        }
        Retrofit retrofit;
        if (SwitchManager.get().isGsonAdapterEnable()) {
            Gson gson = getAdapterGson();
            retrofit = new Retrofit.Builder()
                    .baseUrl(domain)
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
        } else {
            retrofit = new Retrofit.Builder()
                    .baseUrl(domain)
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
        }
        service = retrofit.create(ChatHistoryService.class);
        // Taken after the Retrofit setup, so the logged duration here covers the request and
        // parsing only.
        final long start = SystemClock.elapsedRealtime();

        return service.queryHistoryMessageNew(param.getAppId(), param.getUserId(), param.getTime(), param.getSign(), param.getLastTime())
                .map(new Function<Result<HistoryMessageResponse>, Boolean>() {
                    @Override
                    public Boolean apply(Result<HistoryMessageResponse> result) throws Exception {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "queryHistoryMessageNew duration = " + (SystemClock.elapsedRealtime() - start));
                        }
                        if (result == null || result.isFailed() || result.getData() == null) {
                            if (SwitchManager.get().isShowToastDelayDisable()) {
                                ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(true);
                            }
                            // The domain is added to the error event so failures can be told apart
                            // by host.
                            failDotNew(param, result, start, domain);
                            notifyHotUpdateResourcesReady("query_history_domain_failed");
                            return false;
                        } else {
                            if (SwitchManager.get().isShowToastDelayDisable()) {
                                if (result.getCode() != Result.CODE_SUCCESS) {
                                    ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(true);
                                    failDotNew(param, result, start, domain);
                                    notifyHotUpdateResourcesReady("query_history_domain_code");
                                } else {
                                    ChatCommonManager.getInstance().getConfigManager().restoreIsHistoryFail(false);
                                    onHandlerHistoryNew(result.getData());
                                }
                            } else {
                                onHandlerHistoryNew(result.getData());
                            }
                        }
                        return true;
                    }
                });
    }

    /**
     * Sends one "history" error event only when history dotting is enabled. The event holds user
     * and app ids, the server id of the current user when there is one, the start mark, the
     * domain, the result code and message, and the network type and state. Typed as BaseUserInfo
     * so both HistoryParam and BatchHistoryMsgRequestParam can be passed; lastTime is added only
     * for a HistoryParam.
     */
    private void failDotNew(BaseUserInfo param, Result<HistoryMessageResponse> result, long time, String domain) {
        if (ChatApiManager.getInstance().getDot().isHistoryDotEnable()) {
            HashMap<String, Object> map = new HashMap<>();

            if (param != null) {
                map.put("userId", param.getUserId());
                map.put("appId", param.getAppId());
                if (param instanceof HistoryParam) {
                    map.put("lastTime", ((HistoryParam) param).getLastTime());
                }
            }
            if (UserManager.getInstance().getCurrentUser() != null) {
                map.put("serverId", UserManager.getInstance().getCurrentUser().getServerId());
            }

            // "time" holds the elapsedRealtime start mark passed in by the caller, not a duration
            // and not wall-clock time.
            map.put("time", time);
            map.put("domain", domain);

            // A null Result leaves the code and description keys out of the event; the event is
            // still sent.
            if (result != null) {
                map.put("erroCode", result.getCode());
                map.put("description", result.getMessage());
            }


            // Any exception while reading connectivity is swallowed, which leaves the network keys
            // absent without blocking the event below.
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) ChatCommonManager.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onReceive networkInfo: " + networkInfo);
                }
                // With no active network the type and state keys are omitted, so their absence in
                // an event can mean offline as well as an exception above.
                if (networkInfo != null) {
                    map.put("netType", networkInfo.getType());
                    map.put("netStatus", networkInfo.getState());
                }
            } catch (Exception e) {
            }
            ChatApiManager.getInstance().getDot().dotError(HISTORY_TAG, HISTORY_TAG, null, map);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "map:" + map.toString());
            }
        }
    }

    /**
     * Old-endpoint counterpart of failDotNew. lastTime is always included when param is non-null,
     * and the domain is always the default history URL.
     */
    private void failDot(HistoryParam param, Result<List<HistoryChannel>> result, long time) {
        if (ChatApiManager.getInstance().getDot().isHistoryDotEnable()) {
            HashMap<String, Object> map = new HashMap<>();

            if (param != null) {
                map.put("userId", param.getUserId());
                map.put("appId", param.getAppId());
                map.put("lastTime", param.getLastTime());
            }
            if (UserManager.getInstance().getCurrentUser() != null) {
                map.put("serverId", UserManager.getInstance().getCurrentUser().getServerId());
            }

            map.put("time", time);
            map.put("domain", ChatConstUrl.getHistoryUrl());

            if (result != null) {
                map.put("erroCode", result.getCode());
                map.put("description", result.getMessage());
            }


            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) ChatCommonManager.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onReceive networkInfo: " + networkInfo);
                }
                if (networkInfo != null) {
                    map.put("netType", networkInfo.getType());
                    map.put("netStatus", networkInfo.getState());
                }
            } catch (Exception e) {
            }
            ChatApiManager.getInstance().getDot().dotError(HISTORY_TAG, HISTORY_TAG, null, map);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "map:" + map.toString());
            }
        }

    }

    /**
     * Applies a new-format history response channel by channel, then fires batch-level
     * notifications. It runs inside the query's map step, on the thread the Single emits on. Per
     * channel the order is: resolve the id and channel info, trim and initialise messages, merge
     * read and top-message state, dispatch, advance the stored history time, notify, translate,
     * then delete stored messages by policy.
     */
    private void onHandlerHistoryNew(HistoryMessageResponse result) {
        long onHandlerHistory_start = SystemClock.elapsedRealtime();
        // An empty or null response still marks the battlefield history batch finished and
        // notifies hot-update listeners, so both signals fire even when there is nothing to apply.
        if (null == result || null == result.getChannelMessageList() || result.getChannelMessageList().isEmpty()) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onHandlerHistoryNew is empty!");
            }
            BattlefieldChannelFirstPaintGate.markHistoryBatchFinished();
            notifyHotUpdateResourcesReady("history_new_empty");
            return;
        }
        // Tracks the highest lastMsgTime seen so far in this batch. Starting at -1 lets the first
        // channel with a time >= 0 set it. Example: channels with times 500, 300 and 800 write
        // 500, skip 300, then write 800.
        long lastUpdateTime = -1;
        List<MessageInfo> lastUpdatedMessageInfosForLuckyCardStatus = null;
        // Senders are stored before any channel is processed, so user records exist before their
        // messages are dispatched.
        onHandlerHistoryMessageSender(result.getUserInfoList());

        for (HistoryChannel historyChannel : result.getChannelMessageList()) {
            if (null == historyChannel) {
                continue;
            }
            String channelId = historyChannel.getChannelId();
            // Channels without an id are skipped, and an error is dotted when dotting is enabled;
            // nothing else in the loop would be keyed correctly without an id.
            if (TextUtils.isEmpty(channelId)) {
                if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                    ChatApiManager.getInstance().getDot().dotError(TAG, "historyChannel channelId is empty! " + historyChannel.toString());
                }
                continue;
            }
            ChannelType channelType = ChannelType.fromInt(historyChannel.getChannelType());
            // A battlefield channel whose id no longer matches the user's current channel for that
            // type is dropped before any state is touched.
            if (isObsoleteBattlefieldHistoryChannel(channelType, channelId)) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onHandlerHistoryNew skip obsolete battlefield channelId=" + channelId
                            + ", type=" + channelType);
                }
                continue;
            }
            // A one-to-one channel id of the form "a_b" is reduced to the other party's id.
            // Example: with current user "u1", "u1_u2" becomes "u2" and "u3_u1" becomes "u3". Ids
            // that do not split into exactly two parts are kept unchanged.
            if (ChannelType.SINGLE == channelType) {
                String[] ids = channelId.split("_");
                if (ids.length == 2) {
                    String currentUserId = UserManager.getInstance().getCurrentUserId();
                    if (TextUtils.isEmpty(ids[0]) || !ids[0].equals(currentUserId)) {
                        channelId = ids[0];
                    } else {
                        channelId = ids[1];
                    }
                }
            } else if (ChannelType.GROUP == channelType || (ChannelType.ALLIANCE_MANAGEMENT_GROUP == channelType && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable())) {
                GroupInfo groupInfo = historyChannel.getGroupInfo();
                if (groupInfo != null) {
                    GroupPushHandler.updateGroupInfo(groupInfo);
                } else {
                    if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                        ChatApiManager.getInstance().getDot().dotError(TAG, "historyChannel groupInfo is empty! " + historyChannel.toString());
                    }
                }
            } else {
                // The returned wrapper is discarded here; the wrapper is looked up again below
                // with the same id and type.
                ChannelManager.getInstance().getChannelInfoWrapper(channelId, channelType);
            }

            List<MessageInfo> messageInfos ;
            // Under the V1 clear policy, a reserve count or day limit of at least 0 turns on
            // filtering. Example: days 3 and count 50 keep at most the 50 newest messages newer
            // than now minus 259,200,000 ms. Days -1 gives a cutoff of Long.MIN_VALUE, so only the
            // count applies; count -1 becomes Integer.MAX_VALUE, so only the age applies. Filtered
            // lists come back newest first.
            if (SwitchManager.get().isClearHistoryDataV1Enable()) {
                int clearReserveCount = ChatApiManager.getInstance().getConfigManager().getConfig().getClearReserveCountV1();
                int clearReserveDays = ChatApiManager.getInstance().getConfigManager().getConfig().getClearReserveDayV1();
                if (clearReserveCount >= 0 || clearReserveDays >=0) {
                    long currentGameServerTime = TimeManager.getInstance().getCurrentGameServerTimeMS();
                    long cutoffTime = clearReserveDays >= 0 ? currentGameServerTime - (clearReserveDays * 24L * 60 * 60 * 1000L) : Long.MIN_VALUE;
                    List<MessageInfo> allMessages = historyChannel.getMessages();
                    messageInfos = getFilteredMessages(allMessages, cutoffTime, clearReserveCount >= 0 ? clearReserveCount : Integer.MAX_VALUE);
                }else{
                    messageInfos = historyChannel.getMessages();
                }
            } else {
                messageInfos = historyChannel.getMessages();
            }

            // Expired GVE card messages are collected during the loop and removed afterwards,
            // because removing from the list during the for-each would throw
            // ConcurrentModificationException. initMessage still runs on the expired messages
            // before they are removed.
            List<MessageInfo> expiredMessageList = new ArrayList<>();
            if (messageInfos != null && !messageInfos.isEmpty()) {
                for (MessageInfo info : messageInfos) {
                    // show type 14 marks a GVE message
                    if (SwitchManager.get().isAndroidGVEEnable()) {
                        if (info.getShowType() == MessageShowType.GVE_CARD) {
                            if (MessageInfoHelper.isGveMessageExpired(info)) {
                                expiredMessageList.add(info);
                            }
                        }
                    }
                    MessageInfoHelper.initMessage(info);
                }
            }
            if (messageInfos != null) {
                messageInfos.removeAll(expiredMessageList);
            }
            // Looked up with the rewritten id, so a one-to-one channel is keyed by the other
            // user's id rather than the raw "a_b" form.
            ChannelInfoWrapper channelInfoWrapper = ChannelManager.getInstance().getChannelInfoWrapper(channelId, channelType);
            long readTimestamp = historyChannel.getReadTimePoint();
            if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null) {
                if (SwitchManager.get().isSplitUserSettingApiEnable()) {
                    ChatApiManager.getInstance().getUserSettingManager().setConversationUserSetting(channelInfoWrapper);
                }
                ChannelInfo channelInfo = channelInfoWrapper.channelInfo;
                // With the top-message switch on, the payload's top message replaces the
                // channel's, null included. The top-message id is set only when the top message
                // and its inner message are both present.
                if (SwitchManager.get().isTopMsgEnable()){
                    TopMsgInfo topMessage = historyChannel.getTopMessage();
                    channelInfoWrapper.channelInfo.setTopMsg(topMessage);
                    if (topMessage != null && topMessage.getMsg() != null){
                        channelInfoWrapper.channelInfo.setTopMsgId(topMessage.getMsg().getServerUUID());
                    }
                }
                // The read time only moves forward. Example: a local 1000 and a server 900 leave
                // 1000; a server 1200 raises it to 1200.
                if (channelInfo.getLastReadMessageTime() < readTimestamp) {
                    channelInfo.setLastReadMessageTime(readTimestamp);
                }
            }
            // Dispatch happens when messages remain after trimming, or when the channel has a top
            // message, so a channel with only a pinned message still reaches the dispatcher.
            if ((messageInfos != null && !messageInfos.isEmpty())
                    || (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null && channelInfoWrapper.channelInfo.getTopMsg() != null)) {
                ECKServerMessageDispatcher.getInstance().onHandlerHistoryMessage(channelInfoWrapper, messageInfos);
            }
            long currentTime = System.currentTimeMillis();
            if (channelInfoWrapper != null) {
                // Called for every channel that has a wrapper, including channels that brought no
                // messages.
                channelInfoWrapper.loadHistoryMessage(currentTime, 1);
            }

            // Only a channel that raises the batch maximum writes persistence. The new-format path
            // writes both the global last-history time and a per-channel entry keyed by type value
            // and id.
            long lastMsgTime = historyChannel.getLastMsgTime();
            if (lastUpdateTime < lastMsgTime) {
                // The list handed to notifyLastMessage belongs to the channel that last raised the
                // maximum while carrying messages. Later channels that do not raise it pass that
                // earlier channel's list along with their own wrapper.
                if (messageInfos != null && !messageInfos.isEmpty()) {
                    lastUpdatedMessageInfosForLuckyCardStatus = messageInfos;
                }
                updateLastUpdateTime(lastMsgTime);
                updateLastUpdateTimeWithChannelInfo(lastMsgTime, channelType.value(), channelId);
                lastUpdateTime = lastMsgTime;
            }
            // Runs only after this channel's messages and timestamps are applied, so a settled
            // battlefield channel already has its history in place.
            markBattlefieldHistoryChannelSettled(channelType, channelId);
            if (!TextUtils.isEmpty(channelId)) {
                ChatApiManager.getInstance().getConversationManager().getChatSubject().onNext(channelId);
            }
            ChatApiManager.getInstance().getGameManager().notifyLastMessage(channelInfoWrapper, lastUpdatedMessageInfosForLuckyCardStatus);

            // History auto-translation is skipped for both mainland China configurations and
            // otherwise also needs its own switch; translateHistoryMsgs applies further checks.
            if (!ChatSDKManager.getInstance().isMainlandChina() && !ChatSDKManager.getInstance().isMainlandChinaTencent()) {
                if (SwitchManager.get().isAndroidHistoryAutoTranslateEnable()) {
                    translateHistoryMsgs(channelType, channelId);
                }
            }
            // Stored-message cleanup runs after dispatch. The V1 deletion wins when both clear
            // switches are on; with neither on, nothing is deleted.
            if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null) {
                ChannelInfo channelInfo = channelInfoWrapper.channelInfo;
                if (SwitchManager.get().isClearHistoryDataV1Enable()) {
                    DBManager.getInstance().deleteMessagesV1(channelInfo);
                } else if (SwitchManager.get().isNeedClearHistory()) {
                    DBManager.getInstance().deleteMessages(channelInfo);
                }
            }
        }
        // Batch-level signals fire once, after every channel has been processed, whether or not
        // any channel was actually applied.
        ChatApiManager.getInstance().getGameManager().notifyChatTip(true);
        BattlefieldChannelFirstPaintGate.markHistoryBatchFinished();
        if (SDKLog.isDebugLoggable()) {
            long onHandlerHistory_end = SystemClock.elapsedRealtime();
            SDKLog.d(TAG, "onHandlerHistory duration = " + (onHandlerHistory_end - onHandlerHistory_start));
        }
        // With the batch-opt switch on, this handler neither refreshes lucky-card status nor pulls
        // offline kick messages. With it off, it does both, the latter only under the offline-kick
        // switch.
        if (!SwitchManager.get().isAndroidHistoryBatchOptEnable()) {
            LuckyCardManager.getInstance().requestLuckyCardStatus(ECKDBManager.getInstance().getLuckyCardMessageDB().getAllNotFinishedLuckyCardInfosIds(), Schedulers.io());
            if (SwitchManager.get().isOfflineKickMessageEnable()) {
                // Fire-and-forget request on the io scheduler: the Boolean result is ignored and
                // errors are only logged in debug builds.
                ChatApiManager.getInstance().getChatHistoryApi().requestOfflineKickMessage()
                        .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                        .subscribe(new SingleObserver<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(Boolean aBoolean) {
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (SDKLog.isDebugLoggable()) {
                                    SDKLog.e(TAG, e.toString());
                                }
                            }
                        });
            }
        }
        notifyHotUpdateResourcesReady("history_new_finished");
    }

    /**
     * Logs the source tag unconditionally and tells DynamicUIManager that history is ready. Each
     * completed query reaches it once, through either a failure branch or one exit of a handler.
     */
    private void notifyHotUpdateResourcesReady(String source) {
        SDKLog.d(TAG, HotUpdateLog.flow("notify hot update from history branch, source=" + source));
        DynamicUIManager.getInstance().notifyHistoryMessagesReady();
    }

    /**
     * Pulls offline messages from the chat-common service in pages and feeds them into the normal
     * receive path. The start point is the persisted offline time when it is above 0, otherwise
     * lastTimeStamp. If both are <= 0, the call is a probe: it asks for 1 message in "desc" order
     * only to learn the server's time point, and delivers nothing.
     */
    @Override
    public Single<Boolean> requestOfflineKickMessage() {
        long lastOfflineTimePoint = ChatApiManager.getInstance().getPersistence().getLastOfflineMsgTime();
        // Example: persisted 0 and lastTimeStamp 0 make a probe from 0. Persisted 0 and
        // lastTimeStamp 4000 page in "asc" order from 4000. Persisted 5000 pages from 5000
        // whatever lastTimeStamp is.
        boolean isRequestOne = this.lastTimeStamp <= 0 && lastOfflineTimePoint <= 0;
        long timePoint;
        if (lastOfflineTimePoint <= 0) {
            timePoint = this.lastTimeStamp;
        } else {
            timePoint = lastOfflineTimePoint;
        }
        // A SignInfo is created for each request; its time and sign are sent alongside the app id,
        // so every page carries its own signature.
        SignInfo signInfo = new SignInfo(ChatCommonManager.getInstance().getAppId(), ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());

        RequestUserOfflineMsgs msgs;
        msgs = new RequestUserOfflineMsgs(ChatCommonManager.getInstance().getAppId(),
                UserManager.getInstance().getCurrentUserId(),
                isRequestOne ? "desc" : "asc",
                isRequestOne ? 1 : PAGE_SIZE,
                timePoint);
        return chatCommonService.queryUserOfflineMessages(signInfo.getAppId(), UserManager.getInstance().getCurrentUserId(), signInfo.getTime(), signInfo.getSign(), msgs)
                .map(new Function<Result<UserOfflineMsgResponse>, Boolean>() {
                    @Override
                    public Boolean apply(Result<UserOfflineMsgResponse> responseResult) throws Exception {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "requestOfflineKickMessage ");
                        }
                        // On failure nothing is persisted, so the next call starts from the same
                        // point.
                        if (responseResult == null || responseResult.isFailed()) {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "requestOfflineKickMessage fail");
                            }
                            return false;
                        }
                        // An empty page stores the current game-server time, so the next call
                        // starts from now instead of asking for the same empty range again.
                        if (responseResult.getData() == null || responseResult.getData().getMessages() == null || responseResult.getData().getMessages().size() == 0) {
                            ChatApiManager.getInstance().getPersistence().putLastOfflineMsgTime(TimeManager.getInstance().getCurrentGameServerTimeMS());
                            return true;
                        } else {
                            // A probe only stores the server's lastTimePoint; the single message
                            // it returned is not delivered.
                            if (isRequestOne) {
                                ChatApiManager.getInstance().getPersistence().putLastOfflineMsgTime(responseResult.getData().getLastTimePoint());
                            } else {
                                List<Map<String, Object>> messages = responseResult.getData().getMessages();
                                for (Map<String, Object> item : messages) {
                                    // Each raw message map goes through the same entry point as
                                    // live WebSocket messages, so offline messages are parsed and
                                    // routed like real-time ones.
                                    ChatTransportManager.getInstance().onWebSocketReceiveMessage(item);
                                }
                                ChatApiManager.getInstance().getPersistence().putLastOfflineMsgTime(responseResult.getData().getLastTimePoint());
                                // A full page triggers the next page, which starts from the point
                                // just persisted. Example: 250 pending messages come in three
                                // requests of 100, 100 and 50; exactly 200 need a third request
                                // that comes back empty and stores the current time.
                                if (responseResult.getData().getMessages().size() == PAGE_SIZE) {
                                    requestOfflineKickMessage().subscribeOn(Schedulers.io())
                                            .observeOn(Schedulers.io())
                                            .subscribe(aBoolean -> {
                                            }, throwable -> {
                                                if (SDKLog.isDebugLoggable()) {
                                                    SDKLog.e(TAG, throwable.toString());
                                                }
                                            });
                                }
                            }
                            return true;
                        }
                    }
                });
    }

    /**
     * Stores every sender from the response's user map; a null or empty map is skipped.
     */
    private void onHandlerHistoryMessageSender(Map<String, UserInfo> userInfoMap) {
        if (null != userInfoMap && !userInfoMap.isEmpty()) {
            ArrayList<UserInfo> userInfoList = new ArrayList<>(userInfoMap.values());
            UserManager.getInstance().insertUsers(userInfoList);
        }
    }

    /**
     * Old-format counterpart of onHandlerHistoryNew with the same per-channel order. It has no
     * sender list, top-message handling, per-channel history time, split user settings,
     * auto-translation, lucky-card refresh or offline request. It dispatches only when messages
     * remain.
     */
    private void onHandlerHistory(List<HistoryChannel> results) {
        long onHandlerHistory_start = SystemClock.elapsedRealtime();
        if (results == null || results.isEmpty()) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onHandlerHistory is empty!");
            }
            BattlefieldChannelFirstPaintGate.markHistoryBatchFinished();
            notifyHotUpdateResourcesReady("history_old_empty");
            return;
        }
        long lastUpdateTime = -1;
        List<MessageInfo> lastUpdatedMessageInfosForLuckyCardStatus = null;
        for (HistoryChannel historyChannel : results) {
            if (historyChannel == null) {
                continue;
            }
            String channelId = historyChannel.getChannelId();
            if (TextUtils.isEmpty(channelId)) {
                if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                    ChatApiManager.getInstance().getDot().dotError(TAG, "historyChannel channelId is empty! " + historyChannel.toString());
                }
                continue;
            }
            ChannelType channelType = ChannelType.fromInt(historyChannel.getChannelType());
            if (isObsoleteBattlefieldHistoryChannel(channelType, channelId)) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onHandlerHistory skip obsolete battlefield channelId=" + channelId
                            + ", type=" + channelType);
                }
                continue;
            }
            if (ChannelType.SINGLE == channelType) {
                String[] ids = channelId.split("_");
                if (ids.length == 2) {
                    String currentUserId = UserManager.getInstance().getCurrentUserId();
                    if (TextUtils.isEmpty(ids[0]) || !ids[0].equals(currentUserId)) {
                        channelId = ids[0];
                    } else {
                        channelId = ids[1];
                    }
                }
            } else if (ChannelType.GROUP == channelType || (ChannelType.ALLIANCE_MANAGEMENT_GROUP == channelType && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable())) {
                GroupInfo groupInfo = historyChannel.getGroupInfo();
                if (groupInfo != null) {
                    GroupPushHandler.updateGroupInfo(groupInfo);
                } else {
                    if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                        ChatApiManager.getInstance().getDot().dotError(TAG, "historyChannel groupInfo is empty! " + historyChannel.toString());
                    }
                }
            } else {
                ChannelManager.getInstance().getChannelInfoWrapper(channelId, channelType);
            }

            // Same V1 trimming as the new-format handler: cutoff from reserve days, cap from
            // reserve count, newest first, with -1 turning off either limit.
            List<MessageInfo> messageInfos ;
            if (SwitchManager.get().isClearHistoryDataV1Enable()) {
                int clearReserveCount = ChatApiManager.getInstance().getConfigManager().getConfig().getClearReserveCountV1();
                int clearReserveDays = ChatApiManager.getInstance().getConfigManager().getConfig().getClearReserveDayV1();
                if (clearReserveCount >= 0 || clearReserveDays >=0) {
                    long currentGameServerTime = TimeManager.getInstance().getCurrentGameServerTimeMS();
                    long cutoffTime = clearReserveDays >= 0 ? currentGameServerTime - (clearReserveDays * 24L * 60 * 60 * 1000L) : Long.MIN_VALUE;
                    List<MessageInfo> allMessages = historyChannel.getMessages();
                    messageInfos = getFilteredMessages(allMessages, cutoffTime, clearReserveCount >= 0 ? clearReserveCount : Integer.MAX_VALUE);
                }else{
                    messageInfos = historyChannel.getMessages();
                }
            } else {
                messageInfos = historyChannel.getMessages();
            }

            // Expired GVE cards are collected and removed after the loop, for the same
            // concurrent-modification reason as in onHandlerHistoryNew.
            List<MessageInfo> expiredMessageList = new ArrayList<>();
            if (messageInfos != null && !messageInfos.isEmpty()) {
                for (MessageInfo info : messageInfos) {
                    // show type 14 marks a GVE message
                    if (SwitchManager.get().isAndroidGVEEnable()){
                        if (info.getShowType() == MessageShowType.GVE_CARD) {
                            if (MessageInfoHelper.isGveMessageExpired(info)) {
                                expiredMessageList.add(info);
                            }
                        }
                    }
                    MessageInfoHelper.initMessage(info);
                }
            }
            if (messageInfos != null) {
                messageInfos.removeAll(expiredMessageList);
            }
            ChannelInfoWrapper channelInfoWrapper = ChannelManager.getInstance().getChannelInfoWrapper(channelId, channelType);
            long readTimestamp = historyChannel.getReadTimePoint();
            if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null) {
                ChannelInfo channelInfo = channelInfoWrapper.channelInfo;
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "readTimePoint:" + channelInfo.getLastReadMessageTime());
                }
                // The read time only moves forward; both the old and the new value are logged in
                // debug builds.
                if (channelInfo.getLastReadMessageTime() < readTimestamp) {
                    channelInfo.setLastReadMessageTime(readTimestamp);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "readTimePoint:" + readTimestamp);
                    }
                }
            }
            // Unlike the new-format path, a channel with no remaining messages is not dispatched,
            // even if it has a wrapper.
            if ((messageInfos != null && !messageInfos.isEmpty())) {
                ECKServerMessageDispatcher.getInstance().onHandlerHistoryMessage(channelInfoWrapper, messageInfos);
            }
            long currentTime = System.currentTimeMillis();
            if (channelInfoWrapper != null) {
                channelInfoWrapper.loadHistoryMessage(currentTime, 1);
            }

            // Only the global last-history time is written here; no per-channel entry.
            long lastMsgTime = historyChannel.getLastMsgTime();
            if (lastUpdateTime < lastMsgTime) {
                if (messageInfos != null && !messageInfos.isEmpty()) {
                    lastUpdatedMessageInfosForLuckyCardStatus = messageInfos;
                }
                updateLastUpdateTime(lastMsgTime);
                lastUpdateTime = lastMsgTime;
            }
            markBattlefieldHistoryChannelSettled(channelType, channelId);

            if (!TextUtils.isEmpty(channelId)) {
                ChatApiManager.getInstance().getConversationManager().getChatSubject().onNext(channelId);
            }
            ChatApiManager.getInstance().getGameManager().notifyLastMessage(channelInfoWrapper, lastUpdatedMessageInfosForLuckyCardStatus);
            if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null) {
                ChannelInfo channelInfo = channelInfoWrapper.channelInfo;
                if (SwitchManager.get().isClearHistoryDataV1Enable()) {
                    DBManager.getInstance().deleteMessagesV1(channelInfo);
                } else if (SwitchManager.get().isNeedClearHistory()) {
                    DBManager.getInstance().deleteMessages(channelInfo);
                }
            }
        }
        ChatApiManager.getInstance().getGameManager().notifyChatTip(true);
        // The batch is marked finished after the loop here too, so both handler formats release
        // the battlefield first-paint gate the same way.
        BattlefieldChannelFirstPaintGate.markHistoryBatchFinished();

        if (SDKLog.isDebugLoggable()) {
            long onHandlerHistory_end = SystemClock.elapsedRealtime();
            SDKLog.d(TAG, "onHandlerHistory duration = " + (onHandlerHistory_end - onHandlerHistory_start));
        }
        notifyHotUpdateResourcesReady("history_old_finished");
    }

    /**
     * Auto-translates the newest history messages of one public channel. It needs the global
     * auto-translate switch and the "auto_translate" preference, and the channel must be country,
     * alliance, or a battlefield or room type whose own switch is on. The conversation is read on
     * a background scheduler and the tail of its message list is passed to TranslateHelper.
     */
    private void translateHistoryMsgs(final ChannelType channelType, final String channelId) {

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "translateHistoryMsgs channelType: " + channelType + ", channelId: " + channelId);
        }

        if (!SwitchManager.get().isAutoTranslateEnable()) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "translateHistoryMsgs isAutoTranslateDisable");
            }
            return ;
        }

        // The user preference is checked after the global switch; either one being off ends the
        // call before any work is scheduled.
        if (!SPUtil.getBoolean("auto_translate")) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "translateHistoryMsgs getBoolean not");
            }
            return ;
        }

        if (ChannelType.COUNTRY == channelType
                || ChannelType.ALLIANCE == channelType
                || (SwitchManager.get().isTwdBattlefieldKvkenable() && ChannelType.BATTLEFIELD_KVK == channelType)
                || (SwitchManager.get().isTwdBattlefieldCorpsenable() && ChannelType.BATTLEFIELD_CORPS == channelType)
                || (SwitchManager.get().isTwdBattlefieldTvtenable() && ChannelType.BATTLEFIELD_TVT == channelType)
                || (SwitchManager.get().isTwdBattlefieldDtcEnable() && ChannelType.BATTLEFIELD_DTC == channelType)
                || (SwitchManager.get().isTwdBattlefieldQwEnable() && ChannelType.BATTLEFIELD_QW == channelType)
                || (SwitchManager.get().isTwdBattlefieldTvtCreateRoomEnable() && ChannelType.TvTCreateRoom == channelType)
                || (SwitchManager.get().isTwdMigrateServerRoomEnable() && ChannelType.MigrateServer == channelType)
                || (SwitchManager.get().isPlunderLandEnable() && ChannelType.PLUNDER_LAND == channelType)
                || (SwitchManager.get().isTwdBattlefieldCampenable() && ChannelType.BATTLEFIELD_CAMP == channelType)) {
            // Errors from the conversation lookup are ignored, so a failed lookup simply means no
            // translation.
            SingleObserver<IConversation> observer = new SingleObserver<IConversation>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onSuccess(final IConversation conversation) {
                    List<IMessage> allMessages = conversation.getMessages();
                    if (allMessages == null || allMessages.isEmpty()) {
                        return ;
                    }

                    int historyTranslateCount = ChatApiManager.getInstance().getConfigManager().getConfig().getHistoryCount();

                    // Example: 30 messages with a history count of 10 translate indices 20 to 29;
                    // with a count of 30 or more, all 30 are translated.
                    int translateToPos = allMessages.size() - 1;
                    int translateFromPos = 0;

                    if (allMessages.size() > historyTranslateCount) {
                        // 有历史记录，则翻译最近X条
                        translateFromPos = allMessages.size() - historyTranslateCount;
                    }

                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "translateHistoryMsgs historyTranslateCount: " + historyTranslateCount + ", translateFromPos: " + translateFromPos + ", translateToPos: " + translateToPos);
                    }

                    List<IMessage> translateMsgs = new ArrayList<>();
                    for (int i = translateFromPos; i <= translateToPos; i++) {
                        translateMsgs.add(allMessages.get(i));
                    }
                    TranslateHelper.autoMultiTranslate(channelType, channelId, translateMsgs);
                }

                @Override
                public void onError(Throwable e) {
                }
            };

            // 后台查询数据，防阻塞
            Single<IConversation> singleReport = Single.create(new SingleOnSubscribe<IConversation>() {
                @Override
                public void subscribe(SingleEmitter<IConversation> emitter) throws Exception {
                    IConversation conversationResult = ConversationHelper.queryConversation(channelId, channelType);
                    emitter.onSuccess(conversationResult);
                }
            });
            // The thread-opt switch moves both lookup and translation onto the dedicated translate
            // scheduler; otherwise both run on io.
            if (SwitchManager.get().isAndroidChatThreadOptEnable()) {
                singleReport.subscribeOn(RxManager.getTranslateExecutorScheduler()).observeOn(RxManager.getTranslateExecutorScheduler()).subscribe(observer);
            } else {
                singleReport.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(observer);
            }
        }
    }

    /**
     * Writes the global last-history time; callers only pass a value that beats the highest time
     * already seen in the current batch.
     */
    private static void updateLastUpdateTime(long lastUpdateTime) {
        ChatApiManager.getInstance().getPersistence().putLastHistoryTime(lastUpdateTime);
    }

    /**
     * Per-channel variant keyed by channel type value and id, used only by the new-format handler.
     */
    private static void updateLastUpdateTimeWithChannelInfo(long time, int channelType, String channelId) {
        ChatApiManager.getInstance().getPersistence().putLastHistoryTime(time, channelType, channelId);
    }

    /**
     * Keeps non-null messages with server time strictly above the threshold, sorts them newest
     * first, and returns at most maxSize of them in a new list. Example: times 100, 300 and 200
     * with threshold 150 and maxSize 1 give [300]. A null or empty input returns an immutable
     * empty list; maxSize must be >= 0, because a negative limit makes the stream throw
     * IllegalArgumentException.
     */
    public static List<MessageInfo> getFilteredMessages(List<MessageInfo> allMessages, long createTimeThreshold, int maxSize) {
        if (allMessages == null || allMessages.isEmpty()) {
            return Collections.emptyList();
        }
        return allMessages.stream()
                .filter(msg -> msg != null && msg.getServerTime() > createTimeThreshold)
                .sorted((m1, m2) -> Long.compare(m2.getServerTime(), m1.getServerTime()))
                .limit(maxSize)
                .collect(Collectors.toList());
    }

    /**
     * A channel counts as obsolete only when the id-change switch is on, the type is a dynamic
     * battlefield type, and the user's current channel id for that type is known and differs. An
     * unknown current id keeps the channel, so history is never dropped for lack of data.
     */
    private boolean isObsoleteBattlefieldHistoryChannel(ChannelType channelType, String channelId) {
        if (!SwitchManager.get().isAndroidFixBattlefieldChannelIdChangeEnable()
                || channelType == null
                || TextUtils.isEmpty(channelId)
                || !BattlefieldChannelFirstPaintGate.isDynamicBattlefieldChannel(channelType)) {
            return false;
        }
        String currentChannelId = UserManager.getInstance().resolveChannelIdFromChannelList(
                UserManager.getInstance().getCurrentUser(), channelType);
        return !TextUtils.isEmpty(currentChannelId) && !currentChannelId.equals(channelId);
    }

    /**
     * Marks a channel settled only when the gate is enabled for its type and the id matches the
     * user's current channel for that type; obsolete or unrelated ids leave the gate untouched.
     */
    private void markBattlefieldHistoryChannelSettled(ChannelType channelType, String channelId) {
        if (!BattlefieldChannelFirstPaintGate.isGateEnabled(channelType)) {
            return;
        }
        String currentChannelId = UserManager.getInstance().resolveChannelIdFromChannelList(
                UserManager.getInstance().getCurrentUser(), channelType);
        if (!TextUtils.isEmpty(currentChannelId) && currentChannelId.equals(channelId)) {
            BattlefieldChannelFirstPaintGate.markChannelSettled(channelType, channelId);
        }
    }
}
