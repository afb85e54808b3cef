/*
 * Supplies the dashboard ViewPager with one fragment per CardEntry, taking the list from the
 * DashboardCardManager singleton and adding a status card (id 58) as its last entry. Pages are
 * built from each entry's fragment class name, and the card id serves as the item id. Lookups and
 * removals build a CardEntry with a null class and only the id, so they rely on CardEntry equality
 * matching by id. Methods that change the list call notifyDataSetChanged so the pager asks
 * getItemPosition again for each live fragment.
 */
package com.bratavio.platform.dashboard.components;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.dashboard.cards.CardEntry;
import com.bratavio.platform.dashboard.cards.CardSummary;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.dashboard.components.cards.StatusCardFragment;

import java.util.List;

/**
 * Provides Card views for the ViewPager.
 */
public class DashboardPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private List<CardEntry> cards;
    private FragmentManager fragmentManager;

    /**
     * Creates a DashboardPagerAdapter, and prepares the list of cards to be listed in the Dashboard
     * @param fm FragmentManager of the owner activity
     * @param ctx Context
     */
    public DashboardPagerAdapter(FragmentManager fm, Context ctx) {
        super(fm);
        context = ctx;
        fragmentManager = fm;
        loadCards();
    }

    public void loadCards() {
        cards = DashboardCardManager.getInstance().getList();
        // status card, kept as the last entry of the list
        cards.add(new CardEntry(StatusCardFragment.class, 58));
        LogHelper.log("DASHBOARD_UI", 1, "Reloaded.. : count : " + cards.size());
        // Without this the pager keeps its old page count and fragments after a reload.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        CardEntry entry = cards.get(position);
        return Fragment.instantiate(context, entry.getCardClass().getName());
    }

    @Override
    public int getItemPosition(Object itemObject) {
        // Only CardSummary fragments are expected in this pager, so anything else is rejected.
        if (!(itemObject instanceof CardSummary)) {
            throw new IllegalStateException("Object is not a DashboardCard");
        }
        CardEntry dummyEntry = new CardEntry(null, ((CardSummary) itemObject).getCardId());
        if (cards.isEmpty()) {
            // -1 is PagerAdapter.POSITION_UNCHANGED, so on an empty list the pager leaves the
            // fragment where it is.
            return -1;
        }
        int currentIndex = cards.indexOf(dummyEntry);
        // For example, a card with id 50 now at index 2 moves to page 2, while a card gone from
        // the list gets POSITION_NONE and the pager destroys it.
        return currentIndex != -1 ? currentIndex : POSITION_NONE;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    public void setCardEnabled(int id, boolean isScanningId) {
        // Take a dummy object

        CardEntry dummyEntry = new CardEntry(null, id);
	    // The local list is changed first, so if the manager call below throws, the card is gone
	    // here but no notify is sent.
	    cards.remove(dummyEntry);


        try {
            DashboardCardManager.getInstance().removeCard(id, isScanningId);
            LogHelper.log("DASHBOARD", 1, "Size : " + DashboardCardManager.getInstance().getSize());

            notifyDataSetChanged();
        } catch (Exception ex) {
            LogHelper.logException("DASHBOARD_UI", 1, "Exception occured ", ex);
        }
    }

    public int findCardPosition(int id) {
        return cards.indexOf(new CardEntry(null, id));
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags its fragments with this value, so a fragment stays tied to its
        // card id rather than to its page index.
        return cards.get(position).getId();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        LogHelper.log("DASHBOARD_UI", 1, "Destroying " + object + " from pager");
        // The card is refreshed before the base class detaches it.
        if (null != object && object instanceof CardSummary) {
            ((CardSummary) object).refresh();
        }
        super.destroyItem(container, position, object);
    }

    public void removeStaleCard(int position) {
        // ignore if it is for the last element

        if (position == (getCount() - 1) || position >= getCount()) {
            // The last entry is the status card and is never removed this way. For example, with a
            // count of 5, position 4 and anything above it return here.
            return;
        }


        int id = cards.get(position).getId();
        // A card the manager still holds is not stale, so it stays.
        if (DashboardCardManager.getInstance().containsCard(id)) {
            // bail out..
            // no need to refresh without stale presence
            return;
        }

        cards.remove(position);
        notifyDataSetChanged();
    }

    public void addIntruderCard(boolean clearPassword) {
        // 50 and 53 are the intruder card ids
        if (DashboardCardManager.getInstance().containsCard(50) || DashboardCardManager.getInstance().containsCard(53)) {
            LogHelper.log("DASHBOARD_UI", 1, "addIntruderCard : ");

            DashboardCardManager mgr = DashboardCardManager.getInstance();
            int index1 = mgr.indexOfCard(50);
            int index2 = mgr.indexOfCard(53);


            if (index1 != -1) {
                CardEntry card = mgr.getCardAt(index1);
                if (!cards.contains(card)) {
                    // Inserting at size() - 1 keeps the status card last. With 4 entries, the card
                    // goes in at index 3 and the status card moves to index 4.
                    cards.add(cards.size() - 1, card);
                    notifyDataSetChanged();
                }
            }

            if (index2 != -1) {
                CardEntry card = mgr.getCardAt(index2);
                if (!cards.contains(card)) {
                    cards.add(cards.size() - 1, card);
                    notifyDataSetChanged();
                }
            }
        }
    }
}
