/*
 * Builds a contact-us settings list in a DetailSettingsAdapter: live-chat and submit-query rows,
 * collapsible domestic and international support sections, and optional share-logs rows.
 * onSettingItemClick handles every tap and dispatches on the item's view type. Collapsed headers 2
 * and 6 expand into a header (3 or 7), one call button per number (4 or 8) and a status row (5 or
 * 9); tapping the expanded header collapses the section again. Calling and sending logs first
 * collect denied permissions, and when a dialog intent comes back, pendingAction records which
 * action onActivityResult resumes after approval.
 */
package com.bratavio.platform.settings.ui.contactus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bratavio.java.event.EventSource;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.system.telephony.call.CallHelper;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.crashlog.LogManager;
import com.bratavio.platform.crashlog.LoggerConfig;
import com.bratavio.platform.settings.ColorResources;
import com.bratavio.platform.settings.CompoundButtonHolder;
import com.bratavio.platform.settings.ItemClickListener;
import com.bratavio.platform.settings.LayoutIds;
import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.SettingsResourceIds2;
import com.bratavio.platform.settings.StringIds;
import com.bratavio.platform.settings.StringSettingItem;
import com.bratavio.platform.settings.TextItem;
import com.bratavio.platform.settings.ToggleItem;
import com.bratavio.platform.settings.ViewIds;
import com.bratavio.platform.settings.backend.SettingsUtils;
import com.bratavio.platform.settings.backend.UninstallProtectionHelper;
import com.bratavio.platform.settings.ui.ColoredTextItem;
import com.bratavio.platform.settings.ui.DetailSettingsAdapter;
import com.bratavio.platform.settings.ui.SettingsHelper;
import com.bratavio.platform.settings.ui.StringButtonItem;
import com.bratavio.platform.settings.ui.TextColorItem;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.ServerUrls;
import com.bratavio.platform.utils.UiHelper;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.views.DividerItemDecoration;

import java.util.ArrayList;

public class ContactUsFragment extends BaseFragment implements ItemClickListener {
    /**
     * One request code serves both the call flow and the send-logs flow; onActivityResult tells
     * them apart through pendingAction, not through this code.
     */
    private static final int REQUEST_CODE_ALERT_DIALOG = 1001;
    private static final String TAG = "SETTINGS";
    private RecyclerView recyclerView;
    /**
     * Starts true so the resume that follows onCreate2 skips the rebuild, because populateItems
     * has just filled the list.
     */
    private boolean firstResume = true;
    /**
     * Package-visible title tap tracking; onPause resets the count to 0.
     */
    long lastTitleClickTime = 0;
    int titleClickCount = 0;
    protected DetailSettingsAdapter mAdapter;
    /**
     * Kept in a field because the call may have to wait for the permission dialog to return
     * through onActivityResult.
     */
    private String mDialNumber;
    /**
     * 0 means dial mDialNumber and 1 means share logs; onActivityResult reads it.
     */
    private int pendingAction;
    /**
     * Denied permissions passed to the dialog intent; onActivityResult checks the returned result
     * against this same list.
     */
    private ArrayList<String> permissions;
    ProgressDialog progressDialog;
    /**
     * Null or cancelled means a new task may start; sendLogs sets it back to null when it
     * finishes.
     */
    private SendLogsTask sendLogsTask = null;

    /** Returns true when less than 4 MB is free at the given path. */
    private static boolean isStorageInsufficient(String str) {
        // 4194304 bytes is 4 × 1024 × 1024, so a path with 3,000,000 bytes free returns true and
        // one with 5,000,000 returns false.
        if (4194304 > StorageUtils.getAvailableBytesOfPath(str)) {
            LogHelper.log(TAG, 1, "memory insufficient");
            return true;
        }
        return false;
    }

    /**
     * Always sends the analytics event labelled by resource i. After that, it acts only when the
     * button is enabled, which addSupportContacts and addInternationalSupportContacts set from the
     * support-hours check. Outside those hours the tap does nothing else.
     */
    private void callSupportNumber(SettingsItem settingsItem, int i) {
        GoogleAnalyticsTracker.getInstance().sendEvent("General Settings", "Functionality", ResourceUtils.getString(i), null);
        StringButtonItem stringButtonItem = (StringButtonItem) settingsItem;
        if (stringButtonItem.enabled) {
            this.mDialNumber = stringButtonItem.text;
            // Set before any dialog is launched so onActivityResult resumes with a dial, not a log
            // share.
            this.pendingAction = 0;
            this.permissions = PermissionUtil.getDeniedPermissions(getHostContext(), "android.permission.CALL_PHONE");
            Intent intent = SettingsHelper.createStringListIntent(getHostContext(), this.permissions);
            // With no dialog intent to show, the call is placed at once; otherwise dialling waits
            // for onActivityResult.
            if (intent != null) {
                startActivityForResult(intent, REQUEST_CODE_ALERT_DIALOG);
            } else {
                dialSupport(stringButtonItem.text);
            }
        }
    }

    /**
     * Any exception from placing the call is logged and shows the no-network toast, as does a
     * false return.
     */
    private void dialSupport(String str) {
        try {
            // A false return and a thrown exception both end in the same no-network toast, so the
            // user gets no separate failure message.
            if (!CallHelper.callNumber(getHostActivity(), str)) {
                UiUtils.makeToast(StringIds.msg_no_network_found, 0);
            }
        } catch (Exception e) {
            LogHelper.logException(TAG, 5, "dialSupport()", e);
            UiUtils.makeToast(StringIds.msg_no_network_found, 0);
        }
    }

    private void trackAndStartSendLogs() {
        GoogleAnalyticsTracker.getInstance().sendEvent("General Settings", "Functionality", ResourceUtils.getString(StringIds.gs_analytics_contact_us_share_logs_btn_click), null);
        startSendLogs();
    }

    /**
     * Has three branches. If StorageUtils reports external storage as mounted, free space is
     * checked on the internal storage path. If it does not, and the platform Environment also
     * reports no mounted directory, a no-SD-card toast is shown. If the two disagree, free space
     * is checked on the external directory instead. Each path that passes the space check starts a
     * SendLogsTask.
     */
    private void startSendLogs() {
        if (StorageUtils.isExternalStorageMounted()) {
            LogHelper.log(TAG, 1, "Media Available");
            if (isStorageInsufficient(StorageUtils.getInternalStoragePath(ApplicationManager.getAppContext()))) {
                UiUtils.makeToast(StringIds.phone_msg_al_share_insufficient_space, 1);
            } else if (this.sendLogsTask == null || this.sendLogsTask.isCancelled()) {
                this.sendLogsTask = new SendLogsTask(this);
                this.sendLogsTask.execute(new Void[0]);
            }
        } else if (Environment.getExternalStorageDirectory() == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            UiUtils.makeToast(StringIds.phone_msg_no_sdcard_present, 1);
        } else {
            if (isStorageInsufficient(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                UiUtils.makeToast(StringIds.phone_msg_al_share_insufficient_space, 1);
                // Returns early so no task starts when fewer than 4 MB are free.
                return;
            }
            LogHelper.log(TAG, 1, "External storage Available " + Environment.getExternalStorageDirectory().getAbsolutePath());
            if (this.sendLogsTask == null || this.sendLogsTask.isCancelled()) {
                this.sendLogsTask = new SendLogsTask(this);
                this.sendLogsTask.execute(new Void[0]);
            }
        }
    }

    final void dismissProgressDialog() {
        // Guarded so calling it with no dialog, or one already dismissed, does nothing.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Builds the log e-mail chooser intent titled with the share-via string. If one is returned,
     * it toasts and launches it. If null is returned, it toasts that there is no attachment.
     * Exceptions are only logged, with no toast.
     */
    final void sendLogs() {
        try {
            Intent intent = LogManager.getInstance().createLogEmailIntent(ResourceUtils.getString(StringIds.msg_send_log_share_via));
            if (intent != null) {
                UiUtils.makeToast(StringIds.phone_msg_send_log_disable_check, 1);
                launchIntent(intent);
            } else {
                UiUtils.makeToast(StringIds.phone_msg_send_log_no_attachment, 1);
            }
        } catch (Exception e) {
            LogHelper.logException(TAG, 5, "sendEmail()", e);
        }
        // Placed after the try block so the task reference is cleared even when building or
        // launching the intent throws, which lets the next tap start a fresh task.
        this.sendLogsTask = null;
    }

    /**
     * Inserts the expanded domestic section starting at adapter position i: the checked header (id
     * 3) goes at i, the number buttons follow it, and the status row comes last. For example, with
     * two numbers and i = 2, the header lands at 2, the buttons at 3 and 4 and the status at 5. An
     * empty or null number list only logs and inserts nothing.
     */
    private void addSupportContacts(int i) {
        String[] supportContactNumbers = SettingsUtils.getSupportContactNumbers();
        if (supportContactNumbers != null && supportContactNumbers.length > 0) {
            DetailSettingsAdapter detailSettingsAdapter = this.mAdapter;
            // MEASURED_STATE_MASK is 0xff000000, which as a colour value is opaque black; the
            // collapsed header uses light sky blue instead.
            SettingsItem headerItem = new ColoredTextItem(3, ResourceUtils.getString(StringIds.lbl_contact_support_name), ViewCompat.MEASURED_STATE_MASK, 0).setChecked(true);
            int position = i + 1;
            detailSettingsAdapter.insertItem(headerItem, i);
            String fromDay = ResourceUtils.getString(StringIds.support_from_day);
            String toDay = ResourceUtils.getString(StringIds.support_to_day);
            // Day names and the AM/PM markers come from string resources, while hours and minutes
            // come from integer resources, and both are converted by SettingsHelper before the
            // schedule check.
            int fromDayOfWeek = SettingsHelper.parseDayOfWeek(fromDay);
            int toDayOfWeek = SettingsHelper.parseDayOfWeek(toDay);
            int fromHours = ResourceUtils.getInteger(SettingsResourceIds2.support_from_time_hours);
            int fromMinutes = ResourceUtils.getInteger(SettingsResourceIds2.support_from_time_minutes);
            int toHours = ResourceUtils.getInteger(SettingsResourceIds2.support_to_time_hours);
            int toMinutes = ResourceUtils.getInteger(SettingsResourceIds2.support_to_time_minutes);
            String fromTimeType = ResourceUtils.getString(StringIds.support_from_time_type);
            String toTimeType = ResourceUtils.getString(StringIds.support_to_time_type);
            int fromAmPm = SettingsHelper.parseAmPm(fromTimeType);
            int toAmPm = SettingsHelper.parseAmPm(toTimeType);
            // Computed once per insertion against the current time in the resource time zone; the
            // same flag enables the call buttons and picks the green or red status.
            boolean isWithinSchedule = DateTimeUtils.isWithinSchedule(SettingsHelper.getTimeOfDay(fromHours, fromMinutes, fromAmPm), SettingsHelper.getTimeOfDay(toHours, toMinutes, toAmPm), fromDayOfWeek, toDayOfWeek, ResourceUtils.getString(StringIds.support_time_zone));
            int index = 0;
            while (index < supportContactNumbers.length) {
                detailSettingsAdapter.insertItem(new StringButtonItem(4, supportContactNumbers[index], isWithinSchedule), position);
                index++;
                position++;
            }
            // The status row's second line shows the configured day and time range with the time
            // zone, whether or not support is open now.
            String buildTimeRangeText = UninstallProtectionHelper.buildTimeRangeText(fromDay, toDay, fromHours, fromMinutes, fromTimeType, toHours, toMinutes, toTimeType, ResourceUtils.getString(StringIds.support_time_zone));
            String statusText;
            int statusColor;
            if (isWithinSchedule) {
                statusText = ResourceUtils.getString(StringIds.lbl_contact_support_available);
                statusColor = ResourceUtils.getColor(ColorResources.green);
            } else {
                statusText = ResourceUtils.getString(StringIds.lbl_contact_support_not_available);
                statusColor = ResourceUtils.getColor(ColorResources.red);
            }
            detailSettingsAdapter.insertItem(new TextColorItem(5, statusText, buildTimeRangeText, statusColor), position);
            return;
        }
        LogHelper.log(TAG, 5, "Empty support contact list.");
    }

    /**
     * Inserts only the collapsed header (id 2) at i, and only when at least one support number
     * exists, so no empty section can be expanded.
     */
    private void addSupportHeader(int i) {
        String[] supportContactNumbers = SettingsUtils.getSupportContactNumbers();
        if (supportContactNumbers == null || supportContactNumbers.length <= 0) {
            LogHelper.log(TAG, 5, "Empty support contact list.");
        } else {
            this.mAdapter.insertItem(new ColoredTextItem(2, ResourceUtils.getString(StringIds.lbl_contact_support_name), ResourceUtils.getColor(ColorResources.light_sky_blue)), i);
        }
    }

    /**
     * Same as addSupportHeader for the international list, using id 6.
     */
    private void addInternationalSupportHeader(int i) {
        String[] internationalSupportContactNumbers = SettingsUtils.getInternationalSupportContactNumbers();
        if (internationalSupportContactNumbers == null || internationalSupportContactNumbers.length <= 0) {
            LogHelper.log(TAG, 5, "Empty international support contact list.");
        } else {
            this.mAdapter.insertItem(new ColoredTextItem(6, ResourceUtils.getString(StringIds.lbl_contact_international_contact_support_name), ResourceUtils.getColor(ColorResources.light_sky_blue)), i);
        }
    }

    /**
     * Mirror of addSupportContacts using the international resources and ids 7, 8 and 9. The
     * header goes at i and the numbers from i + 1, followed by the status row; an empty list only
     * logs.
     */
    private void addInternationalSupportContacts(int i) {
        int statusColor;
        String statusText;
        String[] internationalSupportContactNumbers = SettingsUtils.getInternationalSupportContactNumbers();
        if (internationalSupportContactNumbers == null || internationalSupportContactNumbers.length <= 0) {
            LogHelper.log(TAG, 5, "Empty international support contact list.");
            return;
        }
        DetailSettingsAdapter detailSettingsAdapter = this.mAdapter;
        SettingsItem headerItem = new ColoredTextItem(7, ResourceUtils.getString(StringIds.lbl_contact_international_contact_support_name), ViewCompat.MEASURED_STATE_MASK, 0).setChecked(true);
        int position = i + 1;
        detailSettingsAdapter.insertItem(headerItem, i);
        String fromDay = ResourceUtils.getString(StringIds.international_support_from_day);
        String toDay = ResourceUtils.getString(StringIds.international_support_to_day);
        int fromDayOfWeek = SettingsHelper.parseDayOfWeek(fromDay);
        int toDayOfWeek = SettingsHelper.parseDayOfWeek(toDay);
        int fromHours = ResourceUtils.getInteger(SettingsResourceIds2.international_support_from_time_hours);
        int fromMinutes = ResourceUtils.getInteger(SettingsResourceIds2.international_support_from_time_minutes);
        int toHours = ResourceUtils.getInteger(SettingsResourceIds2.international_support_to_time_hours);
        int toMinutes = ResourceUtils.getInteger(SettingsResourceIds2.international_support_to_time_minutes);
        String fromTimeType = ResourceUtils.getString(StringIds.international_support_from_time_type);
        String toTimeType = ResourceUtils.getString(StringIds.international_support_to_time_type);
        int fromAmPm = SettingsHelper.parseAmPm(fromTimeType);
        int toAmPm = SettingsHelper.parseAmPm(toTimeType);
        boolean isWithinSchedule = DateTimeUtils.isWithinSchedule(SettingsHelper.getTimeOfDay(fromHours, fromMinutes, fromAmPm), SettingsHelper.getTimeOfDay(toHours, toMinutes, toAmPm), fromDayOfWeek, toDayOfWeek, ResourceUtils.getString(StringIds.international_support_time_zone));
        for (String number : internationalSupportContactNumbers) {
            this.mAdapter.insertItem(new StringButtonItem(8, number, isWithinSchedule), position);
            position++;
        }
        if (isWithinSchedule) {
            statusText = ResourceUtils.getString(StringIds.lbl_contact_support_available);
            statusColor = ResourceUtils.getColor(ColorResources.green);
        } else {
            statusText = ResourceUtils.getString(StringIds.lbl_contact_support_not_available);
            statusColor = ResourceUtils.getColor(ColorResources.red);
        }
        this.mAdapter.insertItem(new TextColorItem(9, statusText, UninstallProtectionHelper.buildTimeRangeText(fromDay, toDay, fromHours, fromMinutes, fromTimeType, toHours, toMinutes, toTimeType, ResourceUtils.getString(StringIds.international_support_time_zone)), statusColor), position);
    }

    /**
     * Is passed the call-button type of a section (4 or 8) whenever that section is collapsed or
     * rebuilt.
     */
    private void refreshItemAt(int i) {
        this.mAdapter.removeAllAt(i);
    }

    @Override
    public void onCreate2(Bundle bundle) {
        super.onCreate2(bundle);
        this.mAdapter = new DetailSettingsAdapter();
        this.mAdapter.setOnItemClickListener(this);
        populateItems();
        // While the share-logs preference is off, a ShareLogsUnlockListener is attached to the
        // host activity's title layout; when the preference is on, addShareLogsItems has already
        // added the rows.
        if (!SecurePrefs.getBoolean(getHostActivity(), "PrefGeneralSettings", "PREF_IS_SHARE_LOGS_OPTION_ENABLED", false)) {
            LinearLayout titleLayout = (LinearLayout) getHostActivity().findViewById(ViewIds.vgTitleText);
            titleLayout.setOnClickListener(new ShareLogsUnlockListener(this, titleLayout));
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        ((BaseActionBarActivity) getHostActivity()).setTitle(getString(StringIds.frg_contact_us_header));
        View view = layoutInflater.inflate(LayoutIds.frg_settings, viewGroup, false);
        this.recyclerView = (RecyclerView) view.findViewById(ViewIds.lstSettings);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        // The list's own size does not change with its contents, which lets RecyclerView skip
        // relayout when items are inserted or removed.
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setAdapter(this.mAdapter);
        this.recyclerView.addItemDecoration(new DividerItemDecoration(getHostActivity(), false));
        return view;
    }

    /**
     * The title tap count resets on every pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.titleClickCount = 0;
    }

    /**
     * The first resume skips the rebuild, and later resumes rebuild any expanded support section.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.firstResume) {
            this.firstResume = false;
        } else {
            restoreSelectedOptions();
        }
    }

    /**
     * For each expanded section, found by header id 3 or 7, removes the buttons, the status row
     * and the header, then inserts the section again at the same index so the support-hours check
     * runs again.
     */
    private void restoreSelectedOptions() {
        if (((ColoredTextItem) this.mAdapter.findItemById(3)) != null) {
            // The index is read before anything is removed. The removed buttons and status row sit
            // after the header, so removing them does not shift this position.
            int index = this.mAdapter.indexOfId(3);
            refreshItemAt(4);
            this.mAdapter.removeItemById(5);
            this.mAdapter.removeItemAt(index);
            addSupportContacts(index);
        }
        if (((ColoredTextItem) this.mAdapter.findItemById(7)) != null) {
            int index = this.mAdapter.indexOfId(7);
            refreshItemAt(8);
            this.mAdapter.removeItemById(9);
            this.mAdapter.removeItemAt(index);
            addInternationalSupportContacts(index);
        }
    }

    public final void addItem(SettingsItem settingsItem) {
        this.mAdapter.addItem(settingsItem);
    }

    public final void setItemExpanded(int i, boolean z) {
        this.mAdapter.setItemCheckedById(i, z);
    }

    /**
     * The live-chat (0) and submit-query (1) rows are always added. The support header is added
     * when the build is not FDN, or when premium has lapsed and premium or trial is not over. The
     * international header needs the same condition and isFdnGpe as well. Share-logs rows come
     * last, and each item is appended at the current item count.
     */
    private void populateItems() {
        addItem(new StringSettingItem(0, ResourceUtils.getString(StringIds.frg_contact_us_live_chat_1), ResourceUtils.getString(StringIds.frg_contact_us_live_chat_2)));
        addItem(new StringSettingItem(1, ResourceUtils.getString(StringIds.frg_contact_us_submit_query_1), ResourceUtils.getString(StringIds.frg_contact_us_submit_query_2)));
        EventSource buildInfo = ApplicationManager.getInstance().getBuildInfo();
        if (!FeatureFlags.isFdn() || (buildInfo.hasPremiumLapsed() && !buildInfo.isPremiumOrTrialOver())) {
            addSupportHeader(this.mAdapter.getItemCount());
            if (FeatureFlags.isFdnGpe()) {
                addInternationalSupportHeader(this.mAdapter.getItemCount());
            }
        }
        addShareLogsItems();
    }

    /**
     * Adds the share-logs toggle (10) and the send-logs row (11) only when the preference is set.
     * Both start from the logger's current enabled state, so the send row appears enabled only
     * while logging is on.
     */
    final void addShareLogsItems() {
        if (SecurePrefs.getBoolean(ApplicationManager.getAppContext(), "PrefGeneralSettings", "PREF_IS_SHARE_LOGS_OPTION_ENABLED", false)) {
            LoggerConfig.getInstance();
            boolean isLoggerEnabled = LoggerConfig.isLoggerEnabled();
            addItem(new ToggleItem(10, getString(StringIds.lbl_sett_share_logs), isLoggerEnabled));
            addItem(new TextItem(11, getString(StringIds.frg_contact_us_share_logs), isLoggerEnabled));
        }
    }

    @Override
    public void onSettingItemClick(SettingsListAdapter settingsListAdapter, int i, View view, SettingsItem settingsItem, SettingViewHolder settingViewHolder) {
        // The view type doubles as the item id for every type handled here, which is why the ids
        // passed to removeItemById and indexOfId match these case labels.
        switch (settingsItem.getViewType()) {
            case 0:
                UiHelper.openUrl(getHostActivity(), ResourceUtils.getString(StringIds.phone_url_help_chat_now_url), StringIds.title_live_chat_screen, StringIds.google_analytics_live_chat, "General Settings", true);
                return;
            case 1:
                UiHelper.openUrl(getHostActivity(), ServerUrls.getSubmitTicketUrl(), StringIds.title_submit_query_screen, StringIds.google_analytics_submit_ticket, "General Settings", true);
                return;
            case 2:
                GoogleAnalyticsTracker.getInstance().sendEvent("General Settings", "Functionality", ResourceUtils.getString(StringIds.gs_analytics_contact_us_india_support_option_expanded), null);
                // The collapsed header is removed first so the expanded section can be inserted at
                // the same position i.
                settingsListAdapter.removeItemAt(i);
                addSupportContacts(i);
                return;
            case 3:
                GoogleAnalyticsTracker.getInstance().sendEvent("General Settings", "Functionality", ResourceUtils.getString(StringIds.gs_analytics_contact_us_india_support_btn_click), null);
                // Collapsing removes the buttons and the status row, which follow the header,
                // before removing the header at i. Because those items come after i, the header is
                // still at i when it is removed.
                refreshItemAt(4);
                settingsListAdapter.removeItemById(5);
                settingsListAdapter.removeItemAt(i);
                addSupportHeader(i);
                return;
            case 4:
                callSupportNumber(settingsItem, StringIds.gs_analytics_contact_us_india_support_call_btn_click);
                return;
            case 6:
                GoogleAnalyticsTracker.getInstance().sendEvent("General Settings", "Functionality", ResourceUtils.getString(StringIds.gs_analytics_contact_us_international_support_option_expanded), null);
                settingsListAdapter.removeItemAt(i);
                addInternationalSupportContacts(i);
                // Scrolls to the last item so the newly expanded international section, which sits
                // near the end of the list, comes into view.
                this.recyclerView.scrollToPosition(settingsListAdapter.getItemCount() - 1);
                return;
            case 7:
                GoogleAnalyticsTracker.getInstance().sendEvent("General Settings", "Functionality", ResourceUtils.getString(StringIds.gs_analytics_contact_us_international_support_btn_click), null);
                refreshItemAt(8);
                settingsListAdapter.removeItemById(9);
                settingsListAdapter.removeItemAt(i);
                addInternationalSupportHeader(i);
                return;
            case 8:
                callSupportNumber(settingsItem, StringIds.gs_analytics_contact_us_international_support_call_btn_click);
                return;
            case 10:
                LoggerConfig.getInstance();
                boolean isLoggerEnabled = LoggerConfig.isLoggerEnabled();
                GoogleAnalyticsTracker.getInstance().sendEvent("General Settings", "Functionality", ResourceUtils.getString(StringIds.gs_analytics_contact_us_share_logs_btn_click) + " current state: " + String.valueOf(isLoggerEnabled), null);
                ((ToggleItem) settingsItem).flagged = !isLoggerEnabled;
                ((CompoundButtonHolder) settingViewHolder).checkBox.setChecked(!isLoggerEnabled);
                LoggerConfig.setLoggerEnabled(!isLoggerEnabled);
                // Turning logging off also deletes the existing log files, so a later share cannot
                // include logs from before logging was turned off.
                if (!LoggerConfig.isLoggerEnabled()) {
                    LogHelper.log(TAG, 1, "Log settings turned OFF, so deleting log files.");
                    LogManager.getInstance().deleteLogFiles();
                }
                // The send-logs row (11) takes the logger's new state and is rebound at its
                // current index so its enabled look updates.
                setItemExpanded(11, LoggerConfig.isLoggerEnabled());
                settingsListAdapter.notifyItemChanged(settingsListAdapter.indexOfId(11));
                return;
            case 11:
                LoggerConfig.getInstance();
                // Sharing is allowed only while logging is on; otherwise a toast asks the user to
                // enable it and nothing else happens.
                if (LoggerConfig.isLoggerEnabled()) {
                    this.pendingAction = 1;
                    // Records the log-share action before asking, so onActivityResult knows to
                    // resume it if the dialog is approved.
                    this.permissions = PermissionUtil.getDeniedPermissions(getHostContext(), "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "L_WRITE_SD_CARD");
                    Intent intent = SettingsHelper.createStringListIntent(getHostContext(), this.permissions);
                    if (intent != null) {
                        startActivityForResult(intent, REQUEST_CODE_ALERT_DIALOG);
                        return;
                    } else {
                        trackAndStartSendLogs();
                        return;
                    }
                }
                UiUtils.makeToast(StringIds.toast_msg_enable_share_logs, 0);
                return;
            default:
                return;
        }
    }

    @Override
    public String getAnalyticsName() {
        return "General Settings" + getString(StringIds.google_analytics_contact_us);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the view reference is dropped; mAdapter and its items stay on the fragment and are
        // attached again by the next onCreateView.
        this.recyclerView = null;
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Results with a different request code or no data are ignored, so the pending action does
        // not run and stays recorded for the next flow that overwrites it.
        if (REQUEST_CODE_ALERT_DIALOG == i && intent != null) {
            // If any listed permission was left unchecked, the permission state is cleared and the
            // pending call or log share is dropped.
            if (SettingsHelper.hasUncheckedItem(intent, this.permissions)) {
                PermissionUtil.clearPermissionState();
                return;
            }
            switch (this.pendingAction) {
                case 0:
                    dialSupport(this.mDialNumber);
                    return;
                case 1:
                    trackAndStartSendLogs();
                    return;
                default:
                    return;
            }
        }
    }
}
