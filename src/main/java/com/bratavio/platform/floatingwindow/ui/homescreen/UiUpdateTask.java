/*
 * Finishes the force-stop flow when run: if the helper still has a uiHelper, it makes the
 * background translucent, reports completion with the stored visible flag, and then clears the
 * helper's references.
 */
package com.bratavio.platform.floatingwindow.ui.homescreen;

class UiUpdateTask implements Runnable {
    final ForceStopHelper helper;
    final boolean visible;

    UiUpdateTask(ForceStopHelper helper, boolean visible) {
        this.helper = helper;
        this.visible = visible;
    }

    @Override
    public void run() {
        if (this.helper.uiHelper == null) {
            this.helper.log(1, " uiHelper is null");
            return;
        }
        this.helper.makeBackgroundTranslucent();
        this.helper.uiHelper.onForceStopComplete(visible);
        this.helper.clearReferences();
    }
}
