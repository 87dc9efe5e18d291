// Stand-in for the host app's DefaultThemeColorUtil (the host app is absent).
package com.selmero.reader.util;

import android.content.res.Resources;

public class DefaultThemeColorUtil {
    private final Resources resources;

    public DefaultThemeColorUtil(Resources resources) {
        this.resources = resources;
    }

    public Resources getResources() {
        return resources;
    }
}
