// Stand-in for the host app's GlideLoadListener (the host app is absent).
package com.selmero.reader.callback;

public interface GlideLoadListener<T> {

    void onResponse(T t, String url, boolean isInCache);

    void onError(Exception e, String url);

    boolean thread();
}
