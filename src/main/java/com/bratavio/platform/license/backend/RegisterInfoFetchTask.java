package com.bratavio.platform.license.backend;

import android.os.AsyncTask;

import com.bratavio.java.license.model.LicenseState;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;
import com.bratavio.registerapi.RegisterInfo;

public class RegisterInfoFetchTask extends AsyncTask {

	private ResultListener listener;
	private int regType;

	@Override
	protected Object  doInBackground(Object[] params) {
		// The cast fails unless params is really a String[], and fetchRegisterInfo ignores the
		// values.
		return fetchRegisterInfo((String[])params);
		
	}
	
	@Override
	protected void onPostExecute(Object result) {
		showResult((LicenseState)result);
	}

	public RegisterInfoFetchTask(ResultListener listener, int regType) {
		this.listener = listener;
		this.regType = regType;
	}
	
	
		
	    /**
	     * After detach, showResult drops the result instead of delivering it.
	     */
	    public void detach() {
	    	this.listener  = null;
	    }

	protected LicenseState fetchRegisterInfo(String... params) {
		
       
        RegisterInfo registerObj = LicenseManager.getInstance().getRegisterInfo(113);
        // Fields of the fetched info are overwritten before fetching: activation method 2, expiry
        // 12, and no user name, number or email.
        registerObj.iActivationMethod = 2;
        registerObj.strUserName = null;
        registerObj.strMobileNumber = null;
        registerObj.strEmailID = null;
        registerObj.iExpiryPeriod = 12;
		LicenseState licenseState = LicenseManager.getInstance().fetchLicense(registerObj);
        return licenseState;
    }
	
	protected void showResult(LicenseState licenseState) {
		 TaskResult result = new TaskResult(regType);
         // A null state means failure, and the state is attached either way.
         if(licenseState == null){
                 result.setSuccess(false);
         }else{
                 result.setSuccess(true);
         }

         result.setState(licenseState);
         
         if(listener!= null)
         listener.onActionSelected(result);
		
	}

};
