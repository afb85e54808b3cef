/*
 * Static helpers for the move-data feature. The status checks read the status number from the
 * MoveDataManager singleton, and openMoveDataScreen starts ScrMoveData with the process type as an
 * extra. showMoveDataCards adds one dashboard card chosen by type, and hasStoragePermissions asks
 * PermissionUtil which entries of getStoragePermissions are still denied. Nothing is cached here,
 * so each call reads those singletons again.
 */
package com.bratavio.platform.alerts;

import android.Manifest;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.movetosdcard.backend.MoveDataManager;
import com.bratavio.platform.movetosdcard.ui.activities.ScrMoveData;
import com.bratavio.platform.movetosdcard.ui.movedata.MoveAppsFragment;
import com.bratavio.platform.movetosdcard.ui.movedata.MovePhotosCardFragment;

import java.util.ArrayList;

public class MoveDataUtil {


    public static boolean isMoveDataRunning() {
        return MoveDataManager.getInstance().getMoveStatus() == 2;
    }

    public static boolean isMoveDataCompleted() {
        return MoveDataManager.getInstance().getMoveStatus() == 3;
    }

    /**
     * Status 2 or 3 gives true and every other status value gives false, so callers cannot tell
     * running from completed by this result alone.
     */
    public static boolean isMoveDataBusy() {
        return isMoveDataRunning() || isMoveDataCompleted();
    }

    public static void openMoveDataScreen(int processType) {
        LogHelper.log("CAT_MOVE_DATA", 1,
                "MoveDataUtil : showing settings :" + processType);

        Intent intent = new Intent(ApplicationManager.getInstance().getContext(), ScrMoveData.class);
        // setFlags replaces all earlier flags, so it must run before addFlags; if the two were
        // swapped, NEW_TASK would be wiped. SINGLE_TOP reuses an instance already on top, which
        // then gets this intent through onNewIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // This flag lets the start succeed even when the shared context is not an Activity, a case
        // where Android otherwise refuses to start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KEY_PROCESS_TYPE", processType);
        ApplicationManager.getInstance().getContext().startActivity(intent);
    }

    public static void showMoveDataCards(int autoPrepareType) {
        LogHelper.log("CAT_MOVE_DATA", 1,
                "MoveDataUtil : showMoveDataCards enters :" + autoPrepareType);
        // 0 adds the apps card with type 24, and 1 adds the photos card with type 22; -1 and any
        // other value add nothing.
        switch (autoPrepareType)
        {
            case -1:
                break;
            case 0:
            {
                DashboardCardManager.getInstance().addCard(MoveAppsFragment.class, 24);
                onCardShown(24);
            }
            break;
            case 1:
            {
                DashboardCardManager.getInstance().addCard(MovePhotosCardFragment.class, 22);
                onCardShown(22);
            }
            break;
        }

    }


    private static  void onCardShown(int cardType) {

    }

    /**
     * Method to check if current app has storage permissions
     * @return storage permission granted or not
     */
    public static boolean hasStoragePermissions() {
        String[] storagePermissions = getStoragePermissions();
        ArrayList<String> leftDeniedPermissions = PermissionUtil.getDeniedPermissions(ApplicationManager.getAppContext(),
                storagePermissions);
        // A null list counts as not granted; only an empty list, with nothing denied, gives true.
        return (leftDeniedPermissions != null && leftDeniedPermissions.size() == 0);
    }

    /**
     * Method to get required storage permissions for move data screen
     * @return list of required permissions
     */
    public static String[] getStoragePermissions() {
        // A new array is built on each call, so a caller may change it without affecting later
        // calls.
        return new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "L_WRITE_SD_CARD"
        };
    }
}
