package com.dalrolio.ecg.chat.model.user;

/**
 * Body of user_configuration_get / _set: the user's chat configuration.
 */
public class UserConfigurationParams {
    public String appId;
    public String userId;
    public Configurations configurations;

    public UserConfigurationParams(String appId, String userId, Configurations configurations) {
        this.appId = appId;
        this.userId = userId;
        this.configurations = configurations;
    }

    public static class Configurations {
        /** "true" when the user refuses group invitations. */
        public String refuseInviteGroup;

        public Configurations(String refuseInviteGroup) {
            this.refuseInviteGroup = refuseInviteGroup;
        }
    }
}
