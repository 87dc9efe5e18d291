/*
 * Checks the club-finding screen as the host opens it: one tab per tag, each tab's club list, the
 * filter dialog and how a failed settings load closes the screen. Each test starts with the screen
 * shown and its first page loaded by setUp. The pager and the current page's fragment are read
 * again on every call, so reads and waits always see the page showing at that moment. The filter
 * helper drives the settings dialog in three steps: open it, tap each choice in order, then
 * confirm.
 */
package com.selmero.reader.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.group.readingClub.FindReadingClubPresenter;
import com.selmero.reader.host.Host;
import com.selmero.reader.host.HostActivity;
import com.selmero.reader.host.HostPage;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.adapter.PageAdapter;
import com.selmero.reader.ui.fragment.common.CommonVpFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** 发现读书会 (FindReadingClubPresenter.newInstance()) as the host opens it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FindReadingClubTest {
    private HostActivity activity;
    private CommonVpFragment screen;

    @Before
    public void setUp() throws Exception {
        // Every test gets a new host and screen, and the first tab's clubs must be loaded before a
        // test reads them.
        activity = Host.start();
        screen = FindReadingClubPresenter.newInstance();
        activity.show(screen, -1);
        Host.waitFor(() -> !clubs().isEmpty());
    }

    @After
    public void tearDown() {
        // The tenant is shared state held by UserDataManager, so its meta-group setting is cleared
        // here to keep it from leaking into the next test.
        UserDataManager.getInstance().getCurrentTenant().setMetaGroupJson(null);
        Host.server.stop();
    }

    private ViewPager pager() {
        return screen.getTbViewPager().getViewPager();
    }

    /** The clubs listed on the shown page, in order. */
    private List<String> clubs() {
        // getCurrentFragment can be null before the pager has set a current page, so a null view
        // is passed on instead of being dereferenced.
        BaseFragment<?> page = ((PageAdapter) pager().getAdapter()).getCurrentFragment();
        return ClubSteps.sampleClubs(page == null ? null : page.getView());
    }

    private void filter(String... choices) throws InterruptedException {
        Host.click(screen.getView(), "设置");
        // The dialog is read once, after "设置" opens it, and every choice and the confirm tap go to
        // that same window.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (String choice : choices) {
            Host.click(dialog, choice);
        }
        Host.click(dialog, "确定");
    }

    @Test
    public void oneTabPerTagListingTheClubsOfThatTag() throws Exception {
        List<String> shown = Host.texts(screen.getView());
        // Index 0 of the screen's texts is skipped. The next nine texts are the title, the seven
        // tag tabs in pager order, and the settings button.
        assertEquals(List.of("发现读书会", "文学", "科幻", "散文", "历史", "诗词", "亲子", "成长", "设置"), shown.subList(1, 10));
        assertEquals(List.of("夜读书社", "散文慢读会", "云水共读"), clubs());
        pager().setCurrentItem(1);
        assertTrue(Host.waitFor(() -> clubs().equals(List.of("科幻漫游者"))));
    }

    @Test
    public void filterDialogShowsTheConfigAndReloadsTheShownTag() throws Exception {
        Host.click(screen.getView(), "设置");
        List<String> dialog = Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(List.of("标签", "文学", "科幻", "散文", "历史", "诗词", "亲子", "成长", "年级", "全平台", "本机构", "排序", "综合", "最热", "最新"),
                dialog.subList(0, 15));
        ShadowDialog.getLatestDialog().dismiss();
        filter("本机构", "最新");
        // A filter with no tag choice keeps the pager on its current tab, which is tab 0 here.
        // That tab reloads with the new scope and sort, so one club drops out and the order
        // changes.
        assertEquals(0, pager().getCurrentItem());
        assertTrue(Host.waitFor(() -> clubs().equals(List.of("散文慢读会", "夜读书社"))));
    }

    @Test
    public void filterDialogSwitchesToTheChosenTagsPageWithTheNewFilter() throws Exception {
        pager().setCurrentItem(1);
        Host.waitFor(() -> clubs().equals(List.of("科幻漫游者")));
        filter("文学", "本机构");
        assertEquals(0, pager().getCurrentItem());
        assertTrue(Host.waitFor(() -> clubs().equals(List.of("夜读书社", "散文慢读会"))));
        filter("散文", "最新");
        // "散文" is the third tag, so choosing it in the dialog moves the pager to index 2.
        assertEquals(2, pager().getCurrentItem());
        assertTrue(Host.waitFor(() -> clubs().equals(List.of("散文慢读会", "夜读书社"))));
    }

    @Test
    public void withoutGradesInTheConfigTheFilterStillSwitchesTheTag() throws Exception {
        // Replaces the host and screen built in setUp with ones whose server config has no
        // "grades" entry. The dialog then has no grade choices, and choosing a tag must still
        // switch pages.
        activity = ClubSteps.start(data -> data.getJSONObject("config").remove("grades"));
        screen = FindReadingClubPresenter.newInstance();
        activity.show(screen, -1);
        Host.waitFor(() -> !clubs().isEmpty());
        filter("科幻");
        assertTrue(Host.waitFor(() -> clubs().equals(List.of("科幻漫游者"))));
    }

    @Test
    public void settingsFailureToastsAndClosesTheScreen() throws Exception {
        // With the server stopped, the new screen's settings request fails. The home page is shown
        // first so the failing screen has a page beneath it to fall back to.
        Host.server.stop();
        activity.show(HostPage.create("home", null), -1);
        CommonVpFragment failing = FindReadingClubPresenter.newInstance();
        activity.show(failing, -1);
        // Success means the failing screen is no longer on top, which shows it closed itself after
        // the error toast.
        assertTrue(Host.waitFor(() -> activity.getTopPage() != failing));
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
    }
}
