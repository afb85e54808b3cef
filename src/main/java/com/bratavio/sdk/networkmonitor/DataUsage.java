package com.bratavio.sdk.networkmonitor;

/**
 * Holds one received and one sent byte count, with their sum as the total.
 */
public class DataUsage {
	public long rxBytes;
	public long txBytes;

	public DataUsage() {
		this.rxBytes = 0;
		this.txBytes = 0;
	}

	public DataUsage(long rx, long tx) {
		this.rxBytes = 0;
		this.txBytes = 0;
		this.rxBytes = rx;
		this.txBytes = tx;
	}

	/**
	 * The total is received plus sent bytes, for example 1500 + 500 = 2000.
	 */
	public long getTotal() {
		return this.rxBytes + this.txBytes;
	}

	public String toString() {
		return "DataUsage{rxBytes=" + this.rxBytes + ", txBytes=" + this.txBytes + "}";
	}
}
