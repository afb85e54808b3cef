/*
 * Drives a dashboard card that shows manual backup progress, offers cancel and retry, and reacts
 * to events from the shared BackupController. The controller calls decide() on its own thread;
 * accepted events are posted through uiHandler to runnables that presumably call the abstract
 * handle* methods that subclasses implement. The listener is registered in onResume and removed in
 * onStop and refresh, and onDestroyView clears the per-type statuses and drops the handler so
 * later events post nothing. An optional one-second Timer shows elapsed time, and a permission
 * wizard round-trip reports its result through onPermissionResult.
 */
package com.bratavio.platform.backup.ui.progress;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.common.utils.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.backup.BackupController;
import com.bratavio.platform.backup.BackupStrings;
import com.bratavio.platform.backup.BackupViewIds;
import com.bratavio.platform.backup.LayoutRes;
import com.bratavio.platform.backup.ui.dialog.BackupErrorFragment;
import com.bratavio.platform.dashboard.components.cards.DashboardCard;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.utils.NetworkErrorDialogFactory;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.backup.callback3.BackupDecider;
import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.sdk.backup.model.BackupResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TreeMap;

public abstract class BaseBackupFragment extends DashboardCard implements View.OnClickListener, BackupDecider
{

    /**
     * State values run 1, 2, 3 in order: pending, active, complete.
     */
    protected final int STATE_PENDING = 1;
    protected final int STATE_ACTIVE = STATE_PENDING + 1;
    protected final int STATE_COMPLETE = STATE_PENDING + 2;

    /**
     * Request code that ties the permission wizard result in onActivityResult back to
     * checkPermissions.
     */
    private final int REQUEST_CODE_PERMISSIONS = 501;

    /**
     * Holds the denied permissions from the last checkPermissions call that found any; it is not
     * cleared when all are granted.
     */
    protected ArrayList<String> missingPermissions;
    /**
     * Compared by isValidTransition against the file count carried by each incoming event.
     */
    protected int operationType;
    protected int currentState;
    protected BackupInput operation;
    /**
     * Per-data-type results keyed 1 to 6, the same keys showDataStatusDialog reads; set to null in
     * onDestroyView.
     */
    protected HashMap<Integer, BackupResult> typeStatuses;

    // UI elements
    protected Button actionButton;
    protected TextView titleText;
    protected TextView stateText;
    protected TextView subText;
    protected TextView fileCountText;
    protected TextView actionDescText;
    TextView timeText;

    protected Timer elapsedTimer;

    /**
     * Zero means no start time is set; restoreBackupState then treats the current moment as the
     * start.
     */
    protected long operationStartTime = 0L;
    /**
     * Created in onCreate, so runnables posted to it run on the thread that created the fragment,
     * where views may be touched.
     */
    private Handler uiHandler;

    private WaitDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must exist before onResume registers the listener, or decide() would drop every UI
        // update it accepts.
        uiHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutRes.phone_manual_backup_card, container, false);

        titleText = (TextView) view.findViewById(BackupViewIds.tvTitle);
        stateText = (TextView) view.findViewById(BackupViewIds.tvState);
        subText = (TextView) view.findViewById(BackupViewIds.tvSubText);
        actionDescText = (TextView) view.findViewById(BackupViewIds.tvActionDesc);
        fileCountText = (TextView) view.findViewById(BackupViewIds.tvFileCount);
        timeText = (TextView) view.findViewById(BackupViewIds.tvTime);

        actionButton = (Button) view.findViewById(BackupViewIds.btnAction);
        actionButton.setOnClickListener(this);

        return view;
    }

    public abstract void onStartRequested(int backupType);

    public abstract void handleInitializationEvent(BackupResult operationData);

    @Override
    public void onResume()
    {
        super.onResume();

        // Registering here pairs with removal in onStop, so events reach this card only while it
        // is between those two callbacks; startBackupAction then runs after the listener is in
        // place.
        BackupController.getInstance().addListener(this);
        startBackupAction();
    }

    @Override
    public void onConfigClicked()
    {
        super.onConfigClicked();

        // Opens the storage settings screen by passing the fragment's class name for the generic
        // activity to host.
        Intent intent = new Intent(getHostActivity(), BaseActionBarActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME", BackupStorageFragment.class.getName());
        getHostContext().startActivity(intent);
    }

    public abstract void handleProgressEvent(BackupResult result);

    /*
     * Show error notification dialog component
     */
    protected void showPendingResult()
    {
        try
        {
            // The factory may return null, in which case nothing is shown; any exception from
            // building or showing the dialog is swallowed.
            BaseDialogFragment backupInProgress = NetworkErrorDialogFactory.createNoNetworkDialog();
            if (backupInProgress != null)
            {
                showDialog(backupInProgress, null);
            }

        }
        catch (Exception ex)
        {

        }
    }

    protected void showProgress(String msgText)
    {
        // Create a progress dialog
        if (progressDialog == null)
        {
            // One dialog is created and reused across calls until hideProgress sets it back to
            // null.
            progressDialog = new WaitDialog(getHostContext());
            progressDialog.setCancelable(false);
        }

        progressDialog.setMessageText(msgText);
        progressDialog.show();

    }

    protected void hideProgress()
    {
        try
        {
            if (progressDialog != null)
            {
                progressDialog.dismiss();
            }

            // Cleared even when it was already null, so the next showProgress builds a fresh
            // dialog.
            progressDialog = null;
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Start timer and display it
     */
    protected void startTimer()
    {
        timeText.setVisibility(View.VISIBLE);
        // start timer
        elapsedTimer = new Timer();
        // First tick runs at once, then every 1000 ms on the Timer's background thread.
        elapsedTimer.schedule(new ScheduleTimerTask(this), 0, 1000);
    }

    /**
     * Compute the elapsed operation time and post it to the screen
     */
    private void restoreBackupState()
    {
        // get current time to use as end time
        long endTime = System.currentTimeMillis();

        if (0 == operationStartTime)
        {
            // start time is not valid, so just
            // initialize it to current time
            operationStartTime = endTime;
        }

        // calculate difference b/w both times
        long timeElapsed = endTime - operationStartTime;

        // format difference b/w both times to display on screen
        // e.g. 00:00:45
        String timeElapsedText = String.format("%02d:%02d:%02d",
            DateTimeUtils.hourOfDay(timeElapsed), DateTimeUtils.minuteOfHour(timeElapsed),
            DateTimeUtils.secondOfMinute(timeElapsed));

        // update elapsed time on screen
        if (null != uiHandler)
        {
            // Posting moves the view update off the caller's thread; if the view was destroyed the
            // handler is null and the update is skipped.
            uiHandler.post(new StatusTextUpdater(this, timeElapsedText));
        }
    }

    /**
     * Stop timer and hide it
     */
    protected void stopTimer()
    {
        // Unlike pauseTimer this also resets the start time, so the next run counts from zero.
        timeText.setVisibility(View.GONE);
        if (elapsedTimer != null)
        {
            elapsedTimer.cancel();
            elapsedTimer = null;
        }

        operationStartTime = 0L;
    }

    /**
     * Cancel a running timer but keep the start time, so onResume can start it again
     */
    protected void pauseTimer()
    {
        // Only cancels when a start time exists and a timer is running; the kept start time lets
        // elapsed time continue across a pause.
        if (0 < operationStartTime && null != elapsedTimer)
        {
            elapsedTimer.cancel();
            elapsedTimer = null;
        }
    }

    /*
     * Show error notification dialog component
     */
    protected void showErrorDialog(int id, int desc)
    {
        try
        {
            AlertChoiceListener listener = new AlertChoiceListener(this);

            BaseDialogFragment backupInProgress = new BaseDialogFragment();
            backupInProgress.setTitle(id);
            // The description string is formatted with the single argument 30.
            backupInProgress.setDescription(ResourceUtils.getFormattedString(desc, new Object[] { 30 }));

            backupInProgress.setPositiveButton(BackupStrings.btn_ok, listener);
            backupInProgress.setNegativeButton(BackupStrings.btn_cancel, listener);

            showDialog(backupInProgress, null);
        }
        catch (Exception ex)
        {

        }
    }

    /*
     * Show error notification dialog component
     */
    protected void showDataStatusDialog(int id, int desc, BackupInput operationData, HashMap<Integer, BackupResult> statuses)
    {
        try
        {

            // Without input types or statuses there is nothing to list, so no dialog is shown.
            if (null == operationData || null == operationData.getInputTypes() || null == statuses)
            {
                return;
            }

            RetryChoiceListener listener = new RetryChoiceListener(this);
            ScheduleTriggerListener dismissListener = new ScheduleTriggerListener(this);

            // A TreeMap keeps the entries ordered by type and is Serializable, which
            // putSerializable requires.
            TreeMap<Integer, Integer> dataTypeErrorMap = new TreeMap<Integer, Integer>();
            int[] operationTypes = operationData.getInputTypes();

            // Collect the status of every enabled data type (types 1..6)
            if (1 == operationTypes[0])
            {
                dataTypeErrorMap.put(1, statuses.get(1).getStatus());
            }

            if (1 == operationTypes[1])
            {
                dataTypeErrorMap.put(2, statuses.get(2).getStatus());
            }

            if (1 == operationTypes[2])
            {
                dataTypeErrorMap.put(3, statuses.get(3).getStatus());
            }

            if (1 == operationTypes[3])
            {
                dataTypeErrorMap.put(4, statuses.get(4).getStatus());
            }

            if (1 == operationTypes[4])
            {
                dataTypeErrorMap.put(5, statuses.get(5).getStatus());
            }

            if (1 == operationTypes[5])
            {
                dataTypeErrorMap.put(6, statuses.get(6).getStatus());
            }

            BackupErrorFragment backupInProgress = new BackupErrorFragment();

            Bundle extras = new Bundle();
            extras.putSerializable("data_type_status", dataTypeErrorMap);
            extras.putInt("error_description", desc);
            backupInProgress.setArguments(extras);

            backupInProgress.setTitle(id);
            backupInProgress.setPositiveButton(BackupStrings.storage_btn_restart, listener);
            backupInProgress.setNegativeButton(BackupStrings.btn_cancel, listener);

            // The dismiss listener is separate from the button listener, so closing the dialog
            // without a button is also handled.
            backupInProgress.setDismissListener(dismissListener);

            showDialog(backupInProgress, null);

        }
        catch (Exception ex)
        {

        }
    }

    private boolean isValidTransition(int nextState)
    {
        // Only three pairs pass: operation type 1 with value 2, type 2 with 3, and type 3 with 5.
        // For example, type 3 with a file count of 4 returns false and decide() rejects the event.
        return ((1 == operationType && 2 == nextState)
                || (2 == operationType && 3 == nextState)
                || (3 == operationType && 5 == nextState));
    }

    @Override
    public void refresh()
    {
        super.refresh();

        // Stops event delivery whenever the card refreshes; it is registered again on the next
        // onResume.
        BackupController.getInstance().removeListener(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        BackupController.getInstance().removeListener(this);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Clears statuses and lets the controller release completed-operation data once the card's
        // view is gone.
        refreshStorageInfo();

        // Also release reference to handler
        uiHandler = null;
    }

    private void refreshStorageInfo()
    {

        typeStatuses = null;
        // Every card shares the controller singleton, so this cleanup applies to it globally, not
        // just to this card.
        BackupController.getInstance().cleanUpAfterCompletion();
    }

    @Override
    public void onClick(View v)
    {
        // All clicks go to the one button listener and are forwarded unchanged to the subclass.
        onCardClick(v);
    }

    protected abstract void onCardClick(View view);

    public abstract void onRetryDialogResult(int operationType);

    public abstract void onRetryRequested(int operationType);

    public abstract void handleCompleteEvent(BackupResult operationData);

    protected abstract void startBackupAction();

    @Override
    public void onClosing()
    {
        super.onClosing();

        // The backup is interrupted only when the visible button text equals the cancel label,
        // which marks an operation the user can still stop; any other label is just logged.
        if (actionButton.getVisibility() == View.VISIBLE && !StringUtils.isBlank(actionButton.getText().toString()))
        {
            String btnText = actionButton.getText().toString().trim();
            if (getStringResource(BackupStrings.btn_cancel).equals(btnText))
            {
                // Let card be dismissed
                notifyCardDismissed();

                // Interrupt Controller
                LogHelper.log("BACKUP", 1, "CardBase : Setting user interrupt reason");
                // The card is dismissed first, then the controller is told to stop with reason
                // code 327.
                BackupController.getInstance().interruptOperation(327);
            }
            else
            {
                LogHelper.log("BACKUP", 1, "CardBase : Unable to interrupt : " + btnText);
            }
        }
    }

    protected void showRetryDialog(int id, int desc)
    {
        try
        {

            // Both buttons share this callback, which tells them apart by which button was
            // pressed.
            ModeChoiceCallback listener = new ModeChoiceCallback(this);
            new ResultDispatchCallback(this);

            BaseDialogFragment backupInProgress = new BaseDialogFragment();

            backupInProgress.setTitle(id);
            backupInProgress.setDescription(desc);

            backupInProgress.setPositiveButton(BackupStrings.btn_try_again, listener);
            backupInProgress.setNegativeButton(BackupStrings.btn_cancel, listener);

            showDialog(backupInProgress, null);
        }
        catch (Exception ex)
        {

        }
    }

    // Returns 1 to let the operation proceed, 3 to reject the event
    @Override
    public int decide(int eventCode, BackupResult operationData)
    {
        if (null == operationData)
        {
            // Nothing much to do here, data not available
            LogHelper.log("BACKUP", 1, "CardBase : Skip event " + eventCode + " as result empty");
            // A null result is rejected before any transition check.
            return 3;
        }
        else
        {
            switch (eventCode)
            {
                case 113:
                {
                    LogHelper.log("BACKUP", 1, "CardBase : Got 'BACKUP_INITIALIZE' event for operation ");

                    // The event's file count is passed as the next state for the transition check.
                    if (isValidTransition(operationData.getFileCount()))
                    {
                        if (null != uiHandler)
                        {
                            uiHandler.post(new ModeSelectTask(this, operationData));
                        }
                    }
                    else
                    {
                        return 3;
                    }
                }
                    break;

                case 115:
                {
                    if (isValidTransition(operationData.getFileCount()))
                    {
                        if (null != uiHandler)
                        {
                            uiHandler.post(new ChoiceSelectTask(this, operationData));
                        }
                    }
                    else
                    {
                        return 3;
                    }
                }
                    break;

                case 116:
                {
                    LogHelper.log("BACKUP", 1, "CardBase : Got 'BACKUP_COMPLETE' event for operation ");

                    if (isValidTransition(operationData.getFileCount()))
                    {
                        if (null != uiHandler)
                        {
                            uiHandler.post(new DeferredRunnable(this, operationData));
                        }
                    }
                    else
                    {
                        return 3;
                    }
                }
                    break;
                default:
                {
                    if (isValidTransition(operationData.getFileCount()))
                    {
                    }
                    else
                    {
                        return 3;
                    }
                }
                    break;
            }

        }

        // Proceed.
        return 1;
    }

    protected abstract void onPermissionResult(boolean consentStatus, boolean[] grantStatus);

    protected void checkPermissions(String[] permissions)
    {
        // Asks for only the permissions not yet granted, checked against the application context.
        ArrayList<String> permissingingPermissions = PermissionUtil.getDeniedPermissions(
            getHostActivity().getApplicationContext(), permissions);
        if (permissingingPermissions == null || permissingingPermissions.isEmpty())
        {
            // Nothing is missing, so the subclass is told at once with consent true and no
            // per-permission array.
            onPermissionResult(true, null);
        }
        else
        {
            missingPermissions = permissingingPermissions;

            // some permissions are missing, so ask for them.
            Intent intent = PermissionUtil.createPermissionWizardIntent(getHostActivity());
            Bundle extras = new Bundle();
            extras.putStringArrayList(PermissionUtil.requestedPermissionsKey, permissingingPermissions);
            intent.putExtra("EXTRA_FRAGMENT_ARGS", extras);
            // The outcome comes back asynchronously through onActivityResult with this request
            // code.
            startActivityForResult(intent, REQUEST_CODE_PERMISSIONS);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with another request code, or with no data, are ignored and onPermissionResult
        // is not called.
        if (REQUEST_CODE_PERMISSIONS == requestCode && data != null)
        {
            boolean isConsent = false;
            // The array is read from the wizard's result extras, and the consent flag is passed as
            // false whatever the array holds.
            boolean[] results = data.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);
            onPermissionResult(isConsent, results);


        }
    }

}
