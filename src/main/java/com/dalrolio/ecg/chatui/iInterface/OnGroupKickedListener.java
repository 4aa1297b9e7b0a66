/*
 * Parameterless notification that carries no identifier of the group concerned.
 */
package com.dalrolio.ecg.chatui.iInterface;

/**
 * 群组状态回调
 */
public interface OnGroupKickedListener {

    void onGroupKicked();
}
