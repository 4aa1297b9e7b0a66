/*
 * Sends chat text to a remote translation service and applies the results to chat messages. Every
 * request goes through one Retrofit service, built once in the constructor, and is signed with a
 * fresh SignInfo made from the app id and the configured server API secret. There are three paths.
 * A single message can be translated, with the result written into its MessageInfo and saved
 * through the message database. Plain texts can be translated with no side effects.
 * Auto-translation splits a channel's eligible messages into batches, writes the results back
 * through content providers, and announces each applied batch on a shared subject. Failed or empty
 * responses are reported through failDot, which sends an error event only when translate reporting
 * is enabled.
 */
package com.dalrolio.ecg.chat.translate.impl;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.lanvetor.db.DBManager;
import com.lanvetor.db.ECKDBManager;
import com.lanvetor.db.TableHelper;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.common.model.SignInfo;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.translate.TranslateApi;
import com.dalrolio.ecg.chat.translate.api.TranslateService;
import com.dalrolio.ecg.chat.translate.model.MultiTranslateEntry;
import com.dalrolio.ecg.chat.translate.model.TranslateData;
import com.dalrolio.ecg.chat.translate.model.TranslateEntry;
import com.dalrolio.ecg.chat.translate.model.TranslateParams;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import skin.support.utils.ContextUtil;

public class TranslateApiImpl implements TranslateApi {

    private final static String TAG = "TranslateApiImpl";

    /**
     * Used as both the first and second argument of dotError, so every translation failure event
     * carries the same tag twice.
     */
    private static final String TRANSLATE_TAG = "translate";

    /**
     * Retrofit proxy shared by all three translation paths; every call passes the app id,
     * timestamp and signature from a SignInfo along with a TranslateParams body.
     */
    private final TranslateService service;

    /**
     * Hot PublishSubject: subscribers get only (channelId, channelType) pairs emitted after they
     * subscribe, one for each auto-translate batch that was applied. The code here never completes
     * it or sends an error on it.
     */
    private final Subject<Pair<String, ChannelType>> autoTranslateSubject;

    public TranslateApiImpl() {
        // 根据开关选择翻译专用的网络客户端或通用网络客户端
        OkHttpClient okHttpClient = SwitchManager.get().isSupportSwitchClientEnable() ? HttpManager.getInstance().getTranslateClient() : HttpManager.getInstance().getHttpClient();
        // The base URL and the client choice are read once here, so later changes to the switch or
        // the URL do not affect this instance.
        service = new Retrofit.Builder()
                .baseUrl(ChatConstUrl.getTranslateUrl())
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(TranslateService.class);
        autoTranslateSubject = PublishSubject.create();
    }

    @Override
    public Subject<Pair<String, ChannelType>> getAutoTranslateSubject() {
        // Returns the same instance on every call, so all subscribers share one event stream.
        return autoTranslateSubject;
    }

    @Override
    public Single<Boolean> translate(final IMessage message, final String dstLanguage) {
        // Invalid arguments resolve to false at once, with no request sent and no failure
        // reported.
        if (!checkTranslateArgs(message, dstLanguage)) {
            return Single.just(false);
        }

        // The empty string is the source language; the entry only carries the content and target
        // language into the params and the debug log.
        TranslateEntry entry = new TranslateEntry(message.getContent(), "", dstLanguage);

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "translate entry:" + entry);
        }

        String appId = ChatCommonManager.getInstance().getAppId();

        // Unlike buildTranslateParams, this path dereferences the current user without a null
        // check.
        String uId = UserManager.getInstance().getCurrentUser().getUserId();

        int serverId = UserManager.getInstance().getCurrentUser().getServerId();

        TranslateParams translateParams = new TranslateParams(appId, uId, serverId, entry.getDstLang(), entry.getMessage());

        // Start timestamp of the request, passed to failDot as "time"; it is not a duration.
        long startTime = System.currentTimeMillis();

        SignInfo signInfo = new SignInfo(appId, ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());

        // RxJava2CallAdapterFactory.create() runs the call on the subscribing thread. observeOn
        // moves the map, and the database write in onTranslateFinish, onto an io thread. A network
        // error skips the map altogether, so it reaches the caller as an error rather than false
        // and is not reported through failDot.
        return service.translate(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), translateParams)
                .observeOn(Schedulers.io())
                .map(new Function<Result<List<TranslateData>>, Boolean>() {

                    @Override
                    public Boolean apply(Result<List<TranslateData>> response) throws Exception {
                        if (response != null && !response.isFailed() && response.getData() != null) {
                            if (!response.getData().isEmpty()) {
                                // Only the first TranslateData is used; any further entries are
                                // ignored.
                                return onTranslateFinish(message, dstLanguage, response.getData().get(0));
                            } else {
                                failDot(response, startTime);
                                return false;
                            }
                        } else {
                            failDot(response, startTime);
                            return false;
                        }
                    }
                });
    }

    /**
     * Plain-text translation with no side effects on messages or the database. Failed or empty
     * responses are reported through failDot and give an empty TranslateData.
     */
    @Override
    public Single<TranslateData> translateText(String text, String dstLanguage) {
        // Unlike translateTexts, empty input here gives an error rather than an empty result.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(dstLanguage)) {
            return Single.error(new IllegalArgumentException("text or dstLanguage is empty"));
        }
        TranslateParams translateParams = buildTranslateParams(text, dstLanguage);
        // After the check above buildTranslateParams returns non-null, so this branch does not run
        // with the current checks.
        if (translateParams == null) {
            return Single.error(new IllegalArgumentException("text or dstLanguage is empty"));
        }
        long startTime = System.currentTimeMillis();
        return requestTranslate(translateParams)
                .observeOn(Schedulers.io())
                .map(new Function<Result<List<TranslateData>>, TranslateData>() {
                    @Override
                    public TranslateData apply(Result<List<TranslateData>> response) throws Exception {
                        if (response != null && !response.isFailed() && response.getData() != null && !response.getData().isEmpty()) {
                            return response.getData().get(0);
                        } else {
                            failDot(response, startTime);
                            return new TranslateData();
                        }
                    }
                });
    }

    @Override
    public Single<List<TranslateData>> translateTexts(List<String> texts, String dstLanguage) {
        // Empty input resolves to an empty list rather than an error, so callers can treat
        // "nothing to translate" as a normal result.
        if (texts == null || texts.isEmpty() || TextUtils.isEmpty(dstLanguage)) {
            return Single.just(new ArrayList<TranslateData>());
        }
        TranslateParams translateParams = buildTranslateParams(texts, dstLanguage);
        // buildTranslateParams returns null if any single text is empty, so one empty string drops
        // the whole batch.
        if (translateParams == null) {
            return Single.just(new ArrayList<TranslateData>());
        }
        long startTime = System.currentTimeMillis();
        return requestTranslate(translateParams)
                .observeOn(Schedulers.io())
                .map(new Function<Result<List<TranslateData>>, List<TranslateData>>() {
                    @Override
                    public List<TranslateData> apply(Result<List<TranslateData>> response) throws Exception {
                        if (response != null && !response.isFailed() && response.getData() != null) {
                            // An empty data list is returned as-is and, unlike translate, is not
                            // reported through failDot.
                            return response.getData();
                        } else {
                            failDot(response, startTime);
                            return new ArrayList<TranslateData>();
                        }
                    }
                });
    }

    /**
     * Builds the failure event map: user, app, start time, translation domain, the response code
     * and message when a response exists, and the active network's type and state. dotError is
     * sent only when translate reporting is enabled.
     */
    private void failDot(Result<List<TranslateData>> response, long time) {
        if (ChatApiManager.getInstance().getDot().isTranslateDotEnable()) {
            HashMap<String, Object> map = new HashMap<>();
            // The user fields are left out when no user is signed in, so the event is still sent.
            if (UserManager.getInstance().getCurrentUser() != null) {
                map.put("userId", UserManager.getInstance().getCurrentUser().getUserId());
                map.put("serverId", UserManager.getInstance().getCurrentUser().getServerId());
            }
            map.put("appId", ChatCommonManager.getInstance().getAppId());
            map.put("time", time);
            map.put("domain", ChatConstUrl.getTranslateUrl());
            if (response != null) {
                map.put("erroCode", response.getCode());
                map.put("description", response.getMessage());
            }

            // Any error while looking up the network is ignored, so the event is still sent
            // without netType and netStatus.
            try {
                ConnectivityManager manager = (ConnectivityManager) ChatCommonManager.getInstance().getContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onReceive networkInfo: " + networkInfo);
                }
                if (networkInfo != null) {
                    // getType() is the ConnectivityManager type constant and getState() is the
                    // NetworkInfo.State enum.
                    map.put("netType", networkInfo.getType());
                    map.put("netStatus", networkInfo.getState());
                }
            } catch (Exception e) {
            }

            ChatApiManager.getInstance().getDot().dotError(TRANSLATE_TAG, TRANSLATE_TAG, null, map);

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "map:" + map.toString());
            }
        }
    }

    private TranslateParams buildTranslateParams(String text, String dstLanguage) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(dstLanguage)) {
            return null;
        }
        String appId = ChatCommonManager.getInstance().getAppId();
        // With no current user the request still goes out, using an empty user id and server id 0.
        String uId = UserManager.getInstance().getCurrentUser() == null ? "" : UserManager.getInstance().getCurrentUser().getUserId();
        int serverId = UserManager.getInstance().getCurrentUser() == null ? 0 : UserManager.getInstance().getCurrentUser().getServerId();
        return new TranslateParams(appId, uId, serverId, dstLanguage, text);
    }

    private TranslateParams buildTranslateParams(List<String> texts, String dstLanguage) {
        if (texts == null || texts.isEmpty() || TextUtils.isEmpty(dstLanguage)) {
            return null;
        }
        for (String text : texts) {
            if (TextUtils.isEmpty(text)) {
                return null;
            }
        }
        String appId = ChatCommonManager.getInstance().getAppId();
        String uId = UserManager.getInstance().getCurrentUser() == null ? "" : UserManager.getInstance().getCurrentUser().getUserId();
        int serverId = UserManager.getInstance().getCurrentUser() == null ? 0 : UserManager.getInstance().getCurrentUser().getServerId();
        // Sends a copy, so changes the caller makes to the list after this call do not change the
        // request.
        return new TranslateParams(appId, uId, serverId, dstLanguage, new ArrayList<>(texts));
    }

    private Single<Result<List<TranslateData>>> requestTranslate(TranslateParams translateParams) {
        if (translateParams == null) {
            return Single.just(null);
        }
        // The signature is computed per request so that its timestamp is current when the call is
        // made.
        SignInfo signInfo = new SignInfo(translateParams.getAppId(), ChatApiManager.getInstance()
                .getConfigManager().getConfig().getServerApiSecret());
        return service.translate(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), translateParams);
    }

    private boolean checkTranslateArgs(final IMessage message, String dstLanguage) {
        // The inner message must exist and be a MessageInfo, because onTranslateFinish casts it
        // without another check.
        if (message == null || message.getMessage() == null || TextUtils.isEmpty(dstLanguage) || TextUtils.isEmpty(message.getContent())) {
            return false;
        }
        return message.getMessage() instanceof MessageInfo;
    }

    private boolean onTranslateFinish(IMessage message, String dstLanguage, TranslateData data) {
        boolean isSuccess = false;
        if (data != null) {
            // The in-memory fields are set before the channel lookup. If no channel is found, the
            // message keeps the translation but the method returns false and nothing is saved.
            MessageInfo messageInfo = (MessageInfo) message.getMessage();
            messageInfo.setOriginalLanguage(data.getSource());
            messageInfo.setTranslatedLanguage(dstLanguage);
            messageInfo.setTranslatedMessage(data.getText());
            ChannelInfoWrapper info = ChannelManager.getInstance().getChannelInfoWrapper(messageInfo.getChannelId(), messageInfo.getChannelType());
            if (info != null && info.channelInfo != null) {
                ECKDBManager.getInstance().getMessageDB().updateMessage(info.channelInfo, messageInfo);
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    @Override
    public Observable<Boolean> autoTranslate(final ChannelType channelType, final String channelId, final List<IMessage> list) {

        // The checks run lazily on each subscription. At most one list of batches is emitted, then
        // the source completes; when checks fail or no batch exists it only completes, so the
        // stream emits no Booleans.
        return Observable.create(new ObservableOnSubscribe<List<MultiTranslateEntry>>() {

            @Override
            public void subscribe(ObservableEmitter<List<MultiTranslateEntry>> emitter) {

                if (SDKLog.isDebugLoggable()) {
                    // This debug log runs the check a second time, separately from the check used
                    // below.
                    SDKLog.d(TAG, "是否开启自动翻译功能：checkAutoTranslateArgsAndSupport:" + checkAutoTranslateArgsAndSupport(channelType, channelId, list));
                }

                if (checkAutoTranslateArgsAndSupport(channelType, channelId, list)) {

                    List<MultiTranslateEntry> multiTranslateEntries = wrapMultiTranslateEntry(channelType, channelId, list);

                    if (multiTranslateEntries == null || multiTranslateEntries.isEmpty()) {
                        emitter.onComplete();
                    } else {
                        emitter.onNext(multiTranslateEntries);
                        emitter.onComplete();
                    }

                } else {
                    emitter.onComplete();
                }
            }

        }).flatMap(new Function<List<MultiTranslateEntry>, ObservableSource<MultiTranslateEntry>>() {

            @Override
            public ObservableSource<MultiTranslateEntry> apply(List<MultiTranslateEntry> entries) throws Exception {
                // Flattens the list into one stream of batches, each sent as its own request.
                return Observable.fromIterable(entries);
            }
        }).map(new Function<MultiTranslateEntry, Pair<MultiTranslateEntry, TranslateParams>>() {

            @Override
            public Pair<MultiTranslateEntry, TranslateParams> apply(MultiTranslateEntry multiTranslateEntry) throws Exception {
                String appId = ChatCommonManager.getInstance().getAppId();
                // The current user is dereferenced without a null check in this path.
                String uId = UserManager.getInstance().getCurrentUser().getUserId();
                int serverId = UserManager.getInstance().getCurrentUser().getServerId();
                // 开关开启时使用系统语言作为目标语言，否则使用用户语言
                String gameLang = SwitchManager.get().isTranslateSystemLanguageEnable() ? LanguageManager.getInstance().getLocale(ChatCommonManager.getInstance().getContext()) : multiTranslateEntry.dstLang;
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "translate entry autoTranslate gameLang:" + gameLang);
                }
                return new Pair<>(multiTranslateEntry, new TranslateParams(appId, uId, serverId, gameLang, multiTranslateEntry.getTexts()));
            }
        }).flatMap(new Function<Pair<MultiTranslateEntry, TranslateParams>, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(final Pair<MultiTranslateEntry, TranslateParams> entryParams) throws Exception {
                SignInfo signInfo = new SignInfo(entryParams.second.getAppId(), ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
                // There is no observeOn here, so onAutoTranslateFinish and its provider writes run
                // on whichever thread delivers the response; with the synchronous call adapter
                // that is the subscribing thread.
                return service.translate(signInfo.getAppId(), signInfo.getTime(), signInfo.getSign(), entryParams.second).flatMap(new Function<Result<List<TranslateData>>, SingleSource<Boolean>>() {
                    @Override
                    public SingleSource<Boolean> apply(Result<List<TranslateData>> response) throws Exception {
                        if (response != null && !response.isFailed() && response.getData() != null) {
                            if (!response.getData().isEmpty()) {
                                boolean onAutoTranslateFinish = onAutoTranslateFinish(entryParams, response.getData());
                                if (onAutoTranslateFinish) {
                                    // The subject fires only when the batch results were accepted;
                                    // failed, empty or mismatched responses emit false without
                                    // notifying subscribers.
                                    autoTranslateSubject.onNext(new Pair<>(channelId, channelType));
                                }
                                return Single.just(onAutoTranslateFinish);
                            } else {
                                return Single.just(false);
                            }
                        } else {
                            return Single.just(false);
                        }
                    }
                }).toObservable();
            }
        });
    }

    //检查自动翻译功能开关和支持渠道配置及消息对象是否有效
    private boolean checkAutoTranslateArgsAndSupport(final ChannelType channelType, final String channelId, final List<IMessage> list) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "是否开启自动翻译功能：isAutoTranslateEnable:" + !SwitchManager.get().isAutoTranslateEnable() + " isSupportAutoTranslate："+ !SwitchManager.get().isAutoTranslateEnable() + " messages == null || messages.isEmpty()" + (list == null || list.isEmpty()));
        }
        // Order of checks: the global auto-translate switch, then channel support, then a
        // non-empty message list.
        if (!SwitchManager.get().isAutoTranslateEnable()) {
            return false;
        }
        if (!isSupportAutoTranslate(channelType)) {
            return false;
        }
        return !(list == null || list.isEmpty());
    }

    private List<MessageInfo> filterTranslateMessage(final List<IMessage> list) {
        // list must be non-null; the only caller reaches this after
        // checkAutoTranslateArgsAndSupport has rejected null or empty lists.
        List<MessageInfo> result = new ArrayList<>(list.size());
        for (IMessage iMessage : list) {
            // 只保留开启自动翻译且为MessageInfo的消息
            if (iMessage.isAutoTranslateEnable() && iMessage.getMessage() instanceof MessageInfo) {
                result.add((MessageInfo) iMessage.getMessage());
            }
        }
        return result;
    }

    private List<MultiTranslateEntry> wrapMultiTranslateEntry(ChannelType channelType, String channelId, List<IMessage> list) {

        List<MessageInfo> messages = filterTranslateMessage(list);

        if (messages.isEmpty()) {
            return null;
        }

        // Each batch records the user's language, which onAutoTranslateFinish later stores as the
        // translated language.
        String dstLang = UserManager.getInstance().getCurrentUser().getUserLanguage();

        int messageSize = messages.size();

        // Batch size for one request, read from the server config.
        int maxRequestCount = ChatApiManager.getInstance().getConfigManager().getConfig().getMaxRequestCount();

        // Example: 25 messages with maxRequestCount 10 give (25 + 9) / 10 = 3 batches covering
        // indexes 0-9, 10-19 and 20-24. maxRequestCount must be positive.
        int requestCount = (messageSize + maxRequestCount - 1) / maxRequestCount;

        List<MultiTranslateEntry> result = new ArrayList<>(requestCount);

        for (int i = 0; i < requestCount; i++) {

            List<MultiTranslateEntry.Param> params = new ArrayList<>(maxRequestCount);

            // The last batch stops at messageSize. Example: with 25 messages and size 10, batch 2
            // covers logical indexes 20-29, and only 20-24 exist.
            for (int index = 0; index < maxRequestCount; index++) {

                int curLogicalIndex = i * maxRequestCount + index;

                if (curLogicalIndex < messageSize) {

                    MessageInfo message = messages.get(curLogicalIndex);

                    String originMessage = message.getOriginalMessage();

                    // Messages with no original text are skipped, so a batch can hold fewer than
                    // maxRequestCount params and can even be empty; it is still added below.
                    if (TextUtils.isEmpty(originMessage)) {
                        continue;
                    }

                    params.add(new MultiTranslateEntry.Param(message, originMessage));
                }
            }

            // Every batch uses the channelType and channelId of the call, not values read from
            // each message.
            result.add(new MultiTranslateEntry(channelType.value(), channelId, params, dstLang, true));
        }

        return result;
    }

    /**
     * Pairs each response item with the request message at the same index, so the server must
     * answer in request order and with the same count. Example: a batch of 3 messages answered
     * with 2 items returns false and changes nothing. Only messages whose setTranslate returns
     * true are saved. Once the counts match the result is true, even if no message changed; any
     * exception is logged and gives false.
     */
    private boolean onAutoTranslateFinish(Pair<MultiTranslateEntry, TranslateParams> entryParams, List<TranslateData> data) {
        try {
            int requestCount = entryParams.first.messages.size();
            int responseCount = data.size();

            if (requestCount != responseCount) {
                return false;
            }

            List<MessageInfo> messages = new ArrayList<>();

            for (int index = 0; index < responseCount; index++) {
                MessageInfo message = entryParams.first.messages.get(index).message;
                TranslateData translateData = data.get(index);
                boolean isSuccess = message.setTranslate(translateData.getSource(), entryParams.first.dstLang, translateData.getText());
                if (isSuccess) {
                    messages.add(message);
                }
            }

            if (!messages.isEmpty()) {
                batchUpdateMessages(messages);
            }

            return true;
        } catch (Exception e) {
            SDKLog.e(TAG, "onHandlerAutoTranslateResult err:", e);
            return false;
        }
    }

    private boolean isSupportAutoTranslate(ChannelType channelType) {
        if (channelType == null) {
            return false;
        }

        // Auto-translation is off for every channel type unless the config's chat view count is
        // positive.
        if (ChatApiManager.getInstance().getConfigManager().getConfig().getChatViewCount() <= 0) {
            return false;
        }

        List<Integer> supportArray = ChatApiManager.getInstance().getConfigManager().getConfig().getChannelTypeArray();

        if (supportArray != null) {
            for (Integer channelTypeInt : supportArray) {
                // Null entries in the configured list are skipped before unboxing; the channel
                // type is supported only if its value() matches an entry.
                if (channelTypeInt != null && channelTypeInt == channelType.value()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Writes the new translation fields for each message by serverUUid through one or two content
     * providers, in a batch per provider. The table is taken from the first message's channel, and
     * every message is updated in that table.
     */
    private void batchUpdateMessages(List<MessageInfo> messages) {
        try {

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "bachUpdateMessages threadName: " + Thread
                        .currentThread()
                        .getName());
            }

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "bachUpdateMessages size: " + messages.size());
            }

            if (null == messages || messages.isEmpty()) {
                return;
            }

            MessageInfo firstMessage = messages.get(0);

            ChannelInfoWrapper infoWrapper = ChannelManager.getInstance().getChannelInfoWrapper(firstMessage.getChannelId(), firstMessage.getChannelType());
            if (null == infoWrapper || null == infoWrapper.channelInfo) {
                return;
            }

            if (SwitchManager.get().isReplyMessageEnable()) {
                // 更新ChatContentNewProvider中的聊天表
                Uri uri = DBManager.getInstance().getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(infoWrapper.channelInfo));
                ArrayList<ContentProviderOperation> operationsNew = new ArrayList<>();

                for (int i = 0; i < messages.size(); i++) {
                    MessageInfo message = messages.get(i);
                    ContentProviderOperation update = ContentProviderOperation.newUpdate(uri)
                            .withSelection("serverUUid=?", new String[]{message.getServerUUID()})
                            .withValues(messages.get(i).getContentValues())
                            .build();
                    operationsNew.add(update);
                }

                // The authority is the app's package name plus the provider name; applyBatch runs
                // the updates in list order against that provider.
                String authority = ContextUtil.getAppContext().getPackageName() + ".ChatContentNewProvider";
                ContextUtil.getAppContext().getContentResolver().applyBatch(authority, operationsNew);
            }

            // 未开启旧聊天表备份时不再更新ChatContentProvider中的聊天表
            if (SwitchManager.get().isReplyMessageEnable() && !SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable()) {
                return;
            }

            ArrayList<ContentProviderOperation> operations = new ArrayList<>();

            Uri uri = DBManager.getInstance().getUri("ChatContentProvider", TableHelper.getChatTablePath(infoWrapper.channelInfo));

            for (int i = 0; i < messages.size(); i++) {
                MessageInfo message = messages.get(i);

                ContentProviderOperation update = ContentProviderOperation.newUpdate(uri)
                        .withSelection("serverUUid=?", new String[]{message.getServerUUID()})
                        .withValues(messages.get(i).getContentValues())
                        .build();

                operations.add(update);
            }

            String authority = ContextUtil.getAppContext().getPackageName() + ".ChatContentProvider";
            ContextUtil.getAppContext().getContentResolver().applyBatch(authority, operations);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "bachUpdateMessages err: ", e);
            }
        }
    }
}
