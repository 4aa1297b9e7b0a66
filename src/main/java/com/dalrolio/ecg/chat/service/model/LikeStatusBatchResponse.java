/*
 * Response body holding like states in a map keyed by string. The map stays null unless set by
 * deserialisation.
 */
package com.dalrolio.ecg.chat.service.model;

import java.util.Map;

/**
 * 批量查询点赞状态响应
 */
public class LikeStatusBatchResponse {

    private Map<String, LikeStatusItem> likes;

    public Map<String, LikeStatusItem> getLikes() {
        return likes;
    }
}
