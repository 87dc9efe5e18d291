/*
 * Covers posting a trend and the club master's manage pages: editing the profile, removing
 * members, managing book lists and dismissing the club. Every test starts as user 10001, the
 * master of club 2001. Results are checked on screen and again through the server with Club.api.
 * firstTrend and bookLists read the server's newest trend and its book-list names in server order.
 */
package com.selmero.reader.group.club;

import static com.selmero.reader.group.club.Club.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.group.GroupPlugin;
import com.selmero.reader.group.dynamic.presenter.ReadingClubPresenter;
import com.selmero.reader.group.fragment.DiscoverFragment;
import com.selmero.reader.group.readingClub.ReleaseClubFragment;
import com.selmero.reader.group.readingClub.create.CreateReadingClubFragment;
import com.selmero.reader.group.readingClub.details.ReadingClubDetailsFragment;
import com.selmero.reader.group.readingClub.mangaer.ManagerReadingClubFragment;
import com.selmero.reader.host.BookListEditPage;
import com.selmero.reader.host.BookPickerPage;
import com.selmero.reader.host.Host;
import com.selmero.reader.ui.fragment.common.CommonListFragment;
import com.selmero.reader.ui.widget.BookListItem1View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Posting a trend and managing a club (members, book lists, editing the profile, dismissing) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ReleaseAndManageTest {

    @After
    public void tearDown() {
        // Club.start changes the user on a shared singleton, so the user is set back to 10001 for
        // later tests.
        UserDataManager.getInstance().getCurrentUser().setUserId(10001);
        Host.server.stop();
    }

    /**
     * Page 1 with size 1 returns only the newest trend of club 2001, read as user 10001.
     */
    private static JSONObject firstTrend() throws Exception {
        return ((JSONObject) api("reading/findTrends", "{\"current\":1,\"size\":1,\"model\":{\"partyId\":2001}}", 10001)).getJSONArray("records").getJSONObject(0);
    }

    private static String bookLists() throws Exception {
        return ((JSONObject) api("reading/findBookList", "{\"current\":1,\"size\":50,\"model\":{\"partyId\":2001}}", 10001))
                .getJSONArray("records").stream().map(b -> ((JSONObject) b).getString("name")).toList().toString();
    }

    @Test
    public void postingChecksTextAndBookThenCreatesTheTrend() throws Exception {
        start(10001);
        open(2001);
        tap("写");
        waitTop(ReleaseClubFragment.class);
        // Opened from club details, the posting page has no bottom padding and no "可见范围"
        // (visibility) row. The discover route does have that row.
        assertEquals(0, activity.getTopPage().getView().getPaddingBottom());
        assertFalse(texts().contains("可见范围"));
        tap("发布");
        // The checks run in order: first empty text gets "输入文本", then text with no book gets
        // "未选择书籍!". Each failing publish leaves the page open.
        assertEquals("输入文本", ShadowToast.getTextOfLatestToast());
        tap("说说你的读书感想…=今晚读完第三章");
        // The counter shows the character count out of 500, and "今晚读完第三章" has 7 characters.
        assertTrue(texts().contains("7/500"));
        tap("发布");
        assertEquals("未选择书籍!", ShadowToast.getTextOfLatestToast());
        tap("添加图书");
        waitTop(BookPickerPage.class);
        waitFor("茶山手记");
        tap("茶山手记");
        tap("确定");
        // Once a book is picked, the "添加图书" entry is no longer shown.
        assertFalse(texts().contains("添加图书"));
        tap("发布");
        waitTop(ReadingClubDetailsFragment.class);
        waitFor("今晚读完第三章");
        // A successful post returns to the details page with a toast. The server's newest trend
        // then has the text and book that were entered.
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals("今晚读完第三章", firstTrend().getString("content"));
        assertEquals("茶山手记", firstTrend().getJSONObject("book").getString("bookName"));
    }

    @Test
    public void discoverOpensTheReleaseRouteWithTheVisibilityChoice() throws Exception {
        start(10001);
        DiscoverFragment tab = GroupPlugin.createMainTab(new Bundle());
        activity.show(tab, -1);
        // Reached through the discover tab's presenter, the same page shows the visibility row.
        // Choosing "私密" shows it next to the category and topic rows.
        tab.getPresenter().gotoRelease();
        waitTop(ReleaseClubFragment.class);
        tap("可见范围");
        tap("私密");
        assertTrue(texts().containsAll(List.of("分类", "话题", "私密")));
    }

    @Test
    public void editProfileRefusesNoChangeAndSavesAChange() throws Exception {
        start(10001);
        open(2001);
        tap("管理");
        waitTop(ManagerReadingClubFragment.class);
        assertTrue(texts().containsAll(List.of("夜读书社", "编号:100201")));
        tap("编辑资料");
        waitTop(CreateReadingClubFragment.class);
        waitFor("夜读书社");
        // Submitting an unchanged profile is refused with "请修改后再提交". After the name is changed,
        // the submit returns to the manage page and the server holds the new name.
        tap("提交");
        assertEquals("请修改后再提交", ShadowToast.getTextOfLatestToast());
        tap("请输入读书会名称=夜读书社·春");
        tap("提交");
        waitTop(ManagerReadingClubFragment.class);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("夜读书社·春", ((JSONObject) api("reading/partyInfo", "{\"id\":2001}", 10001)).getString("name"));
    }

    @Test
    public void editingAfterTheClubInfoFailedStillSaves() throws Exception {
        start(10001);
        open(2001);
        tap("管理");
        waitTop(ManagerReadingClubFragment.class);
        // With the server stopped, the club info load on the edit page fails. The server restarts
        // from the stub data before submitting, so the fields are filled by hand and the save
        // still succeeds.
        Host.server.stop();
        tap("编辑资料");
        waitFor("网络错误");
        Host.serve("stubs/server-data.json");
        tap("请输入读书会名称=夜读书社·夏");
        tap("介绍一下你的读书会=每晚读一章");
        tap("写下成员发言需要遵守的规则=友善发言");
        tap("提交");
        waitTop(ManagerReadingClubFragment.class);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memberManagementRemovesAMemberButNotTheMaster() throws Exception {
        start(10001);
        open(2001);
        tap("管理");
        tap("成员管理");
        waitFor("2024-02-12加入");
        // Four members but only three "移除" buttons, because the master cannot be removed. Tapping
        // the first one removes 苏子衿.
        assertEquals(3, texts().stream().filter("移除"::equals).count());
        tap("移除");
        Host.waitFor(() -> texts().contains("沈听雨") && !texts().contains("苏子衿"));
        assertEquals("[林晚舟, 沈听雨, 陆知遥]", members(2001));
    }

    @Test
    public void bookListManagementPinsDeletesEditsAndCreates() throws Exception {
        start(10001);
        open(2001);
        tap("管理");
        tap("书单管理");
        waitFor("适合睡前读的温和小书。");
        // The first book list's pin control is hidden, so it is clicked directly, since tap finds
        // only shown views.
        View firstPin = ((BookListItem1View) ((CommonListFragment) activity.getTopPage()).getSuperRecycleView().getChildAt(0)).getEditView(0);
        assertFalse(firstPin.isShown());
        firstPin.performClick();
        tap("置顶");
        // Pinning the second book list moves its intro up to index 2 of the texts, and the server
        // order becomes the pinned list first.
        Host.waitFor(() -> texts().indexOf("下雨天就该读点安静的。") == 2);
        assertEquals("[雨天书单, 夜读入门五本, 给新成员的推荐]", bookLists());
        // Deletes the list now on top (雨天书单). "编辑" then renames 夜读入门五本, and "写" creates 周末书单,
        // which the server adds at the end.
        tap("删除");
        Host.waitFor(() -> texts().contains("适合睡前读的温和小书。") && !texts().contains("下雨天就该读点安静的。"));
        tap("编辑");
        waitTop(BookListEditPage.class);
        waitFor("夜读入门五本");
        tap("书单名称=睡前五本");
        tap("确定");
        waitTop(CommonListFragment.class);
        tap("写");
        waitTop(BookListEditPage.class);
        tap("书单名称=周末书单");
        Host.waitFor(() -> texts().contains("北窗夜读"));
        tap("北窗夜读");
        tap("确定");
        waitTop(CommonListFragment.class);
        assertEquals("[睡前五本, 给新成员的推荐, 周末书单]", bookLists());
    }

    @Test
    public void dismissingClosesThePagesBackToARefreshedList() throws Exception {
        start(10001);
        // A list page is built by hand with a ReadingClubPresenter, so that dismissing has a club
        // list to return to and refresh.
        CommonListFragment mine = new CommonListFragment();
        mine.setPresenter(new ReadingClubPresenter(mine, 1));
        mine.setArguments(new Bundle());
        activity.show(mine, -1);
        waitFor("夜读书社");
        tap("夜读书社");
        waitTop(ReadingClubDetailsFragment.class);
        waitFor("管理");
        tap("管理");
        tap("解散读书会");
        waitTop(CommonListFragment.class);
        waitFor("暂无数据");
        // Once dismissed, the club is gone from the server, and partyInfo returns null data.
        assertEquals(null, api("reading/partyInfo", "{\"id\":2001}", 10001));
    }
}
