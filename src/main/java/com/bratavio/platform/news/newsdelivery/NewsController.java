/*
 * Coordinates when news is downloaded, shown and cleared, using the NewsManager store, a
 * NewsTimer, and flags saved through SecurePrefs. The static timerHandle and lastDownloadTime are
 * shared by every instance. startNewsDownload either posts a download to the main thread or, when
 * offline, reschedules the timer, so each call leaves a timer pending. notifyNews reads the newest
 * item and may open a dialog and post a notification. onLicenseChanged reacts to activation
 * changes by rescheduling or wiping news, and the job entry points run their work on new threads.
 */
package com.bratavio.platform.news.newsdelivery;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bratavio.java.bus.Handler2;
import com.bratavio.java.bus.SchedulerHolder;
import com.bratavio.java.event.EventSource;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.messenger.News;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.callblockui.ui.activities.ScrCBDialogTransperantActivity;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.news.NewsStrings;
import com.bratavio.platform.news.NewsTimings;
import com.bratavio.platform.news.status.database.NewsDatabase;
import com.bratavio.platform.news.scheduler.NewsTimer;
import com.bratavio.platform.news.services.NewsJobService;
import com.bratavio.platform.news.ui.activities.ScrNewsHome;
import com.bratavio.platform.news.ui.detail.NewsDialogFragment;
import com.bratavio.platform.notification.NotificationBuilder;
import com.bratavio.platform.utils.ResourceUtils;

import java.util.ArrayList;

public class NewsController {
    /**
     * Handle from NewsTimer.scheduleNewsTimer, static so all instances share one timer; it is
     * cancelled before each reschedule so only the newest is kept, and reset to 0 by
     * unregisterListeners.
     */
    private static long timerHandle;
    private NewsSettings notifyStatus = null;
    private NewsManager newsStore;
    /**
     * Keeps the last value passed to setCheckingForFirstTime.
     */
    private static boolean upgradeFlag;
    private String notifiedKey = "NEWS_NOTIFIED";
    /**
     * Wall-clock time of the last timer reschedule, set by restartTimer and onLicenseChanged and
     * compared in onSystemTimeChanged; it starts at 0 until one of those runs.
     */
    private static long lastDownloadTime;

    public NewsController() {
        // The flag is written only while it is still false, so later constructions change nothing.
        if (!SecurePrefs.getBoolean2(ApplicationManager.getAppContext(), "Mobsec", this.notifiedKey, false)) {
            SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "Mobsec", this.notifiedKey, true);
        }
        // NewsManager is a singleton, so every controller reads and writes the same store.
        this.newsStore = NewsManager.getInstance();
    }

    public boolean getNotifyStatus() {
        return NewsSettings.isVisited();
    }

    public void setNotifyStatus(boolean visited) {
        NewsSettings.setVisited(visited);
    }

    public News getLatestNews() {
        return this.newsStore.fetchNews();
    }

    public void refresh() {
        this.newsStore.copyAssetsToDisk();
    }

    public void notifyNews() {
        LogHelper.log("NEWS", 3, "news : notifying news");
        if (ApplicationManager.getInstance().getBuildInfo().isActivatedOnServer()) {
            LogHelper.log("NEWS", 3, "news : notifying news: activated");
            News latestNews = getLatestNews();
            if (latestNews != null) {
                // The visited flag lives in static NewsSettings, so a fresh instance has the same
                // effect, though it also runs the constructor's preference check.
                new NewsController().setNotifyStatus(false);
                // The dialog does not depend on the notification setting below; a promptable item
                // can produce both a dialog and a notification.
                if (latestNews.isPromptable()) {
                    launchHighPriorityDialog(latestNews.getMessage());
                }
                // The notification and the shown and visited flags are tied to setting index 0, so
                // the flags change only when the notification is posted.
                if (SettingsFacade.isIndexSet(0)) {
                    showNewsNotification();
                    markNewsShown();
                }
            }
        } else {
            LogHelper.log("NEWS", 3, "news : not notifying news : not activated");
        }
    }

    private static void showNewsNotification() {
        NotificationBuilder notificationBuilder = new NotificationBuilder();
        // 26000 is also the PendingIntent request code, so a repeat post replaces this
        // notification and reuses the same intent slot.
        notificationBuilder.setNotificationId(26000);
        notificationBuilder.setTitle(ResourceUtils.getString(NewsStrings.news_notification_title));
        notificationBuilder.setFlags(Notification.FLAG_AUTO_CANCEL);
        notificationBuilder.setTicker(ResourceUtils.getString(NewsStrings.news_notification_sub_title));
        notificationBuilder.setText((CharSequence) ResourceUtils.getString(NewsStrings.news_notification_sub_title));
        Intent intent = new Intent(ApplicationManager.getAppContext(), ScrNewsHome.class);
        intent.addFlags(268435456);
        intent.addFlags(536870912);
        Bundle bundle = new Bundle();
        // The source string goes under ScrNewsHome's own extra key.
        bundle.putString(ScrNewsHome.sourceExtraKey, ResourceUtils.getString(NewsStrings.ga_news_source_notification));
        intent.putExtras(bundle);
        notificationBuilder.setContentIntent(PendingIntent.getActivity(ApplicationManager.getInstance().getContext(), 26000, intent, 268435456));
        NotificationHelper.showNotification(ApplicationManager.getInstance().getContext(), notificationBuilder);
    }

    private static void launchHighPriorityDialog(String str) {
        LogHelper.log("NEWS", 1, "Event received to launch high priority com.bratavio.ui.news");
        // Started from the application context, hosting NewsDialogFragment by class name, with the
        // message text as the extra.
        Intent intent = new Intent(ApplicationManager.getInstance().getContext(), ScrCBDialogTransperantActivity.class);
        intent.putExtra("EXTRA_DIALOG_FRAGMENT_NAME", NewsDialogFragment.class.getName());
        intent.putExtra("KEY_EXTRA_NEWS", str);
        intent.setFlags(268435456);
        intent.addFlags(8388608);
        ApplicationManager.getInstance().getContext().startActivity(intent);
    }

    public void setCheckingForFirstTime(boolean checkingForFirstTime) {
        upgradeFlag = checkingForFirstTime;
        // Sets both the local static flag and NewsManager's public static field to the same value.
        NewsManager.checkingForFirstTime = checkingForFirstTime;
    }

    public News[] getAllNews() {
        return this.newsStore.getNewsList2();
    }

    private void markNewsShown() {
        // Marks news as shown once and resets the visited-once flag, so the pair reads as shown
        // but not yet opened.
        SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "Mobsec", "NEWS_SHOWED_ONCE", true);
        SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "Mobsec", "NEWS_VISITED_ONCE", false);
    }

    public void setOldVersionCode(int i) {
        LogHelper.log("NEWS", 3, "NewsController : setOldVersionCode ");
        SecurePrefs.putInt2(ApplicationManager.getAppContext(), "Mobsec", "VERSION_CODE", Integer.valueOf(i));
    }

    public static void startNewsDownload() {
        LogHelper.log("NEWS", 3, "NewsController : startNewsDownload ");
        // Online: the first-download flag is cleared and the download is posted, and
        // NewsDownloadTask2 restarts the timer itself. Offline: only the timer is restarted, so a
        // retry comes after newsTimeoutMillis.
        if (NetworkUtils.isConnected(ApplicationManager.getAppContext())) {
            SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "Mobsec", "IS_FIRST_NEWS_DOWNLOAD", false);
            // GcmNewsTask calls this from a new thread, so the post moves the download task's
            // start onto the main looper.
            new Handler(Looper.getMainLooper()).post(new NewsDownloadTask2());
            return;
        }
        LogHelper.log("NEWS", 3, "NewsController : startNewsDownload : reset timer  ");
        restartTimer();
    }

    static void restartTimer() {
        LogHelper.log("NEWS", 3, "NewsController : restart timer");
        // Cancelling first keeps a single pending timer; lastDownloadTime then records this
        // reschedule.
        NewsTimer.cancelNewsTimer(timerHandle);
        timerHandle = NewsTimer.scheduleNewsTimer(NewsTimings.newsTimeoutMillis);
        lastDownloadTime = System.currentTimeMillis();
    }

    public void onSystemTimeChanged() {
        // Elapsed time since the last reschedule; if newsTimeoutMillis were 60000 and 90000 ms had
        // passed, the timer restarts, while a clock set backwards gives a negative value and
        // nothing happens.
        long currentTimeMillis = System.currentTimeMillis() - lastDownloadTime;
        LogHelper.log("NEWS", 3, "NewsController : got event SYSTEM_TIME_CHANGED time = " + currentTimeMillis);
        if (currentTimeMillis >= NewsTimings.newsTimeoutMillis) {
            restartTimer();
        }
    }

    public void saveUpgradeFlag(boolean upgrade) {
        LogHelper.log("NEWS", 3, "NewsController : setUpgradeFlag ");
        SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "Mobsec", "UPGRADE_NEWS", upgrade);
    }

    private void deleteNewsFolder() {
        LogHelper.log("NEWS", 3, "NewsService : deleteNewsFolder ");
        // Resolves the news folder under the internal storage root.
        String resolveNewsPath = resolveNewsPath("com/bratavio/ui/news");
        StorageFile storageFile = new StorageFile(resolveNewsPath);
        // Deletes only the direct entries of the folder, and the folder itself stays; a failure on
        // one entry is logged and the loop goes on with the rest.
        if (storageFile.exists() && storageFile.isDirectory()) {
            StorageFile[] listFiles = storageFile.listFiles();
            if (listFiles != null) {
                for (StorageFile storageFile2 : listFiles) {
                    try {
                        storageFile2.delete(ApplicationManager.getAppContext());
                    } catch (Exception e) {
                        LogHelper.log("NEWS", 5, "Error :", e);
                    }
                }
            }
        }
    }

    public static String resolveNewsPath(String str) {
        return StorageFile.combineDirPath(StorageUtils.getInternalRootPath(ApplicationManager.getAppContext()), str);
    }

    public void copyInitialFiles() {
        LogHelper.log("NEWS", 3, "NewsService : copy initial files");
        // The first-time flag is set on both classes before refresh copies the assets to disk.
        setCheckingForFirstTime(true);
        refresh();
    }

    public void setNewsReadStatus(boolean read) {
        LogHelper.log("NEWS", 3, "NewsService : setIsNewsReadStatus ");
        SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "Mobsec", "IS_NEWS_VISITED", read);
    }

    public void onLicenseChanged(EventSource oldBuildInfo) {
        EventSource buildInfo = ApplicationManager.getInstance().getBuildInfo();
        // Only on a change from not activated to activated: the first download is marked pending
        // and the timer is scheduled with refreshIntervalMillis instead of newsTimeoutMillis.
        if (!oldBuildInfo.isActivatedOnServer() && buildInfo.isActivatedOnServer()) {
            LogHelper.log("NEWS", 3, "NewsService : got event LICENSE_ONE_TIME app is activated");
            SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "Mobsec", "IS_FIRST_NEWS_DOWNLOAD", true);
            NewsTimer.cancelNewsTimer(timerHandle);
            timerHandle = NewsTimer.scheduleNewsTimer(NewsTimings.refreshIntervalMillis);
            lastDownloadTime = System.currentTimeMillis();
        }
        // When activation stops being possible, news is removed from both disk and memory.
        if (oldBuildInfo.canActivate() && !buildInfo.canActivate()) {
            deleteNewsFolder();
            clearNewsFromMemory();
        }
    }

    private void clearNewsFromMemory() {
        LogHelper.log("NEWS", 3, "NewsService : clearNewsListFromMemory ");
        // The list is emptied in place and written back; if the database returns null, null is
        // passed to setEntries. The visited flag is reset either way.
        ArrayList<NewsItem> allEntries = NewsDatabase.getInstance().getAllEntries();
        if (allEntries != null) {
            allEntries.clear();
        }
        NewsDatabase.getInstance().setEntries(allEntries);
        NewsSettings.setVisited(false);
    }

    public void registerListeners(Handler2 handler2) {
        LogHelper.log("NEWS", 3, "NewsController : registerListeners ");
        // Registration with SchedulerHolder under id 0 happens only before Lollipop; the notifier
        // with 6 and 1000 is added on every version.
        if (!DeviceInfo.isLollipopOrLater()) {
            SchedulerHolder.getInstance().register(handler2, 0);
        }
        ApplicationManager.getInstance().addNotifier(6, handler2, 1000);
    }

    public void addListeners(Handler2 handler2) {
        registerListeners(handler2);
    }

    public void unregisterListeners(Handler2 handler2) {
        // The handle is zeroed after cancelling so a later cancel gets 0. The SchedulerHolder call
        // runs on every version, and any exception from it is logged, not thrown.
        NewsTimer.cancelNewsTimer(timerHandle);
        timerHandle = 0;
        try {
            SchedulerHolder.getInstance().unregister(handler2, 0);
        } catch (Exception e) {
            LogHelper.log("GENERAL", 5, " ", e);
        }
    }

    // The work runs on its own thread; the job is reported finished right away.
    public static void runNewsJob(NewsJobService newsJobService, JobParameters jobParameters) {
        new Thread(new NewsJob()).start();
        // Passing false tells JobScheduler not to reschedule this job.
        newsJobService.jobFinished(jobParameters, false);
    }

    public static void startNewsJob() {
        // GcmNewsTask runs on the new thread and calls startNewsDownload, which moves the download
        // onto the main thread.
        new Thread(new GcmNewsTask()).start();
    }
}
