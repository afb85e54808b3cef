package com.bratavio.platform.networkmonitor.ui.datepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment{

	private int year;
	private int month;
	private int dayOfMonth;

	private DatePickerDialog.OnDateSetListener dateSetListener;

	/**
	 * Defaults to today, so the dialog opens on the current date if setDate is never called.
	 */
	public DatePickerFragment(){
		this.year = Calendar.getInstance().get(Calendar.YEAR);
		this.month = Calendar.getInstance().get(Calendar.MONTH);
		this.dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener){
		this.dateSetListener = listener;
	}

	/**
	 * A null calendar falls back to today. The month is zero-based, as DatePickerDialog expects.
	 */
	public void setDate(Calendar calendar){
		if(calendar == null){
			calendar = Calendar.getInstance();
		}
		this.year = calendar.get(Calendar.YEAR);
		this.month = calendar.get(Calendar.MONTH);
		this.dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Kept across a configuration change, as the data plan screen whose listener it holds is, so
	 * the listener and date set on it survive.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		return new DatePickerDialog(getActivity(), dateSetListener, year, month, dayOfMonth);
	}

	@Override
	public void onDestroyView(){
		// clear the dialog's dismiss message, so the kept fragment is not dismissed with its old view
		if ((getDialog() != null) && (getRetainInstance())) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

}
