/*
 * Static helpers over private-mode SharedPreferences files chosen by name; each call looks the
 * file up by name and writes with apply, which returns before the disk write finishes. The methods
 * with a 2 suffix do the actual reads and writes, and the other boolean, string, long, int,
 * remove, clear and contains helpers forward to them. get and put handle any supported type
 * through one call. The secure string pair AES-encrypts the key, the value or both, using key
 * bytes derived from the app's uid and package name. It stores the cipher output as uppercase hex
 * so it fits a string preference.
 */
package com.bratavio.lib.storage;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class SecurePrefs {

    // Secure modes: encrypt only the key, only the value, or both
    private static final int MODE_OBSCURE = 1;
    /**
     * These constants are private, so callers outside this class pass the bare numbers 1, 2 or 3
     * as secureMode.
     */
    private static final int MODE_CONCEAL = 2;
    private static final int MODE_BOTH = 3;

    public static final boolean getBoolean3(Context context, String prefName, String key) {

        return getBoolean2(context, prefName, key, false);
    }

    public static final boolean getBoolean2(Context context, String prefName, String key, boolean defValue) {

        // SharedPreferences throws ClassCastException when the key holds a value of another type,
        // and the other typed getters here do the same.
        return context.getSharedPreferences(prefName, MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static final void remove2(Context context, String prefName, String key) {

        // Removing an absent key changes nothing. Like every writer here, apply queues the change,
        // and later reads in this process already see it.
        context.getSharedPreferences(prefName, MODE_PRIVATE).edit().remove(key).apply();
    }

    public static final void putBoolean2(Context context, String prefName, String key, boolean value) {

        context.getSharedPreferences(prefName, MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static final void putString2(Context context, String prefName, String key, String value) {

        context.getSharedPreferences(prefName, MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static final String getString2(Context context, String prefName, String key, String defValue) {

        return context.getSharedPreferences(prefName, MODE_PRIVATE).getString(key, defValue);
    }

    public static final void putLong2(Context context, String prefName, String key, Long value) {

        // A null Long fails with NullPointerException when it is unboxed, before anything is
        // applied; putInt2 behaves the same.
        context.getSharedPreferences(prefName, MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public static final Long getLong2(Context context, String prefName, String key, Long defValue) {

        // A null defValue fails on unboxing even when the key exists, as in getInt2; the primitive
        // overloads below cannot pass null.
        return context.getSharedPreferences(prefName, MODE_PRIVATE).getLong(key, defValue);
    }

    public static final void putInt2(Context context, String prefName, String key, Integer value) {

        context.getSharedPreferences(prefName, MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static final Integer getInt2(Context context, String prefName, String key, Integer defValue) {

        return context.getSharedPreferences(prefName, MODE_PRIVATE).getInt(key, defValue);
    }

    public static final void clear2(Context context, String prefName) {

        // Clears every key in the named file, not just one entry.
        context.getSharedPreferences(prefName, MODE_PRIVATE).edit().clear().apply();
    }

    public static boolean contains2(Context context, String prefName, String key) {

        return context.getSharedPreferences(prefName, MODE_PRIVATE).contains(key);
    }

    // The forms without a number suffix are the same plain store, with primitive arguments.

    public static boolean getBoolean(Context context, String prefName, String key) {
        return getBoolean2(context, prefName, key, false);
    }

    public static boolean getBoolean(Context context, String prefName, String key, boolean defValue) {
        return getBoolean2(context, prefName, key, defValue);
    }

    public static boolean getBoolean3(Context context, String prefName, String key, boolean defValue) {
        return getBoolean2(context, prefName, key, defValue);
    }

    /** A boolean that defaults to false, e.g. PREF_LICENSE_AGREED. */
    public static boolean getFlag(Context context, String prefName, String key) {
        return getBoolean2(context, prefName, key, false);
    }

    public static boolean getBooleanWithoutDecrypt(Context context, String prefName, String key, boolean defValue) {
        return getBoolean2(context, prefName, key, defValue);
    }

    public static void putBooleanWithoutEncrypt(Context context, String prefName, String key, boolean value) {
        putBoolean2(context, prefName, key, value);
    }

    public static void putBoolean(Context context, String prefName, String key, boolean value) {
        putBoolean2(context, prefName, key, value);
    }

    public static String getString(Context context, String prefName, String key, String defValue) {
        return getString2(context, prefName, key, defValue);
    }

    public static void putString(Context context, String prefName, String key, String value) {
        putString2(context, prefName, key, value);
    }

    public static long getLong(Context context, String prefName, String key, long defValue) {
        return getLong2(context, prefName, key, defValue);
    }

    public static void putLong(Context context, String prefName, String key, long value) {
        putLong2(context, prefName, key, value);
    }

    public static int getInt(Context context, String prefName, String key, int defValue) {
        return getInt2(context, prefName, key, defValue);
    }

    public static void putInt(Context context, String prefName, String key, int value) {
        putInt2(context, prefName, key, value);
    }

    public static void remove(Context context, String prefName, String key) {
        remove2(context, prefName, key);
    }

    public static void clear(Context context, String prefName) {
        clear2(context, prefName);
    }

    public static boolean contains(Context context, String prefName, String key) {
        return contains2(context, prefName, key);
    }

    /**
     * The stored value whatever its type, or defValue when the key is absent.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String prefName, String key, T defValue) {
        // getAll holds only stored entries, so null means the key is absent. The cast is
        // unchecked: a stored Integer read with a String defValue fails with ClassCastException
        // where the caller uses the result.
        Object value = context.getSharedPreferences(prefName, MODE_PRIVATE).getAll().get(key);
        return value == null ? defValue : (T) value;
    }

    /**
     * Stores a Boolean, Integer, Long, Float or String under its own type (anything else as its
     * text); null removes the key.
     */
    public static void put(Context context, String prefName, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, MODE_PRIVATE).edit();
        if (value == null) {
            // Removing on null makes a later get return its defValue.
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type is stored as text, e.g. a Double 3.5 becomes the String "3.5", and
            // get later returns it as a String.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public static void putValue(Context context, String prefName, String key, Object value) {
        put(context, prefName, key, value);
    }

    public static final void putSecureString(Context context, String prefName, String key, String value
            , int secureMode) {

        SharedPreferences preferences = context.getSharedPreferences(prefName, MODE_PRIVATE);
        String updatedKey = transformKey(context, key, secureMode);
        String updatedValue = ((MODE_CONCEAL == secureMode) || (MODE_BOTH == secureMode))
                ? encrypt(context, value) : value;
        // encrypt returns null on failure, and a null updatedValue makes putString act as remove
        // for that key.
        preferences.edit().putString(updatedKey, updatedValue).apply();
    }

    public static final String getSecureString(Context context, String prefName, String key, String defValue,
                                               int secureMode) {

        SharedPreferences preferences = context.getSharedPreferences(prefName, MODE_PRIVATE);
        // Mode 2 stored the key as given, so it is used unchanged. Modes 1 and 3 recompute the
        // encrypted key, which finds the entry only if encrypt yields the same text for the same
        // key and seed as when it was written.
        key = (MODE_CONCEAL == secureMode) ?
                key : transformKey(context, key, secureMode);
        String value = preferences.getString(key, defValue);
        // Modes 2 and 3 decrypt the stored hex. If decryption fails, as it can when the uid or
        // package name differs from the one used to write, the result is null.
        value = (MODE_OBSCURE == secureMode) ? value : decrypt(context, value);
        return value;
    }

    private static final String transformKey(Context context, String key, int mode) {

        // Modes 1 and 3 share the encryption branch; mode 2 and any other number return the key
        // unchanged.
        switch (mode) {

            case MODE_OBSCURE:
            case MODE_BOTH:
                key = encrypt(context, key);
        }
        return key;
    }

    private static final String keySeed(Context context) {

        // Example: uid 10123 and package com.example.app give 10123com.example.app, which encrypt
        // and decrypt then cut to its first 16 characters, 10123com.example.
        String packageName = context.getPackageName();
        StringBuilder builder = new StringBuilder();
        builder.append(getUid(context, packageName));
        builder.append(packageName);
        return builder.toString();
    }

    private static final int getUid(Context context, String packageName) {

        // Any failure, including an unknown package, yields -1, so the seed then starts with -1.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info.uid;
        } catch (Exception e) {
            return -1;
        }
    }

    private static String encrypt(Context context, String key) {

        String encrypted = null;
        // Null and empty input are returned as they are, so an empty value is stored and read back
        // as empty.
        if ((key == null) || key.equals("")) {
            return key;
        }

        String seed = SecurePrefs.keySeed(context);
        // AES needs 16, 24 or 32 key bytes. Taking the first 16 characters gives a 16-byte key for
        // ASCII text, and seeds shorter than 16 fall back to a fixed 16-character constant.
        seed = seed.length() < 16 ? "PLACEHOLDER_KEY_" : seed.substring(0, 16);
        Key aesKey = new SecretKeySpec(seed.getBytes(), "AES");
        try {

            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey);
            // Each cipher byte becomes two uppercase hex digits, so the text is twice the
            // ciphertext length.
            return toHex(cipher.doFinal(key.getBytes()), true);

        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
                | IllegalBlockSizeException | BadPaddingException bnb) {
            // encryption failed, fall through to null
        } catch (Exception e) {
            // encryption failed, fall through to null
        }
        // This line is reached only after a caught failure, so encrypt returns null in that case.
        return encrypted;
    }

    private static String decrypt(Context context, String source) {

        byte[] decrypted = null;
        if ((source == null) || source.equals("")) {
            return source;
        }

        String seed = SecurePrefs.keySeed(context);
        // The seed must be derived exactly as in encrypt, or the key differs and decryption fails.
        seed = seed.length() < 16 ? "PLACEHOLDER_KEY_" : seed.substring(0, 16);
        Key key = new SecretKeySpec(seed.getBytes(), "AES");
        try {

            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            // fromHex returns null for text containing a non-hex pair; the failing doFinal on that
            // null is caught below, so decrypt returns null.
            decrypted = cipher.doFinal(fromHex(source));
            // Bytes become text with the platform default charset, matching getBytes in encrypt.
            return new String(decrypted);

        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
                | IllegalBlockSizeException | BadPaddingException bnb) {
            // decryption failed, fall through to null
        } catch (Exception e) {
            // decryption failed, fall through to null
        }
        return null;
    }

    private static final String toHex(byte[] source, boolean upperCase) {

        // Null input gives an empty string, not null.
        if (null == source) {
            return "";
        }

        StringBuffer buffer = new StringBuffer(source.length * 2);
        for (int l = 0; l < source.length; l++) {
            appendHex(buffer, source[l], upperCase);
        }
        return buffer.toString();
    }

    private static final byte[] fromHex(String source) {

        if ((source == null) || source.trim().equals("")) {
            return null;
        }

        // Integer division drops a trailing odd character: ABC yields one byte, from AB.
        int extractedLength = source.length() / 2;
        byte[] extracted = new byte[extractedLength];
        for (int l = 0; l < extractedLength; ++l) {
            String numbersInHex = source.substring(2 * l, 2 * l + 2);
            try {
                // Example: FF parses to 255, and the byte cast stores -1, the same byte that
                // appendHex turns into FF.
                int numbersInDecimal = Integer.valueOf(numbersInHex, /*hex to*/16);
                extracted[l] = (byte) numbersInDecimal;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return extracted;
    }

    private static final void appendHex(StringBuffer buffer, byte bits, boolean upperCase) {

        if (upperCase) {
            // The high nibble is shifted down and masked with 15, which also drops the sign bits
            // of negative bytes. For example, -1 gives 15 and 15, so FF, and 58 gives 3 and 10, so
            // 3A.
            buffer.append("0123456789ABCDEF".charAt((bits >> /*4*/2*2) & /*0xF*/15))
                    .append("0123456789ABCDEF".charAt(bits & /*0xF*/(1 << 4) - 1));
        } else {
            buffer.append("0123456789abcdef".charAt((bits >> /*4*/2*2) & /*0xF*/15))
                    .append("0123456789abcdef".charAt(bits & /*0xF*/(1 << 4) - 1));
        }
    }
}
