/*
 * Game-facing entry point for a mail SDK, reached through one lazily created singleton that owns a
 * MailController, a ConfigManager, a notification observer and a Unity callback manager. Each
 * public static method logs its arguments when debug logging is on, then calls a package-private
 * *Impl method, which hands the call to the controller. Initialization is queued on the
 * controller's executor and runs in a fixed order: area type, dot-count reset, Unity callback
 * registration, ChatCommonManager and controller init, optional game config and extra JSON, a
 * config load that can block for up to 20 seconds, and finally mail service and data startup.
 * Other calls are not held back by this class until that queued work has finished. The volatile
 * area type is the only state written after construction, and the region checks read it.
 */
package com.dalrolio.mailsdk;

import android.app.Activity;

import com.bean.AreaType;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.common.unity.UnityFunManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.mailsdk.config.ConfigManager;
import com.dalrolio.mailsdk.controller.MailController;
import com.dalrolio.mailsdk.dot.MailDotManager;
import com.dalrolio.mailsdk.model.MailGameConfig;
import com.dalrolio.mailsdk.model.MailGameExtraInfo;
import com.dalrolio.mailsdk.util.ECKMapJsonUtil;
import com.dalrolio.mailsdk.util.MailSDKUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MailSDKManager {
    private static final String TAG = "MailSDKManager";
    private static final String GET_UNREAD_OR_UNREWARD_MAIL_COUNT_WITH_LOCK_TYPE = "UnreadOrUnrewardMailCountWithLockType";

    private final UnityFunManager mUnityManager;
    private final MailNotificationObserverImpl mObserver;
    private final MailController mController;
    private final ConfigManager mConfigManager;
    /**
     * Volatile because the executor thread writes it during init while region checks may read it
     * from any thread. It holds 0 until the queued init task has stored the caller's value.
     */
    private volatile int mAreaType;

    /**
     * Holder idiom: the JVM creates the singleton the first time getInstance touches this class,
     * and class initialization keeps that creation to a single thread.
     */
    private static class Instance {
        private static MailSDKManager instance = new MailSDKManager();
    }

    public static MailSDKManager getInstance() {
        return Instance.instance;
    }

    /**
     * The four collaborators are created once and stored in final fields, so every getter returns
     * the same instances for the life of the process.
     */
    private MailSDKManager() {
        mUnityManager = new UnityFunManager();
        mObserver = new MailNotificationObserverImpl();
        mController = new MailController();
        mConfigManager = new ConfigManager();
    }

    /**
     * roleId comes before serverId here, which is the reverse of the public initMailSDK overloads.
     * Those overloads pass the arguments by name in the right order, so anyone adding a caller
     * must watch the positions.
     */
    void initMailSDKImpl(final Activity gameActivity,
                         final String appId,
                         final String deviceId,
                         final long roleId,
                         final int serverId,
                         final String allianceId,
                         final int allianceRank,
                         final int cityLevel,
                         final int lordLevel,
                         final String userLanguage,
                         final String userExtra,
                         final String gameConfig,
                         final String gameObject,
                         final int areaType,
                         final String gameExtra){
        try {
            // The work runs asynchronously, so this method returns before any step below has run.
            // The outer catch only sees a failure to queue the task. Failures inside the task are
            // handled by the inner catch.
            mController.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The area type is stored first, so isMainlandChina and the related check
                        // answer correctly for every later step in this task, including the
                        // ChatCommonManager and controller init.
                        mAreaType = areaType;
                        //重置打点累计处理器
                        MailDotManager.getInstance().resetDotCount();

                        //注册unity callback
                        mObserver.initUnityFunCall(mUnityManager.register(gameObject));

                        // User info is built from the same arguments passed to the controller
                        // below. roleId becomes a string, and the unfilled positions get empty
                        // strings or -1.
                        UserInfo userInfo = new UserInfo(String.valueOf(roleId), "", "",
                                -1L, serverId, cityLevel,
                                userLanguage, lordLevel, allianceId, "",
                                allianceRank, userExtra);
                        // The shared chat layer is initialized before the mail controller, so the
                        // controller init that follows runs after it.
                        ChatCommonManager.getInstance().init(gameActivity, appId, deviceId, userInfo, areaType, "mail");
                        mController.initMailSDK(gameActivity.getApplicationContext(), appId, roleId,
                                String.valueOf(serverId), allianceId, allianceRank, cityLevel, lordLevel, userLanguage);

                        // The BI switch is read from whatever config the ConfigManager holds at
                        // this moment. That is before the game config below is applied and before
                        // initConfig loads the remote config.
                        if(MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                            Map<String, Object> map = new HashMap<>();
                            MailDotManager.getInstance().dot("TAG_INIT_MAIL_SDK", new JSONObject(map));
                        }

                        // A null gameConfig, or JSON that JSONHelper turns into null, leaves the
                        // current game config as it is. If parsing throws, the inner catch ends
                        // the task and the config load and service startup never run.
                        if(gameConfig != null) {
                            MailGameConfig config = JSONHelper.fromJson(gameConfig, MailGameConfig.class);
                            if(config != null) {
                                mConfigManager.setGameConfig(config);
                            }
                        }
                        // gameExtra gets the same handling. The 14-argument public overload always
                        // passes null here, so that path never sets extra info.
                        if(gameExtra != null) {
                            MailGameExtraInfo gameExtraInfo = JSONHelper.fromJson(gameExtra, MailGameExtraInfo.class);
                            if(gameExtraInfo != null) {
                                mConfigManager.setGameExtraInfo(gameExtraInfo);
                            }
                        }
                        //初始化 config数据
                        initConfig();
                        //初始化Mail SDK 基础服务
                        mController.initMailService();
                        //初始化Mail sdk 数据
                        mController.initMailData();
                    } catch (Exception e) {
                        // Any exception stops the remaining steps, but the steps that already ran
                        // stay in effect. For example, if the controller init throws, the Unity
                        // callback and ChatCommonManager are still set up.
                        MailSDKUtils.exceptionBi(TAG, "initMailSDKImpl error:" + e);
                    }
                }
            });
        } catch (Exception e) {
            // Only a failure to queue the task reaches this point. It is reported as a dot only
            // when the BI switch in the current config is on.
            if(getInstance().getConfigManager().getConfig().getBiSwitch()) {
                Map<String, Object> map = new HashMap<>();
                map.put("error", "MailSDKManager initMailSDKImpl error!" + e);
                MailDotManager.getInstance().dot("TAG_MAIL_ERROR", new JSONObject(map));
            }
        }
    }

    /**
     * 初始化 config，最多等待20秒后再检查配置
     */
    private void initConfig() {
        try {
            // A latch with count 1 turns the subscription into a blocking wait. If a consumer
            // fires before await is reached, for example because the stream emits during
            // subscribe, await returns at once. If the stream emits after 3 seconds, the thread
            // waits 3 seconds.
            final CountDownLatch latch = new CountDownLatch(1);
            mConfigManager.initConfig()
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if(SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "initConfig success");
                            }
                            if(MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                                MailDotManager.getInstance().dot("TAG_INIT_MAIL_CONFIG_SUCCESS", null);
                            }
                            // The latch is released from this success consumer or from the error
                            // consumer below, and the Boolean value is not checked. An emitted
                            // false also ends the wait. A stream that ends without emitting holds
                            // the thread for the full 20 seconds.
                            latch.countDown();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Errors are reported through exceptionBi and still release the latch,
                            // so a failed load costs no extra wait.
                            MailSDKUtils.exceptionBi(TAG, "initConfig error:" + throwable);
                            latch.countDown();
                        }
                    });
            // The boolean that await returns is ignored, so a timeout looks the same as success to
            // the code below.
            latch.await(20, TimeUnit.SECONDS);
            // checkConfig runs after a success, an error or the 20-second timeout alike. It is
            // skipped only when something above throws, for example when await is interrupted,
            // because that jumps to the catch.
            mConfigManager.checkConfig();
        } catch (Exception e) {
            // This dot is also gated by the BI switch of the config in place at the moment the
            // failure happens.
            if(getInstance().getConfigManager().getConfig().getBiSwitch()) {
                Map<String, Object> map = new HashMap<>();
                map.put("error", "MailSDKManager initConfig error!" + e);
                MailDotManager.getInstance().dot("TAG_MAIL_ERROR", new JSONObject(map));
            }
        }
    }

    public MailNotificationObserver getObserver() {
        return mObserver;
    }

    /**
     * The stored area type is compared with the enum value. Before the init task has run, the
     * field is still 0.
     */
    public boolean isMainlandChina() {
        return mAreaType == AreaType.MainlandChina.value();
    }

    // 中国大陆腾讯端 - 特殊渠道
    public boolean isMainlandChinaTencent() {
        return mAreaType == AreaType.MainlandChinaTencent.value();
    }

    public MailController getController() {
        return mController;
    }

    public ConfigManager getConfigManager() {
        return mConfigManager;
    }


    /**
     * 往服务器写邮件
     *
     * @param fromRoleId    邮件发送方的roleID
     * @param toRoleIds     发送目标列表
     * @param flags         邮件标志列表
     * @param title         邮件标题
     * @param content       邮件内容
     * @param mailType      邮件类型
     * @param userdata      客户端自定义数据
     * @param lifetime      有效时长
     * @param version       当前客户端版本
     */
    void sendMailImpl(long fromRoleId, long[] toRoleIds, String[] flags, String title, String content,
                      int mailType, String userdata, long lifetime, String version) {
        // The *Impl methods do no checks and pass the arguments to the controller unchanged. Any
        // null array or empty id reaches the controller as given.
        mController.sendMailToPlayer(fromRoleId, toRoleIds, flags, title, content, mailType, userdata, lifetime, version);
    }

    /**
     * 分页获取邮件数据，在afterTime时间之后
     *
     * @param mailTypes 需要获取的邮件类型，不能为空
     * @param afterTime 时间戳（ms）， 获取在其之后的邮件
     * @param count     一次需要获取的邮件数量
     * @param mark      channel标识
     */
    void queryMailListAfterTimeImpl(int[] mailTypes, long afterTime, int count, String mark) {
        mController.queryMailListAfterTime(mailTypes, afterTime, count, mark);
    }

    /**
     * 分页获取邮件数据，在beforeTime时间之前
     *
     * @param mailTypes  需要获取的邮件类型，不能为空
     * @param beforeTime 分页加载时间戳，更早于此
     * @param count      邮件数量
     * @param mark       channel标识
     */
    void queryMailListBeforeTimeImpl(int[] mailTypes, long beforeTime, int count, String mark) {
        mController.queryMailListBeforeTime(mailTypes, beforeTime, count, mark);
    }

    /**
     * 分页获取邮件数据，根据当前时间戳拉取
     *
     * @param mailTypes 需要获取的邮件类型，不能为空
     * @param count     邮件数量
     * @param mark      channel标识
     */
    void queryMailListBeforeTimeMarksImpl(int[] mailTypes, int count, String mark) {
        // Unlike the two queries above, no timestamp is passed in. The caller supplies only the
        // mail types, the count and the mark.
        mController.queryMailListBeforeTimeMarks(mailTypes, count, mark);
    }


    /**
     * 获取邮件详细内容数据
     *
     * @param mailId     邮件id
     * @param mailRoleId 邮件所属
     */
    void queryMailDetailInfoImpl(String mailId, long mailRoleId) {
        mController.getMailDetailInfo(mailId, mailRoleId);
    }

    /**
     * 批量获取邮件详细列表数据信息
     *
     * @param mailIds 邮件id列表
     */
    void queryMailListDetailInfoImpl(String[] mailIds) {
        mController.getMailListDetailInfo(mailIds);
    }

    /**
     * 邮件标记为已读
     *
     * @param scope     操作范围类型
     * @param mailTypes 操作邮件类型, 多选
     * @param mailIds   需要标记的邮件id列表
     */
    void markAsReadImpl(int scope, int[] mailTypes, String[] mailIds) {
        mController.markAsRead(scope, mailTypes, mailIds);
    }

    /**
     * 删除邮件
     *
     * @param scope     操作范围类型
     * @param mailTypes 操作邮件类型
     * @param mailIds   需要删除的邮件id列表
     */
    void deleteMailImpl(int scope, int[] mailTypes, String[] mailIds) {
        mController.deleteMail(scope, mailTypes, mailIds);
    }

    /**
     * 邮件锁定或者解锁
     *
     * @param mailIds  需要锁定或者解锁的邮件id列表
     * @param isUnlock 是否解锁
     */
    void lockMailImpl(String[] mailIds, boolean isUnlock) {
        mController.lockMail(mailIds, isUnlock);
    }

    /**
     * 清空原始 timeMarks
     */
    void resetTimeMarksImpl() {
        // Runs at once on the calling thread and is not queued behind the init task.
        mController.resetTimeMarks();
    }

    /**
     * 分页获取锁定邮件
     *
     * @param count 预取回来的邮件个数
     * @param mark  channel标识
     */
    void queryLockedMailListImpl(int count, String mark) {
        mController.queryLockedMailList(count, mark);
    }

    /**
     * 获取未领取奖励的邮件总数
     *
     * @param mailTypes  需要获取的邮件类型，不能为空
     * @param isUnReward 是否查询未领奖励
     * @param mark       channel标识
     */
    void queryUnRewardMailCountImpl(int[] mailTypes, boolean isUnReward, String mark) {
        mController.queryUnRewardMailCount(mailTypes, isUnReward, mark);
    }

    /**
     * 获取未领取奖励和未读邮件的总数
     *
     * @param mailTypes 需要获取的邮件类型，不能为空
     * @param mark      channel标识
     */
    void queryUnreadOrUnrewardMailCountImpl(int[] mailTypes, String mark) {
        mController.queryUnreadOrUnrewardMailCount(mailTypes, mark);
    }

    /**
     * 根据锁定类型获取未领取奖励和未读邮件的总数，参数为json，未给出lockType时为 -1
     */
    @Deprecated
    void queryUnreadOrUnrewardMailCountWithLockTypeImpl(String params) {
        // Reads a JSON object and maps it to queryUnreadOrUnrewardMailCountWithLockChannel. For
        // example, {"mailTypes":[1,2],"mark":"a","lockType":3} becomes int[]{1,2}, "a" and 3. An
        // empty object {} becomes an empty array, "" and -1.
        try {
            // Input that is not valid JSON throws here. The catch then logs it in debug builds
            // only, and no query is sent.
            JSONObject jsonObject = new JSONObject(params);
            Map<String, Object> argsMap = ECKMapJsonUtil.mapForJsonObject(jsonObject);

            List<Integer> mailTypes = new ArrayList<>();
            // The instanceof check guards the cast. A missing key, or a value that is not a list,
            // leaves the empty list in place, so an empty array is sent.
            if(argsMap != null && argsMap.containsKey("mailTypes") && (argsMap.get("mailTypes") instanceof  List)) {
                mailTypes = (List<Integer>)argsMap.get("mailTypes");
            }
            int[] mailTypesArr = new int[mailTypes.size()];
            for(int i=0; i<mailTypes.size(); i++) {
                // Each element is converted through its string form. An element whose text is not
                // a whole number, such as 1.5, makes parseInt throw, and the whole query is
                // dropped.
                mailTypesArr[i] = Integer.parseInt(mailTypes.get(i).toString());
            }

            String mark = "";
            if(argsMap != null && argsMap.containsKey("mark")) {
                // A mark value that is not a String fails this cast. The exception goes to the
                // catch, and nothing is sent.
                mark = (String)argsMap.get("mark");
            }

            int lockType = -1;
            if(argsMap != null && argsMap.containsKey("lockType")) {
                // lockType is also parsed from its string form, so a numeric or a numeric-string
                // value both work. Anything else throws and drops the query.
                lockType = Integer.parseInt(argsMap.get("lockType").toString());
            }

            mController.queryUnreadOrUnrewardMailCountWithLockChannel(mailTypesArr, mark, lockType);

        } catch (Exception e) {
            // Failures here produce no dot and no exceptionBi call. They are visible only as a
            // debug log entry.
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * 根据邮件id修改用户上传数据
     *
     * @param mailId   邮件id
     * @param userdata 自定义数据
     */
    void modifyUserdataImpl(String mailId, String userdata) {
        mController.modifyUserdata(mailId, userdata);
    }

    /**
     * 根据邮件类型批量修改用户自定义数据
     *
     * @param mailTypes 需要修改自定义数据的邮件类型，不能为空
     * @param userdata  自定义数据
     */
    void modifyUserdataByTypeImpl(int[] mailTypes, String userdata) {
        mController.modifyUserdataByType(mailTypes, userdata);
    }

    /**
     * 清除本地数据库，并全量拉取
     */
    void clearDBAndUpdateImpl() {
        mController.clearDBAndUpdate();
    }

    /**
     * SDK启用或停用
     *
     * @param enable true为开启SDK功能，false为停用SDK功能
     */
    void setEnable(boolean enable) {
        // Passes the flag straight to the controller. disableMailSDK and enableMailSDK below are
        // the only callers in this class, and they pass false and true.
        mController.setEnable(enable);
    }

    void destroyMailSDKImpl() {
        // Teardown is left to the controller. The singleton and its collaborators are not
        // replaced, so a later initMailSDK reuses the same instances.
        mController.destroyMailSDK();
    }

    /**
     * 初始化Mail sdk服务
     * @param gameActivity
     * @param appId sdk 分配appid
     * @param deviceId 唯一设备id
     * @param serverId 服务器id
     * @param roleId 用户id
     * @param allianceId    用户联盟的uid
     * @param allianceRank  用户在联盟的等级
     * @param cityLevel     用户城堡等级
     * @param lordLevel     用户领主等级
     * @param userLanguage  用户语言
     * @param userExtra     用户额外信息, {\"key\": value}的形式
     * @param gameConfig    后台配置
     * @param gameObject    unity回调对象
     * @param areaType      区域类型
     */
    public static void initMailSDK(Activity gameActivity,
                                   String appId,
                                   String deviceId,
                                   int serverId,
                                   long roleId,
                                   String allianceId,
                                   int allianceRank,
                                   int cityLevel,
                                   int lordLevel,
                                   String userLanguage,
                                   String userExtra,
                                   String gameConfig,
                                   String gameObject,
                                   int areaType) throws InterruptedException {
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "initMailSDK appId: " + appId + ", deviceId:" + deviceId + ", serverId: " + serverId +
                    ", roleId:" + roleId + ", allianceId: " + allianceId + ", allianceRank: " + allianceRank +
                    ", cityLevel: " + cityLevel + ", lordLevel:" + lordLevel + ", userLanguage: " + userLanguage +
                    ", userExtra: " + userExtra + ", gameConfig: " + gameConfig +
                    ", areaType: " + areaType + ", gameObject: " + gameObject);
        }
        // Passes null for gameExtra. With debug logging on, both this overload and the one it
        // calls log the arguments, so each init produces two log lines.
        initMailSDK(gameActivity, appId, deviceId, serverId, roleId, allianceId,
                allianceRank, cityLevel, lordLevel, userLanguage, userExtra, gameConfig, gameObject, areaType, null);
    }

    public static void initMailSDK(Activity gameActivity,
                                   String appId,
                                   String deviceId,
                                   int serverId,
                                   long roleId,
                                   String allianceId,
                                   int allianceRank,
                                   int cityLevel,
                                   int lordLevel,
                                   String userLanguage,
                                   String userExtra,
                                   String gameConfig,
                                   String gameObject,
                                   int areaType,
                                   String gameExtra) throws InterruptedException {
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "initMailSDK appId: " + appId + ", deviceId:" + deviceId + ", serverId: " + serverId +
                    ", roleId:" + roleId + ", allianceId: " + allianceId + ", allianceRank: " + allianceRank +
                    ", cityLevel: " + cityLevel + ", lordLevel:" + lordLevel + ", userLanguage: " + userLanguage +
                    ", userExtra: " + userExtra + ", gameConfig: " + gameConfig +
                    ", areaType: " + areaType + ", gameObject: " + gameObject + ", gameExtra: " + gameExtra);
        }
        // Returns as soon as the init task is queued. Calls made right after this can reach the
        // controller before initialization has finished.
        MailSDKManager.getInstance().initMailSDKImpl(gameActivity, appId, deviceId, roleId, serverId, allianceId,
                allianceRank, cityLevel, lordLevel, userLanguage, userExtra, gameConfig, gameObject, areaType, gameExtra);
    }

    /**
     * 往服务器写邮件
     *
     * @param fromRoleId    邮件发送方的roleID
     * @param toRoleIds     发送目标列表
     * @param flags         邮件标志列表
     * @param title         邮件标题
     * @param content       邮件内容
     * @param mailType      邮件类型
     * @param userdata      客户端自定义数据
     * @param lifetime      有效时长
     * @param version       当前客户端版本
     */
    public static void sendMail(long fromRoleId, long[] toRoleIds, String[] flags, String title, String content,
                                int mailType, String userdata, long lifetime, String version) {
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendMail fromRoleId: " + fromRoleId + ", toRoleIds: " + Arrays.toString(toRoleIds) +
                    ", flags" + Arrays.toString(flags) + ", title: " + title + ", content: " + content
                    + ", mailType: " + mailType +", userdata: " + userdata + ", lifetime: " + lifetime + ", version: " + version );
        }
        // Logging uses Arrays.toString, which prints "null" for null arrays, so the log line
        // itself never fails on null recipients or flags.
        MailSDKManager.getInstance().sendMailImpl(fromRoleId, toRoleIds, flags, title, content,
                mailType, userdata, lifetime, version);

    }

    /**
     * 分页获取邮件数据，在afterTime时间之后
     *
     * @param mailTypes 需要获取的邮件类型，不能为空
     * @param afterTime 时间戳（ms）， 获取在其之后的邮件
     * @param count     一次需要获取的邮件数量
     * @param mark      channel标识
     */
    public static void queryMailListAfterTime(int[] mailTypes, long afterTime, int count, String mark) {
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryMailListAfterTime mailTypes: " + Arrays.toString(mailTypes) +
                    ", afterTime: " + afterTime + ", count:" + count + ", mark: " + mark);
        }
        // afterTime is in milliseconds, as the Javadoc states. It is forwarded unchanged together
        // with count and mark.
        MailSDKManager.getInstance().queryMailListAfterTimeImpl(mailTypes, afterTime, count, mark);
    }

    /**
     * 分页获取邮件数据，在beforeTime时间之前
     *
     * @param mailTypes  需要获取的邮件类型，不能为空
     * @param beforeTime 时间戳（ms）， 获取在其之前的邮件
     * @param count      一次需要获取的邮件数量
     * @param mark       channel标识
     */
    public static void queryMailListBeforeTime(int[] mailTypes, long beforeTime, int count, String mark) {
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryMailListBeforeTime mailTypes: " + Arrays.toString(mailTypes) +
                    ", beforeTime: " + beforeTime + ", count:" + count + ", mark: " + mark);
        }
        MailSDKManager.getInstance().queryMailListBeforeTimeImpl(mailTypes, beforeTime, count, mark);
    }

    /**
     * 分页获取邮件数据，根据当前时间戳拉取
     *
     * @param mailTypes 需要获取的邮件类型，不能为空
     * @param count     邮件数量
     * @param mark      channel标识
     */
    public static void queryMailListBeforeTimeMarks(int[] mailTypes, int count, String mark) {
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryMailListBeforeTimeMarks mailTypes: " + Arrays.toString(mailTypes) + ", count: " + count + ", mark: " + mark);
        }
        // Logs the content CDN url from the current config. If this is called before init, that is
        // the url from the config as it stood before loading.
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "content CDN url = " + MailSDKManager.getInstance().getConfigManager().getConfig().getMailContentCDNUrl());
        }
        MailSDKManager.getInstance().queryMailListBeforeTimeMarksImpl(mailTypes, count, mark);
    }

    /**
     * 获取邮件详细内容数据
     *
     * @param mailId     邮件id
     * @param mailRoleId 邮件所属
     */
    public static void queryMailDetailInfo(String mailId, long mailRoleId) {
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryMailDetailInfo mailId: " + mailId + " mailRoleId: " + mailRoleId);
        }
        MailSDKManager.getInstance().queryMailDetailInfoImpl(mailId, mailRoleId);
    }

    /**
     * 批量获取邮件详细列表数据信息
     *
     * @param mailIds 邮件id列表
     */
    public static void queryMailListDetailInfo(String[] mailIds) {
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryMailDetailInfo mailIds: " + Arrays.toString(mailIds));
        }
        // The log tag reads queryMailDetailInfo even though this is the batch method, so search
        // for that text when tracing batch calls in logs.
        MailSDKManager.getInstance().queryMailListDetailInfoImpl(mailIds);
    }

    /**
     * 邮件标记为已读
     *
     * @param scope     操作范围类型
     * @param mailTypes 操作邮件类型，多选
     * @param mailIds   需要标记的邮件id列表
     */
    public static void markAsRead(int scope, int[] mailTypes, String[] mailIds) {
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "markAsRead scope: " + scope + ", mailTypes: " + Arrays.toString(mailTypes) +
                    ", mailIds: " + Arrays.toString(mailIds));
        }
        // scope, mailTypes and mailIds are forwarded together. How they combine is decided by the
        // controller, not here.
        MailSDKManager.getInstance().markAsReadImpl(scope, mailTypes, mailIds);
    }

    /**
     * 删除邮件
     *
     * @param scope     操作范围类型
     * @param mailTypes 操作邮件类型
     * @param mailIds   需要删除的邮件id列表
     */
    public static void deleteMail(int scope, int[] mailTypes, String[] mailIds) {
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "deleteMail scope: " + scope + ", mailType: " + Arrays.toString(mailTypes) +
                    ", mailId" + Arrays.toString(mailIds));
        }
        MailSDKManager.getInstance().deleteMailImpl(scope, mailTypes, mailIds);
    }

    /**
     * 邮件锁定或者解锁
     *
     * @param mailIds  需要锁定或者解锁的邮件id列表
     * @param isUnlock 是否解锁
     */
    public static void lockMail(String[] mailIds, boolean isUnlock) {
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "lockMail mailIds: " + Arrays.toString(mailIds) + ", isUnlock: " + isUnlock);
        }
        // isUnlock true asks to unlock the mails and false asks to lock them. The single call
        // covers both directions.
        MailSDKManager.getInstance().lockMailImpl(mailIds, isUnlock);
    }

    /**
     * 分页获取锁定邮件
     *
     * @param count 预取回来的邮件个数
     * @param mark  channel标识
     */
    public static void queryLockedMailList(int count, String mark) {
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryLockedMailList count:" + count + ",mark = " + mark);
        }
        MailSDKManager.getInstance().queryLockedMailListImpl(count, mark);
    }

    /**
     * 重置时间戳
     */
    public static void resetTimeMarks() {
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "resetTimeMarks");
        }
        // Runs immediately on the calling thread, just like the Impl method it calls.
        MailSDKManager.getInstance().resetTimeMarksImpl();
    }

    /**
     * 获取未领取奖励的邮件总数
     *
     * @param mailTypes  需要获取的邮件类型，不能为空
     * @param isUnReward 是否查询未领奖励
     * @param mark       channel标识
     */
    public static void queryUnRewardMailCount(int[] mailTypes, boolean isUnReward, String mark) {
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryUnRewardMailCount mailTypes：" + Arrays.toString(mailTypes) + ", isUnReward:" + isUnReward + ", mark:" + mark);
        }
        // isUnReward is forwarded as given. Per the Javadoc, it chooses whether unrewarded mails
        // are counted.
        MailSDKManager.getInstance().queryUnRewardMailCountImpl(mailTypes, isUnReward, mark);
    }

    /**
     * 获取未领取奖励和未读邮件的总数
     *
     * @param mailTypes 需要获取的邮件类型，不能为空
     * @param mark      channel标识
     */
    public static void queryUnreadOrUnrewardMailCount(int[] mailTypes, String mark) {
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryUnreadOrUnrewardMailCount mailTypes：" + Arrays.toString(mailTypes) +
                    ",   mark:" + mark);
        }
        MailSDKManager.getInstance().queryUnreadOrUnrewardMailCountImpl(mailTypes, mark);
    }

    /**
     * 根据邮件id修改用户上传数据
     *
     * @param mailId   邮件id
     * @param userdata 自定义数据
     */
    public static void modifyUserdata(String mailId, String userdata) {
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "modifyUserdata mailId:" + mailId + ", userdata: " + userdata);
        }
        MailSDKManager.getInstance().modifyUserdataImpl(mailId, userdata);
    }


    /**
     * 根据邮件类型批量修改用户自定义数据
     *
     * @param mailTypes 需要修改自定义数据的邮件类型，不能为空
     * @param userdata  自定义数据
     */
    public static void modifyUserdataByType(int[] mailTypes, String userdata) {
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "modifyUserdataByType mailTypes:" + Arrays.toString(mailTypes) + ", userdata: " + userdata);
        }
        // Per the Javadoc, mailTypes should not be empty. That is not checked here, and an empty
        // array reaches the controller as it is.
        MailSDKManager.getInstance().modifyUserdataByTypeImpl(mailTypes, userdata);
    }

    /**
     * 清除本地数据库，并全量拉取
     */
    public static void clearDBAndUpdate() {
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "clearDBAndUpdate");
        }
        // Delegates to the controller, which per the Javadoc clears the local database and then
        // does a full pull.
        MailSDKManager.getInstance().clearDBAndUpdateImpl();
    }

    /**
     * SDK停用
     */
    public static void disableMailSDK() {
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "disableMailSDK");
        }
        // Disabling goes through the same setEnable path as enabling. Only the flag differs.
        MailSDKManager.getInstance().setEnable(false);
    }

    /**
     * SDK开启
     */
    public static void enableMailSDK() {
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "enableMailSDK");
        }
        MailSDKManager.getInstance().setEnable(true);
    }

    /**
     * 设置客户端版本号
     * @param version
     */
    public static void setClientVersion(String version) {
        // These two setters write straight to ChatCommonManager. They skip the mail controller and
        // the debug logging that the other entry points do.
        ChatCommonManager.getInstance().setClientVersion(version);
    }

    /**
     * 设置账号等级信息
     * @param accountLevel
     */
    public static void setAccountLevel(String accountLevel) {
        ChatCommonManager.getInstance().setAccountLevel(accountLevel);
    }

    /**
     * SDK销毁回收资源
     */
    public static void destroyMailSDK() {
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "destroyMailSDK");
        }
        // Does no work of its own beyond the optional log line. All resource release happens in
        // the controller.
        MailSDKManager.getInstance().destroyMailSDKImpl();
    }

    /**
     * 游戏调用Mail Sdk接口，目前只输出日志
     * @param methodName 方法名称
     * @param paramStr 参数字符串
     */
    public static void gameCallChat(String methodName , String paramStr) {
        // Nothing is forwarded anywhere. With debug logging off, this method has no effect.
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "methodName: " + methodName + ", paramStr = " + paramStr);
        }
    }
}
