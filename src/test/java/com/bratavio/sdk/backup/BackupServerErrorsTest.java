package com.bratavio.sdk.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.sdk.backup.model.BackupResult;
import com.bratavio.standin.backupserver.BackupServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Device registration with the backup server when it cannot happen: the server refuses, or
 * there is no network. The SDK reports error 304 and nothing is sent or stored.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupServerErrorsTest {

	private BackupServerStandIn server;
	private Context context;
	private String url;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		server = new BackupServerStandIn();
		url = server.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static BackupInput contactsOnly() {
		BackupInput input = new BackupInput(1, 2);
		input.setInputTypes(new int[] { 1, 0, 0, 0, 0, 0 });
		return input;
	}

	@Test
	public void refusedRegistrationFailsWith304() throws Exception {
		server.setRefuseAll(true);
		SdkCore.initialize(context, "TEST-PRODUCT-KEY", url, true);

		BackupResult init = SdkEntry.verifyDevice(context, false, true, contactsOnly());

		assertEquals(304, init.getErrorCode());
		assertEquals(6, init.getStatus());
		assertNotEquals(0, server.requestCount());
		assertEquals(0, server.storedCount(1));
	}

	@Test
	public void withoutNetworkNothingIsSent() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		SdkCore.initialize(context, "TEST-PRODUCT-KEY", url, true);

		BackupResult init = SdkEntry.verifyDevice(context, false, true, contactsOnly());

		assertEquals(304, init.getErrorCode());
		assertEquals(0, server.requestCount());
	}
}
