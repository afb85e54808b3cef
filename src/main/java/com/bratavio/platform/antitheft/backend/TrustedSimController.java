/*
 * Keeps the anti-theft list of trusted SIM identifiers, read as IMSIs through TelephonyInfo, and
 * lets callers add the SIMs now in the device, rename, remove, look up and check them. addSim runs
 * trustSim once per slot. trustSim builds a display name and appends an entry to the
 * TrustedSimList singleton, returning a QueueItem whose priority is a message resource id. addSim
 * turns those ids into one user message and reports list changes through AntitheftSettings.
 * isSimAllowed uses SimChangeMonitor to decide which slot to test against the list.
 */
package com.bratavio.platform.antitheft.backend;

import com.bratavio.platform.antitheft.backend.atqueue.AntitheftSettings;
import com.bratavio.platform.antitheft.backend.atqueue.TrustedSimList;
import android.content.Context;
import android.os.Build;

import com.bratavio.java.antitheft.ATCommandInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.apps.util.SystemSettingsHelper;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.AntiTheftStrings;
import com.bratavio.platform.utils.ResourceUtils;

import java.util.Vector;

public class TrustedSimController {

	/**
	 * Shared singleton, so every controller instance reads and changes the same entries.
	 */
	private TrustedSimList trustedSims = null;
	private Context context = null;
	/**
	 * Receives the change-report events built by addSim, reportSimChanges, renameSim and
	 * removeSim.
	 */
	private AntitheftSettings notifier;

	public TrustedSimController(Context context) {
		this.trustedSims = TrustedSimList.getInstance();
		this.context = context;
		notifier = AntitheftSettings.getInstance();
	}

	/**
	 * Uses initiator 0, the same value renameSim and removeSim pass when reporting.
	 */
	public String addSim() {
		return addSim(0);
	}

	public String addSim(int initiator) {
		return addSim(initiator, null);
	}

	/**
	 * Returns the user-facing result text, or null if reading telephony state throws
	 * SecurityException. The name argument only applies to slot one; slot two always gets a
	 * generated name.
	 */
	public String addSim(int initiator, String name) {

		TelephonyInfo telephonyInfo = null;
		boolean isDualSimDevice = false;
		String simIdentifier = null;
		String simIdentifier2 = null;
		String message = null;
		try {
			telephonyInfo = TelephonyInfo.getInstance2(ApplicationManager.getAppContext());
			isDualSimDevice = telephonyInfo.isDualSimStored();
		} catch (SecurityException e) {
			LogHelper.logException("AT", 3, "add -> Security Exception", e);
			return null;
		}
		simIdentifier = telephonyInfo.getImsi1();
		simIdentifier2 = telephonyInfo.getImsi2();
		LogHelper.log("AT", 1, "TrustedSimController :add " + ":isDualSimDevice: " + isDualSimDevice + " simIdentifier1" + " : " + simIdentifier + " simIdentifier2: " + simIdentifier2);

		// Airplane mode is checked after the IMSIs are read but before the list is touched, so
		// nothing is added in that mode.
		if (SystemSettingsHelper.isAirplaneModeOn(ApplicationManager.getAppContext())) {
			return ResourceUtils.getString(AntiTheftStrings.msg_at_sim_could_not_be_trusted_in_airplane_mode);
		} else {
			// The previous slot-one id is stored only when trustSim really added the SIM, because
			// isEnabled is true only on that path.
			QueueItem sim1Item = trustSim(simIdentifier, TelephonyInfo.SLOT_ZERO, initiator, name);
			int priority1 = sim1Item.getPriority();
			if (sim1Item.isEnabled()) {
				AntitheftSettings.getInstance().setPreviousSim1Id(simIdentifier);
			}
			// A successful add on a single-SIM device is reported and announced here. Any other
			// single-SIM outcome ends in the else branch with just the message for priority1.
			if (priority1 == AntiTheftStrings.msg_at_sim_is_now_trusted && (!isDualSimDevice)) {
				if (sim1Item.getPriority() != AntiTheftStrings.msg_at_sim_could_not_be_trusted) {
					notifier.reportEvent(ResourceUtils.getString(AntiTheftStrings.msg_at_report_trusted_simlist_changed) + "\n" + ResourceUtils.getString(AntiTheftStrings.msg_at_report_trusted_simlist_added) + " : " + sim1Item.getLabel(),
							initiator);
				}
				ApplicationManager.getInstance().notifyEvent(34, null, 53);
				message = ResourceUtils.getString(priority1);
			} else {
				// For a single-SIM device this is the final message, for example the
				// already-trusted or limit-exceeded text.
				message = ApplicationManager.getInstance().getContext().getString(priority1);
				if (isDualSimDevice) {

					QueueItem sim2Item = trustSim(simIdentifier2, TelephonyInfo.SLOT_ONE, initiator);
					int priority2 = sim2Item.getPriority();
					if (sim2Item.isEnabled()) {
						AntitheftSettings.getInstance().setPreviousSim2Id(simIdentifier2);
					}
					// The change is reported only when at least one slot was newly added.
					if (sim1Item.isEnabled() || sim2Item.isEnabled()) {
						reportSimChanges(new QueueItem[] { sim1Item, sim2Item }, initiator);
					}
					ApplicationManager.getInstance().notifyEvent(34, null, 53);

					// When both slots give the same non-blank IMSI, the second trustSim call finds
					// it already in the list. The combined result is therefore collapsed to a
					// single "already trusted" message.
					if (isDualSimDevice && (!StringUtils.isBlank(simIdentifier)) && (!StringUtils.isBlank(simIdentifier2)) && simIdentifier.equals(simIdentifier2)) {
						message = ResourceUtils.getString(AntiTheftStrings.msg_at_sim_is_already_trusted);
					} else if (priority1 == AntiTheftStrings.msg_at_sim_is_now_trusted && (priority1 == priority2)) {
						message = ResourceUtils.getString(AntiTheftStrings.msg_at_both_sims_now_trusted);
					} else if (priority1 == AntiTheftStrings.msg_at_sim_is_already_trusted && (priority1 == priority2)) {
						message = ResourceUtils.getString(AntiTheftStrings.msg_at_both_sims_already_trusted);
					} else if (priority1 == AntiTheftStrings.msg_at_sim_could_not_be_trusted && (priority1 == priority2)) {
						message = ResourceUtils.getString(AntiTheftStrings.msg_at_sim_could_not_be_trusted);
					} else {
						// When the results differ, each generic id is swapped for its
						// slot-specific one. For example, now-trusted plus already-trusted gives
						// "SIM 1 now trusted" and "SIM 2 already trusted", separated by a blank
						// line. Limit-exceeded ids are left unchanged.
						if (priority1 == AntiTheftStrings.msg_at_sim_is_now_trusted) {
							priority1 = AntiTheftStrings.msg_at_sim_1_is_now_trusted;
						} else if (priority1 == AntiTheftStrings.msg_at_sim_is_already_trusted) {
							priority1 = AntiTheftStrings.msg_at_sim_1_is_already_trusted;
						} else if (priority1 == AntiTheftStrings.msg_at_sim_could_not_be_trusted) {
							priority1 = AntiTheftStrings.msg_at_sim_1_could_not_be_trusted;
						}

						if (priority2 == AntiTheftStrings.msg_at_sim_is_now_trusted) {
							priority2 = AntiTheftStrings.msg_at_sim_2_is_now_trusted;
						} else if (priority2 == AntiTheftStrings.msg_at_sim_is_already_trusted) {
							priority2 = AntiTheftStrings.msg_at_sim_2_is_already_trusted;
						} else if (priority2 == AntiTheftStrings.msg_at_sim_could_not_be_trusted) {
							// On Samsung, when slot two fails and slot one was added or already
							// trusted, only the plain slot-one message is returned, with no slot
							// numbers.
							if (Build.MANUFACTURER.equalsIgnoreCase("samsung") && isDualSimDevice) {
								if (priority1 == AntiTheftStrings.msg_at_sim_1_is_now_trusted) {
									return ResourceUtils.getString(AntiTheftStrings.msg_at_sim_is_now_trusted);
								} else if (priority1 == AntiTheftStrings.msg_at_sim_1_is_already_trusted) {
									return ResourceUtils.getString(AntiTheftStrings.msg_at_sim_is_already_trusted);
								}
							} else {
								priority2 = AntiTheftStrings.msg_at_sim_2_could_not_be_trusted;
							}
						}
						message = ResourceUtils.getString(priority1) + "\n\n" + ResourceUtils.getString(priority2);
					}
				}
			}
		}
		return message;

	}

	/**
	 * Builds one report listing the newly added labels, joined by "and " when both slots were
	 * added. Callers invoke it only when at least one item is enabled.
	 */
	private void reportSimChanges(QueueItem[] itemArray, int initiator) {
		if ((itemArray[0].getPriority() != AntiTheftStrings.msg_at_sim_could_not_be_trusted) || itemArray[1].getPriority() != AntiTheftStrings.msg_at_sim_could_not_be_trusted) {
			String reportString = ResourceUtils.getString(AntiTheftStrings.msg_at_report_trusted_simlist_changed) + "\n" + ResourceUtils.getString(AntiTheftStrings.msg_at_report_trusted_simlist_added) + " : ";
			String simString = "";
			String separator = "";
			if (itemArray[0].isEnabled()) {
				simString += itemArray[0].getLabel() + ResourceUtils.getString(AntiTheftStrings.msg_at_added_sim_from_slot_1);
				if (itemArray[1].isEnabled()) {
					separator = "and ";
				}
			}
			if (itemArray[1].isEnabled()) {
				simString += (separator + itemArray[1].getLabel() + ResourceUtils.getString(AntiTheftStrings.msg_at_added_sim_from_slot_2));
			}
			reportString += simString;
			notifier.reportEvent(reportString, initiator);
		}
	}

	private QueueItem trustSim(String simIdentifier, int simSlot, int initiator) {
		return trustSim(simIdentifier, simSlot, initiator, null);
	}

	/**
	 * Possible outcomes are: a blank id gives could-not-be-trusted; a case-insensitive match gives
	 * already-trusted; 50 entries gives limit-exceeded. Otherwise the SIM is added and an enabled
	 * item labelled with its name is returned. It returns null on SecurityException.
	 */
	private QueueItem trustSim(String simIdentifier, int simSlot, int initiator, String simName) {
		QueueItem retItem;
		TelephonyInfo telephonyInfo = null;
		try {
			telephonyInfo = TelephonyInfo.getInstance2(ApplicationManager.getAppContext());
		} catch (SecurityException e) {
			LogHelper.logException("AT", 3, "trustSim -> Security Exception", e);
			return null;
		}
		if (!StringUtils.isBlank(simIdentifier)) {
			if (!isSimTrusted(simIdentifier)) {
				// the trusted SIM list holds at most 50 entries
				if (trustedSims.getTrustedSims().size() != 50) {
					// The generated name is the operator name, or the generic SIM label when that
					// is blank, then " - ", then the phone number. With no number it uses a
					// counter, e.g. "Op - 2".
					if (simName == null) {
						String simVal;
						if (simSlot == TelephonyInfo.SLOT_ZERO) {
							simVal = telephonyInfo.getMobileNumber1();
						} else {
							simVal = telephonyInfo.getMobileNumber2();
						}
						String operatorName;
						if (simSlot == TelephonyInfo.SLOT_ZERO) {
							operatorName = telephonyInfo.getOperatorName1();
						} else {
							operatorName = telephonyInfo.getOperatorName2();
						}
						if (StringUtils.isBlank(operatorName)) {
							operatorName = ResourceUtils.getString(AntiTheftStrings.lbl_SIM);
						}

						if (!StringUtils.isBlank(simVal)) {
							simName = operatorName + " - " + simVal;
						} else {
							simName = operatorName + " - " + getNextNumber(operatorName);
						}
					}
					ATCommandInfo info = new ATCommandInfo();
					info.setName(simName);
					info.setValue(simIdentifier);
					trustedSims.addTrustedSim(info);
					retItem = new QueueItem(this, true, AntiTheftStrings.msg_at_sim_is_now_trusted, info.getName());
				} else {
					retItem = new QueueItem(this, false, AntiTheftStrings.msg_at_maximum_sim_limit_exceeded, "");
				}
			} else {
				retItem = new QueueItem(this, false, AntiTheftStrings.msg_at_sim_is_already_trusted, "");
			}
		} else {
			retItem = new QueueItem(this, false, AntiTheftStrings.msg_at_sim_could_not_be_trusted, "");
		}
		return retItem;
	}

	/**
	 * Starts at 1 and scans names beginning with operatorName. It takes the text after the first "
	 * - " only when that text is shorter than 3 characters, and returns the largest parsed value
	 * plus one. For example, "Op - 1" and "Op - 7" give 8, while "Op - 5551234" is ignored.
	 */
	private int getNextNumber(String operatorName) {
		Vector existing;
		int i = 0;
		int nextNumber = 1;
		existing = this.trustedSims.getTrustedSims();
		try {
			for (; i < existing.size(); i++) {
				ATCommandInfo item = (ATCommandInfo) existing.get(i);
				String name = item.getName();
				if (name.startsWith(operatorName)) {
					String[] strArray = name.split(" - ");
					if ((strArray != null) && (strArray.length > 1) && (strArray[1].length() < 3)) {
						try {
							// A short suffix that is not numeric, such as "Op - ab", is logged and
							// skipped, so it does not change the result.
							nextNumber = Math.max(nextNumber, Integer.parseInt(strArray[1]) + 1);
						} catch (NumberFormatException e) {
							LogHelper.log("AT", 5, "Error in TrustedSimController -> _getNextNumber");
						}
					}
				}
			}
		} catch (Exception e) {
			LogHelper.log("AT", 5, "Error in TrustedSimController -> _getNextNumber");
		}
		return nextNumber;
	}

	/**
	 * Stores the new name, reports it with initiator 0 and fires the same application event as
	 * addSim.
	 */
	public void renameSim(ATCommandInfo info, String SimIdentityValue) {
		this.trustedSims.setTrustedSimName(info, SimIdentityValue);
		notifier.reportEvent(ResourceUtils.getString(AntiTheftStrings.msg_at_report_trusted_simlist_changed) + "\n" + ResourceUtils.getString(AntiTheftStrings.msg_at_report_trusted_simlist_modified) + " : " + SimIdentityValue, 0);
		ApplicationManager.getInstance().notifyEvent(34, null, 53);
	}

	/**
	 * Removes the entry and reports its name, with initiator 0.
	 */
	public void removeSim(ATCommandInfo sim) {
		this.trustedSims.removeTrustedSim(sim);
		notifier.reportEvent(ResourceUtils.getString(AntiTheftStrings.msg_at_report_trusted_simlist_changed) + "\n" + ResourceUtils.getString(AntiTheftStrings.msg_at_report_trusted_simlist_deleted) + " : " + sim.getName(),
				0);
	}

	/**
	 * Matches identifiers exactly and case-sensitively, unlike isSimTrusted. It returns the first
	 * match or null.
	 */
	public ATCommandInfo findSim(String simIdentifier) {
		ATCommandInfo info = null;
		Vector vecTrustedSimList = this.trustedSims.getTrustedSims();
		for (int i = 0; i < vecTrustedSimList.size(); i++) {
			info = ((ATCommandInfo) vecTrustedSimList.get(i));
			if (info.getValue().equals(simIdentifier)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Returns false only when a changed slot now holds a non-blank IMSI that is not in the list.
	 * Slot two is checked only on dual-SIM devices and only when slot one's subscriber has not
	 * changed. It also returns false on SecurityException.
	 */
	public boolean isSimAllowed() {
		TelephonyInfo telephonyInfo = null;
		boolean isDualSimDevice = false;
		SimChangeMonitor simChangeMonitor = new SimChangeMonitor();
		try {
			telephonyInfo = TelephonyInfo.getInstance2(ApplicationManager.getAppContext());
			isDualSimDevice = TelephonyInfo.getInstance2(ApplicationManager.getAppContext()).isDualSimStored();
		} catch (SecurityException e) {
			LogHelper.logException("AT", 3, "_startSendSmsToOwnerTask : security exc ", e);
			return false;
		}
		if (simChangeMonitor.isSim1SubscriberChanged()) {
			String newSim1IMSI = telephonyInfo.getImsi1();
			// a missing SIM is not rejected
			if (!StringUtils.isBlank(newSim1IMSI) && !isSimTrusted(newSim1IMSI)) {
				return false;
			}
		} else if (isDualSimDevice && simChangeMonitor.isSim2SubscriberChanged()) {
			String newSim2IMSI = telephonyInfo.getImsi2();
			// a missing SIM is not rejected
			if (!StringUtils.isBlank(newSim2IMSI) && !isSimTrusted(newSim2IMSI)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A null id is never trusted. A blank id counts as trusted only while the list is null or
	 * empty. Any other id must equal a stored value, ignoring case.
	 */
	public boolean isSimTrusted(String SimIdentifier) {
		Vector trustedSimList = trustedSims.getTrustedSims();
		if (trustedSimList != null) {
			LogHelper.log("TRUSTED_SIMS_LIST", 3, "Trusted SIM List size " + trustedSimList.size());
		} else {
			LogHelper.log("TRUSTED_SIMS_LIST", 3, "Trusted SIM List size 0");
		}
		int iSize = 0;
		if (SimIdentifier != null) {
			if (StringUtils.isBlank(SimIdentifier)) {
				if ((trustedSimList == null) || (trustedSimList.size() == 0)) {
					LogHelper.log("TRUSTED_SIMS_LIST", 3, "No sim present and no entries in TrustedList so return true");
					return true;
				} else {
					return false;
				}
			} else {
				if ((trustedSimList != null) && (trustedSimList.size() != 0)) {
					iSize = trustedSimList.size();
					boolean simFound = false;
					ATCommandInfo info = null;
					for (int i = 0; i < iSize; i++) {
						info = (ATCommandInfo) trustedSimList.get(i);
						if (info.getValue().compareToIgnoreCase(SimIdentifier) == 0) {
							simFound = true;
							break;
						}
					}
					return simFound;
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
	}

	/**
	 * Same size value that trustSim compares against its 50-entry limit.
	 */
	public int getTrustedSimCount() {
		return trustedSims.getTrustedSims().size();
	}
}
