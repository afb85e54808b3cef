package com.bratavio.lib.feedback;

import android.net.Uri;

import java.util.ArrayList;

/**
 * Data of a feedback report.
 */
public class FeedbackReport {
	public String title;
	public String body;
	public String[] categories;
	public String sender;
	public ArrayList<String> recipients;
	public ArrayList<String> ccRecipients;
	public String subject;
	public ArrayList<Uri> attachments;
	public String fileName;

	/**
	 * The screenshot is kept apart from the attachments list; this class never merges the two.
	 */
	public Uri screenshot;
}
