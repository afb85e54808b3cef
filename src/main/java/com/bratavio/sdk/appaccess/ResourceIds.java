/*
 * Integer ids as constants. QhKeyboard passes the keypad, password-field and row ids among them to
 * findViewById and casts each result, so each value must name a view of that type in its inflated
 * layout.
 */
package com.bratavio.sdk.appaccess;

/**
 * These are static final ints with constant initializers, so Java copies their values into the
 * classes that use them. A changed value only takes effect in a class once that class is
 * recompiled.
 */
public final class ResourceIds {
	public static final int QhKeyBoard =  2131624911;
	/**
	 * Cast to ImageView and tagged -1 by refreshButtons. A click removes the last character, and a
	 * long click empties the field.
	 */
	public static final int btnBack =  2131624836;
	/**
	 * The digit keys are listed here by name. Their order comes from QhKeyboard's digitButtonIds,
	 * which runs from btnZero to btnNine. With shuffling off, refreshButtons gives the i-th id the
	 * label and tag i, so btnZero shows 0 and btnNine shows 9.
	 */
	public static final int btnEight =  2131624833;
	/**
	 * Tagged -2 by refreshButtons. A click still works when the maximum length is reached: it
	 * passes the current text to the listener and then empties the field.
	 */
	public static final int btnEnter =  2131624838;
	public static final int btnFive =  2131624829;
	public static final int btnFour =  2131624828;
	public static final int btnNine =  2131624834;
	public static final int btnOne =  2131624824;
	public static final int btnSeven =  2131624832;
	public static final int btnSix =  2131624830;
	public static final int btnThree =  2131624826;
	public static final int btnTwo =  2131624825;
	public static final int btnZero =  2131624837;
	/**
	 * Must resolve to an EditText. The keyboard casts it, installs a transformation method, and
	 * reads and rewrites its text on every key press.
	 */
	public static final int edPassword =  2131624822;

	public static final int fingerprint_icon =  2131624288;
	public static final int fingerprint_status =  2131624287;
	public static final int flAds =  2131624243;

	public static final int iv_app_icon =  2131624108;
	public static final int rl_header =  2131624906;
	/**
	 * The four row ids must resolve to ViewGroups. Each direct child gets the keyboard as its
	 * click listener, and onClick ignores any child whose tag is not an Integer.
	 */
	public static final int vgFirstlayer =  2131624823;
	public static final int vgFourthlayer =  2131624835;
	public static final int vgSecondlayer =  2131624827;
	public static final int vgThirdlayer =  2131624831;

	public static final int view_finger_print =  2131624910;

	public static final int action0 =  2131624883;
	public static final int action_bar =  2131624031;
	public static final int action_bar_activity_content = 2131623936;
	public static final int action_bar_container =  2131624030;
	public static final int action_bar_root =  2131624026;
	public static final int action_bar_spinner =  2131623937;
	public static final int action_bar_subtitle =  2131623999;
	public static final int action_bar_title =  2131623998;
	public static final int action_context_bar =  2131624032;
	public static final int action_divider =  2131624887;
	public static final int action_menu_divider =  2131623938;
	public static final int action_menu_presenter =  2131623939;
	public static final int action_mode_bar =  2131624028;
	public static final int action_mode_bar_stub =  2131624027;
	public static final int action_mode_close_button =  2131624000;
	public static final int activity_chooser_view_content =  2131624001;
	public static final int add =  2131623960;
	public static final int adjust_height =  2131623975;
	public static final int adjust_width =  2131623976;
	public static final int alertTitle =  2131624013;
	public static final int always =  2131623987;
	public static final int auto =  2131623995;
	public static final int beginning =  2131623972;
	public static final int bottom =  2131623967;

	public static final int buttonPanel =  2131624008;
	public static final int cancel_action =  2131624884;
	public static final int checkbox =  2131624022;
	public static final int chronometer =  2131624890;
	public static final int collapseActionView =  2131623988;
	public static final int contentPanel =  2131624014;
	public static final int custom =  2131624020;
	public static final int customPanel =  2131624019;
	public static final int dark =  2131623996;
	public static final int decor_content_parent =  2131624029;
	public static final int default_activity_button =  2131624004;
	public static final int disableHome =  2131623953;
	public static final int edit_query =  2131624033;

	public static final int end =  2131623973;
	public static final int end_padder =  2131624894;
	public static final int expand_activities_button =  2131624002;
	public static final int expanded_menu =  2131624021;
	public static final int fingerprint_container =  2131624904;
	public static final int fingerprint_description =  2131624289;

	public static final int home =  2131623940;
	public static final int homeAsUp =  2131623954;
	public static final int icon =  2131624006;
	public static final int icon_only =  2131623992;
	public static final int ifRoom =  2131623989;
	public static final int image =  2131624003;
	public static final int info =  2131624893;

	public static final int light =  2131623997;
	public static final int line1 =  2131624888;
	public static final int line3 =  2131624892;
	public static final int listMode =  2131623950;
	public static final int list_item =  2131624005;
	public static final int ll_lock_info =  2131624907;
	public static final int ll_password =  2131624909;

	public static final int media_actions =  2131624886;
	public static final int middle =  2131623974;
	public static final int multiply =  2131623961;
	public static final int never =  2131623990;
	public static final int none =  2131623955;
	public static final int normal =  2131623951;

	public static final int parentPanel =  2131624010;
	public static final int progress_circular =  2131623945;
	public static final int progress_horizontal =  2131623946;
	public static final int radio =  2131624024;

	public static final int screen =  2131623962;
	public static final int scrollIndicatorDown =  2131624018;
	public static final int scrollIndicatorUp =  2131624015;
	public static final int scrollView =  2131624016;

	public static final int search_badge =  2131624035;
	public static final int search_bar =  2131624034;
	public static final int search_button =  2131624036;
	public static final int search_close_btn =  2131624041;
	public static final int search_edit_frame =  2131624037;
	public static final int search_go_btn =  2131624043;
	public static final int search_mag_icon =  2131624038;
	public static final int search_plate =  2131624039;
	public static final int search_src_text =  2131624040;
	public static final int search_voice_btn =  2131624044;
	public static final int select_dialog_listview =  2131624045;
	public static final int shortcut =  2131624023;
	public static final int showCustom =  2131623956;
	public static final int showHome =  2131623957;
	public static final int showTitle =  2131623958;
	public static final int spacer =  2131624009;
	public static final int split_action_bar =  2131623948;
	public static final int src_atop =  2131623963;
	public static final int src_in =  2131623964;
	public static final int src_over =  2131623965;
	public static final int standard =  2131623993;
	public static final int status_bar_latest_event_content =  2131624885;
	public static final int submenuarrow =  2131624025;
	public static final int submit_area =  2131624042;

	public static final int tabMode =  2131623952;
	public static final int text =  2131624874;
	public static final int text2 =  2131624891;
	public static final int textSpacerNoButtons =  2131624017;
	public static final int time =  2131624889;
	public static final int title =  2131624007;
	public static final int title_template =  2131624012;
	public static final int top =  2131623971;
	public static final int topPanel =  2131624011;
	public static final int tvLockNotification =  2131624908;

	public static final int up =  2131623949;
	public static final int useLogo =  2131623959;
	public static final int vw_intruder =  2131625028;

	public static final int wide =  2131623994;
	public static final int withText =  2131623991;
	public static final int wrap_content =  2131623966;
}
