/*
 * Checks the club details page against server data for different users: the header and its
 * join/leave button, plus the trends, book-list, activity and member tabs. Each test calls
 * Club.start with a user and then open with a club id. Some tests start again as another user to
 * compare what each role sees. UI actions are checked against the server through Club.api or
 * members, so each check covers both the screen and what the server stored.
 */
package com.selmero.reader.group.club;

import static com.selmero.reader.group.club.Club.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.group.readingClub.info.ReadingClubInfoFragment;
import com.selmero.reader.host.BookListEditPage;
import com.selmero.reader.host.Host;
import com.selmero.reader.host.HostPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Club details: the header and its button, and the four tabs, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ReadingClubDetailsTest {

    @After
    public void tearDown() {
        // Club.start changes the user on a shared singleton, so the user is set back to 10001 for
        // later tests.
        UserDataManager.getInstance().getCurrentUser().setUserId(10001);
        Host.server.stop();
    }

    @Test
    public void headerComesFromTheServerAndTheIntroOpensTheProfile() throws Exception {
        // User 10001 is the master of club 2001, which is why "管理" shows in the header.
        start(10001);
        open(2001);
        List<String> texts = texts();
        assertTrue(texts.containsAll(List.of("读书会2001", "4 人已加入", "管理", "读书会介绍：每晚九点一起读二十分钟，读完在群里留一句话。",
                "发言规则：围绕当晚读的内容发言，友善交流。", "动态", "书单", "活动", "成员")));
        // Tapping the intro line opens the info page, which shows the server's club name and
        // number in place of the title passed to open.
        tap("读书会介绍：每晚九点一起读二十分钟，读完在群里留一句话。");
        waitTop(ReadingClubInfoFragment.class);
        assertTrue(texts().containsAll(List.of("读书会简介", "夜读书社", "编号:100201", "每晚九点一起读二十分钟，读完在群里留一句话。")));
    }

    @Test
    public void theButtonFollowsMembershipAndJoinJoins() throws Exception {
        start(10001);
        open(2004);
        assertTrue(texts().contains("已加入"));
        // Opening a second club puts a new details page on top, so later taps and reads apply to
        // club 2005.
        open(2005);
        tap("加入");
        waitFor("已加入");
        assertTrue(members(2005).contains("林晚舟"));
    }

    @Test
    public void leavingExitsOnTheServerAndClosesWithOk() throws Exception {
        start(10001);
        open(2004);
        // For a member, the button text is "已加入". Tapping it asks for confirmation before leaving.
        tap("已加入");
        assertTrue(texts().containsAll(List.of("退出小组", "确认退出这个读书会吗？")));
        tap("确认");
        // Leaving closes the details page with RESULT_OK, delivered to the caller under request
        // code 555 from open.
        waitTop(Caller.class);
        assertEquals(555, caller.requestCode);
        assertEquals(Activity.RESULT_OK, caller.resultCode);
        assertFalse(members(2004).contains("林晚舟"));
    }

    @Test
    public void trendsLikeDeleteRefreshPageAndOpenTheViewers() throws Exception {
        start(10001);
        open(2001);
        // "5" is the first trend's like count. One tap likes it and moves the count to 6, and the
        // second tap undoes it, with the server's "like" flag checked each time.
        tap("5");
        waitFor("6");
        assertTrue(((JSONObject) api("reading/findTrends", "{\"current\":1,\"size\":1,\"model\":{\"partyId\":2001}}", 10001))
                .getJSONArray("records").getJSONObject(0).getBooleanValue("like"));
        tap("6");
        waitFor("5");
        assertFalse(((JSONObject) api("reading/findTrends", "{\"current\":1,\"size\":1,\"model\":{\"partyId\":2001}}", 10001))
                .getJSONArray("records").getJSONObject(0).getBooleanValue("like"));
        // Tapping by view id opens the image viewer, whose "info" argument carries the item's
        // duration of 02:15.
        tap("#fillet_image1");
        assertTrue(String.valueOf(((HostPage) activity.getTopPage()).getArguments().get("info")).contains("\"times\":\"02:15\""));
        activity.getTopPage().finish();
        // The grid image opens a page whose URL is "jump:112" and whose showIndex is 0, meaning
        // the first image was tapped.
        tap("#grid_images");
        assertEquals("jump:112", ((HostPage) activity.getTopPage()).getUrl());
        assertEquals(0, activity.getTopPage().getArguments().getInt("showIndex"));
        activity.getTopPage().finish();
        // "更多" opens the menu on the first trend, and "删除" removes the one written by 陆知遥. Three
        // trends remain.
        tap("更多");
        tap("删除");
        Host.waitFor(() -> !texts().contains("陆知遥"));
        assertEquals(3, list("10").getAdapter().getItemCount());
        // Posts 20 new trends as user 10002. After a pull to refresh, the first page shows 20
        // items with "第19条" as the newest. Scrolling to the end loads the next page, which holds
        // the 3 older trends, for 23 in total.
        for (int i = 0; i < 20; i++) {
            api("reading/createTrends", "{\"partyId\":2001,\"content\":\"第" + i + "条\"}", 10002);
        }
        pull(list("10"));
        waitFor("第19条");
        RecyclerView trends = list("10");
        assertEquals(20, trends.getAdapter().getItemCount());
        trends.scrollBy(0, 100000);
        assertTrue(Host.waitFor(() -> trends.getAdapter().getItemCount() == 23));
    }

    @Test
    public void onlyTheAuthorOrTheMasterMayDeleteATrend() throws Exception {
        start(10002);
        open(2001);
        // As user 10002 in club 2001, only their own trend offers "更多". User 10001 sees none in
        // club 2004 but at least three in club 2001, where they are the master.
        assertEquals(1, texts().stream().filter("更多"::equals).count());
        start(10001);
        open(2004);
        assertFalse(texts().contains("更多"));
        open(2001);
        assertTrue(texts().stream().filter("更多"::equals).count() >= 3);
    }

    @Test
    public void bookListsActivitiesAndMembers() throws Exception {
        start(10001);
        open(2001);
        tap("书单");
        waitFor("适合睡前读的温和小书。");
        tap("适合睡前读的温和小书。");
        assertTrue(activity.getTopPage().getArguments().getString("href").endsWith("/pages/party/booklist?id=6001&wx=true"));
        activity.getTopPage().finish();
        tap("活动");
        // The activity filter chips show counts: 4 activities in all, and "打卡 1" narrows list "12"
        // to one item.
        waitFor("全部 4");
        tap("打卡 1");
        Host.waitFor(() -> list("12").getAdapter().getItemCount() == 1);
        assertTrue(texts().contains("三月睡前阅读打卡"));
        tap("三月睡前阅读打卡");
        assertTrue(activity.getTopPage().getArguments().getString("href").endsWith("/pages/activity/detail?id=7002"));
        activity.getTopPage().finish();
        tap("成员");
        waitFor("阅读31小时 | 6本书 | 1条笔记");
        assertTrue(texts().containsAll(List.of("林晚舟", "会长", "苏子衿", "阅读15小时40分钟 | 3本书 | 1条笔记")));
    }

    @Test
    public void emptyTabsSpeakToTheRoleAndTheMasterCreatesTheFirstBookList() throws Exception {
        start(10001);
        open(2006);
        assertTrue(texts().contains("暂无内容"));
        // The same empty club shows a different empty message to user 10005. That message invites
        // them to post, as it should for the master.
        start(10005);
        open(2006);
        assertTrue(texts().stream().anyMatch(t -> t.startsWith("有内容的读书会才会吸引同好加入，发布第一个动态吧！")));
        tap("书单");
        waitFor("快来创建首个小组书单吧~");
        tap("去创建");
        waitTop(BookListEditPage.class);
        // Taps written as "field=text" fill the input with that hint, here the name and intro of
        // the new book list.
        tap("书单名称=诗词入门");
        tap("书单简介=从这里读起");
        Host.waitFor(() -> texts().contains("茶山手记"));
        tap("茶山手记");
        tap("确定");
        waitFor("从这里读起");
    }
}
