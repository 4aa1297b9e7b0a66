package com.dalrolio.ecg.chat.game.api;

import com.dalrolio.chat.unity.comm.UnityFunCall;

/**
 * 与各个游戏的简单交互接口
 */
public interface ChatGameApi {

    /**
     * 初始化调用函数
     */
    void initUnityFun(UnityFunCall unityFunCall);

}
