/*
 * Persists user preferences in the private SharedPreferences file "HAIPreference". Each getter
 * rereads the stored value every time, so the matching fields only mirror the last read or write
 * and are never the source of truth. Most keys are prefixed with the default language, so each
 * language keeps its own favourites, playlist, viewer and audio type. Play mode is prefixed with
 * the evaluated language instead, while the text shadow and first-time flags are shared across
 * languages. Storage location and quality live in CommonHimnarioSettings; values still found under
 * the old local keys are moved there on first read.
 */
package com.velvovia.himnarioadventistainfantil;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvovia.advenzutils.UtilitiesSettings;

import org.velvovia.himnarioutilities.CommonHimnarioSettings;

public class AppSettings {

    /**
     * The first context passed to getInstance is kept for the lifetime of the process; contexts
     * passed in later calls are ignored.
     */
    private static AppSettings ourInstance;
    private String FavoriteCSVList="";
    private String PlaylistCSV="";
    private Context context=null;

    private String DefaultCantadoStorageLocation;

    private boolean activeTextShadow;
    private boolean firstTimeApp;

    private String DefaultViewerType;
    private String DefaultAudioType;
    private String DefaultPlayMode;

    private String DefaultQualityCantado;


    /**
     * Objects built directly instead of through getInstance still read and write the same
     * preference file, because no state is kept only in fields.
     */
    public AppSettings(Context cntx) {
        context=cntx;
    }

    public static AppSettings getInstance(Context cntx) {

        if (ourInstance == null) ourInstance = new AppSettings(cntx);

        return ourInstance;
    }


    public String getDefaultViewerType() {

        SharedPreferences sharedPref = context.getSharedPreferences("HAIPreference", Context.MODE_PRIVATE);
        // A missing key gives null, which chooses the fallback below rather than storing it.
        String defaultValue = sharedPref.getString(UtilitiesSettings.getInstance(context).getDefaultLanguage() + "DefaultHimnoType", null);
        if (defaultValue != null) {
            DefaultViewerType = defaultValue;
        } else {
            // This fallback is returned but not written back, so the key stays absent until a
            // setter runs.
            DefaultViewerType = "MickeCastImgs";
        }

        return DefaultViewerType;
    }

    public void setDefaultViewerType(String defaultHimnoType) {

        DefaultViewerType = defaultHimnoType;
        SharedPreferences sharedPref = context.getSharedPreferences("HAIPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(UtilitiesSettings.getInstance(context).getDefaultLanguage() + "DefaultHimnoType", DefaultViewerType);
        editor.apply();



    }

    public String getFavoriteCSVList() {
        SharedPreferences sharedPref = context.getSharedPreferences("HAIPreference", Context.MODE_PRIVATE);
        // The empty default is what AppProvider.LoadFavoritesByCSV treats as "no favourites".
        FavoriteCSVList = sharedPref.getString(UtilitiesSettings.getInstance(context).getDefaultLanguage() + "FavoritesCSV", "");
        return FavoriteCSVList;
    }

    public void setFavoriteCSVList(String FavoriteCSVList) {


        this.FavoriteCSVList = FavoriteCSVList;

        SharedPreferences sharedPref = context.getSharedPreferences("HAIPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // apply() writes to disk asynchronously, but the in-memory preferences already hold the
        // new value, so an immediate get sees it.
        editor.putString(UtilitiesSettings.getInstance(context).getDefaultLanguage() + "FavoritesCSV", this.FavoriteCSVList);
        editor.apply();

    }

    public String getPlaylistCSV() {

        SharedPreferences sharedPref = context.getSharedPreferences("HAIPreference", Context.MODE_PRIVATE);
        PlaylistCSV = sharedPref.getString(UtilitiesSettings.getInstance(context).getDefaultLanguage() + "PlayList", "");
        return PlaylistCSV;
    }

    public void setPlaylistCSV(String PlaylistCSV) {
        this.PlaylistCSV = PlaylistCSV;

        SharedPreferences sharedPref = context.getSharedPreferences("HAIPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(UtilitiesSettings.getInstance(context).getDefaultLanguage() + "PlayList", this.PlaylistCSV);
        editor.apply();

    }


    public String getDefaultCantadoStorageLocation() {

        SharedPreferences sharedPref = context.getSharedPreferences("HAIPreference", Context.MODE_PRIVATE);

        // A non-empty value here can only be one left under the old local key, since this class
        // never writes a non-empty value to that key.
        DefaultCantadoStorageLocation=sharedPref.getString(UtilitiesSettings.getInstance(context).getDefaultLanguage()+"CantadoStorageLocation","");
        //Move a legacy local value into CommonHimnarioSettings and clear it here
        if(!DefaultCantadoStorageLocation.equals("")){
            // The local key is cleared before copying, so the migration runs once and later reads
            // go straight to CommonHimnarioSettings.
            SharedPreferences.Editor editor= sharedPref.edit();
            editor.putString(UtilitiesSettings.getInstance(context).getDefaultLanguage()+"CantadoStorageLocation","");
            editor.apply();

            CommonHimnarioSettings.getInstance(context).setDefaultStorageLocation(DefaultCantadoStorageLocation,"CantadoStorageLocation");

        }

        //The value is always read from CommonHimnarioSettings
        DefaultCantadoStorageLocation = CommonHimnarioSettings.getInstance(context).getDefaultStorageLocation("CantadoStorageLocation");

        return DefaultCantadoStorageLocation;
    }


    public String getDefaultQualityCantado() {

        SharedPreferences sharedPref = context.getSharedPreferences("HAIPreference", Context.MODE_PRIVATE);

        DefaultQualityCantado=sharedPref.getString(UtilitiesSettings.getInstance(context).getDefaultLanguage()+"CantadoQuality","");
        //Move a legacy local value into CommonHimnarioSettings and clear it here
        if(!DefaultQualityCantado.equals("")){

            // Codes of two letters or fewer are already short and are passed through unchanged.
            // Longer old names are shortened, so "Medium" becomes "MQ", matching the LQ/MQ/HQ
            // checks in Audio.
            if(DefaultQualityCantado.length()>2){
                DefaultQualityCantado=DefaultQualityCantado.replace("Low", "LQ").replace("Medium", "MQ").replace("High", "HQ");
            }

            SharedPreferences.Editor editor= sharedPref.edit();
            editor.putString(UtilitiesSettings.getInstance(context).getDefaultLanguage()+"CantadoQuality","");
            editor.apply();

            // The local key was cleared just above, so this copy happens at most once per
            // language.
            CommonHimnarioSettings.getInstance(context).setDefaultQuality(DefaultQualityCantado,"CantadoQuality");

        }

        //The value is always read from CommonHimnarioSettings
        DefaultQualityCantado = CommonHimnarioSettings.getInstance(context).getDefaultQuality("CantadoQuality");

        return DefaultQualityCantado;
    }


    public void setActiveTextShadow(boolean activeTextShadow) {
        this.activeTextShadow = activeTextShadow;

        SharedPreferences sharedPref = context.getSharedPreferences("HAIPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= sharedPref.edit();
        // This key has no language prefix, so one shadow setting applies to every language.
        editor.putBoolean("ActiveShadow", this.activeTextShadow);
        editor.apply();
    }

    public boolean isActiveTextShadow() {

        SharedPreferences sharedPref = context.getSharedPreferences("HAIPreference", Context.MODE_PRIVATE);
        // Defaults to true when the key has never been written.
        activeTextShadow = sharedPref.getBoolean("ActiveShadow",true);
        return activeTextShadow;
    }


    public String getDefaultAudioType() {
        SharedPreferences sharedPref = context.getSharedPreferences("HAIPreference", Context.MODE_PRIVATE);
        String defaultValue = sharedPref.getString(UtilitiesSettings.getInstance(context).getDefaultLanguage() + "DefaultAudioType", null);
        if (defaultValue != null) {
            DefaultAudioType = defaultValue;
        } else {
            DefaultAudioType = "Cantado";
        }

        return DefaultAudioType;
    }

    public void setDefaultAudioType(String audioType) {

        DefaultAudioType = audioType;
        SharedPreferences sharedPref = context.getSharedPreferences("HAIPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(UtilitiesSettings.getInstance(context).getDefaultLanguage() + "DefaultAudioType", audioType);
        editor.apply();
    }


    public boolean isFirstTimeApp() {

        SharedPreferences sharedPref = context.getSharedPreferences("HAIPreference", Context.MODE_PRIVATE);
        // Reads true until setFirstTimeApp(false) is stored. The key is shared across languages.
        firstTimeApp = sharedPref.getBoolean("FirstTime2",true);
        return firstTimeApp;
    }

    public void setFirstTimeApp(boolean firstTimeApp) {
        this.firstTimeApp = firstTimeApp;

        SharedPreferences sharedPref = context.getSharedPreferences("HAIPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= sharedPref.edit();
        editor.putBoolean("FirstTime2", this.firstTimeApp);
        editor.apply();
    }

    public void setDefaultPlayMode(String defaultPlayMode) {
        DefaultPlayMode = defaultPlayMode;
        SharedPreferences sharedPref = context.getSharedPreferences("HAIPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // This key is prefixed with evaluateLanguage() rather than getDefaultLanguage(), so it
        // belongs to a different language scope from the other string settings.
        editor.putString(UtilitiesSettings.getInstance(context).evaluateLanguage() + "DefaultPlayMode", defaultPlayMode);
        editor.apply();
    }

    public String getDefaultPlayMode() {
        SharedPreferences sharedPref = context.getSharedPreferences("HAIPreference", Context.MODE_PRIVATE);
        // getString already returns "Single" when the key is missing, so the fallback applies both
        // there and in the null branch.
        String defaultValue = sharedPref.getString(UtilitiesSettings.getInstance(context).evaluateLanguage() + "DefaultPlayMode", "Single");
        if (defaultValue != null) {
            DefaultPlayMode = defaultValue;
        } else {
            DefaultPlayMode = "Single";
        }
        return DefaultPlayMode;
    }
}
