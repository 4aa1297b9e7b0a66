/*
 * Parameterless callback, so any fetched group data must be read elsewhere.
 */
package com.dalrolio.ecg.chatui.iInterface;

/**
 * 获取群组完成回调
 */
public interface OnGroupGetListener {

    void onFinish();
}
