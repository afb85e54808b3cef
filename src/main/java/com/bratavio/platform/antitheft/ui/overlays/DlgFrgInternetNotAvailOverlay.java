/*
 * Shows a dialog-style overlay when the device has no internet, letting the user switch mobile
 * data and Wi-Fi, open Wi-Fi setup, or move on to a next overlay. setupDialog stores the submit
 * mode and shows the layout, and bindViews wires the controls and fills the checkboxes from the
 * current radio state. onClick writes checkbox changes to the system and schedules a status
 * refresh on the main looper, or hands off to ConfigureWifiOverlay, GmailAuthOverlay or
 * ForgotPasswordOverlay before dismissing itself. release tears down whichever of those overlays
 * it started.
 */
package com.bratavio.platform.antitheft.ui.overlays;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.apps.util.MobileDataHelper;
import com.bratavio.lib.apps.util.WifiHelper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.AntiTheftLayouts;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.AntiTheftStyles;
import com.bratavio.platform.antitheft.AntitheftViewIds;
import com.bratavio.platform.overlay.BaseOverlayActivity;
import com.bratavio.platform.utils.UiUtils;

public class DlgFrgInternetNotAvailOverlay extends BaseOverlayActivity implements View.OnClickListener {

    private CheckBox cbMobileData;
    private CheckBox cbWifi;
    private Button btnCancel;
    private TextView tvWifi;

    private GmailAuthOverlay enterPassOverlay;
    private ForgotPasswordOverlay networkOverlay;

    /**
     * Set by setupDialog, read by the submit branch of onClick and passed on to
     * ConfigureWifiOverlay so the Wi-Fi setup step keeps the same mode.
     */
    private int submitMode;
    private ConfigureWifiOverlay wifiOverlay;

    //hidden on Lollipop or later and when there is no SIM
    private RelativeLayout rlMobileData;
    Button btnSubmit;
    /**
     * Delay in milliseconds before a status refresh after a checkbox click: 6 * 1000 = 6000 ms.
     */
    private long retryDelay = 6 * 1000;

    TextView tvStatus;

    public DlgFrgInternetNotAvailOverlay() {
        super(ApplicationManager.getInstance().getContext());
    }


    /**
     * onClick reads submitMode to choose the next overlay: 1 opens GmailAuthOverlay, 2 opens
     * ForgotPasswordOverlay, and any other value only dismisses.
     */
    public void setupDialog(int submitMode) {
        this.submitMode = submitMode;


        setTheme(AntiTheftStyles.QhTheme_Dialog);
        setContentView(AntiTheftLayouts.dlg_frg_internet_not_available_overlay);

        postShow();

        postToMain(new CloseOverlayRunnable(this));
    }


    final void bindViews() {

        setDialogTitle(getString(AntiTheftStrings.at_title_configure_internet_dlg));

        btnCancel = (Button) findViewById(AntitheftViewIds.btnCancelPw);
        btnCancel.setOnClickListener(this);

        btnSubmit = (Button) findViewById(AntitheftViewIds.btnSubmit);
        // Starts disabled, and a disabled button gets no clicks, so the submit branch of onClick
        // can run only once the button is enabled.
        btnSubmit.setEnabled(false);
        btnSubmit.setOnClickListener(this);
        btnSubmit.setText(getString(AntiTheftStrings.btn_next));

        cbMobileData = (CheckBox) findViewById(AntitheftViewIds.cbMobileData);
        cbWifi = (CheckBox) findViewById(AntitheftViewIds.cbWifi);


        // If reading the mobile-data state throws a SecurityException, the box is left unchecked
        // and the bind carries on.
        try {
            cbMobileData.setChecked(MobileDataHelper.isMobileDataEnabled(ApplicationManager.getAppContext()));
        } catch (SecurityException e) {
            cbMobileData.setChecked(false);
            LogHelper.logException("AT", 3, "DlgFrgInternetNotAvailOverlay : security exc1 ", e);
        }
        cbWifi.setChecked(WifiHelper.isWifiEnabled2(ApplicationManager.getAppContext()));

        rlMobileData = (RelativeLayout) findViewById(AntitheftViewIds.rlMobileData);

        cbMobileData.setOnClickListener(this);
        cbWifi.setOnClickListener(this);
        // Stays false if reading the IMSI throws, so the mobile-data row is then hidden just as on
        // a device with no SIM.
        boolean hasSim = false;
        try{
            hasSim = TelephonyInfo.getInstance2(ApplicationManager.getAppContext()).hasImsi();
        }catch (SecurityException e){
            LogHelper.logException("AT", 3, "DlgFrgInternetNotAvailOverlay : security exc ", e);
        }
        // The row is shown only before Lollipop and with a SIM present; for example, a
        // pre-Lollipop phone with no IMSI still hides it.
        if (DeviceInfo.isLollipopOrLater() || !hasSim) {
            rlMobileData.setVisibility(View.GONE);
        } else {
            rlMobileData.setVisibility(View.VISIBLE);
        }
        tvWifi = (TextView) findViewById(AntitheftViewIds.tvWifi);
        tvWifi.setOnClickListener(this);

        tvStatus = (TextView) findViewById(AntitheftViewIds.tvStatus);

    }


    private void saveMobileDataSetting() {
        MobileDataHelper.setMobileDataEnabled(ApplicationManager.getAppContext(), cbMobileData.isChecked());
    }

    private void saveWifiSetting() {
        WifiHelper.setWifiEnabled2(ApplicationManager.getAppContext(), cbWifi.isChecked());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // By the time this runs the click has already flipped the box, so its new checked state is
        // pushed to the system and the status line refresh is queued after retryDelay.
        if (id == AntitheftViewIds.cbMobileData) {
            saveMobileDataSetting();
            postStatusRefresh(retryDelay);
        } else if (id == AntitheftViewIds.cbWifi) {
            saveWifiSetting();
            postStatusRefresh(retryDelay);
        } else if (id == AntitheftViewIds.tvWifi) {
          //Check if Wifi is on

            if (!WifiHelper.isWifiEnabled2(ApplicationManager.getAppContext())) {
                LogHelper.log("AT", 3, "DlgFrgInternetNotAvailOverlay :Wifi is OFF");
                UiUtils.showSuccessToast(getString(AntiTheftStrings.at_configure_wifi_off_info_toast),
                                             Toast.LENGTH_SHORT);
            } else if (NetworkUtils.isConnected(ApplicationManager.getAppContext())) {
                LogHelper.log("AT", 3, "DlgFrgInternetNotAvailOverlay:network Available..");
                UiUtils.showSuccessToast(getString(AntiTheftStrings.at_configure_wifi_on_info_toast),
                                             Toast.LENGTH_SHORT);
            } else {
                wifiOverlay = new ConfigureWifiOverlay();
                wifiOverlay.configure(submitMode);
                dismiss();
            }
        } else if (id == AntitheftViewIds.btnSubmit) {
            // Mode 1 shows GmailAuthOverlay, mode 2 configures ForgotPasswordOverlay with 2, and
            // every mode, including any other value, ends with dismiss.
            if (submitMode == 1) {
                enterPassOverlay = new GmailAuthOverlay();
                enterPassOverlay.show();
            } else if (submitMode == 2) {
                networkOverlay = new ForgotPasswordOverlay();
                networkOverlay.configure(2);
            }
            dismiss();
        } else if (id == AntitheftViewIds.btnCancelPw) {
            dismiss();
        }
    }

    /**
     * A single shared instance, so every postStatusRefresh call queues the same WifiStatusUpdater
     * bound to this overlay.
     */
    Runnable refreshRunnable = new WifiStatusUpdater(this);

    public void postStatusRefresh(long retryInterval) {
        // Looked up here if the field is still null, which covers a call made before bindViews has
        // assigned it.
        if (tvStatus == null) {
            tvStatus = (TextView) findViewById(AntitheftViewIds.tvStatus);
        }
        if (NetworkUtils.isConnected(ApplicationManager.getAppContext())) {
            tvStatus.setText(getString(AntiTheftStrings.at_wifi_disconnecting));
        } else {
            tvStatus.setText(getString(AntiTheftStrings.at_wifi_connecting));
        }
        // Bound to the main looper, so the refresh runs on the UI thread whichever thread calls
        // this.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(refreshRunnable, retryInterval);

    }



    public void dismiss() {
        postDismiss();
    }

    /**
     * Each child overlay field is set only by the onClick branch that creates it, so each null
     * check skips overlays that were never opened; this overlay is dismissed only while it is
     * showing.
     */
    public void release() {
        if (enterPassOverlay != null) {
            enterPassOverlay.dismissOverlay();
        }
        if (networkOverlay != null) {
            networkOverlay.dismissOverlay();
        }
        if (wifiOverlay != null) {
            wifiOverlay.release();
        }
        if (isShowing()) {
            postDismiss();
        }
    }
}
