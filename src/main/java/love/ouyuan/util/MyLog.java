package love.ouyuan.util;

import android.util.Log;

import love.ouyuan.BuildConfig;

/**
 * Log wrappers. Debug lines are written only in debug builds; errors are always written.
 */
public class MyLog {

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG)
            Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
