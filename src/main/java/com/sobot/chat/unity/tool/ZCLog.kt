/*
 * Gates Android logging behind a debug flag set by setLogEnable and writes every message under one
 * tag. Plain and formatted v, d and i overloads, and the plain w and e overloads, go through log,
 * which splits long text into chunks before switchLog maps the level to a Log call. The Throwable
 * and formatted w and e overloads call Log directly instead. format fills each {...} placeholder
 * with the next argument, expands throwables into stack traces, and appends leftover arguments
 * after a divider.
 */
package com.sobot.chat.unity.tool

import android.text.TextUtils
import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter

data object ZCLog {

  const val TAG = "ZCLog"

  /**
   * Starts false, so every level stays silent until setLogEnable(true) is called.
   */
  private var debug = false

  // Longer messages are printed in chunks of this many characters
  private const val CHUNK_SIZE = 3800

  @JvmStatic
  fun setLogEnable(logEnable: Boolean) {
    // Written regardless of the flag, so the switch itself shows even while logging is off.
    Log.w(TAG, ">> ZCLog::setLogEnable > debug: $logEnable")
    debug = logEnable
  }

  @JvmStatic
  fun v(msg: String?) {
    if (debug) {
      log(Log.VERBOSE, msg)
    }
  }

  @JvmStatic
  fun v(format: String, vararg args: Any) {
    if (debug) {
      log(Log.VERBOSE, format(format, *args))
    }
  }

  @JvmStatic
  fun d(msg: String?) {
    if (debug) {
      log(Log.DEBUG, msg)
    }
  }

  @JvmStatic
  fun d(format: String, vararg args: Any) {
    if (debug) {
      log(Log.DEBUG, format(format, *args))
    }
  }

  @JvmStatic
  fun i(msg: String?) {
    if (debug) {
      log(Log.INFO, msg)
    }
  }

  @JvmStatic
  fun i(format: String, vararg args: Any) {
    if (debug) {
      log(Log.INFO, format(format, *args))
    }
  }

  @JvmStatic
  fun w(msg: String?) {
    if (debug) {
      log(Log.WARN, msg)
    }
  }

  @JvmStatic
  fun w(msg: String, tr: Throwable?) {
    if (debug) {
      Log.w(TAG, msg, tr)
    }
  }

  @JvmStatic
  fun w(format: String, vararg args: Any) {
    if (debug) {
      Log.w(TAG, format(format, *args))
    }
  }

  @JvmStatic
  fun e(msg: String?) {
    if (debug) {
      log(Log.ERROR, msg)
    }
  }

  @JvmStatic
  fun e(msg: String, tr: Throwable) {
    if (debug) {
      Log.e(TAG, msg, tr)
    }
  }

  @JvmStatic
  fun e(format: String, vararg args: Any) {
    if (debug) {
      Log.e(TAG, format(format, *args))
    }
  }

  private fun log(level: Int, msg: String?) {
    // A null message prints nothing.
    msg ?: return
    val length = msg.length
    if (length < CHUNK_SIZE) {
      switchLog(level, msg)
    } else {
      try {
        var i = 0
        while (i < length) {
          // The last chunk takes only the remainder, so a 9000-character message prints chunks of
          // 3800, 3800 and 1400 characters.
          val countOfSub = if (length - i > CHUNK_SIZE) CHUNK_SIZE else length - i
          val subMsg = msg.substring(i, i + countOfSub)
          switchLog(level, subMsg)
          i += CHUNK_SIZE
        }
      } catch (e: Exception) {
        Log.w(TAG, ">> ZCLog::log > print log info failed: $msg", e)
      }
    }
  }

  private fun switchLog(level: Int, msg: String) {
    when (level) {
      Log.VERBOSE -> Log.v(TAG, msg)
      Log.DEBUG -> Log.d(TAG, msg)
      Log.INFO -> Log.i(TAG, msg)
      Log.WARN -> Log.w(TAG, msg)
      Log.ERROR -> Log.e(TAG, msg)
      else -> Unit
    }
  }

  /**
   * 格式字符串, 格式: {xxxx}
   * @param format 字符串
   * @param args 参数列表
   */
  private fun format(format: String, vararg args: Any): String {
    return try {
      // With no arguments the text is returned unchanged, braces included.
      if (TextUtils.isEmpty(format) || args.isEmpty()) {
        return format
      }
      val stringBuilder = StringBuilder(format.length * 2)
      var segmentStart = 0
      var openBrace = 0
      var closeBrace = 0
      var argCount = 0
      var argSizeNotFormat = 0
      for (i in 0 until format.length) {
        val keyword = format[i]
        if (keyword == '{') {
          // Only the latest '{' is kept, so in "{a{b}" the placeholder starts at the second brace
          // and "{a" is copied as text.
          openBrace = i
        } else if (keyword == '}') {
          argCount++
          closeBrace = i
        }

        // argCount is reset after each substitution, so the still-true closeBrace > openBrace does
        // not fire again until the next '}'.
        if (argCount > 0 && closeBrace > openBrace) {
          // For "id={} ok" with argument 7, this appends "id=" and then 7, segmentStart moves past
          // the '}', and the line after the loop adds " ok".
          stringBuilder.append(format, segmentStart, openBrace)
          val arg = args[argSizeNotFormat]
          // A throwable is written as its stack trace on a new line, not through toString.
          if (arg is Throwable) {
            stringBuilder.append('\n').append(getStackTrace(arg))
          } else {
            stringBuilder.append(arg)
          }
          argSizeNotFormat++
          segmentStart = closeBrace + 1
          argCount = 0
        }
      }
      stringBuilder.append(format, segmentStart, format.length)
      // 语法错误
      if (argSizeNotFormat < args.size) {
        stringBuilder.append("\n--------------------------------------------------\n")
        for (c in argSizeNotFormat until args.size) {
          val arg = args[c]
          if (arg is Throwable) {
            stringBuilder.append('\n').append(getStackTrace(arg))
          } else {
            stringBuilder.append(" $<").append(arg).append('>')
          }
        }
      }
      stringBuilder.toString()
    } catch (e: Throwable) {
      // Any exception here, such as more placeholders than arguments, is logged with the raw
      // format and arguments, and the method returns an empty string.
      val msg = StringBuilder(format.length * 2).apply {
        append(">> ZCLog::format > str format failed: ").append(format).append('#')
        for (arg in args) {
          append(arg).append('|')
        }
      }.toString()
      // w prints only while debug is on.
      w(msg, tr = e)
      ""
    }
  }

  private fun getStackTrace(tr: Throwable): String {
    var throwable: Throwable? = tr
    while (throwable != null) {
      throwable = throwable.cause
    }
    val sw = StringWriter()
    val pw = PrintWriter(sw)
    tr.printStackTrace(pw)
    pw.flush()
    return sw.toString()
  }
}
