/*
 * Lazily built singleton that makes sure the URL cache database file exists on the device and then
 * hands every cache read and write to a CacheDbHandler. On first creation it takes the context
 * from UrlCategoryConfig, works out the database path, and copies the bundled asset there if no
 * file exists yet. The copy uses the locale-specific asset when one exists. Only after that is the
 * handler created, so it opens the copied file rather than an empty one. Domain, URL and public
 * suffix methods log and delegate to the handler; some reject null input with false first.
 * resetInstance and deleteDatabase close the handler and drop the singleton, so the next
 * getInstance repeats the setup.
 */
package com.bratavio.urlcategory;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/*
cache manager class
 */
class CacheManager {
    /**
     * Absolute path of the cache database file; stays null when no context was available at
     * construction.
     */
    private String dbPath;
    /**
     * Directory holding the database file, created before the asset is copied into it.
     */
    private String dbParentPath;
    private Context context;
    /**
     * Handler that owns all queries; it is created after the copy step so it opens the copied
     * file.
     */
    private CacheDbHandler database;
    /**
     * The single shared manager; resetInstance sets it back to null so the next getInstance builds
     * a new one.
     */
    private static CacheManager instance = null;
    
    /**
     * When the config has no context, the paths stay null and no copy is attempted, but the
     * handler is still built.
     */
    private CacheManager() {
        context = UrlCategoryConfig.getInstance().getContext();
        if (context != null) {
            File dbFile = context.getDatabasePath("UrlCache.db");
            dbPath = dbFile.getAbsolutePath();
            dbParentPath = dbFile.getParent();
            LogHelper.log("WEBURLCATLIB", Log.DEBUG, "CacheManager : Entry CacheManager dbFullPath :" + dbPath+" dbParentPath:"+dbParentPath);
            initDatabase();
        }
        database = new CacheDbHandler(this,UrlCategoryConfig.getInstance().getContext());
    }

    // Returns the locale-specific asset path when such an asset exists, otherwise the given path.
    public static String getLocalizedAssetPath(String relativePath, Context mContext) {
        // For example, language "fr" and relative path "UrlCache.db" give "locale-fr/UrlCache.db".
        String locale = mContext.getResources().getConfiguration().locale.getLanguage();
        String localeBasedPath = new File("locale-"+locale, relativePath).getPath();
        try {
            // Opening and immediately closing the asset only tests that it exists; an IOException
            // means there is no localized copy, so the plain path is used.
            mContext.getAssets().open(localeBasedPath).close();
            return localeBasedPath;
        } catch(IOException ioEx) {
            return relativePath;
        }
    }

    /**
     * Creates the manager on first use only, and that first use runs the database copy check.
     */
    static CacheManager getInstance() {
        LogHelper.log("WEBURLCATLIB", Log.DEBUG, "CacheManager : Entry. getInstance");
        if (instance == null) {
            LogHelper.log("WEBURLCATLIB", Log.DEBUG, "CacheManager : Creating cache manager instance.");
            instance = new CacheManager();
        }
        LogHelper.log("WEBURLCATLIB", Log.DEBUG, "CacheManager :  Exit. getInstance");
        return instance;
    }

    /**
     * Failures are logged and not rethrown, so construction goes on and the handler is still
     * created.
     */
    private void initDatabase() {
        LogHelper.log("WEBURLCATLIB", Log.DEBUG, "CacheManager : Entry Init");
        try {
            createDatabaseIfNeeded();
        } catch (SQLException sqle) {
            LogHelper.log("WEBURLCATLIB", Log.WARN, "CacheManager : MasterDatabase-Initialize-SQLException Exception while opening database :" + sqle);
            LogHelper.log("WEBURLCATLIB", Log.WARN, "CacheManager : error" + Log.getStackTraceString(sqle));
        } catch (IOException ioe) {
            LogHelper.log("WEBURLCATLIB", Log.WARN, "CacheManager : MasterDatabase-Initialize-IOException Exception while checking database existance" + ioe);
            LogHelper.log("WEBURLCATLIB", Log.WARN, "CacheManager : error" + Log.getStackTraceString(ioe));
        }
    }

    /**
     * Only the presence of the file is checked; an existing file is kept whatever it contains.
     */
    private void createDatabaseIfNeeded() throws IOException {
        LogHelper.log("WEBURLCATLIB", 1, "CacheManager : createDataBaseIfNeeded");
        if (databaseExists())
            LogHelper.log("WEBURLCATLIB", 1, "CacheManager : db exist");
        else
            try {
                if (context == null)
                    context = UrlCategoryConfig.getInstance().getContext();
                copyDataBase(context);
            } catch(IOException e) {
                LogHelper.log("WEBURLCATLIB", Log.WARN, "CacheManager : MasterDatabase-createDataBaseIfNeeded-Exception-" + e);
                LogHelper.log("WEBURLCATLIB", Log.WARN, "CacheManager : error" + Log.getStackTraceString(e));
            }
    }

    /**
     * Returns false both when the file is absent and on any exception, including when dbPath is
     * null.
     */
    public boolean databaseExists() {
        LogHelper.log("WEBURLCATLIB", 1, "CacheManager : checkDataBase");
        boolean flag = false;
        try {
            File f = new File(dbPath);
            if (f.exists())
                flag = true;
        } catch (Exception ee) {
            LogHelper.log("WEBURLCATLIB", Log.WARN, "CacheManager : MasterDatabase-createDataBase-Exception-"+ee);
            LogHelper.log("WEBURLCATLIB", Log.WARN, "CacheManager : error"+ Log.getStackTraceString(ee));
        }
        return flag;
    }

    /**
     * The asset is streamed into the database path in 1024-byte chunks. For example, a 2500-byte
     * asset is written as 1024, 1024 and 452 bytes. Any failure is logged rather than thrown, even
     * though the signature declares IOException.
     */
    private void copyDataBase(Context c) throws IOException {
        InputStream mInput = null;
        OutputStream mOutput = null;
        try {
            LogHelper.log("WEBURLCATLIB", Log.WARN, "CacheManager : Entry copyDataBase");
            mInput = c.getAssets().open(getLocalizedAssetPath("UrlCache.db", c));
            File parent = new File(dbParentPath);
            // The databases directory may not exist yet on a fresh install, and the output stream
            // cannot be opened without it.
            parent.mkdirs();
            mOutput = new java.io.FileOutputStream(dbPath);
            byte[] buffer = new byte[1024];
            int size;
            // read returns -1 at end of stream; the loop also stops on a zero-length read.
            while (( size = mInput.read(buffer)) > 0)
                mOutput.write(buffer,0, size);
            mOutput.flush();
            mOutput.close();
            mInput.close();
        } catch (Exception e) {
            LogHelper.log("WEBURLCATLIB", Log.WARN, "CacheManager : MasterDatabase-createDataBase-Exception-"+e);
            LogHelper.log("WEBURLCATLIB", Log.WARN, "CacheManager : error"+ Log.getStackTraceString(e));
            closeQuietly(mOutput);
            // A partial file is deleted so that a later databaseExists check returns false and the
            // copy is tried again, instead of keeping a truncated database.
            new File(dbPath).delete();
        } finally {
            // Streams already closed in the try block are closed again here; closeQuietly ignores
            // any resulting IOException.
            closeQuietly(mOutput);
            closeQuietly(mInput);
        }
    }

    /**
     * Accepts null so callers can pass streams that were never opened; close errors are swallowed.
     */
    private static void closeQuietly(Closeable stream) {
        if (stream == null)
            return;
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Closes the handler before dropping the singleton, so no open database connection is left on
     * the discarded instance. The result is true on every path.
     */
    boolean resetInstance() {
        boolean success = true;
        closeAll();
        if (instance != null)
            instance = null;
        return success;
    }

    /**
     * The order matters. The handler is closed first so the file is not held open, then the file
     * is deleted, then initDatabase copies the bundled asset back. The returned flag reflects only
     * the delete step.
     */
    boolean deleteDatabase() {
        resetInstance();
        boolean dbDeleteSuccess = context.deleteDatabase("UrlCache.db");
        LogHelper.log("WEBURLCATLIB", Log.DEBUG, "CacheManager :  dbDeleteSuccess =" + dbDeleteSuccess);
        initDatabase();
        return dbDeleteSuccess;
    }

    boolean resetDb() {
        return database.resetDb();
    }

    /**
     * Returns whatever list the handler builds from all domains recorded as seen.
     */
    ArrayList<Domain> getDomainsToRefresh() {
        return database.getAllSeenDomains();
    }

    ArrayList<Domain> getRootDomainsForHierarchyRefresh() {
        return database.getRootDomainsForHierarchyRefresh();
    }

    Domain getDomainFromCache(String domainName) {
        LogHelper.log("WEBURLCATLIB", Log.DEBUG, "CacheManager : Entry. isDomainPresentInCache");
        return database.getCachedDomain(domainName);
    }

    /**
     * One Category is built per id in the entry; for example, ids {3, 7} give a two-element list.
     * The method returns null both when no entry exists and when any exception occurs. An entry
     * with no ids gives an empty list.
     */
    ArrayList<Category> getUrlCategories(String url, String domain) {
        LogHelper.log("WEBURLCATLIB", Log.DEBUG, "CacheManager :  Entry. getUrlCategories");
        ArrayList<Category> categories;
        try {
            UrlEntry entry = database.readUrl(url, domain);
            if (null != entry) {
                categories = new ArrayList<>();
                Category category;
                for (int i = 0; i < entry.urlCategories.length; i++) {
                    category = new Category();
                    category.setCategoryId(entry.urlCategories[i]);
                    categories.add(category);
                }
            } else {
                categories = null;
            }
        } catch (Exception ex) {
            LogHelper.log("WEBURLCATLIB", Log.WARN, "CacheManager : Exception. " + ex);
            return null;
        }
        LogHelper.log("WEBURLCATLIB", Log.WARN, "CacheManager : CacheManger Exit. getUrlCategories");
        return categories;
    }

    /**
     * Synchronized so concurrent inserts do not interleave. Before inserting, it overwrites the
     * caller's hit count with 1 and its last access time with the current time.
     */
    synchronized boolean addDomain(Domain domain) {
        LogHelper.log("WEBURLCATLIB", 1, "CacheManager : Entry. addDomainInDB");
        domain.domainCacheHits = 1;
        domain.lastAccessTime = System.currentTimeMillis();
        LogHelper.log("WEBURLCATLIB", 1, "CacheManager : Exit. addDomainInDB");
        return database.insertDomainFromDC(domain);
    }

    /**
     * Removes the given domain and its related rows through the handler, and returns the handler's
     * result.
     */
    boolean deleteDomainAfterCacheRefresh(Domain domain) {
        LogHelper.log("WEBURLCATLIB", 1, "CacheManager : Entry. deleteDomainAfterCacheRefresh");
        boolean isDeleted = database.deleteDomainFamily(domain);
        LogHelper.log("WEBURLCATLIB", 1, "CacheManager : Exit. deleteDomainAfterCacheRefresh");
        return isDeleted;
    }

    /**
     * A null domain returns false without touching the database.
     */
    boolean insertSubDomain(Domain domain) {
        LogHelper.log("WEBURLCATLIB", 1, "CacheManager : Entry. insertSubDomainInCache");
        if(null == domain) {
            LogHelper.log("WEBURLCATLIB",1,"CacheManager : Invalid domain for update.");
            return false;
        }
        boolean isInsertSuccess = database.insertSubDomainsInCache(domain);
        LogHelper.log("WEBURLCATLIB", 1, "CacheManager : Exit. insertSubDomainInCache");
        return isInsertSuccess;
    }

    /**
     * A null domain returns false before the handler is called.
     */
    boolean updateDomainAfterHierarchyRefresh(Domain domain) {
        LogHelper.log("WEBURLCATLIB", 1, "CacheManager : Exit. updateDomainAfterHierarchyRefresh");
        if(null == domain) {
            LogHelper.log("WEBURLCATLIB",1,"CacheManager : Invalid domain for update.");
            return false;
        }
        boolean isUpdated = database.updateDomainAfterHierarchyRefresh(domain);
        LogHelper.log("WEBURLCATLIB", 1, "CacheManager : Exit. updateDomainAfterHierarchyRefresh");
        return isUpdated;
    }

    boolean updateDomainAfterCacheRefresh(Domain domain) {
        LogHelper.log("WEBURLCATLIB", 1, "CacheManager : Entry. updateDomainAfterCacheRefresh");
        boolean isUpdated = database.updateDomainAfterCacheRefresh(domain);
        LogHelper.log("WEBURLCATLIB", 1, "CacheManager : Exit. updateDomainAfterCacheRefresh");
        return isUpdated;
    }

    /**
     * The value comes straight from the handler; this method adds only logging.
     */
    long getSuffixLastModifiedTime() {
        LogHelper.log("WEBURLCATLIB", 1, "CacheManager : Entry. insertSuffixLastModifiedTime");
        long suffixModifiedTime = database.getSuffixLastModifiedTime();
        LogHelper.log("WEBURLCATLIB", 1, "CacheManager : Exit. insertSuffixLastModifiedTime =" + suffixModifiedTime);
        return suffixModifiedTime;
    }

    boolean insertSuffixLastModifiedTime(long suffixModifiedTime) {
        LogHelper.log("WEBURLCATLIB", 1, "CacheManager : Entry. insertSuffixLastModifiedTime");
        boolean isInserted = database.insertSuffixListLastModifiedTime(suffixModifiedTime);
        LogHelper.log("WEBURLCATLIB", 1, "CacheManager : Exit. insertSuffixLastModifiedTime =" + isInserted);
        return isInserted;
    }

    /**
     * A null suffix returns false instead of being queried.
     */
    boolean isPublicSuffixPresent(String suffix) {
        LogHelper.log("WEBURLCATLIB", 1, "CacheManager : Entry. isPublicSuffixPresent");
        if(null == suffix) {
            LogHelper.log("WEBURLCATLIB",1,"CacheManager : Invalid suffix for pres or not checking.");
            return false;
        }
		boolean suffixPresent = database.hasPublicSuffix(suffix);
        LogHelper.log("WEBURLCATLIB", 1, "CacheManager : Exit. isPublicSuffixPresent =" + suffixPresent);
        return suffixPresent;
    }

    /**
     * A null suffix is only logged; it is still passed to the handler's lookup.
     */
    PublicSuffixProps getPublicSuffixValue(String suffix) {
        LogHelper.log("WEBURLCATLIB", 1, "CacheManager : Entry. getPublicSuffixValue");
        if(null == suffix) {
        	LogHelper.log("WEBURLCATLIB",1,"CacheManager : invalid suffix to get public suffix values.");
        }
        PublicSuffixProps props = database.getSuffixEntry(suffix);
        LogHelper.log("WEBURLCATLIB", 1, "CacheManager : Exit. getPublicSuffixValue");
        return props;
    }

    /**
     * As with getPublicSuffixValue, a null suffix is logged and still forwarded to the handler
     * together with addFlag.
     */
    void updateSuffixName(PublicSuffixProps suffix, boolean addFlag) {
        LogHelper.log("WEBURLCATLIB", Log.DEBUG, "CacheManager : Entry. updateSuffixName");
        if(null == suffix)
        {
			LogHelper.log("WEBURLCATLIB",Log.DEBUG,"CacheManager : Invalid suffix for pres or not checking.");
        }
        database.updateSuffixName(suffix, addFlag);
        LogHelper.log("WEBURLCATLIB", Log.DEBUG, "CacheManager : Exit. updateSuffixName");
    }

    /**
     * Unlike updateSuffixName, a null suffix stops here and returns false.
     */
    boolean insertSuffixName(PublicSuffixProps suffix) {
        LogHelper.log("WEBURLCATLIB", Log.DEBUG, "CacheManager : Entry. insertSuffixName");
        if(null == suffix)
        {
            LogHelper.log("WEBURLCATLIB",Log.DEBUG,"CacheManager : Invalid publicSuffixProps for insertion.");
            return false;
        }
        return database.insertSuffixName(suffix);
    }

    /**
     * Both log lines run before the handler call, so the exit message does not mean the insert has
     * finished.
     */
    boolean addUrl(String url, UrlEntry entry) {
        LogHelper.log("WEBURLCATLIB", Log.DEBUG, "CacheManager : Entry. addUrl");
        LogHelper.log("WEBURLCATLIB", Log.DEBUG, "CacheManager : CacheManger Exit. addUrl");
        return database.addUrl(url, entry);
    }

    boolean deleteUrl(String url, UrlEntry entry) {
        LogHelper.log("WEBURLCATLIB", Log.DEBUG, "CacheManager : Entry.deleteUrl");
        LogHelper.log("WEBURLCATLIB", Log.DEBUG, "CacheManager : Exit. deleteUrl");
        return database.deleteUrl(url, entry);
    }

    boolean updateUrl(String url, UrlEntry entry) {
        LogHelper.log("WEBURLCATLIB", Log.DEBUG, "CacheManager : Entry. updateUrl");
        LogHelper.log("WEBURLCATLIB", Log.DEBUG, "CacheManager : Exit. updateUrl");
        return database.updateUrl(url, entry);
    }

    /**
     * Does nothing when no handler exists; otherwise it closes the handler's database connection.
     */
    void closeAll() {
        LogHelper.log("WEBURLCATLIB", 1, "CacheManager : Entry. closeAll");
        if(database != null)
            database.close();
    }
}
