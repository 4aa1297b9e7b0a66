/*
 * Reports whether client headers are enabled by reading a remote disable switch from the shared
 * config manager. It falls back to enabled when the manager is null or any step throws.
 */
package com.dalrolio.chat.http.header;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.CommonConfigManager;

public final class EClientHeaderGate {
    private EClientHeaderGate() {
    }

    public static boolean isEnabled() {
        try {
            CommonConfigManager config = ChatCommonManager.getInstance().getConfigManager();
            if (config == null) {
                return true;
            }
            return isEnabled(config.isDisable("android_e_client_header_disable"));
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Inverts the switch, so a disable value of true yields false.
     */
    static boolean isEnabled(boolean disableSwitch) {
        return !disableSwitch;
    }
}
