/*
 * Extends the base user record (app id and user id, passed to the superclass constructor) with the
 * other user's id, the relation flags toward that user and a list of tags, mapped by Gson as
 * targetUserId, relation and tags.
 */
package com.dalrolio.ecg.chat.model.user;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserRelationInfo extends BaseUserInfo {

    @SerializedName("targetUserId")
    private String userRelationId;

    @SerializedName("relation")
    private UserRelation userRelation;

    // Tags
    @SerializedName("tags")
    private List<String> userTags;

    /**
     * The shorter constructors delegate to the five-argument one and leave relation and tags null,
     * so getUserRelation and getUserTags can return null.
     */
    public UserRelationInfo(String appId, String userId, String userRelationId) {
        this(appId, userId, userRelationId, null, null);
    }

    public UserRelationInfo(String appId, String userId, String userRelationId, UserRelation userRelation) {
        this(appId, userId, userRelationId, userRelation, null);
    }

    /**
     * The tags list is stored as given rather than copied, so later changes to the caller's list
     * are visible here.
     */
    public UserRelationInfo(String appId, String userId, String userRelationId, UserRelation userRelation, List<String> userTags) {
        super(appId, userId);
        this.userRelationId = userRelationId;
        this.userRelation = userRelation;
        this.userTags = userTags;
    }

    public String getUserRelationId() {
        return userRelationId;
    }

    public void setUserRelationId(String userRelationId) {
        this.userRelationId = userRelationId;
    }

    public UserRelation getUserRelation() {
        return userRelation;
    }

    public void setUserRelation(UserRelation userRelation) {
        this.userRelation = userRelation;
    }

    public List<String> getUserTags() {
        return userTags;
    }

    public void setUserTags(List<String> userTags) {
        this.userTags = userTags;
    }
}
