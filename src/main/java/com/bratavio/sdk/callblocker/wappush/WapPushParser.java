package com.bratavio.sdk.callblocker.wappush;

import java.util.ArrayList;
import java.util.List;

/**
 * Parsing class to get URL from WAP Push messages.
 */
public class WapPushParser {

    private static final byte SI_CID = 0x0C;

    private static final byte SI_URI = 0x03;

    private static final byte SI_END = 0x00;

    /**
     * Parses URL from WAP Push messages.
     * @param messageData data
     * @return URL string
     * @throws WapPushParseException if url could not be parsed
     */
    public static String parseUrl(byte[] messageData) throws WapPushParseException {

        if (messageData == null) {
            throw new WapPushParseException();
        }
        // Boxing into a List allows indexOf to find the first SI_CID byte anywhere in the data.
        List<Byte> bytes = new ArrayList<Byte>(messageData.length);
        for (int i = 0; i < messageData.length; i++) {
            bytes.add(Byte.valueOf(messageData[i]));
        }
        StringBuilder url = new StringBuilder();
        int index = bytes.indexOf(SI_CID);
        if (index == -1) {
            throw new WapPushParseException();
        }
        url.append("http://");
        // SI_URI must directly follow the first SI_CID, otherwise parsing fails.
        if (index + 1 >= bytes.size() || bytes.get(index + 1) != SI_URI) {
            throw new WapPushParseException();
        }
        int i = index + 1;
        while (i < bytes.size()) {
            if (bytes.get(i) == SI_URI) {
                i++;
                while (i < bytes.size() && bytes.get(i) != SI_END) {
                    String str = (bytes.get(i).toString());
                    url.append((char) Integer.parseInt(str));
                    i++;
                }

                url.append("\n");
            }
            i++;

        }
        return url.toString();

    }

}
