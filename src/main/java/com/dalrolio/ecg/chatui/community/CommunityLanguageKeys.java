/*
 * Holds the lookup keys that community screens pass to LanguageManager.getLangKey to fetch
 * translated text; each value is a key, not the text shown. The permission and submit helpers pair
 * several of these keys with built-in fallback strings for when a lookup returns empty. No two
 * constants share a value, so each field resolves to its own entry.
 */
package com.dalrolio.ecg.chatui.community;

/**
 * The class is final, has a private constructor and holds only static constants, so it is never
 * instantiated or extended; callers read the fields directly.
 */
public final class CommunityLanguageKeys {

    /**
     * Key values are not numbered in field order, so a new key's number must be checked against
     * every existing value rather than taken as the next in sequence; for example 84 is unused
     * while 82, 83 and 85 are taken.
     */
    public static final String KEY_COMMUNITY_ANNOUNCE_DIALOG_TITLE = "zmxt_community_2";
    public static final String KEY_COMMUNITY_CANCEL = "zmxt_community_10";
    public static final String KEY_COMMUNITY_OK = "zmxt_community_11";
    public static final String KEY_COMMUNITY_EMPTY = "zmxt_community_3";
    public static final String KEY_COMMUNITY_CONTENT_HINT = "zmxt_community_6";
    public static final String KEY_COMMUNITY_SEND = "zmxt_community_7";
    /**
     * CommunityAnnouncementPermissionHelper reads this when a text or vote announcement may not be
     * sent; if its lookup is empty, the helper shows its own fallback message instead.
     */
    public static final String KEY_COMMUNITY_SEND_NO_PERMISSION = "zmxt_community_97";
    /**
     * CommunitySubmitResultHelper uses this as the default success key when a submit result
     * carries no language message, or when that message's lookup comes back empty.
     */
    public static final String KEY_COMMUNITY_POST_SUCCESS = "zmxt_community_59";
    public static final String KEY_COMMUNITY_CLOSE_CONFIRM_CONTENT = "zmxt_community_96";
    public static final String KEY_COMMUNITY_EDITED = "zmxt_community_95";
    /**
     * The permission helper shows this for every denied edit, whatever the announcement type, and
     * also when the post to edit is null.
     */
    public static final String KEY_COMMUNITY_MODIFY_NO_PERMISSION = "zmxt_community_98";
    public static final String KEY_COMMUNITY_DELETE_CONFIRM_CONTENT = "zmxt_community_14";
    public static final String KEY_COMMUNITY_DELETE = "zmxt_community_15";
    public static final String KEY_COMMUNITY_DETAIL_TITLE = "zmxt_community_16";
    /**
     * The vote keys that follow are spread across the numbering, so their values cannot be assumed
     * to form one contiguous block.
     */
    public static final String KEY_COMMUNITY_ANNOUNCE_VOTE = "zmxt_community_32";
    public static final String KEY_COMMUNITY_VOTE_ALLOW_CHANGE = "zmxt_community_100";
    public static final String KEY_COMMUNITY_VOTE_CHANGE = "zmxt_community_101";
    public static final String KEY_COMMUNITY_VOTE_CAN_CHANGE = "zmxt_community_103";
    public static final String KEY_COMMUNITY_VOTE_OPTION_ADD = "zmxt_community_35";
    public static final String KEY_COMMUNITY_VOTE_ANONYMOUS = "zmxt_community_37";
    public static final String KEY_COMMUNITY_VOTE_R4_R5 = "zmxt_community_38";
    public static final String KEY_COMMUNITY_VOTE_R4_R5_ONLY = "zmxt_community_61";
    public static final String KEY_COMMUNITY_VOTE_TIME = "zmxt_community_39";
    public static final String KEY_COMMUNITY_VOTE_TIP = "zmxt_community_40";
    public static final String KEY_COMMUNITY_VOTE_SUBMIT = "zmxt_community_45";
    public static final String KEY_COMMUNITY_ANNOUNCE = "zmxt_community_31";
    public static final String KEY_COMMUNITY_ANNOUNCE_CALENDAR = "zmxt_community_99";
    public static final String KEY_COMMUNITY_ADD_COORDINATE = "zmxt_community_93";
    public static final String KEY_COMMUNITY_DETAIL_CLOSE = "zmxt_community_92";
    public static final String KEY_COMMUNITY_HISTORY = "zmxt_community_91";
    public static final String KEY_COMMUNITY_VOTE_MEMBER = "zmxt_community_58";
    public static final String KEY_COMMUNITY_HISTORY_EMPTY = "zmxt_community_72";
    public static final String KEY_COMMUNITY_VOTE_OPTION_HINT = "zmxt_community_34";
    public static final String KEY_COMMUNITY_VOTE_CONTENT_HINT = "zmxt_community_33";
    public static final String KEY_COMMUNITY_SELECT_ALL = "zmxt_community_80";
    public static final String KEY_COMMUNITY_CANCEL_SELECT_ALL = "zmxt_community_81";
    public static final String KEY_COMMUNITY_VOTE_PARTICIPATION_PREFIX = "zmxt_community_41";
    public static final String KEY_COMMUNITY_VOTE_MULTI = "zmxt_community_36";
    public static final String KEY_COMMUNITY_VOTE_MULTI_SELECT = "zmxt_community_48";
    public static final String KEY_COMMUNITY_VOTE_SINGLE = "zmxt_community_49";
    public static final String KEY_COMMUNITY_VOTE_PUBLIC = "zmxt_community_47";
    public static final String KEY_COMMUNITY_VOTE_END_TIME_PREFIX = "zmxt_community_43";
    public static final String KEY_COMMUNITY_VOTE_NOT_VOTED = "zmxt_community_42";
    public static final String KEY_COMMUNITY_VOTE_STATUS_END = "zmxt_community_44";
    public static final String KEY_COMMUNITY_VOTE_HAS_VOTED = "zmxt_community_46";
    public static final String KEY_COMMUNITY_VOTE_CHANGED = "zmxt_community_102";
    public static final String KEY_COMMUNITY_VOTE_SELECT_OPTION_TIP = "zmxt_community_57";
    public static final String KEY_COMMUNITY_VOTE_PARTICIPATE = "zmxt_community_50";
    /**
     * The keys from here through the load and submit failure entries take the run 82 to 90,
     * skipping 84.
     */
    public static final String KEY_COMMUNITY_DELETE_COUNT = "zmxt_community_82";
    public static final String KEY_COMMUNITY_DELETE_CONFIRM_TITLE = "zmxt_community_83";
    public static final String KEY_COMMUNITY_DELETE_SUCCESS = "zmxt_community_85";
    public static final String KEY_COMMUNITY_DELETE_FAILED = "zmxt_community_86";
    public static final String KEY_COMMUNITY_DELETE_NO_PERMISSION = "zmxt_community_87";
    public static final String KEY_COMMUNITY_DELETE_NO_SELECTABLE = "zmxt_community_88";
    public static final String KEY_COMMUNITY_LOAD_FAILED = "zmxt_community_89";
    public static final String KEY_COMMUNITY_VOTE_SUBMIT_FAILED = "zmxt_community_90";
    /**
     * The history action keys take 73 to 75 and the history title key below takes 71, leaving 72
     * to the empty-history key declared earlier.
     */
    public static final String KEY_COMMUNITY_HISTORY_ACTION_PUBLISH = "zmxt_community_73";
    public static final String KEY_COMMUNITY_HISTORY_ACTION_EDIT = "zmxt_community_74";
    public static final String KEY_COMMUNITY_HISTORY_ACTION_DELETE = "zmxt_community_75";
    public static final String KEY_COMMUNITY_UNSUPPORTED_POST = "zmxt_community_76";
    public static final String KEY_COMMUNITY_UNSUPPORTED_POST_TYPE = "zmxt_community_77";
    public static final String KEY_COMMUNITY_VOTE_MEMBER_DESC = "zmxt_community_78";
    public static final String KEY_COMMUNITY_VOTE_MEMBER_EMPTY = "zmxt_community_79";
    public static final String KEY_COMMUNITY_HISTORY_TITLE = "zmxt_community_71";
    /**
     * The calendar keys run from 104 to 122, but no constant here uses 118 or 119.
     */
    public static final String KEY_COMMUNITY_CALENDAR_TITLE_HINT = "zmxt_community_104";
    public static final String KEY_COMMUNITY_CALENDAR_CONTENT_HINT = "zmxt_community_105";
    public static final String KEY_COMMUNITY_CALENDAR_SELECT_MEMBER = "zmxt_community_106";
    public static final String KEY_COMMUNITY_CALENDAR_SELECT_MEMBER_HINT = "zmxt_community_109";
    /**
     * The permission helper uses this instead of the generic send key when a calendar post is
     * refused, so calendar denials get their own message.
     */
    public static final String KEY_COMMUNITY_CALENDAR_SEND_NO_PERMISSION = "zmxt_community_110";
    public static final String KEY_COMMUNITY_CALENDAR_DURATION_LABEL = "zmxt_community_107";
    public static final String KEY_COMMUNITY_CALENDAR_START_LABEL = "zmxt_community_108";
    public static final String KEY_COMMUNITY_CALENDAR_STATUS_NOT_STARTED = "zmxt_community_111";
    public static final String KEY_COMMUNITY_CALENDAR_STATUS_ONGOING = "zmxt_community_112";
    public static final String KEY_COMMUNITY_CALENDAR_STATUS_ENDED = "zmxt_community_113";
    public static final String KEY_COMMUNITY_CALENDAR_MEMBER_LABEL = "zmxt_community_114";
    public static final String KEY_COMMUNITY_CALENDAR_START_TIME_LABEL = "zmxt_community_115";
    public static final String KEY_COMMUNITY_CALENDAR_DURATION_TIME_LABEL = "zmxt_community_116";
    public static final String KEY_COMMUNITY_CALENDAR_CONTENT_LABEL = "zmxt_community_117";
    public static final String KEY_COMMUNITY_CALENDAR_HISTORY_PUBLISH = "zmxt_community_120";
    public static final String KEY_COMMUNITY_CALENDAR_HISTORY_EDIT = "zmxt_community_121";
    public static final String KEY_COMMUNITY_CALENDAR_HISTORY_DELETE = "zmxt_community_122";
    /**
     * Unlike the rest, this value and the next do not follow the community prefix pattern, so they
     * name entries outside that key range.
     */
    public static final String KEY_COMMUNITY_CALENDAR_TIP = "quickManagementText001";
    public static final String KEY_COMMUNITY_COORDINATE_TEMPLATE = "zmxt_location_test";
    /**
     * The time picker keys take 68 to 70, and the end-time, input-limit, duration and zone keys
     * below fill 62 to 67; 61 belongs to a vote key above.
     */
    public static final String KEY_GAME_TIME_PICKER_COL_DATE = "zmxt_community_68";
    public static final String KEY_GAME_TIME_PICKER_COL_HOUR = "zmxt_community_69";
    public static final String KEY_GAME_TIME_PICKER_COL_MINUTE = "zmxt_community_70";
    public static final String KEY_SELECT_END_TIME = "zmxt_community_63";
    public static final String KEY_INPUT_TOO_MUCH = "zmxt_community_62";
    public static final String KEY_VOTE_DURATION_RELATIVE_TIME = "zmxt_community_64";
    public static final String KEY_VOTE_DURATION_ABSOLUTE_TIME = "zmxt_community_65";
    public static final String KEY_ZONE_LOCAL_TIME = "zmxt_community_66";
    public static final String KEY_ZONE_SERVER_TIME = "zmxt_community_67";

    private CommunityLanguageKeys() {
    }
}
