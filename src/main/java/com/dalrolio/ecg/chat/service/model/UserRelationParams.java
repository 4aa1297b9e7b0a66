/*
 * Request payload pairing a user with a list of target user ids, which Gson writes under the JSON
 * key targetUserIds. The two-argument constructor delegates with a null list, so the list stays
 * null until setUserRelationIds is called. Any list passed in is stored as given, not copied.
 */
package com.dalrolio.ecg.chat.service.model;

import com.dalrolio.ecg.chat.model.user.BaseUserInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserRelationParams extends BaseUserInfo {

    @SerializedName("targetUserIds")
    private List<String> userRelationIds;

    public UserRelationParams(String appId, String userId) {
        this(appId, userId, null);
    }

    public UserRelationParams(String appId, String userId, List<String> userRelationIds) {
        super(appId, userId);
        this.userRelationIds = userRelationIds;
    }

    public List<String> getUserRelationIds() {
        return userRelationIds;
    }

    public void setUserRelationIds(List<String> userRelationIds) {
        this.userRelationIds = userRelationIds;
    }
}
