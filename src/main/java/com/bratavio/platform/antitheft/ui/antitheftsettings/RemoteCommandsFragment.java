/*
 * Lists the anti-theft remote commands as a settings list of coloured-text items. onCreate adds
 * one SpannableTextItem per command. Each item pairs a title string with the command string, and
 * buildCommandText draws the part of that string between the characters with codes 91 and 93 in
 * the link colour. The pickup command is added only on devices older than Lollipop. onViewCreated
 * sets the host activity's title and subtitle, so the host must be a BaseActionBarActivity.
 */
package com.bratavio.platform.antitheft.ui.antitheftsettings;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.antitheft.AntiTheftColors;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.contactsearch.SettingsFragment;
import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.SpannableTextItem;
import com.bratavio.platform.utils.ResourceUtils;

public class RemoteCommandsFragment extends SettingsFragment{
/**
 * The cast throws ClassCastException under any other host activity. The middle title argument is
 * passed as null.
 */
@Override public void onViewCreated(View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);
	((BaseActionBarActivity) getActivity())
					.setTitles(ResourceUtils.getString(AntiTheftStrings.at_remote_action_title), null,
									ResourceUtils.getString(AntiTheftStrings.at_remote_action_subtitle));
}

@Override public void onSettingItemClick(SettingsListAdapter listAdapter, int position, View view,
				SettingsItem settingsItem, SettingViewHolder viewHolder) {

}

/**
 * The numeric first argument of each item does not follow the order written here: unlock comes
 * third but carries 10, and video (8) is added before audio (7).
 */
@Override public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// The colour bounds come from indexOf on the same command resource. For example, if code 91
	// sits at index 5 and code 93 at index 12, colorStart is 5 and colorEnd is 12. A missing
	// character makes indexOf return -1.
	addItem(new SpannableTextItem(0, ResourceUtils.getString(AntiTheftStrings.trace_command_title),
					buildCommandText(ResourceUtils.getString(AntiTheftStrings.trace_command),
									getString(AntiTheftStrings.trace_command).indexOf(91),
									getString(AntiTheftStrings.trace_command).indexOf(93))));
	addItem(new SpannableTextItem(1, ResourceUtils.getString(AntiTheftStrings.lock_command_title),
					buildCommandText(ResourceUtils.getString(AntiTheftStrings.lock_command),
									getString(AntiTheftStrings.lock_command).indexOf(91),
									getString(AntiTheftStrings.lock_command).indexOf(93))));
	addItem(new SpannableTextItem(10, ResourceUtils.getString(AntiTheftStrings.unlock_command_title),
					buildCommandText(ResourceUtils.getString(AntiTheftStrings.unlock_command),
									getString(AntiTheftStrings.unlock_command).indexOf(91),
									getString(AntiTheftStrings.unlock_command).indexOf(93))));
	addItem(new SpannableTextItem(2, ResourceUtils.getString(AntiTheftStrings.wipe_command_title),
					buildCommandText(ResourceUtils.getString(AntiTheftStrings.wipe_command),
									getString(AntiTheftStrings.wipe_command).indexOf(91),
									getString(AntiTheftStrings.wipe_command).indexOf(93))));
	addItem(new SpannableTextItem(5, ResourceUtils.getString(AntiTheftStrings.ring_command_title),
					buildCommandText(ResourceUtils.getString(AntiTheftStrings.ring_command),
									getString(AntiTheftStrings.ring_command).indexOf(91),
									getString(AntiTheftStrings.ring_command).indexOf(93))));
	addItem(new SpannableTextItem(3, ResourceUtils.getString(AntiTheftStrings.dial_command_title),
					buildCommandText(ResourceUtils.getString(AntiTheftStrings.dial_command),
									getString(AntiTheftStrings.dial_command).indexOf(91),
									getString(AntiTheftStrings.dial_command).indexOf(93))));

	// The pickup item is built only below Lollipop, so from Lollipop on the list has nine items
	// instead of ten.
	if(!DeviceInfo.isLollipopOrLater()) {
		addItem(
						new SpannableTextItem(4, ResourceUtils.getString(AntiTheftStrings.pickup_command_title),
										buildCommandText(ResourceUtils.getString(AntiTheftStrings.pickup_command),
														getString(AntiTheftStrings.pickup_command)
																		.indexOf(91),
														getString(AntiTheftStrings.pickup_command)
																		.indexOf(93))));
	}

	addItem(new SpannableTextItem(6, ResourceUtils.getString(AntiTheftStrings.image_command_title),
					buildCommandText(ResourceUtils.getString(AntiTheftStrings.image_command),
									getString(AntiTheftStrings.image_command).indexOf(91),
									getString(AntiTheftStrings.image_command).indexOf(93))));

	addItem(new SpannableTextItem(8, ResourceUtils.getString(AntiTheftStrings.video_command_title),
			buildCommandText(ResourceUtils.getString(AntiTheftStrings.video_command),
					getString(AntiTheftStrings.video_command).indexOf(91),
					getString(AntiTheftStrings.video_command).indexOf(93))));
	addItem(new SpannableTextItem(7, ResourceUtils.getString(AntiTheftStrings.audio_command_title),
					buildCommandText(ResourceUtils.getString(AntiTheftStrings.audio_command),
									getString(AntiTheftStrings.audio_command).indexOf(91),
									getString(AntiTheftStrings.audio_command).indexOf(93))));
}

/**
 * Builds the analytics name from the same "Anti-theft:" prefix the phone tracker card uses,
 * followed by the remote-action resource string.
 */
@Override public String getAnalyticsName() {

	StringBuilder sb = new StringBuilder();
	sb.append("Anti-theft:")
					.append(ResourceUtils.getString(AntiTheftStrings.ga_at_remote_action));
	return sb.toString();
}

/** Colours the part of the command text from colorStart up to and including colorEnd. */
private SpannableString buildCommandText(String text, int colorStart, int colorEnd) {

	// colorEnd gets 1 added because setSpan's end is exclusive. With 5 and 12 the span covers
	// indexes 5 to 12, eight characters, including both bracketing characters. Both characters
	// must be present, in that order, because a -1 from indexOf makes setSpan reject the range.
	SpannableString strSpannable = new SpannableString(text);
	strSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(AntiTheftColors.link)), colorStart, colorEnd + 1, 0);

	return strSpannable;
}
}
