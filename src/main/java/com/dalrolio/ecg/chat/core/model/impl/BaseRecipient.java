/*
 * Wraps a recipient object of type T behind IRecipient. Three nested variants exist: a plain name
 * string, a friend and a group. The friend and group variants tolerate a null wrapped object,
 * returning null for the id and name.
 */
package com.dalrolio.ecg.chat.core.model.impl;

import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.IRecipient;

public abstract class BaseRecipient<T> implements IRecipient {
    protected T recipient;

    public BaseRecipient(T recipient) {
        this.recipient = recipient;
    }


    public T getRecipient() {
        return recipient;
    }

    /**
     * Carries only a name. Its recipient id is always null.
     */
    public static class Recipient extends BaseRecipient<String> {

        public Recipient(String recipient) {
            super(recipient);
        }

        @Override
        public String getRecipientId() {
            return null;
        }

        @Override
        public String getName() {
            return recipient;
        }
    }

    public static class SingleRecipient extends BaseRecipient<IFriend> {

        public SingleRecipient(IFriend recipient) {
            super(recipient);
        }

        @Override
        public String getRecipientId() {
            return recipient == null ? null : recipient.getFriendId();
        }

        @Override
        public String getName() {
            return recipient == null ? null : recipient.getName();
        }


        public String getAllianceName() {
            // Returns "" instead of null when no friend is wrapped, unlike the id and name
            // getters.
            return recipient == null ? "" : recipient.getAllianceName();
        }
    }

    public static class GroupRecipient extends BaseRecipient<IGroup> {

        public GroupRecipient(IGroup recipient) {
            super(recipient);
        }

        @Override
        public String getRecipientId() {
            return recipient == null ? null : recipient.getChannelId();
        }

        @Override
        public String getName() {
            return recipient == null ? null : recipient.getName();
        }
    }
}
