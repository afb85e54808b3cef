/*
 * Describes one purchasable scheme and can be passed between Android components as a Parcelable.
 * Fields are filled through setters or rebuilt from a Parcel, and the Parcel constructor must read
 * values in exactly the order writeToParcel writes them.
 */
package com.bratavio.sdk.premium;

import android.os.Parcel;
import android.os.Parcelable;

//Information related to scheme.
public class SchemeDetails implements Parcelable {
	// Vendor type
	private int vendorType;
	// Product title
	private String title;
	//Product ID related to the scheme
	private String productId;
	// price of the scheme
	private String price;
	// price amount of the scheme
	private int priceAmount;
	// product description
	private String description;
	//Product quantity
	private int quantity;
	// product subtitle
	private String subtitle;
	// product key
	private String productKey;
	// price currency
	private String currency;
	
	public int getVendorType() {
		return vendorType;
	}
	public void setVendorType(int vendorType) {
		this.vendorType = vendorType;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public int getPriceAmount() {
		return priceAmount;
	}
	public void setPriceAmount(int priceAmount) {
		this.priceAmount = priceAmount;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getCurrency() {
		return currency;
	}
	/**
	 * Returning 0 declares that the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	public void setDescription(String description)
	{
		this.description = description;
	}
	/**
	 * Writes nine values: vendorType, then title, productId and price as strings, priceAmount,
	 * description, quantity, subtitle and productKey; adding, removing or reordering one here
	 * needs the same change in SchemeDetails(Parcel).
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(vendorType);
		dest.writeString(title);
		dest.writeString(productId);
		dest.writeString(price);
		dest.writeInt(priceAmount);
		dest.writeString(description);
		dest.writeInt(quantity);
		dest.writeString(subtitle);
		dest.writeString(productKey);
	}
	
	/**
	 * Android reads this public static CREATOR field to rebuild instances from a Parcel, so its
	 * name and modifiers must stay.
	 */
	public static final Parcelable.Creator<SchemeDetails> CREATOR = new SchemeDetailsCreator();

	/**
	 * Leaves every field at its default, null strings and zero ints, until setters run.
	 */
	public SchemeDetails()
	{
		
	}
	public SchemeDetails(Parcel src)
	{
		vendorType = src.readInt();
		title = src.readString();
		productId = src.readString();
		price = src.readString();
		priceAmount = src.readInt();
		description = src.readString();
		quantity = src.readInt();
		subtitle = src.readString();
		productKey = src.readString();
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	public void setProductKey(String productKey)
	{
		this.productKey = productKey;
	}
}
