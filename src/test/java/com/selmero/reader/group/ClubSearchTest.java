/*
 * Robolectric tests that drive the club search page in the host activity against a local server.
 * They cover the history and hot-club lists it opens on, keyword search, clearing, history chips,
 * joining from a result row, paging and network failure. The helpers wait on the page's texts
 * rather than on requests, so each check stands for what the user sees. setUp starts a fresh host
 * and tearDown stops the server, so a test that stops or swaps the server does not leak into the
 * next.
 */
package com.selmero.reader.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.group.readingClub.details.ReadingClubDetailsFragment;
import com.selmero.reader.group.readingClub.search.SearchFragment;
import com.selmero.reader.host.Host;
import com.selmero.reader.host.HostActivity;
import com.selmero.reader.host.HostPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** Club search (SearchFragment) as the host opens it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ClubSearchTest {
    private HostActivity activity;
    private SearchFragment search;

    @Before
    public void setUp() throws Exception {
        activity = Host.start();
    }

    @After
    public void tearDown() {
        Host.server.stop();
    }

    /**
     * A home page is shown first so the search has a page beneath it, which cancelClosesTheSearch
     * relies on; open waits for the hot list and returns the texts shown.
     */
    private List<String> open() throws InterruptedException {
        activity.show(HostPage.create("home", new Bundle()), -1);
        search = new SearchFragment();
        activity.show(search, -1);
        Host.waitFor(() -> texts().contains("夜读书社"));
        return texts();
    }

    private List<String> texts() {
        return Host.texts(search.getView());
    }

    private EditText input() {
        return search.getView().findViewById(R.id.search_input);
    }

    /**
     * Waits for the expected result and for the history header to be gone, since the hot list may
     * already show the same name before the results replace it.
     */
    private List<String> search(String keyword, String shown) throws InterruptedException {
        Host.tap(activity, "搜索读书会=" + keyword + "⏎");
        Host.waitFor(() -> texts().contains(shown) && !texts().contains("搜索历史"));
        return texts();
    }

    private void click(String text) {
        Host.click(search.getView(), text);
    }

    /** Closes the club details once it has shown the club. */
    private void closeDetails() throws InterruptedException {
        // Waiting for the member-count line makes sure the details have loaded the club before the
        // page is closed.
        View details = activity.getTopPage().getView();
        Host.waitFor(() -> Host.texts(details).stream().anyMatch(text -> text.endsWith("人已加入")));
        activity.getTopPage().finish();
    }

    @Test
    public void opensOnHistoryAndHotClubsAndSearchesByKeyword() throws Exception {
        List<String> shown = open();
        // The nine entries are the cancel button, the history header with its clear action and two
        // keywords, then the hot-club header and the first row's texts.
        assertEquals(List.of("取消", "搜索历史", "清空", "散文", "科幻", "发现读书会", "1", "已加入", "夜读书社"), shown.subList(0, 9));
        shown = search("科幻", "科幻漫游者");
        // After a search the clear mark and the keyword lead, and the result row offers a join
        // button rather than the joined mark.
        assertEquals(List.of("×", "科幻", "取消", "加入", "科幻漫游者", "2人加入"), shown.subList(0, 6));
        assertFalse(shown.contains("夜读书社"));
    }

    @Test
    public void blankKeywordToastsAndDoesNotSearch() throws Exception {
        open();
        Host.tap(activity, "搜索读书会=   ⏎");
        // Waits on a condition that never holds, so a wrongly sent search has the whole wait to
        // replace the history before the checks run.
        Host.waitFor(() -> false);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertTrue(texts().contains("搜索历史"));
    }

    @Test
    public void clearShowsHistoryAgainAndHistoryChipSearchesIt() throws Exception {
        open();
        search("云水", "云水共读");
        search.getView().findViewById(R.id.search_clear).performClick();
        assertEquals("", input().getText().toString());
        Host.waitFor(() -> texts().contains("夜读书社"));
        // The new keyword comes first in the history, ahead of the two it had before.
        assertEquals(List.of("云水", "散文", "科幻"), texts().subList(3, 6));
        click("散文");
        Host.waitFor(() -> texts().contains("散文慢读会") && !texts().contains("搜索历史"));
        assertEquals("散文", input().getText().toString());
        assertEquals("散文慢读会", texts().get(texts().indexOf("散文慢读会")));
    }

    @Test
    public void clearingTheHistoryDeletesItOnTheServer() throws Exception {
        open();
        click("清空");
        Host.waitFor(() -> !texts().contains("搜索历史"));
        assertEquals("发现读书会", texts().get(1));
        activity.getTopPage().finish();
        // Reopening the search asks the server again, so a missing history here shows the clear
        // reached the server and not only the screen.
        assertFalse(open().contains("搜索历史"));
    }

    @Test
    public void clubRowOpensDetailsAndJoinJoinsTheClub() throws Exception {
        open();
        search("云水", "云水共读");
        click("云水共读");
        assertTrue(activity.getTopPage() instanceof ReadingClubDetailsFragment);
        // The row hands the club's id to the details page in its arguments under "id".
        assertEquals(2005L, activity.getTopPage().getArguments().getLong("id"));
        closeDetails();
        assertTrue(activity.getTopPage() == search);
        click("加入");
        Host.waitFor(() -> activity.getTopPage() instanceof ReadingClubDetailsFragment);
        assertEquals("您已成功加入此读书会！", ShadowToast.getTextOfLatestToast());
        closeDetails();
        Host.waitFor(() -> texts().contains("搜索历史"));
        search("云水", "云水共读");
        // After searching again, the row shows the joined mark in place of the join button, with
        // the updated count.
        assertEquals(List.of("已加入", "云水共读", "3人加入"), texts().subList(texts().indexOf("云水共读") - 1, texts().indexOf("云水共读") + 2));
    }

    @Test
    public void loadMorePagesTheHotAndKeywordResultsAndARetryStartsTheNewSearchOver() throws Exception {
        // Twelve copies of the first sample club with new ids, numbers and names are added so that
        // both the hot list and a keyword search run past one page.
        JSONObject data = JSON.parseObject(Files.readString(Path.of("stubs/server-data.json")));
        JSONArray clubs = data.getJSONArray("clubs");
        for (int i = 1; i <= 12; i++) {
            JSONObject club = clubs.getJSONObject(0).clone();
            club.put("id", 3000 + i);
            club.put("partyNo", "9" + i);
            club.put("name", "共读小组" + i);
            clubs.add(club);
        }
        Path file = Files.createTempFile("clubs", ".json");
        Files.write(file, data.toJSONString().getBytes(StandardCharsets.UTF_8));
        Host.serve(file.toString());
        open();
        RecyclerView list = search.getView().findViewById(R.id.recyclerView);
        // The first page shows eleven items; scrolling to the end loads the next page and brings
        // the list to eighteen.
        assertEquals(11, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == 18));
        search("共读小组", "共读小组1");
        // A new search replaces the list: ten items on its first page, then twelve after loading
        // more.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 10);
        list.scrollBy(0, 100000);
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == 12));
        Host.server.stop();
        Host.tap(activity, "搜索读书会=科幻⏎");
        assertTrue(Host.waitFor(() -> texts().contains("网络错误")));
        Host.serve(file.toString());
        click("网络错误");
        assertTrue(Host.waitFor(() -> texts().contains("科幻漫游者")));
        // Tapping the error retries the failed keyword search, not the earlier one, so none of the
        // paged results from the old keyword remain.
        assertFalse(texts().contains("共读小组1"));
    }

    @Test
    public void cancelClosesTheSearch() throws Exception {
        open();
        click("取消");
        assertTrue(activity.getTopPage() instanceof HostPage);
    }

    @Test
    public void unreachableServerShowsTheNetworkError() throws Exception {
        Host.server.stop();
        search = new SearchFragment();
        activity.show(search, -1);
        assertTrue(Host.waitFor(() -> texts().contains("网络错误")));
        assertFalse(texts().contains("搜索历史"));
    }
}
