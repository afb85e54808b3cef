/*
 * Shows an About screen with the product name, app version, product key, validity, virus database
 * date and licence status, plus buttons for updating, sharing, rating, renewing, buying,
 * restoring, extending and the insurance pages. The fragment registers itself as a Handler2 for
 * notifiers 6 and 15 in onCreate2, and fires notifyCoreEvent for the same ids in onStart. Its
 * handle() method answers events 65 and 36 by posting runnables to the UI thread, or by finishing
 * the activity when build info reports enabled. onResume fills the screen through
 * updateLicenseInfo only while build info is present, not enabled and activated on server;
 * otherwise it closes the activity. View fields exist only between onCreateView and onDestroyView,
 * so updateLicenseInfo null-checks each one, and every click goes through onClick, which drops
 * taps that come within 500 ms of the last accepted one.
 */
package com.bratavio.platform.license.ui.registration;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.bus.Handler2;
import com.bratavio.java.event.EventSource;
import com.bratavio.lib.feedback.FeedbackReport;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.apps.text.StringUtils;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.ScanUtil;
import com.bratavio.platform.alerts.WebSecurityUtil;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.license.backend.LicenseStatusChecker;
import com.bratavio.platform.license.LayoutResources;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.utils.ProductKeyFormatter;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.UiHelper;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.appinvite.AppInviteHelper;
import com.bratavio.sdk.appinvite.AppInviteInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This class represents {@link BaseFragment} which shows About screen.
 */
public class AboutProductFragment extends BaseFragment implements
        View.OnClickListener, Handler2{

    /**
     * Text view which show product name.
     */
    private TextView productNameView;

    /**
     * Text view which show build version.
     */
    private TextView buildVersionView;

    /**
     * Text view which show virus database version.
     */
    private TextView virusDatabaseView;

    /**
     * Text view which show product key.
     */
    private TextView productKeyView;

    /**
     * Text view which show validity of product.
     */
    private TextView validTillView;

    /**
     * Text view which show user name.
     */
    private TextView userNameView;

    /**
     * Button to update application.
     */
    private Button updateButton;

    /**
     * Button to share application.
     */
    private Button shareButton;

    /**
     * Button to rate application.
     */
    private Button rateButton;

    /**
     * Button to renew license.
     */
    private Button renewButton;

    /**
     * Button to buy license.
     */
    private Button buyButton;

    /**
     * Button to restore premium.
     */
    private Button restoreButton;

    /**
     * Text view which shows quick heal eula.
     */
    private TextView brataVioEulaView;

    /**
     * Text view to show insurance eula.
     */
    private TextView insuranceEulaView;
 
    /**
     * Text view to activate insurance.
     */
    private TextView activateInsuranceView;

    /**
     * Url to rate package from play store.
     */
    private String playStoreUrl;

    /**
     * Link to share package.
     */
    private String shareLink;

    /**
     * Subject of package.
     */
    private String shareSubject;

    /**
     * Last time button was clicked.
     */
    private long mLastClick = 0l;

    /**
     * Wait dialog.
     */
    WaitDialog progressDialog;

    /**
     * Button to extend license.
     */
    Button extendButton;

    /**
     * Result listener for license helper.
     */
    private ResultListener licenseCallback;

    /**
     * Text view which shows license status.
     */
    private TextView licenseStatusView;

    /**
     * Layout layout of insurance.
     */
    private RelativeLayout insuranceLayout;

    /**
     * Constructor of {@link AboutProductFragment}.
     */
    public AboutProductFragment() {
        // One listener is made per fragment instance and reused for every licence sync started by
        // the extend button; it wraps this fragment so the sync result can reach it.
        licenseCallback = new DialogResultListener(this);
    }

    @Override
    public void onCreate2(final Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        // Listens for the licence state (65, on 6) and the virus database update (36, on 15).
        ApplicationManager.getInstance().addNotifier(6, this, 0);
        // Registration happens in onCreate2, before any view exists, and onDestroyView later
        // clears the views while the fragment stays registered, so handle() can arrive when view
        // fields are null.
        ApplicationManager.getInstance().addNotifier(15, this, 0);
        //Check in argument whether Virus definitions needed to be updated or not
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The flag defaults to false when missing, so an immediate update runs only when the
            // caller passed true; startUpdate still checks connectivity before doing anything.
            boolean isUpdate = bundle.getBoolean("EXTRA_UPDATE_VDB", false);
            if (isUpdate) {
                startUpdate();
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedState) {
        
        // initStrings runs before the views are looked up and fills the store URL, share link and
        // share subject used later by shareApp and openRatePage.
        View view = inflater.inflate(LayoutResources.frg_layout_about_product, container, false);
        initStrings();
        productNameView = (TextView) view.findViewById(ViewIds.tvProductName);
        buildVersionView = (TextView) view.findViewById(ViewIds.tvBuildVersion);
        virusDatabaseView = (TextView) view.findViewById(ViewIds.tvVirusDatabase);
        productKeyView = (TextView) view.findViewById(ViewIds.tvProductKeyValue);
        validTillView = (TextView) view.findViewById(ViewIds.tvValidTill);
        userNameView = (TextView) view.findViewById(ViewIds.tvUserName);
        licenseStatusView = (TextView) view.findViewById(ViewIds.tvLicenseStatus);
        updateButton = (Button) view.findViewById(ViewIds.btnUpdate);
        updateButton.setOnClickListener(this);
        shareButton = (Button) view.findViewById(ViewIds.btnShare);
        shareButton.setOnClickListener(this);
        rateButton = (Button) view.findViewById(ViewIds.btnRate);
        rateButton.setOnClickListener(this);

        RelativeLayout rlRateShare = (RelativeLayout) view.findViewById(ViewIds.rlRateShare);
        // The rate and share row is shown only in the two Fdn flavours and hidden in every other
        // build.
        if (FeatureFlags.isFdnGpe() || FeatureFlags.isFdn()) {
            rlRateShare.setVisibility(View.VISIBLE);
        } else {
            rlRateShare.setVisibility(View.GONE);
        }
        // Extend, renew, buy and restore get their listeners in updateLicenseInfo rather than
        // here, because whether each one shows and reacts depends on the current licence state.
        extendButton = (Button) view.findViewById(ViewIds.btnExtend);
        renewButton = (Button) view.findViewById(ViewIds.btnRenew);
        buyButton = (Button) view.findViewById(ViewIds.btnBuy);
        restoreButton = (Button) view.findViewById(ViewIds.btnRestore);
        brataVioEulaView = (TextView) view.findViewById(ViewIds.tvBrataVioEula);
        brataVioEulaView.setOnClickListener(this);
        insuranceEulaView = (TextView) view.findViewById(ViewIds.tvInsuranceEula);
        activateInsuranceView = (TextView) view.findViewById(ViewIds.tvActivateInsurance);
        insuranceLayout = (RelativeLayout) view.findViewById(ViewIds.rlInsurance);

        // The activate-insurance listener is always attached; whether it can be reached is
        // governed by insuranceLayout's visibility in updateLicenseInfo.
        activateInsuranceView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActionBarActivity) getActivity())
                .setTitle(getString(StringResources.title_about_product_screen));

        EventSource buildInfoSource = ApplicationManager
                .getInstance().getBuildInfo();

        // The screen needs build info that is non-null, not enabled and activated on server; for
        // example, if isEnabled() returns true, or if build info is null, the activity is finished
        // instead of refreshed.
        if (buildInfoSource != null && !buildInfoSource.isEnabled()
                && buildInfoSource.isActivatedOnServer()) {
            updateLicenseInfo();
        } else {
            /** If product is not registered, activity should get destroyed. */
            getActivity().finish();
        }
    }

    /**
     * This method updates the license information on screen.
     */
    final void updateLicenseInfo() {
        // This build info is used below without a null check, so the method relies on build info
        // being present, as the check in onResume ensures before its call.
        EventSource buildInfoSource = ApplicationManager
                .getInstance().getBuildInfo();

        if (extendButton != null) {
            // Extend shows only when the service is active and neither LicenseHelper.isEnabled()
            // nor isLicensed() is true. Example: service active, enabled false, licensed false
            // gives a visible button with a listener; if licensed becomes true, the button is
            // hidden and its listener removed.
            boolean canExtend = LicenseHelper.isServiceActive() && !canExtendLicense();
            // The log records the service state and the insurance state, not the computed
            // canExtend value.
            LogHelper.log("REGISTRATION", 1,"CanExtend :" +LicenseHelper.isServiceActive()
                    +  " : "+new LicenseStatusChecker().isInsuranceActive() );
            if (canExtend) {
                extendButton.setVisibility(View.VISIBLE);
                extendButton.setOnClickListener(this);
            } else {
                extendButton.setVisibility(View.GONE);
                extendButton.setOnClickListener(null);
            }
        }

        if (userNameView != null) {
            String userName = buildInfoSource.getUserName();
            // A blank user name hides the row rather than showing the formatted label with an
            // empty name.
            if (!StringUtils.isBlank(userName)) {
                userNameView.setVisibility(View.VISIBLE);
                userNameView.setText(ResourceUtils
                        .getFormattedString(StringResources.gs_user_name,
                                new Object[] {userName }));
            } else {
                userNameView.setVisibility(View.GONE);
            }
        }
        // Fdn builds hide renew and offer buy; every other build shows renew and hides buy.
        if (FeatureFlags.isFdn()) {
            if (renewButton != null) {
                renewButton.setVisibility(View.GONE);
            }
            if (buyButton != null) {
                buyButton.setVisibility(View.VISIBLE);
                buyButton.setOnClickListener(this);
            }
            if (restoreButton != null) {
                // Restore is hidden only when premium has lapsed and premium or trial is not over.
                // Example: lapsed true and over false hides it; lapsed true and over true, or
                // lapsed false, shows it with a listener.
                if (buildInfoSource.hasPremiumLapsed() && !buildInfoSource.isPremiumOrTrialOver()) {
                    restoreButton.setVisibility(View.GONE);
                } else {
                    restoreButton.setVisibility(View.VISIBLE);
                    restoreButton.setOnClickListener(this);
                }
            }
        } else {
            if (renewButton != null) {
                renewButton.setVisibility(View.VISIBLE);
                renewButton.setOnClickListener(this);
            }
            if (buyButton != null) {
                buyButton.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
            }
        }

        if (productNameView != null) {
            // Sets product name.
            productNameView.setText(ResourceUtils.getString(StringResources.app_name));
        }

        // Key, validity, version, virus database and status are filled only when activated on
        // server; otherwise these views keep whatever they already show.
        if (buildInfoSource.isActivatedOnServer()) {
            if (productKeyView != null) {
                // Sets product key.
                String value;
                // Fdn builds display the product key; other builds display the master key.
                if (FeatureFlags.isFdn()) {
                    value = buildInfoSource.getProductKey();
                } else {
                    value = buildInfoSource.getMasterKey();
                }
                if (!StringUtils.isBlank(value)) {
                    SpannableStringBuilder formattedText = new SpannableStringBuilder(value);
                    // The formatter rewrites the builder's content in place, and the formatted
                    // text is then read back from it. A blank key leaves the view's earlier text
                    // unchanged.
                    new ProductKeyFormatter(null).afterTextChanged(formattedText);
                    productKeyView.setText(formattedText.toString());
                }
            }
            if (validTillView != null) {
                // In Fdn builds the validity row stays hidden until premium has lapsed. After that
                // it shows the expired message when premium or trial is over, and otherwise the
                // release date as the premium end. Non-Fdn builds show the build date as the
                // licence end.
                if (FeatureFlags.isFdn() && !buildInfoSource.hasPremiumLapsed()) {
                    validTillView.setVisibility(View.GONE);
                } else {
                    validTillView.setVisibility(View.VISIBLE);
                    String validTillText = null;
                    if (FeatureFlags.isFdn() && buildInfoSource.hasPremiumLapsed()) {
                        if (buildInfoSource.isPremiumOrTrialOver() ) {
                            validTillText = ResourceUtils.getString(StringResources.msg_premium_expired);
                        } else {
                            String premValid = ApplicationManager.getInstance().getFormattedReleaseDate();
                            if (!StringUtils.isBlank(premValid)) {
                                validTillText = ResourceUtils.getFormattedString(
                                        StringResources.premium_valid_till,
                                        new Object[] {premValid });
                            }
                        }
                    } else {
                        // Sets validity date.
                        String licenseValidity = ApplicationManager.getInstance()
                                .getFormattedBuildDate();
                        if (!StringUtils.isBlank(licenseValidity)) {
                            validTillText = ResourceUtils.getFormattedString(StringResources.valid_till,
                                    new Object[] {licenseValidity });
                        }
                    }

                    // If every branch produced a blank string, the row stays visible with its
                    // previous text.
                    if (!StringUtils.isBlank(validTillText)) {
                        validTillView.setText(validTillText);
                    }
                }
            }
            if (buildVersionView != null) {
                /**
                 * Get appVersion name from application context to show it on
                 * About screen.
                 */
                Context applicationContext = ApplicationManager.getAppContext();
                // The version name is read for this app's own package from the application
                // context, so the value does not depend on the hosting activity.
                String appVersionName = AppUtils
                        .getAppVersionName(applicationContext,
                                applicationContext.getPackageName());

                if (!StringUtils.isBlank(appVersionName)) {
                    buildVersionView.setText(ResourceUtils
                            .getFormattedString(StringResources.build_version,
                                    new Object[] {appVersionName }));
                    buildVersionView.setVisibility(View.VISIBLE);
                } else {
                    buildVersionView.setVisibility(View.GONE);
                }
            }
            if (virusDatabaseView != null) {
                // Sets Virus Database version.
                long virusDatabaseTime = ScanUtil.getVirusDatabaseDate2();

                // A zero or negative database time hides the row. A positive time is formatted as
                // day/month/four-digit year, and the row is hidden again if that formatting comes
                // back blank.
                if (virusDatabaseTime <= 0) {
                    virusDatabaseView.setVisibility(View.GONE);
                } else {
                    String formattedString = formatDate(virusDatabaseTime);

                    if (!StringUtils.isBlank(formattedString)) {
                        virusDatabaseView.setText(ResourceUtils.getFormattedString(
                                StringResources.virus_database, new Object[] {
                                        formattedString }));
                        virusDatabaseView.setVisibility(View.VISIBLE);
                    } else {
                        virusDatabaseView.setVisibility(View.GONE);
                    }
                }

            }

            // Fdn builds always show the same Fdn label, hidden in the same lapsed-but-not-over
            // case that hides restore. Other builds take the first matching check in order:
            // expiring soon, expired, trial, not activated, activated. So a licence that is both
            // expiring soon and trial shows the expiring label, and the text stays empty if none
            // match.
            if (licenseStatusView != null) {
                String strLicenseStatus = "";
                int viewvisibility = View.VISIBLE;
                if (FeatureFlags.isFdn()) {
                    if (buildInfoSource.hasPremiumLapsed() && !buildInfoSource.isPremiumOrTrialOver()) {
                        viewvisibility = View.GONE;
                    }
                    strLicenseStatus = ResourceUtils.getString(StringResources.lbl_license_status_fdn_copy);
                } else {
                    if (buildInfoSource.isExpiringSoon()) {
                        strLicenseStatus = ResourceUtils.getString(StringResources.lbl_license_status_expire_today);
                    } else if (buildInfoSource.isExpired()) {
                        strLicenseStatus = ResourceUtils.getString(StringResources.lbl_license_status_expired_copy);
                    } else if (buildInfoSource.isTrial()) {
                        strLicenseStatus = ResourceUtils.getString(StringResources.lbl_license_status_trial_copy);
                    } else if (!buildInfoSource.isActivatedOnServer()) {
                        strLicenseStatus = ResourceUtils.getString(StringResources.lbl_license_status_non_registered_copy);
                    } else if (buildInfoSource.isActivatedOnServer()) {
                        strLicenseStatus = ResourceUtils.getString(StringResources.lbl_license_status_registered_copy);
                    }
                }

                licenseStatusView.setText(strLicenseStatus);
                licenseStatusView.setVisibility(viewvisibility);
            }
        }
        
        // With insurance enabled and active, the EULA link is shown and the activate layout is
        // hidden. With insurance enabled but inactive, the activate layout is shown and the EULA
        // link's visibility is left unchanged. With insurance disabled, both are hidden.
        if (insuranceEulaView != null && insuranceLayout != null) {
        	boolean isInsuranceEnabled = FeatureFlags.isInsuranceEnabled();
        	if (isInsuranceEnabled) {
        		//To check insurance is activated or not
        		EventSource currentEventSource = 
        				ApplicationManager.getInstance().getBuildInfo();
        		boolean isInsuranceActivated = new LicenseStatusChecker().isInsuranceActive();
        		if (isInsuranceActivated) {
        			insuranceEulaView.setVisibility(View.VISIBLE);
        			insuranceEulaView.setOnClickListener(this);
        			insuranceLayout.setVisibility(View.GONE);
        		} else {
        			insuranceLayout.setVisibility(View.VISIBLE);
        		}
        	} else {
        		insuranceEulaView.setVisibility(View.GONE);
        		insuranceLayout.setVisibility(View.GONE);
        	}
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(final View clickedView) {
        /**
          Compare clicked time with lastClick time, interval is 500ms.
         */

        final long clickTime = System.currentTimeMillis();

        // mLastClick moves only on accepted clicks. Example: taps at 1000, 1300 and 1600 ms accept
        // the first, drop the second (300 ms gap) and accept the third (600 ms after 1000).
        if (clickTime - mLastClick < 500) {
            return;
        }
        mLastClick = clickTime;
        final int buttonId = clickedView.getId();

        if (buttonId == ViewIds.btnUpdate) {
            startUpdate();
        } else if (buttonId == ViewIds.btnShare) {
            LogHelper.log("REGISTRATION", 1, "Share button clicked");
            GoogleAnalyticsTracker.getInstance().sendEvent("General Settings",
                    "Functionality", ResourceUtils.getString(
                            StringResources.gs_analytics_abt_share_btn_click), null);
            shareApp();
        } else if (buttonId == ViewIds.btnExtend) {
            // Eligibility is checked again at click time because the licence state can change
            // after the button was shown; if LicenseHelper reports enabled or licensed, only the
            // already-used dialog appears.
            if (canExtendLicense()) {
                LogHelper.log("REGISTRATION", 3, "License is promoted already.");
                showExtensionUsedDialog();
            } else {
                if (!NetworkUtils.isConnected(getActivity())) {
                    UiHelper.showNetworkErrorDialog(getActivity());
                } else {
                    // A null task means no sync is needed, so the extension screen opens directly.
                    // Otherwise the wait dialog is shown and the sync runs, reporting back through
                    // licenseCallback.
                    AsyncTask<Void, Void, Void> task = LicenseHelper.createSyncTask(licenseCallback);
                    if (task == null) {
                        openFragment();
                    } else {
                        showProgressDialog();
                        task.execute();
                    }
                }
            }
        } else if (buttonId == ViewIds.btnRenew) {
            GoogleAnalyticsTracker.getInstance().sendEvent("General Settings",
                    "Functionality", ResourceUtils.getString(
                            StringResources.gs_analytics_abt_renew_btn_click), null);
            openRenewPage();
        } else if (buttonId == ViewIds.btnRate) {
            GoogleAnalyticsTracker.getInstance().sendEvent("General Settings",
                    "Functionality", ResourceUtils.getString(
                            StringResources.gs_analytics_abt_rate_btn_click), null);
            if (!NetworkUtils.isConnected(getActivity())) {
                UiHelper.showNetworkErrorDialog(getActivity());
            } else {
                openRatePage();
            }
        } else if (buttonId == ViewIds.btnRestore) {
            GoogleAnalyticsTracker.getInstance().sendEvent("General Settings",
                    "Functionality", ResourceUtils.getString(
                            StringResources.gs_analytics_abt_restore_btn_click), null);
            // Restore opens its screen without the connectivity check that rate, buy and extend
            // perform.
            LicenseHelper.openUpdateFragment(getActivity());
        } else if (buttonId == ViewIds.btnBuy) {
            GoogleAnalyticsTracker.getInstance().sendEvent("General Settings",
                    "Functionality", ResourceUtils.getString(
                            StringResources.gs_analytics_abt_buy_btn_click), null);
            if (!NetworkUtils.isConnected(getActivity())) {
                UiHelper.showNetworkErrorDialog(getActivity());
            } else {
                // A null intent from LicenseHelper ends the buy click silently.
                Intent intent = LicenseHelper.createFragmentIntent();
                if (intent != null) {
                    startActivity(intent);
                }
            }
        } else if (ViewIds.tvBrataVioEula == buttonId) {
            // The EULA pages are opened by file name, each with a title resource and the "General
            // Settings" category.
            UiHelper.openUrlWithTitle(getActivity(), "LicenceAgreement.html",
                    StringResources.gs_analytics_qh_eula,
                    "General Settings");
        } else if (ViewIds.tvInsuranceEula == buttonId) {
        	UiHelper.openUrlWithTitle(getActivity(), "InsuranceEula.htm",
                    StringResources.gs_analytics_insurance_eula,
                    "General Settings");
        } else if (ViewIds.tvActivateInsurance == buttonId) {
        	LicenseHelper.openInsuranceHome(getContext());
        }
    }

    /**
     * This method checks and starts DAT update or License update
     * based on the condition.
     */
    private void startUpdate() {        
        // Update is reached both from the update button and from onCreate2, and does nothing
        // beyond showing the network error dialog while offline.
        if (!NetworkUtils.isConnected(getActivity())) {
            UiHelper.showNetworkErrorDialog(getActivity());
        } else {

            // Send analytics event for Update
            GoogleAnalyticsTracker.getInstance().sendEvent("General Settings",
                    "Functionality", ResourceUtils.getString(
                            StringResources.gs_analytics_abt_update_btn_click), null);

            // The licence update runs on its own thread; the virus database update and web
            // security initialisation are then started from the calling thread.
            new Thread(new UpdateLicenseRunnable(this)).start();
            ScanUtil.startUpdateDatabase2();
            WebSecurityUtil.initialize();
        }

    }

    /**
     * This method starts {@link GetFreeExtensionFragment}.
     */
    final void openFragment() {
        // The extension screen is opened by naming its fragment class in an extra for
        // BaseActionBarActivity to host.
        Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME",
                GetFreeExtensionFragment.class.getName());
        startActivity(intent);
    }

    /**
     * Show progress while Extending License.
     */
    private void showProgressDialog() {

        // The dialog is created and shown only while the field is null, so a second call while the
        // field still holds a dialog shows nothing new.
        if (progressDialog == null) {
            progressDialog = new WaitDialog(getActivity());
            progressDialog.setTitle(StringResources.app_name);
            progressDialog
                    .setMessageResource(StringResources.msg_please_wait);

            progressDialog.show();
        }
    }

    /**
     * Open Renew page to renew license.
     */
    private void openRenewPage() {
        LicenseHelper.openLicenseFragment(getActivity());
    }

    /**
     * This shows license extension used dialog.
     */
    final void showExtensionUsedDialog() {
        BaseDialogFragment dialogFragment = new BaseDialogFragment();
        dialogFragment.setTitle((CharSequence) ResourceUtils
                .getString(StringResources.phone_lbl_get_free_extension));
        dialogFragment.setDescription(ResourceUtils
                .getString(StringResources.phone_msg_lic_failure_extension_already_used));
        showDialog(dialogFragment, null);
    }

    /**
     * This checks whether the license can be extended or not.
     *
     * @return <br>True if the product is already promoted, <b>false</b>
     *         otherwise.
     */
    private boolean canExtendLicense() {
        // Returns true when LicenseHelper reports either enabled or licensed; the extend flow
        // reads true as meaning the free extension is already used.
        boolean isRegistered = LicenseHelper.isEnabled() || LicenseHelper.isLicensed();
        return isRegistered;
    }

    /**
     * This method builds an intent to share the application.
     */
    private void shareApp() {
        // This one-entry list is handed to the share request as its excluded packages.
        ArrayList<String> recipients = new ArrayList<String>(1);
        recipients.add("com.bratavio");

        FeedbackReport feedback = new FeedbackReport();
        feedback.subject = this.shareSubject;
        // The shared text is the default promote message, a newline, and then the promote link
        // captured in initStrings.
        feedback.text = ResourceUtils.getString(StringResources.msg_promote_message_default) + "\n"+ this.shareLink;
        feedback.chooserTitle = this.shareSubject;
        feedback.mimeType = "text/plain";
        feedback.action = "android.intent.action.SEND";
        feedback.excludedPackages = recipients;

        AppInviteInfo inviteInfo = new AppInviteInfo();
        inviteInfo.title = getString(StringResources.title_share_tip);
        inviteInfo.message = ResourceUtils.getString(StringResources.msg_promote_message_default);
        inviteInfo.actionButtonText = getString(StringResources.msg_install_app);

        inviteInfo.deepLink = getString(StringResources.base_deep_link);
        inviteInfo.imageUri = getString(StringResources.app_invite_base_img_link);
        inviteInfo.schema = getString(StringResources.app_invite_scheme);
        inviteInfo.host = getString(StringResources.app_invite_host);
        inviteInfo.gaTrackingId = GoogleAnalyticsTracker.getInstance().getTrackingId();
        Map<String, String> referrerMap = new HashMap<String, String>();
        EventSource buildInfoSource = ApplicationManager.getInstance().getBuildInfo();
        // Referrer keys are added only for an activated product: "sn" carries the product key and
        // "spk" carries the master key; otherwise the map stays empty.
        if (buildInfoSource != null && buildInfoSource.isActivatedOnServer()) {
            referrerMap.put("sn", buildInfoSource.getProductKey());
            referrerMap.put("spk", buildInfoSource.getMasterKey());
        }
        inviteInfo.referrerMap = referrerMap;

        Intent invitationIntent = AppInviteHelper.buildInviteIntent(getActivity(), feedback,
                inviteInfo);
        // When AppInviteHelper returns no intent, a short toast tells the user no app can handle
        // the action. The new-task flag is added before starting any intent it does return.
        if (invitationIntent != null) {
            invitationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(invitationIntent);
        } else {
            UiUtils.makeToast(StringResources.no_app_to_perform_action, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Initializes the string member variables
     * */
    private void initStrings() {
        // The store URL is built by formatting the resource pattern with this app's package name.
        playStoreUrl = ResourceUtils.getFormattedString(StringResources.phone_url_app_playstore
                , new Object[] { ApplicationManager.getInstance().getAppContext().getPackageName()
                });
        shareLink = LicenseHelper.getPromoteLink();
        shareSubject = ResourceUtils.getFormattedString(StringResources.phone_lbl_app_share,
                new Object[] { ResourceUtils.getString(StringResources.app_name) });
    }

    /**
     * This method starts an implicit intent to rate BrataVio app from
     * different application markets.
     */
    private void openRatePage() {

        // Tries to open BrataVio apps page in Google Play Store, if it is not found in store
        // then it will open BrataVio apps page in browser.
        try {

            // The store URL is tried first. If no activity handles it, the share link is opened
            // instead, and if that also fails the error is only logged.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            try {
                // Tries to open BrataVio apps page in browser.
                String shareUrl = shareLink;
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setData(Uri.parse(shareUrl));
                myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(myIntent);
            } catch (ActivityNotFoundException ex) {

                // Logs this exception and ignore rating the app.
                LogHelper.log("REGISTRATION",
                        5,
                        "ActivityNotFoundException while processing rate application task. ",
                        ex);
            }
        }
    }

    /**
     * This method returns date in given pattern.
     *
     * @param date
     *            Date in milliseconds to be formatted.
     *
     * @return<br/> Returns date in given pattern.
     */
    private String formatDate(final long date) {
        // Formats with the fixed pattern dd/MM/yyyy, that is day and month as two digits and a
        // four-digit year, separated by slashes.
        return DateTimeUtils.formatMillisWithPattern(date, "dd/MM/yyyy");
    }


    @Override
    public String getAnalyticsName() {
        // The category and the resource string are joined directly with no separator between them.
        return "General Settings" + ResourceUtils.getString(StringResources.google_analytics_about_product);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the views here is what makes the null checks in updateLicenseInfo necessary,
        // since events can still reach this fragment afterwards.
        productNameView = null;
        buildVersionView = null;
        virusDatabaseView = null;
        productKeyView = null;
        validTillView = null;
        userNameView = null;
        licenseStatusView = null;
        updateButton = null;
        shareButton = null;
        rateButton = null;
        extendButton = null;
        renewButton = null;
        buyButton = null;
        restoreButton = null;
        brataVioEulaView = null;
        insuranceEulaView = null;
        activateInsuranceView = null;
        insuranceLayout = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // notifyCoreEvent is called for the same two ids registered in onCreate2, each time the
        // fragment starts.
        ApplicationManager.getInstance().notifyCoreEvent(6, this, 0);
        ApplicationManager.getInstance().notifyCoreEvent(15, this, 0);
    }

    @Override
    public int handle(int eventId, Object source) {
        // Returns 2 for the two handled events and 3 for any other id. A handled event still
        // returns 2 when no activity is attached and nothing is done.
        int retVal = 2;
        switch (eventId) {
        case 65:
            {
                // An enabled product closes the screen, matching the rule in onResume. Otherwise
                // the refresh is posted through runOnUiThread, so view changes happen on the UI
                // thread whichever thread delivers the event.
                if (ApplicationManager.getInstance().getBuildInfo().isEnabled()) {
                    /** If product is not registered, activity should get destroyed. */
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new UpdateLicenseInfoRunnable(this));
                    }
                }
            }
            break;
        case 36:
            {
                if (getActivity() != null) {
                    // A virus database event posts a refresh to the UI thread; with no attached
                    // activity the event is ignored.
                    getActivity().runOnUiThread(new RefreshRunnable(this));
                }
            }
            break;
        default:
            retVal = 3;
            break;
        }
        return retVal;

    }

}
