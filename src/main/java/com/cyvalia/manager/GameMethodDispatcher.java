/*
 * Routes named calls from the game, each carrying a string payload that is usually JSON, to a
 * handler for that name. Most handlers drop an empty payload and forward the rest to
 * ChatSDKManager. The coordinate handler passes its payload on to
 * CommunityCoordinatePickerManager. The orientation and channel list handlers fall back to default
 * values instead of stopping. Two handlers keep state in this process-wide singleton: the game
 * config, merged key by key, and the city level info, replaced whole. Other code reads both back
 * through getChatGameConfig, isReachCityLevel and getCityLevel.
 */
package com.cyvalia.manager;

import android.text.TextUtils;

import com.dalrolio.mailsdk.util.ECKMapJsonUtil;
import com.cyvalia.manager.model.ChatGameConfig;
import com.cyvalia.manager.model.CityLevel;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.community.helper.CommunityCoordinatePickerManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.game.model.GameContext;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameMethodDispatcher {
    private static final String TAG = "GameMethodDispatcher";

    /**
     * Method names sent by the game; dispatchMethod's switch matches them exactly and
     * case-sensitively, so the leading capital in the group allow status name is part of the
     * match.
     */
    private static final String SHOW_CHAT_CHANNEL_LIST_FOR_SELECT = "showChatChannelListForSelectV1";
    private static final String UPDATE_CHAT_ORIENTATION = "updateChatOrientation";
    private static final String JUMP_TO_MESSAGE = "jumpToMessage";
    private static final String ON_GET_GIFT_RECIPIENTS_LIMIT = "onGetGiftRecipientsLimit";
    private static final String ON_SELECT_COMMUNITY_COORDINATE = "onSelectCommunityCoordinate";
    private static final String SET_PLAYERS_ALIAS_NAME = "setAliasData";
    private static final String SELECT_GIFT_RECIPIENTS = "selectGiftRecipients";
    private static final String UPDATE_LUCKY_CARD_STATUS = "updateLuckyCardStatus";
    private static final String SET_GAME_CONFIG = "setGameConfig";
    private static final String UPDATE_CITY_LEVEL_LIMIT_INFO = "updateCityLevelLimitInfo";
    private static final String UPDATE_CHAT_GROUP_ALLOW_STATUS = "UpdateChatGroupAllowStatus";
    /**
     * Last city level info received; null until a payload parses or getCityLevel creates an empty
     * one, and isReachCityLevel treats null as no limit.
     */
    private CityLevel cityLevel;

    /**
     * Created lazily by getChatGameConfig and then updated in place by every setGameConfig merge,
     * so all readers see the same object.
     */
    private ChatGameConfig chatGameConfig;

    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully constructed
     * instance.
     */
    private static volatile GameMethodDispatcher dispatcher;

    private GameMethodDispatcher() {
    }

    /**
     * The first check skips the lock once the instance exists; the second check inside the lock
     * stops two threads that both saw null from each creating one.
     */
    public static GameMethodDispatcher getInstance() {
        if (dispatcher == null) {
            synchronized (GameMethodDispatcher.class) {
                if (dispatcher == null) {
                    dispatcher = new GameMethodDispatcher();
                }
            }
        }
        return dispatcher;
    }

    /**
     * A null or empty method name is logged and ignored; the payload is passed on untouched, and
     * each handler decides what an empty one means.
     */
    public void dispatchMethod(String methodName, String paramStr) {
        if (TextUtils.isEmpty(methodName)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "dispatchMethod methodName 为null");
            }
            return;
        }
        switch (methodName) {
            case SHOW_CHAT_CHANNEL_LIST_FOR_SELECT:
                handleShowChatChannelListForSelectV1(paramStr);
                break;
            case UPDATE_CHAT_ORIENTATION:
                handleUpdateChatOrientation(paramStr);
                break;
            case UPDATE_CHAT_GROUP_ALLOW_STATUS:
                handleUpdateChatGroupAllowStatus(paramStr);
                break;
            case JUMP_TO_MESSAGE:
                handleJumpToMessage(paramStr);
                break;
            case ON_GET_GIFT_RECIPIENTS_LIMIT:
                handleOnGetGiftRecipientsLimit(paramStr);
                break;
            case ON_SELECT_COMMUNITY_COORDINATE:
                handleOnSelectCommunityCoordinate(paramStr);
                break;
            case SET_PLAYERS_ALIAS_NAME:
                handlePlayersNoteName(paramStr);
                break;
            case SELECT_GIFT_RECIPIENTS:
                handleSelectGiftRecipients(paramStr);
                break;
            case UPDATE_LUCKY_CARD_STATUS:
                handleUpdateLuckyCardStatus(paramStr);
                break;
            case SET_GAME_CONFIG:
                handleSetGameConfig(paramStr);
                break;
            case UPDATE_CITY_LEVEL_LIMIT_INFO:
                handleUpdateCityLevelLimitInfo(paramStr);
                break;
            // Unknown names are only logged at debug level and otherwise dropped without error.
            default:
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "不支持的方法：methodName = " + methodName + "，paramStr = " + paramStr);
                }
                break;
        }
    }

    /**
     * 修改聊天框的方向和比例
     */
    private void handleUpdateChatOrientation(String paramStr) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "handleUpdateChatOrientation:" + paramStr);
        }
        // Defaults used when the payload is empty or fails to parse; the SDK call below still runs
        // with them.
        int orientation = 0;
        float radio = 0;
        if (!TextUtils.isEmpty(paramStr)) {
            try {
                JSONObject jsonObject = new JSONObject(paramStr);
                orientation = jsonObject.optInt("orientation", 0);
                // optDouble yields a double that is narrowed to float, e.g.
                // {"orientation":1,"radio":0.5} calls updateChatOrientation(1, 0.5f), while a
                // missing key gives 0.
                radio = (float) jsonObject.optDouble("radio", 0);
            } catch (Exception e) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "handleUpdateChatOrientation:" + e.getMessage());
                }
            }
        }
        ChatSDKManager.updateChatOrientation(orientation, radio);
    }

    /**
     * 跳转到某条消息
     */
    private void handleJumpToMessage(String paramStr) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "handleJumpToMessage:" + paramStr);
        }
        // An empty payload stops here, so ChatSDKManager.jumpToMessage only ever receives a
        // non-empty string.
        if (TextUtils.isEmpty(paramStr)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handleJumpToMessage paramStr 为null");
            }
            return;
        }
        ChatSDKManager.jumpToMessage(paramStr);
    }

    /**
     * 获得礼物的人数限制
     */
    private void handleOnGetGiftRecipientsLimit(String paramStr) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "handleOnGetGiftRecipientsLimit:" + paramStr);
        }
        if (TextUtils.isEmpty(paramStr)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handleOnGetGiftRecipientsLimit paramStr 为null");
            }
            return;
        }
        ChatSDKManager.onGetGiftRecipientsLimit(paramStr);
    }

    /**
     * 社区坐标选定完成
     */
    private void handleOnSelectCommunityCoordinate(String paramStr) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "handleOnSelectCommunityCoordinate:" + paramStr);
        }
        // Unlike the other forwarding handlers there is no empty check, so a null or empty payload
        // also reaches the picker.
        CommunityCoordinatePickerManager.getInstance().dispatchGameResult(paramStr);
    }

    /**
     * 当前玩家名称备注信息
     */
    private void handlePlayersNoteName(String paramStr) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "handlePlayersNoteName:" + paramStr);
        }
        if (TextUtils.isEmpty(paramStr)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handlePlayersNoteName paramStr 为null");
            }
            return;
        }
        ChatSDKManager.setPlayersNoteName(paramStr);
    }

    /**
     * 选取的礼物的赠送人员发生变更
     */
    private void handleSelectGiftRecipients(String paramStr) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "handleSelectGiftRecipients:" + paramStr);
        }
        if (TextUtils.isEmpty(paramStr)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handleSelectGiftRecipients paramStr 为null");
            }
            return;
        }
        ChatSDKManager.selectGiftRecipients(paramStr);
    }

    /**
     * 幸运卡状态变化
     */
    private void handleUpdateLuckyCardStatus(String paramStr) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "handleShowChatChannelListForSelectV1:" + paramStr);
        }
        if (TextUtils.isEmpty(paramStr)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handleUpdateLuckyCardStatus paramStr 为null");
            }
            return;
        }
        ChatSDKManager.updateLuckyCardStatus(paramStr);
    }

    /**
     * @param paramStr {"mark":...,"gameType":...}
     *                 展示聊天频道选择界面
     */
    private void handleShowChatChannelListForSelectV1(String paramStr) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "handleShowChatChannelListForSelectV1:" + paramStr);
        }
        // Fallbacks kept when parsing throws, for instance on an empty or non-JSON payload;
        // missing keys also yield "" and 0 through optString and optInt.
        String mark = "";
        int gameType = 0;
        try {
            JSONObject jsonObject = new JSONObject(paramStr);
            mark = jsonObject.optString("mark");
            gameType = jsonObject.optInt("gameType");
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handleShowChatChannelListForSelectV1:" + e.getMessage());
            }
        }
        // Runs even when parsing failed, so the selection screen still opens with the fallback
        // values.
        ChatSDKManager.showChatChannelListForSelectV1(mark, gameType);
    }

    /**
     * @param paramStr {"isAndroidInitDbOpEnable":...,"communityEnable":...,"allianceCalendarEnable":...}
     *                 游戏设置Config信息，以merge方式合并
     */
    private void handleSetGameConfig(String paramStr) {
        if (TextUtils.isEmpty(paramStr)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handleSetGameConfig paramStr 为null");
            }
            return;
        }
        // Merges rather than replaces: keys absent from this payload keep their earlier values in
        // the shared config.
        getChatGameConfig().mergeFromJson(paramStr);
    }

    private void handleUpdateCityLevelLimitInfo(String paramStr) {
        // With the switch off the payload is ignored and cityLevel keeps whatever it already held.
        if(!SwitchManager.get().isCityLevelEnable()){
            return;
        }
        if (TextUtils.isEmpty(paramStr)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handleUpdateCityLevelLimitInfo paramStr 为null");
            }
            return;
        }
        try {
            // Replaces the whole object; if parsing throws, the previous cityLevel stays in
            // effect.
            cityLevel = JSONHelper.fromJson(paramStr, CityLevel.class);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Touches no instance state; the result is written into the game context config held by
     * ChatSDKManager.
     */
    private static void handleUpdateChatGroupAllowStatus(String param) {
        if (TextUtils.isEmpty(param)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handleUpdateChatGroupAllowStatus paramStr 为null");
            }
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(param);
            Map<String, Object> map = ECKMapJsonUtil.mapForJsonObject(jsonObject);
            // Applied only when the value under "allowcreate" is a Boolean. Any other type, a
            // missing key or a null game context leaves the group chat flag as it was.
            if (map != null && map.get("allowcreate") instanceof Boolean) {
                boolean createGroupAllowStatus = (Boolean) map.get("allowcreate");
                GameContext gameContext = ChatSDKManager.getInstance().getGameContext();
                if (gameContext != null) {
                    gameContext.getConfig().setCanGroupChat(createGroupAllowStatus);
                }
            }
        } catch (JSONException e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Creates the config on first use, without locking; callers all get the same instance, so
     * later merges show through it.
     */
    public ChatGameConfig getChatGameConfig() {
        if (chatGameConfig == null) {
            chatGameConfig = new ChatGameConfig();
        }
        return chatGameConfig;
    }

    /**
     * Returns true, meaning no restriction, when the switch is off or no info exists yet.
     * Otherwise it compares levels, e.g. city level 5 against minimum 8 gives false, and 8 against
     * 8 gives true.
     */
    public boolean isReachCityLevel() {
        if(!SwitchManager.get().isCityLevelEnable()){
            return true;
        }
        if(cityLevel==null){
            return true;
        }
        int currLevel = cityLevel.getCityLevel();
        int minLevel = cityLevel.getMinCityLevel();
        return currLevel >= minLevel;
    }

    /**
     * Never returns null. Once this creates an empty CityLevel, isReachCityLevel compares that
     * object's levels instead of taking its null shortcut.
     */
    public CityLevel getCityLevel(){
        if(cityLevel==null){
            cityLevel=new CityLevel();
        }
        return cityLevel;
    }
}
