/*
 * Single-method contract for reporting one event described by a DotParam.
 */
package com.dalrolio.chat.common.dot;

/**
 * 事件上报
 */
public interface DotApi {
    void dot(DotParam param);
}
