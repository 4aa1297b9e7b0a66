/*
 * Serves as the static entry point the host game calls into the chat layer. Most public static
 * methods log their arguments when debug logging is on, then forward to the one ChatSDKInternal
 * held by a lazily created singleton. initSDK and updateUser first turn many flat user arguments
 * into a UserInfo, forcing the language for the mainland area and writing crossServerId into both
 * the UserExtraInfo object and the extra JSON string. They then hand the user on and reset the
 * game server base time from lastUpdateTime. The area type from the last initSDK call is kept in
 * the static mAreaType, which updateUser and the three area checks at the end read, so initSDK
 * should run before them.
 */
package com.cyvalia.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.bean.AreaType;
import com.cyvalia.manager.api.ChatSDKApi;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.ecg.chat.core.RxManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.game.model.GameContext;
import com.dalrolio.ecg.chatui.language.Language;

import org.json.JSONObject;

/**
 * Only one instance is made, by InstanceHolder, and the private constructor blocks any other; the
 * static forwarding methods reach it through getInstance().
 */
public class ChatSDKManager {
    /**
     * Tag passed to every SDKLog.d call in this class.
     */
    private static final String TAG = "ChatSDKManager";
    /**
     * Set once in the constructor and never replaced; getInternal exposes this same object, so
     * callers outside and the static methods share its state.
     */
    private final ChatSDKInternal mInternal;
    /**
     * Holder idiom: the JVM initializes this nested class, and so builds the instance, only on the
     * first getInstance() call, and class initialization is thread-safe, so no locking is needed.
     */
    private static class InstanceHolder {
        private static final ChatSDKManager instance = new ChatSDKManager();
    }

    /**
     * Area type from the most recent initSDK call; it holds the int default of zero until then.
     * Being public and static, any code can overwrite it, and updateUser plus the area checks at
     * the end read it.
     */
    public static int mAreaType;

    public static ChatSDKManager getInstance() {
        return ChatSDKManager.InstanceHolder.instance;
    }

    /**
     * Runs once, on the first getInstance(), so RxManager.initRxTask() is invoked a single time
     * and before getInstance() can hand out the object.
     */
    private ChatSDKManager() {
        mInternal = new ChatSDKInternal();
        RxManager.initRxTask();
    }

    public ChatSDKApi getChatSDKApi() {
        return mInternal.getChatSDKApi();
    }

    /**
     * These accessors read through to the internal object with nothing cached here, so a
     * setGameContext is seen by the next getGameContext.
     */
    public GameContext getGameContext() {
        return mInternal.getGameContext();
    }

    public void setGameContext(GameContext context) {
        mInternal.setGameContext(context);
    }

    public ChatSDKInternal getInternal() {
        return mInternal;
    }


    public static final int RETRY_COUNT = 3;
    public static final int CHAT_SCREEN_ORIENTATION_VERTICAL = 0;
    public static final int CHAT_SCREEN_ORIENTATION_HORIZONTAL = 1;

    /**
     * Overload without gameConfig: every argument is forwarded unchanged and null is passed for
     * gameConfig, which the other overload only logs and hands to the internal initSDK.
     */
    public static void initSDK(final Activity gameActivity, final String appId, final String deviceId,
                               final String userId, final String userName, final String headPicUrl,
                               final long lastUpdateTime, final int originalServerId,
                               final int cityLevel, final String userLanguage, final int lordLevel,
                               final String allianceId, final String allianceShortName,
                               final int allianceRank, final String extraUserInfo,
                               final UnityFunCall callback, final int crossServerId, final int areaType) {
        initSDK(gameActivity, appId, deviceId, userId, userName, headPicUrl, lastUpdateTime, originalServerId,
                cityLevel, userLanguage, lordLevel,allianceId, allianceShortName, allianceRank,
                extraUserInfo, null, callback,crossServerId,areaType
        );
    }

    /**
     * Order matters here: log, store the area type, pick the language, build the user, stamp
     * crossServerId, initialize the internal object, then set the server base time. Because
     * mAreaType is written first, the area checks already return the new value while the internal
     * initSDK runs.
     */
    public static void initSDK(final Activity gameActivity, final String appId, final String deviceId,
                               final String userId, final String userName, final String headPicUrl,
                               final long lastUpdateTime, final int originalServerId,
                               final int cityLevel, final String userLanguage, final int lordLevel,
                               final String allianceId, final String allianceShortName,
                               final int allianceRank, final String extraUserInfo, final String gameConfig,
                               final UnityFunCall callback ,final int crossServerId,final int areaType) {
        // Guarding the concatenation keeps this long string from being built when debug logging is
        // off.
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "initSDK" +
                    "userId='" + userId + '\'' +
                    ", userName='" + userName + '\'' +
                    ", headPicUrl='" + headPicUrl + '\'' +
                    ", lastUpdateTime=" + lastUpdateTime +
                    ", originalServerId=" + originalServerId +
                    ", allianceId='" + allianceId + '\'' +
                    ", allianceShortName='" + allianceShortName + '\'' +
                    ", allianceRank=" + allianceRank +
                    ", cityLevel=" + cityLevel +
                    ", userLanguage='" + userLanguage + '\'' +
                    ", lordLevel=" + lordLevel +
                    ", extraUserInfo='" + extraUserInfo + '\'' +
                    ", crossServerId='" + crossServerId + '\'' +
                    ", areaType='" + areaType + '\'' +
                    '}');
        }

        //保存当前用户所在区信息
        ChatSDKManager.mAreaType = areaType;

        //大陆国内用户语言写死中文
        String currentUserLanguage = userLanguage;
        // In mainland China the language passed in is ignored and Chinese is used instead.
        // updateUser repeats this check using the stored area type.
        if(areaType == AreaType.MainlandChina.value()){
            // Example: areaType equal to AreaType.MainlandChina.value() with userLanguage "en"
            // puts Language.ZH_CN.value() into the UserInfo; any other areaType keeps "en".
            currentUserLanguage = Language.ZH_CN.value();
        }

        // UserInfo gets the raw extraUserInfo string and the possibly replaced language;
        // getExtra() on it may return null, which is handled next.
        final UserInfo user = new UserInfo(userId, userName, headPicUrl,
                lastUpdateTime, originalServerId, cityLevel, currentUserLanguage, lordLevel,
                allianceId, allianceShortName, allianceRank, extraUserInfo);
        //设置extra里的crossServerId
        UserExtraInfo userExtraInfo = user.getExtra();
        // With a null extra a fresh UserExtraInfo is made, so crossServerId is recorded on the
        // user even when extraUserInfo is empty or malformed.
        if (userExtraInfo == null) {
            userExtraInfo = new UserExtraInfo();
        }
        userExtraInfo.setCrossServerId(crossServerId);
        // setExtra is called in both cases, which attaches the object when it was newly created.
        user.setExtra(userExtraInfo);
        // A JSONException from malformed extraUserInfo is swallowed; setExtraStr is then not
        // called, but the crossServerId already set on the extra object stands.
        try {
            // Null or empty extraUserInfo skips this step, leaving extraStr as the constructor set
            // it. Otherwise crossServerId is added or replaced: with crossServerId 7, {"a":1}
            // becomes JSON holding a=1 and crossServerId=7, and an existing crossServerId of 3
            // becomes 7.
            if(!TextUtils.isEmpty(extraUserInfo)){
                JSONObject extraJson = new JSONObject(extraUserInfo);
                extraJson.put("crossServerId",crossServerId);
                user.setExtraStr(extraJson.toString());
            }
        } catch (Exception ignore) {
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "initSDK appId: " + appId + ", deviceId: " + deviceId + ", \nuser: " + user.toString() + ", \ngameConfig: " + gameConfig);
        }
        // The internal object receives the finished user with appId, deviceId, gameConfig,
        // callback and areaType; areaType goes there as well as into mAreaType.
        getInstance().getInternal().initSDK(gameActivity, appId, deviceId, user, gameConfig, callback,areaType);
        // Runs only after the internal initSDK returns, using the same lastUpdateTime stored in
        // the UserInfo.
        TimeManager.getInstance().setGameServerBaseTime(lastUpdateTime, 0);
    }

    /**
     * Rebuilds the whole UserInfo from scratch with the same crossServerId handling as initSDK,
     * but takes no areaType; the language rule depends on mAreaType as left by the last initSDK
     * call.
     */
    public static void updateUser(String userId, String userName, String headPicUrl,
                                  long lastUpdateTime, int originalServerId,
                                  int cityLevel, String userLanguage, int lordLevel,
                                  String allianceId, String allianceShortName, int allianceRank,
                                  String extraUserInfo,final int crossServerId) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateUser" +
                    "userId='" + userId + '\'' +
                    ", userName='" + userName + '\'' +
                    ", headPicUrl='" + headPicUrl + '\'' +
                    ", lastUpdateTime=" + lastUpdateTime +
                    ", serverId=" + originalServerId +
                    ", allianceId='" + allianceId + '\'' +
                    ", allianceShortName='" + allianceShortName + '\'' +
                    ", allianceRank=" + allianceRank +
                    ", cityLevel=" + cityLevel +
                    ", userLanguage='" + userLanguage + '\'' +
                    ", lordLevel=" + lordLevel +
                    ", extraUserInfo='" + extraUserInfo + '\'' +
                    ", crossServerId='" + crossServerId + '\'' +
                    '}');
        }

        // As in initSDK, mainland China users keep Chinese regardless of the language given.
        final UserInfo  user = new UserInfo(userId, userName, headPicUrl,
                lastUpdateTime, originalServerId, cityLevel,
                mAreaType == AreaType.MainlandChina.value() ? Language.ZH_CN.value() : userLanguage, lordLevel,
                allianceId, allianceShortName, allianceRank, extraUserInfo);


        //设置extra里的crossServerId
        UserExtraInfo userExtraInfo = user.getExtra();
        // Same null fallback and JSON merge as in initSDK; malformed extraUserInfo again leaves
        // only the extra object updated.
        if (userExtraInfo == null) {
            userExtraInfo = new UserExtraInfo();
        }
        userExtraInfo.setCrossServerId(crossServerId);
        user.setExtra(userExtraInfo);
        try {
            if(!TextUtils.isEmpty(extraUserInfo)){
                JSONObject extraJson = new JSONObject(extraUserInfo);
                extraJson.put("crossServerId",crossServerId);
                user.setExtraStr(extraJson.toString());
            }
        } catch (Exception ignore) {
        }

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateUser user: " + user.toString());
        }
        // Only the user object is handed over; appId, deviceId, gameConfig and callback from
        // initSDK are not resent.
        getInstance().getInternal().updateUser(user);
        // The base time is reset from the new lastUpdateTime on every update, after the user has
        // been handed over.
        TimeManager.getInstance().setGameServerBaseTime(lastUpdateTime, 0);
    }

    /**
     * isFullScreen and radio pass through untouched; the shorter overload below fills them in.
     */
    public static void showChatActivity(final Activity gameActivity, int channelType, String channelId, boolean isFullScreen, float radio) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "showChatActivity channelType: " + channelType + ", channelId: " + channelId + ",radio: "+radio);
        }
        getInstance().getInternal().showChatActivity(gameActivity, channelType, channelId,isFullScreen,radio);
    }

    public static void updateChatOrientation(int orientation, float radio) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateChatOrientation orientation: " + orientation + ", radio: "+radio);
        }
        getInstance().getInternal().updateChatOrientation(orientation, radio);
    }


    /**
     * Same as the five-argument overload with isFullScreen true and radio 1F.
     */
    public static void showChatActivity(final Activity gameActivity, int channelType, String channelId) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "showChatActivity channelType: " + channelType + ", channelId: " + channelId);
        }
        getInstance().getInternal().showChatActivity(gameActivity, channelType, channelId,true,1F);
    }


    /**
     * Plain form: no show type or game data, so the four-argument internal sendMessage is used.
     */
    public static void sendMessage(int channelType, String channelId, String content, String extra) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendMessage channelType: " + channelType + ", channelId: " + channelId + ", \ncontent: " + content + ", extra: " + extra);
        }
        getInstance().getInternal().sendMessage(channelType, channelId, content, extra);
    }

    /**
     * messageShowType arrives as an int and is converted with MessageShowType.fromInt before
     * forwarding; extra and gameExtra stay strings.
     */
    public static void sendMessage(final int channelType, final String channelId, final String content,
                                   final int messageShowType, final String extra, final int gameType,
                                   final String gameExtra) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendMessage channelType: " + channelType + ", channelId: " + channelId + ", \ncontent: " + content + ", extra: " + extra + ", \ngameType: " + gameType + ", gameExtra: " + gameExtra);
        }

        getInstance().getInternal().sendMessage(channelType, channelId, content, MessageShowType.fromInt(messageShowType), extra, gameType, gameExtra);
    }

    /**
     * Differs from the string overload only in that extra is a MessageInfoExtra and gameExtra a
     * JSONObject, forwarded as objects; the log line prints them through String.valueOf.
     */
    public static void sendMessage(final int channelType, final String channelId, final String content,
                                   final int messageShowType, final MessageInfoExtra extra, final int gameType,
                                   final JSONObject gameExtra) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendMessage channelType: " + channelType + ", channelId: " + channelId + ", \ncontent: " + content + ", extra: " + extra + ", \ngameType: " + gameType + ", gameExtra: " + gameExtra);
        }

        getInstance().getInternal().sendMessage(channelType, channelId, content, MessageShowType.fromInt(messageShowType), extra, gameType, gameExtra);

    }

    /**
     * Takes no channel type or id, unlike sendMessage; the show type is converted with
     * MessageShowType.fromInt and both flags pass through unchanged.
     */
    public static void shareMessage(final Activity activity, final String content,
                                    final int messageShowType, final String extra, final int gameType,
                                    final String gameExtra, final boolean isSupportMultiple, final boolean isBackGame) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "shareMessage content: " + content + ", extra: " + extra + ", \ngameType: " + gameType + ", gameExtra: " + gameExtra+",isSupportMultiple = "+isSupportMultiple+",isBackGame = "+isBackGame);
        }
        getInstance().getInternal().shareMessage(activity, content, MessageShowType.fromInt(messageShowType), extra, gameType, gameExtra,isSupportMultiple,isBackGame);
    }

    /**
     * The internal String result is returned unchanged; time, count and isReverse get no range
     * checks here.
     */
    public static String queryHistoryMessage(int channelType, String channelId, long time, int count, boolean isReverse) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryHistoryMessage channelType: " + channelType + ", channelId: " + channelId + ", time: " + time + ", count: " + count+ ", reverse: " + isReverse);
        }
        return getInstance().getInternal().queryHistoryMessage(channelType, channelId, time, count, isReverse);
    }

    /**
     * Looks up by channel type and id; the overload below looks up by a tab type, and both return
     * the internal String unchanged.
     */
    public static String queryLastMessage(int channelType, String channelId) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryLastMessage channelType: " + channelType + ", channelId: " + channelId);
        }
        return getInstance().getInternal().queryLastMessage(channelType, channelId);
    }

    public static String queryLastMessage(int tabType) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryLastMessage tabType: " + tabType);
        }
        return getInstance().getInternal().queryLastMessage(tabType);
    }

    /**
     * isMoveBack is logged under the label pauseStatus and forwarded as is.
     */
    public static void onApplicationPause(boolean isMoveBack) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onApplicationPause pauseStatus: " + isMoveBack);
        }
        getInstance().getInternal().onApplicationPause(isMoveBack);
    }

    /**
     * Like the three room methods below, this still forwards to the internal object; the
     * annotation only makes callers see a compile-time warning.
     */
    @Deprecated
    public static void joinGlobalRoom() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "joinGlobalRoom");
        }
        getInstance().getInternal().joinGlobalRoom();
    }

    @Deprecated
    public static void joinSpecialRoom(String language) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "joinSpecialRoom language: " + language);
        }
        getInstance().getInternal().joinSpecialRoom(language);
    }

    @Deprecated
    public static void joinRoom(String channelId, int channelType) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "joinRoom channelId: " + channelId + ", channelType: " + channelType);
        }
        getInstance().getInternal().joinRoom(channelId, channelType);
    }

    @Deprecated
    public static void quitRoom(String channelId, int channelType) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "quitRoom channelId: " + channelId + ", channelType: " + channelType);
        }
        getInstance().getInternal().quitRoom(channelId, channelType);
    }

    /**
     * Takes the game activity and returns the internal answer with no caching.
     */
    public static boolean isInChat(Activity gameActivity) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "isInChat");
        }
        return getInstance().getInternal().isInChat(gameActivity);
    }

    public static void updateAllianceInfo(String allianceInfo) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateAllianceInfo allianceInfo: " + allianceInfo);
        }
        getInstance().getInternal().updateAllianceInfo(allianceInfo);
    }

    public static void reportAvatar(String uid) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "reportAvatar userId: " + uid);
        }
        getInstance().getInternal().reportAvatar(uid);
    }

    /**
     * Returned directly as a long; this class does no conversion of it.
     */
    public static long getUserBanEndTime() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "getUserBanEndTime ");
        }
        return getInstance().getInternal().getUserBanEndTime();
    }

    public static void cancelMessage(String sendId) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "cancelMessage param: " + sendId);
        }
        getInstance().getInternal().cancelMessage(sendId);
    }

    @Deprecated
    public static void gotoSettingUI(Activity activity) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "gotoSettingUI");
        }
        getInstance().getInternal().gotoSettingUI(activity);
    }

    /**
     * Unlike the other static methods, this one and setAccountLevel neither log nor use
     * ChatSDKInternal, and they skip getInstance(), so calling them does not create the singleton.
     */
    public static void setClientVersion(String version) {
        ChatCommonManager.getInstance().setClientVersion(version);
    }

    public static void setAccountLevel(String accountLevel) {
        ChatCommonManager.getInstance().setAccountLevel(accountLevel);
    }

    /**
     * Only isKicked is forwarded; this method leaves mAreaType and mInternal as they are, so the
     * singleton and stored area type remain after the call.
     */
    public static void destroySDK(boolean isKicked) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "destroySDK kicked: " + isKicked);
        }
        getInstance().getInternal().destroySDK(isKicked);
    }

    /**
     * Like several methods below, this takes a JSON text and forwards it without parsing it in
     * this class.
     */
    public static void notifyDynamicEmojiState(String emojsStateJson) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "emojsStateJson: " + emojsStateJson);
        }
        getInstance().getInternal().notifyDynamicEmojiState(emojsStateJson);
    }

    public static void updateUserSetPushSwitch(String pushSwitchJson) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "pushSwitchJson: " + pushSwitchJson);
        }
        getInstance().getInternal().updateUserSetPushSwitch(pushSwitchJson);
    }


    public static void notifyApkChannel(String channel) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "channel: " + channel);
        }
        getInstance().getInternal().notifyApkChannel(channel);
    }


    public static void updateRedEnvelopeStatus(String numJson) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateRedEnvelopeStatus: " + numJson);
        }
        getInstance().getInternal().updateRedEnvelopeStatus(numJson);
    }


    public static void updateLuckyCardStatus(String numJson) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateLuckyCardStatus: " + numJson);
        }
        getInstance().getInternal().updateLuckyCardStatus(numJson);
    }

    public static void selectGiftRecipients(String params) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "selectGiftRecipients: " + params);
        }
        getInstance().getInternal().selectGiftRecipients(params);
    }

    public static void onGetGiftRecipientsLimit(String params) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onGetGiftRecipientsLimit: " + params);
        }
        getInstance().getInternal().onGetGiftRecipientsLimit(params);
    }


    public static void jumpToMessage(String params) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "jumpToMessage: " + params);
        }
        getInstance().getInternal().jumpToMessage(params);
    }

    /**
     * The public name differs from the forwarded one: the call goes to handlePlayersNoteName.
     */
    public static void setPlayersNoteName(String params) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "setPlayersNoteName: " + params);
        }
        getInstance().getInternal().handlePlayersNoteName(params);
    }

    public static void showChatChannelListForSelect() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "showChatChannelListForSelect:");
        }
        getInstance().getInternal().showChatChannelListForSelect();
    }

    /**
     * Forwards params and useFor to the two-argument showChatChannelListForSelect; only the method
     * name is logged, not the arguments.
     */
    public static void showChatChannelListForSelectV1(String params, int useFor) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "showChatChannelListForSelectV1:");
        }
        getInstance().getInternal().showChatChannelListForSelect(params, useFor);
    }

    /**
     * Same isFullScreen and radio pair as showChatActivity, forwarded along with the envelope id.
     */
    public static void jumpRedEnvelope(String redEnvelopeId, boolean isFullScreen, float radio) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "redEnvelopeId: " + redEnvelopeId+ "isFullScreen: " + isFullScreen+",radio:"+radio);
        }
        getInstance().getInternal().jumpRedEnvelope(redEnvelopeId,isFullScreen,radio);
    }

    public static void hideChat(boolean isHidden) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "isHidden: " + isHidden);
        }
        getInstance().getInternal().hideChat(isHidden);
    }

    public static void switchRedPackagePosition(boolean isInMorePanel) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "isInMorePanel: " + isInMorePanel);
        }
        getInstance().getInternal().switchRedPackagePosition(isInMorePanel);
    }

    public static void updateVoiceBtnStatus(boolean isVoiceUnlock) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "isVoiceUnlock: " + isVoiceUnlock);
        }
        getInstance().getInternal().updateVoiceBtnStatus(isVoiceUnlock);
    }

    public static void showToast(String message) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "message: " + message);
        }
        getInstance().getInternal().showToast(message);
    }

    /**
     * Generic hook: the method name and its parameter string are passed on as text, and this class
     * does not check that methodName is one it knows.
     */
    public static void gameCallChat(String methodName, String paramStr){
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "methodName: " + methodName + ", paramStr = "+ paramStr);
        }
        getInstance().getInternal().gameCallChat(methodName, paramStr);
        }

    /**
     * Instance methods over the static mAreaType, so they report the area from the last initSDK
     * call; each compares against a single AreaType value.
     */
    public boolean isMainlandChina(){
        return mAreaType ==  AreaType.MainlandChina.value();
    }

    public boolean isMainlandChinaTencent(){
        return mAreaType ==  AreaType.MainlandChinaTencent.value();
    }

    public boolean isOverseas(){
        return mAreaType ==  AreaType.Overseas.value();
    }
}
