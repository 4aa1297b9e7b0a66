/*
 * Single-method interface whose implementers receive a function name and argument string,
 * returning nothing.
 */
package com.dalrolio.chat.common.unity;

public interface UnityFunCall {
    void callVoidFun(String funName, String args);
}
