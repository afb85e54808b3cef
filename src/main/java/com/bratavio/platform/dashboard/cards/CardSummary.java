package com.bratavio.platform.dashboard.cards;

/**
 * What the dashboard pager needs from every card page: the card id, the animation category of
 * the card and a refresh hook.
 */
public interface CardSummary {

    /**
     * @return the id of the card, the same id it was added with to DashboardCardManager
     */
    int getCardId();

    /**
     * @return the animation category the card's animation view plays
     */
    int getAnimationCategory();

    void refresh();
}
