/*
 * Holds insurance and insured-vehicle details as a Gson data object whose fields travel under the
 * short JSON keys given by @SerializedName. Callers fill it through setters, and only the vehicle
 * number can be read back in Java. Gson reaches the other fields by reflection when it serializes
 * them, for example inside the insuranceInfo field of RequestResponse.
 */
package com.bratavio.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InsuranceInfo {

	@Expose
	@SerializedName(value = "FN")
	private String firstName;

	@Expose
	@SerializedName(value = "BD")
	private String birthDate;

	@Expose
	@SerializedName(value = "NSL")
	private String nomineeSurname;

	@Expose
	@SerializedName(value = "OD3")
	private String thirdPartyCover;

	@Expose
	@SerializedName(value = "INSIMEI")
	private String insuranceCity;

	@Expose
	@SerializedName(value = "INSCTY")
	private String insuranceCityCode;

	@Expose
	@SerializedName(value = "IVN")
	private String insuredVehicleNumber;

	/**
	 * A boxed Integer lets an unset status stay null and be left out of the output; the int setter
	 * autoboxes into it.
	 */
	@Expose
	@SerializedName(value = "ISTT")
	private Integer insuranceStatus;

	@Expose
	@SerializedName(value = "SID")
	private String stateId;

	@Expose
	@SerializedName(value = "IVD")
	private String insuredVehicleDetail;

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public void setNomineeSurname(String nomineeSurname) {
		this.nomineeSurname = nomineeSurname;
	}

	public void setThirdPartyCover(String thirdPartyCover) {
		this.thirdPartyCover = thirdPartyCover;
	}

	public void setInsuranceCity(String insuranceCity) {
		this.insuranceCityCode = insuranceCity;
	}

	public String getInsuredVehicleNumber() {
		return insuredVehicleNumber;
	}

	public void setInsuranceStatus(int insuranceStatus) {
		this.insuranceStatus = insuranceStatus;
	}

	public void setStateId(String stateId) {
		this.stateId = stateId;
	}

	public void setInsuredVehicleDetail(String insuredVehicleDetail) {
		this.insuredVehicleDetail = insuredVehicleDetail;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setInsuredImei(String insuredImei) {
		this.insuranceCity = insuredImei;
	}

	public void setInsuredVehicleNumber(String insuredVehicleNumber) {
		this.insuredVehicleNumber = insuredVehicleNumber;
	}

}
