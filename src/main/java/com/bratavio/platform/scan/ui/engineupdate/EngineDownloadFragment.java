/*
 * Shows a dialog that starts the scan engine file download and reports its progress, success or
 * failure. While the fragment is started it is registered with the ApplicationManager as a
 * notifier. handle receives event 104 carrying a ScanEngineFileDownloadEvent on whatever thread
 * sends it and posts it to the main looper, where onEngineDownloadEvent rewrites the title,
 * description, progress bar and buttons. onCreateView must run first, since it looks up the views
 * that method writes to. The downloadFailed flag decides whether the positive button retries the
 * download or closes the host activity.
 */
package com.bratavio.platform.scan.ui.engineupdate;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.dialog.DismissListener;
import com.bratavio.platform.scan.ScanConstants;
import com.bratavio.platform.scan.ScanLayouts;
import com.bratavio.platform.scan.ViewIds;
import com.bratavio.platform.scan.engine.download.DownloadEngineHelper;
import com.bratavio.platform.scan.engine.download.ScanEngineFileDownloadEvent;
import com.bratavio.platform.utils.ResourceUtils;

public class EngineDownloadFragment extends BaseDialogFragment implements Handler2,
        DismissListener, ButtonListener {

    /**
     * Set by a status-2 event and cleared by Retry or by a new view; it switches onPositiveClick
     * between restarting the download and finishing.
     */
    private boolean downloadFailed;
    private TextView descriptionText;
    private ProgressBar progressBar;

    public EngineDownloadFragment() {
        super();
        // Keeps a touch outside the dialog from closing it while the download runs.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the identical removeNotifier call in onStop, so handle receives download
        // notifications only between onStart and onStop.
        ApplicationManager.getInstance()
                .addNotifier(15, this, 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(ScanLayouts.dlg_frg_update, container, false);

        setTitle(ResourceUtils.getString(ScanConstants.lbl_downloading_engine_files));
        // Both views must be found before any call to onEngineDownloadEvent below, which writes to
        // them.
        descriptionText = (TextView)root.findViewById(ViewIds.tv_title_desc);
        progressBar = (ProgressBar)root.findViewById(ViewIds.pbFragmentIndicator);
        downloadFailed = false;

        setDismissListener(this);
        // Without a connection no download is started; a synthetic interrupted event with error 0
        // is shown instead, which selects the no-network message and offers Retry.
        if (!NetworkUtils.isConnected(ApplicationManager.getAppContext())) {
            LogHelper.log("SCANNER", 1, "DlgFrgDownloadEngine : onCreate() : Internet not available");
            // status 2 = interrupted, error 0 = no network
            ScanEngineFileDownloadEvent tempEvent = new ScanEngineFileDownloadEvent();
            tempEvent.setFinalStatus(2);
            tempEvent.setFinalError(0);
            onEngineDownloadEvent(tempEvent);
        } else {
            // The download is started and then the helper's current event is read; if it already
            // reports status 1, the progress state is shown at once instead of waiting for the
            // next notification.
            DownloadEngineHelper.startEngineDownload2(false);
            ScanEngineFileDownloadEvent oldEvent = (ScanEngineFileDownloadEvent) DownloadEngineHelper.isEngineDownloaded2();
            // status 1 = download in progress
            if (oldEvent != null && oldEvent.getFinalStatus() == 1) {
                LogHelper.log("SCANNER", 1, "DlgFrgDownloadEngine : onCreate() : download is in progress");
                onEngineDownloadEvent(oldEvent);
            }
        }

        return root;
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationManager.getInstance()
                .removeNotifier(15, this, 1000);
    }

    public void onEngineDownloadEvent(ScanEngineFileDownloadEvent event) {
        LogHelper.log("SCANNER", 1, "DlgFrgDownloadEngine : onEventReceived()");
        int status = event.getFinalStatus();
        setPositiveButton(ScanConstants.btn_av_ok, this);
        // The positive button was just set to OK for every status, and only the failure case
        // replaces it with Retry; a status other than 0, 1 or 2 changes nothing else.
        switch (status) {
            case 0:
                LogHelper.log("SCANNER", 1, "DlgFrgDownloadEngine : onEventReceived() : COMPLETED");
                String completeTitle = ResourceUtils.getString(ScanConstants.lbl_engine_download_success_heading);
                String completeDescription = ResourceUtils.getString(ScanConstants.lbl_engine_download_success_desc);
                setTitleAndDescription(completeTitle, completeDescription);

                progressBar.setVisibility(View.INVISIBLE);
                // On success the negative button is removed, leaving only OK.
                setNegativeButton((CharSequence)null, (ButtonListener)null);
                break;

            case 1:
                LogHelper.log("SCANNER", 1, "DlgFrgDownloadEngine : onEventReceived() : IN_PROGRESS");
                int totalFiles = event.getFileInfoCount();
                int downloadedFiles = event.getFailedFileCount();
                String descriptionTemplet = ResourceUtils.getString(ScanConstants.lbl_engine_downloading_percent_desc);
                String title;
                String description;
                // With no known file total the generic downloading text is shown; otherwise the
                // template gets getFailedFileCount and the total in that order, e.g. 3 and 10.
                if (totalFiles <= 0) {
                    title = ResourceUtils.getString(ScanConstants.lbl_downloading_engine_files);
                    description = ResourceUtils.getString(ScanConstants.lbl_av_update_desc);
                } else {
                    title = ResourceUtils.getString(ScanConstants.lbl_engine_downloading_percent_heading);
                    description = String.format(descriptionTemplet, downloadedFiles, totalFiles);
                }

                setTitleAndDescription(title, description);
                progressBar.setVisibility(View.VISIBLE);
                setNegativeButton(ScanConstants.btn_cancel, this);
                break;

            case 2:
                LogHelper.log("SCANNER", 1, "DlgFrgDownloadEngine : onEventReceived() : INTERRUPTED");
                String title2 = ResourceUtils.getString(ScanConstants.lbl_engine_download_failed_heading);
                String description2 = null;
                int errorCode = event.getFinalError();
                // error 0 = no network, error 2 = no space
                if (errorCode == 0) {
                    description2 = ResourceUtils.getString(ScanConstants.phone_msg_updt_network_none_desc);
                } else if (2 == errorCode) {
                    description2 = ResourceUtils.getString(ScanConstants.lbl_engine_downloading_failed_no_space);
                } else {
                    description2 = ResourceUtils.getString(ScanConstants.lbl_engine_download_failed_desc);
                }

                setTitleAndDescription(title2, description2);
                setPositiveButton(ScanConstants.lbl_av_retry, this);
                setNegativeButton(ScanConstants.btn_cancel, this);
                // The next positive press will restart the download instead of closing the
                // activity.
                downloadFailed = true;
                progressBar.setVisibility(View.INVISIBLE);
                break;
        }
    }

    public void setTitleAndDescription(String title, String description) {
        // The title goes through the dialog base class and the description into the view found in
        // onCreateView, so that method must have run.
        LogHelper.log("UPDATE", 3, "title=" + title + " description=" + description);
        setTitle(title);
        descriptionText.setText(description);
    }

    @Override
    public int handle(int eventID, Object object) {
        // Returns 2 for event 104 even when the payload is not a ScanEngineFileDownloadEvent, and
        // 3 for any other event id.
        int result = 2;
        switch (eventID) {
            case 104:
                if (object != null && object instanceof ScanEngineFileDownloadEvent) {
                    ScanEngineFileDownloadEvent event = (ScanEngineFileDownloadEvent)object;
                    // handle can run on any thread, so the event is posted to the main looper,
                    // where onEngineDownloadEvent may touch the views.
                    Handler handler = new Handler(ApplicationManager.getAppContext().getMainLooper());
                    EventDispatchRunnable runnable = new EventDispatchRunnable(this, event);
                    handler.post(runnable);
                }
                break;

            default:
                result = 3;
                break;
        }

        return result;
    }

    @Override
    public void onDismiss2(DialogFragment dialog) {
        // Any dismissal also closes the host activity, if it is still attached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public boolean onPositiveClick(DialogFragment dialog) {
        boolean retVal = false;

        // After a failure the dialog returns to the downloading state with no buttons, the
        // download restarts and false is returned; otherwise the activity finishes and true is
        // returned.
        if (downloadFailed) {
            downloadFailed = false;
            progressBar.setVisibility(View.VISIBLE);
            setPositiveButton((CharSequence)null, (ButtonListener)null);
            setNegativeButton(null, (ButtonListener)null);
            setTitle(ScanConstants.lbl_downloading_engine_files);
            descriptionText.setText(ScanConstants.lbl_av_update_desc);
            DownloadEngineHelper.startEngineDownload2(false);
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
            retVal = true;
        }

        return retVal;
    }

    @Override
    public boolean onNegativeClick(DialogFragment dialog) {
        // Cancel stops the download before closing the host activity; it is offered both during
        // progress and after a failure.
        DownloadEngineHelper.stopEngineDownload2();
        if (getActivity() != null) {
            getActivity().finish();
        }
        return true;
    }
}
