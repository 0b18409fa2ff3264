/*
 * View binding for the downloads_view layout. bind looks up 25 child views by ID in a fixed order,
 * stopping at the first missing one. It stores them in public final fields alongside the
 * RelativeLayout root. The inflate overloads load the layout and delegate to bind. The bound views
 * include an ad banner, a tab host with its tab widget and content frame, two radio groups, a
 * list, progress indicators and text labels.
 */
package org.velvovia.himnarioutilities.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.velvovia.himnarioutilities.R;

public final class DownloadsViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AdView adView;

  @NonNull
  public final TextView appDescCrossAd;

  @NonNull
  public final ImageView appIconCrossAd;

  @NonNull
  public final LinearLayout bannerMickeCast;

  @NonNull
  public final FloatingActionButton bttCloseAd;

  @NonNull
  public final Button bttMickeCastBanner;

  @NonNull
  public final TextView cantidadDescargados;

  @NonNull
  public final ListView downloadsList;

  @NonNull
  public final FrameLayout mainProgressBarHolder;

  @NonNull
  public final TextView percentajeCompleted;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RadioGroup qualityGroup;

  @NonNull
  public final RadioButton rbtCalidadAlta;

  @NonNull
  public final RadioButton rbtCalidadBaja;

  @NonNull
  public final RadioButton rbtCalidadMedia;

  @NonNull
  public final RadioGroup storageGroup;

  @NonNull
  public final LinearLayout tabElementos;

  @NonNull
  public final LinearLayout tabStorages;

  @NonNull
  public final FrameLayout tabcontent;

  @NonNull
  public final TabWidget tabs;

  @NonNull
  public final TabHost tabsContainer;

  @NonNull
  public final View toolbar;

  @NonNull
  public final TextView txtPoorPhone;

  @NonNull
  public final TextView txtQuality;

  @NonNull
  public final TextView txtStorage;

  /**
   * Only bind calls this, and only after every lookup succeeded, so no field is ever null.
   */
  private DownloadsViewBinding(@NonNull RelativeLayout rootView, @NonNull AdView adView,
      @NonNull TextView appDescCrossAd, @NonNull ImageView appIconCrossAd,
      @NonNull LinearLayout bannerMickeCast, @NonNull FloatingActionButton bttCloseAd,
      @NonNull Button bttMickeCastBanner, @NonNull TextView cantidadDescargados,
      @NonNull ListView downloadsList, @NonNull FrameLayout mainProgressBarHolder,
      @NonNull TextView percentajeCompleted, @NonNull ProgressBar progressBar,
      @NonNull RadioGroup qualityGroup, @NonNull RadioButton rbtCalidadAlta,
      @NonNull RadioButton rbtCalidadBaja, @NonNull RadioButton rbtCalidadMedia,
      @NonNull RadioGroup storageGroup, @NonNull LinearLayout tabElementos,
      @NonNull LinearLayout tabStorages, @NonNull FrameLayout tabcontent, @NonNull TabWidget tabs,
      @NonNull TabHost tabsContainer, @NonNull View toolbar, @NonNull TextView txtPoorPhone,
      @NonNull TextView txtQuality, @NonNull TextView txtStorage) {
    this.rootView = rootView;
    this.adView = adView;
    this.appDescCrossAd = appDescCrossAd;
    this.appIconCrossAd = appIconCrossAd;
    this.bannerMickeCast = bannerMickeCast;
    this.bttCloseAd = bttCloseAd;
    this.bttMickeCastBanner = bttMickeCastBanner;
    this.cantidadDescargados = cantidadDescargados;
    this.downloadsList = downloadsList;
    this.mainProgressBarHolder = mainProgressBarHolder;
    this.percentajeCompleted = percentajeCompleted;
    this.progressBar = progressBar;
    this.qualityGroup = qualityGroup;
    this.rbtCalidadAlta = rbtCalidadAlta;
    this.rbtCalidadBaja = rbtCalidadBaja;
    this.rbtCalidadMedia = rbtCalidadMedia;
    this.storageGroup = storageGroup;
    this.tabElementos = tabElementos;
    this.tabStorages = tabStorages;
    this.tabcontent = tabcontent;
    this.tabs = tabs;
    this.tabsContainer = tabsContainer;
    this.toolbar = toolbar;
    this.txtPoorPhone = txtPoorPhone;
    this.txtQuality = txtQuality;
    this.txtStorage = txtStorage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // This is the view to put on screen; every field view was found inside its tree.
    return rootView;
  }

  @NonNull
  public static DownloadsViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed: nothing is attached, and the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DownloadsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so the returned root is its own RelativeLayout; adding it
    // afterwards requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.downloads_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadsViewBinding bind(@NonNull View rootView) {
    // Each lookup records the field name first, so a missing view is reported by that name.
    String missingId;
    // The block exits by break on the first null lookup, so at most one name is reported even when
    // several views are absent.
    missingId: {
      missingId = "adView";
      AdView adView = rootView.findViewById(R.id.adView);
      if (adView == null) {
        break missingId;
      }

      missingId = "appDescCrossAd";
      TextView appDescCrossAd = rootView.findViewById(R.id.appDescCrossAd);
      if (appDescCrossAd == null) {
        break missingId;
      }

      missingId = "appIconCrossAd";
      ImageView appIconCrossAd = rootView.findViewById(R.id.appIconCrossAd);
      if (appIconCrossAd == null) {
        break missingId;
      }

      missingId = "bannerMickeCast";
      LinearLayout bannerMickeCast = rootView.findViewById(R.id.bannerMickeCast);
      if (bannerMickeCast == null) {
        break missingId;
      }

      missingId = "bttCloseAd";
      FloatingActionButton bttCloseAd = rootView.findViewById(R.id.bttCloseAd);
      if (bttCloseAd == null) {
        break missingId;
      }

      missingId = "bttMickeCastBanner";
      Button bttMickeCastBanner = rootView.findViewById(R.id.bttMickeCastBanner);
      if (bttMickeCastBanner == null) {
        break missingId;
      }

      missingId = "cantidadDescargados";
      TextView cantidadDescargados = rootView.findViewById(R.id.cantidadDescargados);
      if (cantidadDescargados == null) {
        break missingId;
      }

      missingId = "downloadsList";
      ListView downloadsList = rootView.findViewById(R.id.downloadsList);
      if (downloadsList == null) {
        break missingId;
      }

      missingId = "mainProgressBarHolder";
      FrameLayout mainProgressBarHolder = rootView.findViewById(R.id.mainProgressBarHolder);
      if (mainProgressBarHolder == null) {
        break missingId;
      }

      missingId = "percentajeCompleted";
      TextView percentajeCompleted = rootView.findViewById(R.id.percentajeCompleted);
      if (percentajeCompleted == null) {
        break missingId;
      }

      missingId = "progressBar";
      // findViewById searches only inside rootView, so the same progressBar ID in other layouts
      // does not collide with this one.
      ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
      if (progressBar == null) {
        break missingId;
      }

      missingId = "qualityGroup";
      RadioGroup qualityGroup = rootView.findViewById(R.id.qualityGroup);
      if (qualityGroup == null) {
        break missingId;
      }

      missingId = "rbtCalidadAlta";
      RadioButton rbtCalidadAlta = rootView.findViewById(R.id.rbtCalidadAlta);
      if (rbtCalidadAlta == null) {
        break missingId;
      }

      missingId = "rbtCalidadBaja";
      RadioButton rbtCalidadBaja = rootView.findViewById(R.id.rbtCalidadBaja);
      if (rbtCalidadBaja == null) {
        break missingId;
      }

      missingId = "rbtCalidadMedia";
      RadioButton rbtCalidadMedia = rootView.findViewById(R.id.rbtCalidadMedia);
      if (rbtCalidadMedia == null) {
        break missingId;
      }

      missingId = "storageGroup";
      RadioGroup storageGroup = rootView.findViewById(R.id.storageGroup);
      if (storageGroup == null) {
        break missingId;
      }

      missingId = "tabElementos";
      LinearLayout tabElementos = rootView.findViewById(R.id.tabElementos);
      if (tabElementos == null) {
        break missingId;
      }

      missingId = "tabStorages";
      LinearLayout tabStorages = rootView.findViewById(R.id.tabStorages);
      if (tabStorages == null) {
        break missingId;
      }

      missingId = "tabcontent";
      // Uses android.R.id rather than the app's R.id, so the layout must declare this child with
      // the framework ID.
      FrameLayout tabcontent = rootView.findViewById(android.R.id.tabcontent);
      if (tabcontent == null) {
        break missingId;
      }

      missingId = "tabs";
      TabWidget tabs = rootView.findViewById(android.R.id.tabs);
      if (tabs == null) {
        break missingId;
      }

      missingId = "tabsContainer";
      TabHost tabsContainer = rootView.findViewById(R.id.tabsContainer);
      if (tabsContainer == null) {
        break missingId;
      }

      missingId = "toolbar";
      View toolbar = rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      missingId = "txtPoorPhone";
      TextView txtPoorPhone = rootView.findViewById(R.id.txtPoorPhone);
      if (txtPoorPhone == null) {
        break missingId;
      }

      missingId = "txtQuality";
      TextView txtQuality = rootView.findViewById(R.id.txtQuality);
      if (txtQuality == null) {
        break missingId;
      }

      missingId = "txtStorage";
      TextView txtStorage = rootView.findViewById(R.id.txtStorage);
      if (txtStorage == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. Many share a type, such as the
      // TextViews and RadioButtons, so a swap would compile but wire the wrong view.
      return new DownloadsViewBinding((RelativeLayout) rootView, adView, appDescCrossAd,
          appIconCrossAd, bannerMickeCast, bttCloseAd, bttMickeCastBanner, cantidadDescargados,
          downloadsList, mainProgressBarHolder, percentajeCompleted, progressBar, qualityGroup,
          rbtCalidadAlta, rbtCalidadBaja, rbtCalidadMedia, storageGroup, tabElementos, tabStorages,
          tabcontent, tabs, tabsContainer, toolbar, txtPoorPhone, txtQuality, txtStorage);
    }
    // Reached only through a break, so callers get either a complete binding or this exception,
    // never null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
