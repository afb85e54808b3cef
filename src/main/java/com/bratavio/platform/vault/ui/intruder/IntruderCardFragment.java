/*
 * Shows up to five captured intruder images in a dashboard card, behind the vault unlock screen
 * and the storage permission. onStart decides how many images to load and starts an
 * IntruderLoadTask with this fragment. showIntruderData then drops entries whose files are gone
 * and binds the pager, arrow buttons and date from the shared intruderImages list. Tapping the
 * info area runs openUnlockScreen, then requestStoragePermission, then either the permission lock
 * or refreshIntruderData, and onActivityResult resumes each step when a screen returns. clearState
 * cancels the load and drops the list and adapter whenever the card closes, refreshes or loses its
 * view.
 */
package com.bratavio.platform.vault.ui.intruder;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.common.utils.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.GalleryIntruderUtil;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.appaccess.intruder.PagerTouchListener;
import com.bratavio.platform.alerts.VaultCardHelper;
import com.bratavio.platform.dashboard.components.cards.DashboardCard;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.platform.vault.LayoutIdentifiers;
import com.bratavio.platform.vault.VaultStrings;
import com.bratavio.platform.vault.ViewIdentifiers;
import com.bratavio.platform.vault.helper.VaultHelper;
import com.bratavio.platform.vault.ui.VaultUiHelper;
import com.bratavio.sdk.intruder.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Dashboard card that shows the captured intruder images.
 */
public class IntruderCardFragment extends DashboardCard implements View.OnClickListener {

    /**
     * The package-private fields can be reached by the helper classes in this package;
     * PreviousPageClickListener, for one, reads viewPager directly.
     */
    ImageButton prevButton;
    ImageButton nextButton;
    TextView errorText;
    TextView dateText;
    View intruderData;
    TextView stateText;
    IntruderPagerAdapter pagerAdapter;
    ViewPager viewPager;
    /**
     * This class never assigns the list itself. It is emptied before each load, pruned of missing
     * files in showIntruderData and set to null by clearState, so any reader must allow for null.
     */
    List<ImageInfo> intruderImages;
    private View intruderInfo;
    private View intruderLock;
    private View permissionLock;
    private TextView titleText;

    /**
     * Holds the denied permissions from the last check; onActivityResult tests the permission
     * screen's result against this list.
     */
    private ArrayList<String> permissions;
    private Intent permissionIntent;
    /**
     * Both request codes are matched in onActivityResult: requestPassword leads on to the vault
     * screen, and requestUnlock leads on to the storage permission check.
     */
    private final int requestPassword = 1;
    private final int requestUnlock = 2;
    /**
     * Index of the image whose timestamp is shown in dateText; clearState resets it to 0.
     */
    int imageIndex = 0;
    private IntruderLoadTask loadTask;
    /**
     * Number of images the load task is asked for; onStart keeps it at 5 or below.
     */
    private int loadedCount = 0;
    /**
     * Set once the unlock step is passed and reset by clearState. In onStart it makes the new
     * count add onto loadedCount instead of replacing it.
     */
    boolean accessGranted = false;

    @Override
    public String getAnalyticsName() {
        // The name is "Vault" followed directly by the localized card title, with no separator.
        StringBuilder mainScreenTitle = new StringBuilder();
        mainScreenTitle.append("Vault");
        mainScreenTitle.append(ResourceUtils.getString(VaultStrings.vault_intruder_card));
        return mainScreenTitle.toString();
    }

    /**
     * Inflates the card view and binds its widgets.
     */
    @Override
    public View onCreateView(LayoutInflater in, ViewGroup container, Bundle savedInstanceState) {
        View rootView = in.inflate(LayoutIdentifiers.frg_vault_intruder_card, container, false);

        titleText = (TextView) rootView.findViewById(ViewIdentifiers.tvTitle);
        dateText = (TextView) rootView.findViewById(ViewIdentifiers.tv_date);
        stateText = (TextView) rootView.findViewById(ViewIdentifiers.tvState);
        errorText = (TextView) rootView.findViewById(ViewIdentifiers.tv_error_msg);

        intruderData = rootView.findViewById(ViewIdentifiers.ll_intruder_data);
        intruderLock = rootView.findViewById(ViewIdentifiers.iv_intruder_lock);
        permissionLock = rootView.findViewById(ViewIdentifiers.iv_permission_lock);
        intruderInfo = rootView.findViewById(ViewIdentifiers.ll_intruder_info);
        intruderInfo.setOnClickListener(this);

        prevButton = (ImageButton) rootView.findViewById(ViewIdentifiers.btnLeft);
        nextButton = (ImageButton) rootView.findViewById(ViewIdentifiers.btnRight);

        viewPager = (ViewPager) rootView.findViewById(ViewIdentifiers.viewPagerIntruder);
        // ViewPager page margins are given in pixels, so the pages sit one pixel apart.
        viewPager.setPageMargin(1);

        titleText.setText(VaultStrings.lbl_vault_heading);
        stateText.setText(VaultStrings.lbl_vault_intruder_card_subtext);

        viewPager.setOnTouchListener(new PagerTouchListener(IntruderCardFragment.this));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        setPage(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        int count = VaultHelper.getIntruderImageCount();
        LogHelper.log("VAULT", 1, "FrgVaultIntruderCard : Count of Intruder images : " + count);
        // When the stored count is zero or less, nothing is loaded and loadedCount keeps its
        // previous value.
        if (count > 0) {
            // After unlock, the new count is added to what was already loaded and capped at 5. For
            // example, loadedCount 2 with count 4 gives 6, which becomes 5; loadedCount 2 with
            // count 1 gives 3.
            if (accessGranted) {
                if (loadedCount < 5) {
                    if (loadedCount + count >= 5) {
                        loadedCount = 5;
                    } else {
                        loadedCount = loadedCount + count;
                    }
                } else {
                    loadedCount = 5;
                }
            } else {
                // Before unlock only the current count matters, capped at 5: a count of 3 gives 3,
                // and a count of 8 gives 5.
                if (count < 5) {
                    loadedCount = count;
                } else {
                    loadedCount = 5;
                }
            }

            if (loadedCount > 0) {
                loadIntruderImages();
            }
        }
    }

    /**
     * Handles the results of the password, unlock and permission screens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches pass the result to the superclass, but only RESULT_OK continues the flow,
        // so a cancelled password or unlock screen leaves the card unchanged.
        switch (resultCode) {
            case Activity.RESULT_OK:
                super.onActivityResult(requestCode, resultCode, data);
                if (requestPassword == requestCode) {
                    openVaultScreen();
                } else if (requestUnlock == requestCode) {
                    requestStoragePermission();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

        // The result of request 1001 from launchPermissionIntent is checked outside the switch, so
        // it runs for any result code, though only when data is present. If every permission in
        // the saved list was granted, only the stored permission state is cleared; otherwise the
        // intruder data is refreshed.
        if (1001 == requestCode && data != null) {
            if (VaultUiHelper.hasAllPermissions(data, permissions)) {
                PermissionUtil.clearPermissionState();
            } else {
                refreshIntruderData();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Taps act only while a lock is showing, and showIntruderData removes this listener once
        // it binds images or the empty state. The intruder lock is checked before the permission
        // lock.
        if (ViewIdentifiers.ll_intruder_info == view.getId()) {
            if (intruderLock.getVisibility() == View.VISIBLE) {
                openUnlockScreen();
            } else if (permissionLock.getVisibility() == View.VISIBLE) {
                launchPermissionIntent();
            }
        }
    }

    @Override
    public void onAnimationCompleted(CardAnimationView cardAnimationView) {

    }

    @Override
    public int getCardId() {
        return 53;
    }

    @Override
    public int getAnimationCategory() {
        return 5;
    }

    /**
     * Opens the vault password screen when the card action is performed.
     */

    @Override
    public void onConfigClicked() {
        super.onConfigClicked();
        openPasswordScreen();
    }

    /**
     * This method will trigger an async task to load the intruder images
     */
    private void loadIntruderImages() {
        // Any running load is cancelled before a new one starts, so loadTask holds at most one
        // task.
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }

        // The list is emptied and the adapter notified first, so the pager does not show images
        // from the previous load while the new one runs.
        if (intruderImages != null && !intruderImages.isEmpty()) {
            intruderImages.clear();
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }

        loadTask = new IntruderLoadTask(IntruderCardFragment.this);
        // The task receives loadedCount, the capped number of images decided in onStart.
        loadTask.execute(loadedCount);
    }

    /***
     * This method will check for the vault password
     * if it is not set then it will show Vault password fragment
     * and after password is set it will show vault screen
     * else it will show the vault screen
     */
    private void openPasswordScreen() {
        // A null launch intent means the vault screen opens at once. Otherwise the vault screen
        // opens only after requestPassword returns RESULT_OK.
        Intent intent = SettingsFacade.createLaunchIntent(getActivity());
        if (intent != null) {
            // The extras from VaultCardHelper are added only when a bundle exists.
            Bundle intruderBundle2 = VaultCardHelper.getIntruderBundle2();
            if (intruderBundle2 != null) {
                intent.putExtras(intruderBundle2);
            }
            startActivityForResult(intent, requestPassword);
        } else {
            openVaultScreen();
        }
    }

    /**
     * this method will open the vault screen
     */
    private void openVaultScreen() {
        VaultUiHelper.openVaultSettingsForResult(getActivity());
    }

    /**
     * This method will display the password lock screen for Vault
     * when the user hits the unlock capture on the intruder card
     */
    private void openUnlockScreen() {
        // If no restricted intent is returned, the unlock step is skipped and the storage
        // permission check runs straight away. SINGLE_TOP keeps a second copy of the screen from
        // starting if it is already on top.
        Intent intent = SettingsFacade.createRestrictedIntent(getActivity(), false);
        if (intent != null) {
            Bundle intruderBundle2 = VaultCardHelper.getIntruderBundle2();
            if (intruderBundle2 != null) {
                intent.putExtras(intruderBundle2);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, requestUnlock);
        } else {
            requestStoragePermission();
        }
    }

    /**
     * This method will show the storage permission lock if storage
     * permissions are missing, otherwise it shows the intruder data.
     */
    private void requestStoragePermission() {
        // Reaching this point counts as unlocked, which changes how onStart counts images later.
        accessGranted = true;
        // The permissions and permissionIntent are kept in fields, and onActivityResult reads
        // permissions when the 1001 result comes back.
        permissions = PermissionUtil.getDeniedPermissions(getContext(), GalleryIntruderUtil.getRequiredPermissions());
        permissionIntent = VaultUiHelper.getFragmentIntent(getContext(), permissions);
        // Only a denied read or write external storage permission shows the lock. A non-null
        // intent for other denied permissions still falls through to refreshIntruderData.
        if (permissionIntent != null) {
            boolean isRequired = false;
            Iterator<String> it = permissions.iterator();
            while (it.hasNext()) {
                String next = it.next();
                if (next.equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                        || next.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    isRequired = true;
                    break;
                }
            }
            if (isRequired) {
                showPermissionLock();
                return;
            }
        }
        refreshIntruderData();
    }

    /**
     * This method will launch the permission activity to show the request
     * for permissions to the user
     */
    private void launchPermissionIntent() {
        // The denied list is recomputed at tap time, so the request matches the permissions
        // granted so far.
        permissions = PermissionUtil.getDeniedPermissions(getContext(), GalleryIntruderUtil.getRequiredPermissions());
        permissionIntent = VaultUiHelper.getFragmentIntent(getContext(), permissions);
        // When nothing is left to request, the intent is null and the data is shown directly.
        if (permissionIntent != null) {
            startActivityForResult(permissionIntent, 1001);
        } else {
            refreshIntruderData();
        }
    }

    /**
     * This method will change the empty state of intruder card to storage permission lock
     */
    private void showPermissionLock() {
        // Only the two lock icons change here; the pager and date keep their current visibility.
        intruderLock.setVisibility(View.GONE);
        permissionLock.setVisibility(View.VISIBLE);
    }

    /**
     * This method will trigger the refresh of intruder data
     */
    private void refreshIntruderData() {
        // The stored count is reset to zero before binding, so a later onStart finds a count of
        // zero and loads nothing.
        VaultHelper.setIntruderImageCount(0);
        showIntruderData();
    }

    /**
     * This method will display the intruder images on card
     */
    void showIntruderData() {
        try {
            notifyCardOpened();
            View rootView = getView();
            // A null or empty list goes straight to the locked empty state.
            if (intruderImages != null && !intruderImages.isEmpty()) {
                boolean isFileExist = false;
                // Entries with a blank path are skipped but stay in the list, while entries whose
                // file no longer exists are removed through the iterator to avoid a
                // ConcurrentModificationException. For example, paths a (exists), "" and b
                // (missing) leave a and "" and set isFileExist.
                for (Iterator<ImageInfo> iterator = intruderImages.iterator(); iterator.hasNext(); ) {
                    ImageInfo imageInfo = iterator.next();
                    String imagePath = imageInfo.filePath;
                    if (StringUtils.isBlank(imagePath)) {
                        continue;
                    }

                    File image = new File(imagePath);
                    if (image.exists()) {
                        isFileExist = true;
                    } else {
                        iterator.remove();
                    }
                }

                // If none of the listed files exists, the error message replaces the image area.
                if (!isFileExist) {
                    LogHelper.log("VAULT", 5, "Intruder images not found");
                    rootView.findViewById(ViewIdentifiers.tv_error_msg).setVisibility(View.VISIBLE);
                    intruderData.setVisibility(View.GONE);
                } else {
                    // The notification with id 4500 is cancelled once images are about to be
                    // shown.
                    NotificationHelper.cancelNotification(ApplicationManager.getAppContext()
                            , 4500);
                    LogHelper.log("VAULT", 1, "FrgVaultIntruderCard : Intruder password is match now showing intruder data");
                    if (intruderImages != null && !intruderImages.isEmpty()) {
                        int imageCount = intruderImages.size();
                        LogHelper.log("VAULT", 1, "FrgVaultIntruderCard : Intruder data is present so binding data to view: " + imageCount);
                        intruderLock.setVisibility(View.GONE);
                        permissionLock.setVisibility(View.GONE);
                        intruderInfo.setOnClickListener(null);
                        dateText.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.VISIBLE);

                        // The pager starts on the first image, so the previous arrow is hidden,
                        // and the next arrow shows only when there is a second image.
                        if (1 == imageCount) {
                            prevButton.setVisibility(View.INVISIBLE);
                            nextButton.setVisibility(View.INVISIBLE);
                        } else if (imageCount > 1) {
                            prevButton.setVisibility(View.INVISIBLE);
                            nextButton.setVisibility(View.VISIBLE);
                        }

                        viewPager.setOnPageChangeListener(new PageChangeListener(IntruderCardFragment.this));

                        prevButton.setOnClickListener(new PreviousPageClickListener(IntruderCardFragment.this));
                        nextButton.setOnClickListener(new NextClickListener(IntruderCardFragment.this));

                        // The date comes from the entry at imageIndex; after clearState this is 0,
                        // the first image.
                        String formatedTime = DateTimeUtils.formatMillis(intruderImages.get(imageIndex).timestamp);
                        dateText.setText(formatedTime);
                        stateText.setText(getString(VaultStrings.lbl_vault_intruder_card_subtext));
                        // The adapter is created once and reused, and later calls only notify it
                        // that the list changed.
                        if (pagerAdapter != null) {
                            pagerAdapter.notifyDataSetChanged();
                        } else {
                            pagerAdapter = new IntruderPagerAdapter(IntruderCardFragment.this);
                            viewPager.setAdapter(pagerAdapter);
                        }
                    } else {
                        LogHelper.log("VAULT", 1, "FrgVaultIntruderCard : Intruder password is match but their is no data to show");
                        if (rootView != null) {
                            intruderLock.setVisibility(View.VISIBLE);
                            permissionLock.setVisibility(View.GONE);
                            intruderInfo.setOnClickListener(null);
                            dateText.setVisibility(View.GONE);
                            prevButton.setVisibility(View.INVISIBLE);
                            viewPager.setVisibility(View.GONE);
                            nextButton.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            } else {
                // Shows the intruder lock with no pager, date or arrows, and removes the info
                // area's tap handling.
                LogHelper.log("VAULT", 1, "Intruder password is match but their is no data to show");
                if (rootView != null) {
                    intruderLock.setVisibility(View.VISIBLE);
                    permissionLock.setVisibility(View.GONE);
                    intruderInfo.setOnClickListener(null);
                    dateText.setVisibility(View.GONE);
                    prevButton.setVisibility(View.INVISIBLE);
                    viewPager.setVisibility(View.GONE);
                    nextButton.setVisibility(View.INVISIBLE);

                }

            }

        } catch (Exception e) {
            // Any exception while binding is logged and swallowed, leaving the views in whatever
            // state they had reached.
            LogHelper.logException("VAULT", 5, "FrgVaultIntruderCard : Error while showing intruder data", e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearState();
        // The pager is nulled after clearState detaches its adapter, so later clearState calls
        // from onClosing or onDestroy skip it.
        viewPager = null;
    }

    @Override
    public void onClosing() {
        super.onClosing();
        clearState();
    }

    @Override
    public void refresh() {
        super.refresh();
        clearState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearState();
    }

    /**
     * Shared teardown for destroying the view, closing, refreshing and destroying the card. It
     * cancels any load, detaches the adapter, drops the image list and resets the index and unlock
     * flag.
     */
    private void clearState() {
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        if (intruderImages != null) {
            intruderImages.clear();
            intruderImages = null;
        }
        imageIndex = 0;
        pagerAdapter = null;
        // With accessGranted false, the next onStart uses the count alone instead of adding it to
        // loadedCount.
        accessGranted = false;
        pagerAdapter = null;
    }
}
