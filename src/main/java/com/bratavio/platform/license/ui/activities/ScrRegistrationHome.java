/*
 * Runs the license registration screen, which hosts one registration fragment at a time in the
 * frg_reg container. On a fresh start it checks the device, shows a warning dialog or stops where
 * a check fails, and otherwise picks the first screen: the agreement screen, a multi-app alert, a
 * permission screen or the next screen from ScreenManager. Activity results and back presses go to
 * the hosted BaseRegistrationFragment. onResume leaves the flow once the server reports
 * activation. onDestroy turns logging off and schedules log deletion while still unactivated.
 */
package com.bratavio.platform.license.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.bratavio.java.event.EventSource;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.FragmentHelper;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.ScanUtil;
import com.bratavio.platform.crashlog.LogManager;
import com.bratavio.platform.crashlog.LoggerConfig;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LayoutResources;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.ui.activation.LicenseCardManager;
import com.bratavio.platform.license.ui.activation.RegistrationDialogs;
import com.bratavio.platform.license.ui.activation.ScreenManager;
import com.bratavio.platform.license.ui.activation.SuccessDialogListener;
import com.bratavio.platform.license.ui.registration.ActivationFragment;
import com.bratavio.platform.license.ui.registration.AgreementFragment;
import com.bratavio.platform.license.ui.registration.BaseRegistrationFragment;
import com.bratavio.platform.license.ui.registration.PermissionFragment;
import com.bratavio.platform.utils.AppInfo;
import com.bratavio.platform.utils.AppInfo2;
import com.bratavio.platform.utils.UiUtils;

public class ScrRegistrationHome extends FragmentActivity
{

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(LayoutResources.license_main);
		
		// The checks and first fragment are set up only on a fresh start; on recreation the
		// fragment manager restores whatever fragment frg_reg already held.
		if (savedInstanceState == null)
		{
			LoggerConfig.getInstance();
			LoggerConfig.setLoggerEnabled(true);

			EventSource eventSource = ApplicationManager.getInstance().getBuildInfo();
			// The emulator check runs only when READ_PHONE_STATE is granted; without that
			// permission the flow falls through to the architecture check.
			if (PermissionUtil.hasAllPermissions(new String[]{"android.permission.READ_PHONE_STATE"})
					&& DeviceInfo.isRunningOnEmulator(this))
			{
				FragmentHelper.showDialogFragment(this, RegistrationDialogs.createPiracyDialog(), "dialog");
			} else if (ScanUtil.isMipsArchitecture())
			{
				UiUtils.showToast(StringResources.phone_err_architecture_not_supported, Toast.LENGTH_LONG);
				// The toast is shown first, then the activity closes without hosting any
				// registration screen.
				this.finish();
			} else if(!DeviceInfo.isPrimaryUser(this))
			{
				BaseDialogFragment dialog = new BaseDialogFragment();
				dialog.setPositiveButton(StringResources.btn_ok, new SuccessDialogListener());
				dialog.setCanceledOnTouchOutside(false);
				dialog.setTitle(StringResources.phone_title_qh_alert_dialog);
				dialog.setDismissListener(new RegistrationHomeCallback(this));
				dialog.setDescription(getString(StringResources.phone_msg_alert_not_admin));
				FragmentHelper.showDialogFragment(this, dialog, "dialog");	
			}
			else
			{
				if (!eventSource.isVisible())
				{
					String[] labelsForQHpackage=AppInfo2.getLabelsForPrefix(AppInfo.platformPackage);
					String[] labelsForBlue=AppInfo2.getLabelsForPrefix(AppInfo.blueAdvancePackage);
					String[] labelsForClient=AppInfo2.getLabelsForPrefix(AppInfo.clientPackage);
					String[] labelsForSeqrite=AppInfo2.getLabelsForPrefix(AppInfo.seqriteClientPackage);
					String[] labelsForFonetastic=AppInfo2.getLabelsForPrefix(AppInfo.fonetasticPackage);
		
					BaseDialogFragment dialog = new BaseDialogFragment();
					boolean showAlert=false;
					// The alert is raised if any one of the five label arrays is non-null. For
					// example, if only the client package returns labels, the alert shows and no
					// agreement screen is added. The agreement screen starts only when all five
					// are null.
					if(!(( labelsForQHpackage == null ) && (labelsForBlue == null) && (labelsForClient == null) && (labelsForSeqrite == null) && (labelsForFonetastic == null)))
					{
						dialog.setPositiveButton(StringResources.btn_got_it, new SuccessDialogListener());
						dialog.setTitle(StringResources.phone_msg_install_alert);
						dialog.setCanceledOnTouchOutside(false);	
						showAlert = true;
						dialog.setDescription(getString(StringResources.phone_msg_install_multi_app));
					}
					else
					{
						// None of the packages has labels: start with the agreement screen
						ScreenManager.reset();
						getSupportFragmentManager().beginTransaction().replace(ViewIds.frg_reg, new AgreementFragment())
								.commit();
					}

					if(showAlert)
					{
						// Cancelling the multi-app alert goes to RegistrationHomeFinishListener,
						// which is given this activity.
						dialog.setCancelListener(new RegistrationHomeFinishListener(this));
						FragmentHelper.showDialogFragment(this, dialog, "dialog");
					}
				
				}
				else if (!eventSource.isActivatedOnServer())
				{
					// reset() returns the manager used here; if it has no screens the activity
					// finishes without showing anything.
					ScreenManager screenManager = ScreenManager.reset();

					if (!screenManager.hasScreens())
					{
						LogHelper.log("REGISTRATION", 1, "No Screens to show");
						finish();
					} else
					{
						LoggerConfig.setLoggerEnabled(true);
						// Makes sure a log file exists and stops the deletion timer, so logs
						// gathered during registration are kept.
						com.bratavio.platform.crashlog.LogManager.getInstance().ensureLogFile();
						com.bratavio.platform.crashlog.LogManager.getInstance().cancelDeletionTimer();

						// The "report" extra defaults to false when the intent or the extra is
						// missing, and it is passed on to whichever fragment is chosen.
						final boolean showReport = getIntent() != null ? getIntent().getBooleanExtra("report", false)
								: false;
						Bundle args = new Bundle();
						args.putBoolean("report", showReport);
						final Fragment fragment;
						// On Marshmallow or later, when LicenseCardManager's feature is off, the
						// permission screen is shown first, and nextScreen() is not called in that
						// case.
						if (DeviceInfo.isMarshmallowOrLater() && !LicenseCardManager.isFeatureEnabled())
						{
							LogHelper.log("REGISTRATION", 1, "is Marshmallow, and permissions are not granted");

							fragment = new PermissionFragment();
						} else
						{
							final String screenName = screenManager.nextScreen();
							if (null == screenName)
							{
								finish();
								return;
							}
							// screenName must be a fragment class name that Fragment.instantiate
							// can load. A null name finishes the activity before any transaction.
							fragment = Fragment.instantiate(this, screenName);
						}
						fragment.setArguments(args);

						LogHelper.log("REGISTRATION", 1, "Fragment in use : " + fragment);
						// commitAllowingStateLoss lets the replace go through even if the activity
						// state has already been saved.
						getSupportFragmentManager().beginTransaction().replace(ViewIds.frg_reg, fragment).commitAllowingStateLoss();
					}
				}
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		Fragment fragment = getSupportFragmentManager().findFragmentById(ViewIds.frg_reg);
		if (fragment != null)
		{
			// The cast assumes frg_reg only ever holds a BaseRegistrationFragment. Results are
			// forwarded only while it is added and not detached.
			BaseRegistrationFragment regFragment = (BaseRegistrationFragment) fragment;
			if (regFragment.isAdded() && !regFragment.isDetached())
			{
				regFragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		Fragment fragment = getSupportFragmentManager().findFragmentById(ViewIds.frg_reg);
		if (fragment != null)
		{
			BaseRegistrationFragment regFragment = (BaseRegistrationFragment) fragment;
			// The fragment decides how back navigation works. The default back behaviour applies
			// only when the container is empty.
			regFragment.goBack();
		} else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// When the device is set to always finish activities, the flow is closed as soon as it
		// stops being visible.
		if (DeviceInfo.isAlwaysFinishActivities(this))
		{
			finish();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		EventSource eventSource = ApplicationManager.getInstance().getBuildInfo();
		// After activation, a hosted ActivationFragment is left in place. Any other fragment hands
		// over to ScrLauncher, and an empty container simply finishes.
		if (eventSource.isActivatedOnServer())
		{
			Fragment fragment = getSupportFragmentManager().findFragmentById(ViewIds.frg_reg);
			if (fragment != null)
			{
				BaseRegistrationFragment regFragment = (BaseRegistrationFragment) fragment;
				if (!(regFragment instanceof ActivationFragment))
				{
					startActivity(new Intent(this, ScrLauncher.class));
					this.finish();
				}
			} else
			{
				finish();
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		LoggerConfig.getInstance();
		LoggerConfig.setLoggerEnabled(false);
		// Log deletion is scheduled only while the server has not reported activation.
		if (!ApplicationManager.getInstance().getBuildInfo().isActivatedOnServer())
		{
			LogManager.getInstance().scheduleLogDeletion();
		}
	}

}
