/*
 * Holds a flat table of named int constants and nothing else: the class has no methods, no mutable
 * state and no initialization order to respect. Other code reads these fields by name instead of
 * writing the raw numbers, so each value is kept in one place. Every field is a compile-time
 * constant, so javac copies its value into any class that refers to it. After a value is edited
 * here, those classes must be recompiled, or they keep comparing against the old number.
 */
package com.bratavio.platform.movetosdcard;

/**
 * Declared final, so nothing can subclass it. Every member is static, so callers use the class
 * name directly and never need an instance.
 */
public final class MoveToSdCardIds {
    /**
     * These six fields start with a capital letter, unlike most of the others, but they are
     * declared and used the same way. Their values run consecutively from 2131623977 to
     * 2131623982, directly after adjust_width at 2131623976.
     */
    public static final int Battery=2131623977;
    public static final int Data=2131623978;
    public static final int Privacy=2131623979;
    public static final int Security=2131623980;
    public static final int Speed=2131623981;
    public static final int Storage=2131623982;
    public static final int action0=2131624883;
    public static final int action_bar=2131624031;
    public static final int action_bar_activity_content=2131623936;
    public static final int action_bar_container=2131624030;
    public static final int action_bar_root=2131624026;
    public static final int action_bar_spinner=2131623937;
    public static final int action_bar_subtitle=2131623999;
    public static final int action_bar_title=2131623998;
    public static final int action_context_bar=2131624032;
    public static final int action_divider=2131624887;
    public static final int action_menu_divider=2131623938;
    public static final int action_menu_presenter=2131623939;
    public static final int action_mode_bar=2131624028;
    public static final int action_mode_bar_stub=2131624027;
    public static final int action_mode_close_button=2131624000;
    public static final int activity_chooser_view_content=2131624001;
    public static final int actvSearchContacts=2131624204;
    public static final int add=2131623960;
    public static final int adjust_height=2131623975;
    public static final int adjust_width=2131623976;
    public static final int alertTitle=2131624013;
    public static final int always=2131623987;
    public static final int auto=2131623995;
    public static final int beginning=2131623972;
    public static final int bottom=2131623967;
    /**
     * Some declarations have spaces around the equals sign and most do not. This is only layout
     * and has no effect on the compiled constants.
     */
    public static final int btnAction = 2131624229;
    public static final int btnAdd = 2131624120;
    public static final int btnCancel = 2131624148;
    public static final int btnCancelPw=2131624188;
    public static final int btnClose=2131624848;
    public static final int btnDone = 2131624484;
    public static final int btnDownload=2131625026;
    public static final int btnMove = 2131624483;
    public static final int btnNegative=2131624093;
    public static final int btnPositive=2131624094;
    public static final int btnShare=2131624377;
    public static final int btnSubmit=2131624189;
    public static final int btnUnderstandWhy=2131624378;
    public static final int button3=2131624099;
    public static final int button4=2131624103;
    public static final int buttonPanel=2131624008;
    public static final int cancel_action=2131624884;
    public static final int cbAppCheck = 2131624765;
    public static final int cbDownloads=2131624472;
    public static final int cbImages=2131624454;
    public static final int cbMisc=2131624478;
    public static final int cbMusic=2131624466;
    public static final int cbSelected=2131624084;
    public static final int cbSelected2=2131624866;
    public static final int cbVideos=2131624460;
    public static final int center=2131623968;
    public static final int checkBox3=2131624104;
    public static final int checkBox4=2131624106;
    public static final int checkbox=2131624022;
    public static final int chronometer=2131624890;
    public static final int collapseActionView=2131623988;
    public static final int content=2131624987;
    public static final int contentPanel=2131624014;
    public static final int custom=2131624020;
    public static final int customPanel=2131624019;
    public static final int cvAnimation=2131624223;
    public static final int cvCard=2131624063;
    public static final int dark=2131623996;
    public static final int dayPicker=2131624940;
    public static final int decor_content_parent=2131624029;
    public static final int default_activity_button=2131624004;
    public static final int disableHome=2131623953;
    public static final int editText=2131624102;
    public static final int edit_query=2131624033;
    public static final int end=2131623973;
    public static final int end_padder=2131624894;
    public static final int etConfirmPassword=2131624157;
    public static final int etEnterPassword=2131624156;
    public static final int expand_activities_button=2131624002;
    public static final int expanded_menu=2131624021;
    public static final int flApp=2131624764;
    public static final int flContent=2131624847;
    public static final int flContentFrame=2131624187;
    public static final int flPasswords=2131624121;
    public static final int good=2131623983;
    public static final int home=2131623940;
    public static final int homeAsUp=2131623954;
    public static final int hsvApps = 2131624446;
    public static final int icon=2131624006;
    public static final int icon_only=2131623992;
    public static final int ifRoom=2131623989;
    public static final int image=2131624003;
    public static final int imageView=2131624098;
    public static final int include=2131624064;
    public static final int info=2131624893;
    /**
     * A constant variable can be used as a case label in a switch on an int. Two fields with the
     * same value could not both appear as labels in one switch, because javac rejects duplicate
     * case labels.
     */
    public static final int item_touch_helper_previous_elevation = 2131623941;
    public static final int ivAppIcon = 2131624264;
    public static final int ivBackButton=2131625005;
    public static final int ivBackground=2131624875;
    public static final int ivClose=2131624088;
    public static final int ivDeletionHeaderSeparator=2131624452;
    public static final int ivDownloadsStatus = 2131624475;
    public static final int ivEmptyList=2131624197;
    public static final int ivIcon=2131624057;
    public static final int ivImagesStatus = 2131624457;
    public static final int ivInfo=2131625022;
    public static final int ivMenuItemImageView=2131624878;
    public static final int ivMenuItemImageViewWithText=2131624881;
    public static final int ivMisc = 2131624481;
    public static final int ivMusicStatus = 2131624469;
    public static final int ivOptimizeHeader=2131624993;
    public static final int ivOverflow=2131624898;
    public static final int ivPrivacyHeader=2131624996;
    public static final int ivQhAppLogo=2131625020;
    public static final int ivRefresh=2131624325;
    public static final int ivRightArrow=2131624266;
    public static final int ivSearchContacts=2131624205;
    public static final int ivSecureHeader=2131624999;
    public static final int ivSettings=2131625002;
    public static final int ivShare=2131624326;
    public static final int ivShowMenu=2131624991;
    public static final int ivState=2131624322;
    public static final int ivSummary=2131624089;
    public static final int ivVideosStatus = 2131624463;
    public static final int layout_cards=2131624988;
    public static final int layout_status=2131624989;
    public static final int left=2131623969;
    public static final int light=2131623997;
    public static final int line1=2131624888;
    public static final int line3=2131624892;
    public static final int linkForgotPassword=2131624158;
    public static final int listHeader=2131623942;
    public static final int listMode=2131623950;
    public static final int list_item=2131624005;
    public static final int llAdContent=2131624207;
    public static final int llAppList = 2131624270;
    public static final int llBtnLayout=2131624376;
    public static final int llContent=2131624876;
    public static final int llOptimizeHeader=2131624992;
    public static final int llPrivacyHeader=2131624995;
    public static final int llSecureHeader=2131624998;
    public static final int llSettingHeader=2131625001;
    public static final int llStatus=2131624321;
    public static final int low=2131623984;
    public static final int lstContacts=2131624206;
    public static final int lstSettings=2131624645;
    public static final int media_actions=2131624886;
    public static final int middle=2131623974;
    public static final int multiply=2131623961;
    public static final int neutral=2131623985;
    public static final int never=2131623990;
    public static final int none=2131623955;
    public static final int normal=2131623951;
    public static final int np__decrement=2131623943;
    public static final int np__increment=2131623944;
    public static final int np__numberpicker_input=2131624956;
    public static final int ok=2131623986;
    public static final int pageIndicator=2131624990;
    public static final int parentPanel=2131624010;
    public static final int pbDownloads = 2131624474;
    public static final int pbFragmentIndicator=2131624087;
    public static final int pbImages = 2131624456;
    public static final int pbMisc = 2131624480;
    public static final int pbMusic = 2131624468;
    public static final int pbVideos = 2131624462;
    public static final int pickerAmPm=2131624943;
    public static final int pickerHour=2131624941;
    public static final int pickerMinutes=2131624942;
    public static final int progress_circular=2131623945;
    public static final int progress_horizontal=2131623946;
    public static final int radio=2131624024;
    public static final int radioButton4=2131624105;
    /**
     * Three of these four fields are declared in the order rbTillLastMonth, rbTillLastWeek,
     * rbTillLastYr, but their values rise in a different order: rgTill 2131624485, rbTillLastYr
     * 2131624486, rbTillLastMonth 2131624487, rbTillLastWeek 2131624488. Code that relies on
     * numeric order must follow the values, not the order of declaration.
     */
    public static final int rbTillLastMonth = 2131624487;
    public static final int rbTillLastWeek = 2131624488;
    public static final int rbTillLastYr = 2131624486;
    public static final int rgTill = 2131624485;
    public static final int right=2131623970;
    public static final int rlBtnBar=2131624324;
    public static final int rlConfirmation=2131625024;
    public static final int rlContactList=2131624313;
    public static final int rlEmpty=2131624196;
    public static final int rlRoot=2131624869;
    public static final int rlSearch=2131624203;
    public static final int rlUpgradeDesc=2131625021;
    public static final int root=2131623947;
    public static final int rvMenuList=2131625003;
    public static final int screen=2131623962;
    public static final int scrollIndicatorDown=2131624018;
    public static final int scrollIndicatorUp=2131624015;
    public static final int scrollView=2131624016;
    public static final int search_badge=2131624035;
    public static final int search_bar=2131624034;
    public static final int search_button=2131624036;
    public static final int search_close_btn=2131624041;
    public static final int search_edit_frame=2131624037;
    public static final int search_go_btn=2131624043;
    public static final int search_mag_icon=2131624038;
    public static final int search_plate=2131624039;
    public static final int search_src_text=2131624040;
    public static final int search_voice_btn=2131624044;
    public static final int select_dialog_listview=2131624045;
    public static final int shortcut=2131624023;
    public static final int showCustom=2131623956;
    public static final int showHome=2131623957;
    public static final int showTitle=2131623958;
    public static final int spItems=2131624854;
    public static final int spacer=2131624009;
    public static final int split_action_bar=2131623948;
    public static final int src_atop=2131623963;
    public static final int src_in=2131623964;
    public static final int src_over=2131623965;
    public static final int standard=2131623993;
    public static final int status_bar_latest_event_content=2131624885;
    public static final int submenuarrow=2131624025;
    public static final int submit_area=2131624042;
    public static final int svContent = 2131624447;
    public static final int tabMode=2131623952;
    public static final int text=2131624874;
    public static final int text2=2131624891;
    public static final int textSpacerNoButtons=2131624017;
    public static final int textView=2131624100;
    public static final int textView2=2131624101;
    public static final int time=2131624889;
    public static final int title=2131624007;
    public static final int title_template=2131624012;
    public static final int top=2131623971;
    public static final int topPanel=2131624011;
    public static final int tvActionDesc=2131624067;
    public static final int tvAppName=2131624506;
    public static final int tvDescription=2131624107;
    public static final int tvDescription2=2131624863;
    public static final int tvDownloads = 2131624473;
    public static final int tvDownloadsSize = 2131624476;
    public static final int tvEmptyListMsg=2131624198;
    public static final int tvHeader=2131624451;
    public static final int tvImages = 2131624455;
    public static final int tvImagesSize = 2131624458;
    public static final int tvMenuItemText=2131624882;
    public static final int tvMenuItemTextWithImage=2131624880;
    public static final int tvMisc = 2131624479;
    public static final int tvMiscSize = 2131624482;
    public static final int tvMusic = 2131624467;
    public static final int tvMusicSize = 2131624470;
    /**
     * The header fields form one consecutive run. llOptimizeHeader, ivOptimizeHeader and
     * tvOptimizeHeader are 2131624992 to 2131624994, the Privacy trio is 2131624995 to 2131624997,
     * and the Secure trio is 2131624998 to 2131625000. llSettingHeader, ivSettings and rvMenuList
     * follow as 2131625001 to 2131625003.
     */
    public static final int tvOptimizeHeader=2131624994;
    public static final int tvPremium=2131624877;
    public static final int tvPrivacyHeader=2131624997;
    public static final int tvSecureHeader=2131625000;
    public static final int tvSkip = 2131625027;
    public static final int tvState=2131624065;
    public static final int tvSubText=2131624066;
    public static final int tvTip=2131624323;
    public static final int tvTitle=2131624058;
    public static final int tvTitle1=2131625016;
    public static final int tvTitle2=2131625017;
    public static final int tvTitle3=2131625018;
    public static final int tvToastText=2131624062;
    public static final int tvUpgdDesc=2131625023;
    public static final int tvUpgdSubDesc = 2131625025;
    public static final int tvVideos = 2131624461;
    public static final int tvVideosSize = 2131624464;
    public static final int up=2131623949;
    public static final int useLogo=2131623959;
    public static final int viewBlank=2131624119;
    /**
     * The view, cb, tv, pb and iv fields that share a suffix (Images, Videos, Music, Downloads,
     * Misc) form runs of six consecutive values. For example, viewImages is 2131624453, cbImages
     * 2131624454, tvImages 2131624455, pbImages 2131624456, ivImagesStatus 2131624457 and
     * tvImagesSize 2131624458. The Videos run starts at 2131624459 and the Misc run ends at
     * 2131624482. Anything that pairs these fields must use the names, because the runs are not
     * grouped by suffix in the source order.
     */
    public static final int viewButtonBar = 2131624448;
    public static final int viewContent = 2131624449;
    public static final int viewDataHeader=2131624450;
    public static final int viewDownloads = 2131624471;
    public static final int viewImages = 2131624453;
    public static final int viewMisc = 2131624477;
    public static final int viewMusic = 2131624465;
    public static final int viewVideos = 2131624459;
    public static final int vpContent=2131624821;
    public static final int wide=2131623994;
    public static final int widthView=2131624095;
    public static final int withText=2131623991;
    public static final int wrap_content=2131623966;
    /**
     * The fields from here to the end of the class are not in alphabetical order, unlike most of
     * the list above. Order makes no difference at run time, because each field's value is a
     * literal that depends on no other field.
     */
    public static final int vgContent=2131624091;
    public static final int vgTitle=2131624090;
    public static final int vgButtons=2131624092;
    public static final int vgHeader=2131624060;
    public static final int vgTitle1=2131625019;
    public static final int vgTitleText=2131625015;
    public static final int vgMenuItemImagePlusText=2131624879;
    public static final int vgTitlePanel=2131624259;
    public static final int wvBase=2131624267;
    /**
     * Field values across the class lie between 2131623936 (action_bar_activity_content) and
     * 2131625027 (tvSkip). This field, 2131624955, falls inside that range and directly before
     * np__numberpicker_input at 2131624956.
     */
    public static final int vgData=2131624955;
}
