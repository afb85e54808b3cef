/*
 * Shows a screen where the user picks up to ten contacts and sends them a promotional SMS to
 * extend the license or premium period. Chosen contacts are kept in the contacts list, mirrored in
 * the adapter's own list, and their numbers go into the phoneNumbers set to reject duplicates. The
 * add-contact and send clicks each check runtime permissions first; if any are missing, a
 * permission wizard opens and onActivityResult resumes the flow. Sending checks for a SIM and
 * network, then runs a PromoSmsSender task while a wait dialog is shown. handleExtendResult turns
 * the outcome into toasts and may finish the host activity, and onPause cancels any running task.
 */
package com.bratavio.platform.license.ui.registration;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.system.telephony.PhoneNumbers;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.system.telephony.contact.QhContact;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.contactsearch.AddFromContactsFragment;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.license.LayoutResources;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.backend.PromoSmsSender;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.utils.Callback;
import com.bratavio.platform.utils.ErrorCodeException;
import com.bratavio.platform.utils.InputValidator;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.platform.utils.UiHelper;
import com.bratavio.platform.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class GetFreeExtensionFragment extends BaseFragment implements
        View.OnClickListener {
    /**
     * Request code for the contact picker. It is a final int with a constant initializer, so it
     * can serve as a case label in onActivityResult next to the literal codes 11 and 12.
     */
    private final int defaultRequestCode = 0;
    ContactAdapter contactAdapter;
    /**
     * Contacts chosen so far. Its names are sent to the picker as preselection, its size drives
     * updateButtons, and it is handed to the SMS task.
     */
    private ArrayList<IContact> contacts = new ArrayList<IContact>();
    /**
     * Numbers of every chosen contact, used by isPhoneNumberAdded to reject a number that is
     * already present; membership uses IPhoneNumber's equals and hashCode.
     */
    private Set<IPhoneNumber> phoneNumbers;
    private Button sendMessageButton;
    private LinearLayout addContactLayout;
    private TextView promoteLinkText;
    /**
     * Non-null while a send is in progress; startExtendTask refuses to start another until
     * cancelExtendTask or clearExtendTask resets it.
     */
    private AsyncTask<Void, TaskResult, Boolean> extendTask;
    private ResultListener extendCallback;
    private Button addContactButton;
    private WaitDialog progressDialog;
    private ImageCache imageLoader;
    RecyclerView contactsRecyclerView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseActionBarActivity) getHostActivity())
                .setTitle(ResourceUtils.getString(StringResources.title_extend_screen));

        // The adapter must exist before refreshContactList, which writes into its list; it is new
        // here, so copying contacts into it cannot duplicate entries.
        contactAdapter = new ContactAdapter(this);
        imageLoader = new ImageCache();
        phoneNumbers = new HashSet<IPhoneNumber>();
        refreshContactList();
    }

    /**
     * Copies every current contact into the adapter's list without clearing it first, so it is
     * only correct while that list is empty.
     */
    private void refreshContactList() {
        if (contacts != null) {
            contactAdapter.contacts.addAll(contacts);
            contactAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutResources.frg_layout_get_free_extension, container, false);
        sendMessageButton = (Button) view.findViewById(ViewIds.btnSendMessage);
        sendMessageButton.setOnClickListener(this);
        promoteLinkText = (TextView) view.findViewById(ViewIds.tvPromoteLink);
        contactsRecyclerView = (RecyclerView) view.findViewById(ViewIds.rvAddContact);
        contactsRecyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        contactsRecyclerView.setHasFixedSize(true);
        contactsRecyclerView.setAdapter(contactAdapter);

        addContactLayout = (LinearLayout) view.findViewById(ViewIds.llAddContact);
        addContactLayout.setOnClickListener(this);
        addContactButton = (Button) view.findViewById(ViewIds.btnAddContact);
        // Runs only after sendMessageButton, addContactLayout and addContactButton are bound,
        // because updateButtons dereferences all three.
        updateButtons();
        // The promote link is shown only when non-blank; otherwise the text from the layout stays.
        String promoteLink = LicenseHelper.getPromoteLink();
        if (!StringUtils.isBlank(promoteLink)) {
            promoteLinkText.setText(promoteLink);
        }
        ScrollView mainScrollView = (ScrollView) view.findViewById(ViewIds.ll_msg_details);
        mainScrollView.setOnTouchListener(new ScrollTouchListener(this));

        contactsRecyclerView.setOnTouchListener(new ParentTouchListener(this));
        return view;
    }

    @Override
    public String getAnalyticsName() {
        // The two parts are joined with no separator between them.
        return "General Settings"
                + ResourceUtils.getString(StringResources.google_analytics_get_free_extension);
    }

    /**
     * Builds a new dialog on each call and overwrites the field, so dismissProgressDialog only
     * reaches the latest one.
     */
    private void showProgressDialog(String text) {
        progressDialog = new WaitDialog(getHostActivity());
        progressDialog.setMessageText(text);
        progressDialog.show();
    }

    /**
     * Failures while dismissing are logged, not thrown. The finally block always clears the field,
     * so later updateProgressDialog calls do nothing.
     */
    final void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            LogHelper.logException("SETTINGS", 5,
                    "IllegalArgumentException occurred while removing dialog.", e);
        } catch (Exception e) {
            LogHelper.logException("SETTINGS", 5,
                    "Exception occurred while removing dialog.", e);
        } finally {
            progressDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.btnSendMessage) {
            GoogleAnalyticsTracker.getInstance().sendEvent(
                    "General Settings",
                    "Functionality",
                    ResourceUtils
                            .getString(StringResources.gs_analytics_extend_license_send_msg_click),
                    null);
            // All three permissions are required. If any is missing, the wizard receives only the
            // denied ones and returns with code 12, where checkSimAndExtend resumes. If the wizard
            // intent is null, the click does nothing.
            if (!PermissionUtil.hasAllPermissions("android.permission.SEND_SMS",
                    "android.permission.READ_PHONE_STATE",
                    "android.permission.WRITE_SETTINGS")) {
                Intent intent = PermissionUtil.createPermissionWizardIntent(getHostActivity());
                if (intent != null) {
                    Bundle args = new Bundle();
                    args.putStringArrayList(PermissionUtil.requestedPermissionsKey,
                            PermissionUtil.getDeniedPermissions(getHostContext(),
                                    "android.permission.SEND_SMS",
                                    "android.permission.READ_PHONE_STATE",
                                    "android.permission.WRITE_SETTINGS"));
                    intent.putExtra("EXTRA_FRAGMENT_ARGS", args);
                    startActivityForResult(intent, 12);
                }
            } else {
                checkSimAndExtend();
            }
        } else if (id == ViewIds.llAddContact) {
            // While a send is running, tapping add-contact shows the progress dialog again instead
            // of opening the picker, so the list cannot change mid-send.
            if (extendTask != null) {
                showProgressDialog(ResourceUtils
                        .getString(StringResources.phone_msg_lic_promote_extending_free_trial));
                LogHelper.log("SETTINGS", 1,
                        "Extend license task is in progress.");
            } else {
                // The wizard result comes back as code 11, and openAddContactScreen then runs if
                // the permission was granted.
                if (!PermissionUtil.hasAllPermissions(new String[] {
                    "android.permission.READ_CONTACTS"
                })) {
                    Intent intent = PermissionUtil.createPermissionWizardIntent(getHostActivity());
                    if (intent != null) {
                        Bundle args = new Bundle();
                        ArrayList<String> permissions = new ArrayList<String>(1);
                        permissions.add("android.permission.READ_CONTACTS");
                        args.putStringArrayList(PermissionUtil.requestedPermissionsKey, permissions);
                        intent.putExtra("EXTRA_FRAGMENT_ARGS", args);
                        startActivityForResult(intent, 11);
                    }
                } else {
                    openAddContactScreen();
                }
            }
        }
    }

    /**
     * Checks run in order: a SIM with an IMSI, then network connectivity, and only then the task.
     * Each failure shows its own message and stops there.
     */
    private void checkSimAndExtend() {
        TelephonyInfo info = TelephonyInfo.getInstance(ApplicationManager.getAppContext());
        if (!info.hasImsi()) {
            UiUtils.makeToast(StringResources.extend_msg_sim_not_present,
                    Toast.LENGTH_LONG);
        } else if (!NetworkUtils.isConnected(getHostActivity())) {
            UiHelper
                    .showNetworkErrorDialog(getHostActivity());
        } else {
            startExtendTask();
        }
    }

    private void openAddContactScreen() {
        GoogleAnalyticsTracker.getInstance().sendEvent(
                "Registration",
                "Functionality",
                ResourceUtils.getString(StringResources.gs_analytics_extend_license_add_contact_click),
                null);
        // The limit is ten contacts in total. When some are already chosen, their names are sent
        // as preselection and the limit shrinks; for example, three chosen leaves 10 - 3 = 7 more.
        int numberOfContactsAllowed = 10;
        Intent intent = new Intent(getHostActivity(), BaseActionBarActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME",
                AddFromContactsFragment.class.getName());
        if (contacts != null && contacts.size() > 0) {
            String[] selectedContacts = new String[contacts.size()];
            int i = 0;
            for (IContact contact : contacts) {
                selectedContacts[i++] = contact.getName();
            }
            intent.putExtra(
                    "KEY_CONTACT_LIST",
                    selectedContacts);
            numberOfContactsAllowed = 10;
            numberOfContactsAllowed -= selectedContacts.length;
        }
        intent.putExtra(
                "KEY_MAX_ALLOWED_SELECTION",
                numberOfContactsAllowed);
        // Each picked contact is limited to one sub-contact.
        intent.putExtra(
                "KEY_MAX_ALLOWED_SUB_CONTACTS",
                1);
        startActivityForResult(intent, defaultRequestCode);
    }

    /**
     * The dialog is shown before the in-progress check, so a second call while a task runs still
     * shows a dialog but starts nothing.
     */
    private void startExtendTask() {
        showProgressDialog(
                ResourceUtils.getString(StringResources.phone_msg_lic_promote_extending_free_trial));
        if (extendTask != null) {
            LogHelper.log("REGISTRATION", 1,
                    "Extend license task is in progress.");
        } else {
            extendCallback = new TaskResultCallback(this);
            // The SMS body is the default promo text, a newline, then the promote link; a blank
            // link still leaves the newline.
            String promoteMessage = ResourceUtils.getString(StringResources.msg_promote_message_default) + "\n" + LicenseHelper.getPromoteLink();
            // The task receives the fragment's contacts list and reports through extendCallback,
            // which holds this fragment.
            extendTask = new PromoSmsSender(extendCallback, promoteMessage, contacts);
            extendTask.execute();
        }
    }

    /**
     * The object is treated as an error only when it is a RegistrationError. On failure with any
     * other object, or null, no message is shown.
     */
    void handleExtendResult(boolean success, Object object) {
        RegistrationError regError = null;
        if (object != null && object instanceof RegistrationError) {
            regError = (RegistrationError) object;
        }
        if (success) {
            String date;
            int messageString = 0;
            // The date in the success toast is the premium expiry when the feature flag is set,
            // otherwise the normal expiry, formatted day/month/year.
            if (FeatureFlags.isFdn()) {
                date = DateTimeUtils.formatDate(ApplicationManager.getInstance()
                        .getBuildInfo().getPremiumExpiryTime(), "dd/MM/yyyy");
                messageString = StringResources.toast_msg_premium_extend_success;
            } else {
                date = DateTimeUtils.formatDate(ApplicationManager.getInstance()
                        .getBuildInfo().getExpiryTime(), "dd/MM/yyyy");
                messageString = StringResources.toast_msg_license_extend_success;
            }
            UiUtils.showInfoToast(
                    ResourceUtils.getFormattedString(messageString,
                            new Object[] {
                                date
                            }), Toast.LENGTH_LONG);
            // The host activity may already be gone when the result arrives, hence the null check
            // before finishing.
            if (getHostActivity() != null) {
                getHostActivity().finish();
            }
        } else if (regError != null) {
            String errorMessage = regError.getDescription();
            // A blank server description falls back to the generic failure text.
            errorMessage = StringUtils.isBlank(errorMessage) ? ResourceUtils
                    .getString(StringResources.toast_msg_license_extend_fail) : errorMessage;
            int errorType = regError.getType();
            // Status code 1000 is checked before the error type. It shows the message and closes
            // the screen as a success does, whatever the type.
            if (regError.getStatusCode() == 1000) {
                UiUtils.showInfoToast(errorMessage, Toast.LENGTH_LONG);
                if (getHostActivity() != null) {
                    getHostActivity().finish();
                }
            } else if (5 == errorType
                    || 6 == errorType) {
                UiUtils.showSuccessToast(StringResources.msg_promote_pending,
                        Toast.LENGTH_LONG);
                if (getHostActivity() != null) {
                    getHostActivity().finish();
                }
            } else if (1 == errorType) {
                UiUtils.showInfoToast(errorMessage, Toast.LENGTH_LONG);
            } else {
                UiUtils.showSuccessToast(StringResources.toast_msg_license_extend_fail,
                        Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Does nothing once dismissProgressDialog has cleared the dialog, and any failure while
     * setting the text is only logged.
     */
    void updateProgressDialog(String message) {
        try {
            if (progressDialog != null) {
                progressDialog.setMessageText(message);
            }
        } catch (IllegalArgumentException e) {
            LogHelper.logException("REGISTRATION", 5,
                    "IllegalArgumentException occurred while updating dialog.", e);
        } catch (Exception e) {
            LogHelper.logException("REGISTRATION", 5,
                    "Exception occurred while updating dialog.", e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops view references after the view is destroyed; updateButtons dereferences them and
        // must only run while the view exists.
        sendMessageButton = null;
        contactsRecyclerView = null;
        promoteLinkText = null;
        addContactLayout = null;
        addContactButton = null;
    }

    @Override
    public void onPause() {
        // Leaving the screen abandons a send in progress and closes its dialog, so a later return
        // starts over from the send button.
        super.onPause();
        cancelExtendTask();
        dismissProgressDialog();
    }

    private boolean isPhoneNumberAdded(IPhoneNumber phoneNumber) {
        return phoneNumbers.contains(phoneNumber);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case defaultRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<IContact> contactList = null;
                    // On RESULT_OK the result intent is assumed to be non-null.
                    Bundle bundle = data.getExtras();
                    if (bundle == null) {
                        LogHelper.log("REGISTRATION", 5, "IContact list empty.");
                    } else {
                        contactList = (ArrayList) bundle
                                .getParcelableArrayList("KEY_CONTACT_LIST");
                        if (contactList != null && contactList.size() > 0) {
                            // A contact is added only if every number is valid and none is already
                            // chosen. Numbers are recorded as soon as a contact is added, so a
                            // second contact in the same batch sharing a number is rejected. For
                            // example, if A and B both carry 555, A is added and B gets the
                            // already-added toast.
                            for (IContact contact : contactList) {
                                final IPhoneNumber[] phoneNumbers = contact.getNumbers();
                                // A contact with no numbers array is skipped without any message.
                                if (phoneNumbers != null) {
                                    boolean alreadyExists = false;
                                    boolean valid = true;
                                    String existingNumber = "";
                                    // Stop at the first invalid or already added number
                                    checkNumbers: for (int index = 0; index < phoneNumbers.length; index++) {
                                        try {
                                            InputValidator.validatePhoneNumber(PhoneNumbers
                                                    .extractDigits(phoneNumbers[index].getNumber()));
                                            if (isPhoneNumberAdded(phoneNumbers[index])) {
                                                existingNumber = phoneNumbers[index].getNumber();
                                                alreadyExists = true;
                                                valid = true;
                                                break checkNumbers;
                                            }
                                        } catch (ErrorCodeException e) {
                                            valid = false;
                                            break checkNumbers;
                                        }
                                    }
                                    // A duplicate is reported with the number that matched. An
                                    // invalid contact is reported by its label, so both kinds of
                                    // rejection name something the user can recognise.
                                    if (alreadyExists) {
                                        UiUtils.makeToast(
                                                ResourceUtils
                                                        .getFormattedString(
                                                                StringResources.toast_msg_number_already_added,
                                                                new Object[] {
                                                                    existingNumber
                                                                }),
                                                Toast.LENGTH_SHORT);
                                    } else if (!valid) {
                                        UiUtils.makeToast(
                                                ResourceUtils.getFormattedString(
                                                        StringResources.toast_msg_invalid_contact,
                                                        new Object[] {
                                                            contact.getLabel()
                                                        }), Toast.LENGTH_SHORT);
                                    } else {
                                        // Added contacts are expected to be QhContact instances,
                                        // and each is added to both contacts and the adapter's
                                        // separate list.
                                        QhContact c = (QhContact) contact;
                                        this.addContact(c);
                                        contactAdapter.contacts.add(c);
                                    }
                                }
                            }
                            // The adapter and buttons are refreshed once after the whole batch,
                            // not per contact.
                            contactAdapter.notifyDataSetChanged();
                            updateButtons();
                        } else {
                            LogHelper.log("REGISTRATION", 5, "IContact list empty.");
                        }
                    }
                }
                break;
            // After the contacts permission wizard, the flow continues only if the permission is
            // now granted; otherwise the stored permission state is cleared.
            case 11:
                if (PermissionUtil.hasAllPermissions(new String[] {
                    "android.permission.READ_CONTACTS"
                })) {
                    openAddContactScreen();
                } else {
                    PermissionUtil.clearPermissionState();
                }
                break;
            // Same pattern for the SMS, phone state and settings permissions, resuming at the SIM
            // and network check.
            case 12:
                if (PermissionUtil.hasAllPermissions(
                        "android.permission.SEND_SMS",
                        "android.permission.READ_PHONE_STATE",
                        "android.permission.WRITE_SETTINGS")) {
                    checkSimAndExtend();
                } else {
                    PermissionUtil.clearPermissionState();
                }
                break;
        }
    }

    /**
     * Recreates the list if it was cleared, then records every number of the contact so later
     * picks can be tested against it.
     */
    private void addContact(IContact contact) {
        if (contacts == null) {
            contacts = new ArrayList<IContact>();
        }
        contacts.add(contact);
        final IPhoneNumber[] phoneNumbers = contact.getNumbers();
        if (phoneNumbers != null) {
            for (IPhoneNumber phoneNumber : phoneNumbers) {
                this.phoneNumbers.add(phoneNumber);
            }
        }
    }

    /**
     * The add control stays enabled below ten contacts and the send button needs at least two. For
     * example, one contact leaves add on and send off, and ten turns add off and send on.
     */
    final void updateButtons() {
        if (contacts.size() < 10) {
            addContactLayout.setEnabled(true);
            addContactLayout.setOnClickListener(this);
            addContactButton.setEnabled(true);
        } else {
            addContactLayout.setEnabled(false);
            addContactButton.setEnabled(false);
        }
        if (contacts.size() >= 2) {
            sendMessageButton.setEnabled(true);
            sendMessageButton.setOnClickListener(this);
        } else {
            sendMessageButton.setEnabled(false);
        }
    }

    /**
     * Updates only contacts and phoneNumbers; the adapter's own list and the button state are left
     * as they are. Because duplicates are rejected on add, removing these numbers cannot drop a
     * number that another chosen contact still holds.
     */
    public void removeContact(int index) {
        final IContact contact = contacts.get(index);
        contacts.remove(index);
        final IPhoneNumber[] phoneNumbers = contact.getNumbers();
        for (IPhoneNumber phoneNumber : phoneNumbers) {
            this.phoneNumbers.remove(phoneNumber);
        }
    }

    /**
     * Stores the drawable in the fragment's ImageCache under its URL.
     */
    void putCachedImage(String url, Drawable image,
                        ImageView view) {
        imageLoader.put(url, image);
    }

    /**
     * Returns whatever the cache holds for the URL, cast to Drawable.
     */
    Drawable getCachedImage(String url) {
        return (Drawable) imageLoader.get(url);
    }

    /**
     * Detaches the task's listener when it supports one, then cancels with interruption and clears
     * the reference, so a new send can start later.
     */
    private void cancelExtendTask() {
        if (extendTask != null) {

            if (extendTask instanceof Callback) {
                ((Callback) extendTask).detachListener();
            }
            extendTask.cancel(true);
            clearExtendTask();

        }
    }

    /**
     * Resets the in-progress marker; until this runs, startExtendTask will not create another
     * task.
     */
    final void clearExtendTask() {
        extendTask = null;
    }
}
