/*
 * Dialog that asks the user to confirm saving battery power. It inflates its own layout, fills in
 * the description and title, and attaches the OK and cancel buttons to itself as the listener. A
 * "do not show again" checkbox writes its state to BatteryUIHelper on every click, apart from the
 * buttons. OK triggers the power saving and sends an analytics event, and cancel only sends an
 * event. However the dialog is dismissed, it finishes the hosting activity.
 */
package com.bratavio.platform.battery.ui.powersave;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.battery.BatteryStrings;
import com.bratavio.platform.battery.LayoutIds;
import com.bratavio.platform.battery.ResourceIds;
import com.bratavio.platform.battery.ui.BatteryUIHelper;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.utils.ResourceUtils;

public class PowerSaveConfirmDialog extends BaseDialogFragment implements View.OnClickListener, ButtonListener {
    /**
     * Set in onCreateView and cleared in onDismiss, so it is non-null only while the view exists.
     */
    private CheckBox doNotShowCheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(LayoutIds.dlg_frg_battery_confirm_power_save, container, false);
        ((TextView) view.findViewById(ResourceIds.tvDescription)).setText(getString(BatteryStrings.lbl_battery_dlg_save_desc));
        setTitle(BatteryStrings.lbl_battery_dlg_save_title);
        // The checkbox gets a click listener and not a checked-change listener, so only taps by
        // the user reach onClick.
        this.doNotShowCheck = (CheckBox) view.findViewById(ResourceIds.cbDoNotShow);
        this.doNotShowCheck.setOnClickListener(this);
        // The positive label is passed as a resolved string, while the negative one is passed as a
        // resource id; the base class accepts both forms.
        setPositiveButton(getString(BatteryStrings.btn_battery_save_now), this);
        setNegativeButton(BatteryStrings.btn_battery_cancel, this);
        return view;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Only the checkbox is routed here, and the id check guards against any other view sharing
        // this listener.
        if (v.getId() == ResourceIds.cbDoNotShow) {
            LogHelper.log("BATTERY", 3, "DlgFrgBatteryConfirmPowerSave: onClick(): DoNotShowAgain");
            // Saves the preference at once on each toggle, so it is kept even if the user then
            // presses cancel.
            BatteryUIHelper.setDoNotShowAgain2(this.doNotShowCheck.isChecked());
        }
    }

    @Override
    public boolean onPositiveClick(DialogFragment fragDialog) {
        LogHelper.log("BATTERY", 3, "DlgFrgBatteryConfirmPowerSave: onPositiveButtonClicked(), hence saving battery");
        BatteryUIHelper.savePower2();
        AnalyticsTracker.getInstance().sendEvent("Battery", "Functionality", ResourceUtils.getString(BatteryStrings.analytics_battery_dlg_ok), null);
        // Returns true to the base dialog's button handling; the meaning of the return value is
        // defined there.
        return true;
    }

    @Override
    public boolean onNegativeClick(DialogFragment fragDialog) {
        LogHelper.log("BATTERY", 3, "DlgFrgBatteryConfirmPowerSave: onNegativeButtonClicked(), hence dismiss");
        AnalyticsTracker.getInstance().sendEvent("Battery", "Functionality", ResourceUtils.getString(BatteryStrings.analytics_battery_dlg_cancel), null);
        // Cancel changes no power setting, and it differs from OK only in its log line and
        // analytics label.
        return true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        LogHelper.log("BATTERY", 3, "DlgFrgBatteryConfirmPowerSave: onDismiss()");
        // Drops the view reference so the dismissed dialog does not hold the checkbox.
        this.doNotShowCheck = null;
        // getActivity() is null once the fragment is detached, so the check prevents a crash when
        // dismissal happens late.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
