/*
 * Keeps chat content above the on-screen keyboard by padding the bottom of a view by the keyboard
 * height, and moves focus when the keyboard shows or hides. The static entry points build an
 * instance that attaches one listener to the activity's content view. On Android 11+ with the
 * new-fix switch on, a window-insets listener reads the IME inset; otherwise a global-layout
 * listener compares the visible window frame with the root view height. The listener captures the
 * instance, so its fields live as long as the content view holds it, and the remaining static
 * methods show or hide the keyboard directly through InputMethodManager.
 */
package com.dalrolio.ecg.chatui.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.RequiresApi;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.widget.InputView;

import java.lang.ref.WeakReference;

public class KeyboardHelper {
    private static String TAG = "KeyboardHelper";
    private View mContentView;
    /**
     * Held weakly so the helper, reachable from the content view's listener, does not keep the
     * fragment's view alive.
     */
    private WeakReference<View> mFragmentViewRef;

    /**
     * Does nothing when edge-to-edge mode is on; otherwise the new helper is kept alive by the
     * listener it registers, not by any stored reference.
     */
    public static void assistActivity(Activity activity, View fragmentView) {
        if (ChatEdgeToEdge.isEnabled()) {
            return;
        }
        new KeyboardHelper(activity, fragmentView);
    }

    /**
     * Runs the same check and constructor as assistActivity.
     */
    public static void assistActivityR(Activity activity, View fragmentView) {
        if (ChatEdgeToEdge.isEnabled()) {
            return;
        }
        new KeyboardHelper(activity, fragmentView);
    }

    private KeyboardHelper(Activity activity, View fragmentView) {
        if (activity != null) {
            mContentView = activity.findViewById(android.R.id.content);
        }
        // A null activity or a missing content view leaves no listener installed, so the call has
        // no effect.
        if (mContentView == null) {
            SDKLog.d(TAG, "KeyboardHelper mContentView is null, ignored this request");
            return;
        }

        // API 30+ with the new-fix switch reads IME insets; every other case measures the visible
        // frame on each layout pass instead.
        if (SwitchManager.get().isKeyBoardHeightNewFixEnable()) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                if (SwitchManager.get().isAndroidImeOptEnable()) {
                    windowInsetsNew();
                } else {
                    windowInsets();
                }
            } else {
                mContentView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
            }
        } else {
            mContentView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
        mFragmentViewRef = new WeakReference<>(fragmentView);
    }

    /**
     * Android 11以上处理方式
     */
    @RequiresApi(api = android.os.Build.VERSION_CODES.R)
    private void windowInsets() {
        // A view keeps a single insets listener, so this replaces any listener already set on the
        // content view.
        mContentView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                int h = windowInsets.getInsets(WindowInsets.Type.ime()).bottom;
                mContentView.setPadding(0, 0, 0, h);
                // A bottom IME inset under 200 px counts as keyboard hidden; focusing the
                // fragment's root view pulls focus off the text field.
                if (h < 200) {
                    if (mFragmentViewRef.get() != null) {
                        mFragmentViewRef.get().setFocusableInTouchMode(true);
                        mFragmentViewRef.get().requestFocus();
                    }
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "ime:" + windowInsets.getInsets(WindowInsets.Type.ime()).top + " " + windowInsets.getInsets(WindowInsets.Type.ime()).bottom);
                }
                // Insets are returned unconsumed, so child views still receive them.
                return windowInsets;
            }
        });
    }

    @RequiresApi(api = android.os.Build.VERSION_CODES.R)
    private void windowInsetsNew() {
        // Unlike windowInsets, padding goes on the fragment's view rather than the content view.
        mContentView.setOnApplyWindowInsetsListener((view, insets) -> {
            int h = insets.getInsets(WindowInsets.Type.ime()).bottom;

            if (mFragmentViewRef.get() != null) {
                mFragmentViewRef.get().setPadding(0, 0, 0, h);
            }

            if (h < 200) {
                // 键盘隐藏时的处理
                if (mFragmentViewRef.get() != null) {
                    mFragmentViewRef.get().setFocusableInTouchMode(true);
                    mFragmentViewRef.get().requestFocus();
                    // At h == 0 the padding was already reset above; this clears a small leftover
                    // inset of 1 to 199 px when the disappear switch is on.
                    if (SwitchManager.get().isAndroidImeDisappearOptEnable() && h > 0) {
                        mFragmentViewRef.get().setPadding(0, 0, 0, 0);
                    }
                }
            } else {
                // 键盘显示时的处理
                if (SwitchManager.get().isAndroidImeFocusOptEnable() && mFragmentViewRef.get() != null) {
                    InputView inputView = null;
                    // With the layout switch on, the input view may still be an uninflated
                    // ViewStub; inflating it here creates the view so focus can reach its text
                    // field.
                    if (SwitchManager.get().isAndroidLayoutUiOptEnable()) {
                        ViewStub contentViewStub = mFragmentViewRef.get().findViewById(R.id.ect_chatui_chat_inputview_stub);
                        if (contentViewStub != null) {
                            // inflate removes the stub from the hierarchy. Later lookups by the
                            // stub id return null, so the inflated input view is found by its own
                            // id instead.
                            inputView = (InputView) contentViewStub.inflate();
                        } else {
                            inputView = mFragmentViewRef.get().findViewById(R.id.ect_chatui_chat_inputview);
                        }
                    } else {
                        inputView = mFragmentViewRef.get().findViewById(R.id.ect_chatui_chat_inputview);
                    }
                    // A missing input view or text field skips the focus request.
                    if (inputView != null && inputView.mInputEditText != null) {
                        inputView.mInputEditText.requestFocus();
                    }
                }
            }

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "Insets - ime: top=" + insets.getInsets(WindowInsets.Type.ime()).top +
                        ", bottom=" + insets.getInsets(WindowInsets.Type.ime()).bottom);
            }
            return insets;
        });
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor registers it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            possiblyResizeChildOfContent();
        }
    };
    /**
     * Starts at 0, so the first layout pass always counts as a change and sets the initial
     * padding.
     */
    private int mUsableHeightPrevious;

    /**
     * Remembers whether the last change was a keyboard show, so a later hide can be told apart
     * from other resizes.
     */
    private boolean mKeyboardVisible;

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // Layout passes that leave the visible height unchanged are skipped, so padding is not
        // reapplied each pass.
        if (usableHeightNow != mUsableHeightPrevious) {
            int usableHeightSansKeyboard = mContentView.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;

            // Example: root 2400 px and visible frame 1500 px give a difference of 900, above 200,
            // so the content is padded by 900; a difference of 80 from a status bar stays under
            // 200 and counts as no keyboard.
            if (heightDifference > 200) {
                // keyboard probably just became visible
                mContentView.setPadding(0, 0, 0, heightDifference);
                mKeyboardVisible = true;
            } else {
                // keyboard probably just became hidden
                mContentView.setPadding(0, 0, 0, 0);

                // True only when the keyboard was showing and the visible height just grew,
                // meaning the keyboard has just closed; only then is focus moved to the fragment
                // view.
                boolean isSoftInputShow = mKeyboardVisible && usableHeightNow > mUsableHeightPrevious;
                mKeyboardVisible = false;
                if (isSoftInputShow && mFragmentViewRef.get() != null) {
                    mFragmentViewRef.get().setFocusableInTouchMode(true);
                    mFragmentViewRef.get().requestFocus();
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "isSoftInputShow-false-height:" + usableHeightSansKeyboard);
                }
            }
            mUsableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        // The visible display frame excludes the area covered by system windows such as the
        // keyboard, so its height shrinks when the keyboard opens.
        mContentView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    public static void hideKeyboard(Context context, View contentView) {
        if (context == null) return;
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // A null view or an inactive input method makes this a no-op; exceptions are swallowed
            // and logged only when debug logging is on.
            if (contentView != null && imm.isActive()) {
                imm.hideSoftInputFromWindow(contentView.getApplicationWindowToken(), 0);
            }

        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) SDKLog.e(TAG, "hideKeyboard err:", e);
        }

    }

    public static void openKeyboard(EditText mEditText, Context mContext) {
        try {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Asks the input method to show for the field, then toggles with SHOW_FORCED; any
            // failure is caught and only logged in debug.
            imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) SDKLog.e(TAG, "openKeyboard err:", e);
        }

    }

    public static void closeKeyboard(EditText mEditText, Context mContext) {
        try {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides using the edit text's own window token; a null field or context ends in the
            // catch block.
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) SDKLog.e(TAG, "closeKeyboard err:", e);
        }

    }

}
