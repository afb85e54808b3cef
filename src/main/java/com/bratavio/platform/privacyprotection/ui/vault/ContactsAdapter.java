/*
 * Backs the vault's contact list in a RecyclerView. Each row shows a ContactEntry's number,
 * missed-call and new-message counts and a photo, and a tap opens that contact's call or SMS log
 * screen through BaseActionBarActivity. The adapter is the click and long-click listener for every
 * row and finds the row through the ContactViewHolder stored as the view tag. Long clicks drive a
 * single-item selection kept in selectedPositions, and each change tells the owning fragment to
 * show its action items or to leave selection mode.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.version.CalendarHelper;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.VaultCardHelper;
import com.bratavio.platform.privacyprotection.DrawableIds;
import com.bratavio.platform.privacyprotection.LayoutIds;
import com.bratavio.platform.privacyprotection.QuantityStringIds;
import com.bratavio.platform.privacyprotection.StringRes;
import com.bratavio.platform.privacyprotection.ViewIds;
import com.bratavio.platform.privacyprotection.ui.ContactViewHolder;
import com.bratavio.platform.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

class ContactsAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {
	/**
	 * Owning fragment; it supplies the activity for inflation, strings, the photo cache, the
	 * selection-mode callbacks and startActivityForResult.
	 */
	final VaultContactsFragment fragment;
	/**
	 * Rows in display order; bindView and onClick read it by adapter position, so it must match
	 * what the adapter was last told.
	 */
	ArrayList<ContactEntry> items = new ArrayList();
	/**
	 * Selected adapter positions; only toggleSelection adds keys, and it clears first, so this
	 * holds at most one entry.
	 */
	private SparseBooleanArray selectedPositions = new SparseBooleanArray();

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return inflateViewHolder(viewGroup, i);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		bindView((ContactViewHolder) viewHolder, i);
	}

	ContactsAdapter(VaultContactsFragment vaultContactsFragment) {
		fragment = vaultContactsFragment;
	}

	/**
	 * Maps the row layout's views onto holder fields; the view-type argument is ignored, so every
	 * row uses the same layout.
	 */
	public ContactViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
		View inflate = LayoutInflater.from(fragment.getActivity())
				.inflate(LayoutIds.list_item_icon_four_text_call_and_sms_buttons, viewGroup, false);
		ContactViewHolder contactViewHolder = new ContactViewHolder(inflate);
		contactViewHolder.iconView = (ImageView) inflate.findViewById(ViewIds.ivIcon);
		contactViewHolder.subtitleView = (TextView) inflate.findViewById(ViewIds.tvTitle);
		contactViewHolder.statusView = (TextView) inflate.findViewById(ViewIds.tvDescription);
		contactViewHolder.detailView = (TextView) inflate.findViewById(ViewIds.tvDescription2);
		contactViewHolder.titleView = (TextView) inflate.findViewById(ViewIds.tvDescription3);
		contactViewHolder.secondaryButton = (Button) inflate.findViewById(ViewIds.btnCall);
		contactViewHolder.primaryButton = (Button) inflate.findViewById(ViewIds.btnSms);
		return contactViewHolder;
	}

	public void bindView(ContactViewHolder contactViewHolder, int i) {
		ContactEntry contactEntry = (ContactEntry) items.get(i);
		String number = contactEntry.getNumber();
		// A blank number shows the unknown label instead.
		if (CalendarHelper.StringUtils.isBlank(number)) {
			number = fragment.getString(StringRes.lbl_pp_unknown);
		}
		contactViewHolder.subtitleView.setText(number);
		contactViewHolder.statusView.setText(contactEntry.getPhotoKey());
		// sourceId is used as the missed-call count and sourceType as the new-message count. Each
		// line is shown (0, VISIBLE) only when its count is positive and is otherwise hidden (8,
		// GONE); for example, sourceId 3 shows the missed_calls plural formatted with 3, while 0
		// hides detailView.
		int sourceId = contactEntry.getSourceId();
		int sourceType = contactEntry.getSourceType();
		LogHelper.log("PRIVACY PROTECTION", 1, "Call count: " + sourceId + " SMS count: " + sourceType);
		if (sourceId > 0) {
			String formattedQuantityString = ResourceUtils.getFormattedQuantityString(QuantityStringIds.missed_calls,
					sourceId, Integer.valueOf(sourceId));
			contactViewHolder.detailView.setVisibility(0);
			contactViewHolder.detailView.setText(formattedQuantityString);
		} else {
			contactViewHolder.detailView.setVisibility(8);
		}
		if (sourceType > 0) {
			String formattedQuantityString2 = ResourceUtils.getFormattedQuantityString(QuantityStringIds.new_messages,
					sourceType, Integer.valueOf(sourceType));
			contactViewHolder.titleView.setVisibility(0);
			contactViewHolder.titleView.setText(formattedQuantityString2);
		} else {
			contactViewHolder.titleView.setVisibility(8);
		}
		String date = contactEntry.getDate();
		// The date value serves as the photo key: a blank one means the default icon, and any
		// other value is tried in the fragment's cache before a background load starts.
		if (CalendarHelper.StringUtils.isBlank(date)) {
			contactViewHolder.iconView
					.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.ic_contact_black));
		} else {
			Drawable cachedDrawable = fragment.getCachedDrawable(contactEntry.getDate());
			if (cachedDrawable != null) {
				contactViewHolder.iconView.setImageDrawable(cachedDrawable);
				contactViewHolder.iconView.setTag(date);
			} else {
				// The placeholder is set first so that a recycled row doesn't keep the previous
				// contact's photo while the load runs; the tag records which key this view was
				// bound for.
				contactViewHolder.iconView.setImageResource(DrawableIds.ic_contact_black);
				new PhotoLoaderTask(fragment, contactViewHolder.iconView).execute(new String[]{date});
				contactViewHolder.iconView.setTag(date);
			}
		}
		contactViewHolder.itemView.setOnClickListener(this);
		contactViewHolder.itemView.setTag(contactViewHolder);
		// From KitKat on, the call and SMS buttons are hidden and a row tap opens the call log
		// instead (see onClick).
		if (DeviceInfo.isKitKatOrLater()) {
			contactViewHolder.secondaryButton.setVisibility(8);
			contactViewHolder.primaryButton.setVisibility(8);
		} else {
			contactViewHolder.secondaryButton.setOnClickListener(this);
			contactViewHolder.primaryButton.setOnClickListener(this);
			contactViewHolder.secondaryButton.setTag(contactViewHolder);
			contactViewHolder.primaryButton.setTag(contactViewHolder);
		}
		// Restores the highlight for this position, since recycled holders keep their previous
		// selected state.
		contactViewHolder.itemView.setSelected(this.selectedPositions.get(i, false));
		contactViewHolder.itemView.setOnLongClickListener(this);
		contactViewHolder.itemView.setTag(contactViewHolder);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onClick(View view) {
		// While actions are shown, a row tap only leaves selection mode and opens nothing.
		if (fragment.actionsEnabled && ViewIds.root == view.getId()) {
			fragment.exitSelectionMode();
			return;
		}
		// getAdapterPosition returns -1 for a holder that is no longer bound; the size check also
		// guards against a list that has shrunk.
		int position = ((ContactViewHolder) view.getTag()).getAdapterPosition();
		if (-1 == position || position >= items.size()) {
			return;
		}
		ContactEntry contactEntry = (ContactEntry) items.get(position);
		Bundle bundle = new Bundle();
		bundle.putString("phoneNumber", contactEntry.getPhotoKey());
		bundle.putString("name", contactEntry.getNumber());
		bundle.putString("uid", contactEntry.getName());
		bundle.putString("fileName", contactEntry.getDate());
		Intent intent = new Intent(fragment.getActivity(), BaseActionBarActivity.class);
		intent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
		intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
		Bundle intruderBundle = VaultCardHelper.getIntruderBundle2();
		if (intruderBundle != null) {
			intent.putExtra("EXTRA_INTRUDER_BUNDLE", intruderBundle);
		}
		// Before KitKat a row tap matches neither branch, so it only exits selection mode; both
		// screens use request code 1.
		if (ViewIds.btnCall == view.getId()
				|| (ViewIds.root == view.getId() && DeviceInfo.isKitKatOrLater())) {
			intent.putExtra("EXTRA_FRAGMENT_NAME", PrivateCallLogsFragment.class.getName());
			fragment.startActivityForResult(intent, 1);
		} else if (ViewIds.btnSms == view.getId()) {
			intent.putExtra("EXTRA_FRAGMENT_NAME", PrivateSmsLogsFragment.class.getName());
			fragment.startActivityForResult(intent, 1);
		}
		fragment.exitSelectionMode();
	}

	@Override
	public boolean onLongClick(View view) {
		// Returning true consumes the long press, so no click follows it.
		int position = ((ContactViewHolder) view.getTag()).getAdapterPosition();
		if (-1 == position) {
			return false;
		}
		toggleSelection(position);
		return true;
	}

	public void clearSelection() {
		// Redraws every row so cleared highlights disappear.
		this.selectedPositions.clear();
		notifyDataSetChanged();
	}

	public int getSelectedCount() {
		return this.selectedPositions.size();
	}

	public List<Integer> getSelectedPositions() {
		// The sparse array gives its keys in ascending order.
		List<Integer> arrayList = new ArrayList(this.selectedPositions.size());
		for (int i = 0; i < this.selectedPositions.size(); i++) {
			arrayList.add(Integer.valueOf(this.selectedPositions.keyAt(i)));
		}
		return arrayList;
	}

	// Single selection: selecting an item drops any previous selection.
	void toggleSelection(int i) {
		// Tapping the selected row again empties the selection and exits selection mode; selecting
		// any other row clears the old one first, so the count becomes 1 and the action items are
		// added.
		if (this.selectedPositions.get(i, false)) {
			this.selectedPositions.delete(i);
		} else {
			clearSelection();
			this.selectedPositions.put(i, true);
		}
		notifyItemChanged(i);
		if (getSelectedCount() <= 0) {
			fragment.exitSelectionMode();
		} else {
			fragment.addActionItems();
		}
	}
}
