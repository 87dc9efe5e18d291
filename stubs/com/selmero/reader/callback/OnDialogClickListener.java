// Stand-in for the host app's OnDialogClickListener (the host app is absent).
package com.selmero.reader.callback;

import android.view.View;

import com.selmero.reader.ui.dialog.BaseDialog;

public interface OnDialogClickListener {

    void onClick(BaseDialog dialog, int position, View view);
}
