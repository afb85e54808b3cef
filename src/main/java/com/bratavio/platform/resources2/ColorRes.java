/*
 * Declares one final class holding only static final int fields, with no methods and no state;
 * every value lies between 0x7F0D0000 and 0x7F0D00C5. Each field is set from a literal, so it is a
 * compile-time constant that javac copies into every class reading it, and changing a number here
 * reaches only classes recompiled afterwards. Lines are sorted by name, not by value, and the
 * numbering has gaps, so picking a value for a new field means searching the whole list. Java
 * allows two fields with the same value, and nothing here would reject a reused one.
 */
package com.bratavio.platform.resources2;

/**
 * Contains color custom color resources
 */
public final class ColorRes {
    /**
     * The two abc_background_cache_hint_selector entries open a high run, 0xA7 to 0xC5 in the low
     * 16 bits. That run is shared with the later abc_* entries, the common_*_text_dark and _light
     * bases, switch_thumb_material_* and text_color_*; 0xB9 and 0xBA are not used.
     */
    public static final	int	abc_background_cache_hint_selector_material_dark	=	0x7F0D00A7;
    public static final	int	abc_background_cache_hint_selector_material_light	=	0x7F0D00A8;
    public static final	int	abc_btn_colored_borderless_text_material	=	0x7F0D00A9;
    public static final	int	abc_color_highlight_material	=	0x7F0D00AA;
    /**
     * At 0x7F0D0000 this is the smallest value here even though it is listed fifth, so position in
     * the file says nothing about value.
     */
    public static final	int	abc_input_method_navigation_guard	=	0x7F0D0000;
    public static final	int	abc_primary_text_disable_only_material_dark	=	0x7F0D00AB;
    public static final	int	abc_primary_text_disable_only_material_light	=	0x7F0D00AC;
    public static final	int	abc_primary_text_material_dark	=	0x7F0D00AD;
    public static final	int	abc_primary_text_material_light	=	0x7F0D00AE;
    public static final	int	abc_search_url_text	=	0x7F0D00AF;
    /**
     * The three abc_search_url_text_* variants take 0x0001 to 0x0003, right after 0x0000, while
     * abc_search_url_text itself is 0x00AF; a name and its suffixed forms need not be close in
     * value.
     */
    public static final	int	abc_search_url_text_normal	=	0x7F0D0001;
    public static final	int	abc_search_url_text_pressed	=	0x7F0D0002;
    public static final	int	abc_search_url_text_selected	=	0x7F0D0003;
    public static final	int	abc_secondary_text_material_dark	=	0x7F0D00B0;
    public static final	int	abc_secondary_text_material_light	=	0x7F0D00B1;
    public static final	int	abc_tint_btn_checkable	=	0x7F0D00B2;
    public static final	int	abc_tint_default	=	0x7F0D00B3;
    public static final	int	abc_tint_edittext	=	0x7F0D00B4;
    public static final	int	abc_tint_seek_thumb	=	0x7F0D00B5;
    public static final	int	abc_tint_spinner	=	0x7F0D00B6;
    public static final	int	abc_tint_switch_thumb	=	0x7F0D00B7;
    public static final	int	abc_tint_switch_track	=	0x7F0D00B8;
    /**
     * 0x7F0D0004 appears nowhere in this table: the values jump from abc_search_url_text_selected
     * at 0x0003 to accent_material_dark at 0x0005. The same happens at 0x000A, between
     * activity_title_text_color and background_floating_material_dark.
     */
    public static final	int	accent_material_dark	=	0x7F0D0005;
    public static final	int	accent_material_light	=	0x7F0D0006;
    public static final	int	activity_background_color	=	0x7F0D0007;
    public static final	int	activity_title_background_pressed	=	0x7F0D0008;
    public static final	int	activity_title_text_color	=	0x7F0D0009;
    public static final	int	background_floating_material_dark	=	0x7F0D000B;
    public static final	int	background_floating_material_light	=	0x7F0D000C;
    public static final	int	background_material_dark	=	0x7F0D000D;
    public static final	int	background_material_light	=	0x7F0D000E;
    public static final	int	background_white	=	0x7F0D000F;
    /**
     * Between background_white at 0x000F and this field at 0x0015, no field in the class uses the
     * values 0x0010 to 0x0014.
     */
    public static final	int	bright_foreground_disabled_material_dark	=	0x7F0D0015;
    public static final	int	bright_foreground_disabled_material_light	=	0x7F0D0016;
    public static final	int	bright_foreground_inverse_material_dark	=	0x7F0D0017;
    public static final	int	bright_foreground_inverse_material_light	=	0x7F0D0018;
    public static final	int	bright_foreground_material_dark	=	0x7F0D0019;
    public static final	int	bright_foreground_material_light	=	0x7F0D001A;
    public static final	int	button_material_dark	=	0x7F0D001B;
    public static final	int	button_material_light	=	0x7F0D001C;
    public static final	int	button_separator_color	=	0x7F0D001D;
    public static final	int	card_disable_action_button_color	=	0x7F0D001E;
    public static final	int	card_promotional	=	0x7F0D001F;
    /**
     * card_state_critical, _good, _low and _ok take 0x0020 to 0x0023, consecutive and in the same
     * order as their names.
     */
    public static final	int	card_state_critical	=	0x7F0D0020;
    public static final	int	card_state_good	=	0x7F0D0021;
    public static final	int	card_state_low	=	0x7F0D0022;
    public static final	int	card_state_ok	=	0x7F0D0023;
    public static final	int	cardview_dark_background	=	0x7F0D0024;
    public static final	int	cardview_light_background	=	0x7F0D0025;
    public static final	int	cardview_shadow_end_color	=	0x7F0D0026;
    public static final	int	cardview_shadow_start_color	=	0x7F0D0027;
    /**
     * Values 0x0028 to 0x0031 are unused here: cardview_shadow_start_color ends at 0x0027 and
     * color_pressed resumes at 0x0032.
     */
    public static final	int	color_pressed	=	0x7F0D0032;
    public static final	int	color_selected	=	0x7F0D0033;
    public static final	int	color_selected_pressed	=	0x7F0D0034;
    public static final	int	color_white	=	0x7F0D0035;
    /**
     * This base name is 0x00BB, while its _default, _disabled, _focused and _pressed forms take
     * 0x0036 to 0x0039. The light set and both common_plus sets split the same way, with their
     * forms filling 0x003A to 0x0045 in order.
     */
    public static final	int	common_google_signin_btn_text_dark	=	0x7F0D00BB;
    public static final	int	common_google_signin_btn_text_dark_default	=	0x7F0D0036;
    public static final	int	common_google_signin_btn_text_dark_disabled	=	0x7F0D0037;
    public static final	int	common_google_signin_btn_text_dark_focused	=	0x7F0D0038;
    public static final	int	common_google_signin_btn_text_dark_pressed	=	0x7F0D0039;
    public static final	int	common_google_signin_btn_text_light	=	0x7F0D00BC;
    public static final	int	common_google_signin_btn_text_light_default	=	0x7F0D003A;
    public static final	int	common_google_signin_btn_text_light_disabled	=	0x7F0D003B;
    public static final	int	common_google_signin_btn_text_light_focused	=	0x7F0D003C;
    public static final	int	common_google_signin_btn_text_light_pressed	=	0x7F0D003D;
    public static final	int	common_plus_signin_btn_text_dark	=	0x7F0D00BD;
    public static final	int	common_plus_signin_btn_text_dark_default	=	0x7F0D003E;
    public static final	int	common_plus_signin_btn_text_dark_disabled	=	0x7F0D003F;
    public static final	int	common_plus_signin_btn_text_dark_focused	=	0x7F0D0040;
    public static final	int	common_plus_signin_btn_text_dark_pressed	=	0x7F0D0041;
    public static final	int	common_plus_signin_btn_text_light	=	0x7F0D00BE;
    public static final	int	common_plus_signin_btn_text_light_default	=	0x7F0D0042;
    public static final	int	common_plus_signin_btn_text_light_disabled	=	0x7F0D0043;
    public static final	int	common_plus_signin_btn_text_light_focused	=	0x7F0D0044;
    public static final	int	common_plus_signin_btn_text_light_pressed	=	0x7F0D0045;
    /**
     * control_activated and control_normal take 0x0046 and 0x0047; 0x0048 is skipped before
     * dashboard_background at 0x0049.
     */
    public static final	int	control_activated	=	0x7F0D0046;
    public static final	int	control_normal	=	0x7F0D0047;
    public static final	int	dashboard_background	=	0x7F0D0049;
    public static final	int	dialog_button_pressed	=	0x7F0D004A;
    public static final	int	dialog_title_text_color	=	0x7F0D004B;
    public static final	int	dim_foreground_disabled_material_dark	=	0x7F0D004C;
    public static final	int	dim_foreground_disabled_material_light	=	0x7F0D004D;
    public static final	int	dim_foreground_material_dark	=	0x7F0D004E;
    public static final	int	dim_foreground_material_light	=	0x7F0D004F;
    public static final	int	foreground_material_dark	=	0x7F0D0050;
    public static final	int	foreground_material_light	=	0x7F0D0051;
    /**
     * The values jump from 0x0051 for foreground_material_light to 0x005C here, so this table does
     * not use 0x0052 to 0x005B.
     */
    public static final	int	highlighted_text_material_dark	=	0x7F0D005C;
    public static final	int	highlighted_text_material_light	=	0x7F0D005D;
    public static final	int	hint_color	=	0x7F0D005E;
    public static final	int	hint_foreground_material_dark	=	0x7F0D005F;
    public static final	int	hint_foreground_material_light	=	0x7F0D0060;
    public static final	int	image_selected	=	0x7F0D0061;
    public static final	int	intruder_image_background_color	=	0x7F0D0062;
    public static final	int	intruder_image_border_color	=	0x7F0D0063;
    /**
     * link is 0x0065 and intruder_image_border_color is 0x0063, so 0x0064 is unused.
     */
    public static final	int	link	=	0x7F0D0065;
    public static final	int	list_background_color	=	0x7F0D0066;
    public static final	int	list_item_divider_color	=	0x7F0D0067;
    public static final	int	list_item_text1	=	0x7F0D0068;
    public static final	int	list_item_text2	=	0x7F0D0069;
    public static final	int	material_blue_grey_800	=	0x7F0D006A;
    public static final	int	material_blue_grey_900	=	0x7F0D006B;
    public static final	int	material_blue_grey_950	=	0x7F0D006C;
    public static final	int	material_deep_teal_200	=	0x7F0D006D;
    public static final	int	material_deep_teal_500	=	0x7F0D006E;
    public static final	int	material_grey_100	=	0x7F0D006F;
    public static final	int	material_grey_300	=	0x7F0D0070;
    public static final	int	material_grey_50	=	0x7F0D0071;
    public static final	int	material_grey_600	=	0x7F0D0072;
    public static final	int	material_grey_800	=	0x7F0D0073;
    public static final	int	material_grey_850	=	0x7F0D0074;
    public static final	int	material_grey_900	=	0x7F0D0075;
    public static final	int	menu_item_header_color	=	0x7F0D0076;
    /**
     * After menu_item_header_color at 0x0076 the next value is 0x007A here, leaving 0x0077 to
     * 0x0079 unused.
     */
    public static final	int	phone_translucent_background	=	0x7F0D007A;
    public static final	int	primary_color	=	0x7F0D007B;
    public static final	int	primary_dark_color	=	0x7F0D007C;
    public static final	int	primary_dark_material_dark	=	0x7F0D007D;
    public static final	int	primary_dark_material_light	=	0x7F0D007E;
    public static final	int	primary_material_dark	=	0x7F0D007F;
    public static final	int	primary_material_light	=	0x7F0D0080;
    public static final	int	primary_text_default_material_dark	=	0x7F0D0081;
    public static final	int	primary_text_default_material_light	=	0x7F0D0082;
    public static final	int	primary_text_disabled_material_dark	=	0x7F0D0083;
    public static final	int	primary_text_disabled_material_light	=	0x7F0D0084;
    public static final	int	qhtheme_color	=	0x7F0D0085;
    /**
     * qhtheme_color is 0x0085 and ripple_material_dark is 0x0088, so 0x0086 and 0x0087 are unused.
     */
    public static final	int	ripple_material_dark	=	0x7F0D0088;
    public static final	int	ripple_material_light	=	0x7F0D0089;
    public static final	int	secondary_text_default_material_dark	=	0x7F0D008A;
    public static final	int	secondary_text_default_material_light	=	0x7F0D008B;
    public static final	int	secondary_text_disabled_material_dark	=	0x7F0D008C;
    public static final	int	secondary_text_disabled_material_light	=	0x7F0D008D;
    public static final	int	selectable_item_background_color_material	=	0x7F0D008E;
    /**
     * state_good, state_low, state_neutral and state_ok take 0x008F to 0x0092 in name order.
     */
    public static final	int	state_good	=	0x7F0D008F;
    public static final	int	state_low	=	0x7F0D0090;
    public static final	int	state_neutral	=	0x7F0D0091;
    public static final	int	state_ok	=	0x7F0D0092;
    public static final	int	success_color	=	0x7F0D0093;
    public static final	int	switch_thumb_disabled_material_dark	=	0x7F0D0094;
    public static final	int	switch_thumb_disabled_material_light	=	0x7F0D0095;
    public static final	int	switch_thumb_material_dark	=	0x7F0D00BF;
    public static final	int	switch_thumb_material_light	=	0x7F0D00C0;
    public static final	int	switch_thumb_normal_material_dark	=	0x7F0D0096;
    public static final	int	switch_thumb_normal_material_light	=	0x7F0D0097;
    public static final	int	temp1	=	0x7F0D0098;
    public static final	int	temp2	=	0x7F0D0099;
    /**
     * text_color_blue_button to text_color_warning, at 0x00C1 to 0x00C5, hold the largest values
     * in the class even though by name they sit near the end.
     */
    public static final	int	text_color_blue_button	=	0x7F0D00C1;
    public static final	int	text_color_dialog_button	=	0x7F0D00C2;
    public static final	int	text_color_primary	=	0x7F0D00C3;
    public static final	int	text_color_secondary	=	0x7F0D00C4;
    public static final	int	text_color_warning	=	0x7F0D00C5;
    public static final	int	text_pro	=	0x7F0D009A;
    public static final	int	toast_background_color	=	0x7F0D009B;
    public static final	int	toast_white_color	=	0x7F0D009C;
    public static final	int	transparent	=	0x7F0D009D;
    /**
     * warning_color is 0x00A3, and the previous value in use is transparent at 0x009D, leaving
     * 0x009E to 0x00A2 unused.
     */
    public static final	int	warning_color	=	0x7F0D00A3;
    public static final	int	white	=	0x7F0D00A4;
    public static final	int	white_color	=	0x7F0D00A5;
    /**
     * At 0x00A6 this last field sits just below 0x00A7, where the abc_background_cache_hint
     * entries start, so the low numbering runs straight into the high run with no gap.
     */
    public static final	int	widget_uninitialized_background	=	0x7F0D00A6;
}
