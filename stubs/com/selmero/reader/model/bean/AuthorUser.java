// Stand-in for the host app's AuthorUser (the host app is absent).
package com.selmero.reader.model.bean;

import java.io.Serializable;

public class AuthorUser implements Serializable {
    private long userId;
    private String avatar;
    private String nickName;
    private String createdTime;
    private String readerMinStr;
    private int bookNumber;
    private int notesNumber;
    private boolean master;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getReaderMinStr() {
        return readerMinStr;
    }

    public void setReaderMinStr(String readerMinStr) {
        this.readerMinStr = readerMinStr;
    }

    public int getBookNumber() {
        return bookNumber;
    }

    public void setBookNumber(int bookNumber) {
        this.bookNumber = bookNumber;
    }

    public int getNotesNumber() {
        return notesNumber;
    }

    public void setNotesNumber(int notesNumber) {
        this.notesNumber = notesNumber;
    }

    public boolean isMaster() {
        return master;
    }

    public void setMaster(boolean master) {
        this.master = master;
    }
}
