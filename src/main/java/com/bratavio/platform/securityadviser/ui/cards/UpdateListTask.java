/*
 * Runnable that calls refreshList on its RiskSettingFragment; onResume posts it after a pause to
 * reload the list.
 */
package com.bratavio.platform.securityadviser.ui.cards;

class UpdateListTask implements Runnable {

    final RiskSettingFragment owner;

    UpdateListTask(RiskSettingFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        owner.refreshList ();
    }
}
