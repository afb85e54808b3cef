package com.bratavio.platform.galleryintruder.ui.intruder;

import android.os.Bundle;
import android.view.View;

import com.bratavio.platform.R;
import com.bratavio.platform.alerts.GalleryIntruderUtil;
import com.bratavio.platform.dashboard.components.cards.PromoCardFragment;
import com.bratavio.platform.views.CardAnimationView;

/**
 * Dashboard card 76 (GalleryIntruderUtil.addLowMemoryCardForIntruder): an intruder photo could
 * not be stored for lack of space. The action opens the intruder gallery, where photos are
 * deleted; closing the card dismisses it.
 */
public class IntruderStorageCard extends PromoCardFragment {

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        setTitle(R.string.intruder_storage_card_title);
        setActionDesc(R.string.intruder_storage_card_desc);
        setActionText(R.string.intruder_storage_card_action);
        setSummaryVisible(false);
        setStateLevel(0);
    }

    @Override
    public void shareCard() {
        startActivity(GalleryIntruderUtil.getIntruderGalleryIntent());
        notifyDashboardClosed();
    }

    @Override
    public void openConfig() {
        shareCard();
    }

    @Override
    public String getAnalyticsName() {
        return "Intruder storage card";
    }

    @Override
    public int getCardId() {
        return 76;
    }

    @Override
    public int getAnimationCategory() {
        return 5;
    }

    @Override
    public void onAnimationCompleted(CardAnimationView cardAnimationView) {
    }
}
