/*
 * Groups log files under one date key; the all-selected flag is stored and set by callers, while
 * the partial state is recomputed from each file's own selection.
 */
package com.dalrolio.ecg.chatui.log;

import java.util.List;

/**
 * 封装一类日志文件，同属于一个日期的
  */
public class LogDateGroup {
    private String date; // 日期
    private List<LogFile> logFiles; // 属于 当日期 的 所有日志文件
    private boolean isAllSelected;//记录这一类日志文件是否被全部选中

    public LogDateGroup(String date, List<LogFile> logFiles) {
        this.date = date;
        this.logFiles = logFiles;
        isAllSelected = false;
    }

    public String getDate() {
        return date;
    }

    public List<LogFile> getLogFiles() {
        return logFiles;
    }

    public boolean isAllSelected() {
        return isAllSelected;
    }

    public void setAllSelected(boolean allSelected) {
        isAllSelected = allSelected;
    }

    /**
     * True only when some but not all files are selected: 2 of 3 gives true, 0 or 3 of 3 gives
     * false, and a null or empty list gives false.
     */
    public boolean isPartiallySelected() {
        if (logFiles == null || logFiles.isEmpty()) {
            return false;
        }
        int selectedCount = 0;
        for (LogFile logFile : logFiles) {
            if (logFile.isSelected()) {
                selectedCount++;
            }
        }
        return selectedCount > 0 && selectedCount < logFiles.size();
    }
}
