package com.dalrolio.chat.common.core.transport;

/**
 * Global counters shared by every connection with no synchronization, so increments from several
 * threads can be lost.
 */
public class Statistics {
  public static int sConnectCount = 0;
  public static int sReConnectCount = 0;
  public static int sIgnoreConnectCount = 0;
  public static int sIgnoreReConnectCount = 0;
  public static int sKeepAliveErrorCount = 0;
  public static int sWebSocketError = 0;
  public static int sConnectErrorCount = 0;
  public static int sReConnectErrorCount = 0;
  public static int sTaskAddCount = 0;
  public static int sTaskRemoveTask = 0;
}
