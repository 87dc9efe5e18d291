package com.selmero.reader.group.model;

import java.util.List;

/**
 * The user's own clubs for the strip at the top of the club page, with whether a new club may
 * be created and the banner shown when there is none.
 */
public class UserReaderClubModelInfo {
    /**
     * myParty is null until set, and allowCreate is false until set.
     */
    private List<MyReaderClubs> myParty;
    private boolean allowCreate;
    private String defaultBanner;

    public List<MyReaderClubs> getMyParty() {
        return myParty;
    }

    public void setMyParty(List<MyReaderClubs> myParty) {
        this.myParty = myParty;
    }

    public boolean isAllowCreate() {
        return allowCreate;
    }

    public void setAllowCreate(boolean allowCreate) {
        this.allowCreate = allowCreate;
    }

    public String getDefaultBanner() {
        return defaultBanner;
    }

    public void setDefaultBanner(String defaultBanner) {
        this.defaultBanner = defaultBanner;
    }

    /**
     * Adds nothing to ReaderClubItemBean. It only names the element type of myParty.
     */
    public static class MyReaderClubs extends ReaderClubItemBean {
    }
}
