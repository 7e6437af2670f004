/*
 * Names int string ids in alphabetical order, with values rising alongside. The update dialog
 * passes update and cancel to AlertDialog.Builder as the resource ids for its button text. Most
 * fields are compile-time constants that the compiler copies into callers, while ten are blank
 * finals set in the static block and read from this class at run time.
 */
package app.resources2;

public final class StringIds {
    /**
     * The abc_ entries run one apart from 2131755010 to 2131755036, 27 fields, and after them the
     * sequence skips to 2131755039.
     */
    public static final int abc_action_bar_home_description = 2131755010;
    public static final int abc_action_bar_up_description = 2131755011;
    public static final int abc_action_menu_overflow_description = 2131755012;
    public static final int abc_action_mode_done = 2131755013;
    public static final int abc_activity_chooser_view_see_all = 2131755014;
    public static final int abc_activitychooserview_choose_application = 2131755015;
    public static final int abc_capital_off = 2131755016;
    public static final int abc_capital_on = 2131755017;
    public static final int abc_menu_alt_shortcut_label = 2131755018;
    public static final int abc_menu_ctrl_shortcut_label = 2131755019;
    public static final int abc_menu_delete_shortcut_label = 2131755020;
    public static final int abc_menu_enter_shortcut_label = 2131755021;
    public static final int abc_menu_function_shortcut_label = 2131755022;
    public static final int abc_menu_meta_shortcut_label = 2131755023;
    public static final int abc_menu_shift_shortcut_label = 2131755024;
    public static final int abc_menu_space_shortcut_label = 2131755025;
    public static final int abc_menu_sym_shortcut_label = 2131755026;
    public static final int abc_prepend_shortcut_label = 2131755027;
    public static final int abc_search_hint = 2131755028;
    public static final int abc_searchview_description_clear = 2131755029;
    public static final int abc_searchview_description_query = 2131755030;
    public static final int abc_searchview_description_search = 2131755031;
    public static final int abc_searchview_description_submit = 2131755032;
    public static final int abc_searchview_description_voice = 2131755033;
    public static final int abc_shareactionprovider_share_with = 2131755034;
    public static final int abc_shareactionprovider_share_with_application = 2131755035;
    public static final int abc_toolbar_collapse_description = 2131755036;
    public static final int about_donate = 2131755039;
    /**
     * Blank final whose value 2131755040, set in the static block, places it between about_donate
     * at 2131755039 and about_eula_title at 2131755041.
     */
    public static final int about_eula;
    public static final int about_eula_title = 2131755041;
    public static final int about_thanks;
    public static final int about_trad = 2131755046;
    public static final int about_update;
    public static final int agree = 2131755051;
    public static final int app_name;
    /**
     * Labels the update dialog's negative button. Since it is not a compile-time constant, the
     * dialog reads it from this class when it runs, so changing its value here needs no recompile
     * of the dialog.
     */
    public static final int cancel;
    public static final int common_google_play_services_unknown_issue = 2131755074;
    public static final int cont_desc_logo = 2131755086;
    public static final int copyright = 2131755097;
    public static final int error_launching_plugin = 2131755114;
    public static final int errore_lic_error = 2131755117;
    public static final int errore_lic_error_plugin = 2131755118;
    public static final int esci_txt = 2131755122;
    public static final int esci_txt_dis = 2131755123;
    public static final int exit = 2131755124;
    public static final int font_fontFamily_medium = 2131755129;
    public static final int no = 2131755166;
    public static final int no_ads_buy = 2131755167;
    public static final int no_connection = 2131755168;
    public static final int no_connection_desc = 2131755169;
    public static final int no_pers_ads = 2131755172;
    public static final int novita;
    public static final int ok;
    public static final int pref_privacy = 2131755201;
    public static final int rate = 2131755207;
    /**
     * s1 through s7 are seven consecutive values, 2131755214 to 2131755220.
     */
    public static final int s1 = 2131755214;
    public static final int s2 = 2131755215;
    public static final int s3 = 2131755216;
    public static final int s4 = 2131755217;
    public static final int s5 = 2131755218;
    public static final int s6 = 2131755219;
    public static final int s7 = 2131755220;
    public static final int search_menu_title = 2131755223;
    public static final int si = 2131755225;
    public static final int status_bar_notification_info_overflow = 2131755227;
    /**
     * Labels the update dialog's positive button, whose click calls onUpdateConfirmed on the host
     * activity.
     */
    public static final int update;
    public static final int versione;
    public static final int welcome;

    static {
        // Each of the ten blank finals above gets its one assignment here when the class
        // initialises; the spaces lining up the equals signs are only layout.
        about_eula = 2131755040;
        about_thanks = 2131755045;
        about_update = 2131755047;
        // app_name at 2131755053 follows agree at 2131755051, keeping the rising order across the
        // fields declared without a value.
        app_name      = 2131755053;
        cancel        = 2131755062;
        novita  = 2131755176;
        ok      = 2131755181;
        update  = 2131755232;
        versione = 2131755233;
        welcome  = 2131755234;
    }
}
