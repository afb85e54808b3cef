/*
 * A promo card that opens the ScrMoveData screen and shows the result that screen reports back.
 * The move screen is launched for a result, either from the config action or from the share
 * action. When it returns RESULT_OK with a moved size, refreshCard changes the pending promo into
 * a success message, hides the action, and lowers the state level from 3 to 2.
 */
package com.bratavio.platform.movetosdcard.ui.movedata;

import android.content.Intent;

import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.platform.dashboard.components.cards.PromoCardFragment;
import com.bratavio.platform.movetosdcard.MoveDataStrings;
import com.bratavio.platform.movetosdcard.ui.activities.ScrMoveData;
import com.bratavio.platform.views.CardAnimationView;

public class MoveDataCard extends PromoCardFragment {

    private boolean moveRequested = false;
    private long movedSize = 0L;

    @Override
    public void onResume() {
        super.onResume();
        refreshCard();
    }

    private void refreshCard() {
        setStateText(MoveDataStrings.title_move_data);
        setStateLevel(3);
        setTitle(MoveDataStrings.title_storage);

        // A size of 0 means no result has arrived yet, or the result reported zero bytes; both
        // cases keep the pending promo and its action.
        if (movedSize == 0L) {
            setActionDesc(getString(MoveDataStrings.move_data_promo_action_pending));
            setActionVisible(true);
        } else {
            setActionDesc(getString(
                    MoveDataStrings.msg_card_moved_success,
                    new Object[]{SizeFormatter.formatBytes(movedSize, 2, true)}));
            setActionVisible(false);
            setStateLevel(2);
        }
    }

    @Override
    public void openConfig() {
        launchMoveScreen();
    }

    @Override
    public void shareCard() {
        launchMoveScreen();
    }

    private void launchMoveScreen() {
        moveRequested = true;
        Intent moveIntent = new Intent(getHostActivity(), ScrMoveData.class);
        moveIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Process type 0 and request code 200 are the values that onActivityResult and the move
        // screen exchange.
        moveIntent.putExtra("KEY_PROCESS_TYPE", 0);
        startActivityForResult(moveIntent, 200);
    }

    @Override
    public int getCardId() {
        return 86;
    }

    @Override
    public int getAnimationCategory() {
        return 3;
    }

    @Override
    public String getAnalyticsName() {
        return getString(MoveDataStrings.ga_move_data_promo);
    }

    @Override
    public void onAnimationCompleted(CardAnimationView view) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 200:
                // -1 is Activity.RESULT_OK. A missing extra falls back to 0, which leaves the card
                // in its pending state.
                if (resultCode == -1 && data != null) {
                    movedSize = data.getLongExtra("EXTRA_MOVED_SIZE", 0L);
                    refreshCard();
                    refresh();
                }
                break;
        }
    }
}
