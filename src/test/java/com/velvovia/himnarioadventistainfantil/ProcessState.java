package com.velvovia.himnarioadventistainfantil;

import com.velvovia.advenzutils.AdsProvider;
import com.velvovia.advenzutils.GlobalUtilitiesVars;
import com.velvovia.advenzutils.UtilitiesSettings;

import org.velvovia.himnarioutilities.CommonHimnarioSettings;

import java.lang.reflect.Field;

/** Robolectric keeps the app's statics from test to test; this gives them back as a new process has them. */
public final class ProcessState {
    private ProcessState() {
    }

    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[]{UtilitiesSettings.class, AppSettings.class, CommonHimnarioSettings.class}) {
            clear(c, "ourInstance");
        }
        clear(AdsProvider.class, "mInterstitialAd");
        UtilitiesSettings.setIsBannerClicked(false);
        GlobalUtilitiesVars.googleDate = null;
        GlobalVars.isAppJustOpened = true;
        AdsProvider.interstitialCount = 2;
        AdsProvider.loadingAd = false;
        AdsProvider.isAdClosed = false;
    }

    private static void clear(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }
}
