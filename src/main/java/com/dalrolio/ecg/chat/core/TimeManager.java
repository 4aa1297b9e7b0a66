/*
 * Tracks two server clocks, one for chat and one for the game, by anchoring a server timestamp to
 * the local time it was received and adding local elapsed time. An unset clock reads as 0, and
 * callers such as getGameServerNowMillis fall back to the device clock. Also holds date and
 * duration helpers.
 */
package com.dalrolio.ecg.chat.core;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.community.model.CommunityVoteBean;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeManager {

    private TimeInfo chatTime;
    private TimeInfo gameTime;

    public static long eventNow = 0;
    public static long eventOpenChatTime = 0;

    /**
     * Holder-class idiom: the JVM creates the instance lazily and only once, when Instance is
     * first loaded.
     */
    public static TimeManager getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        private static final TimeManager instance = new TimeManager();
    }

    private TimeManager() {
    }

    /**
     * The chat base is stored as given, while the game base first goes through
     * seconds-to-milliseconds normalization.
     */
    public void setServerBaseTime(long serverBaseTime, int timeZoneOffset) {
        chatTime = new TimeInfo(serverBaseTime, timeZoneOffset);
    }

    public void setGameServerBaseTime(long gameServerBaseTime, int timeZoneOffset) {
        gameTime = new TimeInfo(normalizeTimestampToMillis(gameServerBaseTime), timeZoneOffset);
    }

    public long getCurrentTimeMS() {
        return System.currentTimeMillis();
    }

    public long getCurrentServerTimeMS() {
        // Reading the field once into a local means a concurrent setter cannot swap it between the
        // null check and the call.
        TimeInfo chatTime = this.chatTime;
        return chatTime == null ? 0 : chatTime.getCurrentServerTimeMS();
    }

    public long getCurrentGameServerTimeMS() {
        TimeInfo gameTime = this.gameTime;
        return gameTime == null ? 0 : gameTime.getCurrentServerTimeMS();
    }

    public long getGameServerNowMillis() {
        long gameServerNow = getCurrentGameServerTimeMS();
        return gameServerNow > 0 ? gameServerNow : getCurrentTimeMS();
    }

    /**
     * Votes with an absolute end time count down against game-server time; all others use the
     * device clock.
     */
    public long getVoteCountdownNowMillis(CommunityVoteBean voteBean) {
        if (voteBean != null && voteBean.hasAbsoluteEndTime()) {
            return getGameServerNowMillis();
        }
        return getCurrentTimeMS();
    }

    static class TimeInfo {
        // server 环境变量中的时间戳, 用来作为一个时间基准, 来跟踪对应的服务器时间
        private long serverBaseTime;
        // 对应服务器时间,本地设置的时间戳
        private long localBaseTime;
        // 时区偏移(秒)
        private int timeZoneOffset;

        public TimeInfo(long serverBaseTime) {
            this(serverBaseTime, 0);
        }

        public TimeInfo(long serverBaseTime, int timeZoneOffset) {
            this.serverBaseTime = serverBaseTime;
            this.localBaseTime = System.currentTimeMillis();
            // Hours to seconds: an offset of 8 becomes 28800.
            this.timeZoneOffset = timeZoneOffset * 60 * 60;
        }

        public long getCurrentServerTimeMS() {
            if (serverBaseTime == 0) {
                return 0;
            } else {
                // Example: a base of 1,700,000,000,000 stored 5,000 ms ago returns
                // 1,700,000,005,000. Changes to the device wall clock shift the result too.
                return serverBaseTime + System.currentTimeMillis() - localBaseTime;
            }
        }
    }

    // 秒级时间戳转换为毫秒
    private static long normalizeTimestampToMillis(long timestamp) {
        if (timestamp <= 0) {
            return timestamp;
        }
        // Values below 10^12 are taken as seconds: 1,700,000,000 becomes 1,700,000,000,000, while
        // 1,700,000,000,000 passes through unchanged.
        return timestamp < 1000000000000L ? timestamp * 1000L : timestamp;
    }

    /**
     * Compares calendar dates in the default time zone against the device clock, not server time.
     */
    public boolean isToday(long timestamp) {
        if (timestamp < 1) {
            return false;
        }

        Calendar pre = Calendar.getInstance();
        Date predate = new Date(timestamp);
        pre.setTime(predate);

        int preYear = pre.get(Calendar.YEAR);
        int preMonth = pre.get(Calendar.MONTH);
        int preDay = pre.get(Calendar.DAY_OF_MONTH);

        Calendar cal = Calendar.getInstance();
        Date curDate = new Date(getCurrentTimeMS());
        cal.setTime(curDate);

        int curYear = cal.get(Calendar.YEAR);
        int curMonth = cal.get(Calendar.MONTH);
        int curDay = cal.get(Calendar.DAY_OF_MONTH);

        if (preYear == curYear && preMonth == curMonth && preDay == curDay) {
            return true;
        }

        return false;
    }

    /**
     * time is read as seconds: 5400 gives 1.5 and returns "1.5". DecimalFormat uses the default
     * locale, so the decimal separator can differ. Non-positive input returns the fixed string
     * "2".
     */
    public String getHour(long time) {

        if (time <= 0) {
            return "2";
        }

        double hours = (time / (3600.0));

        DecimalFormat format = new DecimalFormat("0.0");

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d("TimeManager", "seconds / 3600.0:" + hours + "format.format(hour):" + format.format(hours));
        }

        return format.format(hours);
    }

}
