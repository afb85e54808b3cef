/*
 * Uploads a city, state and country derived from the device's position to the license backend, run
 * as a Runnable with a retry counter kept in the "Mobsec" preferences. run() reuses coordinates or
 * a cell id and lac saved by an earlier attempt, or calls syncLocation to fetch a fresh push
 * location. Cell ids become coordinates through a binary POST in convertCellId, and coordinates
 * become an address through the platform Geocoder, with a JSON web service as fallback.
 * reverseGeocode sends the address and records PREF_LOCATION_SENT; on success it clears the stored
 * values and unregisters the send-location monitor, and on failure it registers the monitor so
 * another attempt can follow.
 */
package com.bratavio.platform.license.backend;

import android.location.Address;
import android.location.Geocoder;

import com.bratavio.lib.file.prefs.PreferenceStore;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.network.exception.NetworkException;
import com.bratavio.lib.network.exception.ServiceException;
import com.bratavio.lib.network.http.HttpClient2;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;
import com.bratavio.platform.locationmonitor.SendLocationMonitor;
import com.bratavio.sdk.location.LocationEntry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LocationUploader - Class to upload location
 */
public class LocationUploader implements Runnable {

	/**
	 * Written only by convertCellId, in degrees, and read by callers right after it returns true;
	 * they stay null until the first successful conversion.
	 */
	private Double latitude;
	private Double longitude;
	/**
	 * False with the no-argument constructor, in which case run skips any saved values and goes
	 * straight to syncLocation.
	 */
	boolean geocodeEnabled;

	public LocationUploader() {

	}

	public LocationUploader(boolean geocode) {
		this.geocodeEnabled = geocode;
	}

	/**
	 * <p>
	 * Description : Uploads the user's location, retrying from the saved
	 * coordinates or cell id when available.
	 * </p>
	 */
	@Override
	public void run() {

		if (ApplicationManager.getInstance().getBuildInfo().isEnabled()) {

			String counter = PreferenceStore.getString(ApplicationManager.getAppContext(), "Mobsec",
					"PREF_SEND_LOCATION_COUNTER", "0");

			LogHelper.log("ACTIVATION", 1, " retry counter : " + counter);

			// The stored default "0" makes the first run see 0; a non-numeric stored value would
			// throw NumberFormatException here.
			final int count = Integer.parseInt(counter);

			// Runs that read 0, 1 and 2 go on and store 1, 2 and 3; the fourth run reads 3,
			// removes every stored location key including this counter, and stops the monitor.
			if (count >= 3) {
				clearLocationPrefs();
				SendLocationMonitor.getInstance().unregister();

				GoogleAnalyticsTracker.getInstance().sendEvent("Registration",
						"Functionality", "User location upload failed.", null);

				return;
			}

			// Incremented before any attempt, so a run that fails later still uses up one of the
			// three tries.
			PreferenceStore.putString(ApplicationManager.getAppContext(), "Mobsec",
					"PREF_SEND_LOCATION_COUNTER", (count + 1) + "");

			if (geocodeEnabled) {

				LogHelper.log("ACTIVATION", 1, "GetAddressRunnable : started");

				// Once a send has succeeded, geocode mode does nothing more here, although the
				// counter above was still incremented.
				boolean isSendLocation = PreferenceStore.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_LOCATION_SENT", false);

				if (!isSendLocation) {

					String savedLatitude = PreferenceStore.getString(ApplicationManager.getAppContext(), "Mobsec", "PREF_LATITUDE", null);
					String savedLongitude = PreferenceStore.getString(ApplicationManager.getAppContext(), "Mobsec", "PREF_LONGITUDE", null);

					// Saved coordinates win over a saved cell id; the result is ignored because
					// reverseGeocode itself registers the monitor on failure.
					if (savedLatitude != null && savedLongitude != null) {
						parseAndReverseGeocode(savedLatitude, savedLongitude);
					}
                    else{
						String cellId = PreferenceStore.getString(ApplicationManager.getAppContext(), "Mobsec", "PREF_CELLID", null);
						String lac = PreferenceStore.getString(ApplicationManager.getAppContext(), "Mobsec", "PREF_LAC", null);

						if (cellId != null && lac != null) {
							// On a successful conversion the fields hold the position; if
							// geocoding then fails they are saved, so the next run takes the
							// coordinate branch instead of querying the cell service again.
							if (convertCellId(Integer.parseInt(cellId), Integer.parseInt(lac))) {
								if (!reverseGeocode(latitude, longitude)) {
									saveCoordinates(latitude, longitude);

								}
							}

						} else {
							LogHelper.log("ACTIVATION", 5, "lattitude - longitude not found");
							// Nothing was saved by an earlier attempt, so a fresh location is
							// fetched.
							syncLocation();
						}
					}
				} else {
					LogHelper.log("ACTIVATION", 1, "location update skipped");
				}
			} else {

				syncLocation();
				LogHelper.log("ACTIVATION", 1, "GetAddressRunnable :thread exiting");
			}
		}

	}

	/**
	 * Fetches the current push location and tries to send it at once; when offline or when
	 * conversion or geocoding fails, the raw values are stored for run to retry and the monitor is
	 * registered.
	 */
	private void syncLocation() {

		LocationEntry location;

		if (hasLocationService()) {

			// This flag is later reported to the backend as 1 by reverseGeocode.
			PreferenceStore.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "GOOGLE_PLAY_CONFIGURED", true);
		}

		location = (LocationEntry) com.bratavio.platform.alerts.AntitheftUtil.getPushLocation();

		if (location != null) {

			boolean isOnline = NetworkUtils.isConnected(ApplicationManager.getAppContext());

			if (location.isCellId()) {

				// For a cell entry the first value is the cell id and the second the lac;
				// otherwise they are latitude and longitude.
				int cellid = Integer.parseInt(location.getFirstValue());
				int lac = Integer.parseInt(location.getSecondValue());

				// isOnline is tested first, so no cell lookup request is made while offline.
				if (isOnline && convertCellId(cellid, lac)) {

					if (!reverseGeocode(latitude, longitude)) {
						saveCoordinates(latitude, longitude);

					}

				} else {
					SendLocationMonitor.getInstance().register();

					// saveCellId writes nothing when either value is 0.
					saveCellId(cellid, lac);
				}

			} else {

				// Offline, reverseGeocode is never called and the raw strings are stored; online
				// but failing, reverseGeocode has already registered the monitor and it is
				// registered again below.
				if (!(isOnline && reverseGeocode(Double.parseDouble(location.getFirstValue()), Double.parseDouble(location.getSecondValue())))) {
					saveLatLngStrings(location.getFirstValue(), location.getSecondValue());

					SendLocationMonitor.getInstance().register();
				}

			}

		} else {
			SendLocationMonitor.getInstance().register();
		}
	}

	/**
	 * A known account name is what counts as the location service being available.
	 */
	private boolean hasLocationService() {

		return (LicenseCardManager.getGoogleAccountName() != null);
	}

	private void saveCoordinates(double latitude, double longitude) {

		// Exactly 0.0 on either axis is treated as no position, and nothing is written.
		if (latitude != 0.0 && longitude != 0.0) {
			PreferenceStore.putString(ApplicationManager.getAppContext(), "Mobsec", "PREF_LATITUDE", latitude + "");
			PreferenceStore.putString(ApplicationManager.getAppContext(), "Mobsec", "PREF_LONGITUDE", longitude + "");

			LogHelper.log("ACTIVATION", 1, "address saved ");

		}
	}

	/**
	 * Stored unparsed; parseAndReverseGeocode turns them back into numbers on the next run.
	 */
	private void saveLatLngStrings(String slatlng, String slang) {

		if (slatlng != null && slang != null) {
			PreferenceStore.putString(ApplicationManager.getAppContext(), "Mobsec", "PREF_LATITUDE", slatlng);
			PreferenceStore.putString(ApplicationManager.getAppContext(), "Mobsec", "PREF_LONGITUDE", slang);
			LogHelper.log("ACTIVATION", 1, "address saved ");
		}
	}

	private void saveCellId(int cellid, int lac) {
		if (cellid != 0 && lac != 0) {
			PreferenceStore.putString(ApplicationManager.getAppContext(), "Mobsec", "PREF_CELLID", cellid + "");
			PreferenceStore.putString(ApplicationManager.getAppContext(), "Mobsec", "PREF_LAC", lac + "");
			LogHelper.log("ACTIVATION", 1, "cellid saved ");
		}
	}

	/**
	 * Posts the cell query and reads the reply: a short and a byte are skipped, then an int code
	 * of 0 means two ints follow in millionths of a degree, so 48856614 becomes 48.856614. An
	 * IOException yields false and leaves the fields unchanged.
	 */
	private Boolean convertCellId(int cellid, int lac) {

		boolean result = false;
		HttpURLConnection conn = null;
		try {

			URL url = new URL("https://www.google.com/glm/mmap");
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.connect();

			OutputStream outputStream = conn.getOutputStream();

			writeCellQuery(outputStream, cellid, lac, 0, 0);

			// Opening the input stream completes the request and waits for the reply.
			InputStream inputStream = conn.getInputStream();
			DataInputStream dataInputStream = new DataInputStream(inputStream);

			dataInputStream.readShort();
			dataInputStream.readByte();
			int code = dataInputStream.readInt();
			if (code == 0) {

				// readInt is widened to double so the division below keeps its fraction instead of
				// truncating.
				double sumLatitude = dataInputStream.readInt();

				double sumLongitude = dataInputStream.readInt();

				latitude = sumLatitude / 1000000;

				longitude = sumLongitude / 1000000;

				result = true;
			}

		} catch (IOException e) {
			LogHelper.logException("ACTIVATION", 5, "cell id not converted to lattitude longitude ", e);
		} finally {
			// Disconnecting in finally releases the connection whether or not the reply was read.
			if (conn != null) {
				conn.disconnect();
			}
		}

		return result;
	}

	/**
	 * Writes the binary cell id lookup request to the given stream.
	 */
	private static void writeCellQuery(OutputStream outputStream, int cellid, int lac, int mcc, int mnc) throws IOException {
		// DataOutputStream writes all fields in big-endian order
		DataOutputStream dataOutputStream = new DataOutputStream(outputStream);

		// Version 3 is used unless the cell id exceeds 65536; 70000 gives 5, while 65536 itself
		// keeps 3.
		int version = 3;
		if (cellid > 65536) {
			version = 5;
		}

		dataOutputStream.writeShort(0x0E);
		dataOutputStream.writeInt(0x00);
		dataOutputStream.writeInt(0x00);
		dataOutputStream.writeShort(0x00);
		dataOutputStream.writeShort(0x00);
		dataOutputStream.writeShort(0x00);
		dataOutputStream.writeByte(0x1B);
		dataOutputStream.writeInt(0x00);
		dataOutputStream.writeInt(0x00);
		dataOutputStream.writeInt(version);
		dataOutputStream.writeShort(0x00);
		dataOutputStream.writeInt(cellid);
		dataOutputStream.writeInt(lac);
		dataOutputStream.writeInt(mnc);
		dataOutputStream.writeInt(mcc);
		dataOutputStream.writeInt(0xFFFFFFFF);
		dataOutputStream.writeInt(0x00);
		// Flushing pushes buffered bytes to the connection before the caller opens its input
		// stream.
		dataOutputStream.flush();
	}

	private void parseAndReverseGeocode(String slatlng, String slang) {

		// Malformed saved strings throw NumberFormatException, which propagates out of run.
		Double latitude = Double.parseDouble(slatlng);
		Double longitude = Double.parseDouble(slang);
		reverseGeocode(latitude, longitude);
	}

	/**
	 * Function to get the address from the given latitude and longitude and
	 * upload it.
	 * 
	 * @param latitude latitude of the location
	 * @param longitude longitude of the location
	 * @return true if the location was sent
	 */
	public boolean reverseGeocode(double latitude, double longitude) {

		boolean result = false;

		// Address names come back in the device's default locale.
		Geocoder geoCoder = new Geocoder(ApplicationManager.getInstance().getContext(), Locale.getDefault());

		List<Address> address = null;

		LogHelper.log("ACTIVATION", 1, "getadress : enters");

		try {

			// At most one result is requested, and only the first entry is used below.
			address = geoCoder.getFromLocation(latitude, longitude, 1);
		} catch (IOException e) {
			// Only an IOException falls back to the web service; other exceptions leave address
			// null, which registers the monitor below.
			LogHelper.logException("ACTIVATION", 5, "exception in getaddress, trying with web service", e);
			address = queryGeocodeWebService(latitude, longitude);
		} catch (IllegalArgumentException e) {
			LogHelper.logException("ACTIVATION", 5, "exception in getaddress", e);
		} catch (Exception e) {
			LogHelper.logException("ACTIVATION", 5, "exception in getaddress", e);
		}
		if (address != null && address.size() > 0) {

			// Addresses from the web service may have null city, state or country when the reply
			// lacks those component types.
			Address adressResponse = address.get(0);
			String city = adressResponse.getLocality();
			String state = adressResponse.getAdminArea();
			String country = adressResponse.getCountryName();

			LogHelper.log("ACTIVATION", 1, "adress city : " + city + " state : " + state + "country : " + country);

			boolean isGoogleconfigured = false;
			boolean isConsentValue = false;

			if (PreferenceStore.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "GOOGLE_PLAY_CONFIGURED", false)) {
				isGoogleconfigured = true;
			}

			if (PreferenceStore.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "USER_CONSENT_VALUE")) {
				isConsentValue = true;
			}

			// Both flags are passed as 1 or 0.
			result = LicenseManager.getInstance().sendLocation(city, state, country, (isGoogleconfigured ? 1 : 0), (isConsentValue ? 1 : 0));

			// A failed send stores false, so run's geocode branch will try again on its next call.
			PreferenceStore.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_LOCATION_SENT", result);

			LogHelper.log("ACTIVATION", 1, "location send  :" + result);

			GoogleAnalyticsTracker.getInstance().sendEvent("Other", "Other",
					"Google play configured : " + (isGoogleconfigured ? true : false), null);

			if (result == true) {
				// Clearing also removes the retry counter, so a later upload sequence starts again
				// from 0.
				clearLocationPrefs();
				SendLocationMonitor.getInstance().unregister();

				GoogleAnalyticsTracker.getInstance().sendEvent("Registration",
						"Functionality", "User location uploaded successfully.", null);
			} else {
				SendLocationMonitor.getInstance().register();
			}
		} else {
			LogHelper.log("ACTIVATION", 1, "No address found");
			SendLocationMonitor.getInstance().register();
		}

		return result;
	}

	public void startLocationUpload() {
		// A new thread runs UserConcernPendingTask with this uploader only when a location has
		// already been sent.
		boolean isSendLocation = PreferenceStore.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_LOCATION_SENT", false);

		if (isSendLocation) {
			Thread thread = new Thread(new UserConcernPendingTask(this));
			thread.start();
		}
	}

	/**
	 * Removes every key this class writes except PREF_LOCATION_SENT, so a recorded successful send
	 * survives.
	 */
	private void clearLocationPrefs() {
		PreferenceStore.remove(ApplicationManager.getAppContext(), "Mobsec", "PREF_CELLID");
		PreferenceStore.remove(ApplicationManager.getAppContext(), "Mobsec", "PREF_LAC");
		PreferenceStore.remove(ApplicationManager.getAppContext(), "Mobsec", "PREF_LONGITUDE");
		PreferenceStore.remove(ApplicationManager.getAppContext(), "Mobsec", "PREF_LATITUDE");
		PreferenceStore.remove(ApplicationManager.getAppContext(), "Mobsec", "GOOGLE_PLAY_CONFIGURED");
		PreferenceStore.remove(ApplicationManager.getAppContext(), "Mobsec", "USER_CONSENT_VALUE");
        PreferenceStore.remove(ApplicationManager.getAppContext(), "Mobsec", "PREF_SEND_LOCATION");
        PreferenceStore.remove(ApplicationManager.getAppContext(), "Mobsec", "PREF_SEND_LOCATION_COUNTER");

	}

	/**
	 * <p>
	 * Description : Calls the Google geocode web service to resolve the
	 * address of the given coordinates.
	 * </p>
	 */
	public List<Address> queryGeocodeWebService(double latitude, double longitude) {
		List<Address> addressList = null;
		HttpClient2 client = new HttpClient2();
		try {
			// Locale.ENGLISH keeps a decimal point in the %f values, giving for example 48.856614
			// rather than 48,856614, with six decimals each.
			String jsonReply = client.get(String.format(Locale.ENGLISH,
					"https://maps.googleapis.com/maps/api/geocode/json?latlng=%1$f,%2$f&sensor=true&language="
							+ Locale.getDefault().getLanguage(), latitude, longitude), null);
			// A null reply leaves the method returning null.
			if (jsonReply != null) {
				JSONObject json = new JSONObject();
				json = new JSONObject(jsonReply);
				// The list exists before parsing, so a status other than OK returns an empty list,
				// and a parse error partway through returns the entries added so far.
				addressList = new ArrayList<Address>();
				parseGeocodeJSONResponse(json, addressList);
			}
		} catch (final JSONException e) {
			LogHelper.log("ACTIVATION", 5, "Error parsing Google geocode webservice response. : " + e.getMessage());
		} catch (Exception e) {
			// HttpClient2.get throws its NetworkException/ServiceException without declaring them.
			LogHelper.log("ACTIVATION", 5, "Error calling Google geocode webservice. : " + e.getMessage());
		}
		return addressList;
	}

	/**
	 * <p>
	 * Description : Adds the formatted addresses of a successful geocode
	 * response to the given list.
	 * </p>
	 */
	private void parseGeocodeJSONResponse(JSONObject json, List<Address> list) throws JSONException {
		// A reply without a status throws JSONException, which the caller logs.
		String status = json.getString("status");
		if ("OK".equalsIgnoreCase(status)) {
			JSONArray results = json.getJSONArray("results");
			for (int i = 0; i < results.length(); i++) {
				JSONObject result = results.getJSONObject(i);
				// A result lacking formatted_address throws and stops parsing at that result.
				String formattedAddress = result.getString("formatted_address");
				Address address = new Address(Locale.getDefault());
				// The address line is filled, and locality, admin area and country are taken
				// from the address components when present.
				address.setAddressLine(0, formattedAddress);
				JSONArray components = result.optJSONArray("address_components");
				if (components != null) {
					for (int j = 0; j < components.length(); j++) {
						JSONObject component = components.getJSONObject(j);
						JSONArray types = component.optJSONArray("types");
						String name = component.optString("long_name", null);
						// A component may list several types; each matching type sets its field,
						// and a later component of the same type overwrites an earlier one.
						for (int k = 0; types != null && k < types.length(); k++) {
							String type = types.optString(k);
							if ("locality".equals(type)) {
								address.setLocality(name);
							} else if ("administrative_area_level_1".equals(type)) {
								address.setAdminArea(name);
							} else if ("country".equals(type)) {
								address.setCountryName(name);
							}
						}
					}
				}
				list.add(address);
			}
		}
	}

}
