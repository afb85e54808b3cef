/*
 * Opens the system prompt for adding a device administrator and reacts to its answer. onCreate
 * reads the "action" extra; only the ADD_DEVICE_ADMIN action enables the admin receiver and
 * launches the prompt with request code 50. If that request returns RESULT_OK, uninstall
 * protection is switched on, two events go out through ApplicationManager and the activity
 * finishes; RESULT_CANCELED only finishes.
 */
package com.bratavio.platform.settings.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.settings.backend.DeviceAdminManager;
import com.bratavio.platform.settings.backend.GeneralSettings;
import com.bratavio.platform.ui.ResultPayload;

public class DeviceAdminHelperActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestDeviceAdmin();
    }

    private void requestDeviceAdmin() {
        String action = getIntent().getStringExtra("action");

        if (action.equals("android.app.action.ADD_DEVICE_ADMIN")) {
            // The receiver is enabled first so the component named in the DEVICE_ADMIN extra is
            // active when the system prompt opens.
            DeviceAdminManager.enableAdminReceiver();
            Intent intent = new Intent("android.app.action.ADD_DEVICE_ADMIN");
            // NO_HISTORY keeps the system prompt off the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra("android.app.extra.DEVICE_ADMIN", DeviceAdminManager.getAdminComponent());

            startActivityForResult(intent, 50);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code, or any other request code, leaves this activity open.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 50:
                        GeneralSettings.setUninstallProtectionEnabled(true);
                        ApplicationManager.getInstance().notifyEvent(5, (Object) null, 64);
                        ResultPayload resultPayload = new ResultPayload(8);
                        ApplicationManager.getInstance().notifyEvent(10, resultPayload, 56);
                        finish();
                        break;
                }
                break;
            case Activity.RESULT_CANCELED:
                switch (requestCode) {
                    case 50:
                        finish();
                        break;
                }
                break;
        }
    }
}
