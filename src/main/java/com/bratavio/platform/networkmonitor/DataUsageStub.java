/*
 * An empty final class with only a do-nothing public constructor.
 */
package com.bratavio.platform.networkmonitor;

public final class DataUsageStub {
	public DataUsageStub() {
	}

}
