/*
 * Applies one Bluetooth event to the fragment's card list, on whatever thread runs it (handle
 * posts it to the fragment's Handler). When enabled it builds the card for 4 and adds it unless an
 * item with that card id is already listed; otherwise it removes the item whose id is 4.
 */
package com.bratavio.platform.securityadviser.ui.cards;

import android.text.SpannableString;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.securityadviser.cards.CardInfo;
import com.bratavio.platform.securityadviser.cards.SecurityCardManager;
import com.bratavio.platform.settings.SpannableTextItem;

class BluetoothEventRunnable implements Runnable {
	final boolean enabled;
	final SecurityRiskFragment outer;

	BluetoothEventRunnable(SecurityRiskFragment outer, boolean enabled)
	{
		this.outer = outer;
		this.enabled = enabled;
	}

	@Override
	public void run()
	{
		if (this.enabled)
		{
			CardInfo cardInfo = SecurityCardManager.createSecurityCard(4);
			// The id check stops a repeated enable event from listing the card twice.
			if (this.outer.adapter != null
					&& !this.outer.adapter.hasItemWithId(cardInfo.cardId))
			{
				this.outer.adapter.addItem(new SpannableTextItem(cardInfo.cardId, cardInfo.title, new SpannableString(cardInfo.message)));
			}

			LogHelper.log("SECURITY ADVISER",3,"Secure Setting :Bluetooth event received add item");
		}
		else if (this.outer.adapter != null)
		{
			this.outer.adapter.removeItemById(4);
			LogHelper.log("SECURITY ADVISER",3,"Secure Setting :Bluetooth event received remove item");
		}
	}
}
