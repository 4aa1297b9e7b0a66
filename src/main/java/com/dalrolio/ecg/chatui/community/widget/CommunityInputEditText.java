/*
 * An EditText for community input that reports content changes through one listener and can cap
 * length and treat coordinate text segments as single units. Every constructor adds a watcher that
 * forwards afterTextChanged to the listener while textWatcherEnabled is true.
 * enableCoordinateSpanSupport acts only once: it installs the input filters, a deletion watcher
 * and a selection ActionMode callback, which hand insert, delete, selection and clipboard work to
 * CommunityCoordinateSpanManager and CommunityCoordinateClipboardHelper. setMaxLength on its own
 * installs only the length filter; once coordinate support is enabled, the coordinate filter is
 * placed ahead of it.
 */
package com.dalrolio.ecg.chatui.community.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.core.widget.TextViewCompat;

import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.community.helper.CommunityCoordinateClipboardHelper;
import com.dalrolio.ecg.chat.community.helper.CommunityCoordinateSpanManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.widget.InputEditText;

import java.lang.ref.WeakReference;

/**
 * Community 域输入框。
 * <p>
 * 基于 {@link InputEditText} 叠加社区特有能力：
 * <ul>
 *     <li>坐标文本段按整段原子处理（输入/粘贴/复制/删除）—— 详见 {@link CommunityCoordinateSpanManager}</li>
 *     <li>输入最大长度限制 + 坐标段拦截 InputFilter —— 详见 {@link CoordinateSpanInputFilter}</li>
 *     <li>内容变化监听（用于发布按钮可点击态刷新等）</li>
 *     <li>提示文案 {@link LanguageManager} 语言 key 解析</li>
 * </ul>
 */
public class CommunityInputEditText extends InputEditText {

    /**
     * 文本内容变化回调（合并 {@code TextWatcher#afterTextChanged} 单一汇聚点，
     * 供 Fragment/Dialog 在内容变化时集中刷新发布按钮等业务状态）。
     */
    public interface OnContentChangeListener {
        void onContentChanged(CharSequence text);
    }

    /**
     * Zero or less means no limit: no filter is installed, and wouldExceedMaxLength reports false.
     */
    private int maxLength;
    /**
     * Gates only the internal watcher; notifyContentChanged calls the listener whatever this flag
     * says.
     */
    private boolean textWatcherEnabled = true;
    /**
     * Set by enableCoordinateSpanSupport and never cleared, so coordinate support cannot be
     * switched off again.
     */
    private boolean coordinateSpanEnabled;
    private OnContentChangeListener contentChangeListener;
    private TextWatcher internalWatcher;
    private TextWatcher coordinateDeleteWatcher;

    public CommunityInputEditText(Context context) {
        super(context);
        initWatcher();
    }

    public CommunityInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWatcher();
    }

    public CommunityInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWatcher();
    }

    private void initWatcher() {
        internalWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textWatcherEnabled && contentChangeListener != null) {
                    contentChangeListener.onContentChanged(s);
                }
            }
        };
        // Added in every constructor, so content changes are reported whether or not coordinate
        // support is enabled.
        addTextChangedListener(internalWatcher);
    }

    /**
     * 设置文本内容变化回调。
     *
     * @param listener 回调；可传 null 解绑
     */
    public void setOnContentChangeListener(OnContentChangeListener listener) {
        this.contentChangeListener = listener;
    }

    /**
     * 临时启用/禁用内部 {@link TextWatcher} 触发的 {@link OnContentChangeListener#onContentChanged}。
     * <p>
     * 场景：调用方需要用程序化方式直接 {@link #setText}/{@link #append} 重写内容，
     * 此时不希望立即触发 listener 的"内容变化"副作用；重写完成后再恢复 listener。
     * 默认 {@code true}（启用）。
     */
    public void setTextWatcherEnabled(boolean enabled) {
        this.textWatcherEnabled = enabled;
    }

    /**
     * 为当前输入框启用坐标段整段原子支持：键盘输入不穿插、删除整段、复制粘贴保留段。
     * <p>
     * 坐标段的识别与替换由 {@link CommunityCoordinateSpanManager} 负责，本类只负责把 InputFilter +
     * TextWatcher + 选中扩展回调接入到输入框。重复调用无效。
     *
     * @param maxLength 输入字符数上限
     */
    public void enableCoordinateSpanSupport(int maxLength) {
        // Later calls return here, so the maxLength given on the first call stays in effect;
        // setMaxLength can still change it.
        if (coordinateSpanEnabled) {
            return;
        }
        coordinateSpanEnabled = true;
        this.maxLength = maxLength;
        // With a maxLength of zero or less no filter is set, but the watcher and the selection
        // callback below are still installed.
        applyInputFilters();
        installCoordinateDeleteWatcher();
        installSelectionActionModeCallback();
    }

    /** 设置最大输入字符数；大于 0 时挂载长度 InputFilter，coordinateSpanEnabled 时同时挂坐标段 InputFilter。 */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        // A non-positive value is stored, but any filters already set are left in place.
        if (maxLength <= 0) {
            return;
        }
        applyInputFilters();
    }

    public int getMaxLength() {
        return maxLength;
    }

    /** 提前判断当前插入是否会超出上限（用于弹 toast 等 UI 反馈）。 */
    public boolean wouldExceedMaxLength(int insertLength) {
        // Example: with maxLength 100 and 95 characters present, inserting 6 gives 101, so this
        // returns true; inserting 5 returns false.
        if (maxLength <= 0 || insertLength <= 0) {
            return false;
        }
        Editable editable = getText();
        int current = editable != null ? editable.length() : 0;
        return current + insertLength > maxLength;
    }

    private void applyInputFilters() {
        if (maxLength <= 0) {
            return;
        }
        if (coordinateSpanEnabled) {
            // Filters run in array order. The coordinate filter can therefore turn an insert
            // inside a segment into an empty string before the length filter sees it, and no toast
            // is shown.
            setFilters(new InputFilter[]{
                    new CoordinateSpanInputFilter(this),
                    new MaxLengthFilter(maxLength)
            });
        } else {
            setFilters(new InputFilter[]{new MaxLengthFilter(maxLength)});
        }
    }

    private void installCoordinateDeleteWatcher() {
        if (coordinateDeleteWatcher != null) {
            return;
        }
        coordinateDeleteWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a change that removes exactly one character and inserts none, such as a
                // backspace, is passed to the manager to handle deletion next to a segment.
                if (before == 1 && count == 0) {
                    CommunityCoordinateSpanManager.handleDeleteAroundSpan(CommunityInputEditText.this, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After every change, the current caret position is passed to the manager to be
                // adjusted against segments.
                CommunityCoordinateSpanManager.adjustCursorOutsideSpan(CommunityInputEditText.this, getSelectionStart());
            }
        };
        addTextChangedListener(coordinateDeleteWatcher);
    }

    /**
     * 装入长按选中时的 ActionMode，扩展选中范围到坐标段边界，并替换粘贴/复制/剪切动作为坐标段感知版本。
     */
    private void installSelectionActionModeCallback() {
        TextViewCompat.setCustomSelectionActionModeCallback(this, new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Runs on both create and prepare, so a selection that is made or changed while
                // the menu is open is widened through the manager.
                expandSelectionIfNeeded();
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                expandSelectionIfNeeded();
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                if (item == null) {
                    return false;
                }
                int id = item.getItemId();
                // Copy, cut and paste go to the clipboard helper instead of the default handling;
                // each returns true and closes the menu.
                if (id == android.R.id.copy) {
                    CommunityCoordinateClipboardHelper.copySelection(CommunityInputEditText.this);
                    mode.finish();
                    return true;
                }
                if (id == android.R.id.cut) {
                    CommunityCoordinateClipboardHelper.cutSelection(CommunityInputEditText.this);
                    // Cut changes the text, so the listener is also told directly.
                    notifyContentChanged();
                    mode.finish();
                    return true;
                }
                if (id == android.R.id.paste) {
                    // The listener is told of a paste only when the helper returns true.
                    if (CommunityCoordinateClipboardHelper.paste(CommunityInputEditText.this)) {
                        notifyContentChanged();
                    }
                    mode.finish();
                    return true;
                }
                // Other items return false, which leaves them to the default handling.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }

            private void expandSelectionIfNeeded() {
                int selStart = getSelectionStart();
                int selEnd = getSelectionEnd();
                // With no selection, or only a caret, there is nothing to widen.
                if (selStart < 0 || selEnd < 0 || selStart == selEnd) {
                    return;
                }
                int[] expanded = CommunityCoordinateSpanManager.expandSelectionToSpanBoundaries(CommunityInputEditText.this, selStart, selEnd);
                // The returned pair holds the widened start and end. The selection is reset only
                // when either value differs, which avoids a needless selection update.
                if (expanded[0] != selStart || expanded[1] != selEnd) {
                    setSelection(expanded[0], expanded[1]);
                }
            }
        });
    }

    /**
     * Reads the listener once into a local and calls it even while textWatcherEnabled is false.
     */
    private void notifyContentChanged() {
        OnContentChangeListener listener = contentChangeListener;
        if (listener != null) {
            listener.onContentChanged(getText());
        }
    }

    /**
     * 设置提示文案为语言 key（若能解析），否则按原文显示。
     */
    public void setHintTextForKey(String key) {
        String text = LanguageManager.getLangKey(key);
        // Falls back to the key itself when LanguageManager returns nothing.
        setHint(TextUtils.isEmpty(text) ? key : text);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Once segments are enabled, a paste from the standard context menu also goes through the
        // clipboard helper. If the helper returns false, the default paste runs instead.
        if (coordinateSpanEnabled && id == android.R.id.paste) {
            if (CommunityCoordinateClipboardHelper.paste(this)) {
                notifyContentChanged();
                return true;
            }
        }
        return super.onTextContextMenuItem(id);
    }

    /** 自定义 MaxLength 截断：无剩余空间时给出 toast 提示。 */
    private final class MaxLengthFilter implements InputFilter {
        private final int max;

        MaxLengthFilter(int max) {
            this.max = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The space left once the replaced range is removed: with max 10, text length 8 and 2
            // characters replaced (dstart 3, dend 5), it is 10 - (8 - 2) = 4.
            int remaining = max - (dest.length() - (dend - dstart));
            if (remaining <= 0) {
                // A deletion arrives with an empty source, so the toast shows only for a blocked
                // insertion; returning an empty string discards the insertion.
                if (source != null && source.length() > 0) {
                    String msg = CommunityUiHelper.getInputTooMuchNotice();
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showShortToastCenter(msg);
                    }
                }
                return "";
            }
            // Returning null keeps the source unchanged when it fits.
            if (remaining >= end - start) {
                return null;
            }
            // Keeps only as many leading characters as there is room for; with 4 left, pasting
            // "abcdef" inserts "abcd".
            return source.subSequence(start, start + remaining);
        }
    }

    /** 坐标段编辑 InputFilter：插入点落在坐标段内部时拦截并移出光标，否则处理点击 span 边界后放行。 */
    private static final class CoordinateSpanInputFilter implements InputFilter {
        /**
         * Held weakly; once the view is gone, the filter still returns its result but skips moving
         * the caret.
         */
        private final WeakReference<EditText> editTextRef;

        CoordinateSpanInputFilter(EditText editText) {
            this.editTextRef = new WeakReference<>(editText);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            EditText editText = null;
            // An insertion point inside a segment is rejected with an empty string, and the caret
            // position is passed to the manager.
            if (CommunityCoordinateSpanManager.isInsertionInsideCoordinateSpan(dest, dstart)) {
                editText = editTextRef.get();
                if (editText != null) {
                    CommunityCoordinateSpanManager.adjustCursorOutsideSpan(editText, dstart);
                }
                return "";
            }
            // Only an Editable destination is checked for click spans; after that the source is
            // accepted unchanged.
            if (dest instanceof Editable) {
                CoordinateClickSpanGuard.adjustCursorIfInsideSpan(editTextRef.get(), dest, dstart);
            }
            return source;
        }
    }

    /**
     * Moves the caret to the end of the first click span that strictly contains the insertion
     * point.
     */
    private static final class CoordinateClickSpanGuard {
        private static void adjustCursorIfInsideSpan(
                EditText editText,
                Spanned dest,
                int dstart) {
            if (editText == null) {
                return;
            }
            CommunityCoordinateSpanManager.CoordinateClickSpan[] clickSpans =
                    dest.getSpans(dstart, dstart, CommunityCoordinateSpanManager.CoordinateClickSpan.class);
            if (clickSpans == null) {
                return;
            }
            for (CommunityCoordinateSpanManager.CoordinateClickSpan clickSpan : clickSpans) {
                int spanStart = dest.getSpanStart(clickSpan);
                int spanEnd = dest.getSpanEnd(clickSpan);
                // Strict bounds let typing at a span's edges through: for a span at 5..12, dstart
                // 5 or 12 is left alone, while 8 moves the caret to 12.
                if (dstart > spanStart && dstart < spanEnd) {
                    editText.setSelection(spanEnd);
                    return;
                }
            }
        }
    }
}
