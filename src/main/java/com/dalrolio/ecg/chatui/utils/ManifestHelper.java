/*
 * Maps the UMENG_CHANNEL manifest meta-data value to a channel constant, read lazily on the first
 * query and cached in a static field. Each public check calls initChannel first, so callers need
 * no setup. An unrecognised or unreadable value leaves the cache at -1, so the lookup repeats on
 * later calls and every check returns false.
 */
package com.dalrolio.ecg.chatui.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import skin.support.utils.ContextUtil;

public class ManifestHelper {
    private static final int CHANNEL_PX6 = 1;
    private static final int CHANNEL_WALKING_DEAD = 2;
    private static final int CHANNEL_CRIME_CITY = 3;
    private static final int CHANNEL_NORMAL = 4;

    /**
     * -1 means not yet resolved.
     */
    private static int sChannel = -1;

    // check if it is PX6 channel
    public static boolean isPx6Channel() {
        initChannel();
        return CHANNEL_PX6 == sChannel;
    }

    public static boolean isWalkingDeadChannel() {
        initChannel();
        return CHANNEL_WALKING_DEAD == sChannel;
    }

    private static void initChannel() {
        if (sChannel == -1) {
            String channel = getMetaDataValue(ContextUtil.getAppContext(), "UMENG_CHANNEL");
            if ("px6".equals(channel)) {
                sChannel = CHANNEL_PX6;
            } else if ("theWalkingDead".equals(channel)) {
                sChannel = CHANNEL_WALKING_DEAD;
            } else if ("crimeCity".equals(channel)) {
                sChannel = CHANNEL_CRIME_CITY;
            } else if ("normal".equals(channel)) {
                sChannel = CHANNEL_NORMAL;
            }
        }
    }

    /**
     * The package lookup or a missing meta-data bundle throws inside the try, giving an empty
     * string; a present bundle without the key yields null.
     */
    private static String getMetaDataValue(Context context, String name) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData.getString(name);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
