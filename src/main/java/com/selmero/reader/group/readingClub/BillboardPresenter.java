package com.selmero.reader.group.readingClub;

import com.selmero.reader.model.bean.ChannelPage;
import com.selmero.reader.mvp.FragmentPresenter;
import com.selmero.reader.mvp.FragmentWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 读书会榜单P层: one pager tab per ranking.
 */
public class BillboardPresenter extends FragmentPresenter<ReadingClubBillboardFragment> {
    /**
     * The list order is the pager's tab order.
     */
    private final List<BillboardChannel> channelList = new ArrayList<>();

    public BillboardPresenter(ReadingClubBillboardFragment view) {
        super(view);
        // The id is sent to the page as "rankType", the ranking the server orders the clubs by.
        channelList.add(new BillboardChannel("热门榜", "hot", 0));
        channelList.add(new BillboardChannel("活跃榜", "active", 0));
        channelList.add(new BillboardChannel("新晋榜", "new", 0));
    }

    /**
     * Returns the live list, so callers share it and may change it.
     */
    public List<BillboardChannel> getChannelList() {
        return channelList;
    }

    /**
     * A pager tab; the pager adapter keeps the page's fragment in mFragmentClient.
     */
    public static class BillboardChannel extends ChannelPage {
        public int type;
        private final String id;

        public BillboardChannel(String name, String id, int type) {
            // type is passed as ChannelPage's second value, so all three tabs here carry "0".
            super(name, String.valueOf(type));
            this.id = id;
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public FragmentWrapper getFragmentClient() {
            return mFragmentClient;
        }
    }
}
