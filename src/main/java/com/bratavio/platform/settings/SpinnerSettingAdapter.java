/*
 * Array adapter for setting spinners that renders the closed spinner with a horizontally centred
 * label and the drop-down rows with centred, symmetrically padded labels, reusing recycled views
 * where given.
 */
package com.bratavio.platform.settings;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratavio.platform.ui.LayoutRes;
import com.bratavio.platform.ui.ViewIds;

public class SpinnerSettingAdapter extends ArrayAdapter<String> {

	public SpinnerSettingAdapter(Context context, int resource,
			int textViewResourceId, String[] objects) {
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		View v = null;
		// A recycled view is reused as-is, and only its text and alignment are reset.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) container
					.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(LayoutRes.spinner_item, container, false);
		} else {
			v = convertView;
		}

		TextView tv = (TextView) v.findViewById(ViewIds.tvTitle);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		// Before Honeycomb, the label shows the spinner's currently selected item.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			if (container != null && container instanceof Spinner) {
				Spinner spinner = ((Spinner) container);
				int idx = spinner.getSelectedItemPosition();
				// The label's enabled state follows the spinner only on this older path.
				tv.setEnabled(spinner.isEnabled());
				// getSelectedItemPosition returns -1 when nothing is selected; in that case, or
				// for an index outside the data, the label falls back to the item at position.
				if (idx >= 0 && idx < getCount()) {
					tv.setText(getItem(idx));
					return v;
				}
			}
		}

		tv.setText(getItem(position));

		return v;
	}

	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup container) {
		View v = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) container
					.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(LayoutRes.dropdown_item_single_text,
					container, false);
		} else {
			v = convertView;
		}
		TextView tv = (TextView) v.findViewById(ViewIds.tvTitle);
		tv.setGravity(Gravity.CENTER);
		// Right padding is set equal to left padding so the centred text sits symmetrically,
		// whatever right padding the layout declared.
		tv.setPadding(tv.getPaddingLeft(), tv.getPaddingTop(),
				tv.getPaddingLeft(), tv.getPaddingBottom());
		tv.setText(getItem(position));
		return v;
	}
}
