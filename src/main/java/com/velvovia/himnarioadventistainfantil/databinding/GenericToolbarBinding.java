/*
 * Binds the generic_toolbar layout, whose root is itself a Toolbar. inflate builds the layout, and
 * bind looks up the Toolbar with id generic_toolbar and stores it alongside the root. bind throws
 * when no view carries that id.
 */
package com.velvovia.himnarioadventistainfantil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.velvovia.himnarioadventistainfantil.R;

public final class GenericToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  /**
   * findViewById also matches the view it is called on, so if the root carries the generic_toolbar
   * id, this field and rootView refer to the same Toolbar object.
   */
  @NonNull
  public final Toolbar genericToolbar;

  private GenericToolbarBinding(@NonNull Toolbar rootView, @NonNull Toolbar genericToolbar) {
    this.rootView = rootView;
    this.genericToolbar = genericToolbar;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static GenericToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GenericToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.generic_toolbar, parent, false);
    // When attachToParent is true, parent must be non-null; the Toolbar is added to parent before
    // bind runs its check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GenericToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.generic_toolbar;
      Toolbar genericToolbar = rootView.findViewById(id);
      if (genericToolbar == null) {
        break missingId;
      }

      return new GenericToolbarBinding((Toolbar) rootView, genericToolbar);
    }
    // The message uses the field name genericToolbar and not the resource name generic_toolbar, so
    // search the layout for the underscored form.
    String missingId = "genericToolbar";
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
