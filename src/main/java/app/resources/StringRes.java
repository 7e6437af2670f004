/*
 * Maps string names to int IDs. The inline constants are compiled into callers. The blank finals
 * are set by the static block, which runs on the first read of any of them, and only then do they
 * hold their values.
 */
package app.resources;

public final class StringRes {

    /**
     * The inline values start at 2131755010, and the static block fills the gaps between them. For
     * example, abc_action_bar_up_description takes 2131755011 between the home description and the
     * overflow description.
     */
    public static final int abc_action_bar_home_description = 2131755010;
    public static final int abc_action_menu_overflow_description = 2131755012;
    public static final int abc_action_mode_done = 2131755013;
    public static final int abc_capital_off = 2131755016;
    public static final int abc_capital_on = 2131755017;
    public static final int abc_search_hint = 2131755028;
    public static final int abc_searchview_description_clear = 2131755029;
    public static final int abc_searchview_description_query = 2131755030;
    public static final int abc_searchview_description_submit = 2131755032;
    public static final int abc_searchview_description_voice = 2131755033;
    public static final int abc_toolbar_collapse_description = 2131755036;
    public static final int search_menu_title = 2131755223;
    public static final int status_bar_notification_info_overflow = 2131755227;


    static public final int abc_action_bar_up_description;
    static public final int abc_activity_chooser_view_see_all;
    static public final int abc_activitychooserview_choose_application;
    static public final int abc_menu_alt_shortcut_label;
    static public final int abc_menu_ctrl_shortcut_label;
    static public final int abc_menu_delete_shortcut_label;
    static public final int abc_menu_enter_shortcut_label;
    static public final int abc_menu_function_shortcut_label;
    static public final int abc_menu_meta_shortcut_label;
    static public final int abc_menu_shift_shortcut_label;
    static public final int abc_menu_space_shortcut_label;
    static public final int abc_menu_sym_shortcut_label;
    static public final int abc_prepend_shortcut_label;
    static public final int abc_searchview_description_search;
    static public final int abc_shareactionprovider_share_with;
    static public final int abc_shareactionprovider_share_with_application;

    static {
        // The assignments here follow declaration order, and none reads another field, so their
        // order does not matter. Each blank final has to be assigned exactly once, or the class
        // does not compile.
        abc_action_bar_up_description = 2131755011;
        abc_activity_chooser_view_see_all = 2131755014;
        abc_activitychooserview_choose_application = 2131755015;
        abc_menu_alt_shortcut_label = 2131755018;
        abc_menu_ctrl_shortcut_label = 2131755019;
        abc_menu_delete_shortcut_label = 2131755020;
        abc_menu_enter_shortcut_label = 2131755021;
        abc_menu_function_shortcut_label = 2131755022;
        abc_menu_meta_shortcut_label = 2131755023;
        abc_menu_shift_shortcut_label = 2131755024;
        abc_menu_space_shortcut_label = 2131755025;
        abc_menu_sym_shortcut_label = 2131755026;
        abc_prepend_shortcut_label = 2131755027;
        abc_searchview_description_search = 2131755031;
        abc_shareactionprovider_share_with = 2131755034;
        abc_shareactionprovider_share_with_application = 2131755035;
    }
}
