/*
 * Collects device and app details for reporting: an identifier from network interface files or the
 * Wi-Fi service with a stored advertising ID as fallback, locale, build fields, app version,
 * network class, a SIM operator label and the timezone. getGpid looks up the advertising ID on a
 * background task and stores it under "gpid" through SharedUtils, and getMacAddress reads that key
 * as its last fallback. That fallback therefore only yields a value once a getGpid lookup has
 * finished. getSystemInfo bundles several details into one JSONObject but takes "mac" from
 * Config.mac. Many getters catch exceptions and return an empty or default value.
 */
package com.bi.demo.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.bi.demo.mode.Config;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * @类功能描述 系统设备获取方法类
 */
public class AppUtils {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 获取mac地址，如果获取不到默认返回00:02:00:00:00:00<br>
     * 大写
     */
    public static String getMacAddress(Context context) {
        // Fallback order: raw interface address, then getDeviceId (always "" here, so it is always
        // skipped), then the stored "gpid" value. The result is uppercased and stripped of
        // whitespace, so "ab:cd:ef:01:23:45\n" becomes "AB:CD:EF:01:23:45". A value made only of
        // whitespace returns null, not the fixed default.
        String deviceId = getRawMacAddress(context);
        if (deviceId == null) {
            deviceId = getDeviceId(context);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = SharedUtils.getString(context, "gpid");
            }
        }
        if (deviceId == null)
            return "00:02:00:00:00:00";
        // Locale.US keeps case mapping independent of the device locale, for example Turkish
        // dotted and dotless i.
        deviceId = deviceId.toUpperCase(Locale.US);
        deviceId = removeSpaceString(deviceId);
        return deviceId;
    }

    /**
     * Tries the wlan0 sysfs file, then eth0, then WifiManager.getConnectionInfo. Any exception in
     * the Wi-Fi lookup, such as a null service, yields null.
     */
    private static String getRawMacAddress(Context context) {
        String macAddress = loadAddress("wlan0");
        if (macAddress != null)
            return macAddress;

        macAddress = loadAddress("eth0");
        if (macAddress != null)
            return macAddress;
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            if (wifiInfo == null)
                return null;
            macAddress = wifiInfo.getMacAddress();
            if (macAddress == null)
                return null;
            else
                return macAddress;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Reads the whole file, including its trailing newline; getMacAddress strips that. Any
     * failure, including a missing file, returns null, so the caller moves on to its next source.
     */
    private static String loadAddress(String interfaceName) {
        try {
            String filePath = "/sys/class/net/" + interfaceName + "/address";
            StringBuilder fileData = new StringBuilder(1000);
            BufferedReader reader = new BufferedReader(new FileReader(filePath), 1024);
            char[] buf = new char[1024];
            int numRead = 0;
            while ((numRead = reader.read(buf)) != -1) {
                String readData = String.valueOf(buf, 0, numRead);
                fileData.append(readData);
            }
            reader.close();
            return fileData.toString();
        } catch (Exception e) {
            return null;
        }
    }
    /*
     * 获取设置google adid（google play id）
     */

    public static void getGpid(Context context) {
        // Returns at once and starts a new task on each call. The ID reaches SharedUtils and
        // Config.gpid later, and only if the lookup succeeds and gives a non-null ID.
        new InitGpidRequest().execute(context);
    }

    private static class InitGpidRequest extends AsyncTask<Context, Void, Void> {

        @Override
        protected Void doInBackground(Context... params) {
            Context context = params[0];
            try {
                // getAdvertisingIdInfo blocks and may not run on the main thread, which is why it
                // is called inside doInBackground.
                String googleAdId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                Log.i("TAG", "googleAdId==" + googleAdId);
                if (googleAdId != null) {
                    SharedUtils.setString(context, "gpid", googleAdId);
                    Config.gpid = googleAdId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
        }

    }

    /**
     * Removes every whitespace character, so " a b\n" becomes "ab". Returns null for null input or
     * when nothing is left.
     */
    private static String removeSpaceString(String line) {
        if (line == null)
            return null;
        String newLine = line.replaceAll("\\s", "");
        if (TextUtils.isEmpty(newLine))
            return null;
        return newLine;
    }

    /**
     * 获取当前系统语言
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取当前系统版本
     */
    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取当前系统名称
     */
    public static String getSystemName() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取App版本号
     */
    public static String getAppVersionName(Context mContext) {
        // Returns "" when the package cannot be found.
        PackageManager pm = mContext.getPackageManager();
        String mAppVersionName = "";
        try {
            mAppVersionName = pm.getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return mAppVersionName;
    }

    /**
     * 获取App版本号
     */
    public static String getAppVersionCode(Context mContext) {
        PackageManager pm = mContext.getPackageManager();
        String mAppVersionCode = "";
        try {
            mAppVersionCode = String.valueOf(pm.getPackageInfo(mContext.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return mAppVersionCode;
    }

    /**
     * 获取网络状态
     */
    public static String getNetworkType(Context context) {
        // Returns "" when there is no connectivity service, no connected active network, a type
        // other than Wi-Fi or mobile, or an exception. Listed mobile subtypes map to "2G", "3G" or
        // "4G".
        String netType = "";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return "";
            }
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (Config.debug)
                    Log.i("BISDK", "Network networkInfo : " + networkInfo);
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    netType = "WIFI";
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    String subtypeName = networkInfo.getSubtypeName();
                    if (Config.debug)
                        Log.i("BISDK", "Network getSubtypeName : " + subtypeName);
                    int subtype = networkInfo.getSubtype();
                    if (Config.debug)
                        Log.i("BISDK", "Network networkType : " + subtype);
                    switch (subtype) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            netType = "2G";
                            break;

                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            netType = "3G";
                            break;

                        case TelephonyManager.NETWORK_TYPE_LTE:
                            netType = "4G";
                            break;
                        // Unlisted subtypes fall back to matching the subtype name against three
                        // 3G standard names, and otherwise return the name as reported. A null
                        // name throws here, and the catch returns the "" set so far.
                        default:
                            // 中国移动 联通 电信 三种3G制式
                            if (subtypeName.equalsIgnoreCase("TD-SCDMA") || subtypeName.equalsIgnoreCase("WCDMA")
                                    || subtypeName.equalsIgnoreCase("CDMA2000")) {
                                netType = "3G";
                            } else {
                                netType = subtypeName;
                            }
                            break;
                    }
                    if (Config.debug)
                        Log.i("BISDK", "Network getSubtype : " + Integer.valueOf(subtype).toString());
                }
            }
            if (Config.debug) {
                Log.i("BISDK", "Network Type : " + netType);
            }
        } catch (Exception ex) {
            if (Config.debug) {
                Log.e("BISDK", "Network Type : " + netType);
            }
        }

        return netType;
    }

    /**
     * 获取移动运营商
     */
    public String getNetOperator(Context context) {
        // This is an instance method, unlike the rest, so it needs an AppUtils object. An empty
        // SIM operator code returns "". Four fixed codes map to three labels (two codes share
        // one), and any other code gets the "unknown" label. A null code throws, and the method
        // returns "".
        String ProvidersName = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simOperator = telephonyManager.getSimOperator();
            if (simOperator.length() > 0) {
                if (simOperator.equals("46000") || simOperator.equals("46002")) {
                    ProvidersName = "中国移动";
                } else if (simOperator.equals("46003")) {
                    ProvidersName = "中国电信";
                } else if (simOperator.equals("46001")) {
                    ProvidersName = "中国联通";
                } else
                    ProvidersName = "未知";
            }
            if (Config.debug) {
                Log.e("BISDK", "运营商 : " + ProvidersName);
            }
        } catch (Exception e) {
            if (Config.debug) {
                Log.e("BISDK", "getNetOperator : " + e.getMessage());
            }
        }
        return ProvidersName;
    }

    /**
     * Always returns "", which makes getMacAddress go straight to the stored "gpid" value.
     */
    public static String getDeviceId(Context context) {
        return "";
    }

    /**
     * 获取AndroidId
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取当前系统国家
     */
    public static String getSystemCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Reads Build.SERIAL by reflection and returns "" if the field is missing or inaccessible. A
     * null field value throws NullPointerException, which is not caught here.
     */
    public static String getSerial() {
        String serial = "";
        try {
            Field field = Build.class.getField("SERIAL");
            serial = field.get(null).toString();
            return serial;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return serial;
    }

    /**
     * 获取该用户当前本地时间的时区统一 GMT表示
     */
    public static String getCurrentTimeZone() {
        // Builds the short standard-time display name, the literal " Timezon id :: ", then the
        // zone ID, for example "PST Timezon id :: America/Los_Angeles".
        TimeZone tz = null;
        try {
            tz = TimeZone.getDefault();
            return tz.getDisplayName(false, TimeZone.SHORT) + " Timezon id :: " + tz.getID();
        } catch (Exception ex) {
            if (Config.debug) Log.e("BISDK", "Config getCurrentTimeZone error : " + ex.getMessage());
        }
        return "";
    }

    /**
     * 获取系统手机信息
     */
    public static JSONObject getSystemInfo() {
        // An exception stops filling at that key and returns the fields added so far. put with a
        // null value leaves the key out, so "mac" is missing while Config.mac is null.
        JSONObject values = new JSONObject();
        try {
            values.put("model", android.os.Build.MODEL);
            values.put("brand", android.os.Build.BRAND);
            values.put("language", getSystemLanguage());
            values.put("version", getSystemVersion());
            values.put("country", getSystemCountry());
            values.put("mac", Config.mac);
            values.put("serial", getSerial());
            values.put("display", android.os.Build.DISPLAY);
            values.put("host", android.os.Build.HOST);
            values.put("hardware", android.os.Build.HARDWARE);
            values.put("timeZone", getCurrentTimeZone());
        } catch (Exception ex) {
            if (Config.debug) Log.e("BISDK", "Config getSystemInfo error : " + ex.getMessage());
        }
        return values;
    }


}
