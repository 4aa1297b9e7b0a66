/*
 * Extends ConfigInfo by turning the per-channel message-type lists into hash sets once, at
 * construction, so isMessageShowTypes becomes a set lookup instead of a list scan. ConfigManager
 * stores every parsed config as this type. Changes made to the underlying lists after construction
 * are not reflected.
 */
package com.dalrolio.ecg.chat.core.config.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigWrapper extends ConfigInfo{
    protected Map<String, Set<Integer>> mChannelMessageShowTypes = new HashMap<>();
    public ConfigWrapper(ConfigInfo info){
        super(info);
        ConfigWrapper.this.init();
    }

    /**
     * Skips null keys, null lists and null elements. For example, {"1":[2,null,5]} becomes
     * "1"→{2,5}.
     */
    private void init(){
        if(channelMessageShowTypes == null){
            return;
        }
        for(Map.Entry<String, List<Integer>> entry : channelMessageShowTypes.entrySet()){
            String keyStr = entry.getKey();
            List<Integer> valueList = entry.getValue();
            if (keyStr == null || valueList == null) {
                continue;
            }
            Set<Integer> set = new HashSet<>(valueList.size());
            for (Integer t : valueList) {
                if (t != null) {
                    set.add(t);
                }
            }
            mChannelMessageShowTypes.put(keyStr, set);
        }
    }

    /**
     * Uses the same decimal-string key as the base class. An unknown channel gives false.
     */
    @Override
    public boolean isMessageShowTypes(int type, int messageType) {
        if (mChannelMessageShowTypes != null && mChannelMessageShowTypes.containsKey("" + type)) {
            Set<Integer> messageTypes = mChannelMessageShowTypes.get("" + type);
            if (messageTypes != null && messageTypes.contains(messageType)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

}
