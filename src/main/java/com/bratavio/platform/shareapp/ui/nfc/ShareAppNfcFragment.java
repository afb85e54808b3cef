/*
 * Shows the NFC share-app screen and registers an Android Beam callback that pushes the app's APK
 * files when another device is touched. On JELLY_BEAN and later the view setup wires the default
 * NFC adapter to NfcBeamUrisCallback; on older versions it only shows a not-supported message.
 * Each resume checks that NFC is on: the first time it is off, NFC settings are opened, and if it
 * is still off on the next resume the activity is closed. The back key also closes the whole
 * activity.
 */
package com.bratavio.platform.shareapp.ui.nfc;

import android.annotation.TargetApi;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.shareapp.LayoutIds;
import com.bratavio.platform.shareapp.ResourceIds;
import com.bratavio.platform.shareapp.StringIds;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

public class ShareAppNfcFragment extends BaseFragment {
  /**
   * Set once NFC settings have been opened, so that a later resume with NFC still off finishes the
   * activity instead of opening settings again.
   */
  private boolean settingsLaunched;
  /**
   * Stays null below JELLY_BEAN or when the device has no NFC adapter; onResume then skips its NFC
   * checks entirely.
   */
  private NfcAdapter nfcAdapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(LayoutIds.frg_share_app_nfc, container, false);

    ((BaseActionBarActivity) getActivity())
        .setTitle(ResourceUtils.getString(StringIds.lbl_share_app).toUpperCase());

    // Reset on each view creation, so a recreated view may open NFC settings once more.
    settingsLaunched = false; // Default value

    // Check for supported android version.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      LogHelper.log("SHARE_APP", 3, "FrgShareAppNFC: Setting NFC adapter as >=JELLY_BEAN");
      setupNfcBeam();
    } else {
      LogHelper.log("SHARE_APP", 5, "FrgShareAppNFC: Not Setting NFC adapter as <JELLY_BEAN");
      ((TextView) view.findViewById(ResourceIds.tvNfcInfo))
          .setText(StringIds.msg_nfc_file_not_supported);
    }
    return view;
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  void setupNfcBeam() {
    nfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
    // Without an adapter no Beam callback is registered.
    if (null == nfcAdapter) return;

    LogHelper.log("SHARE_APP", 3, "FrgShareAppNFC: NFC ready for sharing,setting beam URI");

    // Any failure while registering is logged and reported to the user as a long toast instead of
    // propagating out of view creation.
    try {
      // Configure native sharing beam for NFC.
      nfcAdapter.setBeamPushUrisCallback(new NfcBeamUrisCallback(this), getActivity());
    } catch (Exception e) {
      LogHelper.log("SHARE_APP", 5, "FrgShareAppNFC: Exception:" + e);
      UiUtils.showInfoToast(getString(StringIds.msg_app_sharing_failed), Toast.LENGTH_LONG);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
      if (!settingsLaunched) {
        LogHelper.log("SHARE_APP", 3, "FrgShareAppNFC: NFC disabled,launching settings");
        UiUtils.makeToast(ResourceUtils.getString(StringIds.msg_nfc_disabled), Toast.LENGTH_SHORT);
        settingsLaunched = true;
        // Opening settings pauses this screen, so returning from it triggers onResume again, where
        // the flag decides whether to finish.
        Intent intent = com.bratavio.lib.feedback.UiUtils.getNfcSettingsIntent(false, new int[0]);
        startActivity(intent);
      } else {
        // User selected not to turn on the NFC so close the activity.
        getActivity().finish();
      }
    }
  }

  @Override
  public String getAnalyticsName(){
      return "Share App" + ResourceUtils.getString(StringIds.analytics_share_app_nfc);

  }

  @Override
  public boolean onBackPressed() {
    // The base handler's result is ignored; the activity is always finished and the press reported
    // as handled.
    super.onBackPressed();
    getActivity().finish();
    return true;
  }
}
