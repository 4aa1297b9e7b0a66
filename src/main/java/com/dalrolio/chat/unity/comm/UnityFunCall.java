/*
 * Calls into the game by function name, with an optional string argument, returning either nothing
 * or a string.
 */
package com.dalrolio.chat.unity.comm;

/**
 * 游戏实现的回调代理（AndroidJavaProxy），类名须与游戏侧一致
 */
public interface UnityFunCall {
    void callVoidFun(String function);

    void callVoidFun(String function, String param);

    String callStringFun(String function);

    String callStringFun(String function, String param);
}
