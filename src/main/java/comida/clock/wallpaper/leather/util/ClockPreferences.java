/*
 * Static getters and setters over one private SharedPreferences file, opened by name on every
 * call, so any Context of the app reads the same values. Setters use apply, which updates the
 * in-memory values at once and writes to disk in the background, so a read right after a save sees
 * the new value. Until a value is saved the defaults hold: background 0, style 0, size 0, seconds
 * shown, sweep off.
 */
package comida.clock.wallpaper.leather.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The one store that the settings screens and the wallpaper share. Background and clock style are
 * positions in the pickers' grids, which are the BitmapLoader indexes.
 */
public class ClockPreferences {

    /**
     * Renaming the file or any key below loses every saved value, since reads then fall back to
     * the defaults.
     */
    private static final String FILE = "clock_preferences";
    private static final String BACKGROUND = "background";
    private static final String CLOCK_STYLE = "clock_style";
    private static final String SIZE = "size";
    private static final String SHOW_SECOND = "show_second";
    private static final String SECOND_ANIMATION = "second_animation";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static int getBackground(Context context) {
        return preferences(context).getInt(BACKGROUND, 0);
    }

    public static void saveBackgroundPosition(Context context, int position) {
        preferences(context).edit().putInt(BACKGROUND, position).apply();
    }

    public static int getClockStyle(Context context) {
        return preferences(context).getInt(CLOCK_STYLE, 0);
    }

    public static void saveClockPosition(Context context, int position) {
        preferences(context).edit().putInt(CLOCK_STYLE, position).apply();
    }

    /**
     * Stored as given, with no range check; the settings slider's maximum is 60.
     */
    public static int getSize(Context context) {
        return preferences(context).getInt(SIZE, 0);
    }

    public static void setSize(Context context, int size) {
        preferences(context).edit().putInt(SIZE, size).apply();
    }

    /**
     * Defaults to true, so the second hand shows on a fresh install.
     */
    public static boolean isShowSecond(Context context) {
        return preferences(context).getBoolean(SHOW_SECOND, true);
    }

    public static void setShowSecond(Context context, boolean showSecond) {
        preferences(context).edit().putBoolean(SHOW_SECOND, showSecond).apply();
    }

    /**
     * Defaults to false, so the second hand ticks until sweep is turned on.
     */
    public static boolean isSecondAnimation(Context context) {
        return preferences(context).getBoolean(SECOND_ANIMATION, false);
    }

    public static void setSecondAnimation(Context context, boolean secondAnimation) {
        preferences(context).edit().putBoolean(SECOND_ANIMATION, secondAnimation).apply();
    }
}
