// Stand-in for Android-skin-support (skin.support), a modified fork that is not served:
// the ConstraintLayout inflater. The project's skinnable layouts subclass SkinCompatConstraintLayout
// directly, so no tag is replaced here.
package skin.support.constraint.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import skin.support.app.SkinLayoutInflater;

public class SkinConstraintViewInflater implements SkinLayoutInflater {
    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        return null;
    }
}
