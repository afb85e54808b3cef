/*
 * Shows one of three antivirus threat lists, picked by the intent extra read into the static
 * threatListType: 0 resolved, 1 unresolved, 2 quarantined. onCreate2 sets the type and starts
 * ThreatListLoader, onCreateView shapes the buttons and the days spinner for that type, and
 * buildThreatEntries turns the matching collector's output into selectable rows. Row and button
 * clicks either act at once or launch system screens with request codes 1, 3, 4 and 100, and
 * onActivityResult finishes the step using the static pendingPackageName and pendingPosition saved
 * before launch. Row removals go through adapter.items followed by a RecyclerView notify call,
 * then checkIfListEmpty and, after whitelisting or resolving an app, clearThreatNotifications.
 */
package com.bratavio.platform.scan.ui.antivirus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.ScanUtil;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.scan.ArrayIds;
import com.bratavio.platform.scan.PermissionConstants;
import com.bratavio.platform.scan.ScanLayouts;
import com.bratavio.platform.scan.ScanStrings;
import com.bratavio.platform.scan.ViewIds;
import com.bratavio.platform.scan.antivirus.ScanUiHelper;
import com.bratavio.platform.scan.antivirus.settings.ScanSettings;
import com.bratavio.platform.scan.malware.config2.ThreatSummary;
import com.bratavio.platform.scan.ui.engineupdate.AvProgressFragment;
import com.bratavio.platform.scan.ui.ThreatRowHolder;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.antivirus.ApplicationThreat;
import com.bratavio.sdk.antivirus.InstalledApp;
import com.bratavio.sdk.antivirus.QuarantineEntry;
import com.bratavio.sdk.antivirus.ThreatDetails;
import com.bratavio.sdk.antivirus.ThreatEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class AvThreatDetailsFragment extends BaseFragment implements View.OnClickListener
{
	private RecyclerView threatList;
	public Button clearButton;
	public Button restoreButton;
	private TextView infoText;
	private View blankView;
	private ActionMenuItem threatCountItem;
	ThreatListAdapter adapter;
	private static int pageIndex;
	private ThreatListLoader loader;
	/**
	 * Adapter row of the app being uninstalled or disabled; static so it is still set when
	 * onActivityResult runs, and it only points at the right row if adapter.items has not shifted
	 * in between.
	 */
	private static int pendingPosition;
	/**
	 * Package waiting on the result of a system screen (request codes 1, 3 and 4); static like
	 * pendingPosition.
	 */
	private static String pendingPackageName;
	/**
	 * Shared list type read by every method here, including the static collectors; -1 until
	 * onCreate2 reads the intent, and collectResolvedThreats also forces it to 0.
	 */
	static int threatListType = -1;
	AvProgressFragment scanner;
	int extraFlag = 0;
	/**
	 * Set to 1 before the quarantine Delete button runs RestoreQuarantineTask and to 0 before a
	 * restore does; the two launches differ only in this value.
	 */
	int deleteMode = 0;
	/**
	 * Raw quarantine records rebuilt by collectQuarantinedThreats in the same order as its
	 * ThreatDetails, so index i in one matches index i in the other; left as is when the
	 * quarantine list is empty.
	 */
	static ArrayList<QuarantineEntry> quarantineEntries;

	@Override
	public String getAnalyticsName()
	{
		// The analytics screen name is the fixed prefix plus a per-type suffix; an unknown type,
		// such as -1, yields null.
		switch (threatListType)
		{
		case 0:
			return "Anti Virus" + ResourceUtils.getString(ScanStrings.analytics_av_threat_list_resolved);

		case 1:
			return "Anti Virus" + ResourceUtils.getString(ScanStrings.analytics_av_threat_list_unresolved);

		case 2:
			return "Anti Virus" + ResourceUtils.getString(ScanStrings.analytics_av_threat_list_quarantined);

		default:
			return null;
		}
	}

	@Override
	public void onCreate2(Bundle savedInstanceState)
	{
		// Read before super.onCreate2 and before the loader starts, so the type is set before
		// anything else in the fragment reads it; a missing extra means the unresolved list (1).
		threatListType = getActivity().getIntent().getIntExtra("TYPE_OF_THREATS_BEING_DISPLAYED", 1);

		super.onCreate2(savedInstanceState);
		adapter = new ThreatListAdapter(this);
		if (!isPageValid(pageIndex))
		{
			if (isPageValid(pageIndex + 1))
			{
				pageIndex++;
			}
			else if (isPageValid(pageIndex - 1))
			{
				pageIndex--;
			}
		}

		// The load runs as an AsyncTask, so onCreateView can run before it has finished.
		startLoader();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		updateTitle();

		View inflatedView = inflater.inflate(ScanLayouts.frg_av_all_threat_details, container, false);
		blankView = inflatedView.findViewById(ViewIds.viewBlank);
		blankView.setVisibility(View.GONE);
		infoText = (TextView) inflatedView.findViewById(ViewIds.tvInfoDetails);
		threatList = (RecyclerView) inflatedView.findViewById(ViewIds.rvAVThreatList);
		threatList.setLayoutManager(new LinearLayoutManager(getActivity()));
		threatList.setHasFixedSize(true);
		threatList.addItemDecoration(new DividerItemDecoration(getActivity(), false));
		threatList.setAdapter(adapter);
		clearButton = (Button) inflatedView.findViewById(ViewIds.btnClear);
		clearButton.setOnClickListener(this);
		restoreButton = (Button) inflatedView.findViewById(ViewIds.btnRestore);
		restoreButton.setOnClickListener(this);

		// Unresolved list: there are no bulk actions, so both buttons are hidden; the info text is
		// hidden when ThreatSummary counts no threats, and the count badge is refreshed.
		if (AvThreatDetailsFragment.threatListType == 1)
		{
			clearButton.setVisibility(View.GONE);
			restoreButton.setVisibility(View.GONE);
			if (ThreatSummary.countThreats() <= 0)
				infoText.setVisibility(View.GONE);

			updateUnresolvedThreatCount();
		}
		else if (AvThreatDetailsFragment.threatListType == 2)
		{
			// Quarantine list: Clear is relabelled as Delete, Restore is shown, and the
			// retention-days spinner is wired to QuarantineDaysListener.
			clearButton.setVisibility(View.VISIBLE);
			clearButton.setText(ResourceUtils.getString(ScanStrings.btn_av_delete));
			restoreButton.setVisibility(View.VISIBLE);
			View daysView = inflatedView.findViewById(ViewIds.vgDays);
			infoText.setVisibility(View.VISIBLE);
			infoText.setText(ScanStrings.lbl_av_delete_quarantined_files_desc);
			daysView.setVisibility(View.VISIBLE);
			Spinner spinner = (Spinner) inflatedView.findViewById(ViewIds.spDays);
			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), ScanLayouts.spinner_item, ResourceUtils.getStringArray(ArrayIds.lbl_av_delete_quarantined_files_days));
			spinnerAdapter.setDropDownViewResource(ScanLayouts.dropdown_item_single_text);
			spinner.setAdapter(spinnerAdapter);
			spinner.setOnItemSelectedListener(new QuarantineDaysListener(this));
			// The spinner labels and this int array are read as parallel arrays: the selected row
			// is the index whose value equals the stored retention days. Example: values {7, 30,
			// 90} and a setting of 30 select index 1; a setting found nowhere, such as 45, falls
			// back to index 0.
			int[] intervalsArr = ResourceUtils.getIntArray(ArrayIds.delete_quarantined_files_days);
			int daysInSetting = ScanSettings.getQuarantineDaysToDelete();
			int itemToBeSelected = 0;
			for (int i = 0; i < intervalsArr.length; i++)
			{
				if (daysInSetting == intervalsArr[i])
				{
					itemToBeSelected = i;
					break;
				}
			}
			spinner.setSelection(itemToBeSelected);
			// Both actions start disabled; updateActionButtons enables them once a row is checked.
			clearButton.setEnabled(false);
			restoreButton.setEnabled(false);
		}
		else if (AvThreatDetailsFragment.threatListType == 0)
		{
			// Resolved list: only Clear is offered, and it acts on all rows rather than on a
			// selection.
			clearButton.setVisibility(View.VISIBLE);
			restoreButton.setVisibility(View.GONE);
			infoText.setVisibility(View.GONE);
		}

		return inflatedView;
	}

	@Override
	public void onClick(View v)
	{
		// The two buttons are matched by id; every other click comes from a row view whose tag is
		// its ThreatRowHolder.
		if (v.getId() == ViewIds.btnClear)
		{
			// Resolved list: Clear empties the history both in the SDK and on screen, then shows
			// the blank view.
			if (AvThreatDetailsFragment.threatListType == 0)
			{
				clearResolvedThreats();
				checkIfListEmpty();
				GoogleAnalyticsTracker.getInstance().sendEvent("Anti Virus", "Functionality", ResourceUtils.getString(ScanStrings.analytics_av_resolved_threat_cleared), null);
			}
			else if (AvThreatDetailsFragment.threatListType == 2)
			{
				// Quarantine list: this button runs the same RestoreQuarantineTask as restore,
				// with deleteMode set to 1 first, and without the virus-protection confirmation
				// that restoreQuarantined may show.
				deleteMode = 1;
				try
				{
					final Void[] voids = new Void[0];
					final RestoreQuarantineTask restoreTask = new RestoreQuarantineTask(this);
					restoreTask.execute(voids);
					GoogleAnalyticsTracker.getInstance().sendEvent("Anti Virus", "Functionality", ResourceUtils.getString(ScanStrings.analytics_av_quarantined_threat_deleted), null);
				}
				catch (final Exception e)
				{
					LogHelper.logException("SCANNER", 5, "FrgAVThreatDetails: fail to restoreSelectedQuarantinedFiles", e);
				}
				// The buttons are re-evaluated at once from the current selection while the task
				// runs in the background.
				updateActionButtons();
			}
		}
		else if (v.getId() == ViewIds.btnRestore)
		{
			if (AvThreatDetailsFragment.threatListType == 2)
			{
				// On Lollipop and later, restoring first needs storage permissions; if any is
				// denied, the permission wizard opens with request code 100, and the restore
				// resumes in onActivityResult only when every permission is granted.
				if (DeviceInfo.isLollipopOrLater())
				{
					ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions(this.getContext(), PermissionConstants.storagePermissions);
					if (deniedPermissions != null && !deniedPermissions.isEmpty())
					{
						Intent intent = PermissionUtil.createPermissionWizardIntent(this.getContext());

						Bundle permissionArgs = new Bundle();
						permissionArgs.putStringArrayList(PermissionUtil.requestedPermissionsKey, deniedPermissions);
						intent.putExtra("EXTRA_FRAGMENT_ARGS", permissionArgs);

						startActivityForResult(intent, 100);
						return;
					}
				}

				restoreQuarantined();
				updateActionButtons();
			}
		}
		else
		{
			final ThreatRowHolder holder = (ThreatRowHolder) v.getTag();
			// getAdapterPosition is negative (RecyclerView.NO_POSITION) for a row that is being
			// removed or not yet laid out, so such clicks are ignored.
			final int position = holder.getAdapterPosition();
			if (position >= 0)
			{
				if (v.getId() == ViewIds.btnAvUninstall)
				{
					final com.bratavio.platform.scan.ui.model.ThreatEntry entry = (com.bratavio.platform.scan.ui.model.ThreatEntry) adapter.items.get(position);
					final ApplicationThreat appThreat = (ApplicationThreat) entry.getData();
					// Saved before launching the system screen so the row can be removed when the
					// result comes back.
					pendingPosition = position;

					// System apps go to the app info screen to be disabled, with request code 4;
					// other apps go to uninstall through uninstallPackage.
					if (appThreat.isSystemApp)
					{
						disableThreatApp(appThreat.packageName);
					}
					else
					{
						uninstallPackage(appThreat.packageName);
					}

					GoogleAnalyticsTracker.getInstance().sendEvent("Anti Virus", "Functionality", ResourceUtils.getString(ScanStrings.analytics_av_unresolved_threat_uninstalled), null);
				}
				else if (v.getId() == ViewIds.cbSelected)
				{
					com.bratavio.platform.scan.ui.model.ThreatEntry entry = (com.bratavio.platform.scan.ui.model.ThreatEntry) adapter.items.get(position);
					// Only the quarantine list's buttons depend on the selection, so only that
					// list refreshes them.
					entry.setSelected(!entry.isSelected());
					if (AvThreatDetailsFragment.threatListType == 2)
					{
						updateActionButtons();
					}
				}
				else if (v.getId() == ViewIds.btnAVIgnore)
				{
					final com.bratavio.platform.scan.ui.model.ThreatEntry entry = (com.bratavio.platform.scan.ui.model.ThreatEntry) adapter.items.get(position);
					final ApplicationThreat appThreat = (ApplicationThreat) entry.getData();
					// ignoreThreat whitelists the package in the SDK; the row is removed only when
					// that call returns true.
					if (AntivirusSdk.ignoreThreat(appThreat.packageName, true))
					{
						GoogleAnalyticsTracker.getInstance().sendEvent("Anti Virus", "Functionality", ResourceUtils.getString(ScanStrings.analytics_av_unresolved_threat_white_listed), null);
						// A whitelisted row is deselected and removed. The empty
						// check below still runs whether or not ignoreThreat succeeded.
						entry.setSelected(false);
						adapter.items.remove(position);
						adapter.notifyItemRemoved(position);
						clearThreatNotifications();
					}
					checkIfListEmpty();
				}
				else if (v.getId() == ViewIds.cbDoNotShow)
				{
					com.bratavio.platform.scan.ui.model.ThreatEntry entry = (com.bratavio.platform.scan.ui.model.ThreatEntry) adapter.items.get(position);
					ApplicationThreat threat = (ApplicationThreat) entry.getData();
					// Toggles the same selected flag as cbSelected, but redraws the row instead of
					// touching the buttons.
					entry.setSelected(entry.isSelected() ? false : true);
					adapter.notifyItemChanged(position);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		LogHelper.log("SCANNER", 1, "FrgAVThreatDetails: onActivityResult");
		// Code 3: back from the device admin settings. With RESULT_OK and the app no longer an
		// admin, the uninstall screen opens with code 1, continuing the flow started in
		// uninstallPackage; otherwise nothing happens.
		if (requestCode == 3)
		{
			try
			{
				if (resultCode == Activity.RESULT_OK)
				{
					if (!AppUtils.isDeviceAdmin(ApplicationManager.getAppContext(), pendingPackageName))
					{
						int flag = Intent.FLAG_ACTIVITY_NO_HISTORY;
						Intent appDetailsScreen = UiUtils.getUninstallPackageIntent(pendingPackageName, false, flag);
						if (appDetailsScreen != null)
						{
							startActivityForResult(appDetailsScreen, 1);
						}
					}
				}
			}
			catch (Exception e)
			{
				// nothing to do if the uninstall screen cannot be opened
			}
		}
		else if (requestCode == 1)
		{
			LogHelper.log("SCANNER", 1, "FrgAVThreatDetails: onActivityResult notify uninstall packageName=" + pendingPackageName + " result code=" + resultCode);
			// Code 1: the uninstall screen's result code is not relied on; the package is checked
			// directly, and only a package that is gone is marked resolved and has its saved row
			// removed.
			if (!AppUtils.isAppInstalled(ApplicationManager.getAppContext(), pendingPackageName))
			{
				try
				{
					AntivirusSdk.markThreatResolved(pendingPackageName);
					adapter.items.remove(pendingPosition);
					adapter.notifyItemRemoved(pendingPosition);
					clearThreatNotifications();
					checkIfListEmpty();
				}
				catch (Exception e)
				{
					LogHelper.logException("SCANNER", 5, "FrgAVThreatDetails: onActivityResult", e);
				}
			}
		}
		else if (100 == requestCode)
		{
			// Code 100: back from the permission wizard. A null intent or a missing status array
			// does nothing; any denied entry clears the stored permission state and stops; if all
			// are granted, restoreQuarantined resumes.
			if (data != null)
			{
				boolean[] permissionStates = data.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);
				boolean allAllowed = true;
				if (permissionStates != null)
				{
					for (boolean permissionState : permissionStates)
					{
						if (!permissionState)
						{
							allAllowed = false;
							break;
						}
					}
					if (!allAllowed)
					{
						PermissionUtil.clearPermissionState();
						return;
					}

					restoreQuarantined();
					GoogleAnalyticsTracker.getInstance().sendEvent("Anti Virus", "Functionality", ResourceUtils.getString(ScanStrings.analytics_av_quarantined_threat_resolved), null);
				}
			}
		}
		else if (requestCode == 4)
		{
			LogHelper.log("PERMISSION", 1, "FrgAVThreatDetails: onActivityResult()");

			// Code 4: back from the app info screen. The threat counts as resolved only if the app
			// is now disabled; an app that is still enabled keeps its row.
			if (!ScanUiHelper.isApplicationEnabled(this.getContext(), pendingPackageName))
			{
				LogHelper.log("PERMISSION", 1, "FrgAVThreatDetails: onActivityResult() : Application is disabled");
				try
				{
					AntivirusSdk.markThreatResolved(pendingPackageName);
					adapter.items.remove(pendingPosition);
					adapter.notifyItemRemoved(pendingPosition);
					clearThreatNotifications();
					checkIfListEmpty();
				}
				catch (Exception e)
				{
					LogHelper.logException("SCANNER", 5, "FrgAVThreatDetails: onActivityResult", e);
				}
			}
			else
			{
				LogHelper.log("PERMISSION", 1, "FrgAVThreatDetails: onActivityResult() : Application still enabled");
			}
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Only a loader that is still RUNNING is cancelled, with interruption; a pending or
		// finished one is left alone.
		if (loader != null && loader.getStatus() == AsyncTask.Status.RUNNING)
		{
			LogHelper.log("SCANNER", 1, "FrgAVThreatDetails: Cancelling the task");
			loader.cancel(true);
		}
	}

	public void updateTitle()
	{
		// Types outside 0 to 2 leave the activity title unchanged; the cast assumes the host is a
		// BaseActionBarActivity.
		switch (threatListType)
		{
		case 2:
			((BaseActionBarActivity) getActivity()).setTitle(ResourceUtils.getString(ScanStrings.lbl_av_threat_list_quarantined));
			break;
		case 1:
			((BaseActionBarActivity) getActivity()).setTitle(ResourceUtils.getString(ScanStrings.lbl_av_threat_list_unresolved));
			break;
		case 0:
			((BaseActionBarActivity) getActivity()).setTitle(ResourceUtils.getString(ScanStrings.lbl_av_threat_list_resolved));
			break;
		}
	}

	final void updateActionButtons()
	{
		// Both buttons move together: enabled if any row is checked, disabled when none is or the
		// list is empty.
		if (hasSelectedItems())
		{
			clearButton.setEnabled(true);
			restoreButton.setEnabled(true);
		}
		else
		{
			clearButton.setEnabled(false);
			restoreButton.setEnabled(false);
		}
	}

	private boolean isPageValid(int idx)
	{
		return false;
	}

	final void startLoader()
	{
		// Any earlier loader is cancelled so that only the newest one reaches onPostExecute.
		if (loader != null)
		{
			loader.cancel(true);
		}
		loader = new ThreatListLoader(this);
		// From API 11 the plain execute runs tasks one at a time on a shared serial executor, so
		// the thread pool is used to let this load run beside other tasks.
		if (Build.VERSION.SDK_INT >= 11)
		{
			loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
		else
		{
			loader.execute(new Void[0]);
		}
	}

	void checkIfListEmpty()
	{
		LogHelper.log("SCANNER", 1, "FrgAVThreatDetails: checkIfListEmpty() ");
		int itemCount = adapter.items.size();
		// When the list is empty, the blank view replaces it, both buttons and the info text are
		// turned off, and an application event carrying a fresh scan card is posted.
		if (itemCount > 0)
		{
			blankView.setVisibility(View.GONE);
		}
		else
		{
			blankView.setVisibility(View.VISIBLE);
			this.clearButton.setEnabled(false);
			restoreButton.setEnabled(false);

			infoText.setVisibility(View.GONE);

			ApplicationManager.getInstance().notifyEvent(39, ScanUtil.createScanCard(), 98);
		}
	}

	private void clearThreatNotifications()
	{
		// Each of the two notification ids is removed and then posted again through
		// showNotification3 with an empty string; after that the count badge is recomputed.
		ScanUiHelper.removeNotification2(29001);
		ScanUiHelper.showNotification3("", 29001);

		ScanUiHelper.removeNotification2(29002);
		ScanUiHelper.showNotification3("", 29002);

		// refresh the unresolved threat count badge as well
		updateUnresolvedThreatCount();
	}

	public static ArrayList<com.bratavio.platform.scan.ui.model.ThreatEntry> buildThreatEntries()
	{
		ArrayList<com.bratavio.platform.scan.ui.model.ThreatEntry> threatEntryList = new ArrayList<com.bratavio.platform.scan.ui.model.ThreatEntry>();
		Vector collectedThreats = null;
		if (threatListType == 1)
		{
			collectedThreats = collectUnresolvedThreats();
		}
		else if (threatListType == 0)
		{
			collectedThreats = collectResolvedThreats();
		}
		else if (threatListType == 2)
		{
			collectedThreats = collectQuarantinedThreats();
		}

		if (collectedThreats != null)
		{
			for (int i = 0; i < collectedThreats.size(); i++)
			{
				final Object event = collectedThreats.get(i);
				if (ScanUiHelper.isExcludedThreat(event))
				{
					com.bratavio.platform.scan.ui.model.ThreatEntry threatEntry = new com.bratavio.platform.scan.ui.model.ThreatEntry();
					threatEntry.setSelected(false);
					threatEntry.setIndex(i);
					threatEntry.setData(event);
					threatEntryList.add(threatEntry);
				}
			}
		}

		return threatEntryList;
	}

	private static Vector collectUnresolvedThreats()
	{
		List unresolvedThreatList = ScanUiHelper.getThreatList(1);
		List appPermThreatList = ScanUiHelper.getThreatList(3);
		Vector threatList = null;
		if (unresolvedThreatList == null)
		{
			threatList = new Vector();
		}
		else
		{
			unresolvedThreatList.addAll(appPermThreatList);
			threatList = new Vector();

			for (int unresolvedIndex = 0; unresolvedIndex < unresolvedThreatList.size(); unresolvedIndex++)
			{
				if (unresolvedThreatList.get(unresolvedIndex) instanceof ThreatEntry)
				{
					ThreatEntry unresolvedEntry = (ThreatEntry) unresolvedThreatList.get(unresolvedIndex);
					final Object unresolvedEvent = unresolvedEntry.toEvent();
					if (unresolvedEvent instanceof InstalledApp)
					{
						InstalledApp unresolvedApp = (InstalledApp) unresolvedEvent;
						if (AppUtils.isAppInstalled(ApplicationManager.getAppContext(), unresolvedApp.packageName))
						{
							threatList.add(unresolvedEvent);
						}
					}
				}
			}
		}
		return threatList;
	}

	public static Vector collectResolvedThreats()
	{
		threatListType = 0;
		Vector collectedThreats = new Vector(0);
		List resolvedThreatList = ScanUiHelper.getThreatList(0);
		if (resolvedThreatList != null)
		{
			for (int resolvedIndex = 0; resolvedIndex < resolvedThreatList.size(); resolvedIndex++)
			{
				if (resolvedThreatList.get(resolvedIndex) instanceof ThreatEntry)
				{
					ThreatEntry threatEntry = (ThreatEntry) resolvedThreatList.get(resolvedIndex);
					Object threatEvent = threatEntry.toEvent();
					collectedThreats.add(threatEvent);
				}
			}
		}
		return collectedThreats;
	}

	private static Vector collectQuarantinedThreats()
	{
		List quarantinedThreatList = ScanUiHelper.getThreatList(2);
		Vector collectedThreats = null;
		if (quarantinedThreatList != null && quarantinedThreatList.size() > 0)
		{
			collectedThreats = new Vector();
			quarantineEntries = new ArrayList<QuarantineEntry>(quarantinedThreatList.size());
			Iterator quarantinedIterator = quarantinedThreatList.iterator();
			while (quarantinedIterator.hasNext())
			{
				Object tempObject = quarantinedIterator.next();
				if (tempObject instanceof QuarantineEntry)
				{
					QuarantineEntry quarantineEntry = (QuarantineEntry) tempObject;
					quarantineEntries.add(quarantineEntry);
					String path = quarantineEntry.getOldFilePath();
					// The stored path is split at the last '/' and rejoined with File.separator,
					// so for '/sdcard/Download/a.apk' the folder is '/sdcard/Download' and the
					// name is 'a.apk', and on Android the location reads back as the same path.
					int index = path.lastIndexOf('/');
					String fullPath = path.substring(0, index);
					String fileName = path.substring(index + 1);
					String threatName = quarantineEntry.getMalwareName();
					quarantineEntry.getReason();

					ThreatDetails threatDetails = new ThreatDetails();
					threatDetails.setLocation(fullPath + File.separator + fileName);

					threatDetails.setTimestamp(quarantineEntry.getBackupTime());
					threatDetails.setThreatName(threatName);
					collectedThreats.add(threatDetails);
				}
			}
		}
		return collectedThreats;
	}

	public void uninstallPackage(String packageName)
	{
		if (packageName != null)
		{
			try
			{
				if (AppUtils.isDeviceAdmin(ApplicationManager.getAppContext(), packageName))
				{
					// remembered so the uninstall can continue once device admin is revoked
					pendingPackageName = packageName;
					Intent deleteIntent = UiUtils.getDeviceAdminSettingsIntent(false, null);
					if (deleteIntent != null)
					{
						startActivityForResult(deleteIntent, 3);
					}
				}
				else
				{
					pendingPackageName = packageName;
					int flag = Intent.FLAG_ACTIVITY_NO_HISTORY;
					Intent deleteIntent = UiUtils.getUninstallPackageIntent(packageName, false, flag);
					if (deleteIntent != null)
					{
						startActivityForResult(deleteIntent, 1);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	protected void clearResolvedThreats()
	{
		LogHelper.log("SCANNER", 3, "FrgAVThreatDetails: clearResolvedThreats()");

		LogHelper.log("SCANNER", 3, "FrgAVThreatDetails: clearResolvedThreats() : number of threats cleared: " + AntivirusSdk.clearResolvedThreats());

		adapter.items.clear();

		adapter.notifyDataSetChanged();

		clearButton.setEnabled(false);
	}

	public boolean hasSelectedItems()
	{
		boolean hasSelection = false;
		for (int index = 0; index < adapter.items.size(); index++)
		{
			if (((com.bratavio.platform.scan.ui.model.ThreatEntry) adapter.items.get(index)).isSelected())
			{
				hasSelection = true;
				break;
			}
		}
		return hasSelection;
	}

	private void restoreQuarantined()
	{
		// With virus protection on, the restore waits for the user to confirm in a dialog; with it
		// off, the task starts at once with deleteMode set to 0.
		boolean showAlert = ScanSettings.isVirusProtection();
		if (showAlert)
		{
			showQuarantineDialog();
		}
		else
		{
			deleteMode = 0;
			final Void[] voids = new Void[0];
			final RestoreQuarantineTask restoreTask = new RestoreQuarantineTask(this);
			restoreTask.execute(voids);
			GoogleAnalyticsTracker.getInstance().sendEvent("Anti Virus", "Functionality", ResourceUtils.getString(ScanStrings.analytics_av_quarantined_threat_resolved), null);
		}
	}

	public void showQuarantineDialog()
	{
		BaseDialogFragment dialogFrg = new BaseDialogFragment();
		dialogFrg.setTitle(ScanStrings.lbl_av_quarantined_files);
		dialogFrg.setDescription(ScanStrings.lbl_av_quarantined_files_description);
		// The positive button hands control to a ConfirmationCallback bound to this fragment.
		dialogFrg.setPositiveButton(ScanStrings.btn_av_ok, new ConfirmationCallback(this));
		showDialog(dialogFrg, null);
	}

	private void updateUnresolvedThreatCount()
	{
		if (getActivity() != null && getActivity() instanceof BaseActionBarActivity)
		{
			if (1 == threatListType)
			{
				int unresolvedThreatCount = ScanUiHelper.getThreatCount(0);
				int appPermThreatCount = ScanUiHelper.getItemCount();
				int totalThreatsCount = appPermThreatCount + unresolvedThreatCount;
				LogHelper.log("APP ACCESS", 1, "FrgAVThreatDetails : updateUnresolvedThreatCount(): unresolvedThreatCount : " + unresolvedThreatCount);
				if (totalThreatsCount > 0)
				{
					if (threatCountItem != null)
					{
						threatCountItem.setTitle(String.valueOf(totalThreatsCount));
						((BaseActionBarActivity) getActivity()).refreshMenuItem(0);
					}
					else
					{
						threatCountItem = new ActionMenuItem(0, String.valueOf(totalThreatsCount), 0, false, null);
						((BaseActionBarActivity) getActivity()).addMenuItem(threatCountItem);
					}
				}
				else
				{
					((BaseActionBarActivity) getActivity()).removeMenuItem(0);
					threatCountItem = null;
				}
			}
		}
	}

	private void disableThreatApp(String packageName)
	{
		// The toast tells the user to tap disable; pendingPackageName can be set after the launch
		// because the result for code 4 only arrives once this method has returned.
		launchAppInfoScreen(packageName);
		ScanUiHelper.showDelayedToast(ResourceUtils.getString(ScanStrings.lbl_av_tap_disable));
		pendingPackageName = packageName;
	}

	public void launchAppInfoScreen(String packageName)
	{
		try
		{
			final Context context = this.getContext();
			final Intent appInfoIntent = UiUtils.getAppDetailsIntent(context, packageName, false, null);

			if (appInfoIntent != null)
				startActivityForResult(appInfoIntent, 4);
		}
		catch (Exception ex)
		{
			LogHelper.logException("PERMISSION", 5, "FrgAVThreatDetails: launchAppInfoScreen()", ex);
		}
	}
}
