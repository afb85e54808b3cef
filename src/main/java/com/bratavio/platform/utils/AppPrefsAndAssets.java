package com.bratavio.platform.utils;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.security.crypto.DigestUtil;
import com.bratavio.platform.ApplicationManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Utility to access preferences and assets folders.
 */
public class AppPrefsAndAssets {
    
    /**
     * Hash the specified pref key using the package name as salt.
     * The returned value is suitable for use as a preference key.
     * 
     * @param prefKey the key to hash.
     * 
     * @return the hashed value.
     */
    private static final String hashPrefKey(String prefKey) {
        // Stored keys are the MD5 hex of the package name followed by prefKey. Entries written
        // under the raw key are never found here, and a different package name gives different
        // keys for the same prefKey.
        StringBuilder text = new StringBuilder();
        text.append(ApplicationManager.getInstance().getContext().getPackageName()).append(prefKey);
        // The key is always 32 hex characters, whatever the length of prefKey.
        return DigestUtil.digestHex(text.toString(), "US-ASCII", "MD5");
    }
    
    /**
     * Removes a stored preference using the specified key.
     * 
     * @param prefKey the key of the preference.
     */
    public static final void removePref(String prefKey) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                ApplicationManager.getInstance().getContext());
        String key = hashPrefKey(prefKey);
        // commit() writes synchronously, so the removal is stored before this method returns.
        prefs.edit().remove(key).commit();
    }
    
    /**
     * Saves a preference into the default shared preferences under the
     * hashed key.
     * 
     * @param prefKey the key of the preference.
     * @param value the value of the preference.
     */
    public static final void savePref(String prefKey, String value) {
        String key = hashPrefKey(prefKey);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                ApplicationManager.getInstance().getContext());
        // Passing a null value behaves like removePref, so a later getPref returns null.
        prefs.edit().putString(key, value).commit();
    }
    
    /**
     * Retrieves a preference from the default shared preferences using the
     * hashed key.
     * 
     * @param prefKey the key of the preference.
     * @return the value of the preference. null if the preference was not found. 
     */
    public static final String getPref(String prefKey) {
        String key = hashPrefKey(prefKey);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                ApplicationManager.getInstance().getContext());
        return prefs.getString(key, null);
    }
    
    /**
     * If save is {@code true}, stores a random value under the preference
     * key. If save is {@code false}, the preference is removed instead.
     * 
     * @param prefKey the preference key.
     * @param save do we want to save the preference ?
     */
    public static final void savePrefOrRemove(String prefKey, boolean save) {
        if(save) {
            // The random value only marks presence; hasPref tests for non-null, so the content is
            // never read.
            savePref(prefKey, UUID.randomUUID().toString());
        }
        else {
            removePref(prefKey);
        }
    }
    
    /**
     * Tells if the preference is present.
     * 
     * @param prefKey the preference key.
     *  
     * @return {@code true} if the preference is present.
     */
    public static final boolean hasPref(String prefKey) {
        // This reads through the String overload, so a key saved with the int overload makes
        // getString throw ClassCastException instead of returning false.
        return (getPref(prefKey) != null);
    }
    
    /**
     * Saves an integer preference into the default shared preferences
     * under the hashed key.
     * 
     * @param prefKey the key of the preference.
     * @param value the value of the preference.
     */
    public static final void savePref(String prefKey, int value) {
        String key = hashPrefKey(prefKey);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                ApplicationManager.getInstance().getContext());
        prefs.edit().putInt(key, value).commit();
    }
    
    /**
     * Retrieves an integer preference from the default shared preferences
     * using the hashed key.
     * 
     * @param prefKey the key of the preference.
     * @param defValue the default value of the preference.
     * 
     * @return the value of the preference. {@code defValue} if the
     * preference was not found. 
     */
    public static final int getPref(String prefKey, int defValue) {
        // Int and String preferences share one hashed key space. Reading a key with the other type
        // throws ClassCastException.
        String key = hashPrefKey(prefKey);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                ApplicationManager.getInstance().getContext());
        return prefs.getInt(key, defValue);
    }
    
    /**
     * Copies a file reference from assets folder to the destination path.
     * 
     * @param assetPath the file path under assets folder.
     * @param destPath the destination path.
     * 
     * @throws IOException if there is any failure in copying.
     */
    public static final void copyAssetFile(String assetPath, String destPath) throws IOException {
        
        // The asset is looked up through getFilePathForLocale, so the file opened may differ from
        // assetPath itself.
        InputStream is = ApplicationManager.getInstance().getContext().getAssets().open(
        		ResourceUtils.getFilePathForLocale(assetPath), AssetManager.ACCESS_BUFFER);
        OutputStream os = null;
        try {
            os = new StorageFile(destPath).getOutputStream(
            		ApplicationManager.getAppContext(),
                    false);
            
            // Copies in 4096-byte chunks. Only the count returned by read is written, and -1 marks
            // the end of input.
            byte[] buffer = new byte[4096];
            int length = is.read(buffer);
            while(length != -1) {
                os.write(buffer, 0, length);
                length = is.read(buffer);
            }
            
        } catch (StorageException e) {
            // Only the message of the StorageException is kept, so callers handle a single
            // IOException type.
            throw new IOException(e.getMessage());
        } finally {
            try {
                if(os != null) os.close();
            } finally {
                is.close();
            }
        }
    }
    
    /**
     * Copies a directory reference from assets folder to the destination path.
     * 
     * @param assetDir the directory path under assets folder.
     * @param destDir the destination directory path.
     * 
     * @throws IOException if there is any failure in copying.
     */
    public static final void copyAssetDirectory(String assetDir, String destDir)
            throws IOException {
        
        AssetManager assets = ApplicationManager.getInstance().getContext().getAssets();
        // Each listed name goes straight to copyAssetFile, so the directory must hold only files;
        // subdirectories are not descended. An empty listing copies nothing.
        String[] sourcePaths = assets.list(assetDir);
        
        for (String sourcePath : sourcePaths) {
            String assetPath = StorageFile.combinePath(assetDir, sourcePath);
            String destPath = StorageFile.combinePath(destDir, sourcePath);
            
            copyAssetFile(assetPath, destPath);
        }
    }
    
    /**
     * Copies a folder from source path to destination path.
     * 
     * @param sourceDir the source directory path.
     * @param destDir the destination directory path.
     * 
     * @throws IOException if there is any failure in copying.
     */
    public static final void copyDirectory(String sourceDir, String destDir) throws IOException {
        
        StringBuilder dir = new StringBuilder(sourceDir);
        // The trailing separator is added only for the listing; sourceDir as given is used to
        // build the source paths.
        if(!sourceDir.endsWith(File.separator)) dir.append(File.separatorChar);
        
        StorageFile directory = new StorageFile(dir.toString());
        StorageFile[] files = directory.listFiles();
        // A null listing is treated as nothing to copy.
        if(files != null) {
            for(StorageFile file : files) {
                String destPath = StorageFile.combinePath(destDir, file.getName());
                
                // Copies one level only, with no recursion into subdirectories.
                copyFile(StorageFile.combinePath(sourceDir, file.getName()), destPath);
            }
        }
    }
    /**
     * Copies a source file reference to the destination path.
     * 
     * @param sourcePath the source path.
     * @param destPath the destination path.
     * 
     * @throws IOException if there is any failure in copying.
     */
    public static void copyFile(String sourcePath, String destPath) throws IOException {
        
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new StorageFile(sourcePath).getInputStream();
            os = new StorageFile(destPath).getOutputStream(
            		ApplicationManager.getAppContext(), 
                    false);
            
            byte[] buffer = new byte[4096];
            int length = is.read(buffer);
            while(length != -1) {
                os.write(buffer, 0, length);
                length = is.read(buffer);
            }
            
        } catch (StorageException e) {
            throw new IOException(e.getMessage());
        } finally {
            try {
                if(os != null) os.close();
            } finally {
                if(is != null) is.close();
            }
        }
    }
    
    /**
     * Copies a directory reference from assets folder to the destination path.
     * 
     * @param assetDir the directory name under assets folder.
     * @param destDir the destination directory path.
     * 
     * @throws IOException if there is any failure in copying.
     */
    public static final void copyAssetTree(String assetDir, String destDir)
            throws IOException {
        
        ApplicationManager.getInstance();
        String[] sourcePaths = ApplicationManager.getAppContext().
        		getAssets().list(assetDir);
        
        for (String sourcePath : sourcePaths) {
            String destPath = StorageFile.combinePath(destDir, sourcePath);
            // destPath must be built from the bare name before sourcePath is overwritten with the
            // full asset path. Swapping these lines would nest assetDir inside destDir.
            sourcePath = StorageFile.combinePath(assetDir, sourcePath);
            
            copyAssetFile(sourcePath, destPath);
        }
    }
}
