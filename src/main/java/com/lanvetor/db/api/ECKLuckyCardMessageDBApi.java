/*
 * Declares the chat database's lucky-card operations: cards are read all at once or by id, the ids
 * of cards still open are listed, a card is added from a message in a channel, written back, and
 * deleted either by its id or by the card itself.
 */
package com.lanvetor.db.api;

import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.LuckyCardInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;

import java.util.List;

/**
 * 幸运卡消息操作相关接口
 */
public interface ECKLuckyCardMessageDBApi {

    public List<LuckyCardInfo> getAllLuckyCardMsg();

    /**
     * Ids of the cards whose status is not final yet.
     */
    public List<String> getAllNotFinishedLuckyCardInfosIds();

    public LuckyCardInfo queryLuckCardInfo(String luckyCardId);

    /**
     * 向LuckyCard表中插入消息
     */
    public boolean insertLuckyCard(ChannelInfo channelInfo, MessageInfo msg);

    public LuckyCardInfo getLuckCardInfo(String luckyCardId);

    public void updateOrLuckyCardInfo(LuckyCardInfo info);

    public void deleteLuckyCardInfo(String luckyCardId);

    public void deleteLuckyCardInfo(LuckyCardInfo info);
}
