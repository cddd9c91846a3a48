/*
 * Binds the activity_main layout to typed fields. inflate loads the layout without attaching it,
 * adds it to the parent if asked, and hands the root to bind. bind looks up each of fourteen
 * required child views by ID and builds an immutable binding, or throws a NullPointerException
 * naming the first ID it could not find. Callers then reach the views through the public final
 * fields and the layout root through getRoot.
 */
package com.calrorix.joonangdaily.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrorix.joonangdaily.R;

/**
 * Holds the root ConstraintLayout plus one final reference per required view, all set once in the
 * private constructor, so instances come only from bind.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView Copyright;

  @NonNull
  public final RelativeLayout areaGubun1;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final LinearLayout eventLayout;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final ImageView introImage;

  @NonNull
  public final ConstraintLayout introLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView webBack;

  @NonNull
  public final ImageView webForward;

  @NonNull
  public final ImageView webHome;

  @NonNull
  public final ImageView webReflash;

  @NonNull
  public final ImageView webUrlshared;

  @NonNull
  public final RelativeLayout webcontainer;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull TextView Copyright,
      @NonNull RelativeLayout areaGubun1, @NonNull RelativeLayout container,
      @NonNull LinearLayout eventLayout, @NonNull LinearLayout footer,
      @NonNull ImageView introImage, @NonNull ConstraintLayout introLayout,
      @NonNull ProgressBar progressBar, @NonNull ImageView webBack, @NonNull ImageView webForward,
      @NonNull ImageView webHome, @NonNull ImageView webReflash, @NonNull ImageView webUrlshared,
      @NonNull RelativeLayout webcontainer) {
    this.rootView = rootView;
    this.Copyright = Copyright;
    this.areaGubun1 = areaGubun1;
    this.container = container;
    this.eventLayout = eventLayout;
    this.footer = footer;
    this.introImage = introImage;
    this.introLayout = introLayout;
    this.progressBar = progressBar;
    this.webBack = webBack;
    this.webForward = webForward;
    this.webHome = webHome;
    this.webReflash = webReflash;
    this.webUrlshared = webUrlshared;
    this.webcontainer = webcontainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the layout root's XML layout params are not resolved against any
    // container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned View is the layout root rather than the
    // parent; bind needs that root to cast it to ConstraintLayout, and the addView below does any
    // attaching.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // The labeled block lets each failed lookup jump to the single error path after it while id
    // still holds the failing ID; success returns from inside the block.
    missingId: {
      id = R.id.Copyright;
      // ViewBindings.findChildViewById searches beneath rootView, so each view may sit at any
      // depth in the inflated tree.
      TextView Copyright = ViewBindings.findChildViewById(rootView, id);
      if (Copyright == null) {
        break missingId;
      }

      id = R.id.area_gubun_1;
      RelativeLayout areaGubun1 = ViewBindings.findChildViewById(rootView, id);
      if (areaGubun1 == null) {
        break missingId;
      }

      id = R.id.container;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.eventLayout;
      LinearLayout eventLayout = ViewBindings.findChildViewById(rootView, id);
      if (eventLayout == null) {
        break missingId;
      }

      id = R.id.footer;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.intro_image;
      ImageView introImage = ViewBindings.findChildViewById(rootView, id);
      if (introImage == null) {
        break missingId;
      }

      id = R.id.introLayout;
      ConstraintLayout introLayout = ViewBindings.findChildViewById(rootView, id);
      if (introLayout == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.web_back;
      ImageView webBack = ViewBindings.findChildViewById(rootView, id);
      if (webBack == null) {
        break missingId;
      }

      id = R.id.web_forward;
      ImageView webForward = ViewBindings.findChildViewById(rootView, id);
      if (webForward == null) {
        break missingId;
      }

      id = R.id.web_home;
      ImageView webHome = ViewBindings.findChildViewById(rootView, id);
      if (webHome == null) {
        break missingId;
      }

      id = R.id.web_reflash;
      ImageView webReflash = ViewBindings.findChildViewById(rootView, id);
      if (webReflash == null) {
        break missingId;
      }

      id = R.id.web_urlshared;
      ImageView webUrlshared = ViewBindings.findChildViewById(rootView, id);
      if (webUrlshared == null) {
        break missingId;
      }

      id = R.id.webcontainer;
      RelativeLayout webcontainer = ViewBindings.findChildViewById(rootView, id);
      if (webcontainer == null) {
        break missingId;
      }

      // The cast requires the view handed to bind to be a ConstraintLayout; any other root type
      // throws ClassCastException here even though every lookup succeeded.
      return new ActivityMainBinding((ConstraintLayout) rootView, Copyright, areaGubun1, container,
          eventLayout, footer, introImage, introLayout, progressBar, webBack, webForward, webHome,
          webReflash, webUrlshared, webcontainer);
    }
    // id holds the last ID assigned before the break. For example, if footer is absent, id is
    // R.id.footer and the message ends with that resource's name; getResourceName throws
    // Resources.NotFoundException for an ID the resources do not know.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
