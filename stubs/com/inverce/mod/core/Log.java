// Stand-in for Inverce Mod's Log (not served): hands on to android.util.Log.
package com.inverce.mod.core;

public final class Log {
    private static final String TAG = "IM";

    private Log() {
    }

    public static void d(String tag, String msg) { android.util.Log.d(tag, msg); }
    public static void e(String tag, String msg) { android.util.Log.e(tag, msg); }
    public static void w(String msg) { android.util.Log.w(TAG, msg); }
}
