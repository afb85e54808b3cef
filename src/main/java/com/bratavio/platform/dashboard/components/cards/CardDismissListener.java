package com.bratavio.platform.dashboard.components.cards;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.dialog.DismissListener;

/**
 * Implements the listeners used by an informational card dialog. The positive click lets the card
 * handle the dialog's dismissal; every click closes the dialog.
 *
 */
class CardDismissListener implements DismissListener, ButtonListener {

    final InformationalCard card;

    CardDismissListener(InformationalCard card) {
        this.card = card;
    }


    /**
     * Cancelling does nothing, so the card is not told about a cancelled dialog.
     */
    @Override
    public void onDismiss2(DialogFragment d) {
    }

    @Override
    public boolean onPositiveClick(DialogFragment d) {
        card.shareTip();
        return true;
    }

    /**
     * Only the positive button reaches the card; this one just lets the dialog close.
     */
    @Override
    public boolean onNegativeClick(DialogFragment d) {
        return true;
    }

}
