/*
 * Declares a flat table of named int identifier constants, with no methods, no mutable state and
 * no logic that reads or checks them. Most fields are initialized inline with literal values, so
 * they are compile-time constant expressions. A smaller set is declared blank and assigned once
 * each in the static initializer at the end of the class. Other code reads the fields only by
 * name, and reading one of the blank fields is what triggers class initialization.
 */
package com.bratavio.platform.antitheft;

/**
 * Being final stops subclassing. No constructor is declared, so the compiler supplies a public
 * no-argument one, but every field is static and an instance would carry nothing. Values are read
 * directly as AntitheftViewIds.NAME.
 */
public final class AntitheftViewIds {
    /**
     * Fields are kept in ASCII order of their names, so capitalised names such as Battery through
     * Storage come before all lowercase ones, and eTDescription precedes editText. As a worked
     * number, 0x7f0e0029 is 2131623977 in decimal. That is the form these values take when printed
     * with Integer.toString. Every literal here is below 0x80000000, so none prints as negative.
     */
    public static final int Battery = 0x7f0e0029;
    public static final int Data = 0x7f0e002a;
    public static final int Privacy = 0x7f0e002b;
    public static final int Security = 0x7f0e002c;
    public static final int Speed = 0x7f0e002d;
    public static final int Storage = 0x7f0e002e;
    public static final int action0 = 0x7f0e03b3;
    public static final int action_bar = 0x7f0e005f;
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
    /**
     * This is the first blank final. It is declared without a value here and gets it from the
     * matching line in the static block. Java's definite-assignment rules require that block to
     * assign it exactly once. Deleting its assignment, or adding a second one, is a compile error.
     * To change its value, edit the assignment in the static block, not this declaration.
     */
    public static final int btnAction;
    public static final int btnAdd;
    public static final int btnAddContact;
    public static final int btnCancelPw;
    public static final int btnClose;
    public static final int btnDefaultMessage;
    public static final int btnDemo;
    /**
     * btnDownload is initialized inline although the btn fields around it are blank. javac copies
     * the value of an inline constant like this into the bytecode of every class that reads it.
     * After a change here, those classes keep the old number until they are recompiled too. Blank
     * fields are read from this class at runtime, so recompiling this class alone updates them.
     */
    public static final int btnDownload = 0x7f0e0442;
    public static final int btnExitBtn;
    public static final int btnNegative = 0x7f0e009d;
    public static final int btnOk = 0x7f0e00d5;
    public static final int btnPositive = 0x7f0e009e;
    public static final int btnSave;
    public static final int btnShare = 0x7f0e01b9;
    public static final int btnSubmit;
    public static final int btnUnderstandWhy = 0x7f0e01ba;
    public static final int btnUnlockPhone;
    public static final int button3 = 0x7f0e00a3;
    public static final int button4 = 0x7f0e00a7;
    public static final int buttonPanel = 0x7f0e0048;
    public static final int cancel_action = 0x7f0e03b4;
    public static final int cbMobileData;
    public static final int cbSelected = 0x7f0e0094;
    public static final int cbSelected2 = 0x7f0e03a2;
    public static final int cbWifi;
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
    public static final int cvAnimation;
    public static final int cvCard;
    public static final int dark = 0x7f0e003c;
    public static final int dayPicker = 0x7f0e03ec;
    public static final int decor_content_parent = 0x7f0e005d;
    public static final int default_activity_button = 0x7f0e0044;
    public static final int disableHome = 0x7f0e0011;
    public static final int eTDescription;
    public static final int editText = 0x7f0e00a6;
    public static final int edit_query = 0x7f0e0061;
    public static final int end = 0x7f0e0025;
    public static final int end_padder = 0x7f0e03be;
    public static final int etConfirmPassword;
    public static final int etEditTrustedSim;
    public static final int etEnterPassword;
    public static final int etGoogleAuthPassword;
    public static final int etNetworkSSId;
    public static final int etWifiPassword;
    public static final int expand_activities_button = 0x7f0e0042;
    public static final int expanded_menu = 0x7f0e0055;
    public static final int faqLink;
    public static final int fingerprint_description = 0x7f0e0161;
    public static final int fingerprint_icon;
    public static final int fingerprint_status;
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
    public static final int ivClose;
    public static final int ivEmptyList = 0x7f0e0105;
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
    public static final int ivSummary;
    public static final int layout_cards = 0x7f0e041c;
    public static final int layout_status = 0x7f0e041d;
    public static final int left = 0x7f0e0021;
    public static final int light = 0x7f0e003d;
    public static final int line1 = 0x7f0e03b8;
    public static final int line3 = 0x7f0e03bc;
    public static final int linkForgotPassword;
    public static final int listHeader = 0x7f0e0006;
    public static final int listMode = 0x7f0e000e;
    public static final int list_item = 0x7f0e0045;
    public static final int ll = 0x7f0e0156;
    public static final int llAdContent = 0x7f0e010f;
    public static final int llBtnLayout = 0x7f0e01b8;
    public static final int llContent = 0x7f0e03ac;
    public static final int llDemoTitles;
    public static final int llMsgBody = 0x7f0e00e1;
    public static final int llOptimizeHeader = 0x7f0e0420;
    public static final int llPrivacyHeader = 0x7f0e0423;
    public static final int llSecureHeader = 0x7f0e0426;
    public static final int llSettingHeader = 0x7f0e0429;
    public static final int llStatus = 0x7f0e0181;
    public static final int llTrustSimInfo;
    public static final int low = 0x7f0e0030;
    public static final int lstAddContact;
    public static final int lstBlockScreenContact;
    public static final int lstContact;
    public static final int lstContacts = 0x7f0e010e;
    public static final int lstSettings = 0x7f0e02c5;
    public static final int lstTrustedSim;
    public static final int media_actions = 0x7f0e03b6;
    public static final int middle = 0x7f0e0026;
    public static final int multiply = 0x7f0e0019;
    public static final int neutral = 0x7f0e0031;
    public static final int never = 0x7f0e0036;
    public static final int none = 0x7f0e0013;
    public static final int normal = 0x7f0e000f;
    public static final int np__decrement = 0x7f0e0007;
    public static final int np__increment = 0x7f0e0008;
    public static final int np__numberpicker_input = 0x7f0e03fc;
    public static final int ok = 0x7f0e0032;
    /**
     * Nothing in this class checks that two names hold different values. A repeated value would
     * still compile. Code comparing an incoming int against these fields could then not tell the
     * two names apart.
     */
    public static final int pageIndicator = 0x7f0e041e;
    public static final int parentPanel = 0x7f0e004a;
    public static final int pbFragmentIndicator = 0x7f0e0097;
    public static final int pickerAmPm = 0x7f0e03ef;
    public static final int pickerHour = 0x7f0e03ed;
    public static final int pickerMinutes = 0x7f0e03ee;
    public static final int progress_circular = 0x7f0e0009;
    public static final int progress_horizontal = 0x7f0e000a;
    public static final int radio = 0x7f0e0058;
    public static final int radioButton4 = 0x7f0e00a9;
    public static final int right = 0x7f0e0022;
    public static final int rlBtnBar = 0x7f0e0184;
    public static final int rlButtons = 0x7f0e00ea;
    public static final int rlConfirmation = 0x7f0e0440;
    public static final int rlContactList = 0x7f0e0179;
    public static final int rlEmpty;
    public static final int rlMobileData;
    public static final int rlRoot = 0x7f0e03a5;
    public static final int rlSearch = 0x7f0e010b;
    public static final int rlUpgradeDesc = 0x7f0e043d;
    public static final int rlWifi = 0x7f0e00ef;
    public static final int root = 0x7f0e000b;
    public static final int rvMenuList = 0x7f0e042b;
    public static final int rvOptions;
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
    public static final int spGoogleAuth;
    public static final int spItems = 0x7f0e0396;
    public static final int spSecurityOption;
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
    public static final int titleLL = 0x7f0e017a;
    public static final int title_template = 0x7f0e004c;
    public static final int top = 0x7f0e0023;
    public static final int topPanel = 0x7f0e004b;
    /**
     * tvActionDesc is blank, so it is not a constant expression. It cannot appear as a case label
     * or as an annotation element value. Inline fields such as tvAddContact just below can appear
     * in both places.
     */
    public static final int tvActionDesc;
    public static final int tvAddContact = 0x7f0e0108;
    public static final int tvAppName = 0x7f0e023a;
    public static final int tvBlockReason;
    public static final int tvBuildVer;
    public static final int tvDescription;
    public static final int tvDescription2 = 0x7f0e039f;
    public static final int tvDlgFrgMessage = 0x7f0e00e9;
    public static final int tvEmptyListMsg = 0x7f0e0106;
    public static final int tvGoogleAuth = 0x7f0e00e6;
    public static final int tvHeader = 0x7f0e0203;
    public static final int tvInfo = 0x7f0e00df;
    public static final int tvMenuItemText = 0x7f0e03b2;
    public static final int tvMenuItemTextWithImage = 0x7f0e03b0;
    public static final int tvMessage;
    public static final int tvMessageLimit;
    public static final int tvMobileData = 0x7f0e00ed;
    /**
     * tvMsg1 to tvMsg4 are blank finals, but tvMsg5 is an inline constant. In a switch on an int,
     * only tvMsg5 may be a case label. Checking the other four needs if/else comparisons, or those
     * four fields would need inline values.
     */
    public static final int tvMsg1;
    public static final int tvMsg2;
    public static final int tvMsg3;
    public static final int tvMsg4;
    public static final int tvMsg5 = 0x7f0e00eb;
    public static final int tvNetworkSSId = 0x7f0e00ba;
    public static final int tvOptimizeHeader = 0x7f0e0422;
    public static final int tvPremium = 0x7f0e03ad;
    public static final int tvPrivacyHeader = 0x7f0e0425;
    public static final int tvSecureHeader = 0x7f0e0428;
    public static final int tvSecurityOption = 0x7f0e00bc;
    public static final int tvSelectContact = 0x7f0e017e;
    public static final int tvSimIdentifier;
    public static final int tvSkip = 0x7f0e0443;
    public static final int tvState;
    public static final int tvStatus;
    public static final int tvSubText;
    public static final int tvText1 = 0x7f0e0436;
    public static final int tvTimeLeft;
    public static final int tvTip = 0x7f0e0183;
    public static final int tvTitle;
    public static final int tvTitle1 = 0x7f0e0438;
    public static final int tvTitle2 = 0x7f0e0439;
    public static final int tvTitle3 = 0x7f0e043a;
    public static final int tvToastText = 0x7f0e007e;
    public static final int tvUpgdDesc = 0x7f0e043f;
    public static final int tvUpgdSubDesc = 0x7f0e0441;
    public static final int tvWifi;
    public static final int tvWifiPassword;
    public static final int up = 0x7f0e000d;
    public static final int useLogo = 0x7f0e0017;
    public static final int vgButtons;
    public static final int vgContent = 0x7f0e009b;
    public static final int vgData = 0x7f0e03fb;
    public static final int vgHeader = 0x7f0e007c;
    public static final int vgMenuItemImagePlusText = 0x7f0e03af;
    public static final int vgTitle = 0x7f0e009a;
    public static final int vgTitle1 = 0x7f0e043b;
    public static final int vgTitlePanel = 0x7f0e0143;
    public static final int vgTitleText = 0x7f0e0437;
    public static final int videolayout;
    public static final int viewBlank = 0x7f0e00b7;
    public static final int viewContent = 0x7f0e0201;
    public static final int vpContent = 0x7f0e0375;
    public static final int vw_intruder = 0x7f0e0444;
    public static final int wide = 0x7f0e003a;
    public static final int widthView = 0x7f0e009f;
    public static final int withText = 0x7f0e0037;
    public static final int wrap_content = 0x7f0e001e;
    /**
     * wvBase is the last inline field. Like every inline field above it, reading it from another
     * class does not initialize this class, because its value is already compiled into the reader.
     */
    public static final int wvBase = 0x7f0e014b;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        // The JVM runs this block once, when the class is first initialized, for example on the
        // first read of any blank field. It runs under the JVM's class-initialization lock, so a
        // second thread reading a blank field at that moment waits until all assignments finish.
        // Assignments follow the same ASCII name order as the declarations, which makes each
        // declaration-to-assignment pair easy to find.
        btnAction = 0x7f0e0125;
        btnAdd = 0x7f0e00b8;
        btnAddContact = 0x7f0e010a;
        btnCancelPw = 0x7f0e00fc;
        btnClose = 0x7f0e0390;
        btnDefaultMessage = 0x7f0e017d;
        btnDemo = 0x7f0e0180;
        btnExitBtn = 0x7f0e0158;
        btnSave = 0x7f0e017f;
        btnSubmit = 0x7f0e00fd;
        btnUnlockPhone = 0x7f0e015e;
        cbMobileData = 0x7f0e00ee;
        cbWifi = 0x7f0e00f1;
        cvAnimation = 0x7f0e011f;
        cvCard = 0x7f0e007f;
        eTDescription = 0x7f0e017c;
        etConfirmPassword = 0x7f0e00dd;
        etEditTrustedSim = 0x7f0e00da;
        etEnterPassword = 0x7f0e00dc;
        etGoogleAuthPassword = 0x7f0e00e8;
        etNetworkSSId = 0x7f0e00bb;
        etWifiPassword = 0x7f0e00bf;
        faqLink = 0x7f0e015d;
        fingerprint_icon = 0x7f0e0160;
        fingerprint_status = 0x7f0e015f;
        ivClose = 0x7f0e0098;
        ivIcon = 0x7f0e0079;
        ivSummary = 0x7f0e0099;
        linkForgotPassword = 0x7f0e00de;
        llDemoTitles = 0x7f0e0157;
        llTrustSimInfo = 0x7f0e0392;
        lstAddContact = 0x7f0e0109;
        lstBlockScreenContact = 0x7f0e015c;
        lstContact = 0x7f0e0117;
        lstTrustedSim = 0x7f0e0305;
        rlEmpty = 0x7f0e0104;
        rlMobileData = 0x7f0e00ec;
        rvOptions = 0x7f0e00e0;
        spGoogleAuth = 0x7f0e00e7;
        spSecurityOption = 0x7f0e00bd;
        tvActionDesc = 0x7f0e0083;
        tvBlockReason = 0x7f0e015b;
        tvBuildVer = 0x7f0e0155;
        tvDescription = 0x7f0e00ab;
        tvMessage = 0x7f0e015a;
        tvMessageLimit = 0x7f0e017b;
        // tvMsg1 to tvMsg4 take consecutive values, 0x7f0e00e2 through 0x7f0e00e5. tvMsg5, set
        // inline to 0x7f0e00eb, does not continue that run. Arithmetic from one of these names to
        // the next holds only within the four blank ones.
        tvMsg1 = 0x7f0e00e2;
        tvMsg2 = 0x7f0e00e3;
        tvMsg3 = 0x7f0e00e4;
        tvMsg4 = 0x7f0e00e5;
        tvSimIdentifier = 0x7f0e00db;
        tvState = 0x7f0e0081;
        tvStatus = 0x7f0e00f2;
        tvSubText = 0x7f0e0082;
        tvTimeLeft = 0x7f0e0159;
        tvTitle = 0x7f0e007a;
        tvWifi = 0x7f0e00f0;
        tvWifiPassword = 0x7f0e00be;
        vgButtons = 0x7f0e009c;
        // This is the last assignment. Once the block completes, every blank field holds its
        // value, and being final, none can be reassigned by ordinary code afterwards.
        videolayout = 0x7f0e0077;
    }
}
