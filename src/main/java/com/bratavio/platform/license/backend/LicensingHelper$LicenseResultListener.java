package com.bratavio.platform.license.backend;

import com.android.vending.licensing.ILicenseResultListener;

/**
 * Fields are written only under mutex, and notifyAll runs after all three are set, so a reader
 * waiting on mutex wakes to a complete result.
 */
final class LicensingHelper$LicenseResultListener extends ILicenseResultListener.Stub {
	
	public int responseCode;
	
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
