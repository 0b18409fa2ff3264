/*
 * Drives the donations screen opened from the drawer, then checks the subscription code in the
 * advenzutils library directly. The first test walks the screen: identifier label, purchase
 * buttons that fail because no store details were loaded, a subscription check sent to the test
 * server, the store link, a collapsible section and the up button. The other tests feed answers to
 * SubscriptionManager, move expiry and click times on the UtilitiesSettings singleton to see when
 * a subscription counts as active, and exercise DownloadProvider's form encoding and its failure
 * path.
 */
package com.velvovia.himnarioadventistainfantil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velvovia.advenzutils.Donaciones;
import com.velvovia.advenzutils.DownloadProvider;
import com.velvovia.advenzutils.GlobalUtilitiesVars;
import com.velvovia.advenzutils.ICallBacks;
import com.velvovia.advenzutils.SubscriptionManager;
import com.velvovia.advenzutils.Utilities;
import com.velvovia.advenzutils.UtilitiesSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

/** The donations screen (store stand-in: unpaid) and the subscription rules. */
@RunWith(RobolectricTestRunner.class)
public class DonationsTest extends AppStart {
    @Test
    public void donationsScreen() throws Exception {
        Donaciones screen = Steps.fromDrawer(launch().get(), R.id.donaciones, Donaciones.class);
        // With no id stored, the label shows the placeholder, and a donation click only toasts
        // that same placeholder.
        assertEquals("Tu identificador: (sin identificador)", ((TextView) screen.findViewById(com.velvovia.advenzutils.R.id.identifier)).getText().toString());
        screen.findViewById(com.velvovia.advenzutils.R.id.bttDonar1).performClick();
        assertEquals("(sin identificador)", ShadowToast.getTextOfLatestToast());

        // The advertising id arrives: Play services, absent here, would have it stored.
        app.getSharedPreferences("HimnarioAppPreference", Context.MODE_PRIVATE).edit().putString("PREF_UNIQUE_ID", "ad-id-7").commit();
        // All seven one-off and five periodic buttons must end in the same error toast. The button
        // name is the assertion message, so a failure names the button.
        for (String button : Arrays.asList("bttDonar1", "bttDonar2", "bttDonar3", "bttDonar4", "bttDonar5", "bttDonar6", "bttDonar7",
                "bttDonar1Mes", "bttDonar3Meses", "bttDonar6Meses", "bttDonar12Meses", "bttDonar36Meses")) {
            // Clearing toasts first makes sure the latest toast comes from this click and not from
            // the one before.
            ShadowToast.reset();
            // The ids are looked up by name because the loop holds names, not R fields.
            screen.findViewById(screen.getResources().getIdentifier(button, "id", screen.getPackageName())).performClick();
            assertEquals(button, "Error en la donación: Null SkuDetails, please restart", ShadowToast.getTextOfLatestToast());
        }

        screen.findViewById(com.velvovia.advenzutils.R.id.bttCheckSubs).performClick();
        // The answer arrives asynchronously, so the test waits for the toast before asserting on
        // the request log.
        Steps.await(() -> "No hay suscripciones disponibles".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("No hay suscripciones disponibles", ShadowToast.getTextOfLatestToast());
        // The log must show an isSubscribed call carrying the id just written to preferences,
        // proving the check reads it from there.
        assertTrue(server.requests.toString(), server.requests.toString().contains("method=isSubscribed") && server.requests.toString().contains("identifier=ad-id-7"));
        assertFalse(UtilitiesSettings.getInstance(app).isActiveSubscription());

        screen.findViewById(com.velvovia.advenzutils.R.id.bttVerApp).performClick();
        // The shadow records the started intent instead of launching it, so action and data can be
        // read back.
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions", store.getDataString());

        View header = screen.getWindow().getDecorView().findViewWithTag("seccionMensual");
        View section = screen.findViewById(com.velvovia.advenzutils.R.id.seccionMensual);
        // The first click hides the section and the second shows it again, so the section starts
        // out visible.
        header.performClick();
        assertEquals(View.GONE, section.getVisibility());
        header.performClick();
        assertEquals(View.VISIBLE, section.getVisibility());

        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void subscriptionManagerReadsServerAnswers() {
        // isSubscribed answers are "flag~date": "true~…" sets active and stores the date as expiry
        // with a thanks toast, "false~…" clears active but still stores its date.
        SubscriptionManager manager = new SubscriptionManager(app);
        UtilitiesSettings settings = UtilitiesSettings.getInstance(app);

        manager.OnJsonDownloadCompleted("true~2031-05-01 10:00:00", "isSubscribed");
        assertTrue(settings.isActiveSubscription());
        assertEquals(Utilities.ConvertStringToDate("2031-05-01 10:00:00"), settings.getSubscriptionExpDate());
        assertEquals("Tu suscripción está activa. ¡Gracias por tu apoyo!", ShadowToast.getTextOfLatestToast());

        manager.OnJsonDownloadCompleted("false~2020-01-01 00:00:00", "isSubscribed");
        assertFalse(settings.isActiveSubscription());
        assertEquals(Utilities.ConvertStringToDate("2020-01-01 00:00:00"), settings.getSubscriptionExpDate());
        assertEquals("No hay suscripciones disponibles", ShadowToast.getTextOfLatestToast());

        // A future expiry is set first so that the "updated" answer can leave the subscription
        // active.
        settings.setSubscriptionExpDate(Utilities.ConvertStringToDate("2031-05-01 10:00:00"));
        settings.setActiveSubscription(true);
        manager.OnJsonDownloadCompleted("updated", "updateSubscription");
        assertTrue(settings.isActiveSubscription());
        assertEquals("Suscripción actualizada", ShadowToast.getTextOfLatestToast());
        // "denied" clears the active state while the toast stays the earlier one; an empty answer
        // reports that validation failed.
        manager.OnJsonDownloadCompleted("denied", "updateSubscription");
        assertFalse(settings.isActiveSubscription());
        assertEquals("Suscripción actualizada", ShadowToast.getTextOfLatestToast());
        manager.OnJsonDownloadCompleted("", "updateSubscription");
        assertEquals("No se pudo validar la donación", ShadowToast.getTextOfLatestToast());

        // For addSubscription, "added" toasts completion and an empty answer toasts failure.
        manager.OnJsonDownloadCompleted("added", "addSubscription");
        assertEquals("Suscripción completada", ShadowToast.getTextOfLatestToast());
        manager.OnJsonDownloadCompleted("", "addSubscription");
        assertEquals("No se pudo completar la suscripción", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activeSubscriptionRule() {
        UtilitiesSettings settings = UtilitiesSettings.getInstance(app);
        Calendar day = Calendar.getInstance();
        assertFalse(settings.isActiveSubscription());

        // Expiry tomorrow with the flag set counts as active; moving the day back by two puts
        // expiry at yesterday and the check turns false.
        day.add(Calendar.DAY_OF_YEAR, 1);
        settings.setSubscriptionExpDate(day.getTime());
        settings.setActiveSubscription(true);
        assertTrue(settings.isActiveSubscription());
        day.add(Calendar.DAY_OF_YEAR, -2);
        settings.setSubscriptionExpDate(day.getTime());
        assertFalse(settings.isActiveSubscription());

        // A banner click alone makes the check true, so it is reset before the interstitial cases.
        UtilitiesSettings.setIsBannerClicked(true);
        assertTrue(settings.isActiveSubscription());
        UtilitiesSettings.setIsBannerClicked(false);

        settings.setLastTimeInterstitialClicked(System.currentTimeMillis());
        assertFalse(settings.isActiveSubscription());
        GlobalUtilitiesVars.googleDate = Calendar.getInstance();
        // With the reference day fixed, a click one day after it counts as active, while a click
        // at exactly that instant does not.
        GlobalUtilitiesVars.googleDate.set(2026, Calendar.JUNE, 1);
        Calendar clicked = (Calendar) GlobalUtilitiesVars.googleDate.clone();
        clicked.add(Calendar.DAY_OF_YEAR, 1);
        settings.setLastTimeInterstitialClicked(clicked.getTimeInMillis());
        assertTrue(settings.isActiveSubscription());
        settings.setLastTimeInterstitialClicked(GlobalUtilitiesVars.googleDate.getTimeInMillis());
        assertFalse(settings.isActiveSubscription());
    }

    @Test
    public void downloadProviderFormAndFailedRetries() throws Exception {
        DownloadProvider provider = new DownloadProvider();
        HashMap<String, String> form = new HashMap<>();
        form.put("name", "donación mensual&1");
        form.put("exp", "2031-05-01 10:00:00");
        // Map order is not fixed, so the pairs are split and sorted before comparing. Space
        // becomes "+", ":" becomes %3A, "ó" becomes its UTF-8 bytes %C3%B3, and an "&" inside a
        // value becomes %26 so it cannot split a pair.
        String[] pairs = provider.getPostDataString(form).split("&");
        Arrays.sort(pairs);
        assertEquals(Arrays.asList("exp=2031-05-01+10%3A00%3A00", "name=donaci%C3%B3n+mensual%261"), Arrays.asList(pairs));
        assertEquals("", provider.getPostDataString(new HashMap<>()));

        // A one-slot array lets the lambda store the answer.
        String[] answer = {null};
        provider.context = app;
        provider.Action = "unknownMethod";
        // The proxy records only OnJsonDownloadCompleted's first argument and returns null for
        // every call.
        provider.listener = (ICallBacks) Proxy.newProxyInstance(ICallBacks.class.getClassLoader(), new Class<?>[]{ICallBacks.class}, (p, m, a) -> {
            if (m.getName().equals("OnJsonDownloadCompleted")) answer[0] = (String) a[0];
            return null;
        });
        // The request runs in the background; an unknown method ends with an empty answer rather
        // than null.
        provider.execute(server.url() + "/methods/?method=unknownMethod");
        Steps.await(() -> answer[0] != null);
        assertEquals("", answer[0]);
        // The retries cut the host at ".com" (the app's own hosts), so only the first call reaches the stand-in.
        assertEquals(1, server.requests.stream().filter(r -> r.contains("method=unknownMethod")).count());
    }
}
