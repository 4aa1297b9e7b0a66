/*
 * Holds one diagnostic event for the dot reporter: a level, a prefixed tag, a message, error text
 * and an optional extra map. The constructor stamps it with the app id and the current user.
 * toString renders every field.
 */
package com.dalrolio.chat.common.dot;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserInfo;

import java.util.Map;

public class DotParam {
    private final static String DOT_TAG = "ECKSDKAndroidDot";
    /**
     * The level values match the android.util.Log priorities, from VERBOSE 2 to ASSERT 7.
     */
    public final static int VERBOSE = 2;
    public final static int DEBUG = 3;
    public final static int INFO = 4;
    public final static int WARN = 5;
    public final static int ERROR = 6;
    public final static int ASSERT = 7;
    private String appId;
    private String userId;
    private int serverId;
    private int level;
    private String tag;
    private String msg;
    private String err;
    private Map extra;

    public DotParam(int level, String tag, String msg) {
        this(level, tag, msg, null);
    }

    public DotParam(int level, String tag, String msg, String err) {
        this(level, tag, msg, err, null);
    }

    public DotParam(int level, String tag, Map extra) {
        this(level, tag, null, null, extra);
    }

    public DotParam(int level, String tag, String msg, String err, Map extra) {
        this.level = level;
        // Prefixes the caller's tag; for example, "SendTask" becomes "ECKSDKAndroidDot_SendTask".
        this.tag = DOT_TAG + "_" + tag;
        this.msg = msg;
        this.err = err;
        this.extra = extra;
        // Read from the ChatCommonManager singleton at construction. With no user, userId stays
        // null and serverId stays 0.
        appId = ChatCommonManager.getInstance().getAppId();
        UserInfo user = ChatCommonManager.getInstance().getUser();
        if (null != user) {
            userId = user.getUserId();
            serverId = user.getServerId();
        }
    }

    @Override
    public String toString() {

        try {
            return "DotParam{" +
                    "appId='" + appId + '\'' +
                    ", userId='" + userId + '\'' +
                    ", serverId=" + serverId +
                    ", level=" + level +
                    ", tag='" + tag + '\'' +
                    ", msg='" + msg + '\'' +
                    ", err='" + err + '\'' +
                    ", extra=" + extra +
                    '}';
        } catch (Exception e) {
            // If building the string throws, this falls back to Object's class-and-hash form.
            return super.toString();
        }

    }
}
