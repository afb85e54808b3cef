/*
 * Dialog that collects a phone number and keeps its positive button enabled only while the trimmed
 * input is 3 to 20 characters long. View creation attaches a text watcher to the input, which
 * revalidates on every change. The caller reads the result through getNumber.
 */
package com.bratavio.platform.privacyprotection.ui.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.privacyprotection.LayoutIds;
import com.bratavio.platform.privacyprotection.ViewIds;

/**
 * Dialog that is used to add a number to privacy protection.
 * 
 */
public class AddNumberFragment extends BaseDialogFragment {
  
  private EditText numberInput;
  
  private final TextWatcher numberWatcher = new TextWatcher() {
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      validateInput(s);
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      // Nothing to do here
    }

    @Override
    public void afterTextChanged(Editable s) {
      // Nothing to do here
    }
  };

  public AddNumberFragment() {
    // Required empty constructor
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutIds.dlg_frg_pp_add_number, parent, false);
    
    numberInput = (EditText) view.findViewById(ViewIds.edData);
    numberInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
    numberInput.addTextChangedListener(numberWatcher);
    UiUtils.installTextContextMenu(numberInput);
    // The watcher only runs on edits, so the button stays disabled here until an edit yields valid
    // text.
    setPositiveEnabled(false);
    return view;
  }
  
  /*--- Private methods ---*/
  
  private void validateInput(CharSequence sequence) {
    if (sequence == null) {
      return;
    }
    String number = sequence.toString().trim();
    // Length is checked after trimming, so "  12 " counts as 2 characters and keeps the button
    // disabled, while a 20-character number still enables it.
    if (number == null || number.length() < 3 || number.length() > 20) {
      setPositiveEnabled(false);
    } else {
      setPositiveEnabled(true);
    }
  }
  
  /*--- Public methods ---*/
  
  /**
   * Returns the data input by the user.
   * @return Data input, or null if blank
   */
  public String getNumber() {
    // The field is null before the view is created and after onDestroyView, so the method then
    // returns null.
    if (numberInput != null) {
      String data = numberInput.getText().toString().trim();
      if (!StringUtils.isBlank(data)) {
        return data;
      }
    }
    return null;
  }
  
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Dropping the reference lets the destroyed view be released and makes later getNumber calls
    // return null.
    numberInput = null;
  }

}
