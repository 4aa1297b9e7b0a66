/*
 * Single-method callback through which SDK operations deliver an EPResult.
 */
package com.dalrolio.sdk.unified;

public interface EPCallback<T> {
    void onComplete(EPResult<T> result);
}
