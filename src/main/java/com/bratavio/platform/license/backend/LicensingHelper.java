package com.bratavio.platform.license.backend;

import android.content.Context;

import com.android.vending.licensing.ILicenseResultListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.errors.BaseException;
import com.bratavio.platform.errors.ServiceException;

/**
 * Google Play licence check (LVL) for LicenseActivationTask2: binds the Play licensing service
 * through LicensingServiceClient, asks it about this package and waits for the answer. Answers
 * that carry licence data (licensed, not licensed, licensed with an old key) count only when
 * the data is signed with the package's public key; an unsigned or wrongly signed one counts as
 * not licensed. Create and use it off the main thread; close() unbinds.
 */
public class LicensingHelper {

	/** Answer codes of the licensing service that come with signed licence data. */
	private static final int LICENSED = 0x0;
	private static final int NOT_LICENSED = 0x1;
	private static final int LICENSED_OLD_KEY = 0x2;

	/** How long the service may take to answer. */
	private static final long RESPONSE_TIMEOUT_MILLIS = 10000L;

	private LicensingServiceClient client;

	public LicensingHelper(Context context) throws BaseException, InterruptedException {
		client = new LicensingServiceClient(context);
	}

	/**
	 * Asks the licensing service whether packageName is licensed to this user.
	 *
	 * @param packageName the package to check
	 * @param publicKey the Base64 public key the answer must be signed with
	 * @return the answer; its status is the service's response code
	 * @throws ServiceException when the service does not answer in time
	 */
	public LicenseResponse checkLicense(String packageName, String publicKey)
			throws ServiceException, BaseException, InterruptedException {
		long nonce = ActivationCrypto.generateNonce();
		LicenseResultListener listener = new LicenseResultListener();
		synchronized (listener.mutex) {
			client.checkLicense2(nonce, packageName, listener);
			// The service may have answered already, on this thread.
			if (listener.responseCode == -1) {
				listener.mutex.wait(RESPONSE_TIMEOUT_MILLIS);
			}
			if (listener.responseCode == -1) {
				throw new ServiceException("No answer from the licensing service");
			}
		}
		int responseCode = listener.responseCode;
		if (responseCode == LICENSED || responseCode == NOT_LICENSED || responseCode == LICENSED_OLD_KEY) {
			if (!isSigned(publicKey, listener.signedData, listener.signature)) {
				LogHelper.log("PLAY STORE", 3, "Licensing answer " + responseCode + " is not signed");
				return new LicenseResponse(NOT_LICENSED);
			}
			return new LicenseResponse(listener.signedData);
		}
		return new LicenseResponse(responseCode);
	}

	private static boolean isSigned(String publicKey, String signedData, String signature) {
		if (signedData == null || signature == null) {
			return false;
		}
		try {
			return ActivationCrypto.verifySignature(ActivationCrypto.parsePublicKey(publicKey), signedData, signature);
		} catch (RuntimeException e) {
			// A key that cannot be read verifies nothing.
			LogHelper.log("PLAY STORE", 3, e.toString());
			return false;
		}
	}

	/** Unbinds the licensing service; the helper cannot be used afterwards. */
	public void close() {
		if (client != null) {
			client.unbind();
			client = null;
		}
	}

	/**
	 * Fields are written only under mutex, and notifyAll runs after all three are set, so a reader
	 * waiting on mutex wakes to a complete result. responseCode stays -1 until the answer comes.
	 */
	static final class LicenseResultListener extends ILicenseResultListener.Stub {

		public int responseCode = -1;

		public String signedData;

		public String signature;

		public final Object mutex = new Object();

		/* (non-Javadoc)
		 * @see com.android.vending.licensing.ILicenseResultListener#verifyLicense(int, java.lang.String, java.lang.String)
		 */
		@Override
		public void verifyLicense(int responseCode, String signedData,
				String signature) {

			synchronized (mutex)
			{
				this.responseCode = responseCode;
				this.signedData = signedData;
				this.signature = signature;

				mutex.notifyAll();
			}

		}
	}
}
