package com.bratavio.platform.dashboard.cards;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the cards shown on the dashboard. Features add a card by its fragment class and card
 * id, and remove it by id when the issue it reports is gone. The list is kept in the order of
 * CardSpecTable: by priority group first, then by the order inside the group. A card marked critical
 * in CardSpecTable turns the dashboard status to critical while it is listed.
 *
 * Changes are announced to the dashboard (target 39) with event 107, which the status card
 * redraws on.
 */
public class DashboardCardManager {

    private static final String TAG = "DASHBOARD";

    private static DashboardCardManager instance;

    private final ArrayList<CardEntry> cards = new ArrayList<CardEntry>();

    private DashboardCardManager() {
    }

    public static synchronized DashboardCardManager getInstance() {
        if (instance == null) {
            instance = new DashboardCardManager();
        }
        return instance;
    }

    /**
     * Adds the card unless a card with the same id is listed already.
     *
     * @return true when the card was added
     */
    public boolean addCard(Class<?> cardClass, int id) {
        CardEntry entry = new CardEntry(cardClass, id);
        synchronized (cards) {
            if (cards.contains(entry)) {
                LogHelper.log(TAG, 1, "addCard: already listed : " + id);
                return false;
            }
            int position = 0;
            while (position < cards.size() && compare(cards.get(position).getId(), id) <= 0) {
                position++;
            }
            cards.add(position, entry);
            LogHelper.log(TAG, 1, "addCard: " + id + " at " + position + " count : " + cards.size());
        }
        notifyChanged();
        return true;
    }

    public boolean removeCard(int id) {
        return removeCard(id, true);
    }

    /**
     * Removes the card with this id.
     *
     * @param notify true to announce the change to the dashboard
     * @return true when a card was removed
     */
    public boolean removeCard(int id, boolean notify) {
        boolean removed;
        synchronized (cards) {
            removed = cards.remove(new CardEntry(null, id));
        }
        LogHelper.log(TAG, 1, "removeCard: " + id + " removed : " + removed);
        if (removed && notify) {
            notifyChanged();
        }
        return removed;
    }

    public boolean containsCard(int id) {
        synchronized (cards) {
            return cards.contains(new CardEntry(null, id));
        }
    }

    public boolean hasCard(int id) {
        return containsCard(id);
    }

    public int indexOfCard(int id) {
        synchronized (cards) {
            return cards.indexOf(new CardEntry(null, id));
        }
    }

    public CardEntry getCardAt(int index) {
        synchronized (cards) {
            return cards.get(index);
        }
    }

    public int getSize() {
        synchronized (cards) {
            return cards.size();
        }
    }

    /**
     * @return a copy of the list, in display order; the caller may change it freely
     */
    public List<CardEntry> getList() {
        synchronized (cards) {
            return new ArrayList<CardEntry>(cards);
        }
    }

    public boolean hasCriticalCard() {
        return getCriticalCardIndex() != -1;
    }

    /**
     * @return the position of the first critical card in the list, or -1 when none is listed
     */
    public int getCriticalCardIndex() {
        synchronized (cards) {
            for (int i = 0; i < cards.size(); i++) {
                if (isCritical(cards.get(i).getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static boolean isCritical(int id) {
        try {
            return CardSpecTable.isCritical(id);
        } catch (NullPointerException e) {
            // no rule for this id
            return false;
        }
    }

    /**
     * Orders two card ids by CardSpecTable's priority group, then by the order inside the group. Ids
     * without a rule go last.
     */
    private static int compare(int first, int second) {
        int result = Integer.compare(rank(first, true), rank(second, true));
        if (result == 0) {
            result = Integer.compare(rank(first, false), rank(second, false));
        }
        return result;
    }

    private static int rank(int id, boolean group) {
        try {
            return group ? CardSpecTable.getPriority(id) : CardSpecTable.getOrder(id);
        } catch (NullPointerException e) {
            return Integer.MAX_VALUE;
        }
    }

    private void notifyChanged() {
        ApplicationManager.getInstance().notifyEvent(39, null, 107);
    }
}
