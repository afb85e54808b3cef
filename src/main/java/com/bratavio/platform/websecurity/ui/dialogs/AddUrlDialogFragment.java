/*
 * Dialog for entering a URL: a text watcher revalidates on every edit and enables the positive
 * button only while the text is a valid URL, and the button starts disabled. The keyboard is
 * requested on creation, and getUrl gives the entry.
 */
package com.bratavio.platform.websecurity.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.lib.common.text.UrlValidator;
import com.bratavio.lib.util.version.StringUtils;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.websecurity.ViewIds;
import com.bratavio.platform.websecurity.WebSecurityLayouts;

public class AddUrlDialogFragment extends BaseDialogFragment {

  private final TextWatcher urlWatcher;
  private EditText urlInput;

  public AddUrlDialogFragment() {
    urlWatcher = new UrlTextWatcher(this);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final Dialog dialog = super.onCreateDialog(savedInstanceState);
    if (dialog != null) {
      // Asks for the soft keyboard to open with the dialog so typing can start at once.
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(WebSecurityLayouts.dlg_frg_pc_add_url, container, false);
    urlInput = (EditText) view.findViewById(ViewIds.edData);
    urlInput.addTextChangedListener(urlWatcher);
    urlInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
    UiUtils.installTextContextMenu(urlInput);

    // Positive button stays disabled until a valid URL is typed
    setPositiveEnabled(false);
    return view;
  }

  void validateUrl2(CharSequence val) {
    try {
      if (val != null) {
        String str = val.toString();
        setPositiveEnabled(UrlValidator.isValidUrl(str.toLowerCase()));
      }
    } catch (Exception exception) {
      LogHelper.logException("WEB SECURITY", 5,
          "DlgFrgAddUrl : validateUrl() : Exception: ", exception);
    }
  }

  /**
   * Returns the trimmed text, e.g. "  example.com " gives "example.com", or null when the view is
   * not yet built or the text is blank; letter case is kept.
   */
  public String getUrl() {
    if (urlInput != null) {
      String rc = urlInput.getText().toString().trim();
      if (!StringUtils.isBlank(rc)) {
        return rc;
      }
    }

    return null;
  }
}
