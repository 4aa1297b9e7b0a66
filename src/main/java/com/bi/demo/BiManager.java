/*
 * Exposes a lazily created singleton whose instance methods forward analytics setup, event and
 * lifecycle calls to static methods of BiMangerImp. Only initBi and resetTempIDAndTime touch the
 * shared static Config fields directly. Both reset Config.index to 0, so a new initialization or
 * session starts counting from zero.
 */
package com.bi.demo;

import android.content.Context;

import com.bi.demo.mode.Config;
import com.bi.demo.utils.BiUtils;

import java.util.HashMap;

/**
 * @desc: Bi单例管理类
 */
public class BiManager {
    private static BiManager biManager;

    private BiManager() {
    }

    /**
     * The outer check skips locking once the instance exists. The inner check stops a thread that
     * waited on the lock from building a second instance.
     */
    public static BiManager getInstance() {
        if (biManager == null) {
            synchronized (BiManager.class) {
                if (biManager == null) {
                    biManager = new BiManager();
                }
            }
        }
        return biManager;
    }

    /**
     * 初始化BI
     */
    public void initBi(Context mContext, HashMap<String, Object> configMap) {

        // The counter is reset first. The configuration map is then handed over before
        // initBiManger runs.
        Config.index = 0;//重置为0
        BiMangerImp.initBiMangerConfig(configMap);
        BiMangerImp.initBiManger(mContext);
    }


    /**
     * @params mContext:上下文
     */
    public void onDestroyBi(Context mContext) {
    }

    public void resetTempIDAndTime(Context mContext) {
        // Starts a new temporary session: a fresh ID from the device UUID helper, the current
        // wall-clock time in milliseconds as the start, and the counter back at 0.
        Config.TempID = BiUtils.createDeviceUUID(mContext);
        Config.startTime = System.currentTimeMillis();
        Config.index = 0;
    }

    public void updateGameBiInfo(String gameid, String playerid, String teamid, String roomid, String logicworldid, String platfruid) {
        BiMangerImp.updateGameBiInfo(gameid, playerid, teamid, roomid, logicworldid, platfruid);
    }

    /**
     * This overload takes the game fields as one map, while the six-argument form passes them one
     * by one.
     */
    public void updateGameBiInfo(Context mContext, HashMap<String, String> configMap) {
        BiMangerImp.updateGameBiInfo(mContext, configMap);
    }

    /**
     * @params mContext:上下文
     * @params eventId:事件id
     * @params eventArgs:事件参数Map,值类型为Object
     */
    public void sendBiEventObj(Context mContext, String eventId, HashMap<String, Object> eventArgs) {
        BiMangerImp.putNormalDataEvent(mContext, eventId, eventArgs);
    }

    /**
     * @params mContext:上下文
     * @params eventId:事件id
     * @params eventArgs:事件参数Map,值类型均为String
     */
    public void sendBiEvent(Context mContext, String eventId, HashMap<String, String> eventArgs) {
        BiMangerImp.putNormalDataEventString(mContext, eventId, eventArgs);
    }

    /**
     * 方便统计每个页面的时长等信息，准确性取决于您在每个Activity的生命周期哪里进行分别处理
     */
    public void onResumeBi(Context mContext) {
        BiMangerImp.onResumeBi(mContext);
    }

    public void onPauseBi(Context mContext) {
        BiMangerImp.onPauseBi(mContext);
    }

    /**
     * 打开SDK调试模式
     *
     * @param isDebug 是否开启调试模式
     */
    public void debug(boolean isDebug) {
        BiMangerImp.debug(isDebug);
    }

    public void setUrl(Boolean isLocalTest) {
        BiMangerImp.setUrl(isLocalTest);
    }
}
