package com.bratavio.sdk.networkmonitor;

/**
 * Keeps one app's traffic split into mobile and Wi-Fi counters, each a received-plus-sent byte
 * pair, with getters that sum them.
 */
public class AppDataUsage {
	public DataUsage mobileDataUsage;
	public DataUsage wifiDataUsage;

	public AppDataUsage() {
		this.mobileDataUsage = new DataUsage();
		this.wifiDataUsage = new DataUsage();
	}

	public long getMobileDataUsage() {
		return this.mobileDataUsage.getTotal();
	}

	public long getWifiDataUsage() {
		return this.wifiDataUsage.getTotal();
	}

	/**
	 * The total is the sum of all four byte counts: mobile rx and tx plus Wi-Fi rx and tx.
	 */
	public long getTotalDataUsage() {
		return this.mobileDataUsage.getTotal() + this.wifiDataUsage.getTotal();
	}

	public String toString() {
		return "AppDataUsage{mobileDataUsage=" + this.mobileDataUsage + ", wifiDataUsage=" + this.wifiDataUsage + "}";
	}
}
