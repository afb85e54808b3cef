/*
 * A dialog fragment for entering a keyword, with its positive button enabled only while the text
 * is acceptable. The text watcher attached when the view is created receives edits, and
 * validateKeyword applies the length rule. getKeyword hands back the trimmed entry and empties the
 * field, so each call takes the text at most once.
 */
package com.bratavio.platform.callblockui.ui.blockdialog;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.callblockui.LayoutRes;
import com.bratavio.platform.callblockui.ResourceIds;
import com.bratavio.platform.dialog.BaseDialogFragment;

public class AddKeywordDialog extends BaseDialogFragment {
  private final TextWatcher textWatcher = new SimTitleWatcher(this);
  private EditText keywordInput;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutRes.dlg_frg_layout_add_keyword, container, false);

    keywordInput = (EditText) view.findViewById(ResourceIds.edNewBlockkeyword);
    UiUtils.installTextContextMenu(keywordInput);
    keywordInput.addTextChangedListener(textWatcher);
    // The button starts disabled, so an untouched empty field cannot be confirmed.
    setPositiveEnabled(false);

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // After the view is gone, getKeyword skips the field and returns null.
    keywordInput = null;
  }

  public String getKeyword() {
    String keyword = null;
    if (keywordInput != null) {
      keyword = keywordInput.getText().toString().trim();
      // The field is cleared after reading, so a second call without new typing returns an empty
      // string.
      keywordInput.setText("");
    }
    return keyword;
  }

  void validateKeyword(CharSequence s) {
    if (s != null) {
      String keyword = s.toString();
      try {
        keyword = keyword.trim();
        // The bounds are checked after trimming and include both ends. For example, "  ab  " trims
        // to length 2 and disables the button, "abc" enables it, and a 51-character entry disables
        // it.
        if (keyword.length() >= 3 && keyword.length() <= 50) {
          setPositiveEnabled(true);
        } else {
          setPositiveEnabled(false);
        }
      } catch (Exception e) {
        LogHelper.log("CALL_BLOCKER", 5, "Keyword error: ", e);
      }
    }
  }
}
