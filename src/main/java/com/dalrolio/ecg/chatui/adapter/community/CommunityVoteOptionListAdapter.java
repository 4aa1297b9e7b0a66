/*
 * Drives a RecyclerView of editable vote option rows, optionally followed by one trailing "add"
 * row at position optionItems.size(). The host pushes the option beans and three flags (can
 * remove, can add, show add row) through submitOptions, insertOption, removeOptionAt or
 * updateActionStates. Each of these picks the narrowest notification it can, and falls back to a
 * full refresh when the add row appears or disappears, because that changes the item count.
 * Partial updates carry PAYLOAD_ACTION_STATE, so rebinding refreshes only the remove and add icons
 * and listeners and leaves text fields untouched. Typed text is written straight into the bound
 * beans, while add and remove clicks only go out through Callback and never change the list here.
 */
package com.dalrolio.ecg.chatui.adapter.community;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.community.model.CommunityVoteOptionBean;
import com.dalrolio.ecg.chatui.community.widget.CommunityFontTextView;
import com.dalrolio.ecg.chatui.community.widget.CommunityInputEditText;
import com.dalrolio.ecg.chatui.community.widget.CommunityUiHelper;

import java.util.ArrayList;
import java.util.List;

public class CommunityVoteOptionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_OPTION = 0;
    private static final int TYPE_ADD = 1;
    /**
     * Only the identity of this marker matters; the payload bind path checks just that the payload
     * list is non-empty.
     */
    private static final Object PAYLOAD_ACTION_STATE = new Object();

    /**
     * Holds the caller's bean instances themselves, so text edits made in the rows are visible to
     * whoever passed the beans in.
     */
    private final List<CommunityVoteOptionBean> optionItems = new ArrayList<>();
    private Callback callback;
    /**
     * Read on every full bind of an option row, so a new value reaches only rows bound afterwards,
     * since this setter does not notify.
     */
    private int optionMaxLength = 20;
    private boolean canRemoveOption;
    private boolean canAddOption;
    private boolean showAddRow;
    private boolean readOnly;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setOptionMaxLength(int optionMaxLength) {
        this.optionMaxLength = optionMaxLength;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        // A full refresh is needed because read-only mode changes the input state of every option
        // row and the icon of the add row.
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole list; passing null makes ArrayList.addAll throw a NullPointerException.
     */
    public void submitOptions(List<CommunityVoteOptionBean> items,
                              boolean canRemoveOption,
                              boolean canAddOption,
                              boolean showAddRow) {
        optionItems.clear();
        optionItems.addAll(items);
        this.canRemoveOption = canRemoveOption;
        this.canAddOption = canAddOption;
        this.showAddRow = showAddRow;
        notifyDataSetChanged();
    }

    public void updateActionStates(boolean canRemoveOption, boolean canAddOption, boolean showAddRow) {
        boolean removeChanged = this.canRemoveOption != canRemoveOption;
        boolean addChanged = this.canAddOption != canAddOption;
        boolean showAddRowChanged = this.showAddRow != showAddRow;
        this.canRemoveOption = canRemoveOption;
        this.canAddOption = canAddOption;
        this.showAddRow = showAddRow;
        // Showing or hiding the add row changes getItemCount, so ranged notifications would not
        // line up with the new count and a full refresh is used instead.
        if (showAddRowChanged) {
            notifyDataSetChanged();
            return;
        }
        // Every option row draws its remove icon from canRemoveOption, so all of them get the
        // payload rebind.
        if (removeChanged && !optionItems.isEmpty()) {
            notifyItemRangeChanged(0, optionItems.size(), PAYLOAD_ACTION_STATE);
        }
        // The add row exists only when showAddRow is true, and then it sits right after the last
        // option.
        if (addChanged && showAddRow) {
            notifyItemChanged(optionItems.size(), PAYLOAD_ACTION_STATE);
        }
    }

    /**
     * Appends at the end. Example: with 3 options and the add row shown before and after, the bean
     * lands at 3, rows 0 to 2 get a payload rebind for the remove icon, and the add row, now at 4,
     * gets one for the add icon.
     */
    public void insertOption(CommunityVoteOptionBean item,
                             boolean canRemoveOption,
                             boolean canAddOption,
                             boolean showAddRow) {
        boolean previousShowAddRow = this.showAddRow;
        int insertIndex = optionItems.size();
        optionItems.add(item);
        this.canRemoveOption = canRemoveOption;
        this.canAddOption = canAddOption;
        this.showAddRow = showAddRow;
        if (previousShowAddRow != showAddRow) {
            notifyDataSetChanged();
            return;
        }
        notifyItemInserted(insertIndex);
        // Earlier rows are refreshed because canRemoveOption may have changed with the new count;
        // with no earlier rows there is nothing to refresh.
        if (insertIndex > 0) {
            notifyItemRangeChanged(0, insertIndex, PAYLOAD_ACTION_STATE);
        }
        if (showAddRow) {
            notifyItemChanged(optionItems.size(), PAYLOAD_ACTION_STATE);
        }
    }

    public void removeOptionAt(int index,
                               boolean canRemoveOption,
                               boolean canAddOption,
                               boolean showAddRow) {
        // An out-of-range index is ignored, and then the flags are not updated either.
        if (index < 0 || index >= optionItems.size()) {
            return;
        }
        optionItems.remove(index);
        this.canRemoveOption = canRemoveOption;
        this.canAddOption = canAddOption;
        this.showAddRow = showAddRow;
        // A full refresh also rebinds the divider of whichever row becomes first, which a plain
        // removal notice would not redraw.
        notifyDataSetChanged();
    }

    /**
     * Scrolls first so the row gets laid out, then tries to focus it. With the retry count of 2
     * there are at most three attempts on successive posts, after which it silently gives up.
     */
    public void focusOptionInput(RecyclerView recyclerView, int optionIndex) {
        if (optionIndex < 0 || optionIndex >= optionItems.size()) {
            return;
        }
        recyclerView.scrollToPosition(optionIndex);
        postFocusOptionInput(recyclerView, optionIndex, 2);
    }

    // Retries on later frames while the row's view holder is not yet bound.
    private void postFocusOptionInput(RecyclerView recyclerView, int optionIndex, int retryLeft) {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(optionIndex);
                if (!(holder instanceof OptionViewHolder)) {
                    if (retryLeft > 0) {
                        postFocusOptionInput(recyclerView, optionIndex, retryLeft - 1);
                    }
                    return;
                }
                CommunityInputEditText editText = ((OptionViewHolder) holder).editText;
                // Turned back on before focusing, because the read-only bind clears focusability
                // on a recycled holder.
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                CharSequence text = editText.getText();
                // Puts the cursor after the existing text; a null text places it at 0.
                editText.setSelection(text != null ? text.length() : 0);
            }
        });
    }

    /**
     * Positions passed out are adapter positions read at click time. onOptionTextChanged carries
     * no data, because the bean already holds the new text when it is called.
     */
    public interface Callback {
        void onAddOptionClick();

        void onRemoveOptionClick(int position);

        void onOptionTextChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to size - 1 are options; any position past them is the add row.
        return position < optionItems.size() ? TYPE_OPTION : TYPE_ADD;
    }

    @Override
    public int getItemCount() {
        return optionItems.size() + (showAddRow ? 1 : 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_ADD) {
            return new AddViewHolder(inflater.inflate(R.layout.ecg_chatui_item_community_vote_option_add, parent, false));
        }
        return new OptionViewHolder(inflater.inflate(R.layout.ecg_chatui_item_community_vote_option, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Any non-empty payload takes the light path: option rows refresh only the remove icon and
        // listener, and the add row repeats its full bind. Other holders fall through to the full
        // bind.
        if (!payloads.isEmpty()) {
            if (holder instanceof OptionViewHolder) {
                bindOptionRemoveState((OptionViewHolder) holder);
                return;
            }
            if (holder instanceof AddViewHolder) {
                bindAddViewHolder((AddViewHolder) holder);
                return;
            }
        }
        onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OptionViewHolder) {
            bindOptionViewHolder((OptionViewHolder) holder, position);
            return;
        }
        if (holder instanceof AddViewHolder) {
            bindAddViewHolder((AddViewHolder) holder);
        }
    }

    private void bindOptionViewHolder(@NonNull OptionViewHolder holder, int position) {
        CommunityVoteOptionBean bean = optionItems.get(position);

        // The divider separates rows, so only the row at position 0 hides it.
        holder.dividerView.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
        // In read-only mode the remove icon stays visible but grey and inert, the field cannot
        // take focus, and the content listener is cleared, so nothing is written back into the
        // bean.
        if (readOnly) {
            holder.removeView.setVisibility(View.VISIBLE);
            holder.removeView.setImageResource(R.drawable.ui_hv_chat_btn_reduce_grey);
            holder.removeView.setClickable(false);
            holder.removeView.setOnClickListener(null);
            holder.editText.setEnabled(false);
            holder.editText.setFocusable(false);
            holder.editText.setFocusableInTouchMode(false);
            holder.editText.setTextWatcherEnabled(false);
            holder.editText.setText(bean != null ? bean.getText() : "");
            holder.editText.setOnContentChangeListener(null);
            return;
        }
        bindOptionRemoveState(holder);
        holder.editText.setEnabled(true);
        holder.editText.setFocusable(true);
        holder.editText.setFocusableInTouchMode(true);
        bindOptionInput(holder, bean);
    }

    /**
     * Shared by the full bind and the payload bind. In read-only mode it returns early and leaves
     * the visuals set by the full bind.
     */
    private void bindOptionRemoveState(@NonNull OptionViewHolder holder) {
        if (readOnly) {
            return;
        }
        holder.removeView.setVisibility(View.VISIBLE);
        holder.removeView.setClickable(true);
        holder.removeView.setImageResource(
                canRemoveOption ? R.drawable.ui_hv_chat_btn_reduce : R.drawable.ui_hv_chat_btn_reduce_grey);
        // The icon stays clickable even when grey. The click re-reads canRemoveOption and resolves
        // the position when it fires, so a stale binding still follows the current flag and any
        // shifted index.
        holder.removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = resolveAdapterPosition(holder);
                // NO_POSITION, for example while a removal is pending layout, drops the click.
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                if (canRemoveOption && callback != null) {
                    callback.onRemoveOptionClick(adapterPosition);
                }
            }
        });
    }

    private void bindOptionInput(@NonNull OptionViewHolder holder, CommunityVoteOptionBean item) {
        holder.editText.setMaxLength(optionMaxLength);
        // The hint is applied once per holder and kept when the holder is recycled for another
        // bean.
        if (holder.hintApplied != null && !holder.hintApplied) {
            holder.editText.setHintTextForKey("zmxt_community_34");
            holder.hintApplied = true;
        }

        // A null bean text is shown as an empty field.
        String text = item.getText() != null ? item.getText() : "";

        // A focused field still showing the same item is not overwritten, so a rebind while the
        // user types does not reset the text or the cursor.
        if (!holder.editText.hasFocus() || holder.boundItem != item) {
            // When the text already matches, setText is skipped, which keeps the cursor and avoids
            // a spurious change report.
            String currentText = holder.editText.getText() != null
                    ? holder.editText.getText().toString() : "";
            if (!TextUtils.equals(currentText, text)) {
                holder.editText.setTextWatcherEnabled(false);
                holder.editText.setText(text);
            }
        }
        // Re-enabled on every path, so the watcher is on after a bind whether or not the text was
        // written.
        holder.editText.setTextWatcherEnabled(true);
        // Remembered so that the next rebind can tell whether the focused field still shows this
        // same bean.
        holder.boundItem = item;

        // Replaced on each bind so that it closes over the current bean rather than one from an
        // earlier binding of this holder.
        holder.editText.setOnContentChangeListener(new CommunityInputEditText.OnContentChangeListener() {
            @Override
            public void onContentChanged(CharSequence text) {
                item.setText(text != null ? text.toString() : "");
                if (callback != null) {
                    callback.onOptionTextChanged();
                }
            }
        });
    }

    /**
     * The label is set on every bind, read-only or not. The row is clickable only when
     * canAddOption is set, and the click re-checks the flag and the callback when it fires.
     */
    private void bindAddViewHolder(@NonNull AddViewHolder holder) {
        CommunityUiHelper.setTextForKey(holder.addLabelView, "zmxt_community_35");
        if (readOnly) {
            holder.addIconView.setImageResource(R.drawable.ui_hv_chat_btn_add_grey);
            holder.itemView.setClickable(false);
            holder.itemView.setOnClickListener(null);
            return;
        }
        holder.addIconView.setImageResource(
                canAddOption ? R.drawable.ui_hv_chat_btn_add : R.drawable.ui_hv_chat_btn_add_grey);
        holder.itemView.setClickable(canAddOption);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canAddOption || callback == null) {
                    return;
                }
                callback.onAddOptionClick();
            }
        });
    }

    static class AddViewHolder extends RecyclerView.ViewHolder {
        final View dividerView;
        final ImageView addIconView;
        final CommunityFontTextView addLabelView;

        AddViewHolder(@NonNull View itemView) {
            super(itemView);
            dividerView = itemView.findViewById(R.id.ecg_community_vote_option_divider);
            addIconView = itemView.findViewById(R.id.ecg_community_vote_option_add_icon);
            addLabelView = itemView.findViewById(R.id.ecg_community_vote_option_add_label);
        }
    }

    static class OptionViewHolder extends RecyclerView.ViewHolder {
        final ImageView removeView;
        final CommunityInputEditText editText;
        final View dividerView;
        Boolean hintApplied = false;
        CommunityVoteOptionBean boundItem;

        OptionViewHolder(@NonNull View itemView) {
            super(itemView);
            removeView = itemView.findViewById(R.id.ecg_community_vote_option_remove);
            editText = itemView.findViewById(R.id.ecg_community_vote_option_input);
            dividerView = itemView.findViewById(R.id.ecg_community_vote_option_divider);
        }
    }

    /**
     * Returns RecyclerView.NO_POSITION when the holder is not bound to an adapter position.
     */
    private static int resolveAdapterPosition(@NonNull RecyclerView.ViewHolder holder) {
        return holder.getAdapterPosition();
    }
}
