package com.bratavio.platform.antitheft.ui.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.bratavio.java.asset.TransferRequest;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.antitheft.AntitheftViewIds;
import com.bratavio.platform.antitheft.backend.atqueue.AntitheftSettings;
import com.bratavio.platform.antitheft.ui.AntiTheftDeviceBlocker;
import com.bratavio.platform.settings.backend.SettingsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The block screen password overlay with the forgot-PIN way back: the one-time password
 * texted to the alternate contacts does not unblock the phone, it only opens the new-PIN form.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordOverlayTest {

    @Test
    public void oneTimePasswordOpensOnlyTheNewPinForm() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        SettingsFacade.setPassword("1357");
        SettingsUtils.setOneTimePassword("482913");

        PasswordOverlay overlay = new PasswordOverlay();
        overlay.initDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, overlay.findViewById(AntitheftViewIds.etEnterPassword).getVisibility());

        ((EditText) overlay.findViewById(AntitheftViewIds.etConfirmPassword)).setText("482913");
        overlay.findViewById(AntitheftViewIds.btnSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, overlay.findViewById(AntitheftViewIds.etEnterPassword).getVisibility());
        assertTrue(SettingsFacade.matchesPin("1357"));
        assertFalse(SettingsFacade.matchesPin("482913"));
    }

    @Test
    public void pinRefusedDuringAnSmsBlockLeavesThePhoneBlocked() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        SettingsFacade.setPassword("1357");
        SecurePrefs.putBooleanWithoutEncrypt(app, "Mobsec", "KEY_ADMIN_TOOL_BLOCK", true);
        AntiTheftDeviceBlocker.setSource(TransferRequest.SMS_CHANNEL);
        AntitheftSettings.getInstance().setPhoneBlocked(true);

        PasswordOverlay overlay = new PasswordOverlay();
        overlay.initDialog();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) overlay.findViewById(AntitheftViewIds.etConfirmPassword)).setText("1357");
        overlay.findViewById(AntitheftViewIds.btnSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AntitheftSettings.getInstance().isPhoneBlocked());
    }
}
