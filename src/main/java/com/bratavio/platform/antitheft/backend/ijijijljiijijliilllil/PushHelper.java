/*
 * Keeps the antitheft settings pushed from a remote source and the device's local antitheft state
 * in step, in both directions. processAntitheftSettingsMessage checks permissions and switches
 * protection on or off; when protection is on, it also replaces the alternate contacts, stores the
 * message, applies the SIM-change flags and trusts the current SIM. getAntitheftSettingsMessage
 * works the other way, building a settings object from the contact registry and the
 * AntitheftSettings singleton. The contact and message writers notify the main app through event
 * 10, with payload codes 10 and 11 marking which part changed.
 */
package com.bratavio.platform.antitheft.backend.ijijijljiijijliilllil;

import android.Manifest;

import com.bratavio.java.antitheft.settings.AltContact;
import com.bratavio.java.deviceapi.JsonMessage;
import com.bratavio.lib.apps.text.StringUtils;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.apps.util.GpsUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.system.telephony.contact.QhContact;
import com.bratavio.lib.system.telephony.contact.QhPhoneNumber;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.antitheft.R;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.antitheft.backend.AntitheftHelper;
import com.bratavio.platform.antitheft.backend.ContactNumberRegistry;
import com.bratavio.platform.antitheft.backend.SimChangeMonitor;
import com.bratavio.platform.antitheft.backend.TrustedSimController;
import com.bratavio.platform.antitheft.backend.atqueue.AntitheftSettings;
import com.bratavio.platform.ui.ResultPayload;
import com.bratavio.platform.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class PushHelper
{
	/**
	 * Assigned in processAntitheftSettingsMessage just before it is used to apply the SIM-change
	 * flags; no other shown method reads it.
	 */
	private static AntitheftSettings settings;

	/**
	 * Works out the difference between the stored contacts and the incoming list instead of
	 * rewriting everything. For example, with stored {A, B} and incoming {B, C}, A is removed, B
	 * is kept untouched and only C is added; matching relies on IContact equality through contains
	 * and indexOf. Any exception is logged, and the main-app notification below still runs.
	 */
	public static void saveAlternateContacts(ArrayList<AltContact> altContacts)
	{
		try
		{
			LogHelper.log("PUSH NOTIFICATION", 5, "PushHelper.saveAlternateContacts(): ");
			// Runs parallel to altContacts and altContactsFull by index. If an incoming contact
			// appears twice, indexOf only clears the flag of its first copy, so the later copy is
			// still added.
			final boolean[] isNew = new boolean[altContacts.size()];
			ContactNumberRegistry contactNumberRegistry = new ContactNumberRegistry();
			final List<IContact> contactNumbers = contactNumberRegistry.getContacts();

			final List<IContact> altContactsFull = new ArrayList<IContact>();
			for (int i = 0; i < altContacts.size(); i++)
			{
				isNew[i] = true;
				altContactsFull.add(toContact(altContacts.get(i)));
			}

			// Remove stored contacts that are missing from the update
			for (int i = 0; i < contactNumbers.size(); i++)
			{
				IContact contact = contactNumbers.get(i);
				if (!altContactsFull.contains(contact))
				{
					// Stepping i back keeps the loop on the same index after the removal.
					contactNumberRegistry.removeContact(contact, 1);
					i--;
				}
				else
				{
					isNew[altContactsFull.indexOf(contact)] = false;
				}
			}

			// Add new contacts
			for (int i = 0; i < altContactsFull.size(); i++)
			{
				if (isNew[i])
				{
					contactNumberRegistry.addContact(altContactsFull.get(i), 1);
					// The configured flag is set only when at least one contact is actually added;
					// a pure removal leaves it unchanged.
					AntitheftController.setAntitheftConfigured(true);
				}
			}
		}
		catch (Exception e)
		{
			LogHelper.logException("PUSH NOTIFICATION", 5, "PushHelper.saveAlternateContacts(): Exception: ", e);
		}
		// Notify only Main App
		AntitheftSettings antitheftSettings = AntitheftSettings.getInstance();
		// Payload code 10 marks a contact change; storeSettingsMessage sends the same event with
		// code 11.
		if (antitheftSettings.isMainApp() == true)
		{
			final ResultPayload payLoad = new ResultPayload(10);
			ApplicationManager.getInstance().notifyEvent(10, payLoad, 56);
		}
	}

	/**
	 * Converts an AltContact to an IContact.
	 * @param altContact the alternate contact to convert
	 * @return IContact
	 */
	private static IContact toContact(AltContact altContact)
	{
		// Construct IContact
		String displayName = altContact.getName();

		// Phone numbers are carried over one for one and keep their order.
		String[] webConsoleNumbers = altContact.getNumbers();
		QhPhoneNumber[] numbers = new QhPhoneNumber[webConsoleNumbers.length];
		for (int i = 0; i < webConsoleNumbers.length; i++)
		{
			numbers[i] = new QhPhoneNumber(webConsoleNumbers[i]);
		}

		// Only a missing name is resolved. On Marshmallow or later it becomes empty when the
		// contacts permissions are absent and otherwise stays null. On older versions it is looked
		// up by the first number, so a contact with no numbers throws here, and that exception
		// lands in the caller's catch.
		if (displayName == null)
		{
			if (DeviceInfo.isMarshmallowOrLater())
			{
				if (!PermissionUtil.hasAllPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS))
				{
					displayName = "";
				}
			}
			else
			{
				displayName = ContactManager.getDisplayNameByNumber(ApplicationManager.getAppContext(), webConsoleNumbers[0]);
				if (displayName == null)
				{
					displayName = "";
				}
			}
		}
		// The contact is built with an empty id.
		return new QhContact("", displayName, numbers);
	}

	public static boolean getAntitheftEnabled()
	{

		// A new controller is created on each call, so the result always comes from
		// isServiceEnabled rather than a cached value.
		AntitheftController controller = new AntitheftController();
		return controller.isServiceEnabled();
	}

	public static void setAntitheftEnabled(boolean enable)
	{
		// only apply if the state changes
		if (getAntitheftEnabled() != enable)
		{
			AntitheftController controller = new AntitheftController();
			controller.applyAntitheftState(enable, 1);
		}

		if (!enable)
		{
			// Runs on every disable call, even when the state did not change, so protectionActive
			// then follows whether the GPS provider is on.
			AntitheftHelper.protectionActive = GpsUtils.isGpsProviderEnabled(ApplicationManager.getAppContext());
		}
	}

	/**
	 * Stores the settings message and notifies the UI if required.
	 * 
	 * @param message the message text
	 */
	public static void storeSettingsMessage(final String message)
	{
		AntitheftSettings antitheftSettings = AntitheftSettings.getInstance();

		String IfMessageNotSet = null;
		IfMessageNotSet = ResourceUtils.getString(R.string.phone_settings_at_hint_message);
		// The localized hint text counts as the default message. A null message fails this check
		// and is stored with the default flag cleared.
		if (IfMessageNotSet.equals(message))
		{
			antitheftSettings.setDefaultMessageUsed(true);
			antitheftSettings.setMessage(IfMessageNotSet);
		}
		else
		{
			antitheftSettings.setDefaultMessageUsed(false);
			antitheftSettings.setMessage(message);
		}

		// In case any non UI Caller changes the message contents, Notify UI
		AntitheftSettings antitheftSettings1 = AntitheftSettings.getInstance();
		if (antitheftSettings1.isMainApp() == true)
		{
			final ResultPayload payLoad = new ResultPayload(11);
			ApplicationManager.getInstance().notifyEvent(10, payLoad, 56);
		}
	}

	/**
	 * Returns null for a blank message, "182" when any required permission is missing, and
	 * otherwise null, since regStatus is never set on the later paths. Failures after the
	 * permission check are only logged.
	 */
	public static String processAntitheftSettingsMessage(String message)
	{
		LogHelper.log("PUSH NOTIFICATION", 3, "processAntitheftSettingsMessage");
		if (StringUtils.isBlank(message))
		{
			LogHelper.log("AT", 5, "AtPushHelper : settingsMessage is null");
			return null;
		}
		String regStatus = null;
		// Checking if all AT specific permissions are granted or not
		if (!PermissionUtil.hasAllPermissions(AntitheftHelper.getRequiredPermissions()))
		{
			// The early return happens before any setting is touched, so a message without the
			// required permissions changes nothing locally.
			regStatus = "182";
			return regStatus;
		}
		try
		{
			com.bratavio.java.antitheft.settings.AntitheftSettings antitheftSettings = new com.bratavio.java.antitheft.settings.AntitheftSettings();
			antitheftSettings.setMsg(message);
			if (antitheftSettings == null)
			{
				LogHelper.log("AT", 5, "AtPushHelper : processAntitheftSettingsMessage is null");
				return regStatus;
			}
			settings = AntitheftSettings.getInstance();
			boolean isAntitheftEnabled = antitheftSettings.isAtOn();
			// The enable or disable call runs before the branch, so a disabling message turns
			// protection off but leaves the contacts, message and SIM flags as they were.
			setAntitheftEnabled(isAntitheftEnabled);
			if (isAntitheftEnabled == false)
			{
				return regStatus;
			}
			else
			{
				saveAlternateContacts(antitheftSettings.getAltContacts());
				storeSettingsMessage(antitheftSettings.getMsg());

				try
				{

					// getAntitheftSettingsMessage reads both flags back into the same fields.
					boolean blockOnSimChange = antitheftSettings.isBlockSC();
					// A RuntimeException in either flag update is logged here, so the SIM steps
					// below still run.
					settings.applyBlockOnSimChangeEnabled(blockOnSimChange, 1);

					boolean notifyOnSimChange = antitheftSettings.isNotifySC();
					settings.applyNotifyOnSimChangeEnabled(notifyOnSimChange, 1);

					LogHelper.log("PUSH NOTIFICATION", 3, "processAntitheftSettingsMessage -> settings Saved -> isBlockOnSimChangeOn :" + blockOnSimChange + ":" + notifyOnSimChange);
				}
				catch (RuntimeException e)
				{
					LogHelper.logException("PUSH NOTIFICATION", 5,
							"PushHelper.processAntitheftSettingsMessage(): RuntimeException: ", e);
				}
				// The new SIM identifier is stored first; the current SIM is then added as trusted
				// only if it is not already allowed.
				SimChangeMonitor.storeNewSimIdentifier();
				// Trust the current SIM if it is not allowed yet
				TrustedSimController trustedSimController = new TrustedSimController(ApplicationManager.getInstance().getContext());
				if (!trustedSimController.isSimAllowed())
				{
					trustedSimController.addSim(1);
				}
			}
		}
		catch (Exception e)
		{
			LogHelper.logException("PUSH NOTIFICATION", 5, "PushHelper.processAntitheftSettingsMessage(): Exception: ", e);
		}

		return regStatus;
	}

	/**
	 * Builds the antitheft settings message from the stored settings.
	 * @return the settings message, or null on failure
	 */
	public static JsonMessage getAntitheftSettingsMessage()
	{
		// Mirrors processAntitheftSettingsMessage in reverse and returns null if anything throws
		// along the way.
		LogHelper.log("PUSH NOTIFICATION", 3, "ATPushHelper.getAntitheftSettingsMessage()  ");
		com.bratavio.java.antitheft.settings.AntitheftSettings asToReturn = null;
		try
		{
			ArrayList<AltContact> contactNumbersToSend = new ArrayList<AltContact>();

			ContactNumberRegistry contacts = new ContactNumberRegistry();
			List<IContact> savedContacts = contacts.getContacts();
			for (IContact contact : savedContacts)
			{
				String savedLabel = contact.getLabel();
				// A blank label goes out as null, matching toContact, which treats a null name as
				// unknown and resolves it locally.
				if (StringUtils.isBlank(savedLabel))
				{
					// Label is Blank
					savedLabel = null;
				}

				IPhoneNumber[] savedNumbers = contact.getNumbers();
				// Numbers are copied in the stored order, so a round trip through toContact keeps
				// them aligned.
				String[] numbersToSave = new String[savedNumbers.length];
				for (int i = 0; i < savedNumbers.length; i++)
				{
					IPhoneNumber qhPhoneNumber = savedNumbers[i];
					String number = qhPhoneNumber.getNumber();
					numbersToSave[i] = number;
				}

				AltContact altContact = new AltContact(savedLabel, numbersToSave);
				contactNumbersToSend.add(altContact);
			}

			// This is the value storeSettingsMessage wrote from getMsg, so it is sent
			// back under the same field.
			String blockMessage = AntitheftSettings.getInstance().getMessage();
			boolean notifyOnSimChange = AntitheftSettings.getInstance().isNotifyOnSimChangeEnabled();
			boolean blockOnSimChange = AntitheftSettings.getInstance().isBlockOnSimChangeEnabled();

			boolean atOn = getAntitheftEnabled();
			// Modern mode sends both SIM-change flags; otherwise only the contacts, message and
			// on/off state go out.
			if (FeatureFlags.isModernMode() == true)
			{
				asToReturn = new com.bratavio.java.antitheft.settings.AntitheftSettings(contactNumbersToSend, blockMessage, notifyOnSimChange, atOn, blockOnSimChange);
			}
			else
			{
				asToReturn = new com.bratavio.java.antitheft.settings.AntitheftSettings(contactNumbersToSend, blockMessage, atOn);
			}
		}
		catch (Exception e)
		{
			LogHelper.log("PUSH NOTIFICATION", 5, "PushResponseManager.getAntitheftSettingsMessage(): Exception: " + e);
			asToReturn = null;
		}
		return asToReturn;
	}

}
