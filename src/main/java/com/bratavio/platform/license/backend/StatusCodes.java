/*
 * Mutable holder of a code, label, flag and count tied to a RegistrationManager, with per-instance
 * state constants 1 to 4.
 */
package com.bratavio.platform.license.backend;

public class StatusCodes 
{
	public int code;
	
	public String label;
	
	public boolean flag;
	
	public int count;

	final RegistrationManager owner;

	public StatusCodes(RegistrationManager owner) 
	{
		this.owner = owner;
	}
	
	public final int STATE_ONE = 1;
	
	public final int STATE_TWO = 2;
	
	public final int STATE_THREE = 3;

	public final int STATE_FOUR = 4;
	
	 
}
