/*
 * Keeps the build's distribution channel name in a process-wide singleton and decides whether the
 * one-store reminder dialog should appear. The channel is set from outside and compared against
 * fixed literals. needShowOneStoreDialog combines that channel, the game config flag, a timestamp
 * read through SPUtil and an in-memory flag. After a showing, only setShowOneStoreDialogTime and
 * setHasShownOneStoreDialog feed back into that decision.
 */
package com.dalrolio.ecg.chat.core;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.ecg.chat.game.model.GameContext;
import com.dalrolio.ecg.chat.helper.SPUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * apk打包渠道管理类
 * */
public class ApkChannelManager {
    private static final String TAG = "ApkChannelManager";

    private static ApkChannelManager sInstance;

    private String channel;
    private static final String ONE_STORE_SHOW_TIME_STAMP = "one_store_show_time_stamp";
    private boolean hasShownOneStoreDialog = false;

    public static ApkChannelManager getInstance(){
        if(sInstance == null){
            synchronized (ApkChannelManager.class){
                if(sInstance == null){
                    sInstance = new ApkChannelManager();
                }
            }
        }
        return sInstance;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Calling equals on the literal returns false instead of failing while channel is still null.
     */
    public boolean isVietnam(){
        return "channel_vn".equals(channel);
    }

    public boolean isChannelOneStore(){
        return "channel_onestore".equals(channel);
    }

    public boolean needShowOneStoreDialog(){
        if(!getInstance().isChannelOneStore()){
            return false;
        }
        GameContext gameContext = ChatSDKManager.getInstance().getGameContext();
        // pass stays true when the game context or its config is missing, so the dialog stays
        // hidden unless the config enables the tips.
        boolean pass = true;
        if(gameContext != null && gameContext.getConfig() != null){
            pass = !gameContext.getConfig().isOneStoreTipsEnable();
        }
        if(pass){
            return false;
        }

        boolean over30Days = false;
        // 0 is the default passed here and is treated as never shown.
        long lastShow = SPUtil.getLong(ONE_STORE_SHOW_TIME_STAMP,0);
        if(lastShow>0){
            Calendar lastShowCalendar = Calendar.getInstance();
            lastShowCalendar.setTime(new Date(lastShow));

            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTime(new Date(System.currentTimeMillis()));

            // Integer division gives whole days, and the test is strictly above 30. A showing 30.9
            // days ago yields 30 and keeps the dialog hidden, one 31 days ago allows it, and a
            // clock set backwards gives a negative count that also hides it.
            long duration = (currentCalendar.getTimeInMillis() - lastShowCalendar.getTimeInMillis()) / (1000 * 60 * 60 * 24);
            if (duration > 30) {
                over30Days = true;
            }
        }else{
            over30Days = true;
        }
        // The in-memory flag is not stored, so it only blocks repeats within this process; after a
        // restart only the saved timestamp applies.
        return !isHasShownOneStoreDialog() && over30Days;
    }

    private boolean isHasShownOneStoreDialog() {
        return hasShownOneStoreDialog;
    }

    public void setHasShownOneStoreDialog(boolean hasShownOneStoreDialog) {
        this.hasShownOneStoreDialog = hasShownOneStoreDialog;
    }

    public void setShowOneStoreDialogTime(){
        SPUtil.setLong(ONE_STORE_SHOW_TIME_STAMP,System.currentTimeMillis());
    }
}
