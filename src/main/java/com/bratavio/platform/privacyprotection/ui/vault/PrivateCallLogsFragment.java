/*
 * Shows one vault contact's call log: a header with name, number and optional photo, a list filled
 * by a background loader, and a call button. onCreate2 reads the arguments, creates the adapter
 * and starts the loader before any view exists. onCreateView builds the list and header, marks the
 * vault entry read and registers this fragment as a handler. After that, handle() receives new
 * calls and inserts each one at the position its timestamp dictates. onDestroyView unregisters and
 * marks the entry read again, and onDestroy cancels the loader. Tapping call first runs a
 * permission check on Marshmallow and later, and the wizard's result comes back through
 * onActivityResult.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.PhoneNumbers;
import com.bratavio.lib.system.telephony.call.CallHelper;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.privacyprotection.LayoutIds;
import com.bratavio.platform.privacyprotection.PermissionGroups;
import com.bratavio.platform.privacyprotection.QuantityStringIds;
import com.bratavio.platform.privacyprotection.StringRes;
import com.bratavio.platform.privacyprotection.ViewIds;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.sdk.contactsvault.CallLogEntry;
import com.bratavio.sdk.contactsvault.ContactsVaultSdk;

import java.util.ArrayList;

/**
 * "Call Logs" fragment
 */
public class PrivateCallLogsFragment extends BaseFragment implements View.OnClickListener, Handler2 {

    /** phone number */
    private String phoneNumber;
    /**
     * the name of the phone number
     */
    private String contactName;
    /**
     * uid of the vault
     */
    String vaultUid;
    /**
     * photo file if any
     */
    private String fileName;
    /**
     * The adapter used by the underlying recycler view.
     */
    CallLogAdapter adapter;
    /**
     * The recycler view
     */
    RecyclerView recyclerView;

    private TextView titleView;
    private TextView subtitleView;
    private ImageView iconView;
    private Button callButton;
    /**
     * The empty view container
     */
    private View emptyView;
    /**
     * Current loader; startLoading cancels any previous one before replacing it, and onDestroy
     * cancels it for good.
     */
    private CallLogsLoaderTask loaderTask;

    @Override
    public String getAnalyticsName() {
        return "Vault" + getStringRes(StringRes.private_call_logs);
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        // Reads the keys "uid", "phoneNumber", "name" and "fileName"; when there are no arguments
        // all four fields stay null.
        Bundle args = getFragmentArguments();
        if(args != null){
            vaultUid = args.getString("uid");
            phoneNumber = args.getString("phoneNumber");
            contactName = args.getString("name");
            fileName = args.getString("fileName");

            // A blank name shows as the "unknown" label instead of an empty title.
            if (StringUtils.isBlank(contactName)) {
                contactName = getStringRes(StringRes.lbl_pp_unknown);
            }
        }
        // The adapter is created here, not in onCreateView, so the loader can fill it before any
        // view exists and a recreated view reuses the loaded items.
        adapter = new CallLogAdapter(this);
        startLoading();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BaseActionBarActivity)getHostActivity()).setTitle(getStringRes(StringRes.lbl_pp_call_logs_title));
        addClearAction();
        View view = inflater.inflate(LayoutIds.frg_pp_private_call_logs,container,false);
        recyclerView = (RecyclerView) view.findViewById(ViewIds.rvCallLogs);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getHostActivity(), false));
        recyclerView.setAdapter(adapter);

        titleView = (TextView) view.findViewById(ViewIds.tvTitle);
        subtitleView = (TextView) view.findViewById(ViewIds.tvSubtitle);
        iconView = (ImageView) view.findViewById(ViewIds.ivIcon);
        callButton = (Button) view.findViewById(ViewIds.btnCall);
        callButton.setOnClickListener(this);
        if(!PhoneNumbers.isNumeric(phoneNumber)){
            // numbers failing this check cannot be called
            callButton.setEnabled(false);
        }
        bindCallInfo();

        emptyView = view.findViewById(ViewIds.viewBlank);
        // The loader may already have finished before the view existed, so the empty view is
        // synced with whatever data is present now.
        updateEmptyState();

        // open the vault
        try {
            // An IllegalStateException from markAsRead is ignored so the screen still opens.
            ContactsVaultSdk.markAsRead(vaultUid);
        } catch (IllegalStateException e) {
        }
        // callback for adding new calls
        ApplicationManager.getInstance().notifyEvent(10, vaultUid, 63);
        // onDestroyView sends these two events again, with this pair going through
        // removeNotifier.
        ApplicationManager.getInstance().addNotifier(10, this, 999);
        return view;
    }

    @Override
    public void onClick(View v) {
        if(ViewIds.btnCall == v.getId()){
            // Before Marshmallow, permissions are granted at install, so the call goes straight
            // through.
            if (DeviceInfo.isMarshmallowOrLater()) {
                ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions(getHostContext(), PermissionGroups.callPermissions);
                // If any call permission is denied, the wizard opens with request code 100 and the
                // denied list, and the call is made later from onActivityResult.
                if (deniedPermissions != null && !deniedPermissions.isEmpty()) {
                    final Intent permissionWizardIntent = PermissionUtil.createPermissionWizardIntent(getHostContext());
                    Bundle args = new Bundle();
                    args.putStringArrayList(PermissionUtil.requestedPermissionsKey, deniedPermissions);
                    permissionWizardIntent.putExtra("EXTRA_FRAGMENT_ARGS", args);
                    startActivityForResult(permissionWizardIntent, 100);
                    return;
                }
            }
            callNumber(phoneNumber);
            AnalyticsTracker.getInstance().sendEvent("Vault", "Functionality", ResourceUtils.getString(StringRes.analytics_vault_call_this_number), null);
        }
    }

    @Override
    public int handle(int key, Object value) {
        // Returns 2 when the event was consumed; any other key, or an entry for another uid,
        // returns 3.
        int result = 2;
        switch (key) {

            case 63: {
                // A call of another vault contact is left to that contact's screen.
                if (value == null || !(value instanceof CallLogEntry)
                        || !((CallLogEntry) value).getUid().equalsIgnoreCase(vaultUid)) {
                    return 3;
                }
                CallLogEntry callEntry = (CallLogEntry)value;
                long time = callEntry.getCallTimestamp();
                // find insert position
                final int insertPos = findInsertPosition(time);
                // findInsertPosition returns 0 up to size, where size means append at the end;
                // insertion also needs a non-null list.
                if(-1 != insertPos && adapter.callLogs != null && insertPos <= adapter.callLogs.size()){
                    // Adapter changes must happen on the UI thread, so the insert is posted with
                    // runOnUiThread.
                    getHostActivity().runOnUiThread(new ItemInsertRunnable(this,insertPos,callEntry));
                }
             }
            break;
            default:
                return 3;
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(100 == requestCode && data != null) {
            // The wizard reports one boolean per requested permission.
            boolean[] permissionStatus = data.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);
            if(permissionStatus != null) {
                for (boolean granted : permissionStatus) {
                    // A single denied permission cancels the call and clears the stored permission
                    // state.
                    if(!granted) {
                        PermissionUtil.clearPermissionState();
                        return;
                    }
                }
                callNumber(phoneNumber);
                AnalyticsTracker.getInstance().sendEvent("Vault", "Functionality", ResourceUtils.getString(StringRes.analytics_vault_call_this_number), null);
            }
        }
    }

    /**
     * Assumes the list is ordered newest first and returns the first index whose timestamp is
     * older than time. With timestamps [500, 300, 100]: time 400 gives 1, time 300 gives 2 (after
     * the equal entry), time 50 gives 3 (end), and an empty or null list gives 0.
     */
    private int findInsertPosition(long time){
        int pos = 0;
        if (adapter.callLogs != null && adapter.callLogs.size() > 0) {
            for (pos = 0; pos < adapter.callLogs.size(); pos++) {
                if (time > adapter.callLogs.get(pos).getCallTimestamp()) {
                    break;
                }
            }
        }
        return pos;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering comes first, so no further events arrive while the view references below
        // are cleared.
        ApplicationManager.getInstance().removeNotifier(10, this, 999);
        // open the vault
        try {
            ContactsVaultSdk.markAsRead(vaultUid);
        } catch (IllegalStateException e) {
        }
        ApplicationManager.getInstance().notifyEvent(10, vaultUid, 63);
        // Dropping the view references frees the destroyed views; this is why updateEmptyState
        // tolerates a null emptyView.
        titleView = null;
        subtitleView = null;
        iconView = null;
        callButton = null;
        emptyView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(loaderTask != null){
            // cancel(true) also allows the background thread to be interrupted.
            loaderTask.cancel(true);
            loaderTask = null;
        }
    }

    private void addClearAction(){
        ((BaseActionBarActivity)getHostActivity()).addMenuItem(new com.bratavio.platform.activities.ActionMenuItem(0, getStringRes(StringRes.lbl_pp_clear_call_logs), 0, true, new LocationRequestCallback(this)));
    }

    private void bindCallInfo(){
        titleView.setText(contactName);
        subtitleView.setText(phoneNumber);

        // Unlike the list, the header photo loads on the calling thread; a failure is logged and
        // leaves the icon unchanged.
        if(!StringUtils.isBlank(fileName)){
            try {
                Drawable photo = ContactsVaultSdk.getContactPhoto(fileName);
                if(photo != null){
                    iconView.setImageDrawable(photo);
                }
            } catch (Exception e) {
                LogHelper.logException("PRIVACY PROTECTION", Log.WARN, "Exception", e);
            }
        }

    }

    private void startLoading(){
        if(loaderTask != null) {
            loaderTask.cancel(true);
        }
        loaderTask = new CallLogsLoaderTask(this);
        // executeOnExecutor uses the thread pool so the loader does not wait behind other
        // AsyncTasks on the default serial executor.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            loaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loaderTask.execute();
        }
    }

    void updateEmptyState(){
        // Does nothing before the view exists or while the call list is null.
        if(adapter.callLogs != null && emptyView != null){
            if(adapter.callLogs.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Call the number
     * @param number phone number to call
     */
    private void callNumber(String number) {
        if (!PhoneNumbers.isNumeric(number)) {
            UiUtils.makeToast(StringRes.phone_lbl_dnd_invalid_number, Toast.LENGTH_SHORT);
        } else {
            try {
                // Both a null intent and an exception end in the same no-network toast; only the
                // exception is logged.
                Intent callIntent = CallHelper.buildCallIntent(number, false, Intent.FLAG_ACTIVITY_NEW_TASK);
                if (null != callIntent) {
                    launchActivity(callIntent);
                } else {
                    UiUtils.makeToast(StringRes.msg_no_network_found, Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
                UiUtils.makeToast(StringRes.msg_no_network_found, Toast.LENGTH_SHORT);
                LogHelper.logException("PRIVACY PROTECTION", Log.WARN, "FrgPPrivateCallLogs call : ", e);
            }
        }
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds, casting to int before dividing.
     * For example, 3725 gives 1 hour, a remainder of 125, then 2 minutes and 5 seconds. Zero parts
     * are left out, so 0 yields an empty string, and each part appended keeps its trailing space.
     */
    public String formatDuration(long duration) {
        int hours, mins, secs;
        hours = (int) duration / 3600;
        int remainder = (int) duration - hours * 3600;
        mins = remainder / 60;
        remainder = remainder - mins * 60;
        secs = remainder;
        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            sb.append(ResourceUtils.getFormattedQuantityString(QuantityStringIds.hours, hours, hours) + " ");
        }

        if (mins > 0) {
            sb.append(ResourceUtils.getFormattedQuantityString(QuantityStringIds.mins, mins, mins) + " ");
        }

        if (secs > 0) {
            sb.append(ResourceUtils.getFormattedQuantityString(QuantityStringIds.secs, secs, secs) + " ");
        }
        return sb.toString();
    }


}
