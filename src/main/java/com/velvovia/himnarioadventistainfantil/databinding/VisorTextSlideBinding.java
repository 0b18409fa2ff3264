/*
 * Holds typed references to the views with ids in the visor_text_slide layout, whose root is a
 * CustomDrawerLayout, so callers avoid repeated lookups. Either inflate method builds the view
 * tree from that layout and hands its root to bind. bind resolves each view by id in a fixed order
 * and passes the results to the private constructor. It stops at the first id it cannot find and
 * throws, so a returned binding never holds a null field. The object keeps only these final
 * references and does not detach or release the views.
 */
package com.velvovia.himnarioadventistainfantil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.velvovia.advenzutils.AutoResizeTextView;
import com.velvovia.advenzutils.CustomDrawerLayout;
import com.velvovia.advenzutils.CustomScrollView;
import com.velvovia.himnarioadventistainfantil.R;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

/**
 * Instances come only from bind, called directly or through inflate, because the constructor is
 * private.
 */
public final class VisorTextSlideBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; it is private, so the public fields list only
   * the views looked up by id.
   */
  @NonNull
  private final CustomDrawerLayout rootView;

  @NonNull
  public final AdView adView;

  @NonNull
  public final TextView appDescCrossAd;

  @NonNull
  public final ImageView appIconCrossAd;

  @NonNull
  public final LinearLayout audioPlayHolder;

  @NonNull
  public final SeekBar audioProgress;

  @NonNull
  public final LinearLayout bannerMickeCast;

  @NonNull
  public final FloatingActionButton btnPlayNext;

  @NonNull
  public final FloatingActionButton btnPlayPause;

  @NonNull
  public final FloatingActionButton btnPlayPrevious;

  @NonNull
  public final FloatingActionButton btnStop;

  @NonNull
  public final ImageButton bttAddToPlayList;

  @NonNull
  public final FloatingActionButton bttCloseAd;

  @NonNull
  public final ImageButton bttDownloadAlone;

  @NonNull
  public final Button bttMickeCastBanner;

  @NonNull
  public final ImageButton bttPlayMode;

  @NonNull
  public final Toolbar cantostoolbar;

  @NonNull
  public final ImageView imgBackground;

  @NonNull
  public final FrameLayout progressBarHolder;

  @NonNull
  public final NavigationView rightDrawer;

  @NonNull
  public final AutoResizeTextView txtExtrofa;

  @NonNull
  public final TextView txtTimeProgress;

  @NonNull
  public final TextView txtTimeTotal;

  @NonNull
  public final TextView txtVerticalEstrofas;

  @NonNull
  public final CustomScrollView verticalScroller;

  /**
   * Looked up under viewer_drawer_layout; findViewById also matches the view it is called on, so
   * if the root itself carries that id, this field and getRoot return the same object.
   */
  @NonNull
  public final CustomDrawerLayout viewerDrawerLayout;

  @NonNull
  public final RelativeLayout viewerLayout;

  @NonNull
  public final FrameLayout visorContainer;

  /**
   * Only stores the references; bind has already checked that none is null, so no check is
   * repeated here.
   */
  private VisorTextSlideBinding(@NonNull CustomDrawerLayout rootView, @NonNull AdView adView,
      @NonNull TextView appDescCrossAd, @NonNull ImageView appIconCrossAd,
      @NonNull LinearLayout audioPlayHolder, @NonNull SeekBar audioProgress,
      @NonNull LinearLayout bannerMickeCast, @NonNull FloatingActionButton btnPlayNext,
      @NonNull FloatingActionButton btnPlayPause, @NonNull FloatingActionButton btnPlayPrevious,
      @NonNull FloatingActionButton btnStop, @NonNull ImageButton bttAddToPlayList,
      @NonNull FloatingActionButton bttCloseAd, @NonNull ImageButton bttDownloadAlone,
      @NonNull Button bttMickeCastBanner, @NonNull ImageButton bttPlayMode,
      @NonNull Toolbar cantostoolbar, @NonNull ImageView imgBackground,
      @NonNull FrameLayout progressBarHolder, @NonNull NavigationView rightDrawer,
      @NonNull AutoResizeTextView txtExtrofa, @NonNull TextView txtTimeProgress,
      @NonNull TextView txtTimeTotal, @NonNull TextView txtVerticalEstrofas,
      @NonNull CustomScrollView verticalScroller, @NonNull CustomDrawerLayout viewerDrawerLayout,
      @NonNull RelativeLayout viewerLayout, @NonNull FrameLayout visorContainer) {
    this.rootView = rootView;
    this.adView = adView;
    this.appDescCrossAd = appDescCrossAd;
    this.appIconCrossAd = appIconCrossAd;
    this.audioPlayHolder = audioPlayHolder;
    this.audioProgress = audioProgress;
    this.bannerMickeCast = bannerMickeCast;
    this.btnPlayNext = btnPlayNext;
    this.btnPlayPause = btnPlayPause;
    this.btnPlayPrevious = btnPlayPrevious;
    this.btnStop = btnStop;
    this.bttAddToPlayList = bttAddToPlayList;
    this.bttCloseAd = bttCloseAd;
    this.bttDownloadAlone = bttDownloadAlone;
    this.bttMickeCastBanner = bttMickeCastBanner;
    this.bttPlayMode = bttPlayMode;
    this.cantostoolbar = cantostoolbar;
    this.imgBackground = imgBackground;
    this.progressBarHolder = progressBarHolder;
    this.rightDrawer = rightDrawer;
    this.txtExtrofa = txtExtrofa;
    this.txtTimeProgress = txtTimeProgress;
    this.txtTimeTotal = txtTimeTotal;
    this.txtVerticalEstrofas = txtVerticalEstrofas;
    this.verticalScroller = verticalScroller;
    this.viewerDrawerLayout = viewerDrawerLayout;
    this.viewerLayout = viewerLayout;
    this.visorContainer = visorContainer;
  }

  /**
   * Returns the CustomDrawerLayout that bind received, typed narrower than View so callers get
   * that type without a cast.
   */
  @Override
  @NonNull
  public CustomDrawerLayout getRoot() {
    return rootView;
  }

  /**
   * Builds a detached tree with no parent, so the caller must add getRoot to a container itself,
   * and the root's layout_ attributes are not turned into layout parameters.
   */
  @NonNull
  public static VisorTextSlideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VisorTextSlideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout parameters from parent
    // while still returning the layout's own root rather than parent, which bind needs as its
    // argument.
    View root = inflater.inflate(R.layout.visor_text_slide, parent, false);
    // Attaching is done by hand after inflation; calling with attachToParent true and a null
    // parent fails on the addView call with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs whether or not the root was attached, so a missing id throws after the view has
    // already been added to parent.
    return bind(root);
  }

  /**
   * Resolves each required view under rootView and wraps the results. rootView must be a
   * CustomDrawerLayout because the constructor call casts it; any other root type ends in a
   * ClassCastException, and only after all lookups have succeeded.
   */
  @NonNull
  public static VisorTextSlideBinding bind(@NonNull View rootView) {
    // missingId holds the name reported if the current lookup fails
    String missingId;
    // Each lookup first records its name and then breaks out of this labeled block on null, so
    // control reaches the throw below only on failure, carrying the name of the first missing
    // view. Lookups run in field-name order, so if both adView and btnStop are missing, only
    // adView is reported.
    missingView: {
      missingId = "adView";
      AdView adView = rootView.findViewById(R.id.adView);
      if (adView == null) {
        break missingView;
      }

      missingId = "appDescCrossAd";
      TextView appDescCrossAd = rootView.findViewById(R.id.appDescCrossAd);
      if (appDescCrossAd == null) {
        break missingView;
      }

      missingId = "appIconCrossAd";
      ImageView appIconCrossAd = rootView.findViewById(R.id.appIconCrossAd);
      if (appIconCrossAd == null) {
        break missingView;
      }

      missingId = "audioPlayHolder";
      LinearLayout audioPlayHolder = rootView.findViewById(R.id.audioPlayHolder);
      if (audioPlayHolder == null) {
        break missingView;
      }

      missingId = "audioProgress";
      SeekBar audioProgress = rootView.findViewById(R.id.audioProgress);
      if (audioProgress == null) {
        break missingView;
      }

      missingId = "bannerMickeCast";
      LinearLayout bannerMickeCast = rootView.findViewById(R.id.bannerMickeCast);
      if (bannerMickeCast == null) {
        break missingView;
      }

      missingId = "btnPlayNext";
      FloatingActionButton btnPlayNext = rootView.findViewById(R.id.btnPlayNext);
      if (btnPlayNext == null) {
        break missingView;
      }

      missingId = "btnPlayPause";
      FloatingActionButton btnPlayPause = rootView.findViewById(R.id.btnPlayPause);
      if (btnPlayPause == null) {
        break missingView;
      }

      missingId = "btnPlayPrevious";
      FloatingActionButton btnPlayPrevious = rootView.findViewById(R.id.btnPlayPrevious);
      if (btnPlayPrevious == null) {
        break missingView;
      }

      missingId = "btnStop";
      FloatingActionButton btnStop = rootView.findViewById(R.id.btnStop);
      if (btnStop == null) {
        break missingView;
      }

      missingId = "bttAddToPlayList";
      ImageButton bttAddToPlayList = rootView.findViewById(R.id.bttAddToPlayList);
      if (bttAddToPlayList == null) {
        break missingView;
      }

      missingId = "bttCloseAd";
      FloatingActionButton bttCloseAd = rootView.findViewById(R.id.bttCloseAd);
      if (bttCloseAd == null) {
        break missingView;
      }

      missingId = "bttDownloadAlone";
      ImageButton bttDownloadAlone = rootView.findViewById(R.id.bttDownloadAlone);
      if (bttDownloadAlone == null) {
        break missingView;
      }

      missingId = "bttMickeCastBanner";
      Button bttMickeCastBanner = rootView.findViewById(R.id.bttMickeCastBanner);
      if (bttMickeCastBanner == null) {
        break missingView;
      }

      missingId = "bttPlayMode";
      ImageButton bttPlayMode = rootView.findViewById(R.id.bttPlayMode);
      if (bttPlayMode == null) {
        break missingView;
      }

      missingId = "cantostoolbar";
      Toolbar cantostoolbar = rootView.findViewById(R.id.cantostoolbar);
      if (cantostoolbar == null) {
        break missingView;
      }

      missingId = "imgBackground";
      ImageView imgBackground = rootView.findViewById(R.id.imgBackground);
      if (imgBackground == null) {
        break missingView;
      }

      missingId = "progressBarHolder";
      FrameLayout progressBarHolder = rootView.findViewById(R.id.progressBarHolder);
      if (progressBarHolder == null) {
        break missingView;
      }

      missingId = "rightDrawer";
      // The lookup key is R.id.right_drawer while missingId records rightDrawer, so the layout id
      // and the reported name differ in spelling; viewerDrawerLayout below follows the same
      // pattern with viewer_drawer_layout.
      NavigationView rightDrawer = rootView.findViewById(R.id.right_drawer);
      if (rightDrawer == null) {
        break missingView;
      }

      missingId = "txtExtrofa";
      AutoResizeTextView txtExtrofa = rootView.findViewById(R.id.txtExtrofa);
      if (txtExtrofa == null) {
        break missingView;
      }

      missingId = "txtTimeProgress";
      TextView txtTimeProgress = rootView.findViewById(R.id.txtTimeProgress);
      if (txtTimeProgress == null) {
        break missingView;
      }

      missingId = "txtTimeTotal";
      TextView txtTimeTotal = rootView.findViewById(R.id.txtTimeTotal);
      if (txtTimeTotal == null) {
        break missingView;
      }

      missingId = "txtVerticalEstrofas";
      TextView txtVerticalEstrofas = rootView.findViewById(R.id.txtVerticalEstrofas);
      if (txtVerticalEstrofas == null) {
        break missingView;
      }

      missingId = "verticalScroller";
      CustomScrollView verticalScroller = rootView.findViewById(R.id.verticalScroller);
      if (verticalScroller == null) {
        break missingView;
      }

      missingId = "viewerDrawerLayout";
      CustomDrawerLayout viewerDrawerLayout = rootView.findViewById(R.id.viewer_drawer_layout);
      if (viewerDrawerLayout == null) {
        break missingView;
      }

      missingId = "viewerLayout";
      RelativeLayout viewerLayout = rootView.findViewById(R.id.viewerLayout);
      if (viewerLayout == null) {
        break missingView;
      }

      missingId = "visorContainer";
      FrameLayout visorContainer = rootView.findViewById(R.id.visorContainer);
      if (visorContainer == null) {
        break missingView;
      }

      // Reached only when all twenty-seven lookups succeed; the arguments follow the constructor's
      // parameter order, which matches the field declarations, so swapping two views of the same
      // type here would compile but bind the wrong widgets.
      return new VisorTextSlideBinding((CustomDrawerLayout) rootView, adView, appDescCrossAd,
          appIconCrossAd, audioPlayHolder, audioProgress, bannerMickeCast, btnPlayNext, btnPlayPause,
          btnPlayPrevious, btnStop, bttAddToPlayList, bttCloseAd, bttDownloadAlone,
          bttMickeCastBanner, bttPlayMode, cantostoolbar, imgBackground, progressBarHolder,
          rightDrawer, txtExtrofa, txtTimeProgress, txtTimeTotal, txtVerticalEstrofas,
          verticalScroller, viewerDrawerLayout, viewerLayout, visorContainer);
    }
    // The message uses the recorded field name, not the resource id, so a missing right_drawer is
    // reported as rightDrawer.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
