package com.bratavio.sdk.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.bratavio.lib.storage.SecurePrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Locate command: the anti-theft locate runs LocationHelper.start with a reporter and
 * LocationHelper.findEntry for the channel; the reporter gets the GPS fix that comes in.
 */
@RunWith(RobolectricTestRunner.class)
public class LocateCommandTest {

	private Application app;
	private LocationManager locationManager;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	private static final class Recorder implements LocationCallback {
		final AtomicReference<LocationEntry> result = new AtomicReference<>();
		volatile int status = -1;

		@Override
		public void onLocationResult(int status, LocationEntry location) {
			this.status = status;
			result.set(location);
		}

		@Override
		public void onLocationFailure(int status, LocationEntry location, String error) {
		}

		@Override
		public void onLocationUpdate(int status, LocationEntry location, String error) {
		}
	}

	@Test
	public void smsLocateReportsTheGpsFix() throws Exception {
		Recorder reporter = new Recorder();
		LocationHelper.start(app, reporter);
		Thread lookup = new Thread(() -> LocationHelper.findEntry(LocationConstants.TYPE_SMS));
		lookup.start();

		// Let the lookup register its listeners on the main thread.
		for (int i = 0; i < 100 && shadowOf(locationManager).getLocationUpdateListeners().isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.2082);
		fix.setLongitude(16.3738);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		lookup.join(10000);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, reporter.status);
		assertNotNull(reporter.result.get());
		assertEquals("48.2082", reporter.result.get().getFirstValue());
		assertEquals("16.3738", reporter.result.get().getSecondValue());
	}

	@Test
	public void networkFixAloneIsReportedOnlyAfterTheWait() throws Exception {
		SecurePrefs.putLong(app, "LocationPref", "PREF_INITIAL_TIMEOUT", 1500L);
		Recorder reporter = new Recorder();
		LocationHelper.start(app, reporter);
		Thread lookup = new Thread(() -> LocationHelper.findEntry(LocationConstants.TYPE_SMS));
		lookup.start();
		for (int i = 0; i < 100 && shadowOf(locationManager).getLocationUpdateListeners().isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(1.5);
		fix.setLongitude(2.5);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();

		// An SMS lookup waits for GPS: the network fix does not end it.
		lookup.join(500);
		assertEquals(-1, reporter.status);
		lookup.join(10000);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, reporter.status);
		assertEquals("1.5", reporter.result.get().getFirstValue());
	}

	@Test
	public void webConsoleLookupWithoutAnyFixReportsNoLocation() throws Exception {
		SecurePrefs.putLong(app, "LocationPref", "PREF_PUSH_TIMEOUT", 500L);
		Recorder reporter = new Recorder();
		LocationHelper.start(app, reporter);

		LocationHelper.findEntry(LocationConstants.TYPE_HTTP);

		assertEquals(1, reporter.status);
		assertNull(reporter.result.get());
	}
}
