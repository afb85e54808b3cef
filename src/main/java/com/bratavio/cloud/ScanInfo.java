/*
 * Plain holder of scan result fields, all public, with no behaviour of its own.
 */
package com.bratavio.cloud;

public class ScanInfo
	{
		public String md5;
		public short malwareName;
		public long scanStatus;
		public boolean enabled;
		public long malwareType;
		public String reputation;
		// verdict fields of a cache-refresh reply, filled as in StatusInfo
		public int priority;
		public int count;
		public String path;
		public int version;
		public short level;
		public String name;
		public int depth;
		public String signature;

		/**
		 * Only the first six fields are reset here; the verdict fields keep Java's defaults of
		 * zero or null.
		 */
		public ScanInfo()
		{
			md5 = null;
			malwareName = 0;
			scanStatus = 0;
			enabled = false;
			malwareType = 0;
			reputation = null;
		}
	}
