/*
 * Manages the chat UI's downloadable resources: the skin pack, the language file, the job-title
 * file, the special-effects config and the expression-management config. init loads the local
 * copies of skin, language and job title, then checkUpdate fetches the remote UI config and hands
 * each resource's url, version and md5 to DynamicResourceManager. When a download reports success,
 * the matching manager reloads. Volatile flags let the check methods skip a resource that is
 * already loaded. With the hot-update switch on, loadSkin does nothing, and the effects and
 * expression downloads wait until notifyHistoryMessagesReady has run, then start once per
 * successful trigger. Callbacks run on the IO scheduler or the main thread, depending on the
 * disk-read switch.
 */
package com.dalrolio.ecg.chatui.dynamic;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.config.model.ChatUIConfig;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.dynamic.metrics.DynamicResourceMetrics;
import com.dalrolio.ecg.chatui.dynamic.model.ExpressionManagementConfig;
import com.dalrolio.ecg.chatui.dynamic.model.SpecialEffectsResourceConfig;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.emoji.ExpressionResourceManager;
import com.dalrolio.ecg.chatui.image.giffactory.GifCacheManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import skin.support.SkinCompatManager;
import skin.support.app.SkinAppCompatViewInflater;
import skin.support.constraint.app.SkinConstraintViewInflater;

public class DynamicUIManager   {
    /**
     * These public names are the resource keys passed to DynamicResourceVersion and to
     * getLocalDynamicResourceFile, so the same key is used for the download and for the later
     * lookup of the local file.
     */
    public static final String SKIN = "skins";
    public static final String LANGUAGE = "languages";
    public static final String SKIN_CONFIG = "skinsConfig";
    public static final String JOBTITLE = "jobTitle";
    public static final String EXPRESSION_MANAGEMENT_CONFIG = "expressionManagementConfig";
    private static final String TAG = "DynamicUIManager";

    /**
     * Skin name handed to SkinCompatManager.loadSkin together with the SkinCustomLoader strategy
     * that loadSkin registers.
     */
    private static final String SKIN_NAME = "com.dalrolio.ecg.chatui.skin";
    /**
     * retry(3) resubscribes up to three times after an error, so there are at most four attempts.
     * For example, four failures in a row reach onErrorReturnItem, which emits false (or an empty
     * path) instead of an error.
     */
    private static final int RETRY_COUNT = 3;
    /**
     * Set only at the end of loadSkin. Because loadSkin returns early while the hot-update switch
     * is on, this stays false in that mode, and every checkInit call then runs init again.
     */
    private volatile boolean mSkinInit;
    private volatile boolean mLanguageInit;
    private volatile boolean mJobTitleInit;
    /** 专属特效动画预加载用：调度成功后只触发一次，失败时重置 */
    private final AtomicBoolean mSpecialEffectsPreloadScheduled = new AtomicBoolean(false);
    /** 首屏结束后由 notifyHistoryMessagesReady() 置 true */
    private final AtomicBoolean mHistoryMessagesReady = new AtomicBoolean(false);
    /** HotUpdateResourceOptEnable 下最近一次 uiConfig，历史就绪后再补调度 */
    private volatile ChatUIConfig mPendingHotUpdateConfig;

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * creates the singleton once without explicit locking.
     */
    private static class InstanceHolder {
        public static final DynamicUIManager instance = new DynamicUIManager();
    }

    public static DynamicUIManager getInstance() {
        return DynamicUIManager.InstanceHolder.instance;
    }

    private DynamicUIManager() {
    }

    /**
     * 外部调用，检查是否初始化皮肤，其他情况还是走{@link #init(Context)}
     */
    public void checkInit(Context context) {
        // Only the skin flag is tested here. If the skin is loaded but the language is not, this
        // call does nothing, and checkLanguageInit has to be used instead.
        if (!mSkinInit) {
            init(context);
        }
    }

    /**
     * 各种动态Config,initConfig后再调用
     */
    public void init(Context context) {
        // With the disk-read switch on, the three local loads run on an IO thread. andThen starts
        // checkUpdate only after they complete, so the local files are read before any update can
        // replace them. Completion or failure is logged on the main thread.
        if (SwitchManager.get().isDiskReadViolationOptEnable()) {
            Completable.fromAction(() -> {
                if (!mSkinInit) {
                    loadSkin(context);
                }

                if (!mLanguageInit) {
                    loadLanguage(context);
                }

                if (!mJobTitleInit) {
                    loadJobTitle(context);
                }
            }).subscribeOn(Schedulers.io())
                    .andThen(Completable.fromAction(() -> {
                        checkUpdate();//initConfig 后需要检查资源更新，优先初始化资源，防止重复加载
                    }).subscribeOn(Schedulers.io()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> {
                                SDKLog.d(TAG, "DynamicUIManager test 资源初始化和更新检查完成");
                            },
                            e -> {
                                SDKLog.e(TAG, "DynamicUIManager test 资源初始化或检查更新失败", e);
                            });
        } else {
            // With the switch off, the loads and the update check all run on the caller's thread.
            if (!mSkinInit) {
                loadSkin(context);
            }

            if (!mLanguageInit) {
                loadLanguage(context);
            }

            if (!mJobTitleInit) {
                loadJobTitle(context);
            }

            checkUpdate();//initConfig 后需要检查资源更新，优先初始化资源，防止重复加载
        }
    }

    public void checkSkinInit(Context context) {
        if (!mSkinInit) {
            loadSkin(context);
        }
    }

    public void checkLanguageInit(Context context) {
        if (!mLanguageInit) {
            loadLanguage(context);
        }
    }

    public void checkJobTitleInit(Context context) {
        if (!mJobTitleInit) {
            loadJobTitle(context);
        }
    }

    /**
     * 外部调用,按当前用户的语言重新刷新语言
     */
    public void update() {
        // A missing user gives a null language, which is passed to LanguageManager unchanged.
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        String userLanguage = userInfo == null ? null : userInfo.getUserLanguage();

        Context context = ChatCommonManager.getInstance().getContext();
        // Reads the same local language file as loadLanguage, but calls changeLanguage instead of
        // initLanguage and leaves mLanguageInit untouched.
        String dynamicLanguageFile = getDynamicLanguageFile(context, DynamicUIManager.LANGUAGE);
        LanguageManager.getInstance().changeLanguage(context, userLanguage, dynamicLanguageFile);
    }

    /**
     * 比对线上最新版本号，如果版本号不相同,则重新下载
     */
    private void checkUpdate() {
        String appId = ChatCommonManager.getInstance().getAppId();
        String uid = UserManager.getInstance().getCurrentUserId();
        // Without an app id or a current uid nothing is fetched, and the
        // notifyHistoryMessagesReady fallback to this method also ends here.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(uid)) {
            return;
        }

        // The emitted Boolean is not inspected. After initConfig emits, the UI config is read back
        // from the config manager, and a null config skips every resource check.
        ChatApiManager.getInstance().getConfigManager().initConfig()
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d("FZQ", "initConfig success, checkUpdate");
                        }
                        ChatUIConfig uiConfig = ChatApiManager.getInstance().getConfigManager().getUIConfig();
                        if (uiConfig != null) {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "checkUpdate uiConfig: " + uiConfig);
                            }
                            // On the hot-update path, the config is remembered, the effects update
                            // is attempted (it is deferred if history is not ready), and the skin
                            // uses the skin-pack fields. Language is checked on both paths, and
                            // the job title only when the CDN switch is on.
                            if (SwitchManager.get().isHotUpdateResourceOptEnable()) {
                                HotUpdateNativeMemLog.log(
                                        TAG,
                                        "checkUpdate hit hot update path, uiVersion=" + uiConfig.getUiVersion() +
                                                ", effectsVersion=" + uiConfig.getSpecialEffectsConfigVersion() +
                                                ", expressionVersion=" + uiConfig.getExpressionManagementConfigVersion()
                                );
                                // Stored before the scheduling attempt so that a later
                                // notifyHistoryMessagesReady can schedule with this same config
                                // instead of fetching again.
                                mPendingHotUpdateConfig = uiConfig;
                                tryScheduleSpecialEffectsUpdate(uiConfig, "checkUpdate");
                                checkSkinUpdateNew(uiConfig);
                            } else {
                                checkSkinUpdate(uiConfig);
                            }
                            checkLanguageUpdate(uiConfig);
                            if (SwitchManager.get().isCdnResourceEnable()) {
                                checkJobTitleUpdate(uiConfig);
                            }
                        }
                    }
                });
    }

    /**
     * Skin update on the non-hot-update path, driven by the uiUrl, uiVersion and uiMd5 fields.
     */
    private void checkSkinUpdate(ChatUIConfig uiConfig) {
        Context context = ChatCommonManager.getInstance().getContext();
        String uid = UserManager.getInstance().getCurrentUserId();
        if (context == null || TextUtils.isEmpty(uid)) {
            return;
        }
        // The skin version carries the uid, while language and job title use the constructor
        // without one.
        DynamicResourceVersion resVersion = new DynamicResourceVersion(SKIN, uid, uiConfig.getUiUrl(), uiConfig.getUiVersion(), uiConfig.getUiMd5());
        // The IO scheduler keeps the reload's disk reads off the main thread when the disk-read
        // switch is on; otherwise the result is handled on the main thread.
        Scheduler scheduler = SwitchManager.get().isDiskReadViolationOptEnable() ? Schedulers.io() : AndroidSchedulers.mainThread();
        DynamicResourceManager.getInstance().checkUpdate(context, resVersion)
                .retry(RETRY_COUNT)
                .onErrorReturnItem(false)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean resUpdate) throws Exception {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "checkSkinUpdate : " + (resUpdate == null ? false : resUpdate.booleanValue()));
                        }

                        // Only true reloads. False, null, or an error turned into false by
                        // onErrorReturnItem keeps the current skin.
                        if (resUpdate != null && resUpdate.booleanValue()) {//更新成功才重新加载皮肤
                            if (SwitchManager.get().isAndroidGifViewPlanBEnable()) {
                                // Cached GIFs are cleared before the new skin loads when the GIF
                                // plan-B switch is on.
                                GifCacheManager.clearAllCaches(context);
                            }
                            loadSkin(context);
                        }
                    }
                });
    }

    /**
     * Same flow as checkSkinUpdate, but it reads the skin-pack url, version and md5 and records
     * load metrics around the download.
     */
    private void checkSkinUpdateNew(ChatUIConfig uiConfig) {
        Context context = ChatCommonManager.getInstance().getContext();
        String uid = UserManager.getInstance().getCurrentUserId();
        if (context == null || TextUtils.isEmpty(uid)) {
            return;
        }
        DynamicResourceVersion resVersion = new DynamicResourceVersion(SKIN, uid, uiConfig.getSkinPackUrl(), uiConfig.getSkinPackVersion(), uiConfig.getSkinPackMd5());
        // The matching end record is written by recordCheckUpdateLoadEnd inside the callback.
        DynamicResourceMetrics.recordLoadStart(SKIN, "skin");
        Scheduler scheduler = SwitchManager.get().isDiskReadViolationOptEnable() ? Schedulers.io() : AndroidSchedulers.mainThread();
        DynamicResourceManager.getInstance().checkUpdate(context, resVersion)
                .retry(RETRY_COUNT)
                .onErrorReturnItem(false)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean resUpdate) throws Exception {
                        // Boolean.TRUE.equals treats a null result as false without unboxing.
                        boolean downloadSuccess = Boolean.TRUE.equals(resUpdate);
                        recordCheckUpdateLoadEnd(context, resVersion, SKIN, "skin", downloadSuccess);
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "checkSkinUpdate  New: " + downloadSuccess);
                        }

                        if (downloadSuccess) {//更新成功才重新加载皮肤
                            if (SwitchManager.get().isAndroidGifViewPlanBEnable()) {
                                GifCacheManager.clearAllCaches(context);
                            }
                            loadSkin(context);
                        }
                    }
                });
    }

    /**
     * 历史消息已渲染后调用，再执行热更新。
     */
    public void notifyHistoryMessagesReady() {
        // A no-op when the hot-update switch is off, since only that path defers work until
        // history is ready.
        if (!SwitchManager.get().isHotUpdateResourceOptEnable()) {
            return;
        }
        // changed is false on repeat calls. The flag is never reset, so once it is set, every
        // later checkUpdate schedules without waiting.
        boolean changed = mHistoryMessagesReady.compareAndSet(false, true);
        SDKLog.d(TAG, HotUpdateLog.flow("notifyHistoryMessagesReady, changed=" + changed
                + ", hasPendingConfig=" + (mPendingHotUpdateConfig != null)));

        // The volatile field is read once, so the null check and the call use the same config.
        ChatUIConfig ui = mPendingHotUpdateConfig;
        if (ui != null) {
            tryScheduleSpecialEffectsUpdate(ui, "history_ready");
        } else {
            // If no config has been stored yet, checkUpdate is run. Its hot-update branch now
            // finds history ready and schedules directly.
            checkUpdate();
        }
    }

    /**
     * Two gates apply: history must be ready, and a compare-and-set lets only the first caller
     * past that gate start the downloads. For example, if both checkUpdate and history_ready
     * arrive after history is ready, the second one logs a skip.
     */
    private void tryScheduleSpecialEffectsUpdate(@NonNull ChatUIConfig uiConfig, @NonNull String source) {
        if (uiConfig == null) {
            return;
        }
        // Deferring leaves mSpecialEffectsPreloadScheduled false, so the later history_ready call
        // can still pass the second gate.
        if (!mHistoryMessagesReady.get()) {
            SDKLog.d(TAG, HotUpdateLog.flow("defer special effects update until history ready, source=" + source));
            HotUpdateNativeMemLog.log(TAG, "defer special effects update, source=" + source + ", historyReady=false");
            DynamicResourceMetrics.recordPipeline(
                    "wait_history",
                    "热更已暂缓：等待历史消息就绪后再下载表情/特效资源，source=" + source,
                    null,
                    "animation",
                    false,
                    "wait_history");
            return;
        }
        // compareAndSet succeeds only when the flag is false, and it sets the flag to true in the
        // same atomic step.
        if (!mSpecialEffectsPreloadScheduled.compareAndSet(false, true)) {
            SDKLog.d(TAG, HotUpdateLog.flow("skip special effects update, already scheduled, source=" + source));
            HotUpdateNativeMemLog.log(TAG, "skip special effects update, already scheduled, source=" + source);
            return;
        }
        SDKLog.d(TAG, HotUpdateLog.flow("start special effects update after history ready, source=" + source));
        HotUpdateNativeMemLog.log(TAG, "schedule special effects update, source=" + source);
        DynamicResourceMetrics.recordPipeline(
                "hot_update_start",
                "历史消息已就绪，开始热更：下载表情管理配置与特效/表情资源包，source=" + source,
                null,
                "animation",
                true,
                null);
        // Both check methods start their own asynchronous chains and return, so this Completable
        // finishes once the effects-config and expression-config downloads have been started. The
        // two downloads then proceed independently.
        Completable.fromAction(() -> {
                    checkSpecialEffectsConfigFile(uiConfig);
                    checkExpressionManagementConfigFile(uiConfig);
                })
                .subscribeOn(Schedulers.io())
                .subscribe(
                        () -> {},
                        e -> {
                            // Resetting the flag lets a later checkUpdate or history_ready call
                            // try the scheduling again.
                            mSpecialEffectsPreloadScheduled.set(false);
                            SDKLog.w(TAG, HotUpdateLog.flow("special effects update trigger failed, source=" + source), e);
                        });
    }

    /**
     * 下载特效动画配置文件（后台线程执行）
     */
    private void checkSpecialEffectsConfigFile(@NonNull ChatUIConfig uiConfig) {
        // Without a context or uid, the method returns before any metric is recorded.
        Context context = ChatCommonManager.getInstance().getContext();
        String uid = UserManager.getInstance().getCurrentUserId();
        if (context == null || TextUtils.isEmpty(uid)) {
            return;
        }

        // The effects config is keyed by SKIN_CONFIG with the current uid, and uses the
        // specialEffectsConfig url, version and md5.
        DynamicResourceVersion resVersion = new DynamicResourceVersion(SKIN_CONFIG, uid,
                uiConfig.getSpecialEffectsConfigUrl(), uiConfig.getSpecialEffectsConfigVersion(),
                uiConfig.getSpecialEffectsConfigMd5());

        SDKLog.d(TAG, HotUpdateLog.cfg("checkSpecialEffectsConfigFile start, version="
                + resVersion.getVersion() + ", md5=" + resVersion.getMd5()
                + ", url=" + resVersion.getUrl()));
        HotUpdateNativeMemLog.log(TAG, "checkSpecialEffectsConfigFile start, version=" + resVersion.getVersion() + ", md5=" + resVersion.getMd5());
        // Paired with a recordLoadEnd in onSuccess or onError below.
        DynamicResourceMetrics.recordLoadStart(SKIN_CONFIG, "expression_config");

        // After the retries, an error becomes an empty path, so a failed download reaches
        // onSuccess with "" and is counted as a failure there.
        DynamicResourceManager.getInstance().checkUpdateWithFilePath(context, resVersion)
                .retry(RETRY_COUNT)
                .onErrorReturnItem("")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(String filePath) {
                        // A non-empty path means the config file is on disk and can be parsed.
                        boolean success = !TextUtils.isEmpty(filePath);
                        DynamicResourceMetrics.recordLoadEnd(SKIN_CONFIG, "expression_config", success, success ? null : "config_download_failed");
                        if (success) {
                            SDKLog.d(TAG, HotUpdateLog.cfg("specialEffectsConfig ready, localPath=" + filePath));
                            // Parse errors are caught and logged. The resource batch is then not
                            // started, and the failure does not leave this observer.
                            try {
                                parseSpecialEffectsConfigFile(filePath, uiConfig);
                            } catch (Exception e) {
                                SDKLog.e(TAG, HotUpdateLog.cfg("parseSpecialEffectsConfigFile error"), e);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DynamicResourceMetrics.recordLoadEnd(SKIN_CONFIG, "expression_config", false, e != null ? e.getMessage() : "unknown_error");
                        SDKLog.e(TAG, HotUpdateLog.cfg("checkSpecialEffectsConfigFile failed"), e);
                    }
                });
    }

    /**
     * 解析效果配置文件并下载效果资源包（后台线程执行）
     */
    private void parseSpecialEffectsConfigFile(String filePath, @NonNull ChatUIConfig uiConfig) {
        Context context = ChatCommonManager.getInstance().getContext();
        String uid = UserManager.getInstance().getCurrentUserId();
        if (context == null || TextUtils.isEmpty(uid)) {
            return;
        }

        // parseJsonFromFile may yield null. The base URLs are set only on a non-null result, and
        // the batch check below is called with whatever was parsed.
        SpecialEffectsResourceConfig config = JSONHelper.parseJsonFromFile(filePath, SpecialEffectsResourceConfig.class);

        if (config != null && uiConfig != null) {
            // The base URLs are taken from the remote UI config and written onto the parsed config
            // before the batch download uses it.
            config.setAnimationBaseUrl(uiConfig.getSpecialEffectsBaseUrl());
            config.setExpressionBaseUrl(uiConfig.getExpressionEffectsBaseUrl());
            SDKLog.d(TAG, HotUpdateLog.cfg("parseSpecialEffectsConfigFile success"
                    + ", animationCount=" + (config.getAnimationResources() == null ? 0 : config.getAnimationResources().size())
                    + ", expressionCount=" + (config.getExpressionResources() == null ? 0 : config.getExpressionResources().size())
                    + ", animationBaseUrl=" + config.getAnimationBaseUrl()
                    + ", expressionBaseUrl=" + config.getExpressionBaseUrl()
                    + ", expressionDownloadBaseUrl=" + config.getExpressionDownloadBaseUrl()
                    + ", expressionDownloadBaseUrlType=" + config.getExpressionDownloadBaseUrlType()));
        } else {
            SDKLog.w(TAG, HotUpdateLog.cfg("parseSpecialEffectsConfigFile result empty, filePath=" + filePath));
        }

        // Chooses where the batch result is handled, by the same disk-read switch as the other
        // update checks.
        Scheduler scheduler = SwitchManager.get().isDiskReadViolationOptEnable() ? Schedulers.io() : AndroidSchedulers.mainThread();
        DynamicResourceMetrics.recordLoadStart("special_effects_batch", "animation");
        // There is no subscribeOn here, so the batch is subscribed on the current thread, which is
        // the IO thread that delivered the config path.
        DynamicResourceManager.getInstance()
                .checkUpdateSpecialEffectsResources(context, config, uid)
                .retry(RETRY_COUNT)
                .onErrorReturnItem(false)
                .observeOn(scheduler)
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        // A null result counts as failure.
                        boolean success = Boolean.TRUE.equals(aBoolean);
                        DynamicResourceMetrics.recordLoadEnd(
                                "special_effects_batch",
                                "animation",
                                success,
                                success ? null : "batch_update_failed"
                        );
                        SDKLog.d(TAG, HotUpdateLog.res("special effects resources update finished, success=" + aBoolean));
                        HotUpdateNativeMemLog.log(
                                TAG,
                                "special effects update finished, success=" + aBoolean +
                                        ", triggerReinstall=" + (success || SwitchManager.get().isDynamicExpressionDisplayFixEnable())
                        );
                        DynamicResourceMetrics.recordPipeline(
                                "batch_end",
                                success ? "特效/表情资源批量更新成功，准备刷新表情面板" : "特效/表情资源批量未全部成功（可能部分已落盘），仍尝试刷新表情面板",
                                "special_effects_batch",
                                "animation",
                                success,
                                success ? null : "batch_update_failed");
                        // The emoji panel is reinstalled after a full success. With the
                        // display-fix switch on, it is also reinstalled after a partial failure,
                        // so that any files already written can be used.
                        if (success || SwitchManager.get().isDynamicExpressionDisplayFixEnable()) {
                            DynamicResourceMetrics.recordPipeline(
                                    "emoji_reinstall",
                                    "触发表情面板 reinstall，应用本地资源路径",
                                    "emoji_panel",
                                    "emoji",
                                    true,
                                    null);
                            EmojiManager.getInstance().reinstall();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DynamicResourceMetrics.recordLoadEnd(
                                "special_effects_batch",
                                "animation",
                                false,
                                e != null ? e.getMessage() : "unknown_error"
                        );
                        SDKLog.e(TAG, HotUpdateLog.res("special effects resources update failed"), e);
                        // When the switch is off, an error leaves the emoji panel as it was.
                        if (SwitchManager.get().isDynamicExpressionDisplayFixEnable()) {
                            DynamicResourceMetrics.recordPipeline(
                                    "emoji_reinstall",
                                    "批量更新异常后仍刷新表情面板，尽量使用已落盘资源",
                                    "emoji_panel",
                                    "emoji",
                                    false,
                                    e != null ? e.getMessage() : "unknown_error");
                            EmojiManager.getInstance().reinstall();
                        }
                    }
                });
    }

    /**
     * 下载表情管理配置（后台线程执行）
     */
    private void checkExpressionManagementConfigFile(@NonNull ChatUIConfig uiConfig) {
        Context context = ChatCommonManager.getInstance().getContext();
        String uid = UserManager.getInstance().getCurrentUserId();
        // An empty config URL skips the expression config entirely, with no metrics recorded.
        if (context == null || TextUtils.isEmpty(uid) || uiConfig == null
                || TextUtils.isEmpty(uiConfig.getExpressionManagementConfigUrl())) {
            return;
        }

        DynamicResourceVersion resVersion = new DynamicResourceVersion(
                EXPRESSION_MANAGEMENT_CONFIG, uid,
                uiConfig.getExpressionManagementConfigUrl(),
                uiConfig.getExpressionManagementConfigVersion(),
                uiConfig.getExpressionManagementConfigMd5());

        SDKLog.d(TAG, HotUpdateLog.cfg("checkExpressionManagementConfigFile start, version="
                + resVersion.getVersion() + ", md5=" + resVersion.getMd5()
                + ", url=" + resVersion.getUrl()));
        DynamicResourceMetrics.recordLoadStart(EXPRESSION_MANAGEMENT_CONFIG, "expression_management");

        // Same download pattern as the effects config: up to four attempts, and failure is
        // reported as an empty path.
        DynamicResourceManager.getInstance().checkUpdateWithFilePath(context, resVersion)
                .retry(RETRY_COUNT)
                .onErrorReturnItem("")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(String filePath) {
                        boolean success = !TextUtils.isEmpty(filePath);
                        DynamicResourceMetrics.recordLoadEnd(EXPRESSION_MANAGEMENT_CONFIG, "expression_management", success, success ? null : "config_download_failed");
                        if (success) {
                            SDKLog.d(TAG, HotUpdateLog.cfg("expressionManagementConfig ready, localPath=" + filePath));
                            // Parsing and reloading stay on the IO thread chosen by observeOn.
                            parseExpressionManagementConfigFile(context, filePath);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DynamicResourceMetrics.recordLoadEnd(EXPRESSION_MANAGEMENT_CONFIG, "expression_management", false, e != null ? e.getMessage() : "unknown_error");
                        SDKLog.e(TAG, HotUpdateLog.cfg("checkExpressionManagementConfigFile failed"), e);
                    }
                });
    }

    /**
     * 解析表情管理配置并 reload 注册器（后台线程执行）
     */
    private void parseExpressionManagementConfigFile(Context context, String filePath) {
        if (context == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        // TypeToken keeps the generic ArrayList<ExpressionManagementConfig> type, which Gson needs
        // to build a typed list.
        java.lang.reflect.Type listType = new TypeToken<ArrayList<ExpressionManagementConfig>>() {}.getType();
        List<ExpressionManagementConfig> configs = JSONHelper.parseJsonFromFile(filePath, listType);
        // Only a null parse result stops the reload. An empty list still reloads and reinstalls.
        if (configs == null) {
            SDKLog.w(TAG, HotUpdateLog.cfg("parseExpressionManagementConfigFile failed, filePath=" + filePath));
            return;
        }
        SDKLog.d(TAG, HotUpdateLog.cfg("parseExpressionManagementConfigFile success, filePath=" + filePath));
        HotUpdateNativeMemLog.log(TAG, "expression config parsed, filePath=" + filePath + ", triggerEmojiReinstall=true");
        // The manager reloads from the file path, and the emoji panel is then reinstalled so it
        // picks up the new registrations.
        ExpressionResourceManager.getInstance().reload(context, filePath);
        EmojiManager.getInstance().reinstall();
    }

    /**
     * 设置动态皮肤文件
     *
     */
    private void loadSkin(Context context) {
        // In hot-update mode the skin is never applied here and mSkinInit stays false, which is
        // why checkInit keeps calling init.
        if (SwitchManager.get().isHotUpdateResourceOptEnable()) {
            SDKLog.d(TAG, HotUpdateLog.cfg("loadSkin  ignored because new hotUpdateResource enabled"));
            return;
        }
        // Registers the custom loader strategy and the AppCompat and ConstraintLayout inflaters,
        // and turns off skinning of the status bar, the window background and all activities.
        // Integer.MAX_VALUE is passed as the strategy selector argument of loadSkin.
        SkinCompatManager.withoutActivity((Application) context.getApplicationContext()).addStrategy(new SkinCustomLoader()).addInflater(new SkinAppCompatViewInflater())
                .addInflater(new SkinConstraintViewInflater())
                .setSkinStatusBarColorEnable(false)
                .setSkinWindowBackgroundEnable(false)
                .setSkinAllActivityEnable(false).loadSkin(SKIN_NAME, new SkinCompatManager.SkinLoaderListener() {//文件名，这里就不添加扩展名了
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                // After a successful skin load, the emoji panel is rebuilt and fonts are refreshed
                // for the current activity.
                EmojiManager.getInstance().reinstall();
                TypeFaceUtil.notifyUpdateFont(ChatCommonManager.getInstance().getActivity());
            }

            @Override
            public void onFailed(String errMsg) {
            }
        }, Integer.MAX_VALUE);
        // These lines run right after loadSkin is started, not in onSuccess, so mSkinInit becomes
        // true even if the load later fails.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        mSkinInit = true;
    }

    /**
     * Language resources carry no uid, and no null-context check is made before the download.
     */
    private void checkLanguageUpdate(ChatUIConfig uiConfig) {
        Context context = ChatCommonManager.getInstance().getContext();
        DynamicResourceVersion resVersion = new DynamicResourceVersion(LANGUAGE, uiConfig.getDialogUrl(), uiConfig.getDialogVersion(), uiConfig.getDialogMd5());

        Scheduler scheduler = SwitchManager.get().isDiskReadViolationOptEnable() ? Schedulers.io() : AndroidSchedulers.mainThread();
        // Paired with recordCheckUpdateLoadEnd in the callback.
        DynamicResourceMetrics.recordLoadStart(LANGUAGE, "language");
        DynamicResourceManager.getInstance().checkUpdate(context, resVersion)
                .retry(RETRY_COUNT)
                .onErrorReturnItem(false)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        boolean downloadSuccess = Boolean.TRUE.equals(aBoolean);
                        recordCheckUpdateLoadEnd(context, resVersion, LANGUAGE, "language", downloadSuccess);
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "checkLanguageUpdate : " + downloadSuccess);
                        }

                        if (downloadSuccess) {
                            // The language reloads only after a download reported success.
                            loadLanguage(context);
                        }
                    }
                });
    }

    /**
     * Records the end of a checkUpdate-based load. A false result may only mean the local copy
     * already matched, so the local directory is checked before a failure is recorded. For
     * example, an unchanged version that is already present is recorded as success with reason
     * "already_ready".
     */
    private void recordCheckUpdateLoadEnd(@NonNull Context context, @NonNull DynamicResourceVersion resVersion,
            @NonNull String resName, @NonNull String resType, boolean downloadSuccess) {
        if (downloadSuccess) {
            DynamicResourceMetrics.recordLoadEnd(resName, resType, true, "downloaded");
            return;
        }
        // 下载返回 false 后，通过本地目录再判一次是否已就绪，避免把“已命中本地”误记为失败。
        boolean localReady = DynamicResourceManager.getInstance().isLocalResourceReady(context, resVersion);
        DynamicResourceMetrics.recordLoadEnd(resName, resType, localReady, localReady ? "already_ready" : "download_or_check_failed");
    }

    /**
     * Job-title resources are keyed by JOBTITLE and carry no uid; this method is called only when
     * the CDN switch is on.
     */
    private void checkJobTitleUpdate(ChatUIConfig uiConfig) {
        Context context = ChatCommonManager.getInstance().getContext();
        DynamicResourceVersion resVersion = new DynamicResourceVersion(JOBTITLE, uiConfig.getChengWeiTitleConfigUrl(), uiConfig.getChengWeiTitleConfigVersion(), uiConfig.getChengWeiTitleConfigMd5());

        Scheduler scheduler = SwitchManager.get().isDiskReadViolationOptEnable() ? Schedulers.io() : AndroidSchedulers.mainThread();
        DynamicResourceManager.getInstance().checkUpdate(context, resVersion)
                .retry(RETRY_COUNT)
                .onErrorReturnItem(false)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "checkLanguageUpdate : " + (aBoolean == null ? false : aBoolean.booleanValue()));
                        }

                        // Only a true result reloads the job-title file; false and null keep the
                        // current one.
                        if (aBoolean != null && aBoolean.booleanValue()) {
                            loadJobTitle(context);
                        }
                    }
                });

    }

    /**
     * 设置语言包
     */
    private void loadLanguage(Context context) {
        // A missing user gives a null language, which initLanguage receives as is.
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        String userLanguage = userInfo == null ? null : userInfo.getUserLanguage();

        // The path comes from whatever local file DynamicResourceManager holds for LANGUAGE, which
        // a successful update refreshes before this runs again.
        String dynamicLanguageFile = getDynamicLanguageFile(context, LANGUAGE);
        LanguageManager.getInstance().initLanguage(
                ChatCommonManager.getInstance().getContext(),
                userLanguage,
                dynamicLanguageFile
        );

        // Set after initLanguage returns, so a later checkLanguageInit or init skips the language.
        mLanguageInit = true;
    }

    /**
     * 设置称号
     */
    private void loadJobTitle(Context context) {
        // Reads the local JOBTITLE file, which checkJobTitleUpdate refreshes before calling this
        // method again.
        String filePath = getJobTitleFile(context, JOBTITLE);
        JobTitleManager.getInstance().initJobTitle(
                ChatCommonManager.getInstance().getContext(),
                filePath
        );

        // Set after initJobTitle returns, so a later checkJobTitleInit or init skips the job
        // title.
        mJobTitleInit = true;
    }

    /**
     * Both this and getJobTitleFile return the local file recorded for the given resource name.
     */
    private String getDynamicLanguageFile(Context context, String resourceName) {
        return DynamicResourceManager.getInstance().getLocalDynamicResourceFile(context, resourceName);
    }

    private String getJobTitleFile(Context context, String resourceName) {
        return DynamicResourceManager.getInstance().getLocalDynamicResourceFile(context, resourceName);
    }

    /**
     * The lookup key is the uid followed by "skins"; for example, uid "42" gives "42skins". A null
     * uid gives "nullskins", because of Java string concatenation.
     */
    public String getDynamicSkinFile(Context context) {
        String uid = UserManager.getInstance().getCurrentUserId();
        return DynamicResourceManager.getInstance().getLocalDynamicResourceFile(context, uid + SKIN);
    }
}
