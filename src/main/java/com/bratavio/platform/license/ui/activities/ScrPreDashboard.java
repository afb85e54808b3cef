/*
 * Routes the user from a splash layout to the next screen, based on build-info flags and a stored
 * preference. On a fresh creation it checks three cases in order: the pirated flag, whether the
 * one-time SD-card notice is due, and the expired flag. The first case that matches either shows a
 * dialog or starts the renew flow. If none match, it starts the splash screen activity and
 * finishes. A retained value of true keeps a configuration change from running the routing again,
 * and a saved-state marker lets a recreated instance close itself.
 */
package com.bratavio.platform.license.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bratavio.java.event.EventSource;
import com.bratavio.java.license.LicenseManager2;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.activities.FragmentHelper;
import com.bratavio.platform.activities.ScrDashboard;
import com.bratavio.platform.activities.ScrSplashScreen;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LayoutResources;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ui.activation.ScreenManager;
import com.bratavio.platform.license.ui.activation.SuccessDialogListener;

public class ScrPreDashboard extends FragmentActivity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.splash_screen);
		// Only launch the next screen on a fresh start, not after a configuration change
		Object showSplash = getLastCustomNonConfigurationInstance();
		// The retained object is always the Boolean true from
		// onRetainCustomNonConfigurationInstance, so in practice only a null value (first
		// creation) passes.
		if (showSplash == null || !(Boolean)showSplash) {
			launchNextScreen(getIntent().getExtras());
		}

    }

    @Override
    protected void onStart() {
		super.onStart();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Read back in onCreate of the recreated instance to skip routing.
		return true;
	}

    @Override
    public void onBackPressed() {
        // Closes this screen without starting any next screen.
        finish();
    }
    
    /**
     * Performs the launch of the next screen in the flow.
     * 
     * @param bundle the bundle to be passed to launched activity
     */
    private void launchNextScreen(final Bundle bundle) {

        final EventSource info = ApplicationManager.getInstance().getBuildInfo();
        boolean isPirated = false;
        boolean isExpired = false;

        // Null build info leaves both flags false, so routing falls through to the SD-card check
        // or the splash screen.
        if (null != info) {
            isPirated = info.isEnabled();
            isExpired = info.isExpired();
        }
        
        // Defaults to false, so the SD-card notice stays eligible until the flag is written below.
        boolean isSdcardMsgShown = SecurePrefs.getBoolean2(ApplicationManager.getAppContext(),
                "Mobsec", 
                "PREF_SDCARD_MSG_SHOWN", 
                false);

        if (isPirated) {

            final int version = LicenseManager2.getInstance().getVersion();
            // A license version of 2 selects the deactivated wording; any other value uses the
            // plain pirated text.
            String strMsg = version == 2 ? 
                    getString(StringResources.phone_msg_dash_pirated_deactivated_text) :
                    getString(StringResources.phone_msg_dash_pirated_text);

            final BaseDialogFragment dialog = new BaseDialogFragment();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(StringResources.phone_msg_dash_pirated_title);
            dialog.setDescription(strMsg);
            // This branch does not call finish; the activity stays behind the dialog, and the
            // listener is given this activity.
            dialog.setDismissListener(new DashboardFinishListener(this));
            dialog.setNegativeButton(StringResources.btn_cancel, 
                    new SuccessDialogListener());
            dialog.setPositiveButton(StringResources.text_uninstall, 
                    new UninstallDialogListener(this));

            FragmentHelper.showDialogFragment(this, dialog, "dialog");

        } else if (!isSdcardMsgShown && AppUtils.isOnExternalStorage(this)) {

            // Written before the dialog is shown, so the notice appears at most once, even if the
            // dialog is dismissed without a choice.
            SecurePrefs.putBoolean2(ApplicationManager.getAppContext(),
                    "Mobsec", 
                    "PREF_SDCARD_MSG_SHOWN", 
                    true);

            final BaseDialogFragment dialog = new BaseDialogFragment();

            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(StringResources.app_name);
            dialog.setDescription(getString(StringResources.phone_msg_installed_sdcard_reg));
            dialog.setDismissListener(new DashboardFinishListener2(this));
            dialog.setNegativeButton(StringResources.btn_cancel, 
                    new SuccessDialogListener());
            dialog.setPositiveButton(StringResources.phone_btn_label_goto_settings, 
                    new AppSettingsDialogListener(this));

            FragmentHelper.showDialogFragment(this, dialog, "dialog");

        } else if(isExpired){
        	
        	// Reached only when the build is not flagged as pirated and the SD-card notice is not
        	// due.
        	LogHelper.log("REGISTRATION", 1, 
        			"Already expired, showing renew flow");
        	
        	final Intent intent = new Intent(this, BaseActionBarActivity.class);
        	intent.putExtra("EXTRA_DONT_SHOW_CARD", true);
        	
        	//Get next screen in flow
        	final ScreenManager screenManager = ScreenManager.getInstance();
        	// Reloads the renew screens before asking for the next one, so nextScreen draws from
        	// the renew flow.
        	screenManager.reloadRenewScreens();
			final String nextScreen = screenManager.nextScreen();
			
			// A null result means there is no renew screen to show, so the code falls back to
			// ScrDashboard with the original extras.
			if(nextScreen != null){
				intent.putExtra("EXTRA_FRAGMENT_NAME", nextScreen);
				// setFlags replaces any existing flags; CLEAR_TOP is then added on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivity(intent);		
			}else{
				//launch the license dashboard
	    		final Intent dashboard = new Intent(this, ScrDashboard.class);
	    		if (bundle != null) {
	    			dashboard.putExtras(bundle);
	    		}
	    		dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivity(dashboard);
			}
			// Runs on both sub-branches, so this screen never stays open on the renew path.
			finish();
        	
        }else {

    		final Intent dashboard = new Intent(this, ScrSplashScreen.class);
    		if (bundle != null) {
    			dashboard.putExtras(bundle);
    		}
    		dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(dashboard);
    		
    		//finish predashboard
    		finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the bundle so onRestoreInstanceState can recognise a recreated instance.
        outState.putBoolean("savedInstance", true);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Closes a recreated instance when the device's always-finish-activities setting is on,
        // unless it is already finishing.
        if (savedInstanceState.getBoolean("savedInstance", false) &&
                DeviceInfo.isAlwaysFinishActivities(this) && !isFinishing()) {
            finish();
        }
    }
}
