/*
 * Aliases the plugin's color resource ids under these names; pagerBackground and p50 resolve to
 * the same color.
 */
package group1;

import com.selmero.reader.group.R;

public final class Colors {
    public static final int p800 = R.color.text_one2_level_color;
    public static final int p200 = R.color.bg_color;
    public static final int p700 = R.color.text_two_level_color;
    public static final int p50 = R.color.app_theme_color;
    public static final int pagerBackground = R.color.app_theme_color;
    public static final int tabBackground = R.color.title_bar_bg_color;
}
