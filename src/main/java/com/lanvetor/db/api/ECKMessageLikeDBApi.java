/*
 * Declares storage operations for message like records keyed by a message's server id: single and
 * batch upsert and lookup, plus delete.
 */
package com.lanvetor.db.api;

import com.dalrolio.ecg.chat.core.model.MessageLikeEntity;

import java.util.List;

public interface ECKMessageLikeDBApi {
    void upsertAll(List<MessageLikeEntity> entities);

    List<MessageLikeEntity> queryByServerUUids(List<String> messageServerIds);

    void upsert(MessageLikeEntity entity);

    MessageLikeEntity queryByServerUUid(String messageServerId);

    void deleteByServerUUid(String messageServerId);
}
