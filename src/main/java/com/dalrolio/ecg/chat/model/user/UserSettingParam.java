package com.dalrolio.ecg.chat.model.user;

/**
 * Body of user_setting_set: one pin or mute of a channel, in the shape the user_setting_get maps
 * hold (operation 1 sets it, 0 clears it).
 */
public class UserSettingParam extends BaseUserInfo {
    public static final String TOP_CHANNEL = "topChannel";
    public static final String NO_DISTURB = "noDisturb";

    private String type;
    private int channelType;
    private String channelId;
    private int operation;
    private long time;

    public UserSettingParam(String appId, String userId, String type, int channelType, String channelId, int operation, long time) {
        super(appId, userId);
        this.type = type;
        this.channelType = channelType;
        this.channelId = channelId;
        this.operation = operation;
        this.time = time;
    }
}
