package com.bratavio.cloudscan;

/*
 * class ConnectionConfig : Contains parameters : buffer size, retry count, etc.
 * */

class ConnectionConfig {
	/**
	 * Defaults that apply until a caller overwrites these public fields. They are never validated.
	 */
	public int bufferSize         = 200;

	public int retryCount         = 5;

	public int connectTimeout     = 10;

	public int readTimeout        = 10;

	public int threadCount        = 5;

	public ConnectionConfig () {}
}
