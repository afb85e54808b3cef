/*
 * Builds a forgot-PIN screen as one RecyclerView list with two recovery sections and an optional
 * cloud login row. One section signs in with a device Google account; the other sends the PIN by
 * SMS to an alternate contact. updateListState picks which section starts expanded, and each
 * section then switches between a collapsed header and its expanded rows, with opening one
 * collapsing the other. Clicks that need runtime permissions record requestType and the denied
 * permissions, launch a prompt with request code 1001, and finish the action in onActivityResult.
 * The sign-in form's spinner, editor and button callbacks all end in verifyGoogleAccount.
 */
package com.bratavio.platform.settings.ui.contactus;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.telephony.AlternateContactImpl;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.system.telephony.contact.QhPhoneNumber;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.AntitheftUtil;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.ItemClickListener;
import com.bratavio.platform.settings.ViewIds;
import com.bratavio.platform.settings.CheckableSettingItem;
import com.bratavio.platform.settings.StringIds;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.LayoutIds;
import com.bratavio.platform.settings.ColorResources;
import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.backend.SettingsUtils;
import com.bratavio.platform.settings.ui.AccountSettingsAdapter;
import com.bratavio.platform.settings.ui.ColorItem;
import com.bratavio.platform.settings.ui.ContactItem;
import com.bratavio.platform.settings.ui.FormFieldItem;
import com.bratavio.platform.settings.ui.SettingsHelper;
import com.bratavio.platform.settings.ui.TintedItem;
import com.bratavio.platform.utils.AccountUtil;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiHelper;
import com.bratavio.platform.utils.ServerUrls;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.platform.contactsearch.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for item clicks, the account spinner, the password editor's done action
 * and the sign-in button, so the form field item built in addAccountSpinnerItem can route every
 * one of them back here.
 */
public class ForgotPinFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener, ItemClickListener
{
    /**
     * Account names shown in the spinner; loaded in onCreate2 and reloaded after the GET_ACCOUNTS
     * prompt succeeds, and null or empty means no Google section can expand.
     */
    private ArrayList<String> accountNames;
    /**
     * List index of the clicked collapsed Google header, kept so onActivityResult can expand it
     * once permission is granted.
     */
    private int accountPosition;
    AccountSettingsAdapter adapter;
    /**
     * Alternate contacts; each phone number of each contact becomes its own selectable row.
     */
    private List<IContact> contacts;
    private RecyclerView detailsList;
    private int pinPosition;
    /**
     * Remembers which click kind (3 for a contact, 4 for the Google header) started the pending
     * 1001 permission prompt, so onActivityResult knows what to resume.
     */
    private int requestType;

    /**
     * Set when a contact row is clicked and read by sendPin, possibly later, after the permission
     * prompt returns.
     */
    private IContact selectedContact;

    /**
     * Compared against the prompt's result data in onActivityResult to detect a permission the
     * user left unchecked.
     */
    private ArrayList<String> permissions; // Dangerous permissions pending for user approval

    private TextWatcher textWatcher = new PinTextWatcher(this);

    /**
     * Passed to AccountUtil.startLogin, which reports the sign-in outcome through it.
     */
    private Handler handler = new ForgotPinHandler(this);

    @Override
    public void onCreate2(Bundle savedInstanceState)
    {
        super.onCreate2(savedInstanceState);

        // Both lists are loaded here and read by updateListState when the view is built.
        this.contacts = AntitheftUtil.getContacts();
        this.accountNames = SettingsUtils.getAccountNames(this.getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        ((BaseActionBarActivity) this.getActivity()).setTitles(ResourceUtils.getString(StringIds.title_forgot_password_screen),
                                                               null,
                                                               ResourceUtils.getString(StringIds.subtitle_forgot_pin_screen));
        // The host activity must be a BaseActionBarActivity, or the cast above fails before the
        // layout is inflated.
        View view = inflater.inflate(LayoutIds.frg_layout_forgot_pin,
                                     container,
                                     false);

        // *** RECYCLER VIEW
        this.detailsList = (RecyclerView) view.findViewById(ViewIds.rvForgotPinDetails);
        this.adapter = new AccountSettingsAdapter();
        this.adapter.setOnItemClickListener(this);

        // Items are inserted before the adapter is attached, so the list shows the full initial
        // layout on its first layout pass.
        this.updateListState();

        this.detailsList.setAdapter(this.adapter);
        this.detailsList.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        this.detailsList.setHasFixedSize(true);
        this.detailsList.addItemDecoration(new DividerItemDecoration(this.getActivity(),
                                                                     true));

        return view;
    }

    private void updateListState()
    {
        // Chooses the starting layout by passing a position to each section: 0 expands it at the
        // top, 1 adds its collapsed header at the end, -1 only logs. Google is placed first, so a
        // contacts section at 0 is inserted ahead of it and one at 1 is appended after it.
        // Example: with accounts, contacts and a connection, the spinner header and form take
        // indexes 0 and 1, and the collapsed send-PIN row lands at 2. Offline with both lists
        // present, the Google header is appended first at index 0, then the contact rows are
        // inserted before it.
        boolean hasConnection = NetworkUtils.isConnected(this.getContext());
        boolean hasGoogleAccounts = (null != this.accountNames) && (this.accountNames.size() > 0);
        boolean hasAlternateContacts = (null != this.contacts) && (this.contacts.size() > 0);

        // Defaults leave Google expanded and contacts absent; with no accounts and no contacts
        // that yields a lone collapsed Google header, since hasGoogleAccounts is passed as false.
        int highlightGoogleAccountHeader = 0;
        int highlightContactHeader = -1;

        if (hasGoogleAccounts)
        {
            if (hasConnection)
            {
                highlightContactHeader = ((hasAlternateContacts) ? 1 : -1);
            }
            else
            {
                highlightContactHeader = ((hasAlternateContacts) ? 0 : -1);
                highlightGoogleAccountHeader = 1;
            }
        }
        else
        {
            if (hasAlternateContacts)
            {
                highlightContactHeader = 0;
                highlightGoogleAccountHeader = 1;
            }
        }

        // Highlight and selection for google account list
        this.selectGoogleAccount(highlightGoogleAccountHeader,
                                 hasGoogleAccounts);

        this.selectAlternateContact(highlightContactHeader,
                                    true);

        // block for cloud under forgot pin screen
        String url = ServerUrls.getMobCloudUrl();
        // Added last so it ends up after both sections; the other add paths insert before item 7
        // once it exists.
        if (!StringUtils.isBlank(url))
        {
            SettingsItem item = new CheckableSettingItem(7,
                                                         ResourceUtils.getString(StringIds.sett_title_cloud_login),
                                                         url);
            item.applyEnabled(true);
            item.defaultOn = true;
            this.addItem(item,
                    this.adapter.getItemCount());
        }

    }

    /**
     * Adds contact items
     */
    private final void addContactItems(int position)
    {

        // Add select contact header
        SettingsItem item = new ColorItem(2,
                                          ResourceUtils.getString(StringIds.btn_title_send_sms_to_alternate_contact),
                                          ResourceUtils.getString(StringIds.lbl_forgot_password_title2),
                                          Color.BLACK,
                                          0).setChecked(true).setSelectable(true);
        // Unlike the collapsed send-PIN row, this expanded header is checked and defaultOn is
        // false, and it is what a later click on kind 2 collapses.
        item.applyEnabled(true);
        item.defaultOn = false;

        // Post-increment keeps every following row directly after the previous insert, so the
        // header and its rows stay in one block starting at position.
        this.addItem(item,
                     position++);

        // Add alternate contact items after expansion panel
        int contactsSize = this.contacts.size();
        // A contact with several numbers gets one row per number, each wrapping a copy of the
        // contact holding just that number. Example: contact A with two numbers and B with one,
        // inserted at 0, give the header at 0, A at 1 and 2, and B at 3.
        for (int contactIndex = 0; contactIndex < contactsSize; ++contactIndex)
        {
            IContact contact = this.contacts.get(contactIndex);

            IPhoneNumber[] numbers = contact.getNumbers();
            for (int numberIndex = 0, numbersSize = numbers.length; numberIndex < numbersSize; ++numberIndex)
            {
                IPhoneNumber number = numbers[numberIndex];

                AlternateContactImpl alternateContact = new AlternateContactImpl(contact);
                alternateContact.setNumbers(new QhPhoneNumber[] { new QhPhoneNumber(number.getNumber()) });

                SettingsItem contactItem = new ContactItem(3,
                                                           contact.getLabel(),
                                                           number.getNumber(),
                                                           alternateContact).setSelectable(true);
                // Only the last number of the last contact is marked defaultOn; every other row is
                // explicitly off.
                if ((contactIndex == contactsSize - 1) && (numberIndex == numbersSize - 1))
                {
                    contactItem.defaultOn = true;
                }
                else
                {
                    contactItem.defaultOn = false;
                }

                this.addItem(contactItem,
                             position++);
            }
        }
    }


    /**
     * Position 0 builds the section at the top, either expanded or as the collapsed row depending
     * on removeExpansionList. Any other non-negative value ignores the number itself and appends
     * the collapsed row at the end, just before the cloud item 7 when that item is present.
     */
    private final void selectAlternateContact(int position,
                                              boolean removeExpansionList)
    {
        if (-1 == position)
        {
            LogHelper.log("SETTINGS",
                          5,
                          "Alternate contact list is empty/ corrupted.");
        }
        else
        {
            if (position == 0)
            {
                if (removeExpansionList)
                {
                    this.addContactItems(0);
                }
                else
                {
                    this.addSendPinItem(0);
                }
            }
            else
            {
                this.addSendPinItem(this.adapter.hasItemWithId(7) ? this.adapter.getItemCount() - 1
                        : this.adapter.getItemCount());
            }
        }
    }


    /**
     * Adds send pin item
     */
    private final void addSendPinItem(int position)
    {
        // Inserts the collapsed send-PIN row (kind 1), whose click expands the contact list.
        if (-1 == position)
        {
            LogHelper.log("SETTINGS",
                          5,
                          "Alternate contact list is empty/ corrupted.");
        }
        else
        {
            SettingsItem item = new ColorItem(1,
                                              ResourceUtils.getString(StringIds.btn_title_send_sms_to_alternate_contact),
                                              ResourceUtils.getString(StringIds.lbl_forgot_password_title2),
                                              ResourceUtils.getColor(ColorResources.light_sky_blue)).setSelectable(true);
            item.applyEnabled(true);
            item.defaultOn = true;

            this.addItem(item,
                         position);
        }

    }

    /**
     * Replaces a collapsed Google header with two rows: an expanded header (kind 5), whose click
     * collapses the section again, and a form field (kind 6) holding the account spinner and the
     * password input.
     */
    private final void addAccountSpinnerItem(int position)
    {
        SettingsItem item = new TintedItem(5,
                                           ResourceUtils.getString(StringIds.gs_lbl_google_aut_title1),
                                           Color.BLACK,
                                           0).setChecked(true).setSelectable(true);
        item.applyEnabled(true);
        item.defaultOn = false;

        this.addItem(item,
                position++);

        // The spinner is backed directly by accountNames, so the spinner index stored in the form
        // field's inputType maps straight into this list.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this.getContext(),
                                                          LayoutIds.spinner_item,
                                                          this.accountNames);
        adapter.setDropDownViewResource(LayoutIds.dropdown_item_single_text);
        item = new FormFieldItem(6,
                                 adapter,
                                 this,
                                 this,
                                 this.textWatcher,
                                 this).setSelectable(true).setChecked(false);

        this.addItem(item,
                position++);
    }

    /**
     * Same placement rule as selectAlternateContact: 0 puts the section at the top, expanded or
     * collapsed according to the flag, and any other valid value appends the collapsed header
     * before item 7.
     */
    private final void selectGoogleAccount(int position,
                                           boolean removeExpansionList)
    {
        if (-1 == position)
        {
            LogHelper.log("SETTINGS",
                          5,
                          "Google account list is empty/ corrupted.");
        }
        else
        {
            if (position == 0)
            {
                if (removeExpansionList)
                {
                    this.addAccountSpinnerItem(0);
                }
                else
                {
                    this.addGoogleAccountItem(0);
                }
            }
            else
            {
                // keep the cloud login item at the end of the list
                this.addGoogleAccountItem(this.adapter.hasItemWithId(7) ? this.adapter.getItemCount() - 1
                        : this.adapter.getItemCount());
            }
        }
    }

    private final void addGoogleAccountItem(int position)
    {
        if (-1 == position)
        {
            LogHelper.log("SETTINGS",
                          5,
                          "Google account list is empty/ corrupted.");
        }
        else
        {
            SettingsItem item = new TintedItem(4,
                                               ResourceUtils.getString(StringIds.gs_lbl_google_aut_title1),
                                               ResourceUtils.getColor(ColorResources.light_sky_blue)).setSelectable(true);
            item.applyEnabled(true);
            item.defaultOn = true;
            this.addItem(item,
                    position);
        }
    }

    private final void addItem(SettingsItem item,
                               int position)
    {
        this.adapter.insertItem(item,
                position);
    }

    @Override
    public String getAnalyticsName()
    {
        // Analytics screen name formed from a fixed prefix plus a localized suffix.
        return ("General Settings" + ResourceUtils.getString(StringIds.google_analytics_forgot_password));
    }


    /** Send PIN message to selected contact */
    private void sendPin()
    {
        // Sends only when the device reports an IMSI; otherwise the user gets a no-SIM toast and
        // nothing is sent or tracked.
        TelephonyInfo tm = TelephonyInfo.getInstance2(ApplicationManager.getAppContext());
        if (!tm.hasImsi())
        {
            UiUtils.makeToast(StringIds.forgot_pin_msg_sim_not_present,
                              Toast.LENGTH_LONG);
        }
        else
        {
            UiUtils.makeToast(StringIds.btn_title_sending_pin,
                              Toast.LENGTH_LONG);
            // Uses the contact stored by the last kind 3 click.
            SettingsUtils.sendPasswordToContact(selectedContact);
            GoogleAnalyticsTracker.getInstance().sendEvent("General Settings",
                                                           "Functionality",
                                                           ResourceUtils.getString(StringIds.gs_analytics_forgot_pwd_send_otp_click),
                                                           null);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        this.detailsList = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();

    }

    /**
     * Passes the index straight to the adapter's removeAllAt; its only caller passes 3, the same
     * number used to build contact rows.
     */
    private void setSpinnerSelection(int position)
    {
        this.adapter.removeAllAt(position);

    }


    /**
     * Branches on the clicked item's view type. Kinds 1 and 2 expand or collapse the SMS section,
     * 4 and 5 do the same for the Google section, 3 sends the PIN and 7 opens the cloud portal.
     */
    @Override
    public void onSettingItemClick(SettingsListAdapter adapter,
                                   int position,
                                   View v,
                                   SettingsItem item,
                                   SettingViewHolder holder)
    {
        switch (item.getViewType())
        {
            case 1: // expand alternate contact list
                this.showSmsPage(position);
                break;
            case 2:
                this.showAccountSpinnerPage(position);
                break;
            case 3: // send sms when contact selected
                ContactItem contactItem = (ContactItem) item;

                this.selectedContact = contactItem.contact;
                this.pinPosition = position;
                this.requestType = 3;

                // If any permission is still denied, createStringListIntent returns a prompt
                // intent; a null intent means nothing is missing and the action runs at once.
                this.permissions = PermissionUtil.getDeniedPermissions(this.getContext(),
                                                                       Manifest.permission.READ_PHONE_STATE,
                                                                       Manifest.permission.SEND_SMS);

                Intent intent = SettingsHelper.createStringListIntent(this.getContext(),
                                                                      this.permissions);
                if (null != intent)
                {
                    this.startActivityForResult(intent,
                                                1001);
                }
                else
                {
                    // Without a prompt, sending depends on the item's enabled2 flag; after a
                    // granted prompt, onActivityResult sends unconditionally.
                    this.sendPinIfRequested(item.enabled2);
                }
                break;
            case 4: // select google account on click
                this.requestType = 4;
                this.accountPosition = position;

                this.permissions = PermissionUtil.getDeniedPermissions(this.getContext(),
                                                                       Manifest.permission.GET_ACCOUNTS);

                // Reuses the intent variable declared under case 3, which is legal because all
                // cases of a switch share one block scope.
                intent = SettingsHelper.createStringListIntent(this.getContext(),
                                                               this.permissions);
                if (null != intent)
                {
                    this.startActivityForResult(intent,
                                                1001);
                }
                else
                {
                    // Expands only when accounts exist; otherwise the user is asked to configure
                    // one first.
                    if ((null != this.accountNames) && (this.accountNames.size() > 0))
                    {
                        this.showGoogleAccountPage(position);
                    }
                    else
                    {
                        UiUtils.makeToast(StringIds.gs_toast_msg_configure_account,
                                          Toast.LENGTH_LONG);
                    }
                }
                break;
            case 5: // collapse google account spinner
                this.showContactPage(position);
                break;
            case 7: // open cloud login portal
                // Opens the same URL that decided whether item 7 was added in updateListState.
                UiHelper.openUrl(this.getActivity(),
                                  ServerUrls.getMobCloudUrl(),
                                  StringIds.title_forgot_password_screen,
                                  StringIds.google_analytics_forgot_password_ol_portal,
                                  "General Settings",
                                  true);
                break;
            default:
                break;
        }
    }

    /**
     * Removes the form field (kind 6) before the header at position; the field sits after the
     * header, so position still points at the header. selectGoogleAccount then puts the collapsed
     * header back at 0 if the section was first, or at the end before item 7 otherwise.
     */
    private void showContactPage(int position)
    {
        this.adapter.removeItemById(6);

        this.adapter.removeItemAt(position);

        this.selectGoogleAccount(position,
                                 false);
        int scrollPosition = this.adapter.indexOfId(4);
        this.detailsList.scrollToPosition(scrollPosition);
    }

    /**
     * Expands the Google section in place, then collapses the SMS section if its expanded header
     * (kind 2) is present, so only one section is open at a time. That header's index is looked up
     * after the insert, so it already reflects the two added rows.
     */
    private void showGoogleAccountPage(int position)
    {
        this.adapter.removeItemAt(position);

        this.addAccountSpinnerItem(position);

        int id = this.adapter.indexOfId(2);
        if (id >= 0)
        {
            this.showAccountSpinnerPage(id);
        }

        int scrollPosition = this.adapter.indexOfId(5);
        this.detailsList.scrollToPosition(scrollPosition);

    }

    /**
     * Collapses the SMS section. It runs setSpinnerSelection(3) first, then removes the header at
     * position, and adds back the collapsed send-PIN row at 0 or at the end, as
     * selectAlternateContact decides.
     */
    private void showAccountSpinnerPage(int position)
    {
        this.setSpinnerSelection(3);
        this.adapter.removeItemAt(position);

        this.selectAlternateContact(position,
                                    false);

        int scrollPosition = this.adapter.indexOfId(1);
        this.detailsList.scrollToPosition(scrollPosition);

    }

    /**
     * Expands the contact list in place of the collapsed row, then collapses an open Google
     * section. The kind 5 index is looked up only after the contact rows are inserted, so it
     * matches the current list.
     */
    private void showSmsPage(int position)
    {
        this.adapter.removeItemAt(position);

        this.addContactItems(position);

        int id = this.adapter.indexOfId(5);
        if (id >= 0)
        {
            this.showContactPage(id);
        }

        int scrollPosition = this.adapter.indexOfId(2);
        this.detailsList.scrollToPosition(scrollPosition);
    }

    /**
     * A 1001 result without data is ignored. A prompt with any permission left unchecked clears
     * the stored permission state and drops the pending action. If every permission was granted,
     * the action saved in requestType resumes.
     */
    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data)
    {
        super.onActivityResult(requestCode,
                               resultCode,
                               data);

        if ((1001 == requestCode) && (null != data))
        {
            boolean isDenied = SettingsHelper.hasUncheckedItem(data,
                                                               this.permissions);
            if (isDenied)
            {
                PermissionUtil.clearPermissionState();
            }
            else
            {
                boolean isConfigured = false;
                switch (this.requestType)
                {
                    case 4:
                        // Accounts are read again because granting GET_ACCOUNTS can change what
                        // getAccountNames returns.
                        this.accountNames = SettingsUtils.getAccountNames(this.getContext());
                        isConfigured = (null != this.accountNames) && (this.accountNames.size() > 0);
                        if (isConfigured)
                        {
                            this.showGoogleAccountPage(this.accountPosition);
                        }
                        else
                        {
                            UiUtils.makeToast(StringIds.gs_toast_msg_configure_account,
                                              Toast.LENGTH_LONG);
                        }
                        break;
                    case 3:
                        this.sendPinIfRequested(true);
                        break;
                }
            }
        }
        // Checked independently of the 1001 branch; an OK result passes RESULT_OK to the host
        // activity and closes it.
        if (1002 == requestCode)
        {
            if (Activity.RESULT_OK == resultCode)
            {
                this.getActivity().setResult(Activity.RESULT_OK);
                this.getActivity().finish();
            }
        }
    }

    /**
     * Back always ends the host activity with RESULT_CANCELED before handing off to the base
     * class.
     */
    @Override
    public boolean onBackPressed()
    {
        this.getActivity().setResult(Activity.RESULT_CANCELED);
        this.getActivity().finish();
        return (super.onBackPressed());
    }

    /**
     * Sends only when the flag is true, so a false flag drops the request.
     */
    private void sendPinIfRequested(boolean enabled)
    {
        if (enabled)
        {
            this.sendPin();
        }
    }

    /**
     * Stores the chosen spinner index in the form field's inputType, which verifyGoogleAccount
     * later uses to pick the account name.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent,
                               View view,
                               int position,
                               long id)
    {
        ((FormFieldItem) this.adapter.findItemById(6)).inputType = position;
    }

    /**
     * Leaves the last stored index unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    // region Helper methods

    private void verifyGoogleAccount()
    {
        // Sign-in needs a connection, a form field (kind 6) in the list, non-blank password text
        // and a non-negative spinner index. If the form field is absent, nothing happens and no
        // toast is shown.
        if (NetworkUtils.isConnected(this.getContext()))
        {
            FormFieldItem formField = (FormFieldItem) this.adapter.findItemById(6);
            if (null != formField)
            {
                if (!StringUtils.isBlank(formField.text) && (formField.inputType >= 0))
                {
                    // Passes the account name at the stored spinner index and the typed text; the
                    // outcome comes back through handler.
                    AccountUtil.startLogin(this.getContext(),
                                           formField.adapter.getItem(formField.inputType),
                                           formField.text,
                                           null,
                                           this.handler);
                }
                else
                {
                    UiUtils.makeToast(StringIds.toast_message_invalid_google_cred,
                                      Toast.LENGTH_LONG);
                }
            }
        }
        else
        {
            UiUtils.makeToast(StringIds.phone_title_reg_error_no_network,
                              Toast.LENGTH_LONG);
        }
    }

    /**
     * The form's button and the editor's done action both run the same check.
     */
    @Override
    public void onClick(View v)
    {
        this.verifyGoogleAccount();
    }

    @Override
    public boolean onEditorAction(TextView v,
                                  int actionId,
                                  KeyEvent event)
    {
        boolean handled = false;
        // Accepts either the IME done action or a hardware Enter key, which arrives with a
        // KeyEvent rather than the done action ID. Returning false for anything else leaves the
        // event to default handling.
        if ((actionId == EditorInfo.IME_ACTION_DONE) || ((event != null) && (KeyEvent.KEYCODE_ENTER == event.getKeyCode())))
        {
            com.bratavio.lib.feedback.UiUtils.hideKeyboard(this.getActivity(),
                                       this.getView());

            this.verifyGoogleAccount();
            handled = true;
        }
        return handled;
    }

    // endregion Helper methods
}
