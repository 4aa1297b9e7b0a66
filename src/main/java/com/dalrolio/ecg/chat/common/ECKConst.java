/*
 * Collects compile-time constants for the chat module: integer data-version and response-code
 * values, and string literals that name fields such as code, message, channelId, senderInfo or
 * topTime, plus a SQLite table name and a URI prefix. The class holds no state and no behaviour.
 * Every member is a static final int or String set from a literal, so the compiler copies each
 * value into the classes that read it, and changing one means recompiling those classes too.
 */
package com.dalrolio.ecg.chat.common;

public class ECKConst {

    /**
     * 数据version
     * */
    public static final int kECKChannelDataVersion = 1;
    /**
     * Like the channel version above, the message and user versions are 1; they are separate
     * constants, so one can be raised without touching the others.
     */
    public static final int kECKMessageDataVersion = 1;
    public static final int kECKUserDataVersion = 1;

    /**
     * login response code
     */
    public static final int kECKValueOK = 1;
    /**
     * Each error code holds its own number as its value, e.g. kECKErrorCode100001 is 100001, and
     * none of them equals kECKValueOK's value of 1.
     */
    public static final int kECKErrorCode100001 = 100001;
    public static final int kECKErrorCode100002 = 100002;
    public static final int kECKErrorCode100003 = 100003;
    public static final int kECKErrorCode100004 = 100004;
    public static final int kECKErrorCode200001 = 200001;

    public static final String kECKbanToTime = "banToTime";
    public static final String kECKBanEndTime = "banEndUnixTime";
    /**
     * sqlite_master is SQLite's built-in schema table, and querying it lists the tables and
     * indexes of a database.
     */
    public static final String kECKParamKeySqliteMaster = "sqlite_master";
    public static final String kECKParamKeyDBUriTitle = "content://";
    public static final String kECKLASTMSGTIME = "lastMsgTime";

    public static final String kECKParamKeyCode = "code";
    /**
     * Same literal as kECKParamKeyCode, so at runtime the two names address the same field;
     * editing one leaves the other at code.
     */
    public static final String kECKParamCode = "code";
    public static final String kECKParamKeyUserNotifyToken = "notifyToken";
    public static final String kECKParamKeyUserOfficialPosition = "officialPosition";
    public static final String kECKParamKeyUserJobTitle = "title";
    public static final String kECKParamKeyUserJobTitleIcon = "titleIcon";
    public static final String kECKParamKeyUserHeadBox = "headBoxImageId";
    public static final String kECKParamKeyUserisCustomHeadPic = "isCustomHeadPic";
    public static final String kECKParamKeyUserMessageBubble = "messageBubbleId";


    public static final String kECKErrorCode = "errorCode";
    public static final String kECKErrorMessage = "errorMessage";

    public static final String kECKParamKeyParams = "params";
    public static final String kECKParamKeyResult = "result";
    public static final String kECKParamKeyServerTime = "serverTime";
    public static final String kECKParamKeyTime = "time";

    /**
     * msg and message, defined on the next line, are different keys, so a lookup under one will
     * not find data stored under the other.
     */
    public static final String kECKParamKeyMsg = "msg";
    public static final String kECKParamKeyMessage = "message";
    public static final String kECKParamKeyMessageSenderServerId = "senderServerId";
    public static final String kECKParamKeyMessageChannelId = "channelId";
    public static final String kECKParamKeyMessageChannelType = "channelType";
    public static final String kECKParamKeyMessageSendUserId = "senderUserId";
    public static final String kECKParamKeyMessageRecieverUserId = "receiverUserId";
    public static final String kECKParamKeyMessageExtra = "extra";
    public static final String kECKParamKeyMessageContent = "content";
    /**
     * Same literal as kECKParamKeyServerTime; both name the one serverTime field.
     */
    public static final String kECKParamKeyMessageServerTime = "serverTime";
    public static final String kECKParamKeyMessageLocalUUid = "localUUid";
    public static final String kECKParamKeyMessageUpdatedTime = "updatedTime";
    public static final String kECKParamKeyMessageSendLocalTime = "sendLocalTime";
    public static final String kECKParamKeyMessageThemeList = "themeList";


    /**
     * msgs is a separate key from msg, so the plural and singular forms never match each other.
     */
    public static final String kECKParamKeyMsgs = "msgs";
    public static final String kECKParamKeyGroupInfo = "groupInfo";
    /**
     * These channelId and channelType values equal the message constants of the same name above,
     * so group and message data share those field names.
     */
    public static final String kECKParamKeyGroupChannelId = "channelId";
    public static final String kECKParamKeyGroupPermissions = "permissions";
    public static final String kECKParamKeyGroupChannelType = "channelType";
    public static final String kECKParamKeyGroupName = "name";
    public static final String kECKParamKeyGroupMembers = "members";
    public static final String kECKParamKeyGroupManagers = "managers";
    public static final String kECKParamKeyGroupFounder = "founder";
    public static final String kECKParamKeyGroupUsersCanSpeak = "selectedUsersCanSendMessage";
    public static final String kECKParamKeyGroupRules = "rules";
    public static final String kECKParamKeyGroupHasReadTimePoint = "hasReadTimePoint";


    //联盟tag
    public static final String kECKParamKeyAllianceTag = "tagLocalizationId";
    public static final String kECKParamKeyAllianceTagColor = "tagBackgroundColor";

    public static final String kECKParamKeyMessageSenderInfo = "senderInfo";
    public static final String kECKParamKeyMessageReplyMessageInfo = "replyMessageInfo";

    public static final String kECKParamKeyRequestId = "requestId";
    public static final String kECKParamKeyData = "data";

    public static final String kECKParamKeySendTime = "sendTime";
    /**
     * Same literal as kECKParamKeyMessage.
     */
    public static final String kECKParamMessage = "message";
    public static final String kECKParamKeyCmd = "cmd";
    public static final String kECKParamKeyCancelBy = "cancelBy";


    //置顶,取消置顶
    public static final String kECKParamKeyTopTime = "topTime";
    public static final String kECKParamKeyTopBy = "topBy";


}
