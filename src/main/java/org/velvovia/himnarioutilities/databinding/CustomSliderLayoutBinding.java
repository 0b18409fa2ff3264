/*
 * View binding for the custom_slider_layout layout. bind looks up a PhotoView and a ProgressBar by
 * ID and returns a holder for them, or throws if either is absent.
 */
package org.velvovia.himnarioutilities.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.github.chrisbanes.photoview.PhotoView;

import org.velvovia.himnarioutilities.R;

public final class CustomSliderLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final PhotoView daimajiaSliderImage;

  @NonNull
  public final ProgressBar loadingBar;

  private CustomSliderLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull PhotoView daimajiaSliderImage, @NonNull ProgressBar loadingBar) {
    this.rootView = rootView;
    this.daimajiaSliderImage = daimajiaSliderImage;
    this.loadingBar = loadingBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomSliderLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the view is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomSliderLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. When attachToParent is true the root is added by hand, which
    // needs a non-null parent. bind therefore gets the layout's own root, not the parent.
    View root = inflater.inflate(R.layout.custom_slider_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomSliderLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records the field name first, so a missing view is reported by that name.
    String missingId;
    // Lookups run in field order, and the first missing view ends the block. Example: if both are
    // missing, the message names daimajiaSliderImage.
    missingId: {
      missingId = "daimajiaSliderImage";
      PhotoView daimajiaSliderImage = rootView.findViewById(R.id.daimajia_slider_image);
      if (daimajiaSliderImage == null) {
        break missingId;
      }

      missingId = "loadingBar";
      ProgressBar loadingBar = rootView.findViewById(R.id.loading_bar);
      if (loadingBar == null) {
        break missingId;
      }

      return new CustomSliderLayoutBinding((RelativeLayout) rootView, daimajiaSliderImage,
          loadingBar);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
