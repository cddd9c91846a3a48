/*
 * Binds the layout_webview_dialog layout, whose root is a RelativeLayout, to three required views:
 * contents, eventLayout and progressbar. inflate loads the layout unattached, adds it to the
 * parent if asked, then calls bind. bind looks up the IDs in that order and throws a
 * NullPointerException naming the first one missing.
 */
package com.calrorix.joonangdaily.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrorix.joonangdaily.R;

public final class LayoutWebviewDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout contents;

  @NonNull
  public final LinearLayout eventLayout;

  @NonNull
  public final ProgressBar progressbar;

  private LayoutWebviewDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout contents, @NonNull LinearLayout eventLayout,
      @NonNull ProgressBar progressbar) {
    this.rootView = rootView;
    this.contents = contents;
    this.eventLayout = eventLayout;
    this.progressbar = progressbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWebviewDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWebviewDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned View as the layout root, which bind casts to
    // RelativeLayout.
    View root = inflater.inflate(R.layout.layout_webview_dialog, parent, false);
    // A true attachToParent needs a non-null parent for this addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWebviewDialogBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // A null lookup breaks out with id still set to the failing ID, so the code after the block
    // can name it.
    missingId: {
      id = R.id.contents;
      RelativeLayout contents = ViewBindings.findChildViewById(rootView, id);
      if (contents == null) {
        break missingId;
      }

      id = R.id.eventLayout;
      LinearLayout eventLayout = ViewBindings.findChildViewById(rootView, id);
      if (eventLayout == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      // The root passed to bind must be a RelativeLayout, or this cast throws ClassCastException.
      return new LayoutWebviewDialogBinding((RelativeLayout) rootView, contents, eventLayout,
          progressbar);
    }
    // For example, if progressbar is absent, id is R.id.progressbar and its resource name is
    // appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
