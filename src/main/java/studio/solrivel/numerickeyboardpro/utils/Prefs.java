/*
 * Reads and writes the app's settings through static methods over one private SharedPreferences
 * file. Each setting has its own key and a getter that supplies a default when the key is absent.
 * Setters call apply, so later getters see the new value at once while the disk write happens in
 * the background. Two getters also write: isFirstLaunch clears its flag and getCounter increments
 * its count, so calling them changes what later calls return.
 */
package studio.solrivel.numerickeyboardpro.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    private static final String MY_PREFS_FILE = "my_prefs_file";
    private static final String FIRST_LAUNCH_KEY = "first_launch_key";
    private static final String THEME_ID_KEY = "theme_id_key";
    private static final String ALIGN_UP_KEY = "align_up_key";
    private static final String PRESS_AFTER_TOUCH_KEY = "press_after_touch_key";
    private static final String TEXT_SIZE_KEY = "text_size_key";
    private static final String REMEMBER_PASSWORDS_KEY = "remember_passwords_key";
    private static final String HAPTIC_FEEDBACK_KEY = "haptic_feedback_key";
    private static final String DISPLAY_PRESSED_KEY = "display_pressed_key";
    private static final String SEPARATOR_KEY = "separator_key";
    private static final String COUNTER_KEY = "counter_key";
    private static final String EXTRA_BUTTON_BACKSPACE = "extra_backspace_key";
    private static final String EXTRA_BUTTON_SPACE = "extra_space_key";
    private static final String EXTRA_BUTTON_TAB = "extra_tab_key";
    /**
     * These strings are the identifiers stored in the file; renaming one leaves previously saved
     * values unreadable, and the getters fall back to their defaults.
     */
    private static final String SELECTED_DEVICE_LIST = "selected_device_list";



    /**
     * Returns true only while the flag is unset, and stores false as soon as it reads true, so a
     * second call returns false.
     */
    public static boolean isFirstLaunch(Context context) {
        boolean currentValue = getSharedPrefs(context).getBoolean(FIRST_LAUNCH_KEY, true);
        if (currentValue) {
            getSharedPrefs(context).edit().putBoolean(FIRST_LAUNCH_KEY, false).apply();
        }
        return currentValue;
    }

    /**
     * Stores the int as given, without any range check.
     */
    public static void setTheme(Context context, int theme) {
        getSharedPrefs(context).edit().putInt(THEME_ID_KEY, theme).apply();
    }

    /**
     * Defaults to theme 2 when none was saved.
     */
    public static int getTheme(Context context) {
        return getSharedPrefs(context).getInt(THEME_ID_KEY, 2);
    }

    public static void setAlignLetterUp(Context context, boolean value) {
        getSharedPrefs(context).edit().putBoolean(ALIGN_UP_KEY, value).apply();
    }

    public static boolean getAlignLetterUp(Context context) {
        return getSharedPrefs(context).getBoolean(ALIGN_UP_KEY, true);
    }

    public static void setPressAfterTouch(Context context, boolean value) {
        getSharedPrefs(context).edit().putBoolean(PRESS_AFTER_TOUCH_KEY, value).apply();
    }

    public static boolean getPressAfterTouch(Context context) {
        return getSharedPrefs(context).getBoolean(PRESS_AFTER_TOUCH_KEY, true);
    }

    public static void setTextSize(Context context, int value) {
        getSharedPrefs(context).edit().putInt(TEXT_SIZE_KEY, value).apply();
    }


    public static int getTextSize(Context context) {
        // Defaults to 2 when no size was saved.
        return getSharedPrefs(context).getInt(TEXT_SIZE_KEY, 2);
    }


    public static void setRememberPasswords(Context context, boolean value) {
        getSharedPrefs(context).edit().putBoolean(REMEMBER_PASSWORDS_KEY, value).apply();
    }

    /**
     * Defaults to true, as do the haptic, press-after-touch, align-up and display-pressed flags.
     */
    public static boolean getRememberPasswords(Context context) {
        return getSharedPrefs(context).getBoolean(REMEMBER_PASSWORDS_KEY, true);
    }

    public static void setHapticFeedback(Context context, boolean value) {
        getSharedPrefs(context).edit().putBoolean(HAPTIC_FEEDBACK_KEY, value).apply();
    }

    public static boolean getHapticFeedback(Context context) {
        return getSharedPrefs(context).getBoolean(HAPTIC_FEEDBACK_KEY, true);
    }

    public static void setDisplayPressedKey(Context context, boolean value) {
        getSharedPrefs(context).edit().putBoolean(DISPLAY_PRESSED_KEY, value).apply();
    }

    public static boolean getDisplayPressedKey(Context context) {
        return getSharedPrefs(context).getBoolean(DISPLAY_PRESSED_KEY, true);
    }

    /**
     * Stores any int as given; nothing checks it against KeyCode.COMMA or KeyCode.POINT.
     */
    public static void setSeparatorType(Context context, int value) {
        getSharedPrefs(context).edit().putInt(SEPARATOR_KEY, value).apply();
    }

    /**
     * Defaults to KeyCode.POINT (2) rather than KeyCode.COMMA (1).
     */
    public static int getSeparatorType(Context context) {
        return getSharedPrefs(context).getInt(SEPARATOR_KEY, KeyCode.POINT);
    }

    /**
     * Every call counts as one use: it reads the stored count, stores that count plus one and
     * returns the new value. The first call ever returns 1 and the next returns 2.
     */
    public static int getCounter(Context context) {
        int counter = getSharedPrefs(context).getInt(COUNTER_KEY, 0);
        getSharedPrefs(context).edit().putInt(COUNTER_KEY, ++counter).apply();
        return counter;
    }

    public static void setExtraButtonBackspace(Context context, boolean value) {
        getSharedPrefs(context).edit().putBoolean(EXTRA_BUTTON_BACKSPACE, value).apply();
    }

    public static boolean getExtraButtonBackspace(Context context) {
        // The extra-button flags default to false, unlike the other boolean settings here.
        return getSharedPrefs(context).getBoolean(EXTRA_BUTTON_BACKSPACE, false);
    }

    public static void setExtraButtonSpace(Context context, boolean value) {
        getSharedPrefs(context).edit().putBoolean(EXTRA_BUTTON_SPACE, value).apply();
    }

    public static boolean getExtraButtonSpace(Context context) {
        return getSharedPrefs(context).getBoolean(EXTRA_BUTTON_SPACE, false);
    }

    public static void setExtraButtonTab(Context context, boolean value) {
        getSharedPrefs(context).edit().putBoolean(EXTRA_BUTTON_TAB, value).apply();
    }

    public static boolean getExtraButtonTab(Context context) {
        return getSharedPrefs(context).getBoolean(EXTRA_BUTTON_TAB, false);
    }

    public static void setSelectedDeviceList(Context context, int itemNum) {
        getSharedPrefs(context).edit().putInt(SELECTED_DEVICE_LIST, itemNum).apply();
    }

    public static int getSelectedDeviceList(Context context) {
        // Defaults to 0 when no selection was saved.
        return getSharedPrefs(context).getInt(SELECTED_DEVICE_LIST, 0);
    }

    /**
     * The application context avoids holding the caller, and all setters and getters share this
     * one file.
     */
    private static SharedPreferences getSharedPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(MY_PREFS_FILE, Context.MODE_PRIVATE);
    }

}
