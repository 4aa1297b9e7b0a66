/*
 * Converts a message's like state between a database row, the MessageLikeInfo model and
 * ContentValues for writing. The Cursor constructor reads a stored row, from() builds an entity
 * from a message and its like info, toLikeInfo() turns the entity back into the model, and
 * getContentValues() produces the column values to store. The list of liking users sits in one
 * JSON column, encoded and decoded with the same list-of-strings type. The like count is clamped
 * to zero or more in from(), in the setter and again on write.
 */
package com.dalrolio.ecg.chat.core.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.ecg.chat.core.model.extra.MessageLikeInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.google.gson.reflect.TypeToken;
import com.lanvetor.db.DBHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MessageLikeEntity {

    /**
     * Gson type token for List<String>, used both when encoding in getContentValues and when
     * decoding in parseLikeUsers, so both sides agree on the JSON shape.
     */
    private static final Type LIKE_USERS_TYPE = new TypeToken<List<String>>() {
    }.getType();

    /**
     * Filled from the row, but getContentValues ignores it and always writes the current database
     * version.
     */
    private int dataVersion;
    private String serverUUid;
    private String channelId;
    private ChannelType channelType;
    private String roomId;
    private String localMessageUuid;
    private int likeCount;
    private boolean liked;
    private long version;
    private long updatedAt;
    private List<String> likeUsers;

    public MessageLikeEntity() {
    }

    /**
     * Every column except likeUsers is looked up by name without a presence check, so the cursor's
     * projection must include all of them.
     */
    public MessageLikeEntity(Cursor cursor) {
        dataVersion = cursor.getInt(cursor.getColumnIndex("dataVersion"));
        channelId = cursor.getString(cursor.getColumnIndex("ChannelId"));
        channelType = ChannelType.fromInt(cursor.getInt(cursor.getColumnIndex("ChannelType")));
        roomId = cursor.getString(cursor.getColumnIndex("roomId"));
        serverUUid = cursor.getString(cursor.getColumnIndex("serverUUid"));
        localMessageUuid = cursor.getString(cursor.getColumnIndex("localMessageUuid"));
        likeCount = cursor.getInt(cursor.getColumnIndex("likeCount"));
        // Only the stored integer 1 counts as liked; 0 or any other value reads as false.
        liked = cursor.getInt(cursor.getColumnIndex("isLiked")) == 1;
        version = cursor.getLong(cursor.getColumnIndex("version"));
        updatedAt = cursor.getLong(cursor.getColumnIndex("updatedAt"));
        // likeUsers is optional: an absent column (index -1) or an SQL NULL leaves the field null,
        // not empty, so null means no list was stored.
        int likeUsersIndex = cursor.getColumnIndex("likeUsers");
        if (likeUsersIndex >= 0 && !cursor.isNull(likeUsersIndex)) {
            likeUsers = parseLikeUsers(cursor.getString(likeUsersIndex));
        }
    }

    /**
     * Either argument may be null. A null message leaves the identifying fields null, so isValid()
     * is false. A null like leaves count 0, liked false and version 0. updatedAt is stamped with
     * the current time in every case. A like count of -3 is stored as 0.
     */
    public static MessageLikeEntity from(MessageInfo messageInfo, MessageLikeInfo like) {
        MessageLikeEntity entity = new MessageLikeEntity();
        if (messageInfo != null) {
            entity.channelId = messageInfo.getChannelId();
            entity.channelType = messageInfo.getChannelType();
            entity.roomId = messageInfo.getRoomId();
            entity.serverUUid = messageInfo.getServerUUID();
            entity.localMessageUuid = messageInfo.getLocalUUID();
        }
        if (like != null) {
            entity.likeCount = Math.max(0, like.getLikeCount());
            entity.liked = like.isLiked();
            entity.version = like.getVersion();
            if (like.getLikeUsers() != null) {
                // A new ArrayList, so later changes to the like info's list do not reach this
                // entity.
                entity.likeUsers = new ArrayList<>(like.getLikeUsers());
            }
        }
        entity.updatedAt = System.currentTimeMillis();
        return entity;
    }

    public MessageLikeInfo toLikeInfo() {
        // The model gets its own copy of likeUsers, and a null list stays unset on the model.
        MessageLikeInfo like = new MessageLikeInfo(likeCount, liked, version);
        if (likeUsers != null) {
            like.setLikeUsers(new ArrayList<>(likeUsers));
        }
        return like;
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("dataVersion", DBHelper.CURRENT_DATABASE_VERSION);
        values.put("ChannelId", channelId);
        // A null channel type is written as 0.
        values.put("ChannelType", channelType == null ? 0 : channelType.value());
        values.put("roomId", roomId);
        values.put("serverUUid", serverUUid);
        values.put("localMessageUuid", localMessageUuid);
        values.put("likeCount", Math.max(0, likeCount));
        values.put("isLiked", liked ? 1 : 0);
        values.put("version", version);
        // An updatedAt of zero or less is replaced by the current time when written.
        values.put("updatedAt", updatedAt > 0 ? updatedAt : System.currentTimeMillis());
        // Null is written as SQL NULL, which the Cursor constructor reads back as null. An empty
        // list is encoded as JSON, so empty and absent stay distinct.
        if (likeUsers == null) {
            values.putNull("likeUsers");
        } else {
            values.put("likeUsers", JSONHelper.toJson(likeUsers, LIKE_USERS_TYPE));
        }
        return values;
    }

    /**
     * Returns null for a null or empty string and when the decode yields null. Otherwise it copies
     * the decoded users into a new ArrayList.
     */
    private static List<String> parseLikeUsers(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        List<String> users = JSONHelper.fromJson(json, LIKE_USERS_TYPE);
        return users == null ? null : new ArrayList<>(users);
    }

    /**
     * Only the server uuid decides validity; a local uuid alone is not enough.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(serverUUid);
    }

    public String getServerUUid() {
        return serverUUid;
    }

    public void setServerUUid(String serverUUid) {
        this.serverUUid = serverUUid;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getLocalMessageUuid() {
        return localMessageUuid;
    }

    public void setLocalMessageUuid(String localMessageUuid) {
        this.localMessageUuid = localMessageUuid;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        // Negative counts are clamped, so -1 is stored as 0.
        this.likeCount = Math.max(0, likeCount);
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public List<String> getLikeUsers() {
        return likeUsers;
    }

    public void setLikeUsers(List<String> likeUsers) {
        // Keeps the caller's list reference as given, unlike from() and toLikeInfo(), which copy.
        this.likeUsers = likeUsers;
    }
}
