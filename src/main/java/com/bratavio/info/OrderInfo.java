/*
 * Carries the fields of one order as a Gson object: offer, token, trial, month count, transaction
 * and order ids, a referral flag, and start and end dates, each stored as a String under its
 * @SerializedName key. Callers fill it with setters. txn is the only field with a getter and has
 * no setter, so it is filled when Gson reads an order from JSON.
 */
package com.bratavio.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderInfo {

	@Expose
	@SerializedName("PREOPT")
	private String preOpt;

	@Expose
	@SerializedName("OFR")
	private String offer;

	@Expose
	@SerializedName("TOKEN")
	private String token;

	@Expose
	@SerializedName("PREENDDATE")
	private String preEndDate;

	@Expose
	@SerializedName("TR")
	private String trial;
	
	@Expose
	@SerializedName("MT")
	private String months;
	
	public String getTxn() {
		return txn;
	}

	@Expose
	@SerializedName("TXN")
	private String txn;

	@Expose
	@SerializedName("ODRID")
	private String orderId;

	@Expose
	@SerializedName("PRESTARTDATE")
	private String preStartDate;

	@Expose
	@SerializedName("REFLG")
	private String referralFlag;

	public void setPreOpt(String preOpt) {
		this.preOpt = preOpt;
	}

	public void setOffer(String offer) {
		this.offer = offer;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setPreEndDate(String preendDate) {
		this.preEndDate = preendDate;
	}

	public void setTrial(String trial) {
		this.trial = trial;
	}

	public void setMonths(String months) {
		this.months = months;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setPreStartDate(String preStartDate) {
		this.preStartDate = preStartDate;
	}

	public void setReferralFlag(String referralFlag) {
		this.referralFlag = referralFlag;
	}

	/**
	 * Shows only months, trial and offer, leaving the ids, token, flags and dates out of the
	 * output.
	 */
	@Override
	public String toString() {
		return "OrderInfo{" + "months='" + months + '\'' + ", trial='" + trial + '\'' + ", offer='" + offer + '\'' + '}';
	}
}
