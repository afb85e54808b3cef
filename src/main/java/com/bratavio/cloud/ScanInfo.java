package com.bratavio.cloud;

public class ScanInfo
	{
		public String md5;
		public short malwareName;
		public long scanStatus;
		public boolean enabled;
		public long malwareType;
		public String reputation;

		/**
		 * Every field starts at null, zero or false.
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
