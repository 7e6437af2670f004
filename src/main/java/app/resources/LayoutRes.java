/*
 * Maps layout names to int IDs. It uses the same split as the drawable table: initialized fields
 * are compile-time constants that get inlined into callers, and blank finals are filled in by a
 * static block that runs on the first read of any of them. One entry is copied from another
 * class's layout field instead of being written as a literal.
 */
package app.resources;

public final class LayoutRes {

    /**
     * These entries are not in numeric order. The three alert-dialog layouts (2131427336 to
     * 2131427338) come before abc_action_bar_up_container (2131427329). Placement in the file has
     * no effect on lookups.
     */
    public static final int abc_alert_dialog_button_bar_material = 2131427336;
    public static final int abc_alert_dialog_material = 2131427337;
    public static final int abc_alert_dialog_title_material = 2131427338;
    public static final int abc_action_bar_up_container = 2131427329;
    public static final int abc_action_mode_bar = 2131427332;
    public static final int abc_screen_content_include = 2131427348;
    public static final int abc_select_dialog_material = 2131427354;
    public static final int custom_dialog = 2131427359;
    public static final int notification_action = 2131427392;
    public static final int notification_action_tombstone = 2131427393;
    public static final int notification_template_custom_big = 2131427394;
    public static final int notification_template_icon_group = 2131427395;
    public static final int notification_template_part_chronometer = 2131427396;
    public static final int notification_template_part_time = 2131427397;
    public static final int select_dialog_item_material = 2131427402;
    public static final int select_dialog_multichoice_material = 2131427403;
    public static final int select_dialog_singlechoice_material = 2131427404;


    /**
     * The blank finals need the static block below to run. That block also reads a field of
     * another class, so loading this group depends on that class as well.
     */
    static public final int abc_action_bar_title_item;
    static public final int abc_action_menu_item_layout;
    static public final int abc_action_menu_layout;
    static public final int abc_action_mode_close_item_material;
    static public final int abc_activity_chooser_view;
    static public final int abc_activity_chooser_view_list_item;
    static public final int abc_cascading_menu_item_layout;
    static public final int abc_dialog_title_material;
    static public final int abc_expanded_menu_layout;
    static public final int abc_list_menu_item_checkbox;
    static public final int abc_list_menu_item_icon;
    static public final int abc_list_menu_item_layout;
    static public final int abc_list_menu_item_radio;
    static public final int abc_popup_menu_header_item_layout;
    static public final int abc_popup_menu_item_layout;
    static public final int abc_screen_simple;
    static public final int abc_screen_simple_overlay_action_mode;
    static public final int abc_screen_toolbar;
    static public final int abc_search_dropdown_item_icons_2line;
    static public final int abc_search_view;
    static public final int abc_tooltip;
    static public final int support_simple_spinner_dropdown_item;
    static public final int welcome_dialog;

    static {
        abc_action_bar_title_item = 2131427328;
        abc_action_menu_item_layout = 2131427330;
        abc_action_menu_layout = 2131427331;
        abc_action_mode_close_item_material = 2131427333;
        abc_activity_chooser_view = 2131427334;
        abc_activity_chooser_view_list_item = 2131427335;
        abc_cascading_menu_item_layout = 2131427339;
        abc_dialog_title_material = 2131427340;
        abc_expanded_menu_layout = 2131427341;
        abc_list_menu_item_checkbox = 2131427342;
        abc_list_menu_item_icon = 2131427343;
        abc_list_menu_item_layout = 2131427344;
        abc_list_menu_item_radio = 2131427345;
        abc_popup_menu_header_item_layout = 2131427346;
        abc_popup_menu_item_layout = 2131427347;
        abc_screen_simple = 2131427349;
        abc_screen_simple_overlay_action_mode = 2131427350;
        abc_screen_toolbar = 2131427351;
        abc_search_dropdown_item_icons_2line = 2131427352;
        abc_search_view = 2131427353;
        abc_tooltip = 2131427355;
        support_simple_spinner_dropdown_item = 2131427407;
        // The value is taken from another class's layout field at class initialization, so it
        // always matches that field and is not repeated here as a number. If that class cannot be
        // loaded, the first read of any blank final in this class fails.
        welcome_dialog = it.demi.electrodroid.octopart.R.layout.welcome_dialog;
    }
}
