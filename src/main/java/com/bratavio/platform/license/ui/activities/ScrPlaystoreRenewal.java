/*
 * Shows the renewal schemes passed in the launching intent as a list of radio buttons, keeps one
 * of them checked, and starts a RenewalPurchaseTask for that scheme when OK is tapped. The task
 * reports back through the ResultListener callbacks. A wait code shows a progress dialog and arms
 * a 30-second timer task, and a final result goes to onActionSelected. Billing activity results
 * with request code 200 are either forwarded to the running task or used to cancel it. A result
 * that arrives while the activity is paused is stored and handled in onResume, so its dialog or
 * toast only appears in the foreground.
 */
package com.bratavio.platform.license.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.R;
import com.bratavio.platform.license.backend.RenewalPurchaseTask;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;
import com.bratavio.platform.license.ui.activation.RegistrationDialogs;
import com.bratavio.platform.license.ui.activation.SuccessDialogListener;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.premium.SchemeDetails;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ScrPlaystoreRenewal extends BaseActionBarActivity implements
		ResultListener

{
	private Button okButton;
	LinearLayout renewOptionsLayout;
	RelativeLayout renewDialogLayout;

	private RadioButton[] radioButtons;
	private SchemeDetails selectedScheme;

	private BaseDialogFragment waitDialog;

	/**
	 * Set in onPause and cleared in onResume; onActionSelected checks it to decide whether a
	 * result must wait.
	 */
	boolean paused = false;

	/**
	 * True only when a final result arrived while paused; onResume consumes it once.
	 */
	boolean resultPending = false;

	BaseDialogFragment dialog;

	BaseDialogFragment successDialog;
	/**
	 * Last final result from the task, read by setupOverflowListener either at once or after the
	 * next resume.
	 */
	private TaskResult result;

	/**
	 * Armed by addOverflowButton and cancelled together with the shared timer once a renewal
	 * succeeds.
	 */
	private TimerTask timeoutTask;

	private RenewalPurchaseTask renewTask;
	Timer timer = new Timer();
	SchemeDetails[] schemes;
	
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// Without extras there are no schemes to show, so the activity finishes before any view is
		// built.
		if(bundle == null)
        {
            finish();
            return;
        }
        else
        {
			// The array order is kept, so schemes[i] and radioButtons[i] later describe the same
			// row.
			ArrayList<SchemeDetails> schemeFromIntent = bundle.getParcelableArrayList("RENEWAL_OPTIONS");
			int count = schemeFromIntent.size();
			schemes = new SchemeDetails[count];
			for(int i = 0; i < count; i++)
			{
				schemes[i] = schemeFromIntent.get(i);
			}
        }
		selectedScheme = null;
		// A saved selection is read here; without one the selection stays null and
		// countOverflowItems defaults it to the first scheme.
		if(savedInstanceState != null)
		{
			selectedScheme = savedInstanceState.getParcelable("selected_item_id");
		}
		countOverflowItems();
		AnalyticsTracker.getInstance().sendScreenView("Registration:ScrRenewLicense");
	}

	/**
	 * Inflates the options layout into the content card and adds one row per scheme. Each row
	 * shows the formatted price amount as its name and the subtitle as its price, and its radio
	 * button is tagged with the scheme. The code assumes at least one scheme, since the default
	 * selection is schemes[0].
	 */
	private void countOverflowItems() 
	{
		setTitle(ResourceUtils.getString(R.string.text_renew_header));
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		CardView cardView = (CardView)findViewById(R.id.content);
		View layout = layoutInflater.inflate(R.layout.phone_frg_act_renewal_options,null);
		cardView.addView(layout);
		okButton = (Button) findViewById(R.id.btn_ok);
		renewOptionsLayout = (LinearLayout)findViewById(R.id.ll_renew_options);
		renewDialogLayout = (RelativeLayout)findViewById(R.id.ll_renew_dialog);
		ViewGroup container = (ViewGroup) findViewById(R.id.container_subscription_options);
		okButton.setOnClickListener(this);
		int length = schemes.length;
		radioButtons = new RadioButton[length];		
		for( int i = 0; i < length; i++ )
		{
			View btnLayout = layoutInflater.inflate(R.layout.phone_frg_act_renewal_buttons,container,false);
			TextView tv = (TextView) btnLayout.findViewById(R.id.tvName);
			TextView costTextView = (TextView) btnLayout.findViewById(R.id.tvPrice);
			RadioButton radioButton = (RadioButton) btnLayout.findViewById(R.id.rbSelect);
			radioButtons[i] = radioButton;
			LogHelper.log("RENEW", 1, "Renewal option id : " + schemes[i].getPrice());

			String currency        = LicenseCardManager.formatSubscriptionValue(1,
					schemes[i].getPriceAmount());
			// A null formatted value is shown as an empty name rather than passed to setText.
			if(currency == null) {
				currency = "";
			}
			String price    =  schemes[i].getSubtitle();

			tv.setText(currency);
			costTextView.setText(price);
			radioButton.setTag(schemes[i]);
			radioButton.setOnClickListener(this);
			// The rows share the id rbSelect, so the platform's own state restore is switched off
			// and updateRadioSelection alone sets which button is checked.
			radioButton.setSaveEnabled(false);
			container.addView(btnLayout, btnLayout.getLayoutParams());


		}

		if(selectedScheme == null) {
			selectedScheme = schemes[0];
		}
		updateRadioSelection();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
			case 200:
				// A cancelled billing flow cancels the task with interruption allowed; any other
				// result code for request 200 is passed to the task to finish the purchase.
				if(resultCode == RESULT_CANCELED)
				{
					if(renewTask != null) {
						renewTask.cancel(true);
					}
					break;
				}
				if(renewTask != null) {
					renewTask.onPurchaseResult(requestCode, resultCode, data);
				}
				break;
		}
	}


	public void onClick(View v)
	{
		super.onClick(v);
		// Every row's button has the id rbSelect, so the tag tells which scheme was tapped;
		// rechecking all buttons by hand gives single-choice behaviour across separately inflated
		// rows.
		if(v.getId() == R.id.rbSelect)
		{
			selectedScheme = (SchemeDetails)v.getTag();
			updateRadioSelection();
		}else if(v.getId() == R.id.btn_ok)
		{
			// A previous task is cancelled before a new one starts, with interruption only if it
			// reports itself pending.
			if(renewTask != null)
			{
				renewTask.cancel(renewTask.isPending());
			}
			renewTask = new RenewalPurchaseTask(this, this);
			renewTask.execute(selectedScheme);
		}

	}


	@Override
	public void onAsyncTaskStarted(TaskResult result) {
		// Action codes reported by the renewal task: 1 failed, 2 wait for billing, 3 result ready
		int action = result.getCode();
		if(action == 1){
			RegistrationDialogs.showErrorMessage(this, -1, result.getMessage());
		}else if(action == 2){
			addOverflowButton();
		}else if(action == 3){
			onActionSelected(result);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		paused = true;
	}

	@Override
	public void onResume() {
		super.onResume();

		paused = false;
		if (resultPending) {
			// Cleared before handling, so a later resume does not show the same result again.
			resultPending = false;
			setupOverflowListener();
		}
	}

	/**
	 * The success path reads the registration state and subscription id from renewTask, so it
	 * relies on that field still holding the task that produced this result. On failure, the
	 * status code comes from an Integer or a RegistrationError and otherwise stays -1, which leads
	 * to the generic failure toast. For example, an Integer equal to PHONE_LAYOUT sets
	 * PREF_IS_RENEW_PENDING and shows the network message.
	 */
	private void setupOverflowListener()
	{
		if (result.isSuccess())
		{
			showRenewalResult(renewTask.isRegistered(), renewTask.getSubscriptionId(), (RegistrationError) result.getResult());
		}
		else
		{
			Object obj = result.getResult();
			if( obj != null )
			{
				int statusCode = -1;
				if (obj instanceof Integer)
				{
					statusCode = (Integer) obj;
				}
				else if(obj instanceof RegistrationError)
				{
					statusCode = ((RegistrationError) obj).getStatusCode();
				}

				if(statusCode == RenewalPurchaseTask.PHONE_LAYOUT){
					SecurePrefs.putBoolean(
							ApplicationManager.getAppContext(), "Mobsec",
							"PREF_IS_RENEW_PENDING", true);
					showMessage(getString(R.string.phone_msg_renew_failed_net_problem));
				}else if(statusCode == RenewalPurchaseTask.TABLET_LAYOUT){
					showMessage(getString(R.string.phone_msg_renew_failed_server_problem));
					LicenseHelper.scheduleRetry();
				}else{
					showPurchaseFailed();
				}
			} else {
				showPurchaseFailed();
			}

		}
	}
	@Override
	public void onActionSelected(TaskResult result) {
		this.result = result;
		// The progress dialog is dismissed even while paused, so it is not left over the result
		// shown later.
		dismissWaitDialog();
		if (paused) {
			resultPending = true;
		} else {
			setupOverflowListener();
		}
	}
	public void onDestroy()
	{
		// Cancels any running task and closes the message and success dialogs that are still on
		// screen.
		super.onDestroy();

		if(renewTask != null)
		{
			renewTask.cancel(true);

		}
		if(dialog!=null && dialog.isShowing() && !dialog.isDismissed()){
			dialog.dismissSafely();
			dialog=null;
		}
		if(successDialog!=null && successDialog.isShowing() && !successDialog.isDismissed()){
			successDialog.dismissSafely();
			successDialog=null;
		}
	}
	/**
	 * A button is checked only when its tag equals the selection, so a scheme restored from saved
	 * state matches only if SchemeDetails.equals treats the two as equal.
	 */
	private void updateRadioSelection()
	{
		int length = radioButtons.length;
		for( int i = 0; i < length; i ++ )
		{
			RadioButton radioButton = radioButtons[i];
			if( radioButton.getTag().equals(selectedScheme) )
			{
				radioButton.setChecked(true);
			}
			else
			{
				radioButton.setChecked(false);
			}
		}
	}

	boolean flag = false;
	boolean unusedFlag = false;
	
	
	private void showPurchaseFailed()
	{
		LogHelper.log("PLAY STORE", 5, "Task purchase failed ");
		UiUtils.makeToast(R.string.phone_msg_playstore_renew_purchase_failed, Toast.LENGTH_LONG);
	}

	private void showRenewalResult(boolean result, String subscriptionId, RegistrationError error)
	{
		LogHelper.log("PLAY STORE", 1, "Renew Expiry: " + subscriptionId + " : Result: " + result);
		// On success the expired flag is cleared and the timeout is stopped before the success
		// dialog appears; on failure the error is turned into a status message with context code 6
		// and shown as a toast.
		if( result ) {
			SecurePrefs.putBoolean(ApplicationManager.getAppContext(),
					"Mobsec",
					"PREF_APPLICATION_EXPIRED", false);
			if (timeoutTask != null) {
				timeoutTask.cancel();
			}
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}
			showSuccessDialog();
		} else {
			UiUtils.makeToast(LicenseCardManager.getLicenseStatusMessage(this, error, 6), Toast.LENGTH_LONG);
		}
	}
	
	private void showSuccessDialog()
	{
		successDialog = RegistrationDialogs.createActivationDialog(R.string.phone_title_reg_renewal_success, R.string.msg_success_renewal);
		successDialog.setPositiveButton(R.string.btn_ok, new PlaystoreRenewalActionListener(this));
		successDialog.setCancelListener(new PlaystoreRenewalCallback(this));
		this.showDialogFragment(successDialog, "");
	}

	private void showMessage(String msg) {
		dialog = new BaseDialogFragment();
		dialog.setTitle(R.string.phone_title_reg_renewal);
		dialog.setDescription(msg);
		dialog.setPositiveButton(R.string.btn_ok, new SuccessDialogListener());
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelListener(new PlaystoreRenewalDismissListener(this));
		this.showDialogFragment(dialog, "");
	}

	/**
	 * Any visible message dialog is replaced, so only one renewal message shows at a time; nothing
	 * is shown once the activity is finishing.
	 */
	final void showRenewErrorInProgress() {
		if(!isFinishing()) {
			if (dialog != null && dialog.isShowing() && !dialog.isDismissed()) {
				dialog.dismissSafely();
				dialog = null;
			}
			dialog = new BaseDialogFragment();
			dialog.setTitle(R.string.phone_title_reg_renewal);
			dialog.setDescription(R.string.phone_msg_reg_error_in_progress_renew);
			dialog.setPositiveButton(R.string.btn_ok, new SuccessDialogListener());
			dialog.setCancelListener(new PlaystoreRenewalFinishListener(this));
			this.showDialogFragment(dialog, "");
		}
	}
	public void addOverflowButton()
	{
			// The wait dialog is skipped while finishing, but the timeout task is still scheduled
			// and runs once after 30000 ms.
			if(!isFinishing()) {
				showWaitDialog();
			}
			timeoutTask = new RenewalPollTask(this);
			timer.schedule(timeoutTask, 30000);
	}



	
	private void showWaitDialog()
	{
		waitDialog = RegistrationDialogs.createProgressDialog(R.string.app_name, R.string.msg_please_wait);
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.setCancelListener(new PlaystoreRenewalNullSafeDismissListener(this));
		this.showDialogFragment(waitDialog, "dialg");
		
	}

	final void dismissWaitDialog() {
		// The field is nulled after dismissing, so repeated calls from onActionSelected do
		// nothing.
		if(waitDialog != null){
			waitDialog.dismissSafely();
			waitDialog = null;
		}
	}
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}



	
	

}
