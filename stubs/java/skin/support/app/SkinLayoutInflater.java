// Stand-in for Android-skin-support (skin.support), a modified fork that is not served:
// a factory that may create a skinnable view for a layout tag; null leaves the tag to the platform.
package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public interface SkinLayoutInflater {
    View createView(Context context, String name, AttributeSet attrs);
}
