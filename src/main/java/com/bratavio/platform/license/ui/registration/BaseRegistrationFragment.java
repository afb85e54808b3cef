/*
 * Base class for the screens of a multi-step registration flow, each shown as a fragment inside
 * the frg_reg container. onCreateView inflates a shared layout with title texts, a row of up to
 * six progress images and Next, Cancel, Back and Help buttons, and binds this class as their
 * listener. A shared ScreenManager, fetched in onCreate2, supplies the tags of the next and
 * previous screens. Navigation swaps the container's fragment or finishes the activity. Subclasses
 * supply isFormValid and hasRequiredInput to gate Next. A long press on Help offers to email the
 * app logs, falling back to navigation or finishing when storage or mail fails.
 */
package com.bratavio.platform.license.ui.registration;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.event.EventSource;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.file.storage.PreferenceStore;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.activities.FragmentHelper;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.crashlog.LogManager;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LayoutResources;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;
import com.bratavio.platform.license.ui.activation.ScreenManager;
import com.bratavio.platform.license.ui.activities.ScrRegistrationHome;
import com.bratavio.platform.utils.NetworkErrorDialogFactory;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiHelper;
import com.bratavio.platform.utils.UiUtils;

import java.io.File;
import java.util.Iterator;

public abstract class BaseRegistrationFragment extends BaseFragment implements TextWatcher, View.OnClickListener, View.OnLongClickListener, TextView.OnEditorActionListener {

	/**
	 * Set by subclasses to defer work until the next onResume, which clears it and calls
	 * onPendingResume once.
	 */
	protected boolean						resumePending	= false;
	/**
	 * Request code for the log email when its result should finish the activity; onActivityResult
	 * finishes on it whatever the result code.
	 */
	protected final int					finishRequestCode	= 2002;
	/**
	 * Request code for the log email sent from the Next path; its result resumes the flow through
	 * navigateToNext.
	 */
	protected final int					sendLogRequestCode	= 2003;
	private TextView titleView, titleView2, titleDescView;
	private Button nextButton, cancelButton;
	private View backButton;
	private ImageView helpButton;
	protected ImageView barImage1, barImage2, barImage3, barImage4, barImage5, barImage6;
	private ScreenManager registrationFlow;
	private LinearLayout barLayout;
	private RelativeLayout titleLayout;
	/**
	 * Read from preferences in onCreate2, so it is valid only from then on; onCreateView uses it
	 * to trim the progress bar to two images.
	 */
	protected boolean							antiTheftSetup	= false;
	/**
	 * Time in milliseconds of the last accepted click, used by onClick to drop clicks that follow
	 * within 500 ms.
	 */
	private long lastClickTime = 0;
	protected abstract boolean isFormValid();
	protected abstract boolean hasRequiredInput();
	/**
	 * Permissions that every screen except PermissionFragment expects on Android 6 and later;
	 * onCreate2 closes the screen if any is missing.
	 */
	protected static final String[] requiredPermissions = new String[] { Manifest.permission.READ_PHONE_STATE };

	public BaseRegistrationFragment() {
	}

	protected boolean						isPaused		= false;
	protected Handler										handler			= new Handler();

	/**
	 * Returns the first mount point that is a readable and writable directory, or null if none
	 * passes the checks. Mount points are tried in the order StorageUtils returns them.
	 */
	private static String findWritableStoragePath() {
		final Iterator<String> iterator = StorageUtils.getMountPoints().iterator();
		while (iterator.hasNext()) {
			final String path = iterator.next();
			final File file = new File(path);
			LogHelper.log("LOGGER", 1, "external path : " + path);
			// skip system mount points and hidden folders
			if (file.isDirectory() && file.canRead() && file.canWrite() && !file.getPath().equals("/mnt/obb")
					&& !file.getPath().equals("/mnt/asec") && !file.getName().startsWith(".")) {
				return path;
			}
		}
		return null;
	}

	@Override
	public void onCreate2(Bundle savedInstanceState) {
		super.onCreate2(savedInstanceState);
		registrationFlow = ScreenManager.getInstance();

		// Must run before onCreateView, which reads antiTheftSetup to decide which progress images
		// to show.
		antiTheftSetup = PreferenceStore.getBoolean2(ApplicationManager.getAppContext(), "Mobsec", "PREF_ANTI_THEFT_SETUP", false);
		EventSource mobileAppData = ApplicationManager.getInstance().getBuildInfo();

		// The permission check runs only on Android 6 or later and only when build info exists;
		// otherwise the screen opens normally.
		if ((DeviceInfo.isMarshmallowOrLater()) && (mobileAppData != null)) {
			if ((mobileAppData.isVisible()) && (!(this instanceof PermissionFragment)) && (!PermissionUtil.hasAllPermissions(requiredPermissions)) && (!getActivity().isFinishing())) {

				// Permissions were revoked while the flow was open, so the stored permission state
				// is reset before the activity closes.
				PermissionUtil.clearPermissionState();

				// A device not yet activated on the server is sent back to the registration home
				// screen to start over; an activated one just leaves the flow.
				if (!mobileAppData.isActivatedOnServer()) {

					getActivity().finish();

					openRegistrationHome();
				} else
					getActivity().finish();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = (View) inflater.inflate(LayoutResources.frg_reg_common, container, false);
		titleView = (TextView) view.findViewById(ViewIds.tv_title);
		titleView2 = (TextView) view.findViewById(ViewIds.tv_title2);
		titleDescView = (TextView) view.findViewById(ViewIds.tv_title_desc);
		titleLayout = (RelativeLayout) view.findViewById(ViewIds.rel_title);
		barLayout = (LinearLayout) view.findViewById(ViewIds.includeBar);
		nextButton = (Button) view.findViewById(ViewIds.btn_next);
		cancelButton = (Button) view.findViewById(ViewIds.btn_cancel);
		backButton = view.findViewById(ViewIds.btn_back);
		helpButton = (ImageView) view.findViewById(ViewIds.btn_help);
		helpButton.setOnLongClickListener(this);
		helpButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		nextButton.setOnEditorActionListener(this);
		backButton.setOnClickListener(this);
		barImage1 = (ImageView) view.findViewById(ViewIds.img_bar_1);
		barImage2 = (ImageView) view.findViewById(ViewIds.img_bar_2);
		barImage3 = (ImageView) view.findViewById(ViewIds.img_bar_3);
		barImage4 = (ImageView) view.findViewById(ViewIds.img_bar_4);
		barImage5 = (ImageView) view.findViewById(ViewIds.img_bar_5);
		barImage6 = (ImageView) view.findViewById(ViewIds.img_bar_6);
		// Progress images shown: antiTheftSetup keeps only images 1 and 2; otherwise a plan
		// without the advance paid flag shows images 1 to 5, and a paid plan shows all six.
		if (antiTheftSetup) {
			barImage3.setVisibility(View.GONE);
			barImage4.setVisibility(View.GONE);
			barImage5.setVisibility(View.GONE);
			barImage6.setVisibility(View.GONE);
		} else if (!FeatureFlags.isAdvancePaid()) {
			barImage6.setVisibility(View.GONE);
		}
		return view;
	}

	private void openRegistrationHome() {

		Intent reg = new Intent(ApplicationManager.getAppContext(), ScrRegistrationHome.class);
		// With FLAG_ACTIVITY_SINGLE_TOP an existing instance of the home screen at the top of the
		// stack is reused and not created again.
		reg.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(reg);
	}

	/**
	 * Handles Back for every screen except the two activation fragments, where it does nothing.
	 * The activity finishes when there is no flow or no previous screen, when the previous tag is
	 * empty, or when the previous screen is the pre-check, free trial or Play Store activation
	 * screen. Otherwise the fragment back stack is popped.
	 */
	public void goBack() {

		if (!(this instanceof ActivationFragment) && !(this instanceof InsuranceActivationFragment)) {
			final String previousScreenClass;
			if (registrationFlow != null) {
				previousScreenClass = registrationFlow.previousScreen();
			} else {
				previousScreenClass = null;
			}
			if (previousScreenClass == null) {
				getActivity().finish();

				return;
			} else if ((previousScreenClass.length() == 0) || (previousScreenClass.contains(ActivationPreCheckActivity.class.getName()))
					|| (previousScreenClass.contains(FreeTrialFragment.class.getName())) || previousScreenClass.contains(PlayStoreActivationScreen.class.getName())) {
				getActivity().finish();
				return;
			} else if (getActivity().getSupportFragmentManager() != null) {
				getActivity().getSupportFragmentManager().popBackStack();
			} else {
				super.handleBackPress();
			}
		}

	}

	/**
	 * Puts the same text in both title views, so the text shows whichever of the two
	 * setBackVisible left visible. An id of -1 hides only the first title view.
	 */
	public void setTitle2(int id) {

		if (id == -1) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(getString(id));
			titleView2.setText(getString(id));
		}
	}

	/**
	 * An id of -1 hides the description; any other id makes it visible again before setting the
	 * text.
	 */
	public void setTitleDescription(int id) {
		if (id == -1) {
			titleDescView.setVisibility(View.GONE);
		} else {
			titleDescView.setVisibility(View.VISIBLE);
			titleDescView.setText(getString(id)); // Here i used the setText() method
											// to display text
		}

	}

	public void setNextEnabled(boolean enabled) {

		nextButton.setEnabled(enabled);
	}

	public void setNextVisible(boolean visible) {

		if (visible) {
			nextButton.setVisibility(View.VISIBLE);
		} else {
			nextButton.setVisibility(View.GONE);
		}
	}

	public void setHelpVisible(boolean visible) {

		if (visible) {
			helpButton.setVisibility(View.VISIBLE);
		} else {
			helpButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {

		super.onPause();
		isPaused = true;
	}

	@Override
	public void onResume() {

		super.onResume();
		isPaused = false;
		if (resumePending) {
			resumePending = false;
			onPendingResume();
		}
	}

	protected void onPendingResume() {

	}

	@Override
	public void openScreen(DialogFragment frg, String tag) {
		FragmentHelper.showDialogFragment(getActivity(),frg, tag);
	}

	public String getNextButtonText() {
		return nextButton.getText().toString();
	}

	public void setNextText(int id) {
		nextButton.setText(getString(id));
	}

	/**
	 * Hiding Back also swaps the titles, showing titleView2 in place of titleView; showing Back
	 * does not swap them back.
	 */
	public void setBackVisible(boolean visible) {
		if (visible) {
			backButton.setVisibility(View.VISIBLE);
		} else {
			backButton.setVisibility(View.GONE);
			titleView2.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.GONE);
		}

	}

	public void setCancelVisible(boolean visible) {

		if (visible) {
			cancelButton.setVisibility(View.VISIBLE);
		} else {
			cancelButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Debounce: with clicks at 1000, 1300 and 1600 ms, the one at 1300 is dropped (300 < 500)
		// and lastClickTime stays 1000, so the one at 1600 is accepted (600 ms).
		final long now = System.currentTimeMillis();
		if ((now - lastClickTime) < 500) {
			return;
		}
		lastClickTime = now;
		if (v.getId() == ViewIds.btn_next) {
			// The Next listener is removed so repeated taps cannot submit twice; it is restored
			// only when the form is invalid.
			nextButton.setOnClickListener(null);
			hideKeyboard(v);
			if (isFormValid()) {
				// check for permissions
				if (this instanceof AgreementFragment) {
					if ((DeviceInfo.isMarshmallowOrLater())) {
						if (!LicenseCardManager.isFeatureEnabled()) {
							showPermissionsFragment();
							return;
						} else {
							AnalyticsTracker.getInstance()
									.sendEvent("Permissions", "Functionality",ResourceUtils.getString(StringResources.analytic_permission_before_act_all_allowed_setting), null);
						}
					}

				}
				navigateToNext();
			} else {

				nextButton.setOnClickListener(this);
			}
		} else if (v.getId() == ViewIds.btn_cancel) {
			// Cancel closes the whole activity, not just this screen.
			getActivity().finish();

		} else if (v.getId() == ViewIds.btn_back) {
			hideKeyboard(v);
			goBack();
		} else if (v.getId() == ViewIds.btn_help) {
			// Help needs a network connection; without one the no-network dialog is shown instead
			// of the help page.
			if (NetworkUtils.isConnected(getActivity())) {
				final String helpurl_registration = getString(StringResources.phone_url_online_help_reg);
				if (helpurl_registration == null) {
					UiUtils.makeToast(getString(StringResources.msg_error_unable_to_open_link), Toast.LENGTH_SHORT);
				} else {
					UiHelper.openUrl(getActivity(), helpurl_registration,
							StringResources.text_help_header,
							StringResources.ga_user_help,
							"Registration", true);
				}
			} else {
				openScreen(NetworkErrorDialogFactory.createNoNetworkDialog(),"");
			}

		}

	}

	protected void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(FragmentActivity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean consumed = false;

		// The Done action or an Enter key-down press acts like tapping Next, but only while Next
		// is visible and enabled. The action is reported as consumed even when Next is not
		// clicked.
		if (actionId == EditorInfo.IME_ACTION_DONE || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event != null) && (event.getAction() == KeyEvent.ACTION_DOWN))) {
			if ((nextButton != null) && (nextButton.getVisibility() == View.VISIBLE) && nextButton.isEnabled()) {
				hideKeyboard(nextButton);
				nextButton.performClick();
			}
			consumed = true;
		}

		return consumed;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Next follows hasRequiredInput() on every edit, but only while FragmentActivity() is
		// true and Fragment() is false. Otherwise the button keeps its state.
		if (isAdded() && !isDetached()) {
			// When this watcher is attached to a field, each edit recomputes whether Next is
			// enabled from the subclass's hasRequiredInput.
			if (hasRequiredInput()) {
				nextButton.setEnabled(true);
			} else {
				nextButton.setEnabled(false);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	/**
	 * Asks the flow for the next screen's class name and builds that fragment by reflection; a
	 * null name means the flow is over and the activity finishes.
	 */
	protected void navigateToNext() {
		String nextTag = registrationFlow.nextScreen();
		if (nextTag == null) {

			if (getActivity() != null) {
				getActivity().finish();
			}
		} else {
			// Pushed on the back stack so that goBack can return to this screen with popBackStack.
			replaceFragmentWithBackStack(Fragment.instantiate(getActivity(), nextTag), null);
		}
	}
	
	protected void showPermissionsFragment(){
		LogHelper.log("REGISTRATION", 1,"is Marshmallow, and permissions are not granted");
		// Replaced without a back stack entry, so Back from the permissions screen does not return
		// here.
		replaceFragment(new PermissionFragment(), null);
	}

	/**
	 * Calls nextScreen twice and opens the screen named by the second call, otherwise ending the
	 * flow like navigateToNext.
	 */
	protected void navigateFlowStep() {
		registrationFlow.nextScreen();
		String nextTag = registrationFlow.nextScreen();
		if (nextTag == null) {
			if (getActivity() != null) {
				getActivity().finish();
			}
		} else {
			replaceFragmentWithBackStack(Fragment.instantiate(getActivity(), nextTag), null);
		}

	}

	/**
	 * Calls nextScreen three times and opens the screen named by the third call; a null result
	 * finishes the activity.
	 */
	protected void navigateFlowAlternate() {
		registrationFlow.nextScreen();
		registrationFlow.nextScreen();
		String nextTag = registrationFlow.nextScreen();
		if (nextTag == null) {
			if (getActivity() != null) {
				getActivity().finish();
			}
		} else {
			replaceFragmentWithBackStack(Fragment.instantiate(getActivity(), nextTag), null);
		}
	}

	final protected void replaceFragmentWithBackStack(Fragment next, Bundle b) {
		FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
		// The Bundle is set as is, so passing null gives the new fragment null arguments.
		next.setArguments(b);
		trans.replace(ViewIds.frg_reg, next);
		trans.addToBackStack((String) null);
		trans.commit();
	}

	final protected void replaceFragment(Fragment next, Bundle b) {
		FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
		next.setArguments(b);
		trans.replace(ViewIds.frg_reg, next);
		trans.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == finishRequestCode) {
			getActivity().finish();
		} else if (requestCode == sendLogRequestCode) {
			navigateToNext();
		}
	}

	/**
	 * Starts the log export only if external storage write permission is already granted;
	 * otherwise nothing happens and no request is made.
	 */
	protected void checkStoragePermission(final boolean fromNext) {
		if (PermissionUtil.hasAllPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE })) {
			checkStorageAndAttachLogs(fromNext, true);
		}

	}

	/**
	 * Tries the mounted storage from StorageUtils first, then the platform's external storage
	 * directory, and otherwise shows a no SD card toast. On any failure fromNext moves on to the
	 * next screen, else finishOnError finishes the activity, else the screen stays open.
	 */
	protected void checkStorageAndAttachLogs(final boolean fromNext, final boolean finishOnError) {
		if (StorageUtils.isExternalStorageMounted()) {
			LogHelper.log("LOGGER", 1, "Media Available");
			final String storagePath = findWritableStoragePath();
			// Decides from the free data space reported by StorageUtils, so a null storagePath
			// from findWritableStoragePath still yields a result.
			if (isStorageInsufficient(storagePath)) {
				UiUtils.makeToast(ResourceUtils.getString(StringResources.phone_msg_al_share_insufficient_space), Toast.LENGTH_LONG);
				if (fromNext) {
					navigateToNext();
					return;
				} else if (finishOnError) {
					getActivity().finish();

				}
			} else {
				// Log files are copied before the email intent is built so they can be attached.
				LogManager.getInstance().copyLogFiles();
				launchSendLogIntent(fromNext,finishOnError);
			}
		} else if (android.os.Environment.getExternalStorageDirectory() != null && (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))) {
			// Has External Storage
			if (isStorageInsufficient(android.os.Environment.getExternalStorageDirectory().getAbsolutePath())) {
				UiUtils.makeToast(ResourceUtils.getString(StringResources.phone_msg_al_share_insufficient_space), Toast.LENGTH_LONG);
				if (fromNext) {
					navigateToNext();
					return;
				} else if (finishOnError) {
					getActivity().finish();

				}
			} else {
				LogHelper.log("LOGGER", 1, "External storage Available " + android.os.Environment.getExternalStorageDirectory().getAbsolutePath());
				LogManager.getInstance().copyLogFiles();
				launchSendLogIntent(fromNext,finishOnError);
			}
		} else {
			UiUtils.makeToast(ResourceUtils.getString(StringResources.phone_msg_no_sdcard_present), Toast.LENGTH_LONG);
			if (fromNext) {
				navigateToNext();
			} else if (finishOnError) {
				getActivity().finish();
			}
		}
	}

	/**
	 * Picks how to start the email: fromNext uses sendLogRequestCode so the flow continues when
	 * mail returns, finishOnError uses finishRequestCode so the activity then closes, and
	 * otherwise a plain startActivity leaves the screen in place.
	 */
	private void launchSendLogIntent(final boolean fromNext, final boolean finishOnError) {
		try {
			final Intent emailIntent = LogManager.getInstance().createLogEmailIntent(getString(StringResources.msg_support_send_log));
			if (emailIntent != null) {
				if (fromNext) {
					startActivityForResult(emailIntent, sendLogRequestCode);
					return;
				} else if (!finishOnError) {
					startActivity(emailIntent);
				} else {
					startActivityForResult(emailIntent, finishRequestCode);
				}

			} else {

				// A null intent means no attachment could be made; the user is told and the same
				// fallbacks as storage failure apply.
				UiUtils.makeToast(getString(StringResources.phone_msg_send_log_no_attachment), Toast.LENGTH_LONG);
				if (fromNext) {
					navigateToNext();
					return;
				} else if (finishOnError) {
					getActivity().finish();
				}
			}
		} catch (Exception e) {
			// After an exception the same fallbacks as a null intent apply.
			LogHelper.log("LOGGER", 5, "ScrSupportHome sendEmail()", e);
			StackTraceElement[] trace = Thread.currentThread().getStackTrace();
			if (fromNext) {
				navigateToNext();
			} else if (finishOnError && getActivity() != null) {
				getActivity().finish();
			}
		}
	}

	protected void setTitleBarVisible(boolean b) {
		if (b) {
			barLayout.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.VISIBLE);
		} else {
			barLayout.setVisibility(View.GONE);
			titleLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Returns true when fewer than 40,000 bytes are free: 39,999 bytes available gives true,
	 * 40,000 gives false.
	 */
	private static boolean isStorageInsufficient(final String storagePath) {
		final long MINIMUM_NEEDED_VALUE = 40000L;
		final long availableValue = StorageUtils.getDataAvailableBytes();
		if (MINIMUM_NEEDED_VALUE > availableValue) {
			LogHelper.log("AT", 3, "memory insufficient");
			return true;
		}

		return false;

	}

	@Override
	public boolean onLongClick(View v) {
		// Only the Help button's long press is handled; returning true stops the normal click from
		// following it.
		if (v.getId() == ViewIds.btn_help) {
			showShareLogsDialog();
			return true;

		}
		return false;
	}

	private void showShareLogsDialog() {

		final FragmentActivity activity = getActivity();
		// The dialog is shown only while the activity exists, is not finishing, and
		// isAdded() holds.
		if (activity != null && isAdded() && !getActivity().isFinishing()) {
			BaseDialogFragment dialog = new BaseDialogFragment();
			dialog.setTitle(StringResources.app_name);
		    dialog.setCanceledOnTouchOutside(false);
		    dialog.setDescription(StringResources.msg_tap_to_share_logs);
		    // One listener serves both the share and cancel buttons and receives this fragment.
		    final PurchaseDialogListener listener = new PurchaseDialogListener(this,false, false);
			dialog.setPositiveButton(activity.getString(StringResources.text_share_logs), listener);
			dialog.setNegativeButton(activity.getString(StringResources.btn_cancel), listener);
			// Shown under the tag repDialog through the shared FragmentHelper.
			FragmentHelper.showDialogFragment(activity,dialog, "repDialog");
		}

	}

}
