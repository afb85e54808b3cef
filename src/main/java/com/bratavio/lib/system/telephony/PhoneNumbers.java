/*
 * Static routines that parse, normalize and compare phone number strings. compareNumbers is the
 * core. It strips separators from numeric inputs, checks them with isPhoneNumber, then walks both
 * backward from findNumberEnd, counting matching dialable characters with 'N' as a wildcard. It
 * judges equality from the match count and the prefixes left over, using isIddPrefixed,
 * isPlusOrTrunkPrefixed and hasLeadingZero. Other methods reduce numbers to dialable characters,
 * digits or the last seven digits, classify SMS addresses with PhoneNumberUtils, and build tel
 * URIs and SQL match fragments.
 */
package com.bratavio.lib.system.telephony;

import android.database.DatabaseUtils;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import com.bratavio.lib.logging.LogHelper;

public class PhoneNumbers {

    // Smaller of two indexes, ignoring negative ones; -1 if both are negative.
    private static int minNonNegative(int a, int b) {
        // Examples: (5, -1) gives 5, (3, 7) gives 3 and (-1, -1) gives -1.
        if (a < 0 || b < 0) {
            return a >= 0 ? a : (b >= 0 ? b : -1);
        }
        return a < b ? a : b;
    }

    // Index of the last character before any post-dial part (',' or ';').
    private static int findNumberEnd(final String s) {
        // Example: "555123,9" has its comma at 6, giving 5. "5551234" gives 6, its last index, and
        // "" gives -1.
        int end = s.length();
        int posComma = s.indexOf(',');
        int posSemicolon = s.indexOf(';');
        int pos = minNonNegative(posComma, posSemicolon);
        if (pos >= 0) {
            end = pos - 1;
        } else {
            end--;
        }
        return end;
    }

    // True if the first len characters form only "+", "00" or "011".
    private static boolean isIddPrefixed(String s, int len) {
        // States: 0 is the start, 1 follows '+', 2 follows '0', 3 follows "00", 4 follows "01" and
        // 5 follows "011". Characters that are not post-dialable, such as '-', are skipped. Any
        // other dialable character returns false. For example, "0 1-1" ends in state 5, so it is
        // true.
        int state = 0;
        for (int i = 0; i < len; ++i) {
            final char c = s.charAt(i);
            switch (state) {
                case 0: {
                    if (c == '+') {
                        state = 1;
                    } else if (c == '0') {
                        state = 2;
                    } else if (isPostDialable(c)) {
                        return false;
                    }
                    continue;
                }
                case 2: {
                    if (c == '0') {
                        state = 3;
                    } else if (c == '1') {
                        state = 4;
                    } else if (isPostDialable(c)) {
                        return false;
                    }
                    continue;
                }
                case 4: {
                    if (c == '1') {
                        state = 5;
                    } else if (isPostDialable(c)) {
                        return false;
                    }
                    continue;
                }
                default: {
                    if (isPostDialable(c)) {
                        return false;
                    }
                    continue;
                }
            }
        }
        return state == 1 || state == 3 || state == 5;
    }

    // True if the first len characters are an international prefix followed by one to three digits.
    private static boolean isPlusOrTrunkPrefixed(String s, int len) {
        // Same prefix states, then states 6 to 8 count up to three digits. A fourth digit lands in
        // the default branch and returns false. Example: "+44" ends in state 7, so it is true, but
        // "+4412" is false.
        int state = 0;
        for (int i = 0; i < len; ++i) {
            final char c = s.charAt(i);
            switch (state) {
                case 0: {
                    if (c == '+') {
                        state = 1;
                    } else if (c == '0') {
                        state = 2;
                    } else if (isPostDialable(c)) {
                        return false;
                    }
                    continue;
                }
                case 2: {
                    if (c == '0') {
                        state = 3;
                    } else if (c == '1') {
                        state = 4;
                    } else if (isPostDialable(c)) {
                        return false;
                    }
                    continue;
                }
                case 4:
                    if (c == '1') {
                        state = 5;
                    } else if (isPostDialable(c)) {
                        return false;
                    }
                    continue;
                case 1:
                case 3:
                case 5:
                    // A non-digit dialable character straight after the prefix, such as '*',
                    // rejects the prefix.
                    if (isDecimalDigit(c)) {
                        state = 6;
                    } else if (isPostDialable(c)) {
                        return false;
                    }
                    continue;
                case 6:
                case 7:
                    if (isDecimalDigit(c)) {
                        ++state;
                    } else if (isPostDialable(c)) {
                        return false;
                    }
                    continue;
                default: {
                    if (isPostDialable(c)) {
                        return false;
                    }
                    continue;
                }
            }
        }
        return state == 6 || state == 7 || state == 8;
    }

    // True if the first len characters contain exactly one dialable character, a '0'.
    private static boolean hasLeadingZero(String s, int len) {
        // Examples: "0" and "(0)" are true. "00" is false because the second '0' is post-dialable,
        // and "" is false.
        boolean hasZero = false;
        for (int i = 0; i < len; ++i) {
            char c = s.charAt(i);
            if (c == '0' && !hasZero) {
                hasZero = true;
            } else if (isPostDialable(c)) {
                return false;
            }
        }
        return hasZero;
    }

    private static boolean isSeparator(char c) {
        // Only hyphen and space separate digit groups.
        return "- ".indexOf(c) != -1;
    }

    public static boolean isDecimalDigit(char c) {
        return c >= '0' && c <= '9';
    }

    public static boolean isDialable(char c) {
        // 'N' is treated by compareNumbers as a wildcard that matches any character.
        return c >= '0' && c <= '9' || c == '*' || c == '#' || c == '+' || c == 'N';
    }

    public static boolean isPostDialable(char c) {
        // Adds ',' and ';', which mark the start of a post-dial part.
        return c >= '0' && c <= '9' || c == '*' || c == '#' || c == '+' || c == 'N' || c == ';'
                || c == ',';
    }

    public static String stripNonDialable(final String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        final int len = phoneNumber.length();
        StringBuilder dialable = new StringBuilder(len);
        for (int i = 0; i < len; ++i) {
            final char inputChar = phoneNumber.charAt(i);
            // Character.digit also accepts decimal digits from other Unicode scripts. Appending
            // the int value turns them into ASCII, so an Arabic-Indic four becomes "4".
            final int dig = Character.digit(inputChar, 10);
            if (dig != -1) {
                dialable.append(dig);
            } else if (isPostDialable(inputChar)) {
                dialable.append(inputChar);
            }
        }
        return dialable.toString();
    }

    // Compares two numbers from their ends, allowing differing international prefixes.
    public static boolean compareNumbers(String num1, String num2) {
        boolean isEq;
        // Only input without letters (other than 'N') is stripped, so "555-1234" becomes "5551234"
        // before validation.
        if (PhoneNumbers.isNumeric(num1)) {
            num1 = PhoneNumbers.stripSeparators(num1);
        }
        if (PhoneNumbers.isNumeric(num2)) {
            num2 = PhoneNumbers.stripSeparators(num2);
        }
        final boolean isNumber1 = isPhoneNumber(num1);
        final boolean isNumber2 = isPhoneNumber(num2);
        if (!(isNumber1 || isNumber2)) {
            // Two inputs that are not phone numbers match only on exact string equality.
            isEq = num1.equals(num2);
        } else {
            if (!isNumber1 || !isNumber2) {
                // Exactly one valid number means no match.
                return false;
            }
            if (PhoneNumberChecks.isBlank(num1) || PhoneNumberChecks.isBlank(num2)) {
                return false;
            }
            int idx1 = findNumberEnd(num1);
            int idx2 = findNumberEnd(num2);
            int skippedChars1 = 0;
            int skippedChars2 = 0;
            int matchingDigits = 0;
            // Separators count as skipped and are stepped past. A comparison only happens on a
            // pass where both current characters are dialable. The side that was not skipped is
            // read again on the next pass.
            while (idx1 >= 0 && idx2 >= 0) {
                boolean firstCharValid = true;
                final char char1 = num1.charAt(idx1);
                if (!isDialable(char1)) {
                    ++skippedChars1;
                    --idx1;
                    firstCharValid = false;
                }
                final char char2 = num2.charAt(idx2);
                if (!isDialable(char2)) {
                    ++skippedChars2;
                    --idx2;
                    firstCharValid = false;
                }
                if (firstCharValid) {
                    // 'N' on either side matches any character.
                    if (char2 != char1 && char1 != 'N' && char2 != 'N') {
                        break;
                    }
                    --idx1;
                    ++matchingDigits;
                    --idx2;
                }
            }
            // Fewer than seven matches means equal only if both have the same number of counted
            // characters and all of them matched. For example, "2345" vs "12345" gives 4 matches,
            // but 4 ≠ 5, so false.
            if (matchingDigits < 7) {
                if (num1.length() - skippedChars1 == num2.length() - skippedChars2
                        && num1.length() - skippedChars1 == matchingDigits) {
                    return true;
                }
                return false;
            }
            // Example: "5551234" vs "+15551234" matches 7 and uses up the first number, so true.
            if (matchingDigits >= 7 && (idx1 < 0 || idx2 < 0)) {
                return true;
            }
            // Example: "+445551234" vs "00445551234" matches 9, leaving "+" and "00", both
            // international prefixes, so true.
            if (isIddPrefixed(num1, idx1 + 1) && isIddPrefixed(num2, idx2 + 1)) {
                return true;
            }
            // Example: "05551234" vs "+445551234" matches 7, leaving "0" and "+44", so true.
            if (hasLeadingZero(num1, idx1 + 1) && isPlusOrTrunkPrefixed(num2, idx2 + 1)
                    || hasLeadingZero(num2, idx2 + 1)
                    && isPlusOrTrunkPrefixed(num1, idx1 + 1)) {
                return true;
            }
            return false;
        }
        return isEq;
    }

    // Optional leading '+', then digit groups separated by single '-' or ' '.
    public static boolean isPhoneNumber(String number) {
        // Examples: "+1 555-1234" is true. "555--1234", "555-", "-555" and "+" are false, since a
        // separator may not start, end or repeat.
        if (number == null || number.length() == 0) {
            return false;
        }
        boolean digitState = true;
        int startPos = 0;
        if (number.charAt(0) == '+') {
            startPos = 1;
        }
        for (int s = startPos; s < number.length(); s++) {
            char c = number.charAt(s);
            if (isDecimalDigit(c)) {
                digitState = false;
            } else if (isSeparator(c)) {
                if (digitState) {
                    return false;
                }
                digitState = true;
            } else {
                return false;
            }
        }
        return !digitState;
    }

    public static String extractDigits(String number) {
        // Null or empty input is returned unchanged. Otherwise every non-digit is dropped, so "+1
        // (555) 123" gives "1555123".
        if (number == null || number.length() == 0) {
            return number;
        }
        int startPos = 0;
        if (number.charAt(0) == '+') {
            startPos = 1;
        }
        StringBuilder digits = new StringBuilder();
        for (int s = startPos; s < number.length(); s++) {
            char c = number.charAt(s);
            if (isDecimalDigit(c)) {
                digits.append(c);
            }
        }
        return digits.toString();
    }

    public static String getLastSevenDigits(String rawNumber) {
        String number = rawNumber;
        // Input that is not an SMS address is returned unchanged. Blank input returns false there
        // and reaches the next branch, which gives "".
        if (isNotSmsAddress(number)) {
            return number;
        } else if (PhoneNumberChecks.isBlank(number)) {
            LogHelper.log("FORMAT_UTIL", Log.WARN,
                    "QhPhoneNumberUtils->shorten : input number is Null or Empty");
            number = "";
            return number;
        } else {
            // Example: "+1 555-123-4567" becomes "+15551234567" and then "1234567". Shorter
            // results are returned whole.
            final String dialableNumber = stripNonDialable(number);
            final int len = dialableNumber.length();
            int startPos = len - 7;
            if (startPos < 0) {
                startPos = 0;
            }
            return dialableNumber.substring(startPos, len);
        }
    }

    public static String stripSeparators(String phoneNumber) {
        // Removes formatting characters and also '*', '#', ',', ';' and 'N', but keeps '+'. For
        // example, "(555) 123-4567" becomes "5551234567".
        final StringBuilder ret = new StringBuilder(phoneNumber.length());
        for (int i = 0; i < phoneNumber.length(); ++i) {
            if (phoneNumber.charAt(i) != '(' && phoneNumber.charAt(i) != ')'
                    && phoneNumber.charAt(i) != '-' && phoneNumber.charAt(i) != ' '
                    && phoneNumber.charAt(i) != '.' && phoneNumber.charAt(i) != '*'
                    && phoneNumber.charAt(i) != '#' && phoneNumber.charAt(i) != ','
                    && phoneNumber.charAt(i) != ';' && phoneNumber.charAt(i) != 'N') {
                ret.append(phoneNumber.charAt(i));
            }
        }
        return ret.toString();
    }

    // True if the value is not blank and has no letters other than 'N'.
    public static boolean isNumeric(String phoneNumber) {
        if (PhoneNumberChecks.isBlank(phoneNumber)) {
            return false;
        }
        boolean rVal = true;
        for (int i = 0; i < phoneNumber.length(); i++) {
            // Character.isLetter covers all Unicode letters. Examples: "555N1234" is true and
            // "CALL" is false.
            if (Character.isLetter(phoneNumber.charAt(i)) && phoneNumber.charAt(i) != 'N') {
                rVal = false;
                break;
            }
        }
        return rVal;
    }

    // True if the address is not well formed or its network portion is shorter than three characters.
    public static boolean isNotSmsAddress(String number) {
        final String methodName = "->isAlphaNumber";
        if (PhoneNumberChecks.isBlank(number)) {
            LogHelper.log("FORMAT_UTIL", Log.WARN,
                    "QhPhoneNumberUtils" + methodName + " : input number is Null or Empty");
            return false;
        }
        boolean result = true;
        try {
            if (!PhoneNumberUtils.isWellFormedSmsAddress(number)) {
                // A number that is not well formed counts as not an SMS address.
                return result;
            }
        } catch (Exception exp) {
            LogHelper.log("FORMAT_UTIL", Log.WARN,
                    "QhPhoneNumberUtils" + methodName + " : Exception " + exp.getLocalizedMessage());
            number = "";
        }
        String networkPortion = PhoneNumberUtils.extractNetworkPortion(number);
        // A network portion of three or more characters marks an SMS address, so the result is
        // false. Blank input also returns false.
        if (!TextUtils.isEmpty(networkPortion) && networkPortion.length() >= 3) {
            result = false;
        }
        return result;
    }

    public static boolean containsNonZeroDigit(String number) {
        int startPos = 0;
        // Needs a non-empty, non-null string. Examples: "+000" is false and "+010" is true.
        if (number.charAt(0) == '+') {
            startPos = 1;
        }
        for (int s = startPos; s < number.length(); s++) {
            char c = number.charAt(s);
            if (isDecimalDigit(c) && Character.getNumericValue(c) > 0) {
                return true;
            }
        }
        return false;
    }

    public static Uri toTelUri(String number) {
        if (number == null) {
            return null;
        }

        // The number is encoded as the whole scheme-specific part, so '#' and '?' stay in it.
        return Uri.fromParts("tel", number, null);
    }

    // SQL condition matching the number, or its last eight characters when it is long enough.
    public static String buildMatchClause(final String number) {
        if (PhoneNumberChecks.isBlank(number)) {
            return "";
        }

        // Example: "5551234567" gives " LIKE '%51234567'", which matches any value ending in those
        // eight characters. "1234" gives "='1234'". sqlEscapeString adds the quotes and doubles
        // any embedded single quotes.
        if (8 <= number.length()) {
            return " LIKE "
                    + DatabaseUtils.sqlEscapeString("%" + number.substring(number.length() - 8));
        }

        return "=" + DatabaseUtils.sqlEscapeString(number);
    }
}
