/*
 * Runs a LicenseManager registration off the main thread with the email and user name set
 * beforehand, then hands a TaskResult tagged with the mode to the listener.
 */
package com.bratavio.platform.license.backend;

import android.os.AsyncTask;

import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.registerapi.RegisterInfo;

public class RegistrationTask extends AsyncTask<Void, Integer, Boolean>
{
	
	private ResultListener listener;
	
	private String email;
	
	private String userName;
	
	private int mode;
	
	public RegistrationTask(ResultListener listener, int mode)
	{
		this.listener = listener;
		this.mode = mode;
	}
	
	/**
	 * Set email and user name before execute, because doInBackground reads them on the worker
	 * thread.
	 */
	public void setEmail(String email) 
	{
		this.email = email;
	}

	public void setUserName(String userName) 
	{
		this.userName = userName;
	}

	@Override
    protected Boolean doInBackground(Void... params) 
	{
		return register(params);
	}
	
	@Override
    protected void onPostExecute(Boolean result)
	{
		notifyResult(result);
	}
	
	protected Boolean register(Void... params) 
	{
		RegisterInfo regInfo = new RegisterInfo();
		regInfo.strEmailID = email;
		regInfo.strUserName = userName;

		return LicenseManager.getInstance().register(regInfo);
	}
	
	/**
	 * Runs on the UI thread via onPostExecute; the email goes along as result data, and with a
	 * null listener the result is dropped.
	 */
	protected void notifyResult(Boolean result)
	{
		TaskResult taskResult = new TaskResult(mode);
		taskResult.setData(email);
		taskResult.setSuccess(result.booleanValue());
		
		if (listener != null) 
		{
			listener.onActionSelected(taskResult);
		}
	}
}
