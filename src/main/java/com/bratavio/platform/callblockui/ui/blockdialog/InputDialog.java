/*
 * Collects a number series and the kinds of blocking to apply, then turns them into a SpamRule
 * through createSeries. A SeriesNumberWatcher calls updateSaveState on every text change, and taps
 * on the call or SMS rows toggle their checkboxes and run the same check, so the save button is
 * enabled only for a 3 to 20 character series with at least one kind selected. On KitKat or later
 * both rows are hidden, the SMS widgets are never looked up, and call blocking stays checked,
 * including after onResume. View references are dropped in onDestroyView, so createSeries and
 * updateSaveState rely on the view existing.
 */
package com.bratavio.platform.callblockui.ui.blockdialog;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.callblockui.DrawableIds;
import com.bratavio.platform.callblockui.LayoutRes;
import com.bratavio.platform.callblockui.ResourceIds;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.sdk.blocker.model.SpamRule;

/**
 * @summary Dialog to add spam series
 */
public class InputDialog extends BaseDialogFragment implements View.OnClickListener {

  private EditText numberInput;

  private RadioGroup   matchGroup;

  private CheckBox     callCheckBox;
  private CheckBox     smsCheckBox;
  private View         callLayout;
  private View         smsLayout;
  private TextView     callTitle;
  private TextView     smsTitle;

  private ImageView     callIcon;
  private ImageView     smsIcon;


  /**
   * Created once per fragment instance and attached to the input in onCreateView.
   */
  private final TextWatcher numberWatcher = new SeriesNumberWatcher(this);

  /**
   * When true, smsTitle, smsCheckBox and smsIcon stay null, so every SMS read is guarded by this
   * flag.
   */
  private boolean smsHidden;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View rootView = inflater.inflate(LayoutRes.dlg_frg_cb_add_series, container, false);

    // Block input
    numberInput = (EditText)rootView.findViewById(ResourceIds.edNumber);
    numberInput.addTextChangedListener(numberWatcher);
    UiUtils.installTextContextMenu(numberInput);

    callLayout = rootView.findViewById(ResourceIds.layoutSelectCall);
    callTitle = (TextView)callLayout.findViewById(ResourceIds.tvTitle);
    callTitle.setText(StringRes.lbl_block_number_select_call_block);
    callIcon = (ImageView)callLayout.findViewById(ResourceIds.ivIcon);
    callIcon.setImageResource(DrawableIds.ic_call_black_18dp);
    callCheckBox = (CheckBox)callLayout.findViewById(ResourceIds.cbSelected);
    // Call blocking defaults to on, so a valid number alone is enough to enable saving.
    callCheckBox.setChecked(true);
    callLayout.setOnClickListener(this);

    smsLayout = rootView.findViewById(ResourceIds.layoutSelectSmsBlock);
    smsHidden = DeviceInfo.isKitKatOrLater();
    if (!smsHidden) {
      smsTitle = (TextView)smsLayout.findViewById(ResourceIds.tvTitle);
      smsTitle.setText(StringRes.lbl_block_number_select_sms_block);
      smsCheckBox = (CheckBox)smsLayout.findViewById(ResourceIds.cbSelected);
      smsCheckBox.setChecked(true);
      smsIcon = (ImageView)smsLayout.findViewById(ResourceIds.ivIcon);
      smsIcon.setImageResource(DrawableIds.ic_chat_black_18dp);
      smsLayout.setOnClickListener(this);
    } else {
      // With both rows gone the user cannot change the choice, so rules from this device are
      // call-only.
      smsLayout.setVisibility(View.GONE);
      callLayout.setVisibility(View.GONE);
    }

    matchGroup = (RadioGroup)rootView.findViewById(ResourceIds.rgMatchOption);

    // Stays disabled until the watcher sees valid text.
    setPositiveEnabled(false);

    return rootView;
  }
  @Override
  public void onResume()
  {
    super.onResume();
    if (smsHidden) {
      // Reapplies the checked call box for hidden-row devices when the dialog resumes.
      callCheckBox.setChecked(true);
    }
  }
  @Override
  public void onDestroyView()
  {
    super.onDestroyView();

    numberInput = null;
    matchGroup = null;
    callCheckBox = null;
    smsCheckBox = null;
    callLayout = null;
    smsLayout = null;
    callIcon = null;
    smsIcon = null;
    callTitle = null;
    smsTitle = null;

  }

  /**
   * Reads the trimmed text, clears the field, which through the watcher disables saving again, and
   * builds the rule. Length is not rechecked here; the enabled button is what limits input.
   * Returns null when neither calls nor SMS are selected.
   */
  public SpamRule createSeries()
  {

    SpamRule series = null;
    String temp = numberInput.getText().toString().trim();
    numberInput.setText("");
    if (temp != null) {
      boolean blockCalls = callCheckBox.isChecked();
      boolean blockSms = false;
      if (smsHidden) {
        blockSms = false;
      } else {
        blockSms = smsCheckBox.isChecked();
      }
      // Any other selected button, or none (-1), gives false.
      boolean startWith = matchGroup.getCheckedRadioButtonId() == ResourceIds.radioStartWith ? true : false;

      if (blockSms || blockCalls) {
        // Flags are passed as 1/0: "14012" with calls only and start-with chosen gives
        // SpamRule("14012", 1, 0, true).
        series = new SpamRule(temp, (blockCalls ? 1 : 0), (blockSms ? 1 : 0), startWith);
      }
    }
    return series;
  }

  /***********************
   *
   *  ///Override from View.Onclick
   */
  @Override
  public void onClick(View v)
  {
    if(v.getId() == ResourceIds.layoutSelectCall) {
      // checkbox.isChecked() will return the current state not the old one
      callCheckBox.setChecked(callCheckBox.isChecked() ? false : true);
      updateSaveState();
    } else if(v.getId() == ResourceIds.layoutSelectSmsBlock) {
      // Reachable only when the SMS row is shown, since its listener is set only in that case.
      smsCheckBox.setChecked(smsCheckBox.isChecked() ? false : true);
      updateSaveState();
    }
  }

  /**
   * Called from the watcher and row taps; the hidden-SMS branch never touches smsCheckBox, which
   * would be null there.
   */
  final void updateSaveState()
  {
    if (!smsHidden) {
      if (!(callCheckBox.isChecked() || smsCheckBox.isChecked() )
      || !isValidSeries(numberInput.getText().toString())) {
        setPositiveEnabled(false);
      } else {
        setPositiveEnabled(true);
      }
    }
    else {
      if(!callCheckBox.isChecked() || !isValidSeries(numberInput.getText().toString()) ) {
        setPositiveEnabled(false);
      } else {
        setPositiveEnabled(true);
      }
    }
  }
  /**
   * Only the trimmed length is checked, so any characters pass: "12" fails, "  123 " passes as
   * "123", and 21 characters fail.
   */
  private boolean isValidSeries(CharSequence text)
  {
    boolean result = false;
    try {
      if(text != null) {
        String user = text.toString().trim();
        user = user.trim();
        if (user.length() >= 3 && user.length() <= 20) {
          result = true;
        }
      }
    } catch(Exception e) {
      LogHelper.logException("CALL_BLOCKER", 5, "Series error: ", e);
    }
    return result;
  }
}
