/*
 * Shows one installed app's privacy details: its icon, name, a risk or trusted summary, and a list
 * of permission categories that is filled in the background. onCreate reads the package name and
 * permission type from the fragment arguments, fetches the app's record and starts
 * ItemPublishTask, which can call loadAppDetails off the UI thread. onCreateView builds the header
 * and buttons from the fetched record. The trust button opens a confirm dialog whose positive
 * click flips the trusted flag and broadcasts the change through ApplicationManager. Events
 * delivered to handle for this package cancel the load and post FinishRunnable. The notifier
 * registered in onCreate must be removed in onDestroy.
 */
package com.bratavio.platform.privacyadvisor.ui.applist;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.apps.text.StringUtils;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.privacyadvisor.AnalyticsRanges;
import com.bratavio.platform.privacyadvisor.DrawableRes;
import com.bratavio.platform.privacyadvisor.LayoutRes;
import com.bratavio.platform.privacyadvisor.ResourceIds;
import com.bratavio.platform.privacyadvisor.core.PrivacyAdvisorController;
import com.bratavio.platform.privacyadvisor.ui.PaUiHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.privacy.AppPermissionRecord;
import com.bratavio.sdk.privacy.PrivacyAdvisor;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for both buttons, as its own bus handler for event 110, and as
 * the listener for both buttons of the trust dialog.
 */
public class AppDetailsHost extends BaseFragment implements View.OnClickListener, Handler2, ButtonListener
{
	private ItemPublishTask loadTask;
	AppListAdapter permissionAdapter;
	/**
	 * Filled from the "Package_Name" argument in onCreate, and then used for every lookup, install
	 * check and event match.
	 */
	String packageName = "";
	
	/**
	 * Holds false until onCreateView reads it from the record, and stays false if the app is
	 * missing. onPositiveClick then flips it on each confirmed dialog.
	 */
	boolean trusted;
	/**
	 * Holds the short names of the raw permissions, each followed by a newline, as built by
	 * loadAppDetails.
	 */
	String otherPermissions = "";
	View blankView;
	
	private Button untrustButton;
	private AppPermissionRecord appInfo;
	TextView subtextView;
	private PrivacyAdvisorController controller = null;
	/**
	 * This is the category that the caller already showed, and it defaults to 0 when the argument
	 * is absent. buildPermissionList leaves it out, and the title is derived from it.
	 */
	private int permissionType = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Paired with removeNotifier(55, this, 0) in onDestroy.
		ApplicationManager.getInstance().addNotifier(55, this, 0);
		controller = new PrivacyAdvisorController();
		Bundle args = getFragmentArguments();
		packageName = args.getString("Package_Name");
		permissionType = args.getInt("Permission_Type",0);
		LogHelper.log("PRIVACY ADVISOR",
				1,"PAAppDetails: onCreate(): " + packageName + " & Permission:" + permissionType);
		
		// get app info
		appInfo = PrivacyAdvisor.getReport(getAppContext(), packageName);

		permissionAdapter = new AppListAdapter(this);
		loadTask = new ItemPublishTask(this, this);
		LogHelper.log("PRIVACY ADVISOR",
				3,"PAAppDetails: Starting PAAppDetails task");
		
		// load permissions
		if(Build.VERSION.SDK_INT >= 11)
		{
			// executeOnExecutor exists only from API 11 onward. The thread pool lets this task run
			// alongside other AsyncTasks instead of waiting in the default serial queue.
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
		else
		{
			loadTask.execute(new Void[0]);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(LayoutRes.frg_pa_appdetails, container, false);
		RecyclerView mRecyclerView = (RecyclerView) view.findViewById(ResourceIds.lstPermissions);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setAdapter(permissionAdapter);
		((Button)view.findViewById(ResourceIds.btnUninstall)).setOnClickListener(this);
		untrustButton = (Button) view.findViewById(ResourceIds.btnUntrust);
		untrustButton.setOnClickListener(this);
		
		// A null record or an uninstalled package finishes the host activity, but the rest of the
		// view is still built and returned. In that case trusted stays false and the summary falls
		// through to the low-risk label.
		if (appInfo != null && AppUtils.isAppInstalled(getAppContext(), packageName)) 
		{
			trusted = appInfo.isTrusted();
			TextView appNameText = (TextView) view.findViewById(ResourceIds.tvAppName);
			appNameText.setText(appInfo.getAppName());
		}
		else
		{
			LogHelper.log("PRIVACY ADVISOR",
					3,"PAAppDetails: onCreateViw(): App is uninstalled hence finishing");
			getHostActivity().finish();
		}
		
		ImageView appIconView = (ImageView) view.findViewById(ResourceIds.ivAppIcon);
		try
		{
			// A missing package or any failure while loading the icon falls back to the generic
			// app icon.
			appIconView.setImageDrawable(AppUtils.getApplicationIcon2(getHostActivity(), packageName));
		}
		catch(Exception e)
		{
			appIconView.setImageDrawable(ResourceUtils.getDrawable(DrawableRes.ic_appicon));
		}
		
		blankView = view.findViewById(ResourceIds.viewBlank);
		blankView.findViewById(ResourceIds.ivEmptyList).setVisibility(View.GONE);
		TextView emptyText = (TextView)blankView.findViewById(ResourceIds.tvEmptyListMsg);
		emptyText.setText(ResourceUtils.getString(AnalyticsRanges.msg_pa_no_permissions));
		
		subtextView = (TextView) view.findViewById(ResourceIds.tvPermissionSubtext);
		String subtext;
		// The summary uses one format string with a single label: trusted wins over risk. For
		// example, an untrusted record with getRiskCnt() 2 gets the medium-risk label, and any
		// value other than 2 or 3 gets low.
		if (trusted)
		{
			subtext = getFormattedString(AnalyticsRanges.msg_pa_app_details_desc, new Object[] { getStringResource(AnalyticsRanges.lbl_pa_trusted) });
			untrustButton.setText(AnalyticsRanges.btn_untrust);
		}
		else
		{
			untrustButton.setText(AnalyticsRanges.btn_trust);
			// risk score: 3 = high, 2 = medium, otherwise low
			if (appInfo != null && appInfo.getRiskCnt() == 3)
			{
				subtext = getFormattedString(AnalyticsRanges.msg_pa_app_details_desc, new Object[] { getStringResource(AnalyticsRanges.lbl_pa_highrisk) });
			}
			else if (appInfo != null && appInfo.getRiskCnt() == 2)
			{
				subtext = getFormattedString(AnalyticsRanges.msg_pa_app_details_desc, new Object[] { getStringResource(AnalyticsRanges.lbl_pa_mediumrisk) });
			}
			else
			{
				subtext = getFormattedString(AnalyticsRanges.msg_pa_app_details_desc, new Object[] { getStringResource(AnalyticsRanges.lbl_pa_lowrisk) });
			}
		}
		subtextView.setText(subtext);

		// Type 9 on an untrusted app gets the generic heading. Every other case, including trusted
		// apps, takes its title from the permission type.
		if (!trusted && 9 == permissionType)
		{
			((BaseActionBarActivity) getHostActivity()).setTitle(getStringResource(AnalyticsRanges.lbl_privacy_advisor_heading));
		}
		else
		{
			((BaseActionBarActivity) getHostActivity()).setTitle(PaUiHelper.getTitle(permissionType));
		}
		return view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The view references are dropped here so that they do not outlive the view, while the
		// fragment itself may be kept.
		untrustButton = null;
		blankView = null;
		subtextView = null;
	}
	
	@Override
	public String getAnalyticsName()
	{
		return "Privacy Adviser"
				+ ResourceUtils.getString(AnalyticsRanges.analytics_privacy_advisor_app_details_list);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(loadTask != null)
			loadTask.cancel(false);
		
		ApplicationManager.getInstance().removeNotifier(55, this, 0);
	}

	/**
	 * Walks categories 0 to 7 and adds a toggle entry, initially off, for each one the record
	 * enables, except for permissionType. For example, with permissionType 3 and categories 1 and
	 * 3 enabled, only category 1 is listed. A null record yields an empty list.
	 */
	private ArrayList<PermissionEntry> buildPermissionList() {
		LogHelper.log("PRIVACY ADVISOR",
				3,"PAAppDetails: load details");
		ArrayList<PermissionEntry> permissionList = new ArrayList<PermissionEntry>();
		if (appInfo != null) {
			for (int i = 0; i < 8; i++) {
				if (PaUiHelper.isCategoryEnabled(i, appInfo)) {
					if (permissionType != i) {
						permissionList.add(new ToggleItem(
								PaUiHelper.getTitle(i), false, i));
					}
				}
			}
		}
		return permissionList;
	}
	
	/**
	 * Has no UI access, so a background task can call it. It returns the category list plus, when
	 * the raw permissions are not blank, one entry for category 8. If an exception is thrown, it
	 * is logged and the method returns whatever was built, which is null if building the list
	 * itself failed.
	 */
	final ArrayList<PermissionEntry> loadAppDetails()
	{
		LogHelper.log("PRIVACY ADVISOR",
				3,"PAAppDetails: Getting app details");
		ArrayList<PermissionEntry> permissionList = null;
		String permlist = "";
		try
		{
			permissionList = buildPermissionList();
			List<String> perms = PrivacyAdvisor.getPackagePermissions(getAppContext(), packageName);
			if (perms != null)
			{
				for (String permission : perms)
				{   
					// keep only the last segment of the permission name
					String[] parts = permission.split("\\.");
					if (parts.length > 0)
					{
						permission = parts[parts.length - 1];
					}
					permlist += permission + "\n";
				}
			}
			if (!StringUtils.isBlank(permlist) && !permlist.equals("/n")) {
				LogHelper.log("PRIVACY ADVISOR",
						3,"PAAppDetails: got other permissions");
				String permission = PaUiHelper
						.getTitle(8);
				permissionList.add(new ToggleItem(permission, false,
						8));
				// This is set only when category 8 is added, so otherwise it keeps its previous
				// value.
				otherPermissions = permlist;
			}
		}
		catch (Exception e)
		{
			LogHelper.log("PRIVACY ADVISOR",
					5,	"PAAppDetails: Exception while getting app details : " + e);
		}
		return permissionList;
	}

	private void uninstallApp(String packageName)
	{
		LogHelper.log("PRIVACY ADVISOR",
				3,"PAAppDetails: uninstallApp()");
		// Hands the uninstall to the shared helper, then reports the action to analytics.
		PaUiHelper.showAppUninstallation(packageName);
		String analyticTag = ResourceUtils.getString(AnalyticsRanges.analytics_privacy_advisor_app_uninstall);
		GoogleAnalyticsTracker.getInstance().sendEvent(
				"Privacy Adviser", "Functionality", analyticTag, null);
	}

	@Override
	public int handle(int eventId, Object arg) 
	{
		// Returns 3 for events this fragment ignores and 2 once it has acted on a removal of its
		// own app. The package names are compared without regard to case.
		int ret = 3;
		switch(eventId)
		{
			case 110:
				// the shown app was removed
				if(arg instanceof AppPermissionRecord && ((AppPermissionRecord)arg).getPkgName().equalsIgnoreCase(packageName))
				{
					LogHelper.log("PRIVACY ADVISOR",
							3,"PAAppDetails: DB Event->Removing App & updating sub-menu");
					PrivacyAdvisorController.updateSubMenu();
					// The load is stopped before finishing, so that its result is not published to
					// a view that is going away.
					if(null != loadTask)
						loadTask.cancel(false);
					refreshUi();
					ret = 2;
				}
				break;
		}
		return ret;
	}
	
	private void refreshUi()
	{
		// The host may already be detached when the bus calls in, which is why the check is
		// needed. runOnUiThread lets this be called from any thread.
		if(null != getHostActivity())
			getHostActivity().runOnUiThread(new FinishRunnable(this));
	}
	
	@Override
	public void onClick(View v)
	{
		try
		{
			// The trust dialog needs the record's app name, so it opens only when the record
			// exists and the package is still installed. Otherwise a toast is shown.
			if(v.getId() == ResourceIds.btnUntrust)
			{
				if(null != appInfo && AppUtils.isAppInstalled(getAppContext(), packageName))
				{
					showTrustDialog();
				}
				else
				{
					UiUtils.showToast(getStringResource(AnalyticsRanges.msg_pa_app_not_found), Toast.LENGTH_SHORT);
				}
			}
			else if(v.getId() == ResourceIds.btnUninstall)
			{
				uninstallApp(packageName);
			}
		}
		catch(Exception e)
		{
			LogHelper.log("PRIVACY ADVISOR",
					5,	"PAAppDetails: Exception in onClick() : " + e);
		}
	}
	
	/**
	 * Posts to the main looper so that a background caller can trigger the empty-state update.
	 */
	final void notifyMainThread()
	{
	    Handler handler = new Handler(Looper.getMainLooper());
	    handler.post(new EmptyStateRunnable(this));
	}
	
	private void showTrustDialog()
	{
		BaseDialogFragment alert = new BaseDialogFragment();
		if (!trusted)
		{			
			// The dialog asks for the opposite of the current state, and the app name is used as
			// the format argument of the title.
			alert.setTitle((CharSequence) getFormattedString(AnalyticsRanges.lbl_pa_confirm_trust, new Object[] { appInfo.getAppName() }));
			alert.setDescription(getStringResource(AnalyticsRanges.msg_pa_confirm_trust));
		}
		else
		{
			alert.setTitle((CharSequence) getFormattedString(AnalyticsRanges.lbl_pa_confirm_untrust,new Object[] { appInfo.getAppName() }));			
			alert.setDescription(getStringResource(AnalyticsRanges.msg_pa_confirm_untrust));
		}
		// Both buttons route back to this fragment through ButtonListener.
		alert.setPositiveButton(getStringResource(AnalyticsRanges.btn_pa_yes), this);
		alert.setNegativeButton(getStringResource(AnalyticsRanges.btn_pa_cancel), this);
		((BaseActionBarActivity) getHostActivity()).showDialogFragment(alert, null);
	}
	
	@Override
	public boolean onPositiveClick(android.support.v4.app.DialogFragment dialog)
	{
		String trust = "";
		if (!trusted)
		{
			trust = ResourceUtils.getString(AnalyticsRanges.analytics_privacy_advisor_trust);
			UiUtils.showToast(getStringResource(AnalyticsRanges.msg_pa_app_trusted), Toast.LENGTH_SHORT);
			// The button text is set to the action that will be available after the flip two steps
			// below.
			untrustButton.setText(AnalyticsRanges.btn_untrust);
		}
		else
		{
			trust = ResourceUtils.getString(AnalyticsRanges.analytics_privacy_advisor_untrust);
			UiUtils.showToast(getStringResource(AnalyticsRanges.msg_pa_app_untrusted), Toast.LENGTH_SHORT);
			untrustButton.setText(AnalyticsRanges.btn_trust);
		}

		trusted = !(trusted);
		LogHelper.log("PRIVACY ADVISOR",
				1,"PAAppDetails: onPositiveButtonClicked() notify DB update, made trusted=" + trusted);
		
		// RefreshRunnable runs on its own thread, while the record is updated and the event is
		// sent on this thread.
		Thread updateTask = new Thread(new RefreshRunnable(this));		
		updateTask.start();
		appInfo.setTrusted(trusted);
		// The updated record is broadcast with event 110 to the listeners registered on channel
		// 55.
		ApplicationManager.getInstance().notifyEvent(55, appInfo, 110);
		
		GoogleAnalyticsTracker.getInstance().sendEvent("Privacy Adviser", "Functionality", trust, null);
		refreshUi();
		return true;
	}
	
	@Override
	public boolean onNegativeClick(android.support.v4.app.DialogFragment dialog)
	{
		// Cancel leaves the trust state untouched, and returning true matches the positive click.
		return true;
	}
}
