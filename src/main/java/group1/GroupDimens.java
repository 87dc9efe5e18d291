/*
 * Two dimension resource ids; this itemSpacing is not the same resource as Dimens.itemSpacing.
 */
package group1;

import com.selmero.reader.group.R;

public final class GroupDimens {
    public static final int itemSpacing = R.dimen.dp_8;
    public static final int edgeSpacing = R.dimen.dp_15;
}
