package com.bratavio.sdk.networkmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.INetworkStatsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Data usage per app and network, and per day, as the tracker reads it from the system's
 * network statistics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(
        shadows = { FakeNetworkStats.ShadowStatsManager.class, FakeNetworkStats.ShadowStats.class })
public class NetworkMonitorFacadeTest {

    private Context context;

    @Before
    public void setUp() {
        // Robolectric publishes no "netstats" service; the shadows answer the queries themselves.
        ShadowServiceManager.addBinderService("netstats", INetworkStatsService.class, new INetworkStatsService.Default());
        context = RuntimeEnvironment.getApplication();
        install("com.example.video", 10101);
        install("com.example.mail", 10102);
        NetworkMonitorController.reset();
        NetworkMonitorFacade.init(context, null);
    }

    private void install(String packageName, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private static UsageQuery today(String networkType) {
        UsageQuery query = new UsageQuery();
        Calendar now = Calendar.getInstance();
        query.fromDate = NetworkMonitorFacade.createDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        query.toDate = NetworkMonitorFacade.createCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        query.networkType = networkType;
        return query;
    }

    @Test
    public void usageIsBookedPerAppAndNetwork() {
        FakeNetworkStats.setUid(ConnectivityManager.TYPE_WIFI, 10101, 50000000L, 1000000L);
        FakeNetworkStats.setUid(ConnectivityManager.TYPE_MOBILE, 10101, 3000000L, 200000L);
        FakeNetworkStats.setUid(ConnectivityManager.TYPE_MOBILE, 10102, 400000L, 100000L);
        FakeNetworkStats.setDevice(ConnectivityManager.TYPE_WIFI, 51000000L, 1000000L);
        FakeNetworkStats.setDevice(ConnectivityManager.TYPE_MOBILE, 3400000L, 300000L);

        assertTrue(NetworkMonitorFacade.isEnabled());
        HashMap<AppInfo, AppDataUsage> byApp = NetworkMonitorFacade.getUsageByNetworkType(today("NETWORK_MOBILE"));
        Map<String, AppDataUsage> byPackage = new HashMap<String, AppDataUsage>();
        for (Map.Entry<AppInfo, AppDataUsage> e : byApp.entrySet()) {
            byPackage.put(e.getKey().packageName, e.getValue());
        }

        assertEquals(51000000L, byPackage.get("com.example.video").getWifiDataUsage());
        assertEquals(3200000L, byPackage.get("com.example.video").getMobileDataUsage());
        assertEquals(500000L, byPackage.get("com.example.mail").getMobileDataUsage());
        // what no app explains is booked to the system
        assertEquals(1000000L, byPackage.get("Android OS Framework").getWifiDataUsage());
        assertEquals(3700000L, NetworkMonitorFacade.getTotalUsage(today("NETWORK_MOBILE")).getTotal());

        UsageQuery mail = today("NETWORK_MOBILE");
        mail.uid = 10102;
        assertEquals(500000L, NetworkMonitorFacade.getUsageTotals(mail).getTotal());
    }

    @Test
    public void dailyUsageHasOneEntryPerDay() {
        FakeNetworkStats.setDevice(ConnectivityManager.TYPE_MOBILE, 1000L, 24L);
        UsageQuery query = today("NETWORK_MOBILE");
        query.fromDate.add(Calendar.DATE, -6);

        TreeMap<Calendar, DataUsage> days = NetworkMonitorFacade.getDailyUsageMap(query);

        assertEquals(7, days.size());
        assertNotNull(days.firstEntry());
        assertEquals(1024L, days.lastEntry().getValue().getTotal());
    }
}
