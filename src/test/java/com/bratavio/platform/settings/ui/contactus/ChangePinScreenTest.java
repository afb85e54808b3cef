package com.bratavio.platform.settings.ui.contactus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.settings.backend.GeneralSettings;
import com.bratavio.platform.settings.ViewIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Setting the app PIN through the set-PIN screen the settings open
 * (ChangePasswordFragment in BaseActionBarActivity, event source 3): two equal 4-digit PINs are
 * saved and close the screen; a PIN that does not match its confirmation is not saved.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePinScreenTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
    }

    private BaseActionBarActivity openSetPinScreen() {
        Bundle args = new Bundle();
        args.putInt("KEY_EVENT_SOURCE", 3);
        Intent intent = new Intent(app, BaseActionBarActivity.class)
                .putExtra("EXTRA_FRAGMENT_NAME", ChangePasswordFragment.class.getName())
                .putExtra("EXTRA_FRAGMENT_ARGS", args);
        return Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();
    }

    private static void enter(BaseActionBarActivity screen, String pin, String confirmation) {
        ((EditText) screen.findViewById(ViewIds.etEnterNewPassword)).setText(pin);
        ((EditText) screen.findViewById(ViewIds.etConfirmedNewPassword)).setText(confirmation);
        screen.findViewById(ViewIds.btnSave).performClick();
    }

    @Test
    public void matchingPinIsSaved() {
        BaseActionBarActivity screen = openSetPinScreen();
        enter(screen, "4826", "4826");

        assertEquals("4826", GeneralSettings.getPassword());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void mismatchedPinIsNotSaved() {
        BaseActionBarActivity screen = openSetPinScreen();
        enter(screen, "4826", "4827");

        assertFalse(GeneralSettings.hasPassword());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void pinWithASignIsNotSaved() {
        BaseActionBarActivity screen = openSetPinScreen();
        enter(screen, "+482", "+482");

        assertFalse(GeneralSettings.hasPassword());
        assertFalse(screen.isFinishing());
    }
}
