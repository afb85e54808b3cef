package com.bratavio.java.antitheft;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.backend.PhotoRecord;
import com.bratavio.platform.utils.ResourceUtils;

import java.util.ArrayList;

/**
 * Equality and compareTo use only the command name, ignoring case; compareTo returns only 0 or 1.
 */
public class ATCommand implements Parcelable, Comparable {
	private String commandName;
	private String argument;
	private String source;
	private boolean networkRequired = false;
	/**
	 * Starts at 201; AtCommandTask sets 202 when the network is down.
	 */
	public int state = 201;
	public boolean active = false;
	public boolean subTask = false;
	public String payload = null;
	public int transactionId = 0;
	public int retries = 0;

	private ArrayList<PhotoRecord> mediaItems = new ArrayList<PhotoRecord>();

	public int compareTo(Object arg0) {
		return compareNames((ATCommand) arg0);
	}

	public ATCommand(String cmdName, String cmdArgument, String cmdSource) {
		commandName = cmdName;
		argument = cmdArgument;
		source = cmdSource;
	}

	public ATCommand(String cmdName, String cmdArgument, String cmdSource,
			boolean isSubTask) {
		commandName = cmdName;
		argument = cmdArgument;
		source = cmdSource;
		subTask = isSubTask;
		retries = 0;
	}

	public void setTransactionId(int transactionId) {
		this.transactionId = transactionId;
	}

	public String getArgument() {
		return argument;
	}

	public String getSource() {
		return source;
	}

	/**
	 * Keeps the file id of each record whose file id is not negative, as strings; ids 5, -1, 7
	 * give {"5", "7"}.
	 */
	public String[] getMediaIds() {
		String[] mediaItemIds;
		ArrayList<String> mediaIdList = new ArrayList<String>();
		String mediaId = "";
		for (PhotoRecord mediaItem : mediaItems) {
			if (mediaItem.fileId > -1) {
				mediaIdList.add(String.valueOf(mediaItem.fileId));
			}
		}

		mediaItemIds = new String[mediaIdList.size()];
		for (int i = 0; i < mediaIdList.size(); i++) {
			mediaId = mediaIdList.get(i);
			mediaItemIds[i] = mediaId;
		}

		mediaIdList.clear();
		return mediaItemIds;
	}

	public void setArgument(String cmdArgument) {
		argument = cmdArgument;
	}

	/**
	 * Reads must follow writeToParcel order: three strings, a two-element boolean array, retries,
	 * then transactionId. State, active, payload and media items are not carried, so they come
	 * back as defaults.
	 */
	public ATCommand(Parcel cmd) {
		commandName = cmd.readString();
		argument = cmd.readString();
		source = cmd.readString();

		// The array length must equal the written length, which is two.
		boolean[] syncFlags = new boolean[2];	
		cmd.readBooleanArray(syncFlags);
		networkRequired = syncFlags[0];
		subTask = syncFlags[1];
		retries = cmd.readInt();
		transactionId = cmd.readInt();
		
		
	}

	public String getCommandName() {
		return commandName;
	}
	
	public boolean isNetworkRequired() {
		return networkRequired;
	}

	public void setNetworkRequired(boolean networkRequired) {
		this.networkRequired = networkRequired;
	}

	public int compareNames(ATCommand arg0) {
		if (commandName.equalsIgnoreCase(arg0.commandName)) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Casts without a check, so an argument of another type throws ClassCastException.
	 */
	public boolean equals(Object obj) {
		ATCommand t = (ATCommand) obj;
		return (commandName.equalsIgnoreCase(t.commandName));
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * This order is the layout the Parcel constructor reads back.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(commandName);
		dest.writeString(argument);
		dest.writeString(source);
		dest.writeBooleanArray(new boolean[] { networkRequired, subTask });
		dest.writeInt(retries);
		dest.writeInt(transactionId);
	}

	public static final Parcelable.Creator<ATCommand> CREATOR = new ATCommandCreator();

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Null is ignored. Storage type 3 picks external media-store URIs and 2 picks internal ones;
	 * the command name chooses images, video or audio. Other types or names leave directory as it
	 * was.
	 */
	public void addMediaItem(PhotoRecord mediaItem) {
		if (mediaItem != null) {
			if (mediaItem.storageType == 3) {
				if (commandName.equalsIgnoreCase(ResourceUtils.getString(AntiTheftStrings.snap))) {
					mediaItem.directory = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
							.toString();
				} else if (commandName.equalsIgnoreCase(ResourceUtils.getString(AntiTheftStrings.video))) {
					mediaItem.directory = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
							.toString();
				} else if (commandName.equalsIgnoreCase(ResourceUtils.getString(AntiTheftStrings.record))) {
					mediaItem.directory = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
							.toString();
				}
			} else if (mediaItem.storageType == 2) {
				if (commandName.equalsIgnoreCase(ResourceUtils.getString(AntiTheftStrings.snap))) {
					mediaItem.directory = MediaStore.Images.Media.INTERNAL_CONTENT_URI
							.toString();
				} else if (commandName.equalsIgnoreCase(ResourceUtils.getString(AntiTheftStrings.video))) {
					mediaItem.directory = MediaStore.Video.Media.INTERNAL_CONTENT_URI
							.toString();
				} else if (commandName.equalsIgnoreCase(ResourceUtils.getString(AntiTheftStrings.record))) {
					mediaItem.directory = MediaStore.Audio.Media.INTERNAL_CONTENT_URI
							.toString();
				}

			}
			mediaItems.add(mediaItem);
		}
	}

	
	public int getMediaItemCount() {
		return mediaItems.size();
	}

	/**
	 * Returns the live list, so changes show in getMediaIds and getMediaItemCount.
	 */
	public ArrayList<PhotoRecord> getMediaItems() {
		return mediaItems;
	}

	public void setRetries(int retryCount) {
		retries = retryCount;
	}

	public int getRetries() {
		return retries;
	}

}
