/*
 * View binding for the download_item layout, a card holding a cloud button, a check box and a
 * title text. bind fetches each child by ID and wraps it with the root. Both inflate overloads
 * load the layout and then call bind.
 */
package org.velvovia.himnarioutilities.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import org.velvovia.himnarioutilities.R;

public final class DownloadItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageButton bttCloud;

  @NonNull
  public final CheckBox chkDescarga;

  @NonNull
  public final TextView txtTituloDescarga;

  private DownloadItemBinding(@NonNull CardView rootView, @NonNull ImageButton bttCloud,
      @NonNull CheckBox chkDescarga, @NonNull TextView txtTituloDescarga) {
    this.rootView = rootView;
    this.bttCloud = bttCloud;
    this.chkDescarga = chkDescarga;
    this.txtTituloDescarga = txtTituloDescarga;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so nothing is attached and no parent layout params are applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DownloadItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.download_item, parent, false);
    // The view is added by hand after inflating unattached, so bind always gets the card itself; a
    // true flag needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadItemBinding bind(@NonNull View rootView) {
    // Each lookup records the field name first, so a missing view is reported by that name.
    String missingId;
    // Example: if chkDescarga is missing, the break skips the txtTituloDescarga lookup and the
    // message reads "Missing required view with ID: chkDescarga".
    missingId: {
      missingId = "bttCloud";
      ImageButton bttCloud = rootView.findViewById(R.id.bttCloud);
      if (bttCloud == null) {
        break missingId;
      }

      missingId = "chkDescarga";
      CheckBox chkDescarga = rootView.findViewById(R.id.chkDescarga);
      if (chkDescarga == null) {
        break missingId;
      }

      missingId = "txtTituloDescarga";
      TextView txtTituloDescarga = rootView.findViewById(R.id.txtTituloDescarga);
      if (txtTituloDescarga == null) {
        break missingId;
      }

      return new DownloadItemBinding((CardView) rootView, bttCloud, chkDescarga, txtTituloDescarga);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
