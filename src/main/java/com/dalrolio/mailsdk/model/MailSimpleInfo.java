/*
 * Gson maps the short JSON keys c and u onto the two long timestamps.
 */
package com.dalrolio.mailsdk.model;

import com.google.gson.annotations.SerializedName;

public class MailSimpleInfo {
    /*
     * return data: {c:"",u""}
     */
  @SerializedName("c")
    public long createTime;
    @SerializedName("u")
    public long updateTime;

}
