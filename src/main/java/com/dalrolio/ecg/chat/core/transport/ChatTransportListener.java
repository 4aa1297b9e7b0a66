/*
 * Callback that receives one typed result from a transport operation.
 */
package com.dalrolio.ecg.chat.core.transport;

public interface ChatTransportListener<T> {

    void onTransportResult(T result);

}
