package com.bratavio.sdk.callblock.sms.spam;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.bratavio.lib.system.telephony.sms.SmsContent;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.callblockui.ui.cards.SpamCardFragment;
import com.bratavio.sdk.callblock.CallBlockConfig;
import com.bratavio.sdk.callblock.CallBlockerSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The inbox scan lists the prize-style messages that ask to write to an address as spam,
 * and deleting one by id removes it from the phone's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class SpamInboxScanTest {

    /** The phone's SMS store (content://sms) with a few inbox rows. */
    public static class InboxProvider extends ContentProvider {
        static final List<Object[]> rows = new ArrayList<>();
        /** True while the store refuses deletes, as it does for an app that is not the default SMS app. */
        static boolean refuseDelete;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "address", "body", "date", "type", "read"});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            if (refuseDelete) {
                return 0;
            }
            long id = Long.parseLong(uri.getLastPathSegment());
            int before = rows.size();
            rows.removeIf(row -> ((Integer) row[0]) == id);
            return before - rows.size();
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        InboxProvider.rows.clear();
        InboxProvider.refuseDelete = false;
        InboxProvider.rows.add(new Object[] {1, "5550101", "See you at 8", 1000L, 1, 1});
        InboxProvider.rows.add(new Object[] {2, "5550202", "You WON 1000000 pounds CLAIM now at prize.desk@winner.com", 2000L, 1, 0});
        Robolectric.setupContentProvider(InboxProvider.class, "sms");
        CallBlockerSdk.initialize(RuntimeEnvironment.getApplication());
        CallBlockerSdk.initializeWithConfig(new CallBlockConfig(), null);
    }

    @After
    public void tearDown() {
        CallBlockerSdk.deinitialize();
    }

    @Test
    public void scanFindsSpamAndDeleteRemovesIt() {
        ArrayList<SmsContent> spam = CallBlockerSdk.getSmsMessages();

        assertEquals(1, spam.size());
        assertEquals("5550202", spam.get(0).getAddress());

        assertEquals(1, CallBlockerSdk.deleteMessage(spam.get(0).getId()));
        assertEquals(1, InboxProvider.rows.size());
        assertEquals(0, CallBlockerSdk.getSmsMessages().size());
    }

    @Test
    public void messageGivingOnlyAnAddressIsNotSpam() {
        InboxProvider.rows.add(new Object[] {3, "5550303", "My new address is anna@example.com", 3000L, 1, 0});

        ArrayList<SmsContent> spam = CallBlockerSdk.getSmsMessages();

        assertEquals(1, spam.size());
        assertEquals("5550202", spam.get(0).getAddress());
    }

    /** The dashboard spam card's delete, once the default-SMS prompt is accepted, takes each run's result. */
    @Test
    public void spamCardTakesTheResultOfEveryDelete() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.getInstance().setContext(app);
        CallBlockManager.setCardState(-1);
        CallBlockManager.entries.clear();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SpamCardFragment card = new SpamCardFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();

        InboxProvider.refuseDelete = true;
        card.onActivityResult(100, Activity.RESULT_OK, null);
        waitFor(() -> CallBlockManager.getCardState() == 0);
        assertEquals(1, CallBlockManager.entries.size());

        InboxProvider.refuseDelete = false;
        card.onActivityResult(100, Activity.RESULT_OK, null);
        waitFor(() -> InboxProvider.rows.size() == 1 && SpamFilter.deleteInProgress == 0);

        assertEquals(1, CallBlockManager.getCardState());
        assertEquals(0, CallBlockManager.entries.size());
    }

    private static void waitFor(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
