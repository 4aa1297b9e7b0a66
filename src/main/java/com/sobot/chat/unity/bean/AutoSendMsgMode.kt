package com.sobot.chat.unity.bean

import com.sobot.chat.api.enumtype.SobotAutoSendMsgMode

/**
 * Who gets a message sent on its own when a chat opens, as the game names it.
 */
enum class AutoSendMsgMode(val sobotAutoSendMsgMode: SobotAutoSendMsgMode) {
    Default(SobotAutoSendMsgMode.Default),
    SendToRobot(SobotAutoSendMsgMode.SendToRobot),
    SendToOperator(SobotAutoSendMsgMode.SendToOperator),
    SendToAll(SobotAutoSendMsgMode.SendToAll)
}
