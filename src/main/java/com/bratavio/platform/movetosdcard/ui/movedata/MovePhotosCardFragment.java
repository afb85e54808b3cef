/*
 * A dashboard card that shows how full internal storage is and lets the user move photos older
 * than a chosen cutoff (last year, month or week) to removable storage. onViewCreated fills in the
 * storage status, and refresh decides which cutoff options to show and which one is checked. The
 * action button hands the chosen date to the MoveDataManager singleton, with this card as its
 * listener. onActionSelected stores the moved byte count and posts to the UI thread, and
 * onAnimationCompleted draws the final result. The moving and moveDone flags are shared across
 * these paths: refresh does nothing once either is set, and onClosing and onDestroy act only while
 * moving is set.
 */
package com.bratavio.platform.movetosdcard.ui.movedata;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.MoveDataUtil;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.StorageCardHelper;
import com.bratavio.platform.dashboard.cards.CardStateMapper;
import com.bratavio.platform.dashboard.components.cards.DashboardCard;
import com.bratavio.platform.movetosdcard.LayoutIds;
import com.bratavio.platform.movetosdcard.MoveDataStrings;
import com.bratavio.platform.movetosdcard.MoveToSdCardIds;
import com.bratavio.platform.movetosdcard.backend.MoveDataManager;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.platform.views.CardAnimationView;

import java.util.Date;

public class MovePhotosCardFragment extends DashboardCard implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, ResultListener {

    /**
     * Byte count reported by the manager when a move finishes. onAnimationCompleted shows the
     * success text only when it is above zero, so it stays 0, giving the "no photos moved" text,
     * if no result has arrived.
     */
    private long movedBytes = 0;
    private Button actionButton, cancelButton;
    private TextView titleText, stateText, subText;
    private TextView actionDescText;

    /**
     * moving is set only after startPhotoMove returns true, and is cleared in onAnimationCompleted
     * or in onActionSelected when there is no view. Nothing in this class resets moveDone to false
     * once it is set.
     */
    private boolean moving = false, moveDone = false;
    private RadioGroup tillGroup;
    private RadioButton yearRadio, monthRadio, weekRadio;

    /**
     * Kept apart from the RadioGroup so refresh can restore the user's choice; onCheckedChanged
     * leaves only the flag matching the checked id set.
     */
    private boolean yearChecked = false, monthChecked = false,
            weekChecked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the parent.
        return inflater.inflate(LayoutIds.frg_move_photos_to_sdcard_card, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleText = (TextView) view.findViewById(MoveToSdCardIds.tvTitle);
        stateText = (TextView) view.findViewById(MoveToSdCardIds.tvState);
        subText = (TextView) view.findViewById(MoveToSdCardIds.tvSubText);
        actionDescText = (TextView) view.findViewById(MoveToSdCardIds.tvActionDesc);
        actionButton = (Button) view.findViewById(MoveToSdCardIds.btnAction);
        cancelButton = (Button) view.findViewById(MoveToSdCardIds.btnCancel);
        tillGroup = (RadioGroup) view.findViewById(MoveToSdCardIds.rgTill);
        yearRadio = (RadioButton) view.findViewById(MoveToSdCardIds.rbTillLastYr);
        monthRadio = (RadioButton) view.findViewById(MoveToSdCardIds.rbTillLastMonth);
        weekRadio = (RadioButton) view.findViewById(MoveToSdCardIds.rbTillLastWeek);

        tillGroup.setOnCheckedChangeListener(this);
        actionButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        long freeInternal = StorageUtils.getAllInternalFreeSpace(ApplicationManager.getAppContext());
        long totalInternal = StorageUtils.getAllInternalTotalSpace(ApplicationManager.getAppContext());
        // Percent of internal space still free. For example, 8 GB free of 32 GB gives 8*100/32 =
        // 25; multiplying before dividing in long keeps small ratios from truncating to 0. A total
        // of 0 leaves the value at 0 instead of dividing by zero.
        int itemp = 0;
        if (totalInternal > 0) {
            itemp = (int) ((freeInternal * 100l) / totalInternal);
        }

        // This one level picks the state label, the button text colour and the page.
        int iStorageLevel = StorageCardHelper.getStorageLevel(itemp);

        titleText.setText(MoveDataStrings.title_internal_storage);
        stateText.setText(StorageCardHelper.getStateLabelRes(iStorageLevel));
        subText.setText(getString(MoveDataStrings.msg_storage_status_left, itemp));

        int stateColor = getResources().getColor(CardStateMapper.mapToState(iStorageLevel));
        actionButton.setTextColor(stateColor);
        cancelButton.setTextColor(stateColor);

        setPage(iStorageLevel);


        LogHelper.log("CAT_MOVE_DATA", 1,"SystemInfo.hasRemovableStorage() :" +DeviceInfo.hasRemovableStorage(ApplicationManager.getAppContext()));
        // No removable storage: hide the Move to SD Card option
        if(! DeviceInfo.hasRemovableStorage(ApplicationManager.getAppContext()))
        {
            tillGroup.setVisibility(View.GONE);
            onAnimationCompleted(null);
        }
        else if (moveDone)
        {
            // A view built again after the move finished shows its result.
            onAnimationCompleted(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On an instance whose moving flag is still set, the card registers itself again as the
        // manager's listener so the move's result reaches it.
        super.onCreate(savedInstanceState);
        if (moving) {
            MoveDataManager.getInstance().setMoveListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (moving) {
            // Destroying the card during a move calls resumeTasks on the manager rather than
            // cancelling. Until then the card stays the move's listener, also while stopped.
            MoveDataManager.getInstance().resumeTasks();
        }
    }

    @Override
    public void onDestroyView() {
        // The view fields are dropped with the view, so later callbacks must not touch them
        // without a view; onActionSelected checks getView() for this reason.
        super.onDestroyView();

        actionButton = null;
        cancelButton = null;
        titleText = null;
        stateText = null;
        subText = null;
        actionDescText = null;
        tillGroup = null;
        yearRadio = null;
        monthRadio = null;
        weekRadio = null;
    }

    @Override
    public void refresh() {

        super.refresh();
        // Once a move is running or done, the controls are left as they are and the sizes are not
        // queried again.
        if (moving || moveDone) return;

        MoveDataManager mm = MoveDataManager.getInstance();

        // Each refresh asks the manager for the size of photos older than each cutoff.
        long yearSize = mm.updateLastYearSize();
        long monthSize = mm.updateLastMonthSize();
        long weekSize = mm.updateLastWeekSize();

        // Despite the name, this is free space on external storage, the upper bound each option's
        // size must stay below.
        long totalExternalStorageSpace = StorageUtils.getAllExternalFreeSpace(ApplicationManager.getAppContext());

        LogHelper.log("CAT_MOVE_DATA", 1,"totalExternalStorageSpace : " + totalExternalStorageSpace);
        LogHelper.log("CAT_MOVE_DATA", 1,"sizes : " + yearSize + " : " + monthSize + " : " + weekSize );

        boolean isAnyDataAvailable = ((yearSize > 0) || (monthSize > 0) || (weekSize > 0));

        boolean isAnyChecked = yearChecked || monthChecked || weekChecked;

        // All options go back to normal weight, and only the checked one is made bold again below.
        yearRadio.setTypeface(null, Typeface.NORMAL);
        monthRadio.setTypeface(null, Typeface.NORMAL);
        weekRadio.setTypeface(null, Typeface.NORMAL);

        if (isAnyDataAvailable) {

            // An option is shown only if it has photos and they fit in free external space. A
            // previously chosen option is checked again; if none was chosen, the first visible one
            // in year, month, week order is checked. For example, with sizes 500 MB, 0 and 0 and 2
            // GB free on the card, only the year option shows and it gets checked.
            if ((yearSize > 0) && (yearSize < totalExternalStorageSpace)) {
                yearRadio.setVisibility(View.VISIBLE);
                if (yearChecked || !isAnyChecked) {
                    isAnyChecked = true;
                    yearRadio.setChecked(true);
                    yearRadio.setTypeface(null, Typeface.BOLD);
                    yearChecked = true;
                }
            } else {
                yearRadio.setVisibility(View.GONE);
                LogHelper.log("CAT_MOVE_DATA", 1,"year gone");
            }

            if ((monthSize > 0) && (monthSize < totalExternalStorageSpace)) {
                monthRadio.setVisibility(View.VISIBLE);
                if (monthChecked || !isAnyChecked) {
                    monthRadio.setChecked(true);
                    monthRadio.setTypeface(null, Typeface.BOLD);
                    monthChecked = true;
                    isAnyChecked = true;
                }
            } else {
                monthRadio.setVisibility(View.GONE);
                LogHelper.log("CAT_MOVE_DATA", 1,"month gone");
            }

            if ((weekSize > 0) && (weekSize < totalExternalStorageSpace)) {
                weekRadio.setVisibility(View.VISIBLE);
                if (weekChecked || !isAnyChecked) {
                    weekRadio.setChecked(true);
                    weekRadio.setTypeface(null, Typeface.BOLD);
                    weekChecked = true;
                }
            }
            else {
                LogHelper.log("CAT_MOVE_DATA", 1,"weak gone");
                weekRadio.setVisibility(View.GONE);
            }

        } else {
            // All three sizes are zero, so there is nothing to move.
            showNoPhotos();
        }
    }

    private void showNoPhotos() {

        // Status is re-read through StorageCardHelper rather than using the values computed in
        // onViewCreated.
        int percent = StorageCardHelper.getStoragePercent();
        int storageLevel = StorageCardHelper.getStorageLevel(percent);

        setPage(storageLevel);

        titleText.setText(MoveDataStrings.title_internal_storage);
        stateText.setText(StorageCardHelper.getStateLabelRes(storageLevel));
        subText.setText(getString(MoveDataStrings.msg_storage_status_left, percent));

        // INVISIBLE keeps the hidden controls' layout space, unlike the GONE used elsewhere.
        actionButton.setVisibility(View.INVISIBLE);
        actionDescText.setText(MoveDataStrings.msg_no_photos_found);
        tillGroup.setVisibility(View.INVISIBLE);

        notifyCardOpened();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (v.getId() == MoveToSdCardIds.btnAction) {

            LogHelper.log("CAT_MOVE_DATA", 1,"MovePhotosTo SD :onClick : SystemInfo.hasRemovableStorage()" + DeviceInfo.hasRemovableStorage(ApplicationManager.getAppContext()));
            // Without storage permissions the click only clears the saved permission state and no
            // move starts, so the user must press the button again.
            if (!MoveDataUtil.hasStoragePermissions()) {
                PermissionUtil.clearPermissionState();
            }
            else {
                startMove();
            }
        } else if (id == MoveToSdCardIds.btnCancel) {
            // moving stays set here; it is cleared only when onAnimationCompleted or
            // onActionSelected runs.
            MoveDataManager.getInstance().cancelMoveData();
            cancelButton.setVisibility(View.GONE);
            resumeAnimation();
        }
    }

    private void startMove() {

        //Checking if removable storage is present or not
        if(! DeviceInfo.hasRemovableStorage(ApplicationManager.getAppContext()))
        {
            tillGroup.setVisibility(View.GONE);
            onAnimationCompleted(null);
        }
        else {

            if (StorageCardHelper.canProceedWithStorage()) {

                MoveDataManager mm = MoveDataManager.getInstance();

                // This is null when no option is checked, and then no move is started and the
                // card keeps its controls.
                Date till = selectedDate();
                if (till != null) {
                    // The controls are hidden and the animation paused before the manager is
                    // asked. If startPhotoMove returns false, moving stays false and only the
                    // animation resumes.
                    actionButton.setVisibility(View.INVISIBLE);
                    actionDescText.setVisibility(View.GONE);
                    tillGroup.setVisibility(View.GONE);
                    pauseAnimation();
                    if (mm.startPhotoMove(till, this)) {
                        subText.setText(MoveDataStrings.msg_moving);
                        moving = true;
                        setSummaryVisible(false);
                        cancelButton.setVisibility(View.VISIBLE);
                    } else {
                        resumeAnimation();
                    }
                }
            }
        }
    }

    private Date selectedDate() {
        // getCheckedRadioButtonId returns -1 when nothing is checked, which matches no branch and
        // gives null.
        int checkedId = tillGroup.getCheckedRadioButtonId();
        MoveDataManager mm = MoveDataManager.getInstance();
        if (checkedId == MoveToSdCardIds.rbTillLastYr) {
            return mm.getLastYearDate();
        } else if (checkedId == MoveToSdCardIds.rbTillLastMonth) {
            return mm.getLastMonthDate();
        } else if (checkedId == MoveToSdCardIds.rbTillLastWeek) {
            return mm.getLastWeekDate();
        }
        return null;
    }


    @Override
    public void onAnimationCompleted(CardAnimationView animationView) {
        // This draws the final result screen. Code in this class calls it with a null view both
        // when there is no removable storage and when a rebuilt view follows a finished move.
        actionButton.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.GONE);
        actionDescText.setVisibility(View.VISIBLE);

        setSummaryVisible(true);
        // Storage is read again so the percent shown reflects space after the move.
        int percent = StorageCardHelper.getStoragePercent();
        int storageLevel = StorageCardHelper.getStorageLevel(percent);

        titleText.setText(MoveDataStrings.title_internal_storage);
        stateText.setText(StorageCardHelper.getStateLabelRes(storageLevel));
        subText.setText(getString(MoveDataStrings.msg_storage_status_left, percent));

        if (movedBytes > 0) {
            actionDescText.setText(getString(MoveDataStrings.msg_photos_move_success, SizeFormatter.formatDouble(movedBytes)));
        } else {
            actionDescText.setText(getString(MoveDataStrings.msg_no_photos_moved));
        }

        // moveDone is set before notifyCardOpened and moving is cleared last, so refresh keeps
        // skipping work from here on.
        moveDone = true;

        notifyCardOpened();

        moving = false;
    }

    @Override
    public void onClosing() {
        super.onClosing();
        // Cancelling happens only while a move runs; a card closed after the move does nothing
        // extra.
        if (moving) {
            // closing the card means cancelling the move data process also.
            MoveDataManager.getInstance().cancelMoveData();
            notifyCardOpened();
        }
    }

    @Override
    public int getCardId() {
        return 22;
    }

    @Override
    public int getAnimationCategory() {
        return 3;
    }

    @Override
    public String getAnalyticsName() {
        // The analytics name is the fixed prefix "Storage" joined to the card's localized string.
        return "Storage" + getString(MoveDataStrings.ga_move_photos_card);
    }

    @Override
    public void onAsyncTaskStarted(TaskResult result) {
    }

    @Override
    public void onActionSelected(TaskResult result) {
        // The result data is cast to Long as the moved byte count; data of any other type makes
        // the cast throw.
        movedBytes = (Long) result.getData();
        if (getView() == null) {
            // The card's view is gone (the dashboard drops it off screen): the move is kept as
            // done, and the view built again shows the result.
            moveDone = true;
            moving = false;
            return;
        }
        // The update is posted to the activity's UI thread through UpdateRunnable.
        getActivity().runOnUiThread(new UpdateRunnable(this));
    }

    @Override
    public void onConfigClicked() {
        // The same permission gate as the action button: without permissions the saved permission
        // state is only cleared.
        if (!MoveDataUtil.hasStoragePermissions()) {
            PermissionUtil.clearPermissionState();
        }
        else {
            // With permissions, the card sends a broadcast with this action string instead of
            // acting itself.
            getActivity().sendBroadcast(new Intent("com.bratavio.platform.ACTION_STORAGE"));
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // All flags and bold styles are cleared first, so an id matching no option, such as -1
        // after the check is cleared, leaves every flag false.
        yearRadio.setTypeface(null, Typeface.NORMAL);
        monthRadio.setTypeface(null, Typeface.NORMAL);
        weekRadio.setTypeface(null, Typeface.NORMAL);

        yearChecked = false;
        monthChecked = false;
        weekChecked = false;

        if (checkedId == MoveToSdCardIds.rbTillLastYr) {
            yearRadio.setTypeface(null, Typeface.BOLD);
            yearChecked = true;
        } else if (checkedId == MoveToSdCardIds.rbTillLastMonth) {
            monthRadio.setTypeface(null, Typeface.BOLD);
            monthChecked = true;
        } else if (checkedId == MoveToSdCardIds.rbTillLastWeek) {
            weekRadio.setTypeface(null, Typeface.BOLD);
            weekChecked = true;
        }
    }
}
