/*
 * Drives a dashboard card that, once the lock screen returns success, shows up to five intruder
 * images in a pager, with the time and app of each attempt. When the card becomes visible it works
 * out how many images to request from the stored intruder count and starts an IntruderLoadTask. A
 * tap on the card or its config action first opens the lock screen for a result, then runs the
 * pending action held in two flags. Viewing checks permissions through a wizard, then
 * showIntruderData drops images whose files are gone, binds the pager and clears the stored count
 * and notification. resetState cancels the task and clears the adapter, list and flags on pause,
 * refresh, closing and view teardown.
 */
package com.bratavio.platform.appaccess.intruder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.util.text.StringHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.DashboardTiles;
import com.bratavio.platform.alerts.GalleryIntruderUtil;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.appaccess.AppAccessController;
import com.bratavio.platform.appaccess.AppAccessPrefs;
import com.bratavio.platform.appaccess.ResourceIds;
import com.bratavio.platform.appaccess.ResourceLayouts;
import com.bratavio.platform.appaccess.ResourceStrings;
import com.bratavio.platform.dashboard.components.cards.DashboardCard;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.intruder.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IntruderCardFragment extends DashboardCard implements View.OnClickListener {

    TextView dateView;
    ImageButton leftButton;
    ImageButton rightButton;
    ViewPager pager;
    private TextView titleView;
    private TextView stateView;
    private View intruderInfoLayout;
    View intruderDataLayout;
    View lockIcon;
    /**
     * Images bound to the pager. showIntruderData removes entries whose file no longer exists, and
     * resetState clears and nulls the list.
     */
    List<ImageInfo> intruders;
    IntruderPagerAdapter adapter;
    ProgressBar progressBar;
    /**
     * At most one load is tracked: a new load or resetState cancels the earlier task with
     * cancel(false), which does not interrupt it, and drops the reference.
     */
    private IntruderLoadTask imageLoadTask;

    /**
     * Request code for the lock screen; onActivityResult uses it to resume or drop the pending
     * action.
     */
    private final int REQUEST_INTRUDER_PASSWORD = 700;
    /**
     * Set when the lock screen returns, so the following onCardVisible skips reloading, then
     * clears itself.
     */
    private boolean passwordReturned = false;
    private final int REQUEST_PERMISSIONS = 501;

    /**
     * Number of images the next load asks for, kept between 0 and 5.
     */
    private int loadedImageCount = 0;
    /**
     * When true, onCardVisible adds the new intruder count to loadedImageCount instead of
     * replacing it.
     */
    boolean permissionRequested = false;
    /**
     * Index of the image whose date and app showIntruderData displays; resetState puts it back to
     * 0.
     */
    int currentIndex = 0;
    /**
     * Pending-action flags that survive the trip through the lock screen; onPause skips resetState
     * while either is set.
     */
    private boolean openIntruderInfo = false;
    private boolean openPasswordScreen = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view is looked up once here; the fields stay valid until onDestroyView nulls them.
        View view = inflater.inflate(ResourceLayouts.phone_aa_intruder_card, container, false);
        intruderInfoLayout = view.findViewById(ResourceIds.ll_intruder_info);
        intruderDataLayout = view.findViewById(ResourceIds.ll_intruder_data);
        stateView = (TextView) view.findViewById(ResourceIds.tvState);
        lockIcon = view.findViewById(ResourceIds.iv_intruder_lock);
        dateView = (TextView) view.findViewById(ResourceIds.tv_date);
        leftButton = (ImageButton) view.findViewById(ResourceIds.btnLeft);
        rightButton = (ImageButton) view.findViewById(ResourceIds.btnRight);
        pager = (ViewPager) view.findViewById(ResourceIds.viewPagerIntruder);
        titleView = (TextView) view.findViewById(ResourceIds.tvTitle);
        progressBar = (ProgressBar) view.findViewById(ResourceIds.pb_loading_image);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        pager.setOnTouchListener(new PagerTouchListener(this));
        // Page margin is given in pixels, so pages are separated by a single pixel.
        pager.setPageMargin(1);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = SettingsFacade.createLaunchIntent(getActivity());
        // With the lock enabled and a launch intent available, the card starts locked: taps on the
        // info area are re-armed, any app icon left on the subtitle is cleared, and the lock icon
        // replaces the pager.
        if (SettingsFacade.isLockEnabled() && intent != null) {
            // Resetting this makes the next load replace the count instead of adding to it.
            permissionRequested = false;
            intruderInfoLayout.setOnClickListener(this);
            stateView.setCompoundDrawables(null, null, null, null);
            showLockIcon();
            titleView.setText(ResourceStrings.aa_title_capital);
            stateView.setText(getString(ResourceStrings.aa_intruder_card_subtext_1st) + " "
                    + getString(ResourceStrings.aa_intruder_card_subtext_2nd));
        }
        setPage(0);
    }

    @Override
    protected void onCardVisible() {
        super.onCardVisible();
        if (passwordReturned) {
            passwordReturned = false;
            LogHelper.log("APP ACCESS", 1, "This session is for pwd so skip loading data");
            return;
        }
        // Example without a permission request: a stored count of 3 loads 3 images and a count of
        // 8 loads 5. After a permission request, 2 loaded plus 4 new reaches 6, so it is capped at
        // 5, while 1 loaded plus 2 new gives 3.
        final int intruderCount = AppAccessPrefs.getIntruderCount(getContext());
        LogHelper.log("APP ACCESS", 1, "Count for loading intruder images : " + intruderCount + " and previous loaded image count : " + loadedImageCount);
        if (intruderCount > 0) {
            // At most 5 intruder images are loaded
            if (permissionRequested) {
                if (loadedImageCount < 5) {
                    if ((loadedImageCount + intruderCount) >= 5) {
                        loadedImageCount = 5;
                    } else {
                        loadedImageCount += intruderCount;
                    }
                } else {
                    loadedImageCount = 5;
                }
            } else {
                if (intruderCount < 5) {
                    loadedImageCount = intruderCount;
                } else {
                    loadedImageCount = 5;
                }
            }
            if (loadedImageCount > 0) {
                LogHelper.log("APP ACCESS", 1, "Final Count for loading the intruder images : " + loadedImageCount);
                loadIntruderImages();
            }
        }
    }

    private void loadIntruderImages() {
        // Cancels any earlier load before starting a new one, so only the latest task is tracked.
        if (null != imageLoadTask) {
            imageLoadTask.cancel(false);
            imageLoadTask = null;
        }
        // Empties the current list and tells the adapter, so the pager does not keep showing pages
        // from the previous load while the new one runs.
        if (null != intruders && !intruders.isEmpty()) {
            intruders.clear();
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }
        LogHelper.log("APP ACCESS", 1, "Loading intruder images : " + loadedImageCount);
        imageLoadTask = new IntruderLoadTask(this, this);
        // The capped image count is the task's only parameter.
        imageLoadTask.execute(new Integer[] { loadedImageCount });
    }

    @Override
    public void onAnimationCompleted(CardAnimationView cardAnimationView) {

    }

    @Override
    public int getCardId() {
        return 50;
    }

    @Override
    public int getAnimationCategory() {
        return 5;
    }

    @Override
    public String getAnalyticsName() {
        return "App Access" + getString(ResourceStrings.aa_analytics_intruder_card);
    }

    @Override
    public void onConfigClicked() {
        super.onConfigClicked();
        // Records that the settings screen should open once the lock screen succeeds.
        openPasswordScreen = true;
        launchIntruderInfoScreen();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (ResourceIds.ll_intruder_info == id) {
            // The card opens only when DashboardTiles.ensurePermissions(true) returns true;
            // otherwise the tap does nothing here.
            if (DashboardTiles.ensurePermissions(true)) {
                openIntruderInfo = true;
                launchIntruderInfoScreen();
            }
        } else if (ResourceIds.btnLeft == id) {
            if (null != pager) {
                int currentIndex = pager.getCurrentItem();
                // ViewPager clamps the requested page to its range, so pressing left on the first
                // page or right on the last page leaves it in place.
                pager.setCurrentItem(currentIndex - 1, true);
            }
        } else if (ResourceIds.btnRight == id) {
            if (null != pager) {
                int currentIndex = pager.getCurrentItem();
                pager.setCurrentItem(currentIndex + 1, true);
            }
        }
    }

    private void launchIntruderInfoScreen() {
        final Intent intent = SettingsFacade.createLaunchIntent(getActivity());
        // With the lock enabled, the lock screen opens with this card's title and its result comes
        // back under REQUEST_INTRUDER_PASSWORD; without it the pending action runs at once.
        if (SettingsFacade.isLockEnabled() && intent != null) {
            Bundle bundle = new Bundle();
            bundle.putString(SettingsFacade.getScreenTitleKey(), getString(ResourceStrings.aa_title));
            intent.putExtras(bundle);
            // SINGLE_TOP keeps a second tap from stacking another copy of the lock screen on top
            // of itself.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, REQUEST_INTRUDER_PASSWORD);
        } else {
            resumePendingAction();
        }
    }

    private void launchPasswordScreen() {
        // Opens AppSettingsFragment inside BaseActionBarActivity, marked as password protected.
        final Intent passwordIntent = new Intent(getActivity(), BaseActionBarActivity.class);
        passwordIntent.putExtra("EXTRA_FRAGMENT_NAME", AppSettingsFragment.class.getName());
        passwordIntent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
        // Started from the host activity with request code 1, so the result goes to the activity
        // rather than through this fragment's request codes.
        getActivity().startActivityForResult(passwordIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_INTRUDER_PASSWORD:
                // Marks the next onCardVisible pass as a return from the password screen, so
                // it does not reload data.
                passwordReturned = true;
                // RESULT_OK resumes the pending action; RESULT_CANCELED drops both flags so
                // onPause can reset again. Other result codes leave the flags set.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        resumePendingAction();
                        break;
                    case Activity.RESULT_CANCELED:
                        openPasswordScreen = false;
                        openIntruderInfo = false;
                        break;
                }
                break;
            case REQUEST_PERMISSIONS: // ok we got some permission result
                if (null != data) {
                    // One grant flag per requested permission. Data shows only if every entry is
                    // true, so an empty array also shows it; a single denial leaves the card
                    // locked, and a missing array or intent does nothing.
                    boolean[] permissions = data.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);
                    if (null != permissions) {
                        boolean deniedStatus = false;
                        for (boolean granted : permissions) {
                            if (!granted) {
                                deniedStatus = true;
                                break;
                            }
                        }
                        if (!deniedStatus) {
                            showIntruderData();
                        }
                    }
                }
                break;
            default:
                // Other request codes clear the password marker, so the next onCardVisible
                // loads normally.
                passwordReturned = false;
                break;
        }
    }

    private void resumePendingAction() {
        // Viewing the intruder info takes precedence over the password screen, and each flag is
        // cleared before its action so the action runs once per lock-screen pass.
        if (openIntruderInfo) {
            openIntruderInfo = false;
            checkCameraPermission();
        } else if (openPasswordScreen) {
            openPasswordScreen = false;
            launchPasswordScreen();
        }
    }

    private void checkCameraPermission() {
        // Tells the next onCardVisible to add the intruder count to the images already loaded
        // instead of replacing it.
        permissionRequested = true;
        Context context = getContext().getApplicationContext();
        String[] requiredPermissions = GalleryIntruderUtil.getRequiredPermissions();
        ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions(context, requiredPermissions);
        if (null != deniedPermissions && !deniedPermissions.isEmpty()) {
            // Camera alone being denied does not block viewing. Otherwise camera is taken out and
            // the wizard asks only for the rest, e.g. camera plus one other denied permission
            // leads to a request for that one other permission.
            if (1 == deniedPermissions.size() && deniedPermissions.contains(Manifest.permission.CAMERA)) {
                showIntruderData();
            } else {
                deniedPermissions.remove(Manifest.permission.CAMERA);
                Intent permissionIntent = PermissionUtil.createPermissionWizardIntent(getContext());
                Bundle params = new Bundle();
                params.putStringArrayList(PermissionUtil.requestedPermissionsKey, deniedPermissions);
                permissionIntent.putExtra("EXTRA_FRAGMENT_ARGS", params);
                startActivityForResult(permissionIntent, REQUEST_PERMISSIONS);
            }
        } else {
            // A null or empty denied list means everything needed is granted.
            showIntruderData();
        }
    }

    final void showIntruderData() {
        try {
            // Tells the dashboard the card has been opened before any data is checked.
            notifyCardOpened();
            View view = getView();
            if (intruders != null && !intruders.isEmpty()) {
                boolean isValidIntruderData = false;
                // Entries whose file is gone are removed from the list; entries with a blank path
                // stay but do not count as valid.
                for (Iterator<ImageInfo> iterator = intruders.iterator(); iterator.hasNext(); ) {
                    ImageInfo image = iterator.next();
                    String filePath = image.filePath;
                    if (!StringHelper.isBlank(filePath)) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            isValidIntruderData = true;
                        } else {
                            iterator.remove();
                        }
                    }
                }
                // When no entry points at an existing file, the error message replaces the data
                // layout and the stored count is left as it is.
                if (!isValidIntruderData) {
                    LogHelper.log("APP ACCESS", 1, "Intruder images not found");
                    view.findViewById(ResourceIds.tv_error_msg).setVisibility(View.VISIBLE);
                    intruderDataLayout.setVisibility(View.GONE);
                    return;
                }
                // Runs only once at least one image file exists: clears the stored count, removes
                // the intruder notification and refreshes the dashboard menu.
                AppAccessController.getInstance().clearIntruderCount(getContext());
                AppAccessController.getInstance().cancelIntruderNotification();
                AppAccessController.getInstance().refreshDashboardMenu(false);
                LogHelper.log("APP ACCESS", 1, "Intruder data is present so binding it : Intruder count : " + intruders.size());
                lockIcon.setVisibility(View.GONE);
                intruderInfoLayout.setOnClickListener(null);
                dateView.setVisibility(View.VISIBLE);
                leftButton.setVisibility(View.VISIBLE);
                pager.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                // The pager starts on the first page, so one image hides both arrows and several
                // images show only the right arrow.
                if (intruders.size() == 1) {
                    leftButton.setVisibility(View.INVISIBLE);
                    rightButton.setVisibility(View.INVISIBLE);
                } else if (intruders.size() > 1) {
                    leftButton.setVisibility(View.INVISIBLE);
                    rightButton.setVisibility(View.VISIBLE);
                }
                titleView.setText(getString(ResourceStrings.aa_intruder_card_subtext_1st));
                pager.setOnPageChangeListener(new PageChangeListener(this));

                // The pattern gives a two-digit day, short month name, four-digit year and 12-hour
                // time with an AM/PM marker.
                String dateText = DateTimeUtils
                        .formatMillisWithPattern(intruders.get(currentIndex).timestamp, "dd MMM yyyy, hh:mm a");
                String appName = intruders.get(currentIndex).appName;
                String packageName = intruders.get(currentIndex).appPackageName;
                if (null != dateView) {
                    dateView.setText(dateText);
                }
                showIntruderInfoText(packageName, appName);

                // An existing adapter is only notified, so the pager keeps its adapter instead of
                // getting a new one.
                if (null != adapter) {
                    LogHelper.log("APP ACCESS", 1, "Intruder adapter is already set so notifying data change");
                    adapter.notifyDataSetChanged();
                } else {
                    LogHelper.log("APP ACCESS", 1, "Intruder adapter is not set so setting adapter");
                    adapter = new IntruderPagerAdapter(this);
                    pager.setAdapter(adapter);
                }
            } else {
                // With nothing loaded, the card stays locked and taps on the info area are turned
                // off.
                LogHelper.log("APP ACCESS", 1, "Intruder password is match but their is no data to show");
                if (null != view) {
                    intruderInfoLayout.setOnClickListener(null);
                    showLockIcon();
                }
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, which can leave the views partly updated.
            LogHelper.logException("APP ACCESS", 1, "Error while showing intruder data", e);
        }
    }

    void showIntruderInfoText(String packageName, String appName) {
        LogHelper.log("APP ACCESS", 1, "setIntruderInfoText : Package Name :" + packageName + " :: App Name :" + appName);
        // Converts 48dp to pixels for the current screen; at a density of 2.0 this gives 96
        // pixels.
        int drawableSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources()
                .getDisplayMetrics()));
        if (null != stateView) {
            // The app icon is preferred, then the subtitle with the app name appended, then the
            // plain subtitle. A null package name skips the icon lookup.
            Drawable appIcon = packageName != null
                    ? AppUtils.getApplicationIcon2(ApplicationManager.getAppContext(), packageName) : null;
            if (null != appIcon) {
                stateView.setText(getString(ResourceStrings.aa_intruder_card_subtext_2nd));
                // setCompoundDrawables draws using the drawable's own bounds, so the bounds must
                // be set first or the icon has no size.
                appIcon.setBounds(0, 0, drawableSize, drawableSize);
                stateView.setCompoundDrawables(null, null, appIcon, null);
            } else if (null != appName) {
                stateView.setCompoundDrawables(null, null, null, null);
                stateView.setText(getString(ResourceStrings.aa_intruder_card_subtext_2nd) + " - " + appName);
            } else {
                stateView.setCompoundDrawables(null, null, null, null);
                stateView.setText(getString(ResourceStrings.aa_intruder_card_subtext_2nd));
            }
        }
    }

    private void showLockIcon() {
        // Arrows become INVISIBLE and keep their space, while the date and pager are GONE and take
        // none.
        lockIcon.setVisibility(View.VISIBLE);
        dateView.setVisibility(View.GONE);
        leftButton.setVisibility(View.INVISIBLE);
        rightButton.setVisibility(View.INVISIBLE);
        if (null != pager) {
            pager.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset runs before the views are nulled so setAdapter(null) still reaches the pager.
        resetState();
        pager = null;
        titleView = null;
        stateView = null;
        intruderInfoLayout = null;
        intruderDataLayout = null;
        lockIcon = null;
        dateView = null;
        leftButton = null;
        rightButton = null;
        progressBar = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // While the lock or settings screen is pending, the state is kept so the returning result
        // can resume the action.
        if (!openIntruderInfo && !openPasswordScreen) {
            resetState();
        }
    }

    @Override
    public void refresh() {
        resetState();
    }

    @Override
    public void onClosing() {
        super.onClosing();
        resetState();
    }

    private void resetState() {
        // Zeroing loadedImageCount and permissionRequested makes the next onCardVisible start from
        // the stored intruder count.
        if (null != imageLoadTask) {
            imageLoadTask.cancel(false);
            imageLoadTask = null;
        }
        permissionRequested = false;
        loadedImageCount = 0;
        currentIndex = 0;
        adapter = null;
        if (null != pager) {
            pager.setAdapter(null);
        }
        openIntruderInfo = false;
        openPasswordScreen = false;
        if (null != intruders) {
            intruders.clear();
            intruders = null;
        }
    }
}
