/*
 * A dialog fragment that asks the user to confirm blocking the number passed in the "BLOCKNUMBER"
 * argument. onCreate reads that number and builds a 20-second countdown timer. onCreateView binds
 * the texts, wires the buttons and checkbox to onClick, requests an ad and starts the timer.
 * Confirming adds the number through CallBlockerSdk, and every exit path finishes the host
 * activity. onDismiss then clears CallBlockManager.dialogShowing and cancels the timer. adHolder,
 * separatorView and counterView are package-visible so that package classes such as
 * AddNumberAdListener can change them.
 */
package com.bratavio.platform.callblockui.ui.blockdialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PrivacyProtectionUtil;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.callblockui.LayoutRes;
import com.bratavio.platform.callblockui.ResourceIds;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.callblockui.StyleRes;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiHelper;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.ads.AdBuilder;
import com.bratavio.sdk.ads.AdRequestOptions;
import com.bratavio.sdk.ads.AdType;
import com.bratavio.sdk.ads.BaseAd;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.blocker.model.ListItem;

public class AddNumberDialog extends DialogFragment implements View.OnClickListener {
  private TextView numberView;
  private TextView descriptionView;
  private TextView confirmView;
  TextView counterView;
  private Button okButton;
  private Button cancelButton;
  private CheckBox doNotShowCheckBox;
  private DialogCountdownTimer countdownTimer;
  private String blockNumber;
  FrameLayout adHolder;
  View separatorView;
  private BaseAd adView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The style is set before super.onCreate, so the dialog built later picks up the no-title
    // theme.
    setStyle(STYLE_NO_TITLE, StyleRes.QhTheme_Dialog_CBGlobal);
    super.onCreate(savedInstanceState);
    Bundle arguments = getArguments();
    if (arguments != null) {
      blockNumber = arguments.getString("BLOCKNUMBER");
      // The timer runs 20000 ms in 1000 ms ticks, which gives 20 ticks and matches the 20 shown in
      // the counter text. It is created only when arguments exist, yet onCreateView starts it
      // unconditionally, so the fragment must be given arguments.
      countdownTimer = new DialogCountdownTimer(this, 20000L, 1000L);
      GoogleAnalyticsTracker.getInstance().sendScreenView(("Block Numbers" + ResourceUtils.getString(StringRes.analytics_cb_global_dialog)));

    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);

    // The view from super is discarded and replaced by this layout.
    view = inflater.inflate(LayoutRes.dlg_frg_cb_global_add_number, container, false);

    numberView = (TextView) view.findViewById(ResourceIds.tvNumber);
    numberView.setText(blockNumber);

    descriptionView = (TextView) view.findViewById(ResourceIds.tvDescr1);
    descriptionView.setText(getString(StringRes.lbl_dlg_block_number));

    confirmView = (TextView) view.findViewById(ResourceIds.tvDescr2);
    confirmView.setText(getString(StringRes.lbl_dlg_block_number_confirm));

    counterView = (TextView) view.findViewById(ResourceIds.tvCounter);
    counterView.setText(getString(StringRes.lbl_dlg_counter, 20));

    doNotShowCheckBox = (CheckBox) view.findViewById(ResourceIds.cbDoNotShow);
    doNotShowCheckBox.setOnClickListener(this);

    okButton = (Button) view.findViewById(ResourceIds.btnOk);
    cancelButton = (Button) view.findViewById(ResourceIds.btnCancel);
    adHolder = (FrameLayout) view.findViewById(ResourceIds.flAdHolder);
    separatorView = view.findViewById(ResourceIds.seperator);
    okButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);

    // The ad is requested before the timer starts. adHolder must already be bound here because
    // loadAd and the listener use it.
    loadAd();
    countdownTimer.start();
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    numberView = null;
    descriptionView = null;
    confirmView = null;
    counterView = null;
    doNotShowCheckBox = null;
    // Both this method and onDismiss cancel and null the timer under a null check, so whichever
    // runs first stops it and the other skips it.
    if (countdownTimer != null) {
      countdownTimer.cancel();
      countdownTimer = null;
    }
  }

  /**
   * The method returns true only when addCallRecord reports a positive value. A null or empty
   * number returns false without any message. A number whose existing entry is enabled or blocked
   * gets the "already added" toast, and a private contact gets its own toast; both finish the
   * activity and return false.
   */
  private boolean addNumberToBlockList() {
    LogHelper.log("CALL_BLOCKER", 1, "Number to block:" + blockNumber);
    if (blockNumber != null && !blockNumber.equals("")) {
      ListItem info = CallBlockerSdk.getBlockedNumber(blockNumber);
      if (info != null && (info.isEnabled() || info.isBlocked())) {
        UiUtils.makeToast(StringRes.lbl_cb_dlg_number_already_added, Toast.LENGTH_SHORT);
        dismissDialog();
      } else {
        if (!PrivacyProtectionUtil.isPrivateContact2(blockNumber)) {
          String gaEventLabel = ResourceUtils.getString(StringRes.ga_cb_dnd_add_event);
          GoogleAnalyticsTracker.getInstance().sendEvent("Block Numbers", "Setting Changed", gaEventLabel, null);
          //add number
          long returnVal = CallBlockerSdk.addCallRecord("", blockNumber, 1, 0);
          LogHelper.log("CALL_BLOCKER", 1, "Global Dialog add number" + blockNumber + " 1 0 isAdded=" + returnVal);
          // Zero or a negative return is treated as a failed insert and falls through to false.
          if (returnVal > 0) {
            return true;
          }
        } else {
          UiUtils.makeToast(StringRes.lbl_cb_dlg_number_present_in_private_contacts, Toast.LENGTH_SHORT);
          dismissDialog();
        }
      }
    }
    return false;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == ResourceIds.cbDoNotShow) {
      LogHelper.log("CALL_BLOCKER", 1, "doNotShow checkbox clicked, value is " + doNotShowCheckBox.isChecked());
      // The stored setting is the inverse of the checkbox, so ticking "do not show" passes false
      // and unticking passes true.
      CallBlockManager.setCallRejectionEnabled(ApplicationManager.getAppContext(), !doNotShowCheckBox.isChecked());
      String gaEventLabel = ResourceUtils.getString(StringRes.analytics_cb_dnd) + " :" + doNotShowCheckBox.isChecked();
      GoogleAnalyticsTracker.getInstance().sendEvent("Block Numbers", "Setting Changed", gaEventLabel, null);
    } else if (id == ResourceIds.btnOk) {
      // The result is not checked here, and the activity is finished in both cases.
      addNumberToBlockList();
      dismissDialog();
    } else if (id == ResourceIds.btnCancel) {
      dismissDialog();
    }
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // The flag is reset on every dismissal, whatever triggered it.
    CallBlockManager.dialogShowing = false;
    LogHelper.log("CALL_BLOCKER", 3, "onDismiss");
    if (countdownTimer != null) {
      countdownTimer.cancel();
      countdownTimer = null;
    }
    if (getActivity() != null) {
      getActivity().finish();
    }
  }

  /**
   * The fragment is not dismissed directly. Finishing the host activity closes the dialog, which
   * then reaches onDismiss.
   */
  final void dismissDialog() {
    if (getActivity() != null) {
      getActivity().finish();
    }
  }

  private void loadAd() {
    // An ad is requested only when this license check returns true; otherwise the holder keeps its
    // layout visibility.
    if (LicenseHelper.shouldSkipCheck()) {
      int adDefaultWidth = UiHelper.getAdDialogWidth(getContext());
      // The holder stays hidden until the listener reports a load. The ad is sized to the dialog
      // width and 100 high.
      adHolder.setVisibility(View.GONE);
      int width = adDefaultWidth;
      int height = 100;
      AdRequestOptions adDefaultSize = new AdRequestOptions(width, height);
      adView = new AdBuilder().setAdSizeProvider(adDefaultSize)
                   .setAdType(AdType.NATIVE_EXPRESS)
                   .setAdUnitId(getString(StringRes.ad_cb_national_global_bottom))
                   .setContainer(adHolder)
                   .build();
      // If build returns null, no listener is attached and the ad area stays hidden.
      if (adView != null) {
        adView.setListener(new AddNumberAdListener(this));
        adView.show();
      }
    }
  }
}
