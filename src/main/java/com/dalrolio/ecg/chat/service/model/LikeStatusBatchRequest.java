/*
 * Request body listing the server UUIDs whose like state is wanted for one user. The constructor
 * stores both values as given, and the class has no accessors.
 */
package com.dalrolio.ecg.chat.service.model;

import java.util.List;

/**
 * 批量查询点赞状态请求
 */
public class LikeStatusBatchRequest {

    private List<String> serverUuids;
    private String userId;

    public LikeStatusBatchRequest(List<String> serverUuids, String userId) {
        this.serverUuids = serverUuids;
        this.userId = userId;
    }
}
