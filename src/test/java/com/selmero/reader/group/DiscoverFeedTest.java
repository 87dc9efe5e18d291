/*
 * Robolectric tests for the discover main tab built by GroupPlugin.createMainTab, and for
 * standalone DynamicFragment pages, run in a HostActivity against a local test server. A test sets
 * the tenant's channel config (null gives the default tabs), opens the tab, and compares what the
 * feed rows show with the notes the server reports through call, which posts JSON to the server's
 * /api/front/ endpoints. Server state is changed the same way, through addNote, so that refresh,
 * paging and delete can be checked against it. tearDown resets the tenant config and the system
 * properties that some tests set, then stops the shared Host.server.
 */
package com.selmero.reader.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.group.dynamic.fragment.DynamicFragment;
import com.selmero.reader.group.dynamic.presenter.ReaderClubPresenter;
import com.selmero.reader.group.fragment.DiscoverChildFragment;
import com.selmero.reader.group.fragment.DiscoverFragment;
import com.selmero.reader.group.readingClub.ReleaseClubFragment;
import com.selmero.reader.host.CommentDetailPage;
import com.selmero.reader.host.Host;
import com.selmero.reader.host.HostActivity;
import com.selmero.reader.model.bean.ChannelPage;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.adapter.PageAdapter;
import com.selmero.reader.ui.dialog.ShareOrMoreDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The discover main tab and its notes feed (DynamicFragment types 1 and 3). */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFeedTest {
    private HostActivity activity;
    /**
     * Assigned by openTab; openTab may assign it more than once in a test, and the latest tab is
     * used after that.
     */
    private DiscoverFragment tab;

    @Before
    public void setUp() throws Exception {
        activity = Host.start();
    }

    @After
    public void tearDown() {
        // The tenant comes from the UserDataManager singleton, so without this the channel config
        // that openTab set would carry into the next test.
        UserDataManager.getInstance().getCurrentTenant().setMetaGroupJson(null);
        // System properties persist across tests in the same JVM, so every flag a test may set is
        // cleared here.
        System.clearProperty("host.iReader");
        System.clearProperty("host.pageUpdateMinutes");
        System.clearProperty("host.deniedFunctions");
        Host.server.stop();
    }

    @Test
    public void tabsWithoutConfigListTheNotesOfTheirTypeInFullRows() throws Exception {
        openTab(null);
        // The default tab order when no config is set; the four channels show feed types 0, 11, 31
        // and 41.
        int[] types = {0, 11, 31, 41};
        for (int i = 0; i < types.length; i++) {
            click(tab.getView(), tab.getChannel(i).getName());
            BaseFragment<?> feed = page(tab, i);
            List<JSONObject> notes = notes(types[i]);
            // Only the first page loads, so a type with more than 20 notes shows 20 rows and a
            // type with fewer shows all of them.
            waitRows(feed, Math.min(20, notes.size()));
            for (int r = 0; r < rows(feed); r++) {
                List<String> shown = Host.texts(row(feed, r));
                // Row r must show every text that rowTexts derives from the r-th note; the server
                // lists notes newest first, as the feed does.
                assertTrue(shown + " shows " + notes.get(r), shown.containsAll(rowTexts(notes.get(r))));
                // The icon on bt_img3 follows the note's like flag.
                String icon = activity.getString(notes.get(r).getBooleanValue("like") ? R.string.icon_like : R.string.icon_no_like);
                assertEquals(icon, ((TextView) row(feed, r).findViewById(R.id.bt_img3)).getText().toString());
            }
        }
    }

    @Test
    public void tenantChannelsBecomeTheTabs() throws Exception {
        // Three configured channels: metaGroup nests its own tabs, readingParty gets the club
        // presenter, and 41 is a plain feed.
        openTab("[{\"name\":\"圈子\",\"type\":\"metaGroup\"},{\"name\":\"读书会\",\"type\":\"readingParty\"},{\"name\":\"书评\",\"type\":\"41\"}]");
        // The configured titles come first, followed by the four default titles of the pager
        // nested inside the 圈子 channel.
        assertEquals(Arrays.asList("圈子", "读书会", "书评", "全部", "书摘", "笔记", "书评"), Host.texts(tab.getView()).subList(0, 7));
        DiscoverChildFragment circle = (DiscoverChildFragment) page(tab, 0);
        PageAdapter nested = (PageAdapter) circle.getTb_vp().getViewPager().getAdapter();
        assertTrue(Host.waitFor(() -> nested.getCurrentFragment() != null));
        // The nested pager's current fragment is its all-notes tab, which shows a full first page
        // of 20.
        waitRows(nested.getCurrentFragment(), 20);
        click(circle.getTb_vp(), "书摘");
        // Type 11 has fewer than 20 notes, so one page shows all of them.
        assertTrue(Host.waitFor(() -> rows(nested.getCurrentFragment()) == notes(11).size()));
        click(tab.getView(), "读书会");
        assertTrue(page(tab, 1).getPresenter() instanceof ReaderClubPresenter);
        click(tab.getView(), "书评");
        waitRows(page(tab, 2), notes(41).size());
    }

    @Test
    public void hostUpdateReloadsTheListsOrRebuildsChangedTabsAndOpensRelease() throws Exception {
        openTab("[{\"name\":\"书摘\",\"type\":\"11\"},{\"name\":\"书评\",\"type\":\"41\"}]");
        // The seed has 9 excerpts and 8 reviews; both fit in one page.
        BaseFragment<?> excerpts = page(tab, 0), reviews = page(tab, 1);
        waitRows(excerpts, 9);
        waitRows(reviews, 8);
        assertEquals("meta_group", tab.getPresenter().getMainTabTag());
        addNote(11, "新书摘");
        addNote(41, "新书评");
        // update(null) reloads the current tab's list (excerpts, now 10 rows) but leaves reviews
        // at 8 until their tab is selected and onStart runs.
        tab.getPresenter().update(null);
        waitRows(excerpts, 10);
        assertEquals("新书摘", content(excerpts, 0));
        assertEquals(8, rows(reviews));
        click(tab.getView(), "书评");
        tab.onStart();
        waitRows(reviews, 9);
        assertEquals("新书评", content(reviews, 0));

        // A changed channel config followed by update rebuilds the tabs: one 笔记 channel of type 31
        // with 8 notes.
        UserDataManager.getInstance().getCurrentTenant().setMetaGroupJson(JSON.parseArray("[{\"name\":\"笔记\",\"type\":\"31\"}]", ChannelPage.class));
        tab.getPresenter().update(null);
        assertEquals(1, tab.getChannelSize());
        // The rebuilt channel's fragment client appears only later, so the test waits for it
        // before reading its page.
        assertTrue(Host.waitFor(() -> tab.getChannel(0).mFragmentClient != null));
        waitRows(page(tab, 0), 8);
        assertEquals("笔记", Host.texts(tab.getView()).get(0));

        // gotoRelease pushes the release page; 777 is the last request code HostActivity recorded.
        tab.getPresenter().gotoRelease();
        assertTrue(activity.getTopPage() instanceof ReleaseClubFragment);
        assertEquals(777, lastRequestCode());
    }

    @Test
    public void onResumeRefreshesOnlyInIReaderAndRefreshFragmentsReloadsEveryList() throws Exception {
        // With the update interval at 0 minutes, onResume below is held back only by the
        // host.iReader property, which is set later.
        System.setProperty("host.pageUpdateMinutes", "0");
        openTab("[{\"name\":\"书摘\",\"type\":\"11\"},{\"name\":\"书评\",\"type\":\"41\"}]");
        BaseFragment<?> excerpts = page(tab, 0), reviews = page(tab, 1);
        waitRows(excerpts, 9);
        waitRows(reviews, 8);
        addNote(11, "新书摘");
        tab.getPresenter().onResume();
        // Without that property, onResume leaves the list at 9. The waitFor result of false means
        // the count never changed while it polled.
        assertFalse(Host.waitFor(() -> rows(excerpts) != 9));
        System.setProperty("host.iReader", "true");
        tab.getPresenter().onResume();
        waitRows(excerpts, 10);
        addNote(11, "又一条书摘");
        addNote(41, "新书评");
        // refreshFragments reloads both pages, not only the current one, with the newest note on
        // top.
        tab.refreshFragments();
        waitRows(excerpts, 11);
        waitRows(reviews, 9);
        assertEquals(Arrays.asList("又一条书摘", "新书摘"), Arrays.asList(content(excerpts, 0), content(excerpts, 1)));
    }

    @Test
    public void feedPagesToTheEndAndStopsAfterAShortPage() throws Exception {
        openTab(null);
        BaseFragment<?> feed = page(tab, 0);
        waitRows(feed, 20);
        // The first page has 20 rows and the second brings the remaining 5 of 25. Five is less
        // than the page size, so the feed treats the list as ended.
        scrollDown(feed);
        waitRows(feed, 25);
        assertEquals(notes(0).get(24).getString("content"), content(feed, 24));
        // Sixteen more notes are added, yet scrolling down afterwards must still leave 25 rows,
        // because the feed requests no further page after a short one.
        for (int i = 0; i < 16; i++) {
            addNote(31, "第" + i + "条");
        }
        scrollDown(feed);
        assertFalse(Host.waitFor(() -> rows(feed) != 25));
    }

    @Test
    public void emptyListShowsNoDataAndNetworkErrorReloads() throws Exception {
        // Type 99 has no notes, so the page shows its empty text.
        openTab("[{\"name\":\"其他\",\"type\":\"99\"}]");
        BaseFragment<?> other = page(tab, 0);
        assertTrue(Host.waitFor(() -> Host.texts(other.getView()).contains("暂无数据")));

        // With the server stopped, a freshly opened tab shows the network error in its first feed.
        Host.server.stop();
        openTab(null);
        BaseFragment<?> feed = page(tab, 0);
        assertTrue(Host.waitFor(() -> Host.texts(feed.getView()).contains("网络错误")));
        // Host.serve brings the seed server back. Clicking the empty view retries: the loading
        // text shows at once, then 20 rows, and the empty view is gone.
        Host.serve("stubs/server-data.json");
        feed.findViewById(R.id.dy_empty_view).performClick();
        assertTrue(Host.texts(feed.getView()).contains("加载中..."));
        waitRows(feed, 20);
        assertEquals(View.GONE, feed.findViewById(R.id.dy_empty_view).getVisibility());
    }

    @Test
    public void pullToRefreshPutsOnlyTheNewerNotesOnTop() throws Exception {
        openTab(null);
        BaseFragment<?> feed = page(tab, 0);
        waitRows(feed, 20);
        String first = content(feed, 0);
        scrollDown(feed);
        waitRows(feed, 25);
        // With 25 rows loaded, a pull adds only the one newer note on top (26) rather than
        // reloading the first page; a second pull adds one more (27).
        addNote(11, "甲");
        pull(feed);
        waitRows(feed, 26);
        addNote(31, "乙");
        pull(feed);
        waitRows(feed, 27);
        assertEquals(Arrays.asList("乙", "甲", first), Arrays.asList(content(feed, 0), content(feed, 1), content(feed, 2)));
        // Every note on the server is already shown, so a further scroll must add no duplicates.
        scrollDown(feed);
        assertFalse(Host.waitFor(() -> rows(feed) != 27));
    }

    @Test
    public void likeAndUnlikeChangeIconAndCountAfterTheServer() throws Exception {
        openTab(null);
        BaseFragment<?> feed = page(tab, 0);
        waitRows(feed, 20);
        // The first note starts liked with 3 likes. One click unlikes it, giving 2 on both the row
        // and the server, and a second click brings it back to 3 and liked.
        row(feed, 0).findViewById(R.id.bt_content3).performClick();
        assertTrue(Host.waitFor(() -> "2".equals(text(feed, 0, R.id.bt_txt3))));
        assertEquals(activity.getString(R.string.icon_no_like), text(feed, 0, R.id.bt_img3));
        assertFalse(notes(0).get(0).getBooleanValue("like"));
        assertEquals(2, notes(0).get(0).getIntValue("likesCount"));
        row(feed, 0).findViewById(R.id.bt_content3).performClick();
        assertTrue(Host.waitFor(() -> "3".equals(text(feed, 0, R.id.bt_txt3))));
        assertEquals(activity.getString(R.string.icon_like), text(feed, 0, R.id.bt_img3));
        assertTrue(notes(0).get(0).getBooleanValue("like"));
    }

    @Test
    public void unlikeNeverTakesTheCountBelowZero() throws Exception {
        // Copies the seed with the note at index 24 set to 0 likes and serves the copy. That note
        // shows first, in row 0, as a liked note.
        JSONObject data = JSON.parseObject(Files.readString(Path.of("stubs/server-data.json")));
        data.getJSONArray("notes").getJSONObject(24).put("likesCount", 0);
        Path file = Files.createTempFile("server-data", ".json");
        Files.writeString(file, data.toJSONString());
        Host.serve(file.toString());
        openTab(null);
        BaseFragment<?> feed = page(tab, 0);
        waitRows(feed, 20);
        // A zero count shows the word 点赞 instead of a number.
        assertEquals("点赞", text(feed, 0, R.id.bt_txt3));
        row(feed, 0).findViewById(R.id.bt_content3).performClick();
        // After unliking, the icon turns off but the text stays 点赞, so the count did not drop
        // below 0.
        assertTrue(Host.waitFor(() -> activity.getString(R.string.icon_no_like).equals(text(feed, 0, R.id.bt_img3))));
        assertEquals("点赞", text(feed, 0, R.id.bt_txt3));
    }

    @Test
    public void deleteRemovesTheOwnNoteOnTheServerAndExactlyItsRow() throws Exception {
        openTab(null);
        BaseFragment<?> feed = page(tab, 0);
        waitRows(feed, 20);
        List<JSONObject> before = notes(0);
        // Note 3 was written by user 10001, so its row shows the delete control; row 2, by another
        // author, has the control hidden.
        assertEquals(10001, before.get(3).getJSONObject("author").getLongValue("id"));
        assertEquals(View.GONE, row(feed, 2).findViewById(R.id.bt_txt4).getVisibility());
        row(feed, 3).findViewById(R.id.bt_txt4).performClick();
        // Exactly one row disappears. Rows 2 and 3 now show the former notes 2 and 4, and the
        // server has lost only that noteId.
        waitRows(feed, 19);
        assertEquals(Arrays.asList(before.get(2).getString("content"), before.get(4).getString("content")),
                Arrays.asList(content(feed, 2), content(feed, 3)));
        assertEquals(before.size() - 1, notes(0).size());
        assertFalse(notes(0).stream().anyMatch(n -> n.getLongValue("noteId") == before.get(3).getLongValue("noteId")));
    }

    @Test
    public void shareOpensTheHostShareDialog() throws Exception {
        openTab(null);
        BaseFragment<?> feed = page(tab, 0);
        waitRows(feed, 20);
        // bt_content1 opens ShareOrMoreDialog; its first text contains the note's book name.
        row(feed, 0).findViewById(R.id.bt_content1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareOrMoreDialog && dialog.isShowing());
        List<String> shown = Host.texts(dialog.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.get(0).contains(notes(0).get(0).getString("bookName")));
        assertTrue(shown.containsAll(Arrays.asList("分享1", "分享2", "取消")));
    }

    @Test
    public void commentDetailResultUpdatesTheCountsOrRemovesTheRow() throws Exception {
        openTab(null);
        BaseFragment<?> feed = page(tab, 0);
        waitRows(feed, 20);
        // Opening a row pushes CommentDetailPage with request code 888.
        row(feed, 0).performClick();
        BaseFragment<?> detail = activity.getTopPage();
        assertTrue(detail instanceof CommentDetailPage);
        assertEquals(888, lastRequestCode());
        assertTrue(Host.waitFor(() -> String.join("\n", Host.texts(detail.getView())).contains(notes(0).get(0).getString("content"))));
        ((EditText) find(detail.getView(), EditText.class)).setText("好句子");
        click(detail.getView(), "发表");
        assertTrue(Host.waitFor(() -> Host.texts(detail.getView()).toString().contains("好句子")));
        click(detail.getView(), "取消赞");
        assertTrue(Host.waitFor(() -> Host.texts(detail.getView()).contains("赞")));
        // Back on the tab, the detail page's result updates the row: one posted comment and one
        // removed like give a comment count of 3 and a like count of 2.
        activity.onBackPressed();
        assertEquals(tab, activity.getTopPage());
        assertEquals(Arrays.asList("3", "2"), Arrays.asList(text(feed, 0, R.id.bt_txt2), text(feed, 0, R.id.bt_txt3)));

        // Row 3 is the user's own note. Deleting it from its detail page returns to the tab and
        // removes exactly that row, so the old row 4 moves up and the server keeps 24 of 25 notes.
        String next = content(feed, 4);
        row(feed, 3).performClick();
        BaseFragment<?> own = activity.getTopPage();
        assertTrue(Host.waitFor(() -> Host.texts(own.getView()).contains("删除")));
        click(own.getView(), "删除");
        assertTrue(Host.waitFor(() -> activity.getTopPage() == tab));
        waitRows(feed, 19);
        assertEquals(next, content(feed, 3));
        assertEquals(24, notes(0).size());
    }

    @Test
    public void withoutTheCommentPermissionRowAndLikeDoNothing() throws Exception {
        // Denies the comment function, so tapping a row opens nothing and the like button only
        // shows a toast.
        System.setProperty("host.deniedFunctions", "meta_home/comment");
        openTab(null);
        BaseFragment<?> feed = page(tab, 0);
        waitRows(feed, 20);
        row(feed, 0).performClick();
        assertEquals(tab, activity.getTopPage());
        row(feed, 0).findViewById(R.id.bt_content3).performClick();
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals("暂无权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownReviewedNotesPageListsLikesAndDeletes() throws Exception {
        DynamicFragment own = new DynamicFragment();
        // Type 1 makes the fragment list the user's own reviewed notes from user/review/books;
        // every row there shows the delete control.
        own.setArguments(Host.bundle("type=1"));
        activity.show(own, -1);
        List<JSONObject> mine = call("user/review/books", "{\"current\":1,\"size\":20}").getJSONObject("data").getJSONArray("records").toJavaList(JSONObject.class);
        waitRows(own, mine.size());
        for (int r = 0; r < mine.size(); r++) {
            assertTrue(Host.texts(row(own, r)).containsAll(rowTexts(mine.get(r))));
            assertEquals(View.VISIBLE, row(own, r).findViewById(R.id.bt_txt4).getVisibility());
        }
        // The first own note is not liked yet, so one click raises its count by 1.
        String likes = String.valueOf(mine.get(0).getIntValue("likesCount") + 1);
        row(own, 0).findViewById(R.id.bt_content3).performClick();
        assertTrue(Host.waitFor(() -> likes.equals(text(own, 0, R.id.bt_txt3))));
        // Deleting row 1 moves the former row 2 up, and the server total drops by one.
        row(own, 1).findViewById(R.id.bt_txt4).performClick();
        waitRows(own, mine.size() - 1);
        assertEquals(mine.get(2).getString("content"), content(own, 1));
        assertEquals(mine.size() - 1, call("user/review/books", "{\"current\":1,\"size\":20}").getJSONObject("data").getIntValue("total"));
    }

    @Test
    public void ownNotesStayWhenALaterPageFails() throws Exception {
        // Seventeen more own excerpts give more than 20 own notes, so the first page is full and
        // scrolling asks for a second page.
        for (int i = 0; i < 17; i++) {
            addNote(11, "第" + i + "条");
        }
        DynamicFragment own = new DynamicFragment();
        own.setArguments(Host.bundle("type=1"));
        activity.show(own, -1);
        waitRows(own, 20);
        // The second page fails because the server is stopped. The 20 rows stay, and the empty or
        // error view is not shown.
        Host.server.stop();
        scrollDown(own);
        assertFalse(Host.waitFor(() -> own.findViewById(R.id.dy_empty_view).getVisibility() == View.VISIBLE));
        assertEquals(20, rows(own));
    }

    @Test
    public void reviewsPageShowsItsTitleBarWithAWorkingBackArrow() throws Exception {
        openTab(null);
        DynamicFragment reviews = new DynamicFragment();
        // Type 3 with channel 41 shows the reviews list with its own title bar; the arrow returns
        // to the tab underneath.
        reviews.setArguments(Host.bundle("type=3,channel=41"));
        activity.show(reviews, -1);
        waitRows(reviews, notes(41).size());
        assertEquals(View.VISIBLE, reviews.findViewById(R.id.title_bar).getVisibility());
        click(reviews.getView(), "\u2190");
        assertEquals(tab, activity.getTopPage());
    }

    // ---------------------------------------------------------------- helpers

    private void openTab(String config) throws InterruptedException {
        // A null config leaves the tenant without channels, which gives the default tabs. Waiting
        // for channel 0's fragment client lets callers use page(tab, 0) straight away.
        UserDataManager.getInstance().getCurrentTenant().setMetaGroupJson(config == null ? null : JSON.parseArray(config, ChannelPage.class));
        tab = GroupPlugin.createMainTab(new Bundle());
        activity.show(tab, -1);
        assertTrue(Host.waitFor(() -> tab.getChannel(0).mFragmentClient != null));
    }

    private static BaseFragment<?> page(DiscoverFragment tab, int i) throws InterruptedException {
        // The channel's fragment client may not exist yet, so the helper waits for it before
        // asking for the fragment.
        assertTrue(Host.waitFor(() -> tab.getChannel(i).mFragmentClient != null));
        return tab.getChannel(i).mFragmentClient.getFragment();
    }

    private int lastRequestCode() throws ReflectiveOperationException {
        // Reads the private requestCodes list of HostActivity by reflection and returns its last
        // element. An empty list makes get throw.
        Field field = HostActivity.class.getDeclaredField("requestCodes");
        field.setAccessible(true);
        List<?> codes = (List<?>) field.get(activity);
        return (Integer) codes.get(codes.size() - 1);
    }

    private static RecyclerView list(BaseFragment<?> feed) {
        return (RecyclerView) feed.findViewById(R.id.dy_recyclerview);
    }

    private static int rows(BaseFragment<?> feed) {
        return list(feed).getAdapter().getItemCount();
    }

    private static void waitRows(BaseFragment<?> feed, int count) throws InterruptedException {
        assertTrue(Host.waitFor(() -> rows(feed) == count));
    }

    private static View row(BaseFragment<?> feed, int i) throws InterruptedException {
        RecyclerView list = list(feed);
        // A RecyclerView has holders only for laid-out positions, so position i is scrolled into
        // view and the helper waits for its holder. An index past the adapter fails the wait.
        list.scrollToPosition(i);
        assertTrue(Host.waitFor(() -> list.findViewHolderForAdapterPosition(i) != null));
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(BaseFragment<?> feed, int i, int id) {
        // Wraps the checked InterruptedException so this can be called inside waitFor lambdas, as
        // the like tests do.
        try {
            return ((TextView) row(feed, i).findViewById(id)).getText().toString();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String content(BaseFragment<?> feed, int i) {
        return text(feed, i, R.id.tv_txt_content);
    }

    private static void scrollDown(BaseFragment<?> feed) throws InterruptedException {
        // Waits for a bound first row, then scrolls a million pixels, more than any feed here
        // holds, to reach the end.
        row(feed, 0);
        list(feed).scrollBy(0, 1_000_000);
    }

    /** A finger dragging the list down from its top and letting go. */
    private static void pull(BaseFragment<?> feed) throws InterruptedException {
        // Binds row 0 first so the list is at its top. Five events follow at x 200, 16 ms apart:
        // down at y 100, moves to 150, 300 and 500, and up at 500, a 400-pixel drag.
        row(feed, 0);
        View layout = feed.findViewById(R.id.dy_refresh_layout);
        float[] ys = {100, 150, 300, 500, 500};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(0, i * 16L, actions[i], 200, ys[i], 0);
            layout.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The texts a feed row shows for a note of the server. */
    private static List<String> rowTexts(JSONObject note) {
        // Expected texts, in no particular order. The three counts fall back to their words when
        // zero, through count.
        List<String> texts = new ArrayList<>(Arrays.asList(note.getJSONObject("author").getString("nickName"), note.getString("time"),
                note.getString("content"), note.getString("bookName"), note.getString("bookAuthors"),
                count(note, "shareCount", "分享"), count(note, "commentsCount", "评论"), count(note, "likesCount", "点赞")));
        int recommend = note.getIntValue("recommend");
        // recommend values 1 to 3 map onto the three labels in order; 0 adds nothing.
        if (recommend > 0) {
            texts.add(new String[]{"推荐", "一般", "不行"}[recommend - 1]);
        }
        if (!note.getString("chapterContent").isEmpty()) {
            texts.add(note.getString("chapterContent"));
        }
        return texts;
    }

    private static String count(JSONObject note, String key, String word) {
        // For example, likesCount 0 gives 点赞 and likesCount 3 gives "3".
        return note.getIntValue(key) == 0 ? word : String.valueOf(note.getIntValue(key));
    }

    private static void click(View root, String text) {
        View view = find(root, null, text);
        // Fails with "no " plus the text when no shown TextView has exactly that text.
        assertTrue("no " + text, view != null);
        view.performClick();
    }

    private static View find(View root, Class<?> type) {
        return find(root, type, null);
    }

    private static View find(View view, Class<?> type, String text) {
        // A hidden view and its whole subtree are skipped.
        if (!view.isShown()) {
            return null;
        }
        // With a type, the first instance of it wins; without one, the first TextView whose text
        // equals text exactly wins.
        if (type != null ? type.isInstance(view) : view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The notes of a feed type as the server lists them now, newest first. */
    private static List<JSONObject> notes(int type) {
        // Size 100 fetches the whole list in one page, so rows beyond the feed's first page can be
        // compared too.
        return call("user/discover", "{\"current\":1,\"size\":100,\"model\":{\"type\":" + type + "}}")
                .getJSONObject("data").getJSONArray("records").toJavaList(JSONObject.class);
    }

    private static void addNote(int type, String content) {
        // content is spliced into the JSON unescaped, so it must contain no quote or backslash;
        // every note goes to book 101.
        call("books/note/add", "{\"type\":" + type + ",\"content\":\"" + content + "\",\"bookId\":\"101\"}");
    }

    private static JSONObject call(String path, String json) {
        try {
            // Posts to the current Host.server on localhost, so it follows a server that has been
            // replaced.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Host.server.port() + "/api/front/" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
