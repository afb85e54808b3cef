/*
 * Lets onResume post a reload of the fragment's card list through its Handler rather than run it
 * inline.
 */
package com.bratavio.platform.securityadviser.ui.cards;

class RefreshRunnable implements Runnable {
	final SecurityRiskFragment outer;

	RefreshRunnable(SecurityRiskFragment outer)
	{
		this.outer = outer;
	}

	@Override
	public void run()
	{
		this.outer.refreshList();
	}
}
