/*
 * Aliases the plugin's bottom dialog background drawable id under another name.
 */
package group1;

import com.selmero.reader.group.R;

public final class Drawables {
    public static final int bg_dialog_nightmode_shape = R.drawable.dialog_bottom_bg;
}
