// Stand-in for the host app's Logger (the host app is absent).
package com.selmero.reader.util;

import android.util.Log;

public class Logger {

    public static void E(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e("Logger", String.valueOf(message));
    }
}
