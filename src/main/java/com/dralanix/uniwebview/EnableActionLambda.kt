/*
 * Stateless singleton callback that calls enableAction(true) on any WebViewHost it receives.
 */
package com.dralanix.uniwebview

object EnableActionLambda: (WebViewHost) -> Unit {
    override fun invoke(webViewHost: WebViewHost) {
        webViewHost.enableAction(true)
    }
}
