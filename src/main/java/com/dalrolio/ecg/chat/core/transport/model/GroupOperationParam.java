/*
 * Gson request body for group channel operations. Each constructor fills only the fields one kind
 * of call needs, so the other fields stay null, or zero for channelType.
 */
package com.dalrolio.ecg.chat.core.transport.model;

import com.dalrolio.ecg.chat.core.model.RuleInfo;
import com.google.gson.annotations.Expose;

import java.util.List;

public class GroupOperationParam {
    @Expose
    private String channelId;
    @Expose
    private int channelType;
    @Expose
    private String name;
    @Expose
    private List<String> userIds;
    @Expose
    private RuleInfo rules;

    public GroupOperationParam(String channelId) {
        this.channelId = channelId;
    }

    /**
     * Delegates with null userIds, so only the id and name are set.
     */
    public GroupOperationParam(String channelId, String name) {
        this(channelId, name, null);
    }

    /**
     * Leaves channelId null. Passing a literal null as the second argument is ambiguous between
     * this overload and the (String, String) one, so such a call needs a cast.
     */
    public GroupOperationParam(String name, List<String> userIds) {
        this(null, name, userIds);
    }

    public GroupOperationParam(String channelId, String name, List<String> userIds) {
        this.channelId = channelId;
        this.name = name;
        this.userIds = userIds;
    }

    /**
     * The only constructor that sets channelType and rules; name and userIds stay null.
     */
    public GroupOperationParam(String channelId, int channelType, RuleInfo rules) {
        this.channelId = channelId;
        this.channelType = channelType;
        this.rules = rules;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }
}
