// Stand-in for Android-skin-support (skin.support), a modified fork that is not served:
// remembers a view's background resource and sets it again from the current skin.
package skin.support.widget;

import android.util.AttributeSet;
import android.view.View;

import skin.support.content.res.SkinCompatResources;

public class SkinCompatBackgroundHelper {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private final View mView;
    private int mBackgroundResId = 0;

    public SkinCompatBackgroundHelper(View view) {
        mView = view;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            mBackgroundResId = attrs.getAttributeResourceValue(ANDROID_NS, "background", 0);
        }
        applySkin();
    }

    public void onSetBackgroundResource(int resId) {
        mBackgroundResId = resId;
        applySkin();
    }

    public void applySkin() {
        if (mBackgroundResId == 0 || SkinCompatResources.getInstance().isDefaultSkin()) {
            return;
        }
        mView.setBackground(SkinCompatResources.getDrawable(mView.getContext(), mBackgroundResId));
    }
}
