/*
 * Maps the app_bar_main layout onto sixteen typed view fields plus a nested ContentMainBinding for
 * an included content layout. inflate loads the layout and hands the root to bind. bind looks the
 * views up by ID in a fixed order, builds the nested binding as soon as the include is found, and
 * throws NullPointerException naming the first view it cannot find. The constructor runs only
 * after every lookup has succeeded, so all fields of a returned binding are non-null and refer to
 * views under the one RelativeLayout root.
 */
package com.velvovia.himnarioadventistainfantil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.velvovia.himnarioadventistainfantil.R;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class AppBarMainBinding implements ViewBinding {
  /**
   * Kept private so callers reach the root only through getRoot, which returns it typed as
   * RelativeLayout rather than as a plain View.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AdView adView;

  @NonNull
  public final TextView appDescCrossAd;

  @NonNull
  public final ImageView appIconCrossAd;

  @NonNull
  public final LinearLayout audioPlayHolder;

  @NonNull
  public final LinearLayout bannerMickeCast;

  /**
   * This is the Material Components FloatingActionButton from the imports; the fields typed
   * com.github.clans.fab.FloatingActionButton below are a different class with the same simple
   * name, which is why they are written fully qualified.
   */
  @NonNull
  public final FloatingActionButton bttCloseAd;

  @NonNull
  public final com.github.clans.fab.FloatingActionButton bttGoToViewer;

  @NonNull
  public final Button bttMickeCastBanner;

  @NonNull
  public final com.github.clans.fab.FloatingActionButton bttNumPad;

  @NonNull
  public final com.github.clans.fab.FloatingActionButton bttRandomSearchPlay;

  @NonNull
  public final com.github.clans.fab.FloatingActionButton bttSequentialSearchPlay;

  @NonNull
  public final com.github.clans.fab.FloatingActionButton bttStopAudio;

  @NonNull
  public final CoordinatorLayout mainContainer;

  /**
   * This holds a binding rather than a view: ContentMainBinding.bind builds it from the view found
   * under the mainContentInclude ID, and the included layout's views are reached through its
   * fields.
   */
  @NonNull
  public final ContentMainBinding mainContentInclude;

  @NonNull
  public final FrameLayout mainProgressBarHolder;

  /**
   * bind finds this under the resource ID menu_yellow, while the field and its error name are
   * menuYellow.
   */
  @NonNull
  public final FloatingActionMenu menuYellow;

  @NonNull
  public final Toolbar toolbar;

  private AppBarMainBinding(@NonNull RelativeLayout rootView, @NonNull AdView adView,
      @NonNull TextView appDescCrossAd, @NonNull ImageView appIconCrossAd,
      @NonNull LinearLayout audioPlayHolder, @NonNull LinearLayout bannerMickeCast,
      @NonNull FloatingActionButton bttCloseAd,
      @NonNull com.github.clans.fab.FloatingActionButton bttGoToViewer,
      @NonNull Button bttMickeCastBanner,
      @NonNull com.github.clans.fab.FloatingActionButton bttNumPad,
      @NonNull com.github.clans.fab.FloatingActionButton bttRandomSearchPlay,
      @NonNull com.github.clans.fab.FloatingActionButton bttSequentialSearchPlay,
      @NonNull com.github.clans.fab.FloatingActionButton bttStopAudio,
      @NonNull CoordinatorLayout mainContainer, @NonNull ContentMainBinding mainContentInclude,
      @NonNull FrameLayout mainProgressBarHolder, @NonNull FloatingActionMenu menuYellow,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.adView = adView;
    this.appDescCrossAd = appDescCrossAd;
    this.appIconCrossAd = appIconCrossAd;
    this.audioPlayHolder = audioPlayHolder;
    this.bannerMickeCast = bannerMickeCast;
    this.bttCloseAd = bttCloseAd;
    this.bttGoToViewer = bttGoToViewer;
    this.bttMickeCastBanner = bttMickeCastBanner;
    this.bttNumPad = bttNumPad;
    this.bttRandomSearchPlay = bttRandomSearchPlay;
    this.bttSequentialSearchPlay = bttSequentialSearchPlay;
    this.bttStopAudio = bttStopAudio;
    this.mainContainer = mainContainer;
    this.mainContentInclude = mainContentInclude;
    this.mainProgressBarHolder = mainProgressBarHolder;
    this.menuYellow = menuYellow;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attaching is left to addView so that bind
    // receives the inflated root and not the parent. Passing attachToParent as true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.app_bar_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarMainBinding bind(@NonNull View rootView) {
    int id;
    String missingName;
    // Each step sets id and missingName before its lookup, so break missingId jumps to the throw
    // with the name of the view that was just not found; id is assigned, but only the name goes
    // into the message.
    missingId: {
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

      id = R.id.audioPlayHolder;
      missingName = "audioPlayHolder";
      LinearLayout audioPlayHolder = rootView.findViewById(id);
      if (audioPlayHolder == null) {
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

      id = R.id.bttGoToViewer;
      missingName = "bttGoToViewer";
      // The declared type decides the class the generic findViewById result is cast to; if the
      // view under this ID is another class, the assignment throws ClassCastException instead of
      // the missing-view error.
      com.github.clans.fab.FloatingActionButton bttGoToViewer = rootView.findViewById(id);
      if (bttGoToViewer == null) {
        break missingId;
      }

      id = R.id.bttMickeCastBanner;
      missingName = "bttMickeCastBanner";
      Button bttMickeCastBanner = rootView.findViewById(id);
      if (bttMickeCastBanner == null) {
        break missingId;
      }

      id = R.id.bttNumPad;
      missingName = "bttNumPad";
      com.github.clans.fab.FloatingActionButton bttNumPad = rootView.findViewById(id);
      if (bttNumPad == null) {
        break missingId;
      }

      id = R.id.bttRandomSearchPlay;
      missingName = "bttRandomSearchPlay";
      com.github.clans.fab.FloatingActionButton bttRandomSearchPlay = rootView.findViewById(id);
      if (bttRandomSearchPlay == null) {
        break missingId;
      }

      id = R.id.bttSequentialSearchPlay;
      missingName = "bttSequentialSearchPlay";
      com.github.clans.fab.FloatingActionButton bttSequentialSearchPlay = rootView.findViewById(id);
      if (bttSequentialSearchPlay == null) {
        break missingId;
      }

      id = R.id.bttStopAudio;
      missingName = "bttStopAudio";
      com.github.clans.fab.FloatingActionButton bttStopAudio = rootView.findViewById(id);
      if (bttStopAudio == null) {
        break missingId;
      }

      id = R.id.mainContainer;
      missingName = "mainContainer";
      CoordinatorLayout mainContainer = rootView.findViewById(id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.mainContentInclude;
      missingName = "mainContentInclude";
      // Looked up as a plain View because it is only passed on to ContentMainBinding.bind, which
      // resolves the included layout's children from it.
      View mainContentInclude = rootView.findViewById(id);
      if (mainContentInclude == null) {
        break missingId;
      }
      // If a view inside the include is missing, this call throws before mainProgressBarHolder,
      // menuYellow and toolbar are checked, and the error then comes from ContentMainBinding.bind
      // rather than from this method's throw.
      ContentMainBinding binding_mainContentInclude = ContentMainBinding.bind(mainContentInclude);

      id = R.id.mainProgressBarHolder;
      missingName = "mainProgressBarHolder";
      FrameLayout mainProgressBarHolder = rootView.findViewById(id);
      if (mainProgressBarHolder == null) {
        break missingId;
      }

      id = R.id.menu_yellow;
      missingName = "menuYellow";
      FloatingActionMenu menuYellow = rootView.findViewById(id);
      if (menuYellow == null) {
        break missingId;
      }

      id = R.id.toolbar;
      missingName = "toolbar";
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The argument order must match the constructor parameters exactly. Several share a type,
      // such as the five library buttons, so swapping two of them would compile and bind the wrong
      // views.
      return new AppBarMainBinding((RelativeLayout) rootView, adView, appDescCrossAd,
          appIconCrossAd, audioPlayHolder, bannerMickeCast, bttCloseAd, bttGoToViewer,
          bttMickeCastBanner, bttNumPad, bttRandomSearchPlay, bttSequentialSearchPlay, bttStopAudio,
          mainContainer, binding_mainContentInclude, mainProgressBarHolder, menuYellow, toolbar);
    }
    // Example: a layout without bttStopAudio passes the first eleven checks, then breaks with
    // missingName set to "bttStopAudio", giving "Missing required view with ID: bttStopAudio".
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
