/*
 * Holds an ordered list of activation screen identifiers from an ItemListProvider and a cursor
 * into it, handing out screens one step forwards or back. Each load or reload method swaps in a
 * different provider list and rewinds the cursor to -1, so the next nextScreen call returns that
 * list's first entry. One shared instance is created eagerly and replaced by reset.
 */
package com.bratavio.platform.license.ui.activation;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.license.LicenseInfo2;

import java.util.ArrayList;

/**
 * Steps forwards and backwards through the ordered list of activation screens.
 */
public class ScreenManager {

    private static ScreenManager instance = new ScreenManager();
    private int currentIndex = -1;
    private ArrayList<String> screens;
    private com.bratavio.platform.license.backend.ItemListProvider backend = new com.bratavio.platform.license.backend.ItemListProvider(
            new FlowScreenProvider());

    /**
     * Takes the reduced list, getItems(false), only when notifications are disabled and
     * isPermissionGranted holds; if either check fails, getItems(true) is used.
     */
    private ScreenManager() {
        if (!LicenseInfo2.getInstance().isNotificationsEnabled()
                && isPermissionGranted()) {
            screens = backend.getItems(false);
        }
        else {
            screens = backend.getItems(true);
        }
        currentIndex = -1;
    }

    /**
     * A new manager re-runs the constructor's list choice against the current notification and
     * connection state.
     */
    public static ScreenManager reset() {
        instance = null;
        instance = new ScreenManager();
        LogHelper.log("ACTIVATION", 1, "*** load fresh screens..");
        return instance;
    }

    public static ScreenManager getInstance() {
        return instance == null ? new ScreenManager() : instance;
    }

    /**
     * True exactly when NetworkUtils reports status 0 for connection type 1 on the application
     * context.
     */
    protected boolean isPermissionGranted() {
        return NetworkUtils.getConnectionStatusForType(
                ApplicationManager.getAppContext(), 1) == 0;
    }

    public void reloadScreens(boolean fullMode) {
        LogHelper.log("ACTIVATION", 1, "*** reload relaod screens..");
        screens = backend.getItems(fullMode);
        currentIndex = -1;
    }

    public void reloadRenewScreens() {
        LogHelper.log("ACTIVATION", 1, "*** reload renew screens..");
        screens = backend.getPendingItems();
        currentIndex = -1;
    }

    public void reloadRestoreScreens() {
        LogHelper.log("ACTIVATION", 1, "*** reload restore screens..");
        screens = backend.getPrimaryItems();
        currentIndex = -1;
    }

    /**
     * The cursor advances before the bounds check, even when null is returned. With screens A, B,
     * C, calls return A, B, C, then null with the cursor at 3; a following previousScreen returns
     * C.
     */
    public String nextScreen() {
        this.currentIndex += 1;

        if (this.currentIndex >= this.screens.size()) {
            return null;
        }

        LogHelper.log("ACTIVATION", 1, "**** Display NextScreen = "
                + this.currentIndex + ":"
                + this.screens.get(this.currentIndex));
        return this.screens.get(this.currentIndex);
    }

    /**
     * After a single nextScreen returned the first screen, this moves the cursor back to -1 and
     * returns null; the next nextScreen returns the first screen again.
     */
    public String previousScreen() {
        this.currentIndex -= 1;

        if (this.currentIndex < 0) {
            return null;
        }

        LogHelper.log("ACTIVATION", 1, "**** Display PreScreen = "
                + this.currentIndex + ":"
                + this.screens.get(this.currentIndex));
        return this.screens.get(this.currentIndex);
    }

    public void loadPremiumPurchaseScreens() {
        LogHelper.log("ACTIVATION", 1,
                "*** load premium purchase screens using product key..");
        screens = backend.getTertiaryItems();
        currentIndex = -1;
    }

    public void loadInsuranceScreens() {
        LogHelper.log("ACTIVATION", 1, "*** load insurance Screens..");

        screens = backend.getSecondaryItems();
        currentIndex = -1;
    }

    public boolean hasScreens() {
        return !screens.isEmpty();
    }
}
