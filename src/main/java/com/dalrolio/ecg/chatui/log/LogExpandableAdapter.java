/*
 * Binds a list of date groups to an expandable list, with one header row and checkbox per group
 * and one child row per log file. The checkboxes write straight into the shared group and file
 * objects, and each click calls notifyDataSetChanged so every visible row is rebound from that
 * model. A header click sets all of its files, and a child click recomputes the header's
 * all-selected flag. The header draws a partial-selection icon when only some of its files are
 * checked.
 */
package com.dalrolio.ecg.chatui.log;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.Drawable;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.lanvetor.chatui.sdk.R;

import java.util.List;

public class LogExpandableAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<LogDateGroup> logGroups;

    public LogExpandableAdapter(Context context, List<LogDateGroup> logGroups) {
        this.context = context;
        this.logGroups = logGroups;
    }

    @Override
    public int getGroupCount() {
        return logGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return logGroups.get(groupPosition).getLogFiles().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return logGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return logGroups.get(groupPosition).getLogFiles().get(childPosition);
    }

    /**
     * Ids are plain positions, matching hasStableIds returning false, so the list cannot track
     * rows across data changes by id.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LogDateGroup group = logGroups.get(groupPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ecg_log_date_item_group, parent, false);
        }
        TextView dateTextView = convertView.findViewById(R.id.tv_date_name);
        CheckBox selectCheckBox = convertView.findViewById(R.id.cb_group);

        dateTextView.setText(group.getDate());
        // 检查逻辑：确保复选框的直接状态与数据模型的状态一致
        boolean isGroupSelected = group.isAllSelected();
        boolean isPartiallySelected = group.isPartiallySelected();
        selectCheckBox.setChecked(isGroupSelected);
        // The checkbox's first button drawable is cached on the view under the cb_group key before
        // any partial icon is applied, so a recycled header can restore it after it has shown the
        // partial icon.
        if (selectCheckBox.getTag(R.id.cb_group) == null) {
            selectCheckBox.setTag(R.id.cb_group, CompoundButtonCompat.getButtonDrawable(selectCheckBox));
        }
        // The checked state comes from the stored all-selected flag, while the icon comes from the
        // files; a group with 1 of 3 files selected shows unchecked with the partial drawable.
        if (isPartiallySelected) {
            selectCheckBox.setButtonDrawable(ContextCompat.getDrawable(context, R.drawable.ecg_log_checkbox_partial));
        } else {
            selectCheckBox.setButtonDrawable((Drawable) selectCheckBox.getTag(R.id.cb_group));
        }

        selectCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles itself before calling its click listener, so this reads the
                // new state, which is then pushed to the group flag and to every file.
                boolean isChecked = selectCheckBox.isChecked();
                group.setAllSelected(isChecked);
                // 同步更新所有子项
                for (LogFile logFile : group.getLogFiles()) {
                    logFile.setSelected(isChecked);
                }
                notifyDataSetChanged(); // 通知数据集变化
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final LogFile logFile = logGroups.get(groupPosition).getLogFiles().get(childPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ecg_log_date_item_child, parent, false);
        }
        TextView fileNameTextView = convertView.findViewById(R.id.tv_file_name);
        CheckBox selectCheckBox = convertView.findViewById(R.id.cb_child);

        fileNameTextView.setText(logFile.getFileName());
        selectCheckBox.setChecked(logFile.isSelected());

        selectCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isChecked = selectCheckBox.isChecked();
                logFile.setSelected(isChecked);
                // 检查是否需要更新分组的状态
                LogDateGroup group = logGroups.get(groupPosition);
                // After one file changes, the group counts as all selected only if no file is
                // unselected; the loop stops at the first unselected file.
                boolean allSelected = true;
                for (LogFile file : group.getLogFiles()) {
                    if (!file.isSelected()) {
                        allSelected = false;
                        break;
                    }
                }
                group.setAllSelected(allSelected);
                // Rebinding redraws the header, so its checkbox and partial icon reflect the new
                // file states.
                notifyDataSetChanged(); // 通知数据集变化
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
