package solvalix.saitou.util;

import android.content.Context;

import solvalix.saitou.mokou.MainActivity;

/**
 * Keeps values in the activity's preferences, so they stay from one start to the next. Static
 * methods throw NullPointerException until one instance is built.
 */
public class SaveUtils {
    private static MainActivity mContext = null;

    public SaveUtils(MainActivity activityContext) {
        mContext = activityContext;
    }

    public static boolean LoadBoolean(String key, boolean defaultValue) {
        return mContext.getPreferences(Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void SaveBoolean(String key, boolean value) {
        mContext.getPreferences(Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
