/*
 * Holds the auto-translate limits read from JSON: history and chat-view counts, allowed post and
 * channel-type codes, and a per-request maximum. parse reads the optional message_auto_translate
 * object and sets only the keys it finds, so the rest keep their defaults of zero counts, empty
 * arrays and five per request. A missing or non-object section yields an all-default config. Any
 * exception is logged and the config built so far is returned. copy overwrites every field from
 * another instance.
 */
package com.dalrolio.ecg.chat.translate;

import com.dalrolio.chat.log.SDKLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoTranslateConfig {
    private static final String TAG = "AutoTranslateConfig";
    /**
     * Used when no max_count_per_request key is present or its value cannot be read as an int.
     */
    private static final int DEFAULT_MAX_REQUEST = 5;

    private int historyCount = 0;
    private int chatViewCount = 0;
    /**
     * Starts empty rather than null, so a config that parse never filled can still be iterated.
     */
    private int[] postArray = new int[]{};
    private int[] channelTypeArray = new int[]{};
    private int maxRequestCount = DEFAULT_MAX_REQUEST;

    public int getHistoryCount() {
        return historyCount;
    }

    public void setHistoryCount(int historyCount) {
        this.historyCount = historyCount;
    }

    public int getChatViewCount() {
        return chatViewCount;
    }

    public void setChatViewCount(int chatViewCount) {
        this.chatViewCount = chatViewCount;
    }

    public int[] getPostArray() {
        return postArray;
    }

    /**
     * Stores the caller's array reference as is, so later changes to that array show through this
     * config.
     */
    public void setPostArray(int[] postArray) {
        this.postArray = postArray;
    }

    public int[] getChannelTypeArray() {
        return channelTypeArray;
    }

    public void setChannelTypeArray(int[] channelTypeArray) {
        this.channelTypeArray = channelTypeArray;
    }

    public int getMaxRequestCount() {
        return maxRequestCount;
    }

    public void setMaxRequestCount(int maxRequestCount) {
        this.maxRequestCount = maxRequestCount;
    }

    public void copy(AutoTranslateConfig config) {
        historyCount = config.historyCount;
        chatViewCount = config.chatViewCount;
        // The arrays are shared with the source config, not cloned, so element changes on either
        // side are seen by both.
        postArray = config.postArray;
        channelTypeArray = config.channelTypeArray;
        maxRequestCount = config.maxRequestCount;
    }

    public static AutoTranslateConfig parse(JSONObject jsonObject) {
        AutoTranslateConfig config = new AutoTranslateConfig();
        // A null jsonObject throws on the first has call and lands in the catch, so the default
        // config is returned.
        try {
            if (!jsonObject.has("message_auto_translate")) {
                return config;
            }
            JSONObject messageAutoTranslateJson = jsonObject.optJSONObject("message_auto_translate");
            if (messageAutoTranslateJson == null) {
                return config;
            }
            if (messageAutoTranslateJson.has("history_count")) {
                // optInt coerces a numeric string such as "12" to 12, while a non-numeric value
                // gives 0.
                int historyCount = messageAutoTranslateJson.optInt("history_count", 0);
                config.setHistoryCount(historyCount);
            }
            if (messageAutoTranslateJson.has("enter_chat_view_count")) {
                int chatViewCount = messageAutoTranslateJson.optInt("enter_chat_view_count", 0);
                config.setChatViewCount(chatViewCount);
            }
            if (messageAutoTranslateJson.has("post_array")) {
                JSONArray postArray = messageAutoTranslateJson.optJSONArray("post_array");
                // A value under the key that is not an array is ignored, and the default empty
                // array is kept.
                if (postArray != null) {
                    int[] array = new int[postArray.length()];
                    for (int i = 0; i < postArray.length(); i++) {
                        // Unreadable elements become -1, so length and positions are kept; for
                        // example [1, "x", 3] parses to {1, -1, 3}.
                        array[i] = postArray.optInt(i, -1);
                    }
                    config.setPostArray(array);
                }
            }
            if (messageAutoTranslateJson.has("channel_type_array")) {
                JSONArray channelTypeArray = messageAutoTranslateJson.optJSONArray("channel_type_array");
                if (channelTypeArray != null) {
                    int[] array = new int[channelTypeArray.length()];
                    for (int i = 0; i < channelTypeArray.length(); i++) {
                        array[i] = channelTypeArray.optInt(i, -1);
                    }
                    config.setChannelTypeArray(array);
                }
            }
            if (messageAutoTranslateJson.has("max_count_per_request")) {
                int maxCount = messageAutoTranslateJson.optInt("max_count_per_request", DEFAULT_MAX_REQUEST);
                config.setMaxRequestCount(maxCount);
            }
        } catch (Exception e) {
            // Fields assigned before the failure are kept, so the returned config may be partly
            // filled.
            SDKLog.e(TAG, "parse error", e);
        }
        return config;
    }
}
