/*
 * Bundles one game's parsed configuration with its native bridge. The constructor parses the
 * config JSON and registers the UnityFunCall through ChatGameApiImpl. getConfig supplies a default
 * GameConfig when parsing produced none.
 */
package com.dalrolio.ecg.chat.game.model;

import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.ecg.chat.game.api.ChatGameApi;
import com.dalrolio.ecg.chat.game.api.impl.ChatGameApiImpl;

/**
 * 各个游戏独立的上下文信息，包含资源配置、与游戏的交互等
 */
public class GameContext {

    /**
     * 游戏的配置信息
     */
    private GameConfig gameConfig;
    /**
     * 游戏与原生之间的接口
     */
    private ChatGameApi gameApi;

    public GameContext(String config, UnityFunCall unityFunCall) {
        this.gameConfig = GameConfig.fromJson(config);
        this.gameApi = new ChatGameApiImpl();
        this.gameApi.initUnityFun(unityFunCall);
    }

    public GameConfig getConfig() {
        if (this.gameConfig == null) {
            // The default is cached in the field, so later calls return this same instance and any
            // setter changes made on it persist.
            this.gameConfig = new GameConfig();
        }
        return this.gameConfig;
    }
}
