/*
 * Declares only named int constants, all beginning with 0x7f0f, with low sixteen bits ranging from
 * 0x7f0f0000 to 0x7f0f0076, listed by name rather than by value. The class has no methods or
 * state, so other code reads the fields by name. Each field is a static final int literal, so
 * javac inlines the value into those readers, and a changed value reaches them only when they are
 * recompiled.
 */
package com.bratavio.platform.scan;

/**
 * Final and holding only static constants, so there is nothing to extend and nothing to set up
 * before use.
 */
public final class IntegerResources {
  public static final int abc_config_activityDefaultDur = 0x7f0f0000;
  public static final int abc_config_activityShortDur = 0x7f0f0001;
  public static final int antispam = 0x7f0f0002;
  public static final int antitheft = 0x7f0f0003;
  public static final int app_access = 0x7f0f0004;
  public static final int backup = 0x7f0f0005;
  public static final int backup_monitor = 0x7f0f0006;
  public static final int battery = 0x7f0f0007;
  public static final int blocked_message_max_length = 0x7f0f0008;
  public static final int broadcast_message = 0x7f0f0009;
  public static final int build_language = 0x7f0f000a;
  public static final int build_pack = 0x7f0f000b;
  /**
   * Values are not contiguous: build_pack is 0x7f0f000b and build_type is 0x7f0f000e, with no
   * field here at 0x7f0f000c or 0x7f0f000d. The span from lowest to highest value therefore does
   * not give the number of fields.
   */
  public static final int build_type = 0x7f0f000e;
  public static final int call_block = 0x7f0f000f;
  public static final int call_forward = 0x7f0f0010;
  public static final int cancel_button_image_alpha = 0x7f0f0011;
  public static final int clean_cache = 0x7f0f0012;
  public static final int continuous_trace = 0x7f0f0013;
  public static final int defaultScanType = 0x7f0f0014;
  public static final int dlg_forward_lines = 0x7f0f0015;
  public static final int document_vault = 0x7f0f0016;
  public static final int enhanced_notification = 0x7f0f0017;
  public static final int expiry = 0x7f0f0018;
  public static final int extension_months_promote = 0x7f0f0019;
  public static final int extension_months_rate = 0x7f0f001a;
  public static final int firewall = 0x7f0f001b;
  public static final int floating_window = 0x7f0f001c;
  public static final int gallery_vault = 0x7f0f001e;
  /**
   * Despite the name, the value is 0x7f0f001f, a fixed number of the same kind as its neighbours,
   * not a version that could be compared with an installed one.
   */
  public static final int google_play_services_version = 0x7f0f001f;
  public static final int int_dash_progress_circle_margin = 0x7f0f002c;
  public static final int int_lines_at_lock_device_msg_edittext = 0x7f0f002d;
  public static final int international_call_block = 0x7f0f002e;
  /**
   * Being final, lastScanTime and lastSuccessfulUpdateTime are fixed at 0x7f0f0033 and 0x7f0f0034
   * and never change at run time, so neither one records when anything happened.
   */
  public static final int lastScanTime = 0x7f0f0033;
  public static final int lastSuccessfulUpdateTime = 0x7f0f0034;
  public static final int length_country_code = 0x7f0f0035;
  public static final int length_email_address = 0x7f0f0036;
  public static final int length_mobile_number = 0x7f0f0037;
  public static final int length_product_key = 0x7f0f0038;
  public static final int length_user_name = 0x7f0f0039;
  public static final int malware_db_max_limit = 0x7f0f003a;
  public static final int malware_upload_max_limit = 0x7f0f003b;
  public static final int max_Block_Count = 0x7f0f003c;
  public static final int move_data = 0x7f0f003e;
  public static final int network_monitor = 0x7f0f003f;
  public static final int optimization = 0x7f0f0042;
  public static final int permission_manager = 0x7f0f0044;
  public static final int personal_security = 0x7f0f0045;
  public static final int privacy_protection = 0x7f0f0046;
  public static final int privacyadviser = 0x7f0f0047;
  public static final int push = 0x7f0f0048;
  public static final int quarantineDaysToDelete = 0x7f0f0049;
  public static final int quicksettings_notification = 0x7f0f004a;
  public static final int renewal_notification_days = 0x7f0f004b;
  public static final int renewal_warning_days = 0x7f0f004c;
  public static final int scan = 0x7f0f004d;
  public static final int scanOption = 0x7f0f004e;
  /**
   * Names suggesting sizes, limits or timeouts still hold these fixed numbers. For example,
   * scan_queue_capacity is 0x7f0f004f, which is 2131689551 in decimal, so the field itself is not
   * a usable capacity. The same holds for the length, limit, timeout and days fields around it.
   */
  public static final int scan_queue_capacity = 0x7f0f004f;
  public static final int secret_answer_max_length = 0x7f0f0050;
  public static final int secret_answer_min_length = 0x7f0f0051;
  public static final int secret_code_max_length = 0x7f0f0052;
  public static final int secret_code_min_length = 0x7f0f0053;
  public static final int secure_delete = 0x7f0f0054;
  public static final int securityadviser = 0x7f0f0055;
  public static final int sfc_http_connection_timeout = 0x7f0f0056;
  public static final int sfc_http_read_timeout = 0x7f0f0057;
  public static final int sfc_max_retry_attempt = 0x7f0f0058;
  public static final int share = 0x7f0f0059;
  public static final int sms_wallet = 0x7f0f005b;
  public static final int status_bar_notification_info_maxnum = 0x7f0f005c;
  public static final int storage = 0x7f0f005d;
  public static final int stub = 0x7f0f0061;
  public static final int system_event_notifier = 0x7f0f0066;
  public static final int trial_notification_days = 0x7f0f0067;
  public static final int trial_reminder_days_multiplier = 0x7f0f0068;
  public static final int trial_reminder_days_to_expiry = 0x7f0f0069;
  public static final int trial_warning_days = 0x7f0f006a;
  public static final int uninstall_protection = 0x7f0f006b;
  public static final int update = 0x7f0f006c;
  public static final int value_build_language = 0x7f0f006e;
  public static final int vault = 0x7f0f006f;
  public static final int vdb_warning1_days = 0x7f0f0070;
  public static final int vdb_warning2_days = 0x7f0f0071;
  public static final int virusProtectionOption = 0x7f0f0072;
  public static final int virus_protection = 0x7f0f0073;
  public static final int web_security = 0x7f0f0074;
  public static final int widgets = 0x7f0f0075;
  /**
   * Carries the highest value in the class, 0x7f0f0076, though it comes last only because of its
   * name; abc_config_activityDefaultDur at the top holds the lowest, 0x7f0f0000.
   */
  public static final int wrong_password_attempts = 0x7f0f0076;
}
