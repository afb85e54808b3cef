package com.bratavio.lib.feedback;

import android.net.Uri;

import java.util.ArrayList;

/**
 * Data of a feedback report.
 */
public class FeedbackReport {
	public String mimeType;
	public String subject;
	public String[] emailAddresses;
	public String text;
	public ArrayList<String> excludedPackages;
	public ArrayList<String> keptPackages;
	public String chooserTitle;
	public ArrayList<Uri> attachments;
	public String action;

	/**
	 * The data URI is kept apart from the attachments list; this class never merges the two.
	 */
	public Uri dataUri;
}
