/*
 * Shows a full-screen charging panel over the lock screen while the device charges, and removes it
 * when charging stops, the keyguard is unlocked, a call starts, or the user slides or closes it.
 * getAppTheme keeps one static instance, dismissing any showing predecessor first. Events reach
 * handle(), which posts runnables to the main thread; refreshScreen weighs the setting, charging
 * state, keyguard, call flag and charge-time estimate to choose showOverlay or hideOverlay.
 * showOverlay inflates views and registers extra notifiers only when not already attached, then
 * updateBatteryState fills the text and reloads the ad when the level bucket changes. hideOverlay
 * undoes those registrations and nulls the view fields.
 */
package com.bratavio.platform.battery.ui.charging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.java.bus.DelayedEventScheduler;
import com.bratavio.java.bus.Handler2;
import com.bratavio.java.bus.ScreenStateMonitor;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.common.text.StringUtils;
import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.ads.AdConfig;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.battery.AnimationIds;
import com.bratavio.platform.battery.BatteryStrings;
import com.bratavio.platform.battery.LayoutIds;
import com.bratavio.platform.battery.ResourceIds;
import com.bratavio.platform.battery.alert.BatteryAlertSettings;
import com.bratavio.platform.battery.alert.BatteryController;
import com.bratavio.platform.battery.ui.BatteryUIHelper;
import com.bratavio.platform.ui.OverlayWindow;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiHelper;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.ads.AdBuilder;
import com.bratavio.sdk.ads.AdRequestOptions;
import com.bratavio.sdk.ads.AdType;
import com.bratavio.sdk.ads.BaseAd;
import com.bratavio.shimmerview.ShimmerAnimator;
import com.bratavio.shimmerview.ShimmerTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BatteryChargingOverlay extends OverlayWindow implements
		View.OnTouchListener, Handler2 {

	/**
	 * Latest overlay; cleared in onWindowDestroy so the next getAppTheme builds a fresh one.
	 */
	private static BatteryChargingOverlay instance = null;

	/**
	 * Level read by refreshScreen; onWindowDestroy stores it as the baseline for the next show
	 * decision.
	 */
	private int batteryLevel;
	/**
	 * Set to -1 on each attach, so the first comparison in updateBatteryState differs for any
	 * non-negative bucket.
	 */
	private int chargeState; // battery level bucket; a change reloads the ad
	private View overlayView;
	private ImageView chargingIcon;

	/**
	 * Charge-time estimate from BatteryController; blank means no estimate is available.
	 */
	private String timeRemaining = null;
	private ShimmerAnimator slideHintShimmer;
	/**
	 * X of the ACTION_DOWN, the baseline for measuring swipe distance.
	 */
	private float touchStartX;
	private View slideTrack;
	private View slideRow;
	private TextView currentTimeText;
	private TextView statusText;
	private TextView dateText;
	private TextView percText;
	private TextView subText;

	private BaseAd nativeAd;
	FrameLayout adContainer;
	private CardAnimationView cardAnimation;
	/**
	 * Set by event 3 and cleared by event 6; while true, refreshScreen hides the overlay even on a
	 * locked screen.
	 */
	private boolean callActive = false;

	/**
	 * Synchronized so two callers cannot both replace the static; a showing predecessor is
	 * dismissed before it is dropped.
	 */
	public static synchronized BatteryChargingOverlay getAppTheme(Context aContext) {
		if (null != instance) {
			if (instance.isShowing()) {
				instance.dismissScreen();
			}
		}
		instance = new BatteryChargingOverlay(aContext);
		return instance;
	}

	/**
	 * Reached only through getAppTheme.
	 */
	private BatteryChargingOverlay(Context context) {
		// window type and layout flags of the overlay
		super(context, 2010, 590112, false);
	}

	@Override
	public void onWindowCreate(Bundle aSavedInstanceState) {
		LogHelper.log("BATTERY", Log.DEBUG,
				"OverlayBatteryCharging: onCreate()");
		GoogleAnalyticsTracker googleAnalyticsTracker = GoogleAnalyticsTracker.getInstance();
		googleAnalyticsTracker.sendScreenView(ResourceUtils
				.getString(BatteryStrings.analytics_battery_charging_screen));

		// Key 1000 must match the unregister call in onWindowDestroy.
		ScreenStateMonitor.getInstance().register(this, 1000);
		// Notifier 35 lives as long as the window; notifiers 21 and 28 are added only while the
		// overlay is shown.
		ApplicationManager.getInstance().addNotifier(35, this, 0);
		// Immediately check the charging state
		refreshScreen();
		// refreshScreen runs before the superclass finishes creating the window, so the first show
		// or hide happens here.
		super.onWindowCreate(aSavedInstanceState);
	}

	@Override
	public void handleBack() {
		super.handleBack();
	}

	@Override
	public void onWindowDestroy() {
		LogHelper
		.log("BATTERY", 1, "OverlayBatteryCharging: onDestroy() at perc=" + batteryLevel);
		// Cleared first, so the static no longer points at a window that is being torn down.
		instance = null;
		// Failures here are swallowed so the level is still saved and the superclass teardown
		// still runs.
		try { 
			ScreenStateMonitor.getInstance()
			.unregister(this, 1000); 
			ApplicationManager.getInstance().removeNotifier(35, this, 0);
		} catch(Exception ex) {
			//ignore
		}
		// Saved level becomes lastLowBatteryCount in the next refreshScreen.
		BatteryAlertSettings.setLowBatteryCount(batteryLevel);
		super.onWindowDestroy();
	}

	final void dismissScreen() {
		LogHelper.log("BATTERY", Log.DEBUG,
				"OverlayBatteryCharging: dismissScreen()");
		try {
			hideOverlay();
			dismissOverlay();
		} catch (Exception e) {
			LogHelper.log("BATTERY", Log.WARN,
					"OverlayBatteryCharging: dismissScreen() Exception:" + e);
		}
	}

	/**
	 * Example: stored level 50, current 50, estimate present, not showing gives a difference of 0,
	 * so the overlay is hidden; at 51 the difference is 1 and it shows. At 100 with a blank
	 * estimate, neither hide branch matches (100 is not below 100), so it shows.
	 */
	final synchronized void refreshScreen() {
		boolean showOverlay = false;
		// When this flag is off the whole window is dismissed, not just hidden.
		if (!BatteryAlertSettings.isLowBatteryNotified()) {
			LogHelper.log("BATTERY", Log.WARN,
					"OverlayBatteryCharging: refreshScreen() overlay permission not granted or setting disabled hence dismissing");
			dismissScreen();
		} else {
			Context context = ApplicationManager.getAppContext();
			if(!DeviceInfo.isCharging(context)) {
				//dismiss the screen if the device is not charging
				LogHelper.log("BATTERY", 1,
						"OverlayBatteryCharging: refreshScreen(): not charging so hide() & dismiss()");
				String analyticsLabel = ResourceUtils.getString(BatteryStrings.analytics_battery_charging_screen_closed)+
				ResourceUtils.getString(BatteryStrings.analytics_battery_charging_screen_discharge);
				GoogleAnalyticsTracker googleAnalyticsTracker = GoogleAnalyticsTracker.getInstance();
				googleAnalyticsTracker.sendEvent("Battery", "Functionality", analyticsLabel, null);
				dismissScreen();
			} else if (UiUtils.isKeyguardLocked(context)  && !callActive) {
				batteryLevel = DeviceInfo.getBatteryLevel(context);
				timeRemaining = BatteryController.formatChargeTime(batteryLevel);
				int lastLowBatteryCount  = BatteryAlertSettings.getLowBatteryCount();
				// Absolute difference, so a drop in level counts the same as a rise.
				int currentLowBatteryCount = Math.abs(batteryLevel - lastLowBatteryCount);
				if (StringUtils.isBlank(timeRemaining) && batteryLevel < 100) {
					LogHelper.log("BATTERY", 1, "OverlayBatteryCharging: hiding as time not available & not 100%");
					showOverlay = false;
				} else if(!StringUtils.isBlank(timeRemaining) && !isShowing()
						&& (currentLowBatteryCount < 1)) {
					LogHelper.log("BATTERY", 1, "OverlayBatteryCharging: hiding as time available but diff is not 1 & not already showing");
					showOverlay = false;
				} else {
					showOverlay = true;
				}
				if (showOverlay) {
					showOverlay();
				} else {
					hideOverlay();
				}
			} else {
				LogHelper
				.log("BATTERY",
						1,
						"OverlayBatteryCharging: hiding as screen is not locked/call in progress");
				hideOverlay();
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean consume = true;
		// slideRow is nulled in hideOverlay, so events after hiding are not consumed.
		if (ResourceIds.flSlide == view.getId() && slideRow != null) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				touchStartX = event.getX();
				// A press starting beyond the row's width is not consumed and falls through to the
				// view's own handling.
				if (touchStartX <= slideRow.getWidth()) {
					consume = true;
				} else {
					consume = false;
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				/**
				 * Only react when the user moves to the right
				 */
				float pressedSecondX = event.getX();
				// Leftward movement is ignored and the row keeps its last offset.
				if (pressedSecondX > touchStartX) {
					/*
					 * The difference is the number of pixels user has
					 * swiped till now
					 */
					float difference = pressedSecondX - touchStartX;
					/**
					 * Move the layout to the location where user has
					 * touched
					 */
					if (Build.VERSION.SDK_INT >= 11) {
						// API 11 and above moves the row directly; older APIs use a zero-length
						// TranslateAnimation with fillAfter to hold the offset.
						slideRow.setTranslationX(difference);
					} else {
						TranslateAnimation animation = new TranslateAnimation(
								difference, difference, 0, 0);
						animation.setFillAfter(true);
						animation.setDuration(0);
						slideRow.startAnimation(animation);
					}
					/**
					 * If user has swiped at least a quarter of the width,
					 * then complete the slide action
					 */
					int intending_swipe = slideRow.getWidth() / 4;
					if (difference >= intending_swipe) {
						// This hides the overlay and nulls slideRow, so the null check above stops
						// handling of the rest of the gesture.
						onSlideActionComplete();
						consume = false;
					}
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			// Release or cancel snaps the row back even if the threshold was never reached.
			case MotionEvent.ACTION_UP:
				/**
				 * Move the layout back to 0 location
				 */
				if (Build.VERSION.SDK_INT >= 11) {
					slideRow.setTranslationX(0);
				} else {
					TranslateAnimation anim = new TranslateAnimation(0, 0,
							0, 0);
					anim.setFillAfter(true);
					anim.setDuration(0);
					slideRow.startAnimation(anim);
				}
				break;
			}
		} else {
			consume = false;
		}
		return consume;
	}

	@Override
	public int handle(int msg, Object data) {
		LogHelper.log("BATTERY", Log.DEBUG,
				"OverlayBatteryCharging: Event " + msg);
		switch (msg) {
		// 3 also marks a call as active; 43 only posts the retry.
		case 3:
		case 43:
			if (msg == 3) {
				callActive = true;
			}
			postToMain(new OverlayRetryRunnable(this));
			break;
		// 6 also clears the call flag; 42 and 99 only post the dismiss runnable.
		case 6:
		case 42:
		case 99:
			if (msg == 6) {
				callActive = false;
			}
			postToMain(new OverlayDismissRunnable(this));
			break;
		// 28 is one of the notifiers registered in showOverlay.
		case 10:
		case 28:
			postToMain(new AdLoadRunnable(this));
			break;
		default:
			break;
		}
		return 2;
	}

	/**
	 * Pattern follows the device 12/24-hour setting with a fixed English locale; 15:05 shows as
	 * "03:05" in 12-hour mode, with no AM/PM marker.
	 */
	final void updateTime() {
		Date date = new Date();
		String timeFormat = "hh:mm";
		if(DateFormat.is24HourFormat(this.getApplicationContext())) {
			timeFormat = "HH:mm";
		}
		SimpleDateFormat currtime = new SimpleDateFormat(timeFormat, Locale.ENGLISH);
		String timeString = currtime.format(date);
		currentTimeText.setText(timeString);
		String dateString = new SimpleDateFormat("EEE, MMM d", Locale.ENGLISH).format(date);
		dateText.setText(dateString);
		// Once hidden, the date view stays hidden until the next attach inflates a new layout.
		if(dateString.trim().equals("")) {
			dateText.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates against a throwaway FrameLayout with attachToRoot false, so layout params resolve
	 * but the view is not added to it.
	 */
	private void attachToWindow() {
		LogHelper.log("BATTERY", Log.DEBUG,
				"OverlayBatteryCharging: setContent()");

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		overlayView = inflater.inflate(LayoutIds.overlay_battery_charging,
				new FrameLayout(this), false);
		overlayView.setFocusable(true);
		overlayView.setFocusableInTouchMode(true);
		// Focus lets the window receive key events such as back.
		overlayView.requestFocus();
		setContentView(overlayView);

		cardAnimation = (CardAnimationView) overlayView
				.findViewById(ResourceIds.cvAnimation);
		adContainer = (FrameLayout) overlayView
				.findViewById(ResourceIds.viewAdv);
		percText = (TextView) overlayView.findViewById(ResourceIds.tvPerc);
		subText = (TextView) overlayView.findViewById(ResourceIds.tvSubText);
		statusText = (TextView) overlayView.findViewById(ResourceIds.tvTime);
		currentTimeText = (TextView) overlayView.findViewById(ResourceIds.tvCurTime);
		dateText = (TextView) overlayView.findViewById(ResourceIds.tvDate);
		// These two are found through the window after setContentView rather than through
		// overlayView.
		slideTrack = findViewById(ResourceIds.flSlide);
		slideTrack.setOnTouchListener(this);
		slideRow = findViewById(ResourceIds.rlSlide);

		//close-button listener
		ImageView close =(ImageView) overlayView.findViewById(ResourceIds.ivClose);
		close.setOnClickListener(new CloseButtonListener(this));

		// set default battery state
		chargeState = -1;
		updateTime();

		// Slider-hint shimmer
		ShimmerTextView shimmerTextView = (ShimmerTextView)findViewById(ResourceIds.tvSlideToDismiss);
		slideHintShimmer = new ShimmerAnimator();
		slideHintShimmer.start(shimmerTextView);

		chargingIcon = (ImageView) findViewById(ResourceIds.ivCharging);
		startChargingAnimation(chargingIcon);
	}

	/**
	 * When not showing, only postHide runs.
	 */
	final void hideOverlay() {
		LogHelper.log("BATTERY", 1,
				"OverlayBatteryCharging: hideOverlay()");
		if (isShowing()) {
			LogHelper.log("BATTERY", 1,
					"OverlayBatteryCharging: hideOverlay(): cleanup & unregistering listeners");
			ApplicationManager.getInstance().removeNotifier(21, this, 0);
			// Delay 60000 must match registerWithDelay in showOverlay for the unregister to pair.
			DelayedEventScheduler.getInstance().unregisterWithDelay(this, 0, 60000L); 
			ApplicationManager.getInstance().removeNotifier(28, this, 99);
			// removeAd uses adContainer, so it must run before adContainer is nulled.
			removeAd();
			slideTrack = null;
			adContainer = null;
			cardAnimation = null;
			slideRow = null;
			currentTimeText = null;
			statusText = null;
			dateText = null;
			percText = null;
			subText = null;

			if (slideHintShimmer != null) {
				slideHintShimmer.stop();
				slideHintShimmer = null;
			}
			// Animation is cleared while chargingIcon is still referenced.
			stopChargingAnimation(chargingIcon);
			chargingIcon = null;
			overlayView = null;
		}

		postHide();
	}

	private void showOverlay() {
		LogHelper.log("BATTERY", 1,
				"OverlayBatteryCharging: showOverlay()");
		// Re-attaches if the window is not showing or its views were released by hideOverlay.
		if (!isShowing() || (overlayView == null)) {
			attachToWindow();
			LogHelper.log("BATTERY", 1,
					"OverlayBatteryCharging: showOverlay(): registering listeners");
			ApplicationManager.getInstance().addNotifier(28, this, 99);
			DelayedEventScheduler.getInstance().registerWithDelay(this, 0, 60000L); 
			ApplicationManager.getInstance().addNotifier(21, this, 0);
		}

		postShow();
		// Depends on the views set in attachToWindow, so it must follow the attach.
		updateBatteryState();
	}

	private void updateBatteryState() {
		// Bucket 2 is colored good, 1 ok, and any other value low.
		int currChargeState = BatteryUIHelper.getBatteryLevelBucket(batteryLevel);
		if (chargeState != currChargeState) {
			LogHelper.log("BATTERY", 1,
					"OverlayBatteryCharging: status change so setting new state: "
							+ currChargeState);
			if (currChargeState == 2) {
				LogHelper.log("BATTERY", Log.DEBUG,
						"OverlayBatteryCharging: setting color: good");
				cardAnimation.setAnimationCategory(2, 2, false);
			} else if (currChargeState == 1) {
				LogHelper.log("BATTERY", Log.DEBUG,
						"OverlayBatteryCharging: setting color: ok");
				cardAnimation.setAnimationCategory(2, 1, false);
			} else {
				LogHelper.log("BATTERY", Log.DEBUG,
						"OverlayBatteryCharging: setting color: low");
				cardAnimation.setAnimationCategory(2, 0, false);
			}
			chargeState = currChargeState;
			// Despite its name, detachFromWindow loads a new ad for the new bucket.
			detachFromWindow();
		}

		percText.setText(batteryLevel + "%");
		// A blank estimate yields a single space rather than an empty string.
		String timeSpecificStatus = StringUtils.isBlank(timeRemaining)
		? " "
				: getString(BatteryStrings.battery_desc_perc, timeRemaining);
		// At 100% or more, the full-charge texts replace the estimate; subText is set only here.
		if (100 <= batteryLevel) {
			subText.setText(getString(BatteryStrings.lbl_battery_charge_full_unplug));
			timeSpecificStatus = getString(BatteryStrings.msg_battery_notify_full_charge_title);
		}
		statusText.setText(timeSpecificStatus);
	}

	private void detachFromWindow() {
		if (AdConfig.isAdEnabled()) {
			LogHelper.log("BATTERY", Log.DEBUG,
					"OverlayBatteryCharging: showAd()");

			int adWidth = UiHelper.getAdWidth(this);
			int adHeight = 132;
			// Container is hidden before the new request is made.
			adContainer.setVisibility(View.GONE);
			String placementId = "";
			// Placement follows the bucket; any value other than 0, 1 or 2 uses the default.
			switch (chargeState) {
			case 0:
				placementId = "ca-app-pub-0000000000000000/0000000000";
				break;
			case 1:
				placementId = "ca-app-pub-0000000000000000/0000000001";
				break;
			case 2:
				placementId = "ca-app-pub-0000000000000000/0000000002";
				break;
			default:
				placementId = "ca-app-pub-0000000000000000/0000000003";
				break;
			}

			try {
				// Any earlier ad is destroyed first, so only one is held at a time.
				removeAd();
				nativeAd = new AdBuilder()
				.setAdSizeProvider(new AdRequestOptions(adWidth, adHeight))
				.setAdType(AdType.NATIVE_EXPRESS)
				.setContainer(adContainer)
				.setAdUnitId(placementId)
				.build();
				nativeAd.setListener(new OverlayAdListener(this));

				if (nativeAd != null) {
					LogHelper
					.log("BATTERY", 1,
							"OverlayBatteryCharging: adv created..displaying");
					nativeAd.show();
				}
			} catch (Exception e) {
				LogHelper.log("BATTERY", Log.WARN,
						"OverlayBatteryCharging: showAd() Exception:" + e);
			}
		}
	}

	private void removeAd() {
		LogHelper.log("BATTERY", Log.DEBUG,
				"OverlayBatteryCharging: removeAd()");
		try {
			// Does nothing when no ad is held.
			if (null != nativeAd) {
				adContainer.setVisibility(View.GONE);
				nativeAd.destroy();
				nativeAd = null;
			}
		} catch (Exception e) {
			LogHelper.log("BATTERY", Log.WARN,
					"OverlayBatteryCharging: removeAd() Exception:" + e);
		}
	}

	/**
	 * Start a animation that fades out and fades in repeatedly. The animation
	 * is applied on the 'view' which is passed in
	 */
	private void startChargingAnimation(View view) {
		LogHelper.log("BATTERY", Log.DEBUG,
				"OverlayBatteryCharging: startChargingAnimation()");

		// Load the animation from xml
		Animation fadeIn = AnimationUtils.loadAnimation(this, AnimationIds.fade_in);
		Animation fadeOut = AnimationUtils
				.loadAnimation(this, AnimationIds.fade_out);

		// We have 2 different animations so use a set for looping later on
		AnimationSet loopAnimationSet = new AnimationSet(true);
		loopAnimationSet.setFillAfter(true);

		// Apply looping on fadeIn/fadeOut
		loopAnimationSet
		.setAnimationListener(new AnimationEndLooper(this, view, fadeIn));
		fadeIn.setAnimationListener(new AnimationEndRestarter(this, view, fadeOut));
		fadeOut.setAnimationListener(new AnimationEndStarter(this, view, fadeIn));

		// Begin the animations
		view.startAnimation(loopAnimationSet);
	}

	/**
	 * Stops the animation on a view.
	 */
	private void stopChargingAnimation(View view) {
		LogHelper.log("BATTERY", Log.DEBUG,
				"OverlayBatteryCharging: stopChargingAnimation()");
		// Null check covers a hide before the icon was ever found.
		if (view != null) {
			view.clearAnimation();
		}
	}

	@SuppressLint("Wakelock")
	private void onSlideActionComplete() {
		LogHelper.log("BATTERY", Log.DEBUG, "OverlayBatteryCharging: onSlideActionComplete(): hiding");
		String analyticsLabel = ResourceUtils.getString(BatteryStrings.analytics_battery_charging_screen_closed) +
		ResourceUtils.getString(BatteryStrings.analytics_battery_charging_screen_swipe);
		GoogleAnalyticsTracker.getInstance().sendEvent("Battery", "Functionality", analyticsLabel, null);
		hideOverlay();
		// At full charge the window is dismissed; below that it is only hidden and stays alive for
		// a later refresh.
		if(batteryLevel > 99) {
			dismissScreen();
		}
	}
}
