// Stand-in for the host app's OnItemClickListener (the host app is absent).
package com.selmero.reader.callback;

import android.view.View;

public interface OnItemClickListener<T> {

    void onItemClick(View view, int type, T data);
}
