/*
 * Static facade over a lazily opened SettingsDatabase that stores named byte entries. JSON
 * settings are encrypted with the database name as key before writing and decrypted with it on
 * reading. copyFromAssets re-encrypts asset files from the asset key to that key. Every public
 * accessor opens the store on first use, and names written through writeBytes are tracked in
 * memory for resets. A byte-sum checksum can be embedded in a JSON setting and verified.
 */
package com.bratavio.platform.settings;

import android.content.res.AssetManager;

import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.security.crypto.CipherStreams;
import com.bratavio.lib.security.crypto.CryptoException;
import com.bratavio.lib.storage.StreamUtils;
import com.bratavio.platform.ApplicationManager;

import org.json.me.JSONObject;
import org.json.me.JSONException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashSet;
import java.util.Set;

/**
 * Settings store.
 * 
 */
public class SettingsStore {

    private static final String databaseName;
    public static SettingsDatabase store;
    /**
     * Kept only in memory: writeBytes adds names and removeSetting removes them, the set is never
     * loaded from the database, and writeSettings does not add to it.
     */
    private static Set<String> settingNames;

    static {

        databaseName = "heal" + AppUtils.getAppUid(ApplicationManager.getAppContext(), ApplicationManager.getAppContext().getPackageName()) + "quick";
    }

    public static final String getDatabaseName() {
        return databaseName;
    }

    public static final String getPassword() {
        return "PASSWORD_PLACEHOLDER";
    }

    /**
     * Ensure database is open
     */
    public static void ensureInitialized() {
        // The store and the name set are created independently, so repeated calls are harmless and
        // each is created at most once while it stays non-null.
        if (store == null) {
            store = new SettingsDatabase(
                    ApplicationManager.getInstance().getContext());
        }
        
        if(settingNames == null) {
        	settingNames = new HashSet<String>();
        }
        
    }

    /**
     * Check if a setting exists
     */
    public static boolean exists(String name) {
        if (store == null) {
            ensureInitialized();
        }

        return store.exists(name);
    }
    
    /**
     * Sum of the bytes of the JSON text.
     */
    public static long computeChecksum(JSONObject json) {
        ByteSumChecksum bsc = new ByteSumChecksum();
        // Uses the platform default charset and signed bytes; for example, "{}" gives 123 + 125 =
        // 248, while non-ASCII bytes add negative values.
        bsc.update((json.toString()).getBytes());
        return bsc.getChecksum();
    }
    
    /**
     * Checks the embedded checksum and removes it from the JSON; settings without a
     * checksum are treated as valid.
     */
    public static boolean isChecksumValid(JSONObject json) {
    	if (json == null) return false;
    	try {
	    	// A missing or non-numeric checksum throws JSONException, which is ignored, so the
	    	// object counts as valid.
	    	long checksum = json.getLong("qhjsonfilechecksum");
	        // The checksum field is removed before recomputing so the sum covers only the other
	        // fields; the caller's object is changed even when validation fails.
	        json.remove("qhjsonfilechecksum");
	        if (checksum != computeChecksum(json))
	        	return false;
    	} catch( JSONException ite) {
    		//ignore
    	}
    	return true;
    }

    /**
     * Write bytes to store
     */
    public static void writeBytes(String name, byte[] value) {
        if (store == null) {
            ensureInitialized();
        }
        
        // Recording the name here is what makes the entry eligible for SettingsInstaller's reset.
        settingNames.add(name);
        store.write(name, value);
    }

    /**
     * Remove a setting if it exists
     */
    public static void removeSetting(String name) {
        if (store == null) {
            ensureInitialized();
        }
        
        settingNames.remove(name);
        store.delete(name);
    }

    /**
     * Read settings from store
     * 
     * @return settings, or null on failure
     */
    public static JSONObject readSettings(String name) {
        JSONObject json = null;
        if (store == null) {
            ensureInitialized();
        }
        try {
            byte[] ba = store.read(name);
            ByteArrayInputStream out = new ByteArrayInputStream(ba);
            InputStream is = CipherStreams.openDecryptStream(getDatabaseName(), out);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            // Only the first line is parsed, which relies on the text having been written as one
            // line by writeSettings; any failure is logged and yields null.
            String sval = br.readLine();
            br.close();
            json = new JSONObject(sval);
        } catch (Exception e) {
            LogHelper.logException("SETTINGS", 5, "Failed to read settings for " +
                    name, e);
        }
        return json;
    }

    /**
     * Write settings to store
     * 
     * @return true if successful, false otherwise
     */
    public static boolean writeSettings(String name, JSONObject json) {
        boolean result = false;
        if (store == null) {
            ensureInitialized();
        }
        try {
            String s = json.toString();
            ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
            OutputStream os = CipherStreams.openEncryptStream(getDatabaseName(), out);
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));
            bw.write(s);
            // Closing the writer flushes the text through the cipher stream before the buffer is
            // read.
            bw.close();
            byte[] ba = out.toByteArray();
            // Written straight to the database, so the name is not added to settingNames.
            store.write(name, ba);
            result = true;
        } catch (Exception e) {
            LogHelper.logException("SETTINGS", 5, "Failed to write settings for " +
                    name, e);
        }
        return result;
    }

    /**
     * Restore file to factory default from assets; removes the setting if that fails
     */
    public static void restoreFromAssets(String filename) {
        try {
            copyFromAssets(filename);
        } catch (Exception e) {
            removeSetting(filename);
        }
    }

    /**
     * Get names of all settings known to SettingsStore
     */
    public static Set<String> getSettingNames() {
    	return settingNames;
    }

    /**
     * Copy setting from assets
     */
    public static void copyFromAssets(String filename) throws CryptoException, IOException {
        InputStream src = ApplicationManager.getInstance().getContext().getAssets().open("settings" +
                File.separator + filename, AssetManager.ACCESS_BUFFER);
        // Decrypts with the asset key and re-encrypts with the database name so that readSettings
        // can open the stored bytes.
        InputStream is = CipherStreams.openDecryptStream(getPassword(), src);
        ByteArrayOutputStream out = new ByteArrayOutputStream(1024*4);
        OutputStream os = CipherStreams.openEncryptStream(getDatabaseName(), out);
        StreamUtils.copyWithBuffer(is, os, 1024*4);
        SettingsStore.writeBytes(filename, out.toByteArray());
    }
    
}
