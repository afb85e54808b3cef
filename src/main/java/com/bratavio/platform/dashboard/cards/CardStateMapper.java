package com.bratavio.platform.dashboard.cards;

import com.bratavio.platform.settings.ColorResources;

/**
 * Maps a card state level (0 low, 1 ok, 2 and 3 good, as the card patterns and state labels use
 * them) to the colour resource of that state.
 */
public final class CardStateMapper {

    private CardStateMapper() {
    }

    public static int mapToState(int level) {
        switch (level) {
            case 0:
                return ColorResources.card_state_low;
            case 1:
                return ColorResources.card_state_ok;
            case 2:
            case 3:
                return ColorResources.card_state_good;
            default:
                return ColorResources.card_state_critical;
        }
    }
}
