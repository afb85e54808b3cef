/*
 * Runs the license-agreement step of registration. It inflates a form with an EULA checkbox and an
 * alerts checkbox into the base layout's scroll container. The Next button, labelled as "agree",
 * is enabled only while the EULA box is checked. Tapping the alert text opens an info dialog, and
 * tapping the EULA text opens the agreement page. isFormValid records acceptance in LicenseManager
 * and stores the alerts choice as consent state 1 or 0. The views are bound in onCreateView and
 * cleared in onDestroyView.
 */
package com.bratavio.platform.license.ui.registration;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.support.v4.content.ContextCompat;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.ColorResourceIds;
import com.bratavio.platform.license.DrawableResources;
import com.bratavio.platform.license.LayoutResources;
import com.bratavio.platform.license.LicenseInfo2;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.backend.LicenseManager;
import com.bratavio.platform.utils.UiHelper;

public class AgreementFragment extends BaseRegistrationFragment implements CompoundButton.OnCheckedChangeListener {

    private CheckBox eulaCheckBox, alertsCheckBox;
    private TextView eulaText, alertText;

    public AgreementFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The agreement layout is added to this scroll view at the end of the method, after its
        // listeners are set.
        ScrollView scrollView = (ScrollView) rootView.findViewById(ViewIds.container);

        setTitle2(StringResources.text_license_header);
        setBackVisible(false);
        setNextText(StringResources.text_agree);

        setCancelVisible(true);
        setTitleDescription(-1);
        barImage1.setBackgroundResource(DrawableResources.ic_progress);

        // The container is passed only for layout parameters and the view is not attached here; it
        // is attached by scrollView.addView below.
        View view = inflater.inflate(LayoutResources.frg_agreement, container, false);
        eulaCheckBox = (CheckBox) view.findViewById(ViewIds.cb_eula);
        eulaText = (TextView) view.findViewById(ViewIds.tv_eula);
        alertText = (TextView) view.findViewById(ViewIds.tv_alert);
        alertsCheckBox = (CheckBox) view.findViewById(ViewIds.cb_alerts);

        String str = getString(StringResources.text_license_option_eula);
        // Colors the last five characters of the localized string, for example characters 15 to 20
        // of a 20-character string. The string must be at least five characters long, or the start
        // offset goes negative. Only the color is spanned; the tap is handled by the TextView's
        // own click listener.
        eulaText.setText(buildLinkText(str, str.length() - 5, str.length()));
        eulaText.setMovementMethod(LinkMovementMethod.getInstance());

        // The initial state is set explicitly because onCheckedChanged only fires on later
        // changes, and the listener is attached after this line.
        setNextEnabled(hasRequiredInput());
        eulaCheckBox.setOnCheckedChangeListener(this);
        // The EULA checkbox has both listeners. Checked changes drive the Next button, and clicks
        // go through onClick, which forwards them to the base class.
        eulaCheckBox.setOnClickListener(this);
        alertsCheckBox.setOnClickListener(this);
        eulaText.setOnClickListener(this);
        alertText.setOnClickListener(this);

        scrollView.addView(view);

        return rootView;
    }

    private SpannableString buildLinkText(String str, int start, int end) {
        SpannableString content = new SpannableString(str);
        content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), ColorResourceIds.link)), start, end, 0);
        return content;
    }

    @Override
    protected boolean hasRequiredInput() {
        // The null check covers calls before onCreateView and after onDestroyView; in both cases
        // the step reports no required input.
        return eulaCheckBox != null && eulaCheckBox.isChecked();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, and then only the two text views get extra
        // handling here.
        super.onClick(v);
        if(v.getId() == alertText.getId()) {
            BaseDialogFragment infoDialog = new BaseDialogFragment();
            infoDialog.setTitle((CharSequence) getString(StringResources.title_dlg_alerts));
            infoDialog.setDescription(getString(StringResources.msg_alerts_info));
            infoDialog.setPositiveButton(getString(StringResources.btn_ok), null);
            showDialog(infoDialog, (String) null);
        } else if (v.getId() == eulaText.getId()) {
            UiHelper.openUrlWithTitle(getActivity(), "LicenceAgreement.html",
                    StringResources.ga_license_agreement, "Registration");
        }
    }

    @Override
    protected boolean isFormValid() {
        LogHelper.log("ACTIVATION", 1, "License Agreement : " + alertsCheckBox.isChecked());
        // Acceptance is recorded unconditionally at this point, and the method always returns
        // true, so this step never rejects the form.
        LicenseManager.getInstance().setAgreementAccepted(true);

        // Checked alerts map to consent state 1, and unchecked alerts map to 0.
        if(alertsCheckBox.isChecked())
            LicenseInfo2.getInstance().setConsentState(1);
        else
            LicenseInfo2.getInstance().setConsentState(0);

        return true;
    }

    @Override
    public String getAnalyticsName() {
        // Prefixes the localized screen name with "Registration" for analytics.
        return "Registration" + getString(StringResources.ga_license_agreement);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads the EULA box instead of the isChecked argument. The two match, because the EULA
        // box is the only view registered for checked changes.
        if(eulaCheckBox.isChecked())
            setNextEnabled(true);
        else
            setNextEnabled(false);
    }

    @Override
    public void onDestroyView() {
        // After the views are cleared, hasRequiredInput returns false and the fragment stops
        // holding references to the destroyed views.
        super.onDestroyView();
        eulaCheckBox = null;
        eulaText = null;
        alertText = null;
        alertsCheckBox = null;
    }
}
