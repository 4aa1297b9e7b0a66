/*
 * Holds one outcome delivered through successCall or exceptionCall; a handler added before
 * delivery replaces that setter, and a handler added after delivery runs at once if the stored
 * outcome matches its kind.
 */
package com.sobot.chat.unity.tool

class Result<R> {
  private var v: Any? = ResultEmpty

  private fun isFailure() = v is Failure

  private fun isSuccess() = !isFailure() && v != ResultEmpty

  internal var successCall: (R) -> Unit = { v = it }
  internal var exceptionCall: (Throwable) -> Unit = { v = Failure(it) }

  fun onSuccess(action: (R) -> Unit): Result<R> {
    if (v == ResultEmpty) {
      // v then stays empty, because action receives the value directly.
      successCall = action
    } else if (isSuccess()) {
      action(v as R)
    }
    return this
  }

  fun onFailure(action: (exception: Throwable) -> Unit): Result<R> {
    if (v == ResultEmpty) {
      exceptionCall = action
    } else if (isFailure()) {
      action((v as Failure).exception)
    }
    return this
  }
}
