package com.sobot.chat.unity

/**
 * The game's customer-service wrapper: keeps the settings that UnityInformation hands it for the
 * chat it opens.
 */
class ZCSobotWrapper private constructor() {

  companion object {
    val instance: ZCSobotWrapper by lazy { ZCSobotWrapper() }
  }

  var scopeTime: Long = 0
    private set

  var localNightMode: Int = 0
    private set

  /** Switch id to its state. */
  val switchMarkStatus = mutableMapOf<Int, Boolean>()

  fun setScope_time(time: Long) {
    scopeTime = time
  }

  fun setLocalNightMode(mode: Int) {
    localNightMode = mode
  }

  fun setSwitchMarkStatus(key: Int, status: Boolean) {
    switchMarkStatus[key] = status
  }
}
