/*
 * Runs the registration step that captures a photo of an invoice and uploads it. On devices
 * without a camera it starts a background upload and moves straight on. Otherwise it shows either
 * the saved image or a capture prompt. The Next button's label cycles through capture, upload and
 * activate, based on whether the image file exists and on the "PREF_INVOICE_UPLOADED" flag in
 * SecurePrefs. Capturing goes through a permission wizard when the camera permission is denied,
 * then through ScrCaptureImage. A successful capture starts a RegistrationTask3 upload, and its
 * result callback sets the flag, offers a retry on failure and relabels the button.
 */
package com.bratavio.platform.license.ui.registration;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.java.event.EventSource;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LayoutResources;
import com.bratavio.platform.license.LicenseInfo2;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.backend.RegistrationTask3;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;
import com.bratavio.platform.license.ui.activation.ProgressFragment;
import com.bratavio.platform.license.ui.activities.ScrCaptureImage;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.registerapi.RegisterInfo;

import java.util.ArrayList;

public class InvoiceCaptureFragment extends BaseRegistrationFragment implements ResultListener{
    private TextView subtitleText;
    private ImageView invoiceImage;
    private ImageView captureImage;
    /**
     * Mirrors whether the invoice file existed at the last refreshInvoiceView call.
     */
    private boolean invoiceCaptured = false;

    // False when the device has no camera; the invoice step is then skipped.
    private boolean hasCamera;
    /**
     * showRetryDialog builds a new dialog only while this field is null.
     */
    BaseDialogFragment errorDialog;
    private static final int CAMERA_CAPTURE_IMAGE_ACTIVITY = 1001;
    private static final int CAMERA_PERMISSION_REQUEST = 1002;
    /**
     * Non-null while an upload is running; startUpload ignores calls until onActionSelected clears
     * it.
     */
    RegistrationTask3 uploadTask;
    /**
     * Time of the last accepted click, used for the 500 ms debounce in onClick.
     */
    private long lastClickTime2;

    public InvoiceCaptureFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            return null;
        }
        // Hides the default scroll container, because this step uses the second container instead.
        rootView.findViewById(ViewIds.container).setVisibility(View.GONE);

        FrameLayout container2 = (FrameLayout) rootView.findViewById(ViewIds.container2);
        container2.setVisibility(View.VISIBLE);
        container2.addView(inflater.inflate(LayoutResources.frg_reg_ins_capture_invoice, container, false));

        EventSource buildInfo = ApplicationManager.getInstance().getBuildInfo();
        if (buildInfo != null) {
            // The title bar is hidden once premium has lapsed. When there is no build info, the
            // visibility is left unchanged.
            setTitleBarVisible(!buildInfo.hasPremiumLapsed());
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PackageManager pckManager = getActivity().getPackageManager();
        hasCamera = pckManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        if (!hasCamera) {
            //if there isn't any camera on mobile, needn't upload invoice
            startUpload(100);
            navigateToNext();
        } else {
            invoiceImage = (ImageView) view.findViewById(ViewIds.ivInvoice);
            captureImage = (ImageView) view.findViewById(ViewIds.ivCapture);
            subtitleText = (TextView) view.findViewById(ViewIds.tvSubtitle);

            invoiceImage.setOnClickListener(this);
            captureImage.setOnClickListener(this);
            refreshInvoiceView();
        }
    }

    // Sets the next button text for the current capture and upload state
    private void updateNextText() {
        Context context = ApplicationManager.getAppContext();
        // Reads the flag from the "Mobsec" store, defaulting to false. A true flag shows the
        // activate label even if the image is missing.
        boolean uploadStatus = SecurePrefs.getBoolean2(context, "Mobsec",
                "PREF_INVOICE_UPLOADED", false);

        // If uploading is done, then show "ACTIVATE" button
        if (uploadStatus) {
            setNextText(StringResources.phone_msg_lic_activate);
        } else if (invoiceCaptured){
            // If uploading is not done, then show "UPLOAD" button
            setNextText(StringResources.phone_msg_lic_upload);
        } else {
            setNextText(StringResources.phone_msg_lic_capture);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle2(StringResources.phone_title_reg_frg_ins_invoice);
        // Runs any resume work deferred while paused; this class's onPendingResume does nothing.
        isPaused = false;
        if(resumePending){
            resumePending = false;
            onPendingResume();
        }
    }

    @Override
    protected void onPendingResume() {
    }

    private void refreshInvoiceView() {
        // This is the same path that launchCaptureScreen hands to the capture screen.
        StorageFile file = new StorageFile(LicenseCardManager.getInvoicePath());
        if (file.exists()) {
            invoiceCaptured = true;
            invoiceImage.setVisibility(View.VISIBLE);
            captureImage.setVisibility(View.GONE);
            // The image is decoded from the file again on every refresh, so a recapture replaces
            // the preview.
            invoiceImage.setImageDrawable(BitmapDrawable.createFromPath(file
                    .getAbsolutePath()));
            subtitleText.setText(StringResources.msg_invoice_recapture_image);
        } else {
            invoiceImage.setVisibility(View.GONE);
            captureImage.setVisibility(View.VISIBLE);
            invoiceCaptured = false;
            subtitleText.setText(StringResources.msg_capture_invoice_image);
        }
        // Relabels the button to match the invoiceCaptured value just set.
        updateNextText();
    }

    @Override
    public void onClick(View v) {
        long time = System.currentTimeMillis();
        // Example: if clicks arrive at 1000 ms and 1300 ms, the second is dropped. A click at 1600
        // ms is accepted because 600 ms have passed since the last accepted click. Dropped clicks
        // do not reset the timer.
        if (time - lastClickTime2 < 500) { // allow click after 500ms
            return;
        } else {
            lastClickTime2 = time;
        }
        final int id = v.getId();

        if (id == ViewIds.ivInvoice || id == ViewIds.ivCapture) {
           startCapture();
        } else if (id == ViewIds.btn_next) {
            // The action depends on the button's current label, which updateNextText
            // sets.
            String text = getNextButtonText();
            // The label is compared with the localized strings. A label that matches none of them
            // makes the click do nothing.
            if (text.equals(getString(StringResources.phone_msg_lic_capture))) {
                startCapture();
            } else if (text.equals(getString(StringResources.phone_msg_lic_upload))) {
                startUpload(0);
            } else if (text.equals(getString(StringResources.phone_msg_lic_activate))) {
                // Only the activate label hands the Next click on to the base class.
                super.onClick(v);
            }
        } else {
            super.onClick(v);
        }
    }

    final void startCapture() {
        ArrayList<String> rationableList = PermissionUtil.getDeniedPermissions(getContext(), "android.permission.CAMERA");
        // A null or empty list means the camera permission is held, so capture starts directly. If
        // no wizard intent can be built, the click does nothing.
        if (rationableList != null && rationableList.size() > 0) {
            Intent permissionWizard = PermissionUtil.createPermissionWizardIntent(getContext());
            if (permissionWizard != null) {
                Bundle args = new Bundle();
                args.putStringArrayList(PermissionUtil.requestedPermissionsKey, rationableList);
                permissionWizard.putExtra("EXTRA_FRAGMENT_ARGS", args);
                startActivityForResult(permissionWizard, CAMERA_PERMISSION_REQUEST);
            }
        } else {
            launchCaptureScreen();
        }
    }

    private void launchCaptureScreen() {
        String imgFilePath = LicenseCardManager.getInvoicePath();
        Intent intent = new Intent(getActivity(), ScrCaptureImage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The capture screen writes to the same path that refreshInvoiceView reads.
        intent.putExtra("EXTRA_FILE_PATH", imgFilePath); //$NON-NLS-1$
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_ACTIVITY);
    }

    @Override
    protected boolean hasRequiredInput() {
        // Returning true keeps the Next button always enabled. What it does is governed by its
        // label and by isFormValid.
        return true;
    }

    @Override
    protected boolean isFormValid() {
        boolean uploadStatus = SecurePrefs.getBoolean2(ApplicationManager.getAppContext(), "Mobsec",
                "PREF_INVOICE_UPLOADED", false);
        // Both conditions are required. For example, a set upload flag with a deleted image file
        // still fails.
        if (invoiceCaptured && uploadStatus) {
            return true;
        }
        return false;
    }

    @Override
    public String getAnalyticsName() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       switch(requestCode)
        {
            case CAMERA_CAPTURE_IMAGE_ACTIVITY:
                // After a successful capture the preview is refreshed, and the upload starts with
                // id 0, which shows the progress dialog and delivers the result to this fragment.
                if (resultCode == android.app.Activity.RESULT_OK) {
                    refreshInvoiceView();
                    startUpload(0);
                } else {

                    // A cancelled capture without the failure extra is ignored silently.
                    boolean isFail = false;
                    if (data != null) {
                        isFail = data.getBooleanExtra("INVOICE_CAPTURE_FAIL", false);
                    }
                    if (isFail) {
                        // This dialog's callback gets request id 101 for a failed capture, while a
                        // failed upload uses 102.
                        showRetryDialog(101);
                    }
                }
                break;
            case CAMERA_PERMISSION_REQUEST:
                // The permission is checked again when the wizard returns; its resultCode is not
                // used.
                if (PermissionUtil.hasAllPermissions(new String[]{"android.permission.CAMERA"})){
                    launchCaptureScreen();
                }
                break;
        }
    }

    void showRetryDialog(int requestId) {
        if (errorDialog == null) {
            DialogResultCallback callback = new DialogResultCallback(this, requestId);
            errorDialog = new BaseDialogFragment();
            errorDialog.setTitle(StringResources.title_invoice_upload_failed);
            errorDialog.setDescription(StringResources.msg_failed_to_capture_invoice);
            errorDialog.setPositiveButton(StringResources.btn_skip, callback);
            errorDialog.setNegativeButton(StringResources.btn_try_again, callback);
            // The dialog cannot be dismissed without choosing skip or try again.
            errorDialog.setCanceledOnTouchOutside(false);
            errorDialog.setCancelable(false);
            showDialog(errorDialog, (String) null);
        }

    }

    // Progress dialog shown while the invoice image is uploading
    private ProgressFragment progressDialog;

    //upload invoice image
    private void startUpload(int id) {
        // Allows only one upload at a time; a second call while the task is running does nothing.
        if (uploadTask == null) {
            LicenseInfo2 info = LicenseInfo2.getInstance();
            RegisterInfo rinfo = new RegisterInfo();
            rinfo.insImei = info.region;
            rinfo.transactionKey = info.getAuthToken();
            rinfo.netSale = info.deviceId;
            uploadTask = new RegistrationTask3(id, this);
            if (id == 0) {
                showProgressDialog();
            } else {
                uploadTask.setListener(null);
            }
            uploadTask.execute(rinfo);
        }
    }

    private void showProgressDialog() {
        if (getActivity() != null && !isActivityGone()) {
            // Any earlier visible progress dialog is dismissed before a new one replaces the
            // field.
            if (progressDialog != null && progressDialog.isVisible()) {
                progressDialog.dismiss();
            }
            progressDialog = new ProgressFragment();
            progressDialog.setCancelable(false);
            // The dialog's title and description are passed as string resource ids.
            Bundle args = new Bundle(2);
            args.putInt("title", StringResources.app_name);
            args.putInt("desc", StringResources.msg_uploading_image);
            progressDialog.setArguments(args);
            showDialog(progressDialog, "dlg");
        }
    }

    private void dismissProgressDialog() {
        // Because && binds tighter than ||, the dialog is dismissed whenever the activity is
        // non-null. Otherwise it is dismissed only when the activity is not gone and the fragment
        // is resumed.
        if (progressDialog != null && (getActivity() != null || !isActivityGone() && isResumed())) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onAsyncTaskStarted(TaskResult r) {
    }

    @Override
    public void onActionSelected(TaskResult r) {
        dismissProgressDialog();
        // A null result leaves the upload flag untouched, but the task is still cleared and the
        // button is relabelled below.
        if (r != null) {
            if (!r.isSuccess()) {
                Context context = ApplicationManager.getAppContext();
                // Clearing the flag sends the label back to upload if an image was captured, so
                // the user can retry.
                SecurePrefs.putBoolean2(context, "Mobsec",
                        "PREF_INVOICE_UPLOADED", false);
                showRetryDialog(102);
            } else {
                Context context = ApplicationManager.getAppContext();
                SecurePrefs.putBoolean2(context, "Mobsec",
                        "PREF_INVOICE_UPLOADED", true);
            }
        }
        // Clearing the task lets the next startUpload call run.
        uploadTask = null;
        updateNextText();
    }
}
