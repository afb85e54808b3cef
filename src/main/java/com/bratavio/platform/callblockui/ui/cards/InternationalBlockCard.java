/*
 * A dashboard promo card about a change between the home country and the floating country reported
 * by CallBlockerSdk. onViewCreated reads both names, and onResume writes either the prompt texts
 * or the result text. Pressing the action, when the call-block dialog is allowed, switches to the
 * result, cancels notification 1003 and opens the summary; otherwise it clears the permission
 * state. The config button opens the call-block settings screen under the same check.
 */
package com.bratavio.platform.callblockui.ui.cards;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.callblockui.ui.activities.ScrCbSettings;
import com.bratavio.platform.dashboard.components.cards.PromoCardFragment;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.callblock.CallBlockerSdk;

public class InternationalBlockCard extends PromoCardFragment {
  /**
   * The country names default to empty strings, so text built before onViewCreated shows blank
   * names.
   */
  private String homeCountryName = "";
  private String floatingCountryName = "";
  /**
   * Once set, the flag stays true for the life of this fragment instance.
   */
  private boolean resultShown;

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setStateLevel(2);
    homeCountryName = CallBlockerSdk.getHomeCountryName();
    floatingCountryName = CallBlockerSdk.getFloatingCountryName();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Texts are re-applied on every resume, so without this flag the card would fall back to the
    // prompt after the action.
    if (resultShown) {
      showResultCard();
    } else {
      setTitle(getString(StringRes.msg_block_number_international_country_change_title));
      setSubText(getString(StringRes.msg_block_number_international_country_change_desc, homeCountryName));
      setActionText(getString(StringRes.btn_ok));
    }
  }

  @Override
  public void onAnimationCompleted(CardAnimationView cardAnimationView) {
  }

  @Override
  public void shareCard() {
    if (!CallBlockManager.isCallBlockDialogAllowed()) {
      // Nothing else happens in this branch; the card stays in its prompt state.
      PermissionUtil.clearPermissionState();
    } else {
      showResultCard();
      NotificationHelper.cancelNotification(ApplicationManager.getInstance().getContext(), 1003);
      LogHelper.log("INTERNATIONAL_CALL_BLOCK", 3, "Removing card as action performed");
      openSummary();
    }
  }

  private void showResultCard() {
    LogHelper.log("INTERNATIONAL_CALL_BLOCK", 3, "Display Result card");
    // The two names are joined with " & ". For example, home "India" and floating "Nepal" give
    // "India & Nepal". The action button is also hidden, so the result cannot be triggered twice.
    setSubText(getString(StringRes.msg_block_number_international_country_change_subdesc, homeCountryName + " & " + floatingCountryName));
    setActionVisible(false);
    resultShown = true;
  }

  @Override
  public void openConfig() {
    LogHelper.log("INTERNATIONAL_CALL_BLOCK", 3, "Config clicked from Promo card");
    if (!CallBlockManager.isCallBlockDialogAllowed()) {
      PermissionUtil.clearPermissionState();
    } else {
      Intent intent = new Intent(getActivity(), ScrCbSettings.class);
      // With SINGLE_TOP, an existing settings screen at the top of the task is reused rather than
      // stacked again.
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      startActivity(intent);
    }
  }

  @Override
  public int getCardId() {
    return 54;
  }

  @Override
  public int getAnimationCategory() {
    return 5;
  }

  @Override
  public String getAnalyticsName() {
    return "Block Numbers" + getString(StringRes.analytics_int_cb_country_chng);
  }
}
