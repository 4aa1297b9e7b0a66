/*
 * Holds the common settings read from JSON and answers each lookup with a built-in fallback when a
 * section or value is absent. Each getter first checks that its nested section (url, global,
 * socketReconnect, or global's requestTimeoutInfo) is non-null and, for strings, non-empty;
 * otherwise it returns a fixed default. The numeric fallbacks in the getters match the field
 * initialisers of the nested classes, so a missing section and a missing key give the same value.
 */
package com.dalrolio.chat.common.core.config.model;

import android.text.TextUtils;

import com.bean.AreaType;
import com.dalrolio.chat.http.ConstUrl;
import com.google.gson.annotations.SerializedName;

public class CommonConfig {

    public static final String DEFAULT_SERVER_API_SECRET = "<SERVER_API_SECRET>";
    private Url url;

    private Global global;

    private SocketReconnect socketReconnect;

    /**
     * A configured socket address wins over the area type. Any area type that matches neither of
     * the two checked values falls to the last branch and gets the third address.
     */
    public String getWebSocketUrl(int areaType) {
        // An empty string counts as unset, the same as null.
        if (url != null && !TextUtils.isEmpty(url.webSocketUrl)) {
            return url.webSocketUrl;
        }
        if (areaType == AreaType.MainlandChina.value()) {
            return "wss://chat-service-a.example/gateway/ws";
        } else if (areaType == AreaType.MainlandChinaTencent.value()) {
            return "wss://gateway-b.example/gateway/ws";
        } else {
            return "wss://chat-cdn.example";
        }
    }

    public String getHttpUrl(int areaType) {
        if (url != null && !TextUtils.isEmpty(url.httpUrl)) {
            return url.httpUrl;
        }
        // The area-based fallback is left to ConstUrl.
        return ConstUrl.getDefaultUrl(areaType);
    }


    public String getServerApiSecret(){
        if (global!=null&&!TextUtils.isEmpty(global.serverApiSecret)){
            return global.serverApiSecret;
        }
        return DEFAULT_SERVER_API_SECRET;
    }


    public int getShowTips(){
        if (socketReconnect==null){
            // Returned when the reconnect section is absent; it is the same value as
            // SocketReconnect's own default for showTips.
            return Integer.MAX_VALUE;
        }
        return socketReconnect.getShowTips();
    }

    public int getWaitTime(){
        if (socketReconnect==null){
            return 5;
        }
        return socketReconnect.getWaitTime();
    }

    /**
     * Sixty here and fifteen in getTranslate are used when global or its timeout section is
     * missing, matching RequestTimeoutInfo's initialisers.
     */
    public int getFetchHistoryData(){
        if (global!=null && global.getRequestTimeoutInfo()!=null){
            return global.getRequestTimeoutInfo().getFetchHistoryData();
        }
        return 60;
    }

    public int getTranslate(){
        if (global!=null && global.getRequestTimeoutInfo()!=null){
            return global.getRequestTimeoutInfo().getTranslate();
        }
        return 15;
    }

    /**
     * Gson fills these fields, so a key missing from the JSON leaves the initialiser value in
     * place.
     */
    static class SocketReconnect{
        private int showTips = Integer.MAX_VALUE;
        private int waitTime = 5;

        public int getShowTips() {
            return showTips;
        }

        public int getWaitTime() {
            return waitTime;
        }
    }

    static class Url {

        /**
         * The JSON keys are socket and http, not the Java field names.
         */
        @SerializedName("socket")
        private String webSocketUrl;

        @SerializedName("http")
        private String httpUrl;

        @Override
        public String toString() {
            return "Url{" +
                    "webSocketUrl='" + webSocketUrl + '\'' +
                    ", httpUrl='" + httpUrl + '\'' +
                    '}';
        }
    }

    static class Global{

        @SerializedName("serverApiSecret")
        private String serverApiSecret;

        @SerializedName("requestTimeoutInfo")
        private RequestTimeoutInfo requestTimeoutInfo;

        public RequestTimeoutInfo getRequestTimeoutInfo() {
            return requestTimeoutInfo;
        }

        public void setRequestTimeoutInfo(RequestTimeoutInfo requestTimeoutInfo) {
            this.requestTimeoutInfo = requestTimeoutInfo;
        }
    }

    public static class RequestTimeoutInfo{
        private int fetchHistoryData=60;

        private int translate=15;

        public int getFetchHistoryData() {
            return fetchHistoryData;
        }

        public void setFetchHistoryData(int fetchHistoryData) {
            this.fetchHistoryData = fetchHistoryData;
        }

        public int getTranslate() {
            return translate;
        }

        public void setTranslate(int translate) {
            this.translate = translate;
        }
    }
}
