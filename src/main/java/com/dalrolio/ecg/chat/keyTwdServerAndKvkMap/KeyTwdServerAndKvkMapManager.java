/*
 * Holds two string-to-string maps, kvk ids and server merges, in process-wide static fields
 * reached through a lazily created singleton. Setters replace the stored map, and getters return
 * that same reference.
 */
package com.dalrolio.ecg.chat.keyTwdServerAndKvkMap;

import java.util.HashMap;

public class KeyTwdServerAndKvkMapManager {

    private static final String TAG = "KeyTwdServerAbndKvkMapManager";

    /**
     * Null until setKvkIdMap is called, and the same holds for serverMergeMap.
     */
    private static HashMap<String, String> kvkIdMap;

    private static HashMap<String, String> serverMergeMap;

    public static KeyTwdServerAndKvkMapManager getInstance() {
        return KeyTwdServerAndKvkMapManager.Instance.instance;
    }

    private KeyTwdServerAndKvkMapManager() {
    }

    public HashMap<String, String> getKvkIdMap() {
        return kvkIdMap;
    }

    public void setKvkIdMap(HashMap<String, String> kvkIdMap) {
        KeyTwdServerAndKvkMapManager.kvkIdMap = kvkIdMap;
    }

    public HashMap<String, String> getServerMergeMap() {
        return serverMergeMap;
    }

    public void setServerMergeMap(HashMap<String, String> serverMergeMap) {
        KeyTwdServerAndKvkMapManager.serverMergeMap = serverMergeMap;
    }

    /**
     * Holder class: the JVM creates the instance once, on the first getInstance call.
     */
    private static class Instance {
        public static final KeyTwdServerAndKvkMapManager instance = new KeyTwdServerAndKvkMapManager();
    }
}
