package com.bratavio.platform.permissionmanager.ui.cards;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.utils.text.StringUtils;
import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.AccessibilityUtil;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.permissionmanager.ArrayResourceIds;
import com.bratavio.platform.permissionmanager.DrawableIds;
import com.bratavio.platform.permissionmanager.LayoutIds;
import com.bratavio.platform.permissionmanager.StringIds;
import com.bratavio.platform.permissionmanager.ViewResourceIds;
import com.bratavio.platform.permissionmanager.sync.PermissionController;
import com.bratavio.platform.permissionmanager.ui.activities.ScrPermissionSdCardWalkThrough;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.permission.PermissionSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Permission wizard fragment that walks the user through granting the requested permissions.
 */
public class PermissionWizardFragment extends BaseFragment implements View.OnClickListener
{
	/** variable for holding the different permission icon IDs */
	private static final int[] permissionIconIds = { ViewResourceIds.ivPermission1, ViewResourceIds.ivPermission2,
			ViewResourceIds.ivPermission3, ViewResourceIds.ivPermission4, ViewResourceIds.ivPermission5,
			ViewResourceIds.ivPermission6, ViewResourceIds.ivPermission7, ViewResourceIds.ivPermission8 };
	/** View reference for providing help info toast message */
	Toast					toast;
	/** Root view */
	private View			rootView;
	/** TextView for showing decsription of permission */
	private TextView		descriptionView;
	/** ImageView to show the permission icon */
	private ImageView		singleIconView;
	/** Permissions requested by the host activity */
	private ArrayList<String> requestedPermissions;
	/** Contains non-M permission requested */
	private ArrayList<String> nonMPermissions			= new ArrayList<String>();
	/** List of M permissions which has to be take from users */
	private ArrayList<String> mPermissions				= new ArrayList<String>();
	/** Track current permission which actually pending for request to user */
	private int				currentPermissionIndex	= -1;
	/** Time on which permission flow started */
	private static       long requestStartTime      = 0;
	/** Time on which permission result called back */
	private static long             lastPermissionResultTime = 0;
	private String                  sdCardPath;
	
	@Override
	public String getAnalyticsName()
	{
		return null;
	}
	
	@Override
	public void onCreate2(Bundle savedInstanceState)
	{
		super.onCreate2(savedInstanceState);
		
		((BaseActionBarActivity) getHostActivity()).setTitle(ResourceUtils.getString(StringIds.app_name));
		
		// requestedPermissions is only read from the fragment arguments.
		Bundle bundle = getFragmentArguments();
		if (bundle != null)
		{
			// Get the list of requested permission from host activity
			requestedPermissions = bundle.getStringArrayList(PermissionUtil.requestedPermissionsKey);
			
			// An empty list closes the host before any request is made.
			if (requestedPermissions == null || requestedPermissions.isEmpty())
			{
				LogHelper.log("PERMISSION", 3, "FrgPermissionWizard: Null/empty permission passed");
				if (getHostActivity() != null)
				{
					getHostActivity().finish();
					return;
				}
			}
		}
		
		LogHelper.log("PERMISSION", 3, "FrgPermissionWizard: alRequestedPermissions: "
				+ requestedPermissions);
		
		// Adding all requested permissions in both lists, then removing
		// the M permission groups from the non M list
		nonMPermissions.addAll(requestedPermissions);
		mPermissions.addAll(requestedPermissions);
		// nonMPermissions keeps only what is absent from permission_groups_array and mPermissions
		// keeps only what is present in it. For example, if requested is [CAMERA, DATA_SAVER] and
		// only CAMERA is in the array, nonMPermissions is [DATA_SAVER] and mPermissions is
		// [CAMERA].
		List<String> permissionList = Arrays.asList(ResourceUtils.getStringArray(ArrayResourceIds.permission_groups_array));
		nonMPermissions.removeAll(permissionList);
		
		// Remove non M list from Supported permission list
		mPermissions.removeAll(nonMPermissions);
		
		LogHelper.log("PERMISSION", 3, "FrgPermissionWizard: NON M PERMISSION: " + nonMPermissions);
		
		LogHelper.log("PERMISSION", 3, "FrgPermissionWizard: M PERMISSION: " + mPermissions);
		
		// Only non M permissions requested: go through them one by one
		if (mPermissions.isEmpty() && !nonMPermissions.isEmpty())
		{
			currentPermissionIndex = 0;
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView =  inflater.inflate(LayoutIds.frg_permission_wizard, container, false);
		
		Button cancelButton = (Button) rootView.findViewById(ViewResourceIds.btnCancel);
		Button continueButton = (Button) rootView.findViewById(ViewResourceIds.btnContinue);
		
		descriptionView = (TextView) rootView.findViewById(ViewResourceIds.tvPermissionDesc);
		singleIconView = (ImageView) rootView.findViewById(ViewResourceIds.ivSinglePermission);
		
		// Create an empty toast, cancelled when returning from a permission screen
		toast = new Toast(getHostActivity());
		
		cancelButton.setOnClickListener(this);
		continueButton.setOnClickListener(this);
		
		updatePermissionUi();
		
		return rootView;
	}
	
	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		
		if (ViewResourceIds.btnCancel == id)
		{
			finishWithResult(true);
		}
		else if (ViewResourceIds.btnContinue == id)
		{
			if (-1 == currentPermissionIndex)
			{
				// Request all M permissions
				String[] allMPermissions = new String[mPermissions.size()];
				mPermissions.toArray(allMPermissions);
				
				// Keeping start time in object property
				requestStartTime = System.currentTimeMillis();
				
				// All M permissions go in one request under code 102, the same code used for the
				// app info screen.
				PermissionSdk.requestPermissions(this, 102, allMPermissions);
			}
			else
			{
				// Request for each non M permissions using it's request ID
				String permission = nonMPermissions.get(currentPermissionIndex);
				
				if (permission.equalsIgnoreCase("L_WRITE_SD_CARD"))
				{
					sdCardPath = StorageFile.getCommonPath(PermissionController.getStoragePaths(ApplicationManager.getAppContext()));
					LogHelper.log("PERMISSION", 1, "FrgPermissionWizard: launchWriteSettingPermission(): common path: " + sdCardPath);
					
					// With no common storage path, nothing is requested and the index does not
					// move, so Continue stays on this step.
					if (null != sdCardPath)
					{
						// The request is made before the walkthrough screen is launched. Its
						// result arrives under code 100 in onActivityResult4.
						PermissionSdk.requestPermission(this, 100, permission);
						launchSdCardHelp(sdCardPath);
					}
				}
				else if (permission.equalsIgnoreCase("ACCESSIBILITY_SERVICE"))
				{

					// The request is made first, then the help text depends on whether
					// accessibility is already enabled.
					PermissionSdk.requestPermission(this, 105, permission);
					
					// If accessibility setting service is already enabled then
					// show setting mismatch
					// message else show help message for enter settings
					// accessibility setting service
					if (AccessibilityUtil.isAccessibilityEnabled(ApplicationManager.getAppContext()))
					{

						showDelayedMessage(ResourceUtils.getFormattedString(StringIds.lbl_permission_accessibility_setting_mismatch_help, new Object[] { ResourceUtils.getString(StringIds.app_name) }));
					}
					else
					{

						showDelayedMessage(ResourceUtils.getFormattedString(StringIds.lbl_permission_accessibility_help, new Object[] { ResourceUtils.getString(StringIds.app_name) }));
					}
				}
				else if (permission.equalsIgnoreCase("android.permission.WRITE_SETTINGS"))
				{

					PermissionSdk.requestPermission(this, 104, permission);
					
					// If SDK is 23 and the OS version is 6.0 then show a hint
					if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M)
					{
						// The hint is shown only on SDK 23 when the reported OS version is exactly
						// "6.0".
						String osVersion = DeviceInfo.getOsVersion();
						
						if (!StringUtils.isBlank(osVersion) && osVersion.equals("6.0"))
						{

							showDelayedMessage(ResourceUtils.getString(StringIds.lbl_permission_write_system_setting_info));
						}
					}
				}
				else if (permission.equalsIgnoreCase("android.permission.SYSTEM_ALERT_WINDOW"))
				{

					PermissionSdk.requestPermission(this, 103, permission);

				}
				else if (permission.equalsIgnoreCase("android.permission.PACKAGE_USAGE_STATS"))
				{


					showDelayedMessage(ResourceUtils.getFormattedString(StringIds.lbl_permission_accessibility_help, new Object[] { ResourceUtils.getString(StringIds.app_name) }));

					PermissionSdk.requestPermission(this, 101, permission);


				}
				else if (permission.equalsIgnoreCase("DATA_SAVER"))
				{
					PermissionSdk.requestPermission(this, 106, permission);
				}
				else if (permission.equalsIgnoreCase("android.permission.ACCESS_NOTIFICATION_POLICY"))
				{

					showDelayedMessage(ResourceUtils.getFormattedString(StringIds.lbl_permission_accessibility_help, new Object[] { ResourceUtils.getString(StringIds.app_name) }));

					PermissionSdk.requestPermission(this, 107, permission);
				}
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Keeping permission result back time in object property
		lastPermissionResultTime = System.currentTimeMillis();
		
		// Calculate the difference between start time and result back time
		long diff = lastPermissionResultTime - requestStartTime;
		
		LogHelper.log("PERMISSION", 1, "FrgPermissionWizard: onRequestPermissionsResult() : Time Difference:" + diff);
		
		//App info screen will be redirected when difference between request and response time less then 200 milliseconds
		if (diff < 200)
		{
			launchAppInfoScreen(ApplicationManager.getInstance().getContext());
			
			showDelayedMessage(ResourceUtils.getString(StringIds.lbl_permission_app_info_msg));
		}
		else
		{
			// Report each granted permission
			if (permissions != null && permissions.length > 0)
			{
				for (int index = 0; index < permissions.length; index++)
				{
					if (grantResults[index] == PackageManager.PERMISSION_GRANTED)
					{
						// grantResults is read by the same index as permissions, so both arrays
						// must be the same length.
						ApplicationManager.getInstance().notifyEvent(56, permissions[index], 111);
					}
				}
			}
			
			// If still Non M permissions list require provide grant permission
			// one by one else finish activity with result
			if (!nonMPermissions.isEmpty())
			{
				// From -1 this moves to the first one-by-one permission.
				++currentPermissionIndex;
				updatePermissionUi();
			}
			else
			{
				finishWithResult(true);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// The toast reference is cleared here as well as cancelled.
		cancelToast();
		
		switch (requestCode)
		{
			case 100:
				LogHelper.log("PERMISSION", 3, "FrgPermissionWizard: onActivityResult() : SD card");
				
				if (resultCode == Activity.RESULT_OK)
				{
					Uri rootUri = data.getData();
					String uri = StorageFile.getFullPathFromTreeUri(ApplicationManager.getAppContext(), rootUri);
					
					// A trailing slash on both paths makes the prefix test match whole folder
					// names. For example, "/storage/sdcard1".startsWith("/storage/sdcard") is
					// true, but "/storage/sdcard1/" does not start with "/storage/sdcard/".
					if (uri != null && !uri.endsWith("/"))
					{
						uri += "/";
					}
					if (sdCardPath != null && !sdCardPath.endsWith("/"))
					{
						sdCardPath += "/";
					}
					// This counts as granted only when the chosen tree is the card's common path
					// or a folder above it.
					if (uri != null && sdCardPath != null && sdCardPath.startsWith(uri))
					{
						LogHelper.log("PERMISSION", 1, "FrgPermissionWizard: onActivityResult() : SD card permission granted");
						ApplicationManager.getInstance().notifyEvent(56, "L_WRITE_SD_CARD", 111);
					}
					else
					{
						LogHelper.log("PERMISSION", 1, "FrgPermissionWizard: onActivityResult() : SD card permission denied");
					}
					
					// Take persist permissions
					StorageFile.takePersistableUriPermission2(ApplicationManager.getAppContext(), rootUri);
				}
				else
				{
					LogHelper.log("PERMISSION", 1, "FrgPermissionWizard: onActivityResult() : SD card permission operation canceled");
				}
				
				break;
			default:
				break;
		}
		

		// Every activity result advances, whatever its request code or outcome, including code 102
		// coming back from app info, which moves from -1 to 0. Running past the last entry
		// finishes.
		currentPermissionIndex += 1;
		if (currentPermissionIndex >= nonMPermissions.size())
		{
			finishWithResult(true);
		}
		else
		{
			updatePermissionUi();
		}
	}
	
	@Override
	public boolean handleBackPress()
	{
		// This sets the result without closing the host activity.
		finishWithResult(false);
		
		return super.handleBackPress();
	}
	
	/**
	 * Send the granted permission status as Boolean array to the host activity
	 */
	private void finishWithResult(boolean bFinishActivity)
	{
		String[] permissions = new String[requestedPermissions.size()];
		requestedPermissions.toArray(permissions);
		// The status comes from the current grant state, not from the callbacks, and keeps the
		// order of requestedPermissions. Cancel therefore still reports anything granted earlier.
		boolean[] permissionsGranted = PermissionSdk.arePermissionsGranted(ApplicationManager.getAppContext(), permissions);
		
		Intent result = new Intent();
		result.putExtra(PermissionUtil.permissionStatusKey, permissionsGranted);
		
		if (getHostActivity() != null)
		{
			getHostActivity().setResult(Activity.RESULT_OK, result);
			
			if (bFinishActivity)
			{
				getHostActivity().finish();
			}
		}
		
		// Run the follow-up task in the background
		new Thread(new CardRefreshTask(this)).start();
	}
	
	/**
	 * Update all permission UI , which includes icon of permission , its help text and permission group
	 */
	private void updatePermissionUi()
	{
		try
		{
			// Clear list of all icon ,by default making them invisible
			for (int index = 0; index < permissionIconIds.length; index++)
			{
				((ImageView) rootView.findViewById(permissionIconIds[index])).setVisibility(View.INVISIBLE);
			}
			
			if (currentPermissionIndex >= 0)
			{
				// Check if current permission is WRITE_SDCARD permissions
				String permission = nonMPermissions.get(currentPermissionIndex);
				if (permission.equals("L_WRITE_SD_CARD"))
				{
					// On SDK 23 and above, skip when storage permission is missing
					// or SD card access is already granted
					boolean skipSdCardPermission = false;
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					{
						boolean isWriteStoragePermissionGrant = PermissionSdk.isPermissionGranted(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
						// From M onward the SD card step is skipped when WRITE_EXTERNAL_STORAGE is
						// missing or the card access is already granted. Below M it is always
						// shown.
						skipSdCardPermission = !isWriteStoragePermissionGrant || PermissionSdk.isPermissionGranted(getContext(), "L_WRITE_SD_CARD");
					}
					
					if (skipSdCardPermission)
					{
						// A skipped step advances the same way as a result does, and recursion
						// handles consecutive skips.
						currentPermissionIndex += 1;
						if (currentPermissionIndex >= nonMPermissions.size())
						{
							finishWithResult(true);
						}
						else
						{
							updatePermissionUi();
						}
					}
					else
					{
						// Display the permission help
						descriptionView.setText(ResourceUtils.getString(StringIds.lbl_permission_desc_SD_Card));
						
						singleIconView.setVisibility(View.VISIBLE);
						singleIconView.setImageResource(DrawableIds.ic_sd);
					}
				}
				else if (permission.equals("android.permission.PACKAGE_USAGE_STATS"))
				{
					descriptionView.setText(ResourceUtils.getString(StringIds.lbl_permission_desc_usage_access));
					
					singleIconView.setVisibility(View.VISIBLE);
					singleIconView.setImageResource(DrawableIds.ic_usage_access);
				}
				else if (permission.equals("android.permission.SYSTEM_ALERT_WINDOW"))
				{
					descriptionView.setText(ResourceUtils.getString(StringIds.lbl_permission_desc_draw_over_apps));
					
					singleIconView.setVisibility(View.VISIBLE);
					singleIconView.setImageResource(DrawableIds.ic_draw_over_apps);
				}
				else if (permission.equals("android.permission.WRITE_SETTINGS"))
				{
					descriptionView.setText(ResourceUtils.getString(StringIds.lbl_permission_desc_write_settings));
					
					singleIconView.setVisibility(View.VISIBLE);
					singleIconView.setImageResource(DrawableIds.ic_write_system_settings);
				}
				else if (permission.equals("ACCESSIBILITY_SERVICE"))
				{
					descriptionView.setText(ResourceUtils.getString(StringIds.lbl_permission_desc_accessibility));
					
					singleIconView.setVisibility(View.VISIBLE);
					singleIconView.setImageResource(DrawableIds.ic_accessibility);
				}
				else if (permission.equals("DATA_SAVER"))
				{
					descriptionView.setText(ResourceUtils.getString(StringIds.lbl_permission_desc_data_saver));
					
					singleIconView.setVisibility(View.VISIBLE);
					singleIconView.setImageResource(DrawableIds.ic_data_saver);
				}
				else if (permission.equals("android.permission.ACCESS_NOTIFICATION_POLICY"))
				{
					descriptionView.setText(ResourceUtils.getString(StringIds.lbl_permission_desc_dnd));

					singleIconView.setVisibility(View.VISIBLE);
					singleIconView.setImageResource(DrawableIds.ic_permission_dnd);
				}
			}
			else
			{
				// This code will handle texts and icons for required M
				// permission groups
				descriptionView.setText(ResourceUtils.getString(StringIds.lbl_permission_desc_M_permissions));
				
				Set<Integer> uniquePermissionIcons = new LinkedHashSet<Integer>();
				
				// Array string to show permission group which are required
				List<String> permissionIdList = Arrays.asList(ResourceUtils.getStringArray(ArrayResourceIds.permission_groups_array));
				
				// If size of permission group is one then show only one icon
				// have main drawable of permission
				// else list all different permission group which are required
				TypedArray resId = getResources().obtainTypedArray(ArrayResourceIds.icons);
				
				for (String permission : mPermissions)
				{
					// The LinkedHashSet drops repeated drawables and keeps first-seen order, so
					// permissions sharing a group icon show one icon.
					uniquePermissionIcons.add(resId.getResourceId(permissionIdList.indexOf(permission), -1));
				}
				resId.recycle();
				
				List<Integer> uniquePermission = new ArrayList<Integer>(uniquePermissionIcons);
				
				int noOfPermission = uniquePermission.size();
				
				// Exactly one distinct icon uses the large single view, and more use the small
				// slots.
				if (1 == noOfPermission)
				{
					singleIconView.setVisibility(View.VISIBLE);
					singleIconView.setImageResource(uniquePermission.get(0));
				}
				else
				{
					// If size of permission is more then one then show one
					// icon per distinct permission group
					singleIconView.setVisibility(View.GONE);
					// Slots exist for at most eight distinct icons.
					for (int index = 0; index < noOfPermission; index++)
					{
						ImageView icon = (ImageView) rootView.findViewById(permissionIconIds[index]);
						icon.setVisibility(View.VISIBLE);
						icon.setImageResource(uniquePermission.get(index));
					}
				}
			}
		}
		catch (Exception ex)
		{
			LogHelper.logException("PERMISSION", 5, "FrgPermissionWizard: setPermissionUi()", ex);
		}
	}
	
	/**
	 * Launch help screen having stepwise instructions for giving permission for
	 * SD card
	 * 
	 * @param sdCardPath path of the SD card
	 */
	private void launchSdCardHelp(String sdCardPath)
	{
		LogHelper.log("PERMISSION", 3, "FrgPermissionWizard: launchSDCardHelpIntent() : SD Card path : " + sdCardPath);
		Intent intent = new Intent(getHostActivity(), ScrPermissionSdCardWalkThrough.class);
		intent.putExtra("SDPath", sdCardPath);
		launchActivity(intent);
	}
	
	/**
	 * Launch App info Screen
	 */
	private void launchAppInfoScreen(Context context)
	{
		try
		{
			String packageName = context.getPackageName();
			Intent intent = UiUtils.getAppDetailsIntent(context, packageName, false, null);
			if (null != intent)
			{
				startActivityForResult(intent, 102);
			}
		}
		catch (Exception ex)
		{
			LogHelper.logException("PERMISSION", 5, "FrgPermissionWizard: launchAppInfoScreen()", ex);
		}
	}
	
	
	
	/**
	 * Show the given help message after a short delay
	 * @param Message message to show
	 */
	private void showDelayedMessage(String Message)
	{
		// Handler() binds to the calling thread's looper, so this must run on a thread that has
		// one. The message is posted 550 ms later.
		new Handler().postDelayed(new ToastTask(this, Message), 550);
		
	}
	
	/**
	 * Cancel toast
	 */
	private void cancelToast()
	{
		if (toast != null)
		{
			toast.cancel();
			toast = null;
		}
	}
}
