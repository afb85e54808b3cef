/*
 * Holds one int constant per color resource name, so other code can name a color by a field
 * instead of a bare number. Every value has the high half 0x7f0d, and the low half runs from
 * 0x0000 to 0x00c5. The fields are static final literals, so the compiler copies each value into
 * every class that reads it. After a number here changes, those classes must be recompiled, or
 * they keep the old value. Declaration order does not follow numeric order, so no code should rely
 * on field position.
 */
package com.bratavio.platform.license;

/**
 * Declares color resource IDs.
 */
public final class ColorResourceIds {

	/**
	 * These five fields take consecutive values in declared order, from 0x7f0d0010 for black to
	 * 0x7f0d0014 for black_input_text.
	 */
	public static final int black = 0x7f0d0010;
	public static final int black_header1 = 0x7f0d0011;
	public static final int black_header2 = 0x7f0d0012;
	public static final int black_input_label = 0x7f0d0013;
	public static final int black_input_text = 0x7f0d0014;
	/**
	 * The plain color_ entries are color_black at 0x30 and color_pressed, color_selected,
	 * color_selected_pressed and color_white at 0x32 to 0x35. The two selector entries declared
	 * among them sit in the high 0xb9 block instead.
	 */
	public static final int color_black = 0x7f0d0030;
	public static final int color_pressed = 0x7f0d0032;
	/**
	 * color_secondary_selector (0xb9) and color_selector (0xba) begin a run of non-suffixed names
	 * that continues to 0xc5.
	 */
	public static final int color_secondary_selector = 0x7f0d00b9;
	public static final int color_selected = 0x7f0d0033;
	public static final int color_selected_pressed = 0x7f0d0034;
	public static final int color_selector = 0x7f0d00ba;
	public static final int color_white = 0x7f0d0035;
	/**
	 * Each un-suffixed signin text field sits in the high block, and its four state variants sit
	 * together lower down. For dark, the base is 0xbb and _default through _pressed are 0x36 to
	 * 0x39. For light, the base is 0xbc with 0x3a to 0x3d.
	 */
	public static final int common_google_signin_btn_text_dark = 0x7f0d00bb;
	public static final int common_google_signin_btn_text_dark_default = 0x7f0d0036;
	public static final int common_google_signin_btn_text_dark_disabled = 0x7f0d0037;
	public static final int common_google_signin_btn_text_dark_focused = 0x7f0d0038;
	public static final int common_google_signin_btn_text_dark_pressed = 0x7f0d0039;
	public static final int common_google_signin_btn_text_light = 0x7f0d00bc;
	public static final int common_google_signin_btn_text_light_default = 0x7f0d003a;
	public static final int common_google_signin_btn_text_light_disabled = 0x7f0d003b;
	public static final int common_google_signin_btn_text_light_focused = 0x7f0d003c;
	public static final int common_google_signin_btn_text_light_pressed = 0x7f0d003d;
	/**
	 * This group uses the same layout as the signin group above. Dark has its base at 0xbd with
	 * states at 0x3e to 0x41, and light has its base at 0xbe with states at 0x42 to 0x45.
	 */
	public static final int common_plus_signin_btn_text_dark = 0x7f0d00bd;
	public static final int common_plus_signin_btn_text_dark_default = 0x7f0d003e;
	public static final int common_plus_signin_btn_text_dark_disabled = 0x7f0d003f;
	public static final int common_plus_signin_btn_text_dark_focused = 0x7f0d0040;
	public static final int common_plus_signin_btn_text_dark_pressed = 0x7f0d0041;
	public static final int common_plus_signin_btn_text_light = 0x7f0d00be;
	public static final int common_plus_signin_btn_text_light_default = 0x7f0d0042;
	public static final int common_plus_signin_btn_text_light_disabled = 0x7f0d0043;
	public static final int common_plus_signin_btn_text_light_focused = 0x7f0d0044;
	public static final int common_plus_signin_btn_text_light_pressed = 0x7f0d0045;
	public static final int link = 0x7f0d0065;
	/**
	 * These two switch thumb names sit at 0xbf and 0xc0, apart from the disabled and normal thumb
	 * fields at 0x94 to 0x97.
	 */
	public static final int switch_thumb_material_dark = 0x7f0d00bf;
	public static final int switch_thumb_material_light = 0x7f0d00c0;
	/**
	 * The five text_color_ fields hold 0xc1 to 0xc5 in declared order, the highest values in the
	 * class.
	 */
	public static final int text_color_blue_button = 0x7f0d00c1;
	public static final int text_color_dialog_button = 0x7f0d00c2;
	public static final int text_color_primary = 0x7f0d00c3;
	public static final int text_color_secondary = 0x7f0d00c4;
	public static final int text_color_warning = 0x7f0d00c5;
	/**
	 * warning_color, white and white_color are consecutive at 0xa3, 0xa4 and 0xa5.
	 */
	public static final int warning_color = 0x7f0d00a3;
	public static final int white = 0x7f0d00a4;
	public static final int white_color = 0x7f0d00a5;
	/**
	 * The eighteen abc_ fields from here through abc_tint_switch_track hold consecutive values
	 * 0xa7 to 0xb8 in declared order. abc_search_url_text at 0xaf is separate from its three
	 * suffixed variants at 0x01 to 0x03.
	 */
	public static final int abc_background_cache_hint_selector_material_dark = 0x7f0d00a7;
	public static final int abc_background_cache_hint_selector_material_light = 0x7f0d00a8;
	public static final int abc_btn_colored_borderless_text_material = 0x7f0d00a9;
	public static final int abc_color_highlight_material = 0x7f0d00aa;
	public static final int abc_primary_text_disable_only_material_dark = 0x7f0d00ab;
	public static final int abc_primary_text_disable_only_material_light = 0x7f0d00ac;
	public static final int abc_primary_text_material_dark = 0x7f0d00ad;
	public static final int abc_primary_text_material_light = 0x7f0d00ae;
	public static final int abc_search_url_text = 0x7f0d00af;
	public static final int abc_secondary_text_material_dark = 0x7f0d00b0;
	public static final int abc_secondary_text_material_light = 0x7f0d00b1;
	public static final int abc_tint_btn_checkable = 0x7f0d00b2;
	public static final int abc_tint_default = 0x7f0d00b3;
	public static final int abc_tint_edittext = 0x7f0d00b4;
	public static final int abc_tint_seek_thumb = 0x7f0d00b5;
	public static final int abc_tint_spinner = 0x7f0d00b6;
	public static final int abc_tint_switch_thumb = 0x7f0d00b7;
	public static final int abc_tint_switch_track = 0x7f0d00b8;
	/**
	 * The four cardview_ fields are 0x24 to 0x27, directly after the card_ fields that end at
	 * 0x23.
	 */
	public static final int cardview_dark_background = 0x7f0d0024;
	public static final int cardview_light_background = 0x7f0d0025;
	public static final int cardview_shadow_end_color = 0x7f0d0026;
	public static final int cardview_shadow_start_color = 0x7f0d0027;
	/**
	 * Where a dark and light pair is adjacent, the dark field is one lower. For example, this pair
	 * is 0x50 then 0x51.
	 */
	public static final int foreground_material_dark = 0x7f0d0050;
	public static final int foreground_material_light = 0x7f0d0051;
	/**
	 * The eight fields from here alternate dark then light across 0x7d to 0x84. Each _dark value
	 * is odd and the matching _light value is one higher.
	 */
	public static final int primary_dark_material_dark = 0x7f0d007d;
	public static final int primary_dark_material_light = 0x7f0d007e;
	public static final int primary_material_dark = 0x7f0d007f;
	public static final int primary_material_light = 0x7f0d0080;
	public static final int primary_text_default_material_dark = 0x7f0d0081;
	public static final int primary_text_default_material_light = 0x7f0d0082;
	public static final int primary_text_disabled_material_dark = 0x7f0d0083;
	public static final int primary_text_disabled_material_light = 0x7f0d0084;
	/**
	 * The ripple pair is 0x88 and 0x89, and the secondary text pairs follow at 0x8a to 0x8d.
	 * Together these continue the dark-before-light pattern.
	 */
	public static final int ripple_material_dark = 0x7f0d0088;
	public static final int ripple_material_light = 0x7f0d0089;
	public static final int secondary_text_default_material_dark = 0x7f0d008a;
	public static final int secondary_text_default_material_light = 0x7f0d008b;
	public static final int secondary_text_disabled_material_dark = 0x7f0d008c;
	public static final int secondary_text_disabled_material_light = 0x7f0d008d;
	/**
	 * The disabled and normal switch thumb pairs occupy 0x94 to 0x97.
	 */
	public static final int switch_thumb_disabled_material_dark = 0x7f0d0094;
	public static final int switch_thumb_disabled_material_light = 0x7f0d0095;
	public static final int switch_thumb_normal_material_dark = 0x7f0d0096;
	public static final int switch_thumb_normal_material_light = 0x7f0d0097;
	/**
	 * abc_input_method_navigation_guard holds the lowest value, 0x7f0d0000, and the three search
	 * URL state fields follow at 0x01 to 0x03.
	 */
	public static final int abc_input_method_navigation_guard = 0x7f0d0000;
	public static final int abc_search_url_text_normal = 0x7f0d0001;
	public static final int abc_search_url_text_pressed = 0x7f0d0002;
	public static final int abc_search_url_text_selected = 0x7f0d0003;
	/**
	 * Both accent fields sit at 0x05 and 0x06, while 0x04 goes to about_screen_separator_grey,
	 * which is declared a few fields later.
	 */
	public static final int accent_material_dark = 0x7f0d0005;
	public static final int accent_material_light = 0x7f0d0006;
	public static final int activity_background_color = 0x7f0d0007;
	public static final int activity_title_background_pressed = 0x7f0d0008;
	public static final int activity_title_text_color = 0x7f0d0009;
	public static final int add_contact_btn_separator_grey = 0x7f0d000a;
	/**
	 * This field is declared after add_contact_btn_separator_grey (0x0a) but holds 0x04, which
	 * falls between the search URL fields and the accent pair.
	 */
	public static final int about_screen_separator_grey = 0x7f0d0004;
	public static final int background_floating_material_dark = 0x7f0d000b;
	public static final int background_floating_material_light = 0x7f0d000c;
	public static final int background_material_dark = 0x7f0d000d;
	public static final int background_material_light = 0x7f0d000e;
	public static final int background_white = 0x7f0d000f;
	/**
	 * The button_ fields (0x1b to 0x1d) are declared before the bright_foreground_ fields, yet
	 * they come numerically after them, since those hold 0x15 to 0x1a.
	 */
	public static final int button_material_dark = 0x7f0d001b;
	public static final int button_material_light = 0x7f0d001c;
	public static final int button_separator_color = 0x7f0d001d;
	public static final int bright_foreground_disabled_material_dark = 0x7f0d0015;
	public static final int bright_foreground_disabled_material_light = 0x7f0d0016;
	public static final int bright_foreground_inverse_material_dark = 0x7f0d0017;
	public static final int bright_foreground_inverse_material_light = 0x7f0d0018;
	public static final int bright_foreground_material_dark = 0x7f0d0019;
	public static final int bright_foreground_material_light = 0x7f0d001a;
	/**
	 * The six card_ fields hold 0x1e to 0x23 in declared order.
	 */
	public static final int card_disable_action_button_color = 0x7f0d001e;
	public static final int card_promotional = 0x7f0d001f;
	public static final int card_state_critical = 0x7f0d0020;
	public static final int card_state_good = 0x7f0d0021;
	public static final int card_state_low = 0x7f0d0022;
	public static final int card_state_ok = 0x7f0d0023;
	/**
	 * The ten fields from control_activated through dim_foreground_material_light hold 0x46 to
	 * 0x4f in declared order.
	 */
	public static final int control_activated = 0x7f0d0046;
	public static final int control_normal = 0x7f0d0047;
	public static final int dark_grey = 0x7f0d0048;
	public static final int dashboard_background = 0x7f0d0049;
	public static final int dialog_button_pressed = 0x7f0d004a;
	public static final int dialog_title_text_color = 0x7f0d004b;
	public static final int dim_foreground_disabled_material_dark = 0x7f0d004c;
	public static final int dim_foreground_disabled_material_light = 0x7f0d004d;
	public static final int dim_foreground_material_dark = 0x7f0d004e;
	public static final int dim_foreground_material_light = 0x7f0d004f;
	/**
	 * green_about is 0x5b. The next field, qhtheme_color, holds 0x85, which numerically falls
	 * between primary_text_disabled_material_light (0x84) and red (0x86).
	 */
	public static final int green_about = 0x7f0d005b;
	public static final int qhtheme_color = 0x7f0d0085;
	/**
	 * The fields from here through light_sky_blue run 0x5c to 0x64. link, declared near the top,
	 * fills 0x65.
	 */
	public static final int highlighted_text_material_dark = 0x7f0d005c;
	public static final int highlighted_text_material_light = 0x7f0d005d;
	public static final int hint_color = 0x7f0d005e;
	public static final int hint_foreground_material_dark = 0x7f0d005f;
	public static final int hint_foreground_material_light = 0x7f0d0060;
	public static final int image_selected = 0x7f0d0061;
	public static final int intruder_image_background_color = 0x7f0d0062;
	public static final int intruder_image_border_color = 0x7f0d0063;
	public static final int light_sky_blue = 0x7f0d0064;
	/**
	 * The list_ fields (0x66 to 0x69), the material_ fields (0x6a to 0x75) and
	 * menu_item_header_color (0x76) form one consecutive run.
	 */
	public static final int list_background_color = 0x7f0d0066;
	public static final int list_item_divider_color = 0x7f0d0067;
	public static final int list_item_text1 = 0x7f0d0068;
	public static final int list_item_text2 = 0x7f0d0069;
	public static final int material_blue_grey_800 = 0x7f0d006a;
	public static final int material_blue_grey_900 = 0x7f0d006b;
	public static final int material_blue_grey_950 = 0x7f0d006c;
	public static final int material_deep_teal_200 = 0x7f0d006d;
	public static final int material_deep_teal_500 = 0x7f0d006e;
	/**
	 * These grey values follow the text order of the names, not their numbers. grey_100 is 0x6f,
	 * grey_300 is 0x70, grey_50 is 0x71 and grey_600 is 0x72, because "50" sorts after "300" as
	 * text.
	 */
	public static final int material_grey_100 = 0x7f0d006f;
	public static final int material_grey_300 = 0x7f0d0070;
	public static final int material_grey_50 = 0x7f0d0071;
	public static final int material_grey_600 = 0x7f0d0072;
	public static final int material_grey_800 = 0x7f0d0073;
	public static final int material_grey_850 = 0x7f0d0074;
	public static final int material_grey_900 = 0x7f0d0075;
	public static final int menu_item_header_color = 0x7f0d0076;
	/**
	 * The fields from orange through primary_dark_color hold 0x78 to 0x7c.
	 */
	public static final int orange = 0x7f0d0078;
	public static final int phone_dashboard_grey = 0x7f0d0079;
	public static final int phone_translucent_background = 0x7f0d007a;
	public static final int primary_color = 0x7f0d007b;
	public static final int primary_dark_color = 0x7f0d007c;
	/**
	 * red and reg_green are 0x86 and 0x87, just after qhtheme_color at 0x85.
	 */
	public static final int red = 0x7f0d0086;
	public static final int reg_green = 0x7f0d0087;
	/**
	 * The six fields from here through success_color hold 0x8e to 0x93.
	 */
	public static final int selectable_item_background_color_material = 0x7f0d008e;
	public static final int state_good = 0x7f0d008f;
	public static final int state_low = 0x7f0d0090;
	public static final int state_neutral = 0x7f0d0091;
	public static final int state_ok = 0x7f0d0092;
	public static final int success_color = 0x7f0d0093;
	/**
	 * The fields from temp1 through transparent hold 0x98 to 0x9d.
	 */
	public static final int temp1 = 0x7f0d0098;
	public static final int temp2 = 0x7f0d0099;
	public static final int text_pro = 0x7f0d009a;
	public static final int toast_background_color = 0x7f0d009b;
	public static final int toast_white_color = 0x7f0d009c;
	public static final int transparent = 0x7f0d009d;
	/**
	 * The four walkthrough_ fields hold 0x9f to 0xa2, just below warning_color at 0xa3.
	 */
	public static final int walkthrough_button_dark_green = 0x7f0d009f;
	public static final int walkthrough_button_green = 0x7f0d00a0;
	public static final int walkthrough_text_color = 0x7f0d00a1;
	public static final int walkthrough_title_color = 0x7f0d00a2;

}
