/*
 * Shows a dashboard card with a title, subtext and an optimization tip, and keeps its state text
 * and level in step with RAM state events. While its view exists the card is registered with
 * ApplicationManager for notifier 45. handle may be called on any thread and posts each event to
 * the main looper inside a CallbackRunnable. processEvent acts only on event 96 carrying a
 * MemoryInfo, which it passes to refreshRamValues. Creating the card dismisses its matching
 * notification, closing it opens settings, and getInviteTarget assembles share-invite data from
 * string resources, the deep link, the tracking id and, when available, build keys.
 */
package com.bratavio.platform.optimization.ui.cards;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.bratavio.java.bus.Handler2;
import com.bratavio.java.event.EventSource;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.OptimizationUtil;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dashboard.components.cards.InformationalCard;
import com.bratavio.platform.optimization.MemoryInfo;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.OptimizationStrings;
import com.bratavio.platform.optimization.ui.OptimizationTip;
import com.bratavio.platform.optimization.ui.OptimizationUiHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.appinvite.AppInviteInfo;

import java.util.HashMap;

public class DeviceAwesomeCard extends InformationalCard implements Handler2 {

  /**
   * Stays null until onViewCreated picks a tip, so getDialogTitle falls back to an empty string
   * before the first view exists.
   */
  private OptimizationTip tip = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LogHelper.log("OPTIMIZATION", Log.DEBUG, "DeviceAwesomeCard: on Create");
    // Runs once per fragment creation, not once per view, so a recreated view does not dismiss the
    // notification again.
    OptimizationUiHelper.getInstance().dismissDeviceAwesomeNotification(getContext());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    LogHelper.log("OPTIMIZATION", Log.DEBUG, "DeviceAwesomeCard: on View Created");
    super.onViewCreated(view, savedInstanceState);
    // Registered with each new view and removed in onDestroyView with the same arguments.
    ApplicationManager.getInstance().addNotifier(45, this, 0);
    setTitle(ResourceUtils.getString(OptimizationStrings.opt_card_device_awesome_title));
    setSubText(getStringRes(OptimizationStrings.opt_card_device_awesome_subtext));
    // A fresh tip is taken every time the view is created and kept so that getDialogTitle can
    // return the matching description.
    tip = OptimizationUiHelper.getInstance().nextTip(getContext());
    setTipText(tip.text);
    OptimizationHelper.reportMemoryInfo(getContext());
  }

  @Override
  public void onDestroyView() {
    LogHelper.log("OPTIMIZATION", 1, "DeviceAwesomeCard: on Destroy");
    super.onDestroyView();
    // Must match the addNotifier call in onViewCreated, or the card stays registered after its view
    // is gone.
    ApplicationManager.getInstance().removeNotifier(45, this, 0);
  }

  @Override
  public void onCardClosed() {
    super.onCardClosed();
    OptimizationUiHelper.getInstance().openSettings(getContext());
  }

  void refreshRamValues(MemoryInfo ramInfo) {
    // The fragment can still be added after its view is destroyed, so this check is separate from
    // the isAdded check in processEvent; without a view the update is dropped silently.
    if (null != getView()) {
      LogHelper.log("OPTIMIZATION", 1, "DeviceAwesomeCard: refresh Ram values");
      setStateText(ramInfo.stateText);
      setCardState(ramInfo.stateLevel);
    }
  }

  @Override
  public String getDialogTitle() {
    return (tip == null ? "" : tip.description);
  }

  @Override
  public int getCardId() {
    return 69;
  }

  @Override
  public int getAnimationCategory() {
    return 1;
  }

  @Override
  public String getAnalyticsName() {
    return "Optimization" + getStringRes(OptimizationStrings.analytics_opt_device_is_awesome_card_screen_name);
  }

  @Override
  protected AppInviteInfo getInviteTarget() {
    AppInviteInfo target = new AppInviteInfo();
    target.title = getStringRes(OptimizationStrings.opt_app_invite_share_title);
    target.message = getStringRes(OptimizationStrings.opt_app_invite_share_message);
    target.actionButtonText = getStringRes(OptimizationStrings.opt_app_invite_share_action);
    target.deepLink = OptimizationUtil.getOptimizationDeepLink();
    target.imageUri = getStringRes(OptimizationStrings.opt_app_invite_share_img_uri);
    target.schema = getStringRes(OptimizationStrings.app_invite_scheme);
    target.host = getStringRes(OptimizationStrings.app_invite_host);
    target.gaTrackingId = AnalyticsTracker.getInstance().getTrackingId();
    // The map is always attached to the invite target, even when empty.
    HashMap<String, String> referrerMap = new HashMap<String, String>();
    EventSource buildInfo = ApplicationManager.getInstance().getBuildInfo();
    // The product and master keys are added only when build info exists and is active; otherwise
    // the referrer map stays empty.
    if (null != buildInfo && buildInfo.isActive()) {
      referrerMap.put("sn", buildInfo.getProductKey());
      referrerMap.put("spk", buildInfo.getMasterKey());
    }
    target.referrerMap = referrerMap;
    LogHelper.log("OPTIMIZATION", Log.DEBUG, "DeviceAwesomeCard: App invite info = " + target);
    return target;
  }

  @Override
  public int handle(int eventId, Object notification) {
    LogHelper.log("OPTIMIZATION", 1, "DeviceAwesomeCard: Got qhEvent = " + eventId);
    // A new main-thread Handler is created for each event. The method returns 2 straight away,
    // before the event is processed, so its result never reflects what processEvent decides.
    Handler mainHandler = new Handler(Looper.getMainLooper());
    CallbackRunnable callbackRunnable = new CallbackRunnable(this, eventId, notification);
    mainHandler.post(callbackRunnable);
    return 2;
  }

  int processEvent(int eventId, Object notification) {
    LogHelper.log("OPTIMIZATION", 1, "DeviceAwesomeCard: processing qhEvent = " + eventId);
    // Events that arrive after the fragment is detached are rejected with 3 and change nothing.
    if (!isAdded()) {
      LogHelper.log("OPTIMIZATION", Log.WARN, "Fragment is not added. not processing the event = " + eventId);
      return 3;
    }
    switch (eventId) {
      case 96: // RAM state changed
        LogHelper.log("OPTIMIZATION", 1, "DeviceAwesomeCard: Got ram state changed event: " + notification);
        // instanceof is false for null, so a null payload takes the warning path and returns 3,
        // just like a payload of the wrong type.
        if (notification instanceof MemoryInfo) {
          MemoryInfo memInfo = (MemoryInfo) notification;
          refreshRamValues(memInfo);
        } else {
          LogHelper.log("OPTIMIZATION", Log.WARN, "DeviceAwesomeCard: Failed to cast eventObject into Ram state info");
          return 3;
        }
        break;
      // Event ids other than 96 are accepted with result 2 and leave the card unchanged.
      default:
        break;
    }
    return 2;
  }
}
