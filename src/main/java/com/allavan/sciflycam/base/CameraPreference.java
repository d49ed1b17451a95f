/*
 * Wraps Android SharedPreferences in static getters and setters that take the file name on every
 * call. It also builds the key strings the app reads and writes with. initPreferences must run
 * once before any other call, because every read and write goes through the stored Context. Keys
 * come in two kinds: per-camera keys that end in the camera id, and fixed keys shared by all
 * cameras.
 */
package com.allavan.sciflycam.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings store: each caller names its SharedPreferences file,
 * "CAMERA_PREFRENCES_MAIN" (cleared at every start) or "CAMERA_PREFRENCES_ADV" (kept).
 */
public class CameraPreference {
    /** no picture size saved yet: the camera's current one is taken */
    public static final String IMAGE_SCALE_DEFAULT = null;

    /**
     * Shared by every call and null until initPreferences runs, so any earlier get or set throws
     * NullPointerException in getPreferences.
     */
    private static Context mContext;

    public static void initPreferences(Context context) {
        mContext = context;
    }

    /**
     * MODE_PRIVATE keeps the file readable only by this app. The platform hands back the same
     * cached instance for the same name, so repeated lookups see the same data.
     */
    private static SharedPreferences getPreferences(String file) {
        return mContext.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean contains(String file, String key) {
        return getPreferences(file).contains(key);
    }

    /**
     * apply() empties the in-memory copy at once and writes to disk in the background, so a get
     * that follows already finds no keys.
     */
    public static void clearPreferences(String file) {
        getPreferences(file).edit().clear().apply();
    }

    /**
     * Returns defValue when the key is absent. A key stored under another type makes
     * SharedPreferences throw ClassCastException, so each key must keep a single type across all
     * getters and setters.
     */
    public static boolean getBooleanValue(String file, String key, boolean defValue) {
        return getPreferences(file).getBoolean(key, defValue);
    }

    /**
     * Same apply() pattern as clearPreferences: readers see the value at once, and the disk write
     * happens later.
     */
    public static void setBooleanValue(String file, String key, boolean value) {
        getPreferences(file).edit().putBoolean(key, value).apply();
    }

    /**
     * A null defValue, such as IMAGE_SCALE_DEFAULT, comes back as null when the key is missing, so
     * the caller must check for null before parsing.
     */
    public static String getStringValue(String file, String key, String defValue) {
        return getPreferences(file).getString(key, defValue);
    }

    public static void setStringValue(String file, String key, String value) {
        getPreferences(file).edit().putString(key, value).apply();
    }

    /**
     * The same one-type rule holds here: a key first saved with setStringValue cannot later be
     * read with getIntValue.
     */
    public static int getIntValue(String file, String key, int defValue) {
        return getPreferences(file).getInt(key, defValue);
    }

    public static void setIntValue(String file, String key, int value) {
        getPreferences(file).edit().putInt(key, value).apply();
    }

    /**
     * Per-camera key: the id is appended so each camera keeps its own value, e.g. camera 1 gives
     * "flash_value_1".
     */
    public static String getFlashPreferenceKey(int cameraId) {
        return "flash_value_" + cameraId;
    }

    /**
     * Preview picks this key or the back key by the camera's facing, and reads both from
     * "CAMERA_PREFRENCES_ADV".
     */
    public static String getResolutionPreferenceFrontKey(int cameraId) {
        return "camera_resolution_front_" + cameraId;
    }

    public static String getResolutionPreferenceBackKey(int cameraId) {
        return "camera_resolution_back_" + cameraId;
    }

    public static String getVideoQualityPreferenceKey(int cameraId) {
        return "video_quality_" + cameraId;
    }

    /**
     * From here on the keys are fixed strings without a camera id, so one stored value serves
     * every camera.
     */
    public static String getAntibandingPreferenceKey() {
        return "preference_antibanding";
    }

    public static String getBrightFlashingPreferenceKey() {
        return "preference_bright_flashing";
    }

    public static String getBuiltInFlashModePreferenceKey() {
        return "preference_built_in_flash_mode";
    }

    public static String getBurstModePreferenceKey() {
        return "preference_burst_mode";
    }

    public static String getChargeTipPreferenceKey() {
        return "preference_charge_tip";
    }

    public static String getColorEffectPreferenceKey() {
        return "preference_color_effect";
    }

    public static String getColorPreviewTipPreferenceKey() {
        return "preference_color_preview_tip";
    }

    public static String getDistanceTooCloseTipPreferenceKey() {
        return "preference_distance_too_close_tip";
    }

    public static String getExpertModePreferenceKey() {
        return "preference_expert_mode";
    }

    public static String getExposurePreferenceKey() {
        return "preference_exposure";
    }

    public static String getExternalFlashModeIsSavePreferenceKey() {
        return "preference_external_flash_mode_is_save";
    }

    public static String getExternalFlashModePreferenceKey() {
        return "preference_external_flash_mode";
    }

    public static String getFaceDetectionPreferenceKey() {
        return "preference_face_detection";
    }

    public static String getFirstExpertPreferenceKey() {
        return "preference_first_expert";
    }

    public static String getFlashLightStatePreferenceKey() {
        return "preference_flash_light_state";
    }

    public static String getFlashModePreferenceKey() {
        return "preference_flash_mode";
    }

    public static String getISOPreferenceKey() {
        return "preference_iso";
    }

    public static String getImageEditPreferenceKey() {
        return "preference_image_edit";
    }

    public static String getImageUpdateTipPreferenceKey() {
        return "preference_image_update_tip";
    }

    public static String getInspirePreferenceKey() {
        return "preference_inspire";
    }

    public static String getLocationPreferenceKey() {
        return "preference_location";
    }

    public static String getLongTimeNoUseTipPreferenceKey() {
        return "preference_long_time_no_use_tip";
    }

    public static String getModelNotSupportTipPreferenceKey() {
        return "preference_model_not_support_tip";
    }

    public static String getMuteSoundPreferenceKey() {
        return "preference_mute_sound";
    }

    public static String getNightBacklightISOPreferenceKey() {
        return "preference_night_backlight_iso";
    }

    public static String getPictureStaticTimePreferenceKey() {
        return "preference_picture_static_time";
    }

    public static String getQualityPreferenceKey() {
        return "preference_quality";
    }

    public static String getRunTimePreferenceKey() {
        return "preference_run_time";
    }

    public static String getSaveLocationPreferenceKey() {
        return "preference_save_location";
    }

    public static String getSceneModePreferenceKey() {
        return "preference_scene_mode";
    }

    public static String getShowGridPreferenceKey() {
        return "preference_grid";
    }

    public static String getShowWhenLockedPreferenceKey() {
        return "preference_show_when_locked";
    }

    public static String getTakeWithNoFocusPreferenceKey() {
        return "preference_take_with_no_focus";
    }

    public static String getTimerPreferenceKey() {
        return "preference_timer";
    }

    public static String getTooBrightnessTipPreferenceKey() {
        return "preference_too_brightness_tip";
    }

    public static String getWhiteBalancePreferenceKey() {
        return "preference_white_balance";
    }

    /**
     * These last keys lack the "preference_" prefix that the keys above share.
     */
    public static String getExternalFlashPowerKey() {
        return "external_flash_power";
    }

    public static String getExternalFlashTps() {
        return "external_flash_tps";
    }

    public static String getExternalFlashWidgeKey() {
        return "external_flash_widget";
    }

    public static String getLowLightPowerKey() {
        return "low_light_power";
    }

    public static String getNightBackLightPowerKey() {
        return "night_backlight_power";
    }
}
