package com.bratavio.lib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import com.bratavio.lib.logging.LogHelper;

/**
 * Static helpers that read the current connection state from ConnectivityManager.
 */
public class NetworkUtils implements NetworkConstants {

    /**
     * Gets the state of the active network
     *
     * @param context
     * @return true if an active network is connected or connecting else returns false
     */
    public static final boolean isConnected(Context context) {
        // Stays false when the service or the active network info is unavailable.
        boolean ret = false;
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo netinfo = connMgr.getActiveNetworkInfo();
            if (netinfo != null) {
                ret = netinfo.isConnectedOrConnecting();
            }
        }

        return ret;
    }

    /**
     * Gets the state of Data Network
     *
     * @param context
     * @param networkMobile - if ConnectivityManager.TYPE_MOBILE then return true
     *                      if Data Network is connected else return false
     *                      <p/>
     *                      if ConnectivityManager.TYPE_WIFI then return true if Wifi
     *                      network is connected else return false
     * @return true if the network of the given type is connected
     */
    public static final boolean isTypeConnected(Context context,
                                                int networkMobile) {
        // Returns false if the connectivity service is missing.
        boolean ret = false;
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {

            // Below API 23 the given type is checked on its own; from 23 on, only the active
            // network's type is compared, so a connected but inactive type reads false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // this method has been deprecated on Android-Api Level 23
                NetworkInfo mNetworkInfo = connMgr
                        .getNetworkInfo(networkMobile);
                if (mNetworkInfo != null) {
                    ret = mNetworkInfo.isConnectedOrConnecting();
                }
            } else {
                Network mNetwork = connMgr.getActiveNetwork();
                if (mNetwork != null) {
                    NetworkInfo mNetworkInfo = connMgr
                            .getNetworkInfo(mNetwork);
                    if (mNetworkInfo != null) {
                        // The active network counts as connected here as long as its info exists;
                        // isConnectedOrConnecting is not checked on this path.
                        ret = (networkMobile == mNetworkInfo.getType());
                    }
                }

            }

        }

        return ret;
    }

    /**
     * getConnectionStatus to get the current status of the Network
     *
     * @param context
     * @return 0 if any network is connected, otherwise a non-zero status code
     */
    public static final int getConnectionStatus(Context context) {
        // TYPE_WIFI equals 1, so this selects the any-connection check (mode 1), not a Wi-Fi
        // check.
        return NetworkUtils.getConnectionStatusForType(context,
                ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Gets the network status for the specified check mode.
     *
     * @param context
     * @param networkType 1 checks for any connection, 2 checks for Wi-Fi and
     *                    3 checks for mobile data (reporting 4 when Wi-Fi is
     *                    connected). Returns 0 when the checked connection is
     *                    available.
     */
    public static final int getConnectionStatusForType(Context context,
                                                       int networkType) {
        // Unknown modes fall through and return 0, the same as "available".
        int retVal = 0;

        switch (networkType) {
            case 1:
                if (!NetworkUtils.isConnected(context)) {
                    retVal = 1;
                }

                break;

            case 2:
                if (!NetworkUtils.isTypeConnected(context,
                        ConnectivityManager.TYPE_WIFI)) {
                    retVal = 2;
                }

                break;

            case 3:

                // Wi-Fi is checked first, so 4 is returned even when mobile data is also up.
                if (NetworkUtils.isTypeConnected(context,
                        ConnectivityManager.TYPE_WIFI)) {
                    retVal = 4;
                } else if (!NetworkUtils.isTypeConnected(context,
                        ConnectivityManager.TYPE_MOBILE)) {
                    retVal = 3;
                }

                break;

            default:
                break;
        }

        return retVal;
    }

    /**
     * Maps ConnectivityManager type and subtype to a name; types not listed, such as ethernet,
     * give NETWORK_UNKNOWN.
     */
    public static final String getNetworkName(int type, int subType) {
        String networkName = "NETWORK_UNKNOWN";
        switch (type) {
            // All mobile variants defer to the telephony subtype for the generation.
            case ConnectivityManager.TYPE_MOBILE:// 0
            case ConnectivityManager.TYPE_MOBILE_SUPL:// 3
            case ConnectivityManager.TYPE_MOBILE_HIPRI:// 5
                networkName = NetworkUtils.getMobileGeneration(subType);
                break;
            case ConnectivityManager.TYPE_WIFI:// 1
                networkName = "NETWORK_WIFI";
                break;
            // WiMAX is reported as 4G regardless of subtype.
            case ConnectivityManager.TYPE_WIMAX:// 6
                networkName = "NETWORK_4G";
                break;
        }

        return networkName;
    }

    /**
     * Subtypes not listed, including newer ones, give NETWORK_UNKNOWN.
     */
    public static final String getMobileGeneration(int networkType) {
        String generation = "NETWORK_UNKNOWN";
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                generation = "NETWORK_2G";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:

                generation = "NETWORK_3G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                generation = "NETWORK_4G";
                break;
            default:
                generation = "NETWORK_UNKNOWN";
        }

        return generation;
    }

    /**
     * Returns NETWORK_NOT_CONNECTED only when there is no service or no active network; otherwise
     * returns a generation, Wi-Fi or unknown name.
     */
    public static final String getNetworkTypeString(Context context) {
        String networkType;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            networkType = "NETWORK_NOT_CONNECTED";
        } else {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni == null) {
                networkType = "NETWORK_NOT_CONNECTED";
            } else {

                networkType = NetworkUtils.getNetworkName(ni.getType(),
                        ni.getSubtype());

                // A connected mobile network with an unrecognised subtype is reported as the
                // lowest generation, 2G; a mobile network that is not yet connected stays
                // NETWORK_UNKNOWN.
                if (("NETWORK_UNKNOWN".equals(networkType))
                        && ni.isConnected()
                        && ((ConnectivityManager.TYPE_MOBILE == ni.getType())
                        || (ConnectivityManager.TYPE_MOBILE_HIPRI == ni
                        .getType()) || (ConnectivityManager.TYPE_MOBILE_SUPL == ni
                        .getType()))) {
                    networkType = "NETWORK_2G";
                }
            }
        }

        return networkType;
    }

    /**
     * False when the connectivity service is unavailable.
     */
    public static final boolean isMeteredNetwork(Context context) {
        boolean isMetered = false;

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            isMetered = false;
        } else {
            isMetered = android.support.v4.net.ConnectivityManagerCompat
                    .isActiveNetworkMetered(cm);
        }

        return isMetered;
    }

    /**
     * Only the combination of API level 18 and manufacturer "sony" (any case) is reported as
     * unsupported.
     */
    public static final boolean isSupportedDevice() {
        // Sony devices on API level 18 are not supported
        final boolean isAndroidVersionToBlock = (Build.VERSION.SDK_INT == 18);
        final boolean isSonyDevice = Build.MANUFACTURER
                .equalsIgnoreCase("sony");

        if (isAndroidVersionToBlock && isSonyDevice) {

            return false;
        } else {
            return true;
        }

    }

    /**
     * Returns a simplified string representing current network type
     *
     * @param context
     * @return network type, with 2G/3G/4G reported as NETWORK_MOBILE
     */
    public static String getSimplifiedNetworkType(Context context) {
        String networkTypeString = getNetworkTypeString(context);

        // collapse mobile generations into a single mobile type
        if ("NETWORK_2G".equals(networkTypeString)
                || "NETWORK_3G".equals(networkTypeString)
                || "NETWORK_4G".equals(networkTypeString)) {
            networkTypeString = NETWORK_TYPES[0];
        }

        // Logged at level 1 on every call.
        LogHelper.log("NETWORK", 1, "Current network type: " + networkTypeString);

        return networkTypeString;
    }
}
