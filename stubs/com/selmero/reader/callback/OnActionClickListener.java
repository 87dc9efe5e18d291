// Stand-in for the host app's OnActionClickListener (the host app is absent).
package com.selmero.reader.callback;

import android.view.View;

public interface OnActionClickListener {

    void onActionClick(int action, View view, Object data);
}
