package com.selmero.reader.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmero.reader.server.GroupServer;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test-side host: the replacement server on a free loopback port and the host activity. */
public final class Host {
    public static GroupServer server;

    public static HostActivity start() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = GroupServer.start(0, "stubs/server-data.json");
        System.setProperty("group.server", "http://127.0.0.1:" + server.port());
        return Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /** Runs the main looper until done holds (network results arrive on it), at most 5 s. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** "a=1,b=2L,c=true,d=text" as a Bundle of int, long, boolean and String values. */
    public static Bundle bundle(String args) {
        Bundle bundle = new Bundle();
        for (String pair : args.split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).trim();
            if (value.matches("-?\\d+L")) {
                bundle.putLong(key, Long.parseLong(value.substring(0, value.length() - 1)));
            } else if (value.matches("-?\\d+")) {
                bundle.putInt(key, Integer.parseInt(value));
            } else if (value.equals("true") || value.equals("false")) {
                bundle.putBoolean(key, Boolean.parseBoolean(value));
            } else {
                bundle.putString(key, value);
            }
        }
        return bundle;
    }

    /** The texts of the shown TextViews under view, in drawing order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
