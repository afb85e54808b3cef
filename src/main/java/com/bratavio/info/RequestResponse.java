/*
 * Serves as the Gson envelope exchanged with a server. A single object carries keys, IMEI data and
 * an installation number, nested user, device, product, order, insurance and backup info, plus
 * status, error code and text, and arrays of options and purchases. Callers set values through
 * setters before serializing and read the parsed values through getters. The wire format comes
 * from the @SerializedName strings, so renaming a Java field keeps the JSON unchanged, while
 * editing a key string changes it. Some fields, such as transactionRef, expiryPolicy and checksum,
 * have only setters, and status, errorCode and errorDesc have only getters.
 */
package com.bratavio.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestResponse {

	/**
	 * A boxed Integer means a reply without the status key leaves this null, and unboxing it into
	 * an int would then throw.
	 */
	@Expose
	@SerializedName(value = "status")
	private Integer status;

	@Expose
	@SerializedName(value = "TR")
	private String transactionRef;

	@Expose
	@SerializedName(value = "EP")
	private String expiryPolicy;

	@Expose
	@SerializedName(value = "errorCode")
	private Integer errorCode;

	@Expose
	@SerializedName(value = "errorDesc")
	private String errorDesc;

	@Expose
	@SerializedName(value = "PK")
	private String productKey;

	@Expose
	@SerializedName(value = "IMEI")
	private String imei;

	@Expose
	@SerializedName(value = "RK")
	private String renewalKey;

	@Expose
	@SerializedName(value = "TXN_KEY")
	private String transactionKey;

	@Expose
	@SerializedName(value = "VT")
	private String verificationType;

	@Expose
	@SerializedName(value = "RID")
	private String renewalId;

	@Expose
	@SerializedName(value = "IN")
	private String installationNumber;

	@Expose
	@SerializedName(value = "PID")
	private String productId;

	@Expose
	@SerializedName(value = "userInfo")
	private UserInfo userInfo;

	@Expose
	@SerializedName(value = "insuranceInfo")
	private InsuranceInfo insuranceInfo;

	@Expose
	@SerializedName(value = "productInfo")
	private ProductInfo productInfo;

	@Expose
	@SerializedName(value = "deviceInfo")
	private DeviceInfo deviceInfo;

	@Expose
	@SerializedName(value = "orderInfo")
	private OrderInfo orderInfo;

	/**
	 * Filled only through setChecksum; this class never computes the value itself.
	 */
	@Expose
	@SerializedName(value = "CHK")
	private Integer checksum;

	@Expose
	@SerializedName(value = "RPK")
	private String renewalProductKey;

	/**
	 * Kept separate from productKey (PK), renewalProductKey (RPK) and fullProductKey (PRODUCTKEY);
	 * setting one leaves the others untouched, and each is sent only under its own key.
	 */
	@Expose
	@SerializedName(value = "HDPRODUCTKEY")
	private String hdProductKey;

	@Expose
	@SerializedName(value = "backupInfo")
	private BackupInfo backupInfo;

	/**
	 * Gson maps a JSON string array here; a missing key leaves the field null rather than an empty
	 * array.
	 */
	@Expose
	@SerializedName(value = "IMEI_LIST")
	private String[] imeiList;

	@Expose
	@SerializedName(value = "RR")
	private String renewalReference;

	@Expose
	@SerializedName(value = "FL")
	private String featureList;

	@Expose
	@SerializedName(value = "PRODUCTKEY")
	private String fullProductKey;

	/**
	 * Neither this field nor premiumOptions has a setter, so within this class both are populated
	 * only by Gson reflection from parsed JSON.
	 */
	@Expose
	@SerializedName(value = "renewalOptions")
	private PremiumOption[] renewalOptions;

	@Expose
	@SerializedName(value = "premiumOptions")
	private PremiumOption[] premiumOptions;

	/**
	 * Each element is a PurchaseInfo whose equality depends only on orderId, which matters if
	 * callers collect these into a set.
	 */
	@Expose
	@SerializedName(value = "purchaseInfo")
	private PurchaseInfo[] purchaseInfo;
	
	public String getImei() {
		return imei;
	}

	public void setInstallationNumber(String installationNumber) {
		this.installationNumber = installationNumber;
	}

	public String getErrorDesc() {
		return errorDesc;
	}

	public void setRenewalKey(String renewalKey) {
		this.renewalKey = renewalKey;
	}

	public String getInstallationNumber() {
		return installationNumber;
	}

	public void setExpiryPolicy(String expiryPolicy) {
		this.expiryPolicy = expiryPolicy;
	}

	public OrderInfo getOrderInfo() {
		return orderInfo;
	}

	public void setRenewalReference(String renewalReference) {
		this.renewalReference = renewalReference;
	}

	public Integer getStatus() {
		return status;
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public void setOrderInfo(OrderInfo orderInfo) {
		this.orderInfo = orderInfo;
	}

	public void setProductInfo(ProductInfo productInfo) {
		this.productInfo = productInfo;
	}

	public void setBackupInfo(BackupInfo backupInfo) {
		this.backupInfo = backupInfo;
	}

	public void setInsuranceInfo(InsuranceInfo insuranceInfo) {
		this.insuranceInfo = insuranceInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void setChecksum(Integer checksum) {
		this.checksum = checksum;
	}

	public void setProductKey(String productKey) {
		this.productKey = productKey;
	}

	public void setImeiList(String[] imeiList) {
		this.imeiList = imeiList;
	}

	public Integer getErrorCode() {
		return errorCode;
	}

	/**
	 * The single IMEI goes under the key IMEI, while setImeiList fills IMEI_LIST separately, so
	 * both can be present in one message.
	 */
	public void setImei(String imei) {
		this.imei = imei;
	}

	public BackupInfo getBackupInfo() {
		return backupInfo;
	}

	public void setTransactionRef(String transactionRef) {
		this.transactionRef = transactionRef;
	}

	public String getProductKey() {
		return productKey;
	}

	public void setRenewalId(String renewalId) {
		this.renewalId = renewalId;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setFeatureList(String featureList) {
		this.featureList = featureList;
	}

	public void setVerificationType(String verificationType) {
		this.verificationType = verificationType;
	}

	public String[] getImeiList() {
		return imeiList;
	}

	public void setHdProductKey(String hdProductKey) {
		this.hdProductKey = hdProductKey;
	}

	public PremiumOption[] getRenewalOptions() {
		return renewalOptions;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setTransactionKey(String transactionKey) {
		this.transactionKey = transactionKey;
	}

	public PurchaseInfo[] getPurchaseInfo() {
		return purchaseInfo;
	}

	public ProductInfo getProductInfo() {
		return productInfo;
	}

	public void setRenewalProductKey(String renewalProductKey) {
		this.renewalProductKey = renewalProductKey;
	}

	public void setFullProductKey(String fullProductKey) {
		this.fullProductKey = fullProductKey;
	}

	public PremiumOption[] getPremiumOptions() {
		return premiumOptions;
	}

	/**
	 * Builds a debug string from a subset of the fields, leaving out the transaction, expiry,
	 * checksum, key variants, option and purchase data. Scalar values are wrapped in single
	 * quotes, so a null status prints as 'null', while nested objects appear through their own
	 * toString.
	 */
	@Override
	public String toString() {
		return "RequestResponse{" 
				+ "backupInfo=" + backupInfo 
				+ ", status='" + status + "'"
				+ ", errorCode='" + errorCode + "'" 
				+ ", errorDesc='" + errorDesc + "'"
				+ ", productKey='" + productKey + "'"
				+ ", IMEI='" + imei + "'"
				+ ", renewalKey='" + renewalKey + "'"
				+ ", renewalId='" + renewalId + "'" 
				+ ", installationNumber='"
				+ installationNumber + "'" 
				+ ", userInfo=" + userInfo 
				+ ", orderInfo="
				+ orderInfo + ", deviceInfo=" + deviceInfo + ", productInfo="
				+ productInfo + '}';
	}
}
