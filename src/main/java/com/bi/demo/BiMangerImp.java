/*
 * Collects analytics events into a local database and keeps the SDK's global settings in the
 * static Config. Callers set endpoints and flags with initBiMangerConfig before calling
 * initBiManger. initBiManger marks the SDK as initialised, loads Config, starts BiService and
 * fetches a remote blacklist, whitelist and debug switch on a background thread. Each event is
 * filtered by checkBlackOrwhiteSwitch, gains common fields from getActionMap and getMap, is turned
 * into JSON by JsonUtils and is stored as a NormalDataEntity. updateGameBiInfo copies player
 * details into Config and saves uid, deviceId and unionid as cache rows. All state is static and
 * shared, mostly through Config.
 */
package com.bi.demo;

import android.content.Context;

import com.bi.demo.bean.CacheDataEntity;
import com.bi.demo.bean.NormalDataEntity;
import com.bi.demo.mode.Config;
import com.bi.demo.mode.DbManager;
import com.bi.demo.net.JsonUtils;
import com.bi.demo.net.NetManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

class BiMangerImp {

    /**
     * Set to true once by initBiManger and never cleared here. After that, initBiMangerConfig has
     * no effect, and both updateGameBiInfo overloads only run while it is true.
     */
    public static boolean biInit = false;

    /**
     * Adds the common fields to every event. Config.index is incremented on each call, so every
     * stored event gets a new sequence number; the method is synchronized so concurrent calls do
     * not share one index.
     */
    private static synchronized HashMap<String, Object> getMap(HashMap<String, Object> map){
        try {
            // 如果为空，创建一个map
            if(map == null){
                map = new HashMap<String, Object>();
            }
            // The number is taken from a shared static counter, so it keeps rising across event
            // types for as long as Config holds it.
            Config.index++;
            map.put("index", String.valueOf(Config.index));
            map.put("TempID", Config.TempID);
            map.put("retryNum", "0");
            map.put("sdkVersion", Config.sdkVersion);
            map.put("sdkVersionName", Config.sdkVersionName);
            // All common values are stored as strings, including the numeric ones, so the JSON
            // builder sees one value type.
            map.put("localTime", String.valueOf(System.currentTimeMillis()));
            map.put("adid", Config.channel);
            if(Config.debug){
                map.put("evn", "debug");
            }else{
                map.put("evn", "release");
            }

            // Time is milliseconds since Config.startTime. For example, startTime 1000 and now
            // 4500 give "3500". If the clock reads at or before startTime, the key is left out
            // rather than given a zero or negative value.
            long currentTime = System.currentTimeMillis();
            if(currentTime > Config.startTime){
                map.put("Time", String.valueOf(currentTime - Config.startTime));
            }
        }catch (Exception e){
            LogUtils.e(e.getMessage(), e);
        }
        return map;
    }

    /**
     * Adds action-specific fields and then the common fields. It writes into the map it is given,
     * so keys land in the caller's own HashMap when one is passed. Errors are logged and whatever
     * map exists at that point is returned.
     */
    private static HashMap<String, Object> getActionMap(String action, HashMap<String, Object> map){
        try{
            if(map == null){
                map = new HashMap<String, Object>();
            }

            // Only "Launch" events carry the session start time and the system info snapshot from
            // Config.
            if("Launch".equals(action)){
                map.put("apx_startTime", String.valueOf(Config.startTime));
                map.put("systemInfo", Config.systemInfo);
            }

            map = getMap(map);
        }catch (Exception e){
            LogUtils.e(e.getMessage(), e);
        }
        return map;
    }

    /**
     * Entry point for recording one event. A null context drops it, and an action filtered by the
     * remote lists drops it. Otherwise the enriched map is turned into JSON and stored through
     * DbManager. Any exception while building or storing is logged and the event is lost.
     */
    public static void  putNormalDataEvent(Context context, String action, HashMap<String, Object> map){
        if(context == null){
            LogUtils.d("BISDK putNormalDataEvent context close");
            return;
        }
        // An uninitialised SDK is only logged here; the event still goes on to filtering and
        // storage.
        if(biInit == false){
            LogUtils.d("BISDK putNormalDataEvent init fail");
        }
        // This check sits outside the try block. If either remote list is loaded, a null action
        // throws here instead of being caught.
        if(checkBlackOrwhiteSwitch(action) == false){
            LogUtils.d("BISDK putNormalDataEvent switch close");
            return;
        }
        if(Config.debug){
            LogUtils.d("BISDK putNormalDataEvent success begint action:" + action);
        }
        try{
            map = getActionMap(action, map);
            NormalDataEntity normalDataEntity = new NormalDataEntity();
            normalDataEntity.setAction(action);
            normalDataEntity.setData(JsonUtils.getContentJson(action, map));
            // Record time is taken separately from the localTime put into the payload by getMap,
            // so the two can differ by a few milliseconds.
            normalDataEntity.setRecordTime(String.valueOf(System.currentTimeMillis()));
            DbManager.getManager(context).putNormalData(normalDataEntity);
        }catch (Exception e){
            LogUtils.d("BISDK putNormalDataEvent error:" + e.getMessage());
        }
        if(Config.debug){
            LogUtils.d("BISDK putNormalDataEvent success end action:" + action);
        }
    }

    /**
     * Adapter for callers with string-only maps. It copies entries into a new Object map, so the
     * caller's map is not changed by the common fields added later. A null map becomes an empty
     * one, so the event still gets the common fields.
     */
    public static void putNormalDataEventString(Context context, String action, HashMap<String, String> map){
        if(biInit == false){
            LogUtils.d("BISDK putNormalDataEventString init fail");
        }
        try{
            HashMap<String, Object> objectMap = new HashMap<String, Object>();
            if(map != null){
                Iterator iterator = map.entrySet().iterator();
                while (iterator.hasNext()){
                    Map.Entry<String, String> next = (Map.Entry<String, String>) iterator.next();
                    objectMap.put(next.getKey(), next.getValue());
                }
            }
            putNormalDataEvent(context, action, objectMap);
        }catch (Exception e){
            if(Config.debug){
                LogUtils.d("BISDK putNormalDataEventString error:" + e.getMessage());
            }
        }
    }

    /**
     * Clears both action lists before the request, so until a response is parsed
     * checkBlackOrwhiteSwitch lets every action through. The request runs on a new thread, and the
     * result is applied by the callback whenever NetManager delivers it.
     */
    private static void getInitSwitch(){
        Config.black_switch_array = null;
        Config.white_switch_array = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("prod", Config.prod);
                params.put("TempID", Config.TempID);
                NetManager.getInstance().xutilsPost(Config.url_switch, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String string = responseInfo.result.toString();
                        if(string == null){
                            return;
                        }

                        try{
                            JSONObject jsonObject = new JSONObject(string);
                            // Missing keys fall back to empty strings or false. An empty list
                            // string leaves the matching array null, which means no filtering of
                            // that kind.
                            String black_switch = "";
                            if(jsonObject.has("ELEX_ACTION_BLACKLIST")){
                                black_switch = jsonObject.getString("ELEX_ACTION_BLACKLIST");
                            }
                            String white_switch = "";
                            if(jsonObject.has("ELEX_ACTION_WHITELIST")){
                                white_switch = jsonObject.getString("ELEX_ACTION_WHITELIST");
                            }
                            String uid_switch = "";
                            if(jsonObject.has("ELEX_BI_UID_LOG")){
                                uid_switch = jsonObject.getString("ELEX_BI_UID_LOG");
                            }
                            Boolean log_switch = false;
                            if(jsonObject.has("ELEX_BI_APP_LOG")){
                                log_switch = jsonObject.getBoolean("ELEX_BI_APP_LOG");
                            }

                            if(Config.debug){
                                LogUtils.i("BISDK getInitSwitch result:" + string);
                            }

                            if(black_switch != null && !"".equals(black_switch)){
                                if(Config.debug){
                                    LogUtils.i("BISDK getInitSwitch begin black_switch:" + black_switch);
                                }
                                // Entries are separated by a pipe, which is escaped because split
                                // takes a regex. For example, "Login|Pay" gives ["Login", "Pay"].
                                Config.black_switch_array = black_switch.split("\\|");
                                if(Config.debug){
                                    LogUtils.i("BISDK getInitSwitch end black_switch:" + black_switch);
                                }
                            }

                            if(white_switch != null && !"".equals(white_switch)){
                                Config.white_switch_array = white_switch.split("\\|");
                                if(Config.debug){
                                    LogUtils.i("BISDK getInitSwitch white_switch:" + white_switch);
                                }
                            }

                            // When a uid list is present, debug is switched on only if Config.uid
                            // matches an entry and is otherwise left as it was. Only when the list
                            // is absent does ELEX_BI_APP_LOG decide debug. For example, "u1|u2"
                            // with uid "u2" turns debug on. This can override a value set earlier
                            // through debug() or initBiMangerConfig.
                            if(uid_switch != null && !"".equals(uid_switch)){
                                String[] uid_switch_array = uid_switch.split("\\|");
                                for (String switchUid : uid_switch_array) {
                                    if(!"".equals(Config.uid) && Config.uid.equals(switchUid)){
                                        Config.debug = true;
                                        if(Config.debug){
                                            LogUtils.i("BISDK getInitSwitch uid_switch:" + uid_switch);
                                        }
                                        break;
                                    }
                                }
                            }else{
                                if(Config.debug){
                                    LogUtils.i("BISDK getInitSwitch log_switch:" + log_switch);
                                }
                                Config.debug = log_switch;
                            }

                            if(Config.debug){
                                LogUtils.i("BISDK getInitSwitch end");
                            }
                        }catch (Exception e){
                            LogUtils.e("BISDK getInitSwitch:" + e.getMessage(), e);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        LogUtils.e("BISDK onFailure getInitSwitch:" + e.getMessage(), e);
                    }
                });
            }
        }).start();
    }

    /**
     * The whitelist wins whenever it is loaded: only the listed actions pass and the blacklist is
     * ignored. With no whitelist, any action on the blacklist is rejected. With neither list
     * loaded, everything passes. For example, whitelist ["Launch"] rejects "Login" even if the
     * blacklist is empty. Matching is exact and case-sensitive.
     */
    private static boolean checkBlackOrwhiteSwitch(String action){
        if(Config.white_switch_array != null){
            boolean isWhite = false;
            for (String whiteAction: Config.white_switch_array){
                if(action.equals(whiteAction)){
                    isWhite = true;
                    break;
                }
            }
            return isWhite;
        }else{
            if(Config.black_switch_array != null) {
                for (String blackAction : Config.black_switch_array) {
                    if (action.equals(blackAction)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }


    /**
     * Runs at most once. biInit is set before the try, so a failure in initConfig or BiService
     * still blocks later attempts. getInitSwitch comes after initConfig because it reads prod,
     * TempID and url_switch from Config.
     */
    public static void initBiManger(Context context){
        LogUtils.d("BISDK initBiManger begin");
        if(context == null){
            LogUtils.d("BISDK initBiManger begin context is null");
            return;
        }

        if(biInit){
            LogUtils.d("BISDK initBiManger biState is true");
            return;
        }
        biInit = true;
        try{
            Config.initConfig(context);
            // 启动发送数据service
            new BiService().init(context);
            LogUtils.d("BISDK BiService init success");
            getInitSwitch();

            LogUtils.d("BISDK initBiManger success");
        }catch (Exception e){
            LogUtils.d("BISDK initBiManger begin error:" + e.getMessage());
        }
    }

    /**
     * Has to be called before initBiManger, because it returns without applying anything once
     * biInit is true. Keys are read with toString, and boolean flags count as true only when their
     * string form is exactly "true".
     */
    public static void initBiMangerConfig(HashMap<String, Object> initMap){
        if(initMap == null){
            LogUtils.d("BISDK initBiMangerConfig success initMap is null");
            return;
        }
        if(biInit){
            LogUtils.d("BISDK initBiMangerConfig success initMap:" + initMap);
            return;
        }
        try{
            if(initMap.containsKey("biUrl")){
                Config.url = initMap.get("biUrl").toString();
            }
            if(initMap.containsKey("isDebug")){
                LogUtils.d("BISDK initBiMangerConfig success prod:" + initMap.get("isDebug"));
                if("true".equals(initMap.get("isDebug").toString())){
                    Config.debug = true;
                }else{
                    Config.debug = false;
                }
            }
            if(initMap.containsKey("prod")){
                if(Config.debug){
                    LogUtils.d("BISDK initBiMangerConfig success prod:" + initMap.get("prod"));
                }
                Config.prod = initMap.get("prod").toString();
            }

            if(initMap.containsKey("channel")){
                if(Config.debug){
                    LogUtils.d("BISDK initBiMangerConfig success channel:" + initMap.get("channel"));
                }
                Config.channel = initMap.get("channel").toString();
            }

            // isCn chooses the switch endpoint by region; the collect endpoint is the same in both
            // branches.
            if(initMap.containsKey("isCn")){
                if(Config.debug){
                    LogUtils.d("BISDK initBiMangerConfig success isCn:" + initMap.get("isCn"));
                }
                if("true".equals(initMap.get("isCn").toString())){
                    Config.url = "https://collect.example/client/loading";
                    Config.url_switch = "https://switch-cn.example/clientloading_switch_android.php";
                }else{
                    Config.url = "https://collect.example/client/loading";
                    Config.url_switch = "https://switch-us.example/clientloading_switch_android.php";
                }
            }

            // Debug mode forces the CN endpoints after the isCn choice, so with isDebug "true" the
            // isCn value has no effect on the URLs.
            if(Config.debug){
                Config.url = "https://collect.example/client/loading";
                Config.url_switch = "https://switch-cn.example/clientloading_switch_android.php";
            }
            if(Config.debug){
                LogUtils.d("BISDK initBiMangerConfig url:" + Config.url);
            }
        }catch (Exception e){
            if(Config.debug){
                LogUtils.d("BISDK initBiMangerConfig success error:" + e.getMessage());
            }
        }
    }

    /**
     * Same region choice as the isCn key in initBiMangerConfig, but not gated by biInit, so it can
     * change endpoints at any time. Because of unboxing, the argument must not be null.
     */
    public static void setUrl(Boolean isCn) {
        if (isCn) {
            Config.url = "https://collect.example/client/loading";
            Config.url_switch = "https://switch-cn.example/clientloading_switch_android.php";
        } else {
            Config.url = "https://collect.example/client/loading";
            Config.url_switch = "https://switch-us.example/clientloading_switch_android.php";
        }
    }

    /**
     * Only sets the shared biState flag. A null context leaves the flag unchanged, while onPauseBi
     * clears it regardless of context.
     */
    public static void onResumeBi(Context context){
        if(context == null){
            if(Config.debug){
                LogUtils.d("BISDK onResumeBi context is null");
            }
            return;
        }
        try{
            Config.biState = true;
            if(Config.debug){
                LogUtils.d("BISDK onResumeBi success");
            }
        }catch (Exception e){
            if(Config.debug){
                LogUtils.d("BISDK onResumeBi error :" + e.getMessage());
            }
        }
        if(Config.debug){
            LogUtils.d("BISDK onResumeBi success");
        }
    }

    public static void onPauseBi(Context context){
        Config.biState = false;
        if(Config.debug){
            LogUtils.d("BISDK onPauseBi success");
        }
    }

    /**
     * Sets debug directly. The remote switch response parsed in getInitSwitch may later overwrite
     * it.
     */
    public static void debug(boolean debug){
        Config.debug = debug;
    }

    /**
     * Ignored until initBiManger has run. Each value is applied only if it is non-null, non-empty
     * and not the literal "undefined". uid, deviceId and unionid are also saved as cache rows
     * through Config.context, while version, connection and country live only in Config.
     */
    public static void updateGameBiInfo(String uid, String deviceId_App, String version, String connection, String unionid, String country){
        if(!biInit){
            if(Config.debug){
                LogUtils.d("BISDK updateGameBiInfo biState fail 1");
            }
            return;
        }
        if(uid != null && !"".equals(uid) && !"undefined".equals(uid)){
            Config.uid = uid;
            updataCacheData(Config.context, "uid", Config.uid);
        }
        if(deviceId_App != null && !"".equals(deviceId_App) && !"undefined".equals(deviceId_App)){
            Config.deviceId_App = deviceId_App;
            updataCacheData(Config.context, "deviceId", Config.deviceId_App);
        }
        if(version != null && !"".equals(version) && !"undefined".equals(version)){
            Config.version = version;
        }
        if(connection != null && !"".equals(connection) && !"undefined".equals(connection)){
            Config.connection = connection;
        }
        if(unionid != null && !"".equals(unionid) && !"undefined".equals(unionid)){
            Config.unionid = unionid;
            updataCacheData(Config.context, "unionid", Config.unionid);
        }
        if(country != null && !"".equals(country) && !"undefined".equals(country)){
            Config.country = country;
        }
        if(Config.debug){
            LogUtils.d("BISDK updateGameBiInfo success old uid:" + Config.uid);
        }
    }

    /**
     * Map-based variant that uses the given context for storage. It skips only missing keys and
     * empty strings: "undefined" is accepted, and a key mapped to null is copied into Config as
     * null.
     */
    public static void updateGameBiInfo(Context context, HashMap<String, String> gameInfo){
        if(gameInfo == null){
            return;
        }
        if(context == null){
            return;
        }

        if(!biInit){
            if(Config.debug){
                LogUtils.d("BISDK updateGameBiInfo biState fail");
            }
            return;
        }

        if(gameInfo.containsKey("uid") && !"".equals(gameInfo.get("uid"))){
            if(Config.debug){
                LogUtils.d("BISDK updateGameBiInfo success uid:" + gameInfo.get("uid"));
            }
            Config.uid = gameInfo.get("uid");
            updataCacheData(context, "uid", Config.uid);
        }
        if(gameInfo.containsKey("deviceId") && !"".equals(gameInfo.get("deviceId"))){
            if(Config.debug){
                LogUtils.d("BISDK updateGameBiInfo deviceId:" + gameInfo.get("deviceId"));
            }
            Config.deviceId_App = gameInfo.get("deviceId");
            updataCacheData(context, "deviceId", Config.deviceId_App);
        }
        if(gameInfo.containsKey("version") && !"".equals(gameInfo.get("version"))){
            if(Config.debug){
                LogUtils.d("BISDK updateGameBiInfo version:" + gameInfo.get("version"));
            }
            Config.version = gameInfo.get("version");
        }

        if(gameInfo.containsKey("connection") && !"".equals(gameInfo.get("connection"))){
            if(Config.debug){
                LogUtils.d("BISDK updateGameBiInfo connection:" + gameInfo.get("connection"));
            }
            Config.connection = gameInfo.get("connection");
        }

        if(gameInfo.containsKey("unionid") && !"".equals(gameInfo.get("unionid"))){
            if(Config.debug){
                LogUtils.d("BISDK updateGameBiInfo unionid:" + gameInfo.get("unionid"));
            }
            Config.unionid = gameInfo.get("unionid");
            updataCacheData(context, "unionid", Config.unionid);
        }

        if(gameInfo.containsKey("country") && !"".equals(gameInfo.get("country"))){
            if(Config.debug){
                LogUtils.d("BISDK updateGameBiInfo country:" + gameInfo.get("country"));
            }
            Config.country = gameInfo.get("country");
        }

        if(Config.debug){
            LogUtils.d("BISDK updateGameBiInfo success ");
        }
    }

    /**
     * Wraps one value in a CacheDataEntity keyed by cache_id ("uid", "deviceId" or "unionid") and
     * hands it to DbManager for the given context.
     */
    private static void updataCacheData(Context context, String cache_id, String data){
        CacheDataEntity cacheDataEntity = new CacheDataEntity();
        cacheDataEntity.setCacheId(cache_id);
        cacheDataEntity.setData(data);
        DbManager.getManager(context).putCacheDataEnity(cacheDataEntity);
    }

}
