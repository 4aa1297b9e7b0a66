/*
 * Keeps an app-wide clock in a lazily created singleton. It pairs a server timestamp with the
 * local clock reading taken when it was set, so server time is estimated by adding local elapsed
 * time. It also gives local-clock seconds shifted by a time-zone offset and checks whether a
 * timestamp falls on today.
 */
package com.lanvetor.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间管理器
 */
public class TimeManager
{
	private long serverBaseTimeMS;  // 服务器时间(毫秒)
	private long localBaseTimeMS;   // 本地时间(毫秒)
	
	private int timeZoneOffset;     // 时区偏移(秒)
	
	/**
	 * 获取时间管理器
	 */
	public static TimeManager getInstance()
	{
		return Instance.instance;
	}

	/**
	 * 初始化，这里用单例模式，所以把构造函数设计成私有
	 */
	private TimeManager()
	{
		
	}
	
	private static class Instance
	{
		private static final TimeManager instance = new TimeManager();
	}
	
	/**
	 * 设置服务器基准时间
	 * @param serverBaseTimeMS 服务器时间（毫秒）
	 * @param timeZoneOffset 时区偏移的小时数
	 */
	public void setServerBaseTime(long serverBaseTimeMS, int timeZoneOffset)
	{
		this.serverBaseTimeMS = serverBaseTimeMS;
		this.localBaseTimeMS = System.currentTimeMillis();
		// Stored as seconds so it can be added to second counts; an offset of 8 hours becomes
		// 28800.
		this.timeZoneOffset = timeZoneOffset * 60 * 60;
	}

	/**
	 * 获取当前时间，单位秒
	 * @return 当前时间（秒）
	 */
	public int getCurrentTime()
	{
		// The long division truncates before rounding, so 1,700,000,001,999 ms gives 1,700,000,001
		// s.
		return (int)Math.round((double)(getCurrentTimeMS()/1000));
	}
	
	/**
	 * 获取当前时间，单位毫秒
	 * @return 当前时间（毫秒）
	 */
	public long getCurrentTimeMS()
	{
    	return System.currentTimeMillis();
	}
	
	public long getCurrentServerTimeMS()
	{
		// Zero marks an unset base and yields 0; after setting 10,000 ms, a call 2,500 ms later
		// returns 12,500.
		if (serverBaseTimeMS == 0)
		{
			return 0;
		}
		
		long diff = System.currentTimeMillis() - localBaseTimeMS;
		return serverBaseTimeMS + diff;
	}
	
	/**
	 * 换算成当前时区的时间
	 */
	public int getCurrentLocalTime()
	{
		return getCurrentTime() + timeZoneOffset;
	}
	
	/**
	 * 判断时间戳（毫秒）是否为今天
	 */
	public boolean isToday(long stamp) {
        if (stamp < 1) {
        	return false;
        }
        Calendar ca = Calendar.getInstance();
        ca.setTime(new Date(stamp));
        int day1 = ca.get(Calendar.DAY_OF_MONTH);
        int month1 = ca.get(Calendar.MONTH);
        int year1 = ca.get(Calendar.YEAR);
        ca.setTime(new Date(getCurrentTimeMS()));
        return day1 == ca.get(Calendar.DAY_OF_MONTH) && month1 == ca.get(Calendar.MONTH) && year1 == ca.get(Calendar.YEAR);
    }
	
}
