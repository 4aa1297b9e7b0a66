package com.sobot.chat.api.enumtype;

/**
 * Stand-in for the customer-service SDK's choice of who gets a message sent on its own when a
 * chat opens (the SDK is not here).
 */
public enum SobotAutoSendMsgMode {
    Default, SendToRobot, SendToOperator, SendToAll
}
