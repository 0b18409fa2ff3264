/*
 * Gives typed, non-null access to the views of the about_activity_layout resource. Either inflate
 * overload inflates that layout and hands the root to bind. bind looks up eleven views by ID, one
 * after another, and stops with a NullPointerException at the first one it cannot find. Only when
 * every lookup succeeds does the private constructor store the views in final fields, so a
 * returned binding never has a null field. getRoot returns the same root that was passed to bind.
 */
package com.velvovia.himnarioadventistainfantil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.velvovia.himnarioadventistainfantil.R;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class AboutActivityLayoutBinding implements ViewBinding {
  /**
   * Root of the inflated hierarchy, reached only through getRoot; bind casts it to RelativeLayout,
   * so the layout's root must be one.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout aboutActivityLayout;

  @NonNull
  public final AdView adView;

  @NonNull
  public final TextView appDescCrossAd;

  @NonNull
  public final ImageView appIconCrossAd;

  @NonNull
  public final LinearLayout bannerMickeCast;

  @NonNull
  public final FloatingActionButton bttCloseAd;

  @NonNull
  public final Button bttMickeCastBanner;

  @NonNull
  public final Toolbar genericToolbar;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ScrollView mainContainer;

  @NonNull
  public final TextView txt1;

  private AboutActivityLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout aboutActivityLayout, @NonNull AdView adView,
      @NonNull TextView appDescCrossAd, @NonNull ImageView appIconCrossAd,
      @NonNull LinearLayout bannerMickeCast, @NonNull FloatingActionButton bttCloseAd,
      @NonNull Button bttMickeCastBanner, @NonNull Toolbar genericToolbar,
      @NonNull ImageView imageView3, @NonNull ScrollView mainContainer, @NonNull TextView txt1) {
    this.rootView = rootView;
    this.aboutActivityLayout = aboutActivityLayout;
    this.adView = adView;
    this.appDescCrossAd = appDescCrossAd;
    this.appIconCrossAd = appIconCrossAd;
    this.bannerMickeCast = bannerMickeCast;
    this.bttCloseAd = bttCloseAd;
    this.bttMickeCastBanner = bttMickeCastBanner;
    this.genericToolbar = genericToolbar;
    this.imageView3 = imageView3;
    this.mainContainer = mainContainer;
    this.txt1 = txt1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout parameters from it; attaching is done by
    // addView below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.about_activity_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutActivityLayoutBinding bind(@NonNull View rootView) {
    int id;
    String missingName;
    // Each step records its ID and field name before the lookup, so a break out of this block
    // leaves missingName naming the first view not found; finishing the block returns, and only a
    // break reaches the throw.
    missingId: {
      id = R.id.about_activity_layout;
      missingName = "aboutActivityLayout";
      // findViewById also matches rootView itself when its ID is about_activity_layout, so this
      // field may be the root object.
      RelativeLayout aboutActivityLayout = rootView.findViewById(id);
      if (aboutActivityLayout == null) {
        break missingId;
      }

      id = R.id.adView;
      missingName = "adView";
      AdView adView = rootView.findViewById(id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.appDescCrossAd;
      missingName = "appDescCrossAd";
      TextView appDescCrossAd = rootView.findViewById(id);
      if (appDescCrossAd == null) {
        break missingId;
      }

      id = R.id.appIconCrossAd;
      missingName = "appIconCrossAd";
      ImageView appIconCrossAd = rootView.findViewById(id);
      if (appIconCrossAd == null) {
        break missingId;
      }

      id = R.id.bannerMickeCast;
      missingName = "bannerMickeCast";
      LinearLayout bannerMickeCast = rootView.findViewById(id);
      if (bannerMickeCast == null) {
        break missingId;
      }

      id = R.id.bttCloseAd;
      missingName = "bttCloseAd";
      FloatingActionButton bttCloseAd = rootView.findViewById(id);
      if (bttCloseAd == null) {
        break missingId;
      }

      id = R.id.bttMickeCastBanner;
      missingName = "bttMickeCastBanner";
      Button bttMickeCastBanner = rootView.findViewById(id);
      if (bttMickeCastBanner == null) {
        break missingId;
      }

      id = R.id.generic_toolbar;
      missingName = "genericToolbar";
      Toolbar genericToolbar = rootView.findViewById(id);
      if (genericToolbar == null) {
        break missingId;
      }

      id = R.id.imageView3;
      missingName = "imageView3";
      ImageView imageView3 = rootView.findViewById(id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.mainContainer;
      missingName = "mainContainer";
      ScrollView mainContainer = rootView.findViewById(id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.txt1;
      missingName = "txt1";
      TextView txt1 = rootView.findViewById(id);
      if (txt1 == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a RelativeLayout; any other root type fails here
      // with ClassCastException rather than with the missing-view error.
      return new AboutActivityLayoutBinding((RelativeLayout) rootView, aboutActivityLayout, adView,
          appDescCrossAd, appIconCrossAd, bannerMickeCast, bttCloseAd, bttMickeCastBanner,
          genericToolbar, imageView3, mainContainer, txt1);
    }
    // The message uses the field name, not the resource name: if the toolbar is absent it reads
    // "Missing required view with ID: genericToolbar", though the resource ID is generic_toolbar.
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
