package com.dalrolio.ecg.chat.service.api;

import com.dalrolio.ecg.chat.service.model.BatchHistoryMsgRequestParam;
import com.dalrolio.ecg.chat.service.model.HistoryParam;

import io.reactivex.Single;

public interface ChatHistoryApi {

    Single<Boolean> queryHistoryMessage(HistoryParam args);

    /**
     * lastTime is passed as a string here, while the service layer sends last_time as a long.
     */
    Single<Boolean> queryHistoryMessage(HistoryParam args, String lastTime);

    Single<Boolean> batchQueryHistoryMessage(BatchHistoryMsgRequestParam args, String lastTime);

    /**
     * Pulls the messages sent to the user while offline (user_offline_messages_get).
     */
    Single<Boolean> requestOfflineKickMessage();
}
