/*
 * Holds the shared preference file name, the keys stored in it, the in-app purchase identifiers
 * and two mutable global flags. MyRecorder and SettingsDialog read these flags to gate premium
 * features and ads.
 */
package us.velrizo.recorder;

public class Constants {

    public static final String PREFS_KEY = "ScreenRecorderThatWorks";
    public static final String LICENSE_KEY = "license";
    public static final String PREMIUM_KEY = "premium";

    public static final String COUNTDOWN_KEY = "startdelay";
    public static final String DURATION_KEY = "duration";
    public static final String AUDIO_KEY = "audio";
    public static final String FOLDER_KEY = "folder";
    public static final String FRAMERATE_KEY = "framerate";
    public static final String BITRATE_KEY = "bitrate";
    public static final String NOTIFICATIONS_KEY = "notifications";
    public static final String NOTIFICATION_ACTION_STOP = "stop";

    /**
     * Passed as the request code to launchPurchaseFlow in SettingsDialog.
     */
    public static final int BUY_REQUEST = 10001;

    /**
     * Mutable at runtime: the purchase listener in SettingsDialog sets it true, and MyRecorder and
     * SettingsDialog read it to choose between free and premium behaviour.
     */
    public static boolean PREMIUM = false;

    public static final int FREE_MAX_DURATION = 30; //video recording time limit for non-premium users

    public static boolean ADS = true; //switch display of Smart Wall ads ON/OFF

    public static final String ITEM_SKU = "full_version";
}
