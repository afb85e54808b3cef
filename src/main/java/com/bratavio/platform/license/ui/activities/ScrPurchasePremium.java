/*
 * Shows the premium schemes passed in the launching intent as radio buttons, and runs a
 * PremiumPurchaseTask for the chosen scheme when the purchase button is clicked. The task reports
 * back through onAsyncTaskStarted: code 2 shows a progress dialog and starts a 30-second timer
 * task, and code 3 passes the result to onActionSelected. A result that arrives while the activity
 * is paused is kept in taskResult with resultPending set, and onResume replays it, so dialogs and
 * navigation only happen in the foreground. Successful activation either returns to the dashboard
 * or shows a success dialog; failures show an error dialog or a toast, or schedule a later
 * purchase check.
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

import com.bratavio.java.event.EventSource;
import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.utils.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.activities.ScrDashboard;
import com.bratavio.platform.analytics.AppsFlyerTracker;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.license.LayoutResources;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.backend.PremiumPurchaseTask;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;
import com.bratavio.platform.license.ui.activation.RegistrationDialogs;
import com.bratavio.platform.license.ui.activation.SuccessDialogListener;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.premium.SchemeDetails;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class ScrPurchasePremium extends BaseActionBarActivity implements ResultListener{

    /**
     * One radio button per entry of renewalOptions, in the same order; each button's tag holds its
     * SchemeDetails so a click and updateSchemeSelection can map the button back to a scheme.
     */
    private RadioButton[] schemeButtons;
    SchemeDetails[] renewalOptions;
    /**
     * The scheme handed to the purchase task; it is restored from saved state when present and
     * otherwise defaults to the first option.
     */
    private SchemeDetails selectedScheme;
    BaseDialogFragment successDialog;
    LinearLayout renewOptionsLayout;
    RelativeLayout renewDialogLayout;
    private BaseDialogFragment progressDialog;
    private PremiumPurchaseTask purchaseTask;
    /**
     * Holds the PremiumExpiryTimerTask scheduled by addOverflowButton.
     */
    private TimerTask timeoutTask;
    BaseDialogFragment errorDialog;
    /**
     * When true, a successful activation opens ScrDashboard with CLEAR_TOP and finishes instead of
     * showing the success dialog; it starts false.
     */
    boolean returnToDashboard = false;
    /**
     * The last result given to onActionSelected, read by setupOverflowListener either at once or
     * after onResume.
     */
    private TaskResult taskResult;

    /**
     * paused follows onPause/onResume; resultPending marks a result that arrived while paused.
     */
    boolean paused = false;
    boolean resultPending = false;
    /**
     * Shared by the timeout scheduling and the success path; java.util.Timer rejects any schedule
     * call with IllegalStateException once it has been cancelled.
     */
    Timer timer = new Timer();

    /**
     * Receives the button clicks of the premium success dialog.
     */
    private ButtonListener dialogListener = new PremiumDialogListener(this);

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // With no extras there are no scheme options to show, so the activity finishes.
        if (bundle == null) {
            finish();
        } else {

            // The list under "RENEWAL_OPTIONS" is copied into an array in the same order, so index
            // i here matches schemeButtons[i].
            ArrayList<SchemeDetails> schemeList = bundle.getParcelableArrayList("RENEWAL_OPTIONS");
            int schemeListSize = schemeList.size();
            renewalOptions = new SchemeDetails[schemeListSize];

            for (int index = 0; index < schemeListSize; index++) {
                renewalOptions[index] = schemeList.get(index);
            }
        }
        selectedScheme = null;

        if (savedInstanceState != null) {
            // A scheme saved under "selected_item_id" brings back the earlier choice; when none is
            // found, countOverflowItems picks the first option.
            selectedScheme = savedInstanceState.getParcelable("selected_item_id");
        }
        // Builds the screen, so it must run after renewalOptions and selectedScheme are set,
        // because it reads both.
        countOverflowItems();
        GoogleAnalyticsTracker.getInstance().sendScreenView("Registration:ScrPurchasePremium");
    }

    /**
     * Method to create the UI.
     */
    private void countOverflowItems() {
        setTitle(getString(StringResources.phone_title_reg_premium));
        LayoutInflater inflater = LayoutInflater.from(this);
        CardView contentParent = (CardView) findViewById(ViewIds.content);
        // The options layout is inflated into the content CardView before the findViewById calls
        // below, which look up views inside it.
        View layout = inflater.inflate(LayoutResources.phone_frg_premium_options, null);
        contentParent.addView(layout);

        Button goToPremium = (Button) findViewById(ViewIds.btn_go_premium);
        renewOptionsLayout = (LinearLayout) findViewById(ViewIds.ll_renew_options);

        renewDialogLayout = (RelativeLayout) findViewById(ViewIds.ll_renew_dialog);

        // Get the place where we are going to place the subscription options
        ViewGroup subsplaceholder = (ViewGroup) findViewById(ViewIds.container_subscription_options);

        // The activity listens to the purchase button and to every radio button; onClick tells
        // them apart by view id.
        goToPremium.setOnClickListener(this);

        int schemeButtonSize = renewalOptions.length;

        schemeButtons = new RadioButton[schemeButtonSize];
        // Populate the Layout with the options
        for (int index = 0; index < schemeButtonSize; index++) {

            // Each row is inflated with attachToRoot false so it gets layout params from the
            // placeholder, then added explicitly at the end of the loop.
            View renewView = inflater.inflate(LayoutResources.phone_frg_act_renewal_buttons, subsplaceholder,
                    false);
            final TextView tvName = (TextView) renewView.findViewById(ViewIds.tvName);
            final RadioButton rbSelect = (RadioButton) renewView.findViewById(ViewIds.rbSelect);
            final TextView tvPrice = (TextView) renewView.findViewById(ViewIds.tvPrice);
            schemeButtons[index] = rbSelect;
            schemeButtons[index] = rbSelect;

            LogHelper.log("RENEW",
                    1, "Renewal option id : " + renewalOptions[index].getPrice());

            String effDate = "";
            {
                // The row name comes from getRenewalStatusMessage with 3 and the scheme's price
                // amount; a null message shows as empty text.
                String sMsg = LicenseCardManager.getRenewalStatusMessage(3,
                        renewalOptions[index].getPriceAmount());
                effDate = (sMsg != null) ? sMsg : "";
            }
            String price = renewalOptions[index].getSubtitle();
            rbSelect.setTag(renewalOptions[index]);
            tvName.setText(effDate);
            tvPrice.setText(price);

            rbSelect.setOnClickListener(this);

            // Every row reuses the same rbSelect id, so automatic view-state restore is turned
            // off; the checked state comes from selectedScheme through updateSchemeSelection
            // instead.
            rbSelect.setSaveEnabled(false);

            subsplaceholder.addView(renewView, renewView.getLayoutParams());
        }

        // Set the Default Scheme as the first one
        if (selectedScheme == null) {
            // Index 0 is read here, so the option list must hold at least one scheme.
            selectedScheme = renewalOptions[0];
        }
        updateSchemeSelection();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 200 is handled; other codes only reach super.
        switch (requestCode) {
            case 200:

                // A cancelled result cancels the task with interruption; any other result code is
                // forwarded to the task so it can finish the purchase.
                if (resultCode == RESULT_CANCELED) {
                    if (purchaseTask != null) {
                        purchaseTask.cancel(true);
                    }
                } else {
                    if (purchaseTask != null) {
                        purchaseTask.deliverActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
        }

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        if (purchaseTask != null) {
            // The task is cancelled with interruption only while it reports a pending purchase.
            purchaseTask.cancel(purchaseTask.isPurchasePending());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // All option buttons share the rbSelect id, so this single branch serves every option and
        // reads the scheme from the tag.
        if (v.getId() == ViewIds.rbSelect) {
            selectedScheme = (SchemeDetails) v.getTag();
            updateSchemeSelection();

        } else if (v.getId() == ViewIds.btn_go_premium) {

            // Each click creates and runs a new task with this activity as both context and
            // listener; the field then points only at the newest task.
            purchaseTask = new PremiumPurchaseTask(this, this);
            purchaseTask.execute(selectedScheme);
        }
    }

    @Override
    public void onAsyncTaskStarted(TaskResult result) {
        int resultCode = result.getCode();

        // 1: error, 2: show progress, 3: result available
        if (resultCode == 1) {
            // Other result codes are ignored; code 3 goes through onActionSelected so that pause
            // handling applies.
            RegistrationDialogs.showErrorMessage(this, -1,
                    result.getMessage());
        } else if (resultCode == 2) {
            addOverflowButton();
        } else if (resultCode == 3) {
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
            // The flag is cleared before the replay so a later resume cannot handle the same
            // result twice.
            resultPending = false;
            setupOverflowListener();
        }
    }

    private void setupOverflowListener() {
        // On success the result object is cast to RegistrationError, and the activation state and
        // license id are read from purchaseTask, which must still be the task that produced this
        // result.
        if (taskResult.isSuccess()) {
            showExpiryResult(purchaseTask.isLicenseActivated(), purchaseTask.getLicenseId(),
                    (RegistrationError) taskResult.getResult());
        } else {
            if (taskResult.getResult() != null) {
                if (taskResult.getResult() instanceof Integer) {
                    int errorCode = (Integer) taskResult.getResult();
                    // Integer codes other than these two constants end without any message.
                    if (errorCode == PremiumPurchaseTask.SCREEN_PHONE) {

                        // remember that the premium purchase is pending
                        SecurePrefs.putBoolean2(
                                ApplicationManager.getAppContext(), "Mobsec"
                                ,
                                "PREF_PREMIUM_PURCHASE_PENDING", true);

                        showErrorDialog(
                                getString(StringResources.phone_msg_premium_failed_net_problem));

                    } else if (errorCode
                            == PremiumPurchaseTask.SCREEN_TABLET) {
                        showErrorDialog(getString(
                                StringResources.phone_msg_premium_failed_server_problem));

                        // After a server-side failure a later purchase check is scheduled through
                        // LicenseHelper.
                        LicenseHelper.schedulePurchaseCheck();
                    }
                } else {
                    // The extras of an Intent result are logged key by key; any non-Integer result
                    // ends in the purchase-failed toast.
                    if (taskResult.getResult() instanceof Intent) {
                        Bundle bundle = ((Intent) taskResult.getResult()).getExtras();
                        if (bundle != null) {
                            Iterator<String> keys = bundle.keySet().iterator();
                            LogHelper.log("PLAY STORE", 5, "Iterating failure intent ");

                            while (keys.hasNext()) {
                                String key = keys.next();
                                LogHelper.log("PLAY STORE", 5,
                                        "Key: " + key + ": Value = " + bundle.get(key));
                            }
                            LogHelper.log("PLAY STORE", 5, "Iterating intentdone ");
                        }
                    }
                    LogHelper.log("PLAY STORE", 5, "Failure Intent");
                    showPurchaseFailed();
                }
            } else {
                showPurchaseFailed();
            }
        }
    }

    @Override
    public void onActionSelected(TaskResult result) {
        taskResult = result;
        // While paused the result is held for onResume; a second result arriving before resume
        // replaces the first.
        if (paused) {
            resultPending = true;
        } else {
            setupOverflowListener();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any task still referenced is cancelled with interruption when the activity is destroyed.
        if (purchaseTask != null) {
            purchaseTask.cancel(true);
        }
    }

    private void updateSchemeSelection() {

        int schemeButtonSize = schemeButtons.length;

        for (int index = 0; index < schemeButtonSize; index++) {
            final RadioButton button = schemeButtons[index];

            // Matching uses SchemeDetails.equals against the tag; for example, with three options
            // and the second selected, only schemeButtons[1] is checked, and if nothing matches
            // every button is unchecked.
            if (button.getTag().equals(selectedScheme)) {
                button.setChecked(true);
            } else {
                button.setChecked(false);
            }
        }
    }

    private void showPurchaseFailed() {
        LogHelper.log("PLAY STORE", 5, "Task purchase failed ");
        UiUtils.makeToast(StringResources.phone_msg_playstore_premium_purchase_failed,
                Toast.LENGTH_LONG);
    }

    private void showExpiryResult(boolean isActivated, String licenseId, RegistrationError errorCode) {
        LogHelper.log("PLAY STORE", 1,
                "Premium Expiry: " + licenseId + " : Result: " + isActivated);

        // When the license is not activated, a status message built from the error and 118 is
        // shown as a toast and the activity finishes.
        if (isActivated) {

            if (returnToDashboard) {
                Intent returnIntent = new Intent(this, ScrDashboard.class);
                returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(returnIntent);
                finish();
            } else {
                //cancel the timer and show premium activation result
                timer.cancel();
                showPremiumResult();
            }
        } else {

            String errString = LicenseCardManager.getLicenseStatusMessage(ScrPurchasePremium.this,
                    errorCode,
                    118);
            UiUtils.makeToast(errString, Toast.LENGTH_LONG);
            finish();
        }

    }

    private void showPremiumResult() {

        // showing premium purchase result.

        boolean isLicensePurchased = false;

        EventSource buildInfo = ApplicationManager.getInstance().getBuildInfo();
        // A non-blank product key in the build info counts as a purchased license, which adds an
        // ignore button next to the user-details button.
        if (buildInfo != null && !StringUtils.isBlank(buildInfo.getProductKey())) {
            isLicensePurchased = true;
        }

        successDialog = RegistrationDialogs.createPremiumPurchaseSuccessDialog(StringResources.phone_title_reg_premium_success,
                StringResources.msg_success_premium, isLicensePurchased);
        if (isLicensePurchased) {
            successDialog.setPositiveButton(StringResources.btn_goto_user_details, dialogListener);
            successDialog.setNegativeButton(StringResources.btn_ignore, dialogListener);
        } else {
            successDialog.setPositiveButton(StringResources.btn_goto_user_details, dialogListener);
        }

        if (isLicensePurchased) {
            successDialog.setPositiveButton(StringResources.btn_goto_user_details, dialogListener);
            successDialog.setNegativeButton(StringResources.btn_ignore, dialogListener);
        } else {
            successDialog.setPositiveButton(StringResources.btn_goto_user_details, dialogListener);
        }
        showDialogFragment(successDialog, "");

        // Reports the purchase to AppsFlyer with the price of the scheme that was bought.
        AppsFlyerTracker.trackPurchase("purchase_inapp",
                selectedScheme.getPrice());
    }

    private void showErrorDialog(String message) {
        errorDialog = new BaseDialogFragment();
        errorDialog.setTitle(StringResources.phone_title_reg_premium);
        errorDialog.setDescription(message);
        errorDialog.setPositiveButton(StringResources.btn_ok, new SuccessDialogListener());
        // The error dialog cannot be dismissed by touching outside; its OK button goes to a
        // SuccessDialogListener.
        errorDialog.setCanceledOnTouchOutside(false);
        showDialogFragment(errorDialog, "");
    }

    final void showRenewErrorDialog() {

        // Nothing is shown while finishing; a visible error dialog is dismissed first so only one
        // stays on screen.
        if (!isFinishing()) {
            if ((errorDialog != null) && errorDialog.isShowing() && !errorDialog.isDismissed()) {
                errorDialog.dismissSafely();
                errorDialog = null;
            }

            errorDialog = new BaseDialogFragment();

            errorDialog.setTitle(StringResources.phone_title_reg_premium);
            errorDialog.setDescription(StringResources.phone_msg_reg_error_in_progress_renew);
            errorDialog
                    .setPositiveButton(StringResources.btn_ok, new SuccessDialogListener());

            showDialogFragment(errorDialog, "");

        }
    }

    public void addOverflowButton() {
        if (!isFinishing()) {
            // The progress dialog is skipped while finishing, but the timeout is scheduled either
            // way.
            showProgressDialog();
        }
        timeoutTask = new PremiumExpiryTimerTask(this);
        // Fires PremiumExpiryTimerTask once after 30 * 1000 = 30,000 ms; the success path cancels
        // the whole timer before showing the result.
        timer.schedule(timeoutTask, 30 * 1000);
    }

    private void showProgressDialog() {
        progressDialog = RegistrationDialogs.createProgressDialog(StringResources.app_name,
                StringResources.msg_please_wait);
        progressDialog.setCanceledOnTouchOutside(false);
        // Cancelling the progress dialog runs PurchasePremiumFinishListener, which gets this
        // activity.
        progressDialog.setCancelListener(new PurchasePremiumFinishListener(this));
        showDialogFragment(progressDialog, "dialg");
    }

    final void dismissProgressDialog() {
        // The field is cleared after dismissal, so repeated calls do nothing.
        if (progressDialog != null) {
            progressDialog.dismissSafely();
            progressDialog = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
