/*
 * Shows the saved antivirus scan schedules in a list, with an add button and a close button on
 * each row that deletes that schedule. The adapter is built once in onCreate and its items list is
 * read directly by click handling, updateAddButton and updateEmptyView. Every onResume starts a
 * background load, so the list is refreshed after returning from the picker screen. The add path
 * first checks storage permissions on Lollipop and later and may detour through a permission
 * wizard. It then opens the schedule picker, either directly or via onActivityResult with request
 * code 100.
 */
package com.bratavio.platform.scan.ui.antivirus;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.scan.PermissionConstants;
import com.bratavio.platform.scan.ScanConstants;
import com.bratavio.platform.scan.ScanLayouts;
import com.bratavio.platform.scan.ViewIds;
import com.bratavio.platform.scan.engine.schedule.ScanSchedule;
import com.bratavio.platform.scan.engine.schedule.ScheduleScanController;
import com.bratavio.platform.utils.AlarmConfig;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.callblockui.ui.viewholders.ImageRowHolder;
import com.bratavio.platform.views.DividerItemDecoration;

import java.util.ArrayList;

public class AvScheduleDetailsFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Ends in ": " so log lines read as the class name followed by the message.
     */
    static final String TAG = AvScheduleDetailsFragment.class.getSimpleName() + ": ";
    /**
     * Created in onCreate rather than with the view, so its items survive a view being destroyed
     * and recreated.
     */
    ScheduleListAdapter adapter;

    /**
     * Holds only the latest load; starting a new one cancels the previous task.
     */
    private ScheduleListLoadTask loadTask;
    private Button addButton;
    private View blankView;
    private RecyclerView recyclerView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActionBarActivity) getActivity()).setTitle(ResourceUtils.getString(
                ScanConstants.lbl_av_title_schedule_scan));
    }

    @Override
    public String getAnalyticsName() {
        return "Anti Virus" + ResourceUtils.getString(
                ScanConstants.analytics_av_schedule_scan);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before any view exists so onCreateView can attach it straight away.
        adapter = new ScheduleListAdapter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(ScanLayouts.frg_av_schedule_details,
                container, false);
        recyclerView = (RecyclerView) root.findViewById(ViewIds.rvAllSchedules);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), false));
        recyclerView.setAdapter(adapter);
        addButton = (Button) root.findViewById(ViewIds.btnAdd);
        addButton.setOnClickListener(this);

        blankView = root.findViewById(ViewIds.viewBlank);
        // Reflects whatever items the adapter already holds, which may still be empty before the
        // load started in onResume runs.
        updateEmptyView();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so schedules added in the picker activity appear on return.
        loadSchedules();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.btnAdd) {
            // we will check if we have required permissions to start schedule scan
            // if not we will request for required permissions
            if (DeviceInfo.isLollipopOrLater()) {
                ArrayList<String> deniedPermissionList = PermissionUtil.getDeniedPermissions(getContext(), PermissionConstants.storagePermissions);
                // A null or empty list means nothing is denied, so the wizard is skipped.
                if (deniedPermissionList != null && !deniedPermissionList.isEmpty()) {
                    Intent permissionIntent = PermissionUtil.createPermissionWizardIntent(getContext());
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList(PermissionUtil.requestedPermissionsKey, deniedPermissionList);
                    permissionIntent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
                    // Request code 100 must match the check in onActivityResult, which resumes the
                    // add flow once the wizard returns.
                    startActivityForResult(permissionIntent, 100);
                    return;
                }
            }
            // Reached below Lollipop or when every storage permission is already granted.
            launchHostActivity();
        } else if (v.getId() == ViewIds.btnClose) {
            // get The Position from item
            int position = ((ImageRowHolder) v.getTag()).getPosition();
            // A negative position means the row has no valid place in the list, so nothing is
            // removed.
            if (position < 0) {
                return;
            }
            // The alarm is unregistered first, then the stored schedule removed, then the row. An
            // exception in any step skips the later ones, but the analytics event and UI refresh
            // below still run.
            try {
                final ScanSchedule schedule = (ScanSchedule) adapter.items.get(position);
                ScheduleScanController.unregisterSchedule2((AlarmConfig) schedule);
                ScheduleScanController.removeSchedule2(schedule);
                adapter.items.remove(position);
                // Animates removal of just this row; later rows shift up by one position.
                adapter.notifyItemRemoved(position);
                UiUtils.makeToast(ScanConstants.msg_av_entry_removed_successfully,
                        Toast.LENGTH_SHORT);
            } catch (Exception e) {
                LogHelper.logException("SCANNER", Log.WARN, TAG + "onClick ", e);
            }
            GoogleAnalyticsTracker.getInstance().sendEvent("Anti Virus",
                    "Functionality", ResourceUtils
                            .getString(ScanConstants.analytics_av_schedule_scan_deleted), null);
            // Deleting may leave the list empty, which re-enables the add button.
            updateAddButton();
            updateEmptyView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A null result intent, or a different request code, is ignored.
        if (100 == requestCode && intent != null) {
            boolean[] permissionStatus = intent.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);
            if (permissionStatus == null) {
                return;
            }
            //If any permission is denied return
            for (boolean permission : permissionStatus) {
                if (!permission) {
                    PermissionUtil.clearPermissionState();
                    return;
                }
            }
            // start schedule scan screen as all permissions are granted
            launchHostActivity();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogHelper.log("SCANNER", Log.DEBUG, TAG
                + "onDestroyView()");
        // Cleared so the null checks in updateAddButton and updateEmptyView skip work when no view
        // exists.
        addButton = null;
        blankView = null;
        recyclerView = null;

    }

    private void loadSchedules() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new ScheduleListLoadTask(this);
        // From Honeycomb on, plain execute() queues tasks on one shared serial thread; the thread
        // pool lets this load run beside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadTask.execute();
        }
    }

    /**
     * Enabled only when no schedule exists, so the add flow can start only from an empty list.
     */
    public void updateAddButton() {
        if (addButton != null) {
            if (adapter.items == null || adapter.items.size() < 1) {
                addButton.setEnabled(true);
            } else {
                addButton.setEnabled(false);
            }
        }
    }

    void updateEmptyView() {
        if (blankView != null) {
            // A null items list counts as empty and shows the blank view.
            if (adapter.items == null || adapter.items.size() <= 0) {
                blankView.setVisibility(View.VISIBLE);
            } else {
                blankView.setVisibility(View.GONE);
            }
        }
    }

    private void launchHostActivity() {
        // Opens the generic host activity, which is told by class name in "EXTRA_FRAGMENT_NAME" to
        // show the schedule picker.
        Intent intent = new Intent(
                getActivity(), BaseActionBarActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME", ScanSchedulePickerFragment.class.getName());
        startActivity(intent);
    }

}
