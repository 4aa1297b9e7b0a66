/*
 * Single-method callback that hands back a string-keyed map together with an Exception argument.
 */
package com.dalrolio.ecg.chatui.iInterface;

import java.util.Map;

public interface HttpResponseHandler {
    public void onRespnse(Map<String, Object> paramMap, Exception exception);
}
