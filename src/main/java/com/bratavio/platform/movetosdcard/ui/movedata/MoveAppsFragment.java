/*
 * A dashboard card that lists up to three installed apps and opens the system settings screen of
 * each checked app, one after another. populateAppList builds the rows and tags each with an
 * AppRowHolder, and getCheckedPositions turns the rows into list indexes or -1. The action button
 * snapshots those positions and calls attemptMove(0). Each return to the fragment runs onResume,
 * which checks the last app's location and then calls attemptMove for the next index. The fields
 * moving, moveIndex and checkedPositions carry the progress across these settings round trips.
 * updateStorageStatus shows the internal free-space percentage and enables the button only while
 * at least one row is checked.
 */
package com.bratavio.platform.movetosdcard.ui.movedata;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.MoveDataUtil;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.StorageCardHelper;
import com.bratavio.platform.dashboard.cards.CardStateMapper;
import com.bratavio.platform.dashboard.components.cards.DashboardCard;
import com.bratavio.platform.movetosdcard.LayoutIds;
import com.bratavio.platform.movetosdcard.MoveDataStrings;
import com.bratavio.platform.movetosdcard.MoveToSdCardIds;
import com.bratavio.platform.movetosdcard.backend.ApplicationInformation;
import com.bratavio.platform.movetosdcard.backend.MoveAppsFinder;
import com.bratavio.platform.views.CardAnimationView;

import java.util.List;

public class MoveAppsFragment extends DashboardCard implements View.OnClickListener {

    private TextView titleText;
    private TextView stateText;
    private TextView subText;
    private TextView descText;
    private Button actionButton;
    private LinearLayout appListLayout;
    private HorizontalScrollView appScroll;

    private MoveAppsFinder storageHelper;
    /**
     * Fetched once in onCreate; during a move, the entries of checkedPositions are looked up in
     * this list.
     */
    private List<ApplicationInformation> appList;

    /**
     * Index into checkedPositions of the app whose settings screen was opened last; onResume reads
     * it to know which app to check.
     */
    private int moveIndex;
    /**
     * Snapshot taken when the button is pressed, with one entry per row: the row's list index if
     * it was checked, otherwise -1.
     */
    private int[] checkedPositions;

    /**
     * True from the button press until attemptMove runs past the last entry; it makes onResume
     * continue the move instead of rebuilding the list.
     */
    private boolean moving = false;
    private boolean allMoved = false;
    /**
     * Free internal space recorded at the button press; the code shown only writes it to the log.
     */
    private long freeBytesAtStart = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appList = MoveAppsFinder.getInstance().getAppsToMove();
        storageHelper = MoveAppsFinder.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.frg_move_apps_to_sd_card, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleText = (TextView) view.findViewById(MoveToSdCardIds.tvTitle);
        stateText = (TextView) view.findViewById(MoveToSdCardIds.tvState);
        subText = (TextView) view.findViewById(MoveToSdCardIds.tvSubText);
        descText = (TextView) view.findViewById(MoveToSdCardIds.tvActionDesc);
        actionButton = (Button) view.findViewById(MoveToSdCardIds.btnAction);
        appListLayout = (LinearLayout) view.findViewById(MoveToSdCardIds.llAppList);
        appScroll = (HorizontalScrollView) view.findViewById(MoveToSdCardIds.hsvApps);

        actionButton.setOnClickListener(this);
        // Reset so that a newly created view shows the list rather than picking up a move state
        // left from an earlier view.
        moving = false;
        allMoved = false;

        LogHelper.log("CAT_MOVE_DATA", 1, "Move data : onViewCreated :");
        populateAppList();
        // Also needed after populateAppList returns early; with no rows, getCheckedPositions
        // returns an empty array and the button ends up disabled.
        updateStorageStatus(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are cleared here, so populateAppList and updateStorageStatus must only
        // run while the view exists.
        actionButton = null;
        titleText = null;
        stateText = null;
        subText = null;
        descText = null;
        appListLayout = null;
        appScroll = null;
    }

    private void populateAppList() {
        List<ApplicationInformation> apps = MoveAppsFinder.getInstance().getAppsToMove();

        // Fewer than three candidates, including none, ends here: the no-apps text is shown and
        // the button hidden, and any existing rows are left in place.
        if (apps == null || apps.size() < 3) {
            notifyCardOpened();
            descText.setText(MoveDataStrings.no_apps_found);
            actionButton.setVisibility(View.INVISIBLE);
            return;
        }

        // Clears rows from an earlier call so that repopulating from onResume does not duplicate
        // them.
        appListLayout.removeAllViews();

        PackageManager pm = getContext().getPackageManager();
        int count = 0;

        // Show at most three installed apps that can still be moved
        for (int i = 0; i < apps.size(); i++) {
            // count only grows when a row is added, so skipped apps do not use up any of the three
            // slots.
            if (count >= 3) break;

            View row = View.inflate(getContext(), LayoutIds.layout_app_select, null);
            ApplicationInfo app = apps.get(i);

            // Rows are added only for apps that are installed and for which isOnSdCard returns
            // true; every other app is skipped.
            if (!AppUtils.isAppInstalled(ApplicationManager.getAppContext(), app.packageName)
                    || !MoveAppsFinder.isOnSdCard(app.packageName)) {
                continue;
            }

            // The holder keeps i, not the row number; for example, if apps 0 and 1 are skipped,
            // the first row holds position 2.
            AppRowHolder holder = new AppRowHolder(this, row, i);
            Drawable icon = getContext().getPackageManager().getApplicationIcon(app);
            holder.appIcon.setImageDrawable(icon);

            LogHelper.log("CAT_MOVE_DATA", 1, "app : " + app.loadLabel(pm));
            holder.appName.setText(app.loadLabel(pm));
            holder.checkBox.setChecked(false);
            holder.checkBox.setChecked(false);

            // The tag is read back by onClick and getCheckedPositions, which both assume every
            // child of appListLayout carries one.
            row.setTag(holder);
            row.setOnClickListener(this);

            appListLayout.addView(row);
            count++;
        }

        appListLayout.invalidate();
        // All new rows start unchecked, so this refresh leaves the button disabled until a row is
        // tapped.
        updateStorageStatus(true);

        // Reached when every candidate was skipped: the empty list and the button are hidden as
        // well as showing the no-apps message.
        if (appListLayout.getChildCount() < 1) {
            descText.setText(MoveDataStrings.no_apps_found);
            actionButton.setVisibility(View.INVISIBLE);
            appScroll.setVisibility(View.GONE);
            notifyCardOpened();
        }
    }

    @Override
    public void onAnimationCompleted(CardAnimationView view) {
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.log("CAT_MOVE_DATA", 1, "Move data : onResume");

        // Being mid-move with a snapshot means the user is coming back from a settings screen that
        // attemptMove opened.
        if (moving && checkedPositions != null) {
            LogHelper.log("CAT_MOVE_DATA", 1, "Moving apps : " + checkedPositions.length);

            ApplicationInfo movedApp = appList.get(checkedPositions[moveIndex]);
            LogHelper.log("CAT_MOVE_DATA", 1, "prev moved : " + moveIndex + " : " + movedApp.packageName + " : " + MoveAppsFinder.isOnSdCard(movedApp.packageName));
            LogHelper.log("CAT_MOVE_DATA", 1, "currentFree : " + StorageUtils.getAllInternalFreeSpace(ApplicationManager.getAppContext()) + " : " + freeBytesAtStart + " : " + MoveAppsFinder.isOnSdCard(movedApp.packageName));

            // The app counts as moved if isOnSdCard now returns false, or if resolveSdCardPath
            // gives a path that starts with "/mnt/".
            if (!MoveAppsFinder.isOnSdCard(movedApp.packageName)) {
                allMoved = true;
            } else {
                String newPath = storageHelper.resolveSdCardPath(movedApp.packageName);
                LogHelper.log("CAT_MOVE_DATA", 1, "application's  location path : " + movedApp.sourceDir + " new path : " + newPath);

                if (newPath != null && newPath.startsWith("/mnt/")) {
                    allMoved = true;
                }
            }

            // Continues with the next entry; once attemptMove passes the end it clears moving, so
            // a later resume rebuilds the list instead.
            if (moveIndex < checkedPositions.length) {
                attemptMove(moveIndex + 1);
            }

            LogHelper.log("CAT_MOVE_DATA", 1, "Moved apps : " + checkedPositions.length + " : " + allMoved);

            // allMoved is never cleared during a move, so once any check sets it, the finished
            // message replaces the list.
            if (allMoved) {
                descText.setText(MoveDataStrings.msg_apps_moved);
                actionButton.setVisibility(View.INVISIBLE);
                appScroll.setVisibility(View.GONE);
                notifyCardOpened();
            }
        } else {
            populateAppList();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The permission check comes before the id dispatch; without storage permission, no click
        // does anything other than clear the permission state.
        if (!MoveDataUtil.hasStoragePermissions()) {
            PermissionUtil.clearPermissionState();
        } else if (id == MoveToSdCardIds.flApp) {
            AppRowHolder holder = (AppRowHolder) view.getTag();
            holder.checkBox.toggle();
            // Passing false refreshes only the button's enabled state and colour, not the title or
            // storage texts.
            updateStorageStatus(false);
        } else if (id == MoveToSdCardIds.btnAction) {
            freeBytesAtStart = StorageUtils.getAllInternalFreeSpace(ApplicationManager.getAppContext());
            // The snapshot is taken so that rows toggled after this point do not change the move
            // in progress.
            checkedPositions = getCheckedPositions();
            moving = true;
            attemptMove(0);
        }
    }

    private void updateStorageStatus(boolean updateTitle) {
        long freeBytes = StorageUtils.getAllInternalFreeSpace(ApplicationManager.getAppContext());
        long totalBytes = StorageUtils.getAllInternalTotalSpace(ApplicationManager.getAppContext());
        int percentage = 0;

        if (totalBytes > 0L) {
            // Multiplying by 100 before dividing keeps integer precision; for example, 8000 free
            // of 32000 total gives 800000 / 32000 = 25. A total of 0 leaves the value at 0.
            percentage = (int) (100L * freeBytes / totalBytes);
        }

        // The level drives the state label, the page and the button colour.
        int level = StorageCardHelper.getStorageLevel(percentage);

        if (updateTitle) {
            titleText.setText(MoveDataStrings.title_internal_storage);
            stateText.setText(StorageCardHelper.getStateLabelRes(level));
            subText.setText(getString(MoveDataStrings.msg_storage_status_left, new Object[]{percentage}));
            setPage(level);
        }

        // Colour from the level's mapped state, used only while the button is enabled.
        int stateFgColor = getResources().getColor(CardStateMapper.mapToState(level));

        LogHelper.log("CAT_MOVE_DATA", 1, "toggleButton : isApplicationSelected :" + hasSelectedApps());

        if (hasSelectedApps()) {
            actionButton.setEnabled(true);
            actionButton.setTextColor(stateFgColor);
        } else {
            actionButton.setEnabled(false);
            actionButton.setTextColor(getResources().getColor(android.R.color.darker_gray));
        }
    }

    private boolean hasSelectedApps() {
        boolean hasSelection = false;
        int[] positions = getCheckedPositions();

        // Any entry other than -1 is a checked row; an empty array gives false.
        for (int pos : positions) {
            if (pos != -1) {
                hasSelection = true;
                break;
            }
        }

        return hasSelection;
    }

    private int[] getCheckedPositions() {
        int childCount = appListLayout.getChildCount();
        // One entry per row, in display order, so its length equals the current child count.
        int[] positions = new int[childCount];

        for (int i = 0; i < childCount; i++) {
            View child = appListLayout.getChildAt(i);
            AppRowHolder holder = (AppRowHolder) child.getTag();

            if (holder.checkBox.isChecked()) {
                positions[i] = holder.position;
            } else {
                positions[i] = -1;
            }
        }

        return positions;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Opens the system settings of the next checked app; the move continues on resume
    private void attemptMove(int startIndex) {
        LogHelper.log("CAT_MOVE_DATA", 1, "attemptMove : " + startIndex);

        // End of the snapshot: clearing moving ends the round trips.
        if (startIndex >= checkedPositions.length) {
            LogHelper.log("CAT_MOVE_DATA", 1, "attemptMove : return doing nothing");
            moving = false;
            return;
        }

        // Stored before the settings screen opens so that onResume can find the app that was just
        // handled.
        this.moveIndex = startIndex;

        // Unchecked entries are skipped by recursion; the depth is bounded by the number of rows,
        // which is at most three.
        if (checkedPositions[startIndex] == -1) {
            attemptMove(startIndex + 1);
        } else if (appList == null) {
            LogHelper.log("CAT_MOVE_DATA", 1, "App list null : Cant move app");
        } else {
            ApplicationInfo app = appList.get(checkedPositions[startIndex]);

            if (app != null) {
                // Only an app reported as not on external storage gets its settings screen opened;
                // any other app sets allMoved and no screen opens.
                boolean canMove = AppUtils.isNotOnExternalStorage(app);
                LogHelper.log("CAT_MOVE_DATA", 1, "attemptMove : " + app.packageName + " : " + canMove);

                if (canMove) {
                    openAppSettings(app.packageName);
                } else {
                    LogHelper.log("CAT_MOVE_DATA", 1, "MovedApp : case 3 : ");
                    allMoved = true;
                }
            } else {
                LogHelper.log("CAT_MOVE_DATA", 1, "Cant move app");
            }
        }
    }

    private void openAppSettings(String packageName) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", packageName, null));
        // The standard app-details settings action with a package: URI opens the system info
        // screen for that package. onActivityResult only forwards to super, so progress is driven
        // from onResume.
        startActivityForResult(intent, 100);
    }

    @Override
    public int getCardId() {
        return 24;
    }

    @Override
    public int getAnimationCategory() {
        return 3;
    }

    @Override
    public String getAnalyticsName() {
        // Prefixes "Storage" to the localized card name.
        return "Storage" + getString(MoveDataStrings.ga_move_apps_card);
    }

    @Override
    public void onConfigClicked() {
        if (!MoveDataUtil.hasStoragePermissions()) {
            PermissionUtil.clearPermissionState();
        } else {
            // With permission, sends an app-defined broadcast action instead of opening a screen
            // from here.
            Intent intent = new Intent("com.bratavio.platform.ACTION_STORAGE");
            getContext().sendBroadcast(intent);
        }
    }
}
