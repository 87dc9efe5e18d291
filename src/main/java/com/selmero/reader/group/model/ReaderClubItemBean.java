/*
 * Extends the club info with list-display state: whether this row shows a section title, an unread
 * count, and the latest trends entry shown with it.
 */
package com.selmero.reader.group.model;

import com.selmero.reader.model.bean.BookListInfo;

public class ReaderClubItemBean extends ReaderClubInfo {
    private boolean showTitle;
    /**
     * Defaults to 0 and lastTrends defaults to null until set, so display code must handle an item
     * with no trends.
     */
    private int unread;
    private BookListInfo lastTrends;

    public BookListInfo getLastTrends() {
        return lastTrends;
    }

    public void setLastTrends(BookListInfo lastTrends) {
        this.lastTrends = lastTrends;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
