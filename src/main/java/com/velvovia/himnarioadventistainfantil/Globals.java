/*
 * Fixed strings shared across the app as keys, setting values and names. For example,
 * DEFAULT_VIEWER is stored by SplashActivity on every launch and is the viewer type that
 * ConfigurationsViewActivity checks for.
 */
package com.velvovia.himnarioadventistainfantil;

public class Globals {

    static final String FIRST_TIME = "FirstTime2";
    static final String CLOUD_MESSAGE = "CloudMessageCallback";

    static final String CANCELLED = "Cancelled";

    // Play list static constant
    static final String PLAY_LIST = "PlayList";

    static final String PLAYING_NEW = "NewPlay";

    static final String INTENT_KEY = "KeyFromIntent";

    // Favorites constant
    static final String FAVORITES = "FavoritesCSV";

    // Audio quality constants
    static final String QUALITY_LOW = "LQ";
    static final String QUALITY_MEDIUM = "MQ";
    static final String QUALITY_HIGH = "HQ";

    static final String QUALITY_CANTADO = "CantadoQuality";
    static final String CANTADO = "Cantado";
    static final String CANTADO_STORAGE = "CantadoStorageLocation";

    static final String QUEUE_FAIL = "FailedQueue";

    static final String MOBIL = "MobileConnection";

    // Audio type constants
    static final String SINGLE = "Single";
    static final String RANDOM = "Random";
    static final String SEQUENTIAL = "Sequential";

    static final String UNBIND = "UNBIND";

    // Audio state constants
    static final String AUDIO_FINISH = "AudioFinish";
    static final String AUDIO_ERROR = "AudioError";
    static final String AUDIO_NEEDS_NET = "AudioInternetNeeded";
    static final String AUDIO_READY = "AudioReady";

    // Preferences name
    static final String PREFERENCE_NAME = "HAIPreference";

    // Default constants values
    static final String DEFAULT_PLAYMODE = "DefaultPlayMode";
    /**
     * SplashActivity writes this as the default viewer type on every start.
     * loadGeneralConfigurations shows the text-viewer settings only when the stored type equals
     * it.
     */
    static final String DEFAULT_VIEWER = "MickecastViewer";
    static final String DEFAULT_HIMNARIO_TYPE = "DefaultHimnoType";
    static final String DEFAULT_AUDIO_TYPE = "DefaultAudioType";

    // Storage permissions constant
    static final String STORAGE_PERMISSION = "STORAGE_PERMISSION";

    // App type
    static final String APP_TYPE = "HAI";

    // Image folder constant
    static final String APP_HIM = "MickeCastImgs";

    // Server resources directory constant
    static final String SERVER_DIR = "/MickecastApi/AppsResources/";

    // Invitation sources
    static final String APP_INVITATION = "app";
    static final String FB_INVITATION = "FB";
    static final String WEB_INVITATION = "web";
    static final String ACT_INVITATION = "Activity";
    static final String COLOR = "Color";

    static final String SUPPORT_EMAIL = "support@helpdesk.example";
}
