package com.bratavio.platform.galleryintruder.ui.intruder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratavio.platform.R;
import com.bratavio.platform.alerts.GalleryIntruderUtil;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.dashboard.components.cards.PromoCardFragment;
import com.bratavio.platform.views.CardAnimationView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Dashboard card 84 (GalleryIntruderUtil.addIntruderPromoCard): asks for the permissions the
 * intruder photo needs (storage, camera, overlay) while any of them is missing. The action opens
 * the permission wizard for them; the card leaves once they are all granted.
 */
public class IntruderPromoCard extends PromoCardFragment {

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        setTitle(R.string.intruder_promo_card_title);
        setActionDesc(R.string.intruder_promo_card_desc);
        setActionText(R.string.intruder_promo_card_action);
        setSummaryVisible(false);
        setStateLevel(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (PermissionUtil.hasAllPermissions(GalleryIntruderUtil.getRequiredPermissions())) {
            notifyDashboardClosed();
        }
    }

    @Override
    public void shareCard() {
        Intent intent = PermissionUtil.createPermissionWizardIntent(getActivity());
        Bundle args = new Bundle();
        args.putStringArrayList(PermissionUtil.requestedPermissionsKey,
                new ArrayList<String>(Arrays.asList(GalleryIntruderUtil.getRequiredPermissions())));
        intent.putExtra("EXTRA_FRAGMENT_ARGS", args);
        startActivity(intent);
    }

    @Override
    public void openConfig() {
        shareCard();
    }

    @Override
    public String getAnalyticsName() {
        return "Intruder promo card";
    }

    @Override
    public int getCardId() {
        return 84;
    }

    @Override
    public int getAnimationCategory() {
        return 5;
    }

    @Override
    public void onAnimationCompleted(CardAnimationView cardAnimationView) {
    }
}
