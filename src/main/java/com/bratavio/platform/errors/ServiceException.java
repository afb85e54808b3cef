/*
 * Checked exception for service failures, built with no message or with a detail message.
 */
package com.bratavio.platform.errors;

public class ServiceException extends BaseException 
{
	public ServiceException() 
	{
		super();
	}
	
	public ServiceException(String detailMessage) 
	{
		super(detailMessage);
	}
}
