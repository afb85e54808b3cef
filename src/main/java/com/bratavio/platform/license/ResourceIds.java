/*
 * Holds only named int constants, with no methods and no state that changes. Each field is a
 * public static final int set from a literal, so it is a compile-time constant that javac copies
 * into every class that reads it. After a value here changes, a caller keeps the old number until
 * the caller itself is recompiled. Fields run in name order, and their values do not follow that
 * order, so a value must be looked up by its name.
 */
package com.bratavio.platform.license;

/**
 * With no declared constructor, the compiler supplies a public no-argument one. final stops
 * subclassing, and since every field is static an instance would carry nothing.
 */
public final class ResourceIds {
    /**
     * Name order and value order differ from the first lines. This field is 2131296281, while
     * abc_action_bar_default_height_material two lines down is 2131296260, so no value can be
     * derived from a neighbour's value plus an offset.
     */
    public static final int abc_action_bar_content_inset_material = 2131296281;
    public static final int abc_action_bar_content_inset_with_nav = 2131296282;
    /**
     * Values under 2131296289, such as 2131296260 here, are scattered through the list among names
     * of every prefix. Code must not treat a low value as marking a group or a position in the
     * list.
     */
    public static final int abc_action_bar_default_height_material = 2131296260;
    public static final int abc_action_bar_default_padding_end_material = 2131296283;
    public static final int abc_action_bar_default_padding_start_material = 2131296284;
    public static final int abc_action_bar_elevation_material = 2131296288;
    /**
     * A rising run starts here: 2131296289 for this field, then 2131296290 and 2131296291 for the
     * two overflow paddings below. abc_action_bar_elevation_material just above holds 2131296288
     * from the scattered block. From here on, every value of 2131296289 or more rises with name
     * order.
     */
    public static final int abc_action_bar_icon_vertical_padding_material = 2131296289;
    public static final int abc_action_bar_overflow_padding_end_material = 2131296290;
    public static final int abc_action_bar_overflow_padding_start_material = 2131296291;
    public static final int abc_action_bar_progress_bar_size = 2131296261;
    public static final int abc_action_bar_stacked_max_height = 2131296292;
    public static final int abc_action_bar_stacked_tab_max_width = 2131296293;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131296294;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131296295;
    public static final int abc_action_button_min_height_material = 2131296296;
    public static final int abc_action_button_min_width_material = 2131296297;
    public static final int abc_action_button_min_width_overflow_material = 2131296298;
    /**
     * Holds 2131296256, the lowest value in the class, even though its neighbours by name hold
     * 2131296298 and 2131296299.
     */
    public static final int abc_alert_dialog_button_bar_height = 2131296256;
    public static final int abc_button_inset_horizontal_material = 2131296299;
    public static final int abc_button_inset_vertical_material = 2131296300;
    public static final int abc_button_padding_horizontal_material = 2131296301;
    public static final int abc_button_padding_vertical_material = 2131296302;
    public static final int abc_cascading_menus_min_smallest_width = 2131296303;
    /**
     * 2131296264 here comes straight after the two toolbar text sizes, 2131296262 and 2131296263,
     * though those sit near the end of the abc_ names.
     */
    public static final int abc_config_prefDialogWidth = 2131296264;
    public static final int abc_control_corner_material = 2131296304;
    public static final int abc_control_inset_material = 2131296305;
    public static final int abc_control_padding_material = 2131296306;
    /**
     * The four fixed dialog sizes take 2131296265 to 2131296268. abc_dialog_min_width_major and
     * abc_dialog_min_width_minor take 2131296269 and 2131296270. Together they form six
     * consecutive values, even though abc_dialog_list_padding_vertical_material, 2131296307, sits
     * between them by name.
     */
    public static final int abc_dialog_fixed_height_major = 2131296265;
    public static final int abc_dialog_fixed_height_minor = 2131296266;
    public static final int abc_dialog_fixed_width_major = 2131296267;
    public static final int abc_dialog_fixed_width_minor = 2131296268;
    public static final int abc_dialog_list_padding_vertical_material = 2131296307;
    public static final int abc_dialog_min_width_major = 2131296269;
    public static final int abc_dialog_min_width_minor = 2131296270;
    public static final int abc_dialog_padding_material = 2131296308;
    public static final int abc_dialog_padding_top_material = 2131296309;
    /**
     * Shares its suffix with disabled_alpha_material_dark further down but not its value:
     * 2131296310 here against 2131296390 there. The abc_ name and the unprefixed name cannot stand
     * in for each other.
     */
    public static final int abc_disabled_alpha_material_dark = 2131296310;
    public static final int abc_disabled_alpha_material_light = 2131296311;
    public static final int abc_dropdownitem_icon_width = 2131296312;
    public static final int abc_dropdownitem_text_padding_left = 2131296313;
    public static final int abc_dropdownitem_text_padding_right = 2131296314;
    public static final int abc_edit_text_inset_bottom_material = 2131296315;
    public static final int abc_edit_text_inset_horizontal_material = 2131296316;
    public static final int abc_edit_text_inset_top_material = 2131296317;
    public static final int abc_floating_window_z = 2131296318;
    public static final int abc_list_item_padding_horizontal_material = 2131296319;
    public static final int abc_panel_menu_list_width = 2131296320;
    public static final int abc_progress_bar_height_material = 2131296321;
    public static final int abc_search_view_preferred_height = 2131296322;
    public static final int abc_search_view_preferred_width = 2131296323;
    public static final int abc_seekbar_track_background_height_material = 2131296324;
    public static final int abc_seekbar_track_progress_height_material = 2131296325;
    public static final int abc_select_dialog_padding_start_material = 2131296326;
    /**
     * 2131296286 is wedged between two unprefixed fields by value: activity_horizontal_margin
     * holds 2131296285 and activity_vertical_margin holds 2131296287.
     */
    public static final int abc_switch_padding = 2131296286;
    /**
     * The plain text sizes from body_1 through title rise from 2131296327 to 2131296342 in name
     * order. The two toolbar variants hold 2131296262 and 2131296263, so a _toolbar value is not
     * an offset from its plain form.
     */
    public static final int abc_text_size_body_1_material = 2131296327;
    public static final int abc_text_size_body_2_material = 2131296328;
    public static final int abc_text_size_button_material = 2131296329;
    public static final int abc_text_size_caption_material = 2131296330;
    public static final int abc_text_size_display_1_material = 2131296331;
    public static final int abc_text_size_display_2_material = 2131296332;
    public static final int abc_text_size_display_3_material = 2131296333;
    public static final int abc_text_size_display_4_material = 2131296334;
    public static final int abc_text_size_headline_material = 2131296335;
    public static final int abc_text_size_large_material = 2131296336;
    public static final int abc_text_size_medium_material = 2131296337;
    public static final int abc_text_size_menu_header_material = 2131296338;
    public static final int abc_text_size_menu_material = 2131296339;
    public static final int abc_text_size_small_material = 2131296340;
    public static final int abc_text_size_subhead_material = 2131296341;
    public static final int abc_text_size_subtitle_material_toolbar = 2131296262;
    public static final int abc_text_size_title_material = 2131296342;
    public static final int abc_text_size_title_material_toolbar = 2131296263;
    /**
     * 2131296343 follows directly on abc_text_size_title_material at 2131296342, so the rising run
     * crosses prefix boundaries without a gap.
     */
    public static final int about_product_button_end_margin = 2131296343;
    public static final int activity_column_width = 2131296344;
    public static final int activity_gutter_width = 2131296345;
    public static final int activity_horizontal_margin = 2131296285;
    public static final int activity_vertical_margin = 2131296287;
    public static final int ad_dialog_side_margin = 2131296274;
    public static final int ad_side_margin = 2131296275;
    /**
     * No field holds 2131296346, 2131296347 or 2131296348, so the run jumps from
     * activity_gutter_width at 2131296345 to 2131296349 here. Values are not dense even within the
     * rising run.
     */
    public static final int branding_header_height = 2131296349;
    public static final int card_ad_side_margin = 2131296350;
    public static final int card_ad_top_margin = 2131296351;
    /**
     * Most card_ fields hold 2131296350 to 2131296356. This one and card_margin_top come from the
     * scattered block, with 2131296276 and 2131296277.
     */
    public static final int card_button_height = 2131296276;
    public static final int card_corner_radius = 2131296352;
    public static final int card_header_margin_top = 2131296353;
    public static final int card_left_margin = 2131296354;
    public static final int card_margin_right = 2131296355;
    public static final int card_margin_top = 2131296277;
    public static final int card_padding = 2131296356;
    public static final int cardview_compat_inset_shadow = 2131296357;
    public static final int cardview_default_elevation = 2131296358;
    public static final int cardview_default_radius = 2131296359;
    public static final int copyright_section_padding = 2131296360;
    public static final int dashboard_icon_height = 2131296361;
    public static final int dashboard_icon_width = 2131296362;
    public static final int dialog_horizontal_margin = 2131296363;
    public static final int dialog_vertical_margin = 2131296364;
    /**
     * dimen_ names sort as text, not as numbers. dimen_117dp precedes dimen_11dp because the
     * character 7 sorts before d, and dimen_5dp lands between dimen_48dp and dimen_64dp.
     */
    public static final int dimen_117dp = 2131296366;
    public static final int dimen_11dp = 2131296367;
    /**
     * This group has gaps: no field holds 2131296368, between dimen_11dp and dimen_13dp, and none
     * holds 2131296379 or 2131296380, just before dimen_32dp.
     */
    public static final int dimen_13dp = 2131296369;
    public static final int dimen_17dp = 2131296371;
    public static final int dimen_18dp = 2131296372;
    public static final int dimen_21dp = 2131296375;
    public static final int dimen_232dp = 2131296376;
    public static final int dimen_240dp = 2131296377;
    public static final int dimen_24dp = 2131296378;
    public static final int dimen_32dp = 2131296381;
    public static final int dimen_48dp = 2131296383;
    public static final int dimen_5dp = 2131296384;
    public static final int dimen_64dp = 2131296385;
    public static final int dimen_85dp = 2131296386;
    public static final int dimen_8dp = 2131296388;
    public static final int disabled_alpha_material_dark = 2131296390;
    public static final int disabled_alpha_material_light = 2131296391;
    public static final int empty_list_text_size = 2131296392;
    public static final int fp_icon_height = 2131296393;
    /**
     * No field holds any of the four values 2131296394 to 2131296397 lying between fp_icon_height
     * and this field.
     */
    public static final int height_btn = 2131296398;
    public static final int height_icon = 2131296399;
    public static final int height_title = 2131296400;
    public static final int highlight_alpha_material_colored = 2131296401;
    public static final int highlight_alpha_material_dark = 2131296402;
    public static final int highlight_alpha_material_light = 2131296403;
    public static final int internal_margins = 2131296404;
    public static final int intruder_image_border_thickness = 2131296405;
    public static final int intruder_image_rounded_edge = 2131296407;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131296408;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131296409;
    public static final int item_touch_helper_swipe_escape_velocity = 2131296410;
    public static final int list_header_divider_height = 2131296411;
    public static final int list_item_button_size = 2131296412;
    public static final int list_item_component_margins = 2131296413;
    public static final int list_item_divider_height = 2131296414;
    public static final int list_item_double_text_height = 2131296415;
    public static final int list_item_horizontal_padding = 2131296416;
    public static final int list_item_image_size = 2131296417;
    public static final int list_item_single_text_height = 2131296418;
    public static final int list_item_text_margin = 2131296419;
    public static final int list_item_triple_text_height = 2131296420;
    public static final int list_item_vertical_padding = 2131296421;
    /**
     * The sixteen margin_activity_ fields take 2131296422 through 2131296437 with no gap, in name
     * order, and margin_control continues at 2131296438.
     */
    public static final int margin_activity_component_horizontal = 2131296422;
    public static final int margin_activity_component_to_component_horizontal = 2131296423;
    public static final int margin_activity_component_to_component_vertical = 2131296424;
    public static final int margin_activity_component_to_list_horizontal = 2131296425;
    public static final int margin_activity_component_to_list_vertical = 2131296426;
    public static final int margin_activity_component_to_text_horizontal = 2131296427;
    public static final int margin_activity_component_to_text_vertical = 2131296428;
    public static final int margin_activity_component_vertical = 2131296429;
    public static final int margin_activity_list_horizontal = 2131296430;
    public static final int margin_activity_list_to_text_horizontal = 2131296431;
    public static final int margin_activity_list_to_text_vertical = 2131296432;
    public static final int margin_activity_list_vertical = 2131296433;
    public static final int margin_activity_text_horizontal = 2131296434;
    public static final int margin_activity_text_to_text_horizontal = 2131296435;
    public static final int margin_activity_text_to_text_vertical = 2131296436;
    public static final int margin_activity_text_vertical = 2131296437;
    public static final int margin_control = 2131296438;
    /**
     * The thirteen margin_dialog_ fields likewise run without a gap, from 2131296439 to
     * 2131296451.
     */
    public static final int margin_dialog_component_horizontal = 2131296439;
    public static final int margin_dialog_component_to_component_horizontal = 2131296440;
    public static final int margin_dialog_component_to_component_vertical = 2131296441;
    public static final int margin_dialog_component_to_text_horizontal = 2131296442;
    public static final int margin_dialog_component_to_text_vertical = 2131296443;
    public static final int margin_dialog_component_vertical = 2131296444;
    public static final int margin_dialog_list_horizontal = 2131296445;
    public static final int margin_dialog_list_vertical = 2131296446;
    public static final int margin_dialog_text_horizontal = 2131296447;
    public static final int margin_dialog_text_to_text_horizontal = 2131296448;
    public static final int margin_dialog_text_to_text_vertical = 2131296449;
    public static final int margin_dialog_text_vertical = 2131296450;
    public static final int margin_dialog_window_horizontal = 2131296451;
    public static final int menu_card_side_margin = 2131296453;
    /**
     * Drops back into the scattered block with 2131296278, right after menu_card_side_margin at
     * 2131296453.
     */
    public static final int menu_card_state_text = 2131296278;
    public static final int no_content_bottom = 2131296456;
    public static final int no_content_top = 2131296457;
    public static final int notification_large_icon_height = 2131296458;
    public static final int notification_large_icon_width = 2131296459;
    public static final int notification_subtext_size = 2131296460;
    public static final int padding_checkbox = 2131296461;
    public static final int phone_padding_1 = 2131296463;
    public static final int phone_padding_120 = 2131296464;
    /**
     * No field holds any of the twenty-one values 2131296465 to 2131296485, so this field's
     * 2131296486 follows phone_padding_120 at 2131296464.
     */
    public static final int spinner_height = 2131296486;
    /**
     * The two status_card_ fields hold 2131296279 and 2131296280, just above
     * menu_card_state_text's 2131296278 in value.
     */
    public static final int status_card_margin_bottom = 2131296279;
    public static final int status_card_margin_top = 2131296280;
    public static final int title_text_size = 2131296487;
    public static final int toast_corner_radius = 2131296488;
    public static final int toast_internal_padding = 2131296489;
    public static final int toast_outer_padding = 2131296490;
    public static final int toast_text_size = 2131296491;
    public static final int top_margin_for_textview = 2131296492;
    public static final int top_margin_for_textview_title = 2131296493;
    public static final int walkthrough_page_indicator_bottom_margin = 2131296494;
    public static final int walkthrough_page_indicator_tolerance = 2131296495;
    public static final int walkthrough_second_frame_width = 2131296496;
    /**
     * Holds 2131296273, far below the other walkthrough_ fields at 2131296494 to 2131296496.
     */
    public static final int walkthrough_title_top_margin = 2131296273;
    /**
     * The width_ fields end the list with 2131296500 to 2131296502, and 2131296502 is the largest
     * value here. No field holds 2131296497 to 2131296499.
     */
    public static final int width_back = 2131296500;
    public static final int width_btn = 2131296501;
    public static final int width_icon = 2131296502;
}
