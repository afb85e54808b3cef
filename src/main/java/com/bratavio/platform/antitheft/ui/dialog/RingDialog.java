/*
 * Shown while the device rings. onCreate starts a thread that registers for notifier 35, starts
 * the ring and waits one minute before stopping it. Three paths can stop the ring: that timer,
 * notifier messages 4 and 5 through handle, and the Ring button. All of them go through the
 * synchronized stopAndDismiss, which sets dismissed so the timer skips stopping a second time.
 */
package com.bratavio.platform.antitheft.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.java.bus.Handler2;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.AntiTheftDrawables;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.backend.RingCommand;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.ButtonListener;

public class RingDialog extends BaseDialogFragment implements DialogInterface.OnCancelListener, DialogInterface.OnKeyListener, Handler2, ButtonListener, Runnable {

    private View rootView;
    /**
     * Set only in stopAndDismiss; the timer thread reads it after its wait.
     */
    private boolean dismissed = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread t = new Thread(this);
        t.start();
        setCanceledOnTouchOutside(false);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        
        setTitle(AntiTheftStrings.app_name);
        setIcon(AntiTheftDrawables.ic_appicon);
        setDescription(AntiTheftStrings.at_dlg_ring_desc);
        setPositiveButton(AntiTheftStrings.at_dlg_ring_button, this);
        
        return rootView;
    }

    public void onResume() {
        super.onResume();

        if (rootView != null) {
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            // Focusing the root view lets BackKeyListener receive key presses while the dialog is
            // in front.
            rootView.setOnKeyListener(new BackKeyListener(this));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void run() {
        // Registers this object for notifier 35 with 1000; stopAndDismiss removes the same
        // registration.
        ApplicationManager.getInstance().addNotifier(35, this, 1000);
        RingCommand.getInstance().startRing();

        try {
            // 60000 ms caps the ring at one minute; an interrupt ends the wait early and goes on
            // to the stop check.
            Thread.sleep(60000L);
        } catch (InterruptedException e) {
        }

        // If the button or a message has already stopped the ring, the timer does nothing more.
        if (!dismissed) {
            stopAndDismiss();
        }
    }

    private synchronized void stopAndDismiss() {
        ApplicationManager.getInstance().removeNotifier(35, this, 1000);
        dismissed = true;
        RingCommand.getInstance().stopRing();
        // The host activity is finished here only when the dialog is no longer showing; the button
        // path finishes it through finishActivity.
        if (!isShowing() && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public int handle(int nMsgId, Object value) {
        switch (nMsgId) {
            // Messages 4 and 5 stop the ring and return 2; any other id, including Back's 1,
            // returns 3 and changes nothing.
            case 4:
            case 5:
                stopAndDismiss();
                return 2;
        }

        return 3;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back and the volume keys are consumed, so they neither close the dialog nor change the
        // volume during the ring.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                return true;
        }

        return false;
    }

    void finishActivity() {
        if(getActivity() != null) {
            getActivity().finish();
        }
    }
    
    @Override
    public boolean onPositiveClick(DialogFragment dialog) {
        stopAndDismiss();
        finishActivity();
        return false;
    }

    @Override
    public boolean onNegativeClick(DialogFragment dialog) {
        return false;
    }
    
}
