/*
 * Supplies a dialog fragment whose only content is a progress layout, inflated without attaching
 * it to the container so the returned view is the fragment's own root.
 */
package com.bratavio.platform.scan.ui.engineupdate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.scan.ScanLayouts;

public class AvProgressFragment extends BaseDialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ScanLayouts.frg_av_progress_dlg, container, false);
    }
}
