/*
 * Declares a callback that receives a channel name as a string.
 */
package com.dalrolio.ecg.chat.core;

public interface ApkChannelListener {
    void receiveChannelBack(String channel);
}
