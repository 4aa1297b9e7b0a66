package com.dalrolio.chat.unity.comm;

import com.dalrolio.chat.common.model.ECKClickExtraInfo;

/**
 * UnityFunAPIImpl sends each call to Unity under the name of the implementing method itself, so
 * renaming a method here also renames the target that Unity has to provide.
 */
public interface UnityFunAPI {
    /**
     * These are request codes. 10 is not defined here and 12 is declared before 11, so check a new
     * code against the existing values rather than their position.
     */
    int USE_PROPS = 2;
    int GET_PROPS = 3;
    int CHAT_BUBBLE = 4;
    int RED_PACKETLIST = 5;
    int CHAT_VOICE_CLICK = 6;

    int LUCKY_CARD_LIST = 7;

    int REQUEST_RECIPIENTS_INFOS = 8;

    int ON_SELECT_RECIPIENTS_INFOS = 9;

    int NOTIFY_COMMUNITY_URGENT_ANNOUNCEMENT = 12;

    int REQUEST_SELECT_COMMUNITY_COORDINATE = 11;

    int GAMEUI_ACTION_TYPE_CHAT_BUBBLE = 1;

    int GAME_UI_TYPE_MONTH_CARD = 1;

    void showPlayer(String userId);

    void notifyLastMessage(String message);

    void specialMessageClick(String clickParam, ECKClickExtraInfo eckClickExtraInfo);

    /**
     * Unlike the other methods, this one takes the Unity method name as a parameter instead of
     * using its own name.
     */
    void chatNotifyGame(String methodName, String params);

    String getDialogFromGame(String dialogId);

    String getDialogFromGameXml(String xmlId);

    void joinAlliance();

    void notifyChatInitFinish();

    /**
     * 通知当前聊天tab切换
     *
     * @param chatTab 聊天tab
     */
    void notifyCurrentChatTab(int chatTab, String channelId, int channelType);

    /**
     * 通知禁言结束时间
     *
     * @param banEndTime 禁言结束时间
     */
    void notifyBanEndTime(long banEndTime);

    /**
     * 通知房间加入完成
     *
     * @param channelId   频道码
     * @param channelType 频道类型
     */
    void notifyRoomJoin(String channelId, int channelType);

    /**
     * 通知房间离开完成
     *
     * @param channelId   频道码
     * @param channelType 频道类型
     */
    void notifyRoomQuit(String channelId, int channelType);

    /**
     * 通知聊天界面提示信息
     *
     * @param json 提示信息
     */
    void notifyChatTip(String json);

    /**
     * 通知聊天UI当前状态：true显示，false隐藏
     *
     * @param open true显示，false隐藏
     */
    void notifyChatUIStatus(boolean open);

    /**
     * 通知聊天UI当前状态
     *
     * @param chatUIStatus 状态聊天状态
     */
    void notifyChatUIStatusNew(int chatUIStatus, float radio);

    /**
     * 通知游戏暂停播放音乐
     */
    void notifyPauseGameSound();

    /**
     * 通知游戏恢复播放音乐
     */
    void notifyRestoreGameSound();

    /**
     * 显示游戏UI
     *
     * @param type  UI的类型
     * @param param 参数
     */
    void showGameUI(int type, String param);

    void onChatSendRedEnvelope(String eckChatInfoMap);

    void onPlayerSelectChatChannel(String eckChatInfoMap);

    /**
     * 更新可选择的频道类型
     *
     * @param channelTypeList 频道类型列表
     */
    void updateChannelTypeList(String channelTypeList);

    /**
     * 查询动态表情状态
     */
    void queryDynamicEmojiState();
}
