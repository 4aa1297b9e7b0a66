/*
 * Builds the date-grouped log model from the log directory and shares chosen files through a
 * chooser. Only regular .txt files whose name has an underscore after its first character are
 * kept, keyed by the text before that underscore.
 */
package com.dalrolio.ecg.chatui.log;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.dalrolio.chat.log.LogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LogShareUtil {
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private static final SimpleDateFormat HOUR_FORMAT =  new SimpleDateFormat("yyyy-MM-dd_HH", Locale.getDefault());

    public static List<LogDateGroup> getLogDataGroupedByDate(Context context) {
        File logDir = LogUtils.getLogDirectory(context);
        Map<String, List<LogFile>> filesGroupedByDate = new LinkedHashMap<>();

        // listFiles returns null when the directory cannot be listed; that case and an empty
        // directory both give an empty list.
        File[] logFiles = logDir.listFiles();
        if (logFiles == null || logFiles.length == 0) {
            return new ArrayList<>();
        }

        for (File logFile : logFiles) {
            if (logFile.isFile() && logFile.getName().endsWith(".txt")) {
                String dateStr = getDateFromLogFileName(logFile.getName());
                if (dateStr != null) {
                    if (!filesGroupedByDate.containsKey(dateStr)) {
                        filesGroupedByDate.put(dateStr, new ArrayList<>());
                    }
                    filesGroupedByDate.get(dateStr).add(new LogFile(logFile.getAbsolutePath(), logFile.getName()));
                }
            }
        }
        List<LogDateGroup> result = new ArrayList<>();

        // Groups come out in the order their key was first met in the listing, which
        // File.listFiles does not sort.
        for (Map.Entry<String, List<LogFile>> entry : filesGroupedByDate.entrySet()) {
            LogDateGroup dateGroup = new LogDateGroup(entry.getKey(), entry.getValue());
            result.add(dateGroup);
        }

        return result;
    }

    /**
     * 从日志文件名中提取日期字符串（第一个下划线之前的部分）
     */
    private static String getDateFromLogFileName(String fileName) {
        try {
            int firstUnderscoreIndex = fileName.indexOf('_');
            // An index above zero excludes names with no underscore (-1) or starting with one (0);
            // 'abc_1.txt' yields 'abc', while '_x.txt' yields null and is skipped.
            if (firstUnderscoreIndex > 0) {
                return fileName.substring(0, firstUnderscoreIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void shareSelectedFiles(Context context, List<File> selectedFiles) {
        if (selectedFiles.isEmpty()) {
            return;
        }

        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : selectedFiles) {
            // The authority is the package name plus '.chat.fileprovider'; FileProvider throws
            // IllegalArgumentException if the file lies outside its configured paths.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".chat.fileprovider", file);
            uris.add(uri);
        }

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("text/plain");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // The read grant lets the receiving app open the content URIs without file permissions of
        // its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Share log files"));
    }
}
