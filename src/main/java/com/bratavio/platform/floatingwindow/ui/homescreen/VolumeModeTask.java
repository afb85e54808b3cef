/*
 * When run, passes the stored ringer mode to the volume tile of the controller's current
 * FloatingDetailsScreen. It skips the update when the owner reference is empty, and it logs any
 * exception instead of throwing.
 */
package com.bratavio.platform.floatingwindow.ui.homescreen;

class VolumeModeTask implements Runnable{
    final int mode;
    final HomescreenController owner;

    VolumeModeTask(HomescreenController controller1, int mode1) {
        owner = controller1;
        mode = mode1;
    }

    @Override
    public void run() {
        try{
            if(owner.owner.get()!=null){
                SwitchesHelper.updateVolumeSwitch((FloatingDetailsScreen) owner.owner.get(), mode);
            }
        } catch (Exception e) {
            owner.log(5, "Error notifying volume ringer mode change",e );
        }
    }
}
