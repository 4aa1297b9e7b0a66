/*
 * Event carrying one full-screen flag that is set at construction and that a receiver can change
 * later through the setter.
 */
package com.dalrolio.ecg.chat.core.event;

public class SwitchChatSizeEvent {
    private boolean isFullScreen;

    public SwitchChatSizeEvent(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }
}
