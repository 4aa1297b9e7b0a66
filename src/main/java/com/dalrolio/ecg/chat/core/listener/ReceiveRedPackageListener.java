/*
 * Red-envelope message callback; ChatMainFragment's implementation posts the display to the main
 * thread.
 */
package com.dalrolio.ecg.chat.core.listener;

import com.dalrolio.ecg.chat.core.model.MessageInfo;

public interface ReceiveRedPackageListener {

    // 收到红包消息回调
    void receiveRedPackageMessage(MessageInfo messageInfo);
}
