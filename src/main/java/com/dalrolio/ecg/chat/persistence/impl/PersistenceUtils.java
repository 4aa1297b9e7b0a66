/*
 * Builds per-channel preference keys as an MD5 hash of identifiers joined by underscores.
 */
package com.dalrolio.ecg.chat.persistence.impl;

import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.ecg.chat.user.UserManager;

public class PersistenceUtils {

    private static final String TAG = "PersistenceUtils";

    public static String genLastHistoryTimeKey(int channelType, String currentChannelId) {
        // For example, user "u1", server id "s2", type 1 and channel "c9" hash the string
        // "u1_s2_1_c9".
        return EncryptHelper.stringMD5(UserManager.getInstance().getCurrentUserId() + "_" + UserManager.getInstance().getCurrentUserServerId() + "_" + channelType + "_" + currentChannelId);
    }

}
