/*
 * Carries one WipeResult per category plus the overall run state, a reboot flag and a success
 * flag. SecureDeleteEngine replaces it with a fresh instance on reset and edits its public fields
 * in place during a run, with stop marking unfinished categories.
 */
package com.bratavio.sdk.securedelete;

public class SecureDeleteStatus {


	    public WipeResult contact;
	    public WipeResult calendar;
	    public WipeResult messages;

	    public WipeResult sdcard;
	    public WipeResult simData;
	    public WipeResult personalData;

	    /**
	     * Status of the Deleter operation: 1 idle, 2 running, 3 stopped, 4 complete.
	     */
	    public int currentState;
	    /**
	     * Specifies if the operation requires a system reboot to recover from.
	     * */
	    public boolean rebootRequired;
	    /**
	     * Specifies if the operation was successful or not
	     */
	    public boolean operationSuccessful;

	    /**
	     * A new status is idle, with every category at WipeResult(0,0). It counts as successful
	     * until stop in SecureDeleteEngine clears operationSuccessful.
	     */
	    public SecureDeleteStatus() {
	        contact = new WipeResult(0,0);
	        calendar = new WipeResult(0,0);
	        messages = new WipeResult(0,0);
	        sdcard = new WipeResult(0,0);
	        simData = new WipeResult(0,0);
	        personalData = new WipeResult(0,0);
	        this.currentState = 1; // idle
	        this.rebootRequired = false;
	        this.operationSuccessful = true;
	    }

	    /**
	     * Lists every field, relying on WipeResult's own toString for the six categories.
	     */
	    @Override
	    public String toString() {
	        return "SecureDeleteStatus{" +
	                "contact=" + contact +
	                ", calendar=" + calendar +
	                ", messages=" + messages +
	                ", sdcard=" + sdcard +
	                ", simData=" + simData +
	                ", personalData=" + personalData +
	                ", currentState=" + currentState +
	                ", rebootRequired=" + rebootRequired  +
	                ", operationSuccessful=" + operationSuccessful +
	                '}';
	    }
}
