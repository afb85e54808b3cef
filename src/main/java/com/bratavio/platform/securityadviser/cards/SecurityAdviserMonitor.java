/*
 * Runs a periodic check that puts security advice cards on the dashboard. The single instance
 * registers with DelayedEventScheduler at a 10800000 ms (3 hour) delay. When event 10 arrives in
 * the first five minutes of hours 9 to 11 or 15 to 17, and SecurityCardManager reports a
 * security-off card, it runs checkAndAddCards and then persistSettings. checkAndAddCards asks
 * SecurityCardManager which cards are insecure and changed, adds them through showCard, and
 * records in AdviserSettings which card was skipped and whether the encryption card was skipped.
 * The public static settingXChanged flags are cleared at the start of each check and set as cards
 * 3, 4, 5, 7 and 8 are sent.
 */
package com.bratavio.platform.securityadviser.cards;

import com.bratavio.java.bus.DelayedEventScheduler;
import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.apps.util.SystemSettingsHelper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.AntitheftUtil;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.securityadviser.ui.cards.EncryptionCard;
import com.bratavio.platform.securityadviser.ui.cards.HotspotTetheringCard;
import com.bratavio.platform.securityadviser.ui.cards.InsecureSettingCard;
import com.bratavio.platform.securityadviser.ui.cards.PromoCardFragment;
import com.bratavio.platform.securityadviser.ui.cards.UnknownAppCardFragment;
import com.bratavio.platform.securityadviser.ui.cards.UsbDebuggingCard;

import java.util.Calendar;

public class SecurityAdviserMonitor implements Handler2 {
	static SecurityAdviserMonitor instance = null;

	/**
	 * Each flag is true only if the matching card id went through sendAddCardBroadcast since the
	 * last checkAndAddCards began.
	 */
	public static boolean settingFiveChanged = false;
	public static boolean settingEightChanged = false;
	public static boolean settingSevenChanged = false;
	public static boolean settingFourChanged = false;
	public static boolean settingThreeChanged = false;

	private int lastCardIndex = 0;

	/**
	 * Hours are 24-hour values, with a start that counts and an end that does not: [9,12) and
	 * [15,18).
	 */
	private final int morningStartHour = 9;
	private final int morningEndHour = 12;
	private final int afternoonStartHour = 15;
	private final int afternoonEndHour = 18;

	private SecurityAdviserMonitor() {

	}

	public static SecurityAdviserMonitor getInstance() {
		if (instance == null) {
			instance = new SecurityAdviserMonitor();
		}
		return instance;
	}

	/**
	 * Registers for the periodic event, every three hours.
	 */
	public void register() {
		DelayedEventScheduler.getInstance().registerWithDelay(this, 0, 10800000L);
		LogHelper.log("SECURITY ADVISER", 3, "SecurityAdviserMonitor : Register");
	}

	/**
	 * Unregisters the periodic event.
	 */
	public void unregister() {

		// Uses the same zero and delay arguments as register so that it matches that registration.
		DelayedEventScheduler.getInstance().unregisterWithDelay(this, 0, 10800000L);
		LogHelper.log("SECURITY ADVISER", 3, "SecurityAdviserMonitor : Unregister");
	}

	@Override
	public int handle(int event, Object data) {
		// Only event 10 is acted on; any other event falls through and returns 0.
		switch (event) {

		// time change event
		case 10:
			LogHelper.log("SECURITY ADVISER", 3, "SecurityAdviserMonitor : Event Notify for TimeChnage");
			Calendar currentTime = Calendar.getInstance();
			int currentHour = currentTime.get(Calendar.HOUR_OF_DAY);
			// At 10:03 both checks pass; at 12:03 the hour fails because 12 is excluded; at 15:07
			// the hour passes but the minute check fails.
			if ((((currentHour >= morningStartHour) && (currentHour < morningEndHour)) || ((currentHour >= afternoonStartHour) && (currentHour < afternoonEndHour)))) {
				if (currentTime.get(Calendar.MINUTE) < 5) {

					if (SecurityCardManager.hasSecurityOffCard()) {
						LogHelper.log("SECURITY ADVISER", 1, "SecurityAdviserMonitor : Event Notify for show noti and add card");
						checkAndAddCards();

						// Runs after the cards are added, so the stored state reflects this run.
						persistSettings();
					}
				}
			}
			break;
		}

		return 0;
	}

	public void checkAndAddCards() {
		// reset all flags at the start of every check
		settingFiveChanged = false;
		settingEightChanged = false;
		settingSevenChanged = false;
		settingFourChanged = false;
		settingThreeChanged = false;

		// Read once per run, before any card is added.
		boolean isSettingCheckingRequired = SecurityCardManager.isSettingChanged();

		LogHelper.log("SECURITY ADVISER", 1, "Execute Security adviser card algo ?" + isSettingCheckingRequired);

		if (SecurityCardManager.isSecurityOffCardVisible() && isSettingCheckingRequired) {
			boolean isAutoInsecuresettingBroadcastSent = false;
			for (int cardId = 0; cardId < SecurityCardManager.getCardCount(); cardId++) {

				LogHelper.log("SECURITY ADVISER", 1, "isSettingchanged : " + SecurityCardManager.isSettingChangedForCard(cardId));

				// A card is considered only when it is insecure and its setting changed.
				if (!SecurityCardManager.isCardSecure(cardId) && SecurityCardManager.isSettingChangedForCard(cardId)) {
					// encryption card
					if (cardId == 9) {
						// Cleared on each pass over card 9, so the stored flag reflects only this
						// run's outcome.
						AdviserSettings.setEncryptionCardSkipped(false);

						// skip the encryption card if this check fails
						if (!SystemSettingsHelper.isDeviceEncrypted(ApplicationManager.getAppContext())) {
							continue;
						}

						// skip encryption card if Screen Lock is not
						// configured.
						if (!(SecurityCardManager.isCardSecure(0)) && !(SecurityCardManager.isCardSecure(cardId))) {
							LogHelper.log("SECURITY ADVISER", 3, " Encryption card not added as screen lock not configure ");
							AdviserSettings.setEncryptionCardSkipped(true);
							continue;
						}
					}

					// In case of insecure automatic settings, don't show
					// redirection card.
					if (!isAutoInsecuresettingBroadcastSent && cardId != 8 && cardId != 7 && cardId !=
							3 && cardId != 4 && cardId != 5) {

						LogHelper.log("SECURITY ADVISER", 3, " checking for skip broadcast " + cardId);

						// Cards other than 3, 4, 5, 7 and 8 are added only while all five of those
						// are secure; otherwise the first such card id is recorded as skipped
						// instead of shown.
						if (SecurityCardManager.isCardSecure(8) && SecurityCardManager.isCardSecure(7)
								&& SecurityCardManager.isCardSecure(3)
								&& SecurityCardManager.isCardSecure(4)
								&& SecurityCardManager.isCardSecure(5)) {
							LogHelper.log("SECURITY ADVISER", 1, "sendBroadcast for add card " + cardId);
							sendAddCardBroadcast(cardId);
						} else {
							LogHelper.log("SECURITY ADVISER", 1, " If auto insecure settings found then do not add " +
									"redirection card " + cardId);

							AdviserSettings.setSkipedCard(cardId);
							// Once set, later ids take the else branch and are added without this
							// check; with cards 1, 2 and 4 insecure, card 1 is saved as skipped
							// but card 2 is still added.
							isAutoInsecuresettingBroadcastSent = true;
						}
					} else {

						LogHelper.log("SECURITY ADVISER", 1, "sendBroadcast for add card " + cardId);
						// Ids 3, 4, 5, 7 and 8 always come here, as does any id after the flag was
						// set.
						sendAddCardBroadcast(cardId);
					}
				}
			}

			// Overwrites any id skipped in an earlier run.
			if (!isAutoInsecuresettingBroadcastSent) { // If set insecure AI is
				// not sent...make it -1
				AdviserSettings.setSkipedCard(-1);
			}
		}
	}

	/**
	 * Adds the card for the given setting to the dashboard and updates the
	 * corresponding flag
	 */
	public void sendAddCardBroadcast(int settingIndex) {
		// The flag below is set even when showCard adds nothing, as it can for 7 and 8.
		showCard(settingIndex);
		if (settingIndex == 5) {
			settingFiveChanged = true;
		} else if (settingIndex == 8) {
			settingEightChanged = true;
		} else if (settingIndex == 7) {
			settingSevenChanged = true;
		} else if (settingIndex == 4) {
			settingFourChanged = true;
		} else if (settingIndex == 3) {
			settingThreeChanged = true;
		}
	}

	public void showCard(int settingIndex) {

		// Maps a setting id to a dashboard card class and number; ids 3, 4, 5, 7 and 8 all share
		// InsecureSettingCard with number 10.
		switch (settingIndex) {
		case 0:
			LogHelper.log("SECURITY ADVISER", 3, "Event received to add Screen Lock Card");
			DashboardCardManager.getInstance().addCard(PromoCardFragment.class, 60);
			break;
		case 1:
			LogHelper.log("SECURITY ADVISER", 3, "Event received to add USB debugging Card");
			DashboardCardManager.getInstance().addCard(UsbDebuggingCard.class, 61);
			break;
		case 2:
			LogHelper.log("SECURITY ADVISER", 3, "Event received to add Unknown app resources Card");
			DashboardCardManager.getInstance().addCard(UnknownAppCardFragment.class, 62);
			break;
		// Insecure settings
		case 3:
		case 4:
		case 5:
		case 7:
		case 8: {
			// 8 is antitheft, 7 is VP
			if (DeviceInfo.isLollipopOrLater() && (settingIndex == 8 || settingIndex == 7)) {
				LogHelper.log("SECURITY ADVISER", 3, "Event received to add Insure setting Card for antitheft or VP but lollipop and above");
				break;
			}
			// Id 8 also needs antitheft to be configured before its card is added.
			if ((settingIndex == 8) && (!AntitheftUtil.checkAntitheftConfigured())) {
				LogHelper.log("SECURITY ADVISER", 3, "Event received to add Insure setting Card for antitheft or VP but antitheft not configured");
				break;
			}
			LogHelper.log("SECURITY ADVISER", 3, "Event received to add Insure setting Card");
			DashboardCardManager.getInstance().addCard(InsecureSettingCard.class, 10);
			break;
		}
		case 6:
			LogHelper.log("SECURITY ADVISER", 3, "Event received to add Hotspot tethering Card");
			DashboardCardManager.getInstance().addCard(HotspotTetheringCard.class, 64);
			break;
		case 9:
			LogHelper.log("SECURITY ADVISER", 3, "Event received to add Encryption Card");
			DashboardCardManager.getInstance().addCard(EncryptionCard.class, 59);
			break;
		// Ids outside 0 to 9 add nothing.
		default:
			break;
		}
	}

	public void persistSettings() {

		SecurityCardManager.storeSecuritySettings();

	}

}
