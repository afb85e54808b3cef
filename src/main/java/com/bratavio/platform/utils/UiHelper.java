package com.bratavio.platform.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.activities.FragmentHelper;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.contactsearch.BrowserFragment;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.ui.DimensionResources;
import com.bratavio.platform.StringResourceIds;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Helper class for many different UI tasks and features
 */
public class UiHelper {

	/**
	 * Opens a localized asset file inside an in-app browser using the license
	 * header title.
	 *
	 * @param context
	 *            The context from where the request came.
	 *
	 * @param uri
	 *            The asset path to be opened.
	 *
	 * @param title
	 *            The resource ID appended to the analytics name.
	 *
	 * @param nameBase
	 *            The prefix fot the analytics name used to track the response.
	 *
	 * @see #openUrl(Context, String, int, int, String, boolean)
	 */
	public static final void openUrlWithTitle(Context context, String uri,
			int title, String nameBase) {
		if (!StringUtils.isBlank(uri)) {
			String url = "file:///android_asset/"
					+ ResourceUtils.getFilePathForLocale(uri);
			openUrl(context, url,
					StringResourceIds.screen_title_license_header, title,
					nameBase, false);
		}
	}

	/**
	 * Opens an URL. Https URLs are opened in an external browser, any other
	 * URL inside an in-app browser.
	 *
	 * @param context
	 *            The context from where the request came.
	 *
	 * @param uri
	 *            The URI to be opened.
	 *
	 * @param resIdName
	 *            The resource ID used to retrieve the dialog title.
	 *
	 * @param resIdAnalytics
	 *            The resource ID appended to the analytics name.
	 *
	 * @param sAnalyticsName
	 *            The prefix fot the analytics name used to track the response.
	 *
	 * @param checkNetwork
	 *            <b>True</b> to check network connectivity before open the URL
	 *            or <b>false</b> otherwise.
	 */
	public static final void openUrl(Context context, String uri,
			int resIdName, int resIdAnalytics, String sAnalyticsName,
			boolean checkNetwork) {
		if (!StringUtils.isBlank(uri)) {
			// The connectivity check runs before the scheme check, so with checkNetwork set even
			// https links show the error dialog when offline.
			if (checkNetwork) {
				// Check for network availability
				if (!NetworkUtils.isConnected(ApplicationManager.getAppContext())) {
					showNetworkErrorDialog(context);
					return;
				}
			}

			try {
				URL parser = new URL(uri);
				if ("https".equalsIgnoreCase(parser.getProtocol())) {
					// Launch external browser for https URIs
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(uri)));
					return;
				}
			} catch (MalformedURLException e) {
				LogHelper.logException("GENERAL", Log.WARN,
						"UiUtil::openUrl():MalformedURLException.", e);
				return;
			}

			// Launch the BrowserActivity for the given URL
			Intent i = new Intent(context, BaseActionBarActivity.class);
			// The keys are plain strings that the receiving activity and fragment must read under
			// the same names.
			i.putExtra("EXTRA_FRAGMENT_NAME",
					BrowserFragment.class.getName());
			Bundle args = new Bundle();
			args.putString("URI", uri);
			args.putString("SCREEN_TITLE",
					ResourceUtils.getString(resIdName));
			// Example: prefix "Help_" and resource text "License" give "Help_License".
			args.putString("SCREEN_ANALYTICS_NAME", sAnalyticsName
					+ ResourceUtils.getString(resIdAnalytics));
			i.putExtra("EXTRA_FRAGMENT_ARGS", args);
			context.startActivity(i);
		}
	}

	/**
	 * Show an alert dialog that tells the user that no network connectivity
	 * is available.
	 *
	 * @param context
	 *            The context used to show the dialog.
	 */
	public static final void showNetworkErrorDialog(Context context) {
		// Any other context, including the application context, shows nothing and gives no
		// feedback.
		if ((context != null)
				&& (context instanceof FragmentActivity)) {
			BaseDialogFragment dlgErrorDialog = NetworkErrorDialogFactory
					.createNoNetworkDialog();
			FragmentHelper.showDialogFragment(
					(FragmentActivity) context,
					dlgErrorDialog, null);
		}

	}

	/**
	 * Build a text that is used to share. Two parameters from the Strings.xml
	 * file will be used.
	 *
	 * <ul>
	 * <li>msg_tip_template</b>, formatted with the original message.</li>
	 *
	 * <li>msg_share_template</b>, formatted with the promote link.</li>
	 * </ul>
	 *
	 * @param originalMessage
	 *            The orignal message passed. Should not be blank or null.
	 *
	 * @return The text ready to be shared. If the argument is <b>null</b> or an
	 *         empty string then this method should return <b>null</b>.
	 */
	public static String buildShareText(String originalMessage) {
		String result = null;

		if (!StringUtils.isBlank(originalMessage)) {
			String shared = ResourceUtils.getFormattedString(
					StringResourceIds.msg_tip_template,
					new Object[] { originalMessage });

			String link = ResourceUtils.getFormattedString(
					StringResourceIds.msg_share_template,
					new Object[] { LicenseHelper.getPromoteLink() });
			// Two newlines put one blank line between the tip and the link.
			result = shared + "\n\n" + link;
		}

		return result;
	}

	/**
	 * Get the ad width in dp: the screen width minus the ad side margin
	 */
	public static int getAdWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point outSize = new Point();
		display.getSize(outSize);
		int outHMargin = context.getResources().getDimensionPixelSize(
				DimensionResources.ad_side_margin);

		// The margin is subtracted in pixels before conversion, e.g. a width of 1080 px and a
		// margin of 48 px pass 1032 px; the cast then truncates, so 344.9 dp becomes 344.
		float adDPWidth = UiUtils.pxToDp(outSize.x - outHMargin, context);

		return (int) adDPWidth;
	}

	/**
	 * Get the ad width in dp for the dialog box: the screen width minus the
	 * ad dialog side margin
	 */
	public static int getAdDialogWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point outSize = new Point();
		display.getSize(outSize);
		int outHMargin = context.getResources().getDimensionPixelSize(
				DimensionResources.ad_dialog_side_margin);

		// Same computation as getAdWidth, with the dialog margin.
		float adDPWidth = UiUtils.pxToDp(outSize.x - outHMargin, context);

		return (int) adDPWidth;
	}
}
