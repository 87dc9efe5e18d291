/*
 * One string resource id, re-exported under its own name.
 */
package group1;

import com.selmero.reader.group.R;

public final class Strings {
    public static final int icon_setting = R.string.icon_setting;
}
