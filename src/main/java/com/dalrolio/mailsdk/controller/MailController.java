/*
 * Keeps one role's mailbox in step between a mail gateway server, a local database and the game's
 * observer callbacks. Setup runs in order: initMailSDK stores identity and opens the database,
 * initMailService builds the HTTP service, then initMailData reconciles server mail times with
 * local rows. Changed ids are split into a newer list and an older list, both pulled in batches.
 * onLoadingOver closes the newer phase and onLoadingOver2 closes the older one; the first run of
 * onLoadingOver2 for a role reports init as finished. Most public operations are posted to one
 * worker thread. They read the database, fill missing bodies from a CDN and then from a content
 * endpoint, and hand results to the observer in chunks.
 */
package com.dalrolio.mailsdk.controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.login.LoginListener;
import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.helper.SDKInfoHelper;
import com.dalrolio.chat.common.helper.TaskHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.mailsdk.MailSDKManager;
import com.dalrolio.mailsdk.controller.api.MailService;
import com.dalrolio.mailsdk.db.MailDBManager;
import com.dalrolio.mailsdk.dot.MailDotManager;
import com.dalrolio.mailsdk.handler.MailMessageHandler;
import com.dalrolio.mailsdk.http.MailHttpManager;
import com.dalrolio.mailsdk.model.ErrorCode;
import com.dalrolio.mailsdk.model.MailCmdDeleteMailReceiveData;
import com.dalrolio.mailsdk.model.MailCmdGetContentReceiveData;
import com.dalrolio.mailsdk.model.MailCmdGetMailDataReceiveData;
import com.dalrolio.mailsdk.model.MailCmdGetMailListReceiveData;
import com.dalrolio.mailsdk.model.MailCmdInitMailReceiveData;
import com.dalrolio.mailsdk.model.MailInfo;
import com.dalrolio.mailsdk.model.MailListInfo;
import com.dalrolio.mailsdk.model.MailLockedList;
import com.dalrolio.mailsdk.model.MailResult;
import com.dalrolio.mailsdk.model.MailSendData;
import com.dalrolio.mailsdk.model.MailSimpleInfo;
import com.dalrolio.mailsdk.model.MailUnreadInfo;
import com.dalrolio.mailsdk.model.MailUnreadOrUnrewardMailCountResult;
import com.dalrolio.mailsdk.persistence.PersistenceManager;
import com.dalrolio.mailsdk.util.ECKMapJsonUtil;
import com.dalrolio.mailsdk.util.GzipUtils;
import com.dalrolio.mailsdk.util.MailSDKUtils;
import com.dalrolio.mailsdk.util.StringUtils;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 管理主界面相关逻辑，包括拉取初始化邮件，更新邮件，锁邮件，发邮件等
 */
public class MailController {
    /**
     * Sent as the "type" field of every request by both getCommonParameter overloads.
     */
    public static final String TYPE = "mail";

    /**
     * Becomes true in onLoadingOver2 when the older-mail phase first ends, and is cleared by
     * initMailSDK only when the roleId changes. While it is false, initMailData may clear the
     * database, and notifyMailUpdateToGame drops pushed updates instead of forwarding them.
     */
    private volatile boolean isInited = false;
    /**
     * Set by the first onLoadingOver, which runs when the newer-mail phase or a pushed-update
     * round ends.
     */
    private volatile boolean isAfterInited = false;
    /**
     * initMailSDK sets this to false and onWsReconnect sets it to true after its first call, so
     * only the second and later login successes trigger a reconnect pull. onWsOpen reads it
     * without changing it.
     */
    private volatile boolean wsConnected = false;
    /**
     * initMailSDK sets this to true, setEnable sets it from the worker thread, and destroyMailSDK
     * sets it to false. Almost every operation checks it first and returns quietly when it is
     * false, usually without any callback to the game.
     */
    volatile boolean isEnable = false;

    // 锁定邮件分页的时间标记
    private long lockMailTimeMark;

    // 记录最早时间
    private Map<Integer, Long> timeMarks;

    /**
     * Holds the ids for the newer-mail init phase, or the ids pushed through onMailUpdate. It is
     * read in slices of getPullCountPerTimes by moving loadingMailIndex forward, and onLoadingOver
     * clears it. The init path and the push path both assign this same field.
     */
    private volatile ArrayList<String> loadingMailIdBuffer;
    /**
     * Exclusive end of the last slice taken from loadingMailIdBuffer. Example: 25 ids at 10 per
     * request give the slices [0,10), [10,20) and [20,25), and the index moves to 10, 20 and then
     * 25. Once the index equals the size, the phase ends.
     */
    private volatile int loadingMailIndex;

    /**
     * Holds the older ids: those created at or before the boundary mail, or those beyond the
     * first-pull count when the database was empty. It is drained by initMailDataBeforeLocal or by
     * the batched latch path, and onLoadingOver2 clears it.
     */
    private volatile ArrayList<String> loadingMailIdBuffer2;
    /**
     * Same slice arithmetic as loadingMailIndex, applied to loadingMailIdBuffer2. onLoadingOver2
     * resets it to 0.
     */
    private volatile int loadingMailIndex2;

    private ArrayList<ContentPair> loadContentBuffer;

    /**
     * 当前登录邮件的用户id
     */
    public long roleId;
    /**
     * appId and serverId go into every request built by getCommonParameter. destroyMailSDK resets
     * these fields to empty strings.
     */
    public String appId, serverId, allianceId;
    /**
     * Stored by initMailSDK and reset to 0 by destroyMailSDK.
     */
    public int allianceRank, cityLevel, lordLevel;

    public String userLanguage;

    /**
     * Needed by dbManager.initDB and by the per-role pull-all version read and written in
     * initMailData, so initMailSDK must set it first.
     */
    public Context context;

    /**
     * Created in the constructor, but not usable until initDB(context) runs inside initMailSDK.
     */
    private final MailDBManager dbManager;
    /**
     * Persistence is looked up per role with String.valueOf(roleId). It stores the last pull-all
     * version so a full reset runs only when the configured version moves ahead of it.
     */
    private final PersistenceManager manager;
    /**
     * A single thread runs the posted operations one at a time, in the order they were submitted,
     * including the older-mail phase and the timer retries. Blocking work on this thread delays
     * everything queued behind it: synchronous HTTP, Rx subscriptions and the latch waits.
     */
    private final ExecutorService executor;

    /**
     * Compared with the server's retCode. Some callers call retCode.equals, which throws inside
     * their try block when retCode is null. Others call RETURN_CODE_SUCCESS.equals(retCode), which
     * simply returns false for null.
     */
    public final String RETURN_CODE_SUCCESS = "succ";

    /**
     * Passed to Single.retry, which resubscribes up to 3 more times after an error. A request
     * therefore gets at most 4 attempts before onError runs.
     */
    private static final int RETRY_TOTAL = 3;

    private static final String TAG = "MailController";

    /**
     * Chosen again on each initMailSDK call, in the range 1 to 10000. It is joined with
     * reconnectCount to form the "mark" request field.
     */
    public static int randomMark;

    /**
     * Replaced with a new counter at 0 by every initMailSDK call and raised once per handled
     * reconnect. It is null until the first initMailSDK call, so getCommonParameter throws if a
     * request is built before then.
     */
    public static AtomicInteger reconnectCount;

    /**
     * Assigned by initMailService and null before that, so every request path needs
     * initMailService to have run. Otherwise the call throws inside the caller's try block and is
     * only logged.
     */
    MailService service;
    /**
     * Registered with the login manager once per controller. Later initMailSDK calls see it is
     * non-null and skip registering again.
     */
    private LoginListener loginListener;

    /**
     * Wires the controller into the shared transport and creates the database manager and worker
     * thread. Nothing is fetched until initMailSDK and initMailService have run.
     */
    public MailController() {
        manager = new PersistenceManager();
        // The handler is given this controller at construction time, so messages may reach it
        // before initMailSDK has set the identity fields.
        ChatCommonManager.getInstance().getTransport().registerMessageHandler(new MailMessageHandler(this));
        this.dbManager = new MailDBManager();
        // A single-thread executor, whose threads are created by the shared helper under the name
        // "mail_work".
        executor = Executors.newSingleThreadExecutor(TaskHelper.createThreadFactory("mail_work"));
    }

    /**
     * 拉取初始化数据之前的操作
     */
    public void initMailSDK(Context context, String appId, long roleId, String serverId, String allianceId, int allianceRank, int cityLevel, int lordLevel, String language) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "initMailSDK！！！");
        }
        //如果更换了roleId，需要再初始化一次
        if (this.roleId != roleId) {
            // A new role must go through the full first-init path again. Example: moving from role
            // 1001 to 1002 lets initMailData clear the database if the version or switch asks for
            // it, and makes onLoadingOver2 send notifyFinishMailSDKInit again.
            isInited = false;
        }
        this.context = context;
        this.appId = appId;
        this.roleId = roleId;
        this.serverId = serverId;
        this.allianceId = allianceId;
        this.allianceRank = allianceRank;
        this.cityLevel = cityLevel;
        this.lordLevel = lordLevel;
        this.userLanguage = language;
        // 设置数据库
        dbManager.initDB(context);

        // Enables all operations. Resetting wsConnected means the first login success after this
        // call only marks the socket as connected and does not start a pull.
        isEnable = true;
        wsConnected = false;

        // A fresh, empty map, so paging through queryMailListBeforeTimeMarks starts again from the
        // top.
        timeMarks = new HashMap<>();

        /*初始换默认最大*/
        lockMailTimeMark = Long.MAX_VALUE;

        // Only the newer buffer is replaced here. The older buffer is assigned later, by
        // getMailTimes.
        loadingMailIdBuffer = new ArrayList<>();
        loadingMailIndex = 0;

        // Math.random() is in [0,1), so multiplying by 10000, adding 1 and truncating gives an int
        // from 1 to 10000. Example: 0.48207 gives 4821.
        randomMark = (int) (Math.random() * 10000 + 1);
        // A new counter, so request marks begin again at suffix "_0" for this session.
        reconnectCount = new AtomicInteger(0);


        // Each login success calls onWsReconnect, and a login failure is only reported to BI. The
        // null check keeps listeners from stacking up across repeated initMailSDK calls.
        if (loginListener == null) {
            loginListener = new LoginListener() {
                @Override
                public void onLoginSuccess() {
                    onWsReconnect();
                }

                @Override
                public void onLoginFailed() {
                    MailSDKUtils.exceptionBi(TAG, "initMailSDK onLoginFailed!!");
                }
            };

            ChatCommonManager.getInstance().getLoginManager().registerListener(loginListener);
        }
        // Only the start is announced here. The finish is announced by onLoadingOver2 once the
        // older-mail phase ends.
        MailSDKManager.getInstance().getObserver().notifyStartMailSDKInit();
    }

    /**
     * Must run after the config holds the server URL and before any request, because every method
     * reaches the server through the field set here. HTTP debug mode follows whether Android
     * logging is enabled for this tag at DEBUG level.
     */
    public void initMailService() {
        MailHttpManager.getInstance().setDebugMode(Log.isLoggable(TAG, Log.DEBUG));

        // The base URL is the configured server URL followed by "/gateway/", which meets
        // Retrofit's rule that a base URL end with a slash. With
        // RxJava2CallAdapterFactory.create(), each returned Single runs its HTTP call on the
        // thread that subscribes, so subscribe returns only after onSuccess or onError has run.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(MailSDKManager.getInstance().getConfigManager().getConfig().getServerUrl() + "/gateway/")
                .client(MailHttpManager.getInstance().getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        // Replaces any earlier service. Requests already built keep the service instance they were
        // created from.
        service = retrofit.create(MailService.class);
    }

    /**
     * 初始化邮件数据，必要时先清空数据库，然后拉取邮件时间
     */
    public void initMailData() {
        // When disabled, returns before reading persistence, so no completion callback fires.
        if (!isEnable) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "MailSDK is disable!");
            }
            return;
        }

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "initMailData！！！");
        }

        try {
            // 判断是否需要拉取全部数据
            final int localPullAllFromServerVersion = manager.getPersistence(String.valueOf(roleId)).getPullAllVersion(context);
            final int pullAllFromServerVersion = MailSDKManager.getInstance().getConfigManager().getConfig().getPullAllFromServerVersion();
            final boolean serverSwitch = MailSDKManager.getInstance().getConfigManager().getConfig().getPullAllSwitch() == 1;

            // A full reset runs only before this role has finished its first init, and only when
            // the stored version is behind the configured one or the switch equals 1. Example:
            // stored 3, configured 4, switch 0 clears the database and stores 4. After that,
            // getMailTimes(0) runs a full reconciliation on the calling thread.
            if ((localPullAllFromServerVersion < pullAllFromServerVersion || serverSwitch) && !isInited) {
                // 重置数据库
                dbManager.clearDB();
                // 更新版本号
                manager.getPersistence(String.valueOf(roleId)).putPullAllVersion(context, pullAllFromServerVersion);
            }

            // 开始拉数据
            getMailTimes(0);
        } catch (Exception e) {
            // Errors here, such as a persistence failure, are only reported. This path neither
            // retries nor sends a completion callback.
            MailSDKUtils.exceptionBi(TAG, " initMailData error!" + e);
        }
    }

    /**
     * 获取邮件的时间
     */
    private void getMailTimes(long timeBeforeNow) {
        // Runs synchronously on the caller's thread, including the blocking HTTP call. A
        // timeBeforeNow of 0 means a full reconciliation that also deletes stale local rows; a
        // nonzero value, from a reconnect, only adds or refreshes mails. Whatever happens, it
        // finishes by resetting both buffers and starting the batched pull.
        try {
            if (!isEnable) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "MailSDK is disable!");
                }
                return;
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "getMailTimes！！！roleId:" + roleId + ", timeBefore:" + timeBeforeNow);
            }
            // The BI event records which window this pull covers.
            if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                Map<String, Object> props = new HashMap<>();
                props.put("timeBeforeNow", timeBeforeNow);
                MailDotManager.getInstance().dot("TAG_GET_MAIL_TIMES", new JSONObject(props));
            }

            FormBody.Builder builder = new FormBody.Builder();
            String key = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
            /*获取邮件的时间*/
            getCommonParameter(builder, appId, key, serverId, roleId, "get-mail-time", randomMark);
            // 添加开始时间
            builder.add("timeBeforeNow", String.valueOf(timeBeforeNow));

            // 更新的时间
            ArrayList<MailUpdateInfo> updateList = new ArrayList<>();
            // Ids created after the newest local mail, or the first pullFirstCountWhenEmpty ids
            // when the database is empty. They are fetched first, in the newer phase.
            ArrayList<String> newMailIdListWithTime = new ArrayList<>();
            ArrayList<String> oldMailIdListWithTime = new ArrayList<>();

            // 本地的邮件
            ArrayList<String> localMailList = dbManager.getAllMailIdList();
            ArrayList<String> deleteMailIdList = new ArrayList<>();

            // Null means the server call failed. In that case both lists stay empty, and the code
            // below still runs both completion paths, so a failed fetch still ends in
            // onLoadingOver and onLoadingOver2.
            HashMap<String, MailSimpleInfo> mailIdTimeMap = getMailTimesFromServer(timeBeforeNow);
            if (mailIdTimeMap != null) {

                // 按时间点
                long lastLocalCreateTime = 0;
                // The createTime of the last id in the local id list is the boundary between newer
                // and older. It stays 0 when the database is empty.
                if (!localMailList.isEmpty()) {
                    // 取本地列表最后一封邮件的创建时间
                    String lastMailId = localMailList.get(localMailList.size() - 1);
                    // If the boundary row cannot be loaded, getCreateTime throws and the whole
                    // method ends in the catch block below.
                    MailInfo lastMail = dbManager.getMailInfoById(lastMailId);

                    lastLocalCreateTime = lastMail.getCreateTime();
                }

                // 如果为全量拉取，找出本地需要被删除的邮件
                if (timeBeforeNow == 0) {
                    // Only a full pull deletes rows: each local id missing from the server map
                    // goes. Example: local {a,b,c} against server {a,c,d} deletes b.
                    for (String localMailId : localMailList) {
                        // 本地邮件不在服务端的记录中
                        if (!mailIdTimeMap.containsKey(localMailId)) {
                            deleteMailIdList.add(localMailId);
                        }
                    }

                    // Deletes before diffing, so removed mails are already gone when the counts
                    // are reported later.
                    dbManager.deleteMails(deleteMailIdList);
                }

                for (Map.Entry<String, MailSimpleInfo> entry : mailIdTimeMap.entrySet()) {
                    // A server entry is kept when the mail is missing locally or the server's
                    // updateTime is strictly newer. Equal update times are skipped as unchanged.
                    MailInfo mailInfo = dbManager.getMailInfoById(entry.getKey());
                    // 服务器有最新邮件.
                    if (mailInfo == null || mailInfo.getUpdateTime() < entry.getValue().updateTime) {
                        updateList.add(new MailUpdateInfo(entry.getKey(), entry.getValue().createTime, entry.getValue().updateTime));
                    }
                }

                // 按照创建时间降序排列，默认最近的先排在前面
                Collections.sort(updateList, new Comparator<MailUpdateInfo>() {
                    @Override
                    public int compare(MailUpdateInfo o1, MailUpdateInfo o2) {
                        // Arguments are reversed for descending order. Example: createTimes 300,
                        // 100, 200 sort to 300, 200, 100, so the newest mails are pulled first.
                        return Long.compare(o2.createTime, o1.createTime);
                    }
                });

                // 如果本地没有邮件，按照设置的数据，分批拉取数据
                if (localMailList.isEmpty()) {
                    // On an empty database, the split is by position in the sorted list. Example:
                    // 25 updates with a first-pull count of 10 put 10 ids in the newer list and 15
                    // in the older list.
                    for (int i = 0; i < updateList.size(); i++) {
                        if (i < MailSDKManager.getInstance().getConfigManager().getConfig().getPullFirstCountWhenEmpty()) {
                            newMailIdListWithTime.add(updateList.get(i).mailId);
                        } else {
                            oldMailIdListWithTime.add(updateList.get(i).mailId);
                        }
                    }
                } else {
                    // Otherwise the split is by time. Only a createTime strictly after the
                    // boundary counts as newer. Example: with a boundary of 1000, a mail at 1200
                    // is newer while mails at 1000 and 800 are older.
                    for (int i = 0; i < updateList.size(); i++) {
                        // 后台邮件时间超过了本地的最大时间
                        if (updateList.get(i).createTime > lastLocalCreateTime) {
                            newMailIdListWithTime.add(updateList.get(i).mailId);
                        } else {
                            oldMailIdListWithTime.add(updateList.get(i).mailId);
                        }
                    }
                }
            }

            // The buffers and indexes are replaced even when the fetch failed, which leaves empty
            // lists that finish at once.
            loadingMailIndex = 0;
            loadingMailIdBuffer = newMailIdListWithTime;

            loadingMailIndex2 = 0;
            loadingMailIdBuffer2 = oldMailIdListWithTime;

            // The config flag picks the batched loop, which takes a fixed stack depth. Without it,
            // the chained path runs, where each synchronous newer batch calls the next one and the
            // stack grows by one set of frames per batch.
            if (MailSDKManager.getInstance().getConfigManager().getConfig().isInitMailDataStackOverFlowFixEnable()) {
                initMailData(loadingMailIdBuffer, loadingMailIdBuffer2);
            } else {
                // 处理最新的被快照时间以后的新邮件
                initMailDataAfterLocal();
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, " getMailTimes error!" + e + ", timeBeforeNow:" + timeBeforeNow);
        }
    }

    /**
     * Newer batches run one after another with synchronous calls on the caller's thread, followed
     * by onLoadingOver. The older batches then run on the worker thread, and onLoadingOver2 fires
     * once the latch reaches zero.
     */
    private void initMailData(ArrayList<String> newMailIdListWithTime, ArrayList<String> oldMailIdListWithTime) {
        int numPerRequest = MailSDKManager.getInstance().getConfigManager().getConfig().getPullCountPerTimes();

        // The batches are subList views over the buffer list. They stay valid only while that list
        // is not structurally changed.
        List<List<String>> lists = subList(newMailIdListWithTime, numPerRequest);

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "initMailData:处理最新消息列表,共有邮件:" + newMailIdListWithTime.size() + "封； 每次轮训的数量:" + numPerRequest);
        }

        // Example: 15 older ids at 10 per request give 2 batches, so the latch starts at 2.
        List<List<String>> beforeLocalSpliterList = subList(oldMailIdListWithTime, numPerRequest);
        int beforeLocalSize = beforeLocalSpliterList.size();
        // One count per old batch. getInitMailListBefore counts down on success, on a non-success
        // code, on error, when onSuccess throws and when the SDK is disabled. The await below has
        // no timeout.
        final CountDownLatch downLatch = new CountDownLatch(beforeLocalSize);
        // An empty newer list goes straight on to onLoadingOver.
        if (!lists.isEmpty()) {
            for (int i = 0; i < lists.size(); i++) {
                // Copies the batch out of the view before the network call. A later clear() of the
                // backing buffer then cannot change the ids being sent.
                CopyOnWriteArrayList<String> list = new CopyOnWriteArrayList<>(lists.get(i));
                try {
                    // An IOException or runtime error from one batch is logged at debug level, and
                    // the loop moves on to the next batch.
                    getInitMailListAfter(list);
                } catch (Exception e) {
                    Log.d(TAG, "initMailData exception :" + e.getMessage());
                }
            }
        }

        // 最近邮件拉取完成
        onLoadingOver();

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "initMailDataBeforeLocal! initMailData:BeforeLocal start sp List.size():" + beforeLocalSpliterList.size());
        }
        // The older phase goes to the worker thread. Each older request completes inside subscribe
        // because the Rx adapter is synchronous, so the latch normally reaches zero before await
        // is called.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Batches run in order. An exception from one batch is swallowed so the rest still
                // run.
                if (!beforeLocalSpliterList.isEmpty()) {
                    for (int i = 0; i < beforeLocalSpliterList.size(); i++) {
                        try {
                            List<String> list = beforeLocalSpliterList.get(i);
                            getInitMailListBefore(list, downLatch);
                        } catch (Exception e) {

                        }
                    }
                }
                try {
                    // Blocks the worker thread. Other queued operations wait behind it until every
                    // older batch has counted down.
                    downLatch.await();
                } catch (InterruptedException e) {
                    Log.d(TAG, e.getMessage());
                } finally {
                    // In a finally block, so the older phase is closed and init is reported even
                    // if the wait is interrupted.
                    onLoadingOver2();
                }
            }
        });
    }

    /**
     * 在时间标记点之前拉取初始邮件。
     */
    private void getInitMailListBefore(List<String> list, final CountDownLatch downLatch) {
        // Counts down even when disabled, so the waiting worker thread is not left blocked on this
        // batch.
        if (!isEnable) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "MailSDK is disable!");
            }
            // Each path through this method counts down exactly once.
            downLatch.countDown();
            return;
        }
        FormBody.Builder builderNew = new FormBody.Builder();
        String key = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
        // Every id is added under the same "mailIdArray" key, and form encoding sends the key once
        // per id.
        getCommonParameter(builderNew, appId, key, serverId, roleId, "get-updated-mail-list", randomMark);
        for (String mailId : list) {
            builderNew.add("mailIdArray", mailId);
        }

        final FormBody body = builderNew.build();

        // A random id from 1 to 10000 that pairs this request's send and receive BI events.
        final String trackingId = String.valueOf((int) (Math.random() * 10000 + 1));
        MailSDKUtils.httpSendBi(TAG, "initMailList service.getNewMailList", trackingId);

        // Subscribed on the calling worker thread. Retries happen inline before a callback runs.
        final Single<MailResult<MailCmdGetMailListReceiveData>> observable = service.getNewMailList(body).retry(RETRY_TOTAL);
        observable.subscribe(new SingleObserver<MailResult<MailCmdGetMailListReceiveData>>() {
            @Override
            public void onSubscribe(Disposable d) { }

            @Override
            public void onSuccess(MailResult<MailCmdGetMailListReceiveData> response) {
                try {

                    /*获取邮件列表信息*/
                    if (response.retCode.equals(RETURN_CODE_SUCCESS)) {
                        // The page is stored first, and then bodies for any locked mails in it are
                        // requested.
                        MailSDKUtils.httpReceiveBi(TAG, "service.getNewMailList", trackingId);

                        /*保存数据*/
                        dbManager.insertMails(response.data.mailList);

                        // Runs only on a success code, and needs data.mailList to be non-null.
                        requestInitMailListContent(response.data.mailList);

                    } else {
                        MailSDKUtils.warningBi(TAG, "getInitMailList getNewMailList fail:" + JSONHelper.toJson(response));
                    }
                    // Counts down on success and on a non-success code alike. A thrown exception
                    // is counted down in the catch block below.
                    downLatch.countDown();
                } catch (Exception e) {
                    MailSDKUtils.exceptionBi(TAG, "getNewMailList onSuccess err:" + e);
                    downLatch.countDown();
                }
            }

            @Override
            public void onError(Throwable e) {
                MailSDKUtils.exceptionBi(TAG, "getNewMailList onError err:" + e);
                downLatch.countDown();
            }
        });
    }

    /**
     * 在时间标记点之后拉取初始邮件。
     */
    private void getInitMailListAfter(List<String> list) throws IOException {
        // A disabled SDK or an empty batch returns before building a request.
        if (!isEnable) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "MailSDK is disable!");
            }
            return;
        }
        if (list.isEmpty()) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "mailIds is Empty!");
            }
            return;
        }

        // Same command and fields as the older-phase request; only the call style differs.
        FormBody.Builder builderNew = new FormBody.Builder();
        String key = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
        getCommonParameter(builderNew, appId, key, serverId, roleId, "get-updated-mail-list", randomMark);

        for (String mailId : list) {
            builderNew.add("mailIdArray", mailId);
        }

        final FormBody body = builderNew.build();

        final String trackingId = String.valueOf((int) (Math.random() * 10000 + 1));
        MailSDKUtils.httpSendBi(TAG, "service.getNewMailListSyn", trackingId);
        // A blocking call on the caller's thread. Retrofit returns a null body for a non-2xx
        // status, and a network failure throws IOException up to initMailData's loop.
        final MailResult<MailCmdGetMailListReceiveData> mailResult = service.getNewMailListSyn(body).execute().body();

        // A null body is reported, and the batch is skipped without storing anything.
        if (mailResult == null) {
            MailSDKUtils.warningBi(TAG, "getInitMailList getNewMailListSyn mailResult is null");
            return;
        }

        // The page is stored and the needed bodies requested only on a success code. Any other
        // code is reported with the full response.
        if (mailResult.retCode.equals(RETURN_CODE_SUCCESS)) {
            MailSDKUtils.httpReceiveBi(TAG, "service.getNewMailListSyn", trackingId);

            /*保存数据*/
            dbManager.insertMails(mailResult.data.mailList);

            requestInitMailListContent(mailResult.data.mailList);

        } else {
            MailSDKUtils.warningBi(TAG, "getInitMailList getNewMailListSyn fail:" + JSONHelper.toJson(mailResult));
        }
    }

    /**
     * Splits a list into consecutive views of numPerRequest items each, and the last view may be
     * shorter. Example: 25 ids in chunks of 10 give [0,10), [10,20) and [20,25). numPerRequest
     * must be positive, because a zero step never moves i forward. A null or empty source gives an
     * empty result.
     */
    private List<List<String>> subList(List<String> sourceList, int numPerRequest) {
        List<List<String>> subList = new ArrayList<>();
        if (sourceList == null || sourceList.isEmpty()) {
            return subList;
        }

        int size = sourceList.size();
        for (int i = 0; i < size; i += numPerRequest) {
            int end = i + numPerRequest;
            // The end index is clamped to the list size so the last view does not go past the end.
            subList.add(sourceList.subList(i, end > sourceList.size() ? sourceList.size() : end));
        }
        return subList;
    }

    /**
     * Returns the server's mail id to time map only when the result, a success code, the data and
     * the map are all present. Any other case returns null and reports the first check that
     * failed. A thrown exception also returns null and may schedule a retry.
     */
    private HashMap<String, MailSimpleInfo> getMailTimesFromServer(final long timeBeforeNow) {
        HashMap<String, MailSimpleInfo> mailIdTimeMap;
        try {
            FormBody.Builder builder = new FormBody.Builder();
            String key = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
            /*获取邮件的时间*/
            getCommonParameter(builder, appId, key, serverId, roleId, "get-mail-time", randomMark);
            // 添加开始时间
            builder.add("timeBeforeNow", String.valueOf(timeBeforeNow));

            FormBody body = builder.build();

            final String trackingId = String.valueOf((int) (Math.random() * 10000 + 1));
            MailSDKUtils.httpSendBi(TAG, "service.initMailList", trackingId);
            // Blocking call on the caller's thread. An IOException is handled by the catch block
            // below.
            MailResult<MailCmdInitMailReceiveData> mailResult = service.initMailList(body).execute().body();

            // All four checks must pass before the map is used, so a partial response is treated
            // as a failure.
            if (mailResult != null && mailResult.retCode.equals(RETURN_CODE_SUCCESS) && mailResult.data != null && mailResult.data.mailIdTimeMap != null) {
                MailSDKUtils.httpReceiveBi(TAG, "service.initMailList", trackingId);
                mailIdTimeMap = mailResult.data.mailIdTimeMap;
            } else {
                mailIdTimeMap = null;
                // The else-if chain reports only the first failing condition, in the order of the
                // checks above.
                if (mailResult == null) {
                    MailSDKUtils.exceptionBi(TAG, "getMailTimesFromServer initMailList err: result is null!");
                } else if (!mailResult.retCode.equals(RETURN_CODE_SUCCESS)) {
                    MailSDKUtils.exceptionBi(TAG, "getMailTimesFromServer initMailList err: result.retCode is not succ!");
                } else if (mailResult.data == null) {
                    MailSDKUtils.exceptionBi(TAG, "getMailTimesFromServer initMailList err: result.data is null!");
                } else if (mailResult.data.mailIdTimeMap == null) {
                    MailSDKUtils.exceptionBi(TAG, "getMailTimesFromServer initMailList err: result.data.mailIdTimeMap is null!");
                }
            }
        } catch (Exception e) {
            mailIdTimeMap = null;
            MailSDKUtils.exceptionBi(TAG, "getMailTimesFromServer error!" + e);
            // Only a thrown exception leads here. A well-formed failure response returns null
            // without any retry.
            onGetMailTimesFromServerException(timeBeforeNow);
        }
        return mailIdTimeMap;
    }



    /**
     * Decides whether a failed time fetch is tried again after a delay.
     */
    private void onGetMailTimesFromServerException(final long timeBeforeNow){
        if (MailSDKManager.getInstance().getConfigManager().getConfig().getMailTimeRetry()) {
            return;
        }

        // A one-shot Timer thread waits 5000 ms and then hands getMailTimes to the worker thread
        // rather than running it on the timer thread. If that retry throws again, another timer is
        // scheduled, so retries repeat every 5 seconds while failures go on.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        getMailTimes(timeBeforeNow);
                    }
                });
                // Cancelling stops the timer's thread once its single task has run.
                timer.cancel();
            }
        }, 5000);   // 5秒后重新拉取邮件时间
    }

    /**
     * 开始处理每页的最新数据，拉完之后再请求快照时间之前的数据
     */
    private void initMailDataAfterLocal() {
        // Takes the next newer slice and fetches it synchronously. getInitMailList comes back here
        // until the buffer is used up, then closes the newer phase and queues the older phase on
        // the worker thread.
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "initMailDataAfterLocal! loadingMailIndex:" + loadingMailIndex + " , loadingMailIdBuffer.size():" + loadingMailIdBuffer.size());
            }

            // With nothing newer, the newer phase closes at once and the older phase is queued.
            if (loadingMailIdBuffer.isEmpty()) {
                onLoadingOver();

                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        initMailDataBeforeLocal();
                    }
                });
                return;
            }
            int numPerRequest = MailSDKManager.getInstance().getConfigManager().getConfig().getPullCountPerTimes();
            // A view from the current index to at most numPerRequest further. Example: index 10,
            // 10 per request and size 25 give [10,20).
            List<String> subUpdateList = loadingMailIdBuffer.subList(loadingMailIndex, Math.min(loadingMailIndex + numPerRequest, loadingMailIdBuffer.size()));
            // Moves the index forward before the request, so if the request fails the chain still
            // continues from the next slice.
            loadingMailIndex = Math.min(loadingMailIndex + numPerRequest, loadingMailIdBuffer.size());
            // Step 1 is the synchronous newer path. It calls back into this method for the next
            // slice, in the same stack.
            getInitMailList(1, subUpdateList);
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "initMailDataAfterLocal error!" + e);
        }
    }

    /**
     * 获取在快照时间之前的邮件。
     */
    private void initMailDataBeforeLocal() {
        // Same slicing on the older buffer. Each step-2 response calls back here until the buffer
        // is used up, and then onLoadingOver2 finishes init.
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "initMailDataBeforeLocal! loadingMailIndex2:" + loadingMailIndex2 + " , loadingMailIdBuffer2.size():" + loadingMailIdBuffer2.size());
            }

            // An empty older list finishes init straight away.
            if (loadingMailIdBuffer2.isEmpty()) {
                onLoadingOver2();
                return;
            }

            int numPerRequest = MailSDKManager.getInstance().getConfigManager().getConfig().getPullCountPerTimes();
            // Example: index2 20, 10 per request and size 25 give [20,25), and index2 becomes 25.
            List<String> subUpdateList2 = loadingMailIdBuffer2.subList(loadingMailIndex2, Math.min(loadingMailIndex2 + numPerRequest, loadingMailIdBuffer2.size()));
            loadingMailIndex2 = Math.min(loadingMailIndex2 + numPerRequest, loadingMailIdBuffer2.size());
            // Step 2 goes through the Rx Single. Because the adapter is synchronous, the callback,
            // and the next call into this method, run on the same thread.
            getInitMailList(2, subUpdateList2);
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "initMailDataBeforeLocal error!" + e);
        }
    }

    /**
     * Step 1 fetches a newer batch with a blocking call. Step 2 fetches an older batch through a
     * Single. After each batch, the step either starts the next slice or closes its phase. Any
     * other step value builds the request body and does nothing with it.
     */
    private void getInitMailList(final int step, List<String> list) throws IOException {
        try {
            // Returns without moving either phase forward, so no completion callback fires for the
            // rest of this run.
            if (!isEnable) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "MailSDK is disable!");
                }
                return;
            }
            FormBody.Builder builderNew = new FormBody.Builder();
            String key = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
            getCommonParameter(builderNew, appId, key, serverId, roleId, "get-updated-mail-list", randomMark);

            for (String mailId : list) {
                builderNew.add("mailIdArray", mailId);
            }
            final FormBody body = builderNew.build();

            // In the newer step, an empty slice goes straight to the older phase without calling
            // onLoadingOver.
            if (step == 1) {
                if (list.isEmpty()) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            initMailDataBeforeLocal();
                        }
                    });
                    return;
                }

                // A tracking id from 1 to 10000 pairs the send and receive BI events.
                final String trackingId = String.valueOf((int) (Math.random() * 10000 + 1));
                MailSDKUtils.httpSendBi(TAG, "service.getNewMailListSyn", trackingId);
                // If this throws IOException, the outer catch reports it and the chain does not
                // continue from this batch.
                final MailResult<MailCmdGetMailListReceiveData> mailResult = service.getNewMailListSyn(body).execute().body();

                if (mailResult == null) {
                    MailSDKUtils.warningBi(TAG, "getInitMailList getNewMailListSyn mailResult is null");
                    // A null body still advances, so the remaining new batches and the old-mail
                    // phase are started below.
                } else if (mailResult.retCode.equals(RETURN_CODE_SUCCESS)) {
                    MailSDKUtils.httpReceiveBi(TAG, "service.getNewMailListSyn", trackingId);

                    /*保存数据*/
                    dbManager.insertMails(mailResult.data.mailList);

                    requestInitMailListContent(mailResult.data.mailList);

                } else {
                    MailSDKUtils.warningBi(TAG, "getInitMailList getNewMailListSyn fail:" + JSONHelper.toJson(mailResult));
                }

                // When ids remain, the next newer slice is fetched. Otherwise the newer phase
                // closes and the older phase is queued behind any work already waiting.
                if (loadingMailIndex < loadingMailIdBuffer.size()) {
                    initMailDataAfterLocal();
                } else {
                    onLoadingOver();
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            initMailDataBeforeLocal();
                        }
                    });
                }
            } else if (step == 2) {
                if (list.isEmpty()) {
                    onLoadingOver2();
                }
                final String trackingId = String.valueOf((int) (Math.random() * 10000 + 1));
                MailSDKUtils.httpSendBi(TAG, "initMailList service.getNewMailList", trackingId);

                // Up to 3 resubscriptions, all inline on this thread.
                final Single<MailResult<MailCmdGetMailListReceiveData>> mailList = service.getNewMailList(body).retry(RETRY_TOTAL);
                mailList.subscribe(new SingleObserver<MailResult<MailCmdGetMailListReceiveData>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(MailResult<MailCmdGetMailListReceiveData> mailResult) {
                        try {

                            if(SDKLog.isDebugLoggable()){
                                for(MailInfo mailInfo : mailResult.data.mailList){
                                    SDKLog.d(TAG," getNewMailList: mailId: " + mailInfo.getMailId() + ", rewardStatus: " + mailInfo.getRewardStatus() + ", islock: " + mailInfo.isLock());
                                }
                            }
                            /*获取邮件列表信息*/
                            if (mailResult.retCode.equals(RETURN_CODE_SUCCESS)) {
                                MailSDKUtils.httpReceiveBi(TAG, "service.getNewMailList", trackingId);

                                /*保存数据*/
                                dbManager.insertMails(mailResult.data.mailList);

                                requestInitMailListContent(mailResult.data.mailList);
                            } else {
                                MailSDKUtils.warningBi(TAG, "getInitMailList getNewMailList fail:" + JSONHelper.toJson(mailResult));
                            }

                            // A non-success code also reaches this check, so the remaining
                            // old batches continue and init is reported from this path.
                            if (loadingMailIndex2 < loadingMailIdBuffer2.size()) {
                                // The next older slice is requested from inside this callback.
                                initMailDataBeforeLocal();
                            } else {
                                onLoadingOver2();
                            }

                        } catch (Exception e) {
                            MailSDKUtils.exceptionBi(TAG, "getNewMailList onSuccess err:" + e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MailSDKUtils.exceptionBi(TAG, "getNewMailList onError err:" + e);
                        // A batch that fails after every retry is skipped, and the next older
                        // slice is still requested, so one bad batch does not stall init.
                        if (loadingMailIndex2 < loadingMailIdBuffer2.size()) {
                            initMailDataBeforeLocal();
                        } else {
                            onLoadingOver2();
                        }
                    }
                });
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getInitMailList err:" + e);
        }
    }

    /**
     * After an init page is stored, requests bodies from the CDN for mails that are locked and
     * still have no stored body. Example: of 3 mails, 2 locked and 1 of those already with
     * content, only 1 is fetched.
     */
    private void requestInitMailListContent(ArrayList<MailInfo> mailInfos) {
        // Two config switches must both be on. Otherwise this returns before looking at the list.
        if(!MailSDKManager.getInstance().getConfigManager().getConfig().getRequestInitMailListContentEnable()){
            return;
        }

        // Games that do not use mail bodies never trigger this fetch.
        if(!MailSDKManager.getInstance().getConfigManager().getGameConfig().getNeedContent()) {
            return;
        }

        if(mailInfos != null && mailInfos.size() > 0) {
            // 检查是否有包含附件锁的邮件
            ArrayList<MailInfo> requestList = new ArrayList();
            // Only locked mails are checked, and each one with a single content lookup in the
            // database.
            for(MailInfo m : mailInfos){
                if(m.isLock()){
                    String content = dbManager.getMailContent(m.getMailId());
                    if(TextUtils.isEmpty(content)) {
                        requestList.add(m);
                    }
                }
            }

            // 附件锁需要用到邮件内容，提前请求邮件内容
            if(requestList.size() > 0) {
                // Blocks for at most five seconds while the CDN answers.
                getContentFromCDN(requestList);
            }
        }
    }

    /**
     * 按每次拉取的个数分批查询缓冲区中的邮件
     */
    private void getUpdatedMailList() {
        // Pulls the next slice of pushed ids. The chain then runs through getUpdatedMailList(ids),
        // notifyMailUpdate and back here until the buffer is used up.
        try {
            // An empty buffer ends the round: counts are reported and a BI event is recorded.
            if (loadingMailIdBuffer.isEmpty()) {
                onLoadingOver();

                if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                    Map<String, Object> props = new HashMap<>();
                    MailDotManager.getInstance().dot("TAG_MAIL_LOAD_UPDATE_OVER", new JSONObject(props));
                }
                return;
            }
            int numPerRequest = MailSDKManager.getInstance().getConfigManager().getConfig().getPullCountPerTimes();
            // Example: 7 pushed ids at 5 per request give the slice [0,5) and then [5,7).
            List<String> subUpdateList = loadingMailIdBuffer.subList(loadingMailIndex, Math.min(loadingMailIndex + numPerRequest, loadingMailIdBuffer.size()));
            loadingMailIndex = Math.min(loadingMailIndex + numPerRequest, loadingMailIdBuffer.size());
            // Runs on the worker thread when the round was started by onMailUpdate.
            getUpdatedMailList(subUpdateList);
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getUpdatedMailList err:" + e);
        }
    }

    /**
     * 根据uid队列向服务器查询邮件
     */
    private void getUpdatedMailList(List<String> mailIds) {
        // Stores one page of updated mails. Bodies are then filled in through notifyMailUpdate,
        // which passes the mails to the game and asks for the next slice.
        try {
            // A disabled SDK stops the round without resetting the buffer.
            if (!isEnable) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "MailSDK is disable!");
                }
                MailSDKUtils.warningBi(TAG, "getUpdatedMailList mailSDK is disable!");
                return;
            }
            if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                Map<String, Object> props = new HashMap<>();
                props.put("mailIds", JSONHelper.toJson(mailIds));
                MailDotManager.getInstance().dot("TAG_GET_UPDATE_MAIL_LIST", new JSONObject(props));
            }

            // This check comes after the BI dot, so an empty request is still recorded before
            // returning.
            if (mailIds == null || mailIds.isEmpty()) {
                MailSDKUtils.warningBi(TAG, "getUpdatedMailList mailIds is empty!");
                return;
            }
            /*请求新的邮件列表*/
            FormBody.Builder builderNew = new FormBody.Builder();

            String key = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
            // Same "get-updated-mail-list" command as the init path, with each id under
            // "mailIdArray".
            getCommonParameter(builderNew, appId, key, serverId, roleId, "get-updated-mail-list", randomMark);

            for (String mailId : mailIds) {
                builderNew.add("mailIdArray", mailId);
            }
            final FormBody body = builderNew.build();

            final String trackingId = String.valueOf((int) (Math.random() * 10000 + 1));
            MailSDKUtils.httpSendBi(TAG, "getUpdatedMailList service.getNewMailList", trackingId);

            // Subscribed synchronously. The success callback continues the chain on this same
            // thread.
            Single<MailResult<MailCmdGetMailListReceiveData>> mailList = service.getNewMailList(body).retry(RETRY_TOTAL);
            mailList.subscribe(new SingleObserver<MailResult<MailCmdGetMailListReceiveData>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(MailResult<MailCmdGetMailListReceiveData> mailResult) {
                    try {
                        if (SDKLog.isDebugLoggable()) {
                        }
                        /*获取邮件列表信息*/
                        if (mailResult.retCode.equals(RETURN_CODE_SUCCESS)) {
                            MailSDKUtils.httpReceiveBi(TAG, "getUpdatedMailList service.getNewMailList", trackingId);
                            /*保存数据*/
                            dbManager.insertMails(mailResult.data.mailList);
                            // Unzipped after the insert, which stores server-gzipped content as it
                            // came, and only when there is content to unzip.
                            for (MailInfo mailInfo : mailResult.data.mailList) {
                                if (!TextUtils.isEmpty(mailInfo.getContent()) && mailInfo.isServerGzip()) {
                                    mailInfo.setContent(GzipUtils.unGzip(mailInfo.getContent()));
                                }
                            }
                            // Bodies, delivery to the game and the next slice are all handled from
                            // here.
                            notifyMailUpdate(mailResult.data.mailList);
                        } else {
                            MailSDKUtils.warningBi(TAG, "getUpdatedMailList getNewMailList onSuccess fail:" + JSONHelper.toJson(mailResult));
                        }
                    } catch (Exception e) {
                        MailSDKUtils.exceptionBi(TAG, "getUpdatedMailList getNewMailList onSuccess err:" + e);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    MailSDKUtils.exceptionBi(TAG, "getUpdatedMailList getNewMailList onError err:" + e);
                }
            });
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getUpdatedMailList err:" + e);
        }
    }

    /**
     * Fills missing bodies in three steps: the stored content, then the CDN, then the content
     * endpoint. The batch then goes to the game and the chain moves to the next slice or ends.
     * Every success and error branch ends in that same next-or-finish step.
     */
    private void notifyMailUpdate(final ArrayList<MailInfo> mailInfos) {
        try {
            // Without the game's need for bodies, the batch is forwarded as it is, in the else
            // branch below.
            if (MailSDKManager.getInstance().getConfigManager().getGameConfig().getNeedContent()) {
                final Map<String, MailInfo> requestList = new HashMap<>();
                final ArrayList<MailInfo> missList = new ArrayList<>();
                // 找出本地未读缓存的内容
                for (MailInfo mailInfo : mailInfos) {
                    // Only mails with empty content whose type is not listed in the game config's
                    // no-content types.
                    if (TextUtils.isEmpty(mailInfo.getContent()) && isNeedContentType(mailInfo.getMailType())) {
                        String content = dbManager.getMailContent(mailInfo.getMailId());
                        if (!TextUtils.isEmpty(content)) {
                            mailInfo.setContent(content);
                        } else {
                            missList.add(mailInfo);
                        }
                    }
                }

                // Waits up to five seconds. Bodies that arrive fill the MailInfo objects that
                // missList shares with the batch.
                getContentFromCDN(missList);

                // Keyed by contentId, so mails sharing a body ask for it once. Example: two mails
                // with contentId c7 make a single request entry.
                for (MailInfo mailInfo : missList) {
                    if (TextUtils.isEmpty(mailInfo.getContent()) && isNeedContentType(mailInfo.getMailType())) {
                        requestList.put(mailInfo.getContentId(), mailInfo);
                    }
                }

                // 请求本地没有的数据
                if (requestList.isEmpty()) {
                    // Nothing is left to fetch, so the batch is forwarded without another request.
                    notifyMailUpdateToGame(mailInfos);
                    // Continues the pushed-id chain, or ends the round when no ids remain.
                    if (loadingMailIndex < loadingMailIdBuffer.size()) {
                        getUpdatedMailList();
                    } else {
                        onLoadingOver();
                    }
                    return;
                }

                FormBody.Builder builderNew = new FormBody.Builder();
                String key = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
                getCommonParameter(builderNew, appId, key, serverId, roleId, "get-mail-content", randomMark);

                // One "mailContentIdList" field per distinct content id.
                for (String contentId : requestList.keySet()) {
                    builderNew.add("mailContentIdList", contentId);
                }
                final FormBody body = builderNew.build();
                final String trackingId = String.valueOf((int) (Math.random() * 10000 + 1));
                MailSDKUtils.httpSendBi(TAG, "notifyMailUpdate service.getMailContent", trackingId);

                // Subscribed synchronously on the worker thread.
                Single<MailResult<MailCmdGetContentReceiveData>> mailResultObservable = service.getMailContent(body).retry(RETRY_TOTAL);
                mailResultObservable.subscribe(new SingleObserver<MailResult<MailCmdGetContentReceiveData>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(MailResult<MailCmdGetContentReceiveData> result) {
                        try {
                            /*获取邮件列表信息*/
                            if (RETURN_CODE_SUCCESS.equals(result.retCode)) {
                                MailSDKUtils.httpReceiveBi(TAG, "notifyMailUpdate service.getMailContent", trackingId);

                                final ArrayList<ContentPair> contentList = new ArrayList<>();
                                // Each returned body is given to every mail in the batch with the
                                // same contentId. The stored pair keeps the body exactly as
                                // received, along with its gzip flag, while the in-memory mail
                                // gets the unzipped text.
                                for (Map.Entry<String, String> entry : result.data.mailContentMap.entrySet()) {
                                    // 在请求的内容中找到数据，缓存到数据库的内容
                                    for (int i = 0; i < mailInfos.size(); i++) {
                                        if (mailInfos.get(i).getContentId().equals(entry.getKey())) {
                                            contentList.add(new ContentPair(mailInfos.get(i).getMailId(), entry.getValue(), mailInfos.get(i).isServerGzip()));
                                            if (mailInfos.get(i).isServerGzip()) {
                                                mailInfos.get(i).setContent(GzipUtils.unGzip(entry.getValue()));
                                            } else {
                                                mailInfos.get(i).setContent(entry.getValue());
                                            }
                                        }
                                    }
                                }
                                // Writes the fetched bodies to the database in one call.
                                dbManager.insertMailContent(contentList);
                            }

                            // Runs for a non-success code too, so the game still gets the mails,
                            // some without bodies, and the chain goes on.
                            notifyMailUpdateToGame(mailInfos);
                            if (loadingMailIndex < loadingMailIdBuffer.size()) {
                                getUpdatedMailList();
                            } else {
                                onLoadingOver();
                            }
                        } catch (Exception e) {
                            MailSDKUtils.exceptionBi(TAG, "notifyMailUpdate getMailContent onSuccess err:" + e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the mails are still passed on without bodies, and the next
                        // pushed batch is requested or the round is ended.
                        MailSDKUtils.exceptionBi(TAG, "notifyMailUpdate getMailContent onError err:" + e);
                        notifyMailUpdateToGame(mailInfos);
                        if (loadingMailIndex < loadingMailIdBuffer.size()) {
                            getUpdatedMailList();
                        } else {
                            onLoadingOver();
                        }
                    }
                });
            } else {
                // 不需要邮件内容
                notifyMailUpdateToGame(mailInfos);
                if (loadingMailIndex < loadingMailIdBuffer.size()) {
                    getUpdatedMailList();
                } else {
                    onLoadingOver();
                }
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "notifyMailUpdate err:" + e);
        }
    }

    private void onUpdateOver() {

    }

    /**
     * 当初始化完毕一轮的时候，回调邮件计数给游戏
     */
    private void onLoadingOver() {
        // Ends a newer phase or a pushed-update round. It resets the index, empties the shared
        // buffer list and reports the counts.
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onLoadingOver!");
        }
        // Marks that the newer-mail phase has finished at least once.
        if(!isAfterInited){
            isAfterInited = true;
        }
        // clear() empties the list object itself. That object can also be held as the newer list
        // built in getMailTimes.
        loadingMailIndex = 0;
        if (loadingMailIdBuffer != null) {
            loadingMailIdBuffer.clear();
        }

        // Also reports the online-trace records through onWsMailTraceNotifyUnread.
        notifyGameMailTypeList();

    }

    /**
     * Ends the older phase. The first call after a role's init also reports that init has
     * finished.
     */
    private void onLoadingOver2() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onLoadingOver2!");
        }
        // Fires once per role, because isInited is set here and cleared only when initMailSDK sees
        // a different roleId. Later clearDBAndUpdate or reconnect pulls do not announce init
        // again.
        if (!isInited) {
            MailSDKManager.getInstance().getObserver().notifyFinishMailSDKInit();
            isInited = true;

            if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                // 打印打点日志
                Map<String, Object> props = new HashMap<>();
                props.put("appId", appId);
                props.put("roleId", roleId);
                props.put("serverId", serverId);
                props.put("timeStamp", System.currentTimeMillis());
                MailDotManager.getInstance().dot("TAG_INIT_MAIL_SDK_OVER", new JSONObject(props));
            }
        }

        // Resets the older buffer so a later pull starts from index 0.
        loadingMailIndex2 = 0;
        if (loadingMailIdBuffer2 != null) {
            loadingMailIdBuffer2.clear();
        }

        // Unread counts are reported again at the end of every older phase.
        notifyGameMailTypeList();
    }


    /**
     * 更新邮件给游戏，当拉取到一批邮件的正文后回调
     * @param mailInfos 邮件列表
     */
    private void notifyMailUpdateToGame(final ArrayList<MailInfo> mailInfos) {
        // Forwards pushed updates to the game in chunks, newest first.
        try {
            if(SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "notifyMailUpdateToGame isInited:" + isInited);
            }
            // Until init has finished, updates are dropped here and the game is not told. They
            // were already stored by getUpdatedMailList.
            if(!isInited) {
                if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                    MailSDKUtils.warningBi(TAG, "notifyMailUpdateToGame isInited is false!!");
                }
                return;
            }

            // 只上报数量
            if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                Map<String, Object> props = new HashMap<>();
                props.put("count", mailInfos.size());
                MailDotManager.getInstance().dot("TAG_NOTIFY_UPDATE_MAIL_LIST_TO_GAME", new JSONObject(props));
            }
            // The chunk size, shared with the list and locked-mail notifications.
            int notifyCountPerTime = MailSDKManager.getInstance().getConfigManager().getConfig().getNotifyUpdatePerTime();

            // 1.按照创建时间降序排列，默认最近的先排在前面
            Collections.sort(mailInfos, new Comparator<MailInfo>() {
                @Override
                public int compare(MailInfo o1, MailInfo o2) {
                    // Sorts the caller's list in place, descending by createTime.
                    return Long.compare(o2.getCreateTime(), o1.getCreateTime());
                }
            });

            // 2.按照设置值分批返回给游戏
            ArrayList<MailInfo> mailInfosTemp = new ArrayList<>();
            // A chunk is sent when it reaches the configured size or at the last mail. Example: 7
            // mails with a size of 3 go out as 3, 3 and 1. With a size of 0 or less, the size
            // never matches, so all mails go out as one chunk at the end.
            for (int i = 0; i < mailInfos.size(); i++) {  // 按照set设置的大小循环
                mailInfosTemp.add(mailInfos.get(i));

                if (mailInfosTemp.size() == notifyCountPerTime || i == mailInfos.size() - 1) {
                    // toArray copies the chunk, so clearing the temporary list afterwards does not
                    // change what was sent.
                    MailSDKManager.getInstance().getObserver().notifyMailUpdate(mailInfosTemp.toArray(new MailInfo[mailInfosTemp.size()]));
                    mailInfosTemp.clear();
                }
            }

        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, " notifyMailUpdateToGame error!" + e);
        }
    }

    /**
     * 消息加载完毕后，把未读邮件统计回调给游戏
     */
    private void notifyGameMailTypeList() {
        // Sends either per-type unread-or-unreward counts or per-type unread counts with a total,
        // depending on config. An exception is only reported.
        try {
            // Runs first, so trace records for mails already sent to the game are closed off by
            // this unread report.
            onWsMailTraceNotifyUnread();
            // The config flag picks which of the two count formats the game receives.
            if (MailSDKManager.getInstance().getConfigManager().getConfig().getUnreadOrUnrewardMailCountEnable()) {
                MailUnreadOrUnrewardMailCountResult result = getMailUnreadOrUnrewardMailCountResult();
                MailSDKManager.getInstance().getObserver().notifyGameUnreadOrUnrewardMailCount(result);
            } else {
                MailUnreadInfo mailUnreadInfo = getMailTypeListInfo();
                MailSDKManager.getInstance().getObserver().notifyGameMailTypeList(mailUnreadInfo);
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "notifyGameMailTypeList err:" + e);
        }
    }

    /**
     * 获取未读邮件统计信息
     */
    private MailUnreadInfo getMailTypeListInfo() {
        // Counts unread mails per type from the database. The total is simply the number of unread
        // rows.
        MailUnreadInfo mailUnreadInfo = new MailUnreadInfo();
        try {

            Map<Integer, Integer> mailTypeMap = new HashMap<>();
            ArrayList<MailInfo> mailInfos = dbManager.getUnreadMails();

            int unReadCount = 0;
            // Example: unread types [1, 1, 3] give the map {1:2, 3:1} and a total of 3.
            for (int i = 0; i < mailInfos.size(); i++) {
                MailInfo mailInfo = mailInfos.get(i);
                unReadCount++;
                // The first time a type is seen, it starts at 1. After that its count goes up by
                // one.
                if (mailTypeMap.get(mailInfo.getMailType()) == null) {
                    mailTypeMap.put(mailInfo.getMailType(), 1);
                } else {
                    int count = mailTypeMap.get(mailInfo.getMailType());
                    mailTypeMap.put(mailInfo.getMailType(), count + 1);
                }
            }
            mailUnreadInfo.setMailTypeMap(mailTypeMap);
            mailUnreadInfo.setUnreadCount(unReadCount);

        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getMailTypeListInfo err:" + e);
        }
        return mailUnreadInfo;
    }

    /**
     * 获取邮件类型的未读和领奖信息
     * @return {@link MailUnreadOrUnrewardMailCountResult}
     */
    private MailUnreadOrUnrewardMailCountResult getMailUnreadOrUnrewardMailCountResult() {
        // Passes null as the types, where queryUnreadOrUnrewardMailCount passes the caller's
        // array. No mark is set on this result.
        MailUnreadOrUnrewardMailCountResult result = new MailUnreadOrUnrewardMailCountResult();
        try {
            // If this throws, the result still goes back to the caller without a type map.
            Map<Integer, Integer> mailTypeMap = dbManager.getUnreadOrUnrewardMailCount(null);
            result.setMailTypeMap(mailTypeMap);
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getMailTypeListInfo err:" + e);
        }
        return result;
    }

    /**
     * 发送邮件给玩家
     * @param mailType 邮件类型
     * @param content  邮件内容
     */
    public void sendMailToPlayer(final long fromRoleId, final long[] toRoleIds, final String[] flags, final String title,
                                 final String content, final int mailType, final String userdata,
                                 final long lifetime, final String version) {
        // All work, including the HTTP call, runs on the worker thread. Only the posting itself is
        // wrapped by the outer try.
        try {
            // The game hears back only through notifyGameSendMail, and only on a success code.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!isEnable) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "MailSDK is disable!");
                        }
                        return;
                    }
                    if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                        Map<String, Object> props = new HashMap<>();
                        props.put("fromRoleId", fromRoleId);
                        props.put("toRoleIds", JSONHelper.toJson(toRoleIds));
                        props.put("title", title);
                        props.put("mailType", mailType);
                        // BI records only the first 20 characters of the content, or fewer for a
                        // shorter text.
                        props.put("content", content.substring(0, Math.min(20, content.length())));
                        MailDotManager.getInstance().dot("TAG_SEND_MAIL", new JSONObject(props));
                    }
                    // The fields are serialised to JSON and sent as the single "mailData"
                    // parameter.
                    final MailSendData data = new MailSendData(fromRoleId, toRoleIds, flags, title, content, mailType,
                            userdata, lifetime, version);

                    String key = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
                    // The map overload of getCommonParameter, used for map-based service calls.
                    Map<String, String> params = getCommonParameter(appId, key, serverId, roleId, "send-user-mail", randomMark);
                    params.put("mailData", JSONHelper.toJson(data));

                    final String trackingId = String.valueOf((int) (Math.random() * 10000 + 1));
                    MailSDKUtils.httpSendBi(TAG, "sendMailToPlayer service.sendMail", trackingId);
                    Single<MailResult> mailResultObservable = service.sendMail(params).retry(RETRY_TOTAL);
                    mailResultObservable.subscribe(new SingleObserver<MailResult>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(MailResult mailResult) {
                            try {
                                if (mailResult.retCode.equals(RETURN_CODE_SUCCESS)) {
                                    MailSDKUtils.httpReceiveBi(TAG, "sendMailToPlayer service.sendMail", trackingId);
                                    // Called only inside the success branch, so the final flag
                                    // passed is always true here.
                                    MailSDKManager.getInstance().getObserver().notifyGameSendMail(fromRoleId, toRoleIds, flags, title,
                                            content, mailType, userdata, lifetime, version, mailResult.retCode.equals(RETURN_CODE_SUCCESS));

                                    if (SDKLog.isDebugLoggable()) {
                                        SDKLog.d(TAG, " mailResult:" + JSONHelper.toJson(mailResult));
                                    }
                                } else {
                                    MailSDKUtils.warningBi(TAG, "sendMailToPlayer sendMail fail:" + JSONHelper.toJson(mailResult));
                                }
                            } catch (Exception e) {
                                MailSDKUtils.exceptionBi(TAG, "sendMailToPlayer sendMail onSuccess err");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failure after all retries is only reported, and the game gets no
                            // send callback.
                            MailSDKUtils.exceptionBi(TAG, "sendMailToPlayer sendMail onError err");
                        }
                    });
                }
            });
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "sendMailToPlayer err:" + e);
        }
    }

    /**
     * 获取在某个时间之后的邮件数据
     * @param mailTypes 邮件类型
     * @param afterTime 某个时间，毫秒数
     * @param count     邮件条数
     * @param mark 用于滚动条之类的刷新时可以取最后的mark，内部id
     */
    public void queryMailListAfterTime(final int[] mailTypes, final long afterTime, final int count, final String mark) {
        // Reads a page after afterTime from the database, fills missing bodies, and sends it
        // through notifyGameMailListAfterTime.
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {

                        if (!isEnable) {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "MailSDK is disable!");
                            }
                            return;
                        }
                        if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                            Map<String, Object> props = new HashMap<>();
                            props.put("mailTypes", JSONHelper.toJson(mailTypes));
                            props.put("afterTime", afterTime);
                            props.put("count", count);
                            props.put("mark", mark);
                            MailDotManager.getInstance().dot("TAG_QUERY_MAIL_LIST", new JSONObject(props));
                        }

                        // When the game needs bodies, missing ones are looked up in the database,
                        // then the CDN, then the server, before the list is sent.
                        if (MailSDKManager.getInstance().getConfigManager().getGameConfig().getNeedContent()) {
                            // Marked final because the content callback below uses it.
                            final ArrayList<MailInfo> mailList = dbManager.getMailListAfterTime(mailTypes, afterTime, count);
                            // 通知游戏，获取邮件的回调列表
                            final Map<String, MailInfo> requestList = new HashMap<>();
                            final ArrayList<MailInfo> missList = new ArrayList<>();
                            // 找出本地未读缓存的内容
                            for (MailInfo mailInfo : mailList) {
                                // Mails that already have content, or whose type needs none, skip
                                // the lookup.
                                if (TextUtils.isEmpty(mailInfo.getContent()) && isNeedContentType(mailInfo.getMailType())) {
                                    String content = dbManager.getMailContent(mailInfo.getMailId());
                                    if (!TextUtils.isEmpty(content)) {
                                        mailInfo.setContent(content);
                                    } else {
                                        missList.add(mailInfo);
                                    }
                                }
                            }

                            // Waits up to five seconds. Whatever arrives fills the shared MailInfo
                            // objects before the check below.
                            getContentFromCDN(missList);

                            for (MailInfo mailInfo : missList) {
                                // Unlike the other query paths, this one also skips mails with an
                                // empty contentId.
                                if (TextUtils.isEmpty(mailInfo.getContent()) && !TextUtils.isEmpty(mailInfo.getContentId())
                                        && isNeedContentType(mailInfo.getMailType())) {
                                    requestList.put(mailInfo.getContentId(), mailInfo);
                                }
                            }

                            // 请求本地没有的数据
                            if (requestList.isEmpty()) {
                                // All bodies were found locally, so the list goes out without
                                // another request.
                                notifyMailListToGame("notifyGameMailListAfterTime", mailTypes, mailList, mark, ErrorCode.ERROR_SUCCESS);
                                return;
                            }

                            final FormBody.Builder builderContentParameter = new FormBody.Builder();
                            String key = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
                            getCommonParameter(builderContentParameter, appId, key, serverId, roleId, "get-mail-content", randomMark);

                            for (String contentId : requestList.keySet()) {
                                builderContentParameter.add("mailContentIdList", contentId);
                            }
                            final FormBody bodyContent = builderContentParameter.build();

                            final String trackingId = String.valueOf((int) (Math.random() * 10000 + 1));
                            MailSDKUtils.httpSendBi(TAG, "queryMailListAfterTime service.getMailContent", trackingId);
                            // Subscribed synchronously on the worker thread.
                            Single<MailResult<MailCmdGetContentReceiveData>> mailResultObservableContent = service.getMailContent(bodyContent).retry(RETRY_TOTAL);
                            mailResultObservableContent.subscribe(new SingleObserver<MailResult<MailCmdGetContentReceiveData>>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onSuccess(MailResult<MailCmdGetContentReceiveData> mailResult) {
                                    try {
                                        if (RETURN_CODE_SUCCESS.equals(mailResult.retCode)) {
                                            MailSDKUtils.httpReceiveBi(TAG, "queryMailListAfterTime service.getMailContent", trackingId);

                                            final ArrayList<ContentPair> contentList = new ArrayList<>();
                                            // Matches against the full page, not just the mails
                                            // that missed, so any mail with the same contentId is
                                            // filled as well.
                                            for (Map.Entry<String, String> entry : mailResult.data.mailContentMap.entrySet()) {
                                                // Every mail with this contentId gets it.
                                                for (MailInfo mailInfo : mailList) {
                                                    if (mailInfo.getContentId().equals(entry.getKey())) {
                                                        contentList.add(new ContentPair(mailInfo.getMailId(), entry.getValue(), mailInfo.isServerGzip()));
                                                        if (mailInfo.isServerGzip()) {
                                                            mailInfo.setContent(GzipUtils.unGzip(entry.getValue()));
                                                        } else {
                                                            mailInfo.setContent(entry.getValue());
                                                        }
                                                    }
                                                }
                                            }

                                            dbManager.insertMailContent(contentList);
                                            // The game gets the list only on a success code. A
                                            // failure code or onError is reported to BI and sends
                                            // nothing back.
                                            notifyMailListToGame("notifyGameMailListAfterTime", mailTypes, mailList, mark, ErrorCode.ERROR_SUCCESS);
                                        } else {
                                            MailSDKUtils.warningBi(TAG, "queryMailListAfterTime getMailContent fail:" + JSONHelper.toJson(mailResult));
                                        }
                                    } catch (Exception e) {
                                        MailSDKUtils.exceptionBi(TAG, "queryMailListAfterTime getMailContent onSuccess err:" + e);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    MailSDKUtils.exceptionBi(TAG, "queryMailListAfterTime getMailContent onError err:" + e);
                                }
                            });
                        } else {
                            // Without the game's need for bodies, the page goes out straight from
                            // the database.
                            ArrayList<MailInfo> mailList = dbManager.getMailListAfterTime(mailTypes, afterTime, count);
                            notifyMailListToGame("notifyGameMailListAfterTime", mailTypes, mailList, mark, ErrorCode.ERROR_SUCCESS);
                        }
                    } catch (Exception e) {
                        MailSDKUtils.exceptionBi(TAG, "queryMailListAfterTime err:" + e);
                    }
                }
            });
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "queryMailListAfterTime err:" + e);
        }
    }

    /**
     * 获取在某个时间之前的邮件
     * @param mailTypes 邮件类型
     * @param beforeTime 上一次拉取的时间，毫秒数
     * @param count     邮件条数
     * @param mark 用于滚动条之类的刷新时可以取最后的mark，内部id
     */
    public void queryMailListBeforeTime(final int[] mailTypes, final long beforeTime, final int count, final String mark) {
        // Same flow as queryMailListAfterTime, but reads mails created before beforeTime and
        // answers through notifyGameMailListBeforeTime.
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isEnable) {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "MailSDK is disable!");
                            }
                            return;
                        }
                        if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                            Map<String, Object> props = new HashMap<>();
                            props.put("mailTypes", JSONHelper.toJson(mailTypes));
                            props.put("beforeTime", beforeTime);
                            props.put("count", count);
                            props.put("mark", mark);
                            MailDotManager.getInstance().dot("TAG_QUERY_MAIL_LIST", new JSONObject(props));
                        }


                        // The needs-content branch fills bodies from the database, the CDN and
                        // then the content endpoint.
                        if (MailSDKManager.getInstance().getConfigManager().getGameConfig().getNeedContent()) {
                            // The page here is not declared final, but the callback can still use
                            // it because it is never reassigned.
                            ArrayList<MailInfo> mailList = dbManager.getMailListBeforeTime(mailTypes, beforeTime, count);
                            // 通知游戏，获取邮件的回调列表
                            final Map<String, MailInfo> requestList = new HashMap<>();
                            final ArrayList<MailInfo> missList = new ArrayList<>();
                            // 找出本地未读缓存的内容
                            for (MailInfo mailInfo : mailList) {
                                if (TextUtils.isEmpty(mailInfo.getContent()) && isNeedContentType(mailInfo.getMailType())) {
                                    String content = dbManager.getMailContent(mailInfo.getMailId());
                                    if (!TextUtils.isEmpty(content)) {
                                        mailInfo.setContent(content);
                                    } else {
                                        missList.add(mailInfo);
                                    }
                                }
                            }

                            getContentFromCDN(missList);

                            // Mails whose contentId is empty are not filtered out here. They go
                            // into the request map as they are.
                            for (MailInfo mailInfo : missList) {
                                if (TextUtils.isEmpty(mailInfo.getContent()) && isNeedContentType(mailInfo.getMailType())) {
                                    requestList.put(mailInfo.getContentId(), mailInfo);
                                }
                            }

                            // 请求本地没有的数据
                            if (requestList.isEmpty()) {
                                // Every body was found, so the game is answered at once.
                                notifyMailListToGame("notifyGameMailListBeforeTime", mailTypes, mailList, mark, ErrorCode.ERROR_SUCCESS);
                                return;
                            }

                            final FormBody.Builder builderContentParameter = new FormBody.Builder();
                            String key = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
                            getCommonParameter(builderContentParameter, appId, key, serverId, roleId, "get-mail-content", randomMark);

                            for (String contentId : requestList.keySet()) {
                                builderContentParameter.add("mailContentIdList", contentId);
                            }
                            final FormBody bodyContent = builderContentParameter.build();

                            final String trackingId = String.valueOf((int) (Math.random() * 10000 + 1));
                            MailSDKUtils.httpSendBi(TAG, "queryMailListBeforeTime service.getMailContent", trackingId);
                            // Subscribed synchronously on the worker thread.
                            Single<MailResult<MailCmdGetContentReceiveData>> mailResultObservableContent = service.getMailContent(bodyContent).retry(RETRY_TOTAL);
                            mailResultObservableContent.subscribe(new SingleObserver<MailResult<MailCmdGetContentReceiveData>>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onSuccess(MailResult<MailCmdGetContentReceiveData> mailResult) {
                                    try {
                                        /*获取邮件列表信息*/
                                        if (RETURN_CODE_SUCCESS.equals(mailResult.retCode)) {
                                            MailSDKUtils.httpReceiveBi(TAG, "queryMailListBeforeTime service.getMailContent", trackingId);
                                            final ArrayList<ContentPair> contentList = new ArrayList<>();
                                            // Only the missed mails are matched here. Each one
                                            // whose contentId equals the returned key gets the
                                            // body.
                                            for (Map.Entry<String, String> entry : mailResult.data.mailContentMap.entrySet()) {
                                                // 在请求的内容中找到数据，缓存到数据库的内容
                                                for (MailInfo mail : missList) {
                                                    // Every mail that shares the content id gets it.
                                                    if (!entry.getKey().equals(mail.getContentId())) {
                                                        continue;
                                                    }
                                                    contentList.add(new ContentPair(mail.getMailId(), entry.getValue(), mail.isServerGzip()));
                                                    if (mail.isServerGzip()) {
                                                        mail.setContent(GzipUtils.unGzip(entry.getValue()));
                                                    } else {
                                                        mail.setContent(entry.getValue());
                                                    }
                                                }
                                            }
                                            // Stores the fetched bodies, then sends the filled
                                            // page to the game.
                                            dbManager.insertMailContent(contentList);
                                            notifyMailListToGame("notifyGameMailListBeforeTime", mailTypes, mailList, mark, ErrorCode.ERROR_SUCCESS);
                                        } else {
                                            // On a failure code the game is not answered. onError
                                            // does not answer either.
                                            MailSDKUtils.warningBi(TAG, "queryMailListBeforeTime getMailContent fail:" + JSONHelper.toJson(mailResult));
                                        }
                                    } catch (Exception e) {
                                        MailSDKUtils.exceptionBi(TAG, "queryMailListBeforeTime getMailContent onSuccess err:" + e);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    MailSDKUtils.exceptionBi(TAG, "queryMailListBeforeTime getMailContent onError err:" + e);
                                }
                            });
                        } else {
                            // A straight database page when bodies are not needed.
                            ArrayList<MailInfo> mailList = dbManager.getMailListBeforeTime(mailTypes, beforeTime, count);
                            notifyMailListToGame("notifyGameMailListBeforeTime", mailTypes, mailList, mark, ErrorCode.ERROR_SUCCESS);
                        }
                    } catch (Exception e) {
                        MailSDKUtils.exceptionBi(TAG, "queryMailListBeforeTime err:" + e);
                    }

                }
            });
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "queryMailListBeforeTime err:" + e);
        }
    }

    /**
     * 按时间标记分页拉取
     * @param mailTypes 邮件类型
     * @param count     邮件条数
     * @param mark      用于滚动条之类的刷新时可以取最后的mark，内部id
     */
    public void queryMailListBeforeTimeMarks(final int[] mailTypes, final int count, final String mark) {

        // Pages through mails by the shared timeMarks map and answers through
        // notifyGameMailListBeforeTimeMarks. Unlike the other query paths, this one answers on
        // every outcome.
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {

                        if (!isEnable) {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "MailSDK is disable!");
                            }
                            return;
                        }
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "queryMailListBeforeTimeMarks!");
                        }

                        if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                            Map<String, Object> props = new HashMap<>();
                            props.put("mailTypes", JSONHelper.toJson(mailTypes));
                            props.put("count", count);
                            props.put("mark", mark);
                            MailDotManager.getInstance().dot("TAG_QUERY_TIME_MARK_MAIL_LIST", new JSONObject(props));
                        }

                        if (MailSDKManager.getInstance().getConfigManager().getGameConfig().getNeedContent()) {
                            // Passes the shared timeMarks map to the database query.
                            // resetTimeMarks swaps in a fresh empty map, and destroyMailSDK sets
                            // it to null.
                            ArrayList<MailInfo> mailList = dbManager.getMailListBeforeTimeMarks(mailTypes, timeMarks, count);

                            // 通知游戏，获取邮件的回调列表
                            final Map<String, MailInfo> requestList = new HashMap<>();
                            final ArrayList<MailInfo> missList = new ArrayList<>();
                            // 找出本地未读缓存的内容
                            for (MailInfo mailInfo : mailList) {
                                if (TextUtils.isEmpty(mailInfo.getContent()) && isNeedContentType(mailInfo.getMailType())) {
                                    String content = dbManager.getMailContent(mailInfo.getMailId());
                                    if (!TextUtils.isEmpty(content)) {
                                        mailInfo.setContent(content);
                                    } else {
                                        missList.add(mailInfo);
                                    }
                                }
                            }

                            // The CDN call, and its wait of up to five seconds, is skipped when
                            // nothing is missing.
                            if (!missList.isEmpty()) {
                                getContentFromCDN(missList);
                            }

                            for (MailInfo mailInfo : missList) {
                                if (TextUtils.isEmpty(mailInfo.getContent()) && isNeedContentType(mailInfo.getMailType())) {
                                    requestList.put(mailInfo.getContentId(), mailInfo);
                                }
                            }

                            // The common fields are added before the empty check. When every body
                            // was found, this builder is simply not used.
                            final FormBody.Builder builderContentParameter = new FormBody.Builder();
                            String key = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
                            getCommonParameter(builderContentParameter, appId, key, serverId, roleId, "get-mail-content", randomMark);

                            // 请求本地没有的数据
                            if (requestList.isEmpty()) {
                                // Early answer when no body has to be fetched.
                                notifyMailListToGame("notifyGameMailListBeforeTimeMarks", mailTypes, mailList, mark, ErrorCode.ERROR_SUCCESS);
                                return;
                            }

                            for (String contentId : requestList.keySet()) {
                                builderContentParameter.add("mailContentIdList", contentId);
                            }
                            final FormBody bodyContent = builderContentParameter.build();

                            final String trackingId = String.valueOf((int) (Math.random() * 10000 + 1));
                            MailSDKUtils.httpSendBi(TAG, "queryMailListBeforeTimeMarks service.getMailContent", trackingId);
                            // Subscribed synchronously on the worker thread.
                            Single<MailResult<MailCmdGetContentReceiveData>> mailResultObservableContent = service.getMailContent(bodyContent).retry(RETRY_TOTAL);
                            mailResultObservableContent.subscribe(new SingleObserver<MailResult<MailCmdGetContentReceiveData>>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onSuccess(MailResult<MailCmdGetContentReceiveData> result) {

                                    try {

                                        /*获取邮件列表信息*/
                                        if (RETURN_CODE_SUCCESS.equals(result.retCode)) {
                                            MailSDKUtils.httpReceiveBi(TAG, "queryMailListBeforeTimeMarks service.getMailContent", trackingId);
                                            final ArrayList<ContentPair> contentList = new ArrayList<>();
                                            // Same matching as queryMailListBeforeTime: every
                                            // missed mail sharing the returned contentId gets the
                                            // body.
                                            for (Map.Entry<String, String> entry : result.data.mailContentMap.entrySet()) {
                                                // 在请求的内容中找到数据，缓存到数据库的内容
                                                for (MailInfo mail : missList) {
                                                    // Every mail that shares the content id gets it.
                                                    if (!entry.getKey().equals(mail.getContentId())) {
                                                        continue;
                                                    }
                                                    contentList.add(new ContentPair(mail.getMailId(), entry.getValue(), mail.isServerGzip()));
                                                    if (mail.isServerGzip()) {
                                                        mail.setContent(GzipUtils.unGzip(entry.getValue()));
                                                    } else {
                                                        mail.setContent(entry.getValue());
                                                    }
                                                }
                                            }
                                            dbManager.insertMailContent(contentList);
                                        } else {
                                            MailSDKUtils.warningBi(TAG, "queryMailListBeforeTimeMarks getMailContent fail:" + JSONHelper.toJson(result));
                                        }

                                        // Runs for a failure code too, still with ERROR_SUCCESS,
                                        // so the game always gets the page even if some bodies are
                                        // missing.
                                        notifyMailListToGame("notifyGameMailListBeforeTimeMarks", mailTypes, mailList, mark, ErrorCode.ERROR_SUCCESS);
                                    } catch (Exception e) {
                                        MailSDKUtils.exceptionBi(TAG, "queryMailListBeforeTimeMarks getMailContent onSuccess err:" + e);
                                        // An exception while applying bodies sends the page with
                                        // ERROR_DATABASE.
                                        notifyMailListToGame("notifyGameMailListBeforeTimeMarks", mailTypes, mailList, mark, ErrorCode.ERROR_DATABASE);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    MailSDKUtils.exceptionBi(TAG, "queryMailListBeforeTimeMarks getMailContent onError err:" + e);
                                    // A request that fails after every retry sends the page with
                                    // ERROR_HTTP, so the game is never left waiting on this path.
                                    notifyMailListToGame("notifyGameMailListBeforeTimeMarks", mailTypes, mailList, mark, ErrorCode.ERROR_HTTP);
                                }
                            });
                        } else {
                            // A straight database page when bodies are not needed.
                            ArrayList<MailInfo> mailList = dbManager.getMailListBeforeTimeMarks(mailTypes, timeMarks, count);
                            notifyMailListToGame("notifyGameMailListBeforeTimeMarks", mailTypes, mailList, mark, ErrorCode.ERROR_SUCCESS);
                        }
                    } catch (Exception e) {
                        MailSDKUtils.exceptionBi(TAG, "queryMailListBeforeTimeMarks err:" + e);
                    }
                }
            });
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "queryMailListBeforeTimeMarks err:" + e);
        }
    }

    /**
     * 按照设置值分批把邮件列表回调给游戏，funName决定回调的方法
     */
    private void notifyMailListToGame(String funName, int[] mailTypes, ArrayList<MailInfo> mailList, String mark, int resultCode) {
        // Splits the list into chunks and sends each one to the observer method named by funName.
        // An empty or null list still produces one reply with an empty array.
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "notifyMailListToGame:" + mailList.size());
        }
        if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
            Map<String, Object> props = new HashMap<>();
            props.put("funName", funName);
            props.put("mailTypes", JSONHelper.toJson(mailTypes));
            props.put("count", mailList == null ? 0 : mailList.size());
            props.put("mark", mark);
            MailDotManager.getInstance().dot("TAG_NOTIFY_MAIL_LIST_TO_GAME", new JSONObject(props));
        }

        // Example: 5 mails with a chunk size of 2 give 3 calls, with 2, 2 and 1 mails. Each chunk
        // carries the same mailTypes, mark and resultCode.
        if (mailList != null && !mailList.isEmpty()) {
            // Shares the chunk size with notifyMailUpdateToGame.
            int notifyCountPerTime = MailSDKManager.getInstance().getConfigManager().getConfig().getNotifyUpdatePerTime();

            ArrayList<MailInfo> mailInfosTemp = new ArrayList<>();
            for (int i = 0; i < mailList.size(); i++) {
                mailInfosTemp.add(mailList.get(i));

                // With a chunk size of 0 or less, the size test never matches, so the whole list
                // goes out as one chunk at the last mail.
                if (mailInfosTemp.size() == notifyCountPerTime || i == mailList.size() - 1) {
                    MailListInfo data = new MailListInfo(mailTypes, mailInfosTemp.toArray(new MailInfo[mailInfosTemp.size()]), mark, resultCode);
                    // The name must match one of the three case strings exactly. Any other name
                    // builds the data and sends nothing.
                    switch (funName) {
                        case "notifyGameMailListBeforeTimeMarks":
                            MailSDKManager.getInstance().getObserver().notifyGameMailListBeforeTimeMarks(data);
                            break;
                        case "notifyGameMailListBeforeTime":
                            MailSDKManager.getInstance().getObserver().notifyGameMailListBeforeTime(data);
                            break;
                        case "notifyGameMailListAfterTime":
                            MailSDKManager.getInstance().getObserver().notifyGameMailListAfterTime(data);
                            break;
                        default:
                            break;
                    }
                    mailInfosTemp.clear();
                }
            }
            return;
        }

        // 没有邮件时回调空列表
        MailListInfo data = new MailListInfo(mailTypes, new MailInfo[0], mark, resultCode);
        // An empty array keeps the caller's mark and result code, so the game can tell which
        // request this reply answers.
        switch (funName) {
            case "notifyGameMailListBeforeTimeMarks":
                MailSDKManager.getInstance().getObserver().notifyGameMailListBeforeTimeMarks(data);
                break;
            case "notifyGameMailListBeforeTime":
                MailSDKManager.getInstance().getObserver().notifyGameMailListBeforeTime(data);
                break;
            case "notifyGameMailListAfterTime":
                MailSDKManager.getInstance().getObserver().notifyGameMailListAfterTime(data);
                break;
            default:
                break;
        }
    }


    /**
     * 查询锁定的邮件
     * @param count
     * @param mark 游戏内部标识，拉取到的数据后面，会带上
     */
    public void queryLockedMailList(final int count, final String mark) {
        // Pages through locked mails with lockMailTimeMark and fills bodies from the database.
        // Results are sent in chunks, or as one empty reply when no mail is found.
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isEnable) {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "MailSDK is disable!");
                            }
                            return;
                        }
                        // The mark is Long.MAX_VALUE after initMailSDK or resetTimeMarks, so the
                        // first call starts from the top.
                        MailInfo[] lockedMailsInfo = dbManager.getLockedMails(lockMailTimeMark, count);

                        // 如果本次请求有数据，则更新时间标记点
                        if (lockedMailsInfo.length != 0) {
                            // Moves the mark to the createTime of the last mail returned. Example:
                            // a page ending at createTime 5000 makes the next call query from
                            // 5000.
                            lockMailTimeMark = lockedMailsInfo[lockedMailsInfo.length - 1].getCreateTime();
                        }

                        // Bodies are read only from the database here. No CDN or server request is
                        // made.
                        if (MailSDKManager.getInstance().getConfigManager().getGameConfig().getNeedContent()) {
                            for (MailInfo mail : lockedMailsInfo) {
                                if (TextUtils.isEmpty(mail.getContent()) || !isNeedContentType(mail.getMailType())) {
                                    String content = dbManager.getMailContent(mail.getMailId());
                                    if (!TextUtils.isEmpty(content)) {
                                        mail.setContent(content);
                                    }
                                }
                            }
                        }
                        // Does nothing for an empty array, which is why the empty case is handled
                        // separately below.
                        notifyLockedMailListToGame(lockedMailsInfo, mark, ErrorCode.ERROR_SUCCESS);

                        // An empty page still gets exactly one reply with ERROR_SUCCESS.
                        if (lockedMailsInfo.length == 0) {
                            MailLockedList data = new MailLockedList(lockedMailsInfo, ErrorCode.ERROR_SUCCESS, mark);
                            MailSDKManager.getInstance().getObserver().notifyLockedMailList(data);
                        }

                        if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                            Map<String, Object> props = new HashMap<>();
                            props.put("count", count);
                            MailDotManager.getInstance().dot("TAG_QUERY_LOCKED_MAIL_LIST", new JSONObject(props));
                        }
                    } catch (Exception e) {
                        MailSDKUtils.exceptionBi(TAG, "queryLockedMailList err:" + e);
                        // A null list with resultCode ERROR_DATABASE tells the game this query failed.
                        MailLockedList data = new MailLockedList(null, ErrorCode.ERROR_DATABASE, mark);
                        MailSDKManager.getInstance().getObserver().notifyLockedMailList(data);
                    }
                }
            });
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "queryLockedMailList err:" + e);
        }
    }

    private void notifyLockedMailListToGame(MailInfo[] lockedMailsInfo, String mark, int resultCode) {
        // Null or empty input sends nothing. The caller handles the empty reply.
        if (lockedMailsInfo == null || lockedMailsInfo.length == 0) {
            return;
        }

        // 2.按照设置值分批返回给游戏
        int minNum = MailSDKManager.getInstance().getConfigManager().getConfig().getNotifyUpdatePerTime();

        // Chunks by the shared notify size. Example: 4 locked mails with a size of 3 give 2 calls,
        // with 3 and 1 mails.
        ArrayList<MailInfo> mailInfosTemp = new ArrayList<>();
        for (int i = 0; i < lockedMailsInfo.length; i++) {  // 按照set设置的大小循环
            mailInfosTemp.add(lockedMailsInfo[i]);

            // A chunk is sent when it is full or at the last mail, so a size of 0 or less sends
            // everything as one chunk.
            if (mailInfosTemp.size() == minNum || i == lockedMailsInfo.length - 1) {
                // Each chunk notification carries only the chunk and resultCode.
                MailLockedList data = new MailLockedList(mailInfosTemp.toArray(new MailInfo[mailInfosTemp.size()]), resultCode, mark);
                MailSDKManager.getInstance().getObserver().notifyLockedMailList(data);
                mailInfosTemp.clear();
            }
        }
    }

    /**
     * 该邮件类型是否需要邮件内容
     */
    private boolean isNeedContentType(int mailType) {
        // A type needs content unless the game config lists it as a no-content type. The int is
        // autoboxed for contains.
        return !MailSDKManager.getInstance().getConfigManager().getGameConfig().getNotNeedContentTypes().contains(mailType);
    }

    private void getContentFromLocalDB(List<MailInfo> mailInfos) {

    }

    /**
     * 根据uid获取邮件详情
     */
    public void getMailDetailInfo(final String requestMailId, final long mailRoleId) {
        // Reports the detail of one mail to the game through notifyGameMailDetailInfo. The lookup
        // order depends on whether the mail is local and belongs to this role.
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!isEnable) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "MailSDK is disable!");
                        }
                        return;
                    }
                    // Read on the worker thread, so operations posted earlier, such as deletes,
                    // have already run.
                    final MailInfo mailInfo = dbManager.getMailInfoById(requestMailId);
                    // A mailRoleId of 0 counts as this role. A nonzero id that differs from roleId
                    // always goes to the server, even when the mail is stored locally.
                    if (mailInfo == null || (mailRoleId != roleId && mailRoleId != 0)) {
                        // 非本人邮件或本地没有，向服务器请求

                        String key = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
                        // The owner sent in the request is mailRoleId, not roleId. A missing local
                        // mail with mailRoleId 0 is therefore requested with roleId "0".
                        Map<String, String> params = getCommonParameter(appId, key, serverId, mailRoleId, "get-mail", randomMark);
                        params.put("mailId", requestMailId);
                        // Asks the server to include the body in the same response.
                        params.put("needMailContent", "true");

                        final String trackingId = String.valueOf((int) (Math.random() * 10000 + 1));
                        MailSDKUtils.httpSendBi(TAG, "getMailDetailInfo service.getMailData", trackingId);
                        Single<MailResult<MailCmdGetMailDataReceiveData>> mailResultObservable = service.getMailData(params).retry(RETRY_TOTAL);
                        mailResultObservable.subscribe(new SingleObserver<MailResult<MailCmdGetMailDataReceiveData>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(MailResult<MailCmdGetMailDataReceiveData> mailResult) {
                                try {
                                    if (SDKLog.isDebugLoggable()) {
                                        SDKLog.d(TAG, " mailResult:" + JSONHelper.toJson(mailResult));
                                    }
                                    if (mailResult.retCode.equals(RETURN_CODE_SUCCESS)) {

                                        MailSDKUtils.httpReceiveBi(TAG, "getMailDetailInfo service.getMailData", trackingId);
                                        // Only the in-memory copy is unzipped. Nothing from this
                                        // response is written to the database.
                                        if (mailResult.data.mailData.isServerGzip()) {
                                            mailResult.data.mailData.setContent(GzipUtils.unGzip(mailResult.data.mailData.getContent()));
                                        }

                                        MailSDKManager.getInstance().getObserver().notifyGameMailDetailInfo(mailResult.data.mailData);
                                    } else {
                                        // On a failure code, a stub with only the id and owner is
                                        // sent so the game still gets a reply. onError sends
                                        // nothing.
                                        MailInfo mailInfo1 = new MailInfo();
                                        mailInfo1.setMailId(requestMailId);
                                        mailInfo1.setToRoleId(mailRoleId);
                                        MailSDKManager.getInstance().getObserver().notifyGameMailDetailInfo(mailInfo1);
                                        MailSDKUtils.warningBi(TAG, "getMailDetailInfo getMailData fail:" + JSONHelper.toJson(mailResult));
                                    }
                                } catch (Exception e) {
                                    MailSDKUtils.exceptionBi(TAG, "getMailDetailInfo service.getMailData onSuccess err:" + e + ", mailId:" + requestMailId + ",mailRoleId:" + mailRoleId);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                MailSDKUtils.exceptionBi(TAG, "getMailDetailInfo service.getMailData onError err:" + e + ", mailId:" + requestMailId + ",mailRoleId:" + mailRoleId);
                            }
                        });
                    } else {
                        // For a local mail owned by this role, the body is looked for in the
                        // stored content, then the CDN, then the server.
                        if (TextUtils.isEmpty(mailInfo.getContent())) {
                            String content = dbManager.getMailContent(requestMailId);
                            if (!TextUtils.isEmpty(content)) {
                                mailInfo.setContent(content);
                            }
                        }
                        // Only when the stored content is still empty. The CDN wait here is capped
                        // at five seconds.
                        if (TextUtils.isEmpty(mailInfo.getContent())) {
                            ArrayList<MailInfo> list = new ArrayList<>();
                            list.add(mailInfo);
                            getContentFromCDN(list);
                        }

                        // Still empty after the CDN, so the single contentId is requested from the
                        // server.
                        if (TextUtils.isEmpty(mailInfo.getContent())) {
                            final FormBody.Builder builderNew = new FormBody.Builder();
                            String key = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
                            getCommonParameter(builderNew, appId, key, serverId, roleId, "get-mail-content", randomMark);
                            // One content id per request for this single-mail path.
                            builderNew.add("mailContentIdList", mailInfo.getContentId());
                            final FormBody body = builderNew.build();
                            final String trackingId = String.valueOf((int) (Math.random() * 10000 + 1));
                            MailSDKUtils.httpSendBi(TAG, "getMailDetailInfo service.getMailContent", trackingId);
                            Single<MailResult<MailCmdGetContentReceiveData>> mailResultObservable = service.getMailContent(body).retry(RETRY_TOTAL);
                            mailResultObservable.subscribe(new SingleObserver<MailResult<MailCmdGetContentReceiveData>>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onSuccess(MailResult<MailCmdGetContentReceiveData> mailResult) {
                                    try {
                                        /*获取邮件列表信息*/
                                        if (RETURN_CODE_SUCCESS.equals(mailResult.retCode)) {
                                            MailSDKUtils.httpReceiveBi(TAG, "getMailDetailInfo service.getMailContent", trackingId);
                                            final ArrayList<ContentPair> contentList = new ArrayList<>();
                                            // Every returned body is written onto this one mail.
                                            // If the map holds more than one entry, the last one
                                            // iterated wins.
                                            for (String entry : mailResult.data.mailContentMap.values()) {
                                                contentList.add(new ContentPair(mailInfo.getMailId(), entry, mailInfo.isServerGzip()));
                                                if (mailInfo.isServerGzip()) {
                                                    mailInfo.setContent(GzipUtils.unGzip(entry));
                                                } else {
                                                    mailInfo.setContent(entry);
                                                }
                                            }
                                            dbManager.insertMailContent(contentList);
                                            // The game is told only on a success code. A failure
                                            // code or onError sends no reply.
                                            MailSDKManager.getInstance().getObserver().notifyGameMailDetailInfo(mailInfo);
                                            if (SDKLog.isDebugLoggable()) {
                                                SDKLog.d(TAG, "mailInfo" + String.valueOf(mailInfo));
                                            }
                                        } else {
                                            MailSDKUtils.warningBi(TAG, "getMailDetailInfo getMailContent fail:" + JSONHelper.toJson(mailResult));
                                        }
                                    } catch (Exception e) {
                                        MailSDKUtils.exceptionBi(TAG, "getMailDetailInfo service.getMailData onSuccess err:" + e + ", mailId:" + requestMailId + ",mailRoleId:" + mailRoleId);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    MailSDKUtils.exceptionBi(TAG, "getMailDetailInfo service.getMailData onError err:" + e + ", mailId:" + requestMailId + ",mailRoleId:" + mailRoleId);
                                }
                            });
                        } else {
                            MailSDKManager.getInstance().getObserver().notifyGameMailDetailInfo(mailInfo);
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "mailInfo" + String.valueOf(mailInfo));
                            }
                        }
                    }
                }
            });
            // This runs on the caller's thread right after posting, so the BI event is recorded
            // even if the task later finds the SDK disabled.
            if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                Map<String, Object> props = new HashMap<>();
                props.put("mailId", requestMailId);
                props.put("mailRoleId", mailRoleId);
                MailDotManager.getInstance().dot("TAG_GET_MAIL_DETAIL", new JSONObject(props));
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getMailDetailInfo err:" + e + ", mailId:" + requestMailId + ",mailRoleId:" + mailRoleId);
        }
    }

    /**
     * 根据uid列表获取数据
     */
    public void getMailListDetailInfo(final String[] mailIds) {
        // Loads the listed mails from the database and fetches any missing bodies in a single
        // content request. The game gets them all in one notifyGameMailListDetailInfo array.
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!isEnable) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "MailSDK is disable!");
                        }
                        return;
                    }
                    ArrayList<MailInfo> mailInfoList = new ArrayList<>();
                    for (String mailId : mailIds) {
                        // Ids with no local row are reported and left out, so the reply can be
                        // shorter than the input.
                        MailInfo mailInfo = dbManager.getMailInfoById(mailId);
                        if (mailInfo == null) {
                            MailSDKUtils.warningBi(TAG, "don't have mailData in local db, mailId:" + mailId);
                            continue;
                        }

                        // Fills the body from the stored content before deciding whether the
                        // server is needed.
                        if (TextUtils.isEmpty(mailInfo.getContent())) {
                            String content = dbManager.getMailContent(mailId);
                            if (!TextUtils.isEmpty(content)) {
                                mailInfo.setContent(content);
                            }
                        }
                        mailInfoList.add(mailInfo);
                    }

                    // Collects the contentId of each mail that still lacks a body. This path never
                    // asks the CDN.
                    ArrayList<String> detailList = new ArrayList<>();
                    for (MailInfo mailInfo : mailInfoList) {
                        if (TextUtils.isEmpty(mailInfo.getContent())) {
                            detailList.add(mailInfo.getContentId());
                        }
                    }
                    // Only when some body is missing is the game answered inside the request's
                    // callback.
                    if (!detailList.isEmpty()) {
                        FormBody.Builder builderNew = new FormBody.Builder();
                        String key = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
                        getCommonParameter(builderNew, appId, key, serverId, roleId, "get-mail-content", randomMark);
                        for (String mailId : detailList) {
                            builderNew.add("mailContentIdList", mailId);
                        }
                        final FormBody body = builderNew.build();
                        final String trackingId = String.valueOf((int) (Math.random() * 10000 + 1));
                        MailSDKUtils.httpSendBi(TAG, "getMailListDetailInfo service.getMailContent", trackingId);
                        Single<MailResult<MailCmdGetContentReceiveData>> mailResultObservable = service.getMailContent(body).retry(RETRY_TOTAL);
                        mailResultObservable.subscribe(new SingleObserver<MailResult<MailCmdGetContentReceiveData>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(MailResult<MailCmdGetContentReceiveData> mailResult) {
                                try {
                                    /*获取邮件列表信息*/
                                    if (RETURN_CODE_SUCCESS.equals(mailResult.retCode)) {
                                        MailSDKUtils.httpReceiveBi(TAG, "getMailListDetailInfo service.getMailContent", trackingId);
                                        final ArrayList<ContentPair> contentList = new ArrayList<>();

                                        // Each mail takes every returned body with a matching
                                        // contentId, so mails that share a body are all filled.
                                        for (MailInfo mailInfo : mailInfoList) {
                                            for (Map.Entry<String, String> entry : mailResult.data.mailContentMap.entrySet()) {
                                                if (mailInfo.getContentId().equals(entry.getKey())) {
                                                    contentList.add(new ContentPair(mailInfo.getMailId(), entry.getValue(), mailInfo.isServerGzip()));
                                                    if (mailInfo.isServerGzip()) {
                                                        mailInfo.setContent(GzipUtils.unGzip(entry.getValue()));
                                                    } else {
                                                        mailInfo.setContent(entry.getValue());
                                                    }
                                                }
                                            }
                                        }
                                        dbManager.insertMailContent(contentList);

                                        // The whole list goes to the game, including any mail the
                                        // server returned no body for.
                                        MailSDKManager.getInstance().getObserver().notifyGameMailListDetailInfo(mailInfoList.toArray(new MailInfo[mailInfoList.size()]));
                                        if (SDKLog.isDebugLoggable()) {
                                            SDKLog.d(TAG, "mailInfoList" + String.valueOf(mailInfoList));
                                        }
                                    } else {
                                        // On a failure code, and on onError, the game gets no
                                        // reply.
                                        MailSDKUtils.exceptionBi(TAG, "getMailListDetailInfo getMailContent result.retCode is fail!");
                                    }
                                } catch (Exception e) {
                                    MailSDKUtils.exceptionBi(TAG, "getMailListDetailInfo service.getMailContent onSuccess err:" + e);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                MailSDKUtils.exceptionBi(TAG, "getMailListDetailInfo getMailContent err:" + e);
                            }
                        });
                    } else {
                        // Every body was already local, so the reply is sent straight away.
                        MailSDKManager.getInstance().getObserver().notifyGameMailListDetailInfo(mailInfoList.toArray(new MailInfo[mailInfoList.size()]));
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "mailInfoList" + String.valueOf(mailInfoList));
                        }
                    }
                    // Runs inside the task, after the reply or the request has been issued.
                    if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                        Map<String, Object> props = new HashMap<>();
                        props.put("mailIdList", JSONHelper.toJson(mailIds));
                        MailDotManager.getInstance().dot("TAG_GET_MAIL_DETAIL", new JSONObject(props));
                    }
                }
            });
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getMailListDetailInfo err:" + e);
        }
    }

    /**
     * 从数据库读取邮件正文
     */
    public String getMailContentFromDB(String mailId) {
        // Runs on the caller's thread, not on the worker thread.
        return dbManager.getMailContent(mailId);
    }

    /**
     * 设置已读
     * @param scope 0为全部邮件，1为指定邮件类型，2为指定mailId列表
     */
    public void markAsRead(final int scope, final int[] mailType, final String[] mailIds) {
        // Marks mails as read on the server and then updates memory, the database and the game.
        // scope picks the mails as in getMailListByScope.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isEnable) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "MailSDK is disable!");
                        }
                        return;
                    }

                    // Repeated ids are removed before the lookup, so each mail is sent once.
                    final String[] uniqueMailIds = MailSDKUtils.removeDuplicates(mailIds);

                    if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                        Map<String, Object> props = new HashMap<>();
                        props.put("scope", scope);
                        props.put("mailTypes", Arrays.toString(mailType));
                        props.put("mailIds", Arrays.toString(uniqueMailIds));
                        MailDotManager.getInstance().dot("TAG_READ_MAIL", new JSONObject(props));
                    }

                    // Scope 0 means all mails, 1 means the given types and 2 means the given ids.
                    // Any other scope gives an empty list.
                    ArrayList<MailInfo> mailList = getMailListByScope(scope, mailType, uniqueMailIds);

                    // Drops null entries and mails already read, so only mails that change are
                    // sent.
                    for (Iterator iterator = mailList.iterator(); iterator.hasNext(); ) {
                        MailInfo mailInfo = (MailInfo) iterator.next();
                        if (mailInfo == null) {
                            MailSDKUtils.warningBi(TAG, "markAsRead mail is null scope:" + scope + ", mailTypes:" + Arrays.toString(mailType) + ", mailIdArr:" + Arrays.toString(mailIds));
                            iterator.remove();
                            continue;
                        }
                        // Already-read mails are removed, so a repeated call sends nothing.
                        if (mailInfo.getReadStatus()) {
                            iterator.remove();
                        }
                    }

                    // With nothing left to change, no request is sent and the game gets no
                    // callback.
                    if (mailList.isEmpty()) {
                        MailSDKUtils.warningBi(TAG, "markAsRead mailList is empty");
                        return;
                    }

                    // Every id goes under "mailIdList", and the fixed "status" of 1 follows below.
                    FormBody.Builder builderNew = new FormBody.Builder();
                    String key = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
                    getCommonParameter(builderNew, appId, key, serverId, roleId, "update-read-status", randomMark);

                    for (int i = 0; i < mailList.size(); i++) {
                        builderNew.add("mailIdList", mailList.get(i).getMailId());
                    }

                    // 设置已读
                    builderNew.add("status", String.valueOf(1));

                    final FormBody body = builderNew.build();

                    final String trackingId = String.valueOf((int) (Math.random() * 10000 + 1));
                    MailSDKUtils.httpSendBi(TAG, "markAsRead service.readMail", trackingId);
                    // Subscribed synchronously on the worker thread.
                    Single<MailResult> mailResultObservable = service.readMail(body).retry(RETRY_TOTAL);
                    mailResultObservable.subscribe(new SingleObserver<MailResult>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(MailResult mailResult) {
                            try {
                                /*获取邮件列表信息*/
                                if (mailResult.retCode.equals(RETURN_CODE_SUCCESS)) {
                                    if (SDKLog.isDebugLoggable()) {
                                        SDKLog.d(TAG, " mailResult:" + JSONHelper.toJson(mailResult));
                                    }
                                    MailSDKUtils.httpReceiveBi(TAG, "markAsRead service.readMail", trackingId);

                                    // 更新内存中的已读状态
                                    for (MailInfo mailInfo : mailList) {
                                        // Memory is updated only after the server accepts, then
                                        // the database, then the observer and the counts.
                                        if (mailInfo != null) {
                                            mailInfo.setReadStatus(true);
                                            if (TextUtils.isEmpty(mailInfo.getContent())) {
                                                String content = dbManager.getMailContent(mailInfo.getMailId());
                                                // Fills the body so the mails sent to the game carry
                                                // their content.
                                                mailInfo.setContent(content);
                                            }
                                        }
                                    }

                                    // 更新数据库
                                    dbManager.readMails(mailList);
                                    // Sends the changed mails together with the refreshed unread
                                    // counts.
                                    MailSDKManager.getInstance().getObserver().notifyMailUpdate(mailList.toArray(new MailInfo[mailList.size()]));
                                    notifyGameMailTypeList();
                                } else {
                                    MailSDKUtils.warningBi(TAG, "markAsRead readMail fail:" + JSONHelper.toJson(mailResult));
                                }
                            } catch (Exception e) {
                                MailSDKUtils.exceptionBi(TAG, "markAsRead service.readMail onSuccess err:" + e);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            MailSDKUtils.exceptionBi(TAG, "markAsRead readMail err:" + e);
                        }
                    });
                } catch (Exception e) {
                    MailSDKUtils.exceptionBi(TAG, "markAsRead err:" + e);
                }
            }
        });

    }

    /**
     * 删除全部，指定mailType，或指定mailId列表的邮件
     */
    public void deleteMail(final int scope, final int[] mailType, final String[] mailIds) {
        // Removes mails by scope, locally first and then on the server. On success the counts are
        // reported again.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    if (!isEnable) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "MailSDK is disable!");
                        }
                        return;
                    }

                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "deleteMail mailIds:" + JSONHelper.toJson(mailIds));
                    }

                    if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                        Map<String, Object> props = new HashMap<>();
                        props.put("scope", scope);
                        props.put("mailTypes", Arrays.toString(mailType));
                        props.put("mailIds", Arrays.toString(mailIds));
                        MailDotManager.getInstance().dot("TAG_DELETE_MAIL", new JSONObject(props));
                    }

                    // Scope 0 means all local ids, 1 means ids of the given types and 2 means the
                    // given ids that still exist locally.
                    ArrayList<String> listIds = getMailIdListByScope(scope, mailType, mailIds);
                    MailSDKUtils.removeDuplicates(listIds);

                    // 先删除本地数据
                    dbManager.deleteMails(listIds);

                    // An empty selection sends no request and gives no callback.
                    if (listIds == null || listIds.isEmpty()) {
                        return;
                    }

                    FormBody.Builder builderNew = new FormBody.Builder();
                    String key = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
                    // The "update-del-status" command with one "mailIdList" field per id and a
                    // "status" of 1.
                    getCommonParameter(builderNew, appId, key, serverId, roleId, "update-del-status", randomMark);
                    for (int i = 0; i < listIds.size(); i++) {
                        builderNew.add("mailIdList", listIds.get(i));
                    }
                    builderNew.add("status", "1");

                    final FormBody body = builderNew.build();
                    final String trackingId = String.valueOf((int) (Math.random() * 10000 + 1));
                    MailSDKUtils.httpSendBi(TAG, "deleteMail service.deleteMail", trackingId);
                    // Subscribed synchronously on the worker thread.
                    Single<MailResult<MailCmdDeleteMailReceiveData>> mailResultObservable = service.deleteMail(body).retry(RETRY_TOTAL);
                    mailResultObservable.subscribe(new SingleObserver<MailResult<MailCmdDeleteMailReceiveData>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(MailResult<MailCmdDeleteMailReceiveData> mailResult) {
                            try {
                                /*获取邮件列表信息*/
                                if (mailResult.retCode.equals(RETURN_CODE_SUCCESS)) {
                                    if (SDKLog.isDebugLoggable()) {
                                        SDKLog.d(TAG, " mailResult:" + JSONHelper.toJson(mailResult));
                                    }
                                    MailSDKUtils.httpReceiveBi(TAG, "deleteMail service.deleteMail", trackingId);
                                    dbManager.deleteMails(listIds);
                                    // Counts are reported only after the server accepts the
                                    // delete.
                                    notifyGameMailTypeList();
                                } else {
                                    MailSDKUtils.warningBi(TAG, "deleteMail service.deleteMail onSuccess err:" + JSONHelper.toJson(mailResult));
                                }
                            } catch (Exception e) {
                                MailSDKUtils.exceptionBi(TAG, "deleteMail deleteMail onError err:" + e);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            MailSDKUtils.exceptionBi(TAG, "deleteMail onError err:" + e);
                        }
                    });
                } catch (Exception e) {
                    MailSDKUtils.exceptionBi(TAG, "deleteMail err:" + e);
                }
            }
        });
    }

    /**
     * 锁住或解锁邮件
     * @param unlock  true为解锁
     */
    public void lockMail(final String[] mailIds, final boolean unlock) {
        // Locks or unlocks mails. Only mails whose current state differs from the target are
        // changed, and memory and the database follow only after the server agrees.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isEnable) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "MailSDK is disable!");
                        }
                        return;
                    }
                    // A null or empty id array is reported and nothing is sent.
                    if (mailIds == null) {
                        MailSDKUtils.warningBi(TAG, "lockMail mailIds is null");
                        return;
                    }
                    if (mailIds.length == 0) {
                        MailSDKUtils.warningBi(TAG, "lockMail mailIds is empty");
                        return;
                    }
                    if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                        Map<String, Object> props = new HashMap<>();
                        props.put("mailIds", Arrays.toString(mailIds));
                        MailDotManager.getInstance().dot(unlock ? "TAG_UNLOCK_MAIL" : "TAG_LOCK_MAIL", new JSONObject(props));
                    }

                    final ArrayList<MailInfo> lockList = new ArrayList<>();
                    MailInfo mailInfo;
                    // Each id is read from the database on its own. Missing ids and ids already in
                    // the target state are only reported.
                    for (String mailId : mailIds) {
                        mailInfo = dbManager.getMailInfoById(mailId);

                        // A mail is picked when its isLock equals unlock, that is, when it is not
                        // yet in the target state. Example: with unlock true, only locked mails
                        // are picked.
                        if (mailInfo != null && mailInfo.isLock() == unlock) {
                            if (TextUtils.isEmpty(mailInfo.getContent())) {
                                String content = dbManager.getMailContent(mailId);
                                mailInfo.setContent(content);
                            }
                            lockList.add(mailInfo);
                        } else if (mailInfo == null) {
                            MailSDKUtils.warningBi(TAG, "lockMail mail is null: " + mailId);
                        } else {
                            MailSDKUtils.warningBi(TAG, "lockMail mail is already " + (unlock ? "unlock:" : "lock:") + mailId);
                        }
                    }

                    // The request is built even when no mail was picked. In that case only the
                    // status field and the common fields are sent.
                    FormBody.Builder builderNew = new FormBody.Builder();
                    String key = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
                    getCommonParameter(builderNew, appId, key, serverId, roleId, "update-lock-status", randomMark);
                    // status 1表示锁住，0为解锁
                    builderNew.add("status", unlock ? "0" : "1");
                    // Only the picked mails go in the "mailIdList" fields.
                    for (MailInfo info : lockList) {
                        builderNew.add("mailIdList", info.getMailId());
                    }
                    final String trackingId = String.valueOf((int) (Math.random() * 10000 + 1));

                    MailSDKUtils.httpSendBi(TAG, "lockMail service.lockMail", trackingId);
                    final FormBody body = builderNew.build();
                    // Subscribed synchronously on the worker thread.
                    Single<MailResult> mailResultObservable = service.lockMail(body).retry(RETRY_TOTAL);
                    mailResultObservable.subscribe(new SingleObserver<MailResult>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(MailResult mailResult) {
                            try {
                                if (SDKLog.isDebugLoggable()) {
                                    SDKLog.d(TAG, " mailResult:" + JSONHelper.toJson(mailResult));
                                }
                                if (mailResult.retCode.equals(RETURN_CODE_SUCCESS)) {
                                    MailSDKUtils.httpReceiveBi(TAG, "lockMail service.lockMail", trackingId);

                                    // 更新内存中的锁定状态
                                    for (MailInfo mailInfo : lockList) {
                                        // The new lock state is !unlock, so a lock request sets
                                        // true and an unlock request sets false.
                                        mailInfo.setIsLock(!unlock);
                                    }

                                    // 更新数据库
                                    if (unlock) {
                                        // The database is updated through the matching call for
                                        // the direction of the change.
                                        dbManager.unlockMails(lockList);
                                    } else {
                                        dbManager.lockMails(lockList);
                                    }

                                    // The game gets only the changed mails, followed by refreshed
                                    // counts.
                                    MailSDKManager.getInstance().getObserver().notifyMailUpdate(lockList.toArray(new MailInfo[lockList.size()]));
                                    notifyGameMailTypeList();

                                } else {
                                    MailSDKUtils.warningBi(TAG, "lockMail lockMail fail:" + JSONHelper.toJson(mailResult));
                                }

                            } catch (Exception e) {
                                MailSDKUtils.exceptionBi(TAG, "lockMail lockMail onSuccess err:" + e);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            MailSDKUtils.exceptionBi(TAG, "lockMail lockMail onError err:" + e);
                        }
                    });
                } catch (Exception e) {
                    MailSDKUtils.exceptionBi(TAG, "lockMail err:" + e);
                }
            }
        });
    }

    /*返回接口的公共参数*/
    Map<String, String> getCommonParameter(String appId, String signKey, String serverId, long ownerId, String cmd, int mark) {

        // Returns a fresh map with the ten fields common to every request, for map-based service
        // calls. The fields match the form-builder overload below.
        long timestamp = System.currentTimeMillis();
        Map<String, String> commonParams = new HashMap<>();
        commonParams.put("appId", appId);
        commonParams.put("timestamp", timestamp + "");
        // The signature is built from appId, this timestamp and the configured secret, so the
        // timestamp sent must be the same one that was signed.
        commonParams.put("sign", EncryptHelper.sign(appId, timestamp, signKey));
        commonParams.put("serverId", serverId);
        commonParams.put("roleId", ownerId + "");
        commonParams.put("cmd", cmd);
        commonParams.put("type", TYPE);
        // The "mark" field is randomMark, then an underscore, then the current reconnect count.
        // Example: 4821 after two reconnects gives "4821_2".
        commonParams.put("mark", mark + "_" + reconnectCount.get());
        commonParams.put("pf", "a");

        // 返回安卓版本
        commonParams.put("sv", String.valueOf(SDKInfoHelper.getMailSDKInfo().getAndroidVersion()));

        return commonParams;
    }

    /**
     * Adds the same ten common fields to a form builder. The caller then adds its own fields and
     * builds the body.
     */
    private void getCommonParameter(FormBody.Builder builder, String appId, String signKey, String serverId, long ownerId, String cmd, int mark) {

        long timestamp = System.currentTimeMillis();
        // One timestamp is both sent and signed. ownerId fills the "roleId" field.
        builder.add("appId", appId).add("timestamp", timestamp + "").add("sign", EncryptHelper.sign(appId, timestamp, signKey))
                .add("serverId", serverId).add("roleId", ownerId + "").add("cmd", cmd).add("type", TYPE).
                add("mark", mark + "_" + reconnectCount.get()).add("pf", "a");

        // 传入安卓版本
        builder.add("sv", String.valueOf(SDKInfoHelper.getMailSDKInfo().getAndroidVersion()));
    }

    /**
     * 服务器推送邮件更新
     */
    public void onMailUpdate(final String[] mailIds) {
        // A server push of changed mail ids. The worker thread replaces the newer buffer with
        // these ids and starts the fetch-and-notify chain at index 0.
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!isEnable) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "MailSDK is disable!");
                        }
                        return;
                    }
                    // A null or empty push is reported, and no round starts.
                    if (mailIds == null || mailIds.length == 0) {
                        MailSDKUtils.warningBi(TAG, "onMailUpdate mailIds is empty!");
                        return;
                    }
                    // A new list, so the push owns its buffer and does not share the caller's
                    // array.
                    ArrayList<String> mailIdList = new ArrayList<>();
                    Collections.addAll(mailIdList, mailIds);

                    // Assigns the same field the init newer phase uses.
                    loadingMailIdBuffer = mailIdList;
                    loadingMailIndex = 0;
                    // Runs the first slice. Each later slice is requested from notifyMailUpdate.
                    getUpdatedMailList();
                }
            });


        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "onMailUpdate err:" + e);
        }
    }

    /**
     * The per-role version store used by initMailData.
     */
    public PersistenceManager getPersistenceManager() {
        return manager;
    }

    private MailDBManager getDbManager() {
        return dbManager;
    }

    private long getLastUpdateTime() {
        return dbManager.getLastUpdateTime();
    }

    /**
     * 重置分页拉取的时间标记
     */
    public void resetTimeMarks() {
        // Resets both paging marks on the worker thread, so queries already queued before it still
        // use the old marks.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    if (!isEnable) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "MailSDK is disable!");
                        }
                        return;
                    }

                    // A new map rather than a cleared one, so the next time-marks query starts
                    // from the top.
                    timeMarks = new HashMap<>();
                    // Long.MAX_VALUE makes the next locked-mail query start from the newest mail.
                    lockMailTimeMark = Long.MAX_VALUE;
                    // The game is told after the reset, so its next page requests start over.
                    MailSDKManager.getInstance().getObserver().notifyGameResetTimeMarks();

                    if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                        Map<String, Object> props = new HashMap<>();
                        MailDotManager.getInstance().dot("TAG_RESET_TIME_MARK", new JSONObject(props));
                    }
                } catch (Exception e) {
                    MailSDKUtils.exceptionBi(TAG, "resetTimeMarks err:" + e);
                }
            }
        });
    }

    /**
     * 通过条件查找邮件数量
     */
    public void queryUnRewardMailCount(final int[] mailType, final boolean isUnReward, final String mark) {
        // Counts matching mails in the database and sends the count back with the caller's types,
        // flag and mark.
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!isEnable) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "MailSDK is disable!");
                        }
                        return;
                    }
                    // Read on the worker thread, after any earlier queued updates have run.
                    int count = dbManager.getUnRewardMailCount(mailType, isUnReward);
                    // The game gets its own arguments back, so it can match the count to its
                    // request.
                    MailSDKManager.getInstance().getObserver().notifyUnRewardMailCount(count, mailType, isUnReward, mark);
                    if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                        Map<String, Object> props = new HashMap<>();
                        props.put("mailTypes", JSONHelper.toJson(mailType));
                        props.put("isUnReward", isUnReward);
                        MailDotManager.getInstance().dot("TAG_GET_UNREWARD_MAIL_COUNT", new JSONObject(props));
                    }
                }
            });
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "queryUnRewardMailCount err:" + e + ", mailTypes：" + Arrays.toString(mailType) + ", isUnReward:" + isUnReward + ", mark:" + mark);

        }
    }

    /**
     * 查找各邮件类型的 未读 与 未领奖 的邮件数量
     */
    public void queryUnreadOrUnrewardMailCount(final int[] mailType, final String mark){
        // The config flag is checked on the caller's thread. When it is off, no task is posted and
        // no reply is sent.
        if(!MailSDKManager.getInstance().getConfigManager().getConfig().getUnreadOrUnrewardMailCountEnable()){
            return;
        }
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!isEnable) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "MailSDK is disable!");
                        }
                        return;
                    }
                    // Unlike the automatic count report, this one passes the caller's types and
                    // sets the mark.
                    Map<Integer,Integer> mailTypeMap = dbManager.getUnreadOrUnrewardMailCount(mailType);
                    MailUnreadOrUnrewardMailCountResult result = new MailUnreadOrUnrewardMailCountResult();
                    result.setMailTypeMap(mailTypeMap);
                    // The mark goes back with the result so the game can match it to the request.
                    result.setMark(mark);
                    if(SDKLog.isDebugLoggable()){
                        SDKLog.d(TAG,"queryUnreadOrUnrewardMailCount resutl = " + result.toString());
                    }
                    MailSDKManager.getInstance().getObserver().notifyGameUnreadOrUnrewardMailCount(result);
                }
            });
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "queryUnreadOrUnrewardMailCount err:" + e + ", mailTypes：" + Arrays.toString(mailType) + ", isUnReward:" + ", mark:" + mark);

        }
    }

    /**
     * 按锁定类型查找各邮件类型的 未读 与 未领奖 的邮件数量
     * @see MailDBManager#getUnreadOrUnrewardMailCountWithLockChannel
     */
    @Deprecated
    public void queryUnreadOrUnrewardMailCountWithLockChannel(final int[] mailType, final String mark,final int lockType){
        // Gated by a different config flag than queryUnreadOrUnrewardMailCount. When it is off,
        // nothing is posted.
        if(!MailSDKManager.getInstance().getConfigManager().getConfig().getOptUnreadOrUnrewardMailCountEnable()){
            return;
        }
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!isEnable) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "MailSDK is disable!");
                        }
                        return;
                    }
                    // The lock type is passed to the database count together with the types.
                    Map<Integer,Integer> mailTypeMap = dbManager.getUnreadOrUnrewardMailCountWithLockChannel(mailType, lockType);
                    MailUnreadOrUnrewardMailCountResult result = new MailUnreadOrUnrewardMailCountResult();
                    result.setMailTypeMap(mailTypeMap);
                    result.setMark(mark);
                    if(SDKLog.isDebugLoggable()){
                        SDKLog.d(TAG,"queryUnreadOrUnrewardMailCount resutl = " + result.toString());
                    }
                    MailSDKManager.getInstance().getObserver().notifyGameUnreadOrUnrewardMailCount(result);
                }
            });
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "queryUnreadOrUnrewardMailCount err:" + e + ", mailTypes：" + Arrays.toString(mailType) + ", isUnReward:" + ", mark:" + mark);

        }
    }

    /**
     * 修改邮件userdata，会去merge
     */
    public void modifyUserdata(final String mailId, final String userdata) {
        // Sends a userdata change for one mail. After success it merges the change locally, key by
        // key, and reports the mail.
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!isEnable) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "MailSDK is disable!");
                        }
                        return;
                    }
                    if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                        Map<String, Object> props = new HashMap<>();
                        props.put("mailId", mailId);
                        props.put("userdata", userdata);
                        MailDotManager.getInstance().dot("TAG_MODIFY_MAIL_USERDATA", new JSONObject(props));
                    }

                    // A mail missing from the database stops here, with no request and no
                    // callback.
                    final MailInfo mailInfo = dbManager.getMailInfoById(mailId);
                    if (mailInfo == null) {
                        MailSDKUtils.exceptionBi(TAG, "modifyUserdata mailData is null mailId:" + mailId);
                        return;
                    }

                    // Fills the body so the mail sent back to the game carries its content.
                    if (TextUtils.isEmpty(mailInfo.getContent())) {
                        String content = dbManager.getMailContent(mailId);
                        mailInfo.setContent(content);
                    }

                    FormBody.Builder builderNew = new FormBody.Builder();
                    String key = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
                    getCommonParameter(builderNew, appId, key, serverId, roleId, "update-userdata", randomMark);

                    // Null values are left out of the form rather than sent as empty fields.
                    if (mailId != null) {
                        builderNew.add("mailId", mailId);
                    }

                    if (userdata != null) {
                        builderNew.add("userdata", userdata);
                    }

                    // The "update-userdata" command with mailId and userdata.
                    final FormBody body = builderNew.build();
                    final String trackingId = String.valueOf((int) (Math.random() * 10000 + 1));
                    MailSDKUtils.httpSendBi(TAG, "modifyUserdata service.updateUserdata", trackingId);
                    Single<MailResult> mailResultObservable = service.updateUserdata(body).retry(RETRY_TOTAL);
                    mailResultObservable.subscribe(new SingleObserver<MailResult>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(MailResult mailResult) {
                            try {
                                // The game gets the server's verdict before any local change,
                                // whatever the result code.
                                MailSDKManager.getInstance().getObserver().notifyModifyUserdata(mailId, userdata, mailResult.retCode.equals(RETURN_CODE_SUCCESS));
                                if (mailResult.retCode.equals(RETURN_CODE_SUCCESS)) {
                                    MailSDKUtils.httpReceiveBi(TAG, "modifyUserdata service.updateUserdata", trackingId);

                                    String oldUserdataContent = mailInfo.getUserdata();

                                    // Stays true when there is no old userdata, so the new string
                                    // is stored as it is.
                                    boolean needSet = true;
                                    // Merge rule: old keys are kept and new keys overwrite them.
                                    // Example: old {"a":1,"b":2} with new {"b":3} gives
                                    // {"a":1,"b":3}.
                                    if (!TextUtils.isEmpty(oldUserdataContent)) {
                                        // If the old or new text is not a JSON object, the
                                        // JSONObject constructor throws. The catch below reports
                                        // it, and the stored userdata stays as it was.
                                        Map<String, Object> oldMap = ECKMapJsonUtil.mapForJsonObject(new JSONObject(oldUserdataContent));
                                        if (oldMap != null) {
                                            needSet = false;
                                            Map<String, Object> newMap = ECKMapJsonUtil.mapForJsonObject(new JSONObject(userdata));
                                            if (newMap != null) {
                                                oldMap.putAll(newMap);
                                                String saveContent = ECKMapJsonUtil.jsonStringForMap(oldMap);
                                                mailInfo.setUserdata(saveContent);
                                                // 更新本地数据库
                                                dbManager.updateUserdata(mailId, saveContent);
                                            }
                                        }
                                    }

                                    // Without old data, the new string replaces the field in both
                                    // memory and the database.
                                    if (needSet) {
                                        mailInfo.setUserdata(userdata);
                                        // 更新本地数据库
                                        dbManager.updateUserdata(mailId, userdata);
                                    }

                                    // The single updated mail is sent, followed by refreshed
                                    // counts.
                                    MailSDKManager.getInstance().getObserver().notifyMailUpdate(new MailInfo[]{mailInfo});
                                    notifyGameMailTypeList();

                                } else {
                                    MailSDKUtils.warningBi(TAG, "modifyUserdata updateUserdata fail:" + JSONHelper.toJson(mailResult));
                                }
                                if (SDKLog.isDebugLoggable()) {
                                    SDKLog.d(TAG, " mailResult:" + JSONHelper.toJson(mailResult));
                                }
                            } catch (Exception e) {
                                MailSDKUtils.exceptionBi(TAG, "modifyUserdata updateUserdata onSuccess err:" + e);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            MailSDKUtils.exceptionBi(TAG, "modifyUserdata updateUserdata onError err:" + e);

                        }
                    });
                }
            });

        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "modifyUserdata err:" + e);
        }
    }

    /**
     * 按邮件类型修改邮件userdata，会去merge
     * @param userdata 修改的userdata
     */
    public void modifyUserdataByType(final int[] mailType, final String userdata) {
        // Sends one userdata change for every mail of the given types whose current userdata
        // differs. After success it merges the change into every mail of those types.
        try {
            // Checked on the caller's thread, so an empty userdata never posts a task.
            if (TextUtils.isEmpty(userdata)) {
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!isEnable) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "MailSDK is disable!");
                        }
                        return;
                    }
                    // All mails of these types, read on the worker thread.
                    final ArrayList<MailInfo> mailInfos = dbManager.getMailListByTypes(mailType);
                    String[] mailArr = null;

                    // 找出和userdata不一致的邮件进行更新
                    if (mailInfos != null) {
                        try {
                            // The array slots line up with mailInfos by index. A slot stays null
                            // when that mail needs no change, and null slots are skipped when the
                            // request is built.
                            mailArr = new String[mailInfos.size()];
                            for (int k = 0; k < mailInfos.size(); k++) {
                                final MailInfo mailInfo = mailInfos.get(k);
                                // Mails with no userdata always get the change.
                                if (TextUtils.isEmpty(mailInfo.getUserdata())) {
                                    mailArr[k] = mailInfo.getMailId();
                                } else {

                                    // Parses both the mail's userdata and the new userdata into
                                    // maps to compare them key by key.
                                    Map<String, Object> map = ECKMapJsonUtil.mapForJsonObject(new JSONObject(mailInfo.getUserdata()));

                                    JSONObject updateUserdataJsonObject = new JSONObject(userdata);
                                    Map<String, Object> updateUserdataMap = ECKMapJsonUtil.mapForJsonObject(updateUserdataJsonObject);

                                    for (Map.Entry<String, Object> updateItemMap : updateUserdataMap.entrySet()) {

                                        // A key is skipped only when the mail already has it with
                                        // an equal value. When the mailTypeOptimize config is on,
                                        // nothing is skipped, so every mail with userdata is
                                        // included. Example: with that config off, current {"x":1}
                                        // and new {"x":1} leave the slot null.
                                        if ((!MailSDKManager.getInstance().getConfigManager().getConfig().getMailTypeOptimize()) && map.containsKey(updateItemMap.getKey()) && StringUtils.isEquals(updateItemMap.getValue(), map.get(updateItemMap.getKey()))) {
                                            continue;
                                        }
                                        // Any key that differs puts the mail's id in its slot.
                                        mailArr[k] = mailInfo.getMailId();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A parse failure stops the scan at that mail, so later slots stay
                            // null and those mails are not sent.
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.e(TAG, e.toString());
                            }
                        }
                    }

                    // BI records the chosen ids, with null for unchanged mails.
                    if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                        Map<String, Object> props = new HashMap<>();
                        props.put("mailIdList", Arrays.toString(mailArr));
                        props.put("userdata", userdata);
                        MailDotManager.getInstance().dot("TAG_MODIFY_MAIL_USERDATA", new JSONObject(props));
                    }

                    // No mail of these types means no request and no callback.
                    if (mailInfos == null || mailArr == null || mailArr.length == 0) {
                        MailSDKUtils.exceptionBi(TAG, "modifyUserdata mailData is null mailTypes:" + mailType);
                        return;
                    }

                    FormBody.Builder builderNew = new FormBody.Builder();
                    String key = MailSDKManager.getInstance().getConfigManager().getConfig().getServerApiSecret();
                    getCommonParameter(builderNew, appId, key, serverId, roleId, "update-userdata", randomMark);

                    // Only the non-null slots become "mailIdList" fields.
                    if (mailArr != null) {
                        for (int i = 0; i < mailArr.length; i++) {
                            if (mailArr[i] != null) {
                                builderNew.add("mailIdList", mailArr[i]);
                            }
                        }
                    }

                    // userdata is known to be non-empty here, because of the check before posting.
                    if (userdata != null) {
                        builderNew.add("userdata", userdata);
                    }

                    final FormBody body = builderNew.build();
                    final String trackingId = String.valueOf((int) (Math.random() * 10000 + 1));
                    MailSDKUtils.httpSendBi(TAG, "modifyUserdata service.updateUserdata", trackingId);
                    Single<MailResult> mailResultObservable = service.updateUserdata(body).retry(RETRY_TOTAL);

                    mailResultObservable.subscribe(new SingleObserver<MailResult>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(MailResult mailResult) {
                            try {
                                // The game gets the verdict first, keyed by the types rather than
                                // by ids.
                                MailSDKManager.getInstance().getObserver().notifyModifyUserdataByType(mailType, userdata, mailResult.retCode.equals(RETURN_CODE_SUCCESS));
                                if (mailResult.retCode.equals(RETURN_CODE_SUCCESS)) {
                                    MailSDKUtils.httpReceiveBi(TAG, "modifyUserdataByType service.modifyUserdataByType", trackingId);

                                    // The merge runs over every mail of these types, not just
                                    // those sent. The rule is the same as in modifyUserdata: old
                                    // keys kept, new keys overwrite.
                                    for (final MailInfo mailInfo : mailInfos) {
                                        String oldUserdataContent = mailInfo.getUserdata();
                                        String mailId = mailInfo.getMailId();
                                        boolean needSet = true;
                                        if (!TextUtils.isEmpty(oldUserdataContent)) {
                                            Map<String, Object> oldMap = ECKMapJsonUtil.mapForJsonObject(new JSONObject(oldUserdataContent));
                                            if (oldMap != null) {
                                                needSet = false;
                                                Map<String, Object> newMap = ECKMapJsonUtil.mapForJsonObject(new JSONObject(userdata));
                                                if (newMap != null) {
                                                    oldMap.putAll(newMap);
                                                    String saveContent = ECKMapJsonUtil.jsonStringForMap(oldMap);
                                                    mailInfo.setUserdata(saveContent);
                                                    // 更新本地数据库
                                                    dbManager.updateUserdata(mailId, saveContent);
                                                }
                                            }
                                        }
                                        if (needSet) {
                                            mailInfo.setUserdata(userdata);
                                            // 更新本地数据库
                                            dbManager.updateUserdata(mailId, userdata);
                                        }
                                    }

                                    // All mails of these types go to the game, followed by
                                    // refreshed counts.
                                    MailSDKManager.getInstance().getObserver().notifyMailUpdate(mailInfos.toArray(new MailInfo[0]));
                                    notifyGameMailTypeList();

                                } else {
                                    MailSDKUtils.warningBi(TAG, "modifyUserdataByType updateUserdata fail:" + JSONHelper.toJson(mailResult));
                                }
                                if (SDKLog.isDebugLoggable()) {
                                    SDKLog.d(TAG, " mailResult:" + JSONHelper.toJson(mailResult));
                                }
                            } catch (Exception e) {
                                MailSDKUtils.exceptionBi(TAG, "modifyUserdataByType updateUserdata onSuccess err:" + e);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            MailSDKUtils.exceptionBi(TAG, "modifyUserdataByType updateUserdata onError err:" + e);

                        }
                    });
                }
            });

        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "modifyUserdata err:" + e);
        }
    }

    /**
     * 清空数据库并且重新拉取
     */
    public void clearDBAndUpdate() {
        // Clears every local mail and runs a full reconciliation on the worker thread. isInited is
        // not reset, so init is not announced again.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isEnable) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "MailSDK is disable!");
                        }
                        return;
                    }
                    if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                        Map<String, Object> props = new HashMap<>();
                        MailDotManager.getInstance().dot("TAG_CLEAR_MAIL_DB_AND_UPDATE", new JSONObject(props));
                    }

                    // The clear happens first, so getMailTimes sees an empty database and uses the
                    // first-pull split.
                    dbManager.clearDB();
                    // A window of 0 means a full pull, and that pull is a blocking call on this
                    // thread.
                    getMailTimes(0);
                } catch (Exception e) {
                    MailSDKUtils.exceptionBi(TAG, "clearDBAndUpdate err:" + e);
                }
            }
        });
    }

    /**
     * 设置邮件使能
     */
    public void setEnable(final boolean enable) {
        // Posted to the worker thread, so tasks queued before it still see the old value.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The volatile write makes the new value visible to the login and timer threads.
                isEnable = enable;
                if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                    Map<String, Object> props = new HashMap<>();
                    props.put("enable", enable);
                    MailDotManager.getInstance().dot("TAG_SET_MAILSDK_ENABLE", new JSONObject(props));
                }
            }

        });
    }

    /**
     * Called on each login success. The first call after initMailSDK only marks the socket as
     * connected; later calls queue a pull of the reconnect window.
     */
    public void onWsReconnect() {
        // 网络第一次收到联通消息时，不进行拉取，只有断线后才可能有离线拉取
        if (wsConnected) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {

                        // The count goes up before the pull, so its requests carry the new "mark"
                        // suffix, such as "_1".
                        reconnectCount.getAndAdd(1);
                        if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                            Map<String, Object> props = new HashMap<>();
                            MailDotManager.getInstance().dot("TAG_MAIL_WS_RECONNECT", new JSONObject(props));
                        }
                        // A nonzero window means a partial pull, so no local rows are deleted.
                        long pullMillisecondOnReconnect = MailSDKManager.getInstance().getConfigManager().getConfig().getPullMillisecondOnReconnect();
                        getMailTimes(pullMillisecondOnReconnect);
                    } catch (Exception e) {
                        MailSDKUtils.exceptionBi(TAG, "onWsReconnect err:" + e);
                    }
                }
            });
        }

        // Set on the caller's thread after the task is queued, so the pull queued above had
        // already seen it as true.
        wsConnected = true;
    }

    /**
     * Collects online-mail trace events: push arrivals, game notifications and unread reports.
     */
    private final OnlineMailTraceCollector traceCollector = new OnlineMailTraceCollector();
    /**
     * Ids sent to the game that wait for the next unread report. Access is guarded by
     * synchronizing on this list.
     */
    private final List<String> traceNotifiedIds = new ArrayList<>();

    /**
     * 服务端通知长连接已打开：修复开关打开且已连接过时，按重连补拉
     */
    public void onWsOpen() {
        // The online-update flag may be null. The helper turns it into a yes or no before
        // deciding.
        Boolean fixDisable = MailSDKManager.getInstance().getConfigManager().getConfig().getOnlineMailUpdateFixDisable();
        // When the helper agrees, a reconnect-window pull is queued. Unlike onWsReconnect, this
        // leaves wsConnected and reconnectCount unchanged.
        if (OnlineMailUpdateHelper.shouldHandleWsOpen(OnlineMailUpdateHelper.resolveFixEnable(fixDisable), wsConnected)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    getMailTimes(MailSDKManager.getInstance().getConfigManager().getConfig().getPullMillisecondOnReconnect());
                }
            });
        }
    }

    /**
     * 在线邮件追踪：推送到达
     */
    public void onWsMailTraceArrive(String[] mailIds) {
        // Records that these pushed ids arrived.
        traceCollector.onWsArrive(mailIds);
    }

    /**
     * 在线邮件追踪：邮件更新已通知游戏
     */
    public void onWsMailTraceNotifyUnity(MailInfo[] mailList) {
        // A null array is ignored. Each element must be non-null, because its id is read.
        if (mailList == null) {
            return;
        }
        // Copies out the ids so the trace keeps only strings.
        String[] ids = new String[mailList.length];
        for (int i = 0; i < mailList.length; i++) {
            ids[i] = mailList[i].getMailId();
        }
        // Notified to the collector first, then queued for the next unread report.
        traceCollector.onMailUpdateNotify(ids);
        // Synchronised because this and the unread report can run on different threads.
        synchronized (traceNotifiedIds) {
            Collections.addAll(traceNotifiedIds, ids);
        }
    }

    /**
     * 在线邮件追踪：未读数已通知游戏，完成的记录按批上报
     */
    private void onWsMailTraceNotifyUnread() {
        // Closes the ids queued so far against this unread report and flushes the finished records
        // to BI in a batch.
        String[] ids;
        // Takes a snapshot and clears under one lock, so ids added afterwards go to the next
        // report.
        synchronized (traceNotifiedIds) {
            ids = traceNotifiedIds.toArray(new String[0]);
            traceNotifiedIds.clear();
        }
        // Marks the snapshot's ids as included in an unread report.
        traceCollector.onUnreadNotify(ids);
        // Flushes with the current time and force set to false. The Flusher sends a batch only
        // when the BI switch is on, with the dropped count next to the records.
        traceCollector.flush(System.currentTimeMillis(), false, new OnlineMailTraceCollector.Flusher() {
            @Override
            public void flush(List<OnlineMailTraceRecord> batch, int dropped) {
                if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                    JSONArray records = new JSONArray();
                    for (OnlineMailTraceRecord record : batch) {
                        records.put(record.toJson());
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("records", records);
                    map.put("dropped", dropped);
                    MailDotManager.getInstance().dot(MailDotManager.TAG_ONLINE_MAIL_TRACE, new JSONObject(map));
                }
            }
        });
    }

    /**
     * Exposes the single worker thread so other classes can queue work in the same order.
     */
    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Fetches bodies for the given mails from a CDN in parallel, waits up to five seconds, then
     * stores whatever came back. The fetched bodies are written into the shared MailInfo objects,
     * which is how callers see the results.
     */
    private void getContentFromCDN(final ArrayList<MailInfo> requestList) {
        try {
            if (MailSDKManager.getInstance().getConfigManager().getConfig().getCDNContent()) {
                return;
            }
            // A null list is reported. An empty list gives a latch of 0, so the wait returns at
            // once.
            if (requestList == null) {
                MailSDKUtils.warningBi(TAG, "getContentFromCDN requestList is null!");
                return;
            }
            if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                Map<String, Object> props = new HashMap<>();
                props.put("count", requestList.size());
                MailDotManager.getInstance().dot("TAG_GET_CONTENT_FROM_CDN", new JSONObject(props));
            }

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "getContentFromCDN start requestList.size:" + requestList.size());
            }

            // One count per mail. Example: 3 mails start the latch at 3, and each callback takes
            // it down by one.
            final CountDownLatch latch = new CountDownLatch(requestList.size());
            // Thread-safe because the OkHttp callbacks add to it from dispatcher threads.
            final CopyOnWriteArrayList<ContentPair> contentList = new CopyOnWriteArrayList<>();

            // Each request's callback holds on to its own MailInfo.
            for (final MailInfo mailInfoCopy : requestList) {
                String url;
                Request request;
                // The URL is the configured base followed by contentId, "_mail_" and appId.
                // Example: contentId c7 with appId 12 gives base + "c7_mail_12".
                if (MailSDKManager.getInstance().getConfigManager().getConfig().getConfigCDNUrlEnable()) {
                    url = String.format(MailSDKManager.getInstance().getConfigManager().getConfig().getMailContentCDNUrl() + "%s_mail_%s", mailInfoCopy.getContentId(), appId);
                    request = new Request.Builder().url(url).build();
                } else {
                    url = String.format(MailSDKManager.getInstance().getConfigManager().getConfig().getMailContentUrl() + "%s_mail_%s", mailInfoCopy.getContentId(), appId);
                    request = new Request.Builder().url(url).build();
                }

                // enqueue returns at once, and the callbacks run on OkHttp's dispatcher threads.
                MailHttpManager.getInstance().getCdnHttpClient().newCall(request).enqueue(
                        new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                MailSDKUtils.exceptionBi(TAG, "getContentFromCDN onFailure err:" + e + ", contentId:" + mailInfoCopy.getContentId() + ", mailId:" + mailInfoCopy.getMailId());
                                latch.countDown();
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                try {
                                    // Only a successful status with a body counts. Anything else
                                    // is reported, and the mail keeps its empty content.
                                    if (response.isSuccessful() && response.body() != null) {
                                        String content = response.body().string();
                                        // The in-memory copy is unzipped when the server flags it,
                                        // while the stored pair keeps the raw text below.
                                        if (mailInfoCopy.isServerGzip()) {
                                            mailInfoCopy.setContent(GzipUtils.unGzip(content));
                                        } else {
                                            mailInfoCopy.setContent(content);
                                        }
                                        // The pair holds the body as received and its gzip flag.
                                        contentList.add(new ContentPair(mailInfoCopy.getMailId(), content, mailInfoCopy.isServerGzip()));
                                    } else {
                                        MailSDKUtils.exceptionBi(TAG, "getContentFromCDN err, contentId:" + mailInfoCopy.getContentId() + ", mailId:" + mailInfoCopy.getMailId());
                                    }

                                } catch (Exception e) {
                                    MailSDKUtils.exceptionBi(TAG, "getContentFromCDN onResponse err:" + e + ", contentId:" + mailInfoCopy.getContentId() + ", mailId:" + mailInfoCopy.getMailId());
                                } finally {
                                    // In the finally block, so every response counts down once,
                                    // whatever happens above.
                                    latch.countDown();
                                    // Closing releases the connection after the body has been
                                    // read.
                                    response.close();
                                }
                            }
                        }
                );
            }

            // Waits at most five seconds for the CDN callbacks, then stores whatever arrived. A
            // callback that throws inside onResponse still counts down. Contents that land after
            // the timeout still update their MailInfo in memory but are not written to the database
            // here.
            latch.await(5, TimeUnit.SECONDS);

            // Stores only the pairs collected by the time the wait ended.
            dbManager.insertMailContent(contentList);

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "getContentFromCDN end requestList.size:" + requestList.size());
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getContentFromCDN err:" + e);
        }
    }

    /**
     * Queued on the worker thread, so earlier tasks finish first. It disables the SDK, clears
     * identity and buffers, and destroys the shared chat manager. The executor and login listener
     * are kept.
     */
    public void destroyMailSDK() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                        Map<String, Object> props = new HashMap<>();
                        MailDotManager.getInstance().dot("TAG_DESTROY_MAIL_SDK", new JSONObject(props));
                    }

                    // After this, a new initMailSDK call is needed, which sets the fields again
                    // and enables the SDK.
                    MailController.this.roleId = 0;
                    MailController.this.appId = "";
                    MailController.this.isEnable = false;
                    MailController.this.serverId = "";
                    MailController.this.allianceId = "";
                    MailController.this.allianceRank = 0;
                    MailController.this.cityLevel = 0;
                    MailController.this.lordLevel = 0;
                    MailController.this.userLanguage = "";
                    // A null timeMarks would be passed as is to the time-marks query until
                    // initMailSDK creates a new map.
                    MailController.this.timeMarks = null;
                    MailController.this.loadContentBuffer = null;
                    MailController.this.loadingMailIdBuffer = null;
                    MailController.this.loadingMailIdBuffer2 = null;
                    // Destroys the shared manager whose transport and login manager this
                    // controller registered with.
                    ChatCommonManager.getInstance().destroy();

                } catch (Exception e) {
                    MailSDKUtils.exceptionBi(TAG, "destroyMailSDK err:" + e);
                }
            }
        });
    }

    /**
     * Scope 0 means all mails, 1 means the given types and 2 means each given id that still
     * exists. Any other scope, or a null id array, gives an empty list.
     */
    public ArrayList<MailInfo> getMailListByScope(final int scope, final int[] mailType, final String[] mailIds) {
        ArrayList<MailInfo> mailList = new ArrayList<>();
        try {

            // For scope 0 and 1, the database's own list replaces the empty one created above.
            switch (scope) {
                case 0: // 全部邮件
                    mailList = dbManager.getAllMailList();
                    break;
                case 1: // 邮件类型
                    mailList = dbManager.getMailListByTypes(mailType);
                    break;
                case 2: // 指定列表
                    // A null id array with scope 2 gives an empty result.
                    if (mailIds == null) {
                        break;
                    }
                    for (String mailId : mailIds) {
                        MailInfo mail = dbManager.getMailInfoById(mailId);
                        if (mail == null) {
                            MailSDKUtils.warningBi(TAG, "getMailListByScope mail is already delete:" + mailId);
                            continue;
                        }
                        mailList.add(mail);
                    }
                    break;
            }
        } catch (Exception e) {
            // On an exception, whatever was built so far is returned: the empty list or part of
            // one.
            MailSDKUtils.exceptionBi(TAG, "getMailListByScope err:" + e);
        }
        // Never null, because the list is created before the try block.
        return mailList;
    }


    /**
     * Same scope rules as getMailListByScope, but returns ids only, for requests that need nothing
     * more.
     */
    public ArrayList<String> getMailIdListByScope(final int scope, final int[] mailType, final String[] mailIds) {
        ArrayList<String> mailList = new ArrayList<>();
        try {

            // Scope 0 and 1 read the ids directly, and scope 2 checks that each given id still
            // exists.
            switch (scope) {
                case 0: // 全部邮件
                    mailList = dbManager.getAllMailIdList();
                    break;
                case 1: // 邮件类型
                    mailList = dbManager.getMailIdListByTypes(mailType);
                    break;
                case 2: // 指定列表
                    if (mailIds == null) {
                        break;
                    }
                    for (String mailId : mailIds) {
                        MailInfo mail = dbManager.getMailInfoById(mailId);
                        if (mail == null) {
                            MailSDKUtils.warningBi(TAG, "getMailIdListByScope mail is already delete:" + mailId);
                            continue;
                        }
                        // Takes the id from the stored row, so only ids that still exist are
                        // returned.
                        mailList.add(mail.getMailId());
                    }
                    break;
            }
        } catch (Exception e) {
            MailSDKUtils.exceptionBi(TAG, "getMailIdListByScope err:" + e);
        }
        return mailList;
    }

    /**
     * 拉取邮件的更新时间
     */
    static class MailUpdateInfo {

        /**
         * The server's id for a mail that is missing locally or older than the server copy.
         */
        public String mailId;
        /**
         * Drives both the descending sort and the newer or older split in getMailTimes.
         */
        public long createTime;
        /**
         * Used only to decide whether the mail is included. Equal times are skipped.
         */
        public long updateTime;

        public MailUpdateInfo(String mailId, long createTime, long updateTime) {
            this.mailId = mailId;
            this.createTime = createTime;
            this.updateTime = updateTime;
        }
    }

    /**
     * One body to store in the database: the mail id, the body exactly as received, and whether
     * that text is gzip-compressed.
     */
    public static class ContentPair {
        /**
         * The mail the body belongs to. Mails that share a contentId each get their own pair.
         */
        public String mailId;
        /**
         * Kept as received, so a gzipped body is stored still compressed.
         */
        public String content;
        /**
         * Copied from the mail's server gzip flag, so the stored text can be unzipped when it is
         * read.
         */
        public boolean isServerGzip;

        public ContentPair(String mailId, String content, boolean isServerGzip) {
            this.mailId = mailId;
            this.content = content;
            this.isServerGzip = isServerGzip;
        }
    }

}
