/*
 * Seeds the settings database from the encrypted files in the assets folder "settings". Each file
 * is decrypted with getPassword(), re-encrypted with the database name as key, and stored under
 * its own file name. Copying runs on onDisconnected and onResult and only fills in names the store
 * does not yet hold. onConnected opens the store and registers this instance with
 * ApplicationManager. For command 65, handle restores every tracked setting from assets when the
 * build switches from not activatable to activatable.
 */
package com.bratavio.platform.settings;

import android.content.res.AssetManager;

import com.bratavio.java.bus.Handler2;
import com.bratavio.java.event.EventSource;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.security.crypto.CipherStreams;
import com.bratavio.lib.security.crypto.CryptoException;
import com.bratavio.lib.storage.StreamUtils;
import com.bratavio.platform.ApplicationManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

/**
 * Class for initializing settings database & making sure that settings from assets
 * are copied to the settings database.
 */
public class SettingsInstaller implements Handler2, SettingsCallback {
	
    private static final String databaseName;
    static {
        // Built from the app's uid with the same formula as SettingsStore's database name, so
        // entries written here can be decrypted by SettingsStore.readSettings.
        databaseName = "heal" + AppUtils.getAppUid(ApplicationManager.getAppContext(), ApplicationManager.getAppContext().getPackageName()) + "quick";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDisconnected() {
        copyAssetsToDatabase();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResult(int msg, int i) {
        copyAssetsToDatabase();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConnected() {
        SettingsStore.ensureInitialized();
        ApplicationManager.getInstance().addNotifier(6, this, 999);
    }

    /**
     * Copy setting with given filename from assets to Setting store
     */
    private void copyAsset(String filename) throws CryptoException, IOException {
        // The file is re-keyed in memory: it is decrypted from the asset, encrypted into a byte
        // array and written as a whole, so a failure during copying stores nothing.
        InputStream src = ApplicationManager.getInstance().getContext().getAssets().open("settings" + File.separator + filename, AssetManager.ACCESS_BUFFER);
        try {
        InputStream is = CipherStreams.openDecryptStream(getPassword(), src);
        ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
        OutputStream os = CipherStreams.openEncryptStream(getDatabaseName(), out);
        // copyWithBuffer closes both cipher streams; src is closed below also when opening them fails.
        StreamUtils.copyWithBuffer(is, os, 4096);
        SettingsStore.writeBytes(filename, out.toByteArray());
        } finally {
            src.close();
        }
    }

    /**
     * Copy all settings from assets that are not yet in the Settings database
     */
    private void copyAssetsToDatabase() {

        
        SettingsStore.ensureInitialized();

        AssetManager amgr = ApplicationManager.getInstance().getContext().getAssets();
        String[] filenames = null;
        try {
            // A listing failure is logged and leaves filenames null, so nothing is copied.
            filenames = amgr.list("settings");
        } catch (IOException ioe) {
            LogHelper.logWithTrace("SETTINGS", 4,"Could not list settings in assets", ioe, true);
        }

        if (filenames != null && filenames.length > 0) {
            for (int i = 0; i < filenames.length; i++) {
                String fn = filenames[i];
                // Existing entries are kept, so settings already in the database are never
                // overwritten; a failure on one file is logged and the loop moves on.
                if (!SettingsStore.exists(fn)) {
                	try{
                		copyAsset(fn);
                	} catch(Exception e) {
                		LogHelper.logWithTrace("SETTINGS", 4,"Could not copy asset to database " + fn, e, true);
                	}
                }
            }
        }
    }

    /**
     * Copy the logger settings from assets to Settings database if not yet present
     */
    public void copyLoggerSettings() {
    	
    	SettingsStore.ensureInitialized();

        AssetManager amgr = ApplicationManager.getInstance().getContext().getAssets();
        String[] filenames = null;
        try {
            filenames = amgr.list("settings");
        } catch (IOException ioe) {
            LogHelper.logWithTrace("SETTINGS", 4,"Could not list settings in assets", ioe, true);
        }

        if (filenames != null && filenames.length > 0) {
            for (int i = 0; i < filenames.length; i++) {
                String fn = filenames[i];
                // Only Logger.properties is considered, and it is copied only when the store has
                // no entry of that name.
                if ("Logger.properties".equals(fn)) {
                	if (!SettingsStore.exists(fn)) {
		                	try{
		                		copyAsset(fn);
		                	} catch(Exception e) {
		                		LogHelper.logWithTrace("SETTINGS", 4,"Could not copy asset to database " + fn, e, true);
		                	}
                	}
                }
            }
        }
    }
    
    private void resetSettings() {
        // The names come from SettingsStore's in-memory set, which holds only names passed to
        // writeBytes since the set was created, so entries saved through writeSettings are not
        // reset.
        Set<String> sns = SettingsStore.getSettingNames();
        LogHelper.log("SETTINGS", 3, "doResetSettings : " + sns);
        if (sns != null) {
            for (String fn : sns) {
                SettingsStore.restoreFromAssets(fn);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int handle(int command, Object data) {
        switch (command) {
        case 65:
            EventSource now = (EventSource) data;
            EventSource before = ApplicationManager.getInstance().getBuildInfo();
            // A reset happens only on the transition from build info that cannot activate to build
            // info that can; for example, before false and now true gives a reset and returns 2,
            // while any other pair returns 3.
            if (now.canActivate() && (!before.canActivate())){
                resetSettings();
                return 2;
            }
            return 3;
        default:
            return 3;
        }
    }

    public static final String getDatabaseName() {
        return databaseName;
    }

    public static final String getPassword() {
        return "PASSWORD_PLACEHOLDER";
    }

}
