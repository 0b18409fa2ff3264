/*
 * Gives typed access to the views of the fondos_download_view layout, either by inflating that
 * layout or by wrapping a view tree that already exists. Both inflate overloads end in bind. bind
 * finds each required child by id, in a fixed order, and stops at the first one that is absent,
 * throwing a NullPointerException that names it. When all are found, it casts the root to
 * RelativeLayout and passes it with every child to the private constructor. Each instance is
 * therefore either fully populated or never created.
 */
package org.velvovia.himnarioutilities.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.velvovia.himnarioutilities.R;

public final class FondosDownloadViewBinding implements ViewBinding {
  /**
   * The same view object bind received, held as a RelativeLayout; getRoot returns it.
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
  public final LinearLayout bannerMickeCast;

  @NonNull
  public final FloatingActionButton bttCloseAd;

  @NonNull
  public final Button bttMickeCastBanner;

  @NonNull
  public final RecyclerView downloadsList;

  @NonNull
  public final FrameLayout mainProgressBarHolder;

  @NonNull
  public final RadioGroup storageGroup;

  @NonNull
  public final LinearLayout tabFondos;

  @NonNull
  public final LinearLayout tabStorages;

  /**
   * Found by the platform id android.R.id.tabcontent, not an app id; TabHost.setup relies on a
   * child with this id.
   */
  @NonNull
  public final FrameLayout tabcontent;

  /**
   * Found by the platform id android.R.id.tabs, which TabHost.setup also expects.
   */
  @NonNull
  public final TabWidget tabs;

  @NonNull
  public final TabHost tabsContainer;

  /**
   * Held as a plain View, so code that needs a more specific type has to cast it.
   */
  @NonNull
  public final View toolbar;

  @NonNull
  public final TextView txtNotaSobreMemorias;

  @NonNull
  public final TextView txtStorage;

  private FondosDownloadViewBinding(@NonNull RelativeLayout rootView, @NonNull AdView adView,
      @NonNull TextView appDescCrossAd, @NonNull ImageView appIconCrossAd,
      @NonNull LinearLayout bannerMickeCast, @NonNull FloatingActionButton bttCloseAd,
      @NonNull Button bttMickeCastBanner, @NonNull RecyclerView downloadsList,
      @NonNull FrameLayout mainProgressBarHolder, @NonNull RadioGroup storageGroup,
      @NonNull LinearLayout tabFondos, @NonNull LinearLayout tabStorages,
      @NonNull FrameLayout tabcontent, @NonNull TabWidget tabs, @NonNull TabHost tabsContainer,
      @NonNull View toolbar, @NonNull TextView txtNotaSobreMemorias, @NonNull TextView txtStorage) {
    this.rootView = rootView;
    this.adView = adView;
    this.appDescCrossAd = appDescCrossAd;
    this.appIconCrossAd = appIconCrossAd;
    this.bannerMickeCast = bannerMickeCast;
    this.bttCloseAd = bttCloseAd;
    this.bttMickeCastBanner = bttMickeCastBanner;
    this.downloadsList = downloadsList;
    this.mainProgressBarHolder = mainProgressBarHolder;
    this.storageGroup = storageGroup;
    this.tabFondos = tabFondos;
    this.tabStorages = tabStorages;
    this.tabcontent = tabcontent;
    this.tabs = tabs;
    this.tabsContainer = tabsContainer;
    this.toolbar = toolbar;
    this.txtNotaSobreMemorias = txtNotaSobreMemorias;
    this.txtStorage = txtStorage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Gives the RelativeLayout root so callers can pass it to setContentView or return it from a
    // fragment.
    return rootView;
  }

  @NonNull
  public static FondosDownloadViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the inflated root gets no layout params from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FondosDownloadViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when attaching is wanted; the parent here only
    // supplies layout params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.fondos_download_view, parent, false);
    // Calling with attachToParent true requires a non-null parent, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflation alone does not check ids, so bind still runs and throws if the inflated layout
    // lacks a required view.
    return bind(root);
  }

  @NonNull
  public static FondosDownloadViewBinding bind(@NonNull View rootView) {
    // Name of the first required view that could not be found
    String missingId;
    // Labeled block: any failed lookup breaks out past the return. For example, if adView and
    // appDescCrossAd are found but appIconCrossAd is null, control jumps to the throw with
    // missingId "appIconCrossAd".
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

      missingId = "bannerMickeCast";
      LinearLayout bannerMickeCast = rootView.findViewById(R.id.bannerMickeCast);
      if (bannerMickeCast == null) {
        break missingView;
      }

      missingId = "bttCloseAd";
      FloatingActionButton bttCloseAd = rootView.findViewById(R.id.bttCloseAd);
      if (bttCloseAd == null) {
        break missingView;
      }

      missingId = "bttMickeCastBanner";
      Button bttMickeCastBanner = rootView.findViewById(R.id.bttMickeCastBanner);
      if (bttMickeCastBanner == null) {
        break missingView;
      }

      missingId = "downloadsList";
      RecyclerView downloadsList = rootView.findViewById(R.id.downloadsList);
      if (downloadsList == null) {
        break missingView;
      }

      missingId = "mainProgressBarHolder";
      FrameLayout mainProgressBarHolder = rootView.findViewById(R.id.mainProgressBarHolder);
      if (mainProgressBarHolder == null) {
        break missingView;
      }

      missingId = "storageGroup";
      RadioGroup storageGroup = rootView.findViewById(R.id.storageGroup);
      if (storageGroup == null) {
        break missingView;
      }

      missingId = "tabFondos";
      LinearLayout tabFondos = rootView.findViewById(R.id.tabFondos);
      if (tabFondos == null) {
        break missingView;
      }

      missingId = "tabStorages";
      LinearLayout tabStorages = rootView.findViewById(R.id.tabStorages);
      if (tabStorages == null) {
        break missingView;
      }

      missingId = "tabcontent";
      // Uses the platform id android.R.id.tabcontent instead of an R.id value, matching TabHost's
      // naming rule.
      FrameLayout tabcontent = rootView.findViewById(android.R.id.tabcontent);
      if (tabcontent == null) {
        break missingView;
      }

      missingId = "tabs";
      TabWidget tabs = rootView.findViewById(android.R.id.tabs);
      if (tabs == null) {
        break missingView;
      }

      missingId = "tabsContainer";
      // The TabHost is looked up after its tabs and tabcontent children, but order only affects
      // which missing id gets reported first.
      TabHost tabsContainer = rootView.findViewById(R.id.tabsContainer);
      if (tabsContainer == null) {
        break missingView;
      }

      missingId = "toolbar";
      View toolbar = rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        break missingView;
      }

      missingId = "txtNotaSobreMemorias";
      TextView txtNotaSobreMemorias = rootView.findViewById(R.id.txtNotaSobreMemorias);
      if (txtNotaSobreMemorias == null) {
        break missingView;
      }

      missingId = "txtStorage";
      TextView txtStorage = rootView.findViewById(R.id.txtStorage);
      if (txtStorage == null) {
        break missingView;
      }

      // If rootView is not a RelativeLayout, this cast throws ClassCastException, not the
      // NullPointerException below.
      return new FondosDownloadViewBinding((RelativeLayout) rootView, adView, appDescCrossAd,
          appIconCrossAd, bannerMickeCast, bttCloseAd, bttMickeCastBanner, downloadsList,
          mainProgressBarHolder, storageGroup, tabFondos, tabStorages, tabcontent, tabs,
          tabsContainer, toolbar, txtNotaSobreMemorias, txtStorage);
    }
    // Reached only through a break, so it names exactly one id: the first missing one in lookup
    // order.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
