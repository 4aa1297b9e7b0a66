/*
 * Holds a large set of named string keys as public static final String fields of one class, with
 * no methods, no instances in use and no mutable state. Code that needs a key can name a field
 * here instead of spelling the literal, so each value is written in one place. Values come in a
 * few forms: strings of digits, letter-and-digit codes such as "E100068", and readable identifiers
 * such as "menu_translate" or "groupChat09". Field names and values are independent: several names
 * carry a number that differs from their value, and some values are shared by more than one field.
 */
package com.dalrolio.ecg.chatui.language;

/**
 * Every field is a constant variable initialised from a literal, so Java fixes its value into any
 * class that uses it when that class is built; changing a value here reaches other classes only
 * once they are rebuilt as well. Keys read from data at run time are new String objects, so they
 * must be matched against these fields with equals, not ==.
 */
public class LanguageKey {

    public static final String KEY_COPY = "105050";
    public static final String KEY_TRANSLATE = "105326";
    /**
     * The menu entries use readable identifiers rather than digits, so MENU_TRANSLATE
     * ("menu_translate") and KEY_TRANSLATE ("105326") select two different keys even though both
     * names mention translation.
     */
    public static final String MENU_TRANSLATE = "menu_translate";
    public static final String MENU_NEW_CHAT = "menu_new_group_chat";
    public static final String MENU_USER_LIST = "menu_user_list";
    public static final String KEY_BAN = "105207";
    public static final String KEY_UNBAN = "105209";
    public static final String KEY_MOD = "132000";
    public static final String TIP_TRANSLATED_BY = "105321";
    public static final String KEY_MESSAGE = "115791";

    /**
     * The number inside these error-code names is not the value: LINK_CHAT_ERROR_CODE_105201 holds
     * "132374", and the code E100195 appears in two names with different values, "132376" for the
     * LINK_ field and "132375" for the TIP_ field below, so the LINK_ and TIP_ variants of one
     * code are separate keys.
     */
    public static final String LINK_CHAT_ERROR_CODE_105201 = "132374";
    public static final String LINK_CHAT_ERROR_CODE_E100195 = "132376";
    public static final String KEY_DELETE = "个人信息";
    public static final String KEY_PROFILE = "个人信息";
    public static final String TIP_CHAT_ERROR_CODE_100001 = "132372";
    /**
     * Unlike their neighbours, TIP_CHAT_ERROR_CODE_114104 and TIP_CHAT_ERROR_CODE_132501 hold the
     * same digits as their names, and TIP_CHAT_ERROR_CODE_E100335 holds "E100335" with its leading
     * letter, so for these three the name and the value agree.
     */
    public static final String TIP_CHAT_ERROR_CODE_114104 = "114104";
    public static final String TIP_CHAT_ERROR_CODE_132501 = "132501";
    public static final String TIP_CHAT_ERROR_CODE_E100195 = "132375";
    public static final String TIP_CHAT_ERROR_CODE_E100196 = "132377";
    public static final String TIP_CHAT_ERROR_CODE_E100335 = "E100335";

    /**
     * The three write-storage permission keys are separate values; "2100013" has seven digits
     * while its two siblings have six, so the digit keys do not share one fixed length.
     */
    public static final String PERMISSION_INFO_WRITE_SD_CARD = "132133";
    public static final String PERMISSION_EXPLAIN_WRITE_SD_CARD = "2100013";
    public static final String PERMISSION_MANUAL_WRITE_SD_CARD = "132497";

    public static final String KEY_RENAME = "110001";

    public static final String CHAT_EMOJI_REPLACE_TXT = "chat00001";

    /**
     * KEY_CANCEL and KEY_OK hold "cancel_btn_label" and "confirm", wording that differs from the
     * field names, so search for the value rather than the name when tracing a key.
     */
    public static final String KEY_CANCEL = "cancel_btn_label";
    public static final String KEY_OK = "confirm";
    public static final String REQUEST_AUDIO_PERMISSION_TIP = "105462";
    public static final String PERMISSION_INFO_NEARBY = "2100020";
    public static final String KEY_NAME = "165222";
    public static final String KEY_MESSAGE_PUSH = "132507";
    public static final String KEY_ADD_MEMBER = "105415";
    public static final String KEY_DELETE_MEMBER = "105416";

    /**
     * SAVE_PICTURE, SINGLE_CHOOSE, MULTIPLE and SEND_TO use identifiers while the success, failure
     * and permission entries use six-digit strings; MULTIPLE's value starts with a capital letter,
     * and string matching is case-sensitive, so "multiple" would be a different key.
     */
    public static final String SAVE_PICTURE = "save_picture";
    public static final String SINGLE_CHOOSE = "single_choose";
    public static final String MULTIPLE = "Multiple";
    public static final String SAVE_PICTURE_SUCCESSFULLY = "670595";
    public static final String SAVE_PICTURE_FAIL = "670596";
    public static final String SEND_UNSAFE_PICTURE = "670597";
    public static final String REQUEST_STORAGE_PERMISSION = "670598";
    public static final String SEND_TO = "send_to";
    public static final String REQUEST_CAMERA_PERMISSION = "670600";
    /**
     * ALLIANCE ("670601"), KEY_ALLIANCE ("115000") and ALLIANCE_CHAT ("Alliance_Chat") are three
     * distinct keys despite the shared word in their names.
     */
    public static final String ALLIANCE = "670601";
    public static final String ALBUM = "132159";
    public static final String TAKE_PHOTO = "132158";

    /**
     * Casing in these channel values is not uniform: BATTLEFIELD_CHAT is "BattleField_Chat" with a
     * capital F, and KEY_BGT_CHAT below is "Bgt_chat" with a lower-case c, so each value must be
     * copied exactly.
     */
    public static final String COUNTRY_CHAT = "Country_Chat";
    public static final String ALLIANCE_CHAT = "Alliance_Chat";
    public static final String CAMP_CHAT = "Camp_Chat";
    public static final String BATTLEFIELD_CHAT = "BattleField_Chat";
    public static final String CORPS_CHAT = "Corps_Chat";
    public static final String QW_CHAT = "Qw_Chat";
    public static final String TVT_CHAT = "Tvt_Chat";
    public static final String DTC_CHAT = "Dtc_Chat";
    public static final String ALLIANCE_MANAGEMENT_GROUP = "alliance_management_group";

    public static final String KEY_CHATSETTING001 = "chatSetting001";
    public static final String KEY_CHAT_CLEAN_TIPS = "chatCleantips";

    /**
     * These KEY_ channel labels pair with the "_Chat" identifiers above by name only: KEY_COUNTRY
     * is "105300" while COUNTRY_CHAT is "Country_Chat", so one cannot stand in for the other.
     */
    public static final String KEY_COUNTRY = "105300";
    public static final String KEY_BGT_CHAT = "Bgt_chat";
    public static final String KEY_ALLIANCE = "115000";
    public static final String KEY_CAMP = "105469";
    public static final String KEY_BATTLEFIELD = "105463";
    public static final String KEY_CORPS = "105467";
    public static final String KEY_TVT = "105468";

    public static final String NAME_RECORD_AUDIO = "name_record_audio";
    public static final String NAME_SEND_RECORD_AUDIO = "name_send_record_audio";
    public static final String TIP_AUDIO = "132156";
    public static final String TIP_AUDIO_RECORD_DURATION_TOO_SHORT = "tip_audio_record_duration_too_shot";

    /**
     * The failure keys fall in the run "105500" to "105504" but not in declaration order:
     * KEY_UPLOAD_FAILURE is "105501" and KEY_GET_HISTORY_FAILURE is "105502", so the order of
     * fields says nothing about their values.
     */
    public static final String KEY_WEBSOCKET_CONNECT_FAILURE = "105500";
    public static final String KEY_GET_HISTORY_FAILURE = "105502";
    public static final String KEY_UPLOAD_FAILURE = "105501";
    public static final String KEY_GET_CONFIG_FAILURE = "105503";
    public static final String KEY_DOWNLOAD_VOICE_FAILURE = "105504";
    /**
     * These two team keys are digit strings, while the other team keys further down,
     * KEY_DTC_YELLOW_TEAM and the two KEY_CR_ teams, use identifiers.
     */
    public static final String KEY_BLUE_TEAM = "105472";
    public static final String KEY_RED_TEAM = "105471";
    public static final String KEY_RED_PACKAGE_LIST = "105470";

    public static final String KEY_REPORT_PHOTO = "105777";
    public static final String KEY_REPORT_PHOTO_TIP = "105778";
    public static final String KEY_VOICE_PERSSION_TIP = "670599";
    /**
     * NEW_GROUP_CHAT ("new_group_chat"), KEY_NEW_GROUP_CHAT ("132510") and NAME_NEW_GROUP_CHAT
     * ("name_new_group_chat") are three separate keys; likewise SEND ("send") and KEY_SEND
     * ("176888").
     */
    public static final String NEW_GROUP_CHAT = "new_group_chat";
    public static final String RECENT_CONTACTS = "recent_contacts";
    public static final String NEW_GROUP_CHAT_PARTICIPANTS = "new_group_chat_participants";
    public static final String SEND = "send";
    public static final String KEY_ACCEPT = "132112";
    public static final String KEY_SEND = "176888";
    public static final String KEY_NEW_MESSAGE = "176889";

    public static final String TIP_HORN = "104371";

    public static final String TIP_CORN_NOT_ENOUGH = "104912";
    public static final String TIP_USEITEM = "105332";
    public static final String TIP_ITEM_NOT_ENOUGH = "105333";

    public static final String LEVEL = "level";
    public static final String KEY_CHAT = "164322";

    /**
     * TIP_NO_NETWORK and TIP_SEND_MSG_FAILED pad their digits to three places, while
     * CHAT_EMOJI_REPLACE_TXT and CHAT_CONVERSATION_CONFIRM_DELETION pad to five, so "chat002" and
     * "chat00002" are different keys.
     */
    public static final String TIP_NO_NETWORK = "chat002";

    public static final String TIP_SEND_MSG_FAILED = "chat001";
    /**
     * The _2 suffix exists only in the field name; the two recycle-time keys are the unrelated
     * values "132204" and "132232".
     */
    public static final String TIP_RECYCLE_TIME = "132204";
    public static final String TIP_RECYCLE_TIME_2 = "132232";
    public static final String TIP_DRAFT = "132205";
    public static final String KEY_SUCCESS_NAME = "105436";

    /**
     * KEY_HALF_LIST_TITLE holds "105516", the same value as KEY_LIST_MESSAGE further down, so both
     * fields select one key, and a switch statement cannot use both as case labels because
     * duplicate case constants do not compile.
     */
    public static final String KEY_HALF_LIST_TITLE = "105516";
    public static final String KEY_TOP_TITLE = "105512";
    public static final String KEY_EDIT_GROUP_NAME = "105521";
    public static final String KEY_CONVERSION = "105515";
    public static final String NEW_MESSAGE_ALERT = "105352";

    public static final String KEY_GLOBAL_CHAT = "132281";
    public static final String KEY_LOCAL_CHAT = "132280";
    public static final String MESSAGES_TO_FRIENDS = "Messages_to_friends";
    public static final String KEY_SYSTEM = "132519";
    public static final String KEY_NEW_FRIEND = "132514";
    public static final String KEY_GROUP_CHAT = "132515";
    public static final String KEY_QUIT_GROUP_CHAT = "132518";
    public static final String KEY_FRIEND = "132512";
    public static final String KEY_CHAT_INFO = "132511";
    /**
     * KEY_ADD_MANAGERS takes "groupChat37" from the group-chat identifier set even though it sits
     * among digit keys; its counterpart KEY_REMOVE_MANAGERS is "groupChat38".
     */
    public static final String KEY_ADD_MANAGERS = "groupChat37";
    /**
     * KEY_CREATE_GROUP and KEY_NEW_GROUP_CHAT both hold "132510", so they select the same key;
     * editing one value splits them apart, and neither can appear beside the other as a switch
     * case label.
     */
    public static final String KEY_CREATE_GROUP = "132510";
    public static final String KEY_NEW_GROUP_CHAT = "132510";
    public static final String KEY_CHOICE_MEMBER = "132509";

    public static final String KEY_TIMELINE = "";
    public static final String KEY_BLOCK = "";
    public static final String KEY_BLOCK_MESSAGE = "";
    public static final String KEY_UNBLOCK = "";


    public static final String KEY_SHIELD = "105312";
    public static final String KEY_UNSHIELD = "105315";
    public static final String KEY_IGNORE = "139501";
    public static final String KEY_SHIELD_TIP = "105313";
    public static final String KEY_SHIELD_LIST = "132516";
    /**
     * KEY_QUIT_GROUP ("105344") and KEY_QUIT_GROUP_CHAT above ("132518") are separate keys for
     * similar names.
     */
    public static final String KEY_QUIT_GROUP = "105344";
    public static final String KEY_QUIT_GROUP_TIP = "105350";
    public static final String KEY_MUTE_TITLE = "105475";
    public static final String KEY_EVERYONE_CAN_RENAME = "groupChat41";
    public static final String GROUP_NO_PROMT = "105508";

    /**
     * TIP_GIF's value has eight digits, unlike the six-digit GIF keys next to it.
     */
    public static final String GIF_UNLOCK = "105460";
    public static final String GIF_GET = "105459";
    public static final String TIP_GIF = "13215712";
    /**
     * In the "groupChatNN" identifiers the number is part of the string and is written with two
     * digits, so "groupChat07" matches but "groupChat7" does not.
     */
    public static final String KEY_ONLY_OWNER_CHANGE_NAME = "groupChat07";
    public static final String KEY_OWNER_TRANSFORM = "groupChat08";
    public static final String KEY_NO_PROMPT = "groupChat05";
    public static final String KEY_STICKY_ON_TOP = "groupChat04";
    public static final String KEY_CHECK_ALL_MEMBER = "groupChat01";
    public static final String KEY_GROUP_NAME = "groupChat02";
    public static final String KEY_GROUP_MANAGE_SETTINGS = "groupChat09";
    public static final String KEY_SPEECH_MANAGE = "groupChat10";
    public static final String KEY_GROUP_ADMIN = "groupChat12";
    /**
     * The four rule keys follow their name order, "groupChat14" through "groupChat17", with
     * KEY_AMIN_RULE_TITLE at "groupChat13" just before them.
     */
    public static final String KEY_AMIN_RULE_FIRST = "groupChat14";
    public static final String KEY_AMIN_RULE_SECOND = "groupChat15";
    public static final String KEY_AMIN_RULE_THIRD = "groupChat16";
    public static final String KEY_AMIN_RULE_FORTH = "groupChat17";
    public static final String KEY_SPEECH_MANAGE_TITLE = "groupChat18";
    public static final String KEY_SPEECH_ALL = "groupChat19";
    public static final String KEY_SPEECH_SOMEONE = "groupChat22";
    public static final String KEY_AMIN_RULE_TITLE = "groupChat13";
    public static final String KEY_OWNER_ADMIN_CAN_RENAME = "groupChat42";
    public static final String USER_MAIL_ERROR_TIP = "105509";
    public static final String KEY_GROUP_ACTION_FAILED_CONTENT = "chatDesc004";
    public static final String KEY_GROUP_ACTION_FAILED_TITLE = "chatDesc005";

    /**
     * The send-permission keys are split across blocks: "groupChat34" here, "groupChat35" and
     * "groupChat36" in the block below, and KEY_EVERYONE_CAN_SEND at "groupChat43".
     */
    public static final String KEY_OWNER_SET_SEND_PERMISSION = "groupChat34";
    public static final String KEY_CHAT_WORLD_MATE = "chatWorldMating";
    public static final String KEY_CHAT_UNION_MATE = "chatUnionMating";
    /**
     * KEY_CANNOT_SENT_CARD's value "CanNotSendcard" and KEY_CANNOT_SENT_GIFT's "canNotSentGift"
     * differ in capitalisation and wording, so each must be matched exactly as written.
     */
    public static final String KEY_CANNOT_SENT_CARD = "CanNotSendcard";

    public static final String KEY_CANNOT_SENT_GIFT = "canNotSentGift";

    public static final String KEY_NO_PERMISSION_TO_SEND_MSG = "groupChat36";
    public static final String KEY_SOME_ONE_CAN_SEND = "groupChat35";
    public static final String KEY_EVERYONE_CAN_SEND = "groupChat43";
    public static final String KEY_REMOVE_MANAGERS = "groupChat38";
    public static final String KEY_EVERYONE_CAN_ADD = "groupChat39";
    public static final String KEY_OWNER_ADMIN_CAN_ADD = "groupChat40";
    public static final String KEY_GROUP_CHAT_23 = "groupChat23";

    /**
     * The five message-limit keys are all six-digit strings in the "10535x" range.
     */
    public static final String KEY_CHAT_MESSAGE_LORD_LIMIT = "105353";
    public static final String KEY_CHAT_MESSAGE_FREQUENCY_LIMIT = "105355";
    public static final String KEY_CHAT_MESSAGE_INPUT_EMPTY = "105356";
    public static final String KEY_CHAT_MESSAGE_NEW = "105357";
    public static final String KEY_CHAT_MESSAGE_CHARACTER_MUCH = "105358";


    /**
     * These fields name the group-chat number with an underscore, and KEY_GROUPCHAT06 to
     * KEY_GROUPCHAT62 below without one; both naming styles hold values of the same "groupChatNN"
     * form.
     */
    public static final String KEY_GROUP_CHAT_24 = "groupChat24";
    public static final String KEY_GROUP_CHAT_25 = "groupChat25";
    public static final String KEY_GROUP_CHAT_26 = "groupChat26";
    public static final String KEY_GROUP_CHAT_27 = "groupChat27";
    public static final String KEY_GROUP_CHAT_28 = "groupChat28";
    public static final String KEY_GROUP_CHAT_29 = "groupChat29";
    public static final String KEY_GROUPCHAT06 = "groupChat06";
    public static final String KEY_GROUPCHAT44 = "groupChat44";
    public static final String KEY_GROUPCHAT45 = "groupChat45";
    public static final String KEY_GROUPCHAT51 = "groupChat51";
    public static final String KEY_GROUPCHAT52 = "groupChat52";
    public static final String KEY_GROUPCHAT53 = "groupChat53";
    public static final String KEY_GROUPCHAT54 = "groupChat54";
    public static final String KEY_GROUPCHAT55 = "groupChat55";
    public static final String KEY_GROUPCHAT56 = "groupChat56";
    public static final String KEY_GROUPCHAT57 = "groupChat57";
    public static final String KEY_GROUPCHAT58 = "groupChat58";
    public static final String KEY_GROUPCHAT59 = "groupChat59";
    public static final String KEY_GROUPCHAT60 = "groupChat60";
    public static final String KEY_GROUPCHAT61 = "groupChat61";
    public static final String KEY_GROUPCHAT62 = "groupChat62";
    /**
     * KEY_FRIEND_SHIELD_EMPTY's value says "blockList" while its name says shield; the value is
     * what any match uses.
     */
    public static final String KEY_GROUP_LIST_EMPTY = "empty_chatGroup";
    public static final String KEY_FRIEND_SHIELD_EMPTY = "empty_blockList";

    public static final String KEY_SERVER_ERROR_TIPS= "560001";
    public static final String KEY_LORD_NAME = "140247";
    public static final String KEY_SEARCH_HINT = "140248";

    /**
     * These two keys keep the number from their names with three-digit padding, "errorCode001" and
     * "errorCode002".
     */
    public static final String KEY_ERROR_CODE_001 = "errorCode001";
    public static final String KEY_ERROR_CODE_002 = "errorCode002";
    /**
     * Every witch-card key starts with "activityWitchBrewExchange"; only the suffix, such as
     * "PopupTitle" or "ChatSuccess", tells them apart, so a new entry in this set needs a new
     * suffix.
     */
    public static final String KEY_WITCH_CARD_DIALOG_TITLE = "activityWitchBrewExchangePopupTitle";
    public static final String KEY_WITCH_CARD_DIALOG_DESC = "activityWitchBrewExchangePopupDesc";
    public static final String KEY_WITCH_CARD_DIALOG_CONFIRM = "activityWitchBrewExchangePopupConfirm";

    public static final String KEY_WITCH_CARD_DEFAULT_CONTENT = "activityWitchBrewExchangeChatInfo";
    public static final String KEY_WITCH_CARD_GET = "activityWitchBrewExchangeChatGet";
    public static final String KEY_WITCH_CARD_LOSE = "activityWitchBrewExchangeChatLose";
    public static final String KEY_WITCH_CARD_DONE_TIPS = "activityWitchBrewExchangeChatSuccess";
    public static final String KEY_WITCH_CARD_FAIL_TIPS = "activityWitchBrewExchangeChatFail";
    public static final String KEY_WITCH_CARD_DIFFERENT_SERVER_TIPS = "activityWitchBrewExchangeDifferentServer";

    public static final String KEY_DTC_YELLOW_TEAM = "DTCBattleChat003";

    /**
     * KEY_BGT_GAME_CHAT, DTC_GAME_CHAT, QW_GAME_CHAT and TVT_GAME_CHAT further down follow the
     * "xxGameName" form, while TVT_CR_CHAT and TVT_MS_CHAT use "TCRtext003" and
     * "QF_Word_Season_Name".
     */
    public static final String KEY_BGT_GAME_CHAT = "bgtGameName";
    public static final String DTC_GAME_CHAT = "dtcGameName";
    public static final String TVT_CR_CHAT = "TCRtext003";
    public static final String TVT_MS_CHAT = "QF_Word_Season_Name";
    public static final String QW_GAME_CHAT = "qwGameName";

    /**
     * The two CR team keys and TVT_CR_CHAT form one numbered set, "TCRtext001" to "TCRtext003",
     * with red as 001 and blue as 002.
     */
    public static final String KEY_CR_BLUE_TEAM = "TCRtext002";
    public static final String KEY_CR_RED_TEAM = "TCRtext001";

    public static final String KEY_PLAYERS_LIMIT = "105505";
    public static final String KEY_SEND_IMG_CONFIG = "105506";

    public static final String CHAT_BUBBLE_SKIN = "105461";
    public static final String MESSAGE_RECALL = "message_recall";
    public static final String KEY_REPORT_MESSAGE = "105392";
    public static final String KEY_REPORT_MESSAGE_TIP = "105393";
    public static final String KEY_RED_PACKAGE = "105464";
    public static final String KEY_RED_PACKAGE_CONTENT = "105466";
    public static final String TIP_RED_PACKAGE_CONTENT = "104974";
    public static final String TIP_RED_PACKAGE_CONTENT_2 = "104986";
    public static final String KEY_RED_PACKAGE_OPEN = "105465";
    /**
     * FORWARD, MUTILPLE_FORWARD and REPLY hold consecutive digit strings "105452" to "105454",
     * while RECALL below uses the identifier "recall", a different key from MESSAGE_RECALL's
     * "message_recall".
     */
    public static final String FORWARD = "105452";
    public static final String KEY_FORWARD_MUTIL_MESSAGE = "105455";
    public static final String MUTILPLE_FORWARD = "105453";
    public static final String REPLY = "105454";
    public static final String RECALL = "recall";
    public static final String RALLY_IS_OVER = "105456";
    public static final String REPLY_TO = "105457";
    public static final String THIS_MESSAGE_HAS_BEN_WITHDRAW = "105458";

    public static final String TIP_YOU = "105347";
    public static final String GROUP_ADD_MEMBER = "group_add_member";
    public static final String GROUP_DELETE_MEMBER = "group_delete_member";
    public static final String EMPTY_MESSAGE_TIP = "empty_message_tip";
    public static final String TVT_GAME_CHAT = "tvtGameName";
    public static final String KEY_LIST_MESSAGE = "105516";
    public static final String KEY_NEARLY_THIRTIES = "105517";
    public static final String KEY_MODIFY_GROUP_CONTENT = "105518";
    public static final String KEY_MODIFY_GROUP_TITLE = "105519";
    public static final String GROUP_CHANGE_NAME = "105507";

    /**
     * KEY_NO_ALLIANCE_TIP uses the letter-and-digit form "E100068", like
     * TIP_CHAT_ERROR_CODE_E100335.
     */
    public static final String KEY_NO_ALLIANCE_TIP = "E100068";
    public static final String KEY_JOIN_ALLIANCE = "150473";
    public static final String KEY_DEFAULT_EMPTY_CHANNEL_TIPS = "EcgChatDefaultEmptyChannelTip";

    /**
     * The SuperR keys mix capitals and underscores ("SuperR_gift_tips"), while the card keys use
     * "CardGiftDesc" plus two digits, 01 to 03.
     */
    public static final String KEY_SUPER_R_GIFT_TIPS = "SuperR_gift_tips";
    public static final String KEY_SUPER_R_GIFT_TITLE = "SuperR_gift_name";
    public static final String KEY_SUPER_R_GIFT_LIMIT_NUMBER = "SuperR_gift_limit_number";
    public static final String KEY_CARD_RECEIVED_TIPS = "CardGiftDesc01";
    public static final String KEY_CARD_EXPIRED_TIPS = "CardGiftDesc02";
    public static final String KEY_CARD_GIVEN_TIPS = "CardGiftDesc03";
    public static final String MESSAGE_VERSION_NO_SUPPORT = "105110";
    /**
     * KEY_AT_ALL ("176020") and CHAT_AT_ALL ("chat_at_all") are distinct keys.
     */
    public static final String KEY_ALL_MEMBER = "115672";
    public static final String KEY_AT_ALL = "176020";
    public static final String KEY_NOTIFY_R4 = "105634";

    /**
     * The four time keys hold consecutive values "105590" to "105593", in the same order as they
     * are declared.
     */
    public static final String TIME_MIN = "105590";
    public static final String TIME_HOUR = "105591";
    public static final String TIME_DAY = "105592";
    public static final String TIME_BEFORE = "105593";
    public static final String MESSAGE_EDIT = "message_edit";
    public static final String KEY_BAN_TIPS_MESSAGE = "105513";
    public static final String KEY_MESSAGES = "176019";
    public static final String KEY_OTHER = "176018";
    /**
     * CHAT_AT_CHOICE_LEADER's value is "chat_at_leader", without the word choice.
     */
    public static final String CHAT_AT_ALL = "chat_at_all";
    public static final String CHAT_AT_ME = "chat_at_me";
    public static final String CHAT_AT_CHOICE_LEADER = "chat_at_leader";
    public static final String GROUP_CHANGE_GROUP_OWNER = "105511";


    /**
     * For these six fields the value is the field name in lower case, e.g.
     * NAME_NEW_GROUP_DIALOG_TITLE is "name_new_group_dialog_title", so the name is enough to find
     * the value.
     */
    public static final String NAME_NEW_GROUP_CHAT = "name_new_group_chat";
    public static final String NAME_NEW_GROUP_HINT = "name_new_group_hint";
    public static final String NAME_NEW_GROUP_DIALOG_CANCEL = "name_new_group_dialog_cancel";
    public static final String NAME_NEW_GROUP_DIALOG_DISCARD = "name_new_group_dialog_discard";
    public static final String NAME_NEW_GROUP_DIALOG_TITLE = "name_new_group_dialog_title";
    public static final String NAME_NEW_GROUP_DIALOG_CONTENT = "name_new_group_dialog_content";
    public static final String CHAT_CONVERSATION_CONFIRM_DELETION = "chat00002";
    public static final String TIP_IMAGE = "132157";

    public static final String KEY_HIDDEN_CHAT_CHANNEL_TITLE = "chatChannelsHiddenTitle";
    public static final String KEY_HIDDEN_CHAT_CHANNEL_TIPS = "chatChannelsHiddenTips";

    /**
     * The card title field's value is "chatCardHiddenSetting", not a Title suffix like its channel
     * counterpart above, so the two pairs do not share one suffix pattern.
     */
    public static final String KEY_HIDDEN_CHAT_HIDE_SHARE_CARD_TITLE = "chatCardHiddenSetting";
    public static final String KEY_HIDDEN_CHAT_HIDE_SHARE_CARD_TIPS = "chatCardHiddenTips";
}
