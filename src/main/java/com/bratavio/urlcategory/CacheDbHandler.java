/*
 * Keeps an on-device SQLite cache with three kinds of rows: domain rows, URL path rows that hold
 * comma-separated category ids, and public-suffix rows. Every read and write goes through the one
 * handle that the constructor opens in write mode. Each domain row carries a type ('r' for root,
 * 's' for sub), a 'seen' or 'unseen' categorization status, a last access time and a hit count.
 * readUrl updates the access time and hit count, and the inserts in insertDomainFromDC and
 * insertSubDomainsInCache first call deleteLeastUsedDomain, which evicts the rows with the oldest
 * lastAccessTime once the row count reaches the size reported by BlockedUrlStore. Refresh callers
 * read back root domains whose two hierarchy times differ, plus all seen domains, and then write
 * the new times through the two updateDomainAfter methods. Most failures are logged and turned
 * into false, null or empty results instead of being thrown.
 */
package com.bratavio.urlcategory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

class CacheDbHandler
{
    /**
     * Set once by openDb from the constructor and used directly by every method. close() does not
     * clear it, so a later openDb call would not reopen it.
     */
    private SQLiteDatabase database;
    private CacheDbHelper  dbHelper;
    private Context        context;
    final CacheManager     config;

    CacheDbHandler(CacheManager cacheManager, Context appContext)
    {
        this.config = cacheManager;
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Entry. CacheDbHandler() context");
        this.context = appContext;
        this.dbHelper = new CacheDbHelper(cacheManager, appContext);
        // Mode 2 asks for a writable handle because most methods here insert, update or delete. If
        // opening fails, the error is only logged and database stays null, so later calls fail
        // inside their own try blocks and return their failure values.
        openDb(2);
    }

    PublicSuffixProps getSuffixEntry(String suffixName)
    {
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Entry. getPublicSuffixValue");
        PublicSuffixProps suffixData = new PublicSuffixProps();
        Cursor cursor = null;
        try
        {
            String selection = "publicSuffix\u00a0=?";
            cursor = database.query("suffixMap", null, selection, new String[] { suffixName }, null, null, null);
            // With no matching row, suffixData is returned with only its default field values, not
            // null. Callers that need to know whether a row exists use hasPublicSuffix.
            if (cursor != null && cursor.moveToFirst())
            {
                suffixData.setPublicSuffix(cursor.getString(cursor.getColumnIndex("publicSuffix\u00a0")));
                suffixData.setException(cursor.getString(cursor.getColumnIndex("exception")));
                suffixData.setExpression(cursor.getString(cursor.getColumnIndex("expression")));
            }
        }
        catch (Exception e)
        {
            LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler : getting public suffix value from suffix name failed " + e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return suffixData;
    }

    boolean hasPublicSuffix(String suffixName)
    {
        boolean isSuffixPresent = false;
        Cursor cursor = null;
        LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler : Entry. isPublicSuffixPresent");
        try
        {
            String selection = "publicSuffix\u00a0=?";
            cursor = database.query("suffixMap", null, selection, new String[] { suffixName }, null, null, null);
            // Any count above zero counts as present. A null cursor or a failed query is caught
            // and gives false.
            isSuffixPresent = cursor.getCount() > 0;
        }
        catch (Exception e)
        {
            LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler : Is suffix pre or not failed :" + e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return isSuffixPresent;
    }

    boolean insertSuffixName(PublicSuffixProps psProps)
    {
        boolean isRowInserted = false;
        ContentValues value = new ContentValues();
        try
        {
            value.put("publicSuffix\u00a0", psProps.getPublicSuffix());
            value.put("exception", psProps.getException());
            value.put("expression", psProps.getExpression());
            // SQLiteDatabase.insert returns -1 when the row could not be written, so that value is
            // what turns into false here.
            isRowInserted = database.insert("suffixMap", null, value) != -1;
        }
        catch (Exception e)
        {
            LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler " + ": While inserting suffix name into db failed :" + e);
        }
        return isRowInserted;
    }

    /**
     * Fills only the column chosen by isExpression, and only while the stored value in that column
     * is empty, so an existing expression or exception is never overwritten. If no row matches the
     * suffix, nothing is written and no row is created.
     */
    void updateSuffixName(PublicSuffixProps psProps, boolean isExpression)
    {
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Entry. updateSuffixName");
        Cursor suffixListCursor = null;
        try
        {
            String selection = "publicSuffix\u00a0=?";
            suffixListCursor = database.query("suffixMap", null, selection, new String[] { psProps.getPublicSuffix() }, null, null, null);
            if (suffixListCursor != null && suffixListCursor.moveToFirst())
            {
                String exceptionValue = "";
                String expressionValue = "";
                if (isExpression)
                {
                    expressionValue = suffixListCursor.getString(suffixListCursor.getColumnIndex("expression"));
                }
                else
                {
                    exceptionValue = suffixListCursor.getString(suffixListCursor.getColumnIndex("exception"));
                }
                ContentValues value;
                // The empty-length test is what stops an overwrite. For example, with isExpression
                // true and an empty stored expression, only the expression column gets psProps'
                // value and the exception column is left unchanged.
                if (isExpression && expressionValue.length() <= 0)
                {
                    value = new ContentValues();
                    value.put("expression", psProps.getExpression());
                    String whereClause = "publicSuffix\u00a0=?";
                    database.update("suffixMap", value, whereClause, new String[] { psProps.getPublicSuffix() });
                }
                else if (!isExpression && exceptionValue.length() <= 0)
                {
                    value = new ContentValues();
                    value.put("exception", psProps.getException());
                    String whereClause = "publicSuffix\u00a0=?";
                    database.update("suffixMap", value, whereClause, new String[] { psProps.getPublicSuffix() });
                }
            }
        }
        catch (Exception e)
        {
            LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler : while updating suffix list exception occurs :" + e);
        }
        finally
        {
            if (suffixListCursor != null)
            {
                suffixListCursor.close();
            }
        }
    }

    /**
     * Removes domain rows and then their URL rows. For a root ('r') it matches by root name; for a
     * sub ('s') it matches by the single domain id. The boolean result depends on the URL deletes.
     */
    boolean deleteDomainFamily(Domain domObj)
    {
        Cursor cursor = null;
        int noUrlDomains = 0;
        ArrayList<String> domNameList = null;
        String selection = "";
        String[] selectionArgs = null;
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Entry. deleteDomainFamily");
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Deleting domain's type " + domObj.typeOfDomain);
        if ("r".equals(domObj.typeOfDomain))
        {
            domNameList = new ArrayList();
            try
            {
                String[] columns = new String[] { "domainId" };
                // Collects the ids of every domain row whose rootDomain equals this name. That
                // includes the root row itself, because insertDomainFromDC stores the root's own
                // name in its rootDomain column. The ids are needed after the domain rows are
                // gone, to remove the matching URL rows.
                selection = "rootDomain=?";
                selectionArgs = new String[] { domObj.domainName };
                cursor = database.query("domain", columns, selection, selectionArgs, null, null, null);
                if (cursor != null && cursor.getCount() > 0)
                {
                    while (cursor.moveToNext())
                    {
                        domNameList.add(cursor.getString(cursor.getColumnIndex("domainId")));
                    }
                }
                // The cursor is closed here, before the deletes below, because those run outside
                // this try block and its catch.
                if (cursor != null)
                {
                    cursor.close();
                }
                selection = "rootDomain=?";
            }
            catch (Exception e)
            {
                LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler " + ": Deleting domain from db failed while retrieving list whose root domain name is " + "domain name " + e);
                if (cursor != null)
                {
                    cursor.close();
                }
                return false;
            }
        }
        else if ("s".equals(domObj.typeOfDomain))
        {
            selection = "domainId=?";
            selectionArgs = new String[] { domObj.domainId };
        }
        try
        {
            // For a root, this removes every domain row filed under the name; for a sub, it
            // removes only the row with domObj.domainId.
            noUrlDomains = database.delete("domain", selection, selectionArgs);
        }
        catch (Exception e)
        {
            LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler " + ": Deleting domain from db failed. " + e);
            return false;
        }
        // noUrlDomains is overwritten on each pass, so after the loop it holds only the count from
        // the last id's delete. A thrown delete stops the loop, and URL rows already removed stay
        // removed.
        if ((domNameList != null) && (domNameList.size() > 0))
        {
            for (int i = 0; i < domNameList.size(); i++)
            {
                selection = "domainId=?";
                try
                {
                    noUrlDomains = database.delete("url", selection, new String[] { (String) domNameList.get(i) });
                }
                catch (Exception e)
                {
                    LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler " + ": Url deletion belonging to specified root domain failed. " + e);
                    return false;
                }
            }
        }
        else
        {
            selection = "domainId=?";
            try
            {
                noUrlDomains = database.delete("url", selection, new String[] { domObj.domainId });
            }
            catch (Exception e)
            {
                LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler " + ": Url deletion belonging to specified sub domain failed. " + e);
                return false;
            }
        }
        // Success means the last URL delete removed at least one row. For example, a root with ids
        // A and B, where only A has URLs, removes A's URLs but returns false because B's delete
        // counted 0.
        if (noUrlDomains <= 0)
        {
            LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler " + ": Deleting url's failed.");
        }
        else
        {
            LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Exit. deleteDomainFamily");
            return true;
        }
        return false;
    }

    /**
     * Returns roots whose local hierarchy time differs from the one last reported by DC. Those two
     * columns are written by updateDomainAfterHierarchyRefresh and updateDomainAfterCacheRefresh
     * respectively.
     */
    final ArrayList<Domain> getRootDomainsForHierarchyRefresh()
    {
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Entry. getRootDomainsForHierarchyRefresh");
        ArrayList<Domain> rDomList = null;
        Cursor cursor = null;
        try
        {
            cursor = database.query("domain", null, "typeOfDomain='r'", null, null, null, null);
            // With no root rows the result stays null. With root rows that all match their DC
            // time, the result is an empty list. Callers must handle both cases.
            if (cursor != null && cursor.getCount() > 0)
            {
                rDomList = new ArrayList();

                while (cursor.moveToNext())
                {
                    Long dhlmt = Long.valueOf(cursor.getLong(cursor.getColumnIndex("hierarchyLastModifiedTime")));
                    Long dhlmtDC = Long.valueOf(cursor.getLong(cursor.getColumnIndex("hierarchyLastModifiedTimeFromDC")));
                    LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : dhlmt.compareTo(dhlmt_dc) =" + dhlmt.compareTo(dhlmtDC));
                    if (dhlmt.compareTo(dhlmtDC) != 0)
                    {
                        Domain rDomObj = new Domain();
                        rDomObj.domainId = cursor.getString(cursor.getColumnIndex("domainId"));
                        rDomObj.domainLastModifiedTime = cursor.getLong(cursor.getColumnIndex("lastModifiedTime"));
                        rDomObj.domainName = cursor.getString(cursor.getColumnIndex("domainName"));
                        rDomObj.typeOfDomain = cursor.getString(cursor.getColumnIndex("typeOfDomain"));
                        rDomObj.domainLength = cursor.getInt(cursor.getColumnIndex("domainLength"));
                        // partitionHint is the first character of the name, so an empty domainName
                        // makes substring throw, and the catch then returns null for the whole
                        // list.
                        rDomObj.partitionHint = cursor.getString(cursor.getColumnIndex("domainName")).substring(0, 1);
                        rDomObj.subDomainCount = 0;
                        // Each returned root starts pending with a zero sub-domain count, ready
                        // for the refresh pass that consumes this list.
                        rDomObj.isPending = true;
                        rDomObj.domainHierarchyLMT = cursor.getLong(cursor.getColumnIndex("hierarchyLastModifiedTime"));
                        rDomObj.domainHirarchyLMTFromDC = cursor.getLong(cursor.getColumnIndex("hierarchyLastModifiedTimeFromDC"));
                        rDomList.add(rDomObj);
                    }
                }
                LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Exit. getRootDomainsForHierarchyRefresh" + rDomList.toString());
            }
        }
        catch (Exception e)
        {
            LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler " + ": Exception while retrieving all root domains from db while hierarchy refresh. " + e);
            ArrayList<Domain> arrayList = null;
            return arrayList;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return rDomList;
    }

    /**
     * Clears the domain and url tables only when the domain table has at least one row, and
     * reports whether it cleared them. The suffix tables are never touched here.
     */
    final boolean resetDb()
    {
        Cursor cursor = null;
        boolean isCacheFull = false;
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Entry. resetDB");
        try
        {
            cursor = database.query("domain", null, null, null, null, null, null);
            if (cursor != null)
            {
                isCacheFull = cursor.getCount() > 0;
            }
        }
        catch (Exception e)
        {
            LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler " + ": Exception while retrieving all domains from db during reset cache . " + e);
            // If the row-count query fails, the method assumes the cache is full, so a failed
            // check still wipes both tables.
            isCacheFull = true;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        if (isCacheFull)
        {
            // These deletes run outside any try block, so a failure here propagates to the caller
            // instead of becoming false.
            database.delete("domain", null, null);
            database.delete("url", null, null);
            return true;
        }
        return false;
    }

    /**
     * Returns seen domains for cache refresh, and deletes along the way any seen row whose
     * lastModifiedTime is 0. The result is null when there are no seen rows or when the query
     * fails.
     */
    final ArrayList<Domain> getAllSeenDomains()
    {
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Entry. getAllCachedDomains");
        ArrayList<Domain> seenDomList = null;
        Cursor cursor = null;
        try
        {
            cursor = database.query("domain", null, "categorizationStatus='seen'", null, null, null, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                seenDomList = new ArrayList();

                while (cursor.moveToNext())
                {
                    Domain cacheObj = new Domain();
                    cacheObj.domainId = cursor.getString(cursor.getColumnIndex("domainId"));
                    cacheObj.domainLastModifiedTime = cursor.getLong(cursor.getColumnIndex("lastModifiedTime"));
                    cacheObj.domainName = cursor.getString(cursor.getColumnIndex("domainName"));
                    cacheObj.typeOfDomain = cursor.getString(cursor.getColumnIndex("typeOfDomain"));
                    // A zero lastModifiedTime marks a domain that has no categorization data yet.
                    // Its row and URLs are removed through deleteDomainFamily while this cursor is
                    // still open, and the domain is left out of the list.
                    if (cacheObj.domainLastModifiedTime == 0l)
                    {
                        deleteDomainFamily(cacheObj);
                    }
                    else
                    {
                        cacheObj.domainLength = cursor.getInt(cursor.getColumnIndex("domainLength"));
                        cacheObj.partitionHint = cursor.getString(cursor.getColumnIndex("domainName")).substring(0, 1);
                        // lastUrlId is reset to 0 and isPending is set, so the refresh pass treats
                        // each returned domain as not yet processed from its first URL.
                        cacheObj.lastUrlId = 0;
                        cacheObj.isPending = true;
                        seenDomList.add(cacheObj);
                    }
                }
                LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : " + "Exit. getAllSeenCachedDomains");
            }
        }
        catch (Exception e)
        {
            LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler " + ": Exception while retrieving all seen domains from db during cache refresh. " + e);
            return null;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return seenDomList;
    }

    /**
     * Despite the name, this counts every row in the domain table, whatever its categorization
     * status or type. That total is what deleteLeastUsedDomain compares against the cache size.
     */
    private int getSeenDomainCount()
    {
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Entry. getSeenDomainCount");
        Cursor cursor = null;
        int count = 0;
        int domainCount = 0;
        try
        {
            cursor = database.query("domain", null, null, null, null, null, null);
            if (cursor != null)
            {
                domainCount = cursor.getCount();
                count = domainCount;
                // The cursor is closed and nulled right away, so the later close checks in this
                // method find nothing left to close.
                cursor.close();
                cursor = null;
            }
            LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler" + " : Exit. getSeenDomainCount");
            if (cursor != null)
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {
            LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler " + ": Get total seen domain count query failed. " + e);
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
            // A failed count gives 0. That skips eviction for any positive cache size, because 0
            // >= cacheSize is then false.
            return 0;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Evicts the unseen sub-domain row with the oldest lastAccessTime. Only the domain table is
     * touched, and only the first row of the cursor is deleted even when noOfRecords is larger.
     */
    private boolean deleteUnseenSubDomain(int noOfRecords)
    {
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Entry. deleteUnseenSubDomain");
        Cursor cursor = null;
        int count = 0;
        boolean seenDeletionSuccess = false;
        try
        {
            String[] columns = new String[] { "domainId", "lastAccessTime", "categorizationStatus" };
            // The LIMIT clause rides in the orderBy argument. For noOfRecords 3, the query ends
            // with ORDER BY lastAccessTime ASC LIMIT 3, so the least recently accessed rows come
            // first.
            String order = "lastAccessTime ASC LIMIT " + noOfRecords;
            cursor = database.query("domain", columns, "categorizationStatus='unseen' AND typeOfDomain='s'", null, null, null, order);
            if (cursor == null)
            {
                return false;
            }
        }
        catch (Exception e)
        {
            LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler " + ": Searching last accessed record (unseen & sub domain)in db failed. " + e);
            if (cursor != null)
            {
                cursor.close();
            }
            return false;
        }
        // Without a matching row, seenDeletionSuccess stays false, which lets
        // deleteLeastUsedDomain move on to the next eviction step.
        if (cursor.getCount() > 0 && cursor.moveToNext())
        {
            String domId = cursor.getString(cursor.getColumnIndex("domainId"));
            String delSelection;
            try
            {
                delSelection = "domainId=?";
                count = database.delete("domain", delSelection, new String[] { domId });
                if (count > 0)
                {
                    LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : deletion from domain table success (unseen & sub domain)");
                }
                // This is set even when delete reported 0 rows; only a thrown exception keeps it
                // false.
                seenDeletionSuccess = true;
            }
            catch (Exception e)
            {
                LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler " + ": deleting last accessed record (unseen & sub domain)in db failed. " + e);
            }
        }
        cursor.close();
        return seenDeletionSuccess;
    }

    /**
     * Deletes every row the query returns: up to noOfRecords unseen roots, oldest access first.
     * Only the domain table is touched.
     */
    private boolean deleteUnseenRootDomain(int noOfRecords)
    {
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Entry. deleteUnseenAndRootDomain");
        Cursor cursor = null;
        int count = 0;
        try
        {
            String[] columns = new String[] { "domainId", "lastAccessTime", "categorizationStatus" };
            String order = "lastAccessTime ASC LIMIT " + noOfRecords;
            cursor = database.query("domain", columns, "categorizationStatus='unseen' AND typeOfDomain='r'", null, null, null, order);
            if (cursor == null)
            {
                return false;
            }
        }
        catch (Exception e)
        {
            LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler " + ": Searching last accessed record (unseen & root domain)in db failed. " + e);
            return false;
        }
        if (cursor.getCount() <= 0)
        {
            cursor.close();
            return false;
        }
        while (cursor.moveToNext())
        {
            String domId = cursor.getString(cursor.getColumnIndex("domainId"));
            String delSelection;
            try
            {
                delSelection = "domainId=?";
                count = database.delete("domain", delSelection, new String[] { domId });
                if (count > 0)
                {
                    LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : deletion from domain table success (unseen & root domain)");
                }
            }
            catch (Exception e)
            {
                // A failure stops the loop and returns false. Rows already deleted earlier in the
                // loop stay deleted.
                LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler " + ": deleting last accessed record (unseen & root domain)in db failed. " + e);
                cursor.close();
                return false;
            }
        }
        cursor.close();
        return true;
    }

    /**
     * Evicts the oldest-accessed seen sub-domain. Its URL rows are deleted before its domain row,
     * so no URLs are left under a missing domain id. As with the unseen variant, only the first
     * cursor row is removed.
     */
    private boolean deleteSeenSubDomain(int noOfRecords)
    {
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Entry. deleteSeenSubDomain");
        Cursor cursor = null;
        int count = 0;
        boolean seenDeletionSuccess = false;
        try
        {
            String[] columns = new String[] { "domainId", "lastAccessTime", "categorizationStatus" };
            String order = "lastAccessTime ASC LIMIT " + noOfRecords;
            cursor = database.query("domain", columns, "categorizationStatus='seen' AND typeOfDomain='s'", null, null, null, order);
            if (cursor == null)
            {
                return false;
            }
        }
        catch (Exception e)
        {
            LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler " + ": Searching last accessed record (seen & sub domain)in db failed. " + e);
            return false;
        }
        if (cursor.getCount() > 0 && cursor.moveToNext())
        {
            String domId = cursor.getString(cursor.getColumnIndex("domainId"));
            String delSelection;
            try
            {
                delSelection = "domainId=?";
                count = database.delete("url", delSelection, new String[] { domId });
                if (count > 0)
                {
                    LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : deletion from url table success (seen & sub domain)");
                }
                delSelection = "domainId=?";
                count = database.delete("domain", delSelection, new String[] { domId });
                if (count > 0)
                {
                    LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : deletion from domain table success (seen & sub domain)");
                }
                seenDeletionSuccess = true;
            }
            catch (Exception e)
            {
                LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler " + ": deleting last accessed record (seen & sub domain)in db failed. " + e);
            }
        }
        cursor.close();
        return seenDeletionSuccess;
    }

    /**
     * Removes up to noOfRecords seen roots, oldest access first, clearing each root's URL rows
     * before its domain row. A thrown delete stops the loop with false, and earlier removals are
     * kept.
     */
    private boolean deleteSeenRootDomain(int noOfRecords)
    {
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Entry. deleteSeenAndRootDomain");
        Cursor cursor = null;
        int count = 0;
        try
        {
            String[] columns = new String[] { "domainId", "lastAccessTime", "categorizationStatus" };
            String order = "lastAccessTime ASC LIMIT " + noOfRecords;
            cursor = database.query("domain", columns, "categorizationStatus='seen' AND typeOfDomain='r'", null, null, null, order);
            if (cursor == null)
            {
                return false;
            }
        }
        catch (Exception e)
        {
            LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler " + ": Searching last accessed record (seen & root domain)in db failed. " + e);
            return false;
        }
        if (cursor.getCount() <= 0)
        {
            cursor.close();
            return false;
        }
        while (cursor.moveToNext())
        {
            String domId = cursor.getString(cursor.getColumnIndex("domainId"));
            String delSelection;
            try
            {
                delSelection = "domainId=?";
                // This deletes URL rows only under the root's own domainId. Sub-domain rows filed
                // under this root are left in place.
                count = database.delete("url", delSelection, new String[] { domId });
                if (count > 0)
                {
                    LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : deletion from url table success (seen & root domain)");
                }
                delSelection = "domainId=?";
                count = database.delete("domain", delSelection, new String[] { domId });
                if (count > 0)
                {
                    LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : deletion from domain table success (seen & root domain)");
                }
            }
            catch (Exception e)
            {
                LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler " + ": deleting last accessed record (seen & root domain)in db failed. " + e);
                cursor.close();
                return false;
            }
        }
        cursor.close();
        return true;
    }

    /**
     * Returns true when there is room for one more domain row, either because the table is below
     * the cache size or because one eviction step succeeded. It returns false only when all four
     * steps fail.
     */
    private boolean deleteLeastUsedDomain()
    {
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Entry. deleteLeastUsedDomain");
        boolean deletionDone = true;
        int seenDomainSize = getSeenDomainCount();
        BlockedUrlStore ucObj = BlockedUrlStore.getInstance();
        int cacheSize = ucObj.getCacheSize();
        if (seenDomainSize >= cacheSize)
        {
            // The deletion count is enough to bring the table one below the limit. For example,
            // 100 rows with a cache size of 100 gives 1, and 103 rows gives 4.
            int delRecordCount = (seenDomainSize - cacheSize) + 1;
            // The steps short-circuit in this order: unseen subs, unseen roots, seen subs, seen
            // roots. The first step that reports success ends the eviction, so seen data is
            // removed only when no unseen step succeeds.
            if (!deleteUnseenSubDomain(delRecordCount) &&
                !deleteUnseenRootDomain(delRecordCount) &&
                !deleteSeenSubDomain(delRecordCount) &&
                !deleteSeenRootDomain(delRecordCount))
            {
                deletionDone = false;
            }
        }
        return deletionDone;
    }

    /**
     * Writes each URL of domObj under its domainId. The first URL that fails stops the loop, and
     * URLs written before it stay in the table.
     */
    private boolean insertUrls(Domain domObj)
    {
        long rowId = -1l;
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Entry insertURLInTable ");
        for (UrlEntry urlObj : domObj.urls)
        {
            ContentValues value = new ContentValues();
            // Arrays.toString of {34, 24} gives "[34, 24]", and the substring below strips the
            // brackets to store "34, 24". parseCategoryIds reads this format back.
            String categoryIds = Arrays.toString(urlObj.urlCategories);
            try
            {
                int len = categoryIds.length();
                categoryIds = categoryIds.substring(1, len - 1);
            }
            catch (IndexOutOfBoundsException e)
            {
                LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler : substring method failed for category id array string. " + e);
                e.printStackTrace();
                return false;
            }
            value.put("categoryIds", categoryIds);
            value.put("domainId", domObj.domainId);
            value.put("urlId", urlObj.urlId);
            value.put("urlPath", urlObj.urlMd5);
            try
            {
                // Conflict algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE, so a URL row that
                // clashes on a unique constraint is replaced rather than rejected.
                rowId = database.insertWithOnConflict("url", null, value, 5);
            }
            catch (Exception e)
            {
                LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler " + ": insertURLInTable : Inserting url in db failed. " + e);
                e.printStackTrace();
                return false;
            }
        }
        // Only the last insert's row id decides the result. An empty urls list leaves rowId at -1
        // and returns false.
        return rowId != -1l;
    }

    /** Returns true when no seen entry exists yet for the given domain id. */
    private boolean isDomainSeen(String domId)
    {
        Cursor cursor = null;
        boolean isDomainSeen = false;
        LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler : Entry. isDomainIsSeen");
        try
        {
            String selection = "domainId=? AND categorizationStatus='seen'";
            cursor = database.query("domain", null, selection, new String[] { domId }, null, null, null);
            if (cursor != null)
            {
                isDomainSeen = cursor.getCount() <= 0;
                cursor.close();
            }
        }
        catch (Exception e)
        {
            LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler : Inserting domain in db failed. sub domain inserting" + e);
            if (cursor != null)
            {
                cursor.close();
            }
            // A failed query reports false, which makes changeStatusOfSubDomain skip its write.
            return false;
        }
        return isDomainSeen;
    }

    /**
     * Writes one domain row per entry in rootDomain.hierarchyList, filed under the root's name. It
     * returns true whenever the list is non-empty, whatever happens to each individual insert.
     */
    boolean insertSubDomainsInCache(Domain rootDomain)
    {
        boolean subDomInsertionDone = false;
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Entry. insertSubDomainInCache");
        if (rootDomain.hierarchyList.size() > 0)
        {
            LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler" + " : Sub domains are present");
            for (int i = 0; i < rootDomain.hierarchyList.size(); i++)
            {
                ContentValues value = new ContentValues();
                SubDomainNameBean subDomain = rootDomain.hierarchyList.get(i);
                value.put("domainId", subDomain.subDomainIdMD5);
                value.put("domainName", subDomain.subDomainName);
                // Every sub row takes the root object's lastAccessTime, so all of them start at
                // the same age for eviction ordering.
                value.put("lastAccessTime", Long.valueOf(rootDomain.lastAccessTime));
                value.put("domainLength", Integer.valueOf(subDomain.subDomainNameLength));
                value.put("country", rootDomain.domainCountry);
                value.put("domainCacheHits", Integer.valueOf(0));
                value.put("typeOfDomain", "s");
                value.put("hierarchyLastModifiedTime", Integer.valueOf(0));
                value.put("rootExploredFlag", Integer.valueOf(0));
                value.put("rootDomain", rootDomain.rootDomainName);
                // Only the entry whose id equals the domain being stored is marked seen and given
                // the real lastModifiedTime. The others are unseen with 0, which puts them first
                // in line for eviction.
                if (subDomain.subDomainIdMD5.equals(rootDomain.domainId))
                {
                    value.put("categorizationStatus", "seen");
                    value.put("lastModifiedTime", Long.valueOf(rootDomain.domainLastModifiedTime));
                }
                else
                {
                    value.put("categorizationStatus", "unseen");
                    value.put("lastModifiedTime", Integer.valueOf(0));
                }
                try
                {
                    // Eviction is checked before each row rather than once for the whole list,
                    // because every insert can push the table to the limit again.
                    if (deleteLeastUsedDomain())
                    {
                        database.insert("domain", null, value);
                    }
                    else
                    {
                        LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler : domain size" + " is full - while inserting sub domains ");
                    }
                }
                catch (SQLiteConstraintException sqle)
                {
                    // constraint violations are ignored
                }
                catch (Exception e)
                {
                    LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler " + ": Inserting Sub domain " + "in db failed. " + e);
                }
            }
            subDomInsertionDone = true;
        }
        return subDomInsertionDone;
    }

    /**
     * When no seen row exists for rootDomObj.domainId, writes a seen sub ('s') row with that id
     * and the object's own name, times and counters. No eviction check is made before this write.
     */
    private void changeStatusOfSubDomain(Domain rootDomObj)
    {
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Entry. changeStatusOfSubDomain");
        if (isDomainSeen(rootDomObj.domainId))
        {
            try
            {
                ContentValues value = new ContentValues();
                value.put("domainId", rootDomObj.domainId);
                value.put("domainName", rootDomObj.domainName);
                value.put("lastAccessTime", Long.valueOf(rootDomObj.lastAccessTime));
                value.put("lastModifiedTime", Long.valueOf(rootDomObj.domainLastModifiedTime));
                value.put("domainLength", Integer.valueOf(rootDomObj.domainLength));
                value.put("country", rootDomObj.domainCountry);
                value.put("domainCacheHits", Long.valueOf(rootDomObj.domainCacheHits));
                value.put("typeOfDomain", "s");
                value.put("categorizationStatus", "seen");
                value.put("hierarchyLastModifiedTime", Integer.valueOf(0));
                value.put("rootExploredFlag", Integer.valueOf(0));
                value.put("rootDomain", rootDomObj.rootDomainName);
                // CONFLICT_REPLACE (5) lets this seen row replace a conflicting row, such as an
                // unseen one written earlier, instead of failing on a unique constraint.
                database.insertWithOnConflict("domain", null, value, 5);
            }
            catch (Exception e)
            {
                LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler : changeStatusOfSubDomain :" + "Inserting Sub domain with status change in db failed. " + e);
            }
        }
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Exit. changeStatusOfSubDomain");
    }

    /**
     * Stores a domain received from DC. A root (id equals root id) becomes a seen 'r' row. A sub
     * gets an unseen root placeholder when no seen root exists, plus its own seen 's' row. Both
     * paths then write URLs and hierarchy rows.
     */
    boolean insertDomainFromDC(Domain domObj)
    {
        long rowId = -1l;
        boolean isInserted = false;
        Cursor cursor = null;
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Entry. insertDomainFromDC");
        if (domObj.domainId.equals(domObj.rootDomainId))
        {
            ContentValues value = new ContentValues();
            value.put("domainId", domObj.rootDomainId);
            value.put("domainName", domObj.rootDomainName);
            value.put("lastAccessTime", Long.valueOf(domObj.lastAccessTime));
            value.put("lastModifiedTime", Long.valueOf(domObj.domainLastModifiedTime));
            value.put("domainLength", Integer.valueOf(domObj.domainLength));
            value.put("country", domObj.domainCountry);
            value.put("domainCacheHits", Long.valueOf(domObj.domainCacheHits));
            value.put("typeOfDomain", "r");
            value.put("categorizationStatus", "seen");
            value.put("hierarchyLastModifiedTime", Long.valueOf(domObj.domainHierarchyLMT));
            value.put("rootExploredFlag", Integer.valueOf(domObj.isExplored ? 1 : 0));
            value.put("rootDomain", domObj.rootDomainName);
            try
            {
                // The root row is written only after eviction has made room. If eviction fails,
                // rowId stays -1 and control falls through to the shared tail below.
                if (deleteLeastUsedDomain())
                {
                    rowId = database.insertWithOnConflict("domain", null, value, 5);
                }
                else
                {
                    LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler : Cache is full - while inserting domain when rid and id are same");
                }
            }
            catch (Exception e)
            {
                LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler " + ": Inserting domain in db failed. " + "if rid and id are equal" + e);
                return false;
            }
            // A successful root insert takes this early return, so the tail below runs for the sub
            // case and for a root whose insert did not happen.
            if (rowId != -1l)
            {
                isInserted = insertUrls(domObj);
                insertSubDomainsInCache(domObj);
                return true;
            }
        }
        else if (!domObj.domainId.equals(domObj.rootDomainId))
        {
            try
            {
                String selection = "domainId=? AND categorizationStatus='seen'";
                LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler : " + "selection=" + selection);
                // The query looks for a seen row under the root id, not the sub's id, to decide
                // whether the root still needs a placeholder.
                cursor = database.query("domain", null, selection, new String[] { domObj.rootDomainId }, null, null, null);
                LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler" + " : cursor count=" + cursor.getCount());
                if (cursor == null)
                {
                    return false;
                }
            }
            catch (Exception e)
            {
                LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler : Inserting domain in db failed.  if rid and id not equal and no record was found" + e);
                if (cursor != null)
                {
                    cursor.close();
                }
                return false;
            }
            int seenRootCount = cursor.getCount();
            cursor.close();
            // The placeholder root is unseen with lastModifiedTime 0, which keeps it out of
            // getAllSeenDomains and puts it first in line for eviction.
            if (seenRootCount <= 0)
            {
                try
                {
                    ContentValues value = new ContentValues();
                    value.put("domainId", domObj.rootDomainId);
                    value.put("domainName", domObj.rootDomainName);
                    value.put("lastAccessTime", Long.valueOf(domObj.lastAccessTime));
                    value.put("lastModifiedTime", Integer.valueOf(0));
                    value.put("domainLength", domObj.rootDomainNameLength);
                    value.put("country", domObj.domainCountry);
                    value.put("domainCacheHits", Long.valueOf(domObj.domainCacheHits));
                    value.put("typeOfDomain", "r");
                    value.put("categorizationStatus", "unseen");
                    value.put("hierarchyLastModifiedTime", Long.valueOf(domObj.domainHierarchyLMT));
                    value.put("rootExploredFlag", Integer.valueOf(domObj.isExplored ? 1 : 0));
                    value.put("rootDomain", domObj.rootDomainName);
                    if (deleteLeastUsedDomain())
                    {
                        database.insertWithOnConflict("domain", null, value, 5);
                    }
                    else
                    {
                        LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler : Cache is full - while inserting domain when rid and id are not same");
                    }
                }
                catch (Exception e)
                {
                    LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler " + ": Inserting domain in db failed. " + "if rid and id not equal " + e);
                    return false;
                }
            }
            // This runs whether or not a placeholder was written, so the sub's own seen row is
            // always attempted here.
            changeStatusOfSubDomain(domObj);
        }
        isInserted = insertUrls(domObj);
        insertSubDomainsInCache(domObj);
        // The tail always reports true, no matter what insertUrls or insertSubDomainsInCache did.
        isInserted = true;
        return isInserted;
    }

    /**
     * Writes only hierarchyLastModifiedTime for one domain id. Once it equals the DC value stored
     * by updateDomainAfterCacheRefresh, getRootDomainsForHierarchyRefresh stops returning that
     * root.
     */
    boolean updateDomainAfterHierarchyRefresh(Domain domObj)
    {
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : " + "Entry. updateDomainAfterHierarchyRefresh");
        if (domObj == null)
        {
            LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Invalid domain to update after hierarchy.");
            return false;
        }
        String whereClause = "domainId=?";
        ContentValues value = new ContentValues();
        value.put("hierarchyLastModifiedTime", Long.valueOf(domObj.domainHierarchyLMT));
        try
        {
            int rowUpdated = database.update("domain", value, whereClause, new String[] { domObj.domainId });
            // Zero updated rows means no row has this domainId, and that is reported as false.
            if (rowUpdated <= 0)
            {
                LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Domain update failed after hierarchy refresh.");

                return false;
            }
        }
        catch (Exception e)
        {
            LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler : Domain update failed after hierarchy refresh. " + e);
            return false;
        }
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Exit. updateDomainAfterHierarchyRefresh");
        return true;
    }

    /**
     * Records the domain's new lastModifiedTime and the hierarchy time reported by DC. A
     * difference between that DC time and the local hierarchy time is what flags the root for a
     * hierarchy refresh.
     */
    final boolean updateDomainAfterCacheRefresh(Domain domObj)
    {
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Entry. updateDomainAfterCacheRefresh");
        String whereClause = "domainId=?";
        ContentValues value = new ContentValues();
        value.put("lastModifiedTime", Long.valueOf(domObj.domainLastModifiedTime));
        value.put("hierarchyLastModifiedTimeFromDC", Long.valueOf(domObj.domainHirarchyLMTFromDC));
        try
        {
            int rowUpdated = database.update("domain", value, whereClause, new String[] { domObj.domainId });
            if (rowUpdated <= 0)
            {
                LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Domain update failed after cache refresh.");
                return false;
            }
        }
        catch (Exception e)
        {
            LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler : Domain update failed after cache refresh. " + e);
            return false;
        }
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Exit. updateDomainAfterCacheRefresh");
        return true;
    }

    /**
     * Looks a domain up by name and copies the row's fields into a new Domain. It returns null
     * when there is no match or the query fails. When several rows share the name, the first one
     * the cursor returns is used.
     */
    Domain getCachedDomain(String domainName)
    {
        Domain retDomainObj = null;
        Cursor cursor = null;
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Entry. isDomainavailableInCache");
        try
        {
            String selection = "domainName=?";
            cursor = database.query("domain", null, selection, new String[] { domainName }, null, null, null);
            if (cursor.moveToFirst())
            {
                retDomainObj = new Domain();
                retDomainObj.domainCountry = cursor.getString(cursor.getColumnIndex("country"));
                retDomainObj.domainCacheHits = cursor.getLong(cursor.getColumnIndex("domainCacheHits"));
                retDomainObj.domainId = cursor.getString(cursor.getColumnIndex("domainId"));
                retDomainObj.domainLength = cursor.getInt(cursor.getColumnIndex("domainLength"));
                retDomainObj.domainName = cursor.getString(cursor.getColumnIndex("domainName"));
                retDomainObj.lastAccessTime = cursor.getLong(cursor.getColumnIndex("lastAccessTime"));
                retDomainObj.domainLastModifiedTime = cursor.getLong(cursor.getColumnIndex("lastModifiedTime"));
                retDomainObj.categorizationStatus = cursor.getString(cursor.getColumnIndex("categorizationStatus"));
                retDomainObj.typeOfDomain = cursor.getString(cursor.getColumnIndex("typeOfDomain"));
                // Any stored flag other than 1 reads as not explored.
                if (cursor.getInt(cursor.getColumnIndex("rootExploredFlag")) == 1)
                {
                    retDomainObj.isExplored = true;
                }
                else
                {
                    retDomainObj.isExplored = false;
                }
                retDomainObj.domainHierarchyLMT = cursor.getLong(cursor.getColumnIndex("hierarchyLastModifiedTime"));
            }
        }
        catch (Exception e)
        {
            LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler : isDomainAvailableInCache exception occur = " + e);
            return null;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return retDomainObj;
    }

    /**
     * Finds the stored URL path that best matches urlPath under domName's domain, then records a
     * cache hit on that domain even when no path matches. A null result means no match, bad input,
     * a failure, or a stylesheet rejected below.
     */
    UrlEntry readUrl(String domName, String urlPath)
    {
        LogHelper.log("WEBURLCATLIB", 3, "CacheDbHandler : Entry. readUrl");
        if (StringUtils.isBlank(domName))
        {
            LogHelper.log("WEBURLCATLIB", 3, "CacheDbHandler : Invalid domain name.");
            return null;
        }
        if (StringUtils.isBlank(urlPath))
        {
            LogHelper.log("WEBURLCATLIB", 3, "CacheDbHandler : Invalid url path.");
            return null;
        }
        Cursor domCursor = null;
        Cursor urlCursor = null;
        Domain cdom = null;
        UrlEntry cUrl = null;
        try
        {
            String selection = "domainName=?";
            domCursor = database.query("domain", null, selection, new String[] { domName }, null, null, null);
            // Only the first domain row with this name is used. With no row, nothing is read or
            // updated and the method returns null.
            if (domCursor.moveToFirst())
            {
                cdom = new Domain();
                cdom.domainCountry = domCursor.getString(domCursor.getColumnIndex("country"));
                cdom.domainCacheHits = domCursor.getLong(domCursor.getColumnIndex("domainCacheHits"));
                cdom.domainId = domCursor.getString(domCursor.getColumnIndex("domainId"));
                cdom.domainLength = domCursor.getInt(domCursor.getColumnIndex("domainLength"));
                cdom.domainName = domCursor.getString(domCursor.getColumnIndex("domainName"));
                cdom.lastAccessTime = domCursor.getLong(domCursor.getColumnIndex("lastAccessTime"));
                cdom.domainLastModifiedTime = domCursor.getLong(domCursor.getColumnIndex("lastModifiedTime"));
                cdom.categorizationStatus = domCursor.getString(domCursor.getColumnIndex("categorizationStatus"));
                // The requested path is the left side of LIKE and the stored path plus '%' is the
                // pattern, so a stored path matches when it is a prefix of the request. For
                // example, a request for /a/b/page matches stored /a/ and /a/b/.
                String whereClause = "domainId=? AND ? LIKE " + "(urlPath || '%')";
                String order = "length(urlPath) DESC";
                // Sorting by stored length descending puts the longest prefix first. For a request
                // without a file extension, LIMIT 1 keeps only that longest prefix, for example
                // /a/b/ over /a/.
                if (!(hasFileExtension(urlPath)))
                {
                    order = "length(urlPath) DESC LIMIT 1";
                }
                urlCursor = database.query("url", null, whereClause, new String[] { cdom.domainId, urlPath }, null, null, order);
                while (urlCursor.moveToNext())
                {
                    String dbUrlPath = urlCursor.getString(urlCursor.getColumnIndex("urlPath"));
                    // A stored path that ends in a file name counts only as an exact,
                    // case-insensitive match. A longer stored /x/a.j is skipped for a request of
                    // /x/a.js, and the next shorter prefix is tried instead.
                    if (hasFileExtension(dbUrlPath) && !(dbUrlPath.equalsIgnoreCase(urlPath)))
                    {
                        continue;
                    }
                    UrlEntry gCategory = new UrlEntry();
                    gCategory.urlId = urlCursor.getString(urlCursor.getColumnIndex("urlId"));
                    gCategory.urlMd5 = dbUrlPath;
                    gCategory.urlCategories = parseCategoryIds(urlCursor.getString(urlCursor.getColumnIndex("categoryIds")));
                    cUrl = gCategory;
                    break;
                }
                urlCursor.close();
                urlCursor = null;
            }
            domCursor.close();
            domCursor = null;
            if (cdom != null)
            {
                // The hit count and access time are written back so that the eviction queries,
                // which order by lastAccessTime, treat this domain as recently used.
                cdom.domainCacheHits++;
                cdom.lastAccessTime = System.currentTimeMillis();
                String whereClause = "domainId=?";
                ContentValues value = new ContentValues();
                value.put("domainCacheHits", Long.valueOf(cdom.domainCacheHits));
                value.put("lastAccessTime", Long.valueOf(cdom.lastAccessTime));
                try
                {
                    int rowUpdated = database.update("domain", value, whereClause, new String[] { cdom.domainId });
                    LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Number of rows updated: " + rowUpdated);
                }
                catch (Exception e)
                {
                    LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler " + ": Updating domain in domain table failed. " + e);
                    return null;
                }
            }
            // A stylesheet matched only through a parent path keeps the result for these category ids only.
            if (urlPath.endsWith(".css") && cUrl != null && !(urlPath.equalsIgnoreCase(cUrl.urlMd5)))
            {
                boolean isCategory = false;
                int arr[] = cUrl.urlCategories;
                int catLen = arr.length;
                for (int i = 0; i < catLen; i++)
                {
                    int categoryId = arr[i];
                    if (categoryId == 34 || categoryId == 24 || categoryId == 63 || categoryId == 69)
                    {
                        isCategory = true;
                        break;
                    }
                }
                // For example, a request for /s/site.css that matched only /s/ returns null unless
                // that entry's categories include one of the four ids above. An exact match on the
                // stylesheet path is never filtered this way.
                if (!isCategory)
                {
                    return null;
                }
            }
            LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Exit. readUrl");
        }
        catch (Exception e)
        {
            LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler " + ": Reading url data failed. " + e);
            return null;
        }
        finally
        {
            if (urlCursor != null)
            {
                urlCursor.close();
            }
            if (domCursor != null)
            {
                domCursor.close();
            }
        }
        return cUrl;
    }

    /**
     * Only the text after the last '/' is checked for a dot. /img/logo.png gives true, while
     * /a.b/c gives false because its final segment c has no dot.
     */
    private boolean hasFileExtension(String url)
    {
        boolean hasExtension = false;
        if (!StringUtils.isBlank(url))
        {
            int index = url.lastIndexOf('/');
            url = url.substring(index + 1);
            if (!StringUtils.isBlank(url) && url.contains("."))
            {
                hasExtension = true;
            }
        }
        return hasExtension;
    }

    /**
     * Reverses the "34, 24" storage format into {34, 24}, trimming the space around each token. A
     * blank string or any token that is not a number gives null.
     */
    private int[] parseCategoryIds(String categoryIdString)
    {
        if (!StringUtils.isBlank(categoryIdString))
        {
            StringTokenizer tokenizer = new StringTokenizer(categoryIdString, ",");
            // The array is sized from countTokens, so the loop reads exactly as many tokens as the
            // tokenizer reported.
            int[] tokenValues = new int[tokenizer.countTokens()];
            for (int tok = 0; tok < tokenValues.length; tok++)
            {
                try
                {
                    tokenValues[tok] = Integer.parseInt(tokenizer.nextToken().trim());
                }
                catch (NoSuchElementException nep)
                {
                    LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler " + ": Category id parsing failed. " + nep);
                    return null;
                }
                catch (NumberFormatException nfe)
                {
                    LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler " + ": Category id parsing failed. " + nfe);
                    return null;
                }
            }
            return tokenValues;
        }
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Invalid category id string.");
        return null;
    }

    boolean addUrl(String domId, UrlEntry urlObj)
    {
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Entry. addUrl");
        String categoryIds = Arrays.toString(urlObj.urlCategories);
        try
        {
            int len = categoryIds.length();
            // Brackets are stripped exactly as in insertUrls, so rows written here read back
            // through parseCategoryIds the same way.
            categoryIds = categoryIds.substring(1, len - 1);
        }
        catch (IndexOutOfBoundsException e)
        {
            LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler : substring failed. " + e);
            e.printStackTrace();
            return false;
        }
        ContentValues value = new ContentValues();
        value.put("categoryIds", categoryIds);
        value.put("domainId", domId);
        value.put("urlId", urlObj.urlId);
        value.put("urlPath", urlObj.urlMd5);
        try
        {
            // CONFLICT_REPLACE (5) replaces a conflicting row, so adding a URL that is already
            // stored acts as an overwrite rather than a failure.
            long id = database.insertWithOnConflict("url", null, value, 5);
            if (id == -1l)
            {
                LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Inserting url in db failed.");

                return false;
            }
        }
        catch (Exception e)
        {
            LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler : Inserting url in db failed. " + e);
            return false;
        }
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Exit. addUrl");
        return true;
    }

    final boolean deleteUrl(String domId, UrlEntry urlObj)
    {
        int rowDeleted = -1;
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Entry. deleteUrl");
        String selection = "domainId=? AND urlId=?";
        try
        {
            rowDeleted = database.delete("url", selection, new String[] { domId, urlObj.urlId });
            // Rows are matched by both domain id and URL id. Zero rows removed means there was
            // nothing to delete, and that is reported as false.
            if (rowDeleted <= 0)
            {
                LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler" + " :  Url delete failed.");
                return false;
            }
        }
        catch (Exception e)
        {
            LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler : Url delete failed. " + e);
            return false;
        }
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Exit. deleteUrl");
        return true;
    }

    /**
     * Returns the suffix list's stored last-modified time, or -1 when the table is empty or the
     * query fails.
     */
    final long getSuffixLastModifiedTime()
    {
        long suffixLastModifiedTime = -1l;
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Entry. getSuffixLastModifiedTime");
        Cursor cursor = null;
        try
        {
            String[] columns = new String[] { "suffixlmt" };
            cursor = database.query("suffixListLMT", columns, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                // When the table holds several rows, the value from the last row the cursor
                // returns wins.
                while (cursor.moveToNext())
                    suffixLastModifiedTime = cursor.getLong(cursor.getColumnIndex("suffixlmt"));
            }
            if (cursor != null)
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {
            LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : While retrieving suffix LMT from db failed =" + e);
            if (cursor != null)
                cursor.close();
        }


        return suffixLastModifiedTime;
    }

    boolean insertSuffixListLastModifiedTime(long newLastModifiedTime)
    {
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Entry. insertSuffixListLastModifiedTime");
        ContentValues value = new ContentValues();
        value.put("suffixlmt", Long.valueOf(newLastModifiedTime));
        try
        {
            // CONFLICT_REPLACE (5) replaces any row that conflicts on a unique constraint, and any
            // other failure is caught and returned as false.
            database.insertWithOnConflict("suffixListLMT", null, value, 5);
        }
        catch (Exception e)
        {
            LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler " + ": Inserting suffix last modified time " + " in db failed" + e);
            return false;
        }
        return true;
    }

    /**
     * Rewrites the category ids and stored path of the URL row found by domain id and URL id. A
     * missing row gives false, as with deleteUrl.
     */
    final boolean updateUrl(String domId, UrlEntry urlObj)
    {
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Entry. updateUrl");
        String whereClause = "domainId=? AND urlId=?";
        String categoryIds = Arrays.toString(urlObj.urlCategories);
        try
        {
            int len = categoryIds.length();
            categoryIds = categoryIds.substring(1, len - 1);
        }
        catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
            LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler : substring failed. " + e);
            return false;
        }
        ContentValues value = new ContentValues();
        value.put("categoryIds", categoryIds);
        value.put("urlPath", urlObj.urlMd5);
        try
        {
            int rows = database.update("url", value, whereClause, new String[] { domId, urlObj.urlId });
            if (rows <= 0)
            {
                LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Update url sqlite api failed.");

                return false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Exit updateUrl .");
        return true;
    }

    private boolean openDb(int mode)
    {
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : CacheManger Entry. open");
        // A handle that is already open is kept, so only the first call opens one, whatever mode
        // later calls ask for.
        if (database == null)
        {
            // Mode 1 asks for a readable handle and mode 2 for a writable one. Any other mode
            // opens nothing yet still returns true.
            if (1 == mode)
            {
                try
                {
                    database = dbHelper.getReadableDatabase();
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                    LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler : Open db in read mode failed. " + e);
                    return false;
                }
            }
            else if (2 == mode)
            {
                try
                {
                    database = dbHelper.getWritableDatabase();
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                    LogHelper.log("WEBURLCATLIB", 5, "CacheDbHandler : Open db in write mode failed. " + e);
                    return false;
                }
            }
        }
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : CacheManger Exit. open");
        return true;
    }

    final void close()
    {
        LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Entry. close()");
        // The database handle is closed before its helper. The field is not nulled, so this object
        // cannot be reopened through openDb afterwards.
        database.close();
        dbHelper.close();
    }
}
