// Stand-in for the host app's VideoInfo (the host app is absent).
package com.selmero.reader.model.bean;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class VideoInfo implements Serializable {
    private String cover;
    private boolean horizontal;
    private String times;
    private int viewCount;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public boolean getHorizontal() {
        return horizontal;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    /** What the host's player page shows of it. */
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
