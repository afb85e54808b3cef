package com.bratavio.registerapi;

import java.nio.charset.StandardCharsets;

/**
 * Wire encoding of the query text exchanged with the licence server: the text XORed with the key
 * (XorCipher), then in the register's Base64 alphabet (CustomBase64). decodeQuery turns query text
 * into wire text, encodeValue turns wire text back; each gives null when its input cannot be
 * converted.
 */
public class QueryCodec {

	private final XorCipher cipher;

	public QueryCodec(String key) {
		cipher = new XorCipher(key);
	}

	public String decodeQuery(String query) {
		byte[] wire = query == null ? null : new CustomBase64().encode(cipher.xor(query.getBytes(StandardCharsets.UTF_8)));
		return wire == null ? null : new String(wire, StandardCharsets.ISO_8859_1);
	}

	public String encodeValue(String value) {
		byte[] text = value == null ? null : cipher.decrypt(new CustomBase64().decode(value.getBytes(StandardCharsets.ISO_8859_1)));
		return text == null ? null : new String(text, StandardCharsets.UTF_8);
	}
}
