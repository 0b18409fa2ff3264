/*
 * Stores app settings in the private SharedPreferences file HimnarioAppPreference and decides
 * whether ads should be skipped. Each getter reads the preference on every call, and each setter
 * updates its field and writes with apply, so the preferences hold the real values and the fields
 * only mirror them. The language setting becomes part of some key names, so the last version and
 * the hidden id list are kept per language. isActiveSubscription combines the stored subscription
 * flag and expiry, a banner click flag held only in memory, and the date of the last interstitial
 * click.
 */
package com.velvovia.advenzutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class UtilitiesSettings {
    private Context context;

    /**
     * Static and never persisted, so it is false again whenever the process restarts.
     */
    private static boolean isBannerClicked;

    private static UtilitiesSettings ourInstance;
    private String DefaultLanguage;
    private long LastConsultedAdDate;
    private long SubscriptionExpDate;
    private String lastVersion;
    private boolean activeSubscription;
    private String HiddenIdsCSV = "";

    private long LastTimeInterstitialClicked;
    /**
     * Creates one shared instance on first use. The context from that first call is kept and later
     * contexts are ignored, while the public constructor can still make separate instances over
     * the same preferences file.
     */
    public static UtilitiesSettings getInstance(Context context)
    {
        if (ourInstance == null)
        {
            ourInstance = new UtilitiesSettings(context);
        }
        return ourInstance;
    }

    public UtilitiesSettings(Context context) {
        this.context = context;
    }

    /**
     * Returns true when ads should be skipped: the subscription flag is set, a banner was clicked
     * in this process, or the interstitial date test below passes.
     */
    public boolean isActiveSubscription() {
        //Check if subscription has expired
        Date Now = Calendar.getInstance().getTime();
        Date ExpDate = getSubscriptionExpDate();

        // A past expiry clears the stored flag before it is read below. A missing expiry reads as
        // one millisecond before the epoch, so it also clears the flag.
        if(Now.getTime() > ExpDate.getTime()){
            setActiveSubscription(false);
        }

        SharedPreferences sharedPref = this.context.getSharedPreferences(
                "HimnarioAppPreference", Context.MODE_PRIVATE);

        // The flag is reread from preferences rather than taken from the field, so the write just
        // above is seen.
        activeSubscription = sharedPref.getBoolean("ActiveSub", false);
//Sin Ads
        if(activeSubscription) return true;

//Last Banner Clicked
        if(isIsBannerClicked()) return true;

//Interstitial Clicked
        Calendar savedCal = Calendar.getInstance();
        savedCal.setTime(getLastTimeInterstitialClicked());
        Log.d("AdsCalSaved",Integer.toString(savedCal.get(Calendar.DAY_OF_YEAR)));
        Log.d("AdsCalLocal",Integer.toString(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)));
        // Without googleDate the device clock is the reference; otherwise googleDate replaces
        // today. The test passes only for the same year and a later day of year: a saved day 150
        // against reference day 149 gives true, while 149 against 149 gives false. A missing click
        // date falls near the epoch, so the year test fails.
        if(GlobalUtilitiesVars.googleDate==null){

            return savedCal.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) &&
                    savedCal.get(Calendar.DAY_OF_YEAR) > Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

        }
        else{
            Log.d("AdsCalGoogle",Integer.toString(GlobalUtilitiesVars.googleDate.get(Calendar.DAY_OF_YEAR)));
            return savedCal.get(Calendar.YEAR) == GlobalUtilitiesVars.googleDate.get(Calendar.YEAR) &&
                    savedCal.get(Calendar.DAY_OF_YEAR) > GlobalUtilitiesVars.googleDate.get(Calendar.DAY_OF_YEAR);
        }


    }


    /**
     * Writes the ActiveSub key, which isActiveSubscription reads back on every call.
     */
    public void setActiveSubscription(boolean activeSubscription) {
        this.activeSubscription = activeSubscription;

        SharedPreferences sharedPref = this.context.getSharedPreferences(
                "HimnarioAppPreference", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("ActiveSub", this.activeSubscription);
        editor.apply();
    }

    /**
     * Returns "es" when nothing is stored. It reads the same key that setDefaultLanguage writes.
     */
    public String getDefaultLanguage() {

        SharedPreferences sharedPref = this.context.getSharedPreferences(
                "HimnarioAppPreference", Context.MODE_PRIVATE);

        String defLang = sharedPref.getString("DefaultLanguaje", null);

        if(defLang != null){
            DefaultLanguage = defLang;
        }
        else{
            DefaultLanguage = "es";
        }


        return DefaultLanguage;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        DefaultLanguage = defaultLanguage;

        SharedPreferences sharedPref = this.context.getSharedPreferences(
                "HimnarioAppPreference", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("DefaultLanguaje", defaultLanguage);
        editor.apply();
    }






    /**
     * Returns the stored time of the last ad query, or one millisecond before the epoch if none
     * was stored. The catch branch, reached only if reading throws, returns this time yesterday.
     */
    public Date getLastConsultedAdDate() {
        Date toReturn;
        try{
            SharedPreferences sharedPref = this.context.getSharedPreferences(
                    "HimnarioAppPreference", Context.MODE_PRIVATE);
            long LCAD = sharedPref.getLong("LastDateConsultedAD", -1);

            Date dateLocal = new Date(LCAD);

            //convert
            Calendar cDateLocal = Calendar.getInstance();
            cDateLocal.setTime(dateLocal);

            toReturn = cDateLocal.getTime();
        }
        catch(Exception ex){
            Calendar cDateLocal = Calendar.getInstance();
            // On 1 January, day 1 minus one gives day 0, which the lenient default Calendar rolls
            // to the last day of the previous year.
            cDateLocal.set(Calendar.DAY_OF_YEAR, cDateLocal.get(Calendar.DAY_OF_YEAR) - 1);
            toReturn = cDateLocal.getTime();
        }

        return toReturn;
    }

    public void setLastConsultedAdDate(Date lastConsultedAdDate) {
        LastConsultedAdDate = lastConsultedAdDate.getTime();

        SharedPreferences sharedPref = this.context.getSharedPreferences(
                "HimnarioAppPreference", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("LastDateConsultedAD", LastConsultedAdDate);
        editor.apply();
    }

    /**
     * Stored as epoch milliseconds under SubsExp, which isActiveSubscription compares with the
     * current time.
     */
    public void setSubscriptionExpDate(Date expDate) {
        SubscriptionExpDate = expDate.getTime();

        SharedPreferences sharedPref = this.context.getSharedPreferences(
                "HimnarioAppPreference", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("SubsExp", SubscriptionExpDate);
        editor.apply();
    }

    /**
     * A missing value gives one millisecond before the epoch. If reading throws, the epoch itself
     * is returned.
     */
    public Date getSubscriptionExpDate() {
        Date toReturn;
        try{
            SharedPreferences sharedPref = this.context.getSharedPreferences(
                    "HimnarioAppPreference", Context.MODE_PRIVATE);
            long LCAD = sharedPref.getLong("SubsExp", -1);

            Date dateLocal = new Date(LCAD);

            //convert
            Calendar cDateLocal = Calendar.getInstance();
            cDateLocal.setTime(dateLocal);

            toReturn = cDateLocal.getTime();
        }
        catch(Exception ex){
            Calendar cDateLocal = Calendar.getInstance();
            cDateLocal.setTime(new Date(0));
            toReturn = cDateLocal.getTime();
        }

        return toReturn;
    }


    /**
     * Gives "" for Spanish and the language code otherwise, so Spanish keys have no prefix. Hidden
     * ids use HiddenIdsByUser for "es" and enHiddenIdsByUser for "en".
     */
    public String evaluateLanguage() {
        String toReturn;
        String dLang = getDefaultLanguage();
        if(!dLang.equals("es")){
            toReturn = getDefaultLanguage();
        }
        else toReturn= "";
        return toReturn;
    }

    /**
     * Unlike the hidden ids, this key always carries the language prefix, for example
     * esLastVersion. The default is "0".
     */
    public String getLastVersion() {

        SharedPreferences sharedPref = this.context.getSharedPreferences(
                "HimnarioAppPreference", Context.MODE_PRIVATE);
        lastVersion = sharedPref.getString(getDefaultLanguage() + "LastVersion", "0");
        return lastVersion;
    }

    /**
     * The key uses the current default language, so a version saved before setDefaultLanguage is
     * filed under the previous language.
     */
    public void setLastVersion(String lastVersion) {
        this.lastVersion = lastVersion;

        SharedPreferences sharedPref = this.context.getSharedPreferences(
                "HimnarioAppPreference", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(getDefaultLanguage() + "LastVersion", this.lastVersion);
        editor.apply();
    }

    /**
     * Returns the CSV for the current language, or "" when none is stored.
     */
    public String getHiddenIdsCSV() {

        SharedPreferences sharedPref = this.context.getSharedPreferences(
                "HimnarioAppPreference", Context.MODE_PRIVATE);

        HiddenIdsCSV = sharedPref.getString(evaluateLanguage() + "HiddenIdsByUser","");

        return HiddenIdsCSV;
    }

    public void setHiddenIdsCSV(String hiddenIdsCSV) {
        HiddenIdsCSV = hiddenIdsCSV;

        SharedPreferences sharedPref = this.context.getSharedPreferences(
                "HimnarioAppPreference", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(evaluateLanguage() + "HiddenIdsByUser", HiddenIdsCSV);
        editor.apply();
    }



    /**
     * A missing value gives one millisecond before the epoch, like the other dates. The catch
     * returns the epoch.
     */
    public Date getLastTimeInterstitialClicked() {
        Date toReturn;
        try{
            SharedPreferences sharedPref = this.context.getSharedPreferences(
                    "HimnarioAppPreference", Context.MODE_PRIVATE);
            long LCAD = sharedPref.getLong("IntersCLicked", -1);

            Date dateLocal = new Date(LCAD);

            //convert
            Calendar cDateLocal = Calendar.getInstance();
            cDateLocal.setTime(dateLocal);

            toReturn = cDateLocal.getTime();
        }
        catch(Exception ex){
            Calendar cDateLocal = Calendar.getInstance();
            cDateLocal.setTime(new Date(0));
            toReturn = cDateLocal.getTime();
        }

        return toReturn;
    }



    /**
     * Takes epoch milliseconds, which getLastTimeInterstitialClicked reads back as a Date.
     */
    public void setLastTimeInterstitialClicked(long lastTimeInterstitialClicked) {
        LastTimeInterstitialClicked = lastTimeInterstitialClicked;

        SharedPreferences sharedPref = this.context.getSharedPreferences(
                "HimnarioAppPreference", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("IntersCLicked", LastTimeInterstitialClicked);
        editor.apply();
    }



    public static boolean isIsBannerClicked() {
        return isBannerClicked;
    }

    public static void setIsBannerClicked(boolean isBannerClicked) {
        UtilitiesSettings.isBannerClicked = isBannerClicked;
    }


}
