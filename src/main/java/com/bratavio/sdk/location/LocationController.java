package com.bratavio.sdk.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds where the phone is, with the GPS and network providers.
 *
 * A one-shot lookup (getLocationSms / getLocationPush, trace type 2) listens for fixes until a
 * GPS fix arrives (for a web-console request, stage 10, any fix) or the timeout passes, and falls
 * back to a recent last known fix and then to the serving cell. A continuous trace (trace type 1)
 * wakes up on an alarm every alarm interval, collects fixes for a minute (AlarmWaitThread) and
 * sends the best one as ACTION_LOCATION broadcast, which LocationEventReceiver hands to the
 * registered callback.
 */
class LocationController {

	/** Stage in which a fix from either provider ends a one-shot lookup. */
	static final int STAGE_ANY_FIX = 10;

	/** Set when the app switched GPS on itself, so that it can be put back. */
	static boolean gpsToggled = false;

	final LocationManager locationManager;
	final LocationListener phoneStateListener;
	volatile int traceType;
	volatile int traceStage;
	volatile Location lastGpsLocation;
	volatile Location lastNetworkLocation;
	/** The thread waiting in a one-shot lookup; a listener interrupts it when a fix is in. */
	volatile Thread callerThread;
	/** Fixes collected by a continuous trace run. */
	final List<Location> continuousLocations = Collections.synchronizedList(new ArrayList<Location>());
	/** The thread of the continuous trace run in progress, null when none is. */
	volatile Thread continuousTraceThread;
	volatile boolean lowBatteryMode;

	private final Context context;
	private boolean sendBroadcastEnabled;
	private boolean sendLocationBroadcast;
	private boolean continuousEnabled;
	private String requestSource;
	private PowerManager.WakeLock wakeLock;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	LocationController() {
		context = LocationHelper.getAppContext();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		phoneStateListener = new MyLocationListener(this);
	}

	void setSendBroadcastEnabled(boolean enabled) {
		sendBroadcastEnabled = enabled;
	}

	void setSendLocationBroadcast(boolean send) {
		sendLocationBroadcast = send;
	}

	void setRequestSource(String source) {
		requestSource = source;
	}

	String getRequestSource() {
		return requestSource;
	}

	void setTraceType(int type) {
		traceType = type;
	}

	// ---- one-shot lookup ---------------------------------------------------------------------

	/** Location for an SMS command: waits for a GPS fix up to the initial timeout. */
	LocationEntry getLocationSms() {
		return locate(LocationHelper.getInitialTimeout(context), 0);
	}

	/** Location for a web-console request: the first fix of any provider, up to the push timeout. */
	LocationEntry getLocationPush() {
		return locate(LocationHelper.getPushTimeout(context), STAGE_ANY_FIX);
	}

	private LocationEntry locate(long timeoutMs, int stage) {
		traceType = 2;
		traceStage = stage;
		lastGpsLocation = null;
		lastNetworkLocation = null;
		callerThread = Thread.currentThread();
		enableGps();
		requestLocation();
		try {
			Thread.sleep(timeoutMs);
		} catch (InterruptedException e) {
			LogHelper.log(LocationConstants.LOG_CATEGORY, 3, "LocationController.locate(): fix received");
		}
		stopLocationUpdates();
		callerThread = null;
		Location best = lastGpsLocation != null ? lastGpsLocation : lastNetworkLocation;
		if (best == null) {
			best = recentLastKnownLocation();
		}
		if (best != null) {
			return toEntry(best);
		}
		return cellLocation();
	}

	private Location recentLastKnownLocation() {
		long maxAge = LocationHelper.getTimeDelta(context);
		Location best = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				Location known = locationManager.getLastKnownLocation(provider);
				if (known != null && System.currentTimeMillis() - known.getTime() <= maxAge
						&& (best == null || known.getTime() > best.getTime())) {
					best = known;
				}
			} catch (SecurityException | IllegalArgumentException e) {
				LogHelper.log(LocationConstants.LOG_CATEGORY, 3, "LocationController: no last known location from " + provider);
			}
		}
		return best;
	}

	/** The serving cell (cell id, area code, country and network code), or null. */
	private LocationEntry cellLocation() {
		try {
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephony != null && telephony.getCellLocation() instanceof GsmCellLocation) {
				GsmCellLocation cell = (GsmCellLocation) telephony.getCellLocation();
				String operator = telephony.getNetworkOperator();
				String mcc = operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "";
				String mnc = operator != null && operator.length() > 3 ? operator.substring(3) : "";
				if (cell.getCid() != -1) {
					return new LocationEntry(Integer.toString(cell.getCid()), Integer.toString(cell.getLac()), mcc, mnc,
							Long.valueOf(System.currentTimeMillis()));
				}
			}
		} catch (SecurityException e) {
			LogHelper.log(LocationConstants.LOG_CATEGORY, 3, "LocationController: cell location not permitted");
		}
		return null;
	}

	private static LocationEntry toEntry(Location location) {
		LocationEntry entry = new LocationEntry(Double.toString(location.getLatitude()),
				Double.toString(location.getLongitude()), location.getProvider());
		entry.setTimestamp(location.getTime());
		return entry;
	}

	// ---- listeners ---------------------------------------------------------------------------

	/** Location providers cannot be switched on by an app; a disabled GPS is only logged. */
	void enableGps() {
		try {
			if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				LogHelper.log(LocationConstants.LOG_CATEGORY, 3, "LocationController.enableGps(): GPS is off");
			}
		} catch (IllegalArgumentException e) {
			LogHelper.log(LocationConstants.LOG_CATEGORY, 3, "LocationController.enableGps(): no GPS provider");
		}
	}

	/** Listens to both providers; listeners are registered on the main thread. */
	void requestLocation() {
		mainHandler.post(new ListenerRegistrationTask(this));
	}

	void stopLocationUpdates() {
		mainHandler.post(new LocationListenerRemover(this));
	}

	// ---- continuous trace --------------------------------------------------------------------

	boolean startContinuousTrace() {
		traceType = 1;
		continuousEnabled = true;
		scheduleTraceAlarm();
		monitorBatteryPercentage();
		return true;
	}

	boolean stopContinuousTrace() {
		continuousEnabled = false;
		lowBatteryMode = false;
		cancelTraceAlarm();
		Thread running = continuousTraceThread;
		if (running != null) {
			running.interrupt();
		}
		stopLocationUpdates();
		return true;
	}

	/** Turns the alarm-driven trace on or off without touching an ongoing run. */
	void setContinuousEnabled(boolean enabled) {
		continuousEnabled = enabled;
		if (enabled) {
			scheduleTraceAlarm();
		} else {
			cancelTraceAlarm();
		}
	}

	private PendingIntent traceAlarmIntent() {
		Intent intent = new Intent(context, ContinuousTraceAlarmReceiver.class);
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private void scheduleTraceAlarm() {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (alarms != null) {
			long interval = LocationHelper.getAlarmInterval(context);
			alarms.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval,
					traceAlarmIntent());
		}
	}

	private void cancelTraceAlarm() {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (alarms != null) {
			alarms.cancel(traceAlarmIntent());
		}
	}

	/**
	 * Sends the best fix of the run (the most accurate, then the newest) and empties the list.
	 * With lowBattery the result goes to the low-battery callback instead of the broadcast.
	 */
	void processContinuousLocations(boolean lowBattery) {
		Location best = null;
		synchronized (continuousLocations) {
			for (Location location : continuousLocations) {
				if (best == null || location.getAccuracy() < best.getAccuracy()
						|| (location.getAccuracy() == best.getAccuracy() && location.getTime() > best.getTime())) {
					best = location;
				}
			}
			continuousLocations.clear();
		}
		LocationEntry entry = best != null ? toEntry(best) : null;
		int status = entry != null ? 2 : 1;
		if (lowBattery) {
			LocationSdkHelper.sendCallbackForLowBattery(status, entry, requestSource);
			return;
		}
		if (sendBroadcastEnabled && sendLocationBroadcast) {
			Intent intent = new Intent(LocationConstants.ACTION_LOCATION);
			intent.setPackage(context.getPackageName());
			intent.putExtra(LocationConstants.EXTRA_STATUS, status);
			intent.putExtra(LocationConstants.EXTRA_IS_CONTINUOUS, true);
			intent.putExtra(LocationConstants.EXTRA_REQ_TOKEN, requestSource);
			if (entry != null) {
				intent.putExtra(LocationConstants.EXTRA_ENTRY, entry);
			}
			context.sendBroadcast(intent);
		}
	}

	// ---- battery -----------------------------------------------------------------------------

	/** Starts watching for the battery running out, when the low-battery location is wanted. */
	void monitorBatteryPercentage() {
		if (LocationHelper.isLowBatteryFlag(context) && !lowBatteryMode) {
			lowBatteryMode = true;
			new BatteryMonitorThread(this).start();
		}
	}

	/** One last location before the battery dies, to the low-battery callback. */
	void sendLowBatteryLocation() {
		LocationEntry entry = getLocationPush();
		LocationSdkHelper.sendCallbackForLowBattery(entry != null ? 2 : 1, entry, requestSource);
	}

	// ---- wake lock ---------------------------------------------------------------------------

	synchronized void acquireWakeLock() {
		PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (power != null && (wakeLock == null || !wakeLock.isHeld())) {
			wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Security:ContinuousTrace");
			// The collection window is one minute; the lock lets go on its own a little later.
			wakeLock.acquire(2 * 60 * 1000L);
		}
	}

	synchronized void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		wakeLock = null;
	}
}
