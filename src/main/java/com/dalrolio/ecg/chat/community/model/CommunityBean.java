/*
 * Serializable model of a community: the owning app id, the creator's user id, a status and a map
 * of permission flags keyed by name. The permission checks read that map and also require normal
 * status, so a community with status 1 (deleted) never reports send rights. copyModel returns a
 * copy whose permission map is a new HashMap, so changes to the copy's map do not reach the
 * original.
 */
package com.dalrolio.ecg.chat.community.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CommunityBean implements Serializable {

    /**
     * 正常
     */
    public static final int COMMUNITY_STATUS_NORMAL = 0;
    /**
     * 废弃
     */
    public static final int COMMUNITY_STATUS_DELETE = 1;

    /***具备发帖权限**/
    public static final int SEND_STATUS_ABLE = 1;
    /**不拥有发帖权限**/
    public static final int SEND_STATUS_UNABLE = 0;

    //权限配置key
    public static final String PERMISSION_KEY_SEND_STATUS = "sendPostStatus";
    /**
     * Map key for the vote permission, read by hasSendVotePermission in the same way as the post
     * key.
     */
    public static final String PERMISSION_KEY_SEND_VOTE_STATUS = "sendVoteStatus";


    /**
     * 社区所属游戏
     */
    private String appId;
    /**
     * 不同应用，创建社区的人，对应应用中玩家的uid
     */
    private String userId;
    /**
     * 社区的权限
     */
    private Map<String , Integer> permissions;
    /**
     * 状态
     */
    private int status = COMMUNITY_STATUS_NORMAL;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Map<String, Integer> getPermissions() {
        return permissions;
    }

    public void setPermissions(Map<String, Integer> permissions) {
        this.permissions = permissions;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Strings are shared and the map is copied one level deep; its Integer values cannot change,
     * so sharing them is harmless. A null map stays null in the copy.
     */
    public CommunityBean copyModel(){
        CommunityBean copyModel = new CommunityBean();
        copyModel.appId = this.appId;
        copyModel.userId = this.userId;
        if (null != this.permissions){
            copyModel.permissions = new HashMap<>(this.permissions);
        }
        copyModel.status = this.status;
        return copyModel;
    }

    /**
     * True only for status 0 with a non-null map whose "sendPostStatus" entry is 1. The null check
     * before the comparison stops the Integer from being unboxed when it is null. For example,
     * {"sendPostStatus":1} with status 1 gives false, and a missing key or a value of 0 also gives
     * false.
     */
    public boolean hasSendPostPermission() {
        return status == CommunityBean.COMMUNITY_STATUS_NORMAL
                && permissions!=null
                && permissions.get(CommunityBean.PERMISSION_KEY_SEND_STATUS)!=null
                && permissions.get(CommunityBean.PERMISSION_KEY_SEND_STATUS)==CommunityBean.SEND_STATUS_ABLE;
    }

    /**
     * Same rule as the post check, keyed by "sendVoteStatus"; both checks evaluate status
     * independently.
     */
    public boolean hasSendVotePermission() {
        return status == CommunityBean.COMMUNITY_STATUS_NORMAL
                && permissions != null
                && permissions.get(CommunityBean.PERMISSION_KEY_SEND_VOTE_STATUS)!=null
                && permissions.get(CommunityBean.PERMISSION_KEY_SEND_VOTE_STATUS)==CommunityBean.SEND_STATUS_ABLE;
    }

    /**
     * True when either flag allows sending; a deleted community fails both checks and so fails
     * this one too.
     */
    public boolean hasSendPermission() {
        return hasSendPostPermission() || hasSendVotePermission();
    }
}
