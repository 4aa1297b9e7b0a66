/*
 * Request body for a login: Gson-exposed fields for app id, user id, server id, timestamp, a
 * signature, a device type fixed to "android", and optionally three SDK version strings. Both
 * constructors compute the sign from appId, userId and the millisecond time. A new time therefore
 * gives a new sign, and the server can check the request against the same inputs.
 */
package com.dalrolio.chat.common.core.login;

import com.dalrolio.chat.common.helper.EncryptHelper;
import com.google.gson.annotations.Expose;

public class LoginParameter {
    @Expose
    private String appId;
    @Expose
    private String userId;
    @Expose
    private int serverId;
    @Expose
    private String time;
    @Expose
    private String sign;
    @Expose
    private String deviceType = "android";
    @Expose
    private String commonSdkVersion;
    @Expose
    private String chatSdkVersion;
    @Expose
    private String mailSdkVersion;

    public LoginParameter(String appId, String userId, int serverId, long time) {
        this.appId = appId;
        this.userId = userId;
        this.serverId = serverId;
        // The time is stored as its decimal string, and the sign below appends the same long, so
        // the two always agree.
        this.time = String.valueOf(time);
        // stringMD5 is applied twice. For example, appId "a", userId "u" and time 1000 give
        // stringMD5(stringMD5("au") + "1000"). A null appId or userId is concatenated as "null".
        this.sign = EncryptHelper.stringMD5(EncryptHelper.stringMD5(appId + userId) + time);
    }

    public LoginParameter(String appId, String userId, int serverId, long time, String commonSdkVersion, String chatSdkVersion, String mailSdkVersion) {
        this.appId = appId;
        this.userId = userId;
        this.serverId = serverId;
        this.time = String.valueOf(time);
        this.sign = EncryptHelper.stringMD5(EncryptHelper.stringMD5(appId + userId) + time);
        this.commonSdkVersion = commonSdkVersion;
        this.chatSdkVersion = chatSdkVersion;
        this.mailSdkVersion = mailSdkVersion;
    }


    /**
     * Includes the sign, so logged parameters expose it alongside the inputs it was built from.
     */
    @Override
    public String toString() {
        try {
            return "LoginParameter{" +
                    "appId='" + appId + '\'' +
                    ", userId='" + userId + '\'' +
                    ", serverId=" + serverId +
                    ", time='" + time + '\'' +
                    ", sign='" + sign + '\'' +
                    ", deviceType='" + deviceType + '\'' +
                    ", commonSdkVersion=" + commonSdkVersion +
                    ", chatSdkVersion=" + chatSdkVersion +
                    ", mailSdkVersion=" + mailSdkVersion +
                    '}';
        } catch (Exception e) {
            return super.toString();
        }
    }
}
