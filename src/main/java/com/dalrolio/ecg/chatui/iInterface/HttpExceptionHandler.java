/*
 * Callback that receives an exception when an HTTP operation finishes.
 */
package com.dalrolio.ecg.chatui.iInterface;

public interface HttpExceptionHandler {
	
	public void finish(Exception e);

}
