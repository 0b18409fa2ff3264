/*
 * Drives MainActivity and the About and donation screens under Robolectric, using AppStart's
 * launch and its recorded test server and advancing the main looper's clock to reach timed ad
 * steps. localBanner checks the offline banner, its close-button timing, that all four banners
 * come up, and what each action opens. serverAdOncePerDay checks the daily getNextAd call and the
 * hidden ids. The network test feeds the banner a no-fill answer and counts interstitial resumes,
 * and the last test buys a subscription through PaidStore and expects no ads afterwards.
 * AdsProvider's static loadingAd and interstitialCount are read directly.
 */
package com.velvovia.himnarioadventistainfantil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.velvovia.advenzutils.AdsProvider;
import com.velvovia.advenzutils.Donaciones;
import com.velvovia.advenzutils.SubscriptionManager;
import com.velvovia.advenzutils.UtilitiesSettings;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The ads: local banner, server ad dialog, network banner and interstitial, none while subscribed. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppStart {
    /** The local banners' descriptions: the asset list's, then the stand-in's downloaded list's. */
    private static final Set<String> BANNERS = new HashSet<>(Arrays.asList(
            "Cambia los colores, el fondo y el tamaño de la letra del visor.", "Visita nuestra página y descubre más cantos para niños.",
            "Escucha mas cantos en la web", "Prueba nuestra otra app"));

    /** The store with a subscription bought: code among the tests only, the store stand-in answers unpaid. */
    static class PaidStore extends BillingClient {
        /**
         * The purchase time is now, and the purchase goes into the inherited purchases list before
         * the manager ever receives this client.
         */
        PaidStore(PurchasesUpdatedListener listener) throws JSONException {
            super(listener);
            purchases.add(new Purchase("{\"orderId\":\"GPA.7\",\"productId\":\"donacion_mensual_1\",\"purchaseTime\":"
                    + System.currentTimeMillis() + ",\"purchaseToken\":\"token-7\"}"));
        }
    }

    @Test
    public void localBanner() throws Exception {
        MainActivity main = launch().get();
        File downloaded = new File(main.getFilesDir(), "bannerMickecast.json");
        // Waiting for the downloaded list lets its two banners join the asset's two in the pool.
        Steps.await(downloaded::exists);
        // -1 turns the network off, so the About screen shows the local banner instead of the
        // network ad.
        Steps.network(-1);
        AcercaDe about = Steps.fromDrawer(main, R.id.nav_acercade, AcercaDe.class);
        View banner = about.findViewById(R.id.bannerMickeCast);
        View close = about.findViewById(R.id.bttCloseAd);
        TextView text = about.findViewById(R.id.appDescCrossAd);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.adView).getVisibility());
        assertTrue(text.getText().toString(), BANNERS.contains(text.getText().toString()));
        // The banner background must be fully opaque.
        assertEquals(0xFF, Color.alpha(((ColorDrawable) banner.getBackground()).getColor()));

        // The close button appears between 39 and 41 seconds after the banner shows.
        idleFor(39);
        assertNotEquals(View.VISIBLE, close.getVisibility());
        idleFor(2);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        idleFor(1);
        assertEquals(View.GONE, banner.getVisibility());
        assertNotEquals(View.VISIBLE, close.getVisibility());
        idleFor(20);
        // The start's network banner must fail first: its fallback picks a new local banner, whose action the button takes.
        Steps.await(() -> !AdsProvider.loadingAd);

        Set<String> seen = new HashSet<>();
        // Each getInstance call chooses a banner again; the loop stops once all four descriptions
        // were seen, or after 200 calls, and the assert then shows which were missing.
        for (int i = 0; i < 200 && seen.size() < BANNERS.size(); i++) {
            AdsProvider.getInstance(about);
            seen.add(text.getText().toString());
        }
        assertEquals(BANNERS, seen);
        show(about, "Escucha mas cantos en la web");
        ImageView icon = about.findViewById(R.id.appIconCrossAd);
        // The web banner's icon is set asynchronously, so the test waits for it before asserting.
        Steps.await(() -> icon.getDrawable() != null);
        assertNotNull(icon.getDrawable());
        // The network is still off, so the action only shows the no-connection toast.
        about.findViewById(R.id.bttMickeCastBanner).performClick();
        assertEquals("Se necesita conexión a internet", ShadowToast.getTextOfLatestToast());
        // The settings banner opens its screen even with no network.
        assertEquals(ConfigurationsViewActivity.class.getName(), act(about, "Cambia los colores, el fondo y el tamaño de la letra del visor.", -1).getComponent().getClassName());
        // Mobile data is enough for the web page and the store link.
        assertEquals("https://www.hymnal-apps.example", act(about, "Visita nuestra página y descubre más cantos para niños.", ConnectivityManager.TYPE_MOBILE).getDataString());
        assertEquals("market://details?id=org.example.cantos", act(about, "Prueba nuestra otra app", ConnectivityManager.TYPE_MOBILE).getDataString());
    }

    @Test
    public void serverAdOncePerDay() throws Exception {
        MainActivity main = launch().get();
        File downloaded = new File(main.getFilesDir(), "bannerMickecast.json");
        Steps.await(downloaded::exists);
        assertTrue(new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8).contains("Prueba nuestra otra app"));
        // The first start asks for an ad once, with an empty hidden-id list.
        assertEquals(Arrays.asList("hiddenIds="), asked("getNextAd"));
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // The ad's HTML is loaded into the WebView as data.
        assertEquals("<html><body><b>Conoce</b> la app y quienes la hacen.</body></html>", shadowOf((WebView) ad.findViewById(R.id.adContent)).getLastLoadDataWithBaseURL().data);
        ad.findViewById(R.id.bttActionAd).performClick();
        assertEquals(AcercaDe.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Hiding stores the ad's id 1 in the hidden list, comma-wrapped as ",1,".
        ad.findViewById(R.id.bttHideAd).performClick();
        idle();
        assertFalse(ad.isShowing());
        UtilitiesSettings settings = UtilitiesSettings.getInstance(main);
        assertEquals(",1,", settings.getHiddenIdsCSV());

        // isAppJustOpened makes launch act like a fresh start; on the same day no second getNextAd
        // request is made.
        GlobalVars.isAppJustOpened = true;
        launch();
        assertEquals(1, asked("getNextAd").size());

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Moving the last consulted date back a day lets the next fresh start ask again, now
        // sending the hidden ",1,", and a different ad comes back.
        settings.setLastConsultedAdDate(yesterday.getTime());
        GlobalVars.isAppJustOpened = true;
        launch();
        Steps.await(() -> ShadowDialog.getLatestDialog() != ad);
        assertEquals(Arrays.asList("hiddenIds=", "hiddenIds=,1,"), asked("getNextAd"));
        Dialog next = ShadowDialog.getLatestDialog();
        assertEquals("<html><body>Mas cantos en nuestra <i>web</i>.</body></html>", shadowOf((WebView) next.findViewById(R.id.adContent)).getLastLoadDataWithBaseURL().data);
        // Set back again so the check below shows that closing, not the launch, stamps today.
        settings.setLastConsultedAdDate(yesterday.getTime());
        next.findViewById(R.id.bttCloseAd).performClick();
        idle();
        assertFalse(next.isShowing());
        Calendar consulted = Calendar.getInstance();
        consulted.setTime(settings.getLastConsultedAdDate());
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), consulted.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void networkAdNeverFillsAndInterstitialCounts() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        View banner = main.findViewById(R.id.bannerMickeCast);
        // The network ad view is in the layout but hidden at start, as is the local banner.
        assertTrue(main.findViewById(R.id.adView) instanceof AdView);
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(3, AdsProvider.interstitialCount);

        idleFor(61);
        AdView network = main.findViewById(R.id.adView);
        assertEquals(View.GONE, network.getVisibility());
        // Under Robolectric the SDK ends its load with "no fill" only in a process's first test and
        // later does nothing; the listener gets that answer here either way.
        network.getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        assertEquals(View.GONE, network.getVisibility());
        // A no-fill answer falls back to a local banner from the same pool.
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(BANNERS.contains(((TextView) main.findViewById(R.id.appDescCrossAd)).getText().toString()));

        // Each resume adds one to the counter, and the resume after it reaches 4 sets it back to 0
        // while starting no activity.
        controller.pause().resume();
        assertEquals(4, AdsProvider.interstitialCount);
        controller.pause().resume();
        assertEquals(0, AdsProvider.interstitialCount);
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void noAdsWhileSubscribed() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        Donaciones donations = Steps.fromDrawer(main, R.id.donaciones, Donaciones.class);
        // SubsManager is a private field of Donaciones, read by reflection to swap its store.
        SubscriptionManager manager = (SubscriptionManager) Steps.field(Donaciones.class, "SubsManager").get(donations);
        manager.setBillingClient(new PaidStore(manager));
        // Pausing main here means it resumes only after the purchase is recorded.
        controller.pause();
        donations.findViewById(com.velvovia.advenzutils.R.id.bttCheckSubs).performClick();
        Steps.await(() -> "Suscripción actualizada".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Suscripción actualizada", ShadowToast.getTextOfLatestToast());
        // The bought product reached the test server as the subscription's name.
        assertEquals("donacion_mensual_1", server.subscriptions.get(0).get("name"));
        assertTrue(UtilitiesSettings.getInstance(main).isActiveSubscription());

        shadowOf(donations).clickMenuItem(android.R.id.home);
        controller.resume();
        // Seventy seconds pass both the 41-second close-button mark and the 61-second wait used
        // for the network ad, yet no ad shows.
        idleFor(70);
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bannerMickeCast).getVisibility());
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.bttCloseAd).getVisibility());
        // The counter stays at 3: the resume while subscribed does not count.
        assertEquals(3, AdsProvider.interstitialCount);
    }

    /** Asks the provider again until the local banner shows the given description. */
    private static void show(Activity screen, String description) {
        TextView text = screen.findViewById(R.id.appDescCrossAd);
        // At most 200 tries; the assert reports the last description when none matched.
        for (int i = 0; i < 200 && !text.getText().toString().equals(description); i++) {
            AdsProvider.getInstance(screen);
        }
        assertEquals(description, text.getText().toString());
    }

    /** Shows the banner with no network, then taps its action on the given one; returns what it opened. */
    private static Intent act(Activity screen, String description, int network) {
        Steps.network(-1);
        show(screen, description);
        // -1 means no network; the target network is set only after the banner is chosen, just
        // before the tap.
        Steps.network(network);
        screen.findViewById(R.id.bttMickeCastBanner).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The hiddenIds field of each request of the given API method, in order. */
    private List<String> asked(String method) {
        List<String> fields = new ArrayList<>();
        for (String request : server.requests) {
            // Matches the method name followed by a space, takes the text after the last space as
            // the form body, and URL-decodes each field: hiddenIds=%2C1%2C becomes hiddenIds=,1,.
            if (request.contains("method=" + method + " ")) {
                for (String field : request.substring(request.lastIndexOf(' ') + 1).split("&")) {
                    if (field.startsWith("hiddenIds=")) fields.add(URLDecoder.decode(field, StandardCharsets.UTF_8));
                }
            }
        }
        return fields;
    }

    private static void idleFor(int seconds) {
        // Moves the main looper's clock forward and runs every task due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
