package com.dalrolio.ecg.chatui.common;

public class ECKConst {
    public static final String kECKParamKeyDBUriTitle = "content://";
    public static final String kECKParamKeyMessage = "message";
    public static final String kECKParamKeyMsgs = "msgs";
    //server 时间
    public static final String kECKParamKeyServerTime = "serverTime";
    public static final String kECKParamKeyTime = "time";

    //标准信息
    public static final int kECKValueOK = 1;
    /**
     *  "code": 0,
     *  "message": "User does not exist",
     *  "params": {}
     */
    public static final String kECKParamCode = "code";
    /**
     * Same string as kECKParamKeyMessage; the two names point to one JSON key.
     */
    public static final String kECKParamMessage = "message";
    public static final String kECKParamKeyParams = "params";

    //发送消息
    public static final String kECKErrorCode = "errorCode";
    public static final String kECKErrorMessage = "errorMessage";
    public static final int kECKErrorCode100001 = 100001;
    public static final int kECKErrorCode100002 = 100002;
    public static final int kECKErrorCode100003 = 100003;
    public static final int kECKErrorCode100004 = 100004;
    /**
     * 推送消息，被管理员屏蔽
     * 客户端需要提示：您已被管理员禁言，在 3_2018/01/18 15:54 前还无法聊天。
     * “Your poster is currently under review and will be available on 3_2018/01/18 15:54”
     */
    public static final int kECKErrorCode200001 = 200001;

    /**
     * return {
     "code": 1,
     "message": "group_info",
     "params": {
     "groupInfo": {
     "channelId": "1001010",
     "channelType": 2,
     "name": "Aaaaaaa Clan",
     "founder": "104005",
     "members": [
     {"channelId":"1002005","channelType":1},
     {"channelId":"1003005","channelType":1},
     {"channelId":"1004005","channelType":1}
     ]
     },
     "hasReadTimePoint":1517982863172      <<---- 截止这个时间点前的消息，你都读过了。
     }
     }
     */
    public static final String kECKParamKeyGroupInfo = "groupInfo";
    /**
     * A time in milliseconds; messages up to this point count as read, e.g. 1517982863172.
     */
    public static final String kECKParamKeyGroupHasReadTimePoint = "hasReadTimePoint";
    /**
     * Both the group and the message constants use the key "channelId"; the meaning depends on the
     * enclosing object.
     */
    public static final String kECKParamKeyGroupChannelId = "channelId";
    public static final String kECKParamKeyGroupChannelType = "channelType";
    public static final String kECKParamKeyGroupFounder = "founder";
    public static final String kECKParamKeyGroupName = "name";
    public static final String kECKParamKeyGroupMembers = "members";

    /**
     *  "senderInfo": {
     *     "channelId": "105010",
     *     "channelType": 1,
     *     "officialPosition": 4,
     *     "title": "Duke",
     *     "titleIcon": "jvm1.svg"
     *  }
     *
     */
    public static final String kECKParamKeyUserOfficialPosition = "officialPosition";
    public static final String kECKParamKeyUserHeadBox = "headBoxImageId";
    public static final String kECKParamKeyUserisCustomHeadPic = "isCustomHeadPic";
    public static final String kECKParamKeyUserMessageBubble = "messageBubbleId";
    public static final String kECKParamKeyUserJobTitle = "title";
    public static final String kECKParamKeyUserJobTitleIcon = "titleIcon";

    /**
     * Ban Information History
     * 发送禁言后，本地保存的值，以UserID 为Key
     * <p>
     * "banToTime": "2018-01-18 15:54:32",
     * "banEndTime": 1516258472000
     * unix time
     */
    public static final String kECKbanToTime = "banToTime";
    /**
     * The stored key is "banEndUnixTime", not "banEndTime" as in the sample above, and holds the
     * end time in Unix milliseconds, e.g. 1516258472000.
     */
    public static final String kECKBanEndTime = "banEndUnixTime";
    public static final String kECKLASTMSGTIME = "lastMsgTime";

    /***
     * Socket Key
     */
    public static final String kECKParamKeyResult = "result";
    public static final String kECKParamKeyData = "data";
    public static final String kECKParamKeyCmd = "cmd";
    /**
     * Same key as kECKParamCode; the socket and HTTP responses share the "code" field.
     */
    public static final String kECKParamKeyCode = "code";


    public static final String kECKParamKeySqliteMaster = "sqlite_master";
    /**
     * The channel, message and user data versions all start at 1; each changes on its own.
     */
    public static final int kECKChannelDataVersion = 1;
    public static final int kECKMessageDataVersion = 1;
    public static final int kECKUserDataVersion = 1;

    /**
     * 普通消息字段常量
     * {
     * "channelId": "101010",     ----->channel_id
     * "channelType": 2,         ----->channelType
     * "receiverUserId": null,
     * "senderUserId": "103003",   ----->channel_id
     * "senderServerId": "GDN3-34806",
     * "localUUid": "1515129545911-103003",  ----->localUUid
     * "sendLocalTime": 1515129545911,
     * "serverTime": 1515129748580,
     * <p>
     * "content": {                  ------->content
     * "type": "text",
     * "content": "Test Message"
     * },
     * <p>
     * "senderInfo": {
     * "title": "一",
     * "titleIcon": "5d7d683781b4e1b99921b7bd8fd5c56b.svg",
     * "officialPosition": 5
     * },
     */
    public static final String kECKParamKeyMessageChannelId = "channelId";      //tbl_channel 消息中表示发送给谁， 也是用于和serverID 比较，判定是否是自己发送的消息
    public static final String kECKParamKeyMessageChannelType = "channelType";  //channel_type
    public static final String kECKParamKeyMessageSenderInfo = "senderInfo";    //sender_info --> dictionary
    public static final String kECKParamKeyMessageRecieverUserId = "receiverUserId";// 无
    public static final String kECKParamKeyMessageSendUserId = "senderUserId";  //tbl_channel channel_id
    public static final String kECKParamKeyMessageSenderServerId = "senderServerId";//无
    public static final String kECKParamKeyMessageLocalUUid = "localUUid";      //local_uuid
    public static final String kECKParamKeyMessageSendLocalTime = "sendLocalTime";//无
    public static final String kECKParamKeyMessageServerTime = "serverTime";   //时间轴， server_time
    public static final String kECKParamKeyMessageContent = "content";      //content
    /**
     * Holds local-only data such as the message status; it is not part of the server sample above.
     */
    public static final String kECKParamKeyMessageExtra = "extra";      // 扩展使用，Ex: ECKMessageStatus

    /**
     * Sequence number of a send request.
     */
    public static final String kECKParamKeyRequestId = "requestId";    //发送消息请求序列号
    public static final String kECKParamKeySendTime = "sendTime";
}
