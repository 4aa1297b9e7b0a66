package com.dralanix.uniwebview;

/**
 * Stand-in for the web-view plugin's host of one web view (the plugin is not here): it keeps
 * what the game's commands set, so the command objects in this package can act on it.
 */
public class WebViewHost {
    /** The host's settings that commands change. */
    public static class Settings {
        private boolean openLinksInExternalBrowser;

        public boolean getOpenLinksInExternalBrowser() {
            return openLinksInExternalBrowser;
        }

        public void setOpenLinksInExternalBrowser(boolean openLinksInExternalBrowser) {
            this.openLinksInExternalBrowser = openLinksInExternalBrowser;
        }
    }

    private final Settings settings = new Settings();
    private boolean actionEnabled;
    private int[] lastUpdate;

    public Settings getSettings() {
        return settings;
    }

    public void enableAction(boolean enabled) {
        actionEnabled = enabled;
    }

    public boolean isActionEnabled() {
        return actionEnabled;
    }

    public void update(int first, int second) {
        lastUpdate = new int[]{first, second};
    }

    /** The two values of the last update, or null before any. */
    public int[] getLastUpdate() {
        return lastUpdate;
    }
}
