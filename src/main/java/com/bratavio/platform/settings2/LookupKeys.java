package com.bratavio.platform.settings2;

import com.bratavio.java.asset.AesEncryptor;
import com.bratavio.lib.file.Prefs.StorageUtils;
import com.bratavio.platform.ApplicationManager;

/**
 *  Class for storing different lookup keys.
 */
public class LookupKeys 
{
    /** Default key name. */
    public static final String DEFAULT_KEY = StorageUtils.getInternalFilePath(ApplicationManager.getAppContext(), AesEncryptor.decodeString("E69880E6A480E6B080E69480E78C80")); //non-NLS
}
