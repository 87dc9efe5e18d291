// Stand-in for the host app's BookDetailsTwo (the host app is absent).
package com.selmero.reader.model.bean;

import java.io.Serializable;

public class BookDetailsTwo implements Serializable {
    private String bookName;
    private String bookAuthors;
    private String bookCoverUrl;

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

    public String getBookCoverUrl() {
        return bookCoverUrl;
    }

    public void setBookCoverUrl(String bookCoverUrl) {
        this.bookCoverUrl = bookCoverUrl;
    }
}
