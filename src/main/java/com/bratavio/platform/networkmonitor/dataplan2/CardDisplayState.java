/*
 * Holds whether a card is displayed and the timestamp recorded for it, and converts itself to and
 * from JSON by passing itself to CardSettingsJson.
 */
package com.bratavio.platform.networkmonitor.dataplan2;

import org.json.me.JSONObject;

public class CardDisplayState {

	boolean cardDisplayed = false;
	long cardDisplayTimestamp = 0L;

	public long getCardDisplayTimestamp() {
		return cardDisplayTimestamp;
	}

	public void setCardDisplayTimestamp(long cardDisplayTimestamp) {
		this.cardDisplayTimestamp = cardDisplayTimestamp;
	}

	public boolean isCardDisplayed() {
		return cardDisplayed;
	}

	public void setCardDisplayed(boolean isCardDisplayed) {
		this.cardDisplayed = isCardDisplayed;
	}

	/**
	 * A null object is ignored, so both fields keep their current values, which start as false and
	 * 0.
	 */
	public void fromJson(final JSONObject rootJson) {
		if (rootJson != null) {
			new CardSettingsJson(this).readFromJson(rootJson);
		}
	}

	public JSONObject toJson() {
		return new CardSettingsJson(this).writeToJson();
	}

	@Override
	public String toString() {
		return "isCardDisplayed: " + cardDisplayed + ", cardDisplayTimestamp: " + cardDisplayTimestamp;
	}
}
