/*
 * Holds one mail's fields and maps them to and from database rows. One constructor reads a Cursor
 * by column name, and another takes raw values, with flags as a JSON array string and 0/1 ints for
 * booleans. Three methods build ContentValues for a full row, a row without content and a
 * content-only row. Content read from the cursor always goes through unGzip, while writes gzip it
 * locally only when the low bit of sf shows the server has not compressed it already. Setters
 * change the object in place, which MailContentPolicy relies on to blank content for a while.
 */
package com.dalrolio.mailsdk.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.mailsdk.db.MailDBHelper;
import com.dalrolio.mailsdk.util.GzipUtils;
import com.dalrolio.mailsdk.util.MailSDKUtils;
import com.google.gson.annotations.SerializedName;
import com.squareup.moshi.Json;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;

public class MailInfo {

  private static final String TAG = "MailInfo";

  private String mailId;                     //邮件id
  private long fromRoleId;                   //邮件来源Id
  private long toRoleId;                     //邮件目标Id
  private long createTime;                   //创建时间
  /**
   * Starts as an empty array, so isNewMail sees zero flags rather than null for an object built
   * with the no-arg constructor.
   */
  private String[] flags=new String[0];      //标记
  private String userdata;                   //自定义数据
  private String title;                      //标题
  private long updateTime;                   //更新时间
  /**
   * Persisted in the LifeTime column alongside updateTime.
   */
  private long lifetime;
  /**
   * Gson and Moshi both map the JSON key "reward" to this field.
   */
  @SerializedName("reward")
  @Json(name = "reward")
  private String rewards;
  /**
   * Both JSON libraries map the key "rewardTaken" to this field.
   */
  @SerializedName("rewardTaken")
  @Json(name = "rewardTaken")
  private boolean rewardStatus;             //奖励领取状态
  private String content;                   //邮件内容
  private String contentId;                 //邮件内容id
  private boolean readStatus;               //邮件已读状态
  private boolean isLock;                   //邮件锁定状态（保留状态）
  private boolean isDel;                    //邮件删除状态
  private int mailType;                     //邮件类型
  private String version;                   //邮件版本
  /**
   * Defaults to 1, so a new object counts as server-compressed and its content is stored unchanged
   * until sf is set with bit 0 clear.
   */
  private byte sf=(byte)1;                  //服务器标志（最低位表示服务器是否已gzip压缩内容）

  public MailInfo() {
  }

  /**
   * The cursor must be positioned on a row. A failure at any column stops reading and is reported,
   * so the fields read before it keep their values and the rest keep their defaults.
   */
  public MailInfo(Cursor cursor) {
    try {
      mailId = cursor.getString(cursor.getColumnIndex("MailId"));
      fromRoleId = cursor.getLong(cursor.getColumnIndex("FromRoleId"));
      toRoleId = cursor.getLong(cursor.getColumnIndex("ToRoleId"));
      flags = JSONHelper.fromJson(cursor.getString(cursor.getColumnIndex("Flags")), String[].class);
      userdata = cursor.getString(cursor.getColumnIndex("Userdata"));
      title = cursor.getString(cursor.getColumnIndex("Title"));
      // Always unGzipped, whatever sf says, because every write path stores content either gzipped
      // here or already gzipped by the server.
      content = GzipUtils.unGzip(cursor.getString(cursor.getColumnIndex("Content")));
      contentId = cursor.getString(cursor.getColumnIndex("ContentId"));
      updateTime = cursor.getLong(cursor.getColumnIndex("UpdateTime"));
      lifetime = cursor.getLong(cursor.getColumnIndex("LifeTime"));
      rewards = cursor.getString(cursor.getColumnIndex("Rewards"));
      if (!TextUtils.isEmpty(rewards)) {
        // A stored value made of exactly two double-quote characters, a JSON-encoded empty string,
        // becomes a real empty string.
        if ("\"\"".equals(rewards)) {
          rewards = "";
        }
      }
      // Booleans are stored as ints, and any value other than 1, including 2 or -1, reads as
      // false.
      rewardStatus = cursor.getInt(cursor.getColumnIndex("RewardStatus")) == 1;
      createTime = cursor.getLong(cursor.getColumnIndex("CreateTime"));
      readStatus = cursor.getInt(cursor.getColumnIndex("ReadStatus")) == 1;
      isLock = cursor.getInt(cursor.getColumnIndex("IsLock")) == 1;
      isDel = cursor.getInt(cursor.getColumnIndex("IsDel")) == 1;
      mailType = cursor.getInt(cursor.getColumnIndex("MailType"));
      version = cursor.getString(cursor.getColumnIndex("Version"));
      // Narrowed to a byte, so a stored 257 comes back as 1.
      sf = (byte) cursor.getInt(cursor.getColumnIndex("Sf"));
    } catch (Exception e) {
      MailSDKUtils.exceptionBi(TAG, "constructor error:" + e);
    }
  }

  /**
   * flagsStr must be a JSON array. Each element is taken as text through optString, so [1,"x"]
   * becomes ["1","x"]. A null or unparsable string gives an empty flags array rather than null.
   */
  public MailInfo(String mailId, long fromRoleId, long toRoleId, String flagsStr, String userdata, String title, String content, String contentId,
                  long updateTime, String rewards,
                  int rewardStatus, long createTime, int readStatus, int isLock,
                  int isDel, int mailType, String version,int sf,long lifetime) {
    this.mailId = mailId;
    this.fromRoleId = fromRoleId;
    this.toRoleId = toRoleId;
    JSONArray arr = null;
    // A parse failure leaves arr null, which the next line turns into zero flags.
    try {
      arr = new JSONArray(flagsStr);
    } catch (Exception e) {
    }
    int flagCount = arr == null ? 0 : arr.length();
    String[] strings = new String[flagCount];
    if (flagCount > 0) {
      for (int i = 0; i < flagCount; ++i) {
        strings[i] = arr.optString(i);
      }
    }
    this.flags = strings;
    this.userdata = userdata;
    this.title = title;
    this.content = content;
    this.contentId = contentId;
    this.updateTime = updateTime;
    this.lifetime = lifetime;
    this.rewards = rewards;
    if (!TextUtils.isEmpty(rewards)) {
      if ("\"\"".equals(rewards)) {
        this.rewards = "";
      }
    }
    // Same 0/1 convention as the cursor constructor: only 1 gives true.
    this.rewardStatus = rewardStatus == 1;
    this.createTime = createTime;
    this.readStatus = readStatus == 1;
    this.isLock = isLock == 1;
    this.isDel = isDel == 1;
    this.mailType = mailType;
    this.version = version;
    // The int is narrowed to a byte, so 256 becomes 0 and the server-gzip bit reads as clear.
    this.sf=(byte)sf;
  }

  public String[] getFlags() {
    return flags;
  }

  public String getRewards() {
    return rewards;
  }

  public long getLifetime() {
    return lifetime;
  }

  public void setLifetime(long lifetime) {
    this.lifetime = lifetime;
  }


  public String getMailId() {
    return mailId;
  }

  public void setMailId(String mailId) {
    this.mailId = mailId;
  }


  public long getFromRoleId() {
    return fromRoleId;
  }

  public void setFromRoleId(long fromRoleId) {
    this.fromRoleId = fromRoleId;
  }

  public long getToRoleId() {
    return toRoleId;
  }

  public void setToRoleId(long toRoleId) {
    this.toRoleId = toRoleId;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public String getContentId() {
    return contentId;
  }

  public void setContentId(String contentId) {
    this.contentId = contentId;
  }

  public boolean getReadStatus() {
    return readStatus;
  }

  public void setReadStatus(boolean readStatus) {
    this.readStatus = readStatus;
  }

  public boolean isDel() {
    return isDel;
  }

  public void setDel(boolean del) {
    isDel = del;
  }

  public boolean isLock() {
    return isLock;
  }

  public void setIsLock(boolean isLock) {
    this.isLock = isLock;
  }

  public int getMailType() {
    return mailType;
  }

  public long getCreateTime() {
    return createTime;
  }

  public void setCreateTime(long createTime) {
    this.createTime = createTime;
  }

  public void setMailType(int mailType) {
    this.mailType = mailType;
  }


  public String getUserdata() {
    return userdata;
  }

  public void setUserdata(String userdata) {
    this.userdata = userdata;
  }


  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public long getUpdateTime() {
    return updateTime;
  }

  public void setUpdateTime(long updateTime) {
    this.updateTime = updateTime;
  }

  public boolean getRewardStatus() {
    return rewardStatus;
  }

  public void setRewardStatus(boolean rewardStatus) {
    this.rewardStatus = rewardStatus;
  }

  public byte getSf() {
    return sf;
  }

  public void setSf(byte sf) {
    this.sf = sf;
  }

  /**
   * Tests only bit 0: sf=1 and sf=3 give true, sf=2 gives false, and sf=-1 (all bits set) gives
   * true.
   */
  public boolean isServerGzip(){
    return  (sf&1)==1;
  }

  public void setFlags(String[] flags) {
    this.flags = flags;
  }

  public void setLock(boolean lock) {
    isLock = lock;
  }

  public void setRewards(String rewards) {
    this.rewards = rewards;
  }

  /**
   * Builds the full row including Content, stamped with the current database version in TableVer
   * so rows can be told apart by schema version.
   */
  public
  ContentValues getAllContentValues() {
    ContentValues values = new ContentValues();
    values.put("TableVer", MailDBHelper.CURRENT_DATABASE_VERSION);
    values.put("MailId", mailId);
    values.put("FromRoleId", fromRoleId);
    values.put("ToRoleId", toRoleId);
    values.put("Title", title);
    // Server-compressed content is stored as received; anything else is gzipped so that the unGzip
    // in the cursor constructor reads it back.
    if (isServerGzip()) {
      values.put("Content", content);
    } else {
      values.put("Content", GzipUtils.gzip(content));
    }
    values.put("ContentId", contentId);
    values.put("UpdateTime", updateTime);
    values.put("LifeTime", lifetime);
    // Flags are stored as JSON text, which the cursor constructor reads back into a String array.
    values.put("Flags", JSONHelper.toJson(flags));
    values.put("Rewards", rewards);
    values.put("ReadStatus", readStatus ? 1 : 0);
    values.put("CreateTime", createTime);
    values.put("IsLock", isLock ? 1 : 0);
    values.put("IsDel", isDel ? 1 : 0);
    values.put("MailType", mailType);
    values.put("RewardStatus", rewardStatus ? 1 : 0);
    values.put("Userdata", userdata);
    values.put("Version", version);
    // Persisting sf lets a later cursor read restore the same compression flag, which later writes
    // consult.
    values.put("Sf", sf);
    return values;
  }

  /**
   * Same columns as getAllContentValues except Content, so writing these values leaves the Content
   * column alone.
   */
  public
  ContentValues getContentValues() {
    ContentValues values = new ContentValues();
    values.put("TableVer", MailDBHelper.CURRENT_DATABASE_VERSION);
    values.put("MailId", mailId);
    values.put("FromRoleId", fromRoleId);
    values.put("ToRoleId", toRoleId);
    values.put("Title", title);
    values.put("ContentId", contentId);
    values.put("UpdateTime", updateTime);
    values.put("LifeTime", lifetime);
    values.put("Flags", JSONHelper.toJson(flags));
    values.put("Rewards", rewards);
    values.put("ReadStatus", readStatus ? 1 : 0);
    values.put("CreateTime", createTime);
    values.put("IsLock", isLock ? 1 : 0);
    values.put("IsDel", isDel ? 1 : 0);
    values.put("MailType", mailType);
    values.put("RewardStatus", rewardStatus ? 1 : 0);
    values.put("Userdata", userdata);
    values.put("Version", version);
    values.put("Sf", sf);
    return values;
  }

  /**
   * Content-only values keyed by MailId, with the same gzip rule as the full row.
   */
  public ContentValues getContentContentValues() {
    ContentValues values = new ContentValues();
    values.put("MailId", mailId);
    if (isServerGzip()) {
      values.put("Content", content);
    } else {
      values.put("Content", GzipUtils.gzip(content));
    }
    return values;
  }

  /**
   * A new SimpleDateFormat is made on each call, and times are formatted in the default time zone.
   * Full content is included. Any exception falls back to Object's default string.
   */
  @Override
  public String toString() {
    try{
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      return "MailInfo{" +
              "mailId='" + mailId + '\'' +
              ", fromRoleId=" + fromRoleId +
              ", toRoleId=" + toRoleId +
              ", createTime=" + createTime +
              ", Formated createTime=" + sdf.format(new Date(createTime)) +
              ", flags=" + Arrays.toString(flags) +
              ", userdata='" + userdata + '\'' +
              ", title='" + title + '\'' +
              ", updateTime=" + updateTime +
              ", lifetime=" + lifetime +
              ", Formated updateTime=" + sdf.format(new Date(updateTime)) +
              ", rewards='" + rewards + '\'' +
              ", rewardStatus=" + rewardStatus +
              ", content='" + content + '\'' +
              ", contentId='" + contentId + '\'' +
              ", readStatus=" + readStatus +
              ", isLock=" + isLock +
              ", isDel=" + isDel +
              ", mailType=" + mailType +
              ", version='" + version + '\'' +
              ", sf=" + sf +
              '}';
    } catch (Exception e) {
      return super.toString();
    }
  }
}
