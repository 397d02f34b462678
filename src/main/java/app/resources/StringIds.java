/*
 * Holds 29 int constants that the class labels string ids, ascending from 2131755021 to
 * 2131755175. They are compiled into callers as constants, so callers read the fields directly and
 * must be rebuilt to see a changed value. These are the highest values among the three id classes
 * in this package.
 */
package app.resources;

/**
* String ids
*/
public final class StringIds {
	/**
	 * The first 27 ids, through abc_toolbar_collapse_description, form the unbroken run 2131755021
	 * to 2131755047.
	 */
	public final static int abc_action_bar_home_description = 2131755021;
	public final static int abc_action_bar_up_description = 2131755022;
	public final static int abc_action_menu_overflow_description = 2131755023;
	public final static int abc_action_mode_done = 2131755024;
	public final static int abc_activity_chooser_view_see_all = 2131755025;
	public final static int abc_activitychooserview_choose_application = 2131755026;
	public final static int abc_capital_off = 2131755027;
	public final static int abc_capital_on = 2131755028;
	public final static int abc_menu_alt_shortcut_label = 2131755029;
	public final static int abc_menu_ctrl_shortcut_label = 2131755030;
	public final static int abc_menu_delete_shortcut_label = 2131755031;
	public final static int abc_menu_enter_shortcut_label = 2131755032;
	public final static int abc_menu_function_shortcut_label = 2131755033;
	public final static int abc_menu_meta_shortcut_label = 2131755034;
	public final static int abc_menu_shift_shortcut_label = 2131755035;
	public final static int abc_menu_space_shortcut_label = 2131755036;
	public final static int abc_menu_sym_shortcut_label = 2131755037;
	public final static int abc_prepend_shortcut_label = 2131755038;
	public final static int abc_search_hint = 2131755039;
	public final static int abc_searchview_description_clear = 2131755040;
	public final static int abc_searchview_description_query = 2131755041;
	public final static int abc_searchview_description_search = 2131755042;
	public final static int abc_searchview_description_submit = 2131755043;
	public final static int abc_searchview_description_voice = 2131755044;
	public final static int abc_shareactionprovider_share_with = 2131755045;
	public final static int abc_shareactionprovider_share_with_application = 2131755046;
	public final static int abc_toolbar_collapse_description = 2131755047;
	/**
	 * After that run the ids jump to 2131755173 and then 2131755175, skipping 2131755174.
	 */
	public final static int search_menu_title = 2131755173;
	/**
	 * 2131755175 is the largest value here and is still 15728472 below Integer.MAX_VALUE.
	 */
	public final static int status_bar_notification_info_overflow = 2131755175;
}
