// Stand-in for android-gif-drawable (pl.droidsonroids.gif), whose native decoder a JVM can't load:
// an ImageView that plays an animated drawable it is given. With release of replaced GIFs switched on, a
// GifDrawable that is replaced is stopped and its frames freed.
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class GifImageView extends AppCompatImageView {
    private static boolean sReleaseReplacedGifEnabled = false;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static void setReleaseReplacedGifEnabled(boolean enabled) {
        sReleaseReplacedGifEnabled = enabled;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Drawable old = getDrawable();
        super.setImageDrawable(drawable);
        if (sReleaseReplacedGifEnabled && old != drawable && old instanceof GifDrawable) {
            ((GifDrawable) old).stop();
            ((GifDrawable) old).recycle();
        }
        if (drawable instanceof Animatable && !((Animatable) drawable).isRunning()) {
            ((Animatable) drawable).start();
        }
    }
}
