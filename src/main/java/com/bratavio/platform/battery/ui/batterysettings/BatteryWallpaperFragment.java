/*
 * Shows a dashboard card where the user picks one of three wallpaper thumbnails and applies the
 * choice with an action button, next to the current charge status. onCreateView binds the views.
 * onViewCreated then reads the battery level and charging flag into fields (loadBatteryState) and
 * writes those fields into the views (updateUi), so the read must come first. Thumbnail clicks
 * only move the highlight and record a drawable id in wallpaperResId; the action button reads that
 * field, applies it through SystemSettingsHelper and swaps the controls for a result message.
 * lastState holds the level bucket last drawn, so the animation category and button colour change
 * only when the bucket changes.
 */
package com.bratavio.platform.battery.ui.batterysettings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.apps.util.SystemSettingsHelper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.battery.BatteryStrings;
import com.bratavio.platform.battery.DrawableIds;
import com.bratavio.platform.battery.LayoutIds;
import com.bratavio.platform.battery.ResourceIds;
import com.bratavio.platform.battery.alert.BatteryAlertSettings;
import com.bratavio.platform.battery.alert.BatteryController;
import com.bratavio.platform.battery.alert.BatteryNotificationController;
import com.bratavio.platform.battery.ui.BatteryUIHelper;
import com.bratavio.platform.dashboard.cards.CardStateMapper;
import com.bratavio.platform.dashboard.components.cards.DashboardCard;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.CardAnimationView;

/**
 * Dashboard card that lets the user pick one of three wallpapers and apply it, and shows the
 * current battery state. It listens for event 99 on channel 28 from onCreate until
 * onDestroy.
 */
public class BatteryWallpaperFragment extends DashboardCard implements View.OnClickListener, Handler2 {

    private TextView stateText;
    private TextView subText;
    private TextView descText;
    private TextView titleText;
    private CardAnimationView animationView13;
    private LinearLayout iconLayout;
    private Button actionButton;
    /**
     * Bucket last applied to the animation view and button colour; -1 is set by onCreateView and
     * onPause, so the next updateUi compares against it and redraws for any real bucket.
     */
    private int lastState;
    private ImageView thumbnail1;
    private ImageView thumbnail2;
    private ImageView thumbnail3;

    /**
     * Level bucket from BatteryUIHelper, written by loadBatteryState, read by updateUi and passed
     * to stopAnimation after a wallpaper is applied.
     */
    private int batteryState;
    /**
     * Status strings filled by loadBatteryState and shown by updateUi; both stay empty until the
     * first load.
     */
    private String stateMessage = "";
    private String statusText = "";

    /**
     * Drawable id handed to setWallpaper2 on the action click. onCreateView sets it to
     * ic_wallpaper_2 to match the thumbnail highlighted there, and onClick replaces it.
     */
    private int wallpaperResId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with removeNotifier in onDestroy, not onDestroyView, so
        // events can still arrive after the views below are nulled.
        ApplicationManager.getInstance().addNotifier(28, this, 99);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View cardView = inflater.inflate(LayoutIds.frg_battery_setwallpaper_card, container, false);
        iconLayout = (LinearLayout) cardView.findViewById(ResourceIds.llIcons);
        titleText = (TextView) cardView.findViewById(ResourceIds.tvTitle);
        stateText = (TextView) cardView.findViewById(ResourceIds.tvState);
        subText = (TextView) cardView.findViewById(ResourceIds.tvSubText);
        descText = (TextView) cardView.findViewById(ResourceIds.tvDesc);

        animationView13 = (CardAnimationView) cardView.findViewById(ResourceIds.cvAnimation);
        // This fragment's onAnimationCompleted is empty, so completion callbacks have no effect.
        animationView13.setAnimationCompletedListener(this, 0L);

        thumbnail1 = (ImageView) cardView.findViewById(ResourceIds.ivThumbnail1);
        thumbnail2 = (ImageView) cardView.findViewById(ResourceIds.ivThumbnail2);
        thumbnail3 = (ImageView) cardView.findViewById(ResourceIds.ivThumbnail3);

        // All three thumbnails share onClick, which tells them apart by view id.
        thumbnail1.setClickable(true);
        thumbnail2.setClickable(true);
        thumbnail3.setClickable(true);

        thumbnail1.setOnClickListener(this);
        thumbnail2.setOnClickListener(this);
        thumbnail3.setOnClickListener(this);

        // The second thumbnail starts highlighted; the highlight and wallpaperResId must be set
        // together or the wrong wallpaper would be applied.
        highlightThumb(thumbnail2, DrawableIds.grid_select);
        wallpaperResId = DrawableIds.ic_wallpaper_2;

        actionButton = (Button) cardView.findViewById(ResourceIds.btnAction);
        actionButton.setOnClickListener(this);
        // Makes the updateUi call in onViewCreated set the animation category and button colour on
        // these new views.
        lastState = -1;

        return cardView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are released here while the fragment itself lives on until onDestroy;
        // onActionButtonClick checks animationView13 for null before using it.
        iconLayout = null;
        titleText = null;
        stateText = null;
        subText = null;
        descText = null;
        animationView13 = null;
        thumbnail1 = null;
        thumbnail2 = null;
        thumbnail3 = null;
        actionButton = null;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        setTitleText(ResourceUtils.getString(BatteryStrings.battery_lbl_title_line_1));
        setDescText(getString(BatteryStrings.msg_battery_set_wallpaper));

        // force read the state.
        loadBatteryState();
        updateUi();

    }

    @Override
    public void onClosing() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nothing is redrawn here; the next updateUi, such as one posted by an event, reapplies
        // the animation category and colour.
        lastState = -1;
    }

    @Override
    public void onClick(View v) {
        // Each branch returns after handling its id; clicks on any other view do nothing.
        final int vid = v.getId();

        if (vid == ResourceIds.btnAction) {
            onActionButtonClick();
            return;
        }

        if (vid == ResourceIds.ivThumbnail1) {
            // Exactly one thumbnail keeps a background: passing -1 to highlightThumb clears it.
            // For example, tapping the third thumbnail clears the first two and sets
            // wallpaperResId to ic_wallpaper_3.
            highlightThumb(thumbnail1, DrawableIds.grid_select);
            highlightThumb(thumbnail2, -1);
            highlightThumb(thumbnail3, -1);

            wallpaperResId = DrawableIds.ic_wallpaper_1;
            return;
        }
        if (vid == ResourceIds.ivThumbnail2) {
            highlightThumb(thumbnail2, DrawableIds.grid_select);
            highlightThumb(thumbnail1, -1);
            highlightThumb(thumbnail3, -1);

            wallpaperResId = DrawableIds.ic_wallpaper_2;
            return;

        }
        if (vid == ResourceIds.ivThumbnail3) {
            highlightThumb(thumbnail3, DrawableIds.grid_select);
            highlightThumb(thumbnail2, -1);
            highlightThumb(thumbnail1, -1);

            wallpaperResId = DrawableIds.ic_wallpaper_3;
            return;
        }
    }

    @Override
    public void onConfigClicked() {
        // Opens BaseActionBarActivity and names BatterySettingsFragment in the EXTRA_FRAGMENT_NAME
        // extra, so that activity decides what to show.
        Intent intent = new Intent(getHostActivity(), BaseActionBarActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME", BatterySettingsFragment.class.getName());
        getHostActivity().startActivity(intent);
    }

    @Override
    public int getCardId() {
        return 41;
    }

    @Override
    public int getAnimationCategory() {
        return 2;
    }

    @Override
    public String getAnalyticsName() {
        return "Battery"
                + ResourceUtils.getString(BatteryStrings.analytics_battery_wallpaper_card);
    }

    public void onActionButtonClick() {
        LogHelper.log("BATTERY", 3, "FrgSetWallpaper: buttonClick()");

        // When isWarningShown returns false, the controls are hidden and the disabled message is
        // shown; no analytics event is sent and no wallpaper is applied.
        if (!BatteryAlertSettings.isWarningShown()) {
            iconLayout.setVisibility(View.INVISIBLE);
            actionButton.setVisibility(View.INVISIBLE);
            setDescText(getString(BatteryStrings.msg_feature_disabled));
            notifyCardOpened();
            return;
        }

        final String actionLabel = ResourceUtils.getString(BatteryStrings.analytics_battery_set_wallpaper)
                + ResourceUtils.getString(BatteryStrings.analytics_battery_card);
        AnalyticsTracker.getInstance().sendEvent("Battery", "Functionality", actionLabel,
                null);

        // The animation starts before the wallpaper call and stops after it returns, settling on
        // the current level bucket.
        if (animationView13 != null) animationView13.startAnimation();

        SystemSettingsHelper.setWallpaper2(getHostActivity(), wallpaperResId);

        if (animationView13 != null) animationView13.stopAnimation(batteryState);

        BatteryUIHelper.updateDischargeDummyTime(3);
        // Same hiding as the disabled branch, but with the result message.
        showChargingResult();

        notifyCardOpened();
        LogHelper.log("BATTERY", 3,
                "FrgSetWallpaper: cancelling critical notification");
        // Clears the critical notification and then asks BatteryController to refresh, as
        // loadBatteryState also does while charging.
        BatteryNotificationController.removeCriticalNotification();
        BatteryController.updateUI2();
    }

    /**
     * Hides the thumbnails and button so the wallpaper cannot be applied again from this card
     * until its views are recreated.
     */
    private void showChargingResult() {
        iconLayout.setVisibility(View.INVISIBLE);
        actionButton.setVisibility(View.INVISIBLE);
        setDescText(getString(BatteryStrings.msg_battery_set_wallpaper_result));
    }

    private void setTitleText(String text) {
        titleText.setText(text);
    }

    private void setStateText(String text) {
        stateText.setText(text);
    }

    private void setSubText(String text) {
        subText.setText(text);
    }

    private void setDescText(String text) {
        descText.setText(text);
    }

    @Override
    public int handle(int eventId, Object data) {
        switch (eventId) {
        case 99:
            LogHelper.log("BATTERY", 3,
                    "FrgSetWallpaper: event received for battery time chng, upating UI with new values");

            getHostActivity().runOnUiThread(new WallpaperRefreshRunnable(this));
            break;
        }
        return 2;
    }

    /**
     * Reads the charging flag and level from DeviceInfo and derives the status text, the
     * description and the level bucket. It touches no views. While charging it also notifies the
     * dashboard and removes the critical notification, the same steps as after a wallpaper is
     * applied.
     */
    final void loadBatteryState() {

        // fetch the current state information from system
        final boolean charging = DeviceInfo.isCharging(getHostActivity());
        final int batteryLevel = DeviceInfo.getBatteryLevel(getHostActivity());
        stateMessage = getString(BatteryUIHelper.getBatteryStatusRes(batteryLevel, charging));
        statusText = BatteryUIHelper.getBatteryDescription(batteryLevel, charging);
        batteryState = BatteryUIHelper.getBatteryLevelBucket(batteryLevel);
        if (charging) {
            LogHelper.log("BATTERY", 3, "FrgSetWallpaper: received charging");
            notifyCardOpened();
            LogHelper.log("BATTERY", 3,
                    "FrgSetWallpaper: cancelling critical notification");
            BatteryNotificationController.removeCriticalNotification();
        }
    }

    /**
     * Texts are set on every call. The animation and colour are set only when the bucket changed:
     * with lastState at -1 and bucket 2 they are set and lastState becomes 2, and a later call
     * with bucket 2 skips them.
     */
    final void updateUi() {

        setStateText(stateMessage);
        setSubText(statusText);
        if (lastState != batteryState) {
            LogHelper.log("BATTERY", 1,
                    "FrgSetWallpaper: status change so setting new state: " + batteryState);
            animationView13.setAnimationCategory(2, batteryState,
                    false);
            actionButton.setTextColor(ResourceUtils.getColor(CardStateMapper
                    .mapToState(batteryState)));
            lastState = batteryState;
        }
    }

    /**
     * rid of -1 clears the background, and any other value is loaded as a drawable. Below API 16
     * the code uses setBackgroundDrawable, because setBackground was added in API level 16.
     */
    private void highlightThumb(ImageView v, int rid) {
        if (Build.VERSION.SDK_INT < 16) {
            if (rid == -1) {
                v.setBackgroundDrawable(null);
            } else {
                v.setBackgroundDrawable(ResourceUtils.getDrawable(rid));
            }
        } else {
            if (rid == -1) {
                v.setBackground(null);
            } else {
                v.setBackground(ResourceUtils.getDrawable(rid));
            }
        }
    }

    @Override
    public void onAnimationCompleted(CardAnimationView view) {
        // do nothing here

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same channel, handler and event as the registration in onCreate, so the two
        // calls match.
        ApplicationManager.getInstance().removeNotifier(28, this, 99);
    }

}
