/*
 * Binds the canto_item layout, a CardView holding an image and a title text, to typed fields;
 * inflate loads it and bind checks both child views, throwing NullPointerException with the field
 * name of the first one missing.
 */
package com.velvovia.himnarioadventistainfantil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.velvovia.himnarioadventistainfantil.R;

public final class CantoItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView txtTitulo;

  private CantoItemBinding(@NonNull CardView rootView, @NonNull ImageView imageView,
      @NonNull TextView txtTitulo) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.txtTitulo = txtTitulo;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CantoItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated CardView's root layout attributes have no container to produce
    // layout parameters, so use the three-argument overload when a parent is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CantoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.canto_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CantoItemBinding bind(@NonNull View rootView) {
    int id;
    String missingName;
    missingId: {
      // The resource ID is image_view, while the field and message name are imageView, so a
      // missing image reports "imageView".
      id = R.id.image_view;
      missingName = "imageView";
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.txtTitulo;
      missingName = "txtTitulo";
      TextView txtTitulo = rootView.findViewById(id);
      if (txtTitulo == null) {
        break missingId;
      }

      // The root must be a CardView for this cast; calling bind on any other root type throws
      // ClassCastException after both lookups succeed.
      return new CantoItemBinding((CardView) rootView, imageView, txtTitulo);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
