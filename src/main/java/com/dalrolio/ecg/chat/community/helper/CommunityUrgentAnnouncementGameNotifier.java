/*
 * Builds a JSON event for a newly received urgent announcement and sends it to the game through
 * UnityManager's chatNotifyGame bridge. The post-based overload and the id/type overload both end
 * in the five-argument method. They fill in the alliance channel type and, where not known, null
 * channel and user ids. That method drops an empty id and any type other than 1 before building
 * the payload. It catches any exception and only logs it, so the chat flow goes on.
 */
package com.dalrolio.ecg.chat.community.helper;

import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.community.model.CommunityPostBean;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import org.json.JSONObject;

/**
 * 将紧急公告 (type=1) 事件推送给游戏。
 */
public final class CommunityUrgentAnnouncementGameNotifier {
    private CommunityUrgentAnnouncementGameNotifier() {
    }

    private static final String TAG = "CommunityUrgentAnnNotify";
    /** 游戏侧接收新公告的方法名。 */
    public static final String GAME_METHOD_RECEIVE_NEW_ANNOUNCEMENT = "onReceiveNewAnnouncement";

    /** 默认频道类型：联盟频道。 */
    public static final int DEFAULT_CHANNEL_TYPE = ChannelType.ALLIANCE.value();

    /**
     * A null post is ignored. Otherwise the post's alliance id is sent as the channel id, and the
     * channel type is always the alliance default.
     */
    public static void notifyGameNewUrgentAnnouncement(CommunityPostBean post) {
        if (post == null) {
            return;
        }
        notifyGameNewUrgentAnnouncement(post.getAnnouncementId(), post.getAnnouncementType(),
                DEFAULT_CHANNEL_TYPE, post.getAllianceId(), post.getUserId());
    }

    /**
     * For callers that know only the id and type; the channel and user ids reach the payload as
     * empty strings.
     */
    public static void notifyGameNewUrgentAnnouncement(String announcementId, int announcementType) {
        notifyGameNewUrgentAnnouncement(announcementId, announcementType,
                DEFAULT_CHANNEL_TYPE, null, null);
    }

    /**
     * 向游戏发送 {@code onReceiveNewAnnouncement} 事件。出错时仅记录日志，不中断聊天流程。
     */
    public static void notifyGameNewUrgentAnnouncement(String announcementId,
                                                       int announcementType,
                                                       int channelType,
                                                       String channelId,
                                                       String userId) {
        if (TextUtils.isEmpty(announcementId)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "notifyGameNewUrgentAnnouncement ignored: empty announcementId");
            }
            return;
        }
        if (!isSupportedAnnouncementType(announcementType)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "notifyGameNewUrgentAnnouncement ignored: unsupported type=" + announcementType);
            }
            return;
        }
        // The outer object carries isSDKCallGameApi=1, type=12 and the method name, and wraps the
        // announcement fields in paramsJson. The whole object is sent as a string under
        // "specialMessageClick". For example, id "a1" and type 1 with no channel or user gives
        // paramsJson {"announcementId":"a1","announcementType":1,"channelType":<alliance
        // value>,"channelId":"","userId":""}.
        try {
            JSONObject param = new JSONObject();
            param.put("isSDKCallGameApi", 1);
            param.put("type", 12);
            param.put("methodName", GAME_METHOD_RECEIVE_NEW_ANNOUNCEMENT);
            JSONObject paramsJson = new JSONObject();
            paramsJson.put("announcementId", announcementId);
            paramsJson.put("announcementType", announcementType);
            paramsJson.put("channelType", channelType);
            // Null ids are replaced by "" because JSONObject.put with a null value removes the
            // key; this way the game always receives both keys as strings.
            paramsJson.put("channelId", channelId == null ? "" : channelId);
            paramsJson.put("userId", userId == null ? "" : userId);
            param.put("paramsJson", paramsJson);
            UnityManager.get().getAPI().chatNotifyGame("specialMessageClick", param.toString());
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "notifyGameNewUrgentAnnouncement: " + param);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "notifyGameNewUrgentAnnouncement err", e);
        }
    }

    /** 当前仅支持 type=1（紧急公告）。 */
    private static boolean isSupportedAnnouncementType(int type) {
        // Only 1 passes. For example, type 0 or 2 makes the caller log at debug level and return
        // without notifying.
        return type == 1;
    }
}
