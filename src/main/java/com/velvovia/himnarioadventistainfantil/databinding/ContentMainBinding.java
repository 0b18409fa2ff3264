/*
 * Binds the content_main layout: inflate creates it, and bind finds its one required child, a
 * CustomRecyclerView with id listaCantos, and wraps it together with the RelativeLayout root. bind
 * throws when that child is absent.
 */
package com.velvovia.himnarioadventistainfantil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.velvovia.advenzutils.CustomRecyclerView;
import com.velvovia.himnarioadventistainfantil.R;

public final class ContentMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CustomRecyclerView listaCantos;

  private ContentMainBinding(@NonNull RelativeLayout rootView,
      @NonNull CustomRecyclerView listaCantos) {
    this.rootView = rootView;
    this.listaCantos = listaCantos;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies the root's LayoutParams; the root is added by hand so that bind
    // receives the layout's root and not the parent.
    View root = inflater.inflate(R.layout.content_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMainBinding bind(@NonNull View rootView) {
    int id;
    // With only one view to check, the missing name is set after the block rather than at the
    // break; a view under that id that is not a CustomRecyclerView throws ClassCastException
    // instead.
    missingId: {
      id = R.id.listaCantos;
      CustomRecyclerView listaCantos = rootView.findViewById(id);
      if (listaCantos == null) {
        break missingId;
      }

      return new ContentMainBinding((RelativeLayout) rootView, listaCantos);
    }
    String missingId = "listaCantos";
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
