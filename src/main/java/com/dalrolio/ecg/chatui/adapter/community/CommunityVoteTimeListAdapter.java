/*
 * Shows vote duration choices as text rows and colours the one that matches the current selection.
 * submitList replaces the rows and refreshes them. setSelectedItem only stores the choice, so the
 * highlight changes at the next rebind. Clicks go out through OnTimeSelectedListener and do not
 * change the selection here. Matching compares duration and dialog id, not object identity.
 */
package com.dalrolio.ecg.chatui.adapter.community;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.community.model.CommunityVoteTimeBean;
import com.dalrolio.ecg.chatui.language.LanguageManager;

import java.util.ArrayList;
import java.util.List;

public class CommunityVoteTimeListAdapter extends RecyclerView.Adapter<CommunityVoteTimeListAdapter.TimeViewHolder> {

    private final List<CommunityVoteTimeBean> items = new ArrayList<>();
    /**
     * Compared by value in isSameTimeOption; null highlights no row.
     */
    private CommunityVoteTimeBean selectedItem;
    private OnTimeSelectedListener listener;

    public interface OnTimeSelectedListener {
        void onTimeSelected(CommunityVoteTimeBean item, int position);
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Sends no notification, so the rows keep their old colours until they are rebound.
     */
    public void setSelectedItem(CommunityVoteTimeBean item) {
        this.selectedItem = item;
    }

    /**
     * A null list is treated as empty; the new list's element references are copied in.
     */
    public void submitList(List<CommunityVoteTimeBean> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ecg_chatui_item_community_vote_time_option, parent, false);
        return new TimeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TimeViewHolder holder, int position) {
        CommunityVoteTimeBean item = items.get(position);
        holder.labelView.setText(resolveTimeLabel(item));
        boolean selected = isSameTimeOption(item, selectedItem);
        holder.labelView.setTextColor(ContextCompat.getColor(
                holder.itemView.getContext(),
                selected ? R.color.ecg_community_vote_time_option_selected : R.color.ecg_community_vote_time_option_normal));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time and can be NO_POSITION while the row is
                    // being removed.
                    listener.onTimeSelected(item, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Uses the language lookup of the dialog id when it is non-empty, else the raw dialog id, else
     * the duration as text. For example, a bean with no dialog id and duration 7 gives "7". A null
     * bean gives "".
     */
    public static String resolveTimeLabel(CommunityVoteTimeBean item) {
        if (item == null) {
            return "";
        }
        if (!TextUtils.isEmpty(item.getDialogId())) {
            String value = LanguageManager.getLangKey(item.getDialogId());
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
            return item.getDialogId();
        }
        return String.valueOf(item.getDuration());
    }

    /**
     * Two options match only if both are non-null, have equal durations, and have dialog ids that
     * are both null or equal. An empty dialog id therefore does not match a null one, although
     * resolveTimeLabel treats both as absent.
     */
    private static boolean isSameTimeOption(CommunityVoteTimeBean first, CommunityVoteTimeBean second) {
        if (first == null || second == null) {
            return false;
        }
        if (first.getDuration() != second.getDuration()) {
            return false;
        }
        String firstDialogId = first.getDialogId();
        String secondDialogId = second.getDialogId();
        if (firstDialogId == null) {
            return secondDialogId == null;
        }
        return firstDialogId.equals(secondDialogId);
    }

    static class TimeViewHolder extends RecyclerView.ViewHolder {
        final TextView labelView;

        TimeViewHolder(@NonNull View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.ecg_community_vote_time_option_label);
        }
    }
}
