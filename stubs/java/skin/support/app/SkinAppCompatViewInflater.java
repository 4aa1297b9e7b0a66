// Stand-in for Android-skin-support (skin.support), a modified fork that is not served:
// the AppCompat views' inflater. The project's skinnable views subclass the SkinCompat* bases
// directly, so no tag is replaced here.
package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SkinAppCompatViewInflater implements SkinLayoutInflater {
    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        return null;
    }
}
