/*
 * Extends RegisterStatus with a type and subCode, exposing the inherited status code and
 * description through getters and formatting them in toString.
 */
package com.bratavio.java.license.model;

import com.bratavio.registerapi.RegisterStatus;

public class RegistrationError extends RegisterStatus {
	
    public int type;
    public int subCode;  
    
    public RegistrationError() {
    	super();
    }
    
    /**
     * Copies type, status code and description from input, which must not be null.
     */
    public RegistrationError (RegistrationError input) {
    	this.type = input.type;
    	this.iStatusCode = input.iStatusCode;
    	this.strDescription = input.strDescription;
    }

	public int getType() {
		return type;
	}

	public int getSubCode() {
		return subCode;
	}

	public int getStatusCode() {
		return iStatusCode;
	}

	public String getDescription() {
		return strDescription;
	}

	public void setDescription(String strDescription) {
		this.strDescription = strDescription;
	}
	
	/**
	 * With type 2, status code 5 and no description set, this yields "RegistrationError { type:2,
	 * statusCode:5, description:null }"; subCode is not included.
	 */
	@Override
	public String toString() {
		return new StringBuffer(64).append("RegistrationError").append(" {")
				.append(" type:").append(this.getType()).append(", statusCode:").append(this.getStatusCode())
				.append(", description:").append(this.getDescription())
				.append(" }").toString();
	}
}
