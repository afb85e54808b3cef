/*
 * Records one store purchase (token, product, order id and purchase time) for Gson. Gson uses the
 * empty constructor when deserializing, and callers build the object through the full constructor.
 * Identity rests on orderId alone, so two records with the same order id count as one in
 * hash-based sets.
 */
package com.bratavio.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PurchaseInfo {

	@Expose
	@SerializedName(value = "token")
	private String token;

	@Expose
	@SerializedName(value = "productId")
	private String productId;

	@Expose
	@SerializedName(value = "orderId")
	private String orderId;

	@Expose
	@SerializedName(value = "purchaseDate")
	private long purchaseDate;

	public PurchaseInfo() {

	}

	public PurchaseInfo(String token, String productId, String orderId,
			long purchaseDate) {
		super();
		this.token = token;
		this.productId = productId;
		this.orderId = orderId;
		this.purchaseDate = purchaseDate;
	}

	/**
	 * orderId must be non-null on both objects before comparing or hashing, because the no-arg
	 * constructor leaves it null until Gson fills it.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof PurchaseInfo ? ((PurchaseInfo) o).orderId
				.equals(this.orderId) : false;
	}

	@Override
	public int hashCode() {
		return orderId.hashCode();
	}

	public String getProductId() {
		return productId;
	}

	public String getToken() {
		return token;
	}

	public void setPurchaseDate(long purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	public String getOrderId() {
		return orderId;
	}

	public long getPurchaseDate() {
		return purchaseDate;
	}
}
