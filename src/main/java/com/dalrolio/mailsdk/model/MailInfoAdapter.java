/*
 * Converts a MailInfo to and from a flat JSON object with Moshi's streaming reader and writer, one
 * key per mail field. toJson writes every key in a fixed order, while fromJson accepts the keys in
 * any order: it switches on each name and copies the value into a fresh MailInfo through its
 * setters. Unknown keys are skipped. Absent keys leave the field at whatever new MailInfo() set.
 * MailListInfoAdapter reuses this adapter for each element of a mail list.
 */
package com.dalrolio.mailsdk.model;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MailInfoAdapter extends JsonAdapter<MailInfo>{
    @Override
    public void toJson(JsonWriter writer, MailInfo value) throws IOException {
        writer.beginObject();
        writer.name("mailId").value(value.getMailId());
        writer.name("fromRoleId").value(value.getFromRoleId());
        writer.name("toRoleId").value(value.getToRoleId());
        writer.name("flags");
        writer.beginArray();
        // A null flags array is still written as an empty JSON array, so reading it back yields an
        // empty array rather than null.
        if (value.getFlags() != null){
            for(String flag : value.getFlags()){
                writer.value(flag);
            }
        }
        writer.endArray();
        writer.name("userdata").value(value.getUserdata());
        writer.name("title").value(value.getTitle());
        writer.name("content").value(value.getContent());
        writer.name("contentId").value(value.getContentId());
        writer.name("updateTime").value(value.getUpdateTime());
        // Some key names differ from the getter names: the rewards go out as "reward" and the
        // reward status as "rewardTaken", and fromJson maps them back under the same keys.
        writer.name("reward").value(value.getRewards());
        writer.name("rewardTaken").value(value.getRewardStatus());
        writer.name("createTime").value(value.getCreateTime());
        writer.name("readStatus").value(value.getReadStatus());
        writer.name("isLock").value(value.isLock());
        writer.name("isDel").value(value.isDel());
        writer.name("mailType").value(value.getMailType());
        writer.name("version").value(value.getVersion());
        writer.name("sf").value(value.getSf());
        writer.endObject();
    }

    @Override
    public MailInfo fromJson(JsonReader reader) throws IOException {
        MailInfo mailInfo = new MailInfo();
        reader.beginObject();
        while (reader.hasNext()) {
            // Each case must consume exactly one value so the reader stays aligned on the next
            // name; for unknown keys the default case does this with skipValue.
            switch (reader.nextName()){
                case "sf":
                    // The int is narrowed to a byte, so values outside -128..127 wrap, e.g. 300
                    // becomes 44.
                    mailInfo.setSf((byte) reader.nextInt());
                    break;
                case "version":
                    mailInfo.setVersion(reader.nextString());
                    break;
                case "mailType":
                    mailInfo.setMailType(reader.nextInt());
                    break;
                case "isDel":
                    mailInfo.setDel(reader.nextBoolean());
                    break;
                case "isLock":
                    mailInfo.setLock(reader.nextBoolean());
                    break;
                case "readStatus":
                    mailInfo.setReadStatus(reader.nextBoolean());
                    break;
                case "createTime":
                    mailInfo.setCreateTime(reader.nextLong());
                    break;
                case "rewardTaken":
                    mailInfo.setRewardStatus(reader.nextBoolean());
                    break;
                case "reward":
                    mailInfo.setRewards(reader.nextString());
                    break;
                case "updateTime":
                    mailInfo.setUpdateTime(reader.nextLong());
                    break;
                case "contentId":
                    mailInfo.setContentId(reader.nextString());
                    break;
                case "content":
                    mailInfo.setContent(reader.nextString());
                    break;
                case "title":
                    mailInfo.setTitle(reader.nextString());
                    break;
                case "userdata":
                    mailInfo.setUserdata(reader.nextString());
                    break;
                // Flags are gathered into a list first because the array length is only known
                // after endArray, then copied into a String array.
                case "flags":
                    reader.beginArray();
                    List<String> flagList = new ArrayList<>();
                    while (reader.hasNext()) {
                        flagList.add(reader.nextString());
                    }
                    reader.endArray();
                    mailInfo.setFlags(flagList.toArray(new String[0]));
                    break;
                case "toRoleId":
                    mailInfo.setToRoleId(reader.nextLong());
                    break;
                case "fromRoleId":
                    mailInfo.setFromRoleId(reader.nextLong());
                    break;
                case "mailId":
                    mailInfo.setMailId(reader.nextString());
                    break;
                default:
                    reader.skipValue();
            }
        }
        // endObject requires the whole object to have been consumed and leaves the reader
        // positioned after it, ready for a caller such as the list adapter.
        reader.endObject();
        return mailInfo;
    }

    /**
     * Unboxes the list element by element and turns null entries into 0, e.g. [3, null, 5] becomes
     * [3, 0, 5]; an empty list gives an empty array.
     */
    private int[] convertListToArray(List<Integer> list){
        int[] result = new int[list.size()];
        for (int i = 0; i<list.size();i++){
            result[i] = list.get(i) == null?0:list.get(i);
        }
        return result;
    }
}
