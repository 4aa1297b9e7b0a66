/*
 * Turns remote feature-switch names into boolean answers for the chat SDK. Each string constant is
 * a key into the switch map returned by the chat API's config manager. Most getters go through
 * isEnable, which answers false whenever the map, the key or the value is missing, or the lookup
 * throws. A getter either passes that answer through, so its feature is off until the key is set
 * true, or negates it, so its feature is on until the key is set true. A few getters also require
 * a game-side config flag first, and all callers share one instance reached through get().
 */
package com.dalrolio.ecg.chat.core.config;

import android.text.TextUtils;

import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.manager.GameMethodDispatcher;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.game.model.GameContext;

import java.util.Map;

//功能开关管理类
public class SwitchManager {
    /**
     * Log tag that isEnable passes to SDKLog when it catches an exception during a lookup.
     */
    private static final String TAG = "SwitchManager";

    /**
     * isUpdateChannelEnable negates this key, so that getter returns true while the key is absent
     * or false and returns false once the map holds it as true.
     */
    private static final String IS_UPDATE_CHANNE = "is_update_channel";//安卓版本更新
    /**
     * isChannelVnEnable reads this key through negation, so a missing entry leaves that getter
     * returning true.
     */
    private static final String ANDROID_CHANNEL_VN = "android_channel_vn";//vn包切到ecg后channel

    //双联聊天功能
    public static final String IS_CAN_GROUP_CHAT_ENABLE = "android_is_can_group_chat_enable";//分类聊天tab
    /**
     * Positive key: isCanGroupChatNewEnable returns true only when the map holds it as true.
     * IS_CHAT_TABLAYOUT_ENABLE on the next line works the same way through isChatTabLayoutEnable.
     */
    public static final String IS_CAN_GROUP_CHAT_NEW_ENABLE = "android_is_can_group_chat_new_enable";//分类聊天tab(新版)
    public static final String IS_CHAT_TABLAYOUT_ENABLE = "android_is_tablayout_enable";//分类聊天tab(新版)

    //发图
    public static final String IS_SEND_IMG_CONFIG_ENABLE = "android_is_send_img_config_enable"; // 发图开关
    /**
     * isFixImgPreviewCrashEnable negates this key, so the preview fix applies by default and an
     * explicit true in the map switches it off.
     */
    public static final String FIX_SEND_IMG_PREVIEW_CRASH = "fix_img_preview_crash"; // 消息界面预览原始图片修复

    /**
     * isHalfScreenEnable reads this key only after the game context config already reports
     * half-screen support, so setting this key true is not enough on its own.
     */
    public static final String HALF_SCREEN_OP_ENABLE = "android_half_screen_op_enable"; // 半屏模式开关

    /**
     * Positive key for isNotifyGameMsgSendSuccessEnable. It sits beside
     * ONLY_NOTIFY_SELF_MSG_SEND_SUCCESS_DISABLE, which isOnlyNotifySelfMsgSuccessEnable reads the
     * opposite way.
     */
    public static final String NOTIFY_GAME_MSG_SEND_SUCCESS = "notify_game_msg_send_success"; // 游戏调用 sendMessage 接口的回调
    /**
     * Positive key read by isGroupsSortEnable, which stays off until the map holds the key as
     * true.
     */
    public static final String IS_GROUPAS_SORT_ENABLE = "android_is_groups_sort_enable";//是否优化侧边菜单排序

    /**
     * isMessageLikeEnable checks this key first. When the map holds it as true, that getter
     * returns false without reading the config manager's own like flag.
     */
    public static final String MESSAGE_LIKE_DISABLE = "message_like_disable";    // 消息点赞开关

    /**
     * isModifyFounderEnable reads this key directly, while isModifyFounderFixEnable negates the
     * next key. The founder feature therefore defaults off and its fix defaults on.
     */
    public static final String IS_MODIFY_FOUNDER_ENABLE = "android_is_modity_founder_enable";//修改新建频道创建者头像优化开关
    public static final String IS_MODIFY_FOUNDER_fix_ENABLE = "android_is_modity_founder_fix_enable";
    /**
     * isLoadingSlowlyBugFixEnable negates this key, so that fix runs unless the key is present and
     * true.
     */
    public static final String LOADING_SLOWLY_BUG_FIX_DISABLE = "android_is_loading_slowly_bug_fix_disable";//加载历史消息慢的修复
    /**
     * isQueryByLastReadTimeDisable returns the negation of this key, so it returns true while the
     * key is absent.
     */
    public static final String QUERY_BY_LAST_READ_TIME_DISABLE = "android_query_by_last_read_message_time_disable";//按最后已读时间查询历史消息
    /**
     * isShowShareNameOptEnable negates this key, so that getter returns true on an empty or null
     * switch map.
     */
    public static final String IS_SHOW_SHARE_NAME_OPT_DISABLE = "android_is_show_share_name_opt_disable";//优化分享名字显示

    /**
     * isPollingLoadHistoryMsgOptEnable passes this key through without negation, so that getter
     * returns false until the map holds the key as true.
     */
    public static final String POLLINF_LOAD_HISTORY_MESSAGE_OPT_DISABLE = "android_is_polling_load_history_message_opt_enable";//轮询加载历史消息优化
    /**
     * isLoadHistoryMsgOptEnable negates this key. The map is matched on the full string, version
     * suffix included, so an entry under the name without the suffix does not affect that getter.
     */
    public static final String LOAD_HISTORY_MESSAGE_OPT_DISABLE = "android_is_load_history_message_opt_disable_v1";//加载历史消息优化
    /**
     * isFixSocketReconnectLoadHistoryBugFixenable negates this key, so the reconnect handling it
     * guards is on by default.
     */
    public static final String FIX_SOCKET_RECONNECT_LOAD_HISTORY_BUG_FIX = "android_fix_socket_reconnect_load_history_bug_fix_disable";//重新连接后加载历史消息修复
    /**
     * isGroupMemberCountLimitEnable negates this key, so the member-count limit applies unless the
     * key is set true.
     */
    public static final String GROUP_MEMBER_COUNT_LIMIT = "android_is_group_member_count_limit_disable";//群聊人数限制
    /**
     * isAvatarGifEnable and isChengWeiGifEnable read their keys directly and default off. Their
     * paired fix keys are negated by isAvatarGifFixEnable and isChengWeiGifFixEnable, so those
     * default on.
     */
    public static final String IS_AVATAR_GIF_ENABLE = "android_is_avatar_frame_gif_enable";//聊天界面 头像Gif优化
    public static final String IS_AVATAR_GIF_FIX_ENABLE = "android_is_avatar_frame_gif_fix_enable";//聊天界面 头像Gif优化bug修复
    public static final String IS_CHENGWEI_GIF_ENABLE = "android_is_chengwei_gif_enable";//聊天界面 称谓Gif优化
    public static final String IS_CHENGWEI_GIF_FIX_ENABLE = "android_is_chengwei_gif_fix_enable";//聊天界面 称谓Gif优化bug修复

    /**
     * isReLoginOptEnable negates this key, so that optimization is active unless the map holds the
     * key as true.
     */
    public static final String RELOGIN_WITHOUT_NET_OPT_DISABLE = "android_relogin_opt_disable"; //relogin 优化
    /**
     * isGVEOptEnable reads this key through negation. ANDROID_GVE_DISABLE is a separate string
     * read by isAndroidGVEEnable, so each of the two must be set on its own.
     */
    public static final String GVE_OPT_DISABLE = "gve_sky_jacking_card_opt_disable"; //GVE 队伍名称优化
    /**
     * isScreenUtilOptEnable negates this key and returns true while it is absent or false.
     */
    public static final String SCREEN_UTIL_OPT_ENABLE = "android_screen_util_opt_enable"; //ScreenUtil status bar 高度获取优化

    /**
     * isAndroidBlockAudioMsgForwardEnable negates this key, so that getter returns true by default
     * and false once the key is true.
     */
    public static final String AUDIO_MESSAGE_BLOCK_FORWARD_DISABLE = "audio_message_block_forward_disable"; //音频消息屏蔽转发功能


    /**
     * Public debug keys with no special handling here. Like every key, they answer false through
     * isEnable when the map lacks them.
     */
    public static final String DebugOnlineData = "debug_online_data";
    public static final String DebugOnlineInfo = "debug_online_info";

    /**
     * Positive key for isTopMsgEnable, so pinned messages stay off until the map holds it as true.
     */
    public static final String TOP_MSG_ENABLE = "android_top_msg";//置顶功能

    /**
     * Private key wrapped by isDotAppStatusAbnormalEnable. The lookup is passed straight through,
     * so that getter is false by default.
     */
    private static final String DotAppStatusAbnormal = "dot_app_status_abnormal"; //打点是否开启


    /**
     * Private key wrapped by isDurationBetweenMsgSendAndReceiveEnable, which returns true only
     * when the map holds it as true.
     */
    private static final String DURATION_BETWEEN_MSG_SEND_AND_RECEIVE = "log_time_between_send_and_receive"; //发消息到收到消息时间差打点

    /**
     * isChatOptimizationEnable negates this key. It returns true when the key is absent and false
     * once the map holds it as true.
     */
    public static final String CHAT_OPTIMIZATION_ENABLE = "android_is_chat_optimization_enable";//聊天室优化
    /**
     * Positive key for isUserCountEnable. USER_DOT_DISABLE further down is read the same way,
     * without negation, by isUserDotEnable.
     */
    public static final String USER_COUNT_OPT_ENABLE = "android_is_query_user_count_enable";//在线人数查询优化


    //开关控制
    public static final String isShowUnreadMessageTip = "isShowUnreadMessageTip";//是否展示上次最后一条消息的位置tip
    /**
     * Public tip-display keys tested through isEnable; each is false when the map lacks it.
     */
    public static final String isShowNewMessageTip = "isShowNewMessageTip";//是否展示收到新消息tip
    /**
     * Positive key for isShowNewMessageOptEnable, so the new path runs only once the map holds it
     * as true.
     */
    public static final String ShowNewMessageOpt = "android_show_new_messsage_opt";//是否走新逻辑
    /**
     * Private key negated by isHistoryMessageOpEnable, so that getter defaults to true.
     */
    private static final String HISTORY_MESSAGE_OP = "android_history_message_op_disable";//优化历史消息加载

    /**
     * Private key negated by isSDKVersionAllianceManagerGroupEnable, so the group path stays
     * enabled unless this key is true.
     */
    private static final String AndroidSDKDisableAllianceManagerGroup = "android_sdk_disable_alliance_manager_group";//群相关优化开关
    /**
     * Private key that isSDKVersionAllianceMembersUpdateEnable passes through without negation,
     * unlike the neighbouring version keys. That getter returns true only when this key is set
     * true.
     */
    private static final String AndroidSDKDisableAllianceMembersUpdate = "android_sdk_disable_alliance_members_update"; //刷新成员列表优化开关
    /**
     * The three version keys are each negated by their isSDKVersionNNNEnable getter. An absent
     * entry, or a null switch map, therefore leaves all three getters returning true.
     */
    private static final String AndroidSDKDisableVersion220 = "android_sdk_disable_version_220";//2.2.0 语音
    private static final String AndroidSDKDisableVersion230 = "android_sdk_disable_version_230";//2.3.0 发图
    private static final String AndroidSDKDisableVersion240 = "android_sdk_disable_version_240";//2.4.0 称号

    /**
     * isDisableEmoji returns this lookup unchanged, so true means the V2 emoji set is off and a
     * missing key keeps it available.
     */
    public static final String AndroidSDKDisableEmojiV2 = "android_sdk_disable_emoji_v2";//关闭emoji V2版本
    /**
     * isDisableRecentEmoji passes this key through the same way, so recent emoji stay available
     * until the map holds it as true.
     */
    public static final String AndroidSDKDisableRecentEmoji = "android_sdk_disable_recent_emoji";//关闭最近使用 emoji

    /**
     * Private key read by isReplyMessageEnable without negation. The numeric suffix is part of the
     * string, so only that exact key in the map counts.
     */
    private static final String REPLY_MESSAGE = "android_reply_message_3";//回复消息
    /**
     * Both parse keys are negated by their getters, isAndroidInitDebugParseUserConfigEnable and
     * isAndroidInitDebugParseUserConfigOptEnable, so both getters default to true.
     */
    public static final String ANDROID_INIT_DEBUG_PARSE_USER_CONFIG_DISABLE = "android_init_debug_parse_user_config_disable";//是否打开解析 userConfig
    public static final String ANDROID_INIT_DEBUG_PARSE_USER_CONFIG_OPT_DISABLE = "android_init_debug_parse_user_config_opt_disable";//是否打开init的时候解析 userConfig
    /**
     * Private key that isBeInvitedEnable reads directly, so that path stays off until the key is
     * set true.
     */
    private static final String ANDROID_BE_INVITED_ENABLE = "android_be_invited_enable";//是否打开被邀请加入联盟
    /**
     * Positive key for isOfflineKickMessageEnable, which is false by default.
     */
    public static final String ANDROID_OFFLINE_MESSAGE_ENABLE = "android_offline_message_enable";//离线踢人提示优化
    /**
     * isSubsequentOptimizeEnable negates this key and returns true while it is absent.
     */
    public static final String ANDROID_SUBSEQUENT_OPTIMIZE_DISABLE = "android_subsequent_optimize_disable";//后续优化

    /**
     * isUserDestroyEnable passes this key through without negation, so it returns true only when
     * the map holds the key as true.
     */
    public static final String DESTROY_USER_DISABLE = "android_destroy_user_enable";//角色和用户注销
    /**
     * isCdnResourceEnable negates this key, so a missing entry keeps that getter returning true.
     */
    public static final String ANDROID_CDN_RESOURCE_DISABLE = "android_cdn_resource_disable";//CDN资源域名的开关
    /**
     * isAndroidShareLocalLogEnable negates this key, so log sharing defaults on.
     */
    public static final String ANDROID_SHARE_LOCAL_LOG_DISABLE = "android_share_local_log_file_disable";//日志分享功能

    /**
     * isAndroidFileMd5CheckOptEnable negates this key, so that getter defaults to true.
     */
    public static final String ANDROID_HOT_FILE_MD5_CHECK_OPT_DISABLE = "android_file_md5_check_opt_disable";//文件md5校验优化
    /**
     * isClearChannelInfoMsgListCacheOptEnable negates this key. The trailing digit is part of the
     * string the map must contain.
     */
    public static final String IS_CLEAR_CHANNEL_INFO_MSG_LIST_CACHE_DISABLE = "android_is_clear_channel_info_msg_list_cache_disable2";
    /**
     * isAsyncDeleteChannelDisable returns the negation of this key, so that getter returns true
     * while the key is absent.
     */
    public static final String ASYNC_DELETE_DISABLE = "android_async_delete_disable";//异步删除频道

    /**
     * Private key negated by isPaidGifEnable, which returns true unless the map holds the key as
     * true.
     */
    private static final String PAID_GIF = "android_paid_gif";//Giphy Gif表情包
    /**
     * Private key read directly by isGifEmojiExpressionEnable, which is false by default.
     */
    private static final String GIF_EMOJI_EPPRESSION = "android_gif_emoji_expression";

    /**
     * Private key negated by isShowMessageTimeEnable, which defaults to true.
     */
    private static final String SHOW_MESSAGE_TIME = "android_show_message_time";//消息显示（时间戳）

    /**
     * Private key negated by isScrollLoadImgEnable, which returns true unless this key is set
     * true.
     */
    private static final String SCROLL_LOAD_IMAGE = "android_scroll_load_img_disable";//列表滑动时加载图片

    /**
     * Positive key for isAutoTranslateDotEnable, which is false until the map holds it as true.
     */
    public static final String AutoTranslateDotEnable = "track_auto_translate_switch"; //AutoTranslate的埋点开关
    /**
     * Private key negated by isGifExpressionDragEnable, which defaults to true.
     */
    private static final String GIF_EXPRESSION_DRAG_DISABLE = "android_gif_expression_drag_disable";//GIF表情支持预览&拖动
    /**
     * isRecallMessageBugEnable negates this key and returns true while it is absent.
     */
    public static final String RECALL_MESSAGE_BUG_DISABLE = "android_is_recall_message_bug_disable";
    /**
     * isShowToastDisable returns the negation of this key. The delay and download-voice toast keys
     * below have the same shape through isShowToastDelayDisable and
     * isShowDownloadVoiceToastDisable.
     */
    public static final String IS_SHOW_TOAST_DISABLE = "android_is_show_toast_disable";//是否显示进出Toast

    public static final String IS_SHOW_TOAST_DELAY_DISABLE = "android_is_show_toast_delay_disable"; //显示toast添加延迟开关
    public static final String IS_SHOW_DOWNLOAD_VOICE_TOAST_DISABLE = "android_is_show_download_voice_toast_disable";

    /**
     * isShowWebsocketTipsDisable negates this key and returns true while it is absent.
     */
    public static final String IS_SHOW_WEBSOCKET_TIPS_DISABLE = "android_is_show_websocket_tips_disable";//网络链接通知提示

    /**
     * Private key. Both DB-update keys are negated by their getters,
     * isSupportTapUpdateLuckyCardMessageDB and isSupportTapUpdateRedPackageMessageDB, so those
     * getters return true unless the key is set true.
     */
    private static final String UPDATE_LUCKY_CARD_MESSAGE_DB = "android_update_lucky_card_message_db";//开启是当 lucky card 领取成功/领取失败时，更新消息数据库中的 lucky card 消息
    private static final String UPDATE_RED_PACKAGE_MESSAGE_DB = "android_update_red_package_message_db"; //开启是当 red package 领取成功/领取失败时，更新消息数据库中的 red package 消息

    /**
     * Private key passed through by isupdateUserSetPushSwitchEnable, which is false when absent.
     */
    private static final String UPDATE_USER_SET_PUSH = "is_update_user_set_push_switch";

    /**
     * isAndroidChatDbWalModuleEnable negates this key, so that getter returns true unless the key
     * is set true.
     */
    public static final String ANDROID_CHAT_DB_WAL_MODULE_DISABLE = "android_chat_db_wal_disable";//是否禁用db WAL模式

    /**
     * isAndroidEmojiPreAsBitmapEnable negates this key, so that getter defaults to true.
     */
    public static final String Android_EMOJI_PREVIEW_AS_BITMAP_DISABLE = "android_emoji_preview_as_bitmap_disable"; //表情预览将drawable 转成 bitmap 再显示

    /**
     * isAndroidFixBattlefieldChannelIdChangeEnable negates this key, so that fix applies by
     * default.
     */
    public static final String ANDROID_FIX_BATTLEFIELD_CHANNEL_ID_CHANGE_DISABLE = "android_fix_battlefield_channel_id_change_disable"; //战场channelId变化修复

    /**
     * isShareCallBackWithChannelInfoEnable negates this key. The string has no android_ prefix,
     * and the map entry must match it exactly.
     */
    public static final String ANDROID_SHARE_CALLBACK_WITH_CHANNEL_INFO_DISABLE = "share_callback_with_channel_info_disable"; //分享回调带频道信息
    public static final String ANDROID_FIX_CHAT_ADAPTER_NOTIFY_RV_NULL_DISABLE = "android_fix_chat_adapter_notify_rv_null_disable";
    public static final String ANDROID_INPUT_AVOID_AT_SPAN_DISABLE = "android_input_avoid_at_span_disable"; //at的span不要加到输入框
    /**
     * isDbRoomIdBugOptEnable negates this key and returns true while it is absent.
     */
    public static final String FIX_DB_ROOM_ID_BUG_OPT_DISABLE = "android_fix_db_room_id_bug_opt_disable";
    /**
     * isChatSkipIntervalConfigFixEnable negates this key, so that getter defaults to true.
     */
    public static final String ANDROID_CHAT_SKIP_INTERVAL_CONFIG_DISABLE = "android_chat_skip_interval_config_disable";
    /**
     * isAndroidDatabaseOldChatTableBackupEnable negates this key, so that getter returns true by
     * default.
     */
    public static final String ANDROID_DATABASE_OLD_CHAT_TABLE_BACKUP_DISABLE = "android_database_old_chat_table_backup_disable"; //备份表改为功能开关

    /**
     * isReceiveSendMessageV1Enable negates this key. The map is matched on the string value, not
     * on the constant's name.
     */
    public static final String ANDROID_RECEIVE_SEND_MESSAGE_V1_DISABLE = "android_receive_send_message_v2_disable";

    /**
     * Positive key for isChatMessageShowEventCollect, which is false until the key is set true.
     */
    public static final String CHAT_MESSAGE_SHOW_EVENT_COLLECT = "android_chat_message_show_event_collect"; //消息上屏数据监控
    /**
     * isChatOpenDurationOptEnable negates this key, while CHAT_OPEN_DURATION_EVENT_COLLECT is read
     * directly. The optimization therefore defaults on and its data collection defaults off.
     */
    public static final String CHAT_OPEN_DURATION_OPT = "android_chat_open_duration_opt"; //消息打开时长优化

    /**
     * isConversationRecallEnable negates this key, so that getter defaults to true.
     */
    public static final String ANDROID_CONVERSATION_RECALL_DISABLE = "android_conversation_recall_disable"; //撤回消息

    /**
     * Private key negated by isGameShareCardEnable, which returns true while it is absent.
     */
    private static final String GAME_SHARE_CARD_DISABLE = "android_game_share_card_disable"; //游戏支持上屏 card 消息
    /**
     * isAvatarFrameEnable negates this key, so that getter defaults to true.
     */
    public static final String AVATAR_FRAME_OPT_DISABLE = "android_is_avatar_frame_disable";

    /**
     * isAndroidSysUserInfoOptEnable negates this key and returns true while it is absent.
     */
    public static final String ANDROID_SYSTEM_USER_INFO_OPT_DISABLE = "android_system_user_info_opt_disable"; //系统消息的发送者id兼容问题

    /**
     * isAndroidUnSupportMsgTypeTipEnable negates this key, so the tip shows by default.
     */
    public static final String ANDROID_UNSUPPORT_MSG_TYPE_TIP_DISABLE = "android_unsupport_msg_type_tip_disable"; //不支持的消息类型提示

    /**
     * Positive key for isNeedClearHistory, which is false when the key is absent.
     */
    public static final String ANDROID_IS_NEED_CLEAR_HISTORY = "android_is_need_clear_history_message";

    /**
     * Positive key for isAndroidGifViewPlanBEnable, which is false until the map holds it as true.
     */
    public static final String ANDROID_GIF_VIEW_PLANB_ENABLE = "gifview_planB_enable";  //GifView方案B开关

    /**
     * isUnzipBugFixEnable negates this key, so that fix applies by default.
     */
    public static final String ANDROID_UNZIP_BUG_FIX_DISABLE = "android_unzip_bug_fix_disable"; // 进频道解压资源报错导致频道进不去的优化关闭开关
    /**
     * isAdminMemberListFixEnable negates this key and returns true while it is absent.
     */
    public static final String ANDROID_ADMIN_MEMBER_LIST_FIX_DISABLE = "android_admin_member_list_fix_disable"; // 修复权限过期后，管理员列表查询不准的问题
    /**
     * isStrokeBugFixEnable negates this key. ANDROID_STROKE_OPT_DISABLE is a separate string read
     * by isAndroidStrokeOptEnable.
     */
    public static final String ANDROID_STROKE_FIX_DISABLE = "android_stroke_fix_disable"; //某些情况，引擎上屏的文本不带描边
    /**
     * isLanguageChangeBugFixEnable negates this key, so that getter defaults to true.
     */
    public static final String ANDROID_LANGUAGE_CHANGE_FIX_DISABLE = "android_language_change_fix_disable"; // 翻译语言修改上屏语言错乱
    /**
     * isAndroidTypeFaceUtilOptEnable negates this key, so that getter defaults to true.
     */
    public static final String ANDROID_TYPE_FACE_OPT_DISABLE = "android_type_face_util_opt_disable"; //TypeFaceUtil 字体加载优化

    /**
     * isAndroidLayoutUiOptEnable negates this key and returns true while it is absent.
     */
    public static final String ANDROID_LAYOUT_UI_OPT_DISABLE = "android_layout_ui_opt_disable"; //动态资源UI优化: layout 加载的优化

    @Deprecated
    public static final String ANDROID_USER_NAME_SHOW_DISABLE = "android_user_name_show_disable"; //群成员名称显示优化
    /**
     * isUserNameBugFixDisable negates this V1 key and returns true while it is absent.
     */
    public static final String ANDROID_USER_NAME_SHOW_V1_DISABLE = "android_user_name_show_v1_disable"; //群成员名称显示优化

    /**
     * isShowTypeEnable negates this key. ANDROID_TRANSPARENT_SHOWTYPE_DISABLE is a different
     * string with its own getter.
     */
    public static final String IS_SHOWTYPE_DISABLE = "android_is_showType_disable"; //透明业务情景 showType
    /**
     * isAndroidUserManagerInitOptEnable negates this key, independently of
     * ANDROID_USER_MANAGER_OPT_DISABLE.
     */
    public static final String ANDROID_USER_MANAGER_INIT_OPT_DISABLE = "android_user_manager_init_opt_disable"; //UserManager 初始化优化
    /**
     * isAndroidStaticJobTitleOptEnable negates this key, so that getter defaults to true.
     */
    public static final String ANDROID_STATIC_JOB_TITLE_OPT_DISABLE = "android_static_job_title_opt_disable"; //本地化职衔的优化
    /**
     * Private key negated by isLuckyWheelEnable, which returns true unless the key is set true.
     */
    private static final String LUCKY_WHEEL_DISABLE = "android_lucky_wheel_disable";//幸运轮盘


    /**
     * isSupportSwitchClientEnable negates this key and returns true while it is absent or false.
     */
    public static final String SUPPORT_SWITCH_CLIENT_ENABLE = "support_switch_client_enable";//简繁体切换开关
    /**
     * The five dot keys from here through LOAD_IMG_DOT_DISABLE are each read directly by their
     * is...DotEnable getter. Each getter returns true only when the map holds its key as true.
     */
    public static final String HISTORY_DOT_DISABLE = "android_history_dot_enable";//历史消息拉取和发送失败打点
    public static final String LUCKY_CARD_DOT_DISABLE = "android_lucky_card_dot_enable";//幸运卡领取成功失败打点
    public static final String TRANSLATE_DOT_DISABLE = "android_translate_dot_enable";//打点（翻译）
    public static final String UPLOAD_IMG_DOT_DISABLE = "android_upload_img_dot_enable";//打点（上传图片）
    public static final String LOAD_IMG_DOT_DISABLE = "android_load_img_dot_enable";//打点（加载图片）
    /**
     * Private key negated by isSelectMessageEnable, which defaults to true.
     */
    private static final String SELECT_MESSAGE = "android_select_message";//是否开启选择消息

    /**
     * isFixInvalidIDEnable negates this key, so that fix applies by default.
     */
    public static final String FIX_INVALID_ID_DISABLE = "android_fix_invalid_id_disable";

    /**
     * Private key read directly by isManualOpenAutoTranslateEnable, which is false by default.
     */
    private static final String MANUAL_OPEN_AUTO_TRANSLATE = "manual_open_auto_translate"; //通过自动翻译按钮控制是否自动进行翻译

    /**
     * isMarkReadEnable negates this key and returns true while it is absent.
     */
    public static final String MARK_READ_DISABLE = "android_mark_read_disable";

    /**
     * Private key read directly by isGroupNormalPeopleAddMemberEnable, which is false until the
     * key is set true.
     */
    private static final String GROUP_NORMAL_PEOPLE_ADD_MEMBER = "group_normal_people_add_member"; //普通成员可添加成员

    /**
     * Positive key for isGameMessageTextColorEnable, which is false when absent.
     */
    public static final String EnableGameMessageTextColor = "enable_game_message_text_color"; //游戏消息文本颜色
    /**
     * Positive keys for isChatHistoryEmptyTipEnable and isClearHistoryDataV1Enable. Both getters
     * are false until their key is set true.
     */
    public static final String CHAT_HISTORY_EMPTY_TIP_ENABLE = "chat_history_empty_tip_enable";//清空消息添加提示语
    public static final String CLEAR_HISTORY_DATA_V1 = "clear_history_message_v1";  // 清空历史数据
    /**
     * Private key that isRedPackageEnable reads only after the game config confirms red packages,
     * so both must be true.
     */
    private static final String SUPPORT_TAP_IS_RED_PACKAGE = "twd_red_envelope";//红包功能
    /**
     * Private key negated by isLuckyCardEnable, which returns true unless the key is set true.
     */
    private static final String SUPPORT_TAP_IS_LUCKY_CARD_DISABLE = "disableLuckyCard";//是否禁用罗盘功能
    /**
     * isFixDeleteOrCancelTopChannelEnable negates this key, so that fix applies by default.
     */
    public static final String FIX_DELETE_OR_CANCEL_TOP_CHANNEL = "android_fix_delete_or_cancel_top_channel"; //删除或取消置顶频道的修复
    /**
     * isMuMuChatTabUiFixDisable negates this key and returns true while it is absent.
     */
    public static final String ANDROID_IS_MUMU_SIMULATOR_CHAT_TAB_FIX = "android_is_mumu_simulator_chat_tab_fix"; //mumu 模拟器聊天tab兼容修复

    /**
     * Positive key for isChatOpenDurationCollect, which is false by default.
     */
    public static final String CHAT_OPEN_DURATION_EVENT_COLLECT = "android_chat_open_duration_event_collect"; //消息打开时长数据监控

    /**
     * isAndroidJobIconOptEnable negates this key, so that getter defaults to true.
     */
    public static final String ANDROID_JOB_ICON_OPT_DISABLE = "android_job_icon_opt_disable"; //职位信息被替换时避免多余的上屏和刷新

    /**
     * Private key negated by isWitchCardEnable, which returns true unless the key is set true.
     */
    private static final String SUPPORT_TAP_IS_WITCH_CARD_DISABLE = "disableWitchCard";//是否禁用女巫罗盘功能
    /**
     * Private key negated by isChannelOneStoreEnable, which returns true while it is absent.
     */
    private static final String CHANNEL_ONE_STORE = "android_channel_one_store";//OneStore 渠道包

    /**
     * isShareMsgCountLimitEnable negates this key, so the share-count limit applies by default.
     */
    public static final String SHARE_MSG_COUNT_LIMIT_DISABLE = "share_msg_count_limit_disable";
    /**
     * isAndroidGetNetUserOptEnable negates this key and returns true while it is absent.
     */
    public static final String ANDROID_GET_NET_USER_OPT_DISABLE = "android_get_net_user_opt_disable"; // GetNetUser 优化

    /**
     * isFragmentAlreadyAddedBugfixEnable negates this key. The _1 suffix is part of the string the
     * map must contain.
     */
    public static final String ANDROID_FRAGMENT_ALREADY_ADDED_BUG_DISABLE = "android_fragment_already_added_bug_disable_1";

    /**
     * isAndroidDynamicGenerateBgEnable negates this key. The lucky-card, date-format and
     * history-finish keys after it are each negated by their own getter in the same way, so all of
     * those getters default to true.
     */
    public static final String ANDROID_DYNAMIC_GENERATE_BG_DISABLE = "android_dynamic_generate_backgroud_with_corner_disable"; //动态生成带圆角的背景
    public static final String ANDROID_LUCKY_CARD_RImg_OPT_DISABLE = "android_lucky_card_RImg_opt_disable";
    public static final String ANDROID_LUCKY_CARD_STATUS_OPT_DISABLE = "android_lucky_card_status_opt_disable";
    public static final String ANDROID_DATE_FORMAT_OPT_DISABLE = "android_date_time_format_24hour_disable";
    public static final String ANDROID_LUCKY_CONTENT_DISAPPEAR_DISABLE = "android_lucky_content_disappear_fix_disable";
    public static final String ANDROID_LUCKY_CARD_UPDATE_OPT_DISABLE = "android_lucky_card_update_opt_disable";
    public static final String ANDROID_HISTORY_MSG_FINISH_OPT_DISABLE = "android_history_msg_finish_opt_disable";

    /**
     * Both hide-shield keys are negated by their getters,
     * isAndroidHideShieldWhenSelectWitchChannelEnable and
     * isAndroidHideShieldWhenSelectLuckyChannelEnable.
     */
    public static final String ANDROID_HIDE_SHIELD_WHEN_WITCH_MSG_DISABLE = "android_hide_shield_when_select_witch_msg_disable";
    public static final String ANDROID_HIDE_SHIELD_WHEN_LUCKY_MSG_DISABLE = "android_hide_shield_when_select_lucky_msg_disable";
    /**
     * isAndroidCustomConversionUpdateOptEnable negates this key, so that getter defaults to true.
     */
    public static final String ANDROID_CUSTOM_CONVERSION_UPDATE_OPT_DISABLE = "android_custom_conversion_update_opt_disable";

    /**
     * Positive key for isAndroidFullScreenActionBarDefaultVisibleEnable, which is false when the
     * key is absent.
     */
    public static final String ANDROID_FULL_SCREEN_ACTION_BAR_DEFAULT_VISIBLE = "android_full_screen_action_bar_default_visible";
    /**
     * isAndroidMultiWindowModuleEnable negates this key and returns true while it is absent.
     */
    public static final String ANDROID_ADJUST_MULTI_WINDOW_MODULE_DISABLE = "android_adjust_multi_window_module_disable";
    /**
     * isAndroidAtOptEnable negates this key, so that getter defaults to true.
     */
    public static final String ANDROID_AT_OPT_DISABLE = "android_at_opt_disable";
    /**
     * isChatCutoutAvoidEnable negates this key, so the input bar handling it guards is on by
     * default.
     */
    public static final String ANDROID_CHAT_CUTOUT_AVOID_DISABLE = "android_chat_cutout_avoid_disable";  //输入栏避开刘海或打孔屏

    /**
     * Private key negated by isFordwardMessageEnable. FORWARD_MESSAGE_OP_ENABLE is negated
     * separately by isForwardMessageOpEnable, so the two getters are independent.
     */
    private static final String FORWARD_MESSAGE = "android_forward_message";    // 屏蔽消息转发
    public static final String FORWARD_MESSAGE_OP_ENABLE = "android_forward_message_op_enable";

    /**
     * isAndroidInputViewGoneFixEnable negates this key, so that fix applies by default.
     */
    public static final String ANDROID_INPUT_V_GONE_ON_RESUME_DISABLE = "android_input_v_gone_on_resume_fix_disable";
    /**
     * isAndroidRMKvkShareLimitEnable negates this key and returns true while it is absent.
     */
    public static final String ANDROID_RM_KVK_SHARE_LIMIT_DISABLE = "android_rm_kvk_share_limit_disable";

    /**
     * isAndroidBiOptEnable negates this key. ANDROID_BI_FUNC_ENABLE and BI_TRACK_SEND_MESSAGE are
     * separate strings, read directly by isBiEnable and isBIEnable.
     */
    public static final String ANDROID_BI_OPT_DISABLE = "android_bi_opt_disable";

    /**
     * isAndroidGVEEnable negates this key and returns true while it is absent.
     */
    public static final String ANDROID_GVE_DISABLE = "GVE_SkyJackingCard_disable";
    /**
     * isAndroidImeOptEnable negates this key, so that getter defaults to true.
     */
    public static final String ANDROID_IME_OPT_DISABLE = "android_ime_opt_disable"; // 虚拟键盘事件优化

    /**
     * isHeadBoxUseOriginalImageEnable negates this key, so that getter defaults to true.
     */
    public static final String ANDROID_HEAD_BOX_USE_ORIGINAL_DISABLE = "android_head_box_use_original_img_disable";
    /**
     * isGsonAdapterEnable negates this key and returns true while it is absent.
     */
    public static final String ANDROID_GSON_ADAPTER_DISABLE = "android_gson_adapter_disable";

    /**
     * isAndroidTitleIconGifOptEnable negates this key, so that getter defaults to true.
     */
    public static final String ANDROID_TITLE_ICON_GIF_OPT_DISABLE = "android_title_icon_gif_opt_disable";
    /**
     * isAndroidBatchInsertDbOptEnable negates this key, so batch inserts apply unless the key is
     * set true.
     */
    public static final String ANDROID_BATCH_INSERT_DB_OPT_DISABLE = "android_batch_insert_db_opt_disable"; //批量插入消息以及消息缓存的优化
    /**
     * isAndroidAnimationDrawableOptEnable negates this key and returns true while it is absent.
     */
    public static final String ANDROID_ANIMATION_DRAWABLE_OPT_DISABLE = "android_animation_drawable_opt_disable";

    /**
     * These five keys are each negated by their getter: image item, IME bottom, chat thread, Glide
     * context and IME focus. Each optimization therefore runs unless its key is set true.
     */
    public static final String ANDROID_IMG_ITEM_OPT_DISABLE = "android_img_item_opt_disable"; //聊天界面 图片item 优化
    public static final String ANDROID_IME_GONE_BOTTOM_OPT_DISABLE = "android_ime_gone_bottom_opt_disable";
    public static final String ANDROID_CHAT_THREAD_OPT_DISABLE = "android_chat_thread_opt_disable"; //聊天界面 线程优化
    public static final String ANDROID_CHAT_GLIDE_CONTEXT_OPT_DISABLE = "android_chat_glide_context_opt_disable";
    public static final String ANDROID_IME_FOCUS_OPT_DISABLE = "android_ime_focus_opt_disable_v2";

    /**
     * isAndroidUserInfoUpdateFixEnable negates this key, so that fix applies by default.
     */
    public static final String ANDROID_USER_INFO_UPDATE_FIX_DISABLE = "android_user_info_update_fix_disable";

    /**
     * The memory, ANR, chat-load and two tab-icon keys are each negated by their own getter, so
     * all of those getters default to true.
     */
    public static final String ANDROID_MEMORY_OPT_DISABLE = "android_memory_opt_disable"; //内存占用优化
    public static final String ANDROID_FIX_ANR_DISABLE = "android_fix_anr_disable";
    public static final String ANDROID_CHAT_LOAD_OPT_DISABLE = "android_chat_load_opt_disable"; //聊天加载优化
    public static final String ANDROID_TVT_TAB_ICON_DISABLE = "android_tvt_tab_icon_disable";//tvt频道tab图标
    public static final String ANDROID_TVT_CR_TAB_ICON_DISABLE = "android_tvt_cr_tab_icon_disable";//tvtcr频道tab图标
    /**
     * Positive key for isDotProgressBarThreadBugEnable, which is false when the key is absent.
     */
    public static final String IS_DOT_PROGRESSBAR_THREAD_BUG_ENABLE = "android_is_dot_progressbar_thread_bug_enable";

    /**
     * isAtDisplayAndFloatFixEnable negates this key, so that fix applies by default.
     */
    public static final String ANDROID_AT_DISPLAY_AND_FLOAT_FIX_DISABLE = "android_at_display_and_float_fix_disable";
    /**
     * Positive key for isCityLevelEnable, which is false until the key is set true.
     */
    public static final String ANDROID_CITY_LEVEL_ENABLE = "android_city_level_enable";
    /**
     * isVertifySendMsgOpDisable negates this key and returns true while it is absent.
     */
    public static final String ANDROID_VERTIFY_SEND_MSG_OP_DISABLE = "android_vertify_send_msg_disable";
    /**
     * Positive key for isBattleCommanderEnable, which is false by default.
     */
    public static final String BATTLE_COMMANDER_FUNCTION = "commander_name_change_color"; //战场指挥官功能是否开启

    /**
     * The two GM bubble keys are negated separately. isMessageBubbleGMFlagEnable returns true
     * unless both are set true.
     */
    public static final String ANDROID_MESSAGE_BUBBLE_GM_DYNAMIC_DISABLE = "android_message_bubble_gm_dynamic_disable";
    public static final String ANDROID_MESSAGE_BUBBLE_GM_LOCAL_DISABLE = "android_message_bubble_gm_local_disable";

    /**
     * Positive key for isAndroidHistoryAutoTranslateEnable, which is false when absent.
     */
    public static final String ANDROID_HISTORY_AUTO_TRANSLATE = "history_message_auto_translate"; //历史消息自动翻译的客户端开关
    /**
     * Deprecated key still read by the deprecated isAndroidCustomFrgRefreshOptEnable. The V2 and
     * V3 keys have their own getters.
     */
    @Deprecated
    public static final String ANDROID_CUSTOM_FRG_REFRESH_OPT_DISABLE = "android_custom_frg_refresh_opt_disable";
    /**
     * Positive key for isMuteEnable, which is false until the map holds it as true.
     */
    public static final String MUTE_OPT_ENABLE = "android_is_mod_mute_enable"; //mod 禁言功能

    /**
     * isAndroidJobTitleConfusionFixEnable negates this key, so that fix applies by default.
     */
    public static final String ANDROID_SHARE_JOB_TITLE_CONFUSION_FIX_DISABLE = "android_share_jobTitle_confusion_fix_disable";
    /**
     * isAndroidTopMsgViewOptEnable negates this key and returns true while it is absent.
     */
    public static final String ANDROID_TOP_MSG_VIEW_OPT_DISABLE = "android_topMsgView_opt_when_atViewShow_disable";

    /**
     * isOptActionBarDetailEnable negates this key, so that getter defaults to true.
     */
    public static final String OPT_ACTIONBAR_DETAIL_WHEN_BAN = "android_opt_actionbar_detail_when_ban_disable";

    /**
     * isTabMixedEnable negates this key and returns true while it is absent.
     */
    public static final String IS_TAB_MIXED_DISABLE = "android_fix_tab_mixed_disable";
    /**
     * isPlayerLimitEnable negates this key, so the player limit applies by default.
     */
    public static final String IS_PLAYERS_LIMIT_DISABLE = "android_player_limit_disable";
    /**
     * isSpecialEffectsBindOptEnable negates this key, so that getter defaults to true.
     */
    public static final String ANDROID_SPECIAL_EFFECTS_BIND_OPT_DISABLE = "android_special_effects_bind_opt_disable";

    /**
     * Private key negated by isVoiceOptimizeEnable, which returns true unless the key is set true.
     */
    private static final String VOICE_ENABLE_OPTIMIZE = "android_voice_enable_optimize";//录音权限的优化
    /**
     * isSpecialEffectsDownloadOptEnable negates this key and returns true while it is absent.
     */
    public static final String ANDROID_SPECIAL_EFFECTS_EAGER_DOWNLOAD_DISABLE = "android_special_effects_eager_download_disable";
    /**
     * The display-fix key and the two emoji send keys are read directly. Each of their getters
     * returns false until its key is set true.
     */
    public static final String ANDROID_DYNAMIC_EXPRESSION_DISPLAY_FIX_ENABLE = "android_dynamic_expression_display_fix_enable";
    public static final String ANDROID_EMOJI_SEND_DISPLAY_DIAG_ENABLE = "android_emoji_send_display_diag_enable";
    public static final String ANDROID_EMOJI_SEND_DISPLAY_FIX_ENABLE = "android_emoji_send_display_fix_enable";
    /**
     * isFoldPhoneAdaptationDisable negates this key and returns true while it is absent.
     */
    public static final String ANDROID_FOLD_PHONE_ADAPTATION_DISABLE = "android_fold_phone_adaptation_disable";  // 折叠屏的适配方案
    /**
     * Private key read directly by isTwdBattlefieldTvtenable, which is false by default.
     */
    private static final String TWD_BATTLEFIELD_TVT = "android_twd_battlefield_tvt";  //战场：tvt频道
    /**
     * isGameCallChatEnable negates this key, so that getter defaults to true.
     */
    public static final String ANDROID_GAME_CALL_CHAT_DISABLE = "android_game_call_chat_disable";
    /**
     * isFixSendPicBeforeDialogBugEnable negates this key, so that fix applies by default.
     */
    public static final String ANDROID_SEND_PIC_BEFORE_DIALOG_BUG_DISABLE = "android_send_pic_before_dialog_bug_disable"; //发送图片出现预览大图的dialog 并且发送失败
    /**
     * Private red-package keys. isSwitchRedPackagePosition reads the position key directly, while
     * the count and marquee keys are negated by their getters, which first check the game config.
     */
    private static final String SUPPORT_TAP_IS_SWITCH_RED_PACKAGE_POSITION = "switch_redPackage_position"; //红包按钮位置
    private static final String SUPPORT_TAP_IS_SHOW_RED_PACKAGE_NUM = "android_is_show_redpackage_num"; //控制屏幕出现红包数量
    private static final String SUPPORT_TAP_IS_SHOW_RED_PACKAGE_MARQUEEN = "android_is_show_redpackage_marqueen"; //控制红包滚动字幕
    /**
     * isPreDeleteMsgLogicFixEnable negates this key and returns true while it is absent.
     */
    public static final String ANDROID_DELETE_MSG_LOGIC_FIX_DISABLE = "android_delete_msg_logic_fix_disable"; //删除消息逻辑的修复
    /**
     * isFixShareEnable negates this key, so that getter defaults to true.
     */
    public static final String IS_FIX_SHARE = "android_is_fix_share_disable";// 横竖屏分享功能
    /**
     * isAndroidAllianceTagHotfixSupportEnable negates this key, so that getter defaults to true.
     */
    public static final String ANDROID_ALLIANCE_TAG_HOTFIX_SUPPORT_DISABLE = "android_alliance_tag_hotfix_support_disable";
    /**
     * isIneligibleUserInvitedTipsEnable negates this key, so those tips show unless the key is set
     * true.
     */
    public static final String INELIGIBLE_USER_INVITED_TIPS_DISABLE = "group_invite_restrict_tip_optimization_disable";// 受限人员被邀请入群等提示优化
    /**
     * Private key read directly by isLanguageCacheEnable, which is false when absent.
     */
    private static final String ANDROID_LANGUAGE_CACHE_CLEAR = "android_language_cache_clear";
    /**
     * isDatabaseInitErrorBugFixEnable negates this key, so that fix applies by default.
     */
    public static final String ANDROID_DATABASE_INIT_ERROR_FIX_DISABLE = "android_database_init_error_fix_disable";
    /**
     * Private key read directly by isGameReplyMessageEnable, which is false by default.
     */
    private static final String GAME_REPLY_MESSAGE = "game_reply_message";
    /**
     * Private key read directly by isMentionFunctionOptimizeEnable, which is false until set true.
     */
    private static final String MENTION_FUNCTION_OPTIMIZE = "mention_function_optimize";//联盟、战场的@功能的优化
    /**
     * Private key read directly by isPlunderLandEnable, which is false when absent.
     */
    private static final String PLUNDER_LAND = "android_plunder_land";
    /**
     * Private key negated by isUpdateMessageOpEnable, which defaults to true.
     */
    private static final String UPDATE_MESSAGE_DISABLE = "android_update_message_op_disable";
    /**
     * The private battlefield keys from here to TWD_MIGRATE_SERVER_ROOM are each read directly by
     * one isTwd... getter. Each of those getters returns false until its key is set true.
     */
    private static final String TWD_BATTLEFIELD_CAMP = "android_twd_battlefield_camp";//战场：阵营Tab
    private static final String TWD_BATTLEFIELD_CORPS = "android_twd_battlefield_corps";//战场：军团Tab
    private static final String TWD_BATTLEFIELD_KVK = "twd_battlefield_kvk";//战场：跨服战场
    private static final String TWD_BATTLEFIELD_DTC = "twd_battlefield_dtc";//战场：dtc
    private static final String TWD_BATTLEFIELD_QW = "twd_battlefield_qw";//战场：qw
    private static final String TWD_BATTLEFIELD_TVT_CREATE_ROOM = "tvt_create_room";//战场： tvt_create_room
    private static final String TWD_MIGRATE_SERVER_ROOM = "before_change_server_chat_room";//战场： 用户转服前所在服务器聊天频道
    /**
     * isHotUpdateResourceOptEnable negates this key and returns true while it is absent.
     */
    public static final String HOT_UPDATE_RESOURCE_OPT_DISABLE = "hot_update_resource_opt_disable";

    /**
     * isLoadLocalHistoryBugFixEnable negates this key, so that fix applies by default.
     */
    public static final String ANDROID_FIX_CANT_LOAD_HISTORY_BUG_DISABLE = "android_fix_cant_load_history_bug_disable"; // 无法拉取历史消息的修复
    /**
     * isAndroidModifyGroupFounderOptEnable negates this key, so that getter defaults to true.
     */
    public static final String ANDROID_MODIFY_GROUP_FOUNDER_LIMIT_OPT_DISABLE = "android_modify_group_founder_limit_opt_disable";

    /**
     * isGifDrawableRecycleOptEnable negates this key and returns true while it is absent.
     */
    public static final String ANDROID_GIF_DRAWABLE_RECYCLE_OPT_DISABLE = "android_gif_drawable_recycle_opt_disable";//gif drawable 回收优化
    /**
     * isCommunityVoteTranslateOptionsEnable negates this key, so vote options are translated by
     * default.
     */
    public static final String COMMUNITY_VOTE_TRANSLATE_OPTIONS_DISABLE = "android_community_vote_translate_options_disable"; //联盟投票选项翻译

    /**
     * isSplitUserSettingApiEnable negates this key, so that getter defaults to true.
     */
    public static final String SPLIT_USER_SETTING_API_DISABLE = "split_user_setting_api_disable";
    /**
     * Positive key for isSuperRGiftFuncEnable, which is false when absent.
     */
    public static final String SUPER_R_GIFT_FUNCTION_ENABLE = "SuperR_gift_function_enable";

    /**
     * isAdminPermissionBuryingPointEnable negates this key, so that getter defaults to true.
     */
    public static final String ADMIN_PERMISSION_BURYING_POINT_DISABLE = "android_admin_permission_burying_point_disable";
    /**
     * isAllianceAllowRevoteEnable negates this key and returns true while it is absent.
     */
    public static final String ALLIANCE_ALLOW_REVOTE_DISABLE = "alliance_allowRevote_disable";
    /**
     * isAllianceCalendarEnable negates this key, but only after the game config allows the
     * calendar.
     */
    public static final String ALLIANCE_CALENDAR_FUNCTION_DISABLE = "alliance_calendar_function_disable";
    /**
     * isAllianceCommunityEnable negates this key only after the game config's community flag is
     * true.
     */
    public static final String ALLIANCE_COMMUNITY_DISABLE = "alliance_community_disable";
    /**
     * Positive key for isAllianceTagRealTimeRefreshEnable, which is false until the key is set
     * true.
     */
    public static final String ALLIANCE_TAG_REAL_TIME_REFRESH = "android_alliance_tag_real_time_refresh";
    /**
     * isAndroidAliasNameCanNotBeSeenByAllMember negates this key and returns true while it is
     * absent.
     */
    public static final String ANDROID_ALIAS_NAME_CAN_BE_SEEN_BY_ALL_MEMBER_DISABLE = "all_member_can_see_alias_name_disable";
    public static final String ANDROID_AT_ALL_WITH_TOP_TIPS_FIX_DISABLE = "android_at_all_with_top_tips_fix_disable";
    public static final String ANDROID_BI_FUNC_ENABLE = "android_bi_func_enable";
    public static final String ANDROID_BLANK_CHARACTER_CAN_SEND_DISABLE = "android_blank_character_can_send_disable";
    public static final String ANDROID_CAN_SEND_GIFT_DISABLE = "android_can_send_gift_disable";
    public static final String ANDROID_CHANGE_GROUP_NAME_ENABLE = "android_change_group_name_enable";
    public static final String ANDROID_CHANNEL_LIST_INIT_OPT_DISABLE = "android_channel_list_init_opt_disable";
    public static final String ANDROID_CHAT_MESSAGE_SEND_SHOW_EVENT_COLLECT = "android_chat_message_send_show_event_collect";
    public static final String ANDROID_CONTACTS_SPECIAL_CHANNEL_LIST_OPT_DISABLE = "contacts_special_channel_list_opt_disable";
    public static final String ANDROID_CONVERSATION_INIT_ORDER_FIX_DISABLE = "android_conversation_init_order_fix_disable";
    public static final String ANDROID_CONVERSATION_NAME_BUG_FIX_DISABLE = "android_conversation_name_bug_fix_disable";
    public static final String ANDROID_CONVERT_MS_TO_S_DISABLE = "android_convert_ms_to_s_disable";
    public static final String ANDROID_CUSTOM_FRG_REFRESH_OPT_V2_DISABLE = "android_custom_frg_refresh_opt_v2_disable";
    public static final String ANDROID_CUSTOM_FRG_REFRESH_OPT_V3_DISABLE = "android_custom_frg_refresh_opt_v3_disable";
    public static final String ANDROID_CUSTOM_UNREAD_NULL_USER_FIX_DISABLE = "android_custom_unread_null_user_fix_disable";
    public static final String ANDROID_DISK_READ_VIOLATION_OPT_DISABLE = "android_disk_read_violation_opt_v2_disable";
    public static final String ANDROID_DTC_TAB_ICON_DISABLE = "android_dtc_tab_icon_disable";
    public static final String ANDROID_DYNAMIC_RESOURCE_METRICS_ENABLE = "android_dynamic_resource_metrics_enable";
    public static final String ANDROID_DYNAMIC_RESOURCE_METRICS_VERBOSE_ENABLE = "android_dynamic_resource_metrics_verbose_enable";
    public static final String ANDROID_EMOJI_IV_OPT_DISABLE = "android_emoji_iv_opt_disable";
    /**
     * isAndroidFixAtAllEnable negates this key, so that fix applies by default.
     */
    public static final String ANDROID_FIX_AT_ALL_PARAMS_DISABLE = "at_all_params_fix_disable";
    public static final String ANDROID_FIX_SWITCH_COUNT_MIX_HISTORY_DISABLE = "android_fix_switch_count_mix_history_disable";
    public static final String ANDROID_FOLD_LEFT_RIGHT_SPLIT_DISABLE = "android_fold_left_right_split_disable";
    public static final String ANDROID_FORWARD_SPECIAL_CHANNEL_OPT_DISABLE = "forward_special_channel_opt_disable";
    public static final String ANDROID_GET_HISTORY_OPT_DISABLE = "android_get_history_opt_disable";
    public static final String ANDROID_GIF_GLIDE_DESTROY_FIX_DISABLE = "android_gif_glide_destroy_fix_disable";
    public static final String ANDROID_GROUPINFO_ONE_ADD_PEOPLE_BUG_DISABLE = "android_groupinfo_one_add_people_bug_disable";
    public static final String ANDROID_GROUPINFO_UE_DISABLE = "android_groupinfo_ue_disable";
    public static final String ANDROID_GROUP_CREATE_ADD_DELETE_OPTION_DISABLE = "android_group_create_add_delete_option_disable";
    public static final String ANDROID_GROUP_INFO_PERMISSION_ENABLE = "android_group_info_permission_enable";
    public static final String ANDROID_GROUP_KICK_MEMBER_OPTION_DISABLE = "android_group_kick_member_option_disable";
    public static final String ANDROID_GROUP_OPTIMIZATION_ENABLE = "android_group_optimization_enable";
    public static final String ANDROID_HISTORY_BATCH_OPT_DISABLE = "android_history_batch_opt_disable";
    public static final String ANDROID_HISTORY_CLIENT_OPT_DISABLE = "android_history_client_opt_disable";
    public static final String ANDROID_HISTORY_FETCH_OPT_WHEN_UPDATE_USER_DISABLE = "android_history_fetch_opt_when_update_user_disable";
    public static final String ANDROID_HISTORY_FIRST_PULL_BY_CLEAR_RESERVE_ENABLE = "android_history_first_pull_by_clear_reserve_enable";
    public static final String ANDROID_HISTORY_ROOMS_DESC_DISABLE = "android_history_rooms_desc_disable";
    public static final String ANDROID_IMG_FORWARD_OPT_DISABLE = "img_forward_opt_disable";
    /**
     * isMainThreadActionOptEnable negates this key and returns true while it is absent or false.
     */
    public static final String ANDROID_MAIN_THREAD_ACTION_OPT_DISABLE = "android_main_thread_action_opt_enable";
    public static final String ANDROID_MESSAGE_BUBBLE_REUSE_DISABLE = "android_message_content_bubble_reuse_disable";
    public static final String ANDROID_MORE_PANEL_LEAK_FIX_DISABLE = "android_more_panel_leak_fix_disable";
    public static final String ANDROID_OPTIMIZE_PERMISSION_TIPS_DISABLE = "android_optimize_permission_tips_disable_2";
    public static final String ANDROID_QUERY_ALLIANCE_RECENT_OPT_DISABLE = "android_query_alliance_recent_opt_disable";
    public static final String ANDROID_QUERY_HISTORY_OPT_DISABLE = "android_query_history_opt_disable";
    public static final String ANDROID_QW_TAB_ICON_DISABLE = "android_qw_tab_icon_disable";
    public static final String ANDROID_RED_PACKAGE_UPDATE_OPT_DISABLE = "android_red_package_update_opt_disable";
    public static final String ANDROID_SELECT_CHANNEL_V1_FIX_DISABLE = "android_select_channelV1_fix_disable";
    public static final String ANDROID_SET_CURRENT_TAB_BOUNDS_FIX_DISABLE = "android_set_current_tab_bounds_fix_disable";
    public static final String ANDROID_SKIN_NULL_RES_GUARD_DISABLE = "android_skin_null_res_guard_disable";
    public static final String ANDROID_STROKE_OPT_DISABLE = "android_stroke_opt_disable";
    public static final String ANDROID_TRANSPARENT_SHOWTYPE_DISABLE = "android_transparent_showtype_disable";
    public static final String ANDROID_TREASURE_DIGGING_DISABLE = "treasureDigging_disable";
    public static final String ANDROID_TREASURE_TEXT_OPT_DISABLE = "treasureDigging_text_opt_disable";
    public static final String ANDROID_UE_CONVERSATION_LIST_ENABLE = "android_ue_conversation_list_enable";
    public static final String ANDROID_UPDATE_USERINFO_OPT_DISABLE = "android_update_userinfo_opt_disable";
    public static final String ANDROID_USER_HIDE_SETTING_RECOVER = "android_user_hide_setting_recover";
    public static final String ANDROID_USER_MANAGER_OPT_DISABLE = "android_user_manager_opt_disable";
    public static final String BATTLE_TITLE_TIPS_OPT_DISABLE = "battle_title_tips_opt_disable";
    public static final String BATTLE_TYPE_TITLE_ICON_OPT_DISABLE = "battle_type_title_icon_opt_disable";
    /**
     * Positive key for isBIEnable, a separate string from ANDROID_BI_FUNC_ENABLE read by
     * isBiEnable. The two getter names differ only in letter case.
     */
    public static final String BI_TRACK_SEND_MESSAGE = "bi_track_send_message";
    public static final String CHAT_ALLIANCE_TAG_OPT = "alliance_member_tag_opt";
    public static final String CHAT_ALLIANCE_TAG_SWITCH = "alliance_member_tag";
    public static final String CHAT_DEBUG_DB = "chat_debug_db_android";
    public static final String CHAT_KICK_RM_FROM_ADDRESS_LIST_SWITCH = "kick_rm_from_address_list";
    public static final String COMMUNITY_VOTE_LOCAL_COUNT_FIX_DISABLE = "android_community_vote_local_count_fix_disable";
    /**
     * isDotEnable negates this key, so that getter is true while the key is absent.
     */
    public static final String DOT_DISABLE = "android_chat_dot_disable";
    public static final String FIX_CACHED_USER_ALLIANCE_TAG = "android_fix_cached_user_alliance_tag_disable";
    public static final String FIX_MSG_POINT_DISABLE = "android_fix_msg_point_disable";
    public static final String FIX_RED_PACKAGE_STUCK_DISABLE = "android_fix_red_package_stuck_disable";
    public static final String FIX_SYSTEM_USER_REQUEST = "fix_system_user_info_request";
    /**
     * isHalfScreenFixEnable negates this key, independently of the half-screen game-config gate.
     */
    public static final String HALF_SCREEN_FIX_ENABLE = "android_half_screen_fix_enable";
    /**
     * Both hide keys are negated, by isShowChatMoreBtnEnable and isShowSelectBubbleButtonEnable,
     * so both getters return true unless their hide key is set true.
     */
    public static final String HIDE_CHAT_MORE_BUTTON = "hide_inputbox_nearby_more_button";
    public static final String HIDE_SELECT_BUBBLE_BUTTON = "hide_select_bubble_button";
    public static final String IS_CUSTOM_HEADPIC_DISABLE = "is_custom_headpic_disable";
    public static final String IS_HALF_UNREAD_CHAT_TIPS_ENABLE = "android_is_half_unread_chat_tips_enable";
    /**
     * Each member-list query key is read directly by its isQuery...MemberListEnable getter, so
     * each of those getters returns false until its key is set true.
     */
    public static final String IS_QUERY_CLAN_MEMBERLIST_ENABLE = "android_is_query_clan_membersList_enable";
    public static final String IS_QUERY_CORPS_MEMBERLIST_ENABLE = "android_is_query_corps_membersList_enable";
    public static final String IS_QUERY_DTC_MEMBERLIST_ENABLE = "android_is_query_dtc_membersList_enable";
    public static final String IS_QUERY_KVK_MEMBERLIST_ENABLE = "android_is_query_kvk_membersList_enable";
    public static final String IS_QUERY_MEMBERLIST_ENABLE = "android_is_query_membersList_enable";
    public static final String IS_QUERY_MIGRATE_SERVER_MEMBER_LIST_ENABLE = "android_is_query_migrate_server_membersList_enable";
    public static final String IS_QUERY_TVT_CR_MEMBER_LIST_ENABLE = "android_is_query_tvt_cr_membersList_enable";
    public static final String IS_QUERY_TVT_MEMBERLIST_ENABLE = "android_is_query_tvt_membersList_enable";
    public static final String IS_SHOW_CREATE_ENABLE = "android_is_show_create_enable";
    public static final String IS_SWITCH_BY_HALF_SCREEN_DISABLE = "android_is_switch_by_half_screen_bugfix_disable";
    /**
     * isKeyboardEmojiDeleteEnable negates this key, so that getter defaults to true.
     */
    public static final String KEYBOARD_EMOJI_DELETE = "android_keyboard_emoji_delete_disable";
    /**
     * isKeyBoardHeightFixEnable reads this key directly. isKeyBoardHeightNewFixEnable negates the
     * _1 key two lines down, not KEYBOARD_HEIGHT_NEW_FIX_ENABLE.
     */
    public static final String KEYBOARD_HEIGHT_FIX_ENABLE = "android_keyboard_height_fix_enable";
    public static final String KEYBOARD_HEIGHT_NEW_FIX_ENABLE = "android_keyboard_height_new_fix_disable";
    public static final String KEYBOARD_HEIGHT_NEW_FIX_ENABLE_1 = "android_keyboard_height_new_fix_disable_1";
    public static final String MESSAGE_BUBBLE_OPT_DISTINGUISH = "bubble_icon_distinguish_left_and_right";
    /**
     * MessageAutoTranslateEnable feeds isAutoTranslateEnable and MessageAutoTranslateSwitch feeds
     * isAutoTranslateSwitch. Both are read directly.
     */
    public static final String MessageAutoTranslateEnable = "message_auto_translate";
    public static final String MessageAutoTranslateSwitch = "message_auto_translate_switch";
    /**
     * Negated inside isNotifyGameChatUIStatus, which also requires half-screen mode to be on.
     */
    public static final String NOTIFY_GAME_CHAT_UI_STATUS_DISABLE = "android_notify_game_chat_ui_status_disable_switch";
    /**
     * isOnlyNotifySelfMsgSuccessEnable negates this key and returns true while it is absent.
     */
    public static final String ONLY_NOTIFY_SELF_MSG_SEND_SUCCESS_DISABLE = "only_notify_self_msg_send_success_disable";
    /**
     * isAndroidReconnectWsTipOptEnable negates this key, so that getter defaults to true.
     */
    public static final String RECONNECT_WS_TIPS_OPT_DISABLE = "reconnect_websocket_tips_opt_disable";
    public static final String ReceiveMessageEnable = "enable_recieve_message";
    public static final String SAVE_STATE_OP_DISABLE = "android_save_state_op_disable";
    public static final String SEARCH_USER_FROM_SERVER = "search_user_from_server";
    /**
     * isSendChatMsgNewEnable negates this key and returns true while it is absent.
     */
    public static final String SEND_CHAT_MESSAGE_NEW_DISABLE = "android_send_chat_messageNew_enable";
    /**
     * Private key read directly by isSupportTapImageLoadingAnimationEnable, which is false by
     * default.
     */
    private static final String SUPPORT_TAP_IMAGE_LOADING_ANIMATION = "support_tap_image_loading_animation";
    public static final String SendMessageEnable = "enable_send_message";
    /**
     * isTranslateSystemLanguageEnable negates this key and returns true while it is absent.
     */
    public static final String TRANSLATE_BY_SYSTEM_LANGUAGE_ENABLE = "android_translate_by_system_language_disable";
    public static final String TrackOnlineUserAction = "track_online_user_action";
    public static final String UI_FONT_SIZE_FIX_ENABLE = "android_ui_font_size_fix_enable";
    /**
     * Positive key for isUserConfigChannelVisibilityEnable, which is false when absent.
     */
    public static final String USER_CONFIG_CHANNEL_VISIBILITY_ENABLE = "user_hide_setting_enable";
    /**
     * isUserDotEnable passes this key through, so it returns true only when the key is set true.
     */
    public static final String USER_DOT_DISABLE = "android_user_count_dot_enable";
    /**
     * Both view-tree keys are negated, by isViewTreeObserverOp and isViewTreeObserverOp1
     * respectively.
     */
    public static final String VIEW_TREE_OBSERVER_OP = "view_tree_observer_op_disable_android";
    public static final String VIEW_TREE_OBSERVER_OP1 = "view_tree_observer_op_disable_android_1";
    /**
     * Positive key for isGetHeadBoxAndMessageBubbleDynamic. The field shares that getter's name,
     * and the getter passes this string because the name appears without parentheses.
     */
    public static final String isGetHeadBoxAndMessageBubbleDynamic = "headBox_and_messageBubble";
    public static final String isShowNewMessageSeparator = "isShowNewMessageSeparator";

    /**
     * Central lookup behind most getters. It returns the stored value only when the map exists,
     * the key is non-empty and present, and unboxing succeeds; every other outcome is false.
     * Example: with map {"android_mark_read_disable": true}, that key gives true, while
     * "android_mark_read_disable2" gives false because containsKey fails.
     */
    public boolean isEnable(String key) {
        try {
            // The map is fetched on each call and not kept in this instance, so each answer
            // reflects whatever map getSwitch returns at that moment.
            Map<String, Boolean> switchMap = ChatApiManager.getInstance().getConfigManager().getSwitch();
            // TextUtils.isEmpty treats both null and "" as empty, so neither reaches the map and
            // both answer false.
            if (switchMap == null || TextUtils.isEmpty(key)) {
                return false;
            }
            // containsKey guards the get, so an absent key answers false instead of reaching the
            // unboxing below.
            if (switchMap.containsKey(key)) {
                // booleanValue throws NullPointerException when the key maps to null. The catch
                // below turns that into false.
                return switchMap.get(key).booleanValue();
            } else return false;
        } catch (Exception e) {
            // Errors are logged under TAG and not rethrown, so every caller gets a plain boolean
            // and never has to catch anything from a lookup.
            SDKLog.e(TAG, "isEnable err:", e);
        }
        return false;
    }

    /**
     * Returns the instance held by InstanceHolder. The JVM initializes that holder class the first
     * time this line runs, so the instance is built lazily and only once.
     */
    public static SwitchManager get() {
        return SwitchManager.InstanceHolder.ourInstance;
    }

    /**
     * Passes the lookup through, so this is false unless the map holds DotAppStatusAbnormal as
     * true.
     */
    public boolean isDotAppStatusAbnormalEnable() {
        return isEnable(DotAppStatusAbnormal);
    }

    public boolean isShowNewMessageOptEnable() {
        return isEnable(ShowNewMessageOpt);
    }

    public boolean isDisableEmoji() {
        // Returns the raw lookup: true here means emoji V2 is switched off, and an empty map gives
        // false, leaving it on.
        return isEnable(AndroidSDKDisableEmojiV2);
    }

    public boolean isDisableRecentEmoji() {
        return isEnable(AndroidSDKDisableRecentEmoji);
    }

    public boolean isAutoTranslateEnable() {
        return isEnable(MessageAutoTranslateEnable);
    }

    //自动翻译开关
    public boolean isAutoTranslateSwitch() {
        // Returns the switch key, not the user's own translate choice. A missing key gives false.
        return isEnable(MessageAutoTranslateSwitch);
    }

    public boolean isGameMessageTextColorEnable() {
        return isEnable(EnableGameMessageTextColor);
    }

    /**
     * 是否使用最新的逻辑通知游戏聊天界面状态改变
     * 只有在半屏模式下启用
     */
    public boolean isNotifyGameChatUIStatus() {
        // Both parts must hold, and && skips the disable key when half screen is off. Example:
        // game config half-screen on and HALF_SCREEN_OP_ENABLE true gives true; adding the disable
        // key as true gives false.
        return isHalfScreenEnable() && !isEnable(NOTIFY_GAME_CHAT_UI_STATUS_DISABLE);
    }

    public boolean isBIEnable() {
        return isEnable(BI_TRACK_SEND_MESSAGE);
    }

    public boolean isDotEnable() {
        // Negated lookup: an empty map, a null map or an exception inside isEnable all make this
        // true, and only an explicit true on DOT_DISABLE makes it false.
        return !isEnable(DOT_DISABLE);
    }

    public boolean isViewTreeObserverOp() {
        return !isEnable(VIEW_TREE_OBSERVER_OP);
    }

    public boolean isViewTreeObserverOp1() {
        return !isEnable(VIEW_TREE_OBSERVER_OP1);
    }

    public boolean isCustomHeadPic() {
        return !isEnable(IS_CUSTOM_HEADPIC_DISABLE);
    }

    public boolean isSaveStateOp() {
        return !isEnable(SAVE_STATE_OP_DISABLE);
    }

    public boolean isSDKVersionAllianceManagerGroupEnable() {
        return !isEnable(AndroidSDKDisableAllianceManagerGroup);
    }

    public boolean isSDKVersion220Enable() {
        // The three version getters share one shape. Example: map
        // {"android_sdk_disable_version_230": true} makes isSDKVersion230Enable false, while 220
        // and 240 stay true.
        return !isEnable(AndroidSDKDisableVersion220);
    }

    public boolean isSDKVersion230Enable() {
        return !isEnable(AndroidSDKDisableVersion230);
    }

    public boolean isSDKVersion240Enable() {
        return !isEnable(AndroidSDKDisableVersion240);
    }

    public boolean isSDKVersionAllianceMembersUpdateEnable() {
        // Unlike the version getters around it, this returns the lookup unnegated, so it is true
        // only when the key is set true.
        return isEnable(AndroidSDKDisableAllianceMembersUpdate);
    }

    public boolean isReplyMessageEnable() {
        return isEnable(REPLY_MESSAGE);
    }

    public boolean isInitDbOpEnable() {
        // Reads the game-side config through GameMethodDispatcher instead of the switch map, so no
        // remote switch key changes this result.
        return GameMethodDispatcher.getInstance().getChatGameConfig().isAndroidInitDbOpEnable();
    }

    public boolean isBiEnable() {
        return isEnable(ANDROID_BI_FUNC_ENABLE);
    }

    public boolean isFordwardMessageEnable() {
        // Negates the private FORWARD_MESSAGE key and is independent of isForwardMessageOpEnable,
        // which reads FORWARD_MESSAGE_OP_ENABLE.
        return !isEnable(FORWARD_MESSAGE);
    }

    public boolean isSelectMessageEnable() {
        return !isEnable(SELECT_MESSAGE);
    }

    public boolean isShowMessageTimeEnable() {
        return !isEnable(SHOW_MESSAGE_TIME);
    }

    public boolean isScrollLoadImgEnable() {
        return !isEnable(SCROLL_LOAD_IMAGE);
    }

    public boolean isHistoryMessageOpEnable() {
        return !isEnable(HISTORY_MESSAGE_OP);
    }

    public boolean isGetHeadBoxAndMessageBubbleDynamic() {
        // The argument is the public string field of the same name, not a call back into this
        // method.
        return isEnable(isGetHeadBoxAndMessageBubbleDynamic);
    }

    public boolean isDurationBetweenMsgSendAndReceiveEnable() {
        return isEnable(DURATION_BETWEEN_MSG_SEND_AND_RECEIVE);
    }

    public boolean isGifEmojiExpressionEnable() {
        return isEnable(GIF_EMOJI_EPPRESSION);
    }

    public boolean isUpdateMessageOpEnable() {
        return !isEnable(UPDATE_MESSAGE_DISABLE);
    }

    public boolean isPaidGifEnable() {
        // Negated lookup: an empty map gives true, and {"android_paid_gif": true} gives false.
        return !isEnable(PAID_GIF);
    }

    public boolean isAutoTranslateDotEnable() {
        return isEnable(AutoTranslateDotEnable);
    }

    public boolean isGifExpressionDragEnable() {
        return !isEnable(GIF_EXPRESSION_DRAG_DISABLE);
    }

    public boolean isLuckyWheelEnable() {
        return !isEnable(LUCKY_WHEEL_DISABLE);
    }

    public boolean isGameShareCardEnable() {
        return !isEnable(GAME_SHARE_CARD_DISABLE);
    }


    public boolean isTwdBattlefieldKvkenable() {
        // Battlefield getters pass their key through, so each returns false until the map holds
        // that key as true.
        return isEnable(TWD_BATTLEFIELD_KVK);
    }

    public boolean isTwdBattlefieldCorpsenable() {
        return isEnable(TWD_BATTLEFIELD_CORPS);
    }

    public boolean isTwdBattlefieldTvtenable() {
        return isEnable(TWD_BATTLEFIELD_TVT);
    }

    public boolean isTwdBattlefieldDtcEnable() {
        return isEnable(TWD_BATTLEFIELD_DTC);
    }

    public boolean isTwdBattlefieldQwEnable() {
        return isEnable(TWD_BATTLEFIELD_QW);
    }

    public boolean isTwdBattlefieldTvtCreateRoomEnable() {
        return isEnable(TWD_BATTLEFIELD_TVT_CREATE_ROOM);
    }

    public boolean isTwdMigrateServerRoomEnable() {
        return isEnable(TWD_MIGRATE_SERVER_ROOM);
    }

    public boolean isTwdBattlefieldCampenable() {
        return isEnable(TWD_BATTLEFIELD_CAMP);
    }

    public boolean isPlunderLandEnable() {
        return isEnable(PLUNDER_LAND);
    }

    public boolean isGameReplyMessageEnable() {
        return isEnable(GAME_REPLY_MESSAGE);
    }

    public boolean isManualOpenAutoTranslateEnable() {
        return isEnable(MANUAL_OPEN_AUTO_TRANSLATE);
    }


    // 普通成员可添加成员
    public boolean isGroupNormalPeopleAddMemberEnable() {
        return isEnable(GROUP_NORMAL_PEOPLE_ADD_MEMBER);
    }

    //消息图片加载动画
    public boolean isSupportTapImageLoadingAnimationEnable() {
        return isEnable(SUPPORT_TAP_IMAGE_LOADING_ANIMATION);
    }

    //红包功能是否启用
    public boolean isRedPackageEnable() {
        // Game-side gate first: a missing game context, a missing config or a config reporting red
        // packages off returns false before the switch map is read. Example: config on and
        // {"twd_red_envelope": true} gives true; config on with the key absent gives false.
        GameContext gameContext = ChatSDKManager.getInstance().getGameContext();
        if (gameContext == null || gameContext.getConfig() == null || !gameContext.getConfig().isRedPackageEnable())
            return false;

        return isEnable(SUPPORT_TAP_IS_RED_PACKAGE);
    }

    //是否禁用罗盘功能
    public boolean isLuckyCardEnable() {
        // Negated lookup: the card feature is reported on unless disableLuckyCard is present and
        // true.
        return !isEnable(SUPPORT_TAP_IS_LUCKY_CARD_DISABLE);
    }
    //是否禁用女巫罗盘功能
    public boolean isWitchCardEnable() {
        return !isEnable(SUPPORT_TAP_IS_WITCH_CARD_DISABLE);
    }

    //是否禁用红包轮播
    public boolean isRedPackageMarqueesEnable() {
        // Same game-side gate as isRedPackageEnable, but the switch lookup is negated and the
        // red-package key itself is not read. Example: config on with an empty map gives false
        // from isRedPackageEnable but true here.
        GameContext gameContext = ChatSDKManager.getInstance().getGameContext();
        if (gameContext == null || gameContext.getConfig() == null || !gameContext.getConfig().isRedPackageEnable())
            return false;
        return !isEnable(SUPPORT_TAP_IS_SHOW_RED_PACKAGE_MARQUEEN);
    }

    //是否禁用屏幕显示红包数量
    public boolean isShowRedPackageEnable() {
        // Same game-config gate, then the count key negated: config on and the count key absent
        // gives true, and with it set true gives false.
        GameContext gameContext = ChatSDKManager.getInstance().getGameContext();
        if (gameContext == null || gameContext.getConfig() == null || !gameContext.getConfig().isRedPackageEnable())
            return false;
        return !isEnable(SUPPORT_TAP_IS_SHOW_RED_PACKAGE_NUM);
    }

    //是否更新消息表里面的红包消息
    public boolean isSupportTapUpdateRedPackageMessageDB() {
        // Negated lookup: returns true until the map holds the red-package DB key as true.
        return !isEnable(UPDATE_RED_PACKAGE_MESSAGE_DB);
    }

    //是否更新消息表里面的幸运轮盘消息
    public boolean isSupportTapUpdateLuckyCardMessageDB() {
        return !isEnable(UPDATE_LUCKY_CARD_MESSAGE_DB);
    }

    public boolean isSwitchRedPackagePosition() {
        // Passes the position key through, so this is false unless the map holds it as true.
        return isEnable(SUPPORT_TAP_IS_SWITCH_RED_PACKAGE_POSITION);
    }

    public boolean isNeedClearHistory() {
        return isEnable(ANDROID_IS_NEED_CLEAR_HISTORY);
    }

    public boolean isMentionFunctionOptimizeEnable() {
        return isEnable(MENTION_FUNCTION_OPTIMIZE);
    }

    public boolean isupdateUserSetPushSwitchEnable() {
        return isEnable(UPDATE_USER_SET_PUSH);
    }

    public boolean isLanguageCacheEnable() {
        return isEnable(ANDROID_LANGUAGE_CACHE_CLEAR);
    }

    //vn包切ecg
    public boolean isChannelVnEnable() {
        // Negated lookup: true while the VN channel key is absent, false once the map holds it as
        // true.
        return !isEnable(ANDROID_CHANNEL_VN);
    }

    //oneStore包切ecg
    public boolean isChannelOneStoreEnable() {
        return !isEnable(CHANNEL_ONE_STORE);
    }

    /* 安卓版本更新 */
    public boolean isUpdateChannelEnable() {
        return !isEnable(IS_UPDATE_CHANNE);
    }

    //屏蔽消息转发功能
    public boolean isForwardMessageOpEnable() {
        // Returns true unless the map holds FORWARD_MESSAGE_OP_ENABLE as true.
        return !isEnable(FORWARD_MESSAGE_OP_ENABLE);
    }

    //游戏聊天界面半屏模式适配
    public boolean isHalfScreenEnable() {
        // Two gates in order: the game context's config must report half-screen support, then
        // HALF_SCREEN_OP_ENABLE must be true in the map. A null game context or config returns
        // false at the first gate, before any dereference.
        GameContext gameContext = ChatSDKManager.getInstance().getGameContext();
        if (gameContext == null || gameContext.getConfig() == null || !gameContext.getConfig().isHalfScreenEnable())
            return false;
        return isEnable(HALF_SCREEN_OP_ENABLE);
    }

    public boolean isHalfScreenOpEnable() {
        // Delegates to isHalfScreenEnable, so both give the same answer for the same game config
        // and map.
        return isHalfScreenEnable();
    }

    public boolean isHalfScreenFixEnable() {
        // Not tied to the game-config gate of isHalfScreenEnable; it only negates its own key, so
        // it can be true while half screen is off.
        return !isEnable(HALF_SCREEN_FIX_ENABLE);
    }

    public boolean isVoiceOptimizeEnable() {
        return !isEnable(VOICE_ENABLE_OPTIMIZE);
    }

    public boolean isScreenUtilOptEnable() {
        return !isEnable(SCREEN_UTIL_OPT_ENABLE);
    }

    public boolean isMsgPointEnable() {
        return !isEnable(FIX_MSG_POINT_DISABLE);
    }

    public boolean isShowTypeEnable() {
        return !isEnable(IS_SHOWTYPE_DISABLE);
    }

    public boolean isSwitchByHalfScreenEnable() {
        return !isEnable(IS_SWITCH_BY_HALF_SCREEN_DISABLE);
    }

    //用户注销
    public boolean isUserDestroyEnable() {
        return isEnable(DESTROY_USER_DISABLE);
    }

    public boolean isMarkReadEnable() {
        return !isEnable(MARK_READ_DISABLE);
    }

    public boolean isFixRedPackageStuckEnable() {
        return !isEnable(FIX_RED_PACKAGE_STUCK_DISABLE);
    }

    public boolean isClearChannelInfoMsgListCacheOptEnable() {
        return !isEnable(IS_CLEAR_CHANNEL_INFO_MSG_LIST_CACHE_DISABLE);
    }

    public boolean isDbRoomIdBugOptEnable() {
        return !isEnable(FIX_DB_ROOM_ID_BUG_OPT_DISABLE);
    }

    public boolean isFixInvalidIDEnable() {
        return !isEnable(FIX_INVALID_ID_DISABLE);
    }

    public boolean isAsyncDeleteChannelDisable() {
        // Returns the negation of ASYNC_DELETE_DISABLE: true on an empty map, false once that key
        // is true.
        return !isEnable(ASYNC_DELETE_DISABLE);
    }

    public boolean isQueryByLastReadTimeDisable() {
        return !isEnable(QUERY_BY_LAST_READ_TIME_DISABLE);
    }

    public boolean isMuteEnable() {
        return isEnable(MUTE_OPT_ENABLE);
    }

    public boolean isChatOptimizationEnable() {
        // Returns true while CHAT_OPTIMIZATION_ENABLE is absent and false once it is set true.
        return !isEnable(CHAT_OPTIMIZATION_ENABLE);
    }

    /* 用户在线人数数据统计 */
    public boolean isUserCountEnable() {
        return isEnable(USER_COUNT_OPT_ENABLE);
    }

    public boolean isUserDotEnable() {
        // Passes USER_DOT_DISABLE through, so this is true only when the map holds that key as
        // true.
        return isEnable(USER_DOT_DISABLE);
    }

    //置顶功能
    public boolean isTopMsgEnable() {
        return isEnable(TOP_MSG_ENABLE);
    }

    //简繁体切换
    public boolean isSupportSwitchClientEnable() {
        return !isEnable(SUPPORT_SWITCH_CLIENT_ENABLE);
    }

    public boolean isHistoryDotEnable() {
        return isEnable(HISTORY_DOT_DISABLE);
    }

    public boolean isLuckyCardDotEnable() {
        return isEnable(LUCKY_CARD_DOT_DISABLE);
    }

    public boolean isTranslateDotEnable() {
        return isEnable(TRANSLATE_DOT_DISABLE);
    }

    public boolean isUploadImgDotEnable() {
        return isEnable(UPLOAD_IMG_DOT_DISABLE);
    }

    public boolean isLoadImgDotEnable() {
        return isEnable(LOAD_IMG_DOT_DISABLE);
    }

    public boolean isAvatarFrameEnable() {
        return !isEnable(AVATAR_FRAME_OPT_DISABLE);
    }

    public boolean isLoadingSlowlyBugFixEnable() {
        return !isEnable(LOADING_SLOWLY_BUG_FIX_DISABLE);
    }

    public boolean isRecallMessageBugEnable() {
        return !isEnable(RECALL_MESSAGE_BUG_DISABLE);
    }

    public boolean isShowToastDisable() {
        return !isEnable(IS_SHOW_TOAST_DISABLE);
    }

    public boolean isShowToastDelayDisable() {
        return !isEnable(IS_SHOW_TOAST_DELAY_DISABLE);
    }

    public boolean isShowDownloadVoiceToastDisable() {
        return !isEnable(IS_SHOW_DOWNLOAD_VOICE_TOAST_DISABLE);
    }

    public boolean isShowWebsocketTipsDisable() {
        return !isEnable(IS_SHOW_WEBSOCKET_TIPS_DISABLE);
    }

    public boolean isLoadHistoryMsgOptEnable() {
        return !isEnable(LOAD_HISTORY_MESSAGE_OPT_DISABLE);
    }

    public boolean isPollingLoadHistoryMsgOptEnable() {
        // Passes the polling key through, so an empty map gives false.
        return isEnable(POLLINF_LOAD_HISTORY_MESSAGE_OPT_DISABLE);
    }

    public boolean isGroupMemberCountLimitEnable() {
        return !isEnable(GROUP_MEMBER_COUNT_LIMIT);
    }

    public boolean isShowShareNameOptEnable() {
        return !isEnable(IS_SHOW_SHARE_NAME_OPT_DISABLE);
    }

    public boolean isFixSocketReconnectLoadHistoryBugFixenable() {
        return !isEnable(FIX_SOCKET_RECONNECT_LOAD_HISTORY_BUG_FIX);
    }

    public boolean isTabMixedEnable() {
        return !isEnable(IS_TAB_MIXED_DISABLE);
    }

    public boolean isFixShareEnable() {
        return !isEnable(IS_FIX_SHARE);
    }

    public boolean isPlayerLimitEnable() {
        return !isEnable(IS_PLAYERS_LIMIT_DISABLE);
    }

    public boolean isKeyBoardHeightFixEnable() {
        return isEnable(KEYBOARD_HEIGHT_FIX_ENABLE);
    }
    public boolean isUIFontFixEnable() {
        return isEnable(UI_FONT_SIZE_FIX_ENABLE);
    }
    public boolean isKeyBoardHeightNewFixEnable() {
        // Reads KEYBOARD_HEIGHT_NEW_FIX_ENABLE_1 through negation, so the entry for
        // KEYBOARD_HEIGHT_NEW_FIX_ENABLE does not change this result.
        return !isEnable(KEYBOARD_HEIGHT_NEW_FIX_ENABLE_1);
    }

    //虚拟键盘支持删除表情
    public boolean isKeyboardEmojiDeleteEnable() {
        return !isEnable(KEYBOARD_EMOJI_DELETE);
    }

    //根据系统语言翻译的开关
    public boolean isTranslateSystemLanguageEnable() {
        return !isEnable(TRANSLATE_BY_SYSTEM_LANGUAGE_ENABLE);
    }

    public boolean isShowCreateEnable() {
        return isEnable(IS_SHOW_CREATE_ENABLE);
    }

    //查询军团成员列表
    public boolean isQueryCorpsMemberListEnable() {
        return isEnable(IS_QUERY_CORPS_MEMBERLIST_ENABLE);
    }

    //查询KVK成员列表
    public boolean isQueryKVKMemberListEnable() {
        return isEnable(IS_QUERY_KVK_MEMBERLIST_ENABLE);
    }

    //查询CLAN成员列表
    public boolean isQueryClanMemberListEnable() {
        return isEnable(IS_QUERY_CLAN_MEMBERLIST_ENABLE);
    }

    //查询TVT成员列表
    public boolean isQueryTVTMemberListEnable() {
        return isEnable(IS_QUERY_TVT_MEMBERLIST_ENABLE);
    }

    //查询DTC成员列表
    public boolean isQueryDTCMemberListEnable() {
        return isEnable(IS_QUERY_DTC_MEMBERLIST_ENABLE);
    }

    //查询TvtCr成员列表
    public boolean isQueryTVTCrMemberListEnable() {
        return isEnable(IS_QUERY_TVT_CR_MEMBER_LIST_ENABLE);
    }

    //查询MigrateServer成员列表
    public boolean isQueryMigrateServerMemberListEnable() {
        return isEnable(IS_QUERY_MIGRATE_SERVER_MEMBER_LIST_ENABLE);
    }
    //发图开关
    public boolean isSendImgConfigEnable() {
        return isEnable(IS_SEND_IMG_CONFIG_ENABLE);
    }

    public boolean isHalfUnreadChatTipsEnable() {
        return isEnable(IS_HALF_UNREAD_CHAT_TIPS_ENABLE);
    }

    public boolean isGroupsSortEnable() {
        return isEnable(IS_GROUPAS_SORT_ENABLE);
    }

    public boolean isDotProgressBarThreadBugEnable() {
        return isEnable(IS_DOT_PROGRESSBAR_THREAD_BUG_ENABLE);
    }

    public boolean isCanGroupChatEnable() {
        return isEnable(IS_CAN_GROUP_CHAT_ENABLE);
    }

    public boolean isCanGroupChatNewEnable() {
        return isEnable(IS_CAN_GROUP_CHAT_NEW_ENABLE);
    }

    public boolean isChatTabLayoutEnable() {
        return isEnable(IS_CHAT_TABLAYOUT_ENABLE);
    }

    public boolean isChengWeiGifEnable() {
        return isEnable(IS_CHENGWEI_GIF_ENABLE);
    }

    public boolean isChengWeiGifFixEnable() {
        // Paired with isChengWeiGifEnable: with an empty map that one is false and this one is
        // true, so the fix is in effect whenever the feature is turned on.
        return !isEnable(IS_CHENGWEI_GIF_FIX_ENABLE);
    }

    public boolean isAvatarGifEnable() {
        return isEnable(IS_AVATAR_GIF_ENABLE);
    }

    public boolean isAvatarGifFixEnable() {
        return !isEnable(IS_AVATAR_GIF_FIX_ENABLE);
    }

    public boolean isModifyFounderEnable() {
        return isEnable(IS_MODIFY_FOUNDER_ENABLE);
    }

    public boolean isModifyFounderFixEnable() {
        return !isEnable(IS_MODIFY_FOUNDER_fix_ENABLE);
    }

    public boolean isSendChatMsgNewEnable() {
        return !isEnable(SEND_CHAT_MESSAGE_NEW_DISABLE);
    }

    public boolean isGsonAdapterEnable() {
        return !isEnable(ANDROID_GSON_ADAPTER_DISABLE);
    }

    public boolean isLoadLocalHistoryBugFixEnable() {
        return !isEnable(ANDROID_FIX_CANT_LOAD_HISTORY_BUG_DISABLE);
    }

    public boolean isOptimizePermissionTipsEnable() {
        return !isEnable(ANDROID_OPTIMIZE_PERMISSION_TIPS_DISABLE);
    }

    public boolean isVertifySendMsgOpDisable() {
        return !isEnable(ANDROID_VERTIFY_SEND_MSG_OP_DISABLE);
    }

    public boolean isAdminPermissionBuryingPointEnable() {
        return !isEnable(ADMIN_PERMISSION_BURYING_POINT_DISABLE);
    }

    public boolean isGroupInfoPermissionEnable() {
        return isEnable(ANDROID_GROUP_INFO_PERMISSION_ENABLE);
    }

    public boolean isFixSendPicBeforeDialogBugEnable() {
        return !isEnable(ANDROID_SEND_PIC_BEFORE_DIALOG_BUG_DISABLE);
    }

    public boolean isOptimizeGroupInfoUEEnable() {
        return !isEnable(ANDROID_GROUPINFO_UE_DISABLE);
    }

    public boolean isAddPeopleBugEnable() {
        return !isEnable(ANDROID_GROUPINFO_ONE_ADD_PEOPLE_BUG_DISABLE);
    }

    public boolean isGameCallChatEnable() {
        return !isEnable(ANDROID_GAME_CALL_CHAT_DISABLE);
    }

    public boolean isGroupOptimizationEnable() {
        return isEnable(ANDROID_GROUP_OPTIMIZATION_ENABLE);
    }

    public boolean isChangeGroupNameEnable() {
        return isEnable(ANDROID_CHANGE_GROUP_NAME_ENABLE);
    }

    public boolean isBlankCharacterCanSendEnable() {
        return !isEnable(ANDROID_BLANK_CHARACTER_CAN_SEND_DISABLE);
    }

    public boolean isQwTabIconEnable() {
        return !isEnable(ANDROID_QW_TAB_ICON_DISABLE);
    }


    public boolean isDTCTabIconEnable() {
        return !isEnable(ANDROID_DTC_TAB_ICON_DISABLE);
    }

    public boolean isTvtTabIconEnable() {
        return !isEnable(ANDROID_TVT_TAB_ICON_DISABLE);
    }

    public boolean isTvtCrTabIconEnable() {
        return !isEnable(ANDROID_TVT_CR_TAB_ICON_DISABLE);
    }

    public boolean isGroupKickMemberOptionEnable() {
        return !isEnable(ANDROID_GROUP_KICK_MEMBER_OPTION_DISABLE);
    }

    public boolean isGroupCreateAddDeleteOptionEnable() {
        return !isEnable(ANDROID_GROUP_CREATE_ADD_DELETE_OPTION_DISABLE);
    }

    public boolean isUeConversationListEnable() {
        return isEnable(ANDROID_UE_CONVERSATION_LIST_ENABLE);
    }

    public boolean isFragmentAlreadyAddedBugfixEnable() {
        return !isEnable(ANDROID_FRAGMENT_ALREADY_ADDED_BUG_DISABLE);
    }

    public boolean isFixAnrEnable() {
        return !isEnable(ANDROID_FIX_ANR_DISABLE);
    }

    public boolean isFixSwitchCountMixHistoryEnable() {
        return !isEnable(ANDROID_FIX_SWITCH_COUNT_MIX_HISTORY_DISABLE);
    }

    public boolean isAndroidFixBattlefieldChannelIdChangeEnable() {
        return !isEnable(ANDROID_FIX_BATTLEFIELD_CHANNEL_ID_CHANGE_DISABLE);
    }

    public boolean isAndroidFixChatAdapterNotifyRvNullEnable() {
        return !isEnable(ANDROID_FIX_CHAT_ADAPTER_NOTIFY_RV_NULL_DISABLE);
    }

    public boolean isSubsequentOptimizeEnable() {
        return !isEnable(ANDROID_SUBSEQUENT_OPTIMIZE_DISABLE);
    }

    public boolean isCityLevelEnable() {
        return isEnable(ANDROID_CITY_LEVEL_ENABLE);
    }

    public boolean isBeInvitedEnable() {
        return isEnable(ANDROID_BE_INVITED_ENABLE);
    }

    public boolean isOfflineKickMessageEnable() {
        return isEnable(ANDROID_OFFLINE_MESSAGE_ENABLE);
    }

    public boolean isCdnResourceEnable() {
        return !isEnable(ANDROID_CDN_RESOURCE_DISABLE);
    }

    public boolean isCanSendGiftEnable() {
        return !isEnable(ANDROID_CAN_SEND_GIFT_DISABLE);
    }

    public boolean isUnzipBugFixEnable() {
        return !isEnable(ANDROID_UNZIP_BUG_FIX_DISABLE);
    }

    public boolean isAdminMemberListFixEnable() {
        return !isEnable(ANDROID_ADMIN_MEMBER_LIST_FIX_DISABLE);
    }

    public boolean isConversationNameBugFixEnable() {
        return !isEnable(ANDROID_CONVERSATION_NAME_BUG_FIX_DISABLE);
    }

    public boolean isStrokeBugFixEnable() {
        return !isEnable(ANDROID_STROKE_FIX_DISABLE);
    }
    public boolean isLanguageChangeBugFixEnable(){
        return !isEnable(ANDROID_LANGUAGE_CHANGE_FIX_DISABLE);
    }

    public boolean isAtAllWithTopTipsBugFixEnable() {
        return !isEnable(ANDROID_AT_ALL_WITH_TOP_TIPS_FIX_DISABLE);
    }

    public boolean isDatabaseInitErrorBugFixEnable() {
        return !isEnable(ANDROID_DATABASE_INIT_ERROR_FIX_DISABLE);
    }

    public boolean isConversationInitOrderBugFixEnable() {
        return !isEnable(ANDROID_CONVERSATION_INIT_ORDER_FIX_DISABLE);
    }

    public boolean isFoldPhoneAdaptationDisable() {
        return !isEnable(ANDROID_FOLD_PHONE_ADAPTATION_DISABLE);
    }

    public boolean isUserNameBugFixDisable() {
        return !isEnable(ANDROID_USER_NAME_SHOW_V1_DISABLE);
    }

    public boolean isMuMuChatTabUiFixDisable() {
        return !isEnable(ANDROID_IS_MUMU_SIMULATOR_CHAT_TAB_FIX);
    }

    public boolean isFixDeleteOrCancelTopChannelEnable() {
        return !isEnable(FIX_DELETE_OR_CANCEL_TOP_CHANNEL);
    }

    public boolean isChatOpenDurationOptEnable() {
        return !isEnable(CHAT_OPEN_DURATION_OPT);
    }

    public boolean isChatOpenDurationCollect() {
        return isEnable(CHAT_OPEN_DURATION_EVENT_COLLECT);
    }

    public boolean isChatMessageShowEventCollect() {
        return isEnable(CHAT_MESSAGE_SHOW_EVENT_COLLECT);
    }

    public boolean isChatAllianceTagEnable() {
        return isEnable(CHAT_ALLIANCE_TAG_SWITCH);
    }

    public boolean isRemoveFromAddressList() {
        return !isEnable(CHAT_KICK_RM_FROM_ADDRESS_LIST_SWITCH);
    }

    public boolean isOptChatAllianceTagWithMatrix() {
        return isEnable(CHAT_ALLIANCE_TAG_OPT);
    }

    public boolean isFixSystemUserRequestEnable() {
        return !isEnable(FIX_SYSTEM_USER_REQUEST);
    }

    public boolean isFixImgPreviewCrashEnable() {
        return !isEnable(FIX_SEND_IMG_PREVIEW_CRASH);
    }

    public boolean isFixCachedUserAllianceTagEnable() {
        return !isEnable(FIX_CACHED_USER_ALLIANCE_TAG);
    }

    public boolean isAllianceTagRealTimeRefreshEnable() {
        return isEnable(ALLIANCE_TAG_REAL_TIME_REFRESH);
    }

    public boolean isOptActionBarDetailEnable() {
        return !isEnable(OPT_ACTIONBAR_DETAIL_WHEN_BAN);
    }

    public boolean isMessageBubbleOptEnable() {
        return isEnable(MESSAGE_BUBBLE_OPT_DISTINGUISH);
    }

    public boolean isBattleCommanderEnable(){
        return isEnable(BATTLE_COMMANDER_FUNCTION);
    }

    public boolean isHeadBoxUseOriginalImageEnable() {
        return !isEnable(ANDROID_HEAD_BOX_USE_ORIGINAL_DISABLE);
    }

    public boolean isMessageBubbleReuseFixEnable() {
        return !isEnable(ANDROID_MESSAGE_BUBBLE_REUSE_DISABLE);
    }
    public boolean isMessageBubbleGMFlagEnable() {
        // True when either GM bubble source is allowed. Example: only the dynamic disable key true
        // gives false || true = true; both disable keys true gives false.
        return isMessageBubbleGMDynamicEnable() || isMessageBubbleGMLocalEnable();
    }
    public boolean isMessageBubbleGMDynamicEnable() {
        return !isEnable(ANDROID_MESSAGE_BUBBLE_GM_DYNAMIC_DISABLE);
    }
    public boolean isMessageBubbleGMLocalEnable() {
        return !isEnable(ANDROID_MESSAGE_BUBBLE_GM_LOCAL_DISABLE);
    }

    public boolean isAndroidDatabaseOldChatTableBackupEnable() {
        return !isEnable(ANDROID_DATABASE_OLD_CHAT_TABLE_BACKUP_DISABLE);
    }

    public boolean isChatSkipIntervalConfigFixEnable(){
        return !isEnable(ANDROID_CHAT_SKIP_INTERVAL_CONFIG_DISABLE);
    }

    public boolean isAndroidChannelListInitOptEnable(){
        return !isEnable(ANDROID_CHANNEL_LIST_INIT_OPT_DISABLE);
    }

    public boolean isAndroidModifyGroupFounderOptEnable(){
        return !isEnable(ANDROID_MODIFY_GROUP_FOUNDER_LIMIT_OPT_DISABLE);
    }

    public boolean isAndroidQueryHistoryOptEnable(){
        return !isEnable(ANDROID_QUERY_HISTORY_OPT_DISABLE);
    }

    public boolean isContactsSpecialChannelOptOptEnable(){
        return !isEnable(ANDROID_CONTACTS_SPECIAL_CHANNEL_LIST_OPT_DISABLE);
    }

    public boolean isShareCallBackWithChannelInfoEnable(){
        return !isEnable(ANDROID_SHARE_CALLBACK_WITH_CHANNEL_INFO_DISABLE);
    }

    public boolean isAndroidUpdateUserInfoOptEnable(){
        return !isEnable(ANDROID_UPDATE_USERINFO_OPT_DISABLE);
    }

    public boolean isUserConfigChannelVisibilityEnable(){
        return isEnable(USER_CONFIG_CHANNEL_VISIBILITY_ENABLE);
    }

    public boolean isAndroidStrokeOptEnable(){
        return !isEnable(ANDROID_STROKE_OPT_DISABLE);
    }

    public boolean isAndroidInitDebugParseUserConfigEnable(){
        return !isEnable(ANDROID_INIT_DEBUG_PARSE_USER_CONFIG_DISABLE);
    }

    public boolean isAndroidInitDebugParseUserConfigOptEnable(){
        return !isEnable(ANDROID_INIT_DEBUG_PARSE_USER_CONFIG_OPT_DISABLE);
    }
    public boolean isAndroidUserHideSettingRecoverEnable(){
        return isEnable(ANDROID_USER_HIDE_SETTING_RECOVER);
    }

    public boolean isAndroidBatchInsertDbOptEnable() {
        return !isEnable(ANDROID_BATCH_INSERT_DB_OPT_DISABLE);
    }

    public boolean isAndroidMemoryOptEnable(){
        return !isEnable(ANDROID_MEMORY_OPT_DISABLE);
    }

    public boolean isAndroidImgForwardOptEnable(){
        return !isEnable(ANDROID_IMG_FORWARD_OPT_DISABLE);
    }

    public boolean isAndroidForwardSpecialChannelOptEnable(){
        return !isEnable(ANDROID_FORWARD_SPECIAL_CHANNEL_OPT_DISABLE);
    }

    public boolean isAndroidChatThreadOptEnable(){
        return !isEnable(ANDROID_CHAT_THREAD_OPT_DISABLE);
    }

    public boolean isAndroidChatGlideContextOptEnable(){
        return !isEnable(ANDROID_CHAT_GLIDE_CONTEXT_OPT_DISABLE);
    }
    public boolean isAndroidUserInfoUpdateFixEnable(){
        return !isEnable(ANDROID_USER_INFO_UPDATE_FIX_DISABLE);
    }

    public boolean isSearchUserFromServerEnable(){
        return isEnable(SEARCH_USER_FROM_SERVER);
    }

    public boolean isAndroidGetHistoryOptEnable(){
        return !isEnable(ANDROID_GET_HISTORY_OPT_DISABLE);
    }

    public boolean isAndroidUserManagerInitOptEnable(){
        return !isEnable(ANDROID_USER_MANAGER_INIT_OPT_DISABLE);
    }

    public boolean isAndroidGetNetUserOptEnable() {
        return !isEnable(ANDROID_GET_NET_USER_OPT_DISABLE);
    }

    @Deprecated
    public boolean isAndroidCustomFrgRefreshOptEnable() {
        // Deprecated; reads the original refresh key, while the V2 and V3 getters below read their
        // own keys independently.
        return !isEnable(ANDROID_CUSTOM_FRG_REFRESH_OPT_DISABLE);
    }

    public boolean isAndroidCustomFrgRefreshOptV2Enable() {
        return !isEnable(ANDROID_CUSTOM_FRG_REFRESH_OPT_V2_DISABLE);
    }

    public boolean isAndroidCustomFrgRefreshOptV3Enable() {
        return !isEnable(ANDROID_CUSTOM_FRG_REFRESH_OPT_V3_DISABLE);
    }

    public boolean isAndroidHistoryAutoTranslateEnable() {
        return isEnable(ANDROID_HISTORY_AUTO_TRANSLATE);
    }

    public boolean isAndroidSysUserInfoOptEnable() {
        return !isEnable(ANDROID_SYSTEM_USER_INFO_OPT_DISABLE);
    }

    public boolean isSplitUserSettingApiEnable() {
        return !isEnable(SPLIT_USER_SETTING_API_DISABLE);
    }

    public boolean isAndroidJobIconOptEnable() {
        return !isEnable(ANDROID_JOB_ICON_OPT_DISABLE);
    }

    public boolean isAndroidRedPackageUpdateOptEnable() {
        return !isEnable(ANDROID_RED_PACKAGE_UPDATE_OPT_DISABLE);
    }
    public boolean isAndroidCustomConversionUpdateOptEnable() {
        return !isEnable(ANDROID_CUSTOM_CONVERSION_UPDATE_OPT_DISABLE);
    }
    public boolean isAndroidTitleIconGifOptEnable() {
        return !isEnable(ANDROID_TITLE_ICON_GIF_OPT_DISABLE);
    }
    public boolean isBattleTypeTitleIconOptEnable() {
        return !isEnable(BATTLE_TYPE_TITLE_ICON_OPT_DISABLE);
    }
    public boolean isShowSelectBubbleButtonEnable() {
        return !isEnable(HIDE_SELECT_BUBBLE_BUTTON);
    }
    public boolean isShowChatMoreBtnEnable() {
        return !isEnable(HIDE_CHAT_MORE_BUTTON);
    }
    public boolean isBattleTitleTipsOptEnable() {
        return !isEnable(BATTLE_TITLE_TIPS_OPT_DISABLE);
    }
    public boolean isAndroidStaticJobTitleOptEnable() {
        return !isEnable(ANDROID_STATIC_JOB_TITLE_OPT_DISABLE);
    }

    public boolean isAndroidConvertMsToSEnable() {
        return !isEnable(ANDROID_CONVERT_MS_TO_S_DISABLE);
    }


    public boolean isAndroidSelectChannelV1FixEnable() {
        return !isEnable(ANDROID_SELECT_CHANNEL_V1_FIX_DISABLE);
    }

    public boolean isSuperRGiftFuncEnable() {
        return isEnable(SUPER_R_GIFT_FUNCTION_ENABLE);
    }

    public boolean isAndroidTopMsgViewOptEnable() {
        return !isEnable(ANDROID_TOP_MSG_VIEW_OPT_DISABLE);
    }

    public boolean isAndroidDynamicGenerateBgEnable() {
        return !isEnable(ANDROID_DYNAMIC_GENERATE_BG_DISABLE);
    }

    public boolean isAndroidLuckyCardRImgOptEnable() {
        return !isEnable(ANDROID_LUCKY_CARD_RImg_OPT_DISABLE);
    }

    public boolean isAndroidDateFormatOptEnable() {
        return !isEnable(ANDROID_DATE_FORMAT_OPT_DISABLE);
    }

    public boolean isAndroidLuckyContentDisappearFixEnable() {
        return !isEnable(ANDROID_LUCKY_CONTENT_DISAPPEAR_DISABLE);
    }

    public boolean isAndroidLuckyCardUpdateOptEnable() {
        return !isEnable(ANDROID_LUCKY_CARD_UPDATE_OPT_DISABLE);
    }

    public boolean isAndroidLuckyCardStatusOptEnable() {
        return !isEnable(ANDROID_LUCKY_CARD_STATUS_OPT_DISABLE);
    }

    public boolean isAndroidHistoryMsgFinishOptEnable() {
        return !isEnable(ANDROID_HISTORY_MSG_FINISH_OPT_DISABLE);
    }

    public boolean isAndroidHideShieldWhenSelectLuckyChannelEnable() {
        return !isEnable(ANDROID_HIDE_SHIELD_WHEN_LUCKY_MSG_DISABLE);
    }

    public boolean isAndroidHideShieldWhenSelectWitchChannelEnable() {
        return !isEnable(ANDROID_HIDE_SHIELD_WHEN_WITCH_MSG_DISABLE);
    }

    public boolean isShareMsgCountLimitEnable() {
        return !isEnable(SHARE_MSG_COUNT_LIMIT_DISABLE);
    }


    public boolean isAndroidAtOptEnable() {
        return !isEnable(ANDROID_AT_OPT_DISABLE);
    }
    public boolean isAndroidInputAvoidAtSpanEnable() {
        return !isEnable(ANDROID_INPUT_AVOID_AT_SPAN_DISABLE);
    }

    public boolean isAndroidReconnectWsTipOptEnable() {
        return !isEnable(RECONNECT_WS_TIPS_OPT_DISABLE);
    }

    public boolean isAndroidShareLocalLogEnable() {
        return !isEnable(ANDROID_SHARE_LOCAL_LOG_DISABLE);
    }

    public boolean isAndroidMultiWindowModuleEnable() {
        return !isEnable(ANDROID_ADJUST_MULTI_WINDOW_MODULE_DISABLE);
    }

    public boolean isAndroidAllianceTagHotfixSupportEnable() {
        return !isEnable(ANDROID_ALLIANCE_TAG_HOTFIX_SUPPORT_DISABLE);
    }

    public boolean isAndroidHistoryRoomsDescEnable() {
        return !isEnable(ANDROID_HISTORY_ROOMS_DESC_DISABLE);
    }

    public boolean isAndroidFileMd5CheckOptEnable() {
        return !isEnable(ANDROID_HOT_FILE_MD5_CHECK_OPT_DISABLE);
    }

    public boolean isAndroidHistoryClientOptEnable() {
        return !isEnable(ANDROID_HISTORY_CLIENT_OPT_DISABLE);
    }

    public boolean isConversationRecallEnable() {
        return !isEnable(ANDROID_CONVERSATION_RECALL_DISABLE);
    }

    public boolean isReceiveSendMessageV1Enable() {
        return !isEnable(ANDROID_RECEIVE_SEND_MESSAGE_V1_DISABLE);
    }

    public boolean isChatMessageSendShowEventCollect() {
        return isEnable(ANDROID_CHAT_MESSAGE_SEND_SHOW_EVENT_COLLECT);
    }

    public boolean isAndroidHistoryBatchOptEnable() {
        return !isEnable(ANDROID_HISTORY_BATCH_OPT_DISABLE);
    }

    public boolean isAndroidUpdateUserOptEnable() {
        return !isEnable(ANDROID_HISTORY_FETCH_OPT_WHEN_UPDATE_USER_DISABLE);
    }

    public boolean isClearHistoryDataV1Enable() {
        return isEnable(CLEAR_HISTORY_DATA_V1);
    }

    public boolean isChatHistoryEmptyTipEnable() {
        return isEnable(CHAT_HISTORY_EMPTY_TIP_ENABLE);
    }

    public boolean isDiskReadViolationOptEnable() {
        return !isEnable(ANDROID_DISK_READ_VIOLATION_OPT_DISABLE);
    }

    public boolean isPreDeleteMsgLogicFixEnable() {
        return !isEnable(ANDROID_DELETE_MSG_LOGIC_FIX_DISABLE);
    }
    public boolean isAndroidChatDbWalModuleEnable() {
        return !isEnable(ANDROID_CHAT_DB_WAL_MODULE_DISABLE);
    }

    public boolean isAndroidBlockAudioMsgForwardEnable() {
        return !isEnable(AUDIO_MESSAGE_BLOCK_FORWARD_DISABLE);
    }

    public boolean isNotifyGameMsgSendSuccessEnable() {
        return isEnable(NOTIFY_GAME_MSG_SEND_SUCCESS);
    }

    public boolean isOnlyNotifySelfMsgSuccessEnable() {
        return !isEnable(ONLY_NOTIFY_SELF_MSG_SEND_SUCCESS_DISABLE);
    }

    public boolean isAndroidJobTitleConfusionFixEnable() {
        return !isEnable(ANDROID_SHARE_JOB_TITLE_CONFUSION_FIX_DISABLE);
    }

    public boolean isAndroidImgItemOptEnable() {
        return !isEnable(ANDROID_IMG_ITEM_OPT_DISABLE);
    }

    public boolean isQueryAllianceAndRecentOptEnable() {
        return !isEnable(ANDROID_QUERY_ALLIANCE_RECENT_OPT_DISABLE);
    }

    public boolean isAndroidChatLoadOptEnable() {
        return !isEnable(ANDROID_CHAT_LOAD_OPT_DISABLE);
    }

    public boolean isAndroidTypeFaceUtilOptEnable() {
        return !isEnable(ANDROID_TYPE_FACE_OPT_DISABLE);
    }

    public boolean isAndroidLayoutUiOptEnable() {
        return !isEnable(ANDROID_LAYOUT_UI_OPT_DISABLE);
    }

    public boolean isAndroidUserManagerOptEnable() {
        return !isEnable(ANDROID_USER_MANAGER_OPT_DISABLE);
    }

    public boolean isAndroidAnimationDrawableOptEnable() {
        return !isEnable(ANDROID_ANIMATION_DRAWABLE_OPT_DISABLE);
    }

    public boolean isAndroidImeOptEnable() {
        return !isEnable(ANDROID_IME_OPT_DISABLE);
    }

    public boolean isAndroidInputViewGoneFixEnable() {
        return !isEnable(ANDROID_INPUT_V_GONE_ON_RESUME_DISABLE);
    }


    public boolean isAndroidRMKvkShareLimitEnable() {
        return !isEnable(ANDROID_RM_KVK_SHARE_LIMIT_DISABLE);
    }

    public boolean isAndroidBiOptEnable() {
        return !isEnable(ANDROID_BI_OPT_DISABLE);
    }

    public boolean isAndroidImeDisappearOptEnable() {
        return !isEnable(ANDROID_IME_GONE_BOTTOM_OPT_DISABLE);
    }

    public boolean isAndroidFullScreenActionBarDefaultVisibleEnable() {
        return isEnable(ANDROID_FULL_SCREEN_ACTION_BAR_DEFAULT_VISIBLE);
    }

    public boolean isAndroidImeFocusOptEnable() {
        return !isEnable(ANDROID_IME_FOCUS_OPT_DISABLE);
    }

    public boolean isChatCutoutAvoidEnable() {
        return !isEnable(ANDROID_CHAT_CUTOUT_AVOID_DISABLE);
    }

    public boolean isAndroidAliasNameCanNotBeSeenByAllMember() {
        return !isEnable(ANDROID_ALIAS_NAME_CAN_BE_SEEN_BY_ALL_MEMBER_DISABLE);
    }

    public boolean isAndroidUnSupportMsgTypeTipEnable() {
        return !isEnable(ANDROID_UNSUPPORT_MSG_TYPE_TIP_DISABLE);
    }

    public boolean isAndroidTransparentShowTypeEnable() {
        return !isEnable(ANDROID_TRANSPARENT_SHOWTYPE_DISABLE);
    }

    public boolean isAndroidTreasureDiggingEnable() {
        return !isEnable(ANDROID_TREASURE_DIGGING_DISABLE);
    }

    public boolean isAndroidTextColorOptEnable() {
        return !isEnable(ANDROID_TREASURE_TEXT_OPT_DISABLE);
    }

    public boolean isAndroidGifViewPlanBEnable() {
        return isEnable(ANDROID_GIF_VIEW_PLANB_ENABLE);
    }

    public boolean isGifGlideDestroyFixEnable() {
        return !isEnable(ANDROID_GIF_GLIDE_DESTROY_FIX_DISABLE);
    }

    public boolean isGifDrawableRecycleOptEnable() {
        return !isEnable(ANDROID_GIF_DRAWABLE_RECYCLE_OPT_DISABLE);
    }

    public boolean isSetCurrentTabBoundsFixEnable() {
        return !isEnable(ANDROID_SET_CURRENT_TAB_BOUNDS_FIX_DISABLE);
    }

    public boolean isCustomUnreadNullUserFixEnable() {
        return !isEnable(ANDROID_CUSTOM_UNREAD_NULL_USER_FIX_DISABLE);
    }

    public boolean isAndroidGVEEnable() {
        return !isEnable(ANDROID_GVE_DISABLE);
    }

    public boolean isMessageLikeEnable() {
        if (isEnable(MESSAGE_LIKE_DISABLE)) return false;
        // Switch first, config second: a true MESSAGE_LIKE_DISABLE returns false before the config
        // manager is read. Otherwise the config's own like flag decides, so an empty switch map
        // leaves the choice to that flag.
        return ChatApiManager.getInstance().getConfigManager().getConfig().isMessageLikeEnable();
    }

    public boolean isHotUpdateResourceOptEnable(){
        return !isEnable(HOT_UPDATE_RESOURCE_OPT_DISABLE);
    }

    public boolean isDynamicResourceMetricsEnable(){ return isEnable(ANDROID_DYNAMIC_RESOURCE_METRICS_ENABLE); }

    public boolean isDynamicResourceMetricsVerboseEnable() {
        return isEnable(ANDROID_DYNAMIC_RESOURCE_METRICS_VERBOSE_ENABLE);
    }

    public boolean isDynamicExpressionDisplayFixEnable() {
        return isEnable(ANDROID_DYNAMIC_EXPRESSION_DISPLAY_FIX_ENABLE);
    }

    public boolean isEmojiSendDisplayDiagEnable() {
        return isEnable(ANDROID_EMOJI_SEND_DISPLAY_DIAG_ENABLE);
    }

    public boolean isEmojiSendDisplayFixEnable() {
        return isEnable(ANDROID_EMOJI_SEND_DISPLAY_FIX_ENABLE);
    }

    public boolean isAndroidEmojiPreAsBitmapEnable() {return !isEnable(Android_EMOJI_PREVIEW_AS_BITMAP_DISABLE);}

    public boolean isMainThreadActionOptEnable(){ return !isEnable(ANDROID_MAIN_THREAD_ACTION_OPT_DISABLE);}

    public boolean isAndroidFixAtAllEnable() {
        return !isEnable(ANDROID_FIX_AT_ALL_PARAMS_DISABLE);
    }

    public boolean isAtDisplayAndFloatFixEnable() {
        return !isEnable(ANDROID_AT_DISPLAY_AND_FLOAT_FIX_DISABLE);
    }

    public boolean isAndroidEmojiIvOptEnable() {
        return !isEnable(ANDROID_EMOJI_IV_OPT_DISABLE);
    }

    public boolean isIneligibleUserInvitedTipsEnable(){
        return !isEnable(INELIGIBLE_USER_INVITED_TIPS_DISABLE);
    }

    public boolean isGVEOptEnable() {
        return !isEnable(GVE_OPT_DISABLE);
    }

    public boolean isReLoginOptEnable() {
        return !isEnable(RELOGIN_WITHOUT_NET_OPT_DISABLE);
    }

    public boolean isAllianceCommunityEnable() {
        // The game-side community flag is checked first and returns false on its own; only then
        // can the disable key turn the result off. Example: game flag true and key absent gives
        // true.
        if (!GameMethodDispatcher.getInstance().getChatGameConfig().isCommunityEnable()) return false; // 游戏配置控制
        return !isEnable(ALLIANCE_COMMUNITY_DISABLE); // 功能开关控制
    }

    public boolean isAllianceCalendarEnable(){
        // Same rule as isAllianceCommunityEnable written as one && expression; the switch map is
        // not read when the game flag is false.
        return GameMethodDispatcher.getInstance().getChatGameConfig().isAllianceCalendarEnable()
                && !isEnable(ALLIANCE_CALENDAR_FUNCTION_DISABLE);
    }

    public boolean isCommunityVoteTranslateOptionsEnable(){
        return !isEnable(COMMUNITY_VOTE_TRANSLATE_OPTIONS_DISABLE);
    }

    public boolean isCommunityVoteLocalCountFixEnable(){
        return !isEnable(COMMUNITY_VOTE_LOCAL_COUNT_FIX_DISABLE);
    }

    public boolean isAllianceAllowRevoteEnable(){
        return !isEnable(ALLIANCE_ALLOW_REVOTE_DISABLE);
    }

    public boolean isMorePanelLeakFixEnable() {
        return !isEnable(ANDROID_MORE_PANEL_LEAK_FIX_DISABLE);
    }
    public boolean isSpecialEffectsBindOptEnable(){
        return !isEnable(ANDROID_SPECIAL_EFFECTS_BIND_OPT_DISABLE);
    }

    public boolean isSkinNullResGuardEnable(){
        return !isEnable(ANDROID_SKIN_NULL_RES_GUARD_DISABLE);
    }

    public boolean isSpecialEffectsDownloadOptEnable(){
        return !isEnable(ANDROID_SPECIAL_EFFECTS_EAGER_DOWNLOAD_DISABLE);
    }

    public boolean isFoldLeftRightSplitEnable() {
        return !isEnable(ANDROID_FOLD_LEFT_RIGHT_SPLIT_DISABLE);
    }

    public boolean isAndroidHistoryFirstPullByClearReserveEnable(){
        // Returns a constant true; no switch lookup or config read takes part in the result.
        return true;
    }

    /**
     * Holder class for the lazy singleton; it is not initialized until get() first reads
     * ourInstance.
     */
    private static class InstanceHolder {
        /**
         * Created during holder class initialization, which the JVM runs once, so get() returns
         * this same object on every call.
         */
        static SwitchManager ourInstance = new SwitchManager();
    }
}
