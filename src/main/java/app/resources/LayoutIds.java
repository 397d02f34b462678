/*
 * Holds 39 int constants that the class labels layout ids, in strictly ascending order from
 * 2131492864 to 2131492992. That range shares no value with the drawable or string id classes in
 * this package. Callers read the fields directly, and because the fields are compile-time
 * constants their values are copied into each caller at compile time, so a change here needs those
 * callers rebuilt.
 */
package app.resources;

/**
 * Layout ids
 */
public final class LayoutIds {
	/**
	 * The first 28 ids, through abc_tooltip, are consecutive and end at 2131492891.
	 */
	public final static int abc_action_bar_title_item = 2131492864;
	public final static int abc_action_bar_up_container = 2131492865;
	public final static int abc_action_menu_item_layout = 2131492866;
	public final static int abc_action_menu_layout = 2131492867;
	public final static int abc_action_mode_bar = 2131492868;
	public final static int abc_action_mode_close_item_material = 2131492869;
	public final static int abc_activity_chooser_view = 2131492870;
	public final static int abc_activity_chooser_view_list_item = 2131492871;
	public final static int abc_alert_dialog_button_bar_material = 2131492872;
	public final static int abc_alert_dialog_material = 2131492873;
	public final static int abc_alert_dialog_title_material = 2131492874;
	public final static int abc_cascading_menu_item_layout = 2131492875;
	public final static int abc_dialog_title_material = 2131492876;
	public final static int abc_expanded_menu_layout = 2131492877;
	public final static int abc_list_menu_item_checkbox = 2131492878;
	public final static int abc_list_menu_item_icon = 2131492879;
	public final static int abc_list_menu_item_layout = 2131492880;
	public final static int abc_list_menu_item_radio = 2131492881;
	public final static int abc_popup_menu_header_item_layout = 2131492882;
	public final static int abc_popup_menu_item_layout = 2131492883;
	public final static int abc_screen_content_include = 2131492884;
	public final static int abc_screen_simple = 2131492885;
	public final static int abc_screen_simple_overlay_action_mode = 2131492886;
	public final static int abc_screen_toolbar = 2131492887;
	public final static int abc_search_dropdown_item_icons_2line = 2131492888;
	public final static int abc_search_view = 2131492889;
	public final static int abc_select_dialog_material = 2131492890;
	public final static int abc_tooltip = 2131492891;
	/**
	 * From here the values are sparse: 2131492904 stands alone, followed by short runs such as
	 * 2131492957 to 2131492958 and 2131492988 to 2131492990, with unnamed values between them.
	 */
	public final static int custom_dialog = 2131492904;
	public final static int notification_action = 2131492957;
	public final static int notification_action_tombstone = 2131492958;
	public final static int notification_template_custom_big = 2131492965;
	public final static int notification_template_icon_group = 2131492966;
	public final static int notification_template_part_chronometer = 2131492970;
	public final static int notification_template_part_time = 2131492971;
	public final static int select_dialog_item_material = 2131492988;
	public final static int select_dialog_multichoice_material = 2131492989;
	public final static int select_dialog_singlechoice_material = 2131492990;
	/**
	 * This is the largest layout id, and 2131492991 is skipped just before it.
	 */
	public final static int support_simple_spinner_dropdown_item = 2131492992;
}
