package com.bratavio.platform.dashboard.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.components.DashboardPagerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The cards the features post are listed in CardSpecTable's order, and a critical card turns the
 * dashboard status to critical until it is removed.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardCardManagerTest {

    private static final int[] IDS = {61, 15, 3, 34};

    private DashboardCardManager manager;

    @Before
    public void setUp() {
        ApplicationManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        manager = DashboardCardManager.getInstance();
        removeAll();
    }

    @After
    public void tearDown() {
        removeAll();
    }

    private void removeAll() {
        for (int id : IDS) {
            manager.removeCard(id);
        }
    }

    @Test
    public void cardsAreListedByPriorityThenOrder() {
        manager.addCard(Fragment.class, 61);  // group 3
        manager.addCard(Fragment.class, 34);  // group 1, order 2
        manager.addCard(Fragment.class, 3);   // group 1, order 1, critical
        manager.addCard(Fragment.class, 15);  // group 0, critical

        List<CardEntry> list = manager.getList();
        assertEquals(4, list.size());
        assertEquals(15, list.get(0).getId());
        assertEquals(3, list.get(1).getId());
        assertEquals(34, list.get(2).getId());
        assertEquals(61, list.get(3).getId());
        // the list handed out is a copy: the pager appends its status card to it
        list.clear();
        assertEquals(4, manager.getSize());
    }

    @Test
    public void criticalStateFollowsTheCriticalCards() {
        manager.addCard(Fragment.class, 61);
        assertFalse(manager.hasCriticalCard());
        assertEquals(-1, manager.getCriticalCardIndex());

        manager.addCard(Fragment.class, 3);
        assertTrue(manager.hasCriticalCard());
        assertEquals(0, manager.getCriticalCardIndex());

        assertTrue(manager.removeCard(3, true));
        assertFalse(manager.hasCriticalCard());
    }

    @Test
    public void aCardIsListedOnceAndRemovedOnce() {
        assertTrue(manager.addCard(Fragment.class, 34));
        assertFalse(manager.addCard(Fragment.class, 34));
        assertTrue(manager.containsCard(34));
        assertEquals(1, manager.getSize());

        assertTrue(manager.removeCard(34, false));
        assertFalse(manager.removeCard(34, false));
        assertFalse(manager.hasCard(34));
    }

    @Test
    public void pagerShowsTheCardsThenTheStatusCard() {
        manager.addCard(Fragment.class, 61);
        manager.addCard(Fragment.class, 15);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        DashboardPagerAdapter pager = new DashboardPagerAdapter(host.getSupportFragmentManager(), host);
        assertEquals(3, pager.getCount());
        assertEquals(15, pager.getItemId(0));
        assertEquals(58, pager.getItemId(2));

        // closing a card takes it off the pager and out of the manager
        pager.setCardEnabled(15, true);
        assertEquals(2, pager.getCount());
        assertEquals(-1, pager.findCardPosition(15));
        assertFalse(manager.containsCard(15));
    }
}
