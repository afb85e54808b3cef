/*
 * Keeps blocking keywords in the BlockedKeywords table of the call blocker database and checks
 * text against them. Every method goes through getDatabase, which throws IllegalStateException
 * until CallBlockDatabase supplies a database, so that database must be set up first. addKeyword
 * calls isKeywordStored first so the same keyword is not inserted twice. containsKeyword
 * upper-cases the text and each stored keyword, then tests each keyword with matchesWholeWord and
 * stops at the first hit.
 */
package com.bratavio.sdk.blocker.antispam;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.callblocker.series.CallBlockDatabase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Provides api to store, remove and check keyword.
 *
 */
public class KeywordStore {

    /**
     * Gets call blocker database instance
     */
    private static DatabaseWrapper getDatabase() {
        DatabaseWrapper database = CallBlockDatabase.getDatabase();
        // Failing loudly here means no caller can silently read or write against a missing
        // database.
        if (database == null) {
            throw new IllegalStateException("Keyword Database is not initialized.");
        }
        return database;
    }

    /**
     * Adds keyword to block with anti-spam filter
     *
     * @param keyword Keyword to add for blocking
     * @return result of operation.
     */
    public static long addKeyword(String keyword) {
        // The id stays 0 when the keyword is already stored or when the insert throws.
        long id = 0l;
        if (!isKeywordStored(keyword)) {
            ContentValues values = new ContentValues();
            values.put("keywords", keyword);

            try {
                id = getDatabase().insert("BlockedKeywords", values);
            } catch (Exception e) {
            }

            LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 1,
                    "Added keyword:" + id + " :" + keyword);
        }

        return id;
    }

    /**
     * Removes keyword from the anti-spam filter
     *
     * @param keyword Keyword to remove from blocking
     * @return result of operation.
     */
    public static int removeKeyword(String keyword) {
        String[] whereClauseArgs = new String[]{keyword};
        // -1 is returned only when the delete throws SQLiteException; other exceptions propagate
        // to the caller.
        int id = -1;
        try {

            id = getDatabase().delete("BlockedKeywords", "keywords = ? ",
                    whereClauseArgs);


        } catch (SQLiteException e) {
            LogHelper.log("CALL_BLOCKER_SDK", 1,
                    "Exception in removing keyword: " + e.getLocalizedMessage());
        }

        LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 1,
                "Removed keyword:" + id + ":" + keyword);

        return id;
    }

    public static int getKeywordCount() {
        int count = 0;
        // The count is 0 when the cursor is null or has no first row.
        Cursor cursor = getDatabase().rawQuery(
                "select count(*) from BlockedKeywords", new String[]{});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * @return Array list of keyword with anti-spam enabled
     */
    public static ArrayList<String> getKeywords() {
        ArrayList<String> list = new ArrayList<String>();
        // The first argument requests distinct rows, and the keywords come back in the order the
        // cursor returns them.
        Cursor cursor = getDatabase().query(true, "BlockedKeywords", null, null, null, null, null, null, null);
        if (cursor == null) {
            LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 1, "Empty keywords");
        } else {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex("keywords")));
            }
            cursor.close();
        }
        return list;
    }

    public static boolean containsKeyword(String sms) {


        byte[] smsBytes = null;
        String smsString = null;
        try {
            smsBytes = sms.getBytes();
            // The text is turned into bytes with the default charset and then read back as UTF-8
            // before it is upper-cased.
            smsString = new String(smsBytes, "UTF8");
        } catch (UnsupportedEncodingException e2) {
            LogHelper.logException("CALL_BLOCKER_ANTI_SPAM", 5, "Error while checking blocked keyword", e2);
        }
        String upperCasedSMS = null;
        if (smsString != null) {
            // Both the text and each keyword are upper-cased with the same default locale, which
            // makes the match case-insensitive.
            upperCasedSMS = smsString.toUpperCase(Locale.getDefault());
        }
        // Every stored keyword is read on each call, so the cost grows with the number of
        // keywords.
        Cursor cursor = getDatabase().query(true, "BlockedKeywords", null, null, null, null, null, null, null);
        if (cursor == null) {
            LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 1, "No keywords list");
            return false;
        }
        while (cursor.moveToNext()) {
            if (matchesWholeWord(cursor.getString(cursor.getColumnIndex(
                    "keywords")).toUpperCase(Locale.getDefault()), upperCasedSMS)) {
                cursor.close();
                return true;
            }
        }
        cursor.close();
        return false;
    }

    /**
     * Checks whether the pattern occurs in the text as a whole word, delimited by
     * space, '.', ',', ';', new line or the text bounds.
     */
    private static boolean matchesWholeWord(String pattern, String txt) {
        try {
            // lastIndex bounds the loop, because no match can start after the last occurrence of
            // the pattern.
            int firstIndexOf = txt.indexOf(pattern);
            int lastIndex = txt.lastIndexOf(pattern);
            if (firstIndexOf >= 0) {
                int pttLen = pattern.length();
                int txtLen = txt.length();
                while (firstIndexOf >= 0 && firstIndexOf <= lastIndex) {
                    int lastCharIdx = firstIndexOf + pttLen;
                    // A match must start at the beginning of the text or right after a space, '.',
                    // ',', ';' or newline.
                    if (firstIndexOf == 0
                            || (' ' == txt.charAt(firstIndexOf - 1))
                            || ('.' == txt.charAt(firstIndexOf - 1))
                            || (',' == txt.charAt(firstIndexOf - 1))
                            || (';' == txt.charAt(firstIndexOf - 1))
                            || ('\n' == txt.charAt(firstIndexOf - 1))) {

                        // lastCharIdx is one past the match, so when it equals txtLen the match
                        // ends the text. For example, "WIN" in "YOU WIN" starts at 4 and gives
                        // 4+3=7, which is the text length.
                        if (lastCharIdx == txtLen) {
                            return true; //== condition required, Length vs Index
                        } else if (lastCharIdx < txtLen) { //< condition required, Length vs Index
                            // The match must be followed by the same delimiters. For "WIN" in "YOU
                            // WIN." the character at index 7 is '.', so this returns true.
                            if ((' ' == txt.charAt(lastCharIdx))
                                    || ('.' == txt.charAt(lastCharIdx))
                                    || (',' == txt.charAt(lastCharIdx))
                                    || (';' == txt.charAt(lastCharIdx))
                                    || ('\n' == txt.charAt(lastCharIdx))) {
                                return true;
                            }
                        }
                    }
                    // The search resumes after the current match. For "WIN" in "WINNER WIN" the
                    // first hit at 0 fails because 'N' follows it, and the next hit is found at 7.
                    // An empty pattern gives lastCharIdx equal to firstIndexOf, so the loop ends
                    // instead of repeating.
                    firstIndexOf = lastCharIdx > firstIndexOf
                            ? txt.indexOf(pattern, lastCharIdx) : -1; //reordering offset
                }
            }
        } catch (Exception e) {
            // A null text makes indexOf throw, and that exception lands here, so the result is
            // false.
            LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 5, e.toString());
        }
        return false;
    }

    public static boolean isKeywordStored(String keyword) {

        String[] whereClauseArgs = new String[]{keyword};
        // The keyword is bound as a parameter and compared with '=', so only stored values equal
        // to it count; no upper-casing is applied here.
        Cursor cursor = getDatabase().query(true, "BlockedKeywords", null, "keywords = ? ", whereClauseArgs, null, null, null, null);
        if (cursor == null) {
            return false;
        }
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }
}
