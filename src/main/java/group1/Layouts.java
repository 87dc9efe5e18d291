/*
 * Layout resource ids under alias names; each points at one layout file of the plugin.
 */
package group1;

import com.selmero.reader.group.R;

public final class Layouts {
    public static final int dialog_setdialog = R.layout.dialog_config_menu_layout;
    public static final int readingClubBillboard = R.layout.fragment_reading_club_billboard_layout;
    public static final int readingClubSearch = R.layout.fragment_reading_club_search_layout;
}
