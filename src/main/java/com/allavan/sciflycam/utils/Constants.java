/*
 * Gathers the app's shared constants: integer message codes, delays, string keys for passing
 * values, flash settings and JSON request fragments. Four static lookups pick numbers for
 * exposure. Two of them map an ISO string to a brightness limit or a colour temperature by
 * substring match. The other two pick per-model brightness thresholds through PhoneModel checks,
 * tested in a fixed order. Several fields are non-final statics (flags, the u and v tables with
 * index, result codes, bbnumber, clid), so they act as global state that every caller shares.
 */
package com.allavan.sciflycam.utils;

public class Constants {

    /**
     * Integer codes in which several names share a value: HIDE_CONTROL and CHECK_VERSION are both
     * 0, and HIDE_FOCUS_RING and SHUTTER_SPEED are both 20. A comparison against one name
     * therefore also matches the other.
     */
    public static final int HIDE_CONTROL = 0;
    public static final int UPDATE_HUD_FOCUS_RING = 1;
    public static final int SHORT_PRESS_IS_FOCUS = 1;
    public static final int SHORT_PRESS_FOCUS = 2;
    public static final int UNLOCK_SCREEN = 2;
    public static final int CHECK_VERSION = 0;
    public static final int CHECK_VERSION_NO = 1;
    public static final int AUTO_UPGRADE = 1;
    public static final int UPGRADE = 3;
    public static final int REGISTER_FAILED = 4;
    public static final int LOCK_SCREEN = 5;
    public static final int SET_EXTERNAL_FLASH = 6;
    public static final int UPDATE_GALLERY_ICON = 7;
    public static final int SET_MAIN_VIEW_VISIBILITY = 8;
    public static final int INIT_FLASH_IMAGE_BY_CAMERA = 9;
    public static final int TAKE_PICTURE_WITHOUT_FOCUS = 10;
    public static final int OPEN_CAMERA_DONE = 11;
    public static final int CHANGE_SHUTTER_BUTTON = 12;
    public static final int UPDATE_GALLERY_ICON_BLANK = 13;
    public static final int OPEN_CAMERA = 14;
    public static final int ClOSE_CAMERA = 15;
    public static final int SWITCH_CAMERA_START = 16;
    public static final int SWITCH_CAMERA_END = 17;
    public static final int VIDEO_RECORDING = 18;
    public static final int UPDATE_TIME = 19;
    public static final int HIDE_FOCUS_RING = 20;
    public static final int SHUTTER_SPEED = 20;
    public static final int REFRUSH_RECORD = 21;
    public static final int GET_FLASH_ELECTRIC = 22;
    public static final int HIDE_FOCUS_AFTER_FOCUS = 23;

    public static final int CHANGE_SURFACE_SIZE = 27;
    public static final int FLASH_ERROR = 28;
    public static final int LOW_FLASH_POWER = 29;
    public static final int LowBatteryPower = 30;
    public static final int FLASH_PROMPT_BOX_VISIBLE = 31;

    public static final int FLASH_WORK_WARNING = 33;
    public static final int HIDE_EXPERT_MODE = 34;
    public static final int UPDATE_EXPERT_BUTTON = 35;
    public static final int PERMISSION_STATEMENT = 36;
    public static final int CHECK_SUPPORT = 37;
    public static final int LONG_TIME_NO_USE = 38;
    public static final int LONG_TIME_NO_USE_START = 39;
    public static final int HIDE_DIATANCE_TIP = 40;
    public static final int PQ_CORRECT_DONE = 41;
    public static final int HIDE_CHARGE_TIP = 42;
    public static final int HIDE_BRIGHTNESS_TIP = 43;
    public static final int SHOW_PROGRESS = 44;
    public static final int HIDE_CAMERA_BUTTON = 45;
    public static final int INIT_ZOOM = 46;
    public static final int INIT_ZOOM_END = 47;
    public static final int INIT_ZOOM_UI_VISIBLE = 48;
    public static final int INIT_ZOOM_UI_INVISIBLE = 49;
    public static final int START_GALLERY = 50;
    public static final int INIT_ORIENTATION = 51;
    public static final int TAKE_PIC = 52;
    public static final int HIDE_REQUEST_PERMISSIONS_DIALOG = 53;
    public static final int SCREEN_BRIGHT = 54;

    /**
     * These codes fill the gaps at 24 to 26 and 32 left in the sequence above, so a new code needs
     * checking against both groups.
     */
    public static final int NO_SPACE_TIP = 24;
    public static final int CAMERA_ERROR = 25;
    public static final int FLASH_NEED_NOT_WORK = 26;
    public static final int FLASH_PROMPT_BOX_INVISIBLE = 32;

    public static final int DELAY_TIME_AFTER_FOCUS = 1500;
    public static final int DELAY_TIME_AFTER_SEND_SHUTTER_CMD = 200;
    public static final int DELAY_TIME_AFTER_SET_SHUTTER_SPEED = 1000;

//////////////////////////////////////////////////////////////////////////
    /**
    * check brightness
    *
    * @param iso
    * @return limitBrightness
    */
    public static int getLimitBrightness(String iso) {
        // Null, a string matching none of the checks, and "auto" all end at 47, because the AUTO
        // limit is defined as the ISO 100 value.
        int limitBrightness = BRIGHTNESS_LIMIT_FOR_ISO_AUTO;
        if (iso != null) {
            // Checks run in order and the first case-sensitive contains() match wins. "ISO100"
            // fails "50" and hits "100" for 47, while "ISO400" falls through to the last check and
            // gives 17.
            if (iso.contains("auto")) {
                limitBrightness = BRIGHTNESS_LIMIT_FOR_ISO_AUTO;
            } else if (iso.contains("50")) {
                limitBrightness = BRIGHTNESS_LIMIT_FOR_ISO_50;
            } else if (iso.contains("100")) {
                limitBrightness = BRIGHTNESS_LIMIT_FOR_ISO_100;
            } else if (iso.contains("200")) {
                limitBrightness = BRIGHTNESS_LIMIT_FOR_ISO_200;
            } else if (iso.contains("400")) {
                limitBrightness = BRIGHTNESS_LIMIT_FOR_ISO_400;
            }
        }
        return limitBrightness;
    }

    /**
    * colorTemp setting
    *
    * @param iso
    * @return colorTemp
    */
    public static int getASUSColorTemp(String iso) {
        // Follows the same matching order as getLimitBrightness(String), but the default and the
        // "auto" case both give the ISO 100 temperature, 5100; "ISO200" gives 5000.
        int colorTemp = COLOR_TEMP_FOR_ISO_100;
        if (iso != null) {
            if (iso.contains("auto")) {
                colorTemp = COLOR_TEMP_FOR_ISO_100;
            } else if (iso.contains("50")) {
                colorTemp = COLOR_TEMP_FOR_ISO_50;
            } else if (iso.contains("100")) {
                colorTemp = COLOR_TEMP_FOR_ISO_100;
            } else if (iso.contains("200")) {
                colorTemp = COLOR_TEMP_FOR_ISO_200;
            } else if (iso.contains("400")) {
                colorTemp = COLOR_TEMP_FOR_ISO_400;
            }
        }
        return colorTemp;
    }

    public static int getLimitBrightness(int width) {
        int limitBrightness = 67;
        // Only the first matching model branch runs and every branch assigns, so the initial 67 is
        // replaced; a model matching no check gets 65.
        if (PhoneModel.isASUS_ZE500KG()) {
            limitBrightness = 156;
        } else if (PhoneModel.isASUS_ZE500KL()) {
            // Width matters only for this model: 4160 gives 55, while 3264 itself is not greater
            // and gives 196.
            if (width > 3264) {
                limitBrightness = 55;
            } else {
                limitBrightness = 196;
            }
        } else if (PhoneModel.isASUS_ZE550KL() || PhoneModel.isASUS_ZE550KG()) {
            limitBrightness = 67;
        } else if (PhoneModel.isASUS_ZE551KL()) {
            limitBrightness = 61;
        } else if (PhoneModel.isASUS_ZD551KL()) {
            limitBrightness = 52;
        } else if (PhoneModel.isASUS_ZE601KL()) {
            limitBrightness = 64;
        } else if (PhoneModel.isASUS_ZE600KL()) {
            limitBrightness = 65;
        } else if (PhoneModel.isASUS_ZE500CL()) {
            limitBrightness = 93;
        } else if (PhoneModel.isASUS_ZX551ML()) {
            limitBrightness = 4951;
        } else if (PhoneModel.isASUS_ZC550KL()) {
            limitBrightness = 169;
        } else if (PhoneModel.isASUS_ZB551KL()) {
            limitBrightness = 49;
        } else {
            limitBrightness = 65;
        }
        return limitBrightness;
    }

    public static int getTooBrightnessLimit(int brightness, float
            shutterSpeed, int width) {
        // Uses the same model order as getLimitBrightness(int), but only one branch also reads
        // brightness and shutterSpeed. The other branches ignore both and return a fixed value.
        int tooBrightnessLimitBrightness = 77;
        if (PhoneModel.isASUS_ZE500KG()) {
            tooBrightnessLimitBrightness = 196;
        } else if (PhoneModel.isASUS_ZE500KL()) {
            if (width > 3264) {
                tooBrightnessLimitBrightness = 85;
            } else {
                tooBrightnessLimitBrightness = 250;
            }
            // Only a bright scene with a short shutter keeps the limit; otherwise the limit sits just above the brightness
            if (!(brightness > tooBrightnessLimitBrightness &&
                    shutterSpeed < 8.5 * Math.pow(10, 6))) {
                // Example: width 4160 starts the limit at 85. Brightness 90 with shutterSpeed 5e6
                // keeps 85. Brightness 80 returns 81, and brightness 90 with shutterSpeed 9e6
                // returns 91.
                tooBrightnessLimitBrightness = brightness + 1;
            }
        } else if (PhoneModel.isASUS_ZE550KL() || PhoneModel.isASUS_ZE550KG()) {
            tooBrightnessLimitBrightness = 77;
        } else if (PhoneModel.isASUS_ZE551KL()) {
            tooBrightnessLimitBrightness = 83;
        } else if (PhoneModel.isASUS_ZD551KL()) {
            tooBrightnessLimitBrightness = 68;
        } else if (PhoneModel.isASUS_ZE600KL()) {
            tooBrightnessLimitBrightness = 87;
        } else if (PhoneModel.isASUS_ZE601KL()) {
            tooBrightnessLimitBrightness = 87;
        } else if (PhoneModel.isASUS_ZE500CL()) {
            tooBrightnessLimitBrightness = 114;
        } else if (PhoneModel.isASUS_ZX551ML()) {
            tooBrightnessLimitBrightness = 5126;
        } else if (PhoneModel.isASUS_ZC550KL()) {
            tooBrightnessLimitBrightness = 215;
        } else if (PhoneModel.isASUS_ZB551KL()) {
            tooBrightnessLimitBrightness = 58;
        } else {
            tooBrightnessLimitBrightness = 65;
        }
        return tooBrightnessLimitBrightness;
    }

    /**
     * Higher ISO gets a lower limit: 60, 47, 30 and 17 for ISO 50, 100, 200 and 400.
     */
    public static final int BRIGHTNESS_LIMIT_FOR_ISO_50 = 60;
    public static final int BRIGHTNESS_LIMIT_FOR_ISO_100 = 47;
    public static final int BRIGHTNESS_LIMIT_FOR_ISO_200 = 30;
    public static final int BRIGHTNESS_LIMIT_FOR_ISO_400 = 17;

    public static final int BRIGHTNESS_LIMIT_FOR_ISO_AUTO =
            BRIGHTNESS_LIMIT_FOR_ISO_100;

    /**
     * Each ISO step lowers the temperature by 100, from 5200 at ISO 50 to 4900 at ISO 400.
     */
    public static final int COLOR_TEMP_FOR_ISO_50 = 5200;
    public static final int COLOR_TEMP_FOR_ISO_100 = 5100;
    public static final int COLOR_TEMP_FOR_ISO_200 = 5000;
    public static final int COLOR_TEMP_FOR_ISO_400 = 4900;

    public static final boolean DEBUG = true;
    public static final String THUMBNAIL_BITMAP = "ThumbnailBitmap";
    public static final String IS_SHOW = "Show";
    public static final String CAMERA_ID = "Camera_id";

    public static final String CURRENT_PICTURE_SZIE = "Current_picture_size";
    public static final String ALL_PICTURE_SIZE = "All_Picture_size";
    public static final String PICTURE_SIZE = "Picture_size";
    public static final String PIC_EDIT_FLAG = "Picture_edit_flag";
    public static final String CURRENT_QUALITY = "Current_quality";
    public static final String QUALITY_480P = "Quality_480P";
    public static final String QUALITY_720P = "Quality_720P";
    public static final String QUALITY_1080P = "Quality_1080P";
    public static final String VIDEO_SIZE = "Video_size";
    public static final String VIDEO_START_TIME = "Video_start_time";
    public static final String IS_NEW_PICTURE = "is_new_picture";
    public static final String IS_NEW_VIDEO = "is_new_video";
    public static final String IS_HANDLE_TAKEPHOTO = "is_handle_takephoto";
    public static final String IS_HANDLE_FLASH_BUTTON = "is_handle_flash_button";
    public static final String DELAY = "Delay";
    public static final String SELECT_INDEX = "Image_edit_select_index";
    public static final String SURFACE_WIDTH = "SURFACE_WIDTH";
    public static final String SURFACE_HEIGHT = "SURFACE_HEIGHT";
    public static final int PHOTO_NUM = 30;
    public static final String VIDEO_NAME = "video_name";
    public static final String NEED_SAVE_PIC = "Image_save";
    public static final String MOTIONEVENT = "MotionEvent";
    public static final String BITMAP = "Bitmap";
    public static final String ROTATION = "Rotation";
    public static final String PREVIEW_TIME = "Preview_time";
    public static final String FILE_PATH = "File_path";
    public static final String SECURE_CAMERA = "Secure_camera";
    public static final String FILE = "File";
    public static final String RESULT_CODE_FOR_THIRD_APP = "ResultCode";
    public static final String TAKE_PHOTO_ACTION = "take_photo_from_third_app";
    public static final int BROADCAST_FILE = 3;
    public static final int BROADCAST_STRING = 4;
    /**
     * These are not final, so any code can reassign these result codes and every later reader sees
     * the new value.
     */
    public static int IMAGE_EDIT_RESULT_CODE = 1;
    public static int THIRD_APP_RESULT_CODE = 2;

    public static final String FLASH_MODE_LOW_LIGHT = "LowNoiseMode";
    public static final String FLASH_MODE_NIGHT_BACKLIGHT =
            "NightBacklightMode";

    public static final int FLASH_SEEKBARNUM = 50;
    /**
     * Integer division gives 50 / 2 = 25; an odd count such as 51 would also give 25.
     */
    public static final int FLASH_POWER_INITIAL_VALUE =
            FLASH_SEEKBARNUM / 2;// 刚好中档
    public static final int FLASH_POWER_NUMBER_INFINITY = 1024;
    public static final int FLASH_DISTANCE_CLOSE = 2;

    public static final int MAX_TIME_FOR_GET_CHARGE_STATE = 14;
    public static final int MIN_TIME_FOR_GET_CHARGE_STATE = 2;

    /**
     * These are mutable static flags, shared by every class that reads or writes them.
     */
    public static boolean ISPHONE = true;
    public static boolean ExtFlashCheck = false;
    /**
     * u and v are paired tables of seven values each. They are not final, so their contents and
     * the arrays themselves can be replaced at runtime.
     */
    public static float[] u = {1.0f, 0.9994f, 0.9976f, 0.9903f, 0.9f,
            0.9f, 0.8f};
    public static float[] v = {1.0f, 0.0349f, 0.0698f, 0.1392f, 1.1f,
            1.2f, 1.3f};
    /**
     * Computed once at class load with integer division: 7 / 2 + 1 = 4, which points at u[4] =
     * 0.9f and v[4] = 1.1f. Replacing u later does not recompute it.
     */
    public static int index = (u.length / 2) + 1;
    public static int originalIndex = 0;
    public static final int PASSIVE_UPGRADE = 2;
    public static final String FOCUS_POSITION = "focus_position";

    /**
     * Holds the single ≥ character given by the Unicode escape; the field is not final.
     */
    public static String INFINITY = "\u2265";

    public static final int FLASH_NOT_WORK_LOW_BATTERY_POWER = 20;// 低电量不可使用闪光功能

    /**
     * bbnumber and clid start as null, while defbbnumber starts with a fixed value; none of the
     * three is final.
     */
    public static String bbnumber;
    public static String defbbnumber = "110000006";
    public static String clid;
    /**
     * These are fragments of a JSON request body, joined by string concatenation with values
     * placed between them. The keys run uid, did, din, mp, inf, and each fragment carries the
     * quotes and commas around its key. GET_STORE_END closes the last string, the bd object and
     * the outer object.
     */
    public static final String GET_STORE_UID =
            "{\"ns\": \"TVInf\",\"nm\": \"StoreInf\",\"op\": 1,"
                    + "\"bd\": {\"uid\": ";
    public static final String GET_STORE_DID = "\",\"did\":";
    public static final String GET_STORE_DIN = ",\"din\": \"";
    public static final String GET_STORE_MP = "\",\"mp\": \"";
    public static final String GET_STORE_INF = ",\"inf\":\"";
    public static final String GET_STORE_END = "\"}}";

    public static final String APK_UPDATE_PATH = "/data/com.allavan.flashcamera";
    public static final String REQUEST_JSON_URL_PHONE =
            "http://api.example/interface/service.jsp";
    /**
     * END1 closes a string value and two objects; END2 closes a string value, an object, an array
     * and the outer object.
     */
    public static final String REQUEST_JSON_END1 = "\"}}";
    public static final String REQUEST_JSON_END2 = "\"}]}";

    public static final String REQUEST_JSON_URL_TV =
            "http://api.example/tvinterface/interface/service.jsp";
    /**
     * Same opening keys as GET_STORE_UID but without the spaces, so the two give different text
     * for the same start. STORE_INF_JSON_INF matches GET_STORE_INF.
     */
    public static final String STORE_INF_JSON_BEGIN =
            "{\"ns\":\"TVInf\",\"nm\":\"StoreInf\",\"op\":1,\"bd\":" + "{\"uid\":";
    public static final String STORE_INF_JSON_INF = ",\"inf\":\"";

}
