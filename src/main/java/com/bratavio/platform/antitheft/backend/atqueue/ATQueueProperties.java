/*
 * Saves and restores the anti-theft queue's persistent state as one JSON document at
 * ATQueue.autoFeatureSettingsPath, using SettingsStore. read() overwrites fields of the shared
 * ATQueue: the auto-answer number and flag, the push token, six timestamps, and the commands and
 * pendingCommands lists with their media records. write() builds the same structure from those
 * fields, so both methods must agree on every key. The two command lists are stored the same way,
 * except that their media arrays use different keys. The queue's monitor is held only around the
 * final file write.
 */
package com.bratavio.platform.antitheft.backend.atqueue;

import org.json.me.JSONArray;
import org.json.me.JSONObject;
import com.bratavio.java.antitheft.ATCommand;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.antitheft.backend.PhotoRecord;
import com.bratavio.platform.settings.SettingsStore;

import java.util.ArrayList;

/**
 * Queue Properties class for Anti-Theft.
 *
 */
class ATQueueProperties {

	/**
	 * The queue that read() fills and write() serializes; both methods change its fields directly,
	 * and write() also normalises its number.
	 */
	final ATQueue queue;

	ATQueueProperties(final ATQueue queue) {
		this.queue = queue;
	}

	/**
	 * Read auto-feature settings from file.
	 *
	 * @return true on success.
	 */
	public boolean read() {
		// Stays false when no header comes back or when any exception is raised while parsing;
		// fields assigned before such an exception keep their new values.
		boolean status = false;
		try {
			final JSONObject header = SettingsStore
					.readSettings(ATQueue.autoFeatureSettingsPath);
			if (null != header) {
				// A missing key gives "", which the length check below treats as disabled.
				queue.number = header.optString(
						"key_auto_answer", ""); //$NON-NLS-1$
				if (null != queue.number) {
					// Auto-answer is enabled only for a number longer than one character; for
					// example "5" gives false and "55" gives true.
					if (queue.number.length() > 1) {
						queue.autoAnswerEnabled = true;
					} else {
						queue.autoAnswerEnabled = false;
					}
				} else {
					queue.autoAnswerEnabled = false;
				}
				// write() must use the same key for each field.
				queue.pushToken = header.optString(
						"key_push_token", ""); //$NON-NLS-1$
				// Each timestamp defaults to 0 when its key is absent.
				queue.lastLockTime = header
						.optLong("key_last_lock", 0);
				queue.lastImageTime = header.optLong(
						"key_last_image", 0);
				queue.lastAudioTime = header.optLong(
						"key_last_audio", 0);
				queue.lastDialTime = header.optLong(
						"key_last_dial", 0);
				queue.lastPickupTime = header.optLong(
						"key_last_pickup", 0);
				queue.lastVideoTime = header.optLong(
						"key_last_video", 0);

				final JSONArray cmdList = header
						.optJSONArray("atCmdList");
				// Cleared before refilling so that read() replaces the list rather than appending
				// to it; an absent array leaves the list empty.
				queue.commands.clear();
				if (null != cmdList) {
					final int cmdListSize = cmdList.length();
					for (int i = 0; i < cmdListSize; i++) {
						// getJSONObject throws if an element is not an object, which ends the
						// whole read with status false.
						final JSONObject propcmd = cmdList.getJSONObject(i);
						final String cmdName = propcmd.optString(
								"key_cmd_name", ""); //$NON-NLS-1$
						final String source = propcmd.optString(
								"key_cmd_source", ""); //$NON-NLS-1$
						final String number = propcmd
								.optString("key_cmd_sender",
										""); //$NON-NLS-1$
						// key_cmd_successs holds the network-required flag, key_fail_reason holds
						// the state, and key_cmd_intruder holds the active flag; write() uses the
						// same mapping.
						final boolean netReq = propcmd.optBoolean(
								"key_cmd_successs", false);
						final int cmdState = propcmd.optInt(
								"key_fail_reason", 0);
						final boolean active = propcmd.optBoolean(
								"key_cmd_intruder", false);

						// The sender value goes in as the second constructor argument; write()
						// stores getArgument() back under key_cmd_sender.
						final ATCommand cmd = new ATCommand(cmdName, number,
								source);
						cmd.setNetworkRequired(netReq);
						cmd.setState(cmdState);
						cmd.setActive(active);

						// Media records of active commands sit under atMedList; pending commands
						// use atPendingMedList.
						final JSONArray photoList = propcmd
								.optJSONArray("atMedList");
						if (null != photoList) {
							final int photoListSize = photoList.length();
							for (int j = 0; j < photoListSize; j++) {
								final JSONObject photo = photoList.getJSONObject(j);
								final PhotoRecord item = new PhotoRecord();
								// Each media field that is missing defaults to 0 or "".
								item.fileId = photo.optInt(
										"key_file_id", 0);
								item.fileName = photo
										.optString(
												"key_file_path",
												""); //$NON-NLS-1$
								item.storageType = photo.optInt(
										"key_storage_type", 0);
								item.directory = photo
										.optString(
												"key_storage_uri",
												""); //$NON-NLS-1$
								cmd.addMediaItem(item);
							}
						}
						queue.commands.add(cmd);
					}
				}

				// Pending commands are parsed exactly like active ones, apart from the media key.
				final JSONArray pendingList = header
						.optJSONArray("atPendingCmdList");
				queue.pendingCommands.clear();
				if (null != pendingList) {
					final int pendingListSize = pendingList.length();
					for (int i = 0; i < pendingListSize; i++) {
						final JSONObject propcmd = pendingList
								.getJSONObject(i);
						final String cmdName = propcmd.optString(
								"key_cmd_name", ""); //$NON-NLS-1$
						final String source = propcmd.optString(
								"key_cmd_source", ""); //$NON-NLS-1$
						final String number = propcmd
								.optString("key_cmd_sender",
										""); //$NON-NLS-1$
						final boolean netReq = propcmd.optBoolean(
								"key_cmd_successs", false);
						final int cmdState = propcmd.optInt(
								"key_fail_reason", 0);
						final boolean active = propcmd.optBoolean(
								"key_cmd_intruder", false);

						final ATCommand cmd = new ATCommand(cmdName, number,
								source);
						cmd.setNetworkRequired(netReq);
						cmd.setState(cmdState);
						cmd.setActive(active);

						final JSONArray photoList = propcmd
								.optJSONArray("atPendingMedList");
						if (null != photoList) {
							final int photoListSize = photoList.length();
							for (int j = 0; j < photoListSize; j++) {
								final JSONObject photo = photoList.getJSONObject(j);
								final PhotoRecord item = new PhotoRecord();
								item.fileId = photo.optInt(
										"key_file_id", 0);
								item.fileName = photo
										.optString(
												"key_file_path",
												""); //$NON-NLS-1$
								item.storageType = photo.optInt(
										"key_storage_type", 0);
								item.directory = photo
										.optString(
												"key_storage_uri",
												""); //$NON-NLS-1$
								cmd.addMediaItem(item);
							}
						}
						queue.pendingCommands.add(cmd);
					}
				}
				// Reached only after both lists have been rebuilt without error.
				status = true;
			}
		} catch (final Exception e) {
			// Failures are logged with a trace and reported to the caller only through the false
			// result.
			LogHelper.logWithTrace("SETTINGS", 5,
					"ATQueueProperties.read()", e, true);
		}
		return status;
	}

	/**
	 * Write auto-feature settings to file.
	 */
	public void write() {
		try {
			final JSONObject header = new JSONObject();
			// A null number is stored as "" and any other number is trimmed, and the result is
			// written back to the queue, so write() changes queue.number.
			if (null == queue.number) {
				queue.number = ""; //$NON-NLS-1$
			} else {
				queue.number = queue.number.trim();
			}
			header.put("key_auto_answer", queue.number);
			header.put("key_push_token", queue.pushToken);
			header.put("key_last_audio", queue.lastAudioTime);
			header.put("key_last_dial",
					queue.lastDialTime);
			header.put("key_last_image",
					queue.lastImageTime);
			header.put("key_last_lock",
					queue.lastLockTime);
			header.put("key_last_pickup", queue.lastPickupTime);
			header.put("key_last_video", queue.lastVideoTime);

			// Each command becomes one object that uses the same keys read() expects, and the
			// array keeps the queue's order.
			final JSONArray cmdList = new JSONArray();
			final int size = queue.commands.size();
			for (int i = 0; i < size; i++) {
				final ATCommand cmd = queue.commands.get(i);
				final JSONObject propcmd = new JSONObject();
				propcmd.put("key_cmd_name",
						cmd.getCommandName());
				propcmd.put("key_cmd_source",
						cmd.getSource());
				propcmd.put("key_cmd_sender",
						cmd.getArgument());
				propcmd.put("key_cmd_successs",
						cmd.isNetworkRequired());
				propcmd.put("key_fail_reason",
						cmd.getState());
				propcmd.put("key_cmd_intruder",
						cmd.isActive());

				final ArrayList<PhotoRecord> photoList = cmd.getMediaItems();
				final JSONArray medList = new JSONArray();
				for (final PhotoRecord item : photoList) {
					final JSONObject photo = new JSONObject();
					photo.put("key_file_path",
							item.fileName);
					photo.put("key_file_id",
							item.fileId);
					photo.put("key_storage_type",
							item.storageType);
					photo.put("key_storage_uri",
							item.directory);
					medList.put(photo);
				}
				// Must be atMedList to match read(); a different key would make read() restore
				// these commands without media.
				propcmd.put("atMedList", medList);
				cmdList.put(propcmd);
			}
			header.put("atCmdList", cmdList);

			final JSONArray pendingList = new JSONArray();
			final int pendingSize = queue.pendingCommands.size();
			for (int i = 0; i < pendingSize; i++) {
				final ATCommand cmd = queue.pendingCommands.get(i);
				final JSONObject propcmd = new JSONObject();
				propcmd.put("key_cmd_name",
						cmd.getCommandName());
				propcmd.put("key_cmd_source",
						cmd.getSource());
				propcmd.put("key_cmd_sender",
						cmd.getArgument());
				propcmd.put("key_cmd_successs",
						cmd.isNetworkRequired());
				propcmd.put("key_fail_reason",
						cmd.getState());
				propcmd.put("key_cmd_intruder",
						cmd.isActive());

				final ArrayList<PhotoRecord> photoList = cmd.getMediaItems();
				final JSONArray medList = new JSONArray();
				for (final PhotoRecord item : photoList) {
					final JSONObject photo = new JSONObject();
					photo.put("key_file_path",
							item.fileName);
					photo.put("key_file_id",
							item.fileId);
					photo.put("key_storage_type",
							item.storageType);
					photo.put("key_storage_uri",
							item.directory);
					medList.put(photo);
				}
				// Pending commands use atPendingMedList, which read() looks up for the pending
				// array.
				propcmd.put(
						"atPendingMedList",
						medList);
				pendingList.put(propcmd);
			}
			header.put("atPendingCmdList",
					pendingList);

			// Only the file write holds the queue's monitor; the JSON above is built before the
			// lock is taken.
			synchronized (queue) {
				SettingsStore.writeSettings(ATQueue.autoFeatureSettingsPath,
						header);
			}

		} catch (final Exception e) {
			// Errors are logged and not rethrown, so the caller cannot tell whether the settings
			// were saved.
			LogHelper.logException("SETTINGS", 5,
					"ATQueueProperties.write()", e);
		}
	}

}
