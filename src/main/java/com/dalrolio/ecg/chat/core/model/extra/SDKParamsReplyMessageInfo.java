/*
 * Wraps a single MessageInfo that Gson serializes under the key replyMessageInfo, since the field
 * carries @Expose; the REPLYMESSAGEINFO constant holds that same key as a string.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.google.gson.annotations.Expose;

public class SDKParamsReplyMessageInfo {
    public static final String REPLYMESSAGEINFO = "replyMessageInfo";
    @Expose
    private MessageInfo replyMessageInfo;

    public MessageInfo getReplyMessageInfo() {
        return replyMessageInfo;
    }

    /**
     * Null is stored as given.
     */
    public void setReplyMessageInfo(MessageInfo replyMessageInfo) {
        this.replyMessageInfo = replyMessageInfo;
    }

    @Override
    public String toString() {
        return "SDKParamsReplyMessageInfo{" +
                "replyMessageInfo=" + replyMessageInfo +
                '}';
    }
}
