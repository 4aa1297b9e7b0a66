/*
 * Holds one lucky-card record tied to a chat channel and maps it to and from a database row. The
 * Cursor constructor reads the row by column name, and getContentValues writes those same columns
 * back for an insert or update. The luckyCard accessors read and write the gameEventId field.
 */
package com.dalrolio.ecg.chat.core.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.lanvetor.db.DBHelper;

import org.apache.commons.lang3.StringUtils;

public class LuckyCardInfo {
    private final String TAG = "LuckyCardInfo";
    private ChannelType channelType;
    private String channelId;
    private String serverUUid;
    private String gameEventId;
    private long expiredTime;
    private int status;
    private int dataVersion;
    /**
     * Kept only in memory: neither the Cursor constructor nor getContentValues touches it, so it
     * is lost when a record is reloaded from the database.
     */
    private String localMessageUuid;
    private String roomId;

    public LuckyCardInfo() {
    }

    /**
     * The cursor must already be positioned on a row that has every column named here. If a column
     * is absent, getColumnIndex returns -1 and the getter call then fails.
     */
    public LuckyCardInfo(Cursor cursor) {
        dataVersion = cursor.getInt(cursor.getColumnIndex("dataVersion"));
        channelId = cursor.getString(cursor.getColumnIndex("ChannelId"));
        channelType = ChannelType.fromInt(cursor.getInt(cursor.getColumnIndex("ChannelType")));
        serverUUid = cursor.getString(cursor.getColumnIndex("serverUUid"));
        roomId = cursor.getString(cursor.getColumnIndex("roomId"));
        expiredTime = cursor.getLong(cursor.getColumnIndex("expiredTime"));
        // A null or empty stored value leaves gameEventId null, so an empty string in the row
        // reads back as null.
        if (StringUtils.isNotEmpty(cursor.getString(cursor.getColumnIndex("gameEventId")))) {
            gameEventId = cursor.getString(cursor.getColumnIndex("gameEventId"));
        }
        status = cursor.getInt(cursor.getColumnIndex("status"));
    }

    /**
     * Only channel fields are set. The strings stay null and the numbers stay 0 until the setters
     * are called.
     */
    public LuckyCardInfo(String channelId, ChannelType channelType) {
        this.channelId = channelId;
        this.channelType = channelType;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    /**
     * Backed by gameEventId, so the value lands in the gameEventId column.
     */
    public String getLuckyCardId() {
        return gameEventId;
    }

    public void setLuckyCardId(String luckyCardId) {
        this.gameEventId = luckyCardId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLocalMessageUuid() {
        return localMessageUuid;
    }

    public void setLocalMessageUuid(String localMessageUuid) {
        this.localMessageUuid = localMessageUuid;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getServerUUid() {
        return serverUUid;
    }

    public void setServerUUid(String serverUUid) {
        this.serverUUid = serverUUid;
    }

    public ContentValues getContentValues(){
        ContentValues values = new ContentValues();
        // Writes the current database version constant, not this object's dataVersion field. A
        // value given to setDataVersion is therefore never stored.
        values.put("dataVersion", DBHelper.CURRENT_DATABASE_VERSION);
        values.put("ChannelId",channelId);
        // channelType must be non-null here, or calling value() throws. The no-argument
        // constructor leaves it null.
        values.put("ChannelType",channelType.value());
        values.put("serverUUid",serverUUid);
        values.put("gameEventId",gameEventId);
        values.put("roomId", roomId);
        values.put("expiredTime",expiredTime);
        values.put("status",status);
        return values;
    }

    @Override
    public String toString() {
        // The output leaves out status and localMessageUuid.
        return "ChannelInfo{" +
                "TAG='" + TAG + '\'' +
                ", dataVersion=" + dataVersion +
                ", channelType=" + channelType +
                ", channelId='" + channelId + '\'' +
                ", serverUUid='" + serverUUid + '\'' +
                ", roomId='" + roomId + '\'' +
                ", luckyCardId='" + gameEventId + '\'' +
                ", expiredTime='" + expiredTime + '\'' +
                '}';
    }

    public String getTAG() {
        return TAG;
    }
}
