/*
 * Sends debug, info, warning and error messages to android.util.Log under the single tag "elex",
 * folding any other tag into a "[tag] " prefix on the message. Debug and info output depends on
 * the static isDebug flag, which init turns on. Warnings and errors are written regardless of that
 * flag. Every level passes through log to printConsole, which splits long debug messages into
 * chunks.
 */
package com.dalrolio.sdk.unified.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {
    /**
     * Output mode chosen in init, with an integer code for each mode.
     */
    public enum LogMode {
        PRINT_CONSOLE(0),
        PRINT_FILE(1),
        PRINT_BOTH(2);
        public final int value;

        LogMode(int val) {
            this.value = val;
        }
    }

    private static final String TAG = "elex";
    private static LogMode PRINT_TYPE = LogMode.PRINT_CONSOLE;
    /**
     * Gates only d and i; w and e always write.
     */
    private static boolean isDebug = false;

    /**
     * Stores the mode and turns debug output on, so d and i print only after this or
     * setDebug(true).
     */
    public static void init(Context context, LogMode mode) {
        PRINT_TYPE = mode;
        setDebug(true);
    }

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    /**
     * For example, d("Net", "ok") logs "[Net] ok" under "elex"; a null tag also differs from TAG
     * and becomes "[null] ".
     */
    public static void d(String tag, String msg) {
        if (isDebug) {
            if (!TextUtils.equals(tag, TAG)) {
                msg = "[" + tag + "] " + msg;
                tag = TAG;
            }
            log('D', tag, msg);
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            if (!TextUtils.equals(tag, TAG)) {
                msg = "[" + tag + "] " + msg;
                tag = TAG;
            }
            log('I', tag, msg);
        }
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        w(tag, msg, null);
    }

    /**
     * The tag argument becomes the message text and the default tag is used, so w("oops", ex) logs
     * "oops" plus the stack trace under "elex".
     */
    public static void w(String tag, Throwable tr) {
        w(TAG, tag, tr);
    }

    /**
     * Log.getStackTraceString returns "" for a null throwable, so calls without one end the
     * message with a bare newline.
     */
    public static void w(String tag, String msg, Throwable tr) {
        msg = msg + "\n" + Log.getStackTraceString(tr);
        if (!TextUtils.equals(tag, TAG)) {
            msg = "[" + tag + "] " + msg;
            tag = TAG;
        }
        log('W', tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    /**
     * Same folding as the warning overload: the string becomes the message under the default tag.
     */
    public static void e(String tag, Throwable tr) {
        e(TAG, tag, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        msg = msg + "\n" + Log.getStackTraceString(tr);
        if (!TextUtils.equals(tag, TAG)) {
            msg = "[" + tag + "] " + msg;
            tag = TAG;
        }
        log('E', tag, msg);
    }

    public static void printException(String label, Throwable tr) {
        String msg = label + "\n" + Log.getStackTraceString(tr);
    }

    /**
     * Every LogMode value reaches printConsole, so the mode does not change where output goes.
     */
    private static void log(char level, String tag, String msg) {
        switch (PRINT_TYPE) {
            case PRINT_CONSOLE:
            case PRINT_FILE:
            case PRINT_BOTH:
                printConsole(level, tag, msg);
                break;
        }
    }

    private static String formatMessage(char level, String tag, String msg) {
        return String.format("%s [%s] [%s]: %s\n",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
                        Locale.getDefault()).format(new Date()), level, tag, msg);
    }

    /**
     * 'V' logs at verbose level and then, by falling through, again at info level; any other
     * unknown level logs at verbose level.
     */
    private static void printConsole(char level, String tag, String msg) {
        switch (level) {
            case 'V':
                Log.v(tag, msg);
                // falls through to 'I'
            case 'I':
                Log.i(tag, msg);
                break;
            case 'D':
                if (msg.length() > 4000) {
                    // split long debug messages into 4000-char chunks
                    int length = msg.length();
                    // For a 9000-character message the chunks are 0–4000, 4000–8000 and the tail
                    // 8000–9000.
                    for (int start = 0; start < length; start += 4000) {
                        int max = start + 4000;
                        if (max < length) {
                            Log.d(tag, msg.substring(start, max));
                        } else {
                            Log.d(tag, msg.substring(start));
                        }
                    }
                } else {
                    Log.d(tag, msg);
                }
                break;
            case 'W':
                Log.w(tag, msg);
                break;
            case 'E':
                Log.e(tag, msg);
                break;
            default:
                Log.v(tag, msg);
                break;
        }
    }

    /**
     * Index 0 of the new exception's stack is this method itself, so offset picks how many frames
     * up to report, formatted as "[SDK: file | line | method] ".
     */
    private static String getFileLineMethod(int offset) {
        StackTraceElement traceElement = ((new Exception()).getStackTrace())[offset];
        StringBuilder toStringBuffer = new StringBuilder("[SDK: ")
                .append(traceElement.getFileName())
                .append(" | ")
                .append(traceElement.getLineNumber())
                .append(" | ")
                .append(traceElement.getMethodName())
                .append("] ");
        return toStringBuffer.toString();
    }
}
