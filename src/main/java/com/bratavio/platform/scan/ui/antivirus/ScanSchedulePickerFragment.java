/*
 * Lets the user build one scan schedule and save it. A frequency spinner sets the schedule type
 * and decides which of the date, weekday and time labels are shown. Tapping a label opens a picker
 * dialog whose positive button calls back into this fragment, which copies the pick into the
 * shared schedule and updates the label. The set-schedule button saves directly, except on
 * Lollipop or later when storage permissions are denied: then a permission wizard runs, and the
 * save happens only if every returned status is granted.
 */
package com.bratavio.platform.scan.ui.antivirus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.dialog.DatePickerDialogFragment;
import com.bratavio.platform.dialog.TimePickerFragment;
import com.bratavio.platform.dialog.WeekdayPickerDialogFragment;
import com.bratavio.platform.scan.ArrayIds;
import com.bratavio.platform.scan.PermissionConstants;
import com.bratavio.platform.scan.ScanConstants;
import com.bratavio.platform.scan.ScanLayouts;
import com.bratavio.platform.scan.ViewIds;
import com.bratavio.platform.scan.engine.schedule.ScanSchedule;
import com.bratavio.platform.scan.engine.schedule.ScheduleScanController;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

import java.util.ArrayList;

public class ScanSchedulePickerFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, ButtonListener {
    /**
     * The trailing ": " lets log calls append the message text directly after the class name.
     */
    private static final String TAG = ScanSchedulePickerFragment.class.getSimpleName() + ": ";

    private TextView dateText, timeText, dayText;

    private Button setScheduleButton;

    private DatePickerDialogFragment datePicker;

    private WeekdayPickerDialogFragment dayPicker;

    private TimePickerFragment timePicker;

    private Spinner frequencySpinner;

    /**
     * The one schedule that every picker and the spinner edit and that saveSchedule stores. Its
     * one-based weekday and month day, and its hour and minute, also set each picker's starting
     * selection.
     */
    private ScanSchedule schedule = new ScanSchedule();

    /**
     * Set to true on every accepted pick and every spinner selection.
     */
    private boolean changed = false;

    @Override
    public String getAnalyticsName() {
    	// The prefix and the resource string are joined with no separator between them.
    	return "Anti Virus" + ResourceUtils.getString(ScanConstants.analytics_av_schedule_scan_add);
    }
    
    @Override
    public void onViewCreated(final View view, final Bundle savedInstancesState) {
        super.onViewCreated(view, savedInstancesState);
        ((BaseActionBarActivity) getActivity()).setTitle(ResourceUtils.getString(ScanConstants.btn_av_set_new_schedule));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View rootView = inflater.inflate(ScanLayouts.frg_av_schedule_scan_picker, container, false);
        dateText = (TextView) rootView.findViewById(ViewIds.tvDate);
        dayText = (TextView) rootView.findViewById(ViewIds.tvDay);
        timeText = (TextView) rootView.findViewById(ViewIds.tvTime);
        setScheduleButton = (Button) rootView.findViewById(ViewIds.btnAvSetSchedule);
        // The button and all three labels share this fragment as their listener, and onClick tells
        // them apart by view id.
        setScheduleButton.setOnClickListener(this);
        // Initialize the spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(),
                ScanLayouts.spinner_item, ResourceUtils.getStringArray(ArrayIds.phone_array_scan_schedule_frequency));
        adapter.setDropDownViewResource(ScanLayouts.dropdown_item_single_text);
        frequencySpinner = (Spinner) rootView.findViewById(ViewIds.spFrequency);
        frequencySpinner.setAdapter(adapter);
        // Only onItemSelected calls updatePickersAccessibility, so label visibility is set only
        // after a spinner selection is reported.
        frequencySpinner.setOnItemSelectedListener(this);

        dateText.setOnClickListener(this);
        dayText.setOnClickListener(this);
        timeText.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == ViewIds.tvDate) {
            // Each tap makes a new dialog and keeps it in a field, because onPositiveClick finds
            // the answering dialog by comparing references with these fields.
            datePicker = new DatePickerDialogFragment();
            datePicker.setTitle(ScanConstants.phone_select_date);
            datePicker.setPositiveButton(ScanConstants.btn_av_ok, this);
            final Bundle args = new Bundle();
            // Month days are capped at 28. The schedule stores a one-based day, so a stored day of
            // 15 preselects picker position 14.
            args.putInt("maxday", 28);
            args.putInt("EXTRA_SELECTED_DATE", schedule.getMonthDay() - 1);
            datePicker.setArguments(args);
            ((BaseActionBarActivity) getActivity()).showDialogFragment(datePicker, null);
        } else if (view.getId() == ViewIds.tvDay) {
            dayPicker = new WeekdayPickerDialogFragment();
            dayPicker.setTitle(ScanConstants.phone_select_day);
            dayPicker.setPositiveButton(ScanConstants.btn_av_ok, this);
            final Bundle args = new Bundle();
            // A stored weekday of 3 is passed as zero-based position 2.
            args.putInt("EXTRA_SELECTED_DAY", schedule.getWeekDay() - 1);
            dayPicker.setArguments(args);
            ((BaseActionBarActivity) getActivity()).showDialogFragment(dayPicker, null);
        } else if (view.getId() == ViewIds.tvTime) {
            timePicker = new TimePickerFragment();
            timePicker.setTitle(ScanConstants.phone_select_time);
            timePicker.setPositiveButton(ScanConstants.btn_av_ok, this);
            final Bundle args = new Bundle();
            // The hour is passed in 24-hour form and, like the minute, is not shifted.
            args.putInt("SELECTED_HOUR_OF_DAY_FORMAT_24", schedule.getHour());
            args.putInt("SELECTED_MINUTE", schedule.getMinute());
            timePicker.setArguments(args);
            ((BaseActionBarActivity) getActivity()).showDialogFragment(timePicker, null);
        } else if (view.getId() == ViewIds.btnAvSetSchedule) {
            // The permission check runs only from Lollipop on; earlier releases save straight
            // away.
            if (DeviceInfo.isLollipopOrLater()) {
                final ArrayList<String> requiredPermissionList = PermissionUtil.
                        getDeniedPermissions(getContext(), PermissionConstants.storagePermissions);
                // A null or empty list means nothing is denied, so the schedule is saved at once.
                if (requiredPermissionList != null && !requiredPermissionList.isEmpty()) {
                    final Intent intent =
                            PermissionUtil.createPermissionWizardIntent(getContext());
                    final Bundle args = new Bundle();
                    args.putStringArrayList(PermissionUtil.requestedPermissionsKey,
                            requiredPermissionList);
                    intent.putExtra("EXTRA_FRAGMENT_ARGS", args);
                    // Request code 100 is the one onActivityResult checks. The denied list reaches
                    // the wizard inside the EXTRA_FRAGMENT_ARGS bundle.
                    startActivityForResult(intent, 100);
                } else {
                    saveSchedule();
                }
            } else {
                saveSchedule();
            }
        }
    }

    @Override
    public boolean onPositiveClick(final DialogFragment dialog) {
        // Returns true only when the dialog is one of the three stored pickers; any other dialog
        // leaves the schedule and labels unchanged.
        boolean status = false;
        final String[] days = ResourceUtils.
                getStringArray(ArrayIds.phone_array_scan_schedule_days_of_week_full);
        final String[] dates = ResourceUtils.
                getStringArray(ArrayIds.phone_array_scan_schedule_dates_of_month);
        if (dayPicker == dialog) {
            int dayOfWeek = ((WeekdayPickerDialogFragment) dialog).getSelectedDay();
            // Picker positions are zero-based, the schedule stores one-based values
            schedule.setWeekDay(dayOfWeek + 1);
            dayText.setText(days[dayOfWeek]);
            status = true;
            changed = true;

        } else if (datePicker == dialog) {
            final int dayOfMonth = ((DatePickerDialogFragment) dialog).getSelectedDate();
            // Same shift as the weekday: picker position 27 stores day 28 and shows dates[27].
            schedule.setMonthDay(dayOfMonth + 1);
            dateText.setText(dates[dayOfMonth]);
            status = true;
            changed = true;
        } else if (timePicker == dialog) {
            int hour = ((TimePickerFragment) dialog).getHour();
            int minute = ((TimePickerFragment) dialog).getMinute();
            // Hour and minute are stored as the picker returns them, with no offset.
            schedule.setHour(hour);
            schedule.setMinute(minute);
            timeText.setText(UiUtils.formatTime(hour, minute));
            status = true;
            changed = true;
        }
        return status;
    }

    @Override
    public boolean onNegativeClick(final DialogFragment dialog) {
        // Cancelling leaves the schedule and labels as they were.
        return false;
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
            final long id) {
        if (parent.getId() == ViewIds.spFrequency) {
            // mapFrequency is called twice with the same position, so type and label layout agree.
            schedule.setType(mapFrequency(position));
            updatePickersAccessibility(mapFrequency(position));
            changed = true;
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
        // No need of this implementation for this case.
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with another request code, or with no data, are ignored, so nothing is saved.
        if (100 == requestCode && data != null) {
            final boolean[] permissions = data.
                    getBooleanArrayExtra(PermissionUtil.permissionStatusKey);
            if (permissions != null) {
                boolean canSaveSchedule = true;
                // Any false status blocks the save. An empty array leaves canSaveSchedule true, so
                // the schedule is saved.
                for (final boolean permission : permissions) {
                    if (!permission) {
                        canSaveSchedule = false;
                        break;
                    }
                }
                if (canSaveSchedule) {
                    saveSchedule();
                } else {
                    // When a permission is refused, the permission state is cleared and the screen
                    // stays open.
                    PermissionUtil.clearPermissionState();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogHelper.log("SCANNER", Log.DEBUG, TAG + "onDestroyView()");
        // The view references are dropped so that the fragment does not keep the destroyed layout
        // alive.
        dateText = null;
        dayText = null;
        timeText = null;
        setScheduleButton = null;
        frequencySpinner = null;
    }

    private void saveSchedule() {
        // This local has the same name as the field, but getSchedule returns the field itself,
        // with its scan type set to 0.
        final ScanSchedule schedule = getSchedule();
        // If the controller reports the schedule as already present, only a toast appears and the
        // activity stays open.
        if (!ScheduleScanController.isSchedulePresent(schedule)) {
            LogHelper.log("SCANNER", 1, TAG
                    + "btnAdd : schedule: " + schedule.getType());
            // The schedule is first added, then registered, using the same object both times.
            ScheduleScanController.addSchedule2(schedule);
            ScheduleScanController.registerSchedule2(schedule);
            String[] frequencyTrack = ResourceUtils
                    .getStringArray(ArrayIds.analytics_av_schedule_frequency);
            if(frequencyTrack != null) {
	            GoogleAnalyticsTracker
	            .getInstance().sendEvent("Anti Virus",
	                    "Functionality",
	                    ResourceUtils
	                    .getString(ScanConstants.analytics_av_schedule_scan_added)
	                            + frequencyTrack[schedule.getType()], null);
            }
            // A successful save closes the host activity.
            getActivity().finish();
        } else {
            UiUtils.makeToast(ScanConstants.lbl_av_schedule_scan_already_set,
                    Toast.LENGTH_LONG);
        }
    }

    public ScanSchedule getSchedule() {
        // Sets scan type 0 on the shared field before each return, so callers always get scan type
        // 0.
        schedule.setScanType(0);
        return schedule;
    }

    private int mapFrequency(final int position) {
        // Positions 1 to 4 map to themselves. Position 0 and any position above 4 give 0; for
        // example, 3 gives 3 and 7 gives 0.
        int selectedFrequency = 0;
        switch (position) {
            case 1:
                selectedFrequency = 1;
                break;
            case 2:
                selectedFrequency = 2;
                break;
            case 3:
                selectedFrequency = 3;
                break;
            case 4:
                selectedFrequency = 4;
                break;
            default:
                break;
        }
        return selectedFrequency;
    }

    private void updatePickersAccessibility(final int frequency) {
        final String[] week = ResourceUtils
                .getStringArray(ArrayIds.phone_array_scan_schedule_days_of_week_full);
        final String[] dates = ResourceUtils
                .getStringArray(ArrayIds.phone_array_scan_schedule_dates_of_month);
        // The log tags name the cases: 0 hides all three labels; 1 shows only time; 2 and 4 show
        // weekday and time; 3 shows date and time. Any other value changes nothing.
        switch (frequency) {
            case 0:
                LogHelper.log("SCANNER", Log.DEBUG,
                        TAG + "updatePickersAccessibility() : ON_CHARGING");
                // Case 0 only hides the labels and never disables them.
                dateText.setVisibility(View.GONE);
                dayText.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
                break;

            case 1:
                // Enable time selection
                LogHelper.log("SCANNER", Log.DEBUG,
                        TAG + "updatePickersAccessibility() : ONCE_A_DAY");
                timeText.setEnabled(true);
                // Each shown label is refreshed from the schedule, so values picked before the
                // frequency changed are kept on screen.
                timeText.setText(UiUtils.formatTime(schedule.getHour(),
                        schedule.getMinute()));
                dateText.setVisibility(View.GONE);
                dayText.setVisibility(View.GONE);
                timeText.setVisibility(View.VISIBLE);
                break;

            case 2:
                // Enable day and time selection
                LogHelper.log("SCANNER", Log.DEBUG,
                        TAG + "updatePickersAccessibility() : ONCE_A_WEEK");
                dayText.setEnabled(true);
                // Converts the one-based weekday to an array index; a stored weekday of 1 shows
                // week[0]. The weekday must lie between 1 and the array length.
                dayText.setText(week[schedule.getWeekDay() - 1]);
                timeText.setEnabled(true);
                timeText.setText(UiUtils.formatTime(schedule.getHour(),
                        schedule.getMinute()));
                dateText.setVisibility(View.GONE);
                dayText.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);
                break;

            case 3:
                // Enable date and time selection
                LogHelper.log("SCANNER", Log.DEBUG,
                        TAG + "updatePickersAccessibility() : ONCE_A_MONTH");
                dateText.setEnabled(true);
                // The one-based month day is shifted the same way; day 28 shows dates[27].
                dateText.setText(dates[schedule.getMonthDay() - 1]);
                LogHelper.log("SCANNER", Log.DEBUG, TAG
                        + "updatePickersAccessibility() : ONCE_A_MONTH ="
                        + dates[schedule.getMonthDay() - 1]);
                timeText.setEnabled(true);
                timeText.setText(UiUtils.formatTime(schedule.getHour(),
                        schedule.getMinute()));
                dateText.setVisibility(View.VISIBLE);
                dayText.setVisibility(View.GONE);
                timeText.setVisibility(View.VISIBLE);
                break;

            case 4:
                // Enable day and time selection
                LogHelper.log("SCANNER", Log.DEBUG, TAG
                        + "onItemSelected updatePickersAccessibility ONCE_A_FORTNIGHT");
                dayText.setEnabled(true);
                dayText.setText(week[schedule.getWeekDay() - 1]);
                timeText.setEnabled(true);
                timeText.setText(UiUtils.formatTime(schedule.getHour(),
                        schedule.getMinute()));
                dateText.setVisibility(View.GONE);
                dayText.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.VISIBLE);
                break;
        }
    }

}
