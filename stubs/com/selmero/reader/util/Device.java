// Stand-in for the host app's Device (the host app is absent).
package com.selmero.reader.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.selmero.reader.global.rely.PluginRely;

public class Device {

    public static int DisplayHeight() {
        Context context = PluginRely.getContext();
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics().heightPixels;
    }

    public static int DisplayRealHeight() {
        return realMetrics().heightPixels;
    }

    public static int DisplayRealWidth() {
        return realMetrics().widthPixels;
    }

    private static DisplayMetrics realMetrics() {
        Context context = PluginRely.getContext();
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = context == null ? null : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (manager != null) {
            manager.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics.setTo(Resources.getSystem().getDisplayMetrics());
        }
        return metrics;
    }
}
