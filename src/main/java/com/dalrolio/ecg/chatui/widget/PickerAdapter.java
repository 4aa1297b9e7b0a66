/*
 * A RecyclerView adapter that shows a list of strings, one inflated text row each, and reports row
 * taps to a listener by adapter position. setItems replaces the adapter's own list, which is a
 * copy of the caller's, and refreshes everything.
 */
package com.dalrolio.ecg.chatui.widget;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvetor.chatui.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class PickerAdapter extends RecyclerView.Adapter<PickerAdapter.PickerViewHolder> {

    public interface OnItemClickListener {

        void onItemClick(int position);

    }

    private final List<String> items = new ArrayList<>();

    private OnItemClickListener itemClickListener;

    /**
     * A null list clears the items.
     */
    public void setItems(List<String> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    /**
     * This returns the live internal list. Changes made through it are not followed by any notify
     * call.
     */
    public List<String> getItems() {
        return items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public PickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ecg_chatui_item_picker_text, parent, false);
        return new PickerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PickerViewHolder holder, int position) {
        String text = items.get(position);
        holder.textView.setText(text);
        // Taps on null or empty strings are ignored. The position is read at click time, so it
        // reflects any moves since the row was bound.
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null && !TextUtils.isEmpty(text)) {
                itemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class PickerViewHolder extends RecyclerView.ViewHolder {

        final TextView textView;

        PickerViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.ecg_chatui_picker_item_text);
        }
    }
}
