// Stand-in for the host app's BookListInfo (the host app is absent).
package com.selmero.reader.model.bean;

import java.io.Serializable;

public class BookListInfo implements Serializable {
    private long id;
    private AuthorUser author;
    private BookDetailsTwo book;
    private String content;
    private String chapterContent;
    private String images;
    private String time;
    private String clientTime;
    private int commentCount;
    private int likesCount;
    private boolean like;
    private boolean master;
    private VideoInfo video;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public AuthorUser getAuthor() {
        return author;
    }

    public void setAuthor(AuthorUser author) {
        this.author = author;
    }

    public BookDetailsTwo getBook() {
        return book;
    }

    public void setBook(BookDetailsTwo book) {
        this.book = book;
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

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getClientTime() {
        return clientTime;
    }

    public void setClientTime(String clientTime) {
        this.clientTime = clientTime;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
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

    public boolean isMaster() {
        return master;
    }

    public void setMaster(boolean master) {
        this.master = master;
    }

    public VideoInfo getVideo() {
        return video;
    }

    public void setVideo(VideoInfo video) {
        this.video = video;
    }
}
