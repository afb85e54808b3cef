/*
 * Builds App Invite intents and share choosers for outgoing invites, and reads incoming invite and
 * install-referrer data. On the sending side, a Bundle of strings goes through
 * getAppInviteIntent2, and any referrer map is packed into numbered Base64 chunks by
 * encodeMapData. On the receiving side, processReferrerIntent URL-decodes the "referrer" extra and
 * processReferrerData puts the chunks back in index order and decodes them, then storeData saves
 * the sender name and product key. All saved values live in SecurePrefs file "PrefAppInvite",
 * under key names read from the app's manifest meta-data, and getReferralInfo reads them back.
 * Deep links from invitations go to every callback in the shared static registry.
 */
package com.bratavio.sdk.appinvite;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.android.gms.appinvite.AppInviteReferral;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.util.encoding.Base64Util;
import com.bratavio.lib.feedback.FeedbackReport;
import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.lib.util.text.StringUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * Holds only static members, so the callback registry and the stored referral values are shared by
 * every caller in the process.
 */
class AppInviteController {

	/**
	 * Created lazily by registerCallBack2 and keyed by feature name, so registering a second
	 * callback under the same name replaces the first; stays null until the first registration.
	 */
	private static Map<String, AppInviteCallback> registeredCallBacksMap;

	/**
	 * Returns null in three cases: title, deep link or message is blank; neither the
	 * image/action-text pair nor the email HTML/subject pair is complete; or no installed activity
	 * resolves the built intent. Reads the keys that toBundle writes.
	 */
	public static Intent getAppInviteIntent2(Context context, Bundle bundle) {

		LogHelper.log("APP_INVITE_SDK", 1,
				" getAppInviteIntent() : Bundle Data : " + bundle.toString());
		Intent intent = null;
		String title = bundle.getString("SHARE_SCREEN_TITLE");
		String deeplink = bundle.getString("DEEP_LINK");
		String message = bundle.getString("MESSAGE");
		if (StringUtils.isBlank(title) || StringUtils.isBlank(deeplink)
				|| StringUtils.isBlank(message)) {

			LogHelper.log(
					"APP_INVITE_SDK",
					5,
					" getAppInviteIntent() : null title or deepLink or message found ");
			return intent;
		}

		String image = bundle.getString("IMAGE_URI");
		String actionBtnText = bundle.getString("ACTION_BUTTON_TEXT");
		String emailhtml = bundle.getString("EMAIL_HTML_CONTENT");
		String emailsubject = bundle.getString("EMAIL_SUBJECT");
		com.google.android.gms.appinvite.AppInviteInvitation.IntentBuilder invitationBuilder = new com.google.android.gms.appinvite.AppInviteInvitation.IntentBuilder(
				title).setMessage((CharSequence) message)
				.setDeepLink(Uri.parse(deeplink));

		// The cast succeeds only if the stored value is a HashMap or absent; toBundle stores the
		// caller's referrerMap object under this key.
		@SuppressWarnings("unchecked")
		Map<String, String> referrerMapData = (HashMap<String, String>) bundle
				.getSerializable("MAP_DATA");
		if (referrerMapData != null && referrerMapData.size() > 0) {
			LogHelper.log("APP_INVITE_SDK",
					1,
					" getAppInviteIntent() : referrer Map data :  "
							+ referrerMapData.toString());
			// For example, an encoded string 45 characters long becomes entries "0", "1" and "2",
			// holding 20, 20 and 5 characters; an empty map result adds no referral parameters.
			Map<String, String> encodedMap = encodeMapData(referrerMapData);
			if (encodedMap != null && !encodedMap.isEmpty()) {
				LogHelper.log(
						"APP_INVITE_SDK",
						1,
						" getAppInviteIntent() : encodedMap Data :  "
								+ encodedMap.toString());
				invitationBuilder.setAdditionalReferralParameters(encodedMap);
			}
		}

		String gatrackerId = bundle.getString("GA_TRACKING_ID");
		if (!StringUtils.isBlank(gatrackerId)) {
			invitationBuilder.setGoogleAnalyticsTrackingId(gatrackerId);
		}

		// The image pair takes priority, so email content is ignored whenever both image URI and
		// action text are set; both fields of a pair must be non-blank.
		if (!StringUtils.isBlank(image) && !StringUtils.isBlank(actionBtnText)) {
			invitationBuilder.setCustomImage(Uri.parse(image));
			invitationBuilder.setCallToActionText((CharSequence) actionBtnText);
		} else if (!StringUtils.isBlank(emailhtml)
				&& !StringUtils.isBlank(emailsubject)) {
			invitationBuilder.setEmailHtmlContent(emailhtml);
			invitationBuilder.setEmailSubject(emailsubject);
		}

		else {
			// Neither image with action text nor email content and subject are available
			LogHelper.log(
					"APP_INVITE_SDK",
					5,
					" getAppInviteIntent() : null Data found for image or action text. ");
			return null;
		}

		intent = invitationBuilder
				.build();
		// A null resolution means nothing on the device can handle the invite intent, so null is
		// returned instead of an intent that would fail when started.
		if (context.getPackageManager().resolveActivity(intent, 0) == null) {
			LogHelper.log("APP_INVITE_SDK",
					5,
					" getAppInviteIntent() : null Intent found ");
			intent = null;
		}

		return intent;
	}

	/**
	 * Copies only non-blank fields, so an absent key later reads back as null through
	 * Bundle.getString and fails the blank checks in getAppInviteIntent2; the referrer map is
	 * stored only when it has at least one entry.
	 */
	private static Bundle toBundle(AppInviteInfo appinviteInfo) {
		Bundle bundle = new Bundle();
		if (!StringUtils.isBlank(appinviteInfo.title)) {
			bundle.putString(
					"SHARE_SCREEN_TITLE",
					appinviteInfo.title);
		}
		if (!StringUtils.isBlank(appinviteInfo.message)) {
			bundle.putString("MESSAGE", appinviteInfo.message);
		}
		if (!StringUtils.isBlank(appinviteInfo.actionButtonText)) {
			bundle.putString("ACTION_BUTTON_TEXT", appinviteInfo.actionButtonText);
		}
		if (!StringUtils.isBlank(appinviteInfo.deepLink)) {
			bundle.putString("DEEP_LINK", appinviteInfo.deepLink);
		}
		if (!StringUtils.isBlank(appinviteInfo.imageUri)) {
			bundle.putString("IMAGE_URI", appinviteInfo.imageUri);
		}
		if (!StringUtils.isBlank(appinviteInfo.htmlContent)) {
			bundle.putString("EMAIL_HTML_CONTENT", appinviteInfo.htmlContent);
		}
		if (!StringUtils.isBlank(appinviteInfo.emailSubject)) {
			bundle.putString("EMAIL_SUBJECT", appinviteInfo.emailSubject);
		}
		if (!StringUtils.isBlank(appinviteInfo.gaTrackingId)) {
			bundle.putString("GA_TRACKING_ID", appinviteInfo.gaTrackingId);
		}
		if (appinviteInfo.referrerMap != null && appinviteInfo.referrerMap.size() > 0) {
			bundle.putSerializable("MAP_DATA", (Serializable) appinviteInfo.referrerMap);
		}
		return bundle;
	}

	/**
	 * Reads a string from this application's manifest meta-data. Each save, load and reset method
	 * uses it to find the preference key name, and it throws NameNotFoundException when the
	 * package info cannot be read.
	 */
	private static String getMetaData(Context context, String key)
			throws NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA);
		return appinfo.metaData.getString(key);

	}

	/**
	 * Returns null when the manifest names no key; otherwise it returns the value looked up in
	 * "PrefAppInvite", passing an empty-string default.
	 */
	private static String getDeepLink(Context context)
			throws NameNotFoundException {
		String deeplink = null;
		String key = getMetaData(context, "key_deeplink_key");
		if (!StringUtils.isBlank(key)) {
			deeplink = SecurePrefs.getString2(context,
					"PrefAppInvite", key, "");
			LogHelper.log("APP_INVITE_SDK",
					1,
					"AppInviteController :: getDeepLink :: keyDeepLink :: "
							+ key + " :: storedDeepLink :: " + deeplink);
		} else {
			LogHelper.log("APP_INVITE_SDK",
					5,
					"AppInviteController :: getDeepLink :: Empty DeepLink Found");
		}
		return deeplink;
	}

	/**
	 * Same lookup pattern as getDeepLink, using meta-data "key_sender_name", which saveSenderName
	 * writes under.
	 */
	private static String getSenderName(Context context)
			throws NameNotFoundException {
		String senderName = null;
		String senderKey = getMetaData(context, "key_sender_name");
		if (!StringUtils.isBlank(senderKey)) {
			senderName = SecurePrefs.getString2(context,
					"PrefAppInvite", senderKey, "");
			LogHelper.log("APP_INVITE_SDK",
					1,
					"AppInviteController :: getInvitationSenderName :: keySenderName :: "
							+ senderKey + " :: storedSenderName :: "
							+ senderName);
		} else {
			LogHelper.log("APP_INVITE_SDK",
					5,
					"AppInviteController :: getInvitationSenderName :: Empty sender name Found");
		}
		return senderName;
	}

	/**
	 * Same lookup pattern, using meta-data "key_sender_product_key", which saveProductKey writes
	 * under.
	 */
	private static String getSenderProductKey(Context context)
			throws NameNotFoundException {
		String productKey = null;
		String productKeyKey = getMetaData(context, "key_sender_product_key");
		if (!StringUtils.isBlank(productKeyKey)) {
			productKey = SecurePrefs.getString2(context,
					"PrefAppInvite", productKeyKey, "");
			LogHelper.log("APP_INVITE_SDK",
					1,
					"AppInviteController :: getInvitationSenderProductKey :: keyProductKey :: "
							+ productKeyKey + " :: storedProductKey :: "
							+ productKey);
		} else {
			LogHelper.log("APP_INVITE_SDK",
					5,
					"AppInviteController :: getInvitationSenderProductKey :: Empty product key Found");
		}
		return productKey;

	}

	/**
	 * Reads product key, sender name and deep link in that order; any NameNotFoundException
	 * discards them all, so the caller gets either full details or null, never a partial object.
	 */
	static AppInvitationDetails getReferralInfo(Context context) {
		AppInvitationDetails details = null;

		try {
			String productKey = getSenderProductKey(context);
			String senderName = getSenderName(context);
			String deeplink = getDeepLink(context);
			details = new AppInvitationDetails(deeplink, senderName,
					productKey);
		} catch (NameNotFoundException e) {
			// No referral details without the package meta-data
		}
		return details;
	}

	/**
	 * Skips the write when either the configured key name or the value is blank, so a blank value
	 * never overwrites a stored deep link.
	 */
	private static void saveDeepLink(Context context, String deeplink)
			throws NameNotFoundException {
		String key = getMetaData(context, "key_deeplink_key");
		if (StringUtils.isBlank(key) || StringUtils.isBlank(deeplink)) {
			LogHelper.log("APP_INVITE_SDK",
					5,
					"AppInviteController :: saveDeepLink :: Empty DeepLink Found");
			return;
		}
		LogHelper.log("APP_INVITE_SDK",
				1,
				"AppInviteController :: saveDeepLink :: keyDeepLink :: " + key
						+ " :: deepLink :: " + deeplink);
		SecurePrefs.putString2(context, "PrefAppInvite",
				key, deeplink);
	}

	/**
	 * Same guard as saveDeepLink; called from storeData for the "sn" entry.
	 */
	private static void saveSenderName(Context context, String senderName)
			throws NameNotFoundException {
		String key = getMetaData(context, "key_sender_name");
		if (StringUtils.isBlank(key) || StringUtils.isBlank(senderName)) {
			LogHelper.log("APP_INVITE_SDK",
					5,
					"AppInviteController :: saveSenderName :: Empty senderName Found");
			return;
		}
		LogHelper.log("APP_INVITE_SDK",
				1,
				"AppInviteController :: saveSenderName :: keySenderName :: "
						+ key + " :: senderName :: " + senderName);
		SecurePrefs.putString2(context, "PrefAppInvite",
				key, senderName);
	}

	/**
	 * Same guard as saveDeepLink; called from storeData for the "spk" entry.
	 */
	private static void saveProductKey(Context context, String productKey)
			throws NameNotFoundException {
		String key = getMetaData(context, "key_sender_product_key");
		if (StringUtils.isBlank(key) || StringUtils.isBlank(productKey)) {
			LogHelper.log("APP_INVITE_SDK",
					5,
					"AppInviteController :: saveProductKey :: Empty product key Found");
			return;
		}
		LogHelper.log("APP_INVITE_SDK",
				1,
				"AppInviteController :: saveProductKey :: keyProductKey :: "
						+ key + " :: productKey :: " + productKey);
		SecurePrefs.putString2(context, "PrefAppInvite",
				key, productKey);

	}

	/**
	 * Removes the three entries in the order product key, deep link, sender name. Unlike the save
	 * methods it does not check for blank key names, and an exception from getMetaData stops the
	 * removals that follow.
	 */
	static void resetAll(Context context) throws NameNotFoundException {
		LogHelper.log("APP_INVITE_SDK",
				3,
				"AppInviteController::resetAll:: Removing all entries set for AppInvite");
		String key = getMetaData(context, "key_sender_product_key");
		SecurePrefs.remove2(context, "PrefAppInvite",
				key);
		key = getMetaData(context, "key_deeplink_key");
		SecurePrefs.remove2(context, "PrefAppInvite",
				key);
		key = getMetaData(context, "key_sender_name");
		SecurePrefs.remove2(context, "PrefAppInvite",
				key);
	}

	/**
	 * Builds share intents twice from the same report: once as given, then again after adding
	 * ScrAppInviteHome to the kept packages and setting the data Uri from the invite's schema and
	 * host. The first intent aimed at this app gets the invite Bundle attached. Returns null when
	 * neither build yields an intent.
	 */
	static Intent getShareIntent(Context context,
			FeedbackReport feedbackReport, AppInviteInfo appinviteInfo) {

		Intent firstIntent = null;
		List<Intent> shareAppIntentList = UiUtils
				.buildShareIntents(context, feedbackReport);

		List<Intent> list = new ArrayList<Intent>();

		if (shareAppIntentList != null && shareAppIntentList.size() > 0) {
			LogHelper.log("APP_INVITE_SDK",
					1, " shareAppIntentList size : "
							+ shareAppIntentList.size());
			list.addAll(shareAppIntentList);
		}
		// This is the same object as feedbackReport, not a copy. The caller's report keeps the
		// added kept entry and the new data Uri.
		FeedbackReport feedbackReport2 = feedbackReport;
		// Created on demand so the add below cannot hit a null list.
		if (feedbackReport2.keptPackages == null) {
			feedbackReport2.keptPackages = new ArrayList<String>();
		}
		feedbackReport2.keptPackages.add(ScrAppInviteHome.class.getName());
		feedbackReport2.dataUri = Uri.parse(appinviteInfo.schema+"://"+appinviteInfo.host);
		shareAppIntentList = UiUtils.buildShareIntents(
				context, feedbackReport2);

		if (shareAppIntentList != null && shareAppIntentList.size() > 0) {
			LogHelper.log("APP_INVITE_SDK",
					1, " list2 size : "
							+ shareAppIntentList.size());
			list.addAll(shareAppIntentList);
		}

		if (list != null && list.size() > 0) {

			LogHelper.log("APP_INVITE_SDK",
					1, " list size : " + list.size());
			for (Intent intent : list) {
				String pkgName = intent.getPackage();

				// Only the first intent whose package matches this app is taken, even if both
				// builds produced one.
				if (pkgName.equals(context.getPackageName())) {
					LogHelper.log("APP_INVITE_SDK",
							1, " intent found : "
									+ intent);
					firstIntent = new Intent(intent);
					// The break right after the removal is required, because continuing the
					// for-each over a list that was changed would throw
					// ConcurrentModificationException.
					list.remove(intent);
					break;
				}
			}
			if (firstIntent != null) {
				LogHelper
						.log("APP_INVITE_SDK",
								1,
								"AppInviteController :: getShareIntentWithAppInviteOption :: QhAppInviteInfo ::"
										+ appinviteInfo.toString());

				firstIntent.putExtra(
						"APP_INVITE_BUNDLE_BUNDLE",
						toBundle(appinviteInfo));
				// Index 1 puts the app's own intent second, or first when it is the only one. The
				// entry at index 0 is removed below and becomes the chooser's target.
				list.add(Math.min(1, list.size()), firstIntent);
			}

			// Worked example: [A, own, B] becomes [A, B] after the removal, then [A, own', B]
			// after the insert; A becomes the chooser target and own' and B become the initial
			// intents.
			Intent openInChooser = Intent.createChooser(list.remove(0),
					feedbackReport.chooserTitle);

			if (list.size() > 0) {
				Parcelable[] extraIntents = list.toArray(new Parcelable[list
						.size()]);
				openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						extraIntents);
			}
			// Needed so the chooser can be started from a non-Activity context.
			openInChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			return openInChooser;
		}
		return null;
	}

	/**
	 * Call before invitations are handled; processDeepLink drops deep links when the registry is
	 * empty.
	 */
	static void registerCallBack2(String featureName,
			AppInviteCallback appInviteCallback) {
		if (registeredCallBacksMap == null)
			registeredCallBacksMap = new HashMap<String, AppInviteCallback>();
		registeredCallBacksMap.put(featureName, appInviteCallback);

		LogHelper.log("APP_INVITE_SDK",
				1,
				" registerCallBack()::  registeredCallBacksMap size :: "
						+ registeredCallBacksMap.size() + ", featureId: "
						+ featureName);

	}

	/**
	 * The invitation id is only logged; a blank or missing deep link means no callback is invoked.
	 */
	public static void handleInvitationIntent(Intent intent) {
		LogHelper.log("APP_INVITE_SDK",
				3,
				"AppInviteController::processReferrerIntent");

		String invitationId = AppInviteReferral.getInvitationId(intent);

		LogHelper.log("APP_INVITE_SDK",
				1,
				"AppInviteController::processReferrerIntent:invitationID: "
						+ invitationId);

		String deepLink = AppInviteReferral.getDeepLink(intent);

		LogHelper.log("APP_INVITE_SDK",
				1,
				"AppInviteController::processReferrerIntent:DeepLink : "
						+ deepLink);

		if (!StringUtils.isBlank(deepLink)) {
			processDeepLink(deepLink);
		}
	}

	/**
	 * Every registered callback receives the same deep link, in HashMap iteration order rather
	 * than registration order.
	 */
	private static void processDeepLink(String deepLink) {
		LogHelper.log("APP_INVITE_SDK",
				3, "AppInviteController::processDeepLink");
		if (registeredCallBacksMap==null || registeredCallBacksMap.size()<=0){
			LogHelper.log("APP_INVITE_SDK",
					3, "AppInviteController::processDeepLink::No listener registered for app invite service");
			return;
		}
		for (Entry<String, AppInviteCallback> entry : registeredCallBacksMap
				.entrySet()) {
			AppInviteCallback appInviteCallback = entry.getValue();
			appInviteCallback.onDeepLinkReceived(deepLink);

		}

	}

	/**
	 * Expects the referrer as a string extra named "referrer". It is URL-decoded with the platform
	 * default charset, so "%26" becomes "&" before processReferrerData splits it into pairs.
	 */
	public static void processReferrerIntent(Context context, Intent intent)
			throws NameNotFoundException {
		Bundle extras = intent.getExtras();
		if (extras == null) {
			LogHelper.log("APP_INVITE_SDK",
					5,
					"AppInviteController::processReferrerIntent::"
							+ "null referrerBundle");
			return;
		}
		String referrer = extras.getString("referrer");

		LogHelper.log("APP_INVITE_SDK",
				1,
				"AppInviteController::processReferrerIntent::referrer:: "
						+ referrer);
		if (StringUtils.isBlank(referrer)) {
			LogHelper.log("APP_INVITE_SDK",
					5,
					"AppInviteController::processReferrerIntent::"
							+ "null or empty referrer");
			return;
		}

		try {
			String decodedReferrerString = URLDecoder.decode(referrer, Charset
					.defaultCharset().name());
			LogHelper.log("APP_INVITE_SDK",
					1,
					"AppInviteController::processReferrerIntent::decoded referrer: "
							+ decodedReferrerString);
			processReferrerData(context, decodedReferrerString);
		} catch (UnsupportedEncodingException e) {
			LogHelper
					.logException("APP_INVITE_SDK",
							5,
							"AppInviteController::processReferrerIntent::Exception occurred while decoding.",
							e);
		}
	}

	/**
	 * Joins the entries as "key=value" separated by "&", in map iteration order. The count guard
	 * leaves no trailing separator, so two entries give "a=1&b=2". Keys or values containing "&"
	 * would be split apart again by processReferrerData.
	 */
	private static Map<String, String> encodeMapData(
			Map<String, String> referrerMapData) {
		int count = 0;
		StringBuilder strBuilder = new StringBuilder();

		for (Entry<String, String> entry : referrerMapData.entrySet()) {
			strBuilder.append(entry.getKey()).append("=")
					.append(entry.getValue());
			if (count < referrerMapData.size() - 1) {
				count++;
				strBuilder.append("&");
			}
		}

		LogHelper.log("APP_INVITE_SDK",
				1,
				"AppInviteController::encodeMapData :: Buffer string:: "
						+ strBuilder.toString());

		// The bytes use the platform default charset, matching the new String(...) decode in
		// processReferrerData.
		String encodedBase64 = Base64Util.encodeBytes(strBuilder.toString()
				.getBytes());

		LogHelper.log("APP_INVITE_SDK",
				1,
				"AppInviteController::encodeMapData :: encodedBase64:: "
						+ encodedBase64);
		// The encoded string is split into numbered chunks of at most 20 characters
		int maxLength = 20;
		int start = 0;
		int index = 0;
		Map<String, String> encodedMapData = new HashMap<String, String>();
		try {
			// Each pass takes up to 20 characters and stores them under the next index as a
			// string; an empty encoded string gives an empty map.
			while (start < encodedBase64.length()) {
				String subString;
				// When start plus 20 equals the length exactly, the else branch takes the same
				// final 20 characters.
				if (start + maxLength < encodedBase64.length()) {
					subString = encodedBase64.substring(start, start
							+ maxLength);
				} else {
					subString = encodedBase64.substring(start,
							encodedBase64.length());
				}
				start += maxLength;
				encodedMapData.put(String.valueOf(index++), subString);
				LogHelper.log("APP_INVITE_SDK",
						1,
						"AppInviteController::encodeMapData :: " + subString);
			}
		} catch (Exception e) {
			LogHelper.logException("APP_INVITE_SDK",
					5,
					"AppInviteController::encodeMapData :: Exception::", e);
			encodedMapData = null;
		}

		return encodedMapData;
	}

	/**
	 * Parses "name=value" pairs. "deep_link_id" is saved directly, "invitation_id" is ignored, and
	 * numeric names are gathered as chunks, which are joined, decoded and split again into pairs
	 * for storeData.
	 */
	private static void processReferrerData(Context context,
			String referralString) throws NameNotFoundException {
		if (StringUtils.isBlank(referralString)) {
			LogHelper.log("APP_INVITE_SDK",
					5,
					"AppInviteController::processReferrerData::Null referrer string ");
			return;
		}
		LogHelper.log("APP_INVITE_SDK",
				1,
				"AppInviteController::processReferrerData::referrer string:: "
						+ referralString);
		String[] contentArray = referralString.split("&");
		if (contentArray == null) {
			LogHelper.log("APP_INVITE_SDK",
					5,
					"AppInviteController::processReferrerData::Failed to split string");
			return;
		}

		TreeMap<Integer, String> treeMap = new TreeMap<Integer, String>();
		for (String eachContent : contentArray) {
			LogHelper.log("APP_INVITE_SDK",
					1,
					"AppInviteController::processReferrerData::value :: "
							+ eachContent);
			// The limit of 2 keeps any later "=" in the value, so "0=abc==" splits into "0" and
			// "abc==" and Base64 padding survives.
			contentArray = eachContent.split("=", 2);
			if (contentArray == null || contentArray.length < 2) {
				LogHelper.log("APP_INVITE_SDK",
						5,
						"AppInviteController::processReferrerData::Failed to split string");
				continue;
			}
			LogHelper.log("APP_INVITE_SDK",
					1,
					"AppInviteController::processReferrerData::content[0] :: "
							+ contentArray[0]);
			if ("deep_link_id".equals(contentArray[0]))
				saveDeepLink(context, contentArray[1]);
			else if ("invitation_id".equals(contentArray[0])) {
				// Do nothing
			} else {
				int index;
				try {
					// A name that is not a number skips only that pair, not the whole referrer.
					index = Integer.parseInt(contentArray[0]);
				} catch (NumberFormatException e) {
					LogHelper.log(
							"APP_INVITE_SDK",
							5,
							"AppInviteController:: processReferralIntent:: NumberFormatException ::"
									+ e);
					continue;
				}
				// Chunks with index -1 are dropped.
				if (-1 != index)
					treeMap.put(index, contentArray[1]);
			}
			LogHelper.log("APP_INVITE_SDK",
					1,
					"AppInviteController::processReferrerData::content[1] :: "
							+ contentArray[1]);
		}
		if (treeMap == null || treeMap.isEmpty())
			return;
		// Chunks are joined in numeric index order, so "10" follows "2"; ordering by string would
		// put "10" first.
		String encodedString = constructStringFromMap(treeMap);
		if (StringUtils.isBlank(encodedString)) {
			LogHelper.log("APP_INVITE_SDK",
					5,
					"AppInviteController::processReferrerData::found null encodedString");
			return;
		}

		LogHelper.log("APP_INVITE_SDK",
				1,
				"AppInviteController::decodeData:encodedString:: "
						+ encodedString);
		// Decoding the reassembled Base64 gives the "key=value&..." text that encodeMapData built
		// on the sending side.
		String decodeBase64 = new String(Base64Util.decode(encodedString));

		LogHelper.log("APP_INVITE_SDK",
				1,
				"AppInviteController::decodeData::decodeBase64:: "
						+ decodeBase64);
		contentArray = decodeBase64.split("&");
		if (contentArray == null) {
			LogHelper.log("APP_INVITE_SDK",
					5,
					"AppInviteController::decodeData::Failed to split string");
			return;
		}
		LogHelper.log("APP_INVITE_SDK",
				1,
				"AppInviteController::decodeData::extraData:: length :: "
						+ contentArray.length);
		for (String eachContent : contentArray) {
			LogHelper.log("APP_INVITE_SDK",
					1,
					"AppInviteController::decodeData:entry:: " + eachContent);
			storeData(context, eachContent);
		}
	}

	/**
	 * Returns null if URL decoding throws, and the caller then stops at its blank check.
	 */
	private static String constructStringFromMap(TreeMap<Integer, String> treeMap) {
		StringBuffer sb = new StringBuffer();
		String decodedUri = null;

		for (Entry<Integer, String> entry : treeMap.entrySet()) {
			sb.append(entry.getValue());
		}
		LogHelper.log("APP_INVITE_SDK",
				1,
				"AppInviteController::constructStringFromMap:String from stringBuffer: "
						+ sb.toString());
		try {
			decodedUri = URLDecoder.decode(sb.toString(), Charset
					.defaultCharset().name());
		} catch (UnsupportedEncodingException e) {
			LogHelper
					.log("APP_INVITE_SDK",
							5,
							"AppInviteController::constructStringFromMap:Failed to parse url string:"
									+ e);
		}
		return decodedUri;
	}

	/**
	 * Stores only entries named "sn" (sender name) and "spk" (product key); any other name, or a
	 * blank name or value, is skipped without an error.
	 */
	private static void storeData(Context context, String decodedData)
			throws NameNotFoundException {
		if (StringUtils.isBlank(decodedData)) {
			LogHelper.log("APP_INVITE_SDK",
					5,
					"AppInviteController::storeData:Found null data");
			return;
		}

		LogHelper.log("APP_INVITE_SDK",
				1,
				"AppInviteController::storeData:decodedData: " + decodedData);
		String[] contentArray = decodedData.split("=", 2);

		if (contentArray == null || contentArray.length < 2) {
			LogHelper.log("APP_INVITE_SDK",
					5,
					"AppInviteController::storeData::Failed to split string");
			return;
		}
		if (StringUtils.isBlank(contentArray[0])
				|| StringUtils.isBlank(contentArray[1])) {
			LogHelper
					.log("APP_INVITE_SDK",
							5,
							"AppInviteController::storeData:: found empty key or value");
			return;
		}

		LogHelper.log("APP_INVITE_SDK",
				1, "AppInviteController::storeData:key: "
						+ contentArray[0] + " :: value :: "
						+ contentArray[1]);

		if ("sn".equals(contentArray[0])) {
			LogHelper.log(
					"APP_INVITE_SDK",
					1,
					"AppInviteController::storeData::senderName:: " + contentArray[1]);
			saveSenderName(context, contentArray[1]);
		} else if ("spk".equals(contentArray[0])) {
			LogHelper.log(
					"APP_INVITE_SDK",
					1,
					"AppInviteController::storeData::productKey:: "
							+ contentArray[1]);
			saveProductKey(context, contentArray[1]);
		}
	}

}
