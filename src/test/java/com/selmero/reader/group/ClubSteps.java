package com.selmero.reader.group;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.group.fragment.DiscoverFragment;
import com.selmero.reader.host.Host;
import com.selmero.reader.host.HostActivity;
import com.selmero.reader.model.bean.ChannelPage;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/** What the reading-club tests do as the user and the host: open the tab, tap, type, pull. */
final class ClubSteps {
    /**
     * The sample data's club names. sampleClubs ignores any other text in a view.
     */
    private static final List<String> SAMPLE_CLUBS = List.of("夜读书社", "科幻漫游者", "散文慢读会", "青杉书院读书角", "云水共读", "古典诗词小组");

    /** The data file of the server that start made from edited data. */
    static String dataFile;

    /** The sample data's clubs that view (null: none shown) lists, in its order. */
    static List<String> sampleClubs(View view) {
        // Keeps the view's order and any repeats.
        return view == null ? List.of() : Host.texts(view).stream().filter(SAMPLE_CLUBS::contains).collect(Collectors.toList());
    }

    /** The host activity on a server whose sample data edit changed first (null: as shipped). */
    static HostActivity start(Consumer<JSONObject> edit) throws Exception {
        // Set before Host.start, so the started host already has the single 读书会 channel of type
        // readingParty.
        UserDataManager.getInstance().getCurrentTenant().setMetaGroupJson(
                JSON.parseArray("[{\"name\":\"读书会\",\"type\":\"readingParty\"}]", ChannelPage.class));
        HostActivity activity = Host.start();
        // With no edit, the server from Host.start keeps the shipped data and dataFile is left
        // unchanged.
        if (edit != null) {
            JSONObject data = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/server-data.json").toPath()), StandardCharsets.UTF_8));
            edit.accept(data);
            File file = File.createTempFile("club-data", ".json");
            // Deleted only when the JVM exits, so dataFile stays readable for the rest of the run.
            file.deleteOnExit();
            Files.write(file.toPath(), data.toJSONString().getBytes(StandardCharsets.UTF_8));
            dataFile = file.getPath();
            Host.serve(dataFile);
        }
        return activity;
    }

    /** Copies of the sample club 2005 with ids from, from+1, ... that no one has joined. */
    static void addClubs(JSONObject data, int from, int count) {
        JSONArray clubs = data.getJSONArray("clubs");
        for (int i = 0; i < count; i++) {
            // Index 4 is club 2005. Members are a separate array, so the copies start with none.
            // For example, from 4000 with count 2 adds ids 4000 and 4001, named 共读4000 and 共读4001,
            // each with partyNo equal to its id.
            JSONObject club = clubs.getJSONObject(4).clone();
            club.put("id", from + i);
            club.put("partyNo", String.valueOf(from + i));
            club.put("name", "共读" + (from + i));
            clubs.add(club);
        }
    }

    /**
     * Adds one member row per club for userId, in the given order, each with lastRead 0.
     */
    static void join(JSONObject data, long userId, long... clubs) {
        for (int i = 0; i < clubs.length; i++) {
            // The minute is the club's position (00, 01, ...), so later clubs count as joined
            // later. Keep to 60 clubs, since a 61st would get minute 60.
            data.getJSONArray("members").add(JSON.parseObject("{\"partyId\":" + clubs[i] + ",\"userId\":" + userId
                    + ",\"createdTime\":\"2024-06-01 10:" + String.format("%02d", i) + "\",\"lastRead\":0}"));
        }
    }

    /** The reading-club tab as the host makes it, once it has loaded. */
    static DiscoverFragment openTab(HostActivity activity, String shown) throws Exception {
        // Built the same way the host builds the main tab, with empty arguments.
        DiscoverFragment tab = GroupPlugin.createMainTab(new Bundle());
        activity.show(tab, -1);
        assertTrue(Host.waitFor(() -> Host.texts(tab.getView()).contains(shown)));
        return tab;
    }

    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The first view of the given class under root. */
    static <T extends View> T first(View root, Class<T> type) {
        // Depth-first: root itself is checked first, then each child subtree in order. Returns
        // null if nothing matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T view = first(((ViewGroup) root).getChildAt(i), type);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    static boolean toasted(String text) throws InterruptedException {
        // Only the latest toast counts, so a later toast hides an earlier match. Returns false
        // once Host.waitFor stops waiting.
        return Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A downward pull from the top of view. */
    static void pull(View view) {
        long time = SystemClock.uptimeMillis();
        // One touch at x=50: down at y=10, moves to 40 and 400, then up at 400, 50 ms apart, for a
        // 390 px drag.
        int[] ys = {10, 40, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(time, time + i * 50, actions[i], 50, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** What the server answers the current user on path for the JSON body. */
    static JSONObject api(String path, String body) throws Exception {
        // The base url comes from the group.server system property, and path is appended as it is.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("group.server") + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        // Identifies the caller as UserDataManager's current user.
        connection.setRequestProperty("X-User-Id", String.valueOf(UserDataManager.getInstance().getUserId()));
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws an IOException here on an error status, so a failed call fails
        // the test.
        return JSON.parseObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
