/*
 * Holds process-wide static settings and device identity that are read when upload records are
 * built. initConfig fills them from the app context and helper utilities. It then restores uid,
 * deviceId_App and unionid from the cache table and leaves an empty string for any key that is
 * absent. Other classes read these fields directly, so until initConfig runs, records go out with
 * the defaults declared here.
 */
package com.bi.demo.mode;

import android.content.Context;
import android.util.Log;

import com.bi.demo.bean.CacheDataEntity;
import com.bi.demo.utils.AppUtils;
import com.bi.demo.utils.BiUtils;
import com.bi.demo.utils.SharedUtils;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONObject;

public class Config {

    public static final String URL = "https://collector-us.example/client/loading";
    public static final String URL_US = "https://collector-us.example/client/loading";
    public static final String URL_SWITCH = "https://switch.example/clientloading_switch_android.php";
    public static final String URL_US_SWITCH = "https://switch-us.example/clientloading_switch_android.php";

    /**
     * The endpoint BiService posts each batch to; it starts as the URL_US constant.
     */
    public static String url = URL_US;
    public static String url_switch = URL_SWITCH;
    public static String ip = "";
    public static String country = "";
    public static String version = "";
    public static String connection = "0";
    public static String platform = "android";
    public static String networkStatus = "";
    public static String unionid = "";
    public static String prod = "999999";

    //常规的信息
    public static String packageName;
    public static String uid = "";
    public static String deviceId_App = "";
    public static String deviceId = "";
    public static String TempID = "";
    public static String channel = "";
    public static String androidid = "";
    public static String mac;
    public static String gpid;

    public static String systemLanguage = "";
    public static String systemVersion = "";
    public static String systemName = "";
    public static String appVersionName = "";
    public static String appVersionCode = "";

    public static final String sdkVersion = "0.0.8";
    public static final String sdkVersionName = "proto_java";

    /**
     * debug gates most logging in BiService and DbManager. biState decides on each timer tick
     * whether BiService uploads at all.
     */
    public static boolean debug = false;
    public static boolean biState = true;
    public static Long startTime = 0L;
    public static int index = 0;

    public static JSONObject systemInfo = null;
    public static Context context = null;

    /**
     * Any exception stops the remaining assignments and is only logged, so fields after the
     * failing step keep their earlier values.
     */
    public static void initConfig(Context context) {

        try {
            Config.context = context;
            Config.TempID = BiUtils.createDeviceUUID(context);
            Config.startTime = System.currentTimeMillis();
            LogUtils.i("BISDK initConfig TempID:" + Config.TempID);

            Config.packageName = AppUtils.getPackageName(context);
            // platform is overwritten with the package name, replacing the declared default.
            Config.platform = AppUtils.getPackageName(context);
            Config.mac = SharedUtils.getString(context, "mac");
            // The mac value read from shared preferences is immediately replaced by the one
            // AppUtils reports.
            Config.mac = AppUtils.getMacAddress(context);
            // Defaults to an empty string when nothing is stored under gpid.
            Config.gpid = SharedUtils.getString(context, "gpid", "");

            AppUtils.getGpid(context);

            Config.systemInfo = AppUtils.getSystemInfo();
            Config.systemLanguage = AppUtils.getSystemLanguage();
            Config.systemVersion = AppUtils.getSystemVersion();
            Config.systemName = AppUtils.getSystemName();
            Config.appVersionName = AppUtils.getAppVersionName(context);
            Config.appVersionCode = AppUtils.getAppVersionCode(context);
            Config.deviceId = AppUtils.getDeviceId(context);
            Config.networkStatus = AppUtils.getNetworkType(context);
            Config.country = AppUtils.getSystemCountry();
            Config.androidid = AppUtils.getAndroidId(context);

            // Cleared before the cache lookups, so a key missing from the cache gives an empty
            // string rather than a value left from an earlier init.
            Config.biState = true;
            Config.uid = "";
            Config.deviceId_App = "";
            Config.unionid = "";

            CacheDataEntity uidEntity = DbManager.getManager(context).getCacheDataEnity("uid");
            if (uidEntity != null) {
                Config.uid = uidEntity.getData();
            }
            CacheDataEntity deviceIdEntity = DbManager.getManager(context).getCacheDataEnity("deviceId");
            if (deviceIdEntity != null) {
                Config.deviceId_App = deviceIdEntity.getData();
            }
            CacheDataEntity unionidEntity = DbManager.getManager(context).getCacheDataEnity("unionid");
            if (unionidEntity != null) {
                Config.unionid = unionidEntity.getData();
            }

            Config.connection = "0";
            Config.index = 0;
            // Reset on every init; both arrays are declared at the end of the class.
            Config.white_switch_array = null;
            Config.black_switch_array = null;

            LogUtils.d("BISDK initConfig success");
        } catch (Exception e) {
            Log.e("initConfig", "initConfig failed", e);
        }
    }

    public static String[] white_switch_array = null;
    public static String[] black_switch_array = null;
}
