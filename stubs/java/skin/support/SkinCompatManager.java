// Stand-in for Android-skin-support (skin.support), a modified fork that is not served:
// loads a skin package through the registered loader strategy off the main thread and reports the
// result on the main thread. Activity-wide skinning is not done: views read skinned resources through
// SkinCompatResources when they bind.
package skin.support;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import skin.support.app.SkinLayoutInflater;
import skin.support.content.res.SkinCompatResources;

public final class SkinCompatManager {
    private static volatile SkinCompatManager sInstance;

    private final Context mAppContext;
    private final SparseArray<SkinLoaderStrategy> mStrategyMap = new SparseArray<>();
    /**
     * Inflaters and the switches below are only stored in this stub; the library's activity hooks
     * use them.
     */
    private final List<SkinLayoutInflater> mInflaters = new ArrayList<>();
    private boolean mSkinStatusBarColorEnable = true;
    private boolean mSkinWindowBackgroundColorEnable = true;
    private boolean mSkinAllActivityEnable = true;

    public interface SkinLoaderListener {
        void onStart();

        void onSuccess();

        void onFailed(String errMsg);
    }

    public interface SkinLoaderStrategy {
        /** Loads the skin and returns its name, or null when it can't be loaded. */
        String loadSkinInBackground(Context context, String skinName);

        int getType();
    }

    private SkinCompatManager(Context context) {
        mAppContext = context.getApplicationContext();
    }

    /**
     * Unlike the library, no activity lifecycle callbacks are registered here, so no activity is
     * skinned as a whole.
     */
    public static SkinCompatManager withoutActivity(Application application) {
        if (sInstance == null) {
            synchronized (SkinCompatManager.class) {
                if (sInstance == null) {
                    sInstance = new SkinCompatManager(application);
                }
            }
        }
        return sInstance;
    }

    public SkinCompatManager addStrategy(SkinLoaderStrategy strategy) {
        mStrategyMap.put(strategy.getType(), strategy);
        return this;
    }

    public SkinCompatManager addInflater(SkinLayoutInflater inflater) {
        mInflaters.add(inflater);
        return this;
    }

    public SkinCompatManager setSkinStatusBarColorEnable(boolean enable) {
        mSkinStatusBarColorEnable = enable;
        return this;
    }

    public SkinCompatManager setSkinWindowBackgroundEnable(boolean enable) {
        mSkinWindowBackgroundColorEnable = enable;
        return this;
    }

    public SkinCompatManager setSkinAllActivityEnable(boolean enable) {
        mSkinAllActivityEnable = enable;
        return this;
    }

    public void loadSkin(final String skinName, final SkinLoaderListener listener, final int strategy) {
        final SkinLoaderStrategy loaderStrategy = mStrategyMap.get(strategy);
        final Handler main = new Handler(Looper.getMainLooper());
        if (listener != null) {
            listener.onStart();
        }
        if (loaderStrategy == null) {
            if (listener != null) {
                listener.onFailed("no skin loader strategy " + strategy);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String loaded = null;
                String error = null;
                try {
                    loaded = loaderStrategy.loadSkinInBackground(mAppContext, skinName);
                } catch (RuntimeException e) {
                    error = e.toString();
                }
                final boolean success = !TextUtils.isEmpty(loaded);
                final String message = error != null ? error : "skin not loaded: " + skinName;
                if (!success) {
                    SkinCompatResources.getInstance().setupSkin(null, null);
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        // On success the library also notifies its observers so attached views
                        // re-apply the skin; this stub only tells the listener.
                        if (success) {
                            listener.onSuccess();
                        } else {
                            listener.onFailed(message);
                        }
                    }
                });
            }
        }, "skin-loader").start();
    }
}
