/*
 * Stores and reads display and download settings through Android SharedPreferences, split across
 * two files: "HimnariosUtilitiesPreference" and the viewer file named by
 * GlobalsHimnarios.VIEWER_PREFERENCE. Each getter rereads its value from preferences, copies it
 * into a matching field and returns it, so the fields only mirror the last read or write. Each
 * setter updates the field and writes through an editor with apply(). Many keys are prefixed with
 * UtilitiesSettings.evaluateLanguage(), so those values are kept separately per prefix, while the
 * rest are shared across prefixes. When no storage location is saved, one is chosen from
 * StorageProvider's list and saved before being returned.
 */
package org.velvovia.himnarioutilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.velvovia.advenzutils.StorageProvider;
import com.velvovia.advenzutils.UtilitiesSettings;

import java.util.ArrayList;

public class CommonHimnarioSettings {
    /**
     * Shared instance created lazily by getInstance; it keeps the Context passed on the first
     * call, and Context arguments on later calls are ignored.
     */
    private static CommonHimnarioSettings ourInstance;
    /**
     * Every preference read and write goes through this Context, so it must stay usable for as
     * long as this object is used.
     */
    private Context context;
    /**
     * The fields below only cache the last value read or written; every getter overwrites its
     * field from preferences before returning it.
     */
    private String DefaultStorageLocation;
    private String DefaultQuality;
    private String DefaultFondo;
    private String DefaultImagenesFondoStorageLocation;
    private String DefaultImagenesAppStorageLocation;
    private String DefaultHimnarioType, DefaultAnimation, DefaultReadMode, DefaultBackgroundType, DefaultTextSlideMode;
    private boolean isKareokeOn;
    private boolean isAutomaticSlideOn;
    private int DefaultKaraokeColor;
    private int DefaultTextSize;
    private int DefaultTextColor;
    private int DefaultBackgroundColor, DefaultBorderColor;
    private boolean activeTextShadow;

    /**
     * Returns the single shared instance, building it on the first call only.
     */
    public static CommonHimnarioSettings getInstance(Context ctx) {
        if (ourInstance == null) {
            ourInstance = new CommonHimnarioSettings(ctx);
        }
        return ourInstance;
    }

    /**
     * Public, so callers can also build separate instances outside getInstance; all instances read
     * the same preference files, so they still see the same stored values.
     */
    public CommonHimnarioSettings(Context pContext) {
        this.context = pContext;
    }


    /**
     * Returns the saved storage location for the given type, read from the key formed by the
     * evaluateLanguage() prefix followed by type. An empty result triggers a fallback lookup that
     * may save a location, then the key is read again; the result is still "" if no storage entry
     * matched.
     */
    public String getDefaultStorageLocation(String type) {
        SharedPreferences prefs = this.context.getSharedPreferences(
                "HimnariosUtilitiesPreference", Context.MODE_PRIVATE);
        // The default is "", so a missing key and a saved empty string look the same and both
        // count as unset.
        this.DefaultStorageLocation = prefs.getString(UtilitiesSettings.getInstance(context).evaluateLanguage() + type, "");

        if (this.DefaultStorageLocation.equals(""))
        {

            processDefaultStorageWhenEmpty(type);
            // The reread sees the value just saved, because apply() updates the in-memory
            // preferences at once even though the disk write happens later.
            this.DefaultStorageLocation = prefs.getString(UtilitiesSettings.getInstance(context).evaluateLanguage() + type, "");
        }
        return DefaultStorageLocation;
    }

    /**
     * Saves a location under the same prefix plus type key that getDefaultStorageLocation reads;
     * saving "" makes the next get run the fallback again.
     */
    public void setDefaultStorageLocation(String defaultStorageLocation,String type) {
        this.DefaultStorageLocation = defaultStorageLocation;
        SharedPreferences settings = context.getSharedPreferences(
                "HimnariosUtilitiesPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(UtilitiesSettings.getInstance(context).evaluateLanguage() + type, this.DefaultStorageLocation);
        // apply() returns before the disk write finishes; later reads from the same file still see
        // the new value.
        editor.apply();
    }

    /**
     * Reads the quality for the given type from the same file and key scheme as the storage
     * location, defaulting to "HQ" when nothing is saved. Callers must pass a type distinct from
     * the storage types, or the two settings would share one key.
     */
    public String getDefaultQuality(String type) {
        SharedPreferences prefs = this.context.getSharedPreferences(
                "HimnariosUtilitiesPreference", Context.MODE_PRIVATE);
        this.DefaultQuality = prefs.getString(UtilitiesSettings.getInstance(context).evaluateLanguage() + type, "HQ");
        return this.DefaultQuality;
    }

    public void setDefaultQuality(String defaultQuality, String type) {
        this.DefaultQuality = defaultQuality;
        SharedPreferences settings = context.getSharedPreferences(
                "HimnariosUtilitiesPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(UtilitiesSettings.getInstance(context).evaluateLanguage() + type, this.DefaultQuality);
        editor.apply();
    }

    /**
     * Location for background images, under the prefix plus "FondosStorageLocation"; unlike
     * getDefaultStorageLocation, an empty value is returned as is with no fallback.
     */
    public String getDefaultImagenesFondoStorageLocation() {
        SharedPreferences prefs = this.context.getSharedPreferences(
                "HimnariosUtilitiesPreference", Context.MODE_PRIVATE);
        this.DefaultImagenesFondoStorageLocation = prefs.getString(UtilitiesSettings.getInstance(context).evaluateLanguage() + "FondosStorageLocation", "");
        return DefaultImagenesFondoStorageLocation;
    }

    public void setDefaultImagenesFondoStorageLocation(String defaultImagenesFondoStorageLocation) {
        this.DefaultImagenesFondoStorageLocation = defaultImagenesFondoStorageLocation;
        SharedPreferences settings = context.getSharedPreferences(
                "HimnariosUtilitiesPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(UtilitiesSettings.getInstance(context).evaluateLanguage() + "FondosStorageLocation", this.DefaultImagenesFondoStorageLocation);

        editor.apply();
    }

    /**
     * Same pattern as the background-image location, using the "AppStorageLocation" suffix and
     * also returning "" when unset.
     */
    public String getDefaultImagenesAppStorageLocation() {
        SharedPreferences prefs = this.context.getSharedPreferences(
                "HimnariosUtilitiesPreference", Context.MODE_PRIVATE);
        this.DefaultImagenesAppStorageLocation = prefs.getString(UtilitiesSettings.getInstance(context).evaluateLanguage() + "AppStorageLocation", "");
        return DefaultImagenesAppStorageLocation;
    }

    public void setDefaultImagenesAppStorageLocation(String defaultImagenesAppStorageLocation) {
        this.DefaultImagenesAppStorageLocation = defaultImagenesAppStorageLocation;
        SharedPreferences settings = context.getSharedPreferences(
                "HimnariosUtilitiesPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(UtilitiesSettings.getInstance(context).evaluateLanguage() + "AppStorageLocation", this.DefaultImagenesAppStorageLocation);

        editor.apply();
    }

    /**
     * Text size sits in the viewer file under a key without the evaluateLanguage() prefix, so one
     * size applies whatever the prefix; the default is GlobalsHimnarios.DEFAULT_TEXT_SIZE_NUM.
     */
    public int getDefaultTextSize() {
        SharedPreferences prefs = context.getSharedPreferences(
                GlobalsHimnarios.VIEWER_PREFERENCE, Context.MODE_PRIVATE);
        this.DefaultTextSize = prefs.getInt("DefaultTextSize", GlobalsHimnarios.DEFAULT_TEXT_SIZE_NUM);
        return DefaultTextSize;
    }

    public void setDefaultTextSize(int defaultTextSize) {
        this.DefaultTextSize = defaultTextSize;
        SharedPreferences settings = context.getSharedPreferences(
                GlobalsHimnarios.VIEWER_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("DefaultTextSize", this.DefaultTextSize);
        editor.apply();
    }

    /**
     * The shadow flag lives in the viewer file under an unprefixed key; isActiveTextShadow reads
     * it as true until this is called with false.
     */
    public void setActiveTextShadow(boolean pActiveTextShadow) {
        this.activeTextShadow = pActiveTextShadow;
        SharedPreferences settings = context.getSharedPreferences(
                GlobalsHimnarios.VIEWER_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("ActiveShadow", this.activeTextShadow);
        editor.apply();
    }

    public boolean isActiveTextShadow() {
        SharedPreferences prefs = context.getSharedPreferences(
                GlobalsHimnarios.VIEWER_PREFERENCE, Context.MODE_PRIVATE);
        this.activeTextShadow = prefs.getBoolean("ActiveShadow", true);
        return this.activeTextShadow;
    }

    /**
     * The automatic slide and karaoke flags are kept in the utilities file, not the viewer file,
     * under unprefixed keys; both read back as true when never set.
     */
    public void setAutomaticSlideOn(boolean pAutomaticSlide) {
        this.isAutomaticSlideOn = pAutomaticSlide;
        SharedPreferences settings = context.getSharedPreferences(
                "HimnariosUtilitiesPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("ActiveAutomaticSlide", this.isAutomaticSlideOn);
        editor.apply();
    }

    public boolean isAutomaticSlideOn() {
        SharedPreferences prefs = this.context.getSharedPreferences(
                "HimnariosUtilitiesPreference", Context.MODE_PRIVATE);
        this.isAutomaticSlideOn = prefs.getBoolean("ActiveAutomaticSlide", true);
        return this.isAutomaticSlideOn;
    }

    public void setKareokeOn(boolean activeKareoke) {
        this.isKareokeOn = activeKareoke;
        SharedPreferences settings = context.getSharedPreferences(
                "HimnariosUtilitiesPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("ActiveKareoke", this.isKareokeOn);
        editor.apply();
    }

    /**
     * The key here must match setKareokeOn exactly, including the spelling "ActiveKareoke", or the
     * saved value would never be found.
     */
    public boolean isKareokeOn() {
        SharedPreferences prefs = this.context.getSharedPreferences(
                "HimnariosUtilitiesPreference", Context.MODE_PRIVATE);
        this.isKareokeOn = prefs.getBoolean("ActiveKareoke", true);
        return this.isKareokeOn;
    }

    /**
     * Karaoke highlight color as an ARGB int from android.graphics.Color, stored per prefix in the
     * utilities file and defaulting to Color.YELLOW.
     */
    public int getDefaultKaraokeColor() {
        SharedPreferences prefs = this.context.getSharedPreferences(
                "HimnariosUtilitiesPreference", Context.MODE_PRIVATE);
        this.DefaultKaraokeColor = prefs.getInt(UtilitiesSettings.getInstance(context).evaluateLanguage() + "DefaultKareokeColor", Color.YELLOW);
        return this.DefaultKaraokeColor;
    }

    public void setDefaultKaraokeColor(int defaultKaraokeColor) {
        this.DefaultKaraokeColor = defaultKaraokeColor;
        SharedPreferences settings = context.getSharedPreferences(
                "HimnariosUtilitiesPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(UtilitiesSettings.getInstance(context).evaluateLanguage() + "DefaultKareokeColor", this.DefaultKaraokeColor);
        editor.apply();
    }

    /**
     * Text, background and border colors are stored per prefix in the viewer file; the defaults
     * give white text on a black background with a black border.
     */
    public int getDefaultTextColor() {
        SharedPreferences prefs = this.context.getSharedPreferences(
                GlobalsHimnarios.VIEWER_PREFERENCE, Context.MODE_PRIVATE);
        this.DefaultTextColor = prefs.getInt(UtilitiesSettings.getInstance(context).evaluateLanguage() + "DefaultTextColor", Color.WHITE);
        return this.DefaultTextColor;
    }

    public void setDefaultTextColor(int defaultTextColor) {
        this.DefaultTextColor = defaultTextColor;
        SharedPreferences settings = context.getSharedPreferences(
                GlobalsHimnarios.VIEWER_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(UtilitiesSettings.getInstance(context).evaluateLanguage() + "DefaultTextColor", this.DefaultTextColor);
        editor.apply();
    }

    /**
     * A null default lets an unset key be told apart, and a fixed type string is used instead;
     * that fallback is returned but not saved.
     */
    public String getDefaultHimnarioType() {
        SharedPreferences prefs = this.context.getSharedPreferences(
                GlobalsHimnarios.VIEWER_PREFERENCE, Context.MODE_PRIVATE);
        String res = prefs.getString(UtilitiesSettings.getInstance(context).evaluateLanguage() + "DefaultHimnoType", null);
        if (res != null)
            this.DefaultHimnarioType = res;
        else
            this.DefaultHimnarioType = "MickeCastImgs";
        return this.DefaultHimnarioType;
    }

    public void setDefaultHimnarioType(String defaultHimnarioType) {
        this.DefaultHimnarioType = defaultHimnarioType;
        SharedPreferences settings = context.getSharedPreferences(
                GlobalsHimnarios.VIEWER_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(UtilitiesSettings.getInstance(context).evaluateLanguage() + "DefaultHimnoType", this.DefaultHimnarioType);
        editor.apply();
    }

    public int getDefaultBackgroundColor() {
        SharedPreferences prefs = this.context.getSharedPreferences(
                GlobalsHimnarios.VIEWER_PREFERENCE, Context.MODE_PRIVATE);
        this.DefaultBackgroundColor = prefs.getInt(UtilitiesSettings.getInstance(context).evaluateLanguage() + "DefaultBackgroundColor", Color.BLACK);
        return this.DefaultBackgroundColor;
    }

    public void setDefaultBackgroundColor(int defaultBackgroundColor) {
        this.DefaultBackgroundColor = defaultBackgroundColor;
        SharedPreferences settings = context.getSharedPreferences(
                GlobalsHimnarios.VIEWER_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(UtilitiesSettings.getInstance(context).evaluateLanguage() + "DefaultBackgroundColor", this.DefaultBackgroundColor);
        editor.apply();
    }

    public int getDefaultBorderColor() {
        SharedPreferences prefs = this.context.getSharedPreferences(
                GlobalsHimnarios.VIEWER_PREFERENCE, Context.MODE_PRIVATE);
        this.DefaultBorderColor = prefs.getInt(UtilitiesSettings.getInstance(context).evaluateLanguage() + "DefaultBorderColor", Color.BLACK);
        return this.DefaultBorderColor;
    }

    public void setDefaultBorderColor(int defaultBorderColor) {
        this.DefaultBorderColor = defaultBorderColor;
        SharedPreferences settings = context.getSharedPreferences(
                GlobalsHimnarios.VIEWER_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(UtilitiesSettings.getInstance(context).evaluateLanguage() + "DefaultBorderColor", this.DefaultBorderColor);
        editor.apply();
    }

    /**
     * The animation type is read per prefix from the viewer file and defaults to
     * "SlideAnimationType".
     */
    public String getDefaultAnimation() {
        SharedPreferences prefs = this.context.getSharedPreferences(
                GlobalsHimnarios.VIEWER_PREFERENCE, Context.MODE_PRIVATE);
        this.DefaultAnimation = prefs.getString(UtilitiesSettings.getInstance(context).evaluateLanguage() + "AnimationType", "SlideAnimationType");
        return this.DefaultAnimation;
    }

    public void setDefaultAnimation(String defaultAnimation) {
        this.DefaultAnimation = defaultAnimation;
        SharedPreferences settings = context.getSharedPreferences(
                GlobalsHimnarios.VIEWER_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(UtilitiesSettings.getInstance(context).evaluateLanguage() + "AnimationType", this.DefaultAnimation);
        editor.apply();
    }

    /**
     * Read mode uses an unprefixed key in the viewer file and falls back to "Horizontal" without
     * saving it.
     */
    public String getDefaultReadMode() {
        SharedPreferences prefs = this.context.getSharedPreferences(
                GlobalsHimnarios.VIEWER_PREFERENCE, Context.MODE_PRIVATE);
        String res = prefs.getString("DefaultReadMode", null);
        if (res != null)
            this.DefaultReadMode = res;
        else
            this.DefaultReadMode = "Horizontal";
        return this.DefaultReadMode;
    }

    public void setDefaultReadMode(String defaultReadMode) {
        this.DefaultReadMode = defaultReadMode;
        SharedPreferences settings = context.getSharedPreferences(
                GlobalsHimnarios.VIEWER_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("DefaultReadMode", this.DefaultReadMode);
        editor.apply();
    }

    /**
     * Same handling as the read mode, under its own "DefaultTextSlideMode" key, also falling back
     * to "Horizontal".
     */
    public String getDefaultTextSlideMode() {
        SharedPreferences prefs = this.context.getSharedPreferences(
                GlobalsHimnarios.VIEWER_PREFERENCE, Context.MODE_PRIVATE);
        String res = prefs.getString("DefaultTextSlideMode", null);
        if (res != null)
            this.DefaultTextSlideMode = res;
        else
            this.DefaultTextSlideMode = "Horizontal";
        return this.DefaultTextSlideMode;
    }

    public void setDefaultTextSlideMode(String defaultTextSlideMode) {
        this.DefaultTextSlideMode = defaultTextSlideMode;
        SharedPreferences settings = context.getSharedPreferences(
                GlobalsHimnarios.VIEWER_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("DefaultTextSlideMode", this.DefaultTextSlideMode);
        editor.apply();
    }

    /**
     * The background type is stored under the key "FondoType" and defaults to "Image" when unset.
     */
    public String getDefaultBackgroundType() {
        SharedPreferences prefs = this.context.getSharedPreferences(
                GlobalsHimnarios.VIEWER_PREFERENCE, Context.MODE_PRIVATE);
        String res = prefs.getString("FondoType", null);
        if (res != null)
            this.DefaultBackgroundType = res;
        else
            this.DefaultBackgroundType = "Image";
        return this.DefaultBackgroundType;
    }

    /**
     * Writes to "FondoType", the key getDefaultBackgroundType reads.
     */
    public void setDefaultBackgroundType(String defaultBackgroundType) {
        this.DefaultBackgroundType = defaultBackgroundType;
        SharedPreferences settings = context.getSharedPreferences(
                GlobalsHimnarios.VIEWER_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("FondoType", this.DefaultBackgroundType);
        editor.apply();
    }

    /**
     * Picks a storage location for the given type when none is saved. If the key is still empty it
     * walks StorageProvider.GetStorageLocations(), and for every entry whose label contains
     * "Externa" it calls setDefaultStorageLocation, so with several matches the last one wins. If
     * nothing matches, nothing is saved.
     */
    public  void processDefaultStorageWhenEmpty(String type) {
        SharedPreferences prefs = this.context.getSharedPreferences(
                "HimnariosUtilitiesPreference", Context.MODE_PRIVATE);
        // Checked again here because the method is public and can be called directly, not only
        // from getDefaultStorageLocation.
        this.DefaultStorageLocation = prefs.getString(UtilitiesSettings.getInstance(context).evaluateLanguage() + type, "");

        if (this.DefaultStorageLocation.equals(""))
        {
            StorageProvider storageProvider;
            ArrayList<String> storageLocations;
            storageProvider = new StorageProvider(context);

            storageLocations = storageProvider.GetStorageLocations();
            for (int i=0;i<storageLocations.size();i++) {
                // Each entry is split on "~": the first piece is the label tested below and the
                // second is the path that gets saved. For example, an entry "Externa 1~/mnt/sd"
                // saves "/mnt/sd".
                String[] sLocation = storageLocations.get(i).split("~");

                // contains is case-sensitive and matches anywhere in the label, so "Memoria
                // Externa" also qualifies.
                if (sLocation[0].contains("Externa")) {
                    setDefaultStorageLocation(sLocation[1], type);
                }
            }
        }
    }
}
