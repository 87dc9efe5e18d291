// Stand-in for the host app's HistoryInfo (the host app is absent).
package com.selmero.reader.model.bean;

public class HistoryInfo {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
