package com.bratavio.sdk.networkmonitor;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Test shadows standing in for the system's network statistics (Robolectric has none): bytes per
 * network type (ConnectivityManager.TYPE_MOBILE / TYPE_WIFI) for the whole device and per uid, as
 * NetworkStatsManager reports them. Time ranges are ignored.
 */
public final class FakeNetworkStats {

    static final Map<Integer, long[]> DEVICE = new HashMap<Integer, long[]>();
    static final Map<String, long[]> UID = new HashMap<String, long[]>();
    static final Map<NetworkStats, ArrayDeque<long[]>> PENDING = new IdentityHashMap<NetworkStats, ArrayDeque<long[]>>();

    private FakeNetworkStats() {
    }

    static void setDevice(int networkType, long rx, long tx) {
        DEVICE.put(networkType, new long[] { rx, tx });
    }

    static void setUid(int networkType, int uid, long rx, long tx) {
        UID.put(networkType + ":" + uid, new long[] { rx, tx });
    }

    static NetworkStats.Bucket bucket(long[] bytes) {
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        ReflectionHelpers.setField(bucket, "mRxBytes", bytes[0]);
        ReflectionHelpers.setField(bucket, "mTxBytes", bytes[1]);
        return bucket;
    }

    @Implements(NetworkStatsManager.class)
    public static class ShadowStatsManager {

        @Implementation
        protected NetworkStats.Bucket querySummaryForDevice(int networkType, String subscriberId, long start, long end) {
            long[] bytes = DEVICE.get(networkType);
            return bucket(bytes == null ? new long[2] : bytes);
        }

        @Implementation
        protected NetworkStats queryDetailsForUid(int networkType, String subscriberId, long start, long end, int uid) {
            NetworkStats stats = Shadow.newInstanceOf(NetworkStats.class);
            ArrayDeque<long[]> buckets = new ArrayDeque<long[]>();
            long[] bytes = UID.get(networkType + ":" + uid);
            if (bytes != null) {
                buckets.add(bytes);
            }
            PENDING.put(stats, buckets);
            return stats;
        }

        @Resetter
        public static void reset() {
            DEVICE.clear();
            UID.clear();
            PENDING.clear();
        }
    }

    @Implements(NetworkStats.class)
    public static class ShadowStats {

        @Implementation
        protected boolean hasNextBucket() {
            ArrayDeque<long[]> q = PENDING.get(this.realObject());
            return q != null && !q.isEmpty();
        }

        @Implementation
        protected boolean getNextBucket(NetworkStats.Bucket bucket) {
            ArrayDeque<long[]> q = PENDING.get(this.realObject());
            if (q == null || q.isEmpty()) {
                return false;
            }
            long[] bytes = q.poll();
            ReflectionHelpers.setField(bucket, "mRxBytes", bytes[0]);
            ReflectionHelpers.setField(bucket, "mTxBytes", bytes[1]);
            return true;
        }

        @Implementation
        protected void close() {
        }

        @org.robolectric.annotation.RealObject
        private NetworkStats real;

        private NetworkStats realObject() {
            return real;
        }
    }
}
