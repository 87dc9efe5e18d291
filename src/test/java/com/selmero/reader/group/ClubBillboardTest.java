/*
 * Robolectric tests that open the billboard page in the host activity against a local server and
 * read the club names on the pager's current page. From those names they check which ranking is
 * shown and in what order, and that coming back from a club's details reloads the shown ranking.
 * Each test starts a fresh host in setUp and stops the server in tearDown. open must run before
 * pager, page or clubs, since those read the billboard's view.
 */
package com.selmero.reader.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.selmero.reader.group.readingClub.ReadingClubBillboardFragment;
import com.selmero.reader.group.readingClub.details.ReadingClubDetailsFragment;
import com.selmero.reader.host.Host;
import com.selmero.reader.host.HostActivity;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.adapter.PageAdapter;
import com.selmero.reader.ui.tb_pager.TbViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** 读书会榜 (ReadingClubBillboardFragment) as the host opens it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ClubBillboardTest {
    private HostActivity activity;
    private ReadingClubBillboardFragment billboard;

    @Before
    public void setUp() throws Exception {
        activity = Host.start();
    }

    @After
    public void tearDown() {
        Host.server.stop();
    }

    /**
     * index picks the starting pager tab; open blocks until the current page lists at least one
     * sample club, so callers can read the list straight away.
     */
    private void open(int index) throws InterruptedException {
        billboard = new ReadingClubBillboardFragment();
        billboard.setArguments(Host.bundle("index=" + index));
        activity.show(billboard, -1);
        Host.waitFor(() -> !clubs().isEmpty());
    }

    private ViewPager pager() {
        return ((TbViewPager) billboard.getView().findViewById(R.id.tb_vp)).getViewPager();
    }

    private View page() {
        BaseFragment<?> page = ((PageAdapter) pager().getAdapter()).getCurrentFragment();
        // Null until the adapter has made the current page's fragment, which clubs turns into an
        // empty list.
        return page == null ? null : page.getView();
    }

    /** The clubs listed on the shown page, in order. */
    private List<String> clubs() {
        return ClubSteps.sampleClubs(page());
    }

    @Test
    public void opensOnTheIndexedRankingWithOnePageRankedPerChannel() throws Exception {
        open(1);
        // Entries 1 to 4 are the title and the three channel tabs in presenter order; the page's
        // first text is left out.
        assertEquals(List.of("读书会榜", "热门榜", "活跃榜", "新晋榜"), Host.texts(billboard.getView()).subList(1, 5));
        assertEquals(1, pager().getCurrentItem());
        assertEquals(List.of("夜读书社", "科幻漫游者", "散文慢读会", "青杉书院读书角", "云水共读"), clubs());
        pager().setCurrentItem(2);
        // Each ranking orders the same five sample clubs differently, so the list itself shows
        // which page is current.
        assertTrue(Host.waitFor(() -> clubs().equals(List.of("云水共读", "青杉书院读书角", "科幻漫游者", "夜读书社", "散文慢读会"))));
        pager().setCurrentItem(0);
        assertTrue(Host.waitFor(() -> clubs().equals(List.of("夜读书社", "青杉书院读书角", "科幻漫游者", "散文慢读会", "云水共读"))));
    }

    @Test
    public void aClubsResultReloadsTheShownRanking() throws Exception {
        open(0);
        Host.click(page(), "青杉书院读书角");
        assertTrue(activity.getTopPage() instanceof ReadingClubDetailsFragment);
        View details = activity.getTopPage().getView();
        Host.waitFor(() -> Host.texts(details).contains("已加入"));
        Host.click(details, "已加入");
        Host.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        Host.waitFor(() -> activity.getTopPage() == billboard);
        assertTrue(Host.waitFor(() -> Host.texts(page()).contains("3人加入")));
    }
}
