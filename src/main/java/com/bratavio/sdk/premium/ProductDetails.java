/*
 * Data holder for one product, a list of which BillingManager.getSchemeDetails hands to the
 * payment vendor. validityDays is an Integer, so it stays null until set.
 */
package com.bratavio.sdk.premium;

public class ProductDetails {
	//Product id
	private String productId;
	//Product name
	private String productName;
	//Product price
	private String price;
	//Product validity in days
	private Integer validityDays;
	//Product description
	private String description;
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setDescription(String description)
	{
		this.description = description;
	}
	public Integer getValidityDays() {
		return validityDays;
	}
	public void setValidityDays(Integer validityDays) {
		this.validityDays = validityDays;
	}
}
