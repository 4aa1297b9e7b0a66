package com.dalrolio.ecg.chat.service.api;

import com.dalrolio.ecg.chat.service.model.BatchHistoryMsgRequestParam;
import com.dalrolio.ecg.chat.service.model.HistoryParam;

import io.reactivex.Single;

public interface ChatHistoryApi {

    Single<Boolean> queryHistoryMessage(HistoryParam args);

    /**
     * Asks the given domain instead of the default history URL.
     */
    Single<Boolean> queryHistoryMessage(HistoryParam args, String domain);

    Single<Boolean> batchQueryHistoryMessage(BatchHistoryMsgRequestParam args, String domain);

    /**
     * Pulls the messages sent to the user while offline (user_offline_messages_get).
     */
    Single<Boolean> requestOfflineKickMessage();
}
