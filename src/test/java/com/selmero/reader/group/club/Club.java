/*
 * Shared helpers for the club tests. start sets the current user, starts the host and shows a
 * Caller page, and Caller records the result code that club pages send back to it. open follows
 * the club-list route to the details page and waits until its trends tab has items or shows an
 * empty message. The other helpers read the screen, tap, wait, and make raw HTTP calls to the
 * local server as any user. This lets tests check server state apart from the UI. The activity and
 * caller are static fields, and every start call replaces them, so helpers always act on the
 * latest host.
 */
package com.selmero.reader.group.club;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.group.R;
import com.selmero.reader.group.readingClub.details.ReadingClubDetailsFragment;
import com.selmero.reader.host.Host;
import com.selmero.reader.host.HostActivity;
import com.selmero.reader.host.HostPage;
import com.selmero.reader.router.Router;

import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The club tests' host: a caller page under the club pages, the user's taps, and the server's answers. */
final class Club {
    /**
     * Set by start and read by every helper, so start must run before any of them.
     */
    static HostActivity activity;
    static Caller caller;

    /** The page that opened the club pages; it keeps the result they hand back. */
    public static class Caller extends HostPage {
        /**
         * Stays at -1 until some page delivers a result to the caller.
         */
        int requestCode = -1;
        int resultCode;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
        }
    }

    static void start(long userId) throws Exception {
        // The user id goes on the shared current user before the host starts, so requests the
        // pages make run as this user.
        UserDataManager.getInstance().getCurrentUser().setUserId(userId);
        activity = Host.start();
        caller = new Caller();
        caller.setArguments(new Bundle());
        activity.show(caller, -1);
    }

    /** Opens the club's details route as the club lists do, and waits for its trends. */
    static ReadingClubDetailsFragment open(long id) throws Exception {
        // The title passed is "读书会" followed by the id. The header tests expect exactly this text,
        // for example "读书会2001".
        Bundle bundle = ReadingClubDetailsFragment.bundle(new Bundle(), id, "读书会" + id, null);
        Router.startActivityOrFragmentForResult(activity, Router.makePluginUrl("meta_group") + "/ReadingClubDetailsFragment", bundle, 555);
        // Waits for either the trends tab ("10") to hold items or an empty message to show. Adding
        // emptyShown to the item count gives a number above zero in both cases. The null check
        // comes first because the tab's view may not exist yet.
        assertTrue(Host.waitFor(() -> list("10") != null && list("10").getAdapter().getItemCount() + emptyShown() > 0));
        return (ReadingClubDetailsFragment) activity.getTopPage();
    }

    private static int emptyShown() {
        // Returns 1 when either empty-state text is shown. One is the plain text "暂无内容", and the
        // other is a message starting with "有内容的读书会", which open's waiting check treats as empty
        // too.
        return texts().contains("暂无内容") || texts().stream().anyMatch(t -> t.startsWith("有内容的读书会")) ? 1 : 0;
    }

    /** The list of the details page's tab with that code. */
    static RecyclerView list(String tab) {
        ReadingClubDetailsFragment page = (ReadingClubDetailsFragment) activity.getTopPage();
        // Scans only the pager's child views that exist now. A tab whose page has not been created
        // yet gives null.
        for (int i = 0; i < page.getViewPager().getChildCount(); i++) {
            View child = page.getViewPager().getChildAt(i);
            // The cast assumes that every pager child's tag is a TabPagerViewHolder holding its
            // tab code.
            if (tab.equals(((ReadingClubDetailsFragment.TabPagerViewHolder) child.getTag()).getTab())) {
                return child.findViewById(R.id.dy_recyclerview);
            }
        }
        return null;
    }

    /** A pull-to-refresh gesture on the list. */
    static void pull(RecyclerView list) {
        View layout = (View) list.getParent();
        // Coordinates are in dp scaled by density, so the gesture covers the same distance on any
        // screen configuration.
        float d = layout.getResources().getDisplayMetrics().density;
        // Sends a down, move and up at x 20 dp and y 10, 150 and 300 dp, which drags downward by
        // 290 dp. With a density of 2, the y values become 20, 300 and 600 pixels.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_UP, 300}}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 20 * d, e[1] * d, 0));
        }
    }

    static void tap(String what) {
        // The failure message lists every text on screen, which shows what could have been tapped
        // instead.
        assertTrue(what + " not in " + texts(), Host.tap(activity, what));
    }

    static List<String> texts() {
        return Host.texts(Host.screen(activity));
    }

    static void waitFor(String text) throws InterruptedException {
        // A toast with this exact text also counts, since some results appear only as a toast and
        // never in the view tree.
        assertTrue(text + " not in " + texts(), Host.waitFor(() -> texts().contains(text) || text.equals(ShadowToast.getTextOfLatestToast())));
    }

    static void waitTop(Class<?> page) throws InterruptedException {
        assertTrue(String.valueOf(activity.getTopPage()), Host.waitFor(() -> page.isInstance(activity.getTopPage())));
    }

    /** What the server answers user on path (its data). */
    static Object api(String path, String body, long user) throws Exception {
        // Posts directly to the local server on the port the host is using, so there is no client
        // state involved.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Host.server.port() + "/api/front/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // The server takes this header as the user making the call, so a test can act as a
        // different user from the one signed in.
        c.setRequestProperty("X-User-Id", String.valueOf(user));
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Only the response's "data" field is returned. Its type depends on the endpoint, and it
        // can be null, as the dismiss test expects for a deleted club.
        return JSONObject.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).get("data");
    }

    /** The names of the club's members on the server. */
    static String members(long club) throws Exception {
        // Asks as user 10001 for page 1 with at most 50 members. The List's toString gives a form
        // like "[a, b]", which tests compare or search.
        return ((JSONObject) api("reading/findUsers", "{\"current\":1,\"size\":50,\"model\":{\"partyId\":" + club + "}}", 10001))
                .getJSONArray("records").stream().map(m -> ((JSONObject) m).getString("nickName")).toList().toString();
    }
}
