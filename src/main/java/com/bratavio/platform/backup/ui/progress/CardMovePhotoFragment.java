package com.bratavio.platform.backup.ui.progress;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.lib.utils.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.RdmBackupManager;
import com.bratavio.platform.alerts.StorageCardHelper;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.backup.BackupController;
import com.bratavio.platform.backup.BackupState;
import com.bratavio.platform.backup.BackupStrings;
import com.bratavio.platform.backup.BackupViewIds;
import com.bratavio.platform.backup.ui.BackupHelper;
import com.bratavio.platform.dashboard.cards.CardStateMapper;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.sdk.backup.model.BackupResult;
import com.bratavio.sdk.backup.model.SizeDetails;

import java.util.HashMap;

/**
 * CardMovePhotoFragment provides UI 
 * to move photos to cloud
 * 
 */
public class CardMovePhotoFragment extends BaseBackupFragment
{
	
	long photoBytes;
	
	/**
	 * Storage free space 
	 */
	private long freeBytes;
	
	/**
	 * Number of files to move
	 */
	private int fileCount;
	
	/**
	 * SD Card path for permission check
	 */
	private String sdCardPath;

	@Override
	public void onCreate2(Bundle savedInstanceState)
	{
		super.onCreate2(savedInstanceState);
		// Matches the operation type 2 checked on init, progress and completion results.
		this.operationType = 2;
	}
	
	/**
	 * Refresh the text views with values 
	 */	
	@Override
	public void onViewCreated(View parentView, Bundle savedInstanceState) 
	{
		super.onViewCreated(parentView, savedInstanceState);
		
		//Populate the views
		refreshStorageInfo();
		int memoryFree = BackupHelper.getPhotoSpacePercent();
		this.actionDescText.setText(getFormattedString(BackupStrings.storage_move_photos_to_cloud_subtext,new Object[]{memoryFree}));
		this.actionButton.setText(BackupStrings.storage_move_photos_to_cloud_btn_text);
		
		//Check if back state assigned
		restoreBackupState();
	}

	/**
	 * Session type 3 is the same type passed to BackupInput and matchesSessionType.
	 */
	@Override
	protected void startBackupAction() 
	{
		//Resume pending request
		BackupController.getInstance().onPendingResult(3);		
	}
	
	/**
	 * Restore previous state of backup
	 */
	private void restoreBackupState()
	{
		// Progress is restored only when the controller is in STATE_BACKUP for session type 3, the
		// type this card starts. showProgressUi(false) keeps the saved start time.
		if(BackupState.STATE_BACKUP.ordinal() == BackupController.getInstance().getState() && BackupController.getInstance().isCurrentTypeMatching(3))
		{
			this.operationStartTime = BackupController.getInstance().getLastTime();
		
			HashMap<Integer, SizeDetails> details = BackupController.getInstance().getTaskMap();
			if(null != details)
			{	
				SizeDetails sizeDetails = details.get(4);
				if(null != sizeDetails)
				{
					this.photoBytes = sizeDetails.getSize();
					this.fileCount =sizeDetails.getFileCount();
				}
			}
			
			this.currentState = BackupController.getInstance().getOverallProgress();
			
			//We still have to show progress
			showProgressUi(false);
		}
	}
	
	
	@Override
	protected void onCardVisible()
	{
		super.onCardVisible();
		//Check if elapsed  has to be shown
		if(0 < this.operationStartTime)
		{
			startTimer();
		}
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		//Check if elapsed  has to be shown
		if(this.isCardEnabled() && 0 < this.operationStartTime)
		{
			startTimer();
		}
	}
	
	/**
	 * Refresh storage information
	 */
	private void refreshStorageInfo()
	{
		this.titleText.setText(StorageCardHelper.getStorageTitleRes());
		int memoryFree = StorageCardHelper.getStoragePercent();
		
		int memoryState = StorageCardHelper.getStorageState(memoryFree);
		this.stateText.setText(ResourceUtils.getString(StorageCardHelper.getStateLabelRes(memoryState)));		
		this.subText.setText(ResourceUtils.getFormattedString(BackupStrings.storage_result_free_space,new Object[]{memoryFree}));
		this.actionButton.setTextColor(ResourceUtils.getColor(CardStateMapper.mapToState(memoryState)));
		
		//Image for state
		this.setPage(memoryState);		
	}
	
	/**
	 * Retry action received from user
	 */
	@Override
	public void onRetryRequested(int action)
	{
		switch(action)
		{
			case Dialog.BUTTON_POSITIVE:
			{
				LogHelper.log("BACKUP",1,"CardMovePhoto : Restarting operation");
				checkAndStartBackup(false);
				break;
			}
		}
	}
	
	@Override
	public void onStartRequested(int action)
	{
		switch(action)
		{
			case Dialog.BUTTON_POSITIVE:
			{
				startBackupInit();
				break;
			}
		}
	}
	
	/**
	 * Operation initialized by SD card backup
	 */
	@Override
	public void handleInitializationEvent(BackupResult result)
	{
		// Status 2 is the init failure path and status 5 the success path. Other statuses are
		// ignored.
		if(2 == result.getStatus())
		{
			LogHelper.log("BACKUP",1,"CardMovePhoto : Backup initialization failed : " +result.getErrorCode());
			if(2 == result.getOperationType())
			{
				//Need to enable internet
				if(307 == result.getErrorCode())
				{
					//Restart backup
					this.hideProgress();
					// Returns early, so the shared hideProgress below is not reached twice.
					this.showPendingResult();
					return;
				}
				else if(105 == result.getSkippedCount())
				{
					this.hideProgress();
					this.showRetryDialog(BackupStrings.storage_backup, BackupStrings.msg_communication_error_with_server);
					return;
				}
				else if(2 == result.getOperationType())
				{
					UiUtils.makeToast(BackupStrings.msg_backup_initialize_fail, Toast.LENGTH_SHORT);
				}
			}
			// Reached by every failure that did not return early, including other operation types.
			hideProgress();
		}
		else if(5 == result.getStatus())
		{
			LogHelper.log("BACKUP",1,"CardMovePhoto : Backup initialization success");
			
			this.hideProgress();
			
			//Photo Sizes
			photoBytes = 0;
			this.fileCount = 0;
			//Get free space
			freeBytes = BackupController.getSdkConfig().getCursor();
			
			HashMap<Integer,SizeDetails> sizeMap = result.getSizeDetailsByType();
			if(null != sizeMap)
			{	
				SizeDetails imgDetails = sizeMap.get(4);
				if(null != imgDetails)
				{
					this.photoBytes = imgDetails.getSize();
					this.fileCount = imgDetails.getFileCount();
				}
			}		
			
			// On a successful init the SD card path comes from the error message field. A blank
			// value skips the write check and starts the operation at once.
			this.sdCardPath = result.getErrorMessage();
			
			//Need to get write permission on SD path			
			LogHelper.log("BACKUP",1,"CardMovePhoto : Need write permission on path : " +sdCardPath);
			if(!StringUtils.isBlank(sdCardPath))
			{
				LogHelper.log("BACKUP",1,"CardMovePhoto : Checking for write permission");
				checkPathPermission(sdCardPath);
			}
			else
			{
				//Start operation directly
				startPictureOperation();
			}
		}
	}
	
	/**
	 * Start complete backup and deletion operation
	 */
	private void startPictureOperation()
	{
		//Start backup followed by deletion of pics
		if(0 < this.photoBytes)
		{
			LogHelper.log("BACKUP",1,"CardMovePhoto : Starting picture backup & delete");
			checkAndStartBackup(true);
		}
		else
		{
			//already backed up photos are present in cloud
			//delete photos directly
			LogHelper.log("BACKUP",1,"CardMovePhoto : Starting picture delete");
			startCloudBackup(true);
		}		
	}
	
	/**
	 * Check for path permissions
	 */
	private void checkPathPermission(String filePath)
	{
		LogHelper.log("BACKUP",1,"CardMovePhoto : Checking permission for path : " + filePath);
		if (StorageFile.isPathWritable(ApplicationManager.getAppContext(), filePath))
		{
			LogHelper.log("BACKUP",1,"CardMovePhoto : Path is writable so starting restore");
			startPictureOperation();		
		}
		else
		{
			LogHelper.log("BACKUP",1,"CardMovePhoto : Path is not writable so asking for permission");
			UiUtils.makeToast(BackupStrings.msg_no_permission_perform, Toast.LENGTH_LONG);
			
			//Clear pending operation
			PermissionUtil.clearPermissionState();
		}		
	}
	
	private void checkAndStartBackup(boolean withSpaceCheck)
	{
		if(withSpaceCheck && BackupController.getInstance().isBatteryLow())
		{
			LogHelper.log("BACKUP",1,"CardMovePhoto : Battery is insufficient");
			this.showErrorDialog(BackupStrings.storage_backup, BackupStrings.phone_msg_sd_bkp_error_battery_details);
		}
		else if(isSpaceInsufficient(this.photoBytes, this.freeBytes))
		{
			LogHelper.log("BACKUP",1,"CardMovePhoto : Backup space is insufficient");
			this.showBuySpaceDialog(BackupStrings.phone_title_sd_bkp_error_space, BackupStrings.phone_msg_sd_bkp_error_space_details);
		}
		else
		{
			startCloudBackup(false);
		}
	}
		
	/**
	 * Start SD Card cloud backup
	 */
	final void startCloudBackup(boolean hasPermission)
	{
		//Analytics event for move photos to cloud card
		AnalyticsTracker.getInstance().sendEvent("Backup","Functionality", ResourceUtils.getString(BackupStrings.phone_ga_bkup_move_photos_to_cloud_card_event), null);
		
		// When busy, nothing starts; isOperationBusy has already logged and shown any error.
		if(!isOperationBusy())
		{
			//Internet can't be checked if permission is not set to false 
			if(hasPermission || 0 == NetworkUtils.getConnectionStatusForType(ApplicationManager.getAppContext(), ConnectivityManager.TYPE_WIFI))
			{
				// Type 3 and operation 2 match the init request and the session check used in
				// restoreBackupState.
				BackupInput backupParams = new BackupInput (3, 2);
						
				//Set input type
				backupParams.setInputTypes(buildRequestParams());
				//Do not encrypt files
				backupParams.setEncrypted(false);
				
				backupParams.setExitAfterFirstTimeout(true);
				
				//Save task
				this.operation = backupParams;
			
				//Run backup
				BackupController.getInstance().runOperation(this.getActivity().getApplicationContext(), backupParams);
				
				//Show progress UI
				showProgressUi(true);
			}
			else
			{
				//Internet not available
				LogHelper.log("BACKUP",1,"CardMovePhoto : Internet is unavailable");
				showPendingResult();
			}
		}
	}
	
	private void showProgressUi(boolean setTime)
	{
		//Resume elapsed time update
		if(setTime)
		{
			startTimer();
		}
		
		setDashboardLoading(false);
		//Hide description
		this.actionDescText.setVisibility(View.GONE);
		this.actionButton.setVisibility(View.VISIBLE);
		this.actionButton.setText(BackupStrings.btn_cancel);
		
		//Get selected category labels
		String labels = BackupHelper.selectedCategoryLabels(buildRequestParams());
		this.subText.setText(labels);
		if(0 < this.photoBytes)
		{
			this.titleText.setText(BackupStrings.storage_btn_move_photos_to_cloud);
		}		
		else
		{
			this.titleText.setText(BackupStrings.storage_card_delete_photos_from_device);
		}
		this.fileCountText.setVisibility(View.VISIBLE);
		// Both 0 and 1 use the singular string.
		if(1 >= this.fileCount)
		{
			this.fileCountText.setText(ResourceUtils.getFormattedString(BackupStrings.storage_file_count,new Object[]{this.fileCount}));
		}
		else
		{
			this.fileCountText.setText(ResourceUtils.getFormattedString(BackupStrings.storage_file_count_plural,new Object[]{this.fileCount}));
		}
		this.stateText.setText(currentState+"%");
		
		//Start timer
		startTimer();
	}
	
	/**
	 * For example, 500 free bytes and 500 photo bytes give a spaceLeft of 0, which counts as
	 * insufficient. Equal sizes never pass.
	 */
	private boolean isSpaceInsufficient(long photoBytes, long freeBytes)
	{		
		//Space available for backup
		long spaceLeft = freeBytes - photoBytes;
		LogHelper.log("BACKUP",1,"CardMovePhoto : Space require for backup :" +spaceLeft);	
		return (0 >= spaceLeft);
	}
	
	/**
	 * Show option to buy space or backup 
	 */
	private void showBuySpaceDialog(int title, int desc)
	{
		// Any exception while building or showing the dialog is swallowed, and no dialog appears.
		try
		{
			ProgressDialogListener listener = new ProgressDialogListener(this);
			BaseDialogFragment dialog = new BaseDialogFragment();
			dialog.setTitle(title);
			dialog.setDescription(desc);
			
			//Check whether SD Card files and space available
			double freeSize = SizeFormatter.convert(this.freeBytes,0,2);
			// Zero or negative converted free space, or exactly one file, offers only the
			// buy-space button.
			if(0.0 >= freeSize || 1 == this.fileCount)
			{
				//Show only Buy Space button
				dialog.setNegativeButton(BackupStrings.storage_dlg_btn_buy_space,listener);
			}
			else
			{
				//Show both buttons
				dialog.setPositiveButton(BackupStrings.lbl_backup, listener);
				dialog.setNegativeButton(BackupStrings.storage_dlg_btn_buy_space, listener);
			}		
		
			//Show dialog
			showDialog(dialog, null);
		}
		catch(Exception e){
			// ignored
		}
	}
	
	/**
	 * Remove backup listener when the network check fails
	 */
	final void ensureBackupService()
	{
		//Check if internet is enabled
		if(!UiUtils.checkNetworkAndWarn())
		{
			//internet is disabled
			//stop operation
			BackupController.getInstance().removeListener(this);
		}
	}
	
	/**
	 * Update progress UI
	 */
	@Override
	public void handleProgressEvent(BackupResult info)
	{
		LogHelper.log("BACKUP",1,"CardMovePhoto : Processing sub type event for operation : " +info.toString());
		//Track image sub type results
		if((2 == info.getOperationType()) && 4 == info.getBackupType())
		{             	
        	// Only image sub-type results of operation type 2 are kept, under key 4.
        	putRequest(4, info);
        	if(7 == info.getStatus() || 16 != info.getStatus())
        	{
        	}
		}
		
		// -1 means the event carries no overall percentage.
		if(-1 != info.getOperationProgress())
		{
			currentState = info.getOperationProgress();
			stateText.setText(currentState+"%");
		}
	}
	
	/**
	 * All backup operation complete
	 */
	@Override
	public void handleCompleteEvent(BackupResult info)
	{
		LogHelper.log("BACKUP",1,"CardMovePhoto : Processing complete event for operation : " +info.toString());
		
		hideProgress();
		
		//Stop timer
		stopTimer();
		
		setDashboardLoading(true);
		
		//Set File Count
		this.fileCountText.setVisibility(View.GONE);
				
		//Backup operation complete
		if(2 == info.getOperationType())
		{
			//Operation completed
			long deviceSize = 0;
			//Get device size gain
			if(null != this.typeStatuses && null != this.typeStatuses.get(4))
			{
				// The size gain comes from the last stored image result. It stays 0 when none was
				// recorded.
				deviceSize = this.typeStatuses.get(4).getTotalDeviceSizeGain();
			}
			
			//Handle operation result
			handleOperationResult(info);
		
			if(4 == info.getStatus())
			{
				//Show result
				LogHelper.log("BACKUP",1,"CardMovePhoto : Backup Success");
				showResult(true, deviceSize);
			}
			else if(6 == info.getStatus())
			{
				LogHelper.log("BACKUP",1,"CardMovePhoto : Backup Failed : Error code : " + info.getErrorCode());
				handleErrorCode(info.getErrorCode(), deviceSize);
			}
		}	
	}
	
	/**
	 * Process result on basis of subtype operation
	 */
	private void handleOperationResult(BackupResult info)
	{
		// Without a stored request or result map there is nothing to reconcile.
		if(null == this.operation || null == this.typeStatuses)
		{
			return;
		}
		
		//Check if pictures are selected
		if(1 == this.operation.getInputTypes()[3])
		{
			//Get last image backup result
			BackupResult backupResult = this.typeStatuses.get(4);
			if(null == backupResult ||
				7 == backupResult.getStatus() ||
				16 == backupResult.getStatus())
			{	
				//Create a new object
				BackupResult backupItemResult = BackupController.createItemSimple(info.getOperationType(), 
						4, info.getStatus(), info.getErrorCode());
				handleProgressEvent(backupItemResult);
			}			
		}
	}
	
	/**
	 * Function to process error code returned from
	 * images backup
	 */
	private void handleErrorCode(int errorCode, long deviceSize)
	{
		switch(errorCode)
    	{    		
    		// Busy codes show a message and return without showResult. The operation is not reset
    		// and progress updates keep running.
    		case 301 :
    		case 302 :
    		case 303 :
    		case 317 :
    		case 318 :
    		case 319 :
    		case 320 :
    		case 322 :
    		case 323 :
    		case 324 :
    		case 325 :
    		{
    			RdmBackupManager.showOperationBusyMessage(errorCode);
    			return;
    		}

			case 304 :
			case 306 :
			case 309 :
			case 315 :
			case 327 :
			// 327 is the interrupt reason set by the cancel button, so a user cancel ends as a
			// failed result.
			case 328 :
			{
				showResult(false, deviceSize);
				return;
			}
			// The notification takes operation and typeStatuses before showResult clears typeStatuses,
			// so this order must stay.
			case 307:
			{				
				//notification to be shown
				showDataStatusDialog(BackupStrings.storage_btn_move_photos_to_cloud, BackupStrings.msg_network_unavailable, operation, typeStatuses);
				showResult(false, deviceSize);
				return;
			}  			
			
			case 308:
			{
				showResult(false, deviceSize);
				return;
			}
			
			case 311:
			{
				UiUtils.makeToast(BackupStrings.msg_no_permission_perform, Toast.LENGTH_LONG);
				showResult(false, deviceSize);
				break;
			}
			default:
				showResult(false, deviceSize);
				break;
    	}
	}	
	
	/**
	 * Function to show information about completed alert
	 */
	private void showResult(boolean isSuccess, long deviceSize)
	{
		LogHelper.log("BACKUP",1,"CardMovePhoto : showing result : " + isSuccess + " : " + deviceSize);
		
		//Stop auto update
		resumeAnimation();
		
		// Clear operation type
		this.refreshPage();
		
		//Update action button
		this.actionButton.setVisibility(View.INVISIBLE);
				
		//Show hide text
		this.actionDescText.setVisibility(View.VISIBLE);
		if(isSuccess)
		{
			if(0 < this.photoBytes)
			{
				this.actionDescText.setText(ResourceUtils.getFormattedString(BackupStrings.storage_move_photos_to_cloud_result_text,new Object[]{SizeFormatter.formatDouble(deviceSize)}));
			}
			else
			{
				this.actionDescText.setText(ResourceUtils.getFormattedString(BackupStrings.storage_delete_photos_result_text,new Object[]{SizeFormatter.formatDouble(deviceSize)}));
			}
		}
		else
		{
			this.actionDescText.setText(ResourceUtils.getFormattedString(BackupStrings.storage_move_photos_to_cloud_result_failed_text,new Object[]{SizeFormatter.formatDouble(deviceSize)}));
		}
		
		//Update memory state
		refreshStorageInfo();
		
		//Clear result data
		if(null != typeStatuses)
		{
			// Cleared after display so the next run starts empty. startBackupInit seeds key 4
			// again.
			typeStatuses.clear();
		}
	}

	@Override
	public void onAnimationCompleted(CardAnimationView animationView) {
	}

	/**
	 * Listen for click event
	 */
	@Override
	protected void onCardClick(View view)
	{
		//Check if action event is received
		if(BackupViewIds.btnAction != view.getId())
		{
			return;
		}
		
		// Clicks are dispatched on the trimmed button label. The button shows either the move text
		// or the cancel text, so renaming either string changes which branch runs.
		String actionText = this.actionButton.getText().toString();
		if(StringUtils.isBlank(actionText))
		{
			return;
		}
		
		actionText = actionText.trim();
		
		if(ResourceUtils.getString(BackupStrings.storage_move_photos_to_cloud_btn_text).equals(actionText))
		{			
			requestStoragePermissions();
		}
		else if(ResourceUtils.getString(BackupStrings.btn_cancel).equals(actionText))
		{
			//Cancel operation
			int errorCode = BackupController.getInstance().getDeviceErrorCode();
			// Any value other than -1 means a cancellation is already under way, so only the busy
			// message is shown.
			if(-1 != errorCode)
			{
				//Cancellation in progress
				LogHelper.log("BACKUP",1,"CardMovePhoto : Cancellation in progress : ErrorCode : " + errorCode);				
				RdmBackupManager.showOperationBusyMessage(errorCode);				
			}
			else
			{
				//Set reason to user interrupt
				LogHelper.log("BACKUP",1,"CardMovePhoto : Setting user interrupt reason");
				BackupController.getInstance().interruptOperation(327);
			}
		}
		else
		{
			//Some other operation cases
			LogHelper.log("BACKUP",1,"CardMovePhoto : Invalid operation : " + actionText);
		}
	}
	
	/**
	 * Start backup initialization
	 */
	private void startBackupInit()
	{
		LogHelper.log("BACKUP",1,"CardMovePhoto : Starting backup initialization");
		
		//Check if operation can be started
		if(canStartBackup())
		{
			showProgress("Initializing Backup...");
			
			BackupInput init = new BackupInput(3, 2);
			
			//Do not encrypt files
			init.setEncrypted(false);
						
			//Set input type
			init.setInputTypes(buildRequestParams());
				
			// Same timeout rule as startCloudBackup. After this, key 4 is seeded with a status-7
			// placeholder, so a completion that arrives without an image sub-result still gets one
			// from handleOperationResult.
			init.setExitAfterFirstTimeout(true);
		
			//Send request
			putRequest(4, BackupController.createItemSimple(2,
					4, 7, -1));
		
			//Run backup initialization
			BackupController.getInstance().startBackupWithOption(this.getActivity(), false, init, true);
		}
	}
	
	/**
	 * Create put request to show progress results
	 */
	private void putRequest(int type, BackupResult obj)
	{
		if(null == typeStatuses)
		{
			// Created on first use, so typeStatuses may be null before any request is made.
			typeStatuses= new HashMap<Integer, BackupResult>(6);
		}		
		typeStatuses.put(type, obj);
	}
	
	/**
	 * Create request param for backup initialization
	 */
	private int[] buildRequestParams()
	{
		// Only slot 3 is selected. handleOperationResult checks this slot before reconciling the
		// image result.
		return new int[]{0,0,0,1,0,0};
	}
	
	/**
	 * Check for backup operations
	 */
	private boolean canStartBackup()
	{
		// A Wi-Fi status of 0 is the only one treated as connected. Any other value shows the
		// pending-result UI instead.
		boolean isSuccess = true;
		
		//Check for internet before moving to photos to cloud
		if(0 != NetworkUtils.getConnectionStatusForType(ApplicationManager.getAppContext(), ConnectivityManager.TYPE_WIFI))
		{
			LogHelper.log("BACKUP",1,"CardMovePhoto : Internet is unavailable");
			showPendingResult();
			isSuccess = false;
		}
		else if(isOperationBusy())
		{
			//Some other operation is going on...
			isSuccess = false;
		}
		
		return	isSuccess;
	}
	
	/*
	 * Returns true if operation is going on	 
	 */
	private boolean isOperationBusy()
	{
		// Returns true either when the controller reports an error code, which is also shown to
		// the user, or when isBusy(true) holds.
		boolean isSuccess = true;
		//Show existing error to user
		int errorCode = BackupController.getInstance().getErrorCode();
		if(-1 != errorCode)
		{
			//Backup module is busy
			LogHelper.log("BACKUP",1,"CardMovePhoto : Some backup operation is going : Error code : " +errorCode);
			RdmBackupManager.showOperationBusyMessage(errorCode);
		}
		else if (BackupController.getInstance().isBusy(true))
		{
			LogHelper.log("BACKUP",1,"CardMovePhoto : Some other operation is going");
		}
		else
		{
			isSuccess = false;
		}
		
		return isSuccess;
	}
	
	@Override
	public int getCardId() {
		return 26;
	}
	
	@Override
	public int getAnimationCategory() {
		return 3;
	}
	
	@Override
	public String getAnalyticsName() 
	{
		return "Backup : " + ResourceUtils.getString(BackupStrings.phone_ga_move_photos_to_cloud) ;
	}

	@Override
	public void onRetryDialogResult(int action) 
	{
		if(Dialog.BUTTON_POSITIVE == action)
		{
			startBackupInit();
		}
	}
	
	/**
	 * Request for storage permission
	 */
	private void requestStoragePermissions()
	{
		// Below API 21 no permission is requested. On 21 and 22 only the card permission is asked
		// for. From 23 the runtime storage permissions are requested as well.
		if(Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT)
		{
			checkLicenseAndStart();
		}
		else if(Build.VERSION_CODES.LOLLIPOP == Build.VERSION.SDK_INT || Build.VERSION_CODES.LOLLIPOP_MR1 == Build.VERSION.SDK_INT)
		{
			//Request for card permission
			super.checkPermissions(new String[]{"L_WRITE_SD_CARD"});
		}
		else
		{
			//Request for marshmallow permissions
			super.checkPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE","L_WRITE_SD_CARD"});
		}
	}

	@Override
	protected void onPermissionResult(boolean isEnabled, boolean[] grantResults)
	{
		LogHelper.log("BACKUP",1,"Card Move Photo : Permission result : " + isEnabled);
		
		// An empty grantResults array leaves isAllSet true and starts the backup. A null array
		// clears the permission state.
		if(isEnabled)
		{
			checkLicenseAndStart();
		}
		else if(null != grantResults)
		{
			//Check if all permissions are set
			boolean isAllSet = true;
			for(boolean isGranted : grantResults)
			{
				if(!isGranted)
				{
				   isAllSet = false;
				   break;
				}
			}
			
			//Start backup
			if(isAllSet)
			{
				checkLicenseAndStart();
			}
			else
			{
				PermissionUtil.clearPermissionState();
			}
		}
		else
		{
			PermissionUtil.clearPermissionState();
		}
	}
	
	/**
	 * Check for license and start backup
	 */
	private void checkLicenseAndStart()
	{
		//Check if license is expired
		if(RdmBackupManager.checkLicenseExpiry())
		{
			LogHelper.log("BACKUP",1,"CardMovePhoto : License is expired");
			// An expired license resets the operation and starts nothing.
			refreshPage();
		}
		else
		{
			startBackupInit();
		}
	}

}
