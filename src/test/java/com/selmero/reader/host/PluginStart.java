/*
 * Builds one plugin screen inside a Robolectric activity that talks to a local replacement server,
 * then reports what a user would see. Host.start() starts the server on the sample data and the
 * activity. The start method chooses the screen from the route and args properties: either the
 * plugin's main tab, a route the plugin resolves, or a class that createScreen finds by name. It
 * runs the main looper, performs each requested tap, then prints the shown texts, any toast and
 * the result code. It saves the top window as a PNG and stops the server.
 */
package com.selmero.reader.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.selmero.reader.group.GroupPlugin;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.router.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The README's start command: runs the plugin in its Robolectric host with the replacement server
 * on the sample data, opens the main tab made through the plugin's start class (or -Droute, with
 * -Dargs), prints the texts on screen and saves a PNG of it (-Dpng, default target/start.png);
 * -Dtaps=a,b,... first does those taps (see Host.tap).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ActiveInputMethod.class)
public class PluginStart {
    /**
     * Subpackages of com.selmero.reader.group, searched in this order by createScreen, so a class
     * name found in two of them resolves to the earlier one.
     */
    private static final String[] PACKAGES = {"fragment", "readingClub", "readingClub.search", "topic", "dynamic.fragment"};

    @Test
    public void start() throws Exception {
        HostActivity activity = Host.start();
        String route = System.getProperty("route", "");
        Bundle args = Host.bundle(System.getProperty("args", ""));
        // A null from createFragment means the plugin has no such route, so the route is then
        // treated as a class name.
        BaseFragment<?> plugin = route.isEmpty() ? GroupPlugin.createMainTab(args) : GroupPlugin.createFragment(Router.makePluginUrl(GroupPlugin.NAME) + "/" + route);
        if (plugin == null) {
            plugin = createScreen(route);
            // An empty args property gives an empty Bundle ("".split(",") yields one empty pair,
            // which is skipped), so arguments set by a newInstance() stay unless -Dargs supplied
            // some.
            if (plugin.getArguments() == null || !args.isEmpty()) {
                plugin.setArguments(args);
            }
            activity.show(plugin, -1);
        } else if (route.isEmpty()) {
            activity.show(plugin, -1);
        } else {
            // A known route goes through the Router, as a link in the app would, rather than being
            // shown directly.
            Router.startActivityOrFragmentForResult(activity, Router.makePluginUrl(GroupPlugin.NAME) + "/" + route, args, -1);
        }
        // The condition never holds, so this always runs the full 250 × 20 ms = 5 s of looper
        // time, letting network results and animations finish.
        Host.waitFor(() -> false);
        // With no taps property the split yields one empty string, so the loop still runs once,
        // skipping the tap but keeping the 1.5 s wait.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.isEmpty() && !Host.tap(activity, tap)) {
                System.out.println("not on screen: " + tap);
            }
            long until = System.currentTimeMillis() + 1500;
            // The wall clock passes until after about 75 rounds of 20 ms, so each tap gets about
            // 1.5 s of looper time to settle.
            Host.waitFor(() -> System.currentTimeMillis() > until);
        }
        View screen = Host.screen(activity);
        for (String text : Host.texts(screen)) {
            System.out.println(text);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // A finishing activity means the shown screen closed itself; the shadow reports the result
        // code it set.
        if (activity.isFinishing()) {
            System.out.println("closed with result " + shadowOf(activity).getResultCode());
        }
        // With the configured 360dp × 640dp at xhdpi (2×), a full-window decor view is 720 × 1280
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String png = System.getProperty("png", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png);
        Host.server.stop();
    }

    /** A plugin screen that the host creates itself: by its class, or its static newInstance(). */
    private static BaseFragment<?> createScreen(String name) throws Exception {
        // A public static newInstance() is preferred, and a public no-argument constructor is the
        // fallback; only a missing class moves on to the next package.
        for (String pkg : PACKAGES) {
            try {
                Class<?> cls = Class.forName("com.selmero.reader.group." + pkg + "." + name);
                try {
                    return (BaseFragment<?>) cls.getMethod("newInstance").invoke(null);
                } catch (NoSuchMethodException e) {
                    return (BaseFragment<?>) cls.getConstructor().newInstance();
                }
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        // Reached only when no listed package holds a class of that name.
        throw new IllegalArgumentException("no route or screen " + name);
    }
}
