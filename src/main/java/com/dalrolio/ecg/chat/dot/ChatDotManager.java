/*
 * Reports chat analytics to two sinks: BI events through BiManager, and "dot" records wrapped in
 * DotParam and passed to the dot object of ChatCommonManager. Each reporting path checks
 * SwitchManager flags, or a config flag, at the moment it is called, so the same call can send
 * nothing, one sink or both. initBI sets up BiManager from the chat config and then pushes user
 * and device attributes, reading the current user at that point. The static helpers reach an
 * instance through ChatApiManager.getInstance().getDot(). Some sends leave the calling thread: the
 * BI event methods can use the database pool, and message reports run on the RxJava io scheduler.
 */
package com.dalrolio.ecg.chat.dot;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.bi.demo.BiManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.dot.DotParam;
import com.dalrolio.chat.common.helper.AppHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.thread.ChatThreadPoolManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.helper.SPUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChatDotManager {
    private static final String TAG = "ChatDotManager";

    private int mDotLevel = 6;

    public static final String TAG_USER_UPDATE = "eckuserupdate";
    // 聊天功能BI打点
    public static final String TAG_AUTO_TRANSLATE = "ECKLogAutoTranslateStatus";
    public static final String SHARE_CARD_CLICK = "ShareCardClick";
    /**
     * Same text as the literal event name that sendMessageDotInterval passes to both sinks.
     */
    public static final String TAG_SEND_MESSAGE = "SendMessage";
    public static final String TAG_CHANNEL_MESSAGE_SHOW_START = "ECKChatChannelMessageShowStart";
    public static final String TAG_CHANNEL_MESSAGE_SHOWED = "ECKChatChannelMessageShowed";
    public static final String TAG_HIDE_GAME_SHARE_CARD_MESSAGE = "ECKChatHideGameShareCardMessage";
    public static final String TAG_HIDE_CHANNEL_MESSAGE = "ECKChatHideChannel";
    public static final String TAG_CLICK_GAME_SHARE_MESSAGE = "ECKChat_ClickGameShareMessage";
    public static final String TAG_MESSAGE_SEND_SHOW_EVENT = "ECKChatMessageSendShowEvent";
    public static final String TAG_WRONG_THREAD_EXCEPTION = "wrongThreadExceptionDot";

    public void setDotLevel(int dotLevel) {
        mDotLevel = dotLevel;
    }

    /**
     * These checks read SwitchManager on every call and cache nothing, so a switch changed at
     * runtime takes effect on the next report.
     */
    public boolean isDotEnable() {
        return SwitchManager.get().isDotEnable();
    }

    public boolean isUserDotEnable() {
        return SwitchManager.get().isUserDotEnable();
    }

    public boolean isHistoryDotEnable() {
        return SwitchManager.get().isHistoryDotEnable();
    }

    public boolean isLuckyCardDotEnable() {
        return SwitchManager.get().isHistoryDotEnable();
    }

    public boolean isTranslateDotEnable() {
        return SwitchManager.get().isTranslateDotEnable();
    }

    public boolean isUploadImgDotEnable() {
        return SwitchManager.get().isUploadImgDotEnable();
    }
    public boolean isLoadImgDotEnable() {
        return SwitchManager.get().isLoadImgDotEnable();
    }

    /**
     * Configures BiManager with the config's prod and URL values and the app package name, with
     * debug forced off, then pushes user attributes at once. Both the chat config and the current
     * user are read here.
     */
    public void initBI(Context context) {
        // A LinkedHashMap keeps the keys in insertion order even though the variable is typed as
        // HashMap.
        HashMap<String,Object> params = new LinkedHashMap<>();

        params.put("prod", ChatApiManager.getInstance().getConfigManager().getConfig().getProd());
        params.put("biUrl", ChatApiManager.getInstance().getConfigManager().getConfig().getUrl());
        params.put("channel", AppHelper.getAppPackageName(context));
        params.put("isDebug", false);

        BiManager.getInstance().initBi(context, params);

        updateGameBiInfo(context);
    }

    /**
     * Game-level attributes are stored as strings, so the numeric server id is converted with
     * String.valueOf and sent as "connection". The user language is sent as "country".
     */
    private void updateGameBiInfo(Context context) {
        HashMap<String,String> params = new LinkedHashMap<>();
        params.put("uid", UserManager.getInstance().getCurrentUser().getUserId());
        params.put("deviceId", ChatCommonManager.getInstance().getDeviceId());
        params.put("version", AppHelper.getAppVersionName(context));
        params.put("connection", String.valueOf(UserManager.getInstance().getCurrentUser().getServerId()));
        params.put("unionid", "");
        params.put("country", UserManager.getInstance().getCurrentUser().getUserLanguage());
        params.put("platform", context.getPackageName());

        BiManager.getInstance().updateGameBiInfo(context, params);
    }
    /**
     * Passes a null throwable through to the three-argument overload.
     */
    public void dotError(String tag, String msg) {
        dotError(tag, msg, null);
    }

    /**
     * Error records use level 6, and the throwable is flattened to its stack-trace text by
     * Log.getStackTraceString.
     */
    public void dotError(String tag, String msg, Throwable throwable) {
        DotParam dotParam = new DotParam(6, tag, msg, Log.getStackTraceString(throwable));
        ChatCommonManager.getInstance().getDot().dot(dotParam);
    }

    /**
     * Same as above with extra key/value data attached; wrongThreadExceptionDot reports through
     * this overload.
     */
    public void dotError(String tag, String msg, Throwable throwable, Map<String, Object> map) {
        DotParam dotParam = new DotParam(6, tag, msg, Log.getStackTraceString(throwable), map);
        ChatCommonManager.getInstance().getDot().dot(dotParam);
    }

    /**
     * Sends a prepared DotParam unchanged, so the caller chooses the level.
     */
    public void dot(DotParam dotParam) {
        ChatCommonManager.getInstance().getDot().dot(dotParam);
    }

    /**
     * Wraps any value under the single key "param" at level 6. An Exception thrown while building
     * or sending is caught and only logged in debug builds, so it does not reach the caller.
     */
    public <T> void dot(String tag, T t) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("param", t);
            DotParam dotParam = new DotParam(6, tag, map);
            ChatCommonManager.getInstance().getDot().dot(dotParam);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "e:" + e.getMessage());
            }
        }
    }

    /**
     * Sends nothing unless BI is enabled. When the Android BI optimisation switch is also on, the
     * send is queued on the database pool; otherwise it runs on the calling thread. The map is
     * handed to the queued task as is, so changes the caller makes before the task runs may be
     * seen.
     */
    public void sendEventDot(final String eventName, final HashMap<String,String> params) {
        if(SwitchManager.get().isBIEnable()) {
            if(SwitchManager.get().isAndroidBiOptEnable()) {
                ChatThreadPoolManager.getInstance().getDatabasePool().execute(new Runnable() {
                    @Override
                    public void run() {
                        BiManager.getInstance().sendBiEvent(ChatCommonManager.getInstance().getContext(), eventName, params);
                    }
                });
            } else {
                BiManager.getInstance().sendBiEvent(ChatCommonManager.getInstance().getContext(), eventName, params);
            }
        }
    }

    /**
     * Same flow as sendEventDot, for maps with Object values.
     */
    public void sendEventObjDot(final String eventName, final HashMap<String,Object> params) {
        if(SwitchManager.get().isBIEnable()) {
            if(SwitchManager.get().isAndroidBiOptEnable()) {
                ChatThreadPoolManager.getInstance().getDatabasePool().execute(new Runnable() {
                    @Override
                    public void run() {
                        BiManager.getInstance().sendBiEventObj(ChatCommonManager.getInstance().getContext(), eventName, params);
                    }
                });
            } else {
                BiManager.getInstance().sendBiEventObj(ChatCommonManager.getInstance().getContext(), eventName, params);
            }
        }
    }

    /**
     * Runs when either BI or dot reporting is enabled. The map is built and sent on the io
     * scheduler. The returned Single always emits true, so the success consumer only logs. A
     * failure such as a missing user reaches the error consumer, which only logs in debug builds.
     */
    public void sendMessageDot(final ChannelInfo channelInfo, final MessageInfo msgInfo) {
        if (SwitchManager.get().isBIEnable() || SwitchManager.get().isDotEnable()) {
            Single.create(new SingleOnSubscribe<Boolean>() {
                @Override
                public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                    emitter.onSuccess(sendMessageDotInterval(channelInfo, msgInfo));
                }
            }).subscribeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean result) throws Exception {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "sendMessageDot result: " + result);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "sendMessageDot e:" + throwable.getMessage());
                    }
                }
            });
        } else {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "sendMessageDot bi is disable!");
            }
        }
    }

    /**
     * Builds one ordered map and sends it to each sink that is enabled. Each switch is checked
     * again here because either one alone allows sendMessageDot to reach this point.
     */
    private boolean sendMessageDotInterval(ChannelInfo channelInfo, MessageInfo msgInfo) {
        HashMap<String, Object> map = new LinkedHashMap<>();
        map.put("type", channelInfo.getChannelType());
        // Any non-zero game type counts as a system message; for example, gameType 2 gives 1 and
        // gameType 0 gives 0.
        map.put("isFromSystem", msgInfo.getGameType() == 0 ? 0 : 1);
        map.put("contents", msgInfo.getContent());
        map.put("fromName", UserManager.getInstance().getCurrentUser().getUserName());
        map.put("lang", UserManager.getInstance().getCurrentUser().getUserLanguage());
        // Adds keys that depend on the channel type: alliance id and name for ALLIANCE, nothing
        // extra for COUNTRY, receiver id and name for SINGLE, and the channel id for every other
        // type.
        switch (channelInfo.getChannelType()) {
            case ALLIANCE:
                map.put("allianceid", UserManager.getInstance().getCurrentUser().getAllianceId());
                map.put("alliance", UserManager.getInstance().getCurrentUser().getAllianceName());
                break;
            case COUNTRY:
                break;
            case SINGLE:
                map.put("touid", msgInfo.getReceiverUserId());
                // The receiver's name is looked up through UserManager by receiver id.
                map.put("toname", UserManager.getInstance().getUser(msgInfo.getReceiverUserId()).getUserName());
                break;
            default:
                map.put("tochannelid", msgInfo.getChannelId());
                break;
        }

        if (SwitchManager.get().isBIEnable()) {
            BiManager.getInstance().sendBiEventObj(ChatCommonManager.getInstance().getContext(), "SendMessage", map);
        }

        if (SwitchManager.get().isDotEnable()) {
            // The message dot is sent at level 3, whereas the generic dot helpers use level 6.
            dot(new DotParam(3, "SendMessage", map));
        }
        return true;
    }

    /**
     * Auto-translate counts as enabled only when both the local preference and the server switch
     * are on. For example, local true and server false give localSwitch 1, serverSwitch 0,
     * isEnable 0.
     */
    public static Map<String, Object> getDotParam() {
        Map<String, Object> map = new HashMap<>();
        int localSwitch = SPUtil.getBoolean("auto_translate") ? 1 : 0;
        int serverSwitch = SwitchManager.get().isAutoTranslateEnable() ? 1 : 0;
        int isEnable = (localSwitch == 1 && serverSwitch == 1) ? 1 : 0;
        map.put("localSwitch", localSwitch);
        map.put("serverSwitch", serverSwitch);
        map.put("isEnable", isEnable);
        return map;
    }

    /**
     * When isFirstDot is true, the state is reported only if the stored
     * "auto_translate_init_state" flag is not yet set, and the flag is then set, so later
     * first-state calls are skipped. When isFirstDot is false, the state is reported each time the
     * switches allow it.
     */
    public static void autoTranslateFirstStateDot(boolean isFirstDot) {
        if (ChatApiManager.getInstance().getDot().isDotEnable() && SwitchManager.get().isAutoTranslateDotEnable()) {
            if (isFirstDot) {
                if (!SPUtil.getBoolean("auto_translate_init_state")) {
                    //需要打点，并且之前未进行过初始状态打点，进行初始状态打点
                    ChatApiManager.getInstance().getDot().dot("ECKLogAutoTranslateStatus", ChatDotManager.getDotParam());
                    // Set after the dot call. Because dot catches its own exceptions, the flag is
                    // set even if that report failed.
                    SPUtil.setBoolean("auto_translate_init_state", true);
                }
            } else {
                //需要打点
                ChatApiManager.getInstance().getDot().dot("ECKLogAutoTranslateStatus", ChatDotManager.getDotParam());
            }
        }
    }

    /**
     * Returns early on null info. Gated by a config flag rather than SwitchManager, and sent to BI
     * only, with no dot record.
     */
    public static void gameShareClickDot(MessageInfo info, String channelId, ChannelType channelType, int friendGameType, boolean isTimeOut) {
        if (info == null) {
            return;
        }
        if (ChatApiManager.getInstance().getConfigManager().getConfig().isClickGameShareMessageEnable()) {
            //需要上报
            HashMap<String, Object> map = new LinkedHashMap<>();
            map.put("channelId", channelId);
            // Stores the ChannelType object itself, whereas clickSendShowMessageDot stores
            // channelType.value().
            map.put("channelType", channelType);
            map.put("gameType", friendGameType);
            map.put("isEndTimePass", isTimeOut ? 1 : 0);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "gameShareClickDot map = " + map.toString());
            }
            BiManager.getInstance().sendBiEventObj(ChatCommonManager.getInstance().getContext(), SHARE_CARD_CLICK, map);
        }
    }

    public void wrongThreadExceptionDot(String class_name, String method_name, String stacktrace) {
        // Compares the current thread id with the id of the main looper's thread.
        boolean isMainTread = Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId();
        HashMap<String, Object> dotMap = new HashMap<>();
        dotMap.put("className", class_name);
        dotMap.put("methodName", method_name);
        dotMap.put("exceptionMessage", stacktrace);
        dotMap.put("isMainThread", isMainTread);
        // Uses the event tag as both the tag and the message, with a null throwable, so the useful
        // data is in dotMap.
        ChatApiManager.getInstance().getDot().dotError(ChatDotManager.TAG_WRONG_THREAD_EXCEPTION,ChatDotManager.TAG_WRONG_THREAD_EXCEPTION,null, dotMap);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "map:" + dotMap.toString());
        }
    }

    public static void clickSendShowMessageDot(String channelId, ChannelType channelType, long sendMessageTime) {
        try {
            if (SwitchManager.get().isChatMessageSendShowEventCollect()) {
                // Elapsed milliseconds since the send; for example, a send at 1000 and a current
                // time of 1250 give a duration of 250.
                long duration = System.currentTimeMillis() - sendMessageTime;
                HashMap<String, Object> map = new HashMap<>();
                map.put("channelId", channelId);
                map.put("channelType", channelType.value());
                map.put("duration", duration);
                map.put("userId", UserManager.getInstance().getCurrentUserId());
                map.put("sendMessageV1", SwitchManager.get().isReceiveSendMessageV1Enable());
                // Level 3. The whole build is inside the try, so an exception such as one from a
                // null channelType is caught and only logged in debug builds.
                DotParam dotParam = new DotParam(3, TAG_MESSAGE_SEND_SHOW_EVENT, map);
                ChatApiManager.getInstance().getDot().dot(dotParam);
            }
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "clickSendShowMessageDot e:" + e.getMessage());
            }
        }
    }
}
