/*
 * Holds a fixed path and file name together with a selected flag. The flag starts false and is
 * changed only through setSelected.
 */
package com.dalrolio.ecg.chatui.log;

/**
 * A log file offered in LogSelectorDialog, and whether it is picked.
 */
public class LogFile {
    private final String absolutePath;
    private final String fileName;
    private boolean selected;

    public LogFile(String absolutePath, String fileName) {
        this.absolutePath = absolutePath;
        this.fileName = fileName;
    }

    public String getaAbsolutePath() {
        return absolutePath;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
