// Stand-in for the host app's Router (the host app is absent).
package com.selmero.reader.router;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selmero.reader.mvp.BaseFragment;

import java.util.HashMap;
import java.util.Map;

public class Router {
    public static final String PLUGIN_SCHEME = "plugin://";
    public static final String PAGE_SCHEME = "page://";

    /** Opens pages and closes them; set by the host runtime. Null means requests are only logged. */
    public interface Navigator {
        /** Opens url (or the given fragment, url then optional) for source; results go back under requestCode. */
        void open(Activity activity, BaseFragment source, String url, BaseFragment fragment, Bundle bundle, int requestCode);

        /** Closes fragment with its result; false if the fragment is not one this navigator opened. */
        boolean finish(BaseFragment fragment, int resultCode, Intent data);

        /** Opens a host page of the given type (web page, image viewer, video, ...). */
        void jump(int type, Intent intent);
    }

    public static Navigator navigator;

    private static final Map<String, BaseFragment> CACHE = new HashMap<>();

    public static String makePluginUrl(String pluginName) {
        return PLUGIN_SCHEME + pluginName;
    }

    public static String makePageUrl(String pageName) {
        return PAGE_SCHEME + pageName;
    }

    public static void cacheStartFragment(String url, BaseFragment fragment) {
        synchronized (CACHE) {
            CACHE.put(url, fragment);
        }
    }

    /** Removes and returns the fragment cached for url, or null. */
    public static BaseFragment takeCachedFragment(String url) {
        synchronized (CACHE) {
            return CACHE.remove(url);
        }
    }

    public static void startActivityOrFragmentForResult(Activity activity, String url, Bundle bundle, int requestCode) {
        open(activity, null, url, null, bundle, requestCode);
    }

    public static void startUrl(BaseFragment source, String url, Bundle bundle, int requestCode) {
        open(source == null ? null : source.getContext(), source, url, null, bundle, requestCode);
    }

    public static void startFragment(BaseFragment source, String url, BaseFragment fragment, int requestCode) {
        open(source == null ? null : source.getContext(), source, url, fragment, null, requestCode);
    }

    public static boolean finish(BaseFragment fragment, int resultCode, Intent data) {
        return navigator != null && navigator.finish(fragment, resultCode, data);
    }

    public static void jump(int type, Intent intent) {
        if (navigator != null) {
            navigator.jump(type, intent);
        } else {
            Log.w("Router", "no navigator for jump " + type + " " + intent);
        }
    }

    private static void open(Activity activity, BaseFragment source, String url, BaseFragment fragment, Bundle bundle, int requestCode) {
        if (navigator != null) {
            navigator.open(activity, source, url, fragment, bundle, requestCode);
        } else {
            Log.w("Router", "no navigator for " + (url != null ? url : fragment));
        }
    }
}
