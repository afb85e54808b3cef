/*
 * Runnable that builds a custom toast for a message, stores it in the given wizard fragment's
 * toast field, and then shows it.
 */
package com.bratavio.platform.permissionmanager.ui.cards;

import com.bratavio.platform.utils.ToastUtils;

class ToastTask implements Runnable {
    final PermissionWizardFragment card;
    final String message;

    ToastTask(PermissionWizardFragment card, String message) {
        this.card = card;
        this.message = message;
    }

    @Override
    public void run() {
        this.card.toast = ToastUtils.makeCustomToast((CharSequence) this.message, 1000);
        this.card.toast.show();
    }
}
