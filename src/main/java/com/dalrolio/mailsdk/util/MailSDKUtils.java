/*
 * Collects small list and array helpers plus the SDK's reporting helpers. Each reporting method
 * first writes the message to SDKLog when debug logging is enabled. It then checks the bi switch
 * in the current MailSDKManager config and, only when the switch is on, sends a JSON event through
 * MailDotManager. The events differ in name and keys: exceptionBi sends TAG_MAIL_ERROR with an
 * error entry, and warningBi and logBi both send TAG_MAIL_WARNING, with a warning and a log entry
 * respectively. The two http methods send a log entry plus an httpMark entry.
 */
package com.dalrolio.mailsdk.util;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.mailsdk.MailSDKManager;
import com.dalrolio.mailsdk.dot.MailDotManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MailSDKUtils {
    /**
     * Deduplicates in place through a HashSet and relies on the elements' equals and hashCode. The
     * surviving elements come back in the set's iteration order, not their original order, e.g.
     * [b, a, b] may become [a, b].
     */
    public static void removeDuplicates(List list){
        if (list == null || list.isEmpty()) {
            return;
        }

        HashSet set = new HashSet(list);

        list.clear();
        list.addAll(set);
    }

    /**
     * Unlike the list version, this returns a new array and leaves the argument untouched, with
     * the same loss of original order.
     */
    public static String[] removeDuplicates(String[] arr) {
        if (arr == null || arr.length == 0) {
            return arr; // Return the original array if it's null or empty
        }

        HashSet set = new HashSet();

        Collections.addAll(set, arr);

        return (String[]) set.toArray(new String[set.size()]);
    }

    public static void exceptionBi(String tag,String errStr){
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(tag, errStr);
        }
        if (!MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("error", tag + " " + errStr);
        MailDotManager.getInstance().dot("TAG_MAIL_ERROR", new JSONObject(map));
    }

    public static void warningBi(String tag,String warningStr){
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(tag, warningStr);
        }
        if (!MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("warning", tag + " " + warningStr);
        MailDotManager.getInstance().dot("TAG_MAIL_WARNING", new JSONObject(map));
    }

    public static void httpSendBi(String tag,String logStr,String httpMark){
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(tag, logStr);
        }
        if (!MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("log", tag + " " + logStr);
        map.put("httpMark",httpMark);

        MailDotManager.getInstance().dot("TAG_MAIL_HTTP_SEND", new JSONObject(map));
    }

    public static void httpReceiveBi(String tag,String logStr,String httpMark){
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(tag, logStr);
        }
        if (!MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("log", tag + " " + logStr);
        map.put("httpMark",httpMark);

        MailDotManager.getInstance().dot("TAG_MAIL_HTTP_RECEIVE", new JSONObject(map));
    }

    public static void logBi(String tag,String logStr){
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(tag, logStr);
        }
        if (!MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("log", tag + " " + logStr);

        MailDotManager.getInstance().dot("TAG_MAIL_WARNING", new JSONObject(map));
    }
}
