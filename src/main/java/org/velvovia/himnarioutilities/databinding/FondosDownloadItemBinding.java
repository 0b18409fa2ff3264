/*
 * View binding for the fondos_download_item layout, a LinearLayout row with an image, download and
 * delete buttons, a progress bar and a size label. bind resolves the five children by ID in field
 * order and wraps them with the root. The inflate overloads inflate the layout unattached,
 * optionally add it to a parent, and then bind it.
 */
package org.velvovia.himnarioutilities.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import org.velvovia.himnarioutilities.R;

public final class FondosDownloadItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton bttDeleteFondo;

  @NonNull
  public final ImageButton bttDownloadFondo;

  @NonNull
  public final ImageView imgFondo;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView txtDownloadSize;

  /**
   * Private, so instances come only from bind, which passes only non-null views.
   */
  private FondosDownloadItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton bttDeleteFondo, @NonNull ImageButton bttDownloadFondo,
      @NonNull ImageView imgFondo, @NonNull ProgressBar progressBar,
      @NonNull TextView txtDownloadSize) {
    this.rootView = rootView;
    this.bttDeleteFondo = bttDeleteFondo;
    this.bttDownloadFondo = bttDownloadFondo;
    this.imgFondo = imgFondo;
    this.progressBar = progressBar;
    this.txtDownloadSize = txtDownloadSize;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FondosDownloadItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the row is not attached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FondosDownloadItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind sees the row's own root; when attachToParent is true, parent
    // must not be null.
    View root = inflater.inflate(R.layout.fondos_download_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FondosDownloadItemBinding bind(@NonNull View rootView) {
    // Each lookup records the field name first, so a missing view is reported by that name.
    String missingId;
    // Example: if imgFondo is missing, both buttons were already found, progressBar and
    // txtDownloadSize are never looked up, and the message ends with imgFondo.
    missingId: {
      missingId = "bttDeleteFondo";
      ImageButton bttDeleteFondo = rootView.findViewById(R.id.bttDeleteFondo);
      if (bttDeleteFondo == null) {
        break missingId;
      }

      missingId = "bttDownloadFondo";
      ImageButton bttDownloadFondo = rootView.findViewById(R.id.bttDownloadFondo);
      if (bttDownloadFondo == null) {
        break missingId;
      }

      missingId = "imgFondo";
      ImageView imgFondo = rootView.findViewById(R.id.imgFondo);
      if (imgFondo == null) {
        break missingId;
      }

      missingId = "progressBar";
      ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
      if (progressBar == null) {
        break missingId;
      }

      missingId = "txtDownloadSize";
      TextView txtDownloadSize = rootView.findViewById(R.id.txtDownloadSize);
      if (txtDownloadSize == null) {
        break missingId;
      }

      // Arguments follow the constructor's order. bttDeleteFondo and bttDownloadFondo share a
      // type, so swapping them would compile but wire the wrong button.
      return new FondosDownloadItemBinding((LinearLayout) rootView, bttDeleteFondo,
          bttDownloadFondo, imgFondo, progressBar, txtDownloadSize);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
