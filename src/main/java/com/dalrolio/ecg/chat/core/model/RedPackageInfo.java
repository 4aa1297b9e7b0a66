/*
 * Holds a red envelope record tied to a channel message and converts it between a database row and
 * ContentValues. The Cursor constructor reads the channel, message, room and envelope ids, and
 * getContentValues writes them back with the current database version. status and localMessageUuid
 * are neither read from nor written to the row; only their setters change them.
 */
package com.dalrolio.ecg.chat.core.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.lanvetor.db.DBHelper;

import org.apache.commons.lang3.StringUtils;

public class RedPackageInfo {

    /**
     * An instance field rather than a static one; it appears only in toString and getTAG.
     */
    private final String TAG = "RedPackageInfo";
    private int status;
    private int dataVersion;
    private String channelId;
    private ChannelType channelType;
    private String localMessageUuid;
    private String serverUUid;
    private String roomId;
    private String redEnvelopeId;

    public RedPackageInfo() {
    }

    /**
     * Reads dataVersion, channel, server uuid, room and envelope id. localMessageUuid and status
     * keep their defaults.
     */
    public RedPackageInfo(Cursor c) {
        dataVersion = c.getInt(c.getColumnIndex("dataVersion"));
        channelId = c.getString(c.getColumnIndex("ChannelId"));
        channelType = ChannelType.fromInt(c.getInt(c.getColumnIndex("ChannelType")));
        serverUUid = c.getString(c.getColumnIndex("serverUUid"));
        roomId = c.getString(c.getColumnIndex("roomId"));
        // isNotEmpty treats null and "" alike, so an empty column leaves redEnvelopeId null.
        if (StringUtils.isNotEmpty(c.getString(c.getColumnIndex("redEnvelopeId")))){
            redEnvelopeId = c.getString(c.getColumnIndex("redEnvelopeId"));
        }
    }

    /**
     * Only the channel is set; all ids stay null until their setters are called.
     */
    public RedPackageInfo(String channelId, ChannelType type) {
        this.channelId = channelId;
        this.channelType = type;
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

    public void setChannelType(ChannelType type) {
        this.channelType = type;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getRedEnvelopeId() {
        return redEnvelopeId;
    }

    public void setRedEnvelopeId(String redEnvelopeId) {
        this.redEnvelopeId = redEnvelopeId;
    }

    public String getServerUUid() {
        return serverUUid;
    }

    public void setServerUUid(String serverUUid) {
        this.serverUUid = serverUUid;
    }

    /**
     * channelType must be non-null here, since value() is called on it directly. The dataVersion
     * field is ignored in favour of the current database version, and status and localMessageUuid
     * are not written.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("dataVersion", DBHelper.CURRENT_DATABASE_VERSION);
        values.put("ChannelId", channelId);
        values.put("ChannelType", this.channelType.value());
        values.put("serverUUid", serverUUid);
        values.put("redEnvelopeId", redEnvelopeId);
        values.put("roomId", roomId);

        return values;
    }

    @Override
    public String toString() {
        // Includes TAG and the stored columns but leaves out status and localMessageUuid.
        return "ChannelInfo{" + "TAG='" + TAG + '\'' + ", dataVersion=" + dataVersion + ", channelType=" + channelType
                + ", channelId='" + channelId + '\'' + ", serverUUid='" + serverUUid + '\''
                + ", roomId='" + roomId + '\'' + ", redEnvelopeId='" + redEnvelopeId + '\'' + '}';
    }

    public String getTAG() {
        return TAG;
    }

}
