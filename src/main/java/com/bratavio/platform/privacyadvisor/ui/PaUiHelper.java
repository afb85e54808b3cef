/*
 * Collects static helpers for the privacy advisor screens. Category indexes 0 to 9 select a
 * permission flag, a title, an analytics name or a label, and the same index means the same
 * category in every switch method. The card methods keep the dashboard in step with the advisor
 * state: the risk card under id 70 is added only while the advisor is enabled, and the promo card
 * under id 56 only while it is disabled. Both remove methods act without checking that state.
 * checkLicense shows the license status as a toast when the feature is not licensed, and
 * showAppUninstallation logs any exception instead of rethrowing it.
 */
package com.bratavio.platform.privacyadvisor.ui;

import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.privacyadvisor.AnalyticsRanges;
import com.bratavio.platform.privacyadvisor.core.PrivacyAdvisorController;
import com.bratavio.platform.privacyadvisor.ui.applist.PrivacyAdvisorPromoCard;
import com.bratavio.platform.privacyadvisor.ui.applist.ScanTask;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.privacy.AppPermissionRecord;

import java.util.Comparator;

public class PaUiHelper
{
	/**
	 * Shared comparator instances for sorting records by name or by descending risk count. Neither
	 * comparator class has fields, so one instance of each can serve every sort.
	 */
	static Comparator nameComparator = new NameComparator();
	static Comparator priorityComparator = new PriorityComparator();

	/**
	 * Only indexes 0 to 7 have a flag. For example, index 4 returns hasLocation(), while 8, 9 and
	 * any other value fall to default and yield false.
	 */
	public static boolean isCategoryEnabled(int index, AppPermissionRecord rowItem) 
	{
		boolean hasFlag = false;
		switch(index)
		{
		case 0:
			hasFlag = rowItem.hasCostMoney();
			break;
		case 1:
			hasFlag = rowItem.hasPersonalData();
			break;
		case 2:
			hasFlag = rowItem.hasAccounts();
			break;
		case 3:
			hasFlag = rowItem.hasMedia();
			break;
		case 4:
			hasFlag = rowItem.hasLocation();
			break;
		case 5:
			hasFlag = rowItem.hasNetworks();
			break;
		case 6:
			hasFlag = rowItem.hasIdentityInfo();
			break;
		case 7:
			hasFlag = rowItem.hasDeviceAdmin();
			break;
		default:
			break;
		}
		return hasFlag;
	}

	/**
	 * Covers all ten indexes 0 to 9, including 8 and 9, which have no flag in isCategoryEnabled.
	 * Any other index returns the literal "Wrong INDEX" rather than a resource string.
	 */
	public static String getTitle(int index)
	{
		String strLabel = "Wrong INDEX";
		switch(index)
		{
		case 0:
			strLabel = ResourceUtils.getString(AnalyticsRanges.title_pa_calls_n_sms);
			break;
		case 1:
			strLabel = ResourceUtils.getString(AnalyticsRanges.title_pa_personal_data);
			break;
		case 2:
			strLabel = ResourceUtils.getString(AnalyticsRanges.title_pa_accounts);
			break;
		case 3:
			strLabel = ResourceUtils.getString(AnalyticsRanges.title_pa_pictures);
			break;
		case 4:
			strLabel = ResourceUtils.getString(AnalyticsRanges.title_pa_location);
			break;
		case 5:
			strLabel = ResourceUtils.getString(AnalyticsRanges.title_pa_networks);
			break;
		case 6:
			strLabel = ResourceUtils.getString(AnalyticsRanges.title_pa_identityinfo);
			break;
		case 7:
			strLabel = ResourceUtils.getString(AnalyticsRanges.title_pa_device_admin);
			break;
		case 8:
			strLabel = ResourceUtils.getString(AnalyticsRanges.title_pa_other_permissions);
			break;
		case 9:
			strLabel = ResourceUtils.getString(AnalyticsRanges.title_pa_trusted_apps);
			break;
		default:
			break;
		}
		return strLabel;

	}
	/**
	 * Analytics label.
	 *
	 * @param index the index
	 * @return the string
	 */
	public static String getAnalyticsName(int index)
	{
		// Uses the same index order as getTitle, so a caller can pass one index to both. Unknown
		// indexes get the untranslated fallback text.
		String strLabel = "Wrong INDEX";
		switch(index)
		{
		case 0:
			strLabel = ResourceUtils.getString(AnalyticsRanges.analytics_privacy_advisor_calls_n_sms);
			break;
		case 1:
			strLabel = ResourceUtils.getString(AnalyticsRanges.analytics_privacy_advisor_personal_data);
			break;
		case 2:
			strLabel = ResourceUtils.getString(AnalyticsRanges.analytics_privacy_advisor_accounts);
			break;
		case 3:
			strLabel = ResourceUtils.getString(AnalyticsRanges.analytics_privacy_advisor_pictures);
			break;
		case 4:
			strLabel = ResourceUtils.getString(AnalyticsRanges.analytics_privacy_advisor_location);
			break;
		case 5:
			strLabel = ResourceUtils.getString(AnalyticsRanges.analytics_privacy_advisor_networks);
			break;
		case 6:
			strLabel = ResourceUtils.getString(AnalyticsRanges.analytics_privacy_advisor_identityinfo);
			break;
		case 7:
			strLabel = ResourceUtils.getString(AnalyticsRanges.analytics_privacy_advisor_device_admin);
			break;
		case 8:
			strLabel = ResourceUtils.getString(AnalyticsRanges.analytics_privacy_advisor_other_permissions);
			break;
		case 9:
			strLabel = ResourceUtils.getString(AnalyticsRanges.analytics_privacy_advisor_trusted_apps);
			break;
		default:
			break;
		}
		return strLabel;

	}

	/**
	 * Unlike getTitle, there is no case 8, so index 8 takes the default and returns "Wrong INDEX".
	 */
	public static String getLabel(int index)
	{
		String strLabel = "Wrong INDEX";
		switch(index)
		{
		case 0:
			strLabel = ResourceUtils.getString(AnalyticsRanges.lbl_pa_calls_n_sms);
			break;
		case 1:
			strLabel = ResourceUtils.getString(AnalyticsRanges.lbl_pa_personal_data);
			break;
		case 2:
			strLabel = ResourceUtils.getString(AnalyticsRanges.lbl_pa_accounts);
			break;
		case 3:
			strLabel = ResourceUtils.getString(AnalyticsRanges.lbl_pa_pictures);
			break;
		case 4:
			strLabel = ResourceUtils.getString(AnalyticsRanges.lbl_pa_location);
			break;
		case 5:
			strLabel = ResourceUtils.getString(AnalyticsRanges.lbl_pa_networks);
			break;
		case 6:
			strLabel = ResourceUtils.getString(AnalyticsRanges.lbl_pa_identityinfo);
			break;
		case 7:
			strLabel = ResourceUtils.getString(AnalyticsRanges.lbl_pa_device_admin);
			break;
		case 9:
			strLabel = ResourceUtils.getString(AnalyticsRanges.lbl_pa_trusted_apps);
			break;
		default:
			break;
		}
		return strLabel;
	}
	
	public static String getAppLabel(int index) 
	{
		String strLabel = "Wrong INDEX";
		switch(index)
		{
		case 0:
			strLabel = ResourceUtils.getString(AnalyticsRanges.lbl_pa_app_calls_n_sms);
			break;
		case 1:
			strLabel = ResourceUtils.getString(AnalyticsRanges.lbl_pa_app_personal_data);
			break;
		case 2:
			strLabel = ResourceUtils.getString(AnalyticsRanges.lbl_pa_app_accounts);
			break;
		case 3:
			strLabel = ResourceUtils.getString(AnalyticsRanges.lbl_pa_app_pictures);
			break;
		case 4:
			strLabel = ResourceUtils.getString(AnalyticsRanges.lbl_pa_app_location);
			break;
		case 5:
			strLabel = ResourceUtils.getString(AnalyticsRanges.lbl_pa_app_networks);
			break;
		case 6:
			strLabel = ResourceUtils.getString(AnalyticsRanges.lbl_pa_app_identityinfo);
			break;
		case 7:
			strLabel = ResourceUtils.getString(AnalyticsRanges.lbl_pa_app_device_admin);
			break;
		// Index 9 reuses the trusted apps title string instead of a per-app label, and index 8
		// again has no case.
		case 9:
			strLabel = ResourceUtils.getString(AnalyticsRanges.title_pa_trusted_apps);
			break;
		default:
			break;
		}
		return strLabel; 
	}

	/**
	 * A null package name is skipped silently. Any exception from the admin check, the intent
	 * creation or startActivity is logged at level 5 and swallowed, so callers get no signal that
	 * no screen opened.
	 */
	public static void showAppUninstallation(String packageName) {
		LogHelper.log("PRIVACY ADVISOR", 1, "PAUIHelper : showAppUninstallation() for package="+packageName);
		try {
			if(packageName!=null)
			{
				Context context = ApplicationManager.getAppContext();
				Intent intent;
				// A device admin app has to be deactivated in the settings before it can be uninstalled
				if(AppUtils.isDeviceAdmin(context, packageName))
					intent = com.bratavio.lib.feedback.UiUtils.getDeviceAdminSettingsIntent(true, new int[] { Intent.FLAG_ACTIVITY_NEW_TASK });
				else
					intent = com.bratavio.lib.feedback.UiUtils.getUninstallPackageIntent(packageName, true, Intent.FLAG_ACTIVITY_NEW_TASK);
				// Starts from the application context rather than an Activity, which is why both
				// intents carry FLAG_ACTIVITY_NEW_TASK. Android rejects activity starts from a
				// non-Activity context without that flag.
				context.startActivity(intent);
			}
		} catch (final Exception e) {
			LogHelper.log("PRIVACY ADVISOR", 5, "PAUIHelper : showAppUninstallation() Exception:"+e);
		}
	}
	
	public static void addRiskCard() 
	{
		boolean isEnabled = PrivacyAdvisorController.isEnabled();
		if(isEnabled)
		{
			// Added only while the advisor is enabled; card id 70 must match the id
			// removeRiskCard removes.
			boolean result = DashboardCardManager.getInstance().addCard(ScanTask.class, 70);
			LogHelper.log("PRIVACY ADVISOR", 1, "PAUIHelper: PA is enabled-> add risky app card result="+result);
		}
	}
	
	/**
	 * Unlike addRiskCard, it does not check whether the advisor is enabled, so the card can be
	 * taken down after the advisor is turned off.
	 */
	public static void removeRiskCard() 
	{
		boolean result = DashboardCardManager.getInstance().removeCard(70);
		LogHelper.log("PRIVACY ADVISOR", 1, "PAUIHelper: removeRiskCard(): result="+result);
	}
	
	public static void addPromoCard() 
	{
		boolean isEnabled = PrivacyAdvisorController.isEnabled();
		if(!isEnabled)
		{
			// The counterpart of the risk card: added only while the advisor is disabled, under id
			// 56 shared with removePromoCard.
			boolean result = DashboardCardManager.getInstance().addCard(PrivacyAdvisorPromoCard.class, 56);
			LogHelper.log("PRIVACY ADVISOR", 1, "PAUIHelper: PA is disabled-> add promo card result="+result);
		}
	}
	
	/**
	 * Also unconditional, so the promo card can be cleared once the advisor has been enabled.
	 */
	public static void removePromoCard() 
	{
		boolean result = DashboardCardManager.getInstance().removeCard(56);
		LogHelper.log("PRIVACY ADVISOR", 1, "PAUIHelper: removePromoCard(): result="+result);
	}
	
	/**
	 * Asks the policy handler whether feature 20 is enabled. When it is not, the license status
	 * message is shown as a toast only if it is non-blank, and the licensed result is returned in
	 * both cases.
	 */
	public static boolean checkLicense() 
	{
		boolean isLicensed = false;
		isLicensed = ApplicationManager.getInstance().getPolicyHandler().isEnabled(20);
		
		if(!isLicensed)
		{
			LogHelper.log("PRIVACY ADVISOR", 1, "PAUIHelper -> PA service not licensed");
			String statusBar = LicenseHelper.getStatusMessage();
			if(!StringUtils.isBlank(statusBar))
			{
				UiUtils.showInfoToast(statusBar, 0);
			}
		}
		return isLicensed;
	}
}
