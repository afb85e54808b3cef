/*
 * Shows one vault contact's SMS conversation and lets the user send, copy, forward and delete its
 * messages. onCreate2 reads the contact from the fragment arguments and starts a background load
 * into the adapter. onCreateView binds the header and SIM send buttons, then registers the
 * fragment with ApplicationManager under id 10 until onDestroyView removes it. A row selection
 * swaps the action bar for delete, copy and forward items through refreshActionMenu, and
 * refreshIfNeeded restores the normal bar. Unsent input is saved as a draft when the view is
 * destroyed.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import com.bratavio.lib.apps.util.DeviceInfo;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.privacyprotection.ArrayAndStringIds;
import com.bratavio.platform.privacyprotection.DrawableIds;
import com.bratavio.platform.privacyprotection.LayoutIds;
import com.bratavio.platform.privacyprotection.StringRes;
import com.bratavio.platform.privacyprotection.ViewIds;
import com.bratavio.platform.privacyprotection.privatesms.PrivacyProtectionHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.sdk.contactsvault.ContactRecord;
import com.bratavio.sdk.contactsvault.ContactsVaultSdk;
import com.bratavio.sdk.contactsvault.SmsEntry;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Conversation screen for one vault contact.
 */
public class PrivateSmsLogsFragment extends BaseFragment implements View.OnClickListener,Handler2{
  
  RecyclerView recyclerView;
  SmsLogsAdapter adapter;
  private TextView tvTitle;
  private TextView tvSubtitle;
  private ImageView ivIcon;
  
  EditText messageInput;
  Button btnSim1;
  Button btnSim2;
  /**
   * Only the newest loader is kept: loadMessages cancels the previous task before starting
   * another, and onDestroy cancels whatever is still running.
   */
  private PrivateSmsLoaderTask loadTask;
  private View emptyView;
  private String contactName;
  String phoneNumber;
  private String fileName;
  
  @Override
  public String getAnalyticsName() {
    // The name is "Vault" followed directly by the resource string, with no separator.
    StringBuilder builder = new StringBuilder();
    builder.append("Vault");
    builder.append(ResourceUtils.getString(StringRes.private_sms_logs));
    return builder.toString();
  }
  /**
   * Key of the conversation taken from the arguments; it is used for the active uid, the event
   * payload, drafts and the case-insensitive match in handle.
   */
  String uid = null;
  
  /**
   * True while the selection action bar is shown; set by markNeedsRefresh and cleared by
   * refreshIfNeeded.
   */
  boolean needsRefresh = false;
  
  @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments every field stays null, including contactName, because the
        // unknown-name fallback only runs inside this branch.
        if (args != null) {
            uid = args.getString("uid");
            phoneNumber = args.getString("phoneNumber");
            contactName = args.getString("name");
            fileName = args.getString("fileName");
            if (StringUtils.isBlank(contactName)) {
                contactName = ResourceUtils.getString(StringRes.lbl_pp_unknown);
            }
        }
        // The adapter and the first load are created before any view exists, which is why
        // updateEmptyView checks emptyView for null.
        adapter = new SmsLogsAdapter(this);
        loadMessages();
    }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ((BaseActionBarActivity)getActivity()).setTitle(getString(StringRes.lbl_pp_sms_logs_title));
    setupClearAction();
    View view = inflater.inflate(LayoutIds.frg_pp_private_sms_logs, container, false);
    recyclerView = (RecyclerView) view.findViewById(ViewIds.rvSmsLogs);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    // Stacking from the end keeps a short list against the bottom and opens a long one at its last
    // item.
    layoutManager.setStackFromEnd(true);
    
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setHasFixedSize(true);
    final DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), false);
    recyclerView.addItemDecoration(itemDecoration);
    recyclerView.setAdapter(adapter);
    
    tvTitle = (TextView) view.findViewById(ViewIds.tvTitle);
    tvSubtitle = (TextView) view.findViewById(ViewIds.tvSubtitle);
    ivIcon = (ImageView) view.findViewById(ViewIds.ivIcon);
    btnSim1 = (Button) view.findViewById(ViewIds.btnSim1);
    btnSim2 = (Button) view.findViewById(ViewIds.btnSim2);
    btnSim1.setOnClickListener(PrivateSmsLogsFragment.this);
    btnSim2.setOnClickListener(PrivateSmsLogsFragment.this);
    messageInput = (EditText) view.findViewById(ViewIds.etMessage);
    messageInput.addTextChangedListener(new MessageTextWatcher(this));
    
    // On KitKat and later the input is disabled, while both SIM buttons keep their click
    // listeners.
    if(DeviceInfo.isKitKatOrLater()) {
      messageInput.setEnabled(false);
      
    }
    
    // Must follow the findViewById calls above, since it writes the title, subtitle, icon and both
    // SIM buttons.
    bindHeaderData();
    emptyView = view.findViewById(ViewIds.viewBlank);
    // Does nothing if the loader has not yet set adapter.items.
    updateEmptyView();
    ContactsVaultSdk.setActiveUid(uid);
    
    // Broadcast event 62 for this conversation's uid
    ApplicationManager.getInstance().notifyEvent(10, uid,
        62);
    
    // Registration comes after the notifyEvent call, so the fragment is not yet a handler when
    // that event is sent.
    ApplicationManager.getInstance().addNotifier(10, this,
        999);
    return view;
  }
  
  @Override
  public void onResume() {
    super.onResume();
    // lastSmsSender holds this uid only while the fragment is resumed; onPause sets it back to
    // null.
    PrivacyProtectionHelper.lastSmsSender = uid;
  }
  
  @Override
  public int handle(int reason, Object handlerData) {

    // Reason 62 returns 2 whether or not the entry matched; any other reason returns 3.
    int result = 2;

    switch (reason) {
     
    case 62:
      
      // Reload the messages when the event concerns this conversation
      if (handlerData instanceof SmsEntry) {

        final SmsEntry entry = (SmsEntry) handlerData;

        // The entry's uid must be non-null, since equalsIgnoreCase is called on it.
        if (null != entry && entry.getUid().equalsIgnoreCase(uid)) {

          loadMessages();

        } // End if
    } // End if

    break;

    default:
      result = 3;

    }
    
    return result;
  }
  
  @Override
  public void onClick(View v) {
    // btnSim1 sends through SLOT_ZERO and btnSim2 through SLOT_ONE.
    if(ViewIds.btnSim1 == v.getId()) {
      sendMessage(TelephonyInfo.SLOT_ZERO);
      
    } else if (ViewIds.btnSim2 == v.getId()) {
      sendMessage(TelephonyInfo.SLOT_ONE);
    }
    // The analytics event is sent on every click, even when sendMessage does nothing because the
    // input is blank.
    final GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
    tracker.sendEvent("Vault", "Functionality", ResourceUtils.getString(StringRes.analytics_vault_send_sms), null);
  }
  
  @Override
  public void onPause() {
      super.onPause();
      PrivacyProtectionHelper.lastSmsSender = null;
  }
  
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    ApplicationManager.getInstance().removeNotifier(10, this,
        999);
    ContactsVaultSdk.setActiveUid(uid);
    
    ApplicationManager.getInstance().notifyEvent(10, uid,
        62);
    // Keep unsent text as a draft, or clear the draft when the input is empty
    String text = messageInput.getText().toString();
    if(!StringUtils.isBlank(text)) {
      // With no stored entry for this uid (index -1), a new record of type 3, the draft type, is
      // inserted with the current time; otherwise the existing draft text is replaced and
      // listeners are notified.
      if (-1 == ContactsVaultSdk.getEntryIndex(uid)) {
        ContactRecord entries = new ContactRecord(uid, phoneNumber,
            3, true, 
            System.currentTimeMillis(), 
            -1, text);
        ContactsVaultSdk.insertSms(entries.smsEntry);
      } else {
        ContactsVaultSdk.updateDraftMessage(text, uid);
        ApplicationManager.getInstance().notifyEvent(10,
            uid, 62);
      }
    } else {
      // A blank input removes any saved draft.
      ContactsVaultSdk.clearDraft(uid);
    }
    // The view references are dropped only after the draft logic, which still reads messageInput.
    recyclerView = null;
    tvTitle = null;
    tvSubtitle = null;
    ivIcon = null;
    btnSim1 = null;
    btnSim2 = null;
    messageInput = null;
    emptyView = null;
  }
  
  @Override
  public void onDestroy() {
      super.onDestroy();
      if (loadTask != null) {
          // Cancelling with true also interrupts the loader's background thread.
          loadTask.cancel(true);
          loadTask = null;
      }
  }
  
  @Override
  public boolean handleBackPress() {
      // While rows are selected, back only leaves selection mode and returns false instead of
      // reaching the base class.
      if (needsRefresh) {
          refreshIfNeeded();
          return false;
      } else {
          return super.handleBackPress();
      }
  }
  
  /**
   * The clear-conversation item uses id 0; refreshIfNeeded adds it again after the selection bar
   * has cleared the action bar.
   */
  private void setupClearAction() {
      ((BaseActionBarActivity)getActivity()).addMenuItem(new ActionMenuItem(
              0, getString(StringRes.lbl_pp_clear_conversation), 0, true,
              new ClearConversationsAction(this)));
  }

  
  private void loadMessages() {
    if (loadTask != null) {
      loadTask.cancel(true);
    }
    loadTask = new PrivateSmsLoaderTask(this);
    // From Honeycomb on, execute() runs tasks one at a time on a shared thread, so the load is
    // sent to the thread pool to avoid waiting behind other tasks.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else {
      loadTask.execute();
    }
  }
  
  private void bindHeaderData() {
    tvTitle.setText(contactName);
    tvSubtitle.setText(phoneNumber);
    // The photo is set only for a non-blank file name that yields a drawable; otherwise the icon
    // from the layout remains.
    if(!StringUtils.isBlank(fileName)) {
      Drawable drawable = ContactsVaultSdk.getContactPhoto(fileName);
      if(drawable!=null) {
        ivIcon.setImageDrawable(drawable);
      }
    }
    try {
      // Without distinct dual SIM IMSIs only the first button remains, relabelled as a plain send;
      // a SecurityException is logged and both buttons stay as laid out.
      if(!TelephonyInfo.getInstance(ApplicationManager.getInstance().getContext()).hasDistinctDualSimImsi() ){
        LogHelper.log("PRIVACY PROTECTION", 3, "Private SMS -> system is not Dual SIM Present");
        btnSim2.setVisibility(View.GONE);
        btnSim1.setText(ResourceUtils.getString(StringRes.btn_pp_send));
      }
    } catch (SecurityException e) {
      LogHelper.logException("PRIVACY PROTECTION", 5,"bindHeaderViewData", e);
    }
  }
  
  void updateEmptyView() {
    // No-op until both the loaded items and the view exist.
    if (adapter.items != null && emptyView != null) {
      if(adapter.items.size() > 0){
       emptyView.setVisibility(View.GONE);
      }else{
       emptyView.setVisibility(View.VISIBLE);
      }
    }
  }
  

  /**
   * Only the first selected position is used; refreshActionMenu offers copy only when exactly one
   * row is selected.
   */
  final void copySelectedSms() {
    final List<Integer> selectedItems = adapter.getSelectedItems();
    if ((selectedItems == null) || (adapter.items == null)) {
      return;
    }
    SmsEntry entry = adapter.items.get(selectedItems.get(0));
    try {
      if (null != entry) {
        copyToClipboard(entry.getSmsBody());
      }
      // This sits inside the try, so an exception while copying skips the selection reset.
      refreshIfNeeded();
    } catch (Exception e) {
      LogHelper.log("PRIVACY PROTECTION", 5, " FrgPPPrivateSmsLogs : copySms() : ");
    }
  }
  
  private void copyToClipboard(String value) {
    // Before Honeycomb the text-only clipboard manager is used; from Honeycomb on a plain-text
    // ClipData labelled "sms" becomes the primary clip.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      copyToClipboardLegacy(value);
    } else {
      copyToClipboardApi11(value);
    }
    UiUtils.makeToast(StringRes.lbl_pp_message_copied, Toast.LENGTH_SHORT);
  }
  
  @SuppressWarnings("deprecation")
  private void copyToClipboardLegacy(String text) {
      ClipboardManager manager = (ClipboardManager) this.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
      manager.setText(text);
  }
  
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void copyToClipboardApi11(String text) {
      android.content.ClipboardManager manager = (android.content.ClipboardManager) this.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
      ClipData data = ClipData.newPlainText("sms", text);
      manager.setPrimaryClip(data);
  }
  
  /**
   * Like copy, this uses the first selected row, and the selection is reset even when the entry is
   * null.
   */
  final void forwardSelectedSms() {
    final List<Integer> selectedItems = adapter.getSelectedItems();

    if ((selectedItems == null) || (adapter.items == null)) {
      return;
    }
    SmsEntry entry = adapter.items.get(selectedItems.get(0));
    if (null != entry) {
      forwardSms(entry.getSmsBody());
    }
    refreshIfNeeded();
  }
  
  private void forwardSms(String messageBody) {
    try {
      Intent intent;
      // On KitKat and later the text is sent with ACTION_SEND, aimed at the default SMS app when
      // one is set. Sony devices get an untargeted ACTION_SEND, and all others get ACTION_VIEW
      // with the sms_body extra. A failure to start the activity is logged.
      if (DeviceInfo.isKitKatOrLater()) {
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, messageBody);
        String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());
        if (defaultSmsPackageName != null) {
          intent.setPackage(defaultSmsPackageName);
        }
        
      } else if (android.os.Build.MANUFACTURER.equalsIgnoreCase("SONY")) {
        intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, messageBody);
        intent.setType("text/plain");
      } else {
        intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("sms_body", messageBody);
        intent.setType("vnd.android-dir/mms-sms");
      }
      
      startActivity(intent);
      
    } catch (Exception e) {
      LogHelper.logException("PRIVACY PROTECTION", 5, "FrgPPPrivateSmsLogs : forwardMessage() : ", e);
    }
  }
  
  final void deleteSelectedSms() {
    final List<Integer> selectedItems = adapter.getSelectedItems();
    if (adapter.items != null) {
    // Walk backwards so removals do not shift the remaining positions
    for (int i = selectedItems.size() - 1; i >= 0; i--) {
      int position = selectedItems.get(i);
      SmsEntry entry = adapter.items.get(position);
      if(null != entry) {
        final long smsId = entry.getSmsId();
        final long recordCount = ContactsVaultSdk.deleteSmsById((int) smsId);
        // A row is removed from the list only when the vault reports at least one deleted record,
        // so a failed delete leaves it visible.
        if (recordCount > 0L) {
          adapter.items.remove(position);
          adapter.notifyItemRemoved(position);
        }
      }
    }
  }
    // The selection bar is reset and the empty view rechecked once all removals are done.
    refreshIfNeeded();
    updateEmptyView();
  }
  
  private void hideKeyboard(EditText editText) {
    InputMethodManager imm = (InputMethodManager) getActivity()
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
  }
  
  private void sendMessage(int slot) {
    String message = messageInput.getText().toString();
    if (!StringUtils.isBlank(message)) {
      // The task receives the text and the slot as a decimal string, and runs on a ThreadExecutor
      // built for this fragment.
      final SendSmsTask sendSmsTask = new SendSmsTask(this);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        Executor executor = new ThreadExecutor(this);
        sendSmsTask.executeOnExecutor(executor, message, slot + "");
      } else {
        sendSmsTask.execute(message, slot + "");
      }
      // Input and draft are cleared as soon as the task starts, not when sending succeeds.
      messageInput.setText("");
      ContactsVaultSdk.clearDraft(uid);
      hideKeyboard(messageInput);
    }
  }
  
  /**
   * Every row whose id matches is set to type 5, which shouldAllowEresend treats as resendable,
   * and is redrawn in place.
   */
  void onMessageStatusChanged(long messageId) {
    if (adapter.items!=null) {
      LogHelper.log("PRIVACY PROTECTION", 1, "FrgPPPrivateSmsLogs : eventNotify() : message ID: " + messageId);
      for (int offset = 0; offset < adapter.items.size(); offset++) {
        SmsEntry entry = adapter.items.get(offset);
        if (entry.getSmsId() == messageId) {
          LogHelper.log("PRIVACY PROTECTION", 1, "FrgPPPrivateSmsLogs : eventNotify() : Process");
          entry.setSmsType(5);
          adapter.items.set(offset, entry);
          adapter.notifyItemChanged(offset);
        }
      }
    }
  }
  
  public static String getStatusMessage(int status) {
    // With four messages, a status of 9 or -1 both become index 3 and return the last entry.
    String[] messages = ResourceUtils.getStringArray(ArrayAndStringIds.sms_status_messages);
    // Out-of-range statuses fall back to the last message
    if(status < 0 || status >= messages.length)status = messages.length - 1;
    return messages[status];
  }
  
  /**
   * A draft (type 3) or a message that failed to send (type 5) can be sent again; the list marks
   * such rows with an icon.
   */
  boolean shouldAllowEresend(int smsType) {
    return 3 == smsType || 5 == smsType;
  }

  private boolean isFinalStatus(int status) {
    if (status == 5 || status == 6
            || status == 4
            || status == 3) {
      return true;
    }
    return false;
  }
  
  final void markNeedsRefresh() {
      this.needsRefresh = true;
  }

  /**
   * Ids 1, 2 and 3 are the delete, copy and forward items added by refreshActionMenu; the title
   * and the clear action are then restored, and the adapter selection is cleared.
   */
  final void refreshIfNeeded() {
      if(this.needsRefresh) {
          // Remove the copy, delete and forward items added for the selection
          ((BaseActionBarActivity)getActivity()).removeMenuItem(2);
          ((BaseActionBarActivity)getActivity()).removeMenuItem(1);
          ((BaseActionBarActivity)getActivity()).removeMenuItem(3);
          ((BaseActionBarActivity)getActivity()).setTitle(StringRes.lbl_pp_sms_logs_title);
          setupClearAction();
          adapter.clearSelection();
          this.needsRefresh = false;
      }
  }
  
  /**
   * The title shows the selection count, for example "3" with delete only; with exactly one
   * selected row, copy and forward are added as well.
   */
  final void refreshActionMenu(){
    ((BaseActionBarActivity)getActivity()).clearActionBar();
    ((BaseActionBarActivity)getActivity()).setTitle(adapter.getSelectedCount() + "");
    ((BaseActionBarActivity)getActivity()).addMenuItem(new ActionMenuItem(1, null,
            DrawableIds.ic_delete_white, false,
            new DeleteSmsListener(this)));
    if (adapter.getSelectedCount() == 1) {
      ((BaseActionBarActivity)getActivity()).addMenuItem(new ActionMenuItem(2, null,
              DrawableIds.ic_content_copy_white, false,
              new CopySmsListener(this)));
      ((BaseActionBarActivity)getActivity()).addMenuItem(new ActionMenuItem(3, null,
              DrawableIds.ic_forward_white, false,
              new VaultForwardListener(this)));
    }
  }
}
