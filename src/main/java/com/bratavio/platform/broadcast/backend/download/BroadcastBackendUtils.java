/*
 * Static helpers for broadcast messages. One passes the URL that a PushMessage loads from a given
 * endpoint to BroadcastMessages.dismissMessage, another picks a drawable for a category, and a
 * third starts a message download. The download path first looks up the DownloadManager entry
 * whose id is the message timestamp. A pending or paused entry sends the user to the system
 * downloads screen instead of going on. Otherwise the message goes to
 * BroadcastMessages.showMessage with an external-storage folder, and toasts then report a missing
 * or metered connection. No state is kept between calls.
 */
package com.bratavio.platform.broadcast.backend.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import com.bratavio.lib.common.text.StringUtils;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.broadcast.BroadcastDrawables;
import com.bratavio.platform.broadcast.BroadcastResources;
import com.bratavio.platform.broadcast.backend.push.PushMessage;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.broadcastmessage.BroadcastMessageInfo;
import com.bratavio.sdk.broadcastmessage.BroadcastMessages;

public class BroadcastBackendUtils {

    /**
     * Loads a pushed message for the given URL and hands the resulting URL to the broadcast message SDK
     */
    public static final void showNotification(String messageUrl) {
        // A null or blank URL ends the call with nothing done.
        if (!StringUtils.isBlank(messageUrl)) {
            PushMessage pushMessage = new PushMessage();
            pushMessage.setEndpoint(messageUrl);
            if (null != pushMessage) {
                // Only a non-blank result of loadWebConsoleUrl reaches dismissMessage; a blank
                // result ends the call.
                String url = pushMessage.loadWebConsoleUrl();
                if (!StringUtils.isBlank(url)) {
                    BroadcastMessages.dismissMessage(ApplicationManager.getAppContext(), url);
                }
            }
        }
    }

    /**
     * Get Notification icon per category
     */
    public static int getNotificationIcon(String category,int isSingle) {
        // isSingle must be exactly 1 to get the *_notification drawables; any other value, such as
        // 0 or -1, takes the second set. Matching ignores case, so ("alert", 1) gives
        // bm_ic_alert_notification and ("NEWS", 0) gives bm_ic_news.
        if(1 == isSingle) {
            if("Alert".equalsIgnoreCase(category)) {
                return BroadcastDrawables.bm_ic_alert_notification;
            } else if("News".equalsIgnoreCase(category)) {
                return BroadcastDrawables.bm_ic_news_notification;
            } else if("Download".equalsIgnoreCase(category)) {
                return BroadcastDrawables.bm_ic_download_notification;
            } else if("Upgrade".equalsIgnoreCase(category)) {
                return BroadcastDrawables.bm_ic_upgrade_notification;
            } else if("Update License".equalsIgnoreCase(category)) {
                return BroadcastDrawables.bm_ic_update_licnse_notification;
            }
        } else {
            if("Alert".equalsIgnoreCase(category)) {
                return BroadcastDrawables.bm_ic_alert;
            } else if("News".equalsIgnoreCase(category)) {
                return BroadcastDrawables.bm_ic_news;
            } else if("Download".equalsIgnoreCase(category)) {
                return BroadcastDrawables.bm_ic_download;
            } else if("Upgrade".equalsIgnoreCase(category)) {
                return BroadcastDrawables.bm_ic_upgrade;
            } else if("Update License".equalsIgnoreCase(category)) {
                return BroadcastDrawables.bm_ic_update_license;
            }
        }
        // Reached for any other category, including null, because equalsIgnoreCase(null) is false.
        // For example, ("Promo", 1) and (null, 0) both give ic_notification.
        return BroadcastDrawables.ic_notification;
    }

    /**
     * initiate Download
     */
    public static void initDownload(final BroadcastMessageInfo broadcastMessageInfo) {
        broadcastMessageInfo.getMessage();
        // A sequence equal to JOB_SCHEDULER_TYPE marks the download as job-scheduled, which later
        // decides which network warning is shown.
        boolean jobScheduled = JobSchedulerCompat.JOB_SCHEDULER_TYPE == broadcastMessageInfo.getSequence();
        // The timestamp serves as the DownloadManager id; -1 skips the lookup and goes straight to
        // showMessage.
        long downloadReference = broadcastMessageInfo.getTimestamp();
        LogHelper.log("GENERAL", 1,"BroadcastMessageController::initDownload downloadReference:"+downloadReference);
        if(-1 != downloadReference) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadReference);
            Cursor cursor = ((DownloadManager) ApplicationManager.getAppContext()
                    .getSystemService(Context.DOWNLOAD_SERVICE)).query(query);
            // Only a found row whose status is pending or paused stops the flow. In that case the
            // downloads list opens in a new task, which FLAG_ACTIVITY_NEW_TASK allows from the
            // application context, a toast is shown, and showMessage is never called. A running,
            // finished, failed or missing entry falls through.
            if (cursor != null && cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                LogHelper.log("GENERAL", 1,"BroadcastMessageController::initDownload enqueueDownload status:"+status);
                if (DownloadManager.STATUS_PENDING == status ||
                        DownloadManager.STATUS_PAUSED == status) {
                    cursor.close();
                    Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ApplicationManager.getAppContext().startActivity(intent);
                    String message = ApplicationManager.getAppContext().getString(BroadcastResources.bm_download_scheduled);
                    UiUtils.showToast(message, 1);
                    return;
                }
            }
            // Closes the cursor on every path that did not return above, including an empty
            // result.
            if(cursor != null) {
                cursor.close();
            }
        }
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/F1Downloads/";
            BroadcastMessages.showMessage(ApplicationManager.getAppContext(), broadcastMessageInfo, path);

                // The connection check runs after showMessage, so its toasts only warn and do not
                // undo the hand-over.
                int connectionStatus = NetworkUtils.getConnectionStatus(ApplicationManager.getAppContext());
                // 0: a network connection is available
                if (0 == connectionStatus) {
                    // With a connection, a toast appears only for a download that is not
                    // job-scheduled on a metered network.
                    if(!jobScheduled && NetworkUtils.isMeteredNetwork(ApplicationManager.getAppContext())) {
                        String message = ApplicationManager.getAppContext().getString(BroadcastResources.bm_error_download_non_metered);
                        UiUtils.showToast(message, 1);
                    }
                } else {
                    String message ;

                    // With no connection, the job-scheduled case gets the plain no-network text,
                    // and the other case gets the non-metered variant.
                    if(jobScheduled) {
                        message = ApplicationManager.getAppContext().getString(BroadcastResources.bm_error_download_no_network);
                    } else {
                        message = ApplicationManager.getAppContext().getString(BroadcastResources.bm_error_download_no_network_non_metered);
                    }
                    UiUtils.showToast(message, 1);
                }

        } catch (SecurityException e) {
            LogHelper.logException("GENERAL", 5,"BroadcastMessage initDownload",e);
        }
    }


}
