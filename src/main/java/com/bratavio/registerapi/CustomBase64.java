/*
 * Converts bytes to and from a Base64-like text whose alphabet is A to Z, a to z, 0 to 9, '_' for
 * value 62 and '!' for value 63, with '$' as padding. encode cuts each 3-byte group into four
 * 6-bit values and maps them with encodeChar. decode first checks the text with isValid, then maps
 * each character back with decodeChar and rebuilds up to three bytes per 4-character group. Both
 * read their input through ISO-8859-1, so each byte becomes one char from 0 to 255.
 */
package com.bratavio.registerapi;

import java.io.UnsupportedEncodingException;

class CustomBase64 {
    /**
     * Maps a 6-bit value to its output character: 0 to 25 give 'A' to 'Z', 26 to 51 give 'a' to
     * 'z', and 52 to 61 give '0' to '9'. For example, 19 gives 'T'.
     */
    char encodeChar(char cEncodeChar) {
        char cRetVal = ('!');

        if (cEncodeChar < 26) {
            cRetVal = (char) (cEncodeChar + 'A');
        } else if (cEncodeChar < 52) {
            cRetVal = (char) (((cEncodeChar - 26) + 'a'));
        } else if (cEncodeChar < 62) {
            cRetVal = (char) (((cEncodeChar - 52) + '0'));
        } else if ('>' == cEncodeChar) {
            cRetVal = ('_');
        } else {
            cRetVal = ('!');
        }

        return cRetVal;
    }

    /**
     * Returns null for null or empty input. Otherwise it writes 4 characters per started 3-byte
     * group, so 4 bytes become 8 characters.
     */
    byte[] encode(byte[] pcPlainBytes) {

        byte[] dataRead = null;
        int dataLength = 0;
        char firstChar = ('!');
        char secondChar = ('!');
        char thirdChar = ('!');
        char firstEncode = ('!');
        char secondEncode = ('!');
        char thirdEncode = ('!');
        char fourthEncode = ('!');
        int index1 = 0;
        StringBuffer errorBuffer = null;
        String newString = null;

        if (pcPlainBytes != null
                && (dataLength = pcPlainBytes.length) > 0) {
            try {
                newString = new String(pcPlainBytes, "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
            errorBuffer = new StringBuffer();


            // A short last group reads its missing bytes as 0, so they add no bits to the values
            // that are still written.
            for (int counter = 0; counter < dataLength; counter += 3) {

                firstChar = newString.charAt(counter);
                if ((counter + 1) < dataLength) {
                    secondChar = newString.charAt(counter + 1);
                } else {
                    secondChar = 0;
                }
                if ((counter + 2) < dataLength) {
                    thirdChar = newString.charAt(counter + 2);
                } else {
                    thirdChar = 0;
                }

                // The values are the first byte's top six bits (fourthEncode), then two plus four
                // bits, four plus two bits, and the third byte's low six bits. For 'M' (77) alone
                // these give 19 and 16, so the output is "TQ$$".
                firstEncode = (char) (((firstChar & 3) << 4) | ((secondChar) >> 4));
                secondEncode = (char) ((((secondChar & 15) << 2)) | ((thirdChar) >> 6));
                thirdEncode = (char) (thirdChar & 63);
                fourthEncode = (char) ((firstChar) >> 2);

                // index1 always equals the buffer length, so each insert appends.
                errorBuffer.insert(index1, encodeChar(fourthEncode));
                errorBuffer.insert(index1 + 1, encodeChar(firstEncode));

                // '$' pads a group whose input ran out
                if ((counter + 1) < dataLength) {
                    errorBuffer.insert(index1 + 2, encodeChar(secondEncode));
                } else {
                    errorBuffer.insert(index1 + 2, '$');
                }

                if ((counter + 2) < dataLength) {
                    errorBuffer.insert(index1 + 3, encodeChar(thirdEncode));
                } else {
                    errorBuffer.insert(index1 + 3, '$');
                }

                index1 += 4;

            }

            dataRead = errorBuffer.toString().getBytes();

        }
        return dataRead;
    }

    /**
     * Reverses encodeChar: letters and digits give 0 to 61 and '_' gives 62. Every other
     * character, including '!' and '$', gives '?', which is 63, so '!' decodes to the value it was
     * written for.
     */
    char decodeChar(char pcOrigionalChar) {
        char cRetVal = ('?');

        if (pcOrigionalChar >= 'A' && pcOrigionalChar <= 'Z') {
            cRetVal = (char) (pcOrigionalChar - 'A');
        } else if (pcOrigionalChar >= 'a' && pcOrigionalChar <= 'z') {
            cRetVal = (char) (pcOrigionalChar - 'a' + 26);
        } else if (pcOrigionalChar >= '0' && pcOrigionalChar <= '9') {
            cRetVal = (char) (pcOrigionalChar - '0' + 52);
        } else if ('_' == pcOrigionalChar) {
            cRetVal = '>';
        } else {
            cRetVal = '?';
        }

        return cRetVal;
    }

    /**
     * Returns null for null or empty input, for any byte isValid rejects, and for any exception
     * raised while rebuilding.
     */
    byte[] decode(byte[] encodedBytes) {
        StringBuffer encodedBuffer = null;
        String dataRead = null;
        int dataLength = 0;
        char firstChar = ('!');
        char secondChar = ('!');
        char thirdChar = ('!');
        char fourthChar = ('!');
        char firstDecode = ('!');
        char secondDecode = ('!');
        char thirdDecode = ('!');
        char fourthDecode = ('!');
        byte[] decode = null;
        int index = 0;
        if (encodedBytes != null) {
            if ((dataLength = encodedBytes.length) > 0) {
                if (isValid(encodedBytes)) {
                    try {
                        dataRead = new String(encodedBytes, "ISO-8859-1");
                    } catch (UnsupportedEncodingException e) {
                        return null;
                    }

                    try {
                        encodedBuffer = new StringBuffer(0);
                        for (int counter1 = 0; counter1 < dataLength; counter1 += 4) {
                            // Characters past the end of the input count as 'A', which decodes to
                            // 0.
                            secondChar = 'A';
                            thirdChar = 'A';
                            fourthChar = 'A';

                            firstChar = dataRead.charAt(counter1);
                            if ((counter1 + 1) < dataLength) {
                                secondChar = dataRead.charAt(counter1 + 1);
                            }
                            if ((counter1 + 2) < dataLength) {
                                thirdChar = dataRead.charAt(counter1 + 2);
                            }
                            if ((counter1 + 3) < dataLength) {
                                fourthChar = dataRead.charAt(counter1 + 3);
                            }

                            firstDecode = decodeChar(firstChar);
                            secondDecode = decodeChar(secondChar);
                            thirdDecode = decodeChar(thirdChar);
                            fourthDecode = decodeChar(fourthChar);

                            // firstDecode is at most 63, so the result fits in 8 bits. For "TQ"
                            // this gives 19<<2 | 16>>4 = 77.
                            encodedBuffer.insert(index, (char) (((firstDecode) << 2) | ((secondDecode) >> 4)));

                            // A '$' in the third or fourth place drops the byte it would complete,
                            // so "TQ$$" yields one byte.
                            if (thirdChar != '$') {
                                encodedBuffer.insert(index + 1, (char) ((((secondDecode & 15) << 4)) | ((thirdDecode) >> 2)));
                            }

                            if (fourthChar != '$') {
                                encodedBuffer.insert(index + 2, (char) ((((thirdDecode & 3) << 6)) | (fourthDecode)));
                            }
                            index += 3;
                        }
                    } catch (Exception e) {
                        return null;
                    }

                    try {
                        // Each rebuilt char is at most 255, so ISO-8859-1 turns it back into
                        // exactly one byte.
                        decode = encodedBuffer.toString().getBytes("ISO-8859-1");
                    } catch (UnsupportedEncodingException e) {
                        return null;
                    }
                }
            }
        }
        return decode;
    }

    /**
     * Accepts only characters that encode can write. null gives false, while an empty array passes
     * because the loop never runs.
     */
    boolean isValid(byte[] pcString) {
        boolean bFlag = false;
        if (pcString != null) {
            int dataLength = pcString.length;
            for (int counter = 0; counter < dataLength; counter++) {
                if ((pcString[counter] >= 'A' && pcString[counter] <= 'Z')
                        || (pcString[counter] >= 'a' && pcString[counter] <= 'z')
                        || (pcString[counter] >= '0' && pcString[counter] <= '9')
                        || ('_' == pcString[counter] || '!' == pcString[counter] || '$' == pcString[counter])) {
                    continue;
                } else {
                    return bFlag;
                }
            }
            bFlag = true;
        }
        return bFlag;
    }
}
