/*
 * Holds four permission flags for send, invite, kick and rename as PermissionType int codes, each
 * marked with @Expose for Gson. Send and invite start at YES (1), and the class has getters but no
 * setters.
 */
package com.dalrolio.ecg.chat.core.model;

import com.google.gson.annotations.Expose;

public class PermissionInfo {
    @Expose
    private int sendStatus = PermissionType.YES.value();
    @Expose
    private int inviteStatus = PermissionType.YES.value();
    /**
     * Kick has no initializer, so it starts at 0, the code of PermissionType.NO, and rename does
     * the same.
     */
    @Expose
    private int kickStatus;
    @Expose
    private int renameStatus;

    public PermissionInfo() {
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public int getInviteStatus() {
        return inviteStatus;
    }

    public int getKickStatus() {
        return kickStatus;
    }

    public int getRenameStatus() {
        return renameStatus;
    }

    @Override
    public String toString() {
        return "PermissionInfo{" +
                "sendStatus=" + sendStatus +
                ", inviteStatus=" + inviteStatus +
                ", kickStatus=" + kickStatus +
                ", renameStatus=" + renameStatus +
                '}';
    }
}
