/*
 * A dialog that lets the user pick alliance members to take part, with an "@all" row above the
 * members, and hands the chosen members to a listener on confirm. onCreate loads members,
 * reconciles any preset ids against them, then wires the title, confirm and close views and the
 * list. The selected-id set is shared state: the adapter rows read and toggle it, the confirm
 * button's enabled look follows whether it is empty, and collectSelectedMembers turns it into the
 * result. The "@all" id is added or removed alongside member ids, so it tracks whether every
 * member is selected.
 */
package com.dalrolio.ecg.chatui.dialog.community;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.alliance.AllianceManager;
import com.dalrolio.ecg.chat.community.helper.CommunityCalendarContentHelper;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.community.widget.CommunityDialogUiHelper;
import com.dalrolio.ecg.chatui.community.widget.CommunityFontTextView;
import com.dalrolio.ecg.chatui.community.widget.CommunityUiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommunityCalendarMemberDialog extends Dialog {

    public interface OnMembersConfirmedListener {
        void onMembersConfirmed(List<UserInfo> members);
    }

    /**
     * Cap on the number of rows the list height is sized for; more rows than this must be scrolled
     * to.
     */
    private static final int MAX_VISIBLE_ROWS = 5;

    // Id of the "@all" row and selection entry.
    private static final String AT_ALL_USER_ID = "-1";

    private final List<UserInfo> members = new ArrayList<>();
    private final Set<String> selectedIds = new HashSet<>();

    private OnMembersConfirmedListener confirmedListener;
    private MemberAdapter adapter;
    private CommunityFontTextView confirmView;

    public CommunityCalendarMemberDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    /**
     * The ids are reconciled against the members only in onCreate, so this should be called before
     * the dialog is first shown.
     */
    public CommunityCalendarMemberDialog setInitialSelectedIds(Set<String> userIds) {
        selectedIds.clear();
        if (userIds != null) {
            selectedIds.addAll(userIds);
        }
        return this;
    }

    public CommunityCalendarMemberDialog setOnMembersConfirmedListener(OnMembersConfirmedListener listener) {
        this.confirmedListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecg_chatui_dialog_community_calendar_member);
        CommunityDialogUiHelper.applyFullScreenCenterCardWindow(this);

        // Members must be loaded first because syncInitialSelection checks the preset ids against
        // them.
        loadMembers();
        syncInitialSelection();

        CommunityFontTextView title = findViewById(R.id.ecg_community_calendar_member_dialog_title);
        if (!skipNullView(title)) {
            title.setText(CommunityUiHelper.getTextForKey("zmxt_community_106", "选择参与成员"));
        }

        confirmView = findViewById(R.id.ecg_community_calendar_member_confirm);
        if (!skipNullView(confirmView)) {
            confirmView.setText(CommunityUiHelper.getTextForKey("zmxt_community_11", "确认"));
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty selection makes confirm do nothing, matching the disabled look set
                    // by refreshConfirmButton.
                    if (selectedIds.isEmpty()) {
                        return;
                    }
                    if (confirmedListener != null) {
                        confirmedListener.onMembersConfirmed(collectSelectedMembers());
                    }
                    dismiss();
                }
            });
        }

        View close = findViewById(R.id.ecg_community_calendar_member_dialog_close);
        if (!skipNullView(close)) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        RecyclerView list = findViewById(R.id.ecg_community_calendar_member_list);
        // Without a list no adapter is created, so applyListHeight, which reads the adapter's
        // count, is skipped.
        if (skipNullView(list)) {
            refreshConfirmButton();
            return;
        }
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setVerticalScrollBarEnabled(false);
        list.setNestedScrollingEnabled(true);
        adapter = new MemberAdapter();
        list.setAdapter(adapter);
        // Runs after the adapter is set because the height comes from its item count.
        applyListHeight(list);
        refreshConfirmButton();
    }

    private void applyListHeight(RecyclerView list) {
        int rowHeight = getContext().getResources().getDimensionPixelSize(R.dimen.ecg_community_calendar_member_row_height);
        int gap = getContext().getResources().getDimensionPixelSize(R.dimen.ecg_community_calendar_member_row_gap);
        // Item count is members plus the "@all" row, so it is at least 1; for example 3 members
        // give 4 rows, while 10 members give 11, capped to 5.
        int visibleRows = Math.min(MAX_VISIBLE_ROWS, Math.max(adapter.getItemCount(), 1));
        ViewGroup.LayoutParams params = list.getLayoutParams();
        // A null params returns early only while the switch is on.
        if (params == null && SwitchManager.get().isCustomUnreadNullUserFixEnable()) {
            return;
        }
        // For example a row height of 48px and gap of 8px give 5 × 56 = 280px for a full list.
        params.height = visibleRows * (rowHeight + gap);
        list.setLayoutParams(params);
    }

    private void refreshConfirmButton() {
        CommunityDialogUiHelper.refreshSubmitButtonState(confirmView, !selectedIds.isEmpty());
    }

    /**
     * Skipping null entries and empty ids lets later code call getUserId on members without
     * checks.
     */
    private void loadMembers() {
        members.clear();
        List<UserInfo> source = AllianceManager.getInstance().getAllianceMembers();
        if (source != null) {
            for (UserInfo member : source) {
                if (member == null || TextUtils.isEmpty(member.getUserId())) {
                    continue;
                }
                members.add(member);
            }
        }
        // Case-insensitive sort on displayName, which falls back to the id when the name is empty.
        Collections.sort(members, new Comparator<UserInfo>() {
            @Override
            public int compare(UserInfo left, UserInfo right) {
                return displayName(left).compareToIgnoreCase(displayName(right));
            }
        });
    }

    private void syncInitialSelection() {
        // An incoming "@all" id, or a set that already covers every member, expands to all
        // members. Otherwise any stale "@all" id and any id not among the members is removed.
        if (selectedIds.contains(AT_ALL_USER_ID) || isEveryMemberSelected()) {
            selectAllMembers();
            return;
        }
        selectedIds.remove(AT_ALL_USER_ID);
        Set<String> memberIds = new HashSet<>();
        for (UserInfo member : members) {
            memberIds.add(member.getUserId());
        }
        // For example a preset of {"a", "x"} with members a and b leaves {"a"}.
        selectedIds.retainAll(memberIds);
    }

    /**
     * Returns false for an empty member list, so no members never counts as everyone being
     * selected.
     */
    private boolean isEveryMemberSelected() {
        if (members.isEmpty()) {
            return false;
        }
        for (UserInfo member : members) {
            if (member == null || !selectedIds.contains(member.getUserId())) {
                return false;
            }
        }
        return true;
    }

    private void selectAllMembers() {
        selectedIds.add(AT_ALL_USER_ID);
        for (UserInfo member : members) {
            if (member != null && !TextUtils.isEmpty(member.getUserId())) {
                selectedIds.add(member.getUserId());
            }
        }
    }

    private void syncAtAllWithMembers() {
        if (isEveryMemberSelected()) {
            selectedIds.add(AT_ALL_USER_ID);
        } else {
            selectedIds.remove(AT_ALL_USER_ID);
        }
    }

    private List<UserInfo> collectSelectedMembers() {
        List<UserInfo> selected = new ArrayList<>();
        if (selectedIds.contains(AT_ALL_USER_ID)) {
            UserInfo atAll = new UserInfo();
            atAll.setUserId(AT_ALL_USER_ID);
            atAll.setUserName(CommunityCalendarContentHelper.atAllUser().getUserName());
            selected.add(atAll);
            return selected;
        }
        for (UserInfo member : members) {
            if (selectedIds.contains(member.getUserId())) {
                selected.add(member);
            }
        }
        return selected;
    }

    private final class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberHolder> {

        final class MemberHolder extends RecyclerView.ViewHolder {
            final ImageView checkView;
            final TextView nameView;

            MemberHolder(View itemView) {
                super(itemView);
                checkView = itemView.findViewById(R.id.ecg_community_calendar_member_check);
                nameView = itemView.findViewById(R.id.ecg_community_calendar_member_name);
            }
        }

        @Override
        public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ecg_chatui_item_community_calendar_member, parent, false);
            return new MemberHolder(view);
        }

        @Override
        public void onBindViewHolder(MemberHolder holder, int position) {
            // Position 0 is the "@all" row; member rows are offset by one into members.
            final boolean atAllRow = position == 0;
            final String rowId = atAllRow
                    ? AT_ALL_USER_ID
                    : members.get(position - 1).getUserId();
            if (!skipNullView(holder.nameView)) {
                if (atAllRow) {
                    holder.nameView.setText(atAllRowLabel());
                } else {
                    holder.nameView.setText("@" + displayName(members.get(position - 1)));
                }
            }
            boolean checked = selectedIds.contains(rowId);
            if (!skipNullView(holder.checkView)) {
                holder.checkView.setSelected(checked);
            }
            holder.itemView.setSelected(checked);
            // The listener captures atAllRow and rowId for this bind; notifyDataSetChanged rebinds
            // and replaces it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (atAllRow) {
                        if (selectedIds.contains(AT_ALL_USER_ID)) {
                            // Turning "@all" off clears every member id as well, leaving nothing
                            // selected.
                            selectedIds.clear();
                        } else {
                            selectAllMembers();
                        }
                    } else {
                        if (selectedIds.contains(rowId)) {
                            selectedIds.remove(rowId);
                        } else {
                            selectedIds.add(rowId);
                        }
                        syncAtAllWithMembers();
                    }
                    // The whole list is rebound because one click can change the check state of
                    // every row.
                    notifyDataSetChanged();
                    refreshConfirmButton();
                }
            });
        }

        @Override
        public int getItemCount() {
            return members.size() + 1;
        }
    }

    private String atAllRowLabel() {
        String name = CommunityCalendarContentHelper.atAllUser().getUserName();
        if (!name.startsWith("@")) {
            name = "@" + name;
        }
        return name + "(" + members.size() + ")";
    }

    /**
     * True only for a null view while the switch is on; with the switch off a null view is not
     * skipped.
     */
    private boolean skipNullView(View view) {
        return view == null && SwitchManager.get().isCustomUnreadNullUserFixEnable();
    }

    /**
     * Returns the user name when non-empty, otherwise the id; used for both sorting and row
     * labels.
     */
    static String displayName(UserInfo member) {
        if (!TextUtils.isEmpty(member.getUserName())) {
            return member.getUserName();
        }
        return member.getUserId();
    }
}
