package androidx.viewbinding;

import android.view.View;

/**
 * Stand-in for AndroidX ViewBinding (not served here): a generated binding class gives its root
 * view.
 */
public interface ViewBinding {
    View getRoot();
}
