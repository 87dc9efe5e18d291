// Stand-in for the host app's PluginRely (the host app is absent).
package com.selmero.reader.global.rely;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.selmero.reader.router.Router;

public class PluginRely {
    private static Context appContext;

    public static void setContext(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext != null ? appContext : ActivityThread.currentApplication();
    }

    public static void showToast(String message) {
        Context context = getContext();
        if (context == null || message == null) {
            return;
        }
        Runnable show = () -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    public static int getHighlightColor() {
        return color("host.highlightColor", android.R.color.holo_blue_dark);
    }

    public static int getHighlightGradientColor() {
        return color("host.highlightGradientColor", android.R.color.holo_blue_light);
    }

    /** Minutes after which the discover tab reloads when shown again. */
    public static int getPageUpdateTime() {
        return Integer.parseInt(System.getProperty("host.pageUpdateMinutes", "5"));
    }

    public static boolean isIReader() {
        return Boolean.parseBoolean(System.getProperty("host.iReader", "false"));
    }

    public static boolean isBigScreen() {
        return smallestWidthDp() >= 600;
    }

    public static boolean isPhone() {
        return !isBigScreen();
    }

    /** Opens a host page: 8 web page, 112 image viewer, 1001 video player. */
    public static void jump(int type, Intent intent) {
        Router.jump(type, intent);
    }

    public static void jump(String title, int type, String url) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("href", url);
        jump(type, intent);
    }

    private static int color(String property, int resId) {
        String value = System.getProperty(property);
        if (value != null) {
            return Color.parseColor(value);
        }
        Context context = getContext();
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return resources.getColor(resId, null);
    }

    private static int smallestWidthDp() {
        Context context = getContext();
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        Configuration configuration = resources.getConfiguration();
        return configuration.smallestScreenWidthDp;
    }
}
