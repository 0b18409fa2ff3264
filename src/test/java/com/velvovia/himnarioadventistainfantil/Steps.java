package com.velvovia.himnarioadventistainfantil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.velvovia.advenzutils.AdsProvider;
import com.velvovia.advenzutils.GlobalUtilitiesVars;
import com.velvovia.advenzutils.UtilitiesSettings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.velvovia.himnarioutilities.CommonHimnarioSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Steps shared by the tests: the process state a new process has, the network, waiting. */
public final class Steps {
    private Steps() {
    }

    /** Robolectric keeps the app's statics from test to test; this gives them back as a new process has them. */
    public static void resetProcess() throws Exception {
        for (Class<?> c : new Class<?>[]{UtilitiesSettings.class, AppSettings.class, CommonHimnarioSettings.class}) {
            field(c, "ourInstance").set(null, null);
        }
        field(AdsProvider.class, "mInterstitialAd").set(null, null);
        UtilitiesSettings.setIsBannerClicked(false);
        GlobalUtilitiesVars.googleDate = null;
        GlobalVars.isAppJustOpened = true;
        AdsProvider.interstitialCount = 2;
        AdsProvider.loadingAd = false;
        AdsProvider.isAdClosed = false;
    }

    public static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The active network: a ConnectivityManager type, or -1 for none. */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper (its clock moving a little) until done, for at most about ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
