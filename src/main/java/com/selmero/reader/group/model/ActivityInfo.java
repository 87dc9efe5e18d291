/*
 * Holds one activity row as plain fields with getters and setters and no logic; whoever fills the
 * object sets the values, and nothing here checks them or keeps them consistent with each other.
 */
package com.selmero.reader.group.model;

/**
 * One club activity row. status is a code: "10" draft, "20" pending review, "30" published,
 * "40" ended, "50" taken down.
 */
public class ActivityInfo {
    private String name;
    /**
     * jumpType is kept as a raw int; nothing in this class gives its values a meaning or ties it
     * to href.
     */
    private int jumpType;
    private String href;
    private String coverImg;
    private String typeStr;
    private String dateStr;
    private String bookTitle;
    private String stateStr;
    /**
     * status stays a String, so compare it with equals against the codes above; a null status
     * matches none of them.
     */
    private String status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getTypeStr() {
        return typeStr;
    }

    public void setTypeStr(String typeStr) {
        this.typeStr = typeStr;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getStateStr() {
        return stateStr;
    }

    public void setStateStr(String stateStr) {
        this.stateStr = stateStr;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
