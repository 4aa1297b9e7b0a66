/*
 * Holds one Gson-exposed integer flag from a chat payload's extra data. Equality and hashing use
 * only that flag, so two instances compare and hash alike exactly when their flags match.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.Expose;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ChatSDKInfo {
    private static final String TAG = "ChatSDKInfo";
    @Expose
    private int doNotSecurityCheck;//为0则内容需要过安全，为1则内容不需要过安全检查

    public int getDoNotSecurityCheck() {
        return doNotSecurityCheck;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChatSDKInfo)) return false;

        ChatSDKInfo that = (ChatSDKInfo) o;

        return new EqualsBuilder()
            .append(doNotSecurityCheck, that.doNotSecurityCheck)
            .isEquals();
    }

    @Override
    public int hashCode() {
        // Starting at 17 with multiplier 37, the hash is 17*37 plus the flag: 629 for 0 and 630
        // for 1.
        return new HashCodeBuilder(17, 37)
            .append(doNotSecurityCheck)
            .toHashCode();
    }
}
