package com.dalrolio.ecg.chat.model.channel;

/**
 * A built-in channel as a share or friend entry shows it: title key, type and icon.
 */
public class DefaultChannelInfo {
    public final String titleKey;
    public final ChannelType type;
    public final int resId;

    public DefaultChannelInfo(String titleKey, ChannelType type, int resId) {
        this.titleKey = titleKey;
        this.type = type;
        this.resId = resId;
    }
}
