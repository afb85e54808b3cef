package com.bratavio.platform.license.ui.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.backend.LicenseStatusChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Edit user details (UserDetailsFragment in BaseActionBarActivity, as Settings opens it): the
 * country list is filled, a blank name is refused, and after one successful name change the name
 * field stays locked.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDetailsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        ApplicationManager.getInstance().setBuildInfo(new LicenseStatusChecker());
    }

    private BaseActionBarActivity open() {
        Intent intent = new Intent(app, BaseActionBarActivity.class)
                .putExtra("EXTRA_FRAGMENT_NAME", UserDetailsFragment.class.getName());
        BaseActionBarActivity screen = Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void blankNameIsRefused() {
        BaseActionBarActivity screen = open();
        assertTrue(((Spinner) screen.findViewById(ViewIds.spCountry)).getCount() > 0);

        ((EditText) screen.findViewById(ViewIds.etFirstName)).setText("");
        screen.findViewById(ViewIds.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the app's toasts carry their own view (ToastUtils, layout fonetastic_toast)
        TextView toastText = (TextView) ShadowToast.getLatestToast().getView()
                .findViewById(com.bratavio.platform.ViewIds.tvToastText);
        assertEquals(app.getString(StringResources.toast_msg_invalid_name), toastText.getText().toString());
    }

    @Test
    public void nameStaysLockedAfterAChange() {
        assertTrue(open().findViewById(ViewIds.etFirstName).isEnabled());

        SecurePrefs.putBoolean2(app, "Mobsec", "PREF_USERNAME_UPDATED", true);

        assertFalse(open().findViewById(ViewIds.etFirstName).isEnabled());
    }
}
