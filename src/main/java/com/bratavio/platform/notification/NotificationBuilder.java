/*
 * Mutable holder where callers set notification fields one by one before handing the builder off
 * to be shown. Besides plain accessors, it derives display values: resolveLargeIcon picks or
 * scales a bitmap, getDisplayText chooses between summary and text, and buildContentText joins a
 * bold heading with that text. Nothing is validated, so unset fields simply stay null or at their
 * defaults.
 */
package com.bratavio.platform.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.bratavio.platform.DrawableIds;

import java.util.ArrayList;
import java.util.List;

/*
 * Wrapper object containing all info related to a notification, collected using different setters.
 */
public class NotificationBuilder
{
	/**
	 * -1 marks the id as not yet set.
	 */
	private int notificationId = -1;
	/**
	 * Kept independently of flags below, so changing one never updates the other.
	 */
	private boolean autoCancel = true;
	private String title;
	private CharSequence text;
	private CharSequence summaryText;
	private CharSequence subTitle;
	private String ticker;

	private PendingIntent contentIntent;
	private Bitmap largeIcon;
	private Bitmap rawLargeIcon;

	private Uri soundUri;
	private boolean soundEnabled;
	private int number = 0;
	private int smallIcon = DrawableIds.ic_notification; // set to default
	private boolean ongoing = false;
	/**
	 * setFlags replaces this value wholesale instead of OR-ing into it.
	 */
	private int flags = Notification.FLAG_AUTO_CANCEL;
	/**
	 * Defaults to the same value as Notification.VISIBILITY_PUBLIC.
	 */
	private int visibility = 1;

	/**
	 * getActions returns this list itself, so changes made by callers affect the builder.
	 */
	private List<NotificationAction> actions = new ArrayList<NotificationAction>();

	public Bitmap getRawLargeIcon()
	{
		return rawLargeIcon;
	}

	public void setRawLargeIcon(Bitmap largeIcon)
	{
		this.rawLargeIcon = largeIcon;
	}

	public void setLargeIcon(Bitmap largeIcon)
	{
		this.largeIcon = largeIcon;
	}

	/*
	 * Returns the large icon if set; otherwise scales the raw large icon to the notification large icon size
	 */
	public Bitmap resolveLargeIcon(Context context)
	{
		// An explicit large icon wins; otherwise the raw icon is scaled to the platform's
		// large-icon size without filtering. The result is null if both are unset or if any step
		// throws.
		Bitmap result = null;
		try
		{
			if (this.largeIcon != null)
			{
				result = this.largeIcon;
			}
			else if (this.rawLargeIcon != null)
			{
				Resources resources = context.getResources();
				// The float dimensions are truncated by the cast, so 64.5 becomes 64.
				int height = (int) resources.getDimension(android.R.dimen.notification_large_icon_height);
				int width = (int) resources.getDimension(android.R.dimen.notification_large_icon_width);
				result = Bitmap.createScaledBitmap(rawLargeIcon, width, height, false);
			}
		}
		catch (Exception e)
		{
		}
		return result;
	}

	public int getNumber()
	{
		return number;
	}

	public void setNumber(int number)
	{
		this.number = number;
	}

	public Uri getSoundUri()
	{
		return soundUri;
	}

	public void setSoundUri(Uri soundUri)
	{
		this.soundUri = soundUri;
	}

	public void setSound(Uri soundUri, boolean isEnabled)
	{
		// Unlike setSoundUri, this also sets the enabled flag.
		this.soundUri = soundUri;
		this.soundEnabled = isEnabled;
	}

	public boolean getSoundEnabled()
	{
		return soundEnabled;
	}

	public PendingIntent getContentIntent()
	{
		return contentIntent;
	}

	public void setContentIntent(PendingIntent contentIntent)
	{
		this.contentIntent = contentIntent;
	}

	public int getNotificationId()
	{
		return notificationId;
	}

	public void setNotificationId(int notificationId)
	{
		this.notificationId = notificationId;
	}

	public boolean getAutoCancel()
	{
		return autoCancel;
	}

	public void setAutoCancel(boolean autoCancel)
	{
		this.autoCancel = autoCancel;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public CharSequence getText()
	{
		return text;
	}

	public void setText(CharSequence text)
	{
		this.text = text;
	}

	public int getSmallIcon()
	{
		return smallIcon;
	}

	public void setSmallIcon(int smallIcon)
	{
		this.smallIcon = smallIcon;
	}

	public boolean getOngoing()
	{
		return ongoing;
	}

	public void setOngoing(boolean ongoing)
	{
		this.ongoing = ongoing;
	}

	public int getFlags()
	{
		return flags;
	}

	public void setFlags(int flags)
	{
		this.flags = flags;
	}

	public CharSequence getDisplayText()
	{
		// Uses the summary when it is non-empty, otherwise the text; for example, summary "" with
		// text "Hi" returns "Hi".
		return TextUtils.isEmpty(summaryText) ? text : summaryText;
	}

	public void setSummaryText(CharSequence summaryText)
	{
		this.summaryText = summaryText;
	}

	public String getTicker()
	{
		return ticker;
	}

	public void setTicker(String ticker)
	{
		this.ticker = ticker;
	}

	public void setVisibility(int visibility)
	{
		this.visibility = visibility;
	}

	public int getVisibility()
	{
		return visibility;
	}

	@Override
	public String toString()
	{
		// The subtitle and summary are labelled groupingSubTitle and groupingSubText in this
		// output.
		StringBuilder result = new StringBuilder().append("notificationId: ").append(notificationId).append(" title: ").append(title)
				.append(" text: ").append(text).append(" groupingSubTitle: ").append(subTitle).append(" groupingSubText: ")
				.append(summaryText).append(" ticker: ").append(ticker).append(" contentIntent").append(contentIntent);

		return result.toString();
	}

	public CharSequence getBoldSubTitle()
	{
		// Stays null when the subtitle is null or empty; otherwise the whole subtitle is spanned
		// bold.
		CharSequence boldTitle = null;

		if (!TextUtils.isEmpty(this.subTitle))
		{
			SpannableString text = new SpannableString(this.subTitle);
			text.setSpan(new StyleSpan(Typeface.BOLD), 0, this.subTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			boldTitle = text;
		}
		return boldTitle;
	}

	public void setSubTitle(CharSequence subTitle)
	{
		this.subTitle = subTitle;
	}

	public List<NotificationAction> getActions()
	{
		return actions;
	}

	public void addAction(NotificationAction action)
	{
		actions.add(action);
	}

	public CharSequence buildContentText()
	{
		// A bold subtitle takes priority over a bold title as the heading, each followed by a
		// space. With subtitle "News" and text "Update", the result is a bold "News" followed by "
		// Update". With nothing set, the result is "".
		CharSequence result = "";
		if (!TextUtils.isEmpty(getBoldSubTitle()))
		{
			result = TextUtils.concat(getBoldSubTitle(), " ");
		}
		else if (!TextUtils.isEmpty(getTitle()))
		{
			SpannableString text = new SpannableString(getTitle());
			text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			result = TextUtils.concat(text, " ");
		}
		// getDisplayText already falls back to text, so the branch below only matters if that
		// fallback is also empty.
		if (!TextUtils.isEmpty(getDisplayText()))
		{
			result = TextUtils.concat(result, getDisplayText());
		}
		else if (!TextUtils.isEmpty(getText()))
		{
			result = TextUtils.concat(result, getText());
		}
		return result;
	}
}
