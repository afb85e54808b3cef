/*
 * Checks whether a secret code matches one the app can rebuild from device and account data
 * fetched through InfoRI from a base URL set in the constructor. Check first validates a two-digit
 * checksum and a per-type length, then reads the type digit at index 4 and calls one of four
 * private builders. Each builder makes a fresh InfoRI, fills string buffers through GetPKI and
 * then GetINI, joins type-specific fields, inserts the type digit at index 4 and appends the
 * checksum. Every failure, in Check or in a builder, yields false or null rather than an
 * exception.
 */
package com.bratavio.miscapi;

import com.bratavio.registerapi.InfoRI;

public class SecretCodeChecker {
    /**
     * Always non-null and ending in '/' once the constructor returns.
     */
    private String baseUrl;

    public SecretCodeChecker(String cloudUrl) {
        baseUrl = null;
        // A null or whitespace-only URL falls back to "/"; otherwise only the trailing slash is
        // added, and surrounding spaces are kept because the trimmed value is used only for the
        // test.
        if (cloudUrl == null || true == cloudUrl.trim().equals("")) {
            baseUrl = "/";
        } else {
            // Example: "api" becomes "api/", while "api/" is kept as is.
            if ('/' != cloudUrl.charAt(cloudUrl.length() - 1)) {
                cloudUrl = cloudUrl.concat("/");
            }
            baseUrl = cloudUrl;
        }
    }

    /**
     * Builds the type-1 code from email id followed by carrier name; returns null if either InfoRI
     * call reports failure or any step throws.
     */
    private String buildType1Code() {
        String secretCodeType1 = null;
        try {
            String secretCode = null;
            StringBuffer countryCodeSB = new StringBuffer("");
            StringBuffer carrierNameSB = new StringBuffer("");
            StringBuffer carrierCouontrySB = new StringBuffer("");
            StringBuffer productCodeSB = new StringBuffer("");
            StringBuffer productIdSB = new StringBuffer("");
            StringBuffer emailIdSB = new StringBuffer("");

            InfoRI Info = new InfoRI(baseUrl);
            // GetPKI must succeed before GetINI is tried, and a false from either ends the build
            // with null.
            if (!Info.GetPKI(countryCodeSB, carrierNameSB, carrierCouontrySB,
                    productCodeSB)) {
                return secretCodeType1;
            }
            if (!Info.GetINI(productIdSB, emailIdSB)) {
                return secretCodeType1;
            }

            secretCode = emailIdSB.toString();
            secretCode += carrierNameSB.toString();
            // the code type digit sits at position 4
            secretCode = new StringBuffer(secretCode).insert(4, String.valueOf(1)).toString();

            // Checksum is the sum of the char values mod 100, taken after the type digit is
            // inserted, so Check can verify it over everything but the last two characters.
            // Example: "ABCD1E" sums 65+66+67+68+49+69 = 384, giving "84" and the code "ABCD1E84".
            int sum = 0;
            for (int i = 0; i < secretCode.length(); i++) {
                sum += secretCode.charAt(i);
            }
            sum = sum % 100;
            secretCode += padNumber(2, sum);
            secretCodeType1 = new String(secretCode);
        } catch (Exception e) {
            return secretCodeType1;
        }
        return secretCodeType1;
    }

    /**
     * Left-pads with zeros up to the given width, e.g. (2, 7) gives "07"; if the number already
     * has as many digits or more, diff is zero or negative and the digits come back unpadded.
     */
    static String padNumber(int lenght, int number) {
        StringBuffer strNumber = new StringBuffer();
        int diff = lenght - String.valueOf(number).length();
        for (int i = 0; i < diff; i++) {
            strNumber.append("0");
        }

        strNumber.append(String.valueOf(number));
        String str = new String(strNumber);
        return str;
    }

    /**
     * Type 2 joins country code, product id and carrier country, then inserts '2' at index 4 and
     * appends the same checksum as type 1.
     */
    private String buildType2Code() {
        String secretCodeType2 = null;
        try {
            String secretCode = null;
            StringBuffer countryCodeSB = new StringBuffer("");
            StringBuffer carrierNameSB = new StringBuffer("");
            StringBuffer carrierCouontrySB = new StringBuffer("");
            StringBuffer productCodeSB = new StringBuffer("");
            StringBuffer productIdSB = new StringBuffer("");
            StringBuffer emailIdSB = new StringBuffer("");

            InfoRI Info = new InfoRI(baseUrl);
            if (!Info.GetPKI(countryCodeSB, carrierNameSB, carrierCouontrySB,
                    productCodeSB)) {
                return secretCodeType2;
            }
            if (!Info.GetINI(productIdSB, emailIdSB)) {
                return secretCodeType2;
            }

            secretCode = countryCodeSB.toString();
            secretCode += productIdSB.toString();
            secretCode += carrierCouontrySB.toString();
            secretCode = new StringBuffer(secretCode).insert(4, String.valueOf(2)).toString();

            int sum = 0;
            for (int i = 0; i < secretCode.length(); i++) {
                sum += secretCode.charAt(i);
            }
            sum = sum % 100;
            secretCode += padNumber(2, sum);
            secretCodeType2 = new String(secretCode);
        } catch (Exception e) {
            return secretCodeType2;
        }
        return secretCodeType2;
    }

    /**
     * Type 3 uses the type-1 fields in the opposite order, carrier name then email id, with '3' at
     * index 4.
     */
    private String buildType3Code() {
        String secretCodeType3 = null;
        try {
            String secretCode = null;
            StringBuffer countryCodeSB = new StringBuffer("");
            StringBuffer carrierNameSB = new StringBuffer("");
            StringBuffer carrierCouontrySB = new StringBuffer("");
            StringBuffer productCodeSB = new StringBuffer("");
            StringBuffer productIdSB = new StringBuffer("");
            StringBuffer emailIdSB = new StringBuffer("");

            InfoRI Info = new InfoRI(baseUrl);
            if (!Info.GetPKI(countryCodeSB, carrierNameSB, carrierCouontrySB,
                    productCodeSB)) {
                return secretCodeType3;
            }
            if (!Info.GetINI(productIdSB, emailIdSB)) {
                return secretCodeType3;
            }

            secretCode = carrierNameSB.toString();
            secretCode += emailIdSB.toString();
            secretCode = new StringBuffer(secretCode).insert(4, String.valueOf(3)).toString();

            int sum = 0;
            for (int i = 0; i < secretCode.length(); i++) {
                sum += secretCode.charAt(i);
            }
            sum = sum % 100;
            secretCode += padNumber(2, sum);
            secretCodeType3 = new String(secretCode);
        } catch (Exception e) {
            return secretCodeType3;
        }
        return secretCodeType3;
    }

    /**
     * Type 4 joins country code and email id and inserts '4' at index 4.
     */
    private String buildType4Code() {
        String secretCodeType4 = null;
        try {
            String secretCode = null;
            StringBuffer countryCodeSB = new StringBuffer("");
            StringBuffer carrierNameSB = new StringBuffer("");
            StringBuffer carrierCouontrySB = new StringBuffer("");
            StringBuffer productCodeSB = new StringBuffer("");
            StringBuffer productIdSB = new StringBuffer("");
            StringBuffer emailIdSB = new StringBuffer("");

            InfoRI Info = new InfoRI(baseUrl);
            if (!Info.GetPKI(countryCodeSB, carrierNameSB, carrierCouontrySB,
                    productCodeSB)) {
                return secretCodeType4;
            }
            if (!Info.GetINI(productIdSB, emailIdSB)) {
                return secretCodeType4;
            }

            secretCode = countryCodeSB.toString();
            secretCode += emailIdSB.toString();
            secretCode = new StringBuffer(secretCode).insert(4, String.valueOf(4)).toString();

            int sum = 0;
            for (int i = 0; i < secretCode.length(); i++) {
                sum += secretCode.charAt(i);
            }
            sum = sum % 100;
            secretCode += padNumber(2, sum);
            secretCodeType4 = new String(secretCode);
        } catch (Exception e) {
            return secretCodeType4;
        }
        return secretCodeType4;
    }

    public boolean Check(String secretCode) {
        boolean returnValue = false;
        // Ten characters is the shortest accepted length, which also guarantees index 4 exists for
        // the type lookup below.
        if (null == secretCode || 10 > secretCode.length()) {
            return returnValue;
        }

        try {
            int sum = 0;
            // The last two characters are left out of the sum because they hold the checksum
            // itself.
            for (int i = 0; i < secretCode.length() - 2; i++) {
                sum += secretCode.charAt(i);
            }
            sum = sum % 100;
            String checksum = padNumber(2, sum);

            String authenticationCheckSecretCode = secretCode
                    .substring(secretCode.length() - 2);
            // A bad checksum is rejected here, before any builder contacts InfoRI.
            if (false == checksum.equals(authenticationCheckSecretCode)) {
                return returnValue;
            }
            char secretCodeType = secretCode.charAt(4);
            String algoSecretCode = null;
            // Each type demands an exact total length (types 1 and 3 need 10, type 2 needs 16,
            // type 4 needs 14); a type character other than '1'–'4' leaves algoSecretCode null, so
            // the result stays false.
            switch (secretCodeType) {
                case '1':
                    if (10 != secretCode.length()) {
                        return returnValue;
                    }
                    algoSecretCode = this.buildType1Code();
                    break;
                case '2':
                    if (16 != secretCode.length()) {
                        return returnValue;
                    }
                    algoSecretCode = this.buildType2Code();
                    break;
                case '3':
                    if (10 != secretCode.length()) {
                        return returnValue;
                    }
                    algoSecretCode = this.buildType3Code();
                    break;
                case '4':
                    if (14 != secretCode.length()) {
                        return returnValue;
                    }
                    algoSecretCode = this.buildType4Code();
                    break;
            }
            // The whole code must equal the rebuilt one, so a correct checksum alone is not
            // enough; a null from a failed build also gives false.
            if (null != algoSecretCode && algoSecretCode.equals(secretCode)) {
                returnValue = true;
            }
        } catch (Exception e) {
            return returnValue;
        }
        return returnValue;
    }
}
