/*
 * Converts a MailListInfo to and from a JSON object holding mail type codes, a list of mails, a
 * mark string and a result code. Each mail element is handed to the MailInfo adapter passed to the
 * constructor, so that adapter's key layout decides how individual mails look. While reading,
 * types and mails are collected into lists and only turned into arrays after the object closes. A
 * response missing either key therefore still gets an empty array rather than none.
 */
package com.dalrolio.mailsdk.model;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MailListInfoAdapter extends JsonAdapter<MailListInfo> {

    /**
     * Must consume or produce one complete mail object per call, because both directions loop over
     * array elements and rely on the reader or writer advancing past each one.
     */
    private final JsonAdapter<MailInfo> mailInfoAdapter;

    public MailListInfoAdapter(JsonAdapter<MailInfo> mailInfoAdapter) {
        this.mailInfoAdapter = mailInfoAdapter;
    }

    @Override
    public void toJson(JsonWriter writer, MailListInfo value) throws IOException {
        writer.beginObject();
        writer.name("mail_types");
        writer.beginArray();
        // Top-level keys use snake_case here, unlike the camelCase keys inside each mail object.
        for (int type : value.getMailTypes()) {
            writer.value(type);
        }
        writer.endArray();
        writer.name("mail_list");
        writer.beginArray();
        for (MailInfo mailInfo : value.getMailList()) {
            mailInfoAdapter.toJson(writer, mailInfo);
        }
        writer.endArray();
        writer.name("mark").value(value.getMark());
        writer.name("result_code").value(value.getResultCode());
        writer.endObject();
    }

    @Override
    public MailListInfo fromJson(JsonReader reader) throws IOException {
        MailListInfo mailListInfo = new MailListInfo();
        List<Integer> mailTypesList = new ArrayList<>();
        List<MailInfo> mailInfoList = new ArrayList<>();

        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "mail_types":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        mailTypesList.add(reader.nextInt());
                    }
                    reader.endArray();
                    break;
                case "mail_list":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        MailInfo mailInfo = mailInfoAdapter.fromJson(reader);
                        mailInfoList.add(mailInfo);
                    }
                    reader.endArray();
                    break;
                case "mark":
                    mailListInfo.setMark(reader.nextString());
                    break;
                case "result_code":
                    mailListInfo.setResultCode(reader.nextInt());
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        // The private helper turns the boxed list into an int array and maps any null entry to 0.
        mailListInfo.setMailTypes(convertListToArray(mailTypesList));
        mailListInfo.setMailList(mailInfoList.toArray(new MailInfo[0]));

        return mailListInfo;
    }

    private int[] convertListToArray(List<Integer> list){
        int[] result = new int[list.size()];
        for (int i = 0; i<list.size();i++){
            result[i] = list.get(i) == null?0:list.get(i);
        }
        return result;
    }
}
