/*
 * Single-method callback that delivers a bare value, without an EPResult wrapper.
 */
package com.dalrolio.sdk.unified;

public interface EPSimpleCallback<T> {
    void onComplete(T result);
}
