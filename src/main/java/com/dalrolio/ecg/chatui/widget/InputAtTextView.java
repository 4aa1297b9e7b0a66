/*
 * Extends the skin-aware auto-complete text field with emoji rendering and @-mention tracking.
 * setData installs the friend adapter, the item-click listener and a TextWatcher. Picking a friend
 * replaces everything from the last '@' onward with an Entry text '@name ' and records its start
 * offset in mEntryList. On each user edit, the watcher snapshots the old text and drops every
 * Entry the edited span falls inside. If only an Entry's trailing space was deleted, it also
 * deletes the rest of that Entry's text, then shifts later Entries by the length change. Text set
 * by the code goes through setTextWithoutNotify, so it leaves the offsets alone.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chatui.adapter.FriendAtAdapter;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.utils.KeyboardHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import skin.support.widget.SkinCompatAutoCompleteTextView;

public class InputAtTextView extends SkinCompatAutoCompleteTextView {
    private static final String TAG = "InputAtTextView";
    private FriendAtAdapter mAdapter;
    private EntryList mEntryList = new EntryList();
    private String mBeforeText;

    public InputAtTextView(Context context) {
        super(context);
    }

    public InputAtTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputAtTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * 拦截文本改变事件，把表情字符替换成表情图标
     *
     * @param text
     * @param start
     * @param lengthBefore
     * @param lengthAfter
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (EmojiManager.getInstance().isEmojiEnable()) {
            // The line height from ascent to descent serves as both width and height, so emoji
            // images are square and match the current font; spans are applied to getText() in
            // place.
            Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
            float width = fontMetrics.descent - fontMetrics.ascent;
            EmojiManager.getInstance().replaceWithImages(getContext(), getText(), width, width);
        }
    }

    @Override
    public void setText(CharSequence replaceFilter, TextView.BufferType type) {
        if (EmojiManager.getInstance().isEmojiEnable()) {
            // Null becomes empty text because SpannableStringBuilder cannot wrap null. The emoji
            // spans are built on this copy before TextView receives it.
            if (replaceFilter == null) {
                replaceFilter = "";
            }
            SpannableStringBuilder spannableJob = new SpannableStringBuilder(replaceFilter);
            Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
            float width = fontMetrics.descent - fontMetrics.ascent;
            EmojiManager.getInstance().replaceWithImages(getContext(), spannableJob, width, width);
            super.setText(spannableJob, type);
        } else {
            super.setText(replaceFilter, type);
        }
    }

    public void setData(List<IFriend> friendList) {
        initFriendAtAdapter();
        setOnItemClickListener(mOnItemClickListener);
        // Removing the watcher first keeps repeated setData calls from registering it twice, which
        // would apply every offset shift twice.
        removeTextChangedListener(mTextWatcher);
        addTextChangedListener(mTextWatcher);
        mAdapter.refreshData(friendList);
        setAdapter(mAdapter);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showShortToastCenter("点击InputAtTextView");
                KeyboardHelper.openKeyboard(InputAtTextView.this, getContext());
            }
        });
    }

    /**
     * Replaces rather than merges. The given Entries' offsets must match the text currently shown.
     */
    public void setInputAtList(List<Entry> needAtFriend) {
        mEntryList.clear();
        mEntryList.addAll(needAtFriend);
    }

    private void setBeforeText(CharSequence s) {
        mBeforeText = s == null ? "" : s.toString();
    }

    private String subBeforeText(int start, int end) {
        if (mBeforeText == null) {
            return null;
        }
        int beforeLength = getBeforeTextLength();
        if (start < 0 || start >= beforeLength || end <= start || end > beforeLength) {
            return null;
        }
        return mBeforeText.substring(start, end);
    }

    private int getBeforeTextLength() {
        return mBeforeText == null ? 0 : mBeforeText.length();
    }

    /**
     * Skips only a pure append at the end of the text, such as typing at position 3 of "hi " with
     * nothing removed. No Entry can lie after that point, and inRange would otherwise drop an
     * Entry that ends exactly at the text end.
     */
    private boolean needHandler(CharSequence s, int start, int before, int count) {
        return start != getBeforeTextLength() || before != 0;
    }

    private void onHandleTextChange(CharSequence s, int start, int before, int count) {
        if (s == null) {
            mEntryList.clear();
            return;
        }
        String text = s.toString();
        if (!needHandler(s, start, before, count)) {
            return;
        }
        onHandleEntryListChange(text, start, before, count);
    }

    private void onHandleEntryListChange(String text, int start, int before, int count) {
        int offset = count - before;
        // Removes every Entry whose span holds [start, start + before], including a zero-length
        // insertion inside it or at either edge. The returned pair spans all removed Entries, or
        // holds the MAX and MIN sentinels when none were removed.
        int[] changeRange = mEntryList.removeRange(start, before);
        if (EntryList.isRange(changeRange)) {
            // Deleting an Entry's trailing space removes the whole mention. For "hi @Bob " with an
            // Entry from 3 to 8, deleting index 7 gives the range [3, 8] and the text "hi @Bob".
            // Characters 3 to 6 are then cut to leave "hi ", and the offset goes from -1 to -5 for
            // Entries ending after 8.
            if (isDeleteEntryText(start, before)) {
                int deleteOffset = onHandleEntryTextDelete(text, changeRange);
                if (deleteOffset > 0) {
                    offset -= deleteOffset;
                }
            }
        }
        // start + before is a position in the old text, so only Entries ending after the edited
        // span move.
        mEntryList.updateOffset(start + before, offset);
    }

    private boolean isDeleteEntryText(int start, int before) {
        if (before != 1) {
            return false;
        }
        // Reads the deleted character from the snapshot taken in beforeTextChanged, because the
        // current text no longer contains it.
        String lastText = subBeforeText(start, before + start);
        return lastText != null && lastText.equals(" ");
    }

    private int onHandleEntryTextDelete(String text, int[] range) {
        if (!EntryList.isRange(range)) {
            return -1;
        }
        int start = range[0];
        if (start < 0 || start >= text.length()) {
            return -1;
        }
        // One is subtracted because the edit already removed the trailing space, so the Entry now
        // ends one character earlier in text.
        int end = range[1] - 1;
        if (end < start || end > text.length()) {
            return -1;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(text.substring(0, start));
        sb.append(text.substring(end));
        setTextWithoutNotify(sb);
        // The number of extra characters removed, which the caller adds to the shift.
        return end - start;
    }

    private void initFriendAtAdapter() {
        if (mAdapter == null) {
            mAdapter = new FriendAtAdapter(getContext(), R.layout.ecg_chatui_friend_at_item, R.id.ecg_chatui_friends_at_item_title);
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            setBeforeText(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onHandleTextChange(s, start, before, count);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onSelectItem(position);
        }
    };

    private void onSelectItem(int position) {
        if (position >= mAdapter.getCount()) {
            return;
        }
        IFriend friend = mAdapter.getItem(position);
        if (friend == null) {
            return;
        }
        // Cuts the text held before the latest edit at its last '@', so both "hi @" and "hi @B"
        // keep "hi " and the Entry starts at 3. With no '@' the whole text is kept and the mention
        // is appended.
        String preText = findLastPrefixText("@");
        Entry entry = new Entry(friend, preText.length());
        mEntryList.add(entry);

        StringBuffer sb = new StringBuffer();
        sb.append(preText);
        sb.append(entry.getText());
        setTextWithoutNotify(sb);
    }

    private String findLastPrefixText(String prefix) {
        if (mBeforeText == null) {
            return "";
        }
        return findLastPrefixText(mBeforeText, prefix);
    }

    private String findLastPrefixText(String text, String prefix) {
        if (TextUtils.isEmpty(prefix)) {
            return text;
        }
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        int pos = findPrefixIndex(text, prefix);
        // lastIndexOf gives -1 when the prefix is absent, which falls through to returning the
        // whole text.
        return pos >= 0 && pos < text.length() ? text.substring(0, pos) : text;
    }

    private int findPrefixIndex(String text, String prefix) {
        if (TextUtils.isEmpty(text)) {
            return -1;
        }
        return text.lastIndexOf(prefix);
    }

    /**
     * Detaches the watcher, so this change neither snapshots text nor shifts Entries, and puts the
     * caret at the end. setText(CharSequence) reaches the override above, so emoji render here
     * too; a null text also clears every Entry.
     */
    private void setTextWithoutNotify(CharSequence text) {
        removeTextChangedListener(mTextWatcher);
        setText(text);
        setSelection(text == null ? 0 : text.length());
        if (text == null) {
            mEntryList.clear();
        }
        addTextChangedListener(mTextWatcher);
    }

    public boolean hasAtList() {
        return !mEntryList.isEmpty();
    }

    /**
     * Returns the live list, so changes made by a caller affect tracking directly.
     */
    public EntryList getAtList() {
        return mEntryList;
    }

    public void clearAtList() {
        mEntryList.clear();
    }

    public static class EntryList {
        List<Entry> entries = new ArrayList<>();

        public List<Entry> getEntries() {
            return entries;
        }

        public boolean isEmpty() {
            return entries.isEmpty();
        }

        public void add(Entry entry) {
            entries.add(entry);
        }

        void addAll(List<Entry> needAtFriend) {
            entries.addAll(needAtFriend);
        }

        void clear() {
            entries.clear();
        }

        int[] removeRange(int start, int before) {
            int changStart = Integer.MAX_VALUE;
            int changEnd = Integer.MIN_VALUE;
            Iterator<Entry> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Entry entry = iterator.next();
                if (entry == null) {
                    continue;
                }
                if (entry.inRange(start, before)) {
                    changStart = Math.min(changStart, entry.getStart());
                    changEnd = Math.max(changEnd, entry.getEnd());
                    iterator.remove();
                }
            }
            return new int[]{changStart, changEnd};
        }

        static boolean isRange(int[] changeRange) {
            if (changeRange == null || changeRange.length != 2) {
                return false;
            }
            // These are the untouched starting values of removeRange, so they mean no Entry was
            // removed.
            return changeRange[0] != Integer.MAX_VALUE && changeRange[1] != Integer.MIN_VALUE;
        }

        void updateOffset(int start, int offset) {
            for (Entry entry : entries) {
                if (entry == null) {
                    continue;
                }
                // The shift is added to start and length stays fixed, so a negative offset moves
                // the whole Entry left.
                if (entry.getEnd() > start) {
                    entry.setOffset(offset);
                }
            }
        }
    }

    public static class Entry {
        private final String text;
        private final String name;
        private final IFriend friend;
        private final int length;
        private int start;

        public Entry(IFriend friend, int start) {
            this(friend, friend.getName(), start);
        }

        public Entry(IFriend friend, String name, int start) {
            this.friend = friend;
            // text ends with a space and name does not. length counts the space, so "Bob" gives
            // "@Bob " of length 5 and an end five past start.
            this.text = "@" + name + " ";
            this.name = "@" + name;
            this.start = start;
            this.length = text.length();
        }

        public IFriend getFriend() {
            return friend;
        }

        public String getName() {
            return name;
        }

        private String getText() {
            return text;
        }

        public int getLength() {
            return length;
        }

        /**
         * True when the edit span [start, start + before] lies within [this.start, getEnd()], with
         * both ends inclusive.
         */
        public boolean inRange(int start, int before) {
            return start >= this.start && start + before <= getEnd();
        }

        public void setOffset(int offset) {
            this.start += offset;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return start + length;
        }
    }
}
