/*
 * Edits, restores, saves and previews the anti-theft block screen message, and lists contacts in a
 * RecyclerView. Every keystroke runs the TextWatcher callbacks, which refresh the Default and Save
 * buttons, update the length counter and strip newlines. onCreate2 must run before refreshView,
 * because updateDefaultButton compares against defaultMessage, which is set there. Clicks are
 * gated on runtime permissions. Contact photos are cached by number through cacheImage and
 * getCachedImage.
 */
package com.bratavio.platform.antitheft.ui.antitheftsettings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.antitheft.AntiTheftLayouts;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.antitheft.AntitheftViewIds;
import com.bratavio.platform.antitheft.backend.AntitheftHelper;
import com.bratavio.platform.antitheft.backend.ContactNumberRegistry;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.antitheft.backend.atqueue.AntitheftSettings;
import com.bratavio.platform.antitheft.ui.AntiTheftDeviceBlocker;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.DividerItemDecoration;

import java.util.ArrayList;

public class CustomizeBlockScreenFragment extends BaseFragment implements
        TextWatcher,
        View.OnClickListener,
        TextView.OnEditorActionListener {

	public ContactNumberRegistry settings = null;
	private AntitheftController blockScreenState = null;
	/**
	 * One limit drives both the input filter and the counter text.
	 */
	private int maxMessageLength = 150;
	private EditText messageEditText = null;
	private Button defaultButton = null;
	private Button saveButton = null;
	private String defaultMessage;
	private String currentMessage;
	int selectedPosition;
	private DrawableLruCache2 imageLoader;

	private RecyclerView contactList;
	private TextView messageLimitView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated( view, savedInstanceState );
		( (BaseActionBarActivity) this.getActivity() ).setTitle( AntiTheftStrings.at_customize_block_screen_title );
	}

	@Override
	public void onCreate2(Bundle savedInstanceState) {
		super.onCreate2( savedInstanceState );

		this.settings = new ContactNumberRegistry();
		this.blockScreenState = new AntitheftController();
		this.defaultMessage = getDefaultMessage();
		this.imageLoader = new DrawableLruCache2();
	}

	@Override
	public String getAnalyticsName() {
		return "Anti-theft:" + ResourceUtils.getString( AntiTheftStrings.ga_at_customize_block_screen );
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container,
	                         Bundle savedInstanceState) {

		View view_contact = inflater.inflate( AntiTheftLayouts.frg_customize_block_screen,
						container, false );
		
		contactList = (RecyclerView) view_contact.findViewById( AntitheftViewIds.lstContact );

		contactList.setLayoutManager(new LinearLayoutManager(getActivity()));
		contactList.setHasFixedSize(true);
		contactList.addItemDecoration(new DividerItemDecoration(getActivity(), false));

		Button demoBtn = (Button) view_contact.findViewById( AntitheftViewIds.btnDemo );
		demoBtn.setOnClickListener( this );
		defaultButton = (Button) view_contact.findViewById( AntitheftViewIds.btnDefaultMessage );
		defaultButton.setOnClickListener( this );
		saveButton = (Button) view_contact.findViewById( AntitheftViewIds.btnSave );
		saveButton.setOnClickListener( this );
		messageLimitView = (TextView) view_contact.findViewById( AntitheftViewIds.tvMessageLimit );

		messageEditText = (EditText) view_contact.findViewById( AntitheftViewIds.eTDescription );
		// The filter caps typed text at 150 characters, so the counter never goes past its limit.
		messageEditText.setFilters( new InputFilter[] {
				new InputFilter.LengthFilter( maxMessageLength )
		} );

		// With the SIM hint enabled, the default text is shown instead of the stored message.
		if (AntitheftSettings.getInstance().isSimHintEnabled()) {
			messageEditText.setText( getDefaultMessage() );
			messageLimitView.setText( formatMessageCount( getDefaultMessage() ) );
		}
		else {
			messageEditText.setText( AntitheftSettings.getInstance().getMessage() );
			messageLimitView.setText( formatMessageCount( AntitheftSettings.getInstance().getMessage() ) );
		}

		// The watcher is attached after the initial setText calls, so filling the field here does
		// not fire the button and counter logic.
		messageEditText.addTextChangedListener( this );

		messageEditText.setOnClickListener( this );

		return view_contact;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshView();
	}

	public void refreshView() {
		// An empty field is refilled with the default text; this setText fires the watcher, which
		// updates the buttons and the counter.
		if (messageEditText.getText().length() <= 0) messageEditText.setText( getDefaultMessage() );
		updateDefaultButton();

		moveCursorToEnd();

		setupContactAdapter();
		// After a refresh, Save is enabled only if the field is not blank and differs from the
		// stored message.
		updateSaveButton( false );
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clears the flag that the Demo button sets, so a preview does not stay active after the
		// screen is left.
		AntitheftController.setBlockScreenActive( false );
	}

	/**
	 * Moves the cursor in the edittext of the message to the end.
	 */
	private void moveCursorToEnd() {
		messageEditText.setSelection( messageEditText.getText().toString().length() );
	}

	/**
	 * This function will return default message that has to be displayed when user clicks on
	 * 'Default' button.
	 */
	private String getDefaultMessage() {
		return ResourceUtils.getString( AntiTheftStrings.phone_settings_at_hint_message );
	}

	private void setupContactAdapter() {
		contactList.setAdapter( new ContactListAdapter( this,
				getActivity(), getContacts() ) );
	}

	private ArrayList<IContact> getContacts() {
		return (ArrayList) settings.getContacts();

	}

	private void saveMessage(String message) {
		AntitheftSettings.getInstance().setMessage( message );
		AntitheftSettings.getInstance().setDefaultMessageUsed( false );

	}

	private void saveEnteredMessage() {
		// The message is stored trimmed, so leading or trailing spaces are dropped.
		saveMessage( messageEditText.getText().toString().trim() );
	}

	

	@Override
	public void onClick(View view) {

		// On Marshmallow and later, a missing permission turns every click into a no-op apart from
		// clearing the permission state.
		if (DeviceInfo.isMarshmallowOrLater() && !PermissionUtil.hasAllPermissions(AntitheftHelper.getRequiredPermissions())) {
			LogHelper.log( "AT", 3,
					"FrgAtCustomizeBlockSCreen : onClick : Permission denied" );
			PermissionUtil.clearPermissionState();
			return;
		}

		int clickId = view.getId();

		if (clickId == AntitheftViewIds.btnDemo) {
			GoogleAnalyticsTracker.getInstance().sendEvent( "Anti-theft", "Setting Changed",
					getString( AntiTheftStrings.ga_at_event_customize_block_screen_view_demo ), null );
			AntitheftController.setBlockScreenActive( true );
			AntiTheftDeviceBlocker.getInstance().onStart();
		}

		if (clickId == AntitheftViewIds.btnDefaultMessage) {
			if (messageEditText != null) {
				// This runs before setText, so it still sees the old text; the setText below then
				// fires onTextChanged, which disables Default because the field now matches.
				updateDefaultButton();
				messageEditText.setCursorVisible( true );
				messageEditText.setText( getDefaultMessage() );
				GoogleAnalyticsTracker.getInstance().sendEvent( "Anti-theft", "Setting Changed",
						getString( AntiTheftStrings.ga_at_event_set_default_block_screen_msg ), null );
				AntitheftSettings.getInstance().setDefaultMessageUsed( false );
				moveCursorToEnd();

			}
		}

		else if (clickId == AntitheftViewIds.btnSave) {
			GoogleAnalyticsTracker.getInstance().sendEvent( "Anti-theft", "Setting Changed",
					getString( AntiTheftStrings.ga_at_event_block_screen_msg_changed ), null );
			saveEnteredMessage();
			messageEditText.setCursorVisible( false );
			// Save stays disabled until the next edit re-enables it through afterTextChanged.
			saveButton.setEnabled( false );
		}
		else if (clickId == AntitheftViewIds.eTDescription) {
			messageEditText.setCursorVisible( true );

		}
	}

	private void updateDefaultButton() {
		currentMessage = messageEditText.getText().toString().trim();
		// The match is case-insensitive on trimmed text, so "HELP " still counts as the default
		// "help".
		if (defaultMessage.equalsIgnoreCase( currentMessage )) {
			defaultButton.setEnabled( false );
		}
		else {
			defaultButton.setEnabled( true );
		}
	}

	private void updateSaveButton(boolean flag) {

		// The comparison uses the untrimmed text while saved messages are trimmed: with "Hi"
		// stored, typing "Hi " enables Save.
		currentMessage = messageEditText.getText().toString();
		// Save button not needed if message length is 0
		if (currentMessage.trim().length() <= 0) {
			saveButton.setEnabled( false );
		}

		else if (AntitheftSettings.getInstance().getMessage().equals( currentMessage )) {
			saveButton.setEnabled( false );
		}

		else if (!AntitheftSettings.getInstance().getMessage().equals( currentMessage )) {
			saveButton.setEnabled( true );
		}
		else {
			saveButton.setEnabled( flag );
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			com.bratavio.lib.feedback.UiUtils.hideKeyboard( getActivity(), messageEditText );
		}
		// Returning false lets the editor's default action handling continue.
		return false;
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		updateDefaultButton();
		messageLimitView.setText( formatMessageCount( s.toString() ) );

	}

	@Override
	public void afterTextChanged(Editable message) {
		// This blank check is overridden right after by updateSaveButton, which also compares the
		// text with the stored message.
		if (saveButton != null) {
			String messageStr = message.toString().trim();
			if (messageStr.equals( "" )) {
				saveButton.setEnabled( false );

			}
			else {
				saveButton.setEnabled( true );
			}
		}
		updateSaveButton( true );

		// The scan runs from the end to the start, so removing a character never shifts an index
		// still to be visited: "a\nb" checks 'b', removes '\n', then checks 'a'. Each replace
		// triggers the watcher callbacks again.
		int msgLen = message.length();
		/* Remove newline. */
		for (; msgLen > 0; msgLen--) {
			String lastChar = message.subSequence( msgLen - 1, msgLen ).toString();
			if (lastChar.equals( "\n" )) {
				message.replace( msgLen - 1, msgLen, "" );
			}
		}
	}

	/**
	 * The counter shows length modulo the limit, and a remainder of zero shows the full limit. For
	 * example, 40 characters give "40/150", 150 give "150/150", and an empty field also gives
	 * "150/150".
	 */
	private String formatMessageCount(String text) {
		int messageLength = text.length();
		int limit = maxMessageLength;

		int countPerMsg = messageLength % limit;
		if (messageLength % limit == 0) {
			countPerMsg = limit;
		}
		String message = countPerMsg + "/" + limit;
		return message;
	}

	void cacheImage(String firstContactNumber, Drawable photo,
			ImageView view) {
		// Photos are keyed by the contact's number, and the view argument is not used.
		imageLoader.put( firstContactNumber, photo );
	}

	Drawable getCachedImage(String firstContactNumber) {
		Drawable img = (Drawable) imageLoader.get( firstContactNumber );
		return img;
	}

}
