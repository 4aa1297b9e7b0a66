/*
 * Holds one page of recipient data: a cap on how many recipients may be chosen, two identifying
 * strings, and a per-user limit record keyed by string. The map instance is created once and never
 * replaced; the setter refills it and the getter hands out the live object, so edits made through
 * either one change this page's state.
 */
package com.dalrolio.ecg.chat.model.user;

import java.util.HashMap;
import java.util.Map;

public class RecipientPageInfo {

    private final Map<String, RecipientLimitInfo> recipientLimitInfoMap = new HashMap<>();
    private int maxRecipientsCountLimit;
    private String uniqueueMark;
    private String dropId;

    public RecipientPageInfo(int maxRecipientsCountLimit, String uniqueueMark, String dropId) {
        this.maxRecipientsCountLimit = maxRecipientsCountLimit;
        this.uniqueueMark = uniqueueMark;
        this.dropId = dropId;
    }

    public Map<String, RecipientLimitInfo> getRecipientLimitInfoMap() {
        return recipientLimitInfoMap;
    }

    /**
     * Clears the owned map, then copies the entries in, so later changes to the caller's map do
     * not show here. The argument must not be null, since putAll rejects null.
     */
    public void setRecipientLimitInfoMap(Map<String, RecipientLimitInfo> recipientLimitInfoMap) {
        this.recipientLimitInfoMap.clear();
        this.recipientLimitInfoMap.putAll(recipientLimitInfoMap);
    }

    public int getMaxRecipientsCountLimit() {
        return this.maxRecipientsCountLimit;
    }

    public void setMaxRecipientsCountLimit(int maxRecipientsCountLimit) {
        this.maxRecipientsCountLimit = maxRecipientsCountLimit;
    }

    public String getUniqueueMark() {
        return this.uniqueueMark;
    }

    public void setUniqueueMark(String uniqueueMark) {
        this.uniqueueMark = uniqueueMark;
    }

    public String getDropId() {
        return this.dropId;
    }

    public void setDropId(String dropId) {
        this.dropId = dropId;
    }

    public static class RecipientLimitInfo {
        // user id
        private String userId;

        // limit type: 0 for no limit
        private int limitType;

        // limit tip
        private String limitTip;

        public RecipientLimitInfo(String userId, int limitType, String limitTip) {
            this.userId = userId;
            this.limitType = limitType;
            this.limitTip = limitTip;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public int getLimitType() {
            return limitType;
        }

        public void setLimitType(int limitType) {
            this.limitType = limitType;
        }

        public String getLimitTip() {
            return this.limitTip;
        }

        public void setLimitTip(String limitTip) {
            this.limitTip = limitTip;
        }

        /**
         * Only a positive type counts as limited: 0 means no limit, and a negative value such as
         * -1 also returns false.
         */
        public boolean isLimited() {
            return limitType > 0;
        }
    }
}
