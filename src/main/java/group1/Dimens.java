/*
 * Maps names to the plugin's dimension resource ids; values are ids, not pixel sizes, and must be
 * resolved before use.
 */
package group1;

import com.selmero.reader.group.R;

public final class Dimens {
    public static final int menu_ab_corner = R.dimen.dp_20;
    public static final int item_Grid_SpacHori = R.dimen.dp_8;
    public static final int dialog_top_offset = R.dimen.dp_150;
    public static final int menu_item_padding = R.dimen.dp_16;
    public static final int itemSpacing = R.dimen.dp_12;
}
