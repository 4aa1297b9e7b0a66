/*
 * Mutable cache of five user fields, stored as strings with null meaning absent. It has no locking
 * of its own, and EClientHeaderStore touches it only while holding its lock.
 */
package com.dalrolio.chat.http.header;

public final class EClientUserContext {
    private String serverId;
    private String accountId;
    private String roleId;
    private String seasonId;
    private String accountLevel;

    /**
     * A negative serverId becomes null, while 0 is kept; a lordLevel of 0 or less becomes null.
     * userId fills both account and role. For example, apply(-1, "u7", null, 3) gives server null,
     * account and role "u7", season null and level "3".
     */
    public void apply(int serverId, String userId, String seasonId, int lordLevel) {
        this.serverId = serverId >= 0 ? String.valueOf(serverId) : null;
        this.accountId = emptyToNull(userId);
        this.roleId = emptyToNull(userId);
        this.seasonId = emptyToNull(seasonId);
        this.accountLevel = lordLevel > 0 ? String.valueOf(lordLevel) : null;
    }

    public void setRoleId(String roleId) {
        this.roleId = emptyToNull(roleId);
    }

    public void setAccountLevel(String accountLevel) {
        this.accountLevel = emptyToNull(accountLevel);
    }

    public void clear() {
        serverId = null;
        accountId = null;
        roleId = null;
        seasonId = null;
        accountLevel = null;
    }

    public String getServerId() {
        return serverId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public String getAccountLevel() {
        return accountLevel;
    }

    private static String emptyToNull(String value) {
        return value == null || value.length() == 0 ? null : value;
    }
}
