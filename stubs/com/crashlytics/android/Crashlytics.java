// Stands in for Crashlytics (com.crashlytics.sdk.android:crashlytics, not served): writes to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void setString(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logException(Throwable throwable) {
        // Sends no non-fatal report, unlike the real logException.
        Log.e(TAG, "logException", throwable);
    }
}
