package com.bratavio.platform.scan.ui.antivirus;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;

/**
 * OK of the "download the scan engine?" confirmation on the scan settings screen: opens the
 * engine download progress dialog, which starts the download.
 */
class DownloadEngineCallback implements ButtonListener {
    final ScanSettingsFragment fragment;

    DownloadEngineCallback(ScanSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPositiveClick(DialogFragment dialogFrg) {
        fragment.showDownloadProgress();
        return true;
    }

    @Override
    public boolean onNegativeClick(DialogFragment dialogFrg) {
        return true;
    }
}
