/*
 * Applies three command objects to one WebViewHost and checks that each left its mark: the action
 * enabled, links set to open in the external browser, and the last update recorded as 3 and 7.
 */
package com.dralanix.uniwebview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WebViewCommandsTest {
    @Test
    public void commandsActOnTheHost() {
        WebViewHost host = new WebViewHost();
        EnableActionLambda.INSTANCE.invoke(host);
        new OpenLinksInBrowserSetter(true).invoke(host);
        new TwoIntArgsLambda(3, 7).invoke(host);

        assertTrue(host.isActionEnabled());
        assertTrue(host.getSettings().getOpenLinksInExternalBrowser());
        assertArrayEquals(new int[]{3, 7}, host.getLastUpdate());
    }
}
