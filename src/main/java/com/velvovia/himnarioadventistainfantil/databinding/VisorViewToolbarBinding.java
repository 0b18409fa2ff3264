/*
 * Wraps the visor_view_toolbar layout, whose root is a Toolbar, together with the Toolbar found
 * under the cantostoolbar id. Both inflate methods inflate that layout and hand its root to bind,
 * which throws at once if the id is absent.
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

public final class VisorViewToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final Toolbar cantostoolbar;

  private VisorViewToolbarBinding(@NonNull Toolbar rootView, @NonNull Toolbar cantostoolbar) {
    this.rootView = rootView;
    this.cantostoolbar = cantostoolbar;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static VisorViewToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VisorViewToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.visor_view_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findViewById also matches the view it is called on, so if the root Toolbar itself has the
   * cantostoolbar id, both fields refer to the same object. A root of any other type fails the
   * cast with a ClassCastException.
   */
  @NonNull
  public static VisorViewToolbarBinding bind(@NonNull View rootView) {
    Toolbar cantostoolbar = rootView.findViewById(R.id.cantostoolbar);
    if (cantostoolbar == null) {
      throw new NullPointerException("Missing required view with ID: ".concat("cantostoolbar"));
    }

    return new VisorViewToolbarBinding((Toolbar) rootView, cantostoolbar);
  }
}
