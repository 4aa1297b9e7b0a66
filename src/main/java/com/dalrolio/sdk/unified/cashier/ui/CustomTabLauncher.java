/*
 * Lazily created singleton that opens payment URLs in a Custom Tab. open stores the navigation
 * callback and, until a session exists, saves the URL as pending and calls bind. bind connects to
 * the Custom Tabs service of the package Utils finds; on connect, the callback warms up the
 * client, creates a session with the stored callback and opens the pending URL. With no Custom
 * Tabs package, the pending URL goes to a plain view intent instead. unbind drops the connection
 * so a later bind starts over.
 */
package com.dalrolio.sdk.unified.cashier.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import com.dalrolio.sdk.unified.cashier.R;
import com.dalrolio.sdk.unified.utils.Logger;
import com.dalrolio.sdk.unified.utils.Utils;

public class CustomTabLauncher {
  private static final String TAG = "CustomTabLauncher";
  /**
   * volatile makes the instance written inside the lock visible to threads that read it without
   * the lock in getInstance.
   */
  private static volatile CustomTabLauncher INSTANCE;
  private CustomTabsServiceConnection mConnection;
  private CustomTabsClient mClient;
  private CustomTabsSession mSession;
  private String pendingUrl;
  private CustomTabsCallback mCustomTabsCallback;
  private String customTabsPackageName;

  public static CustomTabLauncher getInstance() {
    if (INSTANCE == null) {
      synchronized (CustomTabLauncher.class) {
        if (INSTANCE == null) {
          INSTANCE = new CustomTabLauncher();
        }
      }
    }
    return INSTANCE;
  }

  public void bind(Context context) {
    // A non-null connection means a bind was already made. Repeat calls do nothing, so the context
    // captured below stays the one from the first bind until unbind.
    if (mConnection != null) {
      return;
    }

    customTabsPackageName = Utils.getCustomTabsPackage(context);
    Logger.d(TAG, "CustomTabsPackageName: " + customTabsPackageName);

    if (customTabsPackageName == null) {
      // With no Custom Tabs provider, the URL opens through the system's ACTION_VIEW handling.
      // mConnection stays null, so the next call looks up the package again.
      if (pendingUrl != null && context instanceof Activity) {
        fallbackOpenBrowser((Activity) context, pendingUrl);
        pendingUrl = null;
      }
      return;
    }

    mConnection = new CustomTabsServiceConnection() {
      @Override
      public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        mClient = client;
        mClient.warmup(0);
        // The session is created with the callback open stored most recently. An existing session
        // keeps that callback even if open is later called with another listener.
        mSession = mClient.newSession(mCustomTabsCallback);
        if (pendingUrl != null && context instanceof Activity) {
          openCustomTabs((Activity) context,pendingUrl);
          pendingUrl = null;
        }
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
        mClient = null;
        mSession = null;
        if (pendingUrl != null && context instanceof Activity) {
          openCustomTabs((Activity) context,pendingUrl);
          pendingUrl = null;
        }
      }
    };
    CustomTabsClient.bindCustomTabsService(context, customTabsPackageName, mConnection);
  }

  public void unbind(Context context) {
    if (mConnection == null) {
      return;
    }
    // Clearing the session here makes the next open go back through bind.
    context.unbindService(mConnection);
    mConnection = null;
    mClient = null;
    mSession = null;
  }

  public void open(Activity activity, String url,CustomTabsCallback listener) {
    mCustomTabsCallback = listener;
    // Until the service connects the session is null, so the URL waits in pendingUrl and is opened
    // from the connection callback.
    if (mSession==null) {
      pendingUrl = url;
      bind(activity);
      return;
    }
    openCustomTabs(activity, url);
  }

  public void openCustomTabs(Activity activity, String url) {
    int height = activity.getResources().getDisplayMetrics().heightPixels;
    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      // Portrait tabs get a fixed height of 80% of the display, e.g. 2400 px gives 1920; landscape
      // keeps the full height.
      height = (int) (height * 0.8f);
    }
    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder(mSession)
        .setStartAnimations(activity, R.anim.slide_in_from_bottom, R.anim.slide_out_from_top)
        .setExitAnimations(activity, R.anim.slide_in_from_top, R.anim.slide_out_from_bottom)
        .setInitialActivityHeightPx(height, CustomTabsIntent.ACTIVITY_HEIGHT_FIXED)
        .setToolbarCornerRadiusDp(16)
        .setShowTitle(true)
        .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
        .setBookmarksButtonEnabled(false)
        .setDownloadButtonEnabled(false)
        .setBackgroundInteractionEnabled(false)
        .build();
    // Pins the launch to the provider the service was bound to when that package is known.
    if (customTabsPackageName != null) {
      customTabsIntent.intent.setPackage(customTabsPackageName);
    }
    customTabsIntent.launchUrl(activity, Uri.parse(url));
  }

  private void fallbackOpenBrowser(Activity activity, String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    activity.startActivity(intent);
  }


}
