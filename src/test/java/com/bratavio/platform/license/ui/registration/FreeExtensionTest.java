package com.bratavio.platform.license.ui.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.system.telephony.contact.QhContact;
import com.bratavio.lib.system.telephony.contact.QhPhoneNumber;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.backend.LicenseStatusChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

/**
 * Free extension by texting contacts (GetFreeExtensionFragment, as About -> Extend opens it):
 * without the SMS/phone permissions "send" sends nothing and opens the permission wizard
 * (request 12) with the denied permissions; with them, once two picked contacts got the SMS the
 * extension is asked for and, refused here, the screen ends on the app's own result message.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeExtensionTest {

    @Test
    public void sendWithoutSmsPermissionOpensThePermissionWizard() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        ApplicationManager.getInstance().setBuildInfo(new LicenseStatusChecker());
        Intent intent = new Intent(app, BaseActionBarActivity.class)
                .putExtra("EXTRA_FRAGMENT_NAME", GetFreeExtensionFragment.class.getName());
        BaseActionBarActivity screen = Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(ViewIds.btnSendMessage).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult wizard = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull(wizard);
        assertEquals(12, wizard.requestCode & 0xffff);
        assertNotNull(wizard.intent.getBundleExtra("EXTRA_FRAGMENT_ARGS")
                .getStringArrayList(PermissionUtil.requestedPermissionsKey));
    }

    @Test
    public void extensionAfterTwoContactsEndsOnTheResultMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        ApplicationManager.getInstance().setBuildInfo(new LicenseStatusChecker());
        shadowOf(app).grantPermissions("android.permission.SEND_SMS", "android.permission.READ_PHONE_STATE");
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, app.getApplicationInfo().uid, app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        // a SIM in the phone (the app reads it afresh) and the phone's SMS service
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSubscriberId("310260000000001");
        ReflectionHelpers.setStaticField(TelephonyInfo.class, "sharedInstance", null);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        Class<?> isms = Class.forName("com.android.internal.telephony.ISms");
        ShadowServiceManager.addBinderService("isms", isms.asSubclass(IInterface.class), (IInterface) Proxy.newProxyInstance(
                isms.getClassLoader(), new Class<?>[] {isms}, (proxy, method, args) -> method.getName().equals("asBinder")
                        ? new Binder() : method.getReturnType() == int.class ? 0
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null));
        Intent intent = new Intent(app, BaseActionBarActivity.class)
                .putExtra("EXTRA_FRAGMENT_NAME", GetFreeExtensionFragment.class.getName());
        BaseActionBarActivity screen = Robolectric.buildActivity(BaseActionBarActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the contact picker's answer: two contacts
        ArrayList<QhContact> picked = new ArrayList<>();
        picked.add(new QhContact("Ada", "Ada", new IPhoneNumber[] {new QhPhoneNumber("5550001")}));
        picked.add(new QhContact("Alan", "Alan", new IPhoneNumber[] {new QhPhoneNumber("5550002")}));
        screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof GetFreeExtensionFragment)
                .findFirst().get().onActivityResult(0, Activity.RESULT_OK,
                        new Intent().putParcelableArrayListExtra("KEY_CONTACT_LIST", picked));

        screen.findViewById(ViewIds.btnSendMessage).performClick();
        // the radio reports each SMS sent as the app sends it, until the app shows its result
        ShadowSmsManager.TextMultipartParams reported = null;
        for (int i = 0; i < 100 && toastText().isEmpty(); i++) {
            Thread.sleep(100);
            ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault())
                    .getLastSentMultipartTextMessageParams();
            if (sent != null && sent != reported) {
                for (PendingIntent report : sent.getSentIntents()) {
                    report.send(app, Activity.RESULT_OK, null);
                }
                reported = sent;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("5550002", reported.getDestinationAddress());
        assertEquals(app.getString(StringResources.toast_msg_license_extend_fail), toastText());
    }

    /** The text of the app's last toast (its own toast view), empty when none showed. */
    private static String toastText() {
        if (ShadowToast.getLatestToast() == null) {
            return "";
        }
        TextView text = (TextView) ShadowToast.getLatestToast().getView()
                .findViewById(com.bratavio.platform.ui.ViewIds.tvToastText);
        return text == null ? "" : text.getText().toString();
    }
}
