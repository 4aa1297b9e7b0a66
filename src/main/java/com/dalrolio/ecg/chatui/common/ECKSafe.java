/*
 * Reads loosely typed values from a Map<String, Object> without throwing. Each method falls back
 * to 0, an empty string or a new empty collection when the map, key or value is missing or of the
 * wrong kind. The map variants hand the value to the object converters, which parse its toString
 * text.
 */
package com.dalrolio.ecg.chatui.common;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ECKSafe {

    /**
     * Parses the value's text, so the Long 5 and the String "5" both give 5, while the Double 5.0
     * prints as "5.0" and gives 0 once the NumberFormatException is caught.
     */
    public static long longForObject(Object object) {
        if ((object == null) || (TextUtils.isEmpty(object.toString())))
            return 0;

        long iRet = 0;
        try {
            iRet = Long.parseLong(object.toString());
        } catch (NumberFormatException e) {
            iRet = 0;
            e.printStackTrace();
        }
        return iRet;
    }

    public static long longForMapKey(Map<String, Object> map, String key) {
        if ((map == null) || (TextUtils.isEmpty(key)))
            return 0;

        long iRet = 0;
        try {
            iRet = longForObject(map.get(key));
        } catch (NumberFormatException e) {
            iRet = 0;
            e.printStackTrace();
        }
        return iRet;
    }

    /**
     * Catches any Exception, so out-of-range text such as "3000000000" also gives 0 instead of
     * throwing.
     */
    public static int intForObject(Object object) {
        if ((object == null) || (TextUtils.isEmpty(object.toString())))
            return 0;

        int iRet = 0;
        try {
            iRet = Integer.parseInt(object.toString());
        } catch (Exception e) {
            iRet = 0;
            e.printStackTrace();
        }
        return iRet;
    }

    public static int intForMapKey(Map<String, Object> map, String key) {
        if ((map == null) || (TextUtils.isEmpty(key)))
            return 0;
        return intForObject(map.get(key));
    }

    public static String stringForMapKey(Map<String, Object> map, String key) {

        if ((map == null) || (TextUtils.isEmpty(key)))
            return "";

        String strRet = "";
        try {
            strRet = (map.get(key) != null) ? map.get(key).toString() : "";
        } catch (Exception e) {
            strRet = "";
            e.printStackTrace();
        }
        return strRet;
    }

    public static Map<String, Object> mapForMapKey(Map<String, Object> map, String key) {

        if ((map == null) || (TextUtils.isEmpty(key)))
            return new HashMap<String, Object>();

        Map<String, Object> mapRet = null;
        Object object = map.get(key);
        // 判定Map类型
        if (object instanceof Map) {
            // Returns the stored map itself, so changes made through the result also change the
            // source map.
            mapRet = (Map<String, Object>) object;
        } else {
            mapRet = new HashMap<String, Object>();
        }
        return mapRet;
    }

    public static ArrayList arryListForMapKey(Map<String, Object> map, String key) {
        if ((map == null) || (TextUtils.isEmpty(key)))
            return new ArrayList();

        ArrayList listRet = null;
        Object object = map.get(key);
        // 判定ArrayList类型
        if (object instanceof ArrayList) {
            listRet = (ArrayList) object;
        } else {
            listRet = new ArrayList();
        }
        return listRet;
    }

}
