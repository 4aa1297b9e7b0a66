/*
 * Labels where an update to a message's like data came from.
 */
package com.dalrolio.ecg.chat.core.model.extra;

/**
 * 点赞信息更新来源
 */
public enum MessageLikeUpdateSource {
    HTTP_RESPONSE,
    PUSH,
    BATCH,
    OPTIMISTIC,
    ROLLBACK
}
