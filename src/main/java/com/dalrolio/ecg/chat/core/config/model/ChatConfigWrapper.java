/*
 * Builds per-channel sets of allowed message show types from the config's channel-to-list map
 * once, at construction. Show-type checks then become set lookups keyed by the channel type
 * written as a decimal string.
 */
package com.dalrolio.ecg.chat.core.config.model;

import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatConfigWrapper extends ChatConfig {
    protected Map<String, Set<Integer>> mChannelMessageShowTypes = new HashMap<>();

    public ChatConfigWrapper(ChatConfig configInfo) {
        super(configInfo);
        init();
    }

    private void init() {
        // If the inherited map is null, the lookup map stays empty and every non-alliance check
        // returns false.
        if (null == channelMessageShowTypes) {
            return;
        }
        for (Map.Entry<String, List<Integer>> entry : channelMessageShowTypes.entrySet()) {
            String key = entry.getKey();
            List<Integer> showTypes = entry.getValue();
            if (null == key || null == showTypes) {
                continue;
            }
            // Entries with a null key or list were skipped above, and null elements are dropped
            // here; duplicates collapse in the set, so "3" -> [1, null, 1] becomes "3" -> {1}.
            Set<Integer> showTypeSet = new HashSet<>(showTypes.size());
            for (Integer showType : showTypes) {
                if (null != showType) {
                    showTypeSet.add(showType);
                }
            }
            mChannelMessageShowTypes.put(key, showTypeSet);
        }
    }

    @Override
    public boolean isMessageShowTypes(int channelType, int showType) {
        // Alliance notify show types are decided by MessageShowType, not by the channel config
        if (MessageShowType.ALLIANCE_SCHEDULE == showType || MessageShowType.ALLIANCE_VOTE == showType) {
            return MessageShowType.isAllianceNotifyDisplayEnable(showType);
        }
        // The channel type is turned into its decimal string to match the config keys. For
        // example, channel 3 with show type 1 looks up "3" and returns true only if that set
        // contains 1; an unknown channel gives false.
        return mChannelMessageShowTypes != null && mChannelMessageShowTypes.containsKey(channelType + "") && mChannelMessageShowTypes.get(channelType + "") != null && mChannelMessageShowTypes.get(channelType + "").contains(showType);
    }
}
