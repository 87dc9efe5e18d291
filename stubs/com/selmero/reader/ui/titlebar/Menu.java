// Stand-in for the host app's title bar Menu (the host app is absent).
package com.selmero.reader.ui.titlebar;

import android.view.View;

/** One entry of a TitleBar's menu area; the bar shows the view it returns. */
public abstract class Menu<V extends View> {

    public Menu() {
    }

    public abstract V getMenuView();
}
