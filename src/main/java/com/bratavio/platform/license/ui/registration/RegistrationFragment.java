/*
 * Runs a LicenseUpdateTask on first creation behind a cancellable progress dialog, then routes the
 * user when the task reports back through onActionSelected. If the build cannot activate, it opens
 * ScrPreDashboard and finishes the current activity. Otherwise it asks ScreenManager for the next
 * screen's class name and puts that fragment into the content container, finishing the activity
 * when no screen is left. If fetchTask is already set when onCreate2 runs, the task is skipped and
 * routing happens at once, using isActivatedOnServer instead of canActivate.
 */
package com.bratavio.platform.license.ui.registration;

import static com.bratavio.platform.license.StringResources.app_name;
import static com.bratavio.platform.license.StringResources.ga_update_license;
import static com.bratavio.platform.license.StringResources.msg_retrieving;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.backend.LicenseUpdateTask;
import com.bratavio.platform.license.ui.activities.ScrPreDashboard;
import com.bratavio.platform.license.ui.activation.RegistrationDialogs;
import com.bratavio.platform.license.ui.activation.ScreenManager;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;

public class RegistrationFragment extends BaseFragment implements ResultListener {
    /**
     * A non-null value shows the update task has already been started, so onCreate2 does not run
     * it again.
     */
    LicenseUpdateTask fetchTask;
    BaseDialogFragment progressDialog;

    @Override
    public void onCreate2(Bundle state) {
        super.onCreate2(state);

        if (fetchTask == null) {
            fetchTask = new LicenseUpdateTask(this);
            fetchTask.execute(new Void[0]);
            progressDialog = RegistrationDialogs.createProgressDialog(app_name,
                    msg_retrieving);
            // Cancelling this dialog finishes the whole activity through
            // RegistrationDismissListener.
            progressDialog.setCancelListener(new RegistrationDismissListener(this));
            showDialog(progressDialog, "dialog");
        } else {
            if(!ApplicationManager.getInstance().getBuildInfo().isActivatedOnServer()){
                startActivity(new Intent(getActivity(), ScrPreDashboard.class));
                getActivity().finish();
            }else{
                showRegistration();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            android.os.Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }


    @Override
    public void onActionSelected(TaskResult res) {

        // isActivityGone guards against touching the dialog or starting activities after the host
        // activity has gone away.
        if (!isActivityGone()&&progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismissSafely();
            progressDialog = null;
        }

        // Only a build that cannot activate is sent to the pre-dashboard; every other result
        // continues into the registration screens.
        if(!ApplicationManager.getInstance().getBuildInfo().canActivate()){
            if (!isActivityGone()){
                startActivity(new Intent(getActivity(), ScrPreDashboard.class));
                getActivity().finish();
            }
        }else{
            showRegistration();
        }
    }

    @Override
    public String getAnalyticsName() {
        return "Registration" + getString(ga_update_license);
    }

    private void showRegistration() {
    	if (!isActivityGone() && progressDialog != null && progressDialog.isShowing() && !progressDialog.isDismissed()) {
            progressDialog.dismissSafely();
        }
        ScreenManager scrMgr = ScreenManager.getInstance();

        // nextScreen yields a fragment class name for Fragment.instantiate, or null when nothing
        // further is to be shown.
        String firstScreen = scrMgr.nextScreen();

        if (firstScreen == null) {
            if (getActivity() != null)
                getActivity().finish();
        } else {
            Fragment f = Fragment.instantiate(getActivity(), firstScreen);
            // No back-stack entry is added, so pressing Back does not return to this fragment.
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            // puts the next screen into the content container, then commits
            ft.replace(ViewIds.content, f);
            ft.commit();
        }

    }

    @Override
    public void onAsyncTaskStarted(TaskResult result) {

    }
}
