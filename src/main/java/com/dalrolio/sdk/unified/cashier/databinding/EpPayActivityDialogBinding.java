/*
 * Inflates or wraps the pay dialog layout and exposes its root FrameLayout, an inner content
 * FrameLayout, a ProgressBar and a WebView as final fields. Both inflate overloads end in bind,
 * which looks up each child by ID and builds the binding only when all three are found.
 */
package com.dalrolio.sdk.unified.cashier.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalrolio.sdk.unified.cashier.R;

public final class EpPayActivityDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * This is the same object as rootView, because bind casts the root itself instead of looking up
   * a child.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final ProgressBar pb;

  @NonNull
  public final WebView webContent;

  private EpPayActivityDialogBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container,
      @NonNull FrameLayout content, @NonNull ProgressBar pb, @NonNull WebView webContent) {
    this.rootView = rootView;
    this.container = container;
    this.content = content;
    this.pb = pb;
    this.webContent = webContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EpPayActivityDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EpPayActivityDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets the parent supply layout params. The view is
    // then added below only when asked, and attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.ep_pay_activity_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EpPayActivityDialogBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up, so when a lookup fails and the labeled block is
    // left, the exception names that exact ID. The checks run content, pb, web_content, so only
    // the first missing one is reported.
    int id;
    missingId: {
      // Throws ClassCastException if the root is not a FrameLayout.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.content;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.pb;
      ProgressBar pb = ViewBindings.findChildViewById(rootView, id);
      if (pb == null) {
        break missingId;
      }

      id = R.id.web_content;
      WebView webContent = ViewBindings.findChildViewById(rootView, id);
      if (webContent == null) {
        break missingId;
      }

      return new EpPayActivityDialogBinding((FrameLayout) rootView, container, content, pb,
          webContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
