/*
 * Publishes the app's dimension resource ids, as generated in R.dimen, under a separate class
 * name. Each public static final int copies the R.dimen field of the same name, and Java sets them
 * all together when the class is first initialized. The class has no methods and no other state,
 * so every entry depends only on its R.dimen field existing with exactly that spelling. A value is
 * an id for lookup through Resources, not a size in pixels. Entries are sorted by name as plain
 * strings, so a number in a name does not control where the entry sits.
 */
package com.bratavio.platform.floatingwindow;

/**
 * Wrapper class for dimen resources referenced from floating window project.
 */

public final class DimenResIds {
    /**
     * Turning one of these ids into a size goes through Resources. getDimension returns a float in
     * pixels that is already scaled for the screen, so a resource written as 24dp gives 48.0 on a
     * density of 2.0, and multiplying by density again would double it. getDimensionPixelSize
     * rounds and lifts any nonzero result to at least one pixel, so 1.5 becomes 2 and 0.3 becomes
     * 1. getDimensionPixelOffset truncates, so the same two values become 1 and 0.
     */
    public static final int abc_action_bar_content_inset_material = R.dimen.abc_action_bar_content_inset_material;
    public static final int abc_action_bar_content_inset_with_nav = R.dimen.abc_action_bar_content_inset_with_nav;
    public static final int abc_action_bar_default_height_material = R.dimen.abc_action_bar_default_height_material;
    public static final int abc_action_bar_default_padding_end_material = R.dimen.abc_action_bar_default_padding_end_material;
    public static final int abc_action_bar_default_padding_start_material = R.dimen.abc_action_bar_default_padding_start_material;
    public static final int abc_action_bar_elevation_material = R.dimen.abc_action_bar_elevation_material;
    public static final int abc_action_bar_icon_vertical_padding_material = R.dimen.abc_action_bar_icon_vertical_padding_material;
    public static final int abc_action_bar_overflow_padding_end_material = R.dimen.abc_action_bar_overflow_padding_end_material;
    public static final int abc_action_bar_overflow_padding_start_material = R.dimen.abc_action_bar_overflow_padding_start_material;
    public static final int abc_action_bar_progress_bar_size = R.dimen.abc_action_bar_progress_bar_size;
    public static final int abc_action_bar_stacked_max_height = R.dimen.abc_action_bar_stacked_max_height;
    public static final int abc_action_bar_stacked_tab_max_width = R.dimen.abc_action_bar_stacked_tab_max_width;
    /**
     * Within the abc_ names, shared prefixes give runs such as action_bar_, button_, dialog_ and
     * text_size_. Entries inside a run are still ordered character by character, so
     * abc_action_bar_subtitle_bottom_margin_material comes before
     * abc_action_bar_subtitle_top_margin_material because 'b' comes before 't'.
     */
    public static final int abc_action_bar_subtitle_bottom_margin_material = R.dimen.abc_action_bar_subtitle_bottom_margin_material;
    public static final int abc_action_bar_subtitle_top_margin_material = R.dimen.abc_action_bar_subtitle_top_margin_material;
    public static final int abc_action_button_min_height_material = R.dimen.abc_action_button_min_height_material;
    public static final int abc_action_button_min_width_material = R.dimen.abc_action_button_min_width_material;
    public static final int abc_action_button_min_width_overflow_material = R.dimen.abc_action_button_min_width_overflow_material;
    public static final int abc_alert_dialog_button_bar_height = R.dimen.abc_alert_dialog_button_bar_height;
    public static final int abc_button_inset_horizontal_material = R.dimen.abc_button_inset_horizontal_material;
    public static final int abc_button_inset_vertical_material = R.dimen.abc_button_inset_vertical_material;
    public static final int abc_button_padding_horizontal_material = R.dimen.abc_button_padding_horizontal_material;
    public static final int abc_button_padding_vertical_material = R.dimen.abc_button_padding_vertical_material;
    public static final int abc_cascading_menus_min_smallest_width = R.dimen.abc_cascading_menus_min_smallest_width;
    /**
     * abc_config_prefDialogWidth keeps the capital letters of its R.dimen field. Java identifiers
     * are case-sensitive, so the right-hand name must match R exactly. It sorts before
     * abc_control_corner_material because "conf" and "cont" first differ at 'f', which comes
     * before 't'.
     */
    public static final int abc_config_prefDialogWidth = R.dimen.abc_config_prefDialogWidth;
    public static final int abc_control_corner_material = R.dimen.abc_control_corner_material;
    public static final int abc_control_inset_material = R.dimen.abc_control_inset_material;
    public static final int abc_control_padding_material = R.dimen.abc_control_padding_material;
    public static final int abc_dialog_fixed_height_major = R.dimen.abc_dialog_fixed_height_major;
    public static final int abc_dialog_fixed_height_minor = R.dimen.abc_dialog_fixed_height_minor;
    public static final int abc_dialog_fixed_width_major = R.dimen.abc_dialog_fixed_width_major;
    public static final int abc_dialog_fixed_width_minor = R.dimen.abc_dialog_fixed_width_minor;
    public static final int abc_dialog_list_padding_vertical_material = R.dimen.abc_dialog_list_padding_vertical_material;
    public static final int abc_dialog_min_width_major = R.dimen.abc_dialog_min_width_major;
    public static final int abc_dialog_min_width_minor = R.dimen.abc_dialog_min_width_minor;
    public static final int abc_dialog_padding_material = R.dimen.abc_dialog_padding_material;
    public static final int abc_dialog_padding_top_material = R.dimen.abc_dialog_padding_top_material;
    public static final int abc_disabled_alpha_material_dark = R.dimen.abc_disabled_alpha_material_dark;
    public static final int abc_disabled_alpha_material_light = R.dimen.abc_disabled_alpha_material_light;
    public static final int abc_dropdownitem_icon_width = R.dimen.abc_dropdownitem_icon_width;
    public static final int abc_dropdownitem_text_padding_left = R.dimen.abc_dropdownitem_text_padding_left;
    public static final int abc_dropdownitem_text_padding_right = R.dimen.abc_dropdownitem_text_padding_right;
    public static final int abc_edit_text_inset_bottom_material = R.dimen.abc_edit_text_inset_bottom_material;
    public static final int abc_edit_text_inset_horizontal_material = R.dimen.abc_edit_text_inset_horizontal_material;
    public static final int abc_edit_text_inset_top_material = R.dimen.abc_edit_text_inset_top_material;
    /**
     * abc_floating_window_z is one entry among the abc_ ids. The name is copied as it stands, and
     * this class gives it no special handling.
     */
    public static final int abc_floating_window_z = R.dimen.abc_floating_window_z;
    public static final int abc_list_item_padding_horizontal_material = R.dimen.abc_list_item_padding_horizontal_material;
    public static final int abc_panel_menu_list_width = R.dimen.abc_panel_menu_list_width;
    public static final int abc_progress_bar_height_material = R.dimen.abc_progress_bar_height_material;
    public static final int abc_search_view_preferred_height = R.dimen.abc_search_view_preferred_height;
    public static final int abc_search_view_preferred_width = R.dimen.abc_search_view_preferred_width;
    public static final int abc_seekbar_track_background_height_material = R.dimen.abc_seekbar_track_background_height_material;
    public static final int abc_seekbar_track_progress_height_material = R.dimen.abc_seekbar_track_progress_height_material;
    public static final int abc_select_dialog_padding_start_material = R.dimen.abc_select_dialog_padding_start_material;
    public static final int abc_switch_padding = R.dimen.abc_switch_padding;
    /**
     * The abc_text_size_ run has eighteen ids, from body_1 to title_material_toolbar. They are
     * ordered as strings, so display_1 through display_4 sit in digit order, and
     * subtitle_material_toolbar comes before title_material because 's' comes before 't'.
     */
    public static final int abc_text_size_body_1_material = R.dimen.abc_text_size_body_1_material;
    public static final int abc_text_size_body_2_material = R.dimen.abc_text_size_body_2_material;
    public static final int abc_text_size_button_material = R.dimen.abc_text_size_button_material;
    public static final int abc_text_size_caption_material = R.dimen.abc_text_size_caption_material;
    public static final int abc_text_size_display_1_material = R.dimen.abc_text_size_display_1_material;
    public static final int abc_text_size_display_2_material = R.dimen.abc_text_size_display_2_material;
    public static final int abc_text_size_display_3_material = R.dimen.abc_text_size_display_3_material;
    public static final int abc_text_size_display_4_material = R.dimen.abc_text_size_display_4_material;
    public static final int abc_text_size_headline_material = R.dimen.abc_text_size_headline_material;
    public static final int abc_text_size_large_material = R.dimen.abc_text_size_large_material;
    public static final int abc_text_size_medium_material = R.dimen.abc_text_size_medium_material;
    public static final int abc_text_size_menu_header_material = R.dimen.abc_text_size_menu_header_material;
    public static final int abc_text_size_menu_material = R.dimen.abc_text_size_menu_material;
    public static final int abc_text_size_small_material = R.dimen.abc_text_size_small_material;
    public static final int abc_text_size_subhead_material = R.dimen.abc_text_size_subhead_material;
    public static final int abc_text_size_subtitle_material_toolbar = R.dimen.abc_text_size_subtitle_material_toolbar;
    public static final int abc_text_size_title_material = R.dimen.abc_text_size_title_material;
    public static final int abc_text_size_title_material_toolbar = R.dimen.abc_text_size_title_material_toolbar;
    public static final int activity_column_width = R.dimen.activity_column_width;
    public static final int activity_gutter_width = R.dimen.activity_gutter_width;
    public static final int activity_horizontal_margin = R.dimen.activity_horizontal_margin;
    /**
     * ad_dialog_side_margin comes before ad_side_margin because "ad_d" and "ad_s" first differ at
     * 'd', which comes before 's'.
     */
    public static final int ad_dialog_side_margin = R.dimen.ad_dialog_side_margin;
    public static final int ad_side_margin = R.dimen.ad_side_margin;
    public static final int bar_chart_vertical_padding_text = R.dimen.bar_chart_vertical_padding_text;
    public static final int branding_header_height = R.dimen.branding_header_height;
    /**
     * The card_ dimension ids (ad margins, button height, corner radius, margins, padding) all
     * come before the cardview_ ids. The reason is the same ASCII comparison as for the colors:
     * '_' is 95 and 'v' is 118.
     */
    public static final int card_ad_side_margin = R.dimen.card_ad_side_margin;
    public static final int card_ad_top_margin = R.dimen.card_ad_top_margin;
    public static final int card_button_height = R.dimen.card_button_height;
    public static final int card_corner_radius = R.dimen.card_corner_radius;
    public static final int card_left_margin = R.dimen.card_left_margin;
    public static final int card_margin_right = R.dimen.card_margin_right;
    public static final int card_margin_top = R.dimen.card_margin_top;
    public static final int card_padding = R.dimen.card_padding;
    public static final int cardview_compat_inset_shadow = R.dimen.cardview_compat_inset_shadow;
    public static final int cardview_default_elevation = R.dimen.cardview_default_elevation;
    public static final int cardview_default_radius = R.dimen.cardview_default_radius;
    public static final int dashboard_icon_height = R.dimen.dashboard_icon_height;
    public static final int dashboard_icon_width = R.dimen.dashboard_icon_width;
    public static final int dialog_horizontal_margin = R.dimen.dialog_horizontal_margin;
    public static final int dialog_vertical_margin = R.dimen.dialog_vertical_margin;
    /**
     * The number inside a dimen_ name is never read by this code; the actual size comes only from
     * the dimen resource files. The names sort as text, so dimen_117dp comes before dimen_11dp,
     * and dimen_240dp comes before dimen_24dp because '0' (48) is below 'd' (100).
     */
    public static final int dimen_117dp = R.dimen.dimen_117dp;
    public static final int dimen_11dp = R.dimen.dimen_11dp;
    public static final int dimen_13dp = R.dimen.dimen_13dp;
    public static final int dimen_17dp = R.dimen.dimen_17dp;
    public static final int dimen_18dp = R.dimen.dimen_18dp;
    public static final int dimen_21dp = R.dimen.dimen_21dp;
    public static final int dimen_232dp = R.dimen.dimen_232dp;
    public static final int dimen_240dp = R.dimen.dimen_240dp;
    public static final int dimen_24dp = R.dimen.dimen_24dp;
    public static final int dimen_32dp = R.dimen.dimen_32dp;
    public static final int dimen_48dp = R.dimen.dimen_48dp;
    /**
     * By the same string order, dimen_5dp falls between dimen_48dp and dimen_64dp, because '5'
     * lies between '4' and '6'. dimen_85dp comes before dimen_8dp because '5' comes before 'd'.
     */
    public static final int dimen_5dp = R.dimen.dimen_5dp;
    public static final int dimen_64dp = R.dimen.dimen_64dp;
    public static final int dimen_85dp = R.dimen.dimen_85dp;
    public static final int dimen_8dp = R.dimen.dimen_8dp;
    public static final int disabled_alpha_material_dark = R.dimen.disabled_alpha_material_dark;
    public static final int disabled_alpha_material_light = R.dimen.disabled_alpha_material_light;
    public static final int empty_list_text_size = R.dimen.empty_list_text_size;
    /**
     * fp_icon_height comes before the four fw_ ids because 'p' comes before 'w' in the second
     * letter. The fw_ ids that follow are one list item width for apps, one for switches, and the
     * home screen display height and width.
     */
    public static final int fp_icon_height = R.dimen.fp_icon_height;
    public static final int fw_apps_list_item_width = R.dimen.fw_apps_list_item_width;
    public static final int fw_homescreen_display_height = R.dimen.fw_homescreen_display_height;
    public static final int fw_homescreen_display_width = R.dimen.fw_homescreen_display_width;
    public static final int fw_switches_list_item_width = R.dimen.fw_switches_list_item_width;
    public static final int highlight_alpha_material_colored = R.dimen.highlight_alpha_material_colored;
    public static final int highlight_alpha_material_dark = R.dimen.highlight_alpha_material_dark;
    public static final int highlight_alpha_material_light = R.dimen.highlight_alpha_material_light;
    public static final int internal_margins = R.dimen.internal_margins;
    public static final int intruder_image_border_thickness = R.dimen.intruder_image_border_thickness;
    public static final int intruder_image_rounded_edge = R.dimen.intruder_image_rounded_edge;
    /**
     * The three item_touch_helper_ ids are ordinary R.dimen entries. Any library-specific meaning
     * they have is set by the resources and the code that reads them, not here.
     */
    public static final int item_touch_helper_max_drag_scroll_per_frame = R.dimen.item_touch_helper_max_drag_scroll_per_frame;
    public static final int item_touch_helper_swipe_escape_max_velocity = R.dimen.item_touch_helper_swipe_escape_max_velocity;
    public static final int item_touch_helper_swipe_escape_velocity = R.dimen.item_touch_helper_swipe_escape_velocity;
    /**
     * There are eleven list_ ids, from list_header_divider_height to list_item_vertical_padding.
     * The three text heights are single, double and triple, and they sort as double, single,
     * triple because 'd' comes before 's', and 's' before 't'.
     */
    public static final int list_header_divider_height = R.dimen.list_header_divider_height;
    public static final int list_item_button_size = R.dimen.list_item_button_size;
    public static final int list_item_component_margins = R.dimen.list_item_component_margins;
    public static final int list_item_divider_height = R.dimen.list_item_divider_height;
    public static final int list_item_double_text_height = R.dimen.list_item_double_text_height;
    public static final int list_item_horizontal_padding = R.dimen.list_item_horizontal_padding;
    public static final int list_item_image_size = R.dimen.list_item_image_size;
    public static final int list_item_single_text_height = R.dimen.list_item_single_text_height;
    public static final int list_item_text_margin = R.dimen.list_item_text_margin;
    public static final int list_item_triple_text_height = R.dimen.list_item_triple_text_height;
    public static final int list_item_vertical_padding = R.dimen.list_item_vertical_padding;
    /**
     * The margin_activity_ group has sixteen ids and the margin_dialog_ group below has thirteen,
     * so they are not a matching set. The activity group has component_to_list_horizontal,
     * component_to_list_vertical, list_to_text_horizontal and list_to_text_vertical, which the
     * dialog group lacks. The dialog group has window_horizontal, which the activity group lacks.
     * Code that swaps one prefix for the other will not compile for those names.
     */
    public static final int margin_activity_component_horizontal = R.dimen.margin_activity_component_horizontal;
    public static final int margin_activity_component_to_component_horizontal = R.dimen.margin_activity_component_to_component_horizontal;
    public static final int margin_activity_component_to_component_vertical = R.dimen.margin_activity_component_to_component_vertical;
    public static final int margin_activity_component_to_list_horizontal = R.dimen.margin_activity_component_to_list_horizontal;
    public static final int margin_activity_component_to_list_vertical = R.dimen.margin_activity_component_to_list_vertical;
    public static final int margin_activity_component_to_text_horizontal = R.dimen.margin_activity_component_to_text_horizontal;
    public static final int margin_activity_component_to_text_vertical = R.dimen.margin_activity_component_to_text_vertical;
    public static final int margin_activity_component_vertical = R.dimen.margin_activity_component_vertical;
    public static final int margin_activity_list_horizontal = R.dimen.margin_activity_list_horizontal;
    public static final int margin_activity_list_to_text_horizontal = R.dimen.margin_activity_list_to_text_horizontal;
    public static final int margin_activity_list_to_text_vertical = R.dimen.margin_activity_list_to_text_vertical;
    public static final int margin_activity_list_vertical = R.dimen.margin_activity_list_vertical;
    public static final int margin_activity_text_horizontal = R.dimen.margin_activity_text_horizontal;
    public static final int margin_activity_text_to_text_horizontal = R.dimen.margin_activity_text_to_text_horizontal;
    public static final int margin_activity_text_to_text_vertical = R.dimen.margin_activity_text_to_text_vertical;
    public static final int margin_activity_text_vertical = R.dimen.margin_activity_text_vertical;
    /**
     * Each margin_dialog_ id is separate from its margin_activity_ counterpart, for example
     * margin_dialog_text_vertical and margin_activity_text_vertical. Whether the two resolve to
     * the same size is decided only by the resource files.
     */
    public static final int margin_dialog_component_horizontal = R.dimen.margin_dialog_component_horizontal;
    public static final int margin_dialog_component_to_component_horizontal = R.dimen.margin_dialog_component_to_component_horizontal;
    public static final int margin_dialog_component_to_component_vertical = R.dimen.margin_dialog_component_to_component_vertical;
    public static final int margin_dialog_component_to_text_horizontal = R.dimen.margin_dialog_component_to_text_horizontal;
    public static final int margin_dialog_component_to_text_vertical = R.dimen.margin_dialog_component_to_text_vertical;
    public static final int margin_dialog_component_vertical = R.dimen.margin_dialog_component_vertical;
    public static final int margin_dialog_list_horizontal = R.dimen.margin_dialog_list_horizontal;
    public static final int margin_dialog_list_vertical = R.dimen.margin_dialog_list_vertical;
    public static final int margin_dialog_text_horizontal = R.dimen.margin_dialog_text_horizontal;
    public static final int margin_dialog_text_to_text_horizontal = R.dimen.margin_dialog_text_to_text_horizontal;
    public static final int margin_dialog_text_to_text_vertical = R.dimen.margin_dialog_text_to_text_vertical;
    public static final int margin_dialog_text_vertical = R.dimen.margin_dialog_text_vertical;
    public static final int margin_dialog_window_horizontal = R.dimen.margin_dialog_window_horizontal;
    public static final int menu_card_side_margin = R.dimen.menu_card_side_margin;
    public static final int menu_card_state_text = R.dimen.menu_card_state_text;
    public static final int notification_large_icon_height = R.dimen.notification_large_icon_height;
    public static final int notification_large_icon_width = R.dimen.notification_large_icon_width;
    public static final int notification_subtext_size = R.dimen.notification_subtext_size;
    public static final int phone_optimize_widget_size = R.dimen.phone_optimize_widget_size;
    /**
     * The ten pie_chart_ ids include rotation_angle, slice_space and hole_radius along with
     * paddings and offsets. All of them go through R.dimen, so what a caller gets from Resources
     * depends on which getDimension variant it uses, as described above the first field.
     */
    public static final int pie_chart_bottom_padding = R.dimen.pie_chart_bottom_padding;
    public static final int pie_chart_hole_radius = R.dimen.pie_chart_hole_radius;
    public static final int pie_chart_legend_x_entry_space = R.dimen.pie_chart_legend_x_entry_space;
    public static final int pie_chart_legend_y_entry_space = R.dimen.pie_chart_legend_y_entry_space;
    public static final int pie_chart_min_height = R.dimen.pie_chart_min_height;
    public static final int pie_chart_min_offsets = R.dimen.pie_chart_min_offsets;
    public static final int pie_chart_padding_header = R.dimen.pie_chart_padding_header;
    public static final int pie_chart_rotation_angle = R.dimen.pie_chart_rotation_angle;
    public static final int pie_chart_slice_space = R.dimen.pie_chart_slice_space;
    public static final int pie_chart_vertical_padding_legend = R.dimen.pie_chart_vertical_padding_legend;
    public static final int progress_view_header_to_progressbar_margin = R.dimen.progress_view_header_to_progressbar_margin;
    public static final int progress_view_legend_height = R.dimen.progress_view_legend_height;
    public static final int progress_view_legend_width = R.dimen.progress_view_legend_width;
    public static final int progress_view_progressbar_to_legend_margin = R.dimen.progress_view_progressbar_to_legend_margin;
    public static final int progress_view_round_corners = R.dimen.progress_view_round_corners;
    /**
     * The three shortcut_icon_text_ ids, for the first, second and third lines, happen to appear
     * in reading order, because "first", "second" and "third" also sort that way as strings.
     */
    public static final int shortcut_icon_text_first_line = R.dimen.shortcut_icon_text_first_line;
    public static final int shortcut_icon_text_second_line = R.dimen.shortcut_icon_text_second_line;
    public static final int shortcut_icon_text_third_line = R.dimen.shortcut_icon_text_third_line;
    public static final int spinner_height = R.dimen.spinner_height;
    public static final int status_card_margin_bottom = R.dimen.status_card_margin_bottom;
    public static final int status_card_margin_top = R.dimen.status_card_margin_top;
    public static final int title_text_size = R.dimen.title_text_size;
    /**
     * The toast_ dimension ids (corner radius, internal padding, outer padding, text size) are
     * separate from the toast_ color ids, which have the same prefix. Each class reads its own R
     * subclass, so the two sets cannot collide.
     */
    public static final int toast_corner_radius = R.dimen.toast_corner_radius;
    public static final int toast_internal_padding = R.dimen.toast_internal_padding;
    public static final int toast_outer_padding = R.dimen.toast_outer_padding;
    public static final int toast_text_size = R.dimen.toast_text_size;
}
