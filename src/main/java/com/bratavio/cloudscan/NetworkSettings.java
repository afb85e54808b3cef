/*
 * Holds five connection settings reachable only through getters. Both constructors leave every
 * field in range, and copyFrom only copies from another instance, so the ranges hold for every
 * object.
 */
package com.bratavio.cloudscan;

/*
 * class NetworkSettings : Class containing networking parameter details
 * */



public class NetworkSettings {
	
	private short mode;
	
	private int retries;
	
	private int timeoutMs;
	
	private int readTimeoutMs;	
	
	private int delayMs;
	
	public NetworkSettings () {

		mode                = 3;

		retries             = 3;	

		timeoutMs           = 7000;

		readTimeoutMs       = 7000;	

		delayMs             = 0;
	}

	/**
	 * Out-of-range arguments fall back to defaults one by one: (short) 5, 0, -1, 2000, -10 gives
	 * mode 3, retries 3, timeoutMs 7000, readTimeoutMs 2000 and delayMs 0.
	 */
	public NetworkSettings (short mode, int retries, int timeoutMs, int readTimeoutMs, int delayMs) {

		/*
		 *  Check 'mode'
		 * */

		if (mode != 2 && mode != 1) {

			// Only 1 and 2 are kept; 0, 3 or any other value ends up as 3, the same as the
			// no-argument default.
			this.mode = 3;
		}
		else {

			this.mode = mode;
		}	

		/*
		 * Check 'retries'
		 * */		

		if (retries <= 0) {

			this.retries = 3;
		}
		else {

			this.retries = retries;
		}			

		/*
		 * Check 'timeoutMs'
		 * */ 

		if (timeoutMs <= 0) {

			this.timeoutMs = 7000;	
		}
		else {

			this.timeoutMs = timeoutMs;	
		}	

		/*
		 * Check 'readTimeoutMs'
		 * */ 

		if (readTimeoutMs <= 0) {

			this.readTimeoutMs = 7000;	
		}
		else {

			this.readTimeoutMs = readTimeoutMs;	
		} 

		/*
		 * Check 'delayMs'
		 * */ 

		if (delayMs <= 0) {

			this.delayMs = 0;
		}
		else {

			this.delayMs = delayMs;
		}	
	}

	public short getMode () {

		return mode;	
	}

	public int getRetries () {

		return retries;	
	}	

	public int getTimeoutMs () {

		return timeoutMs;	
	}

	public int getReadTimeoutMs () {

		return readTimeoutMs;	
	}

	public int getDelayMs () {

		return delayMs;	
	}

	/**
	 * Copies without range checks and throws NullPointerException for a null argument.
	 */
	public void copyFrom (NetworkSettings networkSettings) {

		mode           = networkSettings.mode;

		readTimeoutMs  = networkSettings.readTimeoutMs;	

		timeoutMs      = networkSettings.timeoutMs;

		retries        = networkSettings.retries;

		delayMs        = networkSettings.delayMs;
	}	
}
