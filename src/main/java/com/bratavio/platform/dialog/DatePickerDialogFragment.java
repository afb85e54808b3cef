package com.bratavio.platform.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.platform.ui.LayoutRes;
import com.bratavio.platform.ui.StringRes;
import com.bratavio.platform.ui.ViewIds;
import com.bratavio.platform.views.NumberPicker;
import com.bratavio.platform.views.NumberPickerListener;

/**
 * One-column picker for picking days of the month.
 * 
 */
public class DatePickerDialogFragment extends BaseDialogFragment implements DialogInterface.OnCancelListener, NumberPickerListener {
	
	private final int minValue = 1; 
	
	private final int defaultMaxDay = 31;  // Default max days
	
	public final int defaultTitleResId = StringRes.phone_select_date;
	
	private NumberPicker picker = null;

	private String[] dayLabels;  // labels for days to show in picker ("1", "2", "3", etc.)

	/**
	 * This is a zero-based index, not a day number: 0 is the 1st. It must stay within 0..maxDay-1.
	 */
	private int selectedDate = 0;  // value of selected day
	
	private int titleResId2 = defaultTitleResId; // current title
	
	private int maxDay = defaultMaxDay; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setFixedWidth();  // Use the fixed dialog width
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			maxDay = arguments.getInt("maxday", defaultMaxDay);
			// This is also a zero-based index. When absent it defaults to 0, the first day.
			selectedDate = arguments.getInt("EXTRA_SELECTED_DATE", 0);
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

		// set title 
		setTitle(titleResId2); 
		
		// picker is assigned in onCreateView, so configuring must wait until the view exists.
		configurePicker();
	}

	
	/**
	 * Configures the picker's content, range, and current values
	 */
	private void configurePicker() {
		
		dayLabels = buildDayLabels();  // Build labels ("1", "2", ...).
		picker.setDisplayedValues(dayLabels);  // Show the labels.
		picker.setMinValue(0);  // First index = 0.
		// For example, maxDay 31 gives indices 0..30, shown as "1" to "31".
		picker.setMaxValue(maxDay - 1);  // Last index = maxDay - 1.
		picker.setSaveEnabled(true);  // Save the picker state.
		// The argument is not clamped here, so it must already lie within the range set above.
		picker.setValue(selectedDate);  // Initially selected day.
		picker.setOnValueChangedListener(this);  // Handle selection changes.
	}

	/**
	 * Builds the day labels for the picker ("1", "2", ..., maxDay).
	 * 
	 * @return the day labels
	 */
	private String[] buildDayLabels() {
		// A maxDay of 0 gives an empty array; a negative maxDay throws.
		String[] labels = new String[maxDay];
		for (int day = 1, i = 0; i < maxDay; i++, day++) {
			labels[i] = String.valueOf(day);
		}
		return labels;
	}

	/**
	 * Returns the currently selected day-of-month (0-based index).
	 * 
	 * @return The currently selected index of the day of the month (0 means 1st date; 30 means 31st).
	 */
	public int getSelectedDate() {
		return selectedDate;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		selectedDate = newVal;
	}
}
