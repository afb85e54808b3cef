/*
 * Acts on the insurance-key fragment's validation result, using its callback and the registration
 * error from LicenseManager. On success, error types 4 and 1 count as accepted and move the flow
 * on, while any other type, or no error at all, shows a validation failure message. On failure,
 * types 5 and 6 offer a try-again dialog, other errors are shown with their description, and a
 * default message is used when there is no description. Failure messages and dialogs appear only
 * while the fragment is resumed and attached.
 */
package com.bratavio.platform.license.ui.registration;

import android.widget.Toast;
import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LicenseInfo2;
import com.bratavio.platform.license.backend.LicenseManager;
import com.bratavio.platform.license.ui.activation.RegistrationDialogs;
import com.bratavio.platform.license.ui.activation.ScreenManager;
import com.bratavio.platform.utils.UiUtils;

class ValidateResultRunnable implements Runnable {

    final InsuranceKeyFragment host;

    ValidateResultRunnable(InsuranceKeyFragment insuranceKeyFragment) {
        host = insuranceKeyFragment;
    }

    @Override
    public void run() {
    	LogHelper.log("REGISTRATION", 1, "InsPrdResult : " + host.callback.isSuccess());
        if (host.callback.isSuccess()) {
            RegistrationError error = LicenseManager.getInstance().getRegistrationError();
            
            if(error != null && (error.getType() == 4 || error.getType() == 1)) {
                // A type-1 error with sub-code 0 and a description also shows that description as
                // a long toast before the flow moves on.
                if(error.getDescription() != null && error.getType() == 1 && error.getSubCode() == 0) {
                    UiUtils.makeToast(error.getDescription(), Toast.LENGTH_LONG);
                }
                
                // With an active license, the insurance screens are loaded and the host moves to
                // the next flow step; otherwise it just moves to the next screen.
                if(LicenseInfo2.getInstance().active) {
                    ScreenManager.getInstance().loadInsuranceScreens();
                    host.navigateFlowStep();
                } else {
                    host.navigateToNext();
                }
            
            } else {
                if (host.isResumed() && !host.isDetached()) {
                    RegistrationDialogs.showErrorMessage(host.getActivity(), com.bratavio.platform.license.StringResources.phone_msg_lic_failed_validate_pk, null);
                }
            }
        } else {
            if (host.isResumed() && !host.isDetached()) {
                RegistrationError error = LicenseManager.getInstance().getRegistrationError();
                if (error != null && error.strDescription != null) {
                    // The try-again dialog's listener either reruns isFormValid on the host or
                    // finishes its activity; returning here skips every later branch.
                    if (error.getType() == 5 || error.getType() == 6) {
                        // show try again dialog
                        BaseDialogFragment dialog = RegistrationDialogs.createTryAgainDialog(error.getDescription(), new ValidateDialogListener(this));
                        
                        host.showDialog(dialog, "dlg");
                        return;
                    } else {                                          
                        RegistrationDialogs.showErrorMessage(host.getActivity(), -1, error.getDescription());
                        return;
                    }
                } else {                    
                    RegistrationDialogs.showErrorMessage(host.getActivity(), com.bratavio.platform.license.StringResources.phone_msg_lic_failed_validate_pk, null);
                    return;
                }
            }
        }
    }
}
