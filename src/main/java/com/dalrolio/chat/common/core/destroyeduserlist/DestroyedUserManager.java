/*
 * Keeps a per-user list of destroyed user ids. It merges server updates into a copy saved in
 * SharedPreferences and pushes the merged list to registered listeners. setConfig is the entry
 * point: it parses the common config and, when the feature flag is on, builds the Retrofit service
 * with initNet before calling queryDestroyedUserList, which needs that service. The query loads
 * the saved ids, signs the request and sends the last saved server time. On success,
 * onHandlerDestroyedUserList appends the new ids, notifies listeners, and stores the time and the
 * joined list. The preferences file name comes from the current user's id, so each user has a
 * separate cache and time.
 */
package com.dalrolio.chat.common.core.destroyeduserlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.CommonConfigManager;
import com.dalrolio.chat.common.core.config.model.CommonConfig;
import com.dalrolio.chat.common.core.destroyeduserlist.api.DestroyedUserListService;
import com.dalrolio.chat.common.core.destroyeduserlist.listener.DestroyedUserListListener;
import com.dalrolio.chat.common.core.destroyeduserlist.model.DestroyedUserList;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.common.model.SignInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.http.ConstUrl;
import com.dalrolio.chat.http.HttpManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.utils.ContextUtil;
import com.google.gson.JsonObject;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class DestroyedUserManager {
    private final static String TAG = "DestroyedUserManager";

    /**
     * %s becomes the user id, or UNKNOWN when that id is empty.
     */
    private static final String CHAT_STORE = "%s.chat.store";

    private static final String LAST_DESTROY_USER_ID_LIST_CACHE = "last_destroy_userid_list_cache";
    private static final String LAST_DESTROY_USER_ID_LIST_TIME = "last_destroy_userid_list_time";

    private static final String UNKNOWN = "unknownUser";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DestroyedUserManager mInstance;

    private CommonConfig mCommonConfig;
    private String localDestroyedUserListStr;
    /**
     * Null until initNet runs; queryDestroyedUserList calls it directly, so initNet must come
     * first.
     */
    private DestroyedUserListService service;

    /**
     * CopyOnWriteArrayList lets the io thread iterate listeners while other threads add or remove
     * them.
     */
    private List<DestroyedUserListListener> destroyedUserListListeners = new CopyOnWriteArrayList<>();
    /**
     * Each query replaces this field with the list loaded from preferences, and server ids are
     * then appended to it.
     */
    private List<String> mAllDestroyedUserListCache = new CopyOnWriteArrayList<>();

    private DestroyedUserManager() {
    }

    /**
     * ConstUrl derives the base URL from the configured HTTP address. Responses are parsed with
     * Gson and returned as RxJava 2 types.
     */
    private void initNet(String baseUrl) {
        //connect net work
        service = new Retrofit.Builder()
                .baseUrl(ConstUrl.getDestroyedUserListUrl(baseUrl))
                .client(HttpManager.getInstance().getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(DestroyedUserListService.class);
    }

    public static DestroyedUserManager getInstance() {
        if (mInstance == null) {
            synchronized (DestroyedUserManager.class) {
                if (mInstance == null) {
                    mInstance = new DestroyedUserManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取缓存
     */
    private List<String> getLocalAllDestroyedUserListCache(){
        // Returned when nothing is stored, so the caller always gets a non-null list that can
        // grow.
        List<String> destroyedUserList = new CopyOnWriteArrayList<>();
        // Side effect: the raw stored string is kept in localDestroyedUserListStr.
        localDestroyedUserListStr = getLocalDestroyedUserListStr();
        if (TextUtils.isEmpty(localDestroyedUserListStr)){
            return destroyedUserList;
        }

        // Stored form is comma-joined ids: "a,b,c" splits to [a, b, c]. Arrays.asList is
        // fixed-size, and the new CopyOnWriteArrayList lets the later addAll append to it.
        return new CopyOnWriteArrayList<>(Arrays.asList(localDestroyedUserListStr.split(",")));
    }

    /**
     * Returns null when there is no current user or no value is stored under the cache key.
     */
    private String getLocalDestroyedUserListStr() {
        String localDestroyedUserListStr=null;
        UserInfo user = ChatCommonManager.getInstance().getUser();
        if (user!=null){
            String name = String.format(CHAT_STORE, TextUtils.isEmpty(user.getUserId())?UNKNOWN: user.getUserId());
            SharedPreferences sharedPreferences = ContextUtil.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
            localDestroyedUserListStr=sharedPreferences.getString(LAST_DESTROY_USER_ID_LIST_CACHE,null);
        }
        return localDestroyedUserListStr;
    }


    /**
     * 设置缓存
     */
    private void setLocalAllDestroyedUserListCache(final List<String> destroyedUserList){
        // A null or empty list is not written, so any string already stored stays as it was.
        if (destroyedUserList!=null && destroyedUserList.size()!=0){
            // run() is called directly on this anonymous Runnable, so the join and the write
            // happen on the calling thread.
            new Runnable() {
                @Override
                public void run() {
                    StringBuilder sb = new StringBuilder();
                    for (String s : destroyedUserList) {
                        sb.append(s).append(",");
                    }
                    // Drops the trailing comma: [a, b] builds "a,b," and becomes "a,b". The
                    // non-empty check above ensures there is at least one character to cut.
                    String destroyedUserListStr = sb.substring(0, sb.length() - 1);
                    // The list already holds the cached ids and the new ones.
                    localDestroyedUserListStr = destroyedUserListStr;
                    UserInfo user = ChatCommonManager.getInstance().getUser();
                    if (user!=null){
                        String name = String.format(CHAT_STORE, TextUtils.isEmpty(user.getUserId())?UNKNOWN: user.getUserId());
                        SharedPreferences sharedPreferences = ContextUtil.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
                        sharedPreferences.edit().putString(LAST_DESTROY_USER_ID_LIST_CACHE, localDestroyedUserListStr).apply();
                    }
                }
            }.run();
        }
    }

    /**
     * 获取上次更新时间
     */
    private long getLastDestroyUserListTime() {
        UserInfo user = ChatCommonManager.getInstance().getUser();
        if (user != null) {
            String name = String.format(CHAT_STORE, TextUtils.isEmpty(user.getUserId())?UNKNOWN: user.getUserId());
            SharedPreferences sharedPreferences = ContextUtil.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
            // 0 when no time has been saved for this user, or when there is no current user.
            return sharedPreferences.getLong(LAST_DESTROY_USER_ID_LIST_TIME, 0);
        }
        return 0L;
    }

    /**
     * 设置更新时间
     */
    private void setLastDestroyUserListTime(long serverTime) {
        UserInfo user = ChatCommonManager.getInstance().getUser();
        if (user != null) {
            String name = String.format(CHAT_STORE, TextUtils.isEmpty(user.getUserId())?UNKNOWN: user.getUserId());
            SharedPreferences sharedPreferences = ContextUtil.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
            sharedPreferences.edit().putLong(LAST_DESTROY_USER_ID_LIST_TIME, serverTime).apply();
        }
    }

    /**
     * 网络请求
     */
    private void queryDestroyedUserList() {
        // Reloads from preferences so the merge starts from what was last saved for the current
        // user.
        mAllDestroyedUserListCache = getLocalAllDestroyedUserListCache();

        String appId = ChatCommonManager.getInstance().getAppId();
        SignInfo signInfo = null;
        if (mCommonConfig!=null){
            String serverApiSecret = mCommonConfig.getServerApiSecret();
            signInfo = new SignInfo(appId,serverApiSecret);
        }
        // Reached only when no config was parsed; the literal default secret is used so signing
        // can still go ahead.
        if (signInfo == null) {
            signInfo = new SignInfo(appId, "<SERVER_API_SECRET>");
        }
        // The same SignInfo supplies the time sent next to the signature, so both come from one
        // instance.
        String sign = signInfo.getSign();

        long lastDestroyUserListTime = 0L;
        //第一次不用传时间戳
        if (!TextUtils.isEmpty(getLocalDestroyedUserListStr())) {
            // When no list is cached, 0 is sent even if a time was saved before.
            lastDestroyUserListTime = getLastDestroyUserListTime();
        }
        // With subscribeOn(io) the call, map, handler, listener callbacks and preferences writes
        // all run on an io thread, not the caller's.
        service.queryDestroyedUserList(appId, signInfo.getTime(), sign, lastDestroyUserListTime)
                .map(new Function<Result<DestroyedUserList>, Boolean>() {
                    @Override
                    public Boolean apply(Result<DestroyedUserList> result) throws Exception {
                        boolean success = false;
                        // A null, failed or data-less result gives false and leaves the cache, the
                        // time and the listeners untouched. Transport errors reach the error
                        // consumer and are only logged.
                        if (result!=null && !result.isFailed() && result.getData()!=null){
                            onHandlerDestroyedUserList(result.getData());
                            success = true;
                        }
                        return success;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        SDKLog.d(TAG,"result:"+result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        SDKLog.d(TAG,"error:"+throwable);
                    }
                });

    }

    private void onHandlerDestroyedUserList(DestroyedUserList data) {
        if (data!=null){
            // Appends the received ids to the list loaded at the start of this query.
            if (data.userList != null && data.userList.size()>0){ //有更新
                mAllDestroyedUserListCache.addAll(data.userList);
            }
            if(SDKLog.isDebugLoggable()){
                SDKLog.d(TAG,mAllDestroyedUserListCache.toString());
            }
            // As long as data is present, listeners are called before the time and the list are
            // stored. This happens even with no new ids, though notifyUserIdList skips an empty
            // list.
            notifyUserIdList(mAllDestroyedUserListCache);
            setLastDestroyUserListTime(data.serverTime);
            setLocalAllDestroyedUserListCache(mAllDestroyedUserListCache);
        }

    }

    private void notifyUserIdList(List<String> mDestroyedUserIdList) {
        // An empty list is never sent. Listeners receive the shared cache object itself, not a
        // copy.
        if (mDestroyedUserIdList!=null && mDestroyedUserIdList.size()>0){
            if (destroyedUserListListeners!=null && destroyedUserListListeners.size()>0){
                for (DestroyedUserListListener listener : destroyedUserListListeners) {
                    listener.onDestroyedUserListReceived(mDestroyedUserIdList);
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy. Before any query it is the empty list from the field
     * initialiser.
     */
    public List<String> getAllDestroyedUserListCache(){
        if (mAllDestroyedUserListCache==null){
            mAllDestroyedUserListCache = new CopyOnWriteArrayList<>();
        }
        return mAllDestroyedUserListCache;
    }


    /**
     * Null and already registered listeners are ignored.
     */
    public void addListener(DestroyedUserListListener listener){
        if (listener == null){
            return;
        }
        if (!destroyedUserListListeners.contains(listener)){
            destroyedUserListListeners.add(listener);
        }
    }

    public void removeListener(DestroyedUserListListener listener){
        destroyedUserListListeners.remove(listener);
    }

    /**
     * Needs a "common" member in the JSON. The parsed config is kept even when the flag is off,
     * but network setup and the query run only when android_destroy_user_enable is on. Each such
     * call rebuilds the service and queries again.
     */
    public void setConfig(JsonObject mConfig, int areaType) {
        if (mConfig != null && mConfig.has("common")) {
            mCommonConfig = JSONHelper.fromJson(mConfig.get("common"), CommonConfigManager.Entry.class).mConfig;
            boolean enableDestroyUser = ChatCommonManager.getInstance().getConfigManager().isEnable("android_destroy_user_enable");
            if (enableDestroyUser){
                initNet(mCommonConfig.getHttpUrl(areaType));
                queryDestroyedUserList();
            }
        }
    }
}
