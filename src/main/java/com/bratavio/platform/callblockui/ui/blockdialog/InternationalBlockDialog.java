/*
 * Shows an untitled dialog that offers to turn on international call rejection for the country
 * named in its arguments, with an optional native ad below. Tapping the selection row toggles its
 * checkbox and flips the OK button and the do-not-show box into opposite enabled states. OK checks
 * that the call-block dialog is allowed, stores the checkbox state through CallBlockManager,
 * notifies the application and sends analytics. Do-not-show saves its state to SecurePrefs as soon
 * as it is clicked. Any dismissal clears CallBlockManager.dialogSuppressed and finishes the
 * hosting activity.
 */
package com.bratavio.platform.callblockui.ui.blockdialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.Analytics;
import com.bratavio.platform.callblockui.LayoutRes;
import com.bratavio.platform.callblockui.ResourceIds;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.callblockui.StyleRes;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiHelper;
import com.bratavio.sdk.ads.AdBuilder;
import com.bratavio.sdk.ads.AdRequestOptions;
import com.bratavio.sdk.ads.AdType;
import com.bratavio.sdk.ads.BaseAd;

public class InternationalBlockDialog extends DialogFragment implements View.OnClickListener{

    View separatorView;
    private CheckBox selectCheckBox;
    private CheckBox doNotShowCheckBox;
    private Button okButton;
    private Button cancelButton;
    private BaseAd adView ;
    FrameLayout adHolder;
    /**
     * Stays empty when no arguments were supplied, so the description is then formatted with an
     * empty country name.
     */
    private String callingCountryName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style must be set before the dialog is created, so it comes ahead of super.onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, StyleRes.QhTheme_Dialog_CBGlobal);
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            callingCountryName = bundle.getString("CALLING_COUNTRY_NAME");
            // The screen view is reported only when arguments are present.
            Analytics.getInstance().sendScreenView("Block Numbers" + ResourceUtils.getString(StringRes.analytics_int_cb_global_dialog));
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView =     inflater.inflate(LayoutRes.dlg_frg_international_cb_global, container, false);

        View selectCall = rootView.findViewById(ResourceIds.layoutSelectCall);

        final TextView descriptionTextView = (TextView)rootView.findViewById(ResourceIds.tvDescription);
        descriptionTextView.setText(ResourceUtils.getFormattedString(StringRes.lbl_block_number_international_dialog_desc, new Object[]{callingCountryName}));

        final TextView selectCheckTextView = (TextView)selectCall.findViewById(ResourceIds.tvTitle);
        selectCheckTextView.setText(StringRes.lbl_block_number_international_dialog_checkable_desc);

        selectCheckBox = (CheckBox )selectCall.findViewById(ResourceIds.cbSelected);
        // The listener sits on the whole row rather than on the checkbox, so onClick has to toggle
        // the box itself.
        selectCall.setOnClickListener(this);

        doNotShowCheckBox = (CheckBox)rootView.findViewById(ResourceIds.cbDoNotShow);
        doNotShowCheckBox.setOnClickListener(this);

        okButton = (Button)rootView.findViewById(ResourceIds.btnOk);
        cancelButton = (Button)rootView.findViewById(ResourceIds.btnCancel);
        adHolder = (FrameLayout) rootView.findViewById(ResourceIds.flAdHolder);
        separatorView = rootView.findViewById(ResourceIds.seperator);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        loadNativeAd();

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadNativeAd();
    }



    /**
     * Builds a native-express ad into adHolder, sized to the dialog width and 100 high, but only
     * when LicenseHelper.shouldSkipCheck() returns true; otherwise the holder keeps its layout
     * visibility.
     */
    private void loadNativeAd()
    {

        if (LicenseHelper.shouldSkipCheck())
        {
            int requestedAdWidth = UiHelper.getAdDialogWidth(getContext());
            int requestedAdHeight = 100;

            // The holder stays hidden until the ad listener reports a loaded ad.
            adHolder.setVisibility(View.GONE);
            adView = new AdBuilder().setAdSizeProvider( new AdRequestOptions(
                    requestedAdWidth,
                    requestedAdHeight))
                    .setAdType(AdType.NATIVE_EXPRESS)
                    .setAdUnitId(getString(StringRes.ad_cb_international_global_bottom))
                    .setContainer(adHolder).build();


            // A null ad skips the listener and show, which leaves the holder hidden.
            if (adView != null) {
                adView.setListener(new AddKeywordAdListener(this));
                adView.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == ResourceIds.layoutSelectCall){

            // After the manual toggle, the checked state decides which control can be used:
            // checked enables OK and locks do-not-show, and unchecked does the reverse.
            selectCheckBox.setChecked(!selectCheckBox.isChecked());

            if(selectCheckBox.isChecked()){
                okButton.setEnabled(true);
                doNotShowCheckBox.setEnabled(false);
            }else{
                okButton.setEnabled(false);
                doNotShowCheckBox.setEnabled(true);
            }

        }else if(id == ResourceIds.cbDoNotShow){
            onDoNotShowChanged();
        }else if(id == ResourceIds.btnOk){
            onOkClicked();
        }else if(id == ResourceIds.btnCancel){
            onCancelClicked();
        }
    }

    public void onOkClicked() {

        // When CallBlockManager disallows the dialog, the permission state is cleared and the
        // dialog closes without changing the setting.
        if (!CallBlockManager.isCallBlockDialogAllowed()) {
            PermissionUtil.clearPermissionState();
            LogHelper.log("INTERNATIONAL_CALL_BLOCK", 1, "Permission error");
            dismiss();
            return;
        }

        boolean isFeatureStatus = selectCheckBox.isChecked();
        LogHelper.log("INTERNATIONAL_CALL_BLOCK", 1, "Feature settings:"+isFeatureStatus);

        // The feature is set to the checkbox state using the application context, not the dialog's
        // activity, which gets finished on dismiss.
        CallBlockManager.setInternationalCallRejectionEnabled(
                ApplicationManager.getAppContext(),
                isFeatureStatus);

        // Hands the application manager a freshly built block-number card together with the event
        // codes shown.
        ApplicationManager.getInstance().notifyEvent(39, CallBlockManager.buildBlockNumberCard(), 98);

        String actionString = ResourceUtils.getString(StringRes.analytics_int_cb_enabled);
        String dialogLabel = ResourceUtils.getString(StringRes.analytics_int_cb_dialog);
        // The label joins the enabled-action string and the dialog string with no separator.
        String label = actionString + dialogLabel;
        Analytics.getInstance().sendEvent("Block Numbers", "Setting Changed", label, null);

        dismiss();
    }

    public void onCancelClicked() {
        // Cancel leaves the setting unchanged, but dismissing still triggers onDismiss, which
        // finishes the activity.
        LogHelper.log("INTERNATIONAL_CALL_BLOCK", 3, "Cancelled action");
        dismiss();
    }

    private void onDoNotShowChanged() {
        LogHelper.log("INTERNATIONAL_CALL_BLOCK", 1, "Do not show status: "+doNotShowCheckBox.isChecked());

        // Saved on every click under the ICB_GDIALOG key of the Mobsec preferences, whether or not
        // OK or Cancel follows.
        SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "ICB_GDIALOG", doNotShowCheckBox.isChecked());

        String actionString = ResourceUtils.getString(StringRes.analytics_int_cb_dnd);
        // For a checked box the label ends in " :true".
        String checkedString = " :" + doNotShowCheckBox.isChecked();
        String label = actionString + checkedString;
        Analytics.getInstance().sendEvent("Block Numbers", "Setting Changed", label, null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        LogHelper.log("INTERNATIONAL_CALL_BLOCK", 3, "Dismissing dialog.");
        // Runs on every dismissal path: OK, Cancel, the permission failure, or a dismissal from
        // outside. The activity check avoids a null when the fragment is already detached.
        CallBlockManager.dialogSuppressed = false;
        if(getActivity()!=null){
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The checkboxes are released with the view, so onClick and the OK and do-not-show
        // handlers must not run after this point.
        doNotShowCheckBox = null;
        selectCheckBox = null;
    }
}
