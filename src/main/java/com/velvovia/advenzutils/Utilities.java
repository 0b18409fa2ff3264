/*
 * Gathers app-wide helpers of two kinds. An instance holds a Context and an optional ICallBacks.
 * The connectivity checks and asset reading use the context, and every confirm dialog, including
 * the mobile-data and storage-permission prompts, reports its button through that listener with
 * the caller's tag. The static helpers need no instance: toasts, locale switching, time and date
 * text, file and stream copying, the stored advertising id, version-driven cache cleanup and slide
 * animations. setupInitialGlobals empties the tried-server list in GlobalUtilitiesVars that
 * getNewServerOtherThan adds to.
 */
package com.velvovia.advenzutils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers. Dialog answers go to the ICallBacks given to getInstance: continue passes the
 * extra data as given, cancel passes a copy of it ending with Globals.CANCELLED.
 */
public class Utilities {
    /**
     * Request code handed to requestPermissions; the Activity's permission result arrives later
     * with this code.
     */
    private static final int STORAGE_PERMISSION_REQUEST = 70;

    private Context context;
    /**
     * May be null; then dialog buttons only close the dialog.
     */
    private ICallBacks listener;

    private Utilities(Context context, ICallBacks listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Utilities getInstance(Context context) {
        // With no listener, confirm dialogs close without reporting their button.
        return new Utilities(context, null);
    }

    public static Utilities getInstance(Context context, ICallBacks listener) {
        return new Utilities(context, listener);
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void showToast(Context context, int messageId, int duration) {
        Toast.makeText(context, messageId, duration).show();
    }

    public void showMessage(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showConfirmDialog(String title, String message, final String tag, Context context, final ArrayList<String> extraData) {
        final ICallBacks callBacks = listener;
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (callBacks != null) callBacks.OnDialogContinue(tag, extraData);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Copying keeps the caller's list unchanged; null extra data yields a
                        // one-element list holding only Globals.CANCELLED.
                        ArrayList<String> cancelled = extraData == null ? new ArrayList<String>() : new ArrayList<>(extraData);
                        cancelled.add(Globals.CANCELLED);
                        if (callBacks != null) callBacks.OnDialogContinue(tag, cancelled);
                    }
                })
                .show();
    }

    private boolean isConnected(int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // The type must be that of the active network: with Wi-Fi as the active network,
        // IsMobileConnected returns false even if mobile data is also on.
        return info != null && info.isConnected() && info.getType() == type;
    }

    public boolean IsWifiConnected() {
        return isConnected(ConnectivityManager.TYPE_WIFI);
    }

    public boolean IsMobileConnected() {
        return isConnected(ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * On mobile data, asks whether to go on over it (tag Globals.MOBIL) and returns true;
     * otherwise returns false and asks nothing.
     */
    public boolean IsMobileConnected(Activity activity) {
        if (!IsMobileConnected()) return false;
        // Returns before the user answers; the choice reaches the listener, not this result.
        showConfirmDialog(activity.getString(R.string.mobile_connection_title), activity.getString(R.string.mobile_connection_confirm_msg), Globals.MOBIL, activity, null);
        return true;
    }

    /**
     * Returns true when write access is granted. Otherwise either requests it (request code 70)
     * or first explains why through showConfirmDialog with the given tag.
     */
    public boolean isStoragePermisionGranted(String title, String message, String tag, Activity activity, ArrayList<String> extraData, boolean request) {
        // Checked first, so nothing is shown or requested once access is granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (request) {
            // The request is asynchronous, so false is returned even if the user then grants it.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
        } else {
            showConfirmDialog(title, message, tag, activity, extraData);
        }
        return false;
    }

    /**
     * Returns the asset's text, or null when it cannot be read.
     */
    public String getJsonStringFromAsset(String fileName) {
        try (InputStream input = context.getAssets().open(fileName)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            copyStream(input, output);
            // The bytes are decoded as UTF-8 only after the whole asset is read.
            return output.toString("UTF-8");
        } catch (IOException ex) {
            return null;
        }
    }

    public static boolean isJSONValid(String json) {
        try {
            new JSONObject(json);
        } catch (Exception ex) {
            try {
                // Reached only when the object parse failed; for example "[1,2]" fails as an
                // object and passes here.
                new JSONArray(json);
            } catch (Exception ex2) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty language selects the default resources. With refresh, an Activity is recreated.
     */
    public static void setLocale(String language, Context context, boolean refresh) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(new Locale(language));
        // This changes the shared Configuration in place; screens already shown keep their old
        // strings unless recreated.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        if (refresh && context instanceof Activity) {
            ((Activity) context).recreate();
        }
    }

    /**
     * For example 125000 ms gives "02:05".
     */
    public static String convertMilisecondsToDuration(double milliseconds) {
        // Fractions of a second are dropped and minutes are not folded into hours: 3725000 ms
        // gives "62:05".
        long seconds = (long) (milliseconds / 1000);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss", the format the subscriptions are sent in; null if it does not
     * parse.
     */
    public static Date ConvertStringToDate(String text) {
        try {
            // Parsed in the default time zone; text must not be null, since trim is called first.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text.trim());
        } catch (ParseException ex) {
            return null;
        }
    }

    /**
     * Copies the drawable's raw bytes to fileName in the cache dir (once), or returns null.
     */
    public static File createFileFromResource(Context context, int resourceId, String fileName) {
        File file = new File(context.getCacheDir(), fileName);
        // A non-empty file already there is reused as is, so a changed resource is copied again
        // only after the cache dir is emptied, for example by clearApplicationCacheOnNewVersion.
        if (file.exists() && file.length() > 0) return file;
        try (InputStream input = context.getResources().openRawResource(resourceId);
             OutputStream output = new FileOutputStream(file)) {
            copyStream(input, output);
            return file;
        } catch (Exception ex) {
            // Removes a partial, non-empty copy, which the reuse check above would otherwise take
            // as complete.
            file.delete();
            return null;
        }
    }

    /**
     * Copies the file to exactly destination, or the directory's contents into destination.
     */
    public static void copyFileOrDirectory(String source, String destination) {
        File src = new File(source);
        File dst = new File(destination);
        try {
            if (src.isDirectory()) {
                // mkdirs also creates missing parents; its result is not checked, so a failure
                // shows up only when a child file is opened.
                dst.mkdirs();
                String[] children = src.list();
                if (children != null) {
                    for (String child : children) {
                        // Each child recurses with its own try, so a failing entry is logged and
                        // its siblings are still copied.
                        copyFileOrDirectory(new File(src, child).getPath(), new File(dst, child).getPath());
                    }
                }
            } else {
                // An existing file at destination is overwritten.
                if (dst.getParentFile() != null) dst.getParentFile().mkdirs();
                try (InputStream input = new FileInputStream(src); OutputStream output = new FileOutputStream(dst)) {
                    copyStream(input, output);
                }
            }
        } catch (IOException ex) {
            // Failures are only logged; the caller gets no result to check.
            Log.e("Utilities", "copyFileOrDirectory failed: " + ex.getMessage());
        }
    }

    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        // read returns -1 at the end and may fill less than the buffer, so only count bytes are
        // written.
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
    }

    public boolean isValidDirectoryForAudio(String path) {
        File directory = new File(path);
        // All three must hold; a missing path is not a directory and yields false.
        return directory.isDirectory() && directory.canRead() && directory.canWrite();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(Globals.PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored Play advertising id, or "" until getAdvertisingIdAsync has stored one.
     */
    public static String getUserId(Context context) {
        return preferences(context).getString(Globals.PREF_UNIQUE_ID, "");
    }

    /**
     * Reads the advertising id off the main thread and stores it as the user id; without Play
     * services nothing is stored.
     */
    public static void getAdvertisingIdAsync(Context context) {
        // The application context lets the thread outlive the calling Activity without holding it.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // This call blocks and must not run on the main thread, hence the new thread.
                    String id = AdvertisingIdClient.getAdvertisingIdInfo(appContext).getId();
                    // A null or empty id leaves any earlier stored id in place.
                    if (id != null && !id.equals("")) {
                        preferences(appContext).edit().putString(Globals.PREF_UNIQUE_ID, id).apply();
                    }
                } catch (Exception ex) {
                    // Every failure is only logged, so getUserId keeps returning the previous
                    // value or "".
                    Log.d("Utilities", "No advertising id: " + ex.getMessage());
                }
            }
        }).start();
    }

    /**
     * Starts the session with no server marked as tried.
     */
    public void setupInitialGlobals() {
        GlobalUtilitiesVars.serversTried.clear();
    }

    /**
     * Marks server as tried and returns the kind's server ("api" or "www"). GlobalUtilitiesVars
     * holds one server per kind, so a retry stays on the one in use.
     */
    public String getNewServerOtherThan(String server, String kind) {
        // The contains check keeps each server listed once.
        if (!GlobalUtilitiesVars.serversTried.contains(server)) GlobalUtilitiesVars.serversTried.add(server);
        // The server argument does not affect the answer, which may equal it; any kind other than
        // "api" yields the file server.
        return kind.equals("api") ? GlobalUtilitiesVars.onlineApiServer : GlobalUtilitiesVars.onlineFileServer;
    }

    /**
     * When version differs from UtilitiesSettings' last version, empties the cache dir; with
     * saveVersion the version is then stored as the last one.
     */
    public static void clearApplicationCacheOnNewVersion(Context context, String version, boolean saveVersion) {
        UtilitiesSettings settings = UtilitiesSettings.getInstance(context);
        // Both version methods compare with and store the same last version, so once either stores
        // it, a later call of the other for that version returns here and deletes nothing.
        if (version.equals(settings.getLastVersion())) return;
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) deleteRecursive(file);
        }
        // Without saveVersion the version is not stored, so every later call for it clears again.
        if (saveVersion) settings.setLastVersion(version);
    }

    /**
     * Same check as clearApplicationCacheOnNewVersion, deleting the downloaded banner list.
     */
    public static void deleteBannersOnNewVersion(Context context, String version, boolean saveVersion) {
        UtilitiesSettings settings = UtilitiesSettings.getInstance(context);
        if (version.equals(settings.getLastVersion())) return;
        // The file sits in the files dir, so emptying the cache dir leaves it alone.
        new File(context.getFilesDir(), "bannerMickecast.json").delete();
        if (saveVersion) settings.setLastVersion(version);
    }

    private static void deleteRecursive(File file) {
        // listFiles gives null for a plain file, which is then deleted directly; children go first
        // because delete removes only empty directories.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursive(child);
        }
        file.delete();
    }

    public static void slide_up(Context context, View view) {
        // Moves the view from its place to one own height above.
        slide(context, view, 0, -1);
    }

    public static void slide_down(Context context, View view) {
        // Moves the view from one own height above back to its place.
        slide(context, view, -1, 0);
    }

    private static void slide(Context context, View view, float fromY, float toY) {
        // Values are fractions of the view's own size, and X stays at 0.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(context.getResources().getInteger(android.R.integer.config_shortAnimTime));
        // No fill-after is set, so once the animation ends the view is drawn at its layout
        // position again.
        view.startAnimation(animation);
    }
}
