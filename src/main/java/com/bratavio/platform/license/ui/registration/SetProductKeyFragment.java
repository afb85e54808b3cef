/*
 * Registration screen where the user enters a product key, with links to buy a key or find a
 * dealer. isFormValid checks the key with LicenseValidator and stores it in LicenseInfo2. In full
 * mode it also shows a cancellable progress dialog and starts ProductKeyActivationTask with this
 * fragment as its ResultListener. The outcome arrives in onActionSelected, which keeps it in
 * pendingCallback and either defers it while paused or calls onPendingResume at once.
 * onPendingResume dismisses the progress dialog and posts ActivationRunnable to the handler.
 */
package com.bratavio.platform.license.ui.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.common.text.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.DrawableResources;
import com.bratavio.platform.license.LayoutResources;
import com.bratavio.platform.license.LicenseInfo2;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.backend.LicenseValidator;
import com.bratavio.platform.license.backend.ProductKeyActivationTask;
import com.bratavio.platform.license.ui.activation.RegistrationDialogs;
import com.bratavio.platform.utils.ErrorCodeException;
import com.bratavio.platform.utils.NetworkErrorDialogFactory;
import com.bratavio.platform.utils.ProductKeyFormatter;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.ServerUrls;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.platform.utils.UiHelper;
import com.bratavio.platform.utils.UiUtils;

public class SetProductKeyFragment extends BaseRegistrationFragment implements ResultListener {

    private EditText productKeyInput;

    private TextView errorText;

    private ProductKeyActivationTask registrationTask;

    /**
     * Progress dialog shown while activation runs; it is null when none is showing and is reset to
     * null after onPendingResume dismisses it.
     */
    private BaseDialogFragment progressDialog = null;

    private ProductKeyFormatter productKeyWatcher;

    /**
     * Latest activation result, kept so that it survives a pause; it is package-private, so other
     * classes in this package can read it.
     */
    TaskResult pendingCallback;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base layout supplies the ScrollView container; the product-key content is inflated
        // separately and added to it just before returning.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        ScrollView svRoot = (ScrollView) v.findViewById(ViewIds.container);

        // set title
        setTitle2(StringResources.title_dlg_act_success);
        // prepare content view
        View content = inflater.inflate(LayoutResources.frg_product_key, container, false);
        productKeyInput = (EditText) content.findViewById(ViewIds.edt_product_key);
        errorText = (TextView) content.findViewById(ViewIds.tv_pk_error);

        productKeyInput.setOnEditorActionListener(this);
        // prepare bottom bar
        barImage1.setBackgroundResource(DrawableResources.ic_progress);
        barImage2.setBackgroundResource(DrawableResources.ic_progress);
        TextView tvBuy = (TextView) content.findViewById(ViewIds.btn_buy);
        TextView tvFind = (TextView) content.findViewById(ViewIds.btn_find);

        tvBuy.setOnClickListener(this);
        tvFind.setOnClickListener(this);

        // The formatter is registered before the fragment itself, so it is notified of each edit
        // first.
        productKeyWatcher = new ProductKeyFormatter(productKeyInput);
        productKeyInput.addTextChangedListener(productKeyWatcher);
        productKeyInput.addTextChangedListener(this);
        productKeyInput.setOnEditorActionListener(this);
        productKeyInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // A value stored in LicenseInfo2 under the email key, which is where isFormValid also
        // saves the product key, pre-fills the field and enables Next; otherwise Next starts
        // disabled.
        if (!StringUtils.isBlank(LicenseInfo2.getInstance().getEmail())) {
            productKeyInput.setText(LicenseInfo2.getInstance().getEmail());
            setNextEnabled(true);
        } else {
            setNextEnabled(false);
        }

        svRoot.addView(content);

        return v;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both link buttons check connectivity first: with no network a no-network dialog is shown
        // instead of opening a link, and a null URL shows a short toast.
        if (v.getId() == ViewIds.btn_buy) {
            if (NetworkUtils.isConnected(getAppContext())) {
                String url = ServerUrls.getBuyNowUrl();
                if (url == null) {
                    UiUtils.makeToast(getString(StringResources.msg_error_unable_to_open_link), Toast.LENGTH_SHORT);
                } else {
                    UiHelper.openUrl(getActivity(), url, StringResources.text_buy_now_header, StringResources.ga_but_now, "Registration", true);
                }
            } else {
                showDialog(NetworkErrorDialogFactory.createNoNetworkDialog(), "");
            }
        } else if (v.getId() == ViewIds.btn_find) {
            if (NetworkUtils.isConnected(getAppContext())) {
                String url = getString(StringResources.phone_url_locate_dealer);
                if (url == null) {
                    UiUtils.makeToast(getString(StringResources.msg_error_unable_to_open_link), Toast.LENGTH_SHORT);
                } else {
                    UiHelper.openUrl(getActivity(), url, StringResources.text_locate_dealer_header, StringResources.ga_find_store, "Registration", true);
                }
            } else {
                showDialog(NetworkErrorDialogFactory.createNoNetworkDialog(), "");
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // show keyboard
        if (productKeyInput != null) {
            productKeyInput.requestFocus();
        }

        LicenseInfo2.getInstance().setNotificationsEnabled(true);
    }

    /**
     * Validates the entered product key and starts the activation in full mode.
     */
    @Override
    protected boolean isFormValid() {

        // Surrounding whitespace is trimmed, and the trimmed key is what gets validated, stored
        // and passed to the task.
        String pkey = productKeyInput.getText().toString().trim();
        LogHelper.log("REGISTRATION", android.util.Log.DEBUG, "****Executing Perform Opera");
        try {
            // Check product key
            LicenseValidator.checkProductKey(pkey, 1);
        } catch (ErrorCodeException e) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(e.getMessage());
            LogHelper.log("REGISTRATION", android.util.Log.DEBUG, "****Errororr");
            return false;
        }
        // A valid key hides any error left from an earlier attempt.
        errorText.setVisibility(View.GONE);

        LicenseInfo2.getInstance().setEmail(pkey);

        AnalyticsTracker.getInstance().sendEvent("Registration",
                "Functionality", getString(StringResources.phone_ga_reg_product_key),
                null);
        LogHelper.log("REGISTRATION", android.util.Log.DEBUG, "****PerformNext");

        // Only in full mode is the key activated here: the dialog is shown, the task is started
        // and false is returned, because the outcome arrives later in onActionSelected. In any
        // other mode true is returned and no task is started.
        if (LicenseInfo2.getInstance().isFullMode()) {
            progressDialog = RegistrationDialogs.createProgressDialog(-1, -1);
            // Cancelling the progress dialog finishes the whole activity through
            // ProgressCancelListener.
            progressDialog.setCancelListener(new ProgressCancelListener(this));
            showDialog(progressDialog, "");
            LogHelper.log("REGISTRATION", android.util.Log.DEBUG, "****TEUTN TRUEE");
            registrationTask = new ProductKeyActivationTask(this, 2000);
            registrationTask.execute(new String[] { pkey });
        } else {
            LogHelper.log("REGISTRATION", android.util.Log.DEBUG, "****RETUN GFALSE>>.");
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A task can still be running after the view is destroyed, so it is detached from this
        // fragment here.
        if (registrationTask != null) {
            registrationTask.detach();
        }

    }

    @Override
    protected boolean hasRequiredInput() {
        // The raw, untrimmed text is tested, so whitespace alone counts as input here; an empty
        // field also hides any error message.
        String email = productKeyInput.getText().toString();
        if (email.length() == 0) {
            errorText.setVisibility(View.GONE);
        }
        return email.length() > 0;
    }

    @Override
    public String getAnalyticsName() {
        return "Registration:SetProductKey";
    }

    @Override
    protected void onPendingResume() {
        // The dialog is dismissed only while the activity is still present, but ActivationRunnable
        // is posted in either case so that the pending result is processed.
        if (!isActivityGone()) {
            if (progressDialog != null && !progressDialog.isDetached()) {
                progressDialog.dismissSafely();
                progressDialog = null;
            }
        }
        handler.post(new ActivationRunnable(this));
    }

    @Override
    public void onActionSelected(TaskResult result) {
        pendingCallback = result;
        // While the fragment is paused, the result is only stored and resumePending is set;
        // otherwise it is processed immediately.
        if (isPaused) {
            resumePending = true;
        } else {
            onPendingResume();
        }
    }

    /**
     * Nothing happens on start, because isFormValid has already shown the progress dialog before
     * starting the task.
     */
    @Override
    public void onAsyncTaskStarted(TaskResult result) {

    }

}
