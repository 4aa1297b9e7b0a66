/*
 * Thin pass-through from message-like operations keyed by server UUID to the DBManager singleton.
 * No method catches exceptions, so database failures reach the caller directly.
 */
package com.lanvetor.db.api.impl;

import com.lanvetor.db.DBManager;
import com.lanvetor.db.api.ECKMessageLikeDBApi;
import com.dalrolio.ecg.chat.core.model.MessageLikeEntity;

import java.util.Collections;
import java.util.List;

public class ECKMessageLikeDBApiImpl implements ECKMessageLikeDBApi {
    @Override
    public MessageLikeEntity queryByServerUUid(String serverUUid) {
        return DBManager.getInstance().queryMessageLike(serverUUid);
    }

    @Override
    public List<MessageLikeEntity> queryByServerUUids(List<String> serverUuids) {
        // A null or empty id list returns an immutable empty list without a database call.
        if (serverUuids == null || serverUuids.isEmpty()) {
            return Collections.emptyList();
        }
        return DBManager.getInstance().queryMessageLikes(serverUuids);
    }

    @Override
    public void upsert(MessageLikeEntity entity) {
        DBManager.getInstance().upsertMessageLike(entity);
    }

    /**
     * Passes the whole list in one DBManager call, with no null or empty check here.
     */
    @Override
    public void upsertAll(List<MessageLikeEntity> entities) {
        DBManager.getInstance().upsertMessageLikes(entities);
    }

    @Override
    public void deleteByServerUUid(String serverUUid) {
        DBManager.getInstance().deleteMessageLike(serverUUid);
    }


}
