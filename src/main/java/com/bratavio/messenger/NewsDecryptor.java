package com.bratavio.messenger;

/**
 * Decodes the body of a news record (885 bytes) read by {@link NewsFileManager}. The tree gives no
 * news cipher (no algorithm, no key), so none is invented: the body is taken as it is stored, and
 * the news-server stand-in serves plain bodies in the same layout (header, checksum, 885-byte
 * records). A null or short body cannot be a news record and gives null.
 */
class NewsDecryptor {
	static final int RECORD_LENGTH = 885;

	byte[] decrypt(byte[] body) {
		if (body == null || body.length < RECORD_LENGTH) {
			return null;
		}
		byte[] copy = new byte[body.length];
		System.arraycopy(body, 0, copy, 0, body.length);
		return copy;
	}
}
