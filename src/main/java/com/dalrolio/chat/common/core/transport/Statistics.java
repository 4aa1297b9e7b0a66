/*
 * Holds process-wide connection and task counters as public static AtomicInteger fields, so any
 * thread can increment or read them without a lock; nothing here resets or reports them, so each
 * count's meaning depends on the code that updates it.
 */
package com.dalrolio.chat.common.core.transport;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Global counters shared by every connection. sConnectTipCount counts connect attempts since the
 * last successful connect.
 */
public class Statistics {
  /**
   * Every counter starts at zero when the class loads and is kept for as long as the class stays
   * loaded.
   */
  public static final AtomicInteger sConnectCount = new AtomicInteger();
  public static final AtomicInteger sConnectTipCount = new AtomicInteger();
  public static final AtomicInteger sReConnectCount = new AtomicInteger();
  public static final AtomicInteger sIgnoreConnectCount = new AtomicInteger();
  public static final AtomicInteger sIgnoreReConnectCount = new AtomicInteger();
  public static final AtomicInteger sKeepAliveErrorCount = new AtomicInteger();
  public static final AtomicInteger sWebSocketError = new AtomicInteger();
  public static final AtomicInteger sConnectErrorCount = new AtomicInteger();
  public static final AtomicInteger sReConnectErrorCount = new AtomicInteger();
  public static final AtomicInteger sTaskAddCount = new AtomicInteger();
  public static final AtomicInteger sTaskRemoveTask = new AtomicInteger();
}
