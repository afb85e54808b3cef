/*
 * Dialog that offers to turn on battery saving by hand. It inflates its layout, sets the
 * description, and registers itself as the listener for the OK and cancel buttons. OK first marks
 * automatic saving as cancelled in BatteryAlertSettings and then starts manual power saving.
 * Cancel only logs. Any dismissal also finishes the hosting activity if the fragment is still
 * attached. Unlike the confirm dialog, it sets no title and sends no analytics events.
 */
package com.bratavio.platform.battery.ui.powersave;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.battery.BatteryStrings;
import com.bratavio.platform.battery.LayoutIds;
import com.bratavio.platform.battery.ResourceIds;
import com.bratavio.platform.battery.alert.BatteryAlertSettings;
import com.bratavio.platform.battery.ui.BatteryUIHelper;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.ButtonListener;

public class PowerSaveEnableDialog extends BaseDialogFragment implements ButtonListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(LayoutIds.dlg_frg_battery_enable_saver, container, false);
        ((TextView) view.findViewById(ResourceIds.tvDescription)).setText(getString(BatteryStrings.lbl_dlg_enable_saver_desc));
        setPositiveButton(getString(BatteryStrings.btn_dlg_enable_saver_ok), this);
        setNegativeButton(BatteryStrings.btn_battery_cancel, this);
        return view;
    }

    @Override
    public boolean onPositiveClick(DialogFragment fragDialog) {
        LogHelper.log("BATTERY", 3, "DlgFrgBatteryEnableSaver: onPositiveButtonClicked(), hence saving battery");
        // The automatic-saving flag is set before manual saving starts, so that when
        // savePowerManually2 runs, automatic saving is already recorded as cancelled.
        BatteryAlertSettings.setAutoSavingCancelled(true);
        BatteryUIHelper.savePowerManually2();
        // Returns true to the base class's button handling, as the negative handler does.
        return true;
    }

    @Override
    public boolean onNegativeClick(DialogFragment fragDialog) {
        LogHelper.log("BATTERY", 3, "DlgFrgBatteryEnableSaver: onNegativeButtonClicked(), hence dismiss");
        // Nothing is changed or recorded on cancel; closing the dialog is left to the base class
        // and onDismiss.
        return true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        LogHelper.log("BATTERY", 3, "DlgFrgBatteryEnableSaver: onDismiss()");
        // Guards against a null activity when the fragment is already detached at dismissal time.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
