/*
 * Captures one flag at construction and writes it into the host's settings on each invocation.
 */
package com.dralanix.uniwebview

internal class OpenLinksInBrowserSetter(val openLinksInExternalBrowser: Boolean): (WebViewHost) -> Unit {
    override fun invoke(webViewHost: WebViewHost) {
        webViewHost.settings.openLinksInExternalBrowser = openLinksInExternalBrowser
    }
}
