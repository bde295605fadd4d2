package com.telbetor.supersdk;

import android.util.Log;

/**
 * SuperSdk's log: lines are written only when isDebug is set (SuperSdk.onCreate sets it from the
 * build's debuggable flag).
 */
public final class SdkLog {
    public static boolean isDebug = false;

    public static void log(String msg) {
        if (isDebug) {
            Log.d("SuperSDK", msg);
        }
    }
}
