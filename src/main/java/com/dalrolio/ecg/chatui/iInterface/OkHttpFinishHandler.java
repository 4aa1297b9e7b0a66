/*
 * Callback receiving a finished request's result map and any exception.
 */
package com.dalrolio.ecg.chatui.iInterface;

import java.util.Map;

public interface OkHttpFinishHandler {
	public void requestFinish(Map<String, Object> returnData, Exception e);
}
