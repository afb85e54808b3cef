package com.bratavio.platform.backup.ui.progress;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.alerts.RdmBackupManager;
import com.bratavio.platform.backup.BackupController;
import com.bratavio.platform.backup.BackupStrings;
import com.bratavio.platform.backup.ui.dialog.BackupErrorFragment;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.backup.callback3.BackupDecider;
import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.sdk.backup.model.BackupResult;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Screen that runs one backup, restore or delete task, shows which data categories it covers and
 * reports the outcome. Category order everywhere is contacts, calendar, messages, pictures, music,
 * video.
 */
public class BackupOptionsFragment extends BaseFragment implements View.OnClickListener, BackupDecider {

	private ProgressBar  calendarProgress;
	CheckBox contactCheckBox;
	CheckBox calendarCheckBox;
	CheckBox messageCheckBox;
	CheckBox pictureCheckBox;
	CheckBox videoCheckBox;
	CheckBox musicCheckBox;
	
	private BackupInput currentTask;
	private BackupInput activeTask;
	private Button dialogButton;
	private BackupResult currentItem;
	private HashMap<Integer , BackupResult> categoryItemsById;
		
	int operationType;
	private ImageView icon;
	private Button actionButton;
	private ImageView headerIcon;
	private TextView statusText;	
	private final int requestCode;
	/**
	 * Row representing contacts.
	 */
	private ViewGroup contactRow;
	/**
	 * Row representing calendar.
	 */
	private ViewGroup calendarRow;
	/**
	 * Row representing messages.
	 */
	private ViewGroup messageRow;
	/**
	 * Row representing pictures.
	 */
	private ViewGroup pictureRow;
	/**
	 * Row representing videos.
	 */
	private ViewGroup videoRow;
	/**
	 * Row representing music.
	 */
	private ViewGroup musicRow;
	
	// Operation types: 2 and 6 are backups, 3 is restore, 4 is delete.
	private void showErrorForCode(final int errorCode) {
		// Codes not listed here fall to default and show nothing, so the status text set by the
		// caller is the only feedback.
		switch (errorCode) {
		// All of these mean another operation holds the service; the screen closes instead of
		// offering a retry.
		case 301:
		case 302:
		case 303:
		case 317:
		case 318:
		case 319:
		case 320:
		case 321:
		case 322:
		case 323:
		case 324:
		case 325:
				RdmBackupManager.showOperationBusyMessage(errorCode);
				finishActivity2();
				break;
				
		case 304:
			if(2 == operationType ||
					6 == operationType){
			
				showMessageDialog(BackupStrings.storage_backup, BackupStrings.msg_error_in_backup,false, -1);	
			}
			else if(3 == operationType){
				showMessageDialog(BackupStrings.storage_restore, BackupStrings.msg_error_in_restore,false, -1);
				
			}else if(4 == operationType){
				showMessageDialog(BackupStrings.storage_delete, BackupStrings.msg_error_in_delete,false, -1);
				
			}
			break;
			
		case 306:
		case 309:
			if(2 == operationType ||
					6 == operationType){
			
				showMessageDialog(BackupStrings.storage_backup, BackupStrings.lbl_server_comm_error,false, -1);
				
			}
			else if(3 == operationType){
				showMessageDialog(BackupStrings.storage_restore, BackupStrings.lbl_server_comm_error,false, -1);
				
			}else if(4 == operationType){
				showMessageDialog(BackupStrings.storage_delete, BackupStrings.lbl_server_comm_error,false, -1);
				
			}
			
			break;
		case 307:
			if(2 == operationType ||
					6 == operationType){
			
				// Only backup and restore get a restart dialog for a missing network; delete gets
				// a plain message below.
				showRetryDialog(BackupStrings.storage_backup, BackupStrings.msg_network_unavailable);
				
			}
			else if(3 == operationType){
				showRetryDialog(BackupStrings.storage_restore, BackupStrings.msg_network_unavailable);
				
			}else if(4 == operationType){
				showMessageDialog(BackupStrings.storage_delete, BackupStrings.msg_network_unavailable,false, -1);
				
			}
			
			break;

		case 308:
			if(2 == operationType ||
					6 == operationType){
				
				int[] categories = currentTask.getInputTypes();
				// Only a six-entry selection is understood; with null or any other length no
				// dialog is shown for this code.
				if(null != categories && 6 == categories.length){
					//picture, video and music are all unselected
					if(categories[3] == 0
							&& categories[5] == 0
							&& categories[4] == 0){
						
						showMessageDialog(BackupStrings.storage_backup, BackupStrings.msg_bkup_error_max_limit,true, BackupStrings.storage_dlg_btn_buy_space);
					}
					else{
						showMessageDialog(BackupStrings.storage_backup, BackupStrings.msg_bkup_error_max_limit,false, -1);
					}
				}
				
				
			}
			else if(3 == operationType){
				showMessageDialog(BackupStrings.storage_restore, BackupStrings.msg_bkup_restore_failed_space_unavailable,false, -1);
				
			}
			
			break;

		case 311:
			if(2 == operationType ||
					6 == operationType){
				
				showMessageDialog(BackupStrings.storage_backup, BackupStrings.msg_no_permission_perform,false, -1);
			}
			else if(3 == operationType){
				showMessageDialog(BackupStrings.storage_restore, BackupStrings.msg_no_permission_perform,false, -1);
				
			}else if(4 == operationType){
				showMessageDialog(BackupStrings.storage_delete, BackupStrings.msg_no_permission_perform,false, -1);
				
			}
			
			break;
			
		case 312:
			if(3 == operationType){
				
				showMessageDialog(BackupStrings.storage_restore, BackupStrings.msg_restore_partly_failed_google_acc_not_setup,false, -1);
			}
			break;
			
		case 313:
			// Always titled as a backup, whatever the current operation type.
			showMessageDialog(BackupStrings.storage_backup, BackupStrings.msg_bkup_error_bkup,false, -1);
			break;
			
		case 315:
			if(2 == operationType ||
					6 == operationType){
				UiUtils.makeToast(BackupStrings.lbl_backup_failed, Toast.LENGTH_SHORT).show();
				
			}
			else if(3 == operationType){
				UiUtils.makeToast(BackupStrings.lbl_restore_backup_failed, Toast.LENGTH_SHORT).show();
				
			}
			else if(4 == operationType){
				UiUtils.makeToast(BackupStrings.lbl_delete_backup_failed, Toast.LENGTH_SHORT).show();
				
			}
			//Exit the screen
			
			finishActivity2();
			break;
			
		case 316:
			if(3 == operationType){
				showMessageDialog(BackupStrings.storage_restore,BackupStrings.msg_bkup_restore_failed,false, -1);
			}
			
			break;
			
		case 327:
			// For any operation type other than 6 this code is ignored.
			if(6 == operationType){
				finishActivity2();
			}
			break;

		default:
			break;
		}
	}
	

	private void showRetryDialog(final int title , final int message){
		try{
			// Without a task, a selection or any recorded category result, only a toast is shown.
			if(currentTask != null
					&& currentTask.getInputTypes() != null
					&& categoryItemsById != null ){
				final ModeDialogCallback listener=  new ModeDialogCallback(this);
				new PurchaseFlowStepListener(this);
				
				// A TreeMap keeps the categories in ascending key order (1 to 6) in the dialog,
				// and it can be passed as a Serializable extra.
				final TreeMap<Integer , Integer > failedItems = new TreeMap<Integer , Integer>();
				
				int [] selectedCategories = currentTask.getInputTypes();
				//Contacts
				if(1 ==selectedCategories[0]){
					failedItems.put(1, categoryItemsById.get(1).getStatus());
				}
				//Calendar
				if(1 ==selectedCategories[1]){
					failedItems.put(2, categoryItemsById.get(2).getStatus());
				}
				//Message
				if(1 ==selectedCategories[2]){
					failedItems.put(3, categoryItemsById.get(3).getStatus());
				}
				//Picture
				if(1 ==selectedCategories[3]){
					failedItems.put(4, categoryItemsById.get(4).getStatus());
				}
				//Music
				if(1 ==selectedCategories[4]){
					failedItems.put(5, categoryItemsById.get(5).getStatus());
				}
				//Video
				if(1 ==selectedCategories[5]){
					failedItems.put(6, categoryItemsById.get(6).getStatus());
				}
				
				final BackupErrorFragment  msgDialog = new BackupErrorFragment();
				final Bundle extras = new Bundle();
				extras.putSerializable("data_type_status", failedItems);
				extras.putInt("error_description", message);
				msgDialog.setExtras(extras);
				msgDialog.setTitle(title);
				msgDialog.setPositiveButton(BackupStrings.storage_btn_restart, listener);
				msgDialog.setNegativeButton(BackupStrings.btn_cancel, listener);
				showDialogFragment(msgDialog, null);
			}
			else{
				UiUtils.makeToast(BackupStrings.msg_network_unavailable, Toast.LENGTH_LONG).show();
			}
		}
		catch(Exception e){
			
		}
	}

	final void startOperation()
	{
		// The active task is the same object as the current one; clearing the cancelled flag lets
		// a task stopped earlier run again.
		activeTask = currentTask;
		activeTask.setCancelled(false);
		// Views must be bound before the rows and check boxes are updated below.
		initViews(getContentView());
		
		updateDataTypeViews();
		updateOperationUi(activeTask.getOperationType());
		setInProgress(true);
		
		actionButton.setText(BackupStrings.lbl_stop);
	}
	
	final void resumeOperation()
	{
		activeTask = currentTask;
		activeTask.setCancelled(false);
		initViews(getContentView());
		
		updateDataTypeViews();
		updateOperationUi(activeTask.getOperationType());
		setInProgress(true);
		// A dialog button takes priority over the screen button when both exist.
		if(dialogButton != null){
		
			dialogButton.setText(BackupStrings.lbl_stop);
		}else{
			actionButton.setText(BackupStrings.lbl_stop);
		}
		
	}
	
	private void updateDataTypeViews()
	{
		// Requires exactly six selection entries; otherwise no row or action button is updated.
		if(null != activeTask
				&& activeTask.getInputTypes() != null
					&& 6 == activeTask.getInputTypes().length)
		{
			final int[] items = activeTask.getInputTypes();

			//Contact
			if(1  == items[0])
			{
				setGroupEnabled(contactRow , true);
				// Boxes are only ever checked here, never cleared; an unselected row is disabled
				// but keeps its earlier check state.
				contactCheckBox.setChecked(true);
			}
			else
			{
				setGroupEnabled(contactRow , false);
			}
			
			//Calendar
			if(1  == items[1])
			{
				setGroupEnabled(calendarRow , true);
				calendarCheckBox.setChecked(true);
			}
			else
			{
				setGroupEnabled(calendarRow , false);
			}
			
			//Message
			if(1  == items[2])
			{
				setGroupEnabled(messageRow , true);
				messageCheckBox.setChecked(true);
			}
			else
			{
				setGroupEnabled(messageRow , false);
			}

			//Picture
			if(1  == items[3])
			{
				setGroupEnabled(pictureRow , true);
				pictureCheckBox.setChecked(true);
			}
			else
			{
				setGroupEnabled(pictureRow , false);
			}
			
			//Music
			if(1  == items[4])
			{
				setGroupEnabled(musicRow , true);
				musicCheckBox.setChecked(true);
			}
			else
			{
				setGroupEnabled(musicRow , false);
			}
			
			//Video
			if(1  == items[5])
			{
				setGroupEnabled(videoRow , true);
				videoCheckBox.setChecked(true);
			}
			else
			{
				setGroupEnabled(videoRow , false);
			}
			
			updateActionButton();
		}
	}

	private void showMessageDialog(final int title , final int message
			,final boolean bOptionBtn , final int optionText){

		try{
			final PurchaseFlowEnterListener listener=  new PurchaseFlowEnterListener(this);
			final StateChangeListener dismissListener=  new StateChangeListener(this);
			final BaseDialogFragment msgDialog = new BaseDialogFragment();
			msgDialog.setTitle(title);
			msgDialog.setDescription(message);
			msgDialog.setPositiveButton(BackupStrings.btn_ok, listener);
			// -1 means no option button text
			if(bOptionBtn && (optionText != -1) ){
					msgDialog.setNegativeButton(optionText, listener);
			}
			msgDialog.setDismissListener(dismissListener);
			showDialogFragment(msgDialog, null);
		}
		catch(Exception e){
			
		}
	
	}
	

	private void putDataTypeStatus(final int dataType , final BackupResult processedItem){
		if(null == categoryItemsById){
			// Created lazily with room for the six categories; a later result for the same
			// category replaces the earlier one.
			categoryItemsById = new HashMap<Integer , BackupResult>(6);
		}
		categoryItemsById.put(dataType, processedItem);
	}
	
	private void showOperationResult(final BackupResult item){
		// Success statuses are 4 for backup, 9 for restore and 13 for delete; any other status
		// reads as failed.
		if(2 == item.getOperationType()){
			if(4 == item.getStatus()){
				statusText.setText(BackupStrings.lbl_backup_done_successfully);
			}else{
				statusText.setText(BackupStrings.lbl_backup_failed);
			}
		}
		else if(3 == item.getOperationType()){
			if(9 == item.getStatus()){
				statusText.setText(BackupStrings.lbl_restore_done_successfully);
			}else{
				statusText.setText(BackupStrings.lbl_restore_backup_failed);
			}
		}
		else if(4 == item.getOperationType()){
			if(13 == item.getStatus()){
				statusText.setText(BackupStrings.lbl_delete_done_successfully);
			}else{
				statusText.setText(BackupStrings.lbl_delete_backup_failed);
			}
		}
	}
	
	private void onOperationComplete(final BackupResult item)
	{
		LogHelper.log("BACKUP",  1,
				"UI Processing complete event for operation : " + item.getOperationType());
		currentItem = item;
		
		// The button now acts as Done and its clicks come back to this fragment.
		if(dialogButton != null){
			dialogButton.setText(BackupStrings.btn_done);
			dialogButton.setOnClickListener(this);
		}else
		{
			actionButton.setText(BackupStrings.btn_done);
			actionButton.setOnClickListener(this);
		}
		
		setPanelsEnabled(false);
	
		refreshItems(item);
		
		
		// Failure is shown only for statuses 6, 11 and 15; any other non-success status leaves the
		// status text unchanged.
		if(2 == item.getOperationType()){
			
			if(4 == item.getStatus()){
				LogHelper.log("BACKUP",  1,
						"UI : Backup Success");
				statusText.setText(BackupStrings.lbl_backup_done_successfully);
				// Type 6 results arrive with operation type 2; on success the reset starts and the
				// screen closes.
				if(6 == operationType){
					startResetSystem();
					finishActivity2();
				}
				else if(305 == item.getErrorCode()){
					LogHelper.log("BACKUP",  1,
							"UI : No data found for backup");
					
					UiUtils.makeToast(ResourceUtils.getString3(BackupStrings.msg_nothing_to_backup), Toast.LENGTH_LONG);
					finishActivity2();
				}
				
				// Still reached after the 305 case has closed the screen.
				if(2 == operationType){
					BackupController.scheduleMonthlyManualCard();
				}
		
			}
			else if(6 ==item.getStatus()){
				LogHelper.log("BACKUP", 1 ,
						"UI : Backup Failed : Error code : " + item.getErrorCode());
				statusText.setText(BackupStrings.lbl_backup_failed);
				showErrorForCode(item.getErrorCode());
			}
			
		}
		else if(3 == item.getOperationType())
		{
			if(9 == item.getStatus()){
				LogHelper.log("BACKUP",  1 ,
						"UI : Restore Success");
				statusText.setText(BackupStrings.lbl_restore_done_successfully);
				if(305 == item.getErrorCode()){
					LogHelper.log("BACKUP", 1 ,
							"UI : No data found for restore");
					UiUtils.makeToast(BackupStrings.msg_no_new_data_to_restore, Toast.LENGTH_LONG);
					finishActivity2();
				}
				
			}
			else if(11 ==item.getStatus()){
				LogHelper.log("BACKUP", 1 ,
						"UI : Restore failed : Error code : " + item.getErrorCode());
				statusText.setText(BackupStrings.lbl_restore_backup_failed);
				showErrorForCode(item.getErrorCode());
				
			}
			
		}
		else if(4 == item.getOperationType())
		{
			if(13 == item.getStatus()){
				LogHelper.log("BACKUP",  1 ,
						"UI : Delete Success");
				statusText.setText(BackupStrings.lbl_delete_done_successfully);
			}
			else if(15 ==item.getStatus()){
				LogHelper.log("BACKUP",  1 ,
						"UI : Delete failed : Error code : " + item.getErrorCode());
				statusText.setText(BackupStrings.lbl_delete_backup_failed);
				showErrorForCode(item.getErrorCode());
				
			}
			
		}
		
		// Runs for every outcome, so no further events reach this screen after completion.
		unregisterListener();		
	}
	
}
