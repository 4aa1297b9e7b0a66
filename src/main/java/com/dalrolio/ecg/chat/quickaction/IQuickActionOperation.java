package com.dalrolio.ecg.chat.quickaction;

import java.util.List;

/**
 * 聊天消息长按弹窗支持操作
 */
public interface IQuickActionOperation {

    /**
     * 支持操作的action
     * @return action list
     */
    List<QuickActionType> getSupportQuickAction();

}
