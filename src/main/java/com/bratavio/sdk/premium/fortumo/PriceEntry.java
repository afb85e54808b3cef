/*
 * One price row of a price response: currency, price and display text, plus its owning
 * PriceDetailsResponse; only the display text has a getter.
 */
package com.bratavio.sdk.premium.fortumo;

class PriceEntry {
	final PriceDetailsResponse owner;
	private String currency;
	private String price;
	private String priceDisplay;

	public PriceEntry(PriceDetailsResponse owner, String currency, String price,
			String priceDisplay) {
		this.owner = owner;
		this.currency = currency;
		this.price = price;
		this.priceDisplay = priceDisplay;
	}

	public String getPriceDisplay() {
		return priceDisplay;
	}
}
