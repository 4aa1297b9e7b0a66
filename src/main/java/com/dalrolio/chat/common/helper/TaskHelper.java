/*
 * Makes a ThreadFactory that names its threads name-0, name-1 and so on, each a daemon so it does
 * not hold the JVM open.
 */
package com.dalrolio.chat.common.helper;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskHelper {
    public static ThreadFactory createThreadFactory(final String name) {
        return new ThreadFactory() {
            // Atomic, so threads created concurrently by one pool still get distinct numbers.
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + count.getAndIncrement());
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
