package com.bratavio.sdk.contactsvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobParameters;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.CallLog;
import android.provider.ContactsContract;

import java.util.ArrayList;

import com.bratavio.java.event.EventSourceImpl;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.StartDriver;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.callblockui.ui.viewholders.ConfigFlags;
import com.bratavio.platform.privacyprotection.privatesms.PrivacyProtectionHelper;
import com.bratavio.platform.privacyprotection.ui.vault.PrivateCallLogsFragment;
import com.bratavio.platform.privacyprotection.ui.vault.PrivateSmsLogsFragment;
import com.bratavio.platform.privacyprotection.ui.vault.VaultContactsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Hiding a number moves its calls from the phone's call log into the contacts vault;
 * restoring it puts them back and empties the vault entry. The call log and the contacts are the
 * test's own providers (an in-memory table; nobody saved as a contact).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsVaultTest {
    private static final String HIDDEN = "5551234567";
    private static SQLiteDatabase callDb;

    /** Stand-in for the device call log: one SQLite table the SQL of the code runs against. */
    public static class FakeCallLog extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return callDb.query("calls", projection, selection, args, null, null, sort);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(callDb.insert("calls", null, values)));
        }
        @Override public int delete(Uri uri, String selection, String[] args) {
            return callDb.delete("calls", selection, args);
        }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return callDb.update("calls", values, selection, args);
        }
    }

    /** Stand-in for the contacts provider: no saved contacts. */
    public static class NoContacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return new MatrixCursor(projection == null ? new String[] {"_id"} : projection);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        callDb = SQLiteDatabase.create(null);
        callDb.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, "
                + "duration INTEGER, type INTEGER, new INTEGER, name TEXT)");
        addCall(HIDDEN, 1000L, CallLog.Calls.INCOMING_TYPE);
        addCall("5559876543", 2000L, CallLog.Calls.OUTGOING_TYPE);
        Robolectric.setupContentProvider(FakeCallLog.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(NoContacts.class, ContactsContract.AUTHORITY);
        ContactsVaultSdk.initialize(app);
    }

    private static void addCall(String number, long date, int type) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("date", date);
        v.put("duration", 30);
        v.put("type", type);
        v.put("new", 0);
        callDb.insert("calls", null, v);
    }

    private static int callsFrom(String number) {
        Cursor c = callDb.query("calls", null, "number = ?", new String[] {number}, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void hideNumberMovesItsCallsAndRestoreBringsThemBack() {
        assertEquals(0, ContactsVaultSdk.importContact(HIDDEN, false, true, false));
        assertTrue(ContactsVaultSdk.isNumberPrivate(HIDDEN));
        assertEquals(1, ContactsVaultSdk.getCount());
        assertEquals("hidden number's call left the call log", 0, callsFrom(HIDDEN));
        assertEquals("other calls stay", 1, callsFrom("5559876543"));

        ArrayList<ContactEntry> contacts = ContactsVaultSdk.getAllPrivateContacts();
        assertEquals(1, contacts.size());
        String uid = contacts.get(0).getUid();
        assertEquals(1, ContactsVaultSdk.getPrivateCallDetails(uid).size());

        // Vault entries are addressed by their uid.
        assertEquals(0, ContactsVaultSdk.restoreContact(uid, true, true, true));
        assertEquals("call is back in the call log", 1, callsFrom(HIDDEN));
        assertEquals(0, ContactsVaultSdk.getPrivateCallDetails(uid).size());
        assertFalse(ContactsVaultSdk.isNumberPrivate(HIDDEN));
        assertEquals(0, ContactsVaultSdk.getCount());
    }

    /** Hiding a saved contact: it leaves the phone's contacts and comes back with its name. */
    @Test
    public void savedContactLeavesThePhoneAndComesBackWithItsName() {
        com.bratavio.platform.start.PrivacySteps.providers(null, "");
        com.bratavio.platform.start.PrivacySteps.contact(null, "Alice Hidden=5557654");
        assertEquals(0, ContactsVaultSdk.importContact("5557654", true, true, true));
        assertEquals("phone contacts []", com.bratavio.platform.start.PrivacySteps.contacts(null, ""));

        String uid = ContactsVaultSdk.getAllPrivateContacts().get(0).getUid();
        assertEquals(0, ContactsVaultSdk.restoreContact(uid, true, true, true));
        assertEquals("phone contacts [Alice Hidden 5557654]",
                com.bratavio.platform.start.PrivacySteps.contacts(null, ""));
        assertEquals(0, ContactsVaultSdk.getCount());
    }

    @Test
    public void withheldCallStaysOutOfTheHiddenNumbersCalls() {
        addCall("", 3000L, CallLog.Calls.INCOMING_TYPE);

        assertEquals(0, ContactsVaultSdk.importContact(HIDDEN, false, true, false));

        String uid = ContactsVaultSdk.getAllPrivateContacts().get(0).getUid();
        assertEquals(1, ContactsVaultSdk.getPrivateCallDetails(uid).size());
    }

    @Test
    public void numberAlreadyHiddenIsNotAddedTwice() {
        assertEquals(0, ContactsVaultSdk.importContact(HIDDEN, false, true, false));
        assertEquals(2, ContactsVaultSdk.importContact(HIDDEN, false, true, false));
        assertEquals(1, ContactsVaultSdk.getCount());
    }

    /** Deleting a short number from the vault keeps a longer number whose uid starts with its uid. */
    @Test
    public void deletingANumberKeepsTheNumbersItIsAPrefixOf() {
        assertEquals(0, ContactsVaultSdk.importContact("1234567", false, false, false));
        assertEquals(0, ContactsVaultSdk.importContact("12345", false, false, false));
        String uid = null;
        for (ContactEntry entry : ContactsVaultSdk.getAllPrivateContacts()) {
            if ("12345".equals(entry.getPhoneNumber())) {
                uid = entry.getUid();
            }
        }

        assertEquals(0, ContactsVaultSdk.restoreContact(uid));
        assertFalse(ContactsVaultSdk.isNumberPrivate("12345"));
        assertTrue("the other number stays hidden", ContactsVaultSdk.isNumberPrivate("1234567"));
        assertEquals(1, ContactsVaultSdk.getCount());
    }

    /** Asking for a conversation's draft count leaves the draft in place. */
    @Test
    public void draftCountKeepsTheDraft() {
        assertEquals(0, ContactsVaultSdk.importContact(HIDDEN, false, false, false));
        String uid = ContactsVaultSdk.getAllPrivateContacts().get(0).getUid();
        ContactsVaultSdk.insertSms(new ContactRecord(uid, HIDDEN, 3, true, 1000L, -1, "unsent").smsEntry);

        assertEquals(1, ContactsVaultSdk.getSmsDraftCount(uid));
        assertEquals("draft is still there", 1, ContactsVaultSdk.getSmsDraftCount(uid));
        assertEquals(1, ContactsVaultSdk.getConversation(uid).size());
    }

    /** The call log change job is finished only once its sync of the call log is done. */
    @Test
    public void callLogJobIsFinishedOnlyOnceItsSyncIsDone() throws InterruptedException {
        CVCallLogSchedulerService service = Robolectric.buildService(CVCallLogSchedulerService.class).create().get();
        JobParameters params = StartDriver.jobParameters(476, new PersistableBundle(), new Bundle());
        // The sync's call log query waits for the call log table while this transaction holds it.
        callDb.beginTransaction();
        try {
            assertTrue(service.onStartJob(params));
            Thread.sleep(200);
            assertFalse(shadowOf(service).getIsJobFinished());
        } finally {
            callDb.endTransaction();
        }
        for (int i = 0; i < 100 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
    }

    /** Adding from logs: unticking one of two picked entries leaves the other one picked. */
    @Test
    public void untickingOnePickedEntryKeepsTheOther() {
        ConfigFlags first = new ConfigFlags();
        ConfigFlags second = new ConfigFlags();
        ArrayList<ConfigFlags> picked = new ArrayList<ConfigFlags>();
        picked.add(first);
        picked.add(second);

        picked.remove(second);

        assertEquals(1, picked.size());
        assertSame(first, picked.get(0));
    }

    /**
     * A vault update clears the private SMS notification's count while the vault contacts screen
     * is shown, and keeps it while the screen is in the background.
     */
    @Test
    public void vaultUpdateClearsThePrivateSmsCountOnlyWhileTheContactsScreenIsShown() {
        ApplicationManager.getInstance().setContext(app);
        ApplicationManager.getInstance().setNotifierRegistry(new EventSourceImpl());
        ActivityController<BaseActionBarActivity> screen = Robolectric.buildActivity(BaseActionBarActivity.class,
                new Intent(app, BaseActionBarActivity.class)
                        .putExtra("EXTRA_FRAGMENT_NAME", VaultContactsFragment.class.getName())).setup();

        // notifyCoreEvent hands the event to the screen on this thread; notifyEvent would on its looper.
        PrivacyProtectionHelper.setPrivateSmsCount(2);
        ApplicationManager.getInstance().notifyCoreEvent(10, HIDDEN, 62);
        assertEquals(0, privateSmsCount());

        screen.pause();
        PrivacyProtectionHelper.setPrivateSmsCount(2);
        ApplicationManager.getInstance().notifyCoreEvent(10, HIDDEN, 62);
        assertEquals(2, privateSmsCount());
    }

    /** Clearing an older call log screen's logs clears its own vault, not the newer screen's. */
    @Test
    public void clearingCallLogsOfAnOlderScreenKeepsTheNewerScreensVault() throws InterruptedException {
        ContactsVaultSdk.importContact(HIDDEN, false, true, false);
        ContactsVaultSdk.importContact("5559876543", false, true, false);
        String first = ContactsVaultSdk.getAllPrivateContacts().get(0).getUid();
        String second = ContactsVaultSdk.getAllPrivateContacts().get(1).getUid();
        BaseActionBarActivity older = screen(PrivateCallLogsFragment.class, first);
        screen(PrivateCallLogsFragment.class, second);

        clear(older);
        assertEquals(0, ContactsVaultSdk.getPrivateCallDetails(first).size());
        assertEquals(1, ContactsVaultSdk.getPrivateCallDetails(second).size());
    }

    /** Clearing an older conversation screen clears its own conversation, not the newer screen's. */
    @Test
    public void clearingAnOlderConversationKeepsTheNewerScreensConversation() throws InterruptedException {
        ContactsVaultSdk.importContact(HIDDEN, false, false, false);
        ContactsVaultSdk.importContact("5559876543", false, false, false);
        String first = ContactsVaultSdk.getAllPrivateContacts().get(0).getUid();
        String second = ContactsVaultSdk.getAllPrivateContacts().get(1).getUid();
        ContactsVaultSdk.insertSms(new ContactRecord(first, HIDDEN, 1, true, 1000L, -1, "hi").smsEntry);
        ContactsVaultSdk.insertSms(new ContactRecord(second, "5559876543", 1, true, 1000L, -1, "hi").smsEntry);
        BaseActionBarActivity older = screen(PrivateSmsLogsFragment.class, first);
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen(PrivateSmsLogsFragment.class, second);

        clear(older);
        assertEquals(0, ContactsVaultSdk.getConversation(first).size());
        assertEquals(1, ContactsVaultSdk.getConversation(second).size());
    }

    /** A new call of another hidden number stays out of an open call log screen. */
    @Test
    public void newCallOfAnotherHiddenNumberStaysOutOfTheOpenCallLogScreen() throws InterruptedException {
        ContactsVaultSdk.importContact(HIDDEN, false, true, false);
        ApplicationManager.getInstance().setNotifierRegistry(new EventSourceImpl());
        BaseActionBarActivity open = screen(PrivateCallLogsFragment.class,
                ContactsVaultSdk.getAllPrivateContacts().get(0).getUid());
        Thread.sleep(300);
        ApplicationManager.getInstance().notifyCoreEvent(10,
                new ContactRecord("other", "5559876543", CallLog.Calls.INCOMING_TYPE, true, 3000L, 30).callLogEntry, 63);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        android.support.v7.widget.RecyclerView list = open.findViewById(
                com.bratavio.platform.privacyprotection.ViewIds.rvCallLogs);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    private BaseActionBarActivity screen(Class<?> fragment, String uid) {
        ApplicationManager.getInstance().setContext(app);
        Bundle args = new Bundle();
        args.putString("uid", uid);
        return Robolectric.buildActivity(BaseActionBarActivity.class, new Intent(app, BaseActionBarActivity.class)
                .putExtra("EXTRA_FRAGMENT_NAME", fragment.getName())
                .putExtra("EXTRA_FRAGMENT_ARGS", args)).setup().get();
    }

    /** Picks the screen's "clear" overflow item (id 0) and gives its task time to run. */
    private static void clear(BaseActionBarActivity screen) throws InterruptedException {
        screen.getWindow().getDecorView().findViewWithTag("view_overflow").performClick();
        android.support.v7.widget.PopupMenu overflow = ReflectionHelpers.getField(screen, "overflowMenu");
        overflow.getMenu().performIdentifierAction(0, 0);
        Thread.sleep(500);
    }

    private int privateSmsCount() {
        return app.getSharedPreferences("PrivateSmsSharedPreference", 0).getInt("KEY_PRIVATE_SMS_COUNT", 0);
    }
}
