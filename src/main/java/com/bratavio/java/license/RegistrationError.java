/*
 * Carries one registration failure as public type, subtype and status-code fields plus a
 * description, with getters and a toString for logging.
 */
package com.bratavio.java.license;

public class RegistrationError {
    public int type;
    public int subtype;
    public int statusCode;
    public String description;
    public RegistrationError() {
    }
    public RegistrationError(int type, int subtype, int statusCode, String description) {
        this.type = type;
        this.subtype = subtype;
        this.statusCode = statusCode;
        this.description = description;
    }
    public int getType() {
        return type;
    }
    public int getStatusCode() {
        return statusCode;
    }
    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Subtype has no getter and is left out of this text. For example, type 1, status 404 and
        // description "x" print as RegistrationError { type:1, statusCode:404, description:x }.
        return new StringBuffer(64)
        .append("RegistrationError").append(" { ")
		.append("type:").append(getType()).append(", ")
		.append("statusCode:").append(getStatusCode()).append(", ")
		.append("description:").append(getDescription())
        .append(" }")
		.toString();
    }
}
