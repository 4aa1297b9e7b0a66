package com.cyvalia.manager.api;

import android.app.Activity;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;

import org.json.JSONObject;

/**
 * Bridge between the game and the chat SDK; methods return JSON strings for the game side to parse
 * rather than model objects.
 */
public interface ChatSDKApi {

    void initSDK(UserInfo userInfo);

    void updateUser(UserInfo newUser);

    void updateAllianceInfo(String allianceInfo);

    void reportAvatar(String userId);

    boolean isInChat(Activity activity);

    void updateLastMessage(MessageInfo messageInfo);


    /**
     * 游戏侧调用chat逻辑
     * @param method
     * @param jsonParam
     */
    void gameCallChat(String method,String jsonParam);

    /**
     * 暂时停止sdk和关闭sdk，仅限游戏内切换国家使用
     * @param isStop 是否暂停服务 true：暂停，false: 关闭sdk，释放所有资源
     */
    void destroySDK(boolean isStop);

    /**
     * 游戏前后台切换的时候需要调用这个接口
     * @param hide 是否在后台
     */
    void hideChat(boolean hide);

    /**
     * 打开chat入口，直接切到chat，无法返回游戏
     * @param activity 当初调起的activity
     * @param channelType 频道类型
     * @param channelId 频道id
     */
    void showChatActivity(Activity activity, int channelType, String channelId);

    /**
     * 红包相关接口，下同，请参照接口文档
     * @param isInMorePanel
     */
    void switchRedPackagePosition(boolean isInMorePanel);

    void updateRedEnvelopeStatus(String status);

    /**
     * Opens the red envelope with the given id, without the full-screen flag and radio of the
     * overload below.
     */
    void jumpRedEnvelope(String id);

    /**
     * 右侧弹窗的聊天
     * @param id
     * @param isFullScreen
     * @param radio
     */
    void jumpRedEnvelope(String id, boolean isFullScreen, float radio);

    /**
     * 提供给游戏侧底部tabbar的入口，下同，请参照接口文档
     * @param activity
     * @param channelType
     * @param channelId
     */
    void showChatFragment(Activity activity, int channelType, String channelId);

    void notifyApkChannel(String channel);

    void showChatChannelListForSelect();

    /**
     * 查询联盟内频道列表及对应频道最大id，从chat侧获取
     * @return
     */
    String queryChannelTypeList();

    /**
     * 查询最新的某个频道消息
     * @param tabType
     * @return
     */
    String queryLastMessage(int tabType);

    /**
     * Same query narrowed to one channel id within the channel type.
     */
    String queryLastMessage(int channelType, String channelId);

    /**
     * 查询历史消息
     * @param channelType
     * @param channelId
     * @param lastTime
     * @param pullCount
     * @param pullUp
     * @return
     */
    String queryHistoryMessage(int channelType, String channelId, long lastTime, int pullCount, boolean pullUp);

    /**
     * Object form of the send call; messageInfoExtra and gameExtra are passed as parsed objects.
     */
    void sendMessage(int channelType, String channelId, String content, int messageType, MessageInfoExtra messageInfoExtra, int gameType, JSONObject gameExtra);

    /**
     * String form of the send call for callers that hold only serialized JSON; extra and gameExtra
     * arrive as strings.
     */
    void sendMessage(int channelType, String channelId, String content, int messageType, String messageInfoExtra, int gameType, String gameExtra);

    void updateVoiceBtnStatus(boolean isShow);

    void showToast(String msg);

    void notifyDynamicEmojiState(String jsonstr);

    /**
     * Shares chatText into a channel that the user picks in the share view.
     */
    void shareMessage(Activity context, final String chatText, int showType, String extra, int gameType, String gameExtra, boolean isSupportMultiple, boolean isBackGame);

    void updateUserSetPushSwitch(String jsonSet);

    void updateLuckyCardStatus(String numJson);

    void selectGiftRecipients(String params);

    void onGetGiftRecipientsLimit(String params);

    void jumpToMessage(String params);

    void handlePlayersNoteName(String params);

    void showChatChannelListForSelectV1(String params, int gameTag);
}
