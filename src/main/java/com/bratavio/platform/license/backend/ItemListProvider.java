/*
 * Picks which entry lists to fetch from a StringListProvider by turning feature flags into a state
 * of 1, 2 or 3 and mapping each state to a list code. Each getter recomputes the state on every
 * call, so flag changes take effect at once; when no flag matches, the state is -1, no case runs
 * and an empty list comes back.
 */
package com.bratavio.platform.license.backend;

import com.bratavio.platform.FeatureFlags;

import java.util.ArrayList;

/**
 * Fetches lists of entries from a StringListProvider, chosen by the current state.
 *
 */
public class ItemListProvider
{
	private StringListProvider source;
	
	private boolean consumed = false;
	
	// Constructor
	public ItemListProvider(StringListProvider source)
	{
		this.source = source;
	}
	
	private void setConsumed(boolean consumed)
	{
		this.consumed = consumed;
	}
	
	/**
	 * Active selects active entries, otherwise history; e.g. with isFdnGpe set the state is 2,
	 * giving getActiveEntries(3) or getHistoryEntries(9).
	 */
	public ArrayList<String> getItems(boolean Active)
	{
		int licenceState = getCurrentState();
		ArrayList<String> finalList = new ArrayList<String>();
		
		// active entries
		if (Active)
		{
			switch (licenceState)
			{
				case 1:
				{
					setConsumed(true); 
					finalList = source.getActiveEntries(1);
					break;
				}
				case 2:
				{
					setConsumed(false);
					// States 2 and 3 cross over here: state 2 asks for code 3 and state 3 for code
					// 2.
					finalList = source.getActiveEntries(3);
					break;
				}
				case 3:
				{
					setConsumed(false);
					finalList = source.getActiveEntries(2);
					break;
				}
				
			}
		}
		
		// history entries
		else
		{
			switch (licenceState)
			{
				case 1:
				{
					setConsumed(true); 
					finalList = source.getHistoryEntries(7);
					break;
				}
				case 2:
				{
					setConsumed(false);
					finalList = source.getHistoryEntries(9);
					break;
				}
				case 3:
				{
					setConsumed(false);
					finalList = source.getHistoryEntries(8);
					break;
				}
			}
		}
		
		return finalList;
	}
	
	public ArrayList<String> getPendingItems()
	{
		ArrayList<String> finalList = new ArrayList<String>();
		int licenceState = getCurrentState();

		// pending entries
		switch (licenceState)
		{
			// States 1 and 3 share pending code 4; only state 2 uses 6.
			case 1:
			{
				setConsumed(false);
				finalList = source.getPendingEntries(4);
				break;
			}
			case 2:
			{
				setConsumed(false);
				finalList = source.getPendingEntries(6);
				break;
			}
			case 3:
			{
				setConsumed(false);
				finalList = source.getPendingEntries(4);
				break;
			}
		}
		return finalList;
	}
	
	public ArrayList<String> getPrimaryItems()
	{
		return source.getActiveEntries();
	}
	
	public ArrayList<String> getSecondaryItems()
	{
		return source.getPendingEntries();
	}
	
	public ArrayList<String> getTertiaryItems()
	{
		return source.getHistoryEntries();
	}
	
	/**
	 * Flags are checked in priority order, so with several set the first match wins: isFdnGpe
	 * beats isFdn, which beats the paid and advance flags.
	 */
	private int getCurrentState()
	{
		int licenseState = -1;
		
		if(FeatureFlags.isFdnGpe())
		{
			licenseState=2;
		}
	
		else if(FeatureFlags.isFdn())
		{	
			licenseState=1;
		}
	
		else if(FeatureFlags.isFdnPaid() || FeatureFlags.isAdvanceFp())
		{
			licenseState=3;
		}


		return licenseState;
	}
}
