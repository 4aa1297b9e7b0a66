/*
 * Writes log messages to text files under the app's files directory without blocking callers.
 * writeLog hands each message in turn to one of two LogWriter instances, each with its own bounded
 * queue and HandlerThread. Each handler drains its queue in batches of up to 50, stamps every line
 * with the drain time and appends the batch to the current hour's file, moving to an indexed file
 * once that file exceeds 2MB. A repeating task on each thread flushes after quiet periods, and
 * flush and release post messages that each writer's thread handles after the work already queued
 * there. Both writers share one static lock for file work, but each opens its own writer, so both
 * may append to the same hourly file.
 */
package com.dalrolio.chat.log;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 日志工具类
 * 支持多线程日志输出，在HandlerThread中写入文件
 * 日志格式：每小时一个文件，格式 yyyy-MM-dd_HH.txt
 * 日志内容格式：每条前添加时间戳，如 yyyy-MM-dd HH:mm:ss.SSS : message
 */
public class LogUtils {

    private static final String TAG = "LogUtils";
    // 日志文件存放目录名
    private static final String LOG_DIRECTORY = "logs";
    // 日志文件扩展名
    private static final String LOG_FILE_EXTENSION = ".txt";
    // 最大批量写入条数
    private static final int BATCH_SIZE = 50;
    // 定期刷新间隔（毫秒）
    private static final long FLUSH_INTERVAL = 3000;
    // BufferedWriter 缓冲区大小
    private static final int BUFFER_SIZE = 8192;
    // 最大队列大小
    private static final int MAX_QUEUE_SIZE = 10000;
    // 日志文件大小限制：2MB
    private static final long MAX_LOG_FILE_SIZE = 2 * 1024 * 1024;
    // 日志文件时间格式：yyyy-MM-dd_HH
    private static final SimpleDateFormat HOUR_FORMAT = new SimpleDateFormat("yyyy-MM-dd_HH", Locale.getDefault());
    // 日志记录时间格式：yyyy-MM-dd HH:mm:ss.SSS
    private static final SimpleDateFormat LOG_RECORD_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

    // 双实例 LogWriter 用于负载均衡
    private static final int WRITER_COUNT = 2;
    /**
     * Holds WRITER_COUNT entries, each started in the constructor, so offer never runs before a
     * writer's handler exists.
     */
    private final LogWriter[] logWriters;
    private final AtomicInteger writerIndex = new AtomicInteger(0);

    /**
     * volatile lets the unsynchronized first check in getInstance see a fully built instance
     * published by another thread.
     */
    private static volatile LogUtils instance;

    private LogUtils(Context context) {
        logWriters = new LogWriter[WRITER_COUNT];
        for (int i = 0; i < WRITER_COUNT; i++) {
            // Each writer keeps the application context for file lookups for as long as the
            // singleton lives.
            logWriters[i] = new LogWriter(context.getApplicationContext(), "LogWriter-" + i);
            logWriters[i].start();
        }
    }

    /**
     * 获取单例实例
     *
     * @param context 上下文
     * @return LogUtils实例
     */
    public static LogUtils getInstance(Context context) {
        // Only the first call's context is used, and later calls return the existing instance
        // whatever context they pass.
        if (instance == null) {
            synchronized (LogUtils.class) {
                if (instance == null) {
                    instance = new LogUtils(context);
                }
            }
        }
        return instance;
    }

    /**
     * 写日志到文件（异步方式，非阻塞）
     * 使用双实例负载均衡，提高并发处理能力
     *
     * @param context 上下文
     * @param message 日志消息
     */
    public static void writeLog(Context context, String message) {
        getInstance(context).writeLogInternal(message);
    }

    /**
     * 内部写日志方法，通过双实例负载均衡分发
     *
     * @param message 日志消息
     */
    private void writeLogInternal(String message) {
        // 负载均衡：轮询选择 LogWriter
        int index = Math.abs(writerIndex.getAndIncrement()) % WRITER_COUNT;
        // Example: counter values 0,1,2,3 map to writers 0,1,0,1. A false result means that
        // writer's queue already holds 10000 messages and this message is dropped, without the
        // other writer's queue being tried.
        boolean success = logWriters[index].offer(message);
        if (!success && SDKLog.isDebugLoggable()) {
            SDKLog.w(TAG, "Log queue is full, dropping message");
        }
    }

    /**
     * 强制刷新所有LogWriter缓冲区到磁盘
     */
    public void flush() {
        // Each flush is only posted to the writer's thread, so it runs after messages already
        // queued there, and this method returns before anything reaches disk.
        for (LogWriter writer : logWriters) {
            writer.flush();
        }
    }

    /**
     * 释放所有资源
     */
    public void release() {
        // Release is posted too, and each writer then writes one more batch, flushes, closes its
        // file and quits its thread.
        for (LogWriter writer : logWriters) {
            writer.release();
        }
    }

    /**
     * 获取日志文件
     * 文件格式：yyyy-MM-dd_HH.txt
     *
     * @param context 上下文
     * @return 日志文件
     */
    private static File getLogFile(Context context) {
        File logDir = new File(context.getFilesDir(), LOG_DIRECTORY);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        // The name changes when the hour changes, and ensureValidWriter compares against it to
        // decide when to start a new file.
        String fileName = formatDate(HOUR_FORMAT, new Date()) + LOG_FILE_EXTENSION;
        return new File(logDir, fileName);
    }

    /**
     * 创建新的轮转日志文件名
     * 格式：yyyy-MM-dd_HH_index.txt
     *
     * @param context 上下文
     * @return 新的日志文件
     */
    private static File getNewRotatedFile(Context context) {
        File logDir = new File(context.getFilesDir(), LOG_DIRECTORY);
        String baseName = formatDate(HOUR_FORMAT, new Date());
        int index = 1;
        File logFile;
        // Tries base_1, base_2 and so on, returning the first name with no file; for example, if
        // _1 and _2 exist for the current hour, the loop returns _3.
        do {
            String fileName = baseName + "_" + index + LOG_FILE_EXTENSION;
            logFile = new File(logDir, fileName);
            index++;
        } while (logFile.exists());
        return logFile;
    }

    /**
     * 获取日志目录
     *
     * @param context 上下文
     * @return 日志目录
     */
    public static File getLogDirectory(Context context) {
        return new File(context.getFilesDir(), LOG_DIRECTORY);
    }

    /**
     * Both formatters are shared by the two writer threads, so every use locks on the formatter
     * instance, because SimpleDateFormat keeps mutable state while formatting.
     */
    private static String formatDate(SimpleDateFormat format, Date date) {
        synchronized (format) {
            return format.format(date);
        }
    }

    /**
     * 日志写入器，在独立线程中处理日志写入
     * 使用批量写入和定期刷新优化性能
     */
    private static class LogWriter {
        private final HandlerThread handlerThread;
        /**
         * Set only in start, then used from any thread by offer, flush and release.
         */
        private Handler handler;
        private final BlockingQueue<String> messageQueue;
        private final StringBuilder batchBuffer;
        private final AtomicLong lastFlushTime;
        private final Context context;
        private BufferedWriter currentWriter;
        private File currentLogFile;
        /**
         * Static, so the file work of the two writers is serialized against each other and not
         * just within one writer.
         */
        private static final Object writerLock = new Object();

        private static final int MSG_WRITE_LOG = 1;
        private static final int MSG_FLUSH = 2;
        private static final int MSG_RELEASE = 3;

        public LogWriter(Context context, String threadName) {
            this.context = context;
            this.handlerThread = new HandlerThread(threadName);
            this.messageQueue = new LinkedBlockingQueue<>(MAX_QUEUE_SIZE);
            this.batchBuffer = new StringBuilder();
            this.lastFlushTime = new AtomicLong(System.currentTimeMillis());
        }

        public void start() {
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_WRITE_LOG:
                            processBatchWrite();
                            break;
                        case MSG_FLUSH:
                            forceFlush();
                            break;
                        case MSG_RELEASE:
                            releaseResources();
                            break;
                    }
                }
            };
            // 启动定期刷新
            startPeriodicFlush();
        }

        public boolean offer(String message) {
            boolean offered = messageQueue.offer(message);
            if (offered) {
                // 移除之前未处理的写入消息，只保留最新的
                handler.removeMessages(MSG_WRITE_LOG);
                // Pending write triggers are merged into one, and processBatchWrite posts another
                // while the queue is non-empty, so a queued message always has a pass coming.
                handler.sendEmptyMessage(MSG_WRITE_LOG);
            }
            return offered;
        }

        public void flush() {
            if (handler != null) {
                handler.sendEmptyMessage(MSG_FLUSH);
            }
        }

        public void release() {
            if (handler != null) {
                handler.sendEmptyMessage(MSG_RELEASE);
            }
        }

        /**
         * 启动定期刷新任务
         */
        private void startPeriodicFlush() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    long now = System.currentTimeMillis();
                    // Each write flushes the buffer and resets lastFlushTime, so this only runs
                    // after a 3-second quiet spell.
                    if (now - lastFlushTime.get() >= FLUSH_INTERVAL) {
                        forceFlush();
                    }
                    // The task posts itself again every 3 seconds on the writer's own looper, so
                    // periodic flushing runs on the same thread as writes.
                    if (!handlerThread.isInterrupted()) {
                        handler.postDelayed(this, FLUSH_INTERVAL);
                    }
                }
            }, FLUSH_INTERVAL);
        }

        /**
         * 批量处理写入
         * 从队列中批量取出消息一次性写入文件
         */
        private void processBatchWrite() {
            try {
                batchBuffer.setLength(0);
                // Each pass takes at most BATCH_SIZE (50) messages, each stamped with the time the
                // writer thread drains it rather than when writeLog ran, so a longer queue takes
                // several passes.
                int count = 0;
                String message;

                // 批量获取消息
                while (count < BATCH_SIZE && (message = messageQueue.poll()) != null) {
                    // 获取当前时间作为日志前缀
                    String timestamp = formatDate(LOG_RECORD_FORMAT, new Date());
                    // 格式：timestamp : message
                    batchBuffer.append(timestamp).append(" : ").append(message).append('\n');
                    count++;
                }

                // 批量写入文件
                if (batchBuffer.length() > 0) {
                    writeToFile(batchBuffer.toString());
                }

                // 如果队列中还有消息，继续处理
                if (!messageQueue.isEmpty()) {
                    // Posting another pass instead of looping lets other handler messages, such as
                    // flush or release, run between batches.
                    handler.sendEmptyMessage(MSG_WRITE_LOG);
                }
            } catch (Exception e) {
                // Failures are only logged at debug level, and the handler thread keeps running.
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.e(TAG, "Error in batch write", e);
                }
            }
        }

        /**
         * 写入文件
         *
         * @param content 日志内容
         */
        private void writeToFile(String content) {
            synchronized (writerLock) {
                try {
                    ensureValidWriter();
                    if (currentWriter != null) {
                        currentWriter.write(content);
                        // Flushing after each batch puts every batch on disk, so the 8192-char
                        // buffer only gathers text within one write, and the updated lastFlushTime
                        // makes the periodic flush skip.
                        currentWriter.flush();
                        lastFlushTime.set(System.currentTimeMillis());
                    }
                } catch (IOException e) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "Error writing to log file", e);
                    }
                    // 发生错误时关闭当前writer，下次重新打开
                    closeCurrentWriter();
                }
            }
        }

        /**
         * 确保写入器有效并可用
         * 会根据时间切换文件（每小时一个文件）
         * 当前文件超过2MB时重新打开写入器
         */
        private void ensureValidWriter() throws IOException {
            File logFile = getLogFile(context);
            // Rotated names begin with the hourly base name, so a file like base_2.txt still
            // counts as the same hour; when currentLogFile is null, sameHour is false and the ||
            // below never reads it.
            boolean sameHour = currentLogFile != null && currentLogFile.getName()
                    .startsWith(logFile.getName().replace(LOG_FILE_EXTENSION, ""));
            // 检查是否需要切换到新的小时文件，或当前文件是否超过大小限制
            if (!sameHour
                    || currentLogFile.exists() && currentLogFile.length() > MAX_LOG_FILE_SIZE) {
                closeCurrentWriter();
                // Same hour here means the size limit was hit, so the next free indexed file is
                // taken, while a new hour or a first open uses the plain hourly file; append mode
                // keeps lines already in an existing file.
                currentLogFile = sameHour ? getNewRotatedFile(context) : logFile;
                FileWriter fileWriter = new FileWriter(currentLogFile, true);
                currentWriter = new BufferedWriter(fileWriter, BUFFER_SIZE);
            }
        }

        /**
         * 强制刷新缓冲区
         */
        private void forceFlush() {
            synchronized (writerLock) {
                if (currentWriter != null) {
                    try {
                        currentWriter.flush();
                        lastFlushTime.set(System.currentTimeMillis());
                    } catch (IOException e) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.e(TAG, "Error flushing log file", e);
                        }
                    }
                }
            }
        }

        /**
         * 关闭当前写入器
         */
        private void closeCurrentWriter() {
            if (currentWriter != null) {
                try {
                    currentWriter.close();
                } catch (IOException e) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "Error closing writer", e);
                    }
                }
                currentWriter = null;
                // Clearing the file as well makes the next ensureValidWriter treat it as a fresh
                // start and reopen the plain hourly file.
                currentLogFile = null;
            }
        }

        /**
         * 释放所有资源
         */
        private void releaseResources() {
            // 处理剩余消息
            processBatchWrite();
            // 强制刷新
            forceFlush();
            // 关闭writer
            closeCurrentWriter();
            // 停止线程
            if (handlerThread != null) {
                // quitSafely still handles messages already due, such as a write pass posted by
                // the batch above, but drops the pending periodic flush.
                handlerThread.quitSafely();
            }
        }
    }
}
