// Stand-in for the host app's BottomSlidDialog (the host app is absent).
package com.selmero.reader.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/** A full-width dialog at the bottom of the screen whose height comes from dialogHeight(). */
public class BottomSlidDialog extends BaseDialog {

    public BottomSlidDialog(Context context) {
        super(context);
    }

    public int dialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getDialogWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getDialogGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) window.setLayout(getDialogWidth(), dialogHeight());
    }
}
