/*
 * Runnable that makes the given HomescreenDisplay start its hide animation when it runs.
 */
package com.bratavio.platform.floatingwindow.ui.homescreen;

class RefreshTask implements Runnable{
    final HomescreenDisplay owner;

    RefreshTask(HomescreenDisplay owner1){
        owner = owner1;
    }

    @Override
    public void run() {
        owner.animateHide();
    }
}
