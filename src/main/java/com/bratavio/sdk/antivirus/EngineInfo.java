package com.bratavio.sdk.antivirus;

/**
 * A class that encapsulates information regarding the core scan engine.
 */
public class EngineInfo {

	/**
	 * This field represents the version of SDK.
	 */
	public String version;

	/***
	 * This field represents the virus database date.
	 */
	public long virusDatabaseDate;

	/**
	 * Represents whether system applications configured/enabled to scan or not.
	 */
	public boolean scanSystemApps;

	/**
	 * Leaves version null, the date 0 and scanSystemApps false.
	 */
	EngineInfo() {
	}

	/**
	 * The engine version argument fills the version field documented as the SDK version.
	 */
	EngineInfo(final String paramEngineVersion, final long paramVirusDatabaseDate,
			final boolean paramScanSystemApps) {
		this.version = paramEngineVersion;
		this.virusDatabaseDate = paramVirusDatabaseDate;
		this.scanSystemApps = paramScanSystemApps;

	}

	/**
	 * This Function creates formatted string having all engine info details.
	 * @return Engine information details formatted string.
	 */
	@Override
	public String toString() {
		return "EngineInfo{" + "version='" + version + '\'' + ", virusDatabaseDate="
				+ virusDatabaseDate + ", scanSystemApps=" + scanSystemApps + '}';
	}
}
