/*
 * Carries one feed note with its author, quoted chapter and counters, and turns itself into the
 * two fastjson objects the share dialog takes: toDetail for the note and its author, toChapterSign
 * for the quoted passage and book. Both read the current fields at call time and cache nothing, so
 * set the fields before calling them.
 */
package com.selmero.reader.group.model;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.dao.bean.CommentUser;

/**
 * One reading note in the discover feed. recommend: 1 推荐, 2 一般, 3 不行.
 */
public class DynamicInfo {
    /**
     * noteId is the only identifier toDetail puts into its result.
     */
    private long noteId;
    private long syncKey;
    /**
     * author may be null; toDetail then leaves nickName and avatar out instead of failing.
     */
    private CommentUser author;
    /**
     * recommend holds the 1, 2 or 3 code named above; the setter does not check the range.
     */
    private int recommend;
    private String time;
    private String content;
    private String chapterContent;
    private String bookCoverUrl;
    private String bookName;
    private String bookAuthors;
    private int shareCount;
    private int commentsCount;
    private int likesCount;
    /**
     * like and likesCount are separate fields, so code that flips like must change likesCount
     * itself to keep the two in step.
     */
    private boolean like;

    /**
     * The note as the share dialog shows it.
     */
    public JSONObject toDetail() {
        JSONObject detail = new JSONObject();
        // noteId goes into the map as a boxed Long, not as text.
        detail.put("noteId", noteId);
        detail.put("content", content);
        detail.put("time", time);
        // Without this check a note with no author would throw a NullPointerException while the
        // share dialog's data is built.
        if (author != null) {
            detail.put("nickName", author.getNickName());
            detail.put("avatar", author.getAvatar());
        }
        return detail;
    }

    /**
     * The quoted chapter text and its book, for the card inside the share dialog.
     */
    public JSONObject toChapterSign() {
        JSONObject sign = new JSONObject();
        // Unlike toDetail this needs no null guard, since it reads only this object's own String
        // fields.
        sign.put("chapterContent", chapterContent);
        sign.put("bookName", bookName);
        sign.put("bookAuthors", bookAuthors);
        sign.put("bookCoverUrl", bookCoverUrl);
        return sign;
    }

    public long getNoteId() {
        return noteId;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public long getSyncKey() {
        return syncKey;
    }

    public void setSyncKey(long syncKey) {
        this.syncKey = syncKey;
    }

    public CommentUser getAuthor() {
        return author;
    }

    public void setAuthor(CommentUser author) {
        this.author = author;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getChapterContent() {
        return chapterContent;
    }

    public void setChapterContent(String chapterContent) {
        this.chapterContent = chapterContent;
    }

    public String getBookCoverUrl() {
        return bookCoverUrl;
    }

    public void setBookCoverUrl(String bookCoverUrl) {
        this.bookCoverUrl = bookCoverUrl;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookAuthors() {
        return bookAuthors;
    }

    public void setBookAuthors(String bookAuthors) {
        this.bookAuthors = bookAuthors;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }
}
