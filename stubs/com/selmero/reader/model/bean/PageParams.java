// Stand-in for the host app's PageParams (the host app is absent).
package com.selmero.reader.model.bean;

public class PageParams<T> {
    private int current;
    private long size;
    private T model;

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public T getModel() {
        return model;
    }

    public void setModel(T model) {
        this.model = model;
    }
}
