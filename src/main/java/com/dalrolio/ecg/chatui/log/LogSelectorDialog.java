/*
 * Shows the date groups in an expandable list inside a dialog. On either confirm button it
 * collects the selected files, hands them to the listener and dismisses. Selection is stored in
 * the group and file objects passed in, so the caller's list reflects the user's choices
 * afterwards.
 */
package com.dalrolio.ecg.chatui.log;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.lanvetor.chatui.sdk.R;
import com.lanvetor.db.DBHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import skin.support.utils.ContextUtil;

public class LogSelectorDialog extends Dialog {

    private final List<LogDateGroup> logGroups;
    private final LogShareListener shareListener;


    public interface LogShareListener {
        void onShareSelectedFiles(List<File> selectedFiles);
    }

    public LogSelectorDialog(Context context, List<LogDateGroup> logGroups, LogShareListener shareListener) {
        super(context);
        this.logGroups = logGroups;
        this.shareListener = shareListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecg_log_select_dialog_layout);

        ExpandableListView expandableListView = findViewById(R.id.expandable_list_view);
        LogExpandableAdapter adapter = new LogExpandableAdapter(getContext(), logGroups);
        expandableListView.setAdapter(adapter);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list may be empty when nothing is selected; it is passed to the listener as
                // is.
                List<File> selectedFiles = getSelectedFiles();
                shareListener.onShareSelectedFiles(selectedFiles);
                dismiss();
            }
        });

        findViewById(R.id.btn_confirm_with_db).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<File> selectedFiles = getSelectedFiles();
                // The database file is resolved through the app context's database directory and
                // appended after the log files whatever the selection, so this list is never
                // empty.
                String dbPath = ContextUtil.getAppContext().getDatabasePath(DBHelper.getDBFilePath(getContext())).getAbsolutePath();
                File dbFile = new File(dbPath);
                selectedFiles.add(dbFile);
                shareListener.onShareSelectedFiles(selectedFiles);
                dismiss();
            }
        });
    }

    /**
     * 获取所有被选中的日志文件
     */
    private List<File> getSelectedFiles() {
        // Walks groups and files in list order and builds a new mutable list, which is why the
        // database button can append to it.
        List<File> selectedFiles = new ArrayList<>();
        for (LogDateGroup group : logGroups) {
            for (LogFile logFile : group.getLogFiles()) {
                if (logFile.isSelected()) {
                    selectedFiles.add(new File(logFile.getaAbsolutePath()));
                }
            }
        }
        return selectedFiles;
    }
}
