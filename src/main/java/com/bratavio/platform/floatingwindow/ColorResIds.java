/*
 * Publishes the app's color resource ids, as generated in R.color, under a separate class name.
 * Each public static final int copies the R.color field of the same name, and Java sets them all
 * together when the class is first initialized. The class has no methods and no other state, so
 * the only link between its entries is that each must name a field that exists in R.color, or the
 * class does not compile. A value is an id for looking up a color through Resources, not an ARGB
 * color value, so callers must resolve it before drawing with it.
 */
package com.bratavio.platform.floatingwindow;

/**
 * Wrapper class for color resources referenced from floating window project.
 */

public final class ColorResIds {
    /**
     * Each value here is an id. Passing it to Resources.getColor or ContextCompat.getColor returns
     * the resolved ARGB int, picked for the current configuration. For an id backed by a color
     * state list, getColorStateList returns every state, while getColor returns only the default
     * color. Because Java initializes all static fields of a class at once, reading any one field
     * first sets the whole table from R.color.
     */
    public static final int abc_background_cache_hint_selector_material_dark = R.color.abc_background_cache_hint_selector_material_dark;
    public static final int abc_background_cache_hint_selector_material_light = R.color.abc_background_cache_hint_selector_material_light;
    public static final int abc_btn_colored_borderless_text_material = R.color.abc_btn_colored_borderless_text_material;
    public static final int abc_color_highlight_material = R.color.abc_color_highlight_material;
    public static final int abc_input_method_navigation_guard = R.color.abc_input_method_navigation_guard;
    public static final int abc_primary_text_disable_only_material_dark = R.color.abc_primary_text_disable_only_material_dark;
    public static final int abc_primary_text_disable_only_material_light = R.color.abc_primary_text_disable_only_material_light;
    public static final int abc_primary_text_material_dark = R.color.abc_primary_text_material_dark;
    public static final int abc_primary_text_material_light = R.color.abc_primary_text_material_light;
    public static final int abc_search_url_text = R.color.abc_search_url_text;
    public static final int abc_search_url_text_normal = R.color.abc_search_url_text_normal;
    public static final int abc_search_url_text_pressed = R.color.abc_search_url_text_pressed;
    public static final int abc_search_url_text_selected = R.color.abc_search_url_text_selected;
    public static final int abc_secondary_text_material_dark = R.color.abc_secondary_text_material_dark;
    public static final int abc_secondary_text_material_light = R.color.abc_secondary_text_material_light;
    /**
     * The abc_tint_ ids are seven separate entries, from btn_checkable to switch_track. Nothing in
     * this class picks one of them for a widget, so any mapping from a control to a tint id lives
     * in the code that reads these fields.
     */
    public static final int abc_tint_btn_checkable = R.color.abc_tint_btn_checkable;
    public static final int abc_tint_default = R.color.abc_tint_default;
    public static final int abc_tint_edittext = R.color.abc_tint_edittext;
    public static final int abc_tint_seek_thumb = R.color.abc_tint_seek_thumb;
    public static final int abc_tint_spinner = R.color.abc_tint_spinner;
    public static final int abc_tint_switch_thumb = R.color.abc_tint_switch_thumb;
    public static final int abc_tint_switch_track = R.color.abc_tint_switch_track;
    /**
     * Entries are ordered by comparing names as plain strings, one character at a time. For
     * example, abc_tint_switch_track comes before accent_material_dark because their second
     * characters are 'b' and 'c', and 'b' comes first. A new entry keeps that order by going where
     * its name falls in the same comparison.
     */
    public static final int accent_material_dark = R.color.accent_material_dark;
    public static final int accent_material_light = R.color.accent_material_light;
    public static final int activity_background_color = R.color.activity_background_color;
    public static final int activity_title_background_pressed = R.color.activity_title_background_pressed;
    public static final int activity_title_text_color = R.color.activity_title_text_color;
    public static final int background_floating_material_dark = R.color.background_floating_material_dark;
    public static final int background_floating_material_light = R.color.background_floating_material_light;
    public static final int background_material_dark = R.color.background_material_dark;
    public static final int background_material_light = R.color.background_material_light;
    public static final int background_white = R.color.background_white;
    public static final int bright_foreground_disabled_material_dark = R.color.bright_foreground_disabled_material_dark;
    public static final int bright_foreground_disabled_material_light = R.color.bright_foreground_disabled_material_light;
    public static final int bright_foreground_inverse_material_dark = R.color.bright_foreground_inverse_material_dark;
    public static final int bright_foreground_inverse_material_light = R.color.bright_foreground_inverse_material_light;
    public static final int bright_foreground_material_dark = R.color.bright_foreground_material_dark;
    public static final int bright_foreground_material_light = R.color.bright_foreground_material_light;
    public static final int button_material_dark = R.color.button_material_dark;
    public static final int button_material_light = R.color.button_material_light;
    public static final int button_separator_color = R.color.button_separator_color;
    public static final int card_disable_action_button_color = R.color.card_disable_action_button_color;
    /**
     * card_promotional and the four card_state_ ids (critical, good, low, ok) are independent
     * constants. No code here ranks them or maps a level to one of them, so adding a new level
     * means adding both a resource and a field here, and then handling it wherever callers choose
     * among these ids.
     */
    public static final int card_promotional = R.color.card_promotional;
    public static final int card_state_critical = R.color.card_state_critical;
    public static final int card_state_good = R.color.card_state_good;
    public static final int card_state_low = R.color.card_state_low;
    public static final int card_state_ok = R.color.card_state_ok;
    /**
     * The cardview_ names sort after every card_ name because '_' (95) is below 'v' (118) in
     * ASCII. That is why card_state_ok sits directly above cardview_dark_background.
     */
    public static final int cardview_dark_background = R.color.cardview_dark_background;
    public static final int cardview_light_background = R.color.cardview_light_background;
    public static final int cardview_shadow_end_color = R.color.cardview_shadow_end_color;
    public static final int cardview_shadow_start_color = R.color.cardview_shadow_start_color;
    public static final int chart_black = R.color.chart_black;
    public static final int chart_dark_grey = R.color.chart_dark_grey;
    public static final int chart_green = R.color.chart_green;
    public static final int chart_light_sky_blue = R.color.chart_light_sky_blue;
    public static final int chart_no_data_text_color = R.color.chart_no_data_text_color;
    public static final int chart_orange = R.color.chart_orange;
    public static final int chart_red = R.color.chart_red;
    public static final int chart_white = R.color.chart_white;
    public static final int color_pressed = R.color.color_pressed;
    public static final int color_selected = R.color.color_selected;
    public static final int color_selected_pressed = R.color.color_selected_pressed;
    public static final int color_white = R.color.color_white;
    public static final int common_google_signin_btn_text_dark = R.color.common_google_signin_btn_text_dark;
    public static final int common_google_signin_btn_text_dark_default = R.color.common_google_signin_btn_text_dark_default;
    public static final int common_google_signin_btn_text_dark_disabled = R.color.common_google_signin_btn_text_dark_disabled;
    public static final int common_google_signin_btn_text_dark_focused = R.color.common_google_signin_btn_text_dark_focused;
    public static final int common_google_signin_btn_text_dark_pressed = R.color.common_google_signin_btn_text_dark_pressed;
    public static final int common_google_signin_btn_text_light = R.color.common_google_signin_btn_text_light;
    public static final int common_google_signin_btn_text_light_default = R.color.common_google_signin_btn_text_light_default;
    public static final int common_google_signin_btn_text_light_disabled = R.color.common_google_signin_btn_text_light_disabled;
    public static final int common_google_signin_btn_text_light_focused = R.color.common_google_signin_btn_text_light_focused;
    public static final int common_google_signin_btn_text_light_pressed = R.color.common_google_signin_btn_text_light_pressed;
    public static final int common_plus_signin_btn_text_dark = R.color.common_plus_signin_btn_text_dark;
    public static final int common_plus_signin_btn_text_dark_default = R.color.common_plus_signin_btn_text_dark_default;
    public static final int common_plus_signin_btn_text_dark_disabled = R.color.common_plus_signin_btn_text_dark_disabled;
    public static final int common_plus_signin_btn_text_dark_focused = R.color.common_plus_signin_btn_text_dark_focused;
    public static final int common_plus_signin_btn_text_dark_pressed = R.color.common_plus_signin_btn_text_dark_pressed;
    public static final int common_plus_signin_btn_text_light = R.color.common_plus_signin_btn_text_light;
    public static final int common_plus_signin_btn_text_light_default = R.color.common_plus_signin_btn_text_light_default;
    public static final int common_plus_signin_btn_text_light_disabled = R.color.common_plus_signin_btn_text_light_disabled;
    public static final int common_plus_signin_btn_text_light_focused = R.color.common_plus_signin_btn_text_light_focused;
    public static final int common_plus_signin_btn_text_light_pressed = R.color.common_plus_signin_btn_text_light_pressed;
    public static final int control_activated = R.color.control_activated;
    public static final int control_normal = R.color.control_normal;
    public static final int dashboard_background = R.color.dashboard_background;
    public static final int dialog_button_pressed = R.color.dialog_button_pressed;
    public static final int dialog_title_text_color = R.color.dialog_title_text_color;
    public static final int dim_foreground_disabled_material_dark = R.color.dim_foreground_disabled_material_dark;
    public static final int dim_foreground_disabled_material_light = R.color.dim_foreground_disabled_material_light;
    public static final int dim_foreground_material_dark = R.color.dim_foreground_material_dark;
    public static final int dim_foreground_material_light = R.color.dim_foreground_material_light;
    public static final int foreground_material_dark = R.color.foreground_material_dark;
    public static final int foreground_material_light = R.color.foreground_material_light;
    /**
     * The fw_ ids form their own block: two circular list backgrounds, two details-screen
     * backgrounds (opaque and translucent) and four switch colors (connected, off, on,
     * turning_on). Each is a separate R.color lookup, so changing one resource leaves the others
     * as they are.
     */
    public static final int fw_circular_list_background_color1 = R.color.fw_circular_list_background_color1;
    public static final int fw_circular_list_background_color2 = R.color.fw_circular_list_background_color2;
    public static final int fw_details_screen_background_opaque_color = R.color.fw_details_screen_background_opaque_color;
    public static final int fw_details_screen_background_translucent_color = R.color.fw_details_screen_background_translucent_color;
    public static final int fw_switches_connected_color = R.color.fw_switches_connected_color;
    public static final int fw_switches_off_color = R.color.fw_switches_off_color;
    public static final int fw_switches_on_color = R.color.fw_switches_on_color;
    public static final int fw_switches_turning_on_color = R.color.fw_switches_turning_on_color;
    public static final int highlighted_text_material_dark = R.color.highlighted_text_material_dark;
    public static final int highlighted_text_material_light = R.color.highlighted_text_material_light;
    public static final int hint_color = R.color.hint_color;
    public static final int hint_foreground_material_dark = R.color.hint_foreground_material_dark;
    public static final int hint_foreground_material_light = R.color.hint_foreground_material_light;
    public static final int image_selected = R.color.image_selected;
    public static final int intruder_image_background_color = R.color.intruder_image_background_color;
    public static final int intruder_image_border_color = R.color.intruder_image_border_color;
    public static final int link = R.color.link;
    public static final int list_background_color = R.color.list_background_color;
    public static final int list_item_divider_color = R.color.list_item_divider_color;
    public static final int list_item_text1 = R.color.list_item_text1;
    public static final int list_item_text2 = R.color.list_item_text2;
    public static final int material_blue_grey_800 = R.color.material_blue_grey_800;
    public static final int material_blue_grey_900 = R.color.material_blue_grey_900;
    public static final int material_blue_grey_950 = R.color.material_blue_grey_950;
    public static final int material_deep_teal_200 = R.color.material_deep_teal_200;
    public static final int material_deep_teal_500 = R.color.material_deep_teal_500;
    /**
     * Numbers in names are compared as text, not as numbers. material_grey_50 therefore comes
     * after material_grey_300, because '5' is greater than '3' at the first digit where they
     * differ, and the same rule puts material_grey_850 between 800 and 900.
     */
    public static final int material_grey_100 = R.color.material_grey_100;
    public static final int material_grey_300 = R.color.material_grey_300;
    public static final int material_grey_50 = R.color.material_grey_50;
    public static final int material_grey_600 = R.color.material_grey_600;
    public static final int material_grey_800 = R.color.material_grey_800;
    public static final int material_grey_850 = R.color.material_grey_850;
    public static final int material_grey_900 = R.color.material_grey_900;
    public static final int menu_item_header_color = R.color.menu_item_header_color;
    public static final int one_tap_text_color = R.color.one_tap_text_color;
    public static final int phone_translucent_background = R.color.phone_translucent_background;
    public static final int primary_color = R.color.primary_color;
    public static final int primary_dark_color = R.color.primary_dark_color;
    public static final int primary_dark_material_dark = R.color.primary_dark_material_dark;
    public static final int primary_dark_material_light = R.color.primary_dark_material_light;
    public static final int primary_material_dark = R.color.primary_material_dark;
    public static final int primary_material_light = R.color.primary_material_light;
    public static final int primary_text_default_material_dark = R.color.primary_text_default_material_dark;
    public static final int primary_text_default_material_light = R.color.primary_text_default_material_light;
    public static final int primary_text_disabled_material_dark = R.color.primary_text_disabled_material_dark;
    public static final int primary_text_disabled_material_light = R.color.primary_text_disabled_material_light;
    public static final int qhtheme_color = R.color.qhtheme_color;
    public static final int ripple_material_dark = R.color.ripple_material_dark;
    public static final int ripple_material_light = R.color.ripple_material_light;
    public static final int secondary_text_default_material_dark = R.color.secondary_text_default_material_dark;
    public static final int secondary_text_default_material_light = R.color.secondary_text_default_material_light;
    public static final int secondary_text_disabled_material_dark = R.color.secondary_text_disabled_material_dark;
    public static final int secondary_text_disabled_material_light = R.color.secondary_text_disabled_material_light;
    public static final int selectable_item_background_color_material = R.color.selectable_item_background_color_material;
    /**
     * The state_ ids are separate entries from the card_state_ ids even where the suffixes match,
     * such as state_ok and card_state_ok. Two different names are two ids in R.color, and whether
     * they resolve to the same color depends only on the resource files.
     */
    public static final int state_good = R.color.state_good;
    public static final int state_low = R.color.state_low;
    public static final int state_neutral = R.color.state_neutral;
    public static final int state_ok = R.color.state_ok;
    public static final int success_color = R.color.success_color;
    public static final int switch_thumb_disabled_material_dark = R.color.switch_thumb_disabled_material_dark;
    public static final int switch_thumb_disabled_material_light = R.color.switch_thumb_disabled_material_light;
    public static final int switch_thumb_material_dark = R.color.switch_thumb_material_dark;
    public static final int switch_thumb_material_light = R.color.switch_thumb_material_light;
    public static final int switch_thumb_normal_material_dark = R.color.switch_thumb_normal_material_dark;
    public static final int switch_thumb_normal_material_light = R.color.switch_thumb_normal_material_light;
    public static final int temp1 = R.color.temp1;
    public static final int temp2 = R.color.temp2;
    /**
     * The five text_color_ ids are ordered blue_button, dialog_button, primary, secondary,
     * warning, since their first differing letters are b, d, p, s and w. text_pro follows them
     * because "text_p" comes after "text_c".
     */
    public static final int text_color_blue_button = R.color.text_color_blue_button;
    public static final int text_color_dialog_button = R.color.text_color_dialog_button;
    public static final int text_color_primary = R.color.text_color_primary;
    public static final int text_color_secondary = R.color.text_color_secondary;
    public static final int text_color_warning = R.color.text_color_warning;
    public static final int text_pro = R.color.text_pro;
    public static final int toast_background_color = R.color.toast_background_color;
    public static final int toast_white_color = R.color.toast_white_color;
    /**
     * Six fields have names containing white: background_white, chart_white, color_white,
     * toast_white_color, white and white_color. Each reads its own R.color field, so editing one
     * of those resources changes none of the others.
     */
    public static final int transparent = R.color.transparent;
    public static final int warning_color = R.color.warning_color;
    public static final int white = R.color.white;
    public static final int white_color = R.color.white_color;
}
