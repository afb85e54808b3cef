/*
 * Shows a dialog built from launch-intent extras and runs a supplied PendingIntent for whichever
 * button is tapped. The string list "actionTitleList" and the parcelable list "pendingIntentList"
 * are read in parallel: entry 0 feeds the negative button, entry 1 the positive one. Each button
 * click sends its intent, cancels the notification whose id came in as "notification_id" through
 * the QhNotificationManager singleton, and finishes the activity. Dismissing the dialog only
 * finishes.
 */
package com.bratavio.platform.notification.ui.activities;

import android.app.PendingIntent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bratavio.platform.activities.BaseFragmentActivity;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.DismissListener;
import com.bratavio.platform.notification.manager.QhNotificationManager;

import java.util.List;

public class SrcTransparentActionDialogActivity extends BaseFragmentActivity implements DismissListener, ButtonListener{

    /**
     * Holds -1 when the extra is absent, and that value is still passed to cancelNotification.
     */
    private int notificationId;

    /**
     * Each stays null unless a matching title exists: with one title only firstActionIntent is
     * set.
     */
    private PendingIntent secondActionIntent = null;
    private PendingIntent firstActionIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog is built only on first creation; when a saved state exists this block is
        // skipped and the fields keep their defaults.
        if(savedInstanceState == null){
            notificationId =  getIntent().getIntExtra("notification_id", -1);

            BaseDialogFragment baseDialogFragment = new BaseDialogFragment();

            baseDialogFragment.setTitle(getIntent().getStringExtra("title"));
            baseDialogFragment.setDescription(getIntent().getStringExtra("description"));

            List<PendingIntent> pendingIntentList = getIntent().getParcelableArrayListExtra("pendingIntentList");
            List<String> actionTitleList = getIntent().getStringArrayListExtra("actionTitleList");

            // With two titles, both buttons appear; with one, only the negative button; with none
            // or a null list, a dialog without buttons.
            if(actionTitleList != null && actionTitleList.size()>0){

                baseDialogFragment.setNegativeButton(actionTitleList.get(0), this);

                /*negative pending intent*/
                firstActionIntent = pendingIntentList.get(0);

                if(actionTitleList.size() > 1){
                    baseDialogFragment.setPositiveButton(actionTitleList.get(1),this);
                    /*Positive pending intent*/
                    secondActionIntent = pendingIntentList.get(1);
                }
            }

            baseDialogFragment.setDismissListener(this);

            showDialogFragment(baseDialogFragment,null);
        }

    }

    /**
     * Any exception from send() is printed, and the finally block still cancels the notification
     * and closes the activity.
     */
    @Override
    public boolean onPositiveClick(DialogFragment baseDialogFragment) {
        try{
           /* Positive pending intent*/
            secondActionIntent.send();
            /*Dismissing notification*/
            QhNotificationManager.getInstance().cancelNotification(this,notificationId);
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            /*Dismissing notification*/
            QhNotificationManager.getInstance().cancelNotification(this,notificationId);
            finish();
        }
        // Returns true for every tap, whether or not the send succeeded.
        return true;
    }

    @Override
    public boolean onNegativeClick(DialogFragment baseDialogFragment) {
        try{
            /* negative pending intent*/
            firstActionIntent.send();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            // Runs even if send() threw, so the notification is removed either way.
            QhNotificationManager.getInstance().cancelNotification(this, notificationId);
            finish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Closes the activity without sending an intent or cancelling the notification.
     */
    @Override
    public void onDismiss2(DialogFragment baseDialogFragment) {
        finish();
    }
}
