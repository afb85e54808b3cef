/*
 * Declares a final class made only of static final int fields, with no methods or state; every
 * value lies between 0x7F0E0000 and 0x7F0E0464. Because they are set from literals, they are
 * compile-time constants that javac inlines into each class reading them, so an edited value takes
 * effect only in classes compiled afterwards. Fields are listed roughly by name, while values
 * follow their own order with gaps. As a result, consecutive values are often far apart in the
 * file, and a free number can only be found by checking every line.
 */
package com.bratavio.platform.resources2;

public final class IdRes {
    /**
     * Storage is listed first, yet its 0x002E ends a consecutive run that is in alphabetical
     * order: Battery 0x0029, Data 0x002A, Privacy 0x002B, Security 0x002C, Speed 0x002D, Storage
     * 0x002E. Moving a line never changes a value.
     */
    public static final	int	Storage	=	0x7F0E002E;
    public static final	int	Battery	=	0x7F0E0029;
    public static final	int	Data	=	0x7F0E002A;
    public static final	int	Privacy	=	0x7F0E002B;
    public static final	int	Security	=	0x7F0E002C;
    public static final	int	Speed	=	0x7F0E002D;
    /**
     * action0 is 0x03B3, while 13 of the 14 action_* fields below are under 0x0100, so a shared
     * prefix does not mean nearby values.
     */
    public static final	int	action0	=	0x7F0E03B3;
    public static final	int	action_bar	=	0x7F0E005F;
    /**
     * This holds 0x7F0E0000, the lowest value in the class; action_bar_spinner,
     * action_menu_divider and action_menu_presenter follow it at 0x0001 to 0x0003.
     */
    public static final	int	action_bar_activity_content	=	0x7F0E0000;
    public static final	int	action_bar_container	=	0x7F0E005E;
    public static final	int	action_bar_root	=	0x7F0E005A;
    public static final	int	action_bar_spinner	=	0x7F0E0001;
    public static final	int	action_bar_subtitle	=	0x7F0E003F;
    public static final	int	action_bar_title	=	0x7F0E003E;
    public static final	int	action_context_bar	=	0x7F0E0060;
    public static final	int	action_divider	=	0x7F0E03B7;
    public static final	int	action_menu_divider	=	0x7F0E0002;
    public static final	int	action_menu_presenter	=	0x7F0E0003;
    public static final	int	action_mode_bar	=	0x7F0E005C;
    public static final	int	action_mode_bar_stub	=	0x7F0E005B;
    public static final	int	action_mode_close_button	=	0x7F0E0040;
    public static final	int	activity_chooser_view_content	=	0x7F0E0041;
    public static final	int	actvSearchContacts	=	0x7F0E010C;
    /**
     * add, multiply, screen, src_atop, src_in and src_over form the consecutive run 0x0018 to
     * 0x001D, scattered through the file only because lines are sorted by name.
     */
    public static final	int	add	=	0x7F0E0018;
    /**
     * adjust_height and adjust_width are 0x0027 and 0x0028. Together with wrap_content, bottom,
     * center, left, right, top, beginning, end, middle and the Battery to Storage run, they leave
     * every value from 0x001E to 0x002E taken.
     */
    public static final	int	adjust_height	=	0x7F0E0027;
    public static final	int	adjust_width	=	0x7F0E0028;
    public static final	int	alertTitle	=	0x7F0E004D;
    /**
     * always, collapseActionView, ifRoom, never and withText take 0x0033 to 0x0037 in that
     * alphabetical order.
     */
    public static final	int	always	=	0x7F0E0033;
    public static final	int	auto	=	0x7F0E003B;
    /**
     * beginning, end and middle are 0x0024 to 0x0026, directly after bottom, center, left, right
     * and top at 0x001F to 0x0023.
     */
    public static final	int	beginning	=	0x7F0E0024;
    public static final	int	bottom	=	0x7F0E001F;
    public static final	int	btnAction	=	0x7F0E0125;
    public static final	int	btnAdd	=	0x7F0E00B8;
    public static final	int	btnCancelPw	=	0x7F0E00FC;
    public static final	int	btnClose	=	0x7F0E0390;
    public static final	int	btnDownload	=	0x7F0E0442;
    public static final	int	btnNegative	=	0x7F0E009D;
    public static final	int	btnPositive	=	0x7F0E009E;
    public static final	int	btnShare	=	0x7F0E01B9;
    public static final	int	btnSubmit	=	0x7F0E00FD;
    public static final	int	btnUnderstandWhy	=	0x7F0E01BA;
    public static final	int	button3	=	0x7F0E00A3;
    public static final	int	button4	=	0x7F0E00A7;
    public static final	int	buttonPanel	=	0x7F0E0048;
    public static final	int	cancel_action	=	0x7F0E03B4;
    public static final	int	cbSelected	=	0x7F0E0094;
    public static final	int	cbSelected2	=	0x7F0E03A2;
    public static final	int	center	=	0x7F0E0020;
    public static final	int	checkBox3	=	0x7F0E00A8;
    public static final	int	checkBox4	=	0x7F0E00AA;
    public static final	int	checkbox	=	0x7F0E0056;
    public static final	int	chronometer	=	0x7F0E03BA;
    public static final	int	collapseActionView	=	0x7F0E0034;
    public static final	int	content	=	0x7F0E041B;
    public static final	int	contentPanel	=	0x7F0E004E;
    public static final	int	custom	=	0x7F0E0054;
    public static final	int	customPanel	=	0x7F0E0053;
    public static final	int	cvAnimation	=	0x7F0E011F;
    public static final	int	cvCard	=	0x7F0E007F;
    public static final	int	dark	=	0x7F0E003C;
    /**
     * This line and the three picker lines use lowercase hex and different spacing, but 0x7f0e03ec
     * is the same int as 0x7F0E03EC. The four take 0x03EC to 0x03EF in the order dayPicker,
     * pickerHour, pickerMinutes, pickerAmPm.
     */
    public static final	int dayPicker = 0x7f0e03ec;
    public static final	int	decor_content_parent	=	0x7F0E005D;
    public static final	int	default_activity_button	=	0x7F0E0044;
    /**
     * disableHome, homeAsUp, none, showCustom, showHome, showTitle and useLogo take 0x0011 to
     * 0x0017, one after another in name order.
     */
    public static final	int	disableHome	=	0x7F0E0011;
    public static final	int	editText	=	0x7F0E00A6;
    public static final	int	edit_query	=	0x7F0E0061;
    public static final	int	end	=	0x7F0E0025;
    /**
     * end_padder, at 0x03BE, closes the run 0x03B3 to 0x03BE. That run also holds action0,
     * cancel_action, status_bar_latest_event_content, media_actions, action_divider, line1, time,
     * chronometer, text2, line3 and info.
     */
    public static final	int	end_padder	=	0x7F0E03BE;
    public static final	int	etConfirmPassword	=	0x7F0E00DD;
    public static final	int	etEnterPassword	=	0x7F0E00DC;
    public static final	int	expand_activities_button	=	0x7F0E0042;
    public static final	int	expanded_menu	=	0x7F0E0055;
    public static final	int	flContent	=	0x7F0E038F;
    public static final	int	flContentFrame	=	0x7F0E00FB;
    public static final	int	flPasswords	=	0x7F0E00B9;
    /**
     * good, low, neutral and ok take 0x002F to 0x0032 consecutively, continuing straight after
     * Storage at 0x002E.
     */
    public static final	int	good	=	0x7F0E002F;
    public static final	int	home	=	0x7F0E0004;
    public static final	int	homeAsUp	=	0x7F0E0012;
    public static final	int	icon	=	0x7F0E0046;
    /**
     * icon_only, standard and wide take 0x0038 to 0x003A, and auto, dark and light continue at
     * 0x003B to 0x003D.
     */
    public static final	int	icon_only	=	0x7F0E0038;
    public static final	int	ifRoom	=	0x7F0E0035;
    public static final	int	image	=	0x7F0E0043;
    public static final	int	imageView	=	0x7F0E00A2;
    public static final	int	include	=	0x7F0E0080;
    public static final	int	info	=	0x7F0E03BD;
    public static final	int	item_touch_helper_previous_elevation	=	0x7F0E0005;
    public static final	int	ivBackButton	=	0x7F0E042D;
    public static final	int	ivBackground	=	0x7F0E03AB;
    public static final	int	ivCancel	=	0x7F0E0462;
    public static final	int	ivClose	=	0x7F0E0098;
    public static final	int	ivEmptyList	=	0x7F0E0105;
    public static final	int	ivIcon	=	0x7F0E0079;
    public static final	int	ivImage	=	0x7F0E0398;
    public static final	int	ivInfo	=	0x7F0E043E;
    public static final	int	ivMenuItemImageView	=	0x7F0E03AE;
    public static final	int	ivMenuItemImageViewWithText	=	0x7F0E03B1;
    public static final	int	ivOptimizeHeader	=	0x7F0E0421;
    public static final	int	ivOverflow	=	0x7F0E03C2;
    public static final	int	ivPrivacyHeader	=	0x7F0E0424;
    public static final	int	ivQhAppLogo	=	0x7F0E043C;
    public static final	int	ivRefresh	=	0x7F0E0185;
    public static final	int	ivRightArrow	=	0x7F0E014A;
    public static final	int	ivSearchContacts	=	0x7F0E010D;
    public static final	int	ivSecureHeader	=	0x7F0E0427;
    public static final	int	ivSettings	=	0x7F0E042A;
    public static final	int	ivShare	=	0x7F0E0186;
    public static final	int	ivShowMenu	=	0x7F0E041F;
    public static final	int	ivState	=	0x7F0E0182;
    public static final	int	ivSummary	=	0x7F0E0099;
    public static final	int	ivUninitialized	=	0x7F0E0464;
    public static final	int	layout_cards	=	0x7F0E041C;
    public static final	int	layout_status	=	0x7F0E041D;
    public static final	int	left	=	0x7F0E0021;
    public static final	int	light	=	0x7F0E003D;
    public static final	int	line1	=	0x7F0E03B8;
    public static final	int	line3	=	0x7F0E03BC;
    public static final	int	linkForgotPassword	=	0x7F0E00DE;
    public static final	int	listHeader	=	0x7F0E0006;
    /**
     * listMode, normal and tabMode take 0x000E to 0x0010, right before disableHome at 0x0011.
     */
    public static final	int	listMode	=	0x7F0E000E;
    public static final	int	list_item	=	0x7F0E0045;
    public static final	int	llAdContent	=	0x7F0E010F;
    public static final	int	llBtnLayout	=	0x7F0E01B8;
    public static final	int	llContent	=	0x7F0E03AC;
    /**
     * The Optimize, Privacy and Secure headers each take three consecutive values in the order ll,
     * iv, tv, from 0x0420 to 0x0428. These sit inside a run from content at 0x041B to rvMenuList
     * at 0x042B.
     */
    public static final	int	llOptimizeHeader	=	0x7F0E0420;
    public static final	int	llPrivacyHeader	=	0x7F0E0423;
    public static final	int	llSecureHeader	=	0x7F0E0426;
    public static final	int	llSettingHeader	=	0x7F0E0429;
    public static final	int	llStatus	=	0x7F0E0181;
    public static final	int	low	=	0x7F0E0030;
    public static final	int	lstContacts	=	0x7F0E010E;
    public static final	int	lstSettings	=	0x7F0E02C5;
    public static final	int	media_actions	=	0x7F0E03B6;
    public static final	int	middle	=	0x7F0E0026;
    public static final	int	multiply	=	0x7F0E0019;
    public static final	int	neutral	=	0x7F0E0031;
    public static final	int	never	=	0x7F0E0036;
    public static final	int	none	=	0x7F0E0013;
    public static final	int	normal	=	0x7F0E000F;
    /**
     * np__decrement and np__increment are 0x0007 and 0x0008, but np__numberpicker_input is 0x03FC,
     * so even these closely named fields are far apart in value.
     */
    public static final	int	np__decrement	=	0x7F0E0007;
    public static final	int	np__increment	=	0x7F0E0008;
    public static final	int	np__numberpicker_input	=	0x7F0E03FC;
    public static final	int	ok	=	0x7F0E0032;
    public static final	int	pageIndicator	=	0x7F0E041E;
    public static final	int	parentPanel	=	0x7F0E004A;
    public static final	int	pbFragmentIndicator	=	0x7F0E0097;
    /**
     * pickerAmPm, pickerHour and pickerMinutes are listed in name order but valued 0x03EF, 0x03ED
     * and 0x03EE, so line order does not follow value.
     */
    public static final	int pickerAmPm		    = 0x7f0e03ef;
    public static final	int pickerHour		    = 0x7f0e03ed;
    public static final	int pickerMinutes		= 0x7f0e03ee;
    public static final	int	progress_circular	=	0x7F0E0009;
    public static final	int	progress_horizontal	=	0x7F0E000A;
    public static final	int	radio	=	0x7F0E0058;
    public static final	int	radioButton4	=	0x7F0E00A9;
    public static final	int	right	=	0x7F0E0022;
    public static final	int	rlBtnBar	=	0x7F0E0184;
    public static final	int	rlConfirmation	=	0x7F0E0440;
    public static final	int	rlContactList	=	0x7F0E0179;
    public static final	int	rlEmpty	=	0x7F0E0104;
    public static final	int	rlRoot	=	0x7F0E03A5;
    public static final	int	rlSearch	=	0x7F0E010B;
    public static final	int	rlUpgradeDesc	=	0x7F0E043D;
    public static final	int	root	=	0x7F0E000B;
    public static final	int	rvMenuList	=	0x7F0E042B;
    public static final	int	screen	=	0x7F0E001A;
    public static final	int	scrollIndicatorDown	=	0x7F0E0052;
    public static final	int	scrollIndicatorUp	=	0x7F0E004F;
    public static final	int	scrollView	=	0x7F0E0050;
    public static final	int	search_badge	=	0x7F0E0063;
    public static final	int	search_bar	=	0x7F0E0062;
    public static final	int	search_button	=	0x7F0E0064;
    public static final	int	search_close_btn	=	0x7F0E0069;
    public static final	int	search_edit_frame	=	0x7F0E0065;
    public static final	int	search_go_btn	=	0x7F0E006B;
    public static final	int	search_mag_icon	=	0x7F0E0066;
    public static final	int	search_plate	=	0x7F0E0067;
    public static final	int	search_src_text	=	0x7F0E0068;
    public static final	int	search_voice_btn	=	0x7F0E006C;
    public static final	int	select_dialog_listview	=	0x7F0E006D;
    public static final	int	shortcut	=	0x7F0E0057;
    public static final	int	showCustom	=	0x7F0E0014;
    public static final	int	showHome	=	0x7F0E0015;
    public static final	int	showTitle	=	0x7F0E0016;
    public static final	int	spItems	=	0x7F0E0396;
    public static final	int	spacer	=	0x7F0E0049;
    public static final	int	split_action_bar	=	0x7F0E000C;
    public static final	int	src_atop	=	0x7F0E001B;
    public static final	int	src_in	=	0x7F0E001C;
    public static final	int	src_over	=	0x7F0E001D;
    public static final	int	standard	=	0x7F0E0039;
    public static final	int	status_bar_latest_event_content	=	0x7F0E03B5;
    public static final	int	submenuarrow	=	0x7F0E0059;
    public static final	int	submit_area	=	0x7F0E006A;
    public static final	int	tabMode	=	0x7F0E0010;
    public static final	int	text	=	0x7F0E03AA;
    public static final	int	text2	=	0x7F0E03BB;
    /**
     * scrollIndicatorUp 0x004F, scrollView 0x0050, this field 0x0051 and scrollIndicatorDown
     * 0x0052 are consecutive, in an order that differs from their name order.
     */
    public static final	int	textSpacerNoButtons	=	0x7F0E0051;
    public static final	int	textView	=	0x7F0E00A4;
    public static final	int	textView2	=	0x7F0E00A5;
    public static final	int	time	=	0x7F0E03B9;
    public static final	int	title	=	0x7F0E0047;
    public static final	int	title_template	=	0x7F0E004C;
    public static final	int	top	=	0x7F0E0023;
    public static final	int	topPanel	=	0x7F0E004B;
    public static final	int	tvAction	=	0x7F0E045F;
    public static final	int	tvActionDesc	=	0x7F0E0083;
    public static final	int	tvAppName	=	0x7F0E023A;
    public static final	int	tvDescription	=	0x7F0E00AB;
    public static final	int	tvDescription2	=	0x7F0E039F;
    public static final	int	tvEmptyListMsg	=	0x7F0E0106;
    public static final	int	tvFiles	=	0x7F0E0463;
    public static final	int	tvHeader	=	0x7F0E0203;
    public static final	int	tvMenuItemText	=	0x7F0E03B2;
    public static final	int	tvMenuItemTextWithImage	=	0x7F0E03B0;
    public static final	int	tvOptimizeHeader	=	0x7F0E0422;
    public static final	int	tvPremium	=	0x7F0E03AD;
    public static final	int	tvPrivacyHeader	=	0x7F0E0425;
    public static final	int	tvSecureHeader	=	0x7F0E0428;
    public static final	int	tvSkip	=	0x7F0E0443;
    public static final	int	tvState	=	0x7F0E0081;
    public static final	int	tvSubText	=	0x7F0E0082;
    /**
     * tvSubtext (0x0461) and tvSubText (0x0082) differ only in letter case. Java treats them as
     * separate fields, so a reference with the wrong case still compiles and silently yields the
     * other value.
     */
    public static final	int	tvSubtext	=	0x7F0E0461;
    public static final	int	tvText	=	0x7F0E007B;
    public static final	int	tvTime	=	0x7F0E0122;
    public static final	int	tvTip	=	0x7F0E0183;
    public static final	int	tvTitle	=	0x7F0E007A;
    public static final	int	tvTitle1	=	0x7F0E0438;
    public static final	int	tvTitle2	=	0x7F0E0439;
    public static final	int	tvTitle3	=	0x7F0E043A;
    public static final	int	tvToastText	=	0x7F0E007E;
    public static final	int	tvUpgdDesc	=	0x7F0E043F;
    public static final	int	tvUpgdSubDesc	=	0x7F0E0441;
    public static final	int	up	=	0x7F0E000D;
    public static final	int	useLogo	=	0x7F0E0017;
    public static final	int	vgButtons	=	0x7F0E009C;
    public static final	int	vgContent	=	0x7F0E009B;
    public static final	int	vgData	=	0x7F0E03FB;
    public static final	int	vgHeader	=	0x7F0E007C;
    /**
     * The five MenuItem entries take 0x03AE to 0x03B2 in the order ivMenuItemImageView,
     * vgMenuItemImagePlusText, tvMenuItemTextWithImage, ivMenuItemImageViewWithText,
     * tvMenuItemText, which follows neither name nor line order.
     */
    public static final	int	vgMenuItemImagePlusText	=	0x7F0E03AF;
    public static final	int	vgTexts	=	0x7F0E0460;
    public static final	int	vgTitle	=	0x7F0E009A;
    public static final	int	vgTitle1	=	0x7F0E043B;
    public static final	int	vgTitlePanel	=	0x7F0E0143;
    public static final	int	vgTitleText	=	0x7F0E0437;
    public static final	int	viewBlank	=	0x7F0E00B7;
    public static final	int	viewContent	=	0x7F0E0201;
    public static final	int	vpContent	=	0x7F0E0375;
    public static final	int	wide	=	0x7F0E003A;
    public static final	int	widthView	=	0x7F0E009F;
    public static final	int	withText	=	0x7F0E0037;
    public static final	int	wrap_content	=	0x7F0E001E;
    /**
     * wvBase ends the file at 0x014B, but the class's highest value is 0x0464 for ivUninitialized.
     * It tops the run 0x045F to 0x0464, shared with tvAction, vgTexts, tvSubtext, ivCancel and
     * tvFiles.
     */
    public static final	int	wvBase	=	0x7F0E014B;
}
