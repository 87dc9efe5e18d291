/*
 * Opens the topic category page and the topic details page on a host without any server data. It
 * checks the starting state each page's own code sets: the loading text, the visible list, the
 * title bar at zero alpha, the visible cover and an empty pager adapter.
 */
package com.selmero.reader.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.selmero.reader.group.topic.TopicClassifyFragment;
import com.selmero.reader.group.topic.TopicDetailsFragment;
import com.selmero.reader.host.Host;
import com.selmero.reader.host.HostActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The topic pages as the host creates them: their layouts and the states their code sets. */
@RunWith(RobolectricTestRunner.class)
public class TopicPagesTest {

    @After
    public void tearDown() {
        Host.server.stop();
    }

    @Test
    public void topicPagesOpenWithTheirLayoutsAndStates() throws Exception {
        HostActivity activity = Host.start();
        TopicClassifyFragment classify = new TopicClassifyFragment();
        activity.show(classify, -1);
        // Before any data arrives, the only text on the category page is the loading message.
        assertEquals(List.of("加载中..."), Host.texts(classify.getView()));
        assertTrue(classify.getView().findViewById(R.id.recyclerViewOne).isShown());

        TopicDetailsFragment details = new TopicDetailsFragment();
        activity.show(details, -1);
        assertEquals(List.of("+", "分享"), Host.texts(details.getView()).subList(1, 3));
        // The details title starts fully transparent, with a delta of 0 for an exact match.
        assertEquals(0f, details.getTitleBar().getTitleView().getAlpha(), 0f);
        assertEquals(View.VISIBLE, details.getHeadRoot().findViewById(R.id.topicCover).getVisibility());
        // No tab pages exist until topic data loads, so the pager's adapter count is 0.
        assertEquals(0, details.getViewPager().getAdapter().getCount());
    }
}
