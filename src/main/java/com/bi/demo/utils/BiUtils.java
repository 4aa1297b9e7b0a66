package com.bi.demo.utils;

import android.content.Context;

import java.util.UUID;

/**
 * BI工具类
 */
public class BiUtils {

    /**
     * A new random id on each call: the TempID of one session.
     */
    public static String createDeviceUUID(Context context) {
        return UUID.randomUUID().toString();
    }
}
