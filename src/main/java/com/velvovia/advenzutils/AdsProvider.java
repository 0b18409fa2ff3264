/*
 * Manages ad display for whichever activity last called getInstance: a network banner with a close
 * button, a cross-promo banner filled from local JSON when offline or when the network banner
 * fails, and an interstitial shown on a call counter. Construction runs reInitAds, which wires the
 * close button and a 40-second timer and then calls ResetBanner. ResetBanner either swaps in a
 * fresh AdView and requests an ad, or falls back to processOfflineBanners, which fills the
 * cross-promo banner through setMickecastAd. Much of the state is static and shared across
 * instances: the current activity, the single interstitial, the loading and closed flags, and both
 * counters. Most entry points first check for an active subscription and, if one is found, hide
 * every ad view instead.
 */
package com.velvovia.advenzutils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONArray;

public class AdsProvider {
    private static final String TAG = AdsProvider.class.getSimpleName();
    /**
     * Counts online AttemptToShowInterstitial calls since the last show. Starting at 2 with an
     * interval of 4, the first interstitial comes on the third call (2→3, 3→4, then 4 ≥ 4 shows
     * it). After that it comes on every fifth call, since the count restarts at 0.
     */
    public static int interstitialCount = 2;
    /**
     * Simple class name of the activity that requested the pending banner. onAdLoaded compares it
     * with the current activity so that a late ad does not appear on another screen.
     */
    private static String previousActivityLoadedAd = "";
    public static int INTERSTITIAL_INTERVAL = 4; //defines interstitial ad intervation count (fire interstitial interval)
    public static int BANNER_INTERVAL = 4; //defines banner interval count (fire banner interval)
    /**
     * Counts evaluateRefreshAds calls made while the banner is closed. Once it passes
     * BANNER_INTERVAL it resets and the banner is reloaded.
     */
    public static int bannerCount;
    /**
     * One interstitial is shared by every provider instance. It is created once with the
     * application context, so its listener is attached only the first time.
     */
    private static InterstitialAd mInterstitialAd;
    /**
     * Static, so each new provider replaces it. Listeners created for an earlier activity read the
     * newest activity when they fire.
     */
    private static Activity callingActivity;
    /**
     * Set true only when the user hides the banner with the close button. evaluateRefreshAds does
     * nothing while it is false, and loads or load failures set it false again.
     */
    public static boolean isAdClosed = false;
    /**
     * True between a banner load request and its successful load or failure. While it is true,
     * ResetBanner hides the banner and clears the flag instead of requesting another one.
     */
    public static boolean loadingAd = false;
    private static AdsProvider ourInstance;
    private AdView mAdView;
    private FloatingActionButton bttCloseAd;
    private CountDownTimer closeTimer;
    private LinearLayout audioProgressHolder;
    /**
     * Ad last chosen by setMickecastAd. The action button listener reads this field when clicked,
     * so it always acts on the most recent pick.
     */
    private MickeCastAd loadedBannerAd;
    private LinearLayout mickeCastBanner;

    /**
     * Each call builds a new provider bound to the given activity and replaces the shared
     * instance. Static fields such as the counters and the interstitial carry over to the new
     * provider.
     */
    public static AdsProvider getInstance(Activity _activity) {
        // The previous provider's close timer would show the button on the new screen.
        if (ourInstance != null && ourInstance.closeTimer != null) ourInstance.closeTimer.cancel();
        ourInstance = new AdsProvider(_activity);
        return ourInstance;
    }

    private AdsProvider(Activity _callingActivity) {
        callingActivity = _callingActivity;
        // The constructor sets callingActivity before this call, because reInitAds reads the
        // static field rather than its own parameter.
        reInitAds(_callingActivity);
    }

    public void reInitAds(Activity _callingActivity) {
        // Returns early with views hidden, so a subscriber never gets the timer or the
        // close-button listener set up.
        if (UtilitiesSettings.getInstance(callingActivity.getApplicationContext()).isActiveSubscription()) {
            hideAllAdContainers();
            return;
        }

        // Views are located by resource name at runtime, so a layout without one of these ids
        // yields null. bttCloseAd is used without a null check further down.
        mickeCastBanner = callingActivity.findViewById(callingActivity.getResources().getIdentifier("bannerMickeCast", "id", callingActivity.getPackageName()));
        bttCloseAd = callingActivity.findViewById(callingActivity.getResources().getIdentifier("bttCloseAd", "id", callingActivity.getPackageName()));
        audioProgressHolder = callingActivity.findViewById(callingActivity.getResources().getIdentifier("audioPlayHolder", "id", callingActivity.getPackageName()));
        // A timer left over from an earlier reInitAds on this instance is cancelled, so only one
        // countdown can reveal the close button.
        if (closeTimer != null) {
            closeTimer.cancel();
        }

        // Ticks are ignored. Only the end matters: 40000 ms after start() it calls the static
        // handleCloseButtonShow, which acts on the current shared instance.
        closeTimer = new CountDownTimer(40000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                handleCloseButtonShow();
            }
        };
        // The banner is set up before the close listener is attached. This call may already start
        // the close timer in the offline path, which is safe because the timer was created just
        // above.
        ResetBanner();
        bttCloseAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hiding is animated, so the layout changes run in onHidden once the button is
                // gone rather than right after the click.
                bttCloseAd.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                    @Override
                    public void onHidden(FloatingActionButton fab) {
                        if (mAdView != null)
                            mAdView.setVisibility(View.GONE);
                        if (mickeCastBanner != null)
                            mickeCastBanner.setVisibility(View.GONE);

                        // Re-anchors the audio holder: above the ad view if it is visible, else
                        // above the cross-promo banner if that is visible, else at the bottom of
                        // the parent.
                        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );

                        if (audioProgressHolder != null && mAdView != null && mAdView.getVisibility() == View.VISIBLE) {
                            relativeParams.addRule(RelativeLayout.ABOVE, callingActivity.getResources().getIdentifier("adView", "id", callingActivity.getPackageName()));
                            audioProgressHolder.setLayoutParams(relativeParams);
                        } else if (audioProgressHolder != null && mickeCastBanner != null && mickeCastBanner.getVisibility() == View.VISIBLE) {
                            relativeParams.addRule(RelativeLayout.ABOVE, callingActivity.getResources().getIdentifier("bannerMickeCast", "id", callingActivity.getPackageName()));
                            audioProgressHolder.setLayoutParams(relativeParams);
                        } else if (audioProgressHolder != null) {
                            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            audioProgressHolder.setLayoutParams(relativeParams);
                        }
                        // Marks the banner as dismissed so that later evaluateRefreshAds calls
                        // start counting toward a reload and an interstitial attempt.
                        isAdClosed = true;
                        super.onHidden(fab);
                    }
                });
            }
        });
    }

    /**
     * Chooses between the network banner and the offline cross-promo banner. It also makes sure
     * the interstitial exists and has a load pending.
     */
    private void ResetBanner() {
        if (UtilitiesSettings.getInstance(callingActivity.getApplicationContext()).isActiveSubscription()) {
            hideAllAdContainers();
            return;
        }
        // With neither Wi-Fi nor mobile data, no request is attempted and the cross-promo banner
        // is shown at once.
        if (!Utilities.getInstance(callingActivity.getApplicationContext()).IsWifiConnected() && !Utilities.getInstance(callingActivity.getApplicationContext()).IsMobileConnected()) {
            processOfflineBanners();
            return;
        }

        //to avoid relaoding banner if it is not necessary
        if (!loadingAd) {
            // Records which screen asked for this load before the asynchronous request starts.
            previousActivityLoadedAd = callingActivity.getClass().getSimpleName();
            AdView banner = callingActivity.findViewById(callingActivity.getResources().getIdentifier("adView", "id", callingActivity.getPackageName()));
            // A unit id is filled in from the banner_ad_unit_id string resource if the layout did
            // not set one, so the replacement view below can copy it.
            if (banner.getAdUnitId() == null) {
                banner.setAdUnitId(callingActivity.getString(callingActivity.getResources().getIdentifier("banner_ad_unit_id", "string", callingActivity.getPackageName())));
            }

            // The layout's AdView is swapped for a new one with the same id and layout params.
            // Lookups by the adView id and ABOVE rules that point at it keep working. This assumes
            // the banner's parent is a RelativeLayout, since the cast would otherwise fail.
            RelativeLayout parent = (RelativeLayout) banner.getParent();
            ViewGroup.LayoutParams params = banner.getLayoutParams();
            parent.removeView(banner);
            AdView newBanner = new AdView(callingActivity.getApplicationContext());
            newBanner.setAdSize(AdSize.SMART_BANNER);

            newBanner.setAdUnitId(banner.getAdUnitId());
            newBanner.setId(callingActivity.getResources().getIdentifier("adView", "id", callingActivity.getPackageName()));

            parent.addView(newBanner, params);
            // The cross-promo banner and close button are hidden while the network ad loads, so
            // neither shows alongside it.
            mickeCastBanner.setVisibility(View.GONE);
            bttCloseAd.hide();

            MobileAds.initialize(callingActivity.getApplicationContext(),
                    callingActivity.getString(callingActivity.getResources().getIdentifier("ADMOB_APP_ID", "string", callingActivity.getPackageName())));

            // The lookup finds the new view added just above, because it carries the same id.
            mAdView = callingActivity.findViewById(callingActivity.getResources().getIdentifier("adView", "id", callingActivity.getPackageName()));
            if (mAdView.getAdUnitId() == null) {
                mAdView.setAdUnitId(callingActivity.getString(callingActivity.getResources().getIdentifier("banner_ad_unit_id", "string", callingActivity.getPackageName())));
            }
            mAdView.setBackgroundColor(Color.TRANSPARENT);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            loadingAd = true;
            // The banner stays hidden until onAdLoaded makes it visible. The audio holder is
            // meanwhile dropped to the bottom of the parent.
            mAdView.setVisibility(View.GONE);
            if (audioProgressHolder != null) {
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                audioProgressHolder.setLayoutParams(relativeParams);
            }
            // On the first pass the interstitial is created and its listener attached. On later
            // passes a new load is requested only if none is ready.
            if (mInterstitialAd == null) {
                mInterstitialAd = new InterstitialAd(callingActivity.getApplicationContext());
                if (mInterstitialAd.getAdUnitId() == null) {
                    mInterstitialAd.setAdUnitId(callingActivity.getString(callingActivity.getResources().getIdentifier("interstitial_ad_unit_id", "string", callingActivity.getPackageName())));
                }
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Sound is muted just before show(), so it is restored here on close. A
                        // fresh load is then queued for the next show.
                        unMuteSound();
                        requestNewInterstitial();
                    }


                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        unMuteSound();
                        super.onAdFailedToLoad(errorCode);
                    }

                    @Override
                    public void onAdClicked() {
                        Log.d(TAG, "Interstitial clicked");
                        // Computes a moment one day ahead and stores it as the last-clicked time.
                        // It uses GlobalUtilitiesVars.googleDate when that is set, otherwise the
                        // device clock. For example, a device time of noon today stores noon
                        // tomorrow.
                        Calendar futureInterstitialAction = Calendar.getInstance();
                        if (GlobalUtilitiesVars.googleDate != null) {
                            GlobalUtilitiesVars.googleDate.add(Calendar.DAY_OF_YEAR, 1);
                            futureInterstitialAction.setTime(GlobalUtilitiesVars.googleDate.getTime());
                        } else {
                            futureInterstitialAction.add(Calendar.DAY_OF_YEAR, 1);
                        }

                        UtilitiesSettings.getInstance(callingActivity.getApplicationContext()).setLastTimeInterstitialClicked(futureInterstitialAction.getTimeInMillis());
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdOpened() {
                        Log.d(TAG, "Interstitial opened");
                        super.onAdOpened();
                    }
                });
                if (!mInterstitialAd.isLoaded()) {
                    requestNewInterstitial();
                }
            } else if (!mInterstitialAd.isLoaded()) {
                requestNewInterstitial();
            }
            // This listener is attached after loadAd was called. It is a new listener for each
            // fresh AdView that ResetBanner creates.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d(TAG, "Failed loading ad:" + errorCode);
                    mAdView.setBackgroundColor(Color.TRANSPARENT);
                    // A failed network banner falls back to the cross-promo banner, which also
                    // restarts the close timer. Clearing loadingAd lets the next ResetBanner try
                    // again.
                    processOfflineBanners();
                    loadingAd = false;
                    isAdClosed = false;
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLoaded() {
                    //an ad loaded for a different activity stays hidden
                    if (previousActivityLoadedAd.equals("") || previousActivityLoadedAd.equals(callingActivity.getClass().getSimpleName())) {
                        Log.d(TAG, "Ad Loaded");
                        mAdView.setVisibility(View.VISIBLE);
                        mAdView.setBackgroundColor(Color.BLACK);
                        // From here on the holder repositioning matches the close-button handler,
                        // but now the ad view is visible, so the holder goes above it.
                        mickeCastBanner.setVisibility(View.GONE);

                        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );

                        if (audioProgressHolder != null && mAdView != null && mAdView.getVisibility() == View.VISIBLE) {
                            relativeParams.addRule(RelativeLayout.ABOVE, callingActivity.getResources().getIdentifier("adView", "id", callingActivity.getPackageName()));
                            audioProgressHolder.setLayoutParams(relativeParams);
                        } else if (audioProgressHolder != null && mickeCastBanner != null && mickeCastBanner.getVisibility() == View.VISIBLE) {
                            relativeParams.addRule(RelativeLayout.ABOVE, callingActivity.getResources().getIdentifier("bannerMickeCast", "id", callingActivity.getPackageName()));
                            audioProgressHolder.setLayoutParams(relativeParams);
                        } else if (audioProgressHolder != null) {
                            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            audioProgressHolder.setLayoutParams(relativeParams);
                        }
                        // The close button is revealed 40 seconds after a successful load, not
                        // right away.
                        closeTimer.start();
                        loadingAd = false;
                        // Keeps the recorded screen in step with the activity that actually showed
                        // this ad.
                        previousActivityLoadedAd = callingActivity.getClass().getSimpleName();
                    } else {
                        // The ad arrived after the user moved to a different activity. It is
                        // looked up again by id on the current screen and kept hidden there,
                        // together with the cross-promo banner and close button.
                        mAdView = callingActivity.findViewById(callingActivity.getResources().getIdentifier("adView", "id", callingActivity.getPackageName()));
                        if (mickeCastBanner != null)
                            mickeCastBanner.setVisibility(View.GONE);
                        if (bttCloseAd != null)
                            bttCloseAd.hide();
                        if (mAdView != null)
                            mAdView.setVisibility(View.GONE);

                        loadingAd = false;
                    }
                    isAdClosed = false;
                    super.onAdLoaded();
                }

                @Override
                public void onAdClicked() {
                    Log.d(TAG, "Banner clicked");
                    UtilitiesSettings.setIsBannerClicked(true);
                    super.onAdClicked();
                }

                @Override
                public void onAdOpened() {
                    Log.d(TAG, "Banner opened");
                    UtilitiesSettings.setIsBannerClicked(true);
                    super.onAdOpened();
                }
            });
        } else {
            // A call made while a load is still pending hides every banner view and clears
            // loadingAd. The load is therefore skipped this time and the next call can start a new
            // one.
            mAdView = callingActivity.findViewById(callingActivity.getResources().getIdentifier("adView", "id", callingActivity.getPackageName()));
            if (mickeCastBanner != null)
                mickeCastBanner.setVisibility(View.GONE);
            if (bttCloseAd != null)
                bttCloseAd.hide();
            if (mAdView != null)
                mAdView.setVisibility(View.GONE);
            loadingAd = false;
        }
    }

    /**
     * Shows the cross-promo banner in place of the network banner. It then stacks the close
     * button, the audio holder and the main content above that banner and starts the close timer.
     */
    private void processOfflineBanners() {
        if (UtilitiesSettings.getInstance(callingActivity.getApplicationContext()).isActiveSubscription()) {
            hideAllAdContainers();
            return;
        }

        // On the first offline pass ResetBanner has not yet set mAdView, so the view is looked up
        // here.
        if (mAdView == null) {
            mAdView = callingActivity.findViewById(callingActivity.getResources().getIdentifier("adView", "id", callingActivity.getPackageName()));
        }

        mAdView.setVisibility(View.GONE);
        mAdView.setBackgroundColor(Color.TRANSPARENT
        );
        bttCloseAd.hide();
        // Runs before the layout rules below, so the visibility checks see the cross-promo banner
        // already shown.
        setMickecastAd();

        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        relativeParams.addRule(RelativeLayout.ABOVE, callingActivity.getResources().getIdentifier("bannerMickeCast", "id", callingActivity.getPackageName()));
        bttCloseAd.setLayoutParams(relativeParams);


        relativeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The ad view was hidden a few steps up, so the first branch cannot match here. With the
        // cross-promo banner visible, the holder goes above it.
        if (audioProgressHolder != null && mAdView != null && mAdView.getVisibility() == View.VISIBLE) {
            relativeParams.addRule(RelativeLayout.ABOVE, callingActivity.getResources().getIdentifier("adView", "id", callingActivity.getPackageName()));
            audioProgressHolder.setLayoutParams(relativeParams);
        } else if (audioProgressHolder != null && mickeCastBanner != null && mickeCastBanner.getVisibility() == View.VISIBLE) {
            relativeParams.addRule(RelativeLayout.ABOVE, callingActivity.getResources().getIdentifier("bannerMickeCast", "id", callingActivity.getPackageName()));
            audioProgressHolder.setLayoutParams(relativeParams);
        } else if (audioProgressHolder != null) {
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            audioProgressHolder.setLayoutParams(relativeParams);
        }


        // Only the first of these two containers that exists is pushed above the cross-promo
        // banner. The other one is left alone.
        if (callingActivity.findViewById(R.id.mainContainer) != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) callingActivity.findViewById(R.id.mainContainer).getLayoutParams();
            layoutParams.addRule(RelativeLayout.ABOVE, callingActivity.getResources().getIdentifier("bannerMickeCast", "id", callingActivity.getPackageName()));
            callingActivity.findViewById(R.id.mainContainer).setLayoutParams(layoutParams);
        } else if (callingActivity.findViewById(callingActivity.getResources().getIdentifier("tabsContainer", "id", callingActivity.getPackageName())) != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) callingActivity.findViewById(callingActivity.getResources().getIdentifier("tabsContainer", "id", callingActivity.getPackageName())).getLayoutParams();
            layoutParams.addRule(RelativeLayout.ABOVE, callingActivity.getResources().getIdentifier("bannerMickeCast", "id", callingActivity.getPackageName()));
            callingActivity.findViewById(callingActivity.getResources().getIdentifier("tabsContainer", "id", callingActivity.getPackageName())).setLayoutParams(layoutParams);
        }
        isAdClosed = false;
        // Restarts the 40-second countdown, so the close button appears over the cross-promo
        // banner later, as it does over the network one.
        closeTimer.start();
    }

    /**
     * Fills the cross-promo banner from a randomly chosen entry and wires its action button. Any
     * failure is reported to Crashlytics and leaves the banner as far as it got.
     */
    private void setMickecastAd() {
        try {
            ImageView imgAppIcon = callingActivity.findViewById(callingActivity.getResources().getIdentifier("appIconCrossAd", "id", callingActivity.getPackageName()));
            TextView txtDesc = callingActivity.findViewById(callingActivity.getResources().getIdentifier("appDescCrossAd", "id", callingActivity.getPackageName()));
            Button bttAction = callingActivity.findViewById(callingActivity.getResources().getIdentifier("bttMickeCastBanner", "id", callingActivity.getPackageName()));
            // Nothing is changed if the icon or description view is missing from this layout.
            if (imgAppIcon != null && txtDesc != null) {
                // The previous icon is cleared first, so an ad without an image does not keep
                // showing the last one.
                imgAppIcon.setImageResource(0);
                loadedBannerAd = getBannerMickeCastAd();

                txtDesc.setShadowLayer(12, 10, 10, Color.BLACK);
                txtDesc.setTextColor(Color.WHITE);
                txtDesc.setTextSize(18);
                // An entry with an empty description counts as no ad, and the invite_noad text is
                // shown instead. Either way the banner becomes visible.
                if (loadedBannerAd != null && !loadedBannerAd.getAdDescription().equals("")) {
                    txtDesc.setText(loadedBannerAd.getAdDescription());
                    if (!loadedBannerAd.getBase64Img().equals("")) {
                        try {
                            if (callingActivity != null && !callingActivity.isFinishing()) {
                                String encodedImage = loadedBannerAd.getBase64Img();
                                // Keeps only the text after the first comma, which strips a
                                // data-URI style prefix. With no comma, indexOf gives -1 and
                                // substring(0) keeps the whole string.
                                encodedImage = encodedImage.substring(encodedImage.indexOf(",") + 1);
                                byte[] imageBytes = Base64.decode(encodedImage, Base64.DEFAULT);
                                Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                                // Decoding errors stay inside this inner try, so a bad image still
                                // leaves the text and banner visible.
                                Glide.with(callingActivity.getApplicationContext()).load(imageBitmap).into(imgAppIcon);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    mickeCastBanner.setVisibility(View.VISIBLE);
                } else {
                    txtDesc.setText(R.string.invite_noad);
                    mickeCastBanner.setVisibility(View.VISIBLE);
                }
                //random opaque background color for the banner
                Random rnd = new Random();
                // Full alpha with each channel drawn from 0 to 255, so every display gets a
                // different solid color.
                int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));

                mickeCastBanner.setBackgroundColor(color);
                // The click handler is attached only when the chosen ad has a non-empty action
                // target. Otherwise the button keeps any listener it already had.
                if (bttAction != null && loadedBannerAd != null && loadedBannerAd.getActionBtt() != null && !loadedBannerAd.getActionBtt().equals("")) {
                    bttAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (loadedBannerAd != null) {
                                try {
                                    // The mode selects how getActionBtt is read: a class name
                                    // under the app package, a store package id, a URL, or a page
                                    // id. Any other mode does nothing. A null mode throws here and
                                    // ends in the error toast.
                                    switch (loadedBannerAd.getActionMode()) {
                                        case "Activity":
                                            if (loadedBannerAd.getActionBtt() != null) {
                                                try {
                                                    // Throws ClassNotFoundException, which is caught and
                                                    // logged, if no class with that name exists under
                                                    // the app's package.
                                                    Class<?> activity = Class.forName(callingActivity.getPackageName() + "." + loadedBannerAd.getActionBtt());
                                                    Intent fullActivity = new Intent(callingActivity, activity);
                                                    callingActivity.startActivity(fullActivity);
                                                } catch (ClassNotFoundException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            break;
                                        case "app":
                                            if (!Utilities.getInstance(callingActivity).IsWifiConnected() && !Utilities.getInstance(callingActivity).IsMobileConnected()) {
                                                Utilities.showToast(callingActivity, R.string.internet_conn_needed_msg, Toast.LENGTH_SHORT);
                                            } else {
                                                try {
                                                    callingActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + loadedBannerAd.getActionBtt())));
                                                } catch (ActivityNotFoundException anfe) {
                                                    callingActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + loadedBannerAd.getActionBtt())));
                                                }
                                            }
                                            break;

                                        //option url web
                                        case "web":
                                            if (!Utilities.getInstance(callingActivity).IsWifiConnected() && !Utilities.getInstance(callingActivity).IsMobileConnected()) {
                                                Utilities.showToast(callingActivity, R.string.internet_conn_needed_msg, Toast.LENGTH_SHORT);
                                            } else {
                                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(loadedBannerAd.getActionBtt()));
                                                callingActivity.startActivity(i);
                                            }
                                            break;
                                        case "FB":
                                            try {
                                                // getPackageInfo throws when the named package is
                                                // not installed. The catch then opens the same id as
                                                // a web profile page instead.
                                                callingActivity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                                                callingActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + loadedBannerAd.getActionBtt())));
                                            } catch (Exception e) {
                                                callingActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://facebook.com/profile.php?id=" + loadedBannerAd.getActionBtt())));
                                            }
                                            break;
                                    }

                                } catch (Exception ex) {
                                    Utilities.showToast(callingActivity, R.string.error_occurred_addetails_text, Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception ex) {
            Crashlytics.log("Mikcecast ads are failing: setMickecastAd");
            Crashlytics.logException(ex);
        }

    }

    /**
     * Builds one pool from the language's asset JSON plus, if present, an extra JSON file in the
     * app's files directory. It returns a uniformly random entry, or null if anything fails.
     */
    private MickeCastAd getBannerMickeCastAd() {
        try {


            ArrayList<MickeCastAd> mickeCastBannerAds = new ArrayList<>();
            String langCode = UtilitiesSettings.getInstance(callingActivity.getApplicationContext()).getDefaultLanguage();
            // The asset path depends on the saved default language. If that folder has no
            // bannerMickecast.json, the whole method returns null through the outer catch.
            JSONArray arrayAssets = new JSONArray(Utilities.getInstance(callingActivity.getApplicationContext()).getJsonStringFromAsset(langCode + "/bannerMickecast.json"));
            Gson gson = new Gson();

            mickeCastBannerAds = gson.fromJson(arrayAssets.toString(), new TypeToken<ArrayList<MickeCastAd>>() {
            }.getType());
            File elementsfile = new File(callingActivity.getFilesDir().getAbsolutePath() + "/bannerMickecast.json");
            // The extra file only adds entries. Read or parse errors in it are swallowed, so the
            // asset entries alone are used. For example, 3 asset entries plus 2 file entries give
            // each a 1-in-5 chance.
            if (elementsfile.exists()) {
                StringBuilder text = new StringBuilder();
                try {
                    BufferedReader br = new BufferedReader(new FileReader(elementsfile));
                    String line;

                    while ((line = br.readLine()) != null) {
                        text.append(line);
                        text.append('\n');
                    }
                    br.close();
                    ArrayList<MickeCastAd> bannerMickeCastUpdated = new ArrayList<>();
                    arrayAssets = new JSONArray(text.toString());
                    gson = new Gson();

                    bannerMickeCastUpdated = gson.fromJson(arrayAssets.toString(), new TypeToken<ArrayList<MickeCastAd>>() {
                    }.getType());
                    for (MickeCastAd mickeCastAd : bannerMickeCastUpdated) {
                        mickeCastBannerAds.add(mickeCastAd);
                    }

                } catch (Exception ex) {

                }
            }
            // An empty pool makes nextInt(0) throw IllegalArgumentException. That is logged and
            // null is returned, which setMickecastAd treats as no ad.
            int bannerIndex = new Random().nextInt(mickeCastBannerAds.size());
            if (bannerIndex >= 0 && bannerIndex < mickeCastBannerAds.size()) {
                return mickeCastBannerAds.get(bannerIndex);
            } else {
                return mickeCastBannerAds.get(0);
            }
        } catch (Exception exBanners) {
            Crashlytics.log("Mikcecast ads are failing: getBannerMickeCastAd");
            Crashlytics.logException(exBanners);
            return null;
        }
    }

    /**
     * Static, so it runs on the latest shared instance and activity. Offline calls neither count
     * nor show anything.
     */
    public static void AttemptToShowInterstitial() {
        if (UtilitiesSettings.getInstance(callingActivity.getApplicationContext()).isActiveSubscription()) {
            ourInstance.hideAllAdContainers();
            return;
        }

        if (Utilities.getInstance(callingActivity.getApplicationContext()).IsWifiConnected() || Utilities.getInstance(callingActivity.getApplicationContext()).IsMobileConnected()) {
            if (interstitialCount >= INTERSTITIAL_INTERVAL) {
                // The counter resets even when no interstitial is ready, so a missed chance waits
                // a full interval before the next attempt.
                interstitialCount = 0;
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    // The music stream is muted before the ad appears. The interstitial listener
                    // unmutes on close or load failure.
                    muteSound();
                    mInterstitialAd.show();
                    Log.d(TAG, "Displayed interstitial");
                } else {
                    unMuteSound();
                    Log.d(TAG, "Not loaded interstitial not showing");
                }
            } else {
                interstitialCount++;
            }
        }
    }

    /**
     * Assumes the shared interstitial already exists. ResetBanner creates it before any request is
     * made.
     */
    private void requestNewInterstitial() {
        if (UtilitiesSettings.getInstance(callingActivity.getApplicationContext()).isActiveSubscription()) {
            hideAllAdContainers();
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        Log.d(TAG, "Interstitial loaded");
    }

    /**
     * Timer callback that places the close button at the right edge, above whichever banner is
     * visible. With no visible banner it keeps the button hidden.
     */
    public static void handleCloseButtonShow() {
        if (ourInstance != null) {
            if (UtilitiesSettings.getInstance(callingActivity.getApplicationContext()).isActiveSubscription()) {
                ourInstance.hideAllAdContainers();
                return;
            }

            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // The network banner takes priority when both banners could be visible.
            if (ourInstance.mAdView != null && ourInstance.mAdView.getVisibility() == View.VISIBLE) {
                relativeParams.addRule(RelativeLayout.ABOVE, callingActivity.getResources().getIdentifier("adView", "id", callingActivity.getPackageName()));
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                ourInstance.bttCloseAd.setLayoutParams(relativeParams);
                ourInstance.bttCloseAd.show();
            } else if (ourInstance.mickeCastBanner != null && ourInstance.mickeCastBanner.getVisibility() == View.VISIBLE) {
                relativeParams.addRule(RelativeLayout.ABOVE, callingActivity.getResources().getIdentifier("bannerMickeCast", "id", callingActivity.getPackageName()));
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                ourInstance.bttCloseAd.setLayoutParams(relativeParams);
                ourInstance.bttCloseAd.show();
            } else {
                ourInstance.bttCloseAd.hide();
            }
        }
    }

    /**
     * Looks every view up again because the subscription path can run before reInitAds has found
     * them. It then hides all of them and drops the audio holder to the bottom of the parent.
     */
    private void hideAllAdContainers() {
        mickeCastBanner = callingActivity.findViewById(callingActivity.getResources().getIdentifier("bannerMickeCast", "id", callingActivity.getPackageName()));
        bttCloseAd = callingActivity.findViewById(callingActivity.getResources().getIdentifier("bttCloseAd", "id", callingActivity.getPackageName()));
        audioProgressHolder = callingActivity.findViewById(callingActivity.getResources().getIdentifier("audioPlayHolder", "id", callingActivity.getPackageName()));
        mAdView = callingActivity.findViewById(callingActivity.getResources().getIdentifier("adView", "id", callingActivity.getPackageName()));
        if (bttCloseAd != null)
            bttCloseAd.hide();
        if (mAdView != null)
            mAdView.setVisibility(View.GONE);
        if (mickeCastBanner != null)
            mickeCastBanner.setVisibility(View.GONE);

        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        if (audioProgressHolder != null) {
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            audioProgressHolder.setLayoutParams(relativeParams);
        }
    }

    /**
     * Affects only the music stream. Failures are recorded under FAILED_UNMUTE rather than thrown,
     * so ad callbacks never crash on audio errors.
     */
    private static void unMuteSound() {
        try {
            AudioManager audioManager = (AudioManager) callingActivity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        } catch (Exception ex) {
            Crashlytics.setString("FAILED_UNMUTE", ex.getLocalizedMessage());
            Crashlytics.logException(ex);
        }
    }

    /**
     * Counterpart of unMuteSound, called just before an interstitial is shown. Errors are recorded
     * under FAILED_MUTE.
     */
    private static void muteSound() {
        try {
            AudioManager audioManager = (AudioManager) callingActivity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        } catch (Exception ex) {
            Crashlytics.setString("FAILED_MUTE", ex.getLocalizedMessage());
            Crashlytics.logException(ex);
        }
    }

    /**
     * Does nothing until the user has closed the banner. From then on, each call advances the
     * banner counter and tries the interstitial.
     */
    public static void evaluateRefreshAds() {
        if (isAdClosed) {
            //reload the banner once the counter passes BANNER_INTERVAL
            if (bannerCount <= BANNER_INTERVAL) {
                bannerCount++;
            } else {
                bannerCount = 0;
                if (ourInstance != null) {
                    ourInstance.ResetBanner();
                }
            }
            // Runs on every call while the banner is closed, including the one that reloads it, so
            // the interstitial counter advances alongside the banner counter.
            AdsProvider.AttemptToShowInterstitial();
        }
    }
}
