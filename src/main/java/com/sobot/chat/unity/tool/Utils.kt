package com.sobot.chat.unity.tool

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import com.sobot.chat.gson.Gson
import com.sobot.chat.gson.reflect.TypeToken
import java.util.concurrent.atomic.AtomicInteger

val gson by lazy { Gson() }

val handler by lazy {
  Handler(
    Looper.getMainLooper()
  )
}

fun <R> runUi(block: () -> R) = runUi(0, block)

/**
 * Even with delayMillis of 0 the block runs in a later main-looper message, so handlers chained on the
 * returned Result in the same main-thread call are in place first.
 */
fun <R> runUi(delayMillis: Long, block: () -> R) = Result<R>().apply {
  handler.postDelayed({
    runCatching {
      successCall(block())
    }.onFailure {
      Log.e("ZCSobotWrapper", "runUi", it)
      exceptionCall(it)
    }
  }, delayMillis)
}

fun <T, V> String.strToMap(): Map<T, V> {
  // Malformed JSON gives an empty map instead of throwing.
  return runCatching {
    gson.fromJson<Map<T, V>>(this, object : TypeToken<Map<T, V>>() {}.type)
  }.getOrElse { emptyMap() }
}

fun generateViewId(): Int {
  return View.generateViewId()
}

var sNextGeneratedId: AtomicInteger? = null
