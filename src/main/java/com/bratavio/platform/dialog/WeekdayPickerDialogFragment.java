package com.bratavio.platform.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.platform.ui.LayoutRes;
import com.bratavio.platform.ui.ResourceIds;
import com.bratavio.platform.ui.ViewIds;
import com.bratavio.platform.views.NumberPicker;
import com.bratavio.platform.views.NumberPickerListener;

/**
 * One-column picker for picking days of the week.
 */
public class WeekdayPickerDialogFragment extends BaseDialogFragment implements DialogInterface.OnCancelListener, NumberPickerListener {

	private NumberPicker picker = null; // The UI element.

	private String[] dayNames; // day-of-week names for the picker

	/**
	 * This is an index into dayNames, from 0 to 6.
	 */
	private int selectedDay = 0; // value of selected day

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setFixedWidth();  // Use the fixed dialog width
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			// This is a zero-based index. When absent it defaults to the first name in the array.
			selectedDay = arguments.getInt("EXTRA_SELECTED_DAY", 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.phone_dlg_single_picker, container, false);
		picker = (NumberPicker) view.findViewById(ViewIds.dayPicker);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// picker is set in onCreateView, so configuring must wait until the view exists.
		configurePicker();
	}

	/**
	 * Configures the picker's content, range, and current values.
	 */
	private void configurePicker() {
		dayNames = getResources().getStringArray(ResourceIds.phone_array_scan_schedule_days_of_week);
		picker.setDisplayedValues(dayNames);  // set the labels
		picker.setMinValue(0);  // first index is 0
		// The range is fixed at 0..6, so the string array is expected to hold seven names.
		picker.setMaxValue(6);  // last index is 6
		picker.setSaveEnabled(true);  // save the picker state
		picker.setValue(selectedDay);  // initially selected day
		picker.setOnValueChangedListener(this);  // how to handle changes to the selected index
	}

	/**
	 * Returns the currently selected weekday.
	 * 
	 * @return The currently selected weekday index (0 to 6).
	 */
	public int getSelectedDay() {
		return selectedDay;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		selectedDay = newVal;
	}
}
