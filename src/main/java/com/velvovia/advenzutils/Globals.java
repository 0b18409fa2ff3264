/*
 * Collects string keys and integer codes that are used across the package.
 */
package com.velvovia.advenzutils;

/**
 * Shared constants. Changing a string value changes what every user of the constant reads, writes
 * or compares, so existing values must stay spelled exactly as they are. Constants without a
 * modifier are visible only inside com.velvovia.advenzutils.
 */
public class Globals {
    public static final int REQUEST_CODE = 1001;
    public static final String MOBIL = "MobileConnection";
    public static final String FONDOS_MOBIL = "FondosMobilConnection";
    public static final String FONDOS_VISOR = "FondosVisor";
    /**
     * Two-letter ISO 639-1 language codes; English, Spanish and Portuguese are the only languages
     * defined here.
     */
    public static final String ENGLISH = "en";
    public static final String SPANISH = "es";
    public static final String PORTUGUESE = "pt";
    public static final String VIEWER_FONDO = "Viewer";
    public static final String APP_FONDO = "FondosApp";
    public static final String IMG_FILE = "ImageType";
    public static final String IMG_RESOURCE = "ImageResource";
    /**
     * Returned by StorageProvider.getRamAmount in place of a number when the memory size cannot be
     * read, so callers must check for it before parsing the result as a number.
     */
    public static final String RAM_NOT_FOUND = "notFound";
    static final String HIDDEN_IDS = "HiddenIdsByUser";
    static final String PREFERENCE_NAME = "HimnarioAppPreference";
    static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    static final String GET_ACTIVE_APPS = "ActiveApps";
    static final String DEFAULT_LANGUAGE = "DefaultLanguaje";
    static final String VERSION_NUM = "LastVersion";
    static final String DOWNLOAD_BANNER_MICKECAST_AD = "DownloadBannerMCA";
    static final String DOWNLOAD_MICKECAST_AD = "DownloadAd";
    static final String DATE_INTERSTITIAL = "IntersCLicked";
    static final String DATE_SUBSCRIPTION_EXP = "SubsExp";
    static final String DATE_CONSULTED_AD = "LastDateConsultedAD";
    static final String ACTIVE_SUBS = "ActiveSub";
    static final String SINGLE_VALID = "isSingleValid";
    static final String SUB_ADD = "addSubscription";
    static final String SUB_UPD = "updateSubscription";
    public static final String CANCELLED = "Cancelled";
    static final String SUB_ACTIVE = "isSubscribed";
    static final String ACT_INVITATION = "Activity";
    static final String FB_INVITATION = "FB";
    static final String WEB_INVITATION = "web";
    static final String APP_INVITATION = "app";
    /**
     * Plain int result codes for comparison; 0 means success and 3 means billing is unavailable.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;          //Success
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

}
