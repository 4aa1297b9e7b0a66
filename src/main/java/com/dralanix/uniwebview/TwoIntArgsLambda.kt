/*
 * Stores two integers and passes them, in that order, to the host's update.
 */
package com.dralanix.uniwebview

internal class TwoIntArgsLambda(val firstArg: Int, val secondArg: Int): (WebViewHost) -> Unit {
    override fun invoke(webViewHost: WebViewHost) {
        webViewHost.update(firstArg, secondArg)
    }
}
