package com.selmero.reader.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.selmero.reader.server.GroupServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Test-side host: the replacement server on a free loopback port and the host activity. */
public final class Host {
    /**
     * The one running server; serve stops it before starting the next.
     */
    public static GroupServer server;

    public static HostActivity start() throws Exception {
        // Served before the activity is built, so the server's address is set before any page can
        // make a request.
        serve("stubs/server-data.json");
        return Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /** (Re)starts the replacement server on dataFile and points the plugin at it. */
    public static void serve(String dataFile) throws Exception {
        if (server != null) {
            server.stop();
        }
        // Port 0 lets the system pick a free port; port() gives the one actually bound.
        server = GroupServer.start(0, dataFile);
        // A restart gets a new port, so the address is set again each time.
        System.setProperty("group.server", "http://127.0.0.1:" + server.port());
    }

    /**
     * Runs the main looper until done holds (network results arrive on it), at most 5 s; its clock
     * moves on by the time slept, so animations end.
     */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs the work already posted before the first check.
        shadowOf(Looper.getMainLooper()).idle();
        // At most 250 rounds of 20 ms, which is 5 s. On timeout it returns false, and callers that
        // ignore the result just carry on.
        for (int i = 0; i < 250; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            // The real sleep lets other threads deliver results; idleFor then advances the looper
            // clock, so delayed messages run.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return false;
    }

    /** "a=1,b=2L,c=true,d=text" as a Bundle of int, long, boolean and String values. */
    public static Bundle bundle(String args) {
        Bundle bundle = new Bundle();
        // Values cannot contain commas. "" gives an empty Bundle: its single empty piece has no
        // '='.
        for (String pair : args.split(",")) {
            int eq = pair.indexOf('=');
            // Skips pieces with no '=' or with an empty key.
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).trim();
            // "2L" becomes long 2 and "2" becomes int 2. A plain number outside int range makes
            // parseInt throw.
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

    /** The window on top: the showing dialog's, else the activity's. */
    public static View screen(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /**
     * Does on the screen what a user would: "text" taps the shown view with that text (through its
     * clickable parent), "#name" the shown view with id R.id.name (or its first clickable child),
     * "hint=text" types text into the shown field with that hint, "hint=text⏎" then ends the typing
     * with the field's keyboard action (its imeOptions). False when nothing matches.
     */
    public static boolean tap(Activity activity, String what) {
        int eq = what.indexOf('=');
        // This runs for every form, so what must not be empty. An unknown name gives 0, which the
        // id != 0 check never matches.
        int id = activity.getResources().getIdentifier(what.substring(1), "id", activity.getPackageName());
        // '=' is tested first, so a "#..." string containing '=' is read as a field. The first
        // match, parent before children, wins.
        View view = find(screen(activity), v -> eq > 0 ? v instanceof EditText && what.substring(0, eq).equals(String.valueOf(((EditText) v).getHint()))
                : what.startsWith("#") ? v.getId() == id && id != 0
                : v instanceof TextView && what.equals(((TextView) v).getText().toString()));
        if (view != null && eq > 0) {
            EditText field = (EditText) view;
            boolean enter = what.endsWith("⏎");
            // "书单名称=周末书单⏎" types 周末书单 and then sends the keyboard action.
            field.setText(what.substring(eq + 1, what.length() - (enter ? 1 : 0)));
            if (enter) {
                // The mask keeps only the action bits of imeOptions.
                field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
            }
        } else if (view != null) {
            // For "#name", find tests the view itself first, so a clickable view is tapped as is.
            View child = what.startsWith("#") ? find(view, View::isClickable) : null;
            view = child != null ? child : view;
            // If nothing up to the root is clickable, the root is clicked anyway.
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        }
        // Lets results the click posted to the main looper run before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return view != null;
    }

    /** The shown view under root that shows text. */
    public static View find(View root, String text) {
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** Taps the shown text under root, or the nearest view around it that takes taps. */
    public static void click(View root, String text) {
        View view = find(root, text);
        assertTrue("no " + text + " in " + texts(root), view != null);
        // Unlike tap, this climbs to a view with a click listener, not merely a clickable one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, Predicate<View> match) {
        // A hidden view hides its whole subtree, so nothing under it is searched.
        if (!view.isShown()) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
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
        // Empty texts are left out, so list positions count only views that show text.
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
