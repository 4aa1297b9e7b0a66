/*
 * Builds a timing report for one chat message: the outer object carries app and user ids plus a
 * nested DurationParam with channel, message id, start and end times and cost. Both levels mark
 * every field with Expose, so a Gson limited to exposed fields writes all of them.
 */
package com.dalrolio.ecg.chat.core.transport.model;

import com.google.gson.annotations.Expose;

public class ChatSendReceiveDurationParam {

    /**
     * Set only by this initializer and never by the constructor, so every report carries this tag.
     */
    @Expose
    private String tag = "TAG_CHAT_DELAY";
    @Expose
    private String appId;
    @Expose
    private String userId;
    @Expose
    private DurationParam param;

    public ChatSendReceiveDurationParam(String appId, String userId, DurationParam param) {
        this.appId = appId;
        this.userId = userId;
        this.param = param;
    }

    public static class DurationParam {
        @Expose
        private int channelType;
        @Expose
        private String channelId;
        @Expose
        private String messageId;
        @Expose
        private long start;
        @Expose
        private long end;
        @Expose
        private int costTime;

        /**
         * Copies each argument unchanged; costTime is taken as given, not computed from start and
         * end.
         */
        public DurationParam(int channelType, String channelId,String messageId,long start, long end, int costTime) {
            this.channelType = channelType;
            this.channelId = channelId;
            this.messageId = messageId;
            this.start = start;
            this.end = end;
            this.costTime = costTime;
        }
    }
}
