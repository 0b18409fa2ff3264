/*
 * Holds direct references to the widgets of the configurations_view layout, so callers reach each
 * one without their own lookups. Either inflate overload inflates that layout and passes the root
 * to bind. bind finds every expected child by resource id, checks them in a fixed order, and hands
 * them with the root to the private constructor. Every field of the result is final and non-null,
 * and getRoot returns the RelativeLayout root for placing in an activity or container. A layout
 * that lacks any expected view makes bind throw instead of returning a partial binding.
 */
package com.velvovia.himnarioadventistainfantil.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.velvovia.himnarioadventistainfantil.R;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Implementing ViewBinding lets code that handles bindings generically call getRoot without
 * knowing this concrete type.
 */
public final class ConfigurationsViewBinding implements ViewBinding {
  /**
   * The layout's outermost view, kept private and exposed only through getRoot; bind casts the
   * view it receives to RelativeLayout before storing it here.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The public fields are final and set once in the constructor, and bind rejects any absent view
   * before construction, so callers can use every field without a null check.
   */
  @NonNull
  public final LinearLayout SlideModeContainer;

  @NonNull
  public final LinearLayout ViewerTextoSettings;

  /**
   * An AdView from the Google Mobile Ads library; this class only stores the reference and makes
   * no ad request itself.
   */
  @NonNull
  public final AdView adView;

  @NonNull
  public final TextView appDescCrossAd;

  @NonNull
  public final ImageView appIconCrossAd;

  @NonNull
  public final LinearLayout backgroundColorContainer;

  @NonNull
  public final LinearLayout bannerMickeCast;

  @NonNull
  public final FloatingActionButton bttCloseAd;

  @NonNull
  public final Button bttMickeCastBanner;

  @NonNull
  public final Button bttSelectBordoColor;

  @NonNull
  public final Button bttSelectColorFondo;

  @NonNull
  public final Button bttSelectLetterColor;

  @NonNull
  public final RadioGroup defaultBackgroundMode;

  @NonNull
  public final RadioGroup defaultReadMode;

  @NonNull
  public final RadioGroup defaultTransitionMode;

  /**
   * Looked up under the resource id generic_toolbar, while both the field and the missing-view
   * message use the name genericToolbar.
   */
  @NonNull
  public final Toolbar genericToolbar;

  @NonNull
  public final ImageView imgBackground;

  @NonNull
  public final ScrollView mainContainer;

  @NonNull
  public final RadioButton rbtColors;

  @NonNull
  public final RadioButton rbtHorizontal;

  @NonNull
  public final RadioButton rbtImages;

  @NonNull
  public final RadioButton rbtSlideHorizontal;

  @NonNull
  public final RadioButton rbtSlideVertical;

  @NonNull
  public final RadioButton rbtVertical;

  @NonNull
  public final SeekBar sizeSeekBar;

  @NonNull
  public final Switch switchActiveShadow;

  @NonNull
  public final TextView txtBackgroundMode;

  @NonNull
  public final TextView txtBordo;

  @NonNull
  public final TextView txtColorFondo;

  @NonNull
  public final TextView txtColors;

  @NonNull
  public final TextView txtLetterSample;

  @NonNull
  public final TextView txtReadmode;

  @NonNull
  public final TextView txtSize;

  @NonNull
  public final TextView txtSlideMode;

  /**
   * Private, so instances come only from bind, directly or through inflate. Its parameter order
   * must match the argument order in bind's return statement; swapping two arguments of the same
   * type, such as two of the many TextViews, would still compile but store the wrong view in a
   * field.
   */
  private ConfigurationsViewBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout SlideModeContainer, @NonNull LinearLayout ViewerTextoSettings,
      @NonNull AdView adView, @NonNull TextView appDescCrossAd, @NonNull ImageView appIconCrossAd,
      @NonNull LinearLayout backgroundColorContainer, @NonNull LinearLayout bannerMickeCast,
      @NonNull FloatingActionButton bttCloseAd, @NonNull Button bttMickeCastBanner,
      @NonNull Button bttSelectBordoColor, @NonNull Button bttSelectColorFondo,
      @NonNull Button bttSelectLetterColor, @NonNull RadioGroup defaultBackgroundMode,
      @NonNull RadioGroup defaultReadMode, @NonNull RadioGroup defaultTransitionMode,
      @NonNull Toolbar genericToolbar, @NonNull ImageView imgBackground,
      @NonNull ScrollView mainContainer, @NonNull RadioButton rbtColors,
      @NonNull RadioButton rbtHorizontal, @NonNull RadioButton rbtImages,
      @NonNull RadioButton rbtSlideHorizontal, @NonNull RadioButton rbtSlideVertical,
      @NonNull RadioButton rbtVertical, @NonNull SeekBar sizeSeekBar,
      @NonNull Switch switchActiveShadow, @NonNull TextView txtBackgroundMode,
      @NonNull TextView txtBordo, @NonNull TextView txtColorFondo, @NonNull TextView txtColors,
      @NonNull TextView txtLetterSample, @NonNull TextView txtReadmode, @NonNull TextView txtSize,
      @NonNull TextView txtSlideMode) {
    // No null checks are made here, because bind has already stopped at the first absent view
    // before calling.
    this.rootView = rootView;
    this.SlideModeContainer = SlideModeContainer;
    this.ViewerTextoSettings = ViewerTextoSettings;
    this.adView = adView;
    this.appDescCrossAd = appDescCrossAd;
    this.appIconCrossAd = appIconCrossAd;
    this.backgroundColorContainer = backgroundColorContainer;
    this.bannerMickeCast = bannerMickeCast;
    this.bttCloseAd = bttCloseAd;
    this.bttMickeCastBanner = bttMickeCastBanner;
    this.bttSelectBordoColor = bttSelectBordoColor;
    this.bttSelectColorFondo = bttSelectColorFondo;
    this.bttSelectLetterColor = bttSelectLetterColor;
    this.defaultBackgroundMode = defaultBackgroundMode;
    this.defaultReadMode = defaultReadMode;
    this.defaultTransitionMode = defaultTransitionMode;
    this.genericToolbar = genericToolbar;
    this.imgBackground = imgBackground;
    this.mainContainer = mainContainer;
    this.rbtColors = rbtColors;
    this.rbtHorizontal = rbtHorizontal;
    this.rbtImages = rbtImages;
    this.rbtSlideHorizontal = rbtSlideHorizontal;
    this.rbtSlideVertical = rbtSlideVertical;
    this.rbtVertical = rbtVertical;
    this.sizeSeekBar = sizeSeekBar;
    this.switchActiveShadow = switchActiveShadow;
    this.txtBackgroundMode = txtBackgroundMode;
    this.txtBordo = txtBordo;
    this.txtColorFondo = txtColorFondo;
    this.txtColors = txtColors;
    this.txtLetterSample = txtLetterSample;
    this.txtReadmode = txtReadmode;
    this.txtSize = txtSize;
    this.txtSlideMode = txtSlideMode;
  }

  /**
   * Overrides ViewBinding's View-returning method with the narrower RelativeLayout type, so
   * callers can use RelativeLayout methods on the root without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes from the XML are not turned into
   * LayoutParams; the container the root is later added to supplies them.
   */
  @NonNull
  public static ConfigurationsViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, because it is dereferenced to add the
   * root.
   */
  @NonNull
  public static ConfigurationsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build the root's LayoutParams from
    // that parent while still returning the layout's own root rather than the parent; bind needs
    // that root to search from and to cast to RelativeLayout.
    View root = inflater.inflate(R.layout.configurations_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root has been added, so if a child is absent the exception is thrown
    // with the root already attached to parent.
    return bind(root);
  }

  /**
   * Accepts any view already inflated from this layout, for example one set as an activity's
   * content view, and needs no inflater.
   */
  @NonNull
  public static ConfigurationsViewBinding bind(@NonNull View rootView) {
    // id holds the resource id of the lookup in progress; missingId receives the field name just
    // before control leaves the labeled block.
    int id;
    String missingId;
    // Every failed lookup breaks out to the single throw after the block, so the lookups stop at
    // the first absent view and only that one is named. Example: if the layout lacked both adView
    // and txtSize, the message would be "Missing required view with ID: adView" and txtSize would
    // never be searched for.
    missingId: {
      id = R.id.SlideModeContainer;
      // findViewById searches rootView and its descendants for the id and returns the match or
      // null; a view found under the id but of a different class throws ClassCastException at this
      // assignment instead of being reported as missing.
      LinearLayout SlideModeContainer = rootView.findViewById(id);
      if (SlideModeContainer == null) {
        missingId = "SlideModeContainer";
        break missingId;
      }

      id = R.id.ViewerTextoSettings;
      LinearLayout ViewerTextoSettings = rootView.findViewById(id);
      if (ViewerTextoSettings == null) {
        missingId = "ViewerTextoSettings";
        break missingId;
      }

      id = R.id.adView;
      AdView adView = rootView.findViewById(id);
      if (adView == null) {
        missingId = "adView";
        break missingId;
      }

      id = R.id.appDescCrossAd;
      TextView appDescCrossAd = rootView.findViewById(id);
      if (appDescCrossAd == null) {
        missingId = "appDescCrossAd";
        break missingId;
      }

      id = R.id.appIconCrossAd;
      ImageView appIconCrossAd = rootView.findViewById(id);
      if (appIconCrossAd == null) {
        missingId = "appIconCrossAd";
        break missingId;
      }

      id = R.id.backgroundColorContainer;
      LinearLayout backgroundColorContainer = rootView.findViewById(id);
      if (backgroundColorContainer == null) {
        missingId = "backgroundColorContainer";
        break missingId;
      }

      id = R.id.bannerMickeCast;
      LinearLayout bannerMickeCast = rootView.findViewById(id);
      if (bannerMickeCast == null) {
        missingId = "bannerMickeCast";
        break missingId;
      }

      id = R.id.bttCloseAd;
      FloatingActionButton bttCloseAd = rootView.findViewById(id);
      if (bttCloseAd == null) {
        missingId = "bttCloseAd";
        break missingId;
      }

      id = R.id.bttMickeCastBanner;
      Button bttMickeCastBanner = rootView.findViewById(id);
      if (bttMickeCastBanner == null) {
        missingId = "bttMickeCastBanner";
        break missingId;
      }

      id = R.id.bttSelectBordoColor;
      Button bttSelectBordoColor = rootView.findViewById(id);
      if (bttSelectBordoColor == null) {
        missingId = "bttSelectBordoColor";
        break missingId;
      }

      id = R.id.bttSelectColorFondo;
      Button bttSelectColorFondo = rootView.findViewById(id);
      if (bttSelectColorFondo == null) {
        missingId = "bttSelectColorFondo";
        break missingId;
      }

      id = R.id.bttSelectLetterColor;
      Button bttSelectLetterColor = rootView.findViewById(id);
      if (bttSelectLetterColor == null) {
        missingId = "bttSelectLetterColor";
        break missingId;
      }

      id = R.id.defaultBackgroundMode;
      RadioGroup defaultBackgroundMode = rootView.findViewById(id);
      if (defaultBackgroundMode == null) {
        missingId = "defaultBackgroundMode";
        break missingId;
      }

      id = R.id.defaultReadMode;
      RadioGroup defaultReadMode = rootView.findViewById(id);
      if (defaultReadMode == null) {
        missingId = "defaultReadMode";
        break missingId;
      }

      id = R.id.defaultTransitionMode;
      RadioGroup defaultTransitionMode = rootView.findViewById(id);
      if (defaultTransitionMode == null) {
        missingId = "defaultTransitionMode";
        break missingId;
      }

      // The resource id has an underscore, but missingId records the field name, so the message
      // reads genericToolbar.
      id = R.id.generic_toolbar;
      Toolbar genericToolbar = rootView.findViewById(id);
      if (genericToolbar == null) {
        missingId = "genericToolbar";
        break missingId;
      }

      id = R.id.imgBackground;
      ImageView imgBackground = rootView.findViewById(id);
      if (imgBackground == null) {
        missingId = "imgBackground";
        break missingId;
      }

      id = R.id.mainContainer;
      ScrollView mainContainer = rootView.findViewById(id);
      if (mainContainer == null) {
        missingId = "mainContainer";
        break missingId;
      }

      id = R.id.rbtColors;
      RadioButton rbtColors = rootView.findViewById(id);
      if (rbtColors == null) {
        missingId = "rbtColors";
        break missingId;
      }

      id = R.id.rbtHorizontal;
      RadioButton rbtHorizontal = rootView.findViewById(id);
      if (rbtHorizontal == null) {
        missingId = "rbtHorizontal";
        break missingId;
      }

      id = R.id.rbtImages;
      RadioButton rbtImages = rootView.findViewById(id);
      if (rbtImages == null) {
        missingId = "rbtImages";
        break missingId;
      }

      id = R.id.rbtSlideHorizontal;
      RadioButton rbtSlideHorizontal = rootView.findViewById(id);
      if (rbtSlideHorizontal == null) {
        missingId = "rbtSlideHorizontal";
        break missingId;
      }

      id = R.id.rbtSlideVertical;
      RadioButton rbtSlideVertical = rootView.findViewById(id);
      if (rbtSlideVertical == null) {
        missingId = "rbtSlideVertical";
        break missingId;
      }

      id = R.id.rbtVertical;
      RadioButton rbtVertical = rootView.findViewById(id);
      if (rbtVertical == null) {
        missingId = "rbtVertical";
        break missingId;
      }

      id = R.id.sizeSeekBar;
      SeekBar sizeSeekBar = rootView.findViewById(id);
      if (sizeSeekBar == null) {
        missingId = "sizeSeekBar";
        break missingId;
      }

      id = R.id.switchActiveShadow;
      Switch switchActiveShadow = rootView.findViewById(id);
      if (switchActiveShadow == null) {
        missingId = "switchActiveShadow";
        break missingId;
      }

      id = R.id.txtBackgroundMode;
      TextView txtBackgroundMode = rootView.findViewById(id);
      if (txtBackgroundMode == null) {
        missingId = "txtBackgroundMode";
        break missingId;
      }

      id = R.id.txtBordo;
      TextView txtBordo = rootView.findViewById(id);
      if (txtBordo == null) {
        missingId = "txtBordo";
        break missingId;
      }

      id = R.id.txtColorFondo;
      TextView txtColorFondo = rootView.findViewById(id);
      if (txtColorFondo == null) {
        missingId = "txtColorFondo";
        break missingId;
      }

      id = R.id.txtColors;
      TextView txtColors = rootView.findViewById(id);
      if (txtColors == null) {
        missingId = "txtColors";
        break missingId;
      }

      id = R.id.txtLetterSample;
      TextView txtLetterSample = rootView.findViewById(id);
      if (txtLetterSample == null) {
        missingId = "txtLetterSample";
        break missingId;
      }

      id = R.id.txtReadmode;
      TextView txtReadmode = rootView.findViewById(id);
      if (txtReadmode == null) {
        missingId = "txtReadmode";
        break missingId;
      }

      id = R.id.txtSize;
      TextView txtSize = rootView.findViewById(id);
      if (txtSize == null) {
        missingId = "txtSize";
        break missingId;
      }

      id = R.id.txtSlideMode;
      TextView txtSlideMode = rootView.findViewById(id);
      if (txtSlideMode == null) {
        missingId = "txtSlideMode";
        break missingId;
      }

      // Reached only after all 34 lookups have succeeded. The cast of rootView to RelativeLayout
      // happens here, after the lookups, so a root of another type throws ClassCastException and
      // not the missing-view error.
      return new ConfigurationsViewBinding((RelativeLayout) rootView, SlideModeContainer,
          ViewerTextoSettings, adView, appDescCrossAd, appIconCrossAd, backgroundColorContainer,
          bannerMickeCast, bttCloseAd, bttMickeCastBanner, bttSelectBordoColor, bttSelectColorFondo,
          bttSelectLetterColor, defaultBackgroundMode, defaultReadMode, defaultTransitionMode,
          genericToolbar, imgBackground, mainContainer, rbtColors, rbtHorizontal, rbtImages,
          rbtSlideHorizontal, rbtSlideVertical, rbtVertical, sizeSeekBar, switchActiveShadow,
          txtBackgroundMode, txtBordo, txtColorFondo, txtColors, txtLetterSample, txtReadmode,
          txtSize, txtSlideMode);
    }
    // Reached only through a break, and every break path has assigned missingId first.
    // NullPointerException is unchecked, so callers of bind and inflate need not declare it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
