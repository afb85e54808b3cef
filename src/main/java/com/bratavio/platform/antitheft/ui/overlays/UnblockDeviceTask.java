/*
 * A Runnable that logs the premium state and the password attempt counts, then captures an
 * intruder image only when premium has lapsed, isPremiumOrTrialOver is false, and the stored
 * attempt limit equals the owner's wrong-attempt count.
 */
package com.bratavio.platform.antitheft.ui.overlays;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.backend.IntruderCapture;
import com.bratavio.platform.antitheft.backend.atqueue.AntitheftSettings;

class UnblockDeviceTask  implements Runnable  {

    final com.bratavio.platform.antitheft.ui.overlays.PasswordOverlay owner;

        UnblockDeviceTask(com.bratavio.platform.antitheft.ui.overlays.PasswordOverlay owner) {
            this.owner = owner;
        }

        @Override
        public void run()  {

            ApplicationManager.getInstance().getBuildInfo();
            LogHelper.log("AT", 1, "DlgFrgenterPW : unblockDevice " + ApplicationManager.getInstance().getBuildInfo().hasPremiumLapsed() + ":" +
                    ApplicationManager.getInstance().getBuildInfo().isPremiumOrTrialOver() + ":" + AntitheftSettings.getInstance().getPasswordAttempts() + ":" + this.owner.getWrongPasswordAttempts());

            // All three conditions must hold: for example, with a stored limit of 3, the capture
            // runs only when the owner reports exactly 3 wrong attempts.
            if ((ApplicationManager.getInstance().getBuildInfo().hasPremiumLapsed() && !ApplicationManager.getInstance().getBuildInfo().isPremiumOrTrialOver() &&
                    (AntitheftSettings.getInstance().getPasswordAttempts() == this.owner.getWrongPasswordAttempts()))) {

                // The receiver is registered before the capture starts, so the intruder-image
                // broadcast can be received once it is sent.
                this.owner.registerCardReceiver("com.bratavio.antitheftui.ACTION_INTRUDER_IMAGE");
                //Capture Intruder Image
                IntruderCapture.captureIntruder();
                // Resets the stored wrong-attempt count to 0 after a capture.
                AntitheftSettings.getInstance().setWrongPasswordAttempts(0);

            }

        }
    }
