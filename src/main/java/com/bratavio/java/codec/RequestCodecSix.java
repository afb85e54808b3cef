package com.bratavio.java.codec;

import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stored copy of a licence object's fields (java.license.LicenseManager2): refresh() writes them as
 * JSON with its SHA-256 digest to the private preferences named after the class; check() verifies
 * the stored copy and loads it into the object. Without a stored copy, or with one whose digest
 * does not match, check() is false and the object keeps its fields.
 */
public class RequestCodecSix {

	private static final String KEY_DATA = "data";
	private static final String KEY_DIGEST = "digest";

	private final Object target;
	private final String prefName;

	public RequestCodecSix(Object target) {
		this.target = target;
		this.prefName = target.getClass().getSimpleName();
	}

	public boolean check() throws Exception {
		String data = SecurePrefs.getString(ApplicationManager.getAppContext(), prefName, KEY_DATA, null);
		String digest = SecurePrefs.getString(ApplicationManager.getAppContext(), prefName, KEY_DIGEST, null);
		if (data == null || digest == null || !digest.equals(digest(data)))
			return false;
		// The stored fields are read into the target itself, not into a new instance.
		new GsonBuilder().registerTypeAdapter(target.getClass(), (InstanceCreator<Object>) type -> target).create()
				.fromJson(data, target.getClass());
		return true;
	}

	public void refresh() throws Exception {
		String data = new Gson().toJson(target);
		SecurePrefs.putString(ApplicationManager.getAppContext(), prefName, KEY_DATA, data);
		SecurePrefs.putString(ApplicationManager.getAppContext(), prefName, KEY_DIGEST, digest(data));
	}

	/**
	 * Always null: the key and cipher of the app's hidden strings are not in the tree, so nothing
	 * is decoded (as java.asset.AesEncryptor.decodeString).
	 */
	public static String decodeString(String encoded) {
		return null;
	}

	private static String digest(String data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}
}
