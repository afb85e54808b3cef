/*
 * Edits the display name of a trusted SIM. The arguments supply the other SIMs' names, the
 * identifier text and the current name. TrustedSimTextWatcher calls onNameEdited after each
 * change. That method tidies the text, enables OK only for a changed, non-blank name and warns
 * once when the length cap is reached. OK records in the static nameAccepted whether the trimmed
 * name clashes with another SIM's name, and Cancel clears it.
 */
package com.bratavio.platform.antitheft.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bratavio.platform.antitheft.AntiTheftLayouts;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.AntitheftViewIds;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

public class EditTrustedSimDialog extends BaseDialogFragment implements TextView.OnEditorActionListener, ButtonListener {

    /**
     * Static, so it is shared by every instance; each onCreate resets it to false.
     */
    public static boolean nameAccepted;
    /**
     * Used both as the LengthFilter cap and as the threshold for the limit toast.
     */
    public final int maxNameLength = 30;
    /**
     * Limits the limit toast to once per time the cap is reached; it is cleared when the name gets
     * shorter again.
     */
    public boolean maxLengthWarned = false;
    protected String message;
    protected String originalName;
    protected int simSlot;
    protected String title;
    public TextView identifierView;
    public EditText editText;
    private TextWatcher nameWatcher = null;
    private String[] otherSimNames = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            otherSimNames = args.getStringArray("OTHER_SIM_NAMES_ARRAY");
            message = args.getString("MESSAGE_TEXT");
            originalName = args.getString("EDITTEXt_MESSAGE_TEXT");
        }
        simSlot = getTargetRequestCode();
        // The watcher is created once per instance and added to the field in onStart.
        if(nameWatcher == null) {
            nameWatcher = new TrustedSimTextWatcher(this);
        }
        setCanceledOnTouchOutside(false);
        nameAccepted = false;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AntiTheftLayouts.dlg_frg_edit_trusted_sim, container, false);
        
        title = ResourceUtils.getString(AntiTheftStrings.phone_title_setting_at_edit_trusted_sim);
        setTitle(title + "");
        
        editText = (EditText) view.findViewById(AntitheftViewIds.etEditTrustedSim);
        editText.setText(originalName + "");
        // Puts the cursor after the existing name so typing appends to it.
        editText.setSelection(editText.getText().length());
        com.bratavio.lib.feedback.UiUtils.installTextContextMenu(editText);

        identifierView = (TextView) view.findViewById(AntitheftViewIds.tvSimIdentifier);
        identifierView.setText(message + "");

        setPositiveButton(AntiTheftStrings.phone_btn_ok, this);
        setNegativeButton(AntiTheftStrings.btn_cancel, this);
        return view;
    }
    
    public void onResume() {
        super.onResume();
        
        String txt = "";
        if(editText != null) {
            txt = editText.getText().toString();
        }
        
        // Same rule as onNameEdited. With original "Work", the text "Work" or "   " leaves OK
        // disabled, and "Home" enables it.
        if(txt.equals(originalName) == false && txt.equals("") == false && txt.equals("\n") == false && txt.trim().equals("") == false) {
            setPositiveEnabled(true);
        } else {
            setPositiveEnabled(false);
        }
    }

    void onNameEdited(Editable s) {
        String txt = s.toString();
        int len = txt.length();
        int spacePosition;
        // Example: for "a   b" (three spaces), replaceAll turns each pair into one, giving "a  b".
        // setText fires the watcher again, and that nested call gives "a b". For "a  b" the index
        // is 1, so the cursor lands at 2, just after the kept space.
        if (txt.contains("  ") || txt.contains("\n")) {
            spacePosition = txt.indexOf("  ");
            txt = txt.replaceAll("  ", " ").replaceAll("\n", "");
            editText.setText(txt);
            editText.setSelection(spacePosition + 1);
        }
        
        if(txt.equals(originalName) == false && txt.equals("") == false && txt.equals("\n") == false && txt.trim().equals("") == false) {
            setPositiveEnabled(true);
        } else {
            setPositiveEnabled(false);
        }
        
        // len is taken before cleanup. The LengthFilter stops input at 30 characters, so this
        // branch runs when the name is exactly 30 long.
        if (len >= maxNameLength) {
            if (!maxLengthWarned) {
                UiUtils.makeToast(AntiTheftStrings.at_duplicate_sim_max_limit_reached, 1);
                maxLengthWarned = true;
            }
        } else {
            maxLengthWarned = false;
        }
    }

    public void onStart() {
        super.onStart();
        editText.setOnEditorActionListener(this);
        if (editText != null) {
            editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxNameLength)});
            if (nameWatcher != null)
                editText.addTextChangedListener(nameWatcher);
        }

        // OK starts disabled. onResume runs after onStart and applies the enable rule to the text
        // already in the field.
        setPositiveEnabled(false);
    }

    /**
     * Exact, case-sensitive match against the other SIM names; a null or empty array never counts
     * as a duplicate.
     */
    private boolean isNameDuplicate(String simName) {
        if ((otherSimNames != null) && (otherSimNames.length > 0)) {
            for (int index = 0; index < otherSimNames.length; index++) {
                if (otherSimNames[index].equals(simName)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public void onPause() {
        super.onPause();
    }

    public void onStop() {
        super.onStop();
        // The dialog is dismissed whenever it stops being visible, so it does not come back after
        // the app returns.
        dismissSafely();
    }

    void finishActivity() {
        if(getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public boolean onPositiveClick(DialogFragment dialog) {
        // Leading and trailing spaces are trimmed, so "Work " clashes with an existing "Work".
        if (isNameDuplicate(editText.getText().toString().trim())) {
            UiUtils.makeToast(AntiTheftStrings.msg_at_existing_sim_name, 1);
            nameAccepted = false;
        } else {
            nameAccepted = true;
        }
        return true;
    }

    @Override
    public boolean onNegativeClick(DialogFragment dialog) {
        nameAccepted = false;
        return true;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Enter or the Done action closes the dialog and the activity without calling
        // onPositiveClick, so nameAccepted keeps its current value.
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
            dismissSafely();
            finishActivity();
        }
        return true;
    }

}
