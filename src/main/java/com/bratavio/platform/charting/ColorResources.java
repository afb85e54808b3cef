/*
 * Holds a flat table of named int constants, one per color entry, which other code reads by field
 * name. Each field is public, static and final with a literal initializer, so Java treats it as a
 * compile-time constant and copies the number into every class that refers to it. Editing a value
 * here therefore changes nothing in callers until they are recompiled. There are no methods, no
 * mutable state and no call order, and reading a field does not even initialize this class. Fields
 * appear in the character order of their names, not numeric order, so the numbers jump around as
 * you read down.
 */
package com.bratavio.platform.charting;

/**
 * Declared final so it cannot be subclassed; with no constructor written, Java supplies a public
 * no-argument one, so instances can still be made, though they carry nothing beyond these static
 * fields.
 */
public final class ColorResources {
    /**
     * The abc_ entries run down to abc_tint_switch_track; most sit in the 2131558567 to 2131558584
     * run, while abc_input_method_navigation_guard and the three abc_search_url_text variants sit
     * at 2131558400 to 2131558403, so neighbours by name are not neighbours by number.
     */
    public final static int abc_background_cache_hint_selector_material_dark = 2131558567;
    public final static int abc_background_cache_hint_selector_material_light = 2131558568;
    public final static int abc_btn_colored_borderless_text_material = 2131558569;
    public final static int abc_color_highlight_material = 2131558570;
    public final static int abc_input_method_navigation_guard = 2131558400;
    public final static int abc_primary_text_disable_only_material_dark = 2131558571;
    public final static int abc_primary_text_disable_only_material_light = 2131558572;
    public final static int abc_primary_text_material_dark = 2131558573;
    public final static int abc_primary_text_material_light = 2131558574;
    /**
     * abc_search_url_text (2131558575) and its _normal, _pressed and _selected variants
     * (2131558401, 2131558402, 2131558403) are separate constants, and none of the values can be
     * derived from another.
     */
    public final static int abc_search_url_text = 2131558575;
    public final static int abc_search_url_text_normal = 2131558401;
    public final static int abc_search_url_text_pressed = 2131558402;
    public final static int abc_search_url_text_selected = 2131558403;
    public final static int abc_secondary_text_material_dark = 2131558576;
    public final static int abc_secondary_text_material_light = 2131558577;
    public final static int abc_tint_btn_checkable = 2131558578;
    public final static int abc_tint_default = 2131558579;
    public final static int abc_tint_edittext = 2131558580;
    public final static int abc_tint_seek_thumb = 2131558581;
    public final static int abc_tint_spinner = 2131558582;
    public final static int abc_tint_switch_thumb = 2131558583;
    public final static int abc_tint_switch_track = 2131558584;
    /**
     * In the _dark/_light pairs below, the two values differ by one, e.g. accent_material_dark
     * 2131558405 and accent_material_light 2131558406; nothing here links a pair, so code must
     * name the exact field it wants.
     */
    public final static int accent_material_dark = 2131558405;
    public final static int accent_material_light = 2131558406;
    public final static int activity_background_color = 2131558407;
    public final static int activity_title_background_pressed = 2131558408;
    public final static int activity_title_text_color = 2131558409;
    public final static int background_floating_material_dark = 2131558411;
    public final static int background_floating_material_light = 2131558412;
    public final static int background_material_dark = 2131558413;
    public final static int background_material_light = 2131558414;
    /**
     * No field here uses 2131558416 to 2131558420, so the values do not form a dense range;
     * looping over a numeric span does not guarantee that each number matches a field, and nothing
     * in the class enforces uniqueness either.
     */
    public final static int background_white = 2131558415;
    public final static int bright_foreground_disabled_material_dark = 2131558421;
    public final static int bright_foreground_disabled_material_light = 2131558422;
    public final static int bright_foreground_inverse_material_dark = 2131558423;
    public final static int bright_foreground_inverse_material_light = 2131558424;
    public final static int bright_foreground_material_dark = 2131558425;
    public final static int bright_foreground_material_light = 2131558426;
    public final static int button_material_dark = 2131558427;
    public final static int button_material_light = 2131558428;
    public final static int button_separator_color = 2131558429;
    /**
     * card_state_critical, card_state_good, card_state_low and card_state_ok take consecutive
     * values 2131558432 to 2131558435; a new entry between them needs a fresh number rather than a
     * shift, since callers keep the old numbers inlined.
     */
    public final static int card_disable_action_button_color = 2131558430;
    public final static int card_promotional = 2131558431;
    public final static int card_state_critical = 2131558432;
    public final static int card_state_good = 2131558433;
    public final static int card_state_low = 2131558434;
    public final static int card_state_ok = 2131558435;
    public final static int cardview_dark_background = 2131558436;
    public final static int cardview_light_background = 2131558437;
    public final static int cardview_shadow_end_color = 2131558438;
    public final static int cardview_shadow_start_color = 2131558439;
    /**
     * The eight chart_ constants are consecutive, 2131558440 to 2131558447, in the same order as
     * their names.
     */
    public final static int chart_black = 2131558440;
    public final static int chart_dark_grey = 2131558441;
    public final static int chart_green = 2131558442;
    public final static int chart_light_sky_blue = 2131558443;
    public final static int chart_no_data_text_color = 2131558444;
    public final static int chart_orange = 2131558445;
    public final static int chart_red = 2131558446;
    public final static int chart_white = 2131558447;
    public final static int color_pressed = 2131558450;
    public final static int color_selected = 2131558451;
    public final static int color_selected_pressed = 2131558452;
    public final static int color_white = 2131558453;
    /**
     * The bare common_google_signin_btn_text_dark/light and common_plus_signin_btn_text_dark/light
     * take 2131558587 to 2131558590, far from their _default, _disabled, _focused and _pressed
     * variants at 2131558454 to 2131558469.
     */
    public final static int common_google_signin_btn_text_dark = 2131558587;
    public final static int common_google_signin_btn_text_dark_default = 2131558454;
    public final static int common_google_signin_btn_text_dark_disabled = 2131558455;
    public final static int common_google_signin_btn_text_dark_focused = 2131558456;
    public final static int common_google_signin_btn_text_dark_pressed = 2131558457;
    public final static int common_google_signin_btn_text_light = 2131558588;
    public final static int common_google_signin_btn_text_light_default = 2131558458;
    public final static int common_google_signin_btn_text_light_disabled = 2131558459;
    public final static int common_google_signin_btn_text_light_focused = 2131558460;
    public final static int common_google_signin_btn_text_light_pressed = 2131558461;
    public final static int common_plus_signin_btn_text_dark = 2131558589;
    public final static int common_plus_signin_btn_text_dark_default = 2131558462;
    public final static int common_plus_signin_btn_text_dark_disabled = 2131558463;
    public final static int common_plus_signin_btn_text_dark_focused = 2131558464;
    public final static int common_plus_signin_btn_text_dark_pressed = 2131558465;
    public final static int common_plus_signin_btn_text_light = 2131558590;
    public final static int common_plus_signin_btn_text_light_default = 2131558466;
    public final static int common_plus_signin_btn_text_light_disabled = 2131558467;
    public final static int common_plus_signin_btn_text_light_focused = 2131558468;
    public final static int common_plus_signin_btn_text_light_pressed = 2131558469;
    public final static int control_activated = 2131558470;
    public final static int control_normal = 2131558471;
    public final static int dashboard_background = 2131558473;
    public final static int dialog_button_pressed = 2131558474;
    public final static int dialog_title_text_color = 2131558475;
    public final static int dim_foreground_disabled_material_dark = 2131558476;
    public final static int dim_foreground_disabled_material_light = 2131558477;
    public final static int dim_foreground_material_dark = 2131558478;
    public final static int dim_foreground_material_light = 2131558479;
    public final static int foreground_material_dark = 2131558480;
    public final static int foreground_material_light = 2131558481;
    public final static int highlighted_text_material_dark = 2131558492;
    public final static int highlighted_text_material_light = 2131558493;
    public final static int hint_color = 2131558494;
    public final static int hint_foreground_material_dark = 2131558495;
    public final static int hint_foreground_material_light = 2131558496;
    public final static int image_selected = 2131558497;
    public final static int intruder_image_background_color = 2131558498;
    public final static int intruder_image_border_color = 2131558499;
    public final static int link = 2131558501;
    public final static int list_background_color = 2131558502;
    public final static int list_item_divider_color = 2131558503;
    public final static int list_item_text1 = 2131558504;
    public final static int list_item_text2 = 2131558505;
    /**
     * Name order here is string order, not the order of the numeric suffix: material_grey_100 is
     * 2131558511, material_grey_300 is 2131558512, and material_grey_50 follows at 2131558513,
     * ahead of material_grey_600 at 2131558514.
     */
    public final static int material_blue_grey_800 = 2131558506;
    public final static int material_blue_grey_900 = 2131558507;
    public final static int material_blue_grey_950 = 2131558508;
    public final static int material_deep_teal_200 = 2131558509;
    public final static int material_deep_teal_500 = 2131558510;
    public final static int material_grey_100 = 2131558511;
    public final static int material_grey_300 = 2131558512;
    public final static int material_grey_50 = 2131558513;
    public final static int material_grey_600 = 2131558514;
    public final static int material_grey_800 = 2131558515;
    public final static int material_grey_850 = 2131558516;
    public final static int material_grey_900 = 2131558517;
    public final static int menu_item_header_color = 2131558518;
    public final static int phone_translucent_background = 2131558522;
    public final static int primary_color = 2131558523;
    public final static int primary_dark_color = 2131558524;
    public final static int primary_dark_material_dark = 2131558525;
    public final static int primary_dark_material_light = 2131558526;
    public final static int primary_material_dark = 2131558527;
    public final static int primary_material_light = 2131558528;
    public final static int primary_text_default_material_dark = 2131558529;
    public final static int primary_text_default_material_light = 2131558530;
    public final static int primary_text_disabled_material_dark = 2131558531;
    public final static int primary_text_disabled_material_light = 2131558532;
    public final static int qhtheme_color = 2131558533;
    public final static int ripple_material_dark = 2131558536;
    public final static int ripple_material_light = 2131558537;
    public final static int secondary_text_default_material_dark = 2131558538;
    public final static int secondary_text_default_material_light = 2131558539;
    public final static int secondary_text_disabled_material_dark = 2131558540;
    public final static int secondary_text_disabled_material_light = 2131558541;
    public final static int selectable_item_background_color_material = 2131558542;
    /**
     * state_good, state_low, state_neutral and state_ok are 2131558543 to 2131558546, distinct
     * from the card_state_ fields, e.g. card_state_good is 2131558433, so a test against one set
     * never matches the other.
     */
    public final static int state_good = 2131558543;
    public final static int state_low = 2131558544;
    public final static int state_neutral = 2131558545;
    public final static int state_ok = 2131558546;
    public final static int success_color = 2131558547;
    public final static int switch_thumb_disabled_material_dark = 2131558548;
    public final static int switch_thumb_disabled_material_light = 2131558549;
    /**
     * switch_thumb_material_dark and _light (2131558591, 2131558592) lie in the high run, while
     * their _disabled and _normal variants sit at 2131558548 to 2131558551.
     */
    public final static int switch_thumb_material_dark = 2131558591;
    public final static int switch_thumb_material_light = 2131558592;
    public final static int switch_thumb_normal_material_dark = 2131558550;
    public final static int switch_thumb_normal_material_light = 2131558551;
    public final static int temp1 = 2131558552;
    public final static int temp2 = 2131558553;
    /**
     * The text_color_ constants hold the highest values in the class, 2131558593 to 2131558597;
     * Integer.MAX_VALUE is only 15925050 above the largest, so adding large offsets to these ints
     * overflows to negative.
     */
    public final static int text_color_blue_button = 2131558593;
    public final static int text_color_dialog_button = 2131558594;
    public final static int text_color_primary = 2131558595;
    public final static int text_color_secondary = 2131558596;
    public final static int text_color_warning = 2131558597;
    public final static int text_pro = 2131558554;
    public final static int toast_background_color = 2131558555;
    public final static int toast_white_color = 2131558556;
    public final static int transparent = 2131558557;
    public final static int warning_color = 2131558563;
    public final static int white = 2131558564;
    /**
     * white (2131558564) and white_color (2131558565) are separate constants, as is color_white,
     * so an equality check against one will not match the others.
     */
    public final static int white_color = 2131558565;
}
