/*
 * Shows a full-screen splash image, runs the launch-count step, then opens ScrDashboard. onCreate
 * chooses the pro or the standard image from feature flags and build info. It then posts
 * SplashFlagRunnable to run after 1000 ms, which sets a force-not-fullscreen flag on the window.
 * It also starts a thread running SplashDelayRunnable, which sleeps about 1000 ms and then calls
 * launchDashboard. Extras from the starting intent are passed on to the dashboard.
 */
package com.bratavio.platform.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.ui.DrawableIds;

/**
 * This class manages the 
 * Splash screen.
 */
public class ScrSplashScreen extends BaseFragmentActivity
{
	/**
	 * The splash view, created in onCreate and set to null in onDestroy.
	 */
	ImageView splashImage; 

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so the title bar is removed and
		// full-screen mode is set before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LogHelper.log("DASHBOARD_UI", Log.DEBUG, "splash screen start");

		splashImage =new ImageView(this);


		// Any one of these three flags selects the pro image. Otherwise the pro image is shown
		// only when premium has lapsed and isPremiumOrTrialOver is false, and the standard image
		// is shown in every other case.
		if(FeatureFlags.isAdvanceFp() || FeatureFlags.isAdvancePaid() || FeatureFlags.isFdnGpe())
		{
			splashImage.setBackgroundResource(DrawableIds.img_splashscreen_pro);
		}
		else
		{
			if(ApplicationManager.getInstance().getBuildInfo().hasPremiumLapsed() &&
					!ApplicationManager.getInstance().getBuildInfo().isPremiumOrTrialOver())
			{
				splashImage.setBackgroundResource(DrawableIds.img_splashscreen_pro);

			}
			else
			{
				splashImage.setBackgroundResource(DrawableIds.img_splashscreen);
			}

		}
		// MATCH_PARENT in both directions makes the image fill the window as the only content
		// view.
		splashImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(splashImage);

		processAntitheftAlgorithm();

		LogHelper.log("DASHBOARD_UI", Log.DEBUG, "splash screen displaying");
		new Handler().postDelayed(new SplashFlagRunnable(this), 1000);
		new Thread(new SplashDelayRunnable(this)).start();
		LogHelper.log("DASHBOARD_UI", Log.DEBUG, "splash screen end");

	}


	/**
	 * Does nothing until isPtAlgoStarted is true, and acts only while GPS is off. A launch and its
	 * time are recorded only while getLaunchCount() is 8 or less. For example, at a count of 8 one
	 * more launch is recorded, but once the count is above 8 nothing is recorded.
	 */
	private void processAntitheftAlgorithm()
	{
		ApplicationManager appManager = ApplicationManager.getInstance();
		if (!appManager.isPtAlgoStarted())
		{
			LogHelper.log("AT", 1, "processAntitheftAlgorithm : First time algo not end");
			return;
		}
		boolean isGPSOn = appManager.isGpsEnabled();
		LogHelper.log("AT", Log.DEBUG,
				"Dashboard isGps on : " + isGPSOn
						+ " getApplaunchCount:"
						+ appManager.getLaunchCount());
		if (!isGPSOn && appManager != null)
		{
			int appLounchCount = appManager.getLaunchCount();
			if (appLounchCount <= 8)
			{
				appManager.recordLaunch();
				appManager.recordLaunchTime();
			}
			LogHelper.log("AT", Log.DEBUG,
					"AppLaunchCount : "
							+ appManager.getLaunchCount()
							+ "isAppLaunched : "
							+ ApplicationManager.launchedToday);
			// The count is read again after recording, so this test sees the value that
			// recordLaunch left behind.
			if (appManager.getLaunchCount() <= 8 && ApplicationManager.launchedToday)
			{
				// launchedToday is cleared before the notify, so event 41 with argument 95 is sent
				// at most once until something sets the flag again.
				ApplicationManager.launchedToday = false;
				ApplicationManager.getInstance().notifyEvent(41, null, 95);
			}
		}
	}

	/**
	 * Calls finish() first, but still builds and starts the dashboard intent from this activity.
	 * Extras from the splash intent are copied so the dashboard receives what the splash was
	 * started with.
	 */
	final void launchDashboard()
	{
		finish();
		Intent startDashboard = new Intent(this, ScrDashboard.class);
		Bundle extraBundle = getIntent().getExtras();
		if(extraBundle!=null)
		{
			startDashboard.putExtras(extraBundle);
		}
		// Closes any activities above an existing ScrDashboard in the task.
		startDashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		LogHelper.log("DASHBOARD_UI", Log.DEBUG, "dashboard launched after splash screen ");
		this.startActivity(startDashboard);

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
			splashImage = null;
		}
		catch (Exception ex)
		{

		}
	}
}
