// Stand-in for the host app's ExtImgUtil (the host app is absent).
package com.selmero.reader.util;

import android.app.Activity;
import android.content.Intent;

/** Opens the system image picker; the pick comes back to the caller under request code 1002. */
public class ExtImgUtil {
    public static final int REQUEST_PICK = 1002;

    private final Activity activity;
    private int openType;
    private boolean single = true;

    public ExtImgUtil(Activity activity) {
        this.activity = activity;
    }

    public ExtImgUtil setOpenType(int openType) {
        this.openType = openType;
        return this;
    }

    public ExtImgUtil setSingle(boolean single) {
        this.single = single;
        return this;
    }

    public int getOpenType() {
        return openType;
    }

    public void start() {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !single);
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    /** True if the result was consumed here; picks are left to the caller. */
    public boolean result(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void permissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
