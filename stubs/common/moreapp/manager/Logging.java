/*
 * Stand-in for the maker's cross-promotion ad library (not served): its debug log.
 */
package common.moreapp.manager;

import android.util.Log;

public class Logging {
    private static final String TAG = "MoreApp";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
