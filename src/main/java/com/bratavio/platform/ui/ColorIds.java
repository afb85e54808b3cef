/*
 * Holds color resource ids as public static final int fields of a final class, so code can refer
 * to a color by field name instead of by number. The fields fall into two groups that behave
 * differently under Java rules. Most are initialized where declared and are therefore constant
 * variables. Ten are blank finals, assigned once in the static initializer block at the end. The
 * class has no methods; it only supplies these fixed values.
 */
package com.bratavio.platform.ui;

/**
 * Color resource ids.
 */
public final class ColorIds {

  /**
   * This field and the nine after it have no initializer, so each is a blank final that the static
   * block below must assign exactly once; leaving one out, or assigning one twice, fails to
   * compile. Because they are not constant variables, their values are read from this class at run
   * time, and they cannot serve as case labels in a switch.
   */
  public static final int activity_background_color;
  public static final int card_promotional;
  /**
   * state_ok, state_low and state_good each have a card_state_ counterpart holding a different
   * number, so a card color and the plain state color of the same name are distinct resource ids.
   */
  public static final int state_ok;
  public static final int state_low;
  public static final int state_good;
  public static final int card_state_ok;
  public static final int card_state_low;
  public static final int card_state_good;
  public static final int state_neutral;
  public static final int color_white;
  /**
   * Fields with an initializer, like this one, are constant variables. Java copies the number into
   * every class that reads the field, so a changed value here does not reach classes compiled
   * against the old value until they are rebuilt. Reading such a field also does not trigger
   * initialization of this class.
   */
  public static final int abc_background_cache_hint_selector_material_dark = 2131558567;
  public static final int abc_background_cache_hint_selector_material_light = 2131558568;
  public static final int abc_btn_colored_borderless_text_material = 2131558569;
  public static final int abc_color_highlight_material = 2131558570;
  public static final int abc_input_method_navigation_guard = 2131558400;
  public static final int abc_primary_text_disable_only_material_dark = 2131558571;
  public static final int abc_primary_text_disable_only_material_light = 2131558572;
  public static final int abc_primary_text_material_dark = 2131558573;
  public static final int abc_primary_text_material_light = 2131558574;
  public static final int abc_search_url_text = 2131558575;
  public static final int abc_search_url_text_normal = 2131558401;
  public static final int abc_search_url_text_pressed = 2131558402;
  public static final int abc_search_url_text_selected = 2131558403;
  public static final int abc_secondary_text_material_dark = 2131558576;
  public static final int abc_secondary_text_material_light = 2131558577;
  public static final int abc_tint_btn_checkable = 2131558578;
  public static final int abc_tint_default = 2131558579;
  public static final int abc_tint_edittext = 2131558580;
  public static final int abc_tint_seek_thumb = 2131558581;
  public static final int abc_tint_spinner = 2131558582;
  public static final int abc_tint_switch_thumb = 2131558583;
  public static final int abc_tint_switch_track = 2131558584;
  public static final int accent_material_dark = 2131558405;
  public static final int accent_material_light = 2131558406;
  public static final int activity_title_background_pressed = 2131558408;
  public static final int activity_title_text_color = 2131558409;
  public static final int background_floating_material_dark = 2131558411;
  public static final int background_floating_material_light = 2131558412;
  public static final int background_material_dark = 2131558413;
  public static final int background_material_light = 2131558414;
  public static final int background_white = 2131558415;
  public static final int bright_foreground_disabled_material_dark = 2131558421;
  public static final int bright_foreground_disabled_material_light = 2131558422;
  public static final int bright_foreground_inverse_material_dark = 2131558423;
  public static final int bright_foreground_inverse_material_light = 2131558424;
  public static final int bright_foreground_material_dark = 2131558425;
  public static final int bright_foreground_material_light = 2131558426;
  public static final int button_material_dark = 2131558427;
  public static final int button_material_light = 2131558428;
  public static final int button_separator_color = 2131558429;
  public static final int card_disable_action_button_color = 2131558430;
  /**
   * card_state_critical is initialized inline, unlike card_state_ok, card_state_low and
   * card_state_good, which get their values in the static block. So only this one of the four can
   * appear in a switch case label or be folded into another constant expression.
   */
  public static final int card_state_critical = 2131558432;
  public static final int cardview_dark_background = 2131558436;
  public static final int cardview_light_background = 2131558437;
  public static final int cardview_shadow_end_color = 2131558438;
  public static final int cardview_shadow_start_color = 2131558439;
  public static final int color_pressed = 2131558450;
  public static final int color_selected = 2131558451;
  public static final int color_selected_pressed = 2131558452;
  /**
   * common_google_signin_btn_text_dark is its own id, distinct from the _default, _disabled,
   * _focused and _pressed ids that follow it; the same holds for each of the other three
   * common_*_signin_btn_text groups below.
   */
  public static final int common_google_signin_btn_text_dark = 2131558587;
  public static final int common_google_signin_btn_text_dark_default = 2131558454;
  public static final int common_google_signin_btn_text_dark_disabled = 2131558455;
  public static final int common_google_signin_btn_text_dark_focused = 2131558456;
  public static final int common_google_signin_btn_text_dark_pressed = 2131558457;
  public static final int common_google_signin_btn_text_light = 2131558588;
  public static final int common_google_signin_btn_text_light_default = 2131558458;
  public static final int common_google_signin_btn_text_light_disabled = 2131558459;
  public static final int common_google_signin_btn_text_light_focused = 2131558460;
  public static final int common_google_signin_btn_text_light_pressed = 2131558461;
  public static final int common_plus_signin_btn_text_dark = 2131558589;
  public static final int common_plus_signin_btn_text_dark_default = 2131558462;
  public static final int common_plus_signin_btn_text_dark_disabled = 2131558463;
  public static final int common_plus_signin_btn_text_dark_focused = 2131558464;
  public static final int common_plus_signin_btn_text_dark_pressed = 2131558465;
  public static final int common_plus_signin_btn_text_light = 2131558590;
  public static final int common_plus_signin_btn_text_light_default = 2131558466;
  public static final int common_plus_signin_btn_text_light_disabled = 2131558467;
  public static final int common_plus_signin_btn_text_light_focused = 2131558468;
  public static final int common_plus_signin_btn_text_light_pressed = 2131558469;
  public static final int control_activated = 2131558470;
  public static final int control_normal = 2131558471;
  public static final int dashboard_background = 2131558473;
  public static final int dialog_button_pressed = 2131558474;
  public static final int dialog_title_text_color = 2131558475;
  public static final int dim_foreground_disabled_material_dark = 2131558476;
  public static final int dim_foreground_disabled_material_light = 2131558477;
  public static final int dim_foreground_material_dark = 2131558478;
  public static final int dim_foreground_material_light = 2131558479;
  public static final int foreground_material_dark = 2131558480;
  public static final int foreground_material_light = 2131558481;
  public static final int highlighted_text_material_dark = 2131558492;
  public static final int highlighted_text_material_light = 2131558493;
  public static final int hint_color = 2131558494;
  public static final int hint_foreground_material_dark = 2131558495;
  public static final int hint_foreground_material_light = 2131558496;
  public static final int image_selected = 2131558497;
  public static final int intruder_image_background_color = 2131558498;
  public static final int intruder_image_border_color = 2131558499;
  public static final int link = 2131558501;
  public static final int list_background_color = 2131558502;
  public static final int list_item_divider_color = 2131558503;
  public static final int list_item_text1 = 2131558504;
  public static final int list_item_text2 = 2131558505;
  public static final int material_blue_grey_800 = 2131558506;
  public static final int material_blue_grey_900 = 2131558507;
  public static final int material_blue_grey_950 = 2131558508;
  public static final int material_deep_teal_200 = 2131558509;
  public static final int material_deep_teal_500 = 2131558510;
  public static final int material_grey_100 = 2131558511;
  public static final int material_grey_300 = 2131558512;
  public static final int material_grey_50 = 2131558513;
  public static final int material_grey_600 = 2131558514;
  public static final int material_grey_800 = 2131558515;
  public static final int material_grey_850 = 2131558516;
  public static final int material_grey_900 = 2131558517;
  public static final int menu_item_header_color = 2131558518;
  public static final int phone_translucent_background = 2131558522;
  public static final int primary_color = 2131558523;
  public static final int primary_dark_color = 2131558524;
  public static final int primary_dark_material_dark = 2131558525;
  public static final int primary_dark_material_light = 2131558526;
  public static final int primary_material_dark = 2131558527;
  public static final int primary_material_light = 2131558528;
  public static final int primary_text_default_material_dark = 2131558529;
  public static final int primary_text_default_material_light = 2131558530;
  public static final int primary_text_disabled_material_dark = 2131558531;
  public static final int primary_text_disabled_material_light = 2131558532;
  public static final int qhtheme_color = 2131558533;
  public static final int ripple_material_dark = 2131558536;
  public static final int ripple_material_light = 2131558537;
  public static final int secondary_text_default_material_dark = 2131558538;
  public static final int secondary_text_default_material_light = 2131558539;
  public static final int secondary_text_disabled_material_dark = 2131558540;
  public static final int secondary_text_disabled_material_light = 2131558541;
  public static final int selectable_item_background_color_material = 2131558542;
  public static final int success_color = 2131558547;
  public static final int switch_thumb_disabled_material_dark = 2131558548;
  public static final int switch_thumb_disabled_material_light = 2131558549;
  public static final int switch_thumb_material_dark = 2131558591;
  public static final int switch_thumb_material_light = 2131558592;
  public static final int switch_thumb_normal_material_dark = 2131558550;
  public static final int switch_thumb_normal_material_light = 2131558551;
  public static final int temp1 = 2131558552;
  public static final int temp2 = 2131558553;
  public static final int text_color_blue_button = 2131558593;
  public static final int text_color_dialog_button = 2131558594;
  public static final int text_color_primary = 2131558595;
  public static final int text_color_secondary = 2131558596;
  public static final int text_color_warning = 2131558597;
  public static final int text_pro = 2131558554;
  public static final int toast_background_color = 2131558555;
  public static final int toast_white_color = 2131558556;
  public static final int transparent = 2131558557;
  public static final int warning_color = 2131558563;
  /**
   * white, white_color, color_white and background_white are four separate fields holding four
   * different numbers, so swapping one name for another selects a different resource id even
   * though the names look interchangeable.
   */
  public static final int white = 2131558564;
  public static final int white_color = 2131558565;

  static {
    // Runs once, when this class is first initialized, for example on the first read of one of the
    // blank-final fields. The assignments follow alphabetical order of field name rather than
    // declaration order; since none of them reads another field, they can be reordered, but each
    // field must be assigned exactly once.
    activity_background_color = 2131558407;
    card_promotional = 2131558431;
    card_state_good = 2131558433;
    card_state_low = 2131558434;
    card_state_ok = 2131558435;
    color_white = 2131558453;
    state_good = 2131558543;
    state_low = 2131558544;
    state_neutral = 2131558545;
    state_ok = 2131558546;
  }

}
