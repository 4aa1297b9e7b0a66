/*
 * A lucky-card message row whose layout type is the receive or send card, chosen by isLeft. The
 * card's status and expiry are read from the message's app extra on every call, so they follow any
 * change to that extra.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;

public class LuckyCardMessageItem extends MessageItem {
    public LuckyCardMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return isLeft() ? MessageItem.LUCKY_CARD_RECEIVE_TYPE : MessageItem.LUCKY_CARD_SEND_TYPE;
    }

    /**
     * The card's status from the message's extra; 0 without one.
     */
    public int getStatus() {
        MessageInfoExtra extra = message != null ? message.getAppExtra() : null;
        return extra != null ? extra.getStatus() : 0;
    }

    /**
     * True once the card's end second, in game-server time, has come.
     */
    public boolean isExpired() {
        MessageInfoExtra extra = message != null ? message.getAppExtra() : null;
        // A missing extra or missing end-time info counts as never expired.
        if (extra == null || extra.getEndTimeInfo() == null) {
            return false;
        }
        // Compares in whole seconds: server time of 5999 ms gives 5, so an end time of 5 is
        // already expired and 6 is not.
        return extra.getEndTimeInfo().getEndTime() <= TimeManager.getInstance().getCurrentGameServerTimeMS() / 1000L;
    }
}
