/*
 * Single-method callback that delivers a string-keyed map of values to its implementer.
 */
package com.dalrolio.ecg.chatui.iInterface;

import java.util.Map;

public interface MessageSendHandler {
    public void callback(Map<String, Object> paramMap);
}
