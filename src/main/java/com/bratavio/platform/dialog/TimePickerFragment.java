package com.bratavio.platform.dialog;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

/**
 * Dialog that picks a time of day (24-hour). The initial time comes from the arguments
 * "SELECTED_HOUR_OF_DAY_FORMAT_24" and "SELECTED_MINUTE"; the chosen time is read with getHour
 * and getMinute, e.g. in the positive button's listener.
 */
public class TimePickerFragment extends BaseDialogFragment {

    private TimePicker picker = null;
    private int hour = 0;
    private int minute = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setFixedWidth();
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            hour = arguments.getInt("SELECTED_HOUR_OF_DAY_FORMAT_24", 0);
            minute = arguments.getInt("SELECTED_MINUTE", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        picker = new TimePicker(getActivity());
        picker.setIs24HourView(Boolean.TRUE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            picker.setHour(hour);
            picker.setMinute(minute);
        } else {
            picker.setCurrentHour(hour);
            picker.setCurrentMinute(minute);
        }
        return picker;
    }

    /** The chosen hour of day (0-23). */
    @SuppressWarnings("deprecation")
    public int getHour() {
        if (picker != null) {
            hour = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? picker.getHour() : picker.getCurrentHour();
        }
        return hour;
    }

    /** The chosen minute (0-59). */
    @SuppressWarnings("deprecation")
    public int getMinute() {
        if (picker != null) {
            minute = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? picker.getMinute() : picker.getCurrentMinute();
        }
        return minute;
    }
}
