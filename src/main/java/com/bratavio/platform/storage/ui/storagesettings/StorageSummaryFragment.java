/*
 * Shows a storage summary for the device: every time the fragment resumes it reads total and free
 * space for internal and external storage, derives used space, and writes the results into three
 * text views, a two-slice pie chart and one or two progress bars. onViewCreated binds the view
 * fields, and refreshStorageInfo writes into them, so it depends on onViewCreated having run
 * first. The external progress bar and its divider are shown only when the device reports
 * removable storage.
 */
package com.bratavio.platform.storage.ui.storagesettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.charting.charts.PieChart;
import com.bratavio.platform.charting.charts.ProgressView;
import com.bratavio.platform.charting.data.PieEntry;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.storage.ColorResources;
import com.bratavio.platform.storage.LayoutRes;
import com.bratavio.platform.storage.StringRes;
import com.bratavio.platform.storage.ViewIds;

import java.util.ArrayList;

public class StorageSummaryFragment extends BaseFragment {

    /**
     * totalText shows combined capacity, internalTotalText shows combined used space and
     * sdTotalText shows combined free space across both storages, whatever their names suggest.
     */
    private TextView totalText, internalTotalText, sdTotalText;
    private RelativeLayout externalStorageLayout;

    private PieChart pieChart;
    private ProgressView externalProgress, internalProgress;
    private ImageView divider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(LayoutRes.frg_storage_summary, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActionBarActivity) getActivity()).setTitle(StringRes.storage_summary);

        externalStorageLayout = (RelativeLayout) view.findViewById(ViewIds.rlExternalStorage);
        totalText = (TextView) view.findViewById(ViewIds.tvTotal);
        internalTotalText = (TextView) view.findViewById(ViewIds.tvTotalInternal);
        sdTotalText = (TextView) view.findViewById(ViewIds.tvTotalSd);

        pieChart = (PieChart) view.findViewById(ViewIds.pcStorage);
        internalProgress = (ProgressView) view.findViewById(ViewIds.pvInternal);
        externalProgress = (ProgressView) view.findViewById(ViewIds.pvExternal);
        divider = (ImageView) view.findViewById(ViewIds.iDivider);

        // The chart container is hidden when the view is created, and refreshStorageInfo never
        // changes its visibility.
        LinearLayout container = (LinearLayout) view.findViewById(ViewIds.llStorageChart);
        container.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume keeps the figures current after the user returns from
        // elsewhere, where space may have changed.
        refreshStorageInfo();
    }

    private void refreshStorageInfo(){
        long internalStorageSpace = StorageUtils.getAllInternalTotalSpace(ApplicationManager.getAppContext());
        long externalStorageSpace = StorageUtils.getAllExternalTotalSpace(ApplicationManager.getAppContext());
        // Capacities are summed as long values, so byte counts beyond the int range add without
        // overflow.
        long totalStorageSpace = internalStorageSpace + externalStorageSpace;

        long internalFreeSpace = StorageUtils.getAllInternalFreeSpace(ApplicationManager.getAppContext());
        long externalFreeSpace = StorageUtils.getAllExternalFreeSpace(ApplicationManager.getAppContext());
        long totalFreeSpace = internalFreeSpace + externalFreeSpace;

        // Used space is derived as capacity minus free space, for example 64,000,000,000 total
        // minus 24,000,000,000 free gives 40,000,000,000 used.
        long internalUsedSpace = internalStorageSpace - internalFreeSpace;
        long externalUsedSpace = externalStorageSpace - externalFreeSpace;
        long totalUsedSpace = internalUsedSpace + externalUsedSpace;

        LogHelper.log("GENERAL", 1,"Internal : "+internalStorageSpace+" : "+internalFreeSpace+" : "+internalUsedSpace);
        LogHelper.log("GENERAL", 1,"External : "+externalStorageSpace+" : "+externalFreeSpace+" : "+externalUsedSpace);
        LogHelper.log("GENERAL", 1,"Total : "+totalStorageSpace+" : "+totalFreeSpace+" : "+totalUsedSpace);

        // The total text repeats the sum computed as totalStorageSpace above.
        totalText.setText(SizeFormatter.formatDouble(internalStorageSpace + externalStorageSpace));
        internalTotalText.setText(SizeFormatter.formatDouble(totalUsedSpace));
        sdTotalText.setText(SizeFormatter.formatDouble(totalFreeSpace));

        ArrayList<PieEntry> list = new ArrayList<PieEntry>();
        // Slice values are percentages of combined capacity: with 40 GB used of 64 GB the used
        // slice is 62.5 and the available slice 37.5, so the two add up to 100. A combined
        // capacity of zero makes both values NaN.
        list.add(new PieEntry((float) totalUsedSpace / totalStorageSpace * 100,
                getString(StringRes.title_pie_used),
                SizeFormatter.formatDouble(totalUsedSpace),
                getResources().getColor(ColorResources.chart_orange)));
        list.add(new PieEntry((float)totalFreeSpace / totalStorageSpace * 100,
                getString(StringRes.title_pie_available),
                SizeFormatter.formatDouble(totalFreeSpace),
                getResources().getColor(ColorResources.chart_light_sky_blue)));

        pieChart.setChartData(list);

        pieChart.setSize(1800, 1800);

        // Math.round turns 62.5 into 63, and NaN from a zero capacity into 0.
        int percentageInternal = Math.round(((float)internalUsedSpace / (float)internalStorageSpace)* 100);
        internalProgress.setProgressValues(percentageInternal, SizeFormatter.formatDouble(internalUsedSpace), SizeFormatter.formatDouble(internalFreeSpace), getString(StringRes.title_pie_used), getString(StringRes.title_pie_available));
        internalProgress.setColors(getResources().getColor(ColorResources.chart_orange), getResources().getColor(ColorResources.chart_light_sky_blue));
        // The external header is set even when the external bar is hidden below, so its text is
        // already current if the bar is shown on a later refresh.
        internalProgress.setSecondaryHeaderText(SizeFormatter.formatDouble(internalStorageSpace));
        externalProgress.setSecondaryHeaderText(SizeFormatter.formatDouble(externalStorageSpace));
        internalProgress.animateProgress();
        // Only this branch computes the external percentage and starts its animation; otherwise
        // the bar and divider are removed from layout with GONE.
        if(DeviceInfo.hasRemovableStorage(ApplicationManager.getAppContext())){
            //Show external memory progress bar.
            externalProgress.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            int percentageExternal = Math.round(((float)externalUsedSpace/ (float)externalStorageSpace)* 100);

            externalProgress.setProgressValues(percentageExternal, SizeFormatter.formatDouble(externalUsedSpace), SizeFormatter.formatDouble(externalFreeSpace), getString(StringRes.title_pie_used), getString(StringRes.title_pie_available));
            externalProgress.setColors(getResources().getColor(ColorResources.chart_orange), getResources().getColor(ColorResources.chart_light_sky_blue));
            externalProgress.animateProgress();

        }else{
            //Hide external memory progress bar.
            externalProgress.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    @Override
    public String getAnalyticsName() {
        // The analytics name is the literal prefix "Storage" joined to a string resource, so it
        // follows the current locale's value of that resource.
        return "Storage" + getString(StringRes.ga_storage_summary);
    }
}
