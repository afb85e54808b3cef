/*
 * Maps short names to int identifiers so other code can name a view or option by field instead of
 * by raw number. Every field is public static final int, and all but ivIcon, tvToastText and
 * tvToastTitle take a literal. Those literal fields are compile-time constants: javac copies their
 * values into each class that reads them, and such reads do not initialize this class. The three
 * blank finals get their values from the static initializer, which runs once, the first time one
 * of them is read. Fields are sorted by name in character-code order, so upper-case names come
 * first; they are not sorted by value.
 */
package com.bratavio.platform.broadcast;

/**
 * Has no instance members, and its fields are read statically; for example, ResourceIds.tvTitle
 * yields 0x7f0e007a.
 */
public final class ResourceIds {
    /**
     * Battery through Storage take six consecutive values, 0x7f0e0029 to 0x7f0e002e, so their
     * order by name matches their order by value here. Because these are inlined constants,
     * changing a literal reaches other classes only after those classes are recompiled.
     */
    public static final int Battery = 0x7f0e0029;
    public static final int Data = 0x7f0e002a;
    public static final int Privacy = 0x7f0e002b;
    public static final int Security = 0x7f0e002c;
    public static final int Speed = 0x7f0e002d;
    public static final int Storage = 0x7f0e002e;
    /**
     * Value order does not follow name order across the table: action0 is 0x7f0e03b3, far above
     * action_bar at 0x7f0e005f and action_bar_activity_content at 0x7f0e0000.
     */
    public static final int action0 = 0x7f0e03b3;
    public static final int action_bar = 0x7f0e005f;
    /**
     * Holds the lowest offset, 0x0000. The offsets 0x0000 to 0x000d are spread over names far
     * apart in the list, such as action_bar_spinner (0x0001), home (0x0004), root (0x000b) and up
     * (0x000d).
     */
    public static final int action_bar_activity_content = 0x7f0e0000;
    public static final int action_bar_container = 0x7f0e005e;
    public static final int action_bar_root = 0x7f0e005a;
    public static final int action_bar_spinner = 0x7f0e0001;
    public static final int action_bar_subtitle = 0x7f0e003f;
    public static final int action_bar_title = 0x7f0e003e;
    public static final int action_context_bar = 0x7f0e0060;
    public static final int action_divider = 0x7f0e03b7;
    public static final int action_menu_divider = 0x7f0e0002;
    public static final int action_menu_presenter = 0x7f0e0003;
    public static final int action_mode_bar = 0x7f0e005c;
    public static final int action_mode_bar_stub = 0x7f0e005b;
    public static final int action_mode_close_button = 0x7f0e0040;
    public static final int action_settings = 0x7f0e0465;
    public static final int activity_chooser_view_content = 0x7f0e0041;
    public static final int actvSearchContacts = 0x7f0e010c;
    public static final int add = 0x7f0e0018;
    public static final int adjust_height = 0x7f0e0027;
    public static final int adjust_width = 0x7f0e0028;
    public static final int alertTitle = 0x7f0e004d;
    public static final int always = 0x7f0e0033;
    public static final int auto = 0x7f0e003b;
    public static final int beginning = 0x7f0e0024;
    public static final int bottom = 0x7f0e001f;
    public static final int btnAction = 0x7f0e0125;
    public static final int btnAdd = 0x7f0e00b8;
    public static final int btnCancelPw = 0x7f0e00fc;
    public static final int btnClose = 0x7f0e0390;
    public static final int btnDownload = 0x7f0e0442;
    /**
     * btnNegative (0x9d) and btnPositive (0x9e) sit inside a six-value run that is scattered by
     * name: vgTitle 0x9a, vgContent 0x9b, vgButtons 0x9c, these two, then widthView 0x9f.
     */
    public static final int btnNegative = 0x7f0e009d;
    public static final int btnPositive = 0x7f0e009e;
    public static final int btnShare = 0x7f0e01b9;
    public static final int btnSubmit = 0x7f0e00fd;
    public static final int btnUnderstandWhy = 0x7f0e01ba;
    public static final int button3 = 0x7f0e00a3;
    public static final int button4 = 0x7f0e00a7;
    public static final int buttonPanel = 0x7f0e0048;
    public static final int cancel_action = 0x7f0e03b4;
    public static final int cbSelected = 0x7f0e0094;
    public static final int cbSelected2 = 0x7f0e03a2;
    public static final int center = 0x7f0e0020;
    public static final int checkBox3 = 0x7f0e00a8;
    public static final int checkBox4 = 0x7f0e00aa;
    public static final int checkbox = 0x7f0e0056;
    public static final int chronometer = 0x7f0e03ba;
    public static final int collapseActionView = 0x7f0e0034;
    public static final int content = 0x7f0e041b;
    public static final int contentPanel = 0x7f0e004e;
    public static final int custom = 0x7f0e0054;
    public static final int customPanel = 0x7f0e0053;
    public static final int cvAnimation = 0x7f0e011f;
    public static final int cvCard = 0x7f0e007f;
    public static final int dark = 0x7f0e003c;
    public static final int dayPicker = 0x7f0e03ec;
    public static final int decor_content_parent = 0x7f0e005d;
    public static final int default_activity_button = 0x7f0e0044;
    public static final int disableHome = 0x7f0e0011;
    public static final int editText = 0x7f0e00a6;
    public static final int edit_query = 0x7f0e0061;
    public static final int end = 0x7f0e0025;
    public static final int end_padder = 0x7f0e03be;
    /**
     * etConfirmPassword (0xdd) is listed before etEnterPassword but is one above it in value, and
     * linkForgotPassword continues the run at 0xde.
     */
    public static final int etConfirmPassword = 0x7f0e00dd;
    public static final int etEnterPassword = 0x7f0e00dc;
    public static final int expand_activities_button = 0x7f0e0042;
    public static final int expanded_menu = 0x7f0e0055;
    public static final int flContent = 0x7f0e038f;
    public static final int flContentFrame = 0x7f0e00fb;
    public static final int flPasswords = 0x7f0e00b9;
    public static final int good = 0x7f0e002f;
    public static final int home = 0x7f0e0004;
    public static final int homeAsUp = 0x7f0e0012;
    public static final int icon = 0x7f0e0046;
    public static final int icon_only = 0x7f0e0038;
    public static final int ifRoom = 0x7f0e0035;
    public static final int image = 0x7f0e0043;
    public static final int imageView = 0x7f0e00a2;
    public static final int include = 0x7f0e0080;
    public static final int info = 0x7f0e03bd;
    public static final int item_touch_helper_previous_elevation = 0x7f0e0005;
    public static final int ivBackButton = 0x7f0e042d;
    public static final int ivBackground = 0x7f0e03ab;
    public static final int ivClose = 0x7f0e0098;
    public static final int ivEmptyList = 0x7f0e0105;
    /**
     * Declared without a value, so it is not a compile-time constant. Each read goes through this
     * class at run time, and the first such read runs the static initializer. It also cannot be
     * used as a case label in a switch. Its value is assigned in the static block below.
     */
    public static final int ivIcon;
    public static final int ivInfo = 0x7f0e043e;
    public static final int ivMenuItemImageView = 0x7f0e03ae;
    public static final int ivMenuItemImageViewWithText = 0x7f0e03b1;
    public static final int ivOptimizeHeader = 0x7f0e0421;
    public static final int ivOverflow = 0x7f0e03c2;
    public static final int ivPrivacyHeader = 0x7f0e0424;
    public static final int ivQhAppLogo = 0x7f0e043c;
    public static final int ivRefresh = 0x7f0e0185;
    public static final int ivRightArrow = 0x7f0e014a;
    public static final int ivSearchContacts = 0x7f0e010d;
    public static final int ivSecureHeader = 0x7f0e0427;
    public static final int ivSettings = 0x7f0e042a;
    public static final int ivShare = 0x7f0e0186;
    public static final int ivShowMenu = 0x7f0e041f;
    public static final int ivState = 0x7f0e0182;
    public static final int ivSummary = 0x7f0e0099;
    public static final int layout = 0x7f0e0078;
    /**
     * content 0x41b, layout_cards 0x41c, layout_status 0x41d, pageIndicator 0x41e and ivShowMenu
     * 0x41f run consecutively up to llOptimizeHeader at 0x420.
     */
    public static final int layout_cards = 0x7f0e041c;
    public static final int layout_status = 0x7f0e041d;
    public static final int left = 0x7f0e0021;
    public static final int light = 0x7f0e003d;
    public static final int line1 = 0x7f0e03b8;
    public static final int line3 = 0x7f0e03bc;
    public static final int linkForgotPassword = 0x7f0e00de;
    public static final int listHeader = 0x7f0e0006;
    public static final int listMode = 0x7f0e000e;
    public static final int list_item = 0x7f0e0045;
    public static final int llAdContent = 0x7f0e010f;
    public static final int llBtnLayout = 0x7f0e01b8;
    public static final int llContent = 0x7f0e03ac;
    /**
     * The Optimize, Privacy and Secure headers each take three consecutive values in ll, iv, tv
     * order. For example, llOptimizeHeader is 0x420, ivOptimizeHeader 0x421 and tvOptimizeHeader
     * 0x422, and then llPrivacyHeader starts at 0x423. llSettingHeader (0x429) is followed by
     * ivSettings (0x42a), not by a tv field.
     */
    public static final int llOptimizeHeader = 0x7f0e0420;
    public static final int llPrivacyHeader = 0x7f0e0423;
    public static final int llSecureHeader = 0x7f0e0426;
    public static final int llSettingHeader = 0x7f0e0429;
    public static final int llStatus = 0x7f0e0181;
    public static final int low = 0x7f0e0030;
    public static final int lstContacts = 0x7f0e010e;
    public static final int lstSettings = 0x7f0e02c5;
    public static final int media_actions = 0x7f0e03b6;
    public static final int middle = 0x7f0e0026;
    public static final int multiply = 0x7f0e0019;
    public static final int neutral = 0x7f0e0031;
    public static final int never = 0x7f0e0036;
    public static final int none = 0x7f0e0013;
    public static final int normal = 0x7f0e000f;
    public static final int np__decrement = 0x7f0e0007;
    public static final int np__increment = 0x7f0e0008;
    /**
     * np__numberpicker_input (0x3fc) is one above vgData (0x3fb), while np__decrement and
     * np__increment sit at the bottom of the range at 0x0007 and 0x0008.
     */
    public static final int np__numberpicker_input = 0x7f0e03fc;
    public static final int ok = 0x7f0e0032;
    public static final int pageIndicator = 0x7f0e041e;
    public static final int parentPanel = 0x7f0e004a;
    public static final int pbFragmentIndicator = 0x7f0e0097;
    /**
     * pickerAmPm sorts before pickerHour and pickerMinutes by name, yet it is the largest of the
     * three: 0x3ef against 0x3ed and 0x3ee. dayPicker sits just below them at 0x3ec.
     */
    public static final int pickerAmPm = 0x7f0e03ef;
    public static final int pickerHour = 0x7f0e03ed;
    public static final int pickerMinutes = 0x7f0e03ee;
    public static final int progress_circular = 0x7f0e0009;
    public static final int progress_horizontal = 0x7f0e000a;
    public static final int radio = 0x7f0e0058;
    public static final int radioButton4 = 0x7f0e00a9;
    public static final int right = 0x7f0e0022;
    public static final int rlBtnBar = 0x7f0e0184;
    public static final int rlConfirmation = 0x7f0e0440;
    public static final int rlContactList = 0x7f0e0179;
    public static final int rlEmpty = 0x7f0e0104;
    public static final int rlRoot = 0x7f0e03a5;
    public static final int rlSearch = 0x7f0e010b;
    /**
     * rlUpgradeDesc 0x43d, ivInfo 0x43e, tvUpgdDesc 0x43f, rlConfirmation 0x440, tvUpgdSubDesc
     * 0x441, btnDownload 0x442 and tvSkip 0x443 form one consecutive run that follows ivQhAppLogo
     * (0x43c).
     */
    public static final int rlUpgradeDesc = 0x7f0e043d;
    public static final int root = 0x7f0e000b;
    public static final int rvMenuList = 0x7f0e042b;
    public static final int screen = 0x7f0e001a;
    public static final int scrollIndicatorDown = 0x7f0e0052;
    public static final int scrollIndicatorUp = 0x7f0e004f;
    public static final int scrollView = 0x7f0e0050;
    public static final int search_badge = 0x7f0e0063;
    public static final int search_bar = 0x7f0e0062;
    public static final int search_button = 0x7f0e0064;
    public static final int search_close_btn = 0x7f0e0069;
    public static final int search_edit_frame = 0x7f0e0065;
    public static final int search_go_btn = 0x7f0e006b;
    public static final int search_mag_icon = 0x7f0e0066;
    public static final int search_plate = 0x7f0e0067;
    public static final int search_src_text = 0x7f0e0068;
    public static final int search_voice_btn = 0x7f0e006c;
    public static final int select_dialog_listview = 0x7f0e006d;
    public static final int shortcut = 0x7f0e0057;
    public static final int showCustom = 0x7f0e0014;
    public static final int showHome = 0x7f0e0015;
    public static final int showTitle = 0x7f0e0016;
    public static final int spItems = 0x7f0e0396;
    public static final int spacer = 0x7f0e0049;
    public static final int split_action_bar = 0x7f0e000c;
    public static final int src_atop = 0x7f0e001b;
    public static final int src_in = 0x7f0e001c;
    public static final int src_over = 0x7f0e001d;
    public static final int standard = 0x7f0e0039;
    public static final int status_bar_latest_event_content = 0x7f0e03b5;
    public static final int submenuarrow = 0x7f0e0059;
    public static final int submit_area = 0x7f0e006a;
    public static final int tabMode = 0x7f0e0010;
    public static final int text = 0x7f0e03aa;
    public static final int text2 = 0x7f0e03bb;
    public static final int textSpacerNoButtons = 0x7f0e0051;
    public static final int textView = 0x7f0e00a4;
    public static final int textView2 = 0x7f0e00a5;
    public static final int time = 0x7f0e03b9;
    public static final int title = 0x7f0e0047;
    public static final int title_template = 0x7f0e004c;
    public static final int top = 0x7f0e0023;
    public static final int topPanel = 0x7f0e004b;
    public static final int tvActionDesc = 0x7f0e0083;
    public static final int tvAppName = 0x7f0e023a;
    public static final int tvDescription = 0x7f0e00ab;
    public static final int tvDescription2 = 0x7f0e039f;
    public static final int tvEmptyListMsg = 0x7f0e0106;
    public static final int tvHeader = 0x7f0e0203;
    public static final int tvMenuItemText = 0x7f0e03b2;
    public static final int tvMenuItemTextWithImage = 0x7f0e03b0;
    public static final int tvOptimizeHeader = 0x7f0e0422;
    public static final int tvPremium = 0x7f0e03ad;
    public static final int tvPrivacyHeader = 0x7f0e0425;
    public static final int tvSecureHeader = 0x7f0e0428;
    public static final int tvSkip = 0x7f0e0443;
    public static final int tvState = 0x7f0e0081;
    public static final int tvSubText = 0x7f0e0082;
    public static final int tvText = 0x7f0e007b;
    public static final int tvTip = 0x7f0e0183;
    public static final int tvTitle = 0x7f0e007a;
    /**
     * tvTitle1 to tvTitle3 take 0x438 to 0x43a, bracketed by vgTitleText at 0x437 and vgTitle1 at
     * 0x43b.
     */
    public static final int tvTitle1 = 0x7f0e0438;
    public static final int tvTitle2 = 0x7f0e0439;
    public static final int tvTitle3 = 0x7f0e043a;
    /**
     * A blank final like ivIcon, with the same run-time read and switch restrictions. The toast
     * title value (0x7d) is one below the toast text value (0x7e).
     */
    public static final int tvToastText;
    public static final int tvToastTitle;
    public static final int tvUpgdDesc = 0x7f0e043f;
    public static final int tvUpgdSubDesc = 0x7f0e0441;
    public static final int up = 0x7f0e000d;
    public static final int useLogo = 0x7f0e0017;
    public static final int vgButtons = 0x7f0e009c;
    public static final int vgContent = 0x7f0e009b;
    public static final int vgData = 0x7f0e03fb;
    public static final int vgHeader = 0x7f0e007c;
    public static final int vgMenuItemImagePlusText = 0x7f0e03af;
    public static final int vgTitle = 0x7f0e009a;
    public static final int vgTitle1 = 0x7f0e043b;
    public static final int vgTitlePanel = 0x7f0e0143;
    public static final int vgTitleText = 0x7f0e0437;
    public static final int viewBlank = 0x7f0e00b7;
    public static final int viewContent = 0x7f0e0201;
    public static final int vpContent = 0x7f0e0375;
    public static final int wide = 0x7f0e003a;
    public static final int widthView = 0x7f0e009f;
    public static final int withText = 0x7f0e0037;
    public static final int wrap_content = 0x7f0e001e;
    /**
     * wvBase (0x14b) is one above ivRightArrow (0x14a), although the two are far apart by name.
     */
    public static final int wvBase = 0x7f0e014b;

    static {
        // Runs once, when the class is initialized. Each blank final above must be assigned here
        // exactly once, or the class does not compile. The three values fill gaps in the run from
        // layout (0x78) to tvActionDesc (0x83): ivIcon takes 0x79, between layout and tvTitle
        // (0x7a), and the toast fields take 0x7d and 0x7e, after vgHeader (0x7c).
        ivIcon = 0x7f0e0079;
        tvToastText = 0x7f0e007e;
        tvToastTitle = 0x7f0e007d;
    }
}
