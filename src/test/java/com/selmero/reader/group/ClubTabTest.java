/*
 * Robolectric tests that run the reading-club tab in a HostActivity against a local GroupServer
 * whose seed data ClubSteps can edit before start. Each test opens the tab, clicks views, and
 * asserts on the ordered texts the view tree shows. The flows covered are the joined-club card,
 * the discover list's error, refresh and paging, the details page, joining with a password or a
 * reason, and the my-clubs pager. The helpers row, input, detailsOf and pageList find views by
 * walking the hierarchy. Host.server is static state shared by all tests, and tearDown stops
 * whichever server a test last assigned to it.
 */
package com.selmero.reader.group;

import static com.selmero.reader.host.Host.click;
import static com.selmero.reader.group.ClubSteps.dialog;
import static com.selmero.reader.host.Host.find;
import static com.selmero.reader.group.ClubSteps.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.group.fragment.DiscoverFragment;
import com.selmero.reader.group.readingClub.details.ReadingClubDetailsFragment;
import com.selmero.reader.group.ui.ItemReadingClubView;
import com.selmero.reader.host.Host;
import com.selmero.reader.host.HostActivity;
import com.selmero.reader.host.HostPage;
import com.selmero.reader.server.GroupServer;
import com.selmero.reader.ui.fragment.common.CommonVpFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The reading-club tab: my clubs, discover clubs, opening and joining clubs, 我的读书会, the host card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class ClubTabTest {
    /**
     * Set at the start of each test from ClubSteps.start; detailsOf reads its top page.
     */
    private HostActivity activity;

    @After
    public void tearDown() {
        // Host.server is static, so this stops whichever server the test last assigned there,
        // including the one the error test starts mid-test.
        Host.server.stop();
    }

    /** The discover row of the club called name. */
    private static ItemReadingClubView row(View root, String name) {
        // Depth-first search. A node matches only if it is an ItemReadingClubView whose name text
        // equals name exactly. Otherwise the children of a ViewGroup are searched in order and the
        // first match wins, so with duplicate names the earliest in layout order is returned.
        // Returns null when nothing matches, and callers dereference the result directly.
        if (root instanceof ItemReadingClubView && name.equals(((ItemReadingClubView) root).mTvName.getText().toString())) {
            return (ItemReadingClubView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ItemReadingClubView row = row(((ViewGroup) root).getChildAt(i), name);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    private static EditText input() {
        // Called again at every step rather than cached, so each use takes the first EditText of
        // whatever dialog() returns at that moment; the host-card test needs this when a reason
        // prompt follows the password prompt.
        return ClubSteps.first(dialog(), EditText.class);
    }

    /** Whether the page of club id opens (and has loaded, so that it may be left). */
    private boolean detailsOf(long id) throws InterruptedException {
        // All three conditions are checked together on each poll. A details page for another club,
        // or one whose member-count text ending in 人已加入 has not appeared yet, keeps it waiting.
        return Host.waitFor(() -> activity.getTopPage() instanceof ReadingClubDetailsFragment
                && activity.getTopPage().getArguments().getLong("id") == id
                && Host.texts(activity.getTopPage().getView()).stream().anyMatch(text -> text.endsWith("人已加入")));
    }

    @Test
    public void tabShowsMyClubsCreateCellAndDiscoverList() throws Exception {
        // null keeps the seed data as it is; other tests pass a consumer that edits the JSON
        // first.
        activity = ClubSteps.start(null);
        DiscoverFragment tab = ClubSteps.openTab(activity, "发现读书会");
        List<String> texts = Host.texts(tab.getView());
        // Index 0 is skipped. Entries 1 to 17 cover the joined-club card (each joined club
        // followed by its badge count), the create cell, the section header, and the first
        // discover row with its button, member count and a trend preview.
        assertEquals(Arrays.asList("我加入的", "更多", ">", "青杉书院读书角", "1", "夜读书社", "1", "新建读书会", "发现读书会",
                "加入", "散文慢读会", "2人加入", "温书白", "2024-04-04", "《灯下》读了三遍，每次都停在同一句话上。", "晚灯集", "宋知白"),
                texts.subList(1, 18));
        // The next discover row is 夜读书社, which the user already belongs to, so its button reads
        // 已加入 instead of 加入.
        assertEquals(Arrays.asList("1", "已加入", "夜读书社", "4人加入"), texts.subList(18, 22));
        assertTrue(texts.containsAll(Arrays.asList("科幻漫游者", "云水共读")));
        // A club in the seed that must not appear anywhere on the tab.
        assertFalse(texts.contains("古典诗词小组"));
        // Exactly one header in the whole tree.
        assertEquals(1, Collections.frequency(texts, "发现读书会"));
    }

    @Test
    public void discoverListReloadsAfterAnErrorPullsToRefreshAndPages() throws Exception {
        // Adds 20 clubs with ids starting at 2101 (the last, 2120, is awaited below), so the
        // discover list spans more than one page.
        activity = ClubSteps.start(data -> ClubSteps.addClubs(data, 2101, 20));
        // The port is saved before stopping so the replacement server binds to the same port.
        // Because the tab opens while nothing listens, the error text it waits for appears.
        int port = Host.server.port();
        Host.server.stop();
        DiscoverFragment tab = ClubSteps.openTab(activity, "网络错误");
        // Assigned to Host.server so tearDown stops this replacement too.
        Host.server = GroupServer.start(port, ClubSteps.dataFile);
        click(tab.getView(), "网络错误");
        assertTrue(Host.waitFor(() -> Host.texts(tab.getView()).contains("散文慢读会")));
        // The retry from the error text brings in the discover rows but not the joined-club card;
        // only the pull below brings the card in.
        assertFalse(Host.texts(tab.getView()).contains("我加入的"));

        ClubSteps.pull(tab.getView().findViewById(R.id.dy_refresh_layout));
        assertTrue(Host.waitFor(() -> Host.texts(tab.getView()).contains("我加入的")));
        RecyclerView list = tab.getView().findViewById(R.id.dy_recyclerview);
        // 21 adapter items after the refresh. The first scroll far past the end grows this to 26,
        // and the second reaches club 2120.
        assertEquals(21, list.getAdapter().getItemCount());

        list.scrollBy(0, 100000);
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == 26));
        list.scrollBy(0, 100000);
        assertTrue(Host.waitFor(() -> find(tab.getView(), "共读2120") != null));
        assertFalse(Host.texts(tab.getView()).contains("发现读书会"));
        // The result of the wait is not asserted; it only gives the list time to rebind its top
        // before counting.
        list.scrollToPosition(0);
        Host.waitFor(() -> find(tab.getView(), "我加入的") != null);
        // After paging, the create cell still appears exactly once.
        assertEquals(1, Collections.frequency(Host.texts(tab.getView()), "新建读书会"));
    }

    @Test
    public void withoutClubsTheCardShowsTheDefaultBannerWhichStartsCreating() throws Exception {
        // Drops every member entry with userId 10001, leaving that user in no club. The card then
        // has no 更多 link and shows the default banner.
        activity = ClubSteps.start(data -> data.getJSONArray("members").removeIf(m -> ((JSONObject) m).getLongValue("userId") == 10001));
        DiscoverFragment tab = ClubSteps.openTab(activity, "发现读书会");
        assertFalse(Host.texts(tab.getView()).contains("更多"));
        View banner = tab.getView().findViewById(R.id.iv_default);
        assertTrue(banner.isShown());
        banner.performClick();
        // Tapping the banner leads to a dialog containing 实名认证.
        assertTrue(Host.waitFor(() -> Host.texts(dialog()).contains("实名认证")));
    }

    @Test
    public void aJoinedCellOrAListRowOpensTheClubAndTheTabRefreshesOnReturn() throws Exception {
        activity = ClubSteps.start(null);
        DiscoverFragment tab = ClubSteps.openTab(activity, "发现读书会");
        // Club 2001 is opened from the joined card here, and later from a discover row.
        click(tab.getView(), "夜读书社");
        assertTrue(detailsOf(2001));
        activity.onBackPressed();
        // the club page has marked its trends read; the refreshed card shows no badge for it
        assertTrue(Host.waitFor(() -> Host.texts(tab.getView()).subList(4, 8).equals(Arrays.asList("青杉书院读书角", "1", "夜读书社", "新建读书会"))));

        // Clicking the row itself, not its button, opens club 2002 without joining it.
        row(tab.getView(), "科幻漫游者").performClick();
        assertTrue(detailsOf(2002));
    }

    @Test
    public void joiningAnOpenClubShowsItJoined() throws Exception {
        activity = ClubSteps.start(null);
        DiscoverFragment tab = ClubSteps.openTab(activity, "发现读书会");
        // The open club is joined straight from its button: a toast, then its details page.
        row(tab.getView(), "云水共读").mBtAdd.performClick();
        assertTrue(toasted("您已成功加入此读书会！"));
        assertTrue(detailsOf(2005));
        activity.onBackPressed();
        // After returning, the row's button reads 已加入 and its count has gone from 2 to 3.
        assertTrue(Host.waitFor(() -> Host.texts(row(tab.getView(), "云水共读").mContentRoot).containsAll(Arrays.asList("已加入", "3人加入"))));
        // The newly joined club now leads the card, ahead of the two clubs joined in the seed.
        assertEquals(Arrays.asList("云水共读", "青杉书院读书角", "1", "夜读书社", "1", "新建读书会", "发现读书会"),
                Host.texts(tab.getView()).subList(4, 11));
    }

    @Test
    public void joiningAsksForThePasswordOrTheReasonTheServerWants() throws Exception {
        activity = ClubSteps.start(null);
        DiscoverFragment tab = ClubSteps.openTab(activity, "发现读书会");
        // This club has a password. The dialog asks for a numeric code, the wrong code 1357 is
        // refused with a toast, and no details page opens.
        row(tab.getView(), "科幻漫游者").mBtAdd.performClick();
        assertEquals("请输入口令", input().getHint().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER, input().getInputType());
        input().setText("1357");
        click(dialog(), "确定");
        assertTrue(toasted("口令错误"));
        assertFalse(activity.getTopPage() instanceof ReadingClubDetailsFragment);

        row(tab.getView(), "科幻漫游者").mBtAdd.performClick();
        // A fresh dialog with the right code 2468 admits the user to club 2002.
        input().setText("2468");
        click(dialog(), "确定");
        assertTrue(detailsOf(2002));
        activity.onBackPressed();

        // This club wants a reason instead. An empty reason is refused with a toast before any
        // join happens.
        row(tab.getView(), "散文慢读会").mBtAdd.performClick();
        assertEquals("请输入加入理由", input().getHint().toString());
        click(dialog(), "确定");
        assertTrue(toasted("请填写申请理由"));
        row(tab.getView(), "散文慢读会").mBtAdd.performClick();
        input().setText("想和大家一起慢读");
        click(dialog(), "确定");
        assertTrue(detailsOf(2003));
        // Asks the server directly for the user's clubs, to confirm that both joins reached it and
        // not only the UI.
        String mine = ClubSteps.api("/api/front/reading/allParty", "{\"current\":1,\"size\":10}").toJSONString();
        assertTrue(mine.contains("科幻漫游者") && mine.contains("散文慢读会"));
    }

    /**
     * The 640dp height overrides the class's 3000dp for this test only, so the lists below are
     * taller than the screen and scrolling decides what loads.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void moreOpensMyClubsWithAllAndManagedTabs() throws Exception {
        // Ten more clubs, 2101 to 2110, all joined by user 10001. With the two seed memberships
        // that makes 12 clubs, which matches the 12 items reached after paging.
        activity = ClubSteps.start(data -> {
            ClubSteps.addClubs(data, 2101, 10);
            ClubSteps.join(data, 10001, 2101, 2102, 2103, 2104, 2105, 2106, 2107, 2108, 2109, 2110);
        });
        DiscoverFragment tab = ClubSteps.openTab(activity, "发现读书会");
        // The card is everything before the discover header. Its tail is clubs 2110 down to 2104,
        // newest id first, followed by the create cell.
        List<String> card = Host.texts(tab.getView()).subList(0, Host.texts(tab.getView()).indexOf("发现读书会"));
        assertEquals(Arrays.asList("共读2110", "共读2109", "共读2108", "共读2107", "共读2106", "共读2105", "共读2104", "新建读书会"),
                card.subList(card.size() - 8, card.size()));
        click(tab.getView(), "更多");
        assertTrue(activity.getTopPage() instanceof CommonVpFragment);
        CommonVpFragment mine = (CommonVpFragment) activity.getTopPage();
        assertTrue(Host.waitFor(() -> Host.texts(mine.getView()).contains("共读2110")));
        assertEquals(Arrays.asList("←", "我的读书会", "全部", "管理"), Host.texts(mine.getView()).subList(0, 4));
        RecyclerView all = pageList(mine, 0);
        // The first page of the 全部 tab holds 10 clubs; scrolling loads the remaining 2, for 12.
        assertEquals(10, all.getAdapter().getItemCount());
        // Rows in this list offer no join button.
        assertFalse(Host.texts(all).contains("加入"));
        all.scrollBy(0, 100000);
        assertTrue(Host.waitFor(() -> all.getAdapter().getItemCount() == 12));
        // Joins club 2005 through the API, bypassing the UI, so only a refresh can show it.
        ClubSteps.api("/api/front/reading/joinParty", "{\"partyId\":2005}");
        all.scrollToPosition(0);
        assertTrue(Host.waitFor(() -> !all.canScrollVertically(-1)));
        // The list's parent receives the drag; afterwards 云水共读 must be the first text in the list.
        ClubSteps.pull((View) all.getParent());
        assertTrue(Host.waitFor(() -> Host.texts(all).indexOf("云水共读") == 0));

        // Switches to the 管理 tab on the view pager itself. It lists one club, 2001, whose row
        // opens that club's page.
        mine.getTbViewPager().getViewPager().setCurrentItem(1);
        RecyclerView managed = pageList(mine, 1);
        assertTrue(Host.waitFor(() -> managed.getAdapter().getItemCount() == 1));
        managed.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(detailsOf(2001));
    }

    @Test
    public void aHostCardAsksForThePasswordAndThenTheReason() throws Exception {
        // Sets excuse on the second club in the seed (index 1), so the server wants a reason as
        // well as the password.
        activity = ClubSteps.start(data -> data.getJSONArray("clubs").getJSONObject(1).put("excuse", true));
        // A bare host page that holds a standalone card outside the tab.
        HostPage page = HostPage.create("host:card", null);
        activity.show(page, -1);
        ItemReadingClubView card = new ItemReadingClubView(activity);
        // The card data sets both havePassword and excuse. After the right code, the next prompt
        // is the reason prompt.
        card.setData("{\"id\":2002,\"name\":\"科幻漫游者\",\"havePassword\":true,\"excuse\":true}");
        ((ViewGroup) page.getView()).addView(card);
        card.mBtAdd.performClick();
        input().setText("2468");
        click(dialog(), "确定");
        assertEquals("请输入加入理由", input().getHint().toString());
        input().setText("想读科幻");
        click(dialog(), "确定");
        assertTrue(detailsOf(2002));
    }

    /**
     * Page n is recognised by its left edge, n times the pager width, so the search does not
     * depend on the order of the children. For example, with a pager 720 pixels wide, page 1 is
     * the child whose getLeft() is 720. Throws AssertionError when no child sits at that position.
     */
    private static RecyclerView pageList(CommonVpFragment pager, int page) {
        ViewGroup pages = pager.getTbViewPager().getViewPager();
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getLeft() == page * pages.getWidth()) {
                return ClubSteps.first(pages.getChildAt(i), RecyclerView.class);
            }
        }
        throw new AssertionError("no page " + page);
    }

    @Test
    public void hostCardShowsTheClubOpensItAndJoins() throws Exception {
        activity = ClubSteps.start(null);
        HostPage page = HostPage.create("host:card", null);
        activity.show(page, -1);
        ItemReadingClubView card = new ItemReadingClubView(activity);
        // showTitle makes the card show the 发现读书会 title first, as the assertion below expects.
        card.setData("{\"id\":2005,\"name\":\"云水共读\",\"userNumber\":2,\"join\":false,\"showTitle\":true,"
                + "\"intro\":\"云水阅读馆发起的公开共读计划。\"}");
        ((ViewGroup) page.getView()).addView(card);
        assertEquals(Arrays.asList("发现读书会", "加入", "云水共读", "2人加入", "云水阅读馆发起的公开共读计划。"), Host.texts(card));

        // Clicking the card body opens the club without joining; the button below then joins it.
        card.performClick();
        assertTrue(detailsOf(2005));
        activity.onBackPressed();
        card.mBtAdd.performClick();
        assertTrue(toasted("您已成功加入此读书会！"));
        assertTrue(detailsOf(2005));
        // The same card instance now reads 已加入, without setData being called again.
        assertEquals("已加入", card.mBtAdd.getText().toString());
        assertTrue(ClubSteps.api("/api/front/reading/allParty", "{\"current\":1,\"size\":10}").toJSONString().contains("云水共读"));
    }
}
