/*
 * Stand-in for mp.MpUtils (Fortumo in-app payments SDK), which no registry serves. The real one fetches a
 * service's prices from the Fortumo server into a local cache; there is no such server here, so the
 * fetch finds nothing and getFetchedPriceData answers an empty list (no price known).
 */
package mp;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MpUtils {
    public static final int MESSAGE_STATUS_NOT_SENT = 0;
    public static final int MESSAGE_STATUS_PENDING = 1;
    public static final int MESSAGE_STATUS_BILLED = 2;
    public static final int MESSAGE_STATUS_FAILED = 3;

    public static void fetchPaymentData(Context context, String serviceId, String appSecret) {
    }

    public static List<String> getFetchedPriceData(Context context, String serviceId, String appSecret) {
        return new ArrayList<String>();
    }
}
