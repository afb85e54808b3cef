/*
 * Shows the detected app threats of one kind, malware or adware as chosen by the VIRUS_TYPE
 * argument, and lets the user uninstall, disable or ignore the selected ones. Row selection drives
 * the enabled state of the uninstall button, the ignore button and the do-not-show checkbox.
 * Uninstalling runs one app at a time: uninstallNextApp picks the first selected row, stores its
 * package in the static pendingPackageName and launches a system screen, and onActivityResult
 * dispatches on the request code back into uninstallNextApp, which removes or unchecks that row
 * and moves on. Events received through handle after registering under id 17 reload or refresh the
 * list. updateThreatCount rewrites the title from SDK counts and finishes the activity once no
 * threats of this kind remain.
 */
package com.bratavio.platform.scan.ui.engineupdate;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.DialogFragmentHost;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.scan.ColorResources;
import com.bratavio.platform.scan.ScanConstants;
import com.bratavio.platform.scan.ScanLayouts;
import com.bratavio.platform.scan.ViewIds;
import com.bratavio.platform.scan.antivirus.ScanUiHelper;
import com.bratavio.platform.scan.ui.ScanHelper;
import com.bratavio.platform.scan.ui.activities.ScrRateUs;
import com.bratavio.platform.scan.ui.ThreatSummaryHolder;
import com.bratavio.platform.utils.AppInfo;
import com.bratavio.platform.utils.AppInfo2;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.antivirus.ApplicationThreat;
import com.bratavio.sdk.antivirus.ThreatEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the three controls and for every list row, and as the Handler2
 * that receives events in handle. Adapter rows are the UI model ThreatEntry, not the SDK
 * ThreatEntry imported above, which is why the model type is always written fully qualified.
 */
public class GlobalThreatDialogFragment extends BaseFragment implements View.OnClickListener, Handler2 {
    /**
     * Static, so every instance of this fragment shares it. It carries the package being acted on
     * from the moment a system screen is launched until onActivityResult or the refresh posted
     * from handle reads it back.
     */
    private static String pendingPackageName;

    /**
     * Created in onCreate2, before onCreateView attaches it to the RecyclerView. Its items list is
     * read directly by the click, event and uninstall code, which cast each entry to the UI model
     * ThreatEntry.
     */
    ThreatListAdapter adapter;
    private RecyclerView threatList;
    private Button ignoreButton;
    private Button uninstallButton;
    private CheckBox doNotShowCheckBox;
    private TextView infoText;
    private TextView stateText;
    /**
     * Set by ignoreApplicationThreat to each selected row it processes in turn, so afterwards it
     * holds the last one.
     */
    private ApplicationThreat selectedThreat = null;
    private ViewGroup detailsLayout;
    // 1 = malware, 2 = adware
    private static int threatType = 1;
    /**
     * Holds the most recent threat list loader. startThreatListLoader cancels it before replacing
     * it, and onDestroy cancels it only while it is RUNNING.
     */
    private ThreatListLoaderTask uninstallTask;

    @Override
    public String getAnalyticsName() {
        // Returns null; onCreate2 sends its own screen view, chosen by threatType.
        return null;
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        LogHelper.log("SCANNER", 3, "DlgFrgAVGlobalThreat: onCreate()");
        // The adapter is created before the arguments are read, so it exists even when bundle is
        // null. In that case no loader starts and the list stays empty.
        this.adapter = new ThreatListAdapter(this);
        Bundle bundle = this.getArguments();
        if(bundle == null) {
            LogHelper.log("SCANNER", 3, "DlgFrgAVGlobalThreat: onCreate() : bundle = null");
        } else {
            // threatType is static, so the last created instance's argument applies to every
            // instance and to the static loadThreatList. A missing VIRUS_TYPE key gives 0: no
            // screen view is sent below, and rows are filtered as for malware, because only 2
            // selects adware.
            threatType = bundle.getInt("VIRUS_TYPE");
            LogHelper.log("SCANNER", 3, "DlgFrgAVGlobalThreat: onCreate() : Show prompt for Threat type: " + threatType);
            if(threatType == 2) {
                AnalyticsTracker.getInstance().sendScreenView("Anti Virus" + ResourceUtils.getString(ScanConstants.analytics_av_global_dilaog_adware));
            } else if(threatType == 1) {
                AnalyticsTracker.getInstance().sendScreenView("Anti Virus" + ResourceUtils.getString(ScanConstants.analytics_av_global_dilaog_malware));
            }

            // Event id 17 with this is also passed to removeNotifier in onDestroy, which
            // runs even when this call was skipped.
            ApplicationManager.getInstance().addNotifier(17, this, 0);
            // The notifier is registered before the first load, so a package event arriving during
            // the load calls startThreatListLoader again, which cancels this task.
            this.startThreatListLoader();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.log("SCANNER", 3, "DlgFrgAVGlobalThreat: onResume()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogHelper.log("SCANNER", 3, "DlgFrgAVGlobalThreat: onCreateView()");
        View rootView = inflater.inflate(ScanLayouts.dlg_frg_av_global_threat, container, false);
        this.detailsLayout = (ViewGroup)rootView.findViewById(ViewIds.rlInfoDetails);
        this.stateText = (TextView)rootView.findViewById(ViewIds.tvState);
        this.infoText = (TextView)rootView.findViewById(ViewIds.tvInfoDetails);
        this.threatList = (RecyclerView)rootView.findViewById(ViewIds.rvAVThreatList);
        this.threatList.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        // setHasFixedSize(true) lets the RecyclerView skip measuring itself again when items
        // change; its size comes from the layout, not from its contents.
        this.threatList.setHasFixedSize(true);
        this.threatList.addItemDecoration(new DividerItemDecoration(this.getActivity(), false));
        this.threatList.setAdapter(this.adapter);
        this.doNotShowCheckBox = (CheckBox)rootView.findViewById(ViewIds.cbDoNotShow);
        this.doNotShowCheckBox.setOnClickListener(this);
        this.uninstallButton = (Button)rootView.findViewById(ViewIds.btnAvUninstall);
        this.uninstallButton.setOnClickListener(this);
        this.ignoreButton = (Button)rootView.findViewById(ViewIds.btnAVIgnore);
        this.ignoreButton.setOnClickListener(this);
        // Adware mode shows the checkbox and the ignore button, both disabled until a row is
        // selected, and hides infoText until updateThreatCount shows it again. Malware mode offers
        // only uninstall.
        if(threatType == 2) {
            this.doNotShowCheckBox.setVisibility(View.VISIBLE);
            this.ignoreButton.setVisibility(View.VISIBLE);
            this.infoText.setVisibility(View.GONE);
            this.ignoreButton.setEnabled(false);
            this.doNotShowCheckBox.setEnabled(false);
        } else {
            this.doNotShowCheckBox.setVisibility(View.GONE);
            this.ignoreButton.setVisibility(View.GONE);
        }

        // Uninstall starts disabled in both modes; onClick enables it once a row is selected.
        this.uninstallButton.setEnabled(false);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        LogHelper.log("SCANNER", 3, "DlgFrgAVGlobalThreat: onClick()");
        // Any view other than the three controls is treated as a list row, so each row view using
        // this listener must carry a ThreatSummaryHolder tag.
        if(v.getId() == ViewIds.btnAvUninstall) {
            LogHelper.log("SCANNER", 1, "DlgFrgAVGlobalThreat: onClick() : Uninstall button clicked");
            this.showUninstallDialog();
        } else if(v.getId() == ViewIds.btnAVIgnore) {
            LogHelper.log("SCANNER", 1, "DlgFrgAVGlobalThreat: onClick() : Ignore button clicked");
            this.ignoreApplicationThreat();
        } else if(v.getId() == ViewIds.cbDoNotShow) {
            LogHelper.log("SCANNER", 1, "DlgFrgAVGlobalThreat: onClick() : Do not report clicked");
            this.ignoreButton.setEnabled(true);
            this.uninstallButton.setEnabled(true ^ this.doNotShowCheckBox.isChecked());
            // Uninstall ends up enabled only when a row is selected and the checkbox is unchecked.
            // Example: one selected row with the box checked leaves uninstall disabled and ignore
            // enabled.
            if(this.hasCheckedItems()) {
                this.uninstallButton.setEnabled(!this.doNotShowCheckBox.isChecked());
            } else {
                this.uninstallButton.setEnabled(false);
            }
        } else {
            LogHelper.log("SCANNER", 1, "DlgFrgAVGlobalThreat: onClick() : List Item clicked");
            int pos = ((ThreatSummaryHolder)v.getTag()).getPosition();
            // The bounds check skips clicks whose holder position is negative or beyond the
            // current list.
            if(pos >= 0 && pos < this.adapter.items.size()) {
                com.bratavio.platform.scan.ui.model.ThreatEntry entry = (com.bratavio.platform.scan.ui.model.ThreatEntry)this.adapter.items.get(pos);
                entry.setSelected(!entry.isSelected());
                this.adapter.notifyItemChanged(pos);
                // Selecting any row enables the checkbox and ignore. Clearing the last selection
                // also unchecks the box, so its state does not carry over to the next selection.
                if(this.hasCheckedItems()) {
                    this.doNotShowCheckBox.setEnabled(true);
                    this.ignoreButton.setEnabled(true);
                    this.uninstallButton.setEnabled(!this.doNotShowCheckBox.isChecked());
                } else {
                    this.doNotShowCheckBox.setChecked(false);
                    this.doNotShowCheckBox.setEnabled(false);
                    this.ignoreButton.setEnabled(false);
                    this.uninstallButton.setEnabled(false);
                }
            }

        }
    }

    @Override
    public int handle(int eventId, Object data) {
        // Returns 2 for the events it acts on and 3 otherwise; event 25 with data that is not an
        // AppInfo2 keeps 3.
        int result = 3;
        LogHelper.log("SCANNER", 3, "DlgFrgAVGlobalThreat: eventNotify()");
        switch(eventId) {
            case 24:
            case 50:
                LogHelper.log("SCANNER", 1, "DlgFrgAVGlobalThreat: eventNotify() : APPLICATION_INSTALLED");
                // Events 24 and 50 both reload the whole list, and the previous loader is
                // cancelled first.
                this.startThreatListLoader();
                result = 2;
                break;
            case 25:
                if(data != null && data instanceof AppInfo2) {
                    String packageName = ((AppInfo2)data).getPackageName();
                    LogHelper.log("SCANNER", 1, "DlgFrgAVGlobalThreat: eventNotify() : APPLICATION_UNINSTALLED : package name: " + packageName + " List size: " + this.adapter.items.size());
                    if(this.adapter.items != null) {
                        try {
                            for(int i = 0; i < this.adapter.items.size(); ++i) {
                                ApplicationThreat threat = (ApplicationThreat)((com.bratavio.platform.scan.ui.model.ThreatEntry)this.adapter.items.get(i)).getData();
                                // Matching uses contains, so a row for "com.ex.app.pro" also
                                // matches a removed "com.ex.app". Only the first match posts a
                                // refresh.
                                if(threat.packageName.contains(packageName)) {
                                    LogHelper.log("SCANNER", 1, "DlgFrgAVGlobalThreat: eventNotify() : APPLICATION_UNINSTALLED and contains pkg");
                                    // Set before the post, so it already holds this package when
                                    // the posted RefreshRunnable runs on the main looper. This
                                    // replaces any package an uninstall chain stored earlier.
                                    pendingPackageName = packageName;
                                    (new Handler(Looper.getMainLooper())).post(new RefreshRunnable(this));
                                    break;
                                }
                            }
                        } catch (Exception ex) {
                            LogHelper.logException("SCANNER", 1, "DlgFrgAVGlobalThreat: eventNotify()", ex);
                        }
                    }

                    // Reached whether or not a row matched or the loop threw. Case 25 then falls
                    // through to default, which returns this same result.
                    result = 2;
                }
            default:
                return result;
        }
        return result;
    }

    // Request codes: 1 = uninstall screen, 3 = device admin settings, 4 = app info screen
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.log("SCANNER", 3, "DlgFrgAVGlobalThreat: onActivityResult()");
        if(requestCode == 3) {
            // resultCode -1 is Activity.RESULT_OK. Any other result from the admin settings screen
            // ends the chain here, without calling uninstallNextApp.
            if(resultCode == -1) {
                LogHelper.log("SCANNER", 1, "DlgFrgAVGlobalThreat: onActivityResult() : Device admin deactivated");

                try {
                    // The uninstall screen opens only once the package is no longer a device
                    // admin. If it still is, nothing further happens.
                    if(!AppUtils.isDeviceAdmin(ApplicationManager.getAppContext(), pendingPackageName)) {
                        LogHelper.log("SCANNER", 1, "DlgFrgAVGlobalThreat: onActivityResult() : Launch uninstall screen");
                        // The flag is passed as a one-element array to the varargs parameter;
                        // showAppUninstallation passes the same value as a single int.
                        int[] flags = new int[]{1073741824};
                        Intent intent = UiUtils.getUninstallPackageIntent(pendingPackageName, false, flags);
                        if(intent != null) {
                            this.startActivityForResult(intent, 1);
                        }
                    }
                } catch (Exception ex) {
                    LogHelper.logException("SCANNER", 5, "DlgFrgAVGlobalThreat: onActivityResult()", ex);
                    return;
                }
            }
        } else if(1 == requestCode) {
            // Runs for any result code, because uninstallNextApp checks for itself whether the
            // package is still installed.
            LogHelper.log("SCANNER", 1, "DlgFrgAVGlobalThreat: onActivityResult() : Application uninstalled");
            this.uninstallNextApp();
        } else if(requestCode == 4) {
            LogHelper.log("PERMISSION", 1, "DlgFrgAVGlobalThreat: onActivityResult()");
            // If the app is now disabled, markThreatResolved is called for it, as for an uninstalled app.
            // Either way the chain moves on to the next app.
            if(!ScanUiHelper.isApplicationEnabled(this.getContext(), pendingPackageName)) {
                LogHelper.log("PERMISSION", 1, "DlgFrgAVGlobalThreat: onActivityResult() : Application is disabled");
                AntivirusSdk.markThreatResolved(pendingPackageName);
            } else {
                LogHelper.log("PERMISSION", 1, "DlgFrgAVGlobalThreat: onActivityResult() : Application still enabled");
            }

            this.uninstallNextApp();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogHelper.log("SCANNER", 3, "DlgFrgAVGlobalThreat: onDestroyView()");
        // The fragment can outlive its view, so these fields stay null until onCreateView runs
        // again; checkEmptyList null-checks the buttons for this reason.
        this.threatList = null;
        this.uninstallButton = null;
        this.ignoreButton = null;
        this.doNotShowCheckBox = null;
        this.infoText = null;
        this.stateText = null;
        this.detailsLayout = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.log("SCANNER", 3, "DlgFrgAVGlobalThreat: onDestroy()");
        if(this.uninstallTask != null && this.uninstallTask.getStatus() == AsyncTask.Status.RUNNING) {
            LogHelper.log("SCANNER", 3, "DlgFrgAVGlobalThreat: onDestroy() : Cancelling the task");
            this.uninstallTask.cancel(true);
        }

        // Runs on every destroy; showRateUsScreen itself decides whether to launch anything.
        this.showRateUsScreen();
        ApplicationManager.getInstance().removeNotifier(17, this, 0);
    }

    /**
     * onCreate2, package events and a successful ignore all reload through here, and the field
     * holds only the newest task.
     */
    void startThreatListLoader() {
        if(this.uninstallTask != null) {
            // cancel(true) is called whatever the old task's status is. A finished task ignores
            // it, and a running one is asked to stop with its thread interrupted.
            this.uninstallTask.cancel(true);
        }

        this.uninstallTask = new ThreatListLoaderTask(this);
        // From API 11 a plain execute() runs tasks one after another on a single background
        // thread, so executeOnExecutor with THREAD_POOL_EXECUTOR lets this load run alongside
        // other AsyncTasks. Older versions fall back to execute().
        if(Build.VERSION.SDK_INT >= 11) {
            this.uninstallTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            this.uninstallTask.execute(new Void[0]);
        }

    }

    void checkEmptyList() {
        LogHelper.log("SCANNER", 3, "DlgFrgAVGlobalThreat: checkEmptyList() ");
        // The buttons are null-checked because onDestroyView clears them.
        if(this.adapter.items.size() <= 0) {
            if(this.uninstallButton != null && this.ignoreButton != null) {
                LogHelper.log("SCANNER", 3, "DlgFrgAVGlobalThreat: checkEmptyList() : empty list");
                this.uninstallButton.setEnabled(false);
                this.ignoreButton.setEnabled(false);
            }
        } else {
            LogHelper.log("SCANNER", 3, "DlgFrgAVGlobalThreat: checkEmptyList() : non empty list");
        }

    }

    /**
     * Static, so it depends only on the static threatType and ScanUiHelper, not on any fragment
     * instance.
     */
    static ArrayList<com.bratavio.platform.scan.ui.model.ThreatEntry> loadThreatList() {
        // A source entry becomes a row only if it is an SDK ThreatEntry, isExcludedThreat returns
        // true for its toEvent result, and that result is an ApplicationThreat. Everything else is
        // dropped.
        List<Object> threats = ScanUiHelper.getThreatList(1);
        ArrayList<com.bratavio.platform.scan.ui.model.ThreatEntry> itemList = new ArrayList<>();
        if(threats != null) {
            for(int i = 0; i < threats.size(); ++i) {
                if(threats.get(i) instanceof ThreatEntry) {
                    Object data1 = ((ThreatEntry)threats.get(i)).toEvent();
                    if(ScanUiHelper.isExcludedThreat(data1)) {
                        com.bratavio.platform.scan.ui.model.ThreatEntry newData = new com.bratavio.platform.scan.ui.model.ThreatEntry();
                        newData.setSelected(false);
                        // The index is the entry's position in the list from getThreatList,
                        // counted before filtering. Example: from source [A, B, C] where only C is
                        // kept, C gets index 2 but adapter position 0.
                        newData.setIndex(i);
                        newData.setData(data1);
                        Object data = newData.getData();
                        if(data instanceof ApplicationThreat) {
                            ApplicationThreat appThreat = (ApplicationThreat)data;
                            int threatKind = appThreat.getThreatKind();
                            LogHelper.log("SCANNER", 3, "DlgFrgAVGlobalThreat: ThreatListLoaderTask : doInBackground() : packageName" + appThreat.packageName);
                            // Kinds 2 and 3 go to the adware list and every other kind to the
                            // malware list, so the two modes never show the same threat. Example:
                            // kinds 1, 2, 3 and 4 give adware rows for 2 and 3 and malware rows
                            // for 1 and 4.
                            if(GlobalThreatDialogFragment.threatType == 2) {
                                if(threatKind == 2 || threatKind == 3) {
                                    LogHelper.log("SCANNER", 3, "DlgFrgAVGlobalThreat: ThreatListLoaderTask : doInBackground() : THREAT_TYPE_ADWARE");
                                    itemList.add(newData);
                                }
                            } else if(threatKind != 2 && threatKind != 3) {
                                LogHelper.log("SCANNER", 3, "DlgFrgAVGlobalThreat: ThreatListLoaderTask : doInBackground() : THREAT_TYPE_MALWARE");
                                itemList.add(newData);
                            }
                        }
                    }
                }
            }
        }

        return itemList;
    }

    private int findAppPosition(String packageName) {
        // Uses exact equals, unlike the contains match in handle, and returns -1 when no row
        // matches. The cast expects each row to hold an ApplicationThreat, which is true of every
        // row loadThreatList builds.
        for(int i = 0; i < this.adapter.items.size(); ++i) {
            ApplicationThreat appThreat = (ApplicationThreat) ((com.bratavio.platform.scan.ui.model.ThreatEntry)this.adapter.items.get(i)).getData();
            if(packageName.equals(appThreat.packageName)) {
                return i;
            }
        }

        return -1;
    }

    private boolean hasCheckedItems() {
        boolean hasCheckedItems = false;

        // Stops at the first selected row; an empty list gives false.
        for(int i = 0; i < this.adapter.items.size(); ++i) {
            if(((com.bratavio.platform.scan.ui.model.ThreatEntry)this.adapter.items.get(i)).isSelected()) {
                hasCheckedItems = true;
                break;
            }
        }

        return hasCheckedItems;
    }

    void showUninstallDialog() {
        LogHelper.log("SCANNER", 3, "DlgFrgAVGlobalThreat: showUninstallDialog()");
        String pkgName = "";
        BaseDialogFragment dialog = new BaseDialogFragment();
        String appList = "\n";
        int counter = 0;

        // Builds a newline list of labels for the dialog text and keeps only the first selected
        // package for the positive button. Example: selected labels Foo and Bar give appList
        // "\n-Foo\n-Bar\n", counter 2, and Foo's package.
        for(int i = 0; i < this.adapter.items.size(); ++i) {
            if(((com.bratavio.platform.scan.ui.model.ThreatEntry)this.adapter.items.get(i)).isSelected()) {
                com.bratavio.platform.scan.ui.model.ThreatEntry targetItem = (com.bratavio.platform.scan.ui.model.ThreatEntry)this.adapter.items.get(i);
                pkgName = pkgName.length() == 0?((ApplicationThreat)targetItem.getData()).packageName:pkgName;
                appList = appList + "-" + ((ApplicationThreat)targetItem.getData()).appLabel + "\n";
                ++counter;
            }
        }

        LogHelper.log("SCANNER", 1, "DlgFrgAVGlobalThreat: showUninstallDialog() : selectedAppCount=" + counter);
        // With nothing selected no dialog is shown. The host activity must implement
        // DialogFragmentHost, as the cast below requires.
        if(counter > 0) {
            dialog.setTitle((CharSequence) ResourceUtils.getFormattedString(ScanConstants.dlg_av_title_uninstall, new Object[]{Integer.valueOf(counter)}));
            dialog.setDescription(ResourceUtils.getString(ScanConstants.dlg_av_subtitle_uninstall) + appList);
            dialog.setPositiveButton(ResourceUtils.getString(ScanConstants.btn_av_uninstall), new ThreatDialogListener(this, pkgName));
            dialog.setNegativeButton(ResourceUtils.getString(ScanConstants.btn_cancel), null);
            ((DialogFragmentHost)this.getActivity()).showDialogFragment(dialog, null);
        }

    }

    void showAppUninstallation(String packageName) {
        LogHelper.log("SCANNER", 3, "DlgFrgAVGlobalThreat: showAppUninstallation()");
        // A null package does nothing.
        if(packageName != null) {
            try {
                // System apps are sent to the app info screen to be disabled (request 4). An
                // active device admin goes to the admin settings screen first (request 3), and the
                // uninstall screen follows from onActivityResult.
                if(AppUtils.isSystemApp(this.getContext(), packageName)) {
                    this.disableApp(packageName);
                } else if(AppUtils.isDeviceAdmin(ApplicationManager.getAppContext(), packageName)) {
                    LogHelper.log("SCANNER", 1, "DlgFrgAVGlobalThreat: showAppUninstallation() : Device admin activated : package name: " + packageName);
                    // Set before each launch, because onActivityResult receives only the request
                    // code and reads the package from here.
                    pendingPackageName = packageName;
                    Intent intent = UiUtils.getDeviceAdminSettingsIntent(false, (int[]) null);
                    if(intent != null) {
                        this.startActivityForResult(intent, 3);
                    }
                } else {
                    LogHelper.log("SCANNER", 1, "DlgFrgAVGlobalThreat: showAppUninstallation() : Show uninstall screen : package name: " + packageName);
                    pendingPackageName = packageName;
                    Intent intent = UiUtils.getUninstallPackageIntent(packageName, false, 1073741824);
                    if(intent != null) {
                        this.startActivityForResult(intent, 1);
                    }

                    // Sent as soon as the uninstall screen is requested, even when the intent is
                    // null and nothing launched, so it does not confirm removal.
                    AnalyticsTracker.getInstance().sendEvent("Anti Virus", "Functionality", ResourceUtils.getString(ScanConstants.analytics_av_global_dialog_threat_uninstalled), null);
                }
            } catch (Exception ex) {
                // Any exception ends here: no screen is launched, so nothing returns through
                // onActivityResult for this package.
                LogHelper.logException("SCANNER", 5, "DlgFrgAVGlobalThreat: showAppUninstallation()", ex);
            }

        }
    }

    /**
     * Expects pendingPackageName to name the package whose screen has just returned.
     */
    final void uninstallNextApp() {
        LogHelper.log("SCANNER", 3, "DlgFrgAVGlobalThreat: getNextAppToUninstall()");
        // && binds tighter than ||, so the package counts as handled when it is no longer
        // installed, or when it is a system app that is now disabled.
        if(!AppUtils.isAppInstalled(ApplicationManager.getAppContext(), pendingPackageName) || AppUtils.isSystemApp(ApplicationManager.getAppContext(), pendingPackageName) && !ScanUiHelper.isApplicationEnabled(this.getContext(), pendingPackageName)) {
            // Notifications 29002 and 29001 are both removed and shown again with an empty string,
            // whatever threat type this dialog shows.
            ScanUiHelper.removeNotification2(29002);
            ScanUiHelper.showNotification3("", 29002);
            ScanUiHelper.removeNotification2(29001);
            ScanUiHelper.showNotification3("", 29001);
            LogHelper.log("SCANNER", 3, "DlgFrgAVGlobalThreat: getNextAppToUninstall() : App " + pendingPackageName + " Not present");
            AntivirusSdk.markThreatResolved(pendingPackageName);
            int pos = this.findAppPosition(pendingPackageName);
            LogHelper.log("SCANNER", 3, "DlgFrgAVGlobalThreat: getNextAppToUninstall() : Uninstalled app position: " + pos);
            // Removing the row also stops the loop below from picking this package again.
            // notifyItemChanged(0) redraws the new first row, and updateThreatCount may finish the
            // activity when the count reaches zero.
            if(pos >= 0 && pos < this.adapter.items.size()) {
                LogHelper.log("SCANNER", 3, "DlgFrgAVGlobalThreat: getNextAppToUninstall() : Update list ");
                this.adapter.items.remove(pos);
                this.adapter.notifyItemRemoved(pos);
                this.adapter.notifyItemChanged(0);
                this.updateThreatCount();
            }
        } else {
            // The package is still present, so its row is unchecked rather than removed. Without
            // this, the loop below would find the same selected row first and launch its screen
            // again, over and over.
            int position = this.findAppPosition(pendingPackageName);
            LogHelper.log("SCANNER", 3, "DlgFrgAVGlobalThreat: getNextAppToUninstall() : App " + pendingPackageName + " is present");
            if(position >= 0 && position < this.adapter.items.size()) {
                LogHelper.log("SCANNER", 3, "DlgFrgAVGlobalThreat: getNextAppToUninstall() : un-check application");
                ((com.bratavio.platform.scan.ui.model.ThreatEntry)this.adapter.items.get(position)).setSelected(false);
                this.adapter.notifyItemChanged(position);
            }

            // The controls now follow whether any other row is still selected; hasCheckedItems
            // gives the same answer on all three calls.
            this.uninstallButton.setEnabled(this.hasCheckedItems());
            this.ignoreButton.setEnabled(this.hasCheckedItems());
            this.doNotShowCheckBox.setEnabled(this.hasCheckedItems());
        }

        // Picks the first selected row, stores its package in pendingPackageName and starts its
        // flow. Each flow returns through onActivityResult, which calls back here, so
        // selected rows are handled one at a time until none remain.
        try {
            for(int i = 0; i < this.adapter.items.size(); ++i) {
                if(((com.bratavio.platform.scan.ui.model.ThreatEntry)this.adapter.items.get(i)).isSelected()) {
                    pendingPackageName = ((ApplicationThreat)((com.bratavio.platform.scan.ui.model.ThreatEntry)this.adapter.items.get(i)).getData()).packageName;
                    this.showAppUninstallation(pendingPackageName);
                    break;
                }
            }
        } catch (Exception ex) {
            // An exception while starting the next flow ends the chain; it is only logged.
            LogHelper.logException("SCANNER", 5, "DlgFrgAVGlobalThreat: getNextAppToUninstall()", ex);
            return;
        }

    }

    /**
     * Unlike uninstalling, ignoring handles every selected row in a single pass, without leaving
     * the app.
     */
    private void ignoreApplicationThreat() {
        LogHelper.log("SCANNER", 3, "DlgFrgAVGlobalThreat: ignoreApplicationThreat()");
        String label = null;
        boolean isThreatIgnored = false;

        try {
            // Every selected row is passed to AntivirusSdk.ignoreThreat with the checkbox state. An
            // exception stops the loop, but rows handled before it still count.
            for(int i = 0; i < this.adapter.items.size(); ++i) {
                if(((com.bratavio.platform.scan.ui.model.ThreatEntry)this.adapter.items.get(i)).isSelected()) {
                    this.selectedThreat = (ApplicationThreat)((com.bratavio.platform.scan.ui.model.ThreatEntry)this.adapter.items.get(i)).getData();
                    LogHelper.log("SCANNER", 1, "DlgFrgAVGlobalThreat: ignoreApplicationThreat() : Package Name: " + this.selectedThreat.packageName + "DONotReport: " + this.doNotShowCheckBox.isChecked());
                    // The checkbox state is passed to ignoreThreat and also picks the analytics
                    // label: checked sends the whitelisted label, unchecked the ignored label.
                    // Only calls that return true count as ignored.
                    if(AntivirusSdk.ignoreThreat(this.selectedThreat.packageName, this.doNotShowCheckBox.isChecked())) {
                        label = this.doNotShowCheckBox.isChecked()?ResourceUtils.getString(ScanConstants.analytics_av_global_dialog_threat_white_listed):ResourceUtils.getString(ScanConstants.analytics_av_global_dialog_threat_ignored);
                        AnalyticsTracker.getInstance().sendEvent("Anti Virus", "Functionality", label, null);
                        isThreatIgnored = true;
                    }
                }
            }
        } catch (Exception ex) {
            LogHelper.logException("SCANNER", 5, "DlgFrgAVGlobalThreat: ignoreApplicationThreat ", ex);
        }

        if(isThreatIgnored) {
            LogHelper.log("SCANNER", 3, "DlgFrgAVGlobalThreat: ignoreApplicationThreat() : Threats are ignored");
            // After any success the whole list is reloaded instead of rows being removed one by
            // one. The controls are reset to match, since loadThreatList builds every row
            // unselected.
            this.startThreatListLoader();
            // Only notification 29002 is refreshed here; updateThreatCount ties this id to
            // threatType 2.
            ScanUiHelper.removeNotification2(29002);
            ScanUiHelper.showNotification3("", 29002);
            this.doNotShowCheckBox.setChecked(false);
            this.doNotShowCheckBox.setEnabled(false);
            this.ignoreButton.setEnabled(false);
            this.uninstallButton.setEnabled(false);
        }

    }

    /**
     * Rewrites the title and card colour from SDK threat counts; uninstallNextApp calls it after
     * removing a row.
     */
    final void updateThreatCount() {
        LogHelper.log("SCANNER", 3, "DlgFrgAVGlobalThreat: updateThreatCount()");

        try {
            // The count comes from ScanUiHelper, not from the adapter, so the title follows the
            // SDK state even before the list reloads.
            int threatCount = ScanUiHelper.getThreatCount(threatType);
            LogHelper.log("SCANNER", 1, "DlgFrgAVGlobalThreat: updateThreatCount() : Threat Count: " + threatCount);
            String title;
            if(threatCount <= 0) {
                // At zero or fewer, the title tells whether the other kind still has threats.
                // Example: threatType 1 with count 0 and an adware count of 2 gives the
                // malware-resolved title; an adware count of 0 gives the phone-secure title.
                if(threatType == 1) {
                    boolean noAdware = ScanUiHelper.getThreatCount(2) < 1;
                    title = noAdware?ResourceUtils.getString(ScanConstants.lbl_av_status_phone_secure):ResourceUtils.getString(ScanConstants.lbl_av_status_malware_resolved);
                    this.infoText.setVisibility(View.VISIBLE);
                    this.infoText.setText(ResourceUtils.getString(ScanConstants.lbl_av_threat_resolved_string));
                    this.detailsLayout.setBackgroundColor(ResourceUtils.getColor(ColorResources.card_state_good));
                } else {
                    int malwareCount = ScanUiHelper.getThreatCount(1);
                    title = malwareCount < 1? ResourceUtils.getString(ScanConstants.lbl_av_status_phone_secure):ResourceUtils.getString(ScanConstants.lbl_av_status_adware_resolved);
                    this.infoText.setVisibility(View.VISIBLE);
                    this.infoText.setText(ResourceUtils.getString(ScanConstants.lbl_av_threat_resolved_string));
                    this.detailsLayout.setBackgroundColor(ResourceUtils.getColor(ColorResources.card_state_good));
                    int itemCount = ScanUiHelper.getItemCount();
                    // In adware mode, a positive getItemCount replaces the title, colour and text
                    // with the not-secure state.
                    if(itemCount > 0) {
                        title = ResourceUtils.getString(ScanConstants.lbl_av_status_phone_not_secure);
                        this.detailsLayout.setBackgroundColor(ResourceUtils.getColor(ColorResources.card_state_low));
                        this.infoText.setText(ScanConstants.lbl_av_threats_are_unresolved);
                    }
                }

                // Once no threats of this kind remain, the actions are hidden, this type's
                // notification is removed (29001 for type 1, 29002 for type 2) and the host
                // activity is finished.
                this.ignoreButton.setVisibility(View.GONE);
                this.uninstallButton.setVisibility(View.GONE);
                this.doNotShowCheckBox.setVisibility(View.GONE);
                if(threatType == 1) {
                    ScanUiHelper.removeNotification2(29001);
                } else if(threatType == 2) {
                    ScanUiHelper.removeNotification2(29002);
                }

                // finish() only asks the activity to close, so stateText is still set below.
                this.getActivity().finish();
            } else {
                if(threatType == 1) {
                    // Example: threatType 1 with 3 threats puts 3 into the malware detect-count
                    // string; any other type uses the adware string.
                    title = String.format(ResourceUtils.getString(ScanConstants.lbl_av_threat_detect_count), new Object[]{Integer.valueOf(threatCount)});
                } else {
                    title = String.format(ResourceUtils.getString(ScanConstants.lbl_av_adware_detect_count), new Object[]{Integer.valueOf(threatCount)});
                }

                this.detailsLayout.setBackgroundColor(ResourceUtils.getColor(ColorResources.card_state_low));
            }

            this.stateText.setText(title);
        } catch (Exception ex) {
            // Any exception is logged, and the rest of the update, including the title, is
            // skipped.
            LogHelper.logException("SCANNER", 5, "DlgFrgAVGlobalThreat:  update count status", ex);
        }

    }

    final void updateButtonStates() {
        // A list with exactly one row enables the controls even when that row is unselected;
        // otherwise at least one selected row is needed. Disabling also unchecks the box.
        if(this.hasCheckedItems() || this.adapter.items.size() == 1) {
            this.doNotShowCheckBox.setEnabled(true);
            this.ignoreButton.setEnabled(true);
            this.uninstallButton.setEnabled(!this.doNotShowCheckBox.isChecked());
        } else {
            this.doNotShowCheckBox.setChecked(false);
            this.doNotShowCheckBox.setEnabled(false);
            this.ignoreButton.setEnabled(false);
            this.uninstallButton.setEnabled(false);
        }
    }

    private void showRateUsScreen() {
        LogHelper.log("SCANNER", 3, "DlgFrgAVGlobalThreat: showRateUsScreen()");
        // Launches only when build info exists and canActivate returns true, the installer type is
        // 1, and the rate dialog has not been shown before.
        if(ApplicationManager.getInstance().getBuildInfo() != null && ApplicationManager.getInstance().getBuildInfo().canActivate()) {
            int installerType = AppUtils.getInstallerType(ApplicationManager.getAppContext());
            LogHelper.log("SCANNER", 1, "DlgFrgAVGlobalThreat: showRateUsScreen() : App Source: " + installerType);
            if(!ScanHelper.isRateNowDialogShown() && installerType == 1) {
                LogHelper.log("SCANNER", 1, "DlgFrgAVGlobalThreat: showRateUsScreen() : Launch Rate Us dialog");
                Intent intent = new Intent(ApplicationManager.getInstance().getContext(), ScrRateUs.class);
                // The context here is not an activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ApplicationManager.getInstance().getContext().startActivity(intent);
            }
        }

    }

    private void disableApp(String packageName) {
        // Opens the app info screen, then shows a delayed toast with the tap-disable text.
        // startActivityForResult returns before any result arrives, so setting pendingPackageName
        // afterwards still comes before onActivityResult reads it.
        this.launchAppInfoScreen(packageName);
        ScanUiHelper.showDelayedToast(ResourceUtils.getString(ScanConstants.lbl_av_tap_disable));
        pendingPackageName = packageName;
    }

    public void launchAppInfoScreen(String packageName) {
        try {
            // Request code 4 sends the return to the disabled-check branch of onActivityResult. On
            // an exception nothing is launched and the error is logged under the PERMISSION tag.
            Intent intent = UiUtils.getAppDetailsIntent(this.getContext(), packageName, false, (int[]) null);
            if(intent != null) {
                this.startActivityForResult(intent, 4);
            }
        } catch (Exception ex) {
            LogHelper.logException("PERMISSION", 5, "DlgFrgAVGlobalThreat: launchAppInfoScreen()", ex);
        }

    }
}
