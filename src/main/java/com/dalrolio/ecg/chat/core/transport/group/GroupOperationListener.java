/*
 * Callback that a group operation calls when it finishes, passing an error message string.
 */
package com.dalrolio.ecg.chat.core.transport.group;

public interface GroupOperationListener {
    void onFinish(String errorMessage);
}
