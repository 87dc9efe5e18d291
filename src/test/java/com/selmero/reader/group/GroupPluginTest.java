/*
 * Checks the group plugin's entry points: the main discover tab and its channel tabs, moving the
 * pager by router path, and the pages each plugin route opens. The tenant's meta-group setting is
 * cleared before the host starts, so each test decides for itself whether a channel config exists.
 * Routes are built from the plugin URL prefix plus a page name, and each is opened on the same
 * host one after another. The newest page on top is checked after each open.
 */
package com.selmero.reader.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.group.fragment.DiscoverFragment;
import com.selmero.reader.group.identity.IdentityFragment;
import com.selmero.reader.group.readingClub.ReleaseClubFragment;
import com.selmero.reader.group.readingClub.create.CreateReadingClubFragment;
import com.selmero.reader.group.readingClub.details.ReadingClubDetailsFragment;
import com.selmero.reader.host.Host;
import com.selmero.reader.host.HostActivity;
import com.selmero.reader.model.bean.ChannelPage;
import com.selmero.reader.router.Router;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GroupPluginTest {
    private HostActivity activity;

    @Before
    public void setUp() throws Exception {
        // Cleared before Host.start, so the tab is built without any channel list left over from
        // another test.
        UserDataManager.getInstance().getCurrentTenant().setMetaGroupJson(null);
        activity = Host.start();
    }

    @After
    public void tearDown() {
        Host.server.stop();
    }

    @Test
    public void mainTabWithoutTenantConfigShowsTheFourFeedTabs() {
        // With no tenant config the tab falls back to four feed channels, and their titles are the
        // first four texts shown.
        DiscoverFragment tab = GroupPlugin.createMainTab(new Bundle());
        activity.show(tab, -1);
        assertEquals(Arrays.asList("全部", "书摘", "笔记", "书评"), Host.texts(tab.getView()).subList(0, 4));
        assertEquals(4, tab.getChannelSize());
    }

    @Test
    public void routerPathMovesThePagerToTheReadingClubTab() {
        // Two channels are set: "metaGroup" at index 0 and "readingParty" at index 1. The path
        // suffix "readingParty" should therefore select pager position 1.
        UserDataManager.getInstance().getCurrentTenant().setMetaGroupJson(JSON.parseArray(
                "[{\"name\":\"圈子\",\"type\":\"metaGroup\"},{\"name\":\"读书会\",\"type\":\"readingParty\"}]", ChannelPage.class));
        DiscoverFragment tab = GroupPlugin.createMainTab(new Bundle());
        activity.show(tab, -1);
        assertEquals(0, tab.getPagerPosition());
        // routerPath returns true when it handles the path. The position is read again afterwards
        // to confirm the pager moved.
        assertTrue(tab.routerPath("meta_group/readingParty"));
        assertEquals(1, tab.getPagerPosition());
    }

    @Test
    public void pluginRoutesOpenTheirPages() {
        // All four routes share this prefix, and the page name after the slash picks the fragment.
        String prefix = Router.makePluginUrl("meta_group") + "/";
        Bundle details = new Bundle();
        details.putLong("id", 2001);
        // The details page is given a club id of 2001. The other routes get an empty Bundle.
        Router.startActivityOrFragmentForResult(activity, prefix + "ReadingClubDetailsFragment", details, 555);
        assertTrue(activity.getTopPage() instanceof ReadingClubDetailsFragment);
        Router.startActivityOrFragmentForResult(activity, prefix + "CreateReadingClubFragment", new Bundle(), 555);
        assertTrue(activity.getTopPage() instanceof CreateReadingClubFragment);
        Router.startActivityOrFragmentForResult(activity, prefix + "IdentityFragment", new Bundle(), 666);
        assertTrue(activity.getTopPage() instanceof IdentityFragment);
        Router.startActivityOrFragmentForResult(activity, prefix + "ReleaseClubFragment", new Bundle(), 777);
        assertTrue(activity.getTopPage() instanceof ReleaseClubFragment);
        // A page name the plugin does not handle gives null from createFragment, not a page.
        assertEquals(null, GroupPlugin.createFragment(prefix + "SearchFragment"));
    }
}
