/*
 * Reads the "rc" and "msg" fields out of JSON response strings and builds request bodies that wrap
 * a parameter map under a single action key. Parse failures never reach the caller: each method
 * prints the stack trace and falls back to false, -1 or null.
 */
package com.bi.demo.net;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 解析工具
 */
public class JsonUtils {
    /**
     * 解析rc
     */
    public static boolean getRC(String json) {
        // The -1 start value means unparseable text or a missing or non-integer "rc" counts as
        // failure. Only an rc of exactly 0 returns true.
        int rc = -1;
        try {
            rc = new JSONObject(json).getInt("rc");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (rc == 0) {
            return true;
        }
        return false;
    }

    /**
     * 解析rc
     */
    public static int getRCValue(String json) {
        // Unlike getRC, a null or empty string skips parsing and returns -1. Otherwise the raw
        // code is returned, so {"rc":3} gives 3.
        int rc = -1;
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                rc = jsonObject.getInt("rc");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rc;
    }

    /**
     * 解析msg
     */
    public static String getMsg(String json) {
        // Every Exception is caught, so a missing "msg" key or bad text yields null.
        String msg = null;
        try {
            JSONObject jo = new JSONObject(json);
            msg = jo.getString("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /*  eg  {
     *          "action": {
     *              "params1": "param",
     *                 ......
     *              }
     *          }
     *          action:  服务器标示字符，各action要统一
     *  */    
    public static String getContentJson(String action, HashMap<String, Object> params) {
        // Example: action "login" with {uid=7} yields {"login":{"uid":7}}. A null params map gives
        // an empty inner object. If put rejects a value, such as a non-finite double, that entry
        // is skipped and the rest are still added.
        if (action == null || action.equals("")) {
            Log.e("BISDK BiService", "action must be not null!");
            return null;
        }
        JSONObject json = new JSONObject();
        JSONObject jsonData = new JSONObject();
        if (params != null) {
            Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Object> entry = iter.next();
                try {
                    jsonData.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // A failure here returns null rather than an object without the action.
            json.put(action, jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return json.toString();
    }

}
