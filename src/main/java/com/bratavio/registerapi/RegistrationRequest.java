/*
 * Builds request strings for license operations such as activation, purchase, renewal,
 * deactivation and profile updates, and reports the outcome of each in a RegisterStatus. Most
 * builders follow one path: check the arguments and the inherited filePath, often check activation
 * through InfoRI, read the stored Regact record, fill a RequestResponse with UserInfo, DeviceInfo,
 * ProductInfo and other info objects, and pass it to getEncryptedRequest, whose string is the
 * return value. On failure a builder returns null and puts a numeric code and a description in the
 * status object. Several builders first save fields with setRegisterInfoField or
 * WriteToRegInfoFile, or assign the caller's RegisterInfo to the inherited mRegisterInfo field.
 * getRegistrationData and getRenewalData take no RegisterInfo argument and read that field, so an
 * earlier builder must have set it.
 */
package com.bratavio.registerapi;

import com.bratavio.logging.FileLogger;
import com.bratavio.info.BackupInfo;
import com.bratavio.info.DeviceInfo;
import com.bratavio.info.InsuranceInfo;
import com.bratavio.info.LicenseInfo;
import com.bratavio.info.OrderInfo;
import com.bratavio.info.ProductInfo;
import com.bratavio.info.PromotionInfo;
import com.bratavio.info.RequestResponse;
import com.bratavio.info.UserInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Each public builder is self-contained, but they share the inherited filePath, the inherited
 * mRegisterInfo field and whatever the inherited helpers read and write under filePath. The order
 * of calls matters wherever one method stores data that a later one reads.
 */
public class RegistrationRequest extends Register implements RegistrationConstants{

	/**
	 * Builds an insurance activation request from the stored Regact keys and the caller's user,
	 * device, product and insurance fields. Returns null and sets a code in mStatus on each
	 * failure: 4 if not activated, 24 if the record is missing or lacks keys, 5 if filePath is
	 * empty, 0 if building the string fails. Returns the string with code 1 on success.
	 */
	public String getActivateInsuranceRequest(RegisterInfo mRegisterInfo, RegisterStatus mStatus)
	{
		String resp 		= null;
		String strTempKey 	= null;
		String imeiList[];

		// The logger is created before any argument check, so it exists even on the early paths.
		// Nothing is written to it when mStatus is null.
		FileLogger mFlogger = new FileLogger(this.filePath, "actmod.log");

		// With a null mStatus there is nowhere to report a code, so the whole body is skipped and
		// null is returned.
		if(null != mStatus)
		{

			// Storing the caller's object in the inherited field makes it the data that later
			// calls such as getRegistrationData read. The field keeps a reference to this object,
			// not a snapshot of it.
			this.mRegisterInfo	= mRegisterInfo;

			// Only the transaction key comes from the caller and goes through formatKey with '-'.
			// The product key and installation number below are taken from the stored Regact
			// record as they are.
			strTempKey			= formatKey(this.mRegisterInfo.transactionKey, '-');
			InfoRI tempinfoRI   = new InfoRI(this.filePath);

			// Activation is checked before the Regact record is read, so a copy that is not
			// activated stops with code 4 even when the record would be unreadable.
			if(!tempinfoRI.IsActivated("",5,mStatus))
			{
				mFlogger.writeLog("Product is not activated.");
				mStatus.iStatusCode 	= 4;
				mStatus.strDescription 	= "Product is not activated.";			
				resp = null;
			}
			else
			{
				Regact objRegact = readRegact();
				// The record must exist and hold both a non-empty product key and a non-empty
				// installation number. Any of the three failing gives code 24 with no request.
				if((objRegact != null ) &&(false == isNullOrEmpty(objRegact.strProductKey)) && (false == isNullOrEmpty(objRegact.strInstallationNumber)))
				{
					// filePath is checked only here, after InfoRI and readRegact have already used
					// it. An empty or null path gives code 5.
					if (isNullOrEmpty(filePath))
					{
						mStatus.iStatusCode 	= 5;
						mStatus.strDescription 	= "Invalid file path.";
						resp = null;
					}
					else 
					{

						RequestResponse mRequestResponse = new RequestResponse();
						UserInfo		mUserInfo		 = new UserInfo();
						DeviceInfo		mDeviceInfo		 = new DeviceInfo();
						ProductInfo		mProductInfo	 = new ProductInfo();
						InsuranceInfo   mInsuranceInfo   = new InsuranceInfo();

						mRequestResponse.setProductKey(objRegact.strProductKey);
						mRequestResponse.setInstallationNumber(objRegact.strInstallationNumber);
						mRequestResponse.setImei(objRegact.strIMEI);
						mRequestResponse.setTransactionKey(strTempKey);
						// An empty promoterId leaves the product id unset, rather than sending an
						// empty value.
						if(!isNullOrEmpty(mRegisterInfo.promoterId))
							mRequestResponse.setProductId(mRegisterInfo.promoterId);
						// Merges the '#'-separated IMEIs stored in the record with the caller's
						// array. The list is attached only when the merged result is not empty: if
						// both sources are null, the length is 0 and the request carries no list
						// field.
						imeiList = getImeiList(objRegact.imeiList, mRegisterInfo.imeiList);			
						if(imeiList.length != 0)
							mRequestResponse.setImeiList(imeiList);

						mUserInfo.setMobileNumber(mRegisterInfo.strMobileNumber);
						mUserInfo.setEmail(mRegisterInfo.strEmailID);
						mUserInfo.setUserName(mRegisterInfo.strUserName);
						mRequestResponse.setUserInfo(mUserInfo);

						mDeviceInfo.setOsVersion(mRegisterInfo.strOSVersion);
						mDeviceInfo.setDeviceType(mRegisterInfo.iIsMobOrTab);
						mDeviceInfo.setDeviceMake(mRegisterInfo.strMake);
						mDeviceInfo.setDeviceModel(mRegisterInfo.strModel);
						mRequestResponse.setDeviceInfo(mDeviceInfo);						

						// The copy type string comes from InfoRI. The check level is 1 when the PK
						// lock is enforced and 0 otherwise.
						mProductInfo.setCopyType(tempinfoRI.getProductType(mStatus));
						mProductInfo.setBratavioVersion(mRegisterInfo.strBuildVersion);
						mProductInfo.setCheckLevel((tempinfoRI.isPKLockEnforced(mStatus))?1:0);
						mRequestResponse.setProductInfo(mProductInfo);
						
						// Insurance fields are copied straight from the caller without null
						// checks. getRegistrationData, by contrast, sets each one only when it is
						// non-null.
						mInsuranceInfo.setStateId(mRegisterInfo.storeId);
						mInsuranceInfo.setInsuredVehicleDetail(mRegisterInfo.invDate);
						mInsuranceInfo.setInsuredVehicleNumber(mRegisterInfo.invNumber);
						mInsuranceInfo.setNomineeSurname(mRegisterInfo.netSale);
						mInsuranceInfo.setFirstName(mRegisterInfo.fatherName);
						mInsuranceInfo.setBirthDate(mRegisterInfo.birthDate);
						mInsuranceInfo.setThirdPartyCover(mRegisterInfo.otherDet);
						mInsuranceInfo.setStateId(""+mRegisterInfo.insuranceState);
						mInsuranceInfo.setInsuranceCity(mRegisterInfo.insuranceCity); 
						mInsuranceInfo.setInsuredImei(mRegisterInfo.insImei);				
						mRequestResponse.setInsuranceInfo(mInsuranceInfo);


						// From here on, the only failure left is a null string from
						// getEncryptedRequest, which is reported as code 0.
						resp =	getEncryptedRequest(mRequestResponse);

						if(null == resp)
						{
							mFlogger.writeLog("Constructing extend subscription request failed.");
							mStatus.iStatusCode 	= 0;
							mStatus.strDescription	= "Constructing request failed.";
							resp = null;
						}
						else
						{
							// Code 1 marks success, and the full request string is written to
							// actmod.log.
							mStatus.iStatusCode 	= 1;
							mStatus.strDescription 	= "Success.";
							mFlogger.writeLog("Insurance Activation Request: "+resp);	
						}
					}
				}
				else
				{
					mFlogger.writeLog("Reading license information failed.");
					mStatus.iStatusCode 	= 24;
					mStatus.strDescription 	= "Reading license information failed.";			
					resp 					= null;
				}
			}

		}

		return resp;
	}


	/**
	 * Builds a request that lists all purchases for the stored installation. Guards run in a fixed
	 * order, and the first one that fails decides the result: null mStatus (null, no code), null
	 * filePath (5), null mRegisterInfo (5), unreadable Regact record (20), not activated (4).
	 */
	public String getAllPurchaseRequest(RegisterInfo mRegisterInfo,RegisterStatus mStatus)
	{
		RequestResponse mRequestResponse 	= null;
		RegisterInfo localObjRegisterInfo 	= null;
		Regact reg_act 						= null;		
		ProductInfo mProductInfo 			= null;
		String reqData 						= null;
		String[] imeiList;

		if(null == mStatus)
		{
			return reqData;
		}

		// Only a null path is rejected here. An empty string passes this check, unlike the
		// isNullOrEmpty test in getActivateInsuranceRequest.
		if(null == filePath)
		{
			mStatus.iStatusCode 	= 5;	
			mStatus.strDescription 	= "File path is not set.";
			return reqData;
		}

		FileLogger mFlogger = new FileLogger(this.filePath, "actmod.log");	


		if(null == mRegisterInfo)
		{
			mFlogger.writeLog("Invalid param reg info.");
			mStatus.iStatusCode 	= 5;	
			mStatus.strDescription 	= "Invalid parameter objRegisterInfo.";
			return reqData;			
		}

		// Unlike most builders, only the presence of the record is checked, not whether its
		// product key or installation number is empty.
		reg_act = readRegact();
		if (null == reg_act)
		{
			mStatus.strDescription 	= "ReadFromRegactFile failed.";
			mStatus.iStatusCode		= 20;
			return reqData;
		} 

		InfoRI tempinfoRI   = new InfoRI(this.filePath);
		if(!tempinfoRI.IsActivated("",5,mStatus))
		{
			mFlogger.writeLog("Product is not activated.");
			mStatus.iStatusCode 	= 4;
			mStatus.strDescription 	= "Product is not activated.";			
			return reqData;			
		}

		// The caller's object becomes shared state, and its strINo and strIMEI are overwritten
		// with the stored values. The caller therefore sees these changes in its own RegisterInfo
		// after the call returns.
		this.mRegisterInfo 					= mRegisterInfo;
		localObjRegisterInfo 				= mRegisterInfo;	
		this.mRegisterInfo.strINo 			= reg_act.strInstallationNumber;
		this.mRegisterInfo.strIMEI 			= reg_act.strIMEI;

		mRequestResponse 					= new RequestResponse();
		mProductInfo 						= new ProductInfo();	


		// The product key comes from the caller's strProductKey, formatted with '-', while the
		// installation number and IMEI come from the record through the fields just overwritten.
		mRequestResponse.setProductKey(formatKey(this.mRegisterInfo.strProductKey,'-'));
		mRequestResponse.setInstallationNumber(this.mRegisterInfo.strINo);
		mRequestResponse.setImei(this.mRegisterInfo.strIMEI);	
		imeiList = getImeiList(reg_act.imeiList, localObjRegisterInfo.imeiList);			
		if(imeiList.length != 0)
			mRequestResponse.setImeiList(imeiList);


		mProductInfo.setCopyType(tempinfoRI.getProductType(mStatus));
		mRequestResponse.setProductInfo(mProductInfo);

		// A null string gives code 41. On success this method writes no code of its own, so
		// mStatus holds whatever IsActivated and getProductType left in it.
		reqData = getEncryptedRequest(mRequestResponse);
		if(null == reqData)
		{
			mFlogger.writeLog("All Purchase details Request Creation failed.");
			mStatus.iStatusCode		= 41;
			mStatus.strDescription 	= "All Purchase details Request Creation failed.";
			return reqData;		
		}

		return reqData;
	}


	/**
	 * Builds an application-present query from the caller's appMd5. The query is not a
	 * RequestResponse: it is produced by QueryCodec. Returns null with mStatus unchanged when
	 * either argument is null or appMd5 is empty.
	 */
	public String getApplicationPresentRequest(RegisterInfo mRegisterInfo,RegisterStatus mStatus)
	{
		String req					= null;
		String strApplication 		= null;
		String reqData 				= null;

		QueryCodec queryCodec = null;
		FileLogger mFlogger = new FileLogger(this.filePath, "actmod.log");

		if(null != mStatus)
		{
			if(null != mRegisterInfo)
			{
				if(!isNullOrEmpty(mRegisterInfo.appMd5))
				{
					// The query text is the literal prefix "md5=" followed by the value. For
					// example, appMd5 "abc" becomes "md5=abc".
					strApplication="md5="+mRegisterInfo.appMd5;

					// The codec is built from a fixed name string and its decodeQuery result is
					// the request itself, so getEncryptedRequest is not involved here.
					queryCodec = new QueryCodec("REQUEST_CODEC_KEY");
					reqData = queryCodec.decodeQuery(strApplication);


					// A null result from the codec gives code 0. Any other result is logged and
					// returned with code 1.
					if(null == reqData)
					{
						mFlogger.writeLog("Constructing purchase backup request failed.");
						mStatus.iStatusCode 	= 0;
						mStatus.strDescription 	= "Constructing app exists request failed.";	
						req = null;
					}
					else
					{	
						mFlogger.writeLog("app exists  request: "+reqData);
						mStatus.iStatusCode 	= 1;
						mStatus.strDescription 	= "Success.";	
						req = reqData;
					}
				}
			}
		}
		return req;
	}

	/**
	 * Builds a request that reports a new build version for the stored installation. The version
	 * is sent but not saved through setRegisterInfoField. A null argument returns null and leaves
	 * mStatus unchanged; an empty version gives code 5.
	 */
	public String getBuildVersionUpdateRequest(RegisterInfo mRegisterInfo,RegisterStatus mStatus)
	{
		String req=null;
		String strBuildVersion=null;
		String[] imeiList;		

		FileLogger mFlogger = new FileLogger(this.filePath, "actmod.log");

		if(null != mRegisterInfo && null != mStatus)
		{
			strBuildVersion=mRegisterInfo.strBuildVersion;

			// An empty or null strBuildVersion stops with code 5 before the record is read.
			if(true == isNullOrEmpty(strBuildVersion))
			{															
				mFlogger.writeLog("Invalid build version.");
				mStatus.iStatusCode 	= 5;
				mStatus.strDescription	= "Invalid parameter build version.";
				req = null;
			}	
			else
			{
				String mActInfo = null;

				Regact regact	= readRegact();
				// The record must exist and hold a non-empty product key and installation number,
				// otherwise code 24.
				if((regact != null) && (false == isNullOrEmpty(regact.strProductKey)) && (false == isNullOrEmpty(regact.strInstallationNumber)))
				{	
					RequestResponse mRequestResponse = new RequestResponse();
					ProductInfo		mProductInfo	 = new ProductInfo();

					// The stored product key is sent as is, without formatKey. Some other builders
					// format it with '-'.
					mRequestResponse.setProductKey(regact.strProductKey);
					mRequestResponse.setInstallationNumber(regact.strInstallationNumber);
					mRequestResponse.setImei(regact.strIMEI);
					imeiList = getImeiList(regact.imeiList, mRegisterInfo.imeiList);			
					if(imeiList.length != 0)
						mRequestResponse.setImeiList(imeiList);

					mProductInfo.setBratavioVersion(strBuildVersion);

					InfoRI tempinfoRI       = new InfoRI(this.filePath);
					mProductInfo.setCopyType(tempinfoRI.getProductType(mStatus));
					mRequestResponse.setProductInfo(mProductInfo);

					// A null result gives code 0 and "Constructing request failed."; otherwise the
					// request is logged and returned with code 1.
					mActInfo = getEncryptedRequest(mRequestResponse);

					if(null == mActInfo)
					{
						mFlogger.writeLog("Constructing update build version request failed.");
						mStatus.iStatusCode 	= 0;
						mStatus.strDescription 	= "Constructing request failed.";	
						req = null;
					}
					else
					{	
						mStatus.iStatusCode 	= 1;
						mStatus.strDescription 	= "Success.";	
						mFlogger.writeLog("Update build version request: "+mActInfo);
						req = mActInfo;
					}
				}
				else
				{
					mFlogger.writeLog("Reading license info failed.");
					mStatus.iStatusCode 	= 24;
					mStatus.strDescription 	= "Reading license information failed.";			
					req = null;
				}
			}
		}
		return req;
	}	

	/**
	 * Builds a purchase-cancel request for the order id in the caller's RegisterInfo. Guard order:
	 * null mStatus (null, no code), null filePath (5), null mRegisterInfo (5), unreadable record
	 * (20). No activation check is made.
	 */
	public String getCancelPurchaseRequest(RegisterInfo mRegisterInfo,RegisterStatus mStatus)
	{
		RequestResponse mRequestResponse 	= null;
		RegisterInfo localObjRegisterInfo 	= null;
		Regact reg_act 						= null;		
		OrderInfo objOrder	 				= null;
		UserInfo objUser 					= null;
		ProductInfo mProductInfo 			= null;
		String reqData 						= null;
		String[] imeiList;

		if(null == mStatus)
		{
			return reqData;
		}

		if(null == filePath)
		{
			mStatus.iStatusCode 	= 5;	
			mStatus.strDescription 	= "File path is not set.";
			return reqData;
		}

		FileLogger mFlogger = new FileLogger(this.filePath, "actmod.log");	


		if(null == mRegisterInfo)
		{
			mFlogger.writeLog("Invalid param reg info.");
			mStatus.iStatusCode 	= 5;	
			mStatus.strDescription 	= "Invalid parameter objRegisterInfo.";
			return reqData;			
		}

		reg_act = readRegact();
		if (null == reg_act)
		{
			mStatus.strDescription 	= "ReadFromRegactFile failed.";
			mStatus.iStatusCode		= 20;
			return reqData;
		} 

		// The installation number, IMEI and product key in the caller's object are all replaced
		// with the stored values, so after the call the caller's RegisterInfo mirrors the record
		// for these three fields.
		this.mRegisterInfo 					= mRegisterInfo;
		localObjRegisterInfo 				= mRegisterInfo;	
		this.mRegisterInfo.strINo 			= reg_act.strInstallationNumber;
		this.mRegisterInfo.strIMEI 			= reg_act.strIMEI;
		this.mRegisterInfo.strProductKey 	= reg_act.strProductKey;

		mRequestResponse 					= new RequestResponse();
		objOrder 							= new OrderInfo();
		objUser 							= new UserInfo();
		mProductInfo 						= new ProductInfo();	


		// Because strProductKey was just copied from the record, the key sent here is the stored
		// key passed through formatKey with '-'.
		mRequestResponse.setProductKey(formatKey(this.mRegisterInfo.strProductKey,'-'));
		mRequestResponse.setInstallationNumber(this.mRegisterInfo.strINo);
		mRequestResponse.setImei(this.mRegisterInfo.strIMEI);	

		// The order id is the one piece of cancel data taken from the caller.
		objOrder.setOrderId(this.mRegisterInfo.strOrderId);	
		mRequestResponse.setOrderInfo(objOrder);
		imeiList = getImeiList(reg_act.imeiList, localObjRegisterInfo.imeiList);			
		if(imeiList.length != 0)
			mRequestResponse.setImeiList(imeiList);

		objUser.setEmail(this.mRegisterInfo.strEmailID);

		InfoRI tempinfoRI = new InfoRI(this.filePath);
		mProductInfo.setCopyType(tempinfoRI.getProductType(mStatus));
		mRequestResponse.setProductInfo(mProductInfo);

		// A null result gives code 17. On success no code is written by this method.
		reqData = getEncryptedRequest(mRequestResponse);
		if(null == reqData)
		{
			mFlogger.writeLog("Get purchase cancel Request Creation failed.");
			mStatus.iStatusCode = 17;
			mStatus.strDescription = "Get purchase cancel Request Creation failed.";
			return reqData;		
		}

		return reqData;
	}

	/**
	 * Builds a deactivation request from the stored record alone; the caller's object contributes
	 * only its IMEI array. Null arguments return null with no code. Otherwise: null filePath gives
	 * 15, not activated gives 0, missing record gives 24, and a failed build gives 17.
	 */
	public String getDeactivationData(RegisterInfo mRegisterInfo,RegisterStatus mStatus)
	{	
		String result=null;
		if(null != mRegisterInfo)
		{
			if(null != mStatus)
			{
				if(filePath==null)
				{
					mStatus.iStatusCode 		= 15;	
					mStatus.strDescription 		= "File path is invalid.";
				}
				else
				{
					InfoRI tempinfoRI		= new InfoRI(this.filePath);
					// A copy that is not activated is reported with code 0 rather than the 4 used
					// by several other builders.
					if(!tempinfoRI.IsActivated("",5,mStatus))
					{
						mStatus.iStatusCode 	= 0;	
						mStatus.strDescription 	= "Product copy is not activated.";
						result = null;
					}
					else
					{	
						// The record is read through this InfoRI instance instead of the inherited
						// readRegact used elsewhere in the file.
						Regact reg_act = tempinfoRI.readRegact();	

						if(reg_act == null)
						{
							mStatus.iStatusCode = 24;	
							mStatus.strDescription = "Reading license information is failed.";

						}
						else
						{
							RequestResponse mRequestResponse 	= new RequestResponse();
							DeviceInfo mDeviceInfo 				= new DeviceInfo();
							ProductInfo mProductInfo 			= new ProductInfo();				
							String[] imeiList;
							// Here the stored product key is passed through formatKey with '-'
							// before it is sent.
							mRequestResponse.setProductKey(formatKey(reg_act.strProductKey,'-'));
							mRequestResponse.setInstallationNumber(reg_act.strInstallationNumber);
							mRequestResponse.setImei(reg_act.strIMEI);

							imeiList = getImeiList(reg_act.imeiList, mRegisterInfo.imeiList);			
							if(imeiList.length != 0)
								mRequestResponse.setImeiList(imeiList);

							// SIM, Bluetooth and Wi-Fi values are copied only when the record
							// holds them, so a null field is left out of DeviceInfo instead of
							// being sent as null.
							if(reg_act.strSIMNumber!=null )
								mDeviceInfo.setSimNumber(reg_act.strSIMNumber);
							if(reg_act.strBlueToothMACID!=null )
								mDeviceInfo.setBluetoothAddress(reg_act.strBlueToothMACID);
							if(reg_act.strWiFiMACID!=null )
								mDeviceInfo.setWifiAddress(reg_act.strWiFiMACID);

							mRequestResponse.setDeviceInfo(mDeviceInfo);
						
							mProductInfo.setCopyType( tempinfoRI.getProductType(mStatus));					

							mRequestResponse.setProductInfo(mProductInfo);

							// Success is written before the string is built. If
							// getEncryptedRequest returns null, the code is overwritten with 17,
							// so code 1 remains only when a request string is returned.
							mStatus.iStatusCode 	= 1;	
							mStatus.strDescription 	= "Getting deactivation data is succeed.";				

							FileLogger mFlogger = new FileLogger(this.filePath, "actmod.log");
							
							result=getEncryptedRequest(mRequestResponse);
							if(null == result)
							{
								mFlogger.writeLog("Encrypting deact request failed.");
								mStatus.iStatusCode = 17;
								mStatus.strDescription = "Getting deactivation data is failed.";
								result = null;								
							}
							else
							{														
								mFlogger.writeLog("Deact request: "+result);	
							}
							
						}				
					}
				}
			}
		}	
		return result;
	}

	/**
	 * Saves a new email id and user name and builds a request carrying them. Either value may be
	 * empty, in which case it is neither saved nor sent. A failed save gives 19, a record without
	 * keys gives 24, a failed build gives 0, and success gives 1.
	 */
	public String getEmailIdUpdateRequest(RegisterInfo mRegisterInfo,RegisterStatus mStatus)
	{
		String strEmailID     		= null;
		String strUserName      		= null;
		String req			   	= null;
		Regact regact			   	= null;
		String[] imeiList;

		FileLogger mFlogger=new FileLogger(this.filePath, "actmod.log");

		if(null != mRegisterInfo && null != mStatus)
		{		

			strEmailID=mRegisterInfo.strEmailID;
			strUserName=mRegisterInfo.strUserName;
			// Short-circuit evaluation means the save with setRegisterInfoField(14, …) runs only
			// for a non-empty email. An empty email passes straight through, while a failed save
			// of a non-empty one jumps to the code 19 branch.
			if(true==isNullOrEmpty(strEmailID) || setRegisterInfoField(14,strEmailID))
			{	
				if(true==isNullOrEmpty(strUserName) || setRegisterInfoField(2,strUserName))
				{							    
					// The record is read only after both saves have succeeded.
					regact = readRegact();
					if((false == isNullOrEmpty(regact.strProductKey)) && (false == isNullOrEmpty(regact.strInstallationNumber)))
					{
						RequestResponse mRequestResponse = new RequestResponse();
						UserInfo 	    mUserInfo		 = new UserInfo();	
						ProductInfo		mProductInfo	 = new ProductInfo();				

						mRequestResponse.setProductKey(regact.strProductKey);
						mRequestResponse.setInstallationNumber(regact.strInstallationNumber);
						mRequestResponse.setImei(regact.strIMEI);						
						imeiList = getImeiList(regact.imeiList, mRegisterInfo.imeiList);			
						if(imeiList.length != 0)
							mRequestResponse.setImeiList(imeiList);

						// The same emptiness tests decide what is sent. If both values are empty,
						// the UserInfo goes out with neither field set.
						if(!isNullOrEmpty(strEmailID))
							mUserInfo.setEmail(strEmailID);
						if(!isNullOrEmpty(strUserName))
							mUserInfo.setUserName(strUserName);

						mRequestResponse.setUserInfo(mUserInfo);

						InfoRI tempinfoRI = new InfoRI(this.filePath);
						mProductInfo.setCopyType(tempinfoRI.getProductType(mStatus));                  
						mRequestResponse.setProductInfo(mProductInfo);						
						
						req=getEncryptedRequest(mRequestResponse);
						if(null == req)
						{
							mFlogger.writeLog("Constructing email id update request failed.");
							mStatus.iStatusCode 	= 0;
							mStatus.strDescription 	= "Constructing request failed.";	
							req = null;								
						}
						else
						{														
							mFlogger.writeLog("email id update request: "+req);	
							mStatus.iStatusCode 	= 1;
							mStatus.strDescription 	= "Success.";							
						}							
					}							
					else
					{
						// A record without a product key or installation number gives code 24 with
						// a null return.
						mStatus.iStatusCode 	= 24;
						mStatus.strDescription 	= "Reading license information failed.";

					}
				}
				else
				{
					// Code 19 here means the user name save failed. The email may already have
					// been saved by the call above, and that save is not undone.
					mStatus.iStatusCode 	= 19;
					mStatus.strDescription 	= "Writing license information failed.";
					mFlogger.writeLog("Updating user name in license file failed.");
					return req;						
				}

			}				
			else
			{
				mStatus.iStatusCode 	= 19;
				mStatus.strDescription 	= "Writing license information failed.";
				mFlogger.writeLog("Updating email id in license file failed.");
				return req;						
			}	
		}	
		return req;
	}


	/**
	 * Builds a subscription-extension request from an offer id, a period in months and a checksum,
	 * with keys taken from the stored record. It does not use or change mRegisterInfo. Returns
	 * null with code 5 for bad numbers, 24 for a missing record, 5 for an empty filePath, and 0
	 * for a failed build.
	 */
	public String getExtendSubscriptionRequest(int iOfferId,int iPeriodInmonth,int iChecksum,RegisterStatus mStatus)
	{
		int iIsFreeTrialBuild;
		String req               			= null;
		Regact objRegact            		= null;
		InfoRI tempinfoRI		           	= null;
		RequestResponse mRequestResponse 	= null;
		OrderInfo 		objOrder		 	= null;
		ProductInfo		mProductInfo	 	= null;
		String[] imeiList;
		FileLogger mFlogger=new FileLogger(this.filePath, "actmod.log");

		if(null == mStatus)
		{
			return req;
		}

		// Both the offer id and the period must be positive; zero or a negative value gives code
		// 5. The checksum is passed through unchecked.
		if(iOfferId <=0)
		{
			mFlogger.writeLog("Invalid extend subscription offer id.");
			mStatus.iStatusCode 	= 5;
			mStatus.strDescription 	= "Invalid parameter iOfferId.";
			return req;

		}

		if (iPeriodInmonth <= 0)
		{
			mFlogger.writeLog("Invalid param periodInMonths.");
			mStatus.iStatusCode 	= 5;
			mStatus.strDescription 	= "Invalid parameter iPeriodInMonths.";
			return req;
		}			
		
		// The record is checked before filePath, so a missing record reports 24 even when the path
		// is empty.
		objRegact = readRegact();
		if((objRegact != null) && (false == isNullOrEmpty(objRegact.strProductKey)) && (false == isNullOrEmpty(objRegact.strInstallationNumber)))
		{
			if (isNullOrEmpty(filePath))
			{
				mStatus.iStatusCode 	= 5;
				mStatus.strDescription 	= "Invalid file path.";
				return req;
			}

			tempinfoRI		= new InfoRI(this.filePath);
			// The trial flag is reduced to 1 or 0 from IsFreeTrialBuild and sent as a string.
			if(tempinfoRI.IsFreeTrialBuild(mStatus))
			{
				iIsFreeTrialBuild =1;
			}
			else
			{
				iIsFreeTrialBuild = 0;
			}
			mRequestResponse 					= new RequestResponse();
			objOrder 							= new OrderInfo();
			mProductInfo	 					= new ProductInfo();

			mRequestResponse.setProductKey(objRegact.strProductKey);
			mRequestResponse.setInstallationNumber(objRegact.strInstallationNumber);
			mRequestResponse.setImei(objRegact.strIMEI);
			mRequestResponse.setChecksum(iChecksum);

			// With null as the second argument, only the IMEIs stored in the record are used.
			imeiList = getImeiList(objRegact.imeiList, null);			
			if(imeiList.length != 0)
				mRequestResponse.setImeiList(imeiList);


			// The numbers are sent as decimal strings. For example, offer 7, months 12 and a trial
			// build give "7", "12" and "1".
			objOrder.setOffer(""+iOfferId);            
			objOrder.setMonths(""+iPeriodInmonth);                
			objOrder.setTrial(""+iIsFreeTrialBuild);           
			mRequestResponse.setOrderInfo(objOrder);

			mProductInfo.setCopyType(tempinfoRI.getProductType(mStatus));        
			mRequestResponse.setProductInfo(mProductInfo);

			
			req =	getEncryptedRequest(mRequestResponse);

			if(null == req)
			{
				mFlogger.writeLog("Constructing extend subscription request failed.");
				mStatus.iStatusCode 	= 0;
				mStatus.strDescription	= "Constructing request failed.";
				req = null;
			}
			else
			{
				mStatus.iStatusCode 	= 1;
				mStatus.strDescription 	= "Success.";
				mFlogger.writeLog("Extend subscription request: "+req);	
			}
		}	
		else
		{
			mFlogger.writeLog("Reading license information failed.");
			mStatus.iStatusCode 	= 24;
			mStatus.strDescription 	= "Reading license information failed.";			
			req 					= null;
		}	
		return req;
	}


	/**
	 * Builds a product-key registration request, taking device details straight from the caller
	 * and saving the caller's data first with WriteToRegInfoFile. A null mRegisterInfo gives 5, an
	 * empty key gives 5, a failed save gives 19, an unknown product type gives 22, and a failed
	 * build gives 17.
	 */
	public String getFdnCheckRequest(RegisterInfo mRegisterInfo,RegisterStatus mStatus)
	{
		int iProdTyp;
		String req=null;		
		FileLogger mFlogger=new FileLogger(this.filePath, "actmod.log");
		if(null != mStatus)
		{		
			if(null != mRegisterInfo)
			{
				// For registration type 3, the caller's product key is replaced by the value from
				// ReadFromHdserialFile before validation. The replacement is written into the
				// caller's own object.
				if(3==mRegisterInfo.iRegistrationType)
					mRegisterInfo.strProductKey=ReadFromHdserialFile();

				// The key, whether given or read from hdserial, must be non-empty. Otherwise the
				// method reports code 5 "Invalid product key." and nothing is saved.
				if(!isNullOrEmpty(mRegisterInfo.strProductKey))
				{	
					this.mRegisterInfo = mRegisterInfo;

					// The caller's data is saved before anything is sent. If the save fails, the
					// method stops with code 19 and no request.
					if(WriteToRegInfoFile(this.mRegisterInfo))
					{
						InfoRI tempinfoRI = new InfoRI(this.filePath);
						// GetProductCopyType is called for its effect before getProductTypeInt;
						// its return value is not used.
						tempinfoRI.GetProductCopyType(mStatus);
						// A product type of -1 means it could not be determined, which gives code
						// 22.
						if (-1!=(iProdTyp=getProductTypeInt(mStatus)))
						{
							RequestResponse mRequestResponse 	= new RequestResponse();
							DeviceInfo		mDeviceInfo		 	= new DeviceInfo();
							ProductInfo		mProductInfo	 	= new ProductInfo();

							// The product key is formatted with '-' at this point; the stored copy
							// is not changed.
							mRequestResponse.setProductKey(formatKey(this.mRegisterInfo.strProductKey, '-'));
							mRequestResponse.setImei(this.mRegisterInfo.strIMEI);
							// No record is read here, so the caller's IMEI array is sent as given
							// instead of being merged by getImeiList.
							if(this.mRegisterInfo.imeiList != null)
								mRequestResponse.setImeiList(this.mRegisterInfo.imeiList);

							// Each device detail is added only when non-empty, so blank values are
							// left out of DeviceInfo.
							if(!isNullOrEmpty(this.mRegisterInfo.strBlueToothMACID))
								mDeviceInfo.setBluetoothAddress(this.mRegisterInfo.strBlueToothMACID);
							if(!isNullOrEmpty(this.mRegisterInfo.strWiFiMACID))
								mDeviceInfo.setWifiAddress(this.mRegisterInfo.strWiFiMACID);								
							if(!isNullOrEmpty(this.mRegisterInfo.androidId))
								mDeviceInfo.setAndroidId(this.mRegisterInfo.androidId);							
							if(!isNullOrEmpty(this.mRegisterInfo.strMake))
								mDeviceInfo.setDeviceMake(this.mRegisterInfo.strMake);
							if(!isNullOrEmpty(this.mRegisterInfo.strModel))
								mDeviceInfo.setDeviceModel(this.mRegisterInfo.strModel);
							if(!isNullOrEmpty(this.mRegisterInfo.deviceDetails1))
								mDeviceInfo.setDd1(this.mRegisterInfo.deviceDetails1);
							if(!isNullOrEmpty(this.mRegisterInfo.deviceDetails2))
								mDeviceInfo.setDd2(this.mRegisterInfo.deviceDetails2);

							mRequestResponse.setDeviceInfo(mDeviceInfo);

							// The numeric product type goes out as a decimal string next to the
							// copy type string from InfoRI.
							mProductInfo.setProductType(""+iProdTyp);	
							mProductInfo.setCopyType(tempinfoRI.getProductType(mStatus));
							mProductInfo.setBratavioVersion(this.mRegisterInfo.strBuildVersion);
							mRequestResponse.setProductInfo(mProductInfo);

							req =	getEncryptedRequest(mRequestResponse);

							if((req == null))
							{
								mFlogger.writeLog("Encryption of FDN registration request failed.");									
								mStatus.iStatusCode = 17;
								mStatus.strDescription = "Constructing FDN registration request failed.";
							}															
							else
							{
								mFlogger.writeLog("FDN Regi req: "+req);
								mStatus.iStatusCode 	= 1;
								mStatus.strDescription	= "Success.";
							}
						}
						else
						{
							mStatus.iStatusCode = 22;
							mStatus.strDescription = "Invalid product type";
						}
					}
					else
					{
						mFlogger.writeLog("Writing register info to temp file failed.");					
						mStatus.iStatusCode = 19;
						mStatus.strDescription = "Writing register info in file failed.";
					}
				}
				else
				{
					mFlogger.writeLog("Reading file hdserial.dat failed.");		
					mStatus.iStatusCode = 5;
					mStatus.strDescription = "Invalid product key.";
				}
			}
			else
			{
				mStatus.iStatusCode 	= 5;
				mStatus.strDescription 	= "Invalid parameter register info.";
			}
		}	
		return req;
	}


	/**
	 * Saves a GCM registration id and builds a request that carries it. A null mRegisterInfo or an
	 * empty id gives code 5; a failed save gives 19; a record without keys gives 24; an unreadable
	 * Scanchk gives 22; a failed build gives 0.
	 */
	public String getGcmIdUpdateRequest(RegisterInfo mRegisterInfo,RegisterStatus mStatus)
	{
		String strGCMId     		= null;
		String req			   	= null;
		Regact regact			   	= null;
		String[] imeiList;

		FileLogger mFlogger=new FileLogger(this.filePath, "actmod.log");

		if(null != mStatus)
		{
			// A null RegisterInfo and an empty GCM id both land in the same code 5 branch.
			if(null != mRegisterInfo && false==isNullOrEmpty(mRegisterInfo.strGCMRegistrationId))
			{
				strGCMId=mRegisterInfo.strGCMRegistrationId;
				// The id is saved with index 28 before the record is read, so a failed save stops
				// the method before any request is built.
				if(setRegisterInfoField(28,strGCMId))
				{				    
					regact = readRegact();
					if((regact != null) && (false == isNullOrEmpty(regact.strProductKey)) && (false == isNullOrEmpty(regact.strInstallationNumber)))
					{
						// The Scanchk record must be readable, but none of its fields are used in
						// the request.
						Scanchk scn_chk = readScanchk();	
						if(scn_chk == null)
						{
							mFlogger.writeLog("Reading license info failed.");
							mStatus.iStatusCode 	= 22;
							mStatus.strDescription = "Reading license information failed.";
						}
						else
						{
							RequestResponse mRequestResponse = new RequestResponse();
							UserInfo 	    mUserInfo		 = new UserInfo();
							ProductInfo		mProductInfo	 = new ProductInfo();				

							mRequestResponse.setProductKey(regact.strProductKey);
							mRequestResponse.setInstallationNumber(regact.strInstallationNumber);
							mRequestResponse.setImei(regact.strIMEI);						
							imeiList = getImeiList(regact.imeiList, mRegisterInfo.imeiList);			
							if(imeiList.length != 0)
								mRequestResponse.setImeiList(imeiList);

							
							// The GCM id is sent in the UserInfo group id field.
							mUserInfo.setGroupId(strGCMId);						
							mRequestResponse.setUserInfo(mUserInfo);
							InfoRI tempinfoRI = new InfoRI(this.filePath);
							mProductInfo.setCopyType(tempinfoRI.getProductType(mStatus));                  
							mRequestResponse.setProductInfo(mProductInfo);							

							req=getEncryptedRequest(mRequestResponse);
							if(null == req)
							{
								mFlogger.writeLog("Constructing gcm id update request failed.");
								mStatus.iStatusCode 	= 0;
								mStatus.strDescription 	= "Constructing request failed.";	
								req = null;								
							}
							else
							{														
								mStatus.iStatusCode 	= 1;
								mStatus.strDescription 	= "Success.";
								mFlogger.writeLog("GCM Id update request: "+req);	
							}
						}
					}						
					else
					{
						mFlogger.writeLog("Reading license info failed.");
						mStatus.iStatusCode 	= 24;
						mStatus.strDescription 	= "Reading license information failed.";

					}
				}
				else  
				{
					mStatus.iStatusCode 	= 19;
					mStatus.strDescription 	= "Writing license information failed.";
					mFlogger.writeLog("Updating user consent status in license file failed.");										
				}
			}
			else
			{
				mFlogger.writeLog("Invalid GCM Id.");
				mStatus.iStatusCode 	= 5;
				mStatus.strDescription	= "Invalid parameter GCM id.";
			}
		}
		return req;
	}

	// Merges the '#'-separated stored IMEIs with the given ones, without duplicates or blanks.
	public String[] getImeiList(String objImeiList,String[] objRegImei)
	{
		// A HashSet drops duplicates, so an IMEI held in both sources appears once. The order of
		// the returned array follows the set, not the input.
		Set<String> set = new HashSet<String>();
		// split("#") drops trailing empty strings, but leading or doubled separators leave empty
		// entries, which are removed below.
		if(objImeiList != null)
			set.addAll(Arrays.asList(objImeiList.split("#")));
		// Elements of the caller's array are added as they are; a null element is kept, since
		// HashSet accepts null.
		if(objRegImei != null)
			set.addAll(Arrays.asList(objRegImei));
		// Removing the empty string covers both the split artefacts and blank caller entries. For
		// example, "111#222##333" and {"222","444"} give {111, 222, 333, 444} in some order.
		set.remove("");
		// If both sources are null or hold only empty strings, the result is an empty array.
		// Callers test its length before setting the list.
		return set.toArray(new String[0]);
	}

	/**
	 * Saves location, Google Play and consent values, then builds a request that carries them. All
	 * three of country, state and city are required (code 5 otherwise). A failed save gives 19, a
	 * record without keys gives 24, a failed build gives 0, and success gives 1.
	 */
	public String getLocationRequest(RegisterInfo register,RegisterStatus mStatus)
	{
		String req		   	= null;
		Regact regact			   	= null;
		String location,state,city;
		String[] imeiList;
		FileLogger mFlogger=new FileLogger(this.filePath, "actmod.log");

		if(null != mStatus && null != register)
		{			
			location = register.country;
			state = register.state;
			city = register.city;

			// Each of country, state and city must be non-empty. A single blank value rejects the
			// whole update with code 5, before anything is saved.
			if((false==isNullOrEmpty(location))&&(false==isNullOrEmpty(state))&&(false==isNullOrEmpty(city)))
			{
				// Five saves run in a fixed order: indexes 32 to 34 for city, state and country,
				// then 35 and 36 for the two integer flags. The first failure returns code 19, and
				// the values saved before it stay saved.
				if(!setRegisterInfoField(32,city))
				{
					mStatus.iStatusCode 	= 19;
					mStatus.strDescription 	= "Writing license information failed.";
					mFlogger.writeLog("Updating city in license file failed.");
					return req;										
				}
				if(!setRegisterInfoField(33,state))
				{
					mStatus.iStatusCode 	= 19;
					mStatus.strDescription	= "Writing license information failed.";
					mFlogger.writeLog("Updating state in license file failed.");
					return req;										
				}
				if(!setRegisterInfoField(34,location))
				{
					mStatus.iStatusCode 	= 19;
					mStatus.strDescription 	= "Writing license information failed.";
					mFlogger.writeLog("Updating country in license file failed.");
					return req;										
				}
				if(!setRegisterInfoField(35,register.iGooglePlayEnabled))
				{
					mStatus.iStatusCode 	= 19;
					mStatus.strDescription 	= "Writing license information failed.";
					mFlogger.writeLog("Updating google play status in license file failed.");
					return req;										
				}
				if(!setRegisterInfoField(36,register.userConsent))
				{
					mStatus.iStatusCode 	= 19;
					mStatus.strDescription 	= "Writing license information failed.";
					mFlogger.writeLog("Updating user consent status in license file failed.");
					return req;										
				}

				// The record is read only after all five saves have succeeded.
				regact = readRegact();
				if((regact != null) && (false == isNullOrEmpty(regact.strProductKey)) && (false == isNullOrEmpty(regact.strInstallationNumber)))
				{
					RequestResponse mRequestResponse = new RequestResponse();
					UserInfo 	mUserInfo	 = new UserInfo();	
					ProductInfo	mProductInfo = new ProductInfo();				

					mRequestResponse.setProductKey(regact.strProductKey);
					mRequestResponse.setInstallationNumber(regact.strInstallationNumber);
					mRequestResponse.setImei(regact.strIMEI);						
					imeiList = getImeiList(regact.imeiList, register.imeiList);			
					if(imeiList.length != 0)
						mRequestResponse.setImeiList(imeiList);

					// The values are mapped onto UserInfo fields as the code names them: consent
					// to permission, city to contact title, country to country name, and the
					// Google Play flag to group level. The integers are sent as decimal strings.
					mUserInfo.setPermission(""+register.userConsent);
					mUserInfo.setContactTitle(city);
					mUserInfo.setCountryName(location);
					mUserInfo.setState(state);
					mUserInfo.setGroupLevel(""+register.iGooglePlayEnabled);
					mRequestResponse.setUserInfo(mUserInfo);

					InfoRI tempinfoRI = new InfoRI(this.filePath);
					mProductInfo.setCopyType(tempinfoRI.getProductType(mStatus));                  
					mRequestResponse.setProductInfo(mProductInfo);							

					req=getEncryptedRequest(mRequestResponse);
					if(null == req)
					{
						mFlogger.writeLog("Constructing location update request failed.");
						mStatus.iStatusCode 	= 0;
						mStatus.strDescription 	= "Constructing request failed.";								
					}
					else
					{														
						mFlogger.writeLog("Location update request: "+req);	
						mStatus.iStatusCode 	= 1;
						mStatus.strDescription 	= "Success.";						
					}							
				}							
				else
				{
					mStatus.iStatusCode 	= 24;
					mStatus.strDescription 	= "Reading license information failed.";						
				}				
			}
			else
			{
				mStatus.iStatusCode 	= 5;
				mStatus.strDescription = "Invalid parameter location";							
			}
		}

		return req;
	}

	/**
	 * Builds a market activation check request for registration type 5, using the caller's keys,
	 * UID, expiry period and build data, after saving them with WriteToRegInfoFile. Each guard
	 * returns null with its own code: 5 for bad arguments, 13 for a non-positive expiry period, 19
	 * for a failed save, 0 for an unknown product type, and 17 for a failed build.
	 */
	public String getMarketCheckRequest(RegisterInfo mRegisterInfo,RegisterStatus mStatus)
	{
		int iProdTyp                        = 0;
		String strRequest	 	= null;

		FileLogger mFlogger = new FileLogger(this.filePath, "actmod.log");	

		if(null == mStatus)
		{
			return strRequest;
		}

		if(null == mRegisterInfo)
		{
			mFlogger.writeLog("Invalid param register info.");
			mStatus.iStatusCode = 5;
			mStatus.strDescription = "Invalid parameter objRegisterInfo.";
			return strRequest;
		}

		// Only registration type 5 is accepted; any other value is logged and rejected with code
		// 5.
		if(5 != mRegisterInfo.iRegistrationType)
		{
			mFlogger.writeLog("Invalid registration type: "+mRegisterInfo.iRegistrationType);
			mStatus.iStatusCode 	= 5;
			mStatus.strDescription 	= "Invalid parameter objRegisterInfo.iRegistrationType.";
			return strRequest;
		}

		// Only a null UID is rejected; an empty string passes.
		if(null == mRegisterInfo.strUID)
		{
			mFlogger.writeLog("Invalid param uid.");
			mStatus.iStatusCode 	= 5;
			mStatus.strDescription 	= "Invalid parameter objRegisterInfo.strUID.";
			return strRequest;
		}
			
		// bc must be non-empty. Its value is written to the log before the method continues.
		if(isNullOrEmpty(mRegisterInfo.bc))
		{
			mFlogger.writeLog("Invalid param bc.");
			mStatus.iStatusCode 	= 5;
			mStatus.strDescription 	= "Invalid parameter bc.";
			return strRequest;
		}
		else
		{
			mFlogger.writeLog("bc: "+mRegisterInfo.bc);
		}
					
	
		// The expiry period must be positive. For example, 0 gives code 13 with the description
		// "Invalid Expiry Period. ExpiryPeriod=0".
		if(mRegisterInfo.iExpiryPeriod <=0)
		{
			mFlogger.writeLog("Invalid exp period: "+mRegisterInfo.iExpiryPeriod);
			mStatus.iStatusCode = 13;
			mStatus.strDescription = "Invalid Expiry Period. ExpiryPeriod="+mRegisterInfo.iExpiryPeriod;
			return  strRequest;
		}

		this.mRegisterInfo = mRegisterInfo;

		// Saving happens before the request is built. A failed save gives code 19 and no request.
		if(WriteToRegInfoFile(mRegisterInfo))
		{
			RequestResponse mRequestResponse = new RequestResponse();
			UserInfo mUserInfo = new UserInfo();	
			DeviceInfo mDeviceInfo = new DeviceInfo();		
			ProductInfo mProductInfo = new ProductInfo();

			// The expiry period is sent as a decimal string. The installation number and product
			// key come from the caller unformatted, since no record is read here.
			mRequestResponse.setExpiryPolicy(""+this.mRegisterInfo.iExpiryPeriod);
			mRequestResponse.setInstallationNumber(this.mRegisterInfo.strINo);
			mRequestResponse.setProductKey(this.mRegisterInfo.strProductKey);

			if(this.mRegisterInfo.imeiList != null)
				mRequestResponse.setImeiList(this.mRegisterInfo.imeiList);
			if(this.mRegisterInfo.strIMEI != null)
				mRequestResponse.setImei(this.mRegisterInfo.strIMEI);

			mUserInfo.setUserId(this.mRegisterInfo.strUID);

			if(this.mRegisterInfo.strSIMNumber!=null )
				mDeviceInfo.setSimNumber(this.mRegisterInfo.strSIMNumber);	
			
			// The build language is the text that GetLanguage maps from iLanguageID.
			mProductInfo.setBuildLanguage(GetLanguage(this.mRegisterInfo.iLanguageID));
			mProductInfo.setBratavioVersion(this.mRegisterInfo.strBuildVersion);		

			mRequestResponse.setUserInfo(mUserInfo);
			mRequestResponse.setDeviceInfo(mDeviceInfo);
			mRequestResponse.setProductInfo(mProductInfo);

			// The product type is resolved after the info objects have already been attached to
			// the request. A value of -1 returns null with code 0.
			if (-1==(iProdTyp=getProductTypeInt(mStatus)))
			{
				mFlogger.writeLog("Could not fetch copy type ");
				mStatus.iStatusCode = 0;
				mStatus.strDescription = "Could not fetch copy type ";
				return strRequest;
			}
	
			InfoRI tempinfoRI = new InfoRI(this.filePath);
			mProductInfo.setCopyType(tempinfoRI.getProductType(mStatus));        

			mProductInfo.setProductType(""+iProdTyp);	

			// bc has already passed the non-empty check above, so this null test always holds on
			// this path.
			if(this.mRegisterInfo.bc!=null)
				mProductInfo.setBuildChecksum(this.mRegisterInfo.bc);

			strRequest =	getEncryptedRequest(mRequestResponse);
			
			if((strRequest == null))
			{
				mFlogger.writeLog("Encrypting mkt regi req failed.");	
				mStatus.iStatusCode = 17;
				mStatus.strDescription = "Constructing market activation validation request failed.";
			}
			else
			{
				// On success only the code is set; this builder does not log the request string.
				mStatus.iStatusCode 	= 1;
				mStatus.strDescription	= "Success.";
			}
		}
		else
		{
			mFlogger.writeLog("Writing reginfo failed.");	
			mStatus.iStatusCode = 19;
			mStatus.strDescription = "Writing file is failed.";
		}

		return strRequest;
	}
	/**
	 * Builds a market renewal options request for registration type 6, merging the caller's device
	 * data with the stored keys. In check order: null filePath (5), null mRegisterInfo (5), wrong
	 * type (5), not activated (4), record without keys (24), failed save (19), failed build (17).
	 */
	public String getMarketRenewalOptionsRequest(RegisterInfo mRegisterInfo,RegisterStatus mStatus)
	{
		String strRequest	 	= null;
		Regact reg_act			= null;		
		String[] imeiList;
		if(null == mStatus)
		{
			return strRequest;
		}
		if(null != filePath)
		{			
			FileLogger mFLogger = new FileLogger(this.filePath, "actmod.log");	

			if(null != mRegisterInfo)
			{
				// Only registration type 6 passes; other values are logged and rejected with code
				// 5.
				if(6 == mRegisterInfo.iRegistrationType)
				{				
					InfoRI tempinfoRI  = new InfoRI(this.filePath);
					if(!tempinfoRI.IsActivated("",5,mStatus))
					{
						mFLogger.writeLog("Product is not activated.");
						mStatus.iStatusCode 	= 4;
						mStatus.strDescription 	= "Product is not activated.";			
						return strRequest;
					}
					// The caller's object becomes shared state only after the activation check has
					// passed.
					this.mRegisterInfo = mRegisterInfo;
					reg_act = readRegact();
					if((reg_act != null) && (false == isNullOrEmpty(reg_act.strProductKey)) && (false == isNullOrEmpty(reg_act.strInstallationNumber)))
					{
						// The stored installation number and IMEI are written into the caller's
						// object before it is saved, so the file gets the stored values, not the
						// caller's.
						this.mRegisterInfo.strINo   = reg_act.strInstallationNumber;
						this.mRegisterInfo.strIMEI  = reg_act.strIMEI;

						// WriteToRegInfoFile saves the merged object. If this fails, the method
						// stops with code 19 before a request is built.
						if(WriteToRegInfoFile(this.mRegisterInfo))
						{
							RequestResponse mRequestResponse = new RequestResponse();
							UserInfo mUserInfo = new UserInfo();	
							DeviceInfo mDeviceInfo = new DeviceInfo();		
							ProductInfo mProductInfo = new ProductInfo();


							// Unlike strINo and strIMEI, the product key still comes from the
							// caller's object, formatted with '-'.
							mRequestResponse.setProductKey(formatKey(this.mRegisterInfo.strProductKey,'-'));
							mRequestResponse.setInstallationNumber(this.mRegisterInfo.strINo);
							mRequestResponse.setImei(this.mRegisterInfo.strIMEI);

							// The integer vendor id is sent as a decimal string in the
							// verification type field.
							mRequestResponse.setVerificationType(""+this.mRegisterInfo.iVendorId);
							imeiList = getImeiList(reg_act.imeiList, this.mRegisterInfo.imeiList);			
							if(imeiList.length != 0)
								mRequestResponse.setImeiList(imeiList);

							// Device values are set only when non-null, so missing ones are left
							// out of DeviceInfo.
							if(this.mRegisterInfo.strSIMNumber!=null )
								mDeviceInfo.setSimNumber(this.mRegisterInfo.strSIMNumber);
							if(this.mRegisterInfo.strBlueToothMACID!=null )
								mDeviceInfo.setBluetoothAddress(this.mRegisterInfo.strBlueToothMACID);
							if(this.mRegisterInfo.strWiFiMACID!=null )
								mDeviceInfo.setWifiAddress(this.mRegisterInfo.strWiFiMACID);

							mUserInfo.setMobileNumber(this.mRegisterInfo.strMobileNumber);

							mRequestResponse.setDeviceInfo(mDeviceInfo);
							mRequestResponse.setUserInfo(mUserInfo);

							mProductInfo.setCopyType(tempinfoRI.getProductType(mStatus));					

							mRequestResponse.setProductInfo(mProductInfo);
		
							strRequest =	getEncryptedRequest(mRequestResponse);

							if((strRequest == null))
							{
								mFLogger.writeLog("Encrypting mkt renewal req failed.");
								mStatus.iStatusCode = 17;
								mStatus.strDescription = "Constructing market renewal validation request failed.";
							}
							else
							{
								mStatus.iStatusCode 	= 1;
								mStatus.strDescription	= "Success.";
								mFLogger.writeLog("Mkt renewal req: "+strRequest);
							}
						}
						else
						{
							mFLogger.writeLog("Writing config file failed.");
							mStatus.iStatusCode 	= 19;
							mStatus.strDescription 	= "Writing file is failed.";
						}	
					}
					else
					{
						mFLogger.writeLog("Reading config file failed.");
						mStatus.iStatusCode 	= 24;
						mStatus.strDescription	= "Reading config file is failed.";
					}
				}	
				else
				{
					mFLogger.writeLog("Invalid regi type: "+mRegisterInfo.iRegistrationType);
					mStatus.iStatusCode 	= 5;
					mStatus.strDescription	= "Invalid parameter objRegisterInfo.iRegistrationType.";
				}
			}
			else
			{
				mFLogger.writeLog("Invalid param reg info.");
				mStatus.iStatusCode 	= 5;
				mStatus.strDescription	= "Invalid parameter objRegisterInfo.";				
			}
		}
		else
		{
			mStatus.iStatusCode 	= 5;	
			mStatus.strDescription	= "File path is not set.";
		}


		return strRequest;
	}

	/**
	 * Saves a mobile number and country code, then builds a request carrying both. Returns null
	 * with code 5 for either value empty, 19 for a failed save, 24 for a record without keys, or 0
	 * for a failed build.
	 */
	public String getMobileNumberUpdateRequest(RegisterInfo mRegisterInfo,RegisterStatus mStatus)
	{
		String strMobileNumber	= null;	
		String strCountryCode	= null;	
		String mActInfo			= null;		
		Regact reg_act			= null;
		String[] imeiList;
		FileLogger mFlogger = new FileLogger(this.filePath, "actmod.log");

		if(null != mRegisterInfo && null != mStatus)
		{						
			strMobileNumber=mRegisterInfo.strMobileNumber;
			strCountryCode=mRegisterInfo.strCountryCode;

			// The else-if chain stops at the first problem: empty mobile number, then empty
			// country code, then the save with index 9, then the save with index 10. If the second
			// save fails, the number saved by the first stays saved.
			if(true==isNullOrEmpty(strMobileNumber))
			{
				mStatus.iStatusCode 	= 5;
				mStatus.strDescription 	= "Invalid parameter mobile Number.";			    		   			
			}
			else if(true==isNullOrEmpty(strCountryCode))
			{
				mStatus.iStatusCode 	= 5;
				mStatus.strDescription 	= "Invalid parameter country code.";		
			}
			else if(!setRegisterInfoField(9,strMobileNumber))
			{
				mStatus.iStatusCode 	= 19;
				mStatus.strDescription 	= "Writing license information failed.";
				mFlogger.writeLog("Updating mobile number in license file failed.");
			}
			else if(!setRegisterInfoField(10,strCountryCode))
			{
				mStatus.iStatusCode 	= 19;
				mStatus.strDescription	= "Writing license information failed.";
				mFlogger.writeLog("Updating Country in license file failed.");
			}	
			else
			{		    
				// The record is read only when both saves have succeeded.
				reg_act = readRegact();
				if((false == isNullOrEmpty(reg_act.strProductKey)) && (false == isNullOrEmpty(reg_act.strInstallationNumber)))
				{	
					RequestResponse mRequestResponse 	= new RequestResponse();
					UserInfo objUser 					= new UserInfo();
					ProductInfo mProductInfo 			= new ProductInfo();

					mRequestResponse.setProductKey(reg_act.strProductKey);
					mRequestResponse.setInstallationNumber(reg_act.strInstallationNumber);
					mRequestResponse.setImei(reg_act.strIMEI);	
					imeiList = getImeiList(reg_act.imeiList, mRegisterInfo.imeiList);			
					if(imeiList.length != 0)
						mRequestResponse.setImeiList(imeiList);


					// Both values go into the request exactly as the caller gave them, without
					// trimming.
					objUser.setMobileNumber(strMobileNumber);
					objUser.setCountryCode(strCountryCode);
					mRequestResponse.setUserInfo(objUser);

					InfoRI tempinfoRI    = new InfoRI(this.filePath);
					mProductInfo.setCopyType(tempinfoRI.getProductType(mStatus));	
					mRequestResponse.setProductInfo(mProductInfo);

					mActInfo = getEncryptedRequest(mRequestResponse);

					if(null == mActInfo)
					{
						mFlogger.writeLog("Constructing mobile number update request failed.");
						mStatus.iStatusCode 	= 0;
						mStatus.strDescription 	= "Constructing request failed.";									
					}
					else
					{	
						mFlogger.writeLog("mobile number update request: "+mActInfo);
						mStatus.iStatusCode 	= 1;
						mStatus.strDescription 	= "Success.";
						
					}

				}
				else
				{
					mStatus.iStatusCode 	= 24;
					mStatus.strDescription 	= "Reading license information failed.";
				}
			}
		}

		return mActInfo;
	}


	/**
	 * Saves an OS version and builds a request carrying it in DeviceInfo. An empty version gives
	 * 5, a failed save with index 15 gives 19, a record without keys gives 24, a failed build
	 * gives 0, and success gives 1.
	 */
	public  String getOsVersionUpdateRequest(RegisterInfo mRegisterInfo,RegisterStatus mStatus)
	{
		String req=null;
		String strOSVersion=null;
		String[] imeiList;
		FileLogger mFlogger = new FileLogger(this.filePath, "actmod.log");

		if(null != mRegisterInfo && null != mStatus)
		{		
			strOSVersion=mRegisterInfo.strOSVersion;

			if(true==isNullOrEmpty(strOSVersion))
			{   								
				mStatus.iStatusCode 	= 5;
				mStatus.strDescription 	= "Invalid parameter Os Version.";		    		    		    		    		    	
			}
			else if(!setRegisterInfoField(15,strOSVersion))
			{
				mStatus.iStatusCode 	= 19;
				mStatus.strDescription	= "Writing license information failed.";
				mFlogger.writeLog("Updating OS version in license file failed.");
				return req;						
			}

			else
			{			    
				// The record is read after the save, and it must hold a non-empty product key and
				// installation number.
				Regact regact = readRegact();
				if((regact != null) && (false == isNullOrEmpty(regact.strProductKey)) && (false == isNullOrEmpty(regact.strInstallationNumber)))
				{
					RequestResponse mRequestResponse 	= new RequestResponse();
					DeviceInfo	    mDeviceInfo			= new DeviceInfo();
					ProductInfo		mProductInfo		= new ProductInfo();				    


					// Here the stored product key is formatted with '-' before it is sent.
					mRequestResponse.setProductKey(formatKey(regact.strProductKey,'-'));
					mRequestResponse.setImei(regact.strIMEI);
					mRequestResponse.setInstallationNumber(regact.strInstallationNumber);
					imeiList = getImeiList(regact.imeiList, mRegisterInfo.imeiList);			
					if(imeiList.length != 0)
						mRequestResponse.setImeiList(imeiList);

					mDeviceInfo.setOsVersion(strOSVersion);
					mRequestResponse.setDeviceInfo(mDeviceInfo);

					InfoRI tempinfoRI	 = new InfoRI(this.filePath);
					mProductInfo.setCopyType(tempinfoRI.getProductType(mStatus));	

					mRequestResponse.setProductInfo(mProductInfo);

					req=getEncryptedRequest(mRequestResponse);
					if(null == req)
					{
						mFlogger.writeLog("Constructing Os Version update request failed.");
						mStatus.iStatusCode 	= 0;
						mStatus.strDescription 	= "Constructing request failed.";	
						req = null;	
					}
					else
					{														
						mFlogger.writeLog("Os Version update request: "+req);
						mStatus.iStatusCode 	= 1;
						mStatus.strDescription 	= "Success.";
					}	
				}								
				else
				{	
					mStatus.iStatusCode 	= 24;
					mStatus.strDescription 	= "Reading license information failed.";
				}
			}
		}
		return req;
	}

	/**
	 * Builds a product-key validation request from the caller's key and device details, after
	 * saving the caller's data. Returns null with code 5 for a null RegisterInfo or empty key, 19
	 * for a failed save, 22 for an unknown product type, or 17 for a failed build.
	 */
	public String getPKValidationRequest(RegisterInfo mRegisterInfo,RegisterStatus mStatus)
	{
		int iProdTyp;
		String strRequest=null;		
		FileLogger mFlogger = new FileLogger(this.filePath, "actmod.log");
		if(null != mStatus)
		{
			if(null != mRegisterInfo)
			{	
				if(!isNullOrEmpty(mRegisterInfo.strProductKey))
				{			
					// The key is formatted in place, so the caller's object and the saved data
					// hold the formatted form. It is passed through formatKey once more when
					// placed in the request below.
					mRegisterInfo.strProductKey=formatKey(mRegisterInfo.strProductKey, '-');	
					this.mRegisterInfo = mRegisterInfo;

					// Saving must succeed before the product type is looked up, otherwise the
					// method reports code 19.
					if(WriteToRegInfoFile(this.mRegisterInfo))
					{	

						InfoRI tempinfoRI = new InfoRI(this.filePath);

						// getProductTypeInt returns -1 when no type is available, which gives code
						// 22.
						if (-1!=(iProdTyp=getProductTypeInt(mStatus)))
						{

							RequestResponse mRequestResponse = new RequestResponse();						
							UserInfo 	    mUserInfo		 = new UserInfo();
							DeviceInfo		mDeviceInfo		 = new DeviceInfo();
							ProductInfo		mProductInfo	 = new ProductInfo();

							mRequestResponse.setProductKey(formatKey(this.mRegisterInfo.strProductKey,'-'));
							mRequestResponse.setImei(this.mRegisterInfo.strIMEI);
							// The caller's IMEI array is sent as given, because no record is read
							// for merging.
							if(this.mRegisterInfo.imeiList != null)
								mRequestResponse.setImeiList(this.mRegisterInfo.imeiList);

							// The GCM id is sent as the group id only when non-empty.
							if(!isNullOrEmpty(this.mRegisterInfo.strGCMRegistrationId))
								mUserInfo.setGroupId(this.mRegisterInfo.strGCMRegistrationId);

							mRequestResponse.setUserInfo(mUserInfo);


							// Each device detail, including the IMSI, is added only when
							// non-empty.
							if(!isNullOrEmpty(this.mRegisterInfo.strSIMNumber))
								mDeviceInfo.setSimNumber(this.mRegisterInfo.strSIMNumber);
							if(!isNullOrEmpty(this.mRegisterInfo.imsiNumber))
								mDeviceInfo.setImsi(this.mRegisterInfo.imsiNumber);
							if(!isNullOrEmpty(this.mRegisterInfo.strBlueToothMACID))
								mDeviceInfo.setBluetoothAddress(this.mRegisterInfo.strBlueToothMACID);
							if(!isNullOrEmpty(this.mRegisterInfo.strWiFiMACID))
								mDeviceInfo.setWifiAddress(this.mRegisterInfo.strWiFiMACID);								
							if(!isNullOrEmpty(this.mRegisterInfo.androidId))
								mDeviceInfo.setAndroidId(this.mRegisterInfo.androidId);							
							if(!isNullOrEmpty(this.mRegisterInfo.strMake))
								mDeviceInfo.setDeviceMake(this.mRegisterInfo.strMake);
							if(!isNullOrEmpty(this.mRegisterInfo.strModel))
								mDeviceInfo.setDeviceModel(this.mRegisterInfo.strModel);
							if(!isNullOrEmpty(this.mRegisterInfo.deviceDetails1))
								mDeviceInfo.setDd1(this.mRegisterInfo.deviceDetails1);
							if(!isNullOrEmpty(this.mRegisterInfo.deviceDetails2))
								mDeviceInfo.setDd2(this.mRegisterInfo.deviceDetails2);
							

							mRequestResponse.setDeviceInfo(mDeviceInfo);

							mProductInfo.setProductType(""+iProdTyp);
							mProductInfo.setCopyType(tempinfoRI.getProductType(mStatus));
							// ISP and build version are copied without checks, so null values are
							// passed to the setters as they are.
							mProductInfo.setIspType(this.mRegisterInfo.strISP);
							mProductInfo.setBratavioVersion(this.mRegisterInfo.strBuildVersion);
							mRequestResponse.setProductInfo(mProductInfo);

							strRequest =	getEncryptedRequest(mRequestResponse);

							if((strRequest == null))
							{
								mFlogger.writeLog("Encryption of product key validation request failed.");
								mStatus.iStatusCode = 17;
								mStatus.strDescription = "Constructing product key validation request failed.";
							}
							else
							{							
								mFlogger.writeLog("PK validation req: "+strRequest);
								mStatus.iStatusCode 	= 1;
								mStatus.strDescription	= "Success.";
							}
						}
						else
						{
							mStatus.iStatusCode = 22;
							mStatus.strDescription = "Invalid product type";
						}
					}
					else
					{
						mFlogger.writeLog("Writing register info to temp file failed.");
						mStatus.iStatusCode 	= 19;
						mStatus.strDescription	= "Writing register info in file failed.";
					}	

				}
				else
				{						
					mStatus.iStatusCode 	= 5;
					mStatus.strDescription	= "Invalid product key.";							
				}
			}
			else
			{
				mStatus.iStatusCode 	= 5;
				mStatus.strDescription	= "Invalid parameter register info.";
			}		
		}
		return strRequest;
	}

	/**
	 * Builds a piracy report request from the stored record. Null arguments return null with no
	 * code. Otherwise: null filePath (15), not activated (0), missing record (24), failed build
	 * (17).
	 */
	public String getPiracyRequest(RegisterInfo mRegisterInfo,RegisterStatus mStatus)
	{
		String mActInfo;
		if((null != mRegisterInfo) && (null != mStatus))
		{
			if(filePath==null)
			{
				mStatus.iStatusCode 		= 15;	
				mStatus.strDescription 		= "File path is invalid.";
				return null;
			}

			FileLogger mFlogger = new FileLogger(this.filePath, "actmod.log");

			InfoRI tempinfoRI           = new InfoRI(this.filePath);

			// As in getDeactivationData, a copy that is not activated is reported as code 0.
			if(!tempinfoRI.IsActivated("",5,mStatus))
			{
				mFlogger.writeLog("Product is not activated.");
				mStatus.iStatusCode 	= 0;	
				mStatus.strDescription 	= "Product copy is not activated.";
				return null;
			}

			// The record is read through InfoRI, and only its presence is checked.
			Regact regact = tempinfoRI.readRegact();
			if((regact == null))
			{
				mFlogger.writeLog("Reading license info failed.");
				mStatus.iStatusCode 	= 24;	
				mStatus.strDescription 	= "Reading license information is failed.";
				return null;
			}			


			RequestResponse mRequestResponse 	= new RequestResponse();
			DeviceInfo 	  	mDeviceInfo 		= new DeviceInfo();
			ProductInfo 	mProductInfo		= new ProductInfo();			
			String[] imeiList;

			// The stored product key is formatted with '-'; the installation number and IMEI are
			// sent as stored.
			mRequestResponse.setProductKey(formatKey(regact.strProductKey,'-'));
			mRequestResponse.setInstallationNumber(regact.strInstallationNumber);

			mRequestResponse.setImei(regact.strIMEI);	
			imeiList = getImeiList(regact.imeiList, mRegisterInfo.imeiList);		
			
			if(imeiList.length != 0)
				mRequestResponse.setImeiList(imeiList);					

			// Only the SIM number is copied into DeviceInfo, and only when the record holds one.
			if(regact.strSIMNumber!=null)
				mDeviceInfo.setSimNumber(regact.strSIMNumber);

			mRequestResponse.setDeviceInfo(mDeviceInfo);
			
                    	mProductInfo.setCopyType(tempinfoRI.getProductType(mStatus));							
			mRequestResponse.setProductInfo(mProductInfo);

			// Code 1 is set before building and is replaced by 17 when the build returns null.
			mStatus.iStatusCode 	= 1;	
			mStatus.strDescription 	= "Getting piracy data is succeed.";

			mActInfo =getEncryptedRequest(mRequestResponse);

			if(mActInfo == null)
			{
				mFlogger.writeLog("Encrypting piracy req failed.");
				mStatus.iStatusCode = 17;	
				mStatus.strDescription = "Getting piracy data is failed.";
				return null;
			}
			else
			{
				mFlogger.writeLog("Piracy req: "+mActInfo);
			}
			return mActInfo;


		}
		else
		{		
			return null;
		}
	}

	/**
	 * Builds a purchase request that uses a renewal key from the caller against the stored keys.
	 * In check order: null filePath (5), null mRegisterInfo (5), not activated (4), missing record
	 * (20), empty copy type (20), failed build (41).
	 */
	public String getPrePurchaseKeyRequest(RegisterInfo mRegisterInfo, RegisterStatus mStatus)
	{
		String req				= null;
		Regact regact			= null;

		if(null == mStatus)
			return req;
		if(null == this.filePath)
		{
			mStatus.iStatusCode 	= 5;	
			mStatus.strDescription	= "File path is not set.";
			return req;
		}

		FileLogger mFlogger = new FileLogger(this.filePath, "actmod.log");	

		if(null == mRegisterInfo)
		{
			mFlogger.writeLog("Invalid param reg info.");
			mStatus.iStatusCode 	= 5;	
			mStatus.strDescription	= "Invalid parameter objRegisterInfo.";
			return req;
		}
		
		InfoRI tempinfoRI = new InfoRI(this.filePath);
		if(!tempinfoRI.IsActivated("",5,mStatus))
		{
			mFlogger.writeLog("Product is not activated.");
			mStatus.iStatusCode = 4;
			mStatus.strDescription = "Product is not activated.";
			return req;
		}

		regact					= readRegact();
		if (regact == null)
		{
			mStatus.strDescription 	= "ReadFromRegactFile failed.";
			mStatus.iStatusCode		= 20;
			return req;
		} 

		this.mRegisterInfo 	= mRegisterInfo;
		// The copy type is fetched once. An empty one stops the method with code 20, and the same
		// value is reused below instead of being asked for again.
		String copyType = tempinfoRI.getProductType(mStatus);
		
		if(true == isNullOrEmpty(copyType))
		{
			mStatus.strDescription = "Invalid copy type.";
			mStatus.iStatusCode = 20;
			return req;
		}		

		RequestResponse mRequestResponse 	= new RequestResponse();
		ProductInfo mProductInfo 			= new ProductInfo();
		DeviceInfo mDeviceInfo				= new DeviceInfo();
		String[] imeiList;

		// Installation number, IMEI and product key come from the record unformatted. The renewal
		// key from the caller is the one value passed through formatKey.
		mRequestResponse.setInstallationNumber(regact.strInstallationNumber);			
		mRequestResponse.setImei(regact.strIMEI);	
		mRequestResponse.setProductKey(regact.strProductKey);
		mRequestResponse.setRenewalKey(formatKey(this.mRegisterInfo.strRenewalKey,'-'));
		
		imeiList = getImeiList(regact.imeiList, this.mRegisterInfo.imeiList);			
		if(imeiList.length != 0)
			mRequestResponse.setImeiList(imeiList);

		// promoterId is set even when null or empty, unlike getActivateInsuranceRequest, which
		// skips an empty one.
		mRequestResponse.setProductId(this.mRegisterInfo.promoterId);	
		
		mProductInfo.setCopyType(copyType);
		mProductInfo.setBratavioVersion(this.mRegisterInfo.strBuildVersion);
		// The check level is 1 when the PK lock is enforced and 0 otherwise.
		mProductInfo.setCheckLevel((tempinfoRI.isPKLockEnforced(mStatus))?1:0);
		mRequestResponse.setProductInfo(mProductInfo);			
		
		mDeviceInfo.setOsVersion(this.mRegisterInfo.strOSVersion);
		mRequestResponse.setDeviceInfo(mDeviceInfo);
		
		// A null result gives code 41. A non-null result is logged and returned without this
		// method writing a success code.
		req = getEncryptedRequest(mRequestResponse);
		if(null == req)
		{
			mFlogger.writeLog("Premium Purchase Request Creation failed.");
			mStatus.iStatusCode		= 41;
			mStatus.strDescription 	= "Premium Purchase Request Creation failed.";
			return req;		
		}
		mFlogger.writeLog("Premium Purchase Request using key : " + req);
		return req;
	}	

	/**
	 * Builds a request for premium options using the stored keys and the caller's vendor id. In
	 * check order: null filePath (5), null mRegisterInfo (5), missing record (24), not activated
	 * (4), failed build (41).
	 */
	public String getPremiumOptionsRequest(RegisterInfo mRegisterInfo,RegisterStatus mStatus)
	{
		String req				= null;
		Regact reg_act			= null;
		String[] imeiList;	
		if(null == mStatus)
		{
			return req;
		}
		if(null == this.filePath)
		{
			mStatus.iStatusCode 	= 5;	
			mStatus.strDescription	= "File path is not set.";
			return req;
		}

		FileLogger mFlogger = new FileLogger(this.filePath, "actmod.log");	

		if(null == mRegisterInfo)
		{
			mFlogger.writeLog("Invalid param reg info.");
			mStatus.iStatusCode 	= 5;	
			mStatus.strDescription	= "Invalid parameter objRegisterInfo.";
			return req;
		}
		// The record is read before the activation check here, so a missing record reports 24 even
		// for a copy that is not activated.
		reg_act					= readRegact();
		if (null == reg_act)
		{
			mFlogger.writeLog("Andact read failed");
			mStatus.iStatusCode 	= 24;
			mStatus.strDescription 	= "Andact read failed";
			return req;
		} 

		this.mRegisterInfo 	= mRegisterInfo;

		InfoRI tempinfoRI = new InfoRI(this.filePath);
		if(!tempinfoRI.IsActivated("",5,mStatus))
		{
			mFlogger.writeLog("Product is not activated.");
			mStatus.iStatusCode = 4;
			mStatus.strDescription = "Product is not activated.";
			return req;
		}

		RequestResponse mRequestResponse 	= new RequestResponse();

		mRequestResponse.setProductKey(formatKey(reg_act.strProductKey,'-'));
		mRequestResponse.setInstallationNumber(reg_act.strInstallationNumber);			
		mRequestResponse.setImei(reg_act.strIMEI);	

		// The vendor id is sent as a decimal string in the verification type field, as in
		// getMarketRenewalOptionsRequest.
		mRequestResponse.setVerificationType(""+this.mRegisterInfo.iVendorId);			
		imeiList = getImeiList(reg_act.imeiList, this.mRegisterInfo.imeiList);			
		if(imeiList.length != 0)
			mRequestResponse.setImeiList(imeiList);

		ProductInfo mProductInfo = new ProductInfo();

		mProductInfo.setCopyType(tempinfoRI.getProductType(mStatus));
		mRequestResponse.setProductInfo(mProductInfo);

		// A null result gives code 41. On success no code is written here.
		req = getEncryptedRequest(mRequestResponse);
		if(null == req)
		{
			mFlogger.writeLog("Premium Purchase Request Creation failed.");
			mStatus.iStatusCode		= 41;
			mStatus.strDescription 	= "Premium Purchase Request Creation failed.";
			return req;		
		}

		return req;
	}	

	/**
	 * Builds a premium purchase request from the caller's premium order fields and the stored
	 * installation data. In check order: null filePath (5), null mRegisterInfo (5), not activated
	 * (4), missing record (20), failed build (41).
	 */
	public String getPremiumPurchaseRequest(RegisterInfo mRegisterInfo,RegisterStatus mStatus)
	{
		String req				= null;
		Regact regact			= null;

		if(null == mStatus)
			return req;
		if(null == this.filePath)
		{
			mStatus.iStatusCode 	= 5;	
			mStatus.strDescription 	= "File path is not set.";
			return req;
		}

		FileLogger mFlogger = new FileLogger(this.filePath, "actmod.log");	

		if(null == mRegisterInfo)
		{
			mFlogger.writeLog("Invalid param reg info.");
			mStatus.iStatusCode 	= 5;	
			mStatus.strDescription 	= "Invalid parameter objRegisterInfo.";
			return req;
		}
		
		InfoRI tempinfoRI = new InfoRI(this.filePath);
		if(!tempinfoRI.IsActivated("",5,mStatus))
		{
			mFlogger.writeLog("Product is not activated.");
			mStatus.iStatusCode = 4;
			mStatus.strDescription = "Product is not activated.";
			return req;
		}

		regact					= readRegact();
		if (null == regact)
		{
			mStatus.strDescription 	= "ReadFromRegactFile failed.";
			mStatus.iStatusCode		= 20;
			return req;
		} 

		this.mRegisterInfo 					= mRegisterInfo;	
		// Only strINo in the caller's object is overwritten with the stored value; the caller's
		// product key is kept.
		this.mRegisterInfo.strINo 			= regact.strInstallationNumber;

		RequestResponse mRequestResponse 	= new RequestResponse();

		// The product key is the caller's, formatted with '-'. The IMEI and installation number
		// come from the record.
		mRequestResponse.setProductKey(formatKey(this.mRegisterInfo.strProductKey,'-'));
		mRequestResponse.setImei(regact.strIMEI);
		mRequestResponse.setInstallationNumber(regact.strInstallationNumber);

		String[] imeiList = getImeiList(regact.imeiList, this.mRegisterInfo.imeiList);			
		if(imeiList.length != 0)
			mRequestResponse.setImeiList(imeiList);

		OrderInfo objOrder = new OrderInfo();
		// The auto-renew integer is sent as a decimal string in the referral flag, for example 1
		// becomes "1". The token, option and dates are copied as given.
		objOrder.setReferralFlag(""+this.mRegisterInfo.iPremiumAutoRenew);
		objOrder.setOrderId(this.mRegisterInfo.strOrderId);
		objOrder.setToken(this.mRegisterInfo.strPremiumToken);
		objOrder.setPreOpt(this.mRegisterInfo.strPremiumOption);
		objOrder.setPreStartDate(this.mRegisterInfo.strPremiumPurchaseDate);
		objOrder.setPreEndDate(this.mRegisterInfo.strPremiumEndDate);			

		mRequestResponse.setOrderInfo(objOrder);	
		
		ProductInfo mProductInfo = new ProductInfo();
		mProductInfo.setCopyType(tempinfoRI.getProductType(mStatus));
		mProductInfo.setCheckLevel((tempinfoRI.isPKLockEnforced(mStatus))?1:0);		
		mRequestResponse.setProductInfo(mProductInfo);

		// A null result gives code 41. A non-null one is logged and returned with no success code
		// written here.
		req = getEncryptedRequest(mRequestResponse);
		if(null == req)
		{
			mFlogger.writeLog("Premium Purchase Request Creation failed.");
			mStatus.iStatusCode		= 41;
			mStatus.strDescription 	= "Premium Purchase Request Creation failed.";
			return req;		
		}
		mFlogger.writeLog("Premium Purchase Request : " + req);
		return req;
	}

	/**
	 * Builds a premium restore request that carries the caller's restore key alongside the stored
	 * keys. No activation check is made. In check order: null filePath (5), missing record (20),
	 * null mRegisterInfo (5), failed build (41).
	 */
	public String getPremiumRestoreRequest(RegisterInfo mRegisterInfo,RegisterStatus mStatus)
	{
		String req				= null;
		Regact regact			= null;

		if(null == mStatus)
			return req;
		if(null == this.filePath)
		{
			mStatus.iStatusCode 	= 5;	
			mStatus.strDescription 	= "File path is not set.";
			return req;
		}

		FileLogger mFlogger = new FileLogger(this.filePath, "actmod.log");	
		// The record is read before mRegisterInfo is checked, so a missing record reports 20 even
		// when the caller passed null.
		regact					= readRegact();
		if (null == regact)
		{
			mStatus.strDescription 	= "ReadFromRegactFile failed.";
			mStatus.iStatusCode		= 20;
			return req;
		} 

		if(null == mRegisterInfo)
		{
			mFlogger.writeLog("Invalid param reg info.");
			mStatus.iStatusCode 	= 5;	
			mStatus.strDescription	= "Invalid parameter objRegisterInfo.";
			return req;
		}		

		this.mRegisterInfo			= mRegisterInfo;
		// The caller's installation number and product key are replaced with the stored ones, and
		// the request uses them unformatted.
		this.mRegisterInfo.strINo 	= regact.strInstallationNumber;
		this.mRegisterInfo.strProductKey 	= regact.strProductKey;

		RequestResponse mRequestResponse 	= new RequestResponse();

		mRequestResponse.setInstallationNumber(this.mRegisterInfo.strINo);
		mRequestResponse.setProductKey(this.mRegisterInfo.strProductKey);
		mRequestResponse.setImei(regact.strIMEI);
		// The restore key, formatted with '-', goes into the renewal product key field.
		mRequestResponse.setRenewalProductKey(formatKey(this.mRegisterInfo.strRestoreKey,'-'));

		String[] imeiList = getImeiList(regact.imeiList, this.mRegisterInfo.imeiList);			
		if(imeiList.length != 0)
			mRequestResponse.setImeiList(imeiList);

		ProductInfo mProductInfo = new ProductInfo();
		InfoRI tempinfoRI = new InfoRI(this.filePath); 
		mProductInfo.setCopyType(tempinfoRI.getProductType(mStatus));
		mProductInfo.setCheckLevel((tempinfoRI.isPKLockEnforced(mStatus))?1:0);		
		mRequestResponse.setProductInfo(mProductInfo);
		
		req = getEncryptedRequest(mRequestResponse);
		if(null == req)
		{
			mFlogger.writeLog("Premium Purchase Request Creation failed.");
			mStatus.iStatusCode		= 41;
			mStatus.strDescription 	= "Premium Purchase Request Creation failed.";
			return req;		
		}

		return req;
	}

	/**
	 * Builds a request that looks up the registered email id. The product key field of this
	 * request carries the caller's restore key. A missing record or one without keys gives 20, and
	 * a failed build gives 41.
	 */
	public String getRegisteredEmailIdRequest(RegisterInfo mRegisterInfo,RegisterStatus mStatus)
	{
		RequestResponse mRequestResponse 	= null;
		Regact reg_act 						= null;		
		ProductInfo mProductInfo 			= null;
		String reqData 						= null;
		String[] imeiList;
		if(null == mStatus)
		{
			return reqData;
		}

		if(null == filePath)
		{
			mStatus.iStatusCode 	= 5;	
			mStatus.strDescription 	= "File path is not set.";
			return reqData;
		}

		FileLogger mFlogger = new FileLogger(this.filePath, "actmod.log");	


		if(null == mRegisterInfo)
		{
			mFlogger.writeLog("Invalid param reg info.");
			mStatus.iStatusCode 	= 5;	
			mStatus.strDescription 	= "Invalid parameter objRegisterInfo.";
			return reqData;			
		}

		reg_act = readRegact();

		// Unlike getRegisteredEmailIdRequest's siblings that report 24, a record without a product
		// key or installation number is reported here with the same code 20 as a missing one.
		if((reg_act != null) && (false == isNullOrEmpty(reg_act.strProductKey)) && (false == isNullOrEmpty(reg_act.strInstallationNumber)))
		{
			this.mRegisterInfo 					= mRegisterInfo;
			// The stored installation number and IMEI overwrite the caller's values before they
			// are sent.
			this.mRegisterInfo.strINo 			= reg_act.strInstallationNumber;
			this.mRegisterInfo.strIMEI 			= reg_act.strIMEI;

			mRequestResponse 					= new RequestResponse();
			mProductInfo 						= new ProductInfo();	


			// formatKey is applied to strRestoreKey, and the result is set as the product key.
			mRequestResponse.setProductKey(formatKey(this.mRegisterInfo.strRestoreKey,'-'));
			mRequestResponse.setInstallationNumber(this.mRegisterInfo.strINo);
			mRequestResponse.setImei(this.mRegisterInfo.strIMEI);	
			imeiList = getImeiList(reg_act.imeiList, this.mRegisterInfo.imeiList);			
			if(imeiList.length != 0)
				mRequestResponse.setImeiList(imeiList);


			InfoRI tempinfoRI = new InfoRI(this.filePath);
			mProductInfo.setCopyType(tempinfoRI.getProductType(mStatus));
			mRequestResponse.setProductInfo(mProductInfo);

			reqData = getEncryptedRequest(mRequestResponse);
			if(null == reqData)
			{
				mFlogger.writeLog("Get email Request Creation failed.");
				mStatus.iStatusCode		= 41;
				mStatus.strDescription 	= "Get email Request Creation failed.";
				return reqData;		
			}
		}
		else
		{
			mStatus.strDescription 	= "ReadFromRegactFile failed.";
			mStatus.iStatusCode		= 20;	
		}

		return reqData;
	}
	/**
	 * Builds the main registration request from the inherited mRegisterInfo field, which an
	 * earlier call must have set, since no RegisterInfo is passed in. A null pStatus returns null;
	 * a null filePath gives 15; a product type of -1 (only checked for type 3 with activation
	 * method 1) gives 0; a failed build gives 17.
	 */
	public String getRegistrationData(RegisterStatus pStatus)
	{
		int iProdTyp;
		String resp=null;

		if(null != pStatus)
		{
			if(filePath==null)
			{
				pStatus.iStatusCode 		= 15;	
				pStatus.strDescription 		= "File path is invalid.";
			}
			else
			{
				FileLogger mFlogger = new FileLogger(this.filePath, "actmod.log");
				InfoRI tempinfoRI = new InfoRI(this.filePath);

				RequestResponse 	mRequestResponse	= new RequestResponse();
				UserInfo 			objUser 			= new UserInfo();
				ProductInfo 		objProduct			= new ProductInfo();
				DeviceInfo 			objDevice 			= new DeviceInfo();
				InsuranceInfo		objInsurance		= new InsuranceInfo(); 
				// Product key, installation number, IMEI, IMEI list and promoter id all come from
				// the shared field. The key is formatted with '-', and the optional values are
				// sent only when non-null.
				mRequestResponse.setProductKey(formatKey(mRegisterInfo.strProductKey, '-'));
				mRequestResponse.setUserInfo(objUser);
				mRequestResponse.setInstallationNumber(mRegisterInfo.strINo);
				if(mRegisterInfo.strIMEI != null)
					mRequestResponse.setImei(mRegisterInfo.strIMEI);
				if(mRegisterInfo.imeiList != null)
					mRequestResponse.setImeiList(mRegisterInfo.imeiList);			
				if(mRegisterInfo.promoterId != null)
					mRequestResponse.setProductId(mRegisterInfo.promoterId);

				objUser.setUserName(mRegisterInfo.strUserName);
				objUser.setEmail(mRegisterInfo.strEmailID);
				// GCM id and mobile number count as blank when they are empty after trim(); the
				// value sent is the untrimmed original.
				if(mRegisterInfo.strGCMRegistrationId!=null&&!mRegisterInfo.strGCMRegistrationId.trim().equals(""))
					objUser.setGroupId(mRegisterInfo.strGCMRegistrationId);
				if(mRegisterInfo.strMobileNumber!=null&&!mRegisterInfo.strMobileNumber.trim().equals(""))
					objUser.setMobileNumber(mRegisterInfo.strMobileNumber);
				if(mRegisterInfo.strCountryCode!=null)
					objUser.setCountryCode(mRegisterInfo.strCountryCode);
				objProduct.setCopyType(tempinfoRI.getProductType(pStatus));        
				objProduct.setBratavioVersion(mRegisterInfo.strBuildVersion);
				objProduct.setBuildLanguage(GetLanguage(mRegisterInfo.iLanguageID));
				// The account flag integer is sent as its decimal string, for example 1 becomes
				// "1".
				objProduct.setCloudAccount(String.valueOf(mRegisterInfo.iCreateAccount));
				objProduct.setCheckLevel((tempinfoRI.isPKLockEnforced(pStatus))?1:0);


				if(mRegisterInfo.strSIMNumber!=null )
					objDevice.setSimNumber(mRegisterInfo.strSIMNumber);	
				if(mRegisterInfo.strBlueToothMACID!=null )
					objDevice.setBluetoothAddress(mRegisterInfo.strBlueToothMACID);	
				if(mRegisterInfo.strWiFiMACID!=null )
					objDevice.setWifiAddress(mRegisterInfo.strWiFiMACID);
				// SIM presence is sent only when non-zero. Device type is sent unless it equals
				// -1, so 0 is sent here, whereas getRenewalData skips 0.
				if(mRegisterInfo.iIsSIMPresent!=0)
					objDevice.setSimPresent(String.valueOf(mRegisterInfo.iIsSIMPresent));
				if(mRegisterInfo.strOSVersion!=null)
					objDevice.setOsVersion(mRegisterInfo.strOSVersion);

				if(-1!=mRegisterInfo.iIsMobOrTab)
					objDevice.setDeviceType(mRegisterInfo.iIsMobOrTab);

				// Make and model are trimmed before sending and left out when blank, so " X " is
				// sent as "X".
				if(mRegisterInfo.strMake!=null &&!mRegisterInfo.strMake.trim().equals(""))
					objDevice.setDeviceMake(mRegisterInfo.strMake.trim());

				if(mRegisterInfo.strModel!=null &&!mRegisterInfo.strModel.trim().equals(""))
					objDevice.setDeviceModel(mRegisterInfo.strModel.trim());

				// The UID is sent only when the activation method is not 1 and the UID is
				// non-empty.
				if(mRegisterInfo.iActivationMethod!=1 && mRegisterInfo.strUID!= null &&(!mRegisterInfo.strUID.equals("")))
					objDevice.setUid(mRegisterInfo.strUID);

				if(mRegisterInfo.strISP!=null)
					objProduct.setIspType(mRegisterInfo.strISP);

				if(mRegisterInfo.strPassword!=null)
					objProduct.setPassword(mRegisterInfo.strPassword);     
				if(mRegisterInfo.storeId!=null)
				{
					objInsurance.setStateId(mRegisterInfo.storeId);
					objInsurance.setStateId(""+mRegisterInfo.insuranceState);
				}
				
				// Each insurance value is set only when non-null, so a partly filled record sends
				// only the fields present.
				if(mRegisterInfo.invDate != null)
				{
					objInsurance.setInsuredVehicleDetail(mRegisterInfo.invDate);
				}
				if(mRegisterInfo.invNumber != null)
				{
					objInsurance.setInsuredVehicleNumber(mRegisterInfo.invNumber);
				}
				if(mRegisterInfo.netSale != null)
				{
					objInsurance.setNomineeSurname(mRegisterInfo.netSale);
				}
				if(mRegisterInfo.fatherName != null)
				{
					objInsurance.setFirstName(mRegisterInfo.fatherName);
				}
				if(mRegisterInfo.birthDate != null)
				{
					objInsurance.setBirthDate(mRegisterInfo.birthDate);
				}
				if(mRegisterInfo.otherDet != null)
				{
					objInsurance.setThirdPartyCover(mRegisterInfo.otherDet);
				}
				if(mRegisterInfo.insImei != null)
				{
					objInsurance.setInsuredImei(mRegisterInfo.insImei);
				}
				if(mRegisterInfo.insuranceCity != null)
				{
					objInsurance.setInsuranceCity(mRegisterInfo.insuranceCity); 
				}				
					
				// Only registration type 3 combined with activation method 1 adds the numeric
				// product type, IMSI and Android id. For that case an unknown type returns null
				// with code 0.
				if(3==mRegisterInfo.iRegistrationType && 1==mRegisterInfo.iActivationMethod)
				{
					if (-1==(iProdTyp=getProductTypeInt(pStatus)))
					{
						pStatus.iStatusCode = 0;
						pStatus.strDescription = "Retrieving product type failed.";
						return null;
					}
					objProduct.setProductType(""+iProdTyp);

                    			if(!isNullOrEmpty(mRegisterInfo.imsiNumber))
                                		objDevice.setImsi(mRegisterInfo.imsiNumber);
                	            	if(!isNullOrEmpty(mRegisterInfo.androidId))
            		                    	objDevice.setAndroidId(mRegisterInfo.androidId);
				}    

				// Consent is sent only when it is exactly 0 or 1; any other value, such as -1,
				// leaves permission unset.
				if(mRegisterInfo.userConsent==0||mRegisterInfo.userConsent==1)
					objUser.setPermission(""+mRegisterInfo.userConsent);

				mRequestResponse.setProductInfo(objProduct);
				mRequestResponse.setDeviceInfo(objDevice);
				mRequestResponse.setUserInfo(objUser);
				
				// The insurance block is attached only when it has a non-empty vehicle number, so
				// the other insurance fields alone do not get sent.
				if(!isNullOrEmpty(objInsurance.getInsuredVehicleNumber()))
				{
					mRequestResponse.setInsuranceInfo(objInsurance);
				}
				
				// Code 1 is set before building and is replaced by 17 if getEncryptedRequest
				// returns null.
				pStatus.iStatusCode 	= 1;	
				pStatus.strDescription 	= "Getting registration data is succeded.";
				
				resp=	getEncryptedRequest(mRequestResponse);
				if((resp == null))
				{
					mFlogger.writeLog("Encrypting regi data failed.");
					pStatus.iStatusCode = 17;	
					pStatus.strDescription = "Getting registration data is failed.";
					return null;
				}
				else
				{
					mFlogger.writeLog("Regi request: "+resp);
					return resp;	
				}
			}
		}
		else
		{		
			return null;
		}

		// Reached only on the null filePath branch, so it returns null with code 15 already set.
		return resp; 
	}

	/**
	 * Builds a renewal request from the stored record and the inherited mRegisterInfo field, which
	 * must already hold the caller's renewal data. Null filePath gives 15, a missing record gives
	 * 20, a failed build gives 17, and success returns the string with code 1.
	 */
	public String getRenewalData(RegisterStatus mStatus)
	{
		Regact regact = null;		
		String req = null;
		String[] imeiList;

		ProductInfo mProductInfo = null;
		if(null != mStatus)
		{
			if(filePath==null)
			{
				mStatus.iStatusCode 		= 15;	
				mStatus.strDescription 		= "File path is invalid.";
			}
			else
			{
				// Only the presence of the record is checked here, not whether its keys are empty.
				regact = readRegact();
				if(regact == null)
				{
					mStatus.iStatusCode = 20;
					mStatus.strDescription = "Failed to read Register Info File.";
				}
				else
				{

					FileLogger mFlogger= new FileLogger(this.filePath, "actmod.log");
					InfoRI tempinfoRI = new InfoRI(this.filePath);

					RequestResponse mRequestResponse = new RequestResponse();						
					// The product key comes from the shared field, formatted with '-'. The
					// installation number and IMEI come from the record.
					mRequestResponse.setProductKey(formatKey(this.mRegisterInfo.strProductKey,'-'));
					mRequestResponse.setInstallationNumber(regact.strInstallationNumber);
					mRequestResponse.setImei(regact.strIMEI);

					imeiList = getImeiList(regact.imeiList, this.mRegisterInfo.imeiList);			
					if(imeiList.length != 0)
						mRequestResponse.setImeiList(imeiList);

					// Registration types 6 and 7 send a renewal id and, when an order id exists, a
					// full OrderInfo. All other types send the formatted renewal key instead.
					if(6==mRegisterInfo.iRegistrationType || 7==mRegisterInfo.iRegistrationType)
					{

						if(this.mRegisterInfo.strRenewalTypeID != null)
							mRequestResponse.setRenewalId(this.mRegisterInfo.strRenewalTypeID);
						// OrderInfo is built only when strOrderId is non-null. strRenewalTypeID is
						// reused as the premium option.
						if(this.mRegisterInfo.strOrderId != null)
						{
							OrderInfo objOrder = new OrderInfo();
							objOrder.setOrderId(this.mRegisterInfo.strOrderId);
							objOrder.setReferralFlag(""+this.mRegisterInfo.iPremiumAutoRenew);
							objOrder.setToken(this.mRegisterInfo.strPremiumToken);
							objOrder.setPreOpt(this.mRegisterInfo.strRenewalTypeID);
							objOrder.setPreStartDate(this.mRegisterInfo.strPremiumPurchaseDate);
							objOrder.setPreEndDate(this.mRegisterInfo.strPremiumEndDate);
							mRequestResponse.setOrderInfo(objOrder);
						}
					}
					else
					{						
						mRequestResponse.setRenewalKey(formatKey(this.mRegisterInfo.strRenewalKey,'-'));
					}
					
					mProductInfo =  new ProductInfo();	
					mProductInfo.setCopyType(tempinfoRI.getProductType(mStatus));
					mProductInfo.setCheckLevel((tempinfoRI.isPKLockEnforced(mStatus))?1:0);

					if(this.mRegisterInfo.strBuildVersion!=null)
						mProductInfo.setBratavioVersion(this.mRegisterInfo.strBuildVersion);
					mRequestResponse.setProductInfo(mProductInfo);

					// Email is sent when non-null, and mobile number only when non-empty.
					UserInfo 	    mUserInfo		 = new UserInfo();	
					if(this.mRegisterInfo.strEmailID!=null)
						mUserInfo.setEmail(this.mRegisterInfo.strEmailID);
					if(!isNullOrEmpty(this.mRegisterInfo.strMobileNumber))
						mUserInfo.setMobileNumber(this.mRegisterInfo.strMobileNumber);

					mRequestResponse.setUserInfo(mUserInfo);

					DeviceInfo	mDeviceInfo	= new DeviceInfo();

					if(this.mRegisterInfo.strSIMNumber!=null )
						mDeviceInfo.setSimNumber(this.mRegisterInfo.strSIMNumber);
					if(this.mRegisterInfo.strBlueToothMACID!=null )
						mDeviceInfo.setBluetoothAddress(this.mRegisterInfo.strBlueToothMACID);
					if(this.mRegisterInfo.strWiFiMACID!=null )
						mDeviceInfo.setWifiAddress(this.mRegisterInfo.strWiFiMACID);				

					// Device type and SIM presence are sent only when non-zero.
					if(this.mRegisterInfo.iIsMobOrTab!=0)
						mDeviceInfo.setDeviceType(this.mRegisterInfo.iIsMobOrTab);

					if(this.mRegisterInfo.iIsSIMPresent!=0)
						mDeviceInfo.setSimPresent(""+this.mRegisterInfo.iIsSIMPresent);
					if(this.mRegisterInfo.strOSVersion!=null)
						mDeviceInfo.setOsVersion(this.mRegisterInfo.strOSVersion);

					if(this.mRegisterInfo.strCountryCode!=null)
						mUserInfo.setCountryCode(this.mRegisterInfo.strCountryCode);

					mRequestResponse.setDeviceInfo(mDeviceInfo);

					// Activation sets three flags. Activated gives feature list "0" and renewal
					// reference "0", plus transaction reference "1" for a free trial build or "0"
					// otherwise. Not activated gives "1", "1" and "0", and IsFreeTrialBuild is
					// then not called, because of the short-circuit.
					boolean bActStatus = tempinfoRI.IsActivated("",5,mStatus);
					int iRenewalRefer=0;
					mRequestResponse.setFeatureList(""+((bActStatus==true)? 0:1));
					mRequestResponse.setRenewalReference(""+((bActStatus==true)?0:1));

					mRequestResponse.setTransactionRef(""+((bActStatus==true&& tempinfoRI.IsFreeTrialBuild(mStatus))? 1:iRenewalRefer));

					// Code 1 is set before building and is replaced by 17 when the result is null.
					mStatus.iStatusCode 	= 1;	
					mStatus.strDescription 	= "Getting renewal data is succeded.";

					req =	getEncryptedRequest(mRequestResponse);

					if(req == null)
					{
						mFlogger.writeLog("Encrypting renewal req failed.");
						mStatus.iStatusCode = 17;	
						mStatus.strDescription = "Getting renewal data is failed.";
						return null;
					}
					else
					{
						mFlogger.writeLog("Renewal req: "+req);
						return req;	
					}

				}
			}
		}
		else
		{		
			return null;
		}

		// Reached only after the filePath or missing-record branches, so it returns null with code
		// 15 or 20 set.
		return req;
	}

	/**
	 * Saves a new password and builds a request carrying it. An empty password gives 5, a failed
	 * save with index 37 gives 19, a record without keys gives 24, a failed build gives 0, and
	 * success gives 1.
	 */
	public String getSetPasswordRequest(RegisterInfo mRegisterInfo,RegisterStatus mStatus)
	{
		String strPassword      = null;
		String req			   	= null;
		Regact regact			= null;

		FileLogger mFlogger = new FileLogger(this.filePath, "actmod.log");

		if(null != mRegisterInfo && null != mStatus)
		{		
			strPassword = mRegisterInfo.strPassword;

			// The password is tested untrimmed, so "   " passes this check and is then saved and
			// sent as the empty string left after trim().
			if(true==isNullOrEmpty(strPassword))
			{   								
				mStatus.iStatusCode 	= 5;
				mStatus.strDescription 	= "Invalid password.";
			}	
			else if(!setRegisterInfoField(37,strPassword.trim()))
			{
				mStatus.iStatusCode 	= 19;
				mStatus.strDescription 	= "Writing license information failed.";
				mFlogger.writeLog("Updating Password in license file failed.");
				return req;						
			}
			else
			{			    
				regact = readRegact();
				if((regact != null) && (false == isNullOrEmpty(regact.strProductKey)) && (false == isNullOrEmpty(regact.strInstallationNumber)))
				{
					RequestResponse mRequestResponse 	= new RequestResponse();						
					ProductInfo		mProductInfo	 	= new ProductInfo();				    


					// No IMEI list is merged or sent by this builder. The stored product key is
					// formatted with '-'.
					mRequestResponse.setProductKey(formatKey(regact.strProductKey,'-'));
					mRequestResponse.setImei(regact.strIMEI);
					mRequestResponse.setInstallationNumber(regact.strInstallationNumber);

					// The trimmed form is sent, matching what was saved: " pw1 " is saved and sent
					// as "pw1".
					mProductInfo.setPassword(strPassword.trim());

					InfoRI tempinfoRI	 = new InfoRI(this.filePath);
					mProductInfo.setCopyType(tempinfoRI.getProductType(mStatus));
					mRequestResponse.setProductInfo(mProductInfo);


					req=getEncryptedRequest(mRequestResponse);
					if(null == req)
					{
						mFlogger.writeLog("Constructing location update request failed.");
						mStatus.iStatusCode 	= 0;
						mStatus.strDescription 	= "Constructing password request failed.";	
						req = null;	
					}
					else
					{														
						mFlogger.writeLog("Set password request: "+req);
						mStatus.iStatusCode 	= 1;
						mStatus.strDescription 	= "Success.";					
					}	
				}								
				else
				{	
					mStatus.iStatusCode 	= 24;
					mStatus.strDescription 	= "Reading license information failed.";
				}
			}
		}
		return req;
	}

	/**
	 * Builds a transaction-key validation request that pairs the caller's formatted transaction
	 * key with the stored keys. Null RegisterInfo or empty key gives 5, a record without an
	 * installation number gives 24, an unknown product type gives 22, and a failed build gives 17.
	 */
	public String getTransactionKeyValidationRequest(RegisterInfo mRegisterInfo,RegisterStatus mStatus)
	{
		int iProdTyp;
		String strRequest=null;	
		Regact reg_act	= null;
		String[] imeiList;
		FileLogger mFlogger = new FileLogger(this.filePath, "actmod.log");
		if(null != mStatus)
		{
			// The checks run in order: null RegisterInfo first, then an empty transaction key.
			// Both give code 5 with different descriptions.
			if(null == mRegisterInfo)
			{
				mStatus.iStatusCode 	= 5;
				mStatus.strDescription 	= "Invalid parameter register info.";
			}
			else if(isNullOrEmpty(mRegisterInfo.transactionKey))
			{						
				mStatus.iStatusCode 	= 5;
				mStatus.strDescription 	= "Invalid product key.";							
			}
			else
			{
				// The caller's object becomes shared state before the record is read.
				this.mRegisterInfo = mRegisterInfo;	

				reg_act = readRegact();
				// Only the installation number must be present; the stored product key is sent
				// even if empty.
				if(null == reg_act || isNullOrEmpty(reg_act.strInstallationNumber))
				{
					mFlogger.writeLog("Reading license information failed.");
					mStatus.iStatusCode 	= 24;
					mStatus.strDescription 	= "Reading license information failed.";
					return strRequest;
				}
				InfoRI tempinfoRI = new InfoRI(this.filePath);
				// getProductTypeInt returning -1 gives code 22. The numeric type is sent as a
				// string below.
				if (-1==(iProdTyp=getProductTypeInt(mStatus)))
				{
					mStatus.iStatusCode = 22;
					mStatus.strDescription = "Invalid product type";
					return strRequest;
				}
				RequestResponse mRequestResponse = new RequestResponse();						
				DeviceInfo		mDeviceInfo=new DeviceInfo();				
				ProductInfo		mProductInfo	 = new ProductInfo();
				// The transaction key is the only caller value passed through formatKey; the
				// stored keys are sent unformatted.
				mRequestResponse.setTransactionKey(formatKey(this.mRegisterInfo.transactionKey,'-'));
				mRequestResponse.setImei(reg_act.strIMEI);
				mRequestResponse.setInstallationNumber(reg_act.strInstallationNumber);
				mRequestResponse.setProductKey(reg_act.strProductKey);

				imeiList = getImeiList(reg_act.imeiList, this.mRegisterInfo.imeiList);			
				if(imeiList.length != 0)
					mRequestResponse.setImeiList(imeiList);

				mDeviceInfo.setSimNumber(this.mRegisterInfo.strSIMNumber);
				mProductInfo.setProductType(""+iProdTyp);
				mProductInfo.setCopyType(tempinfoRI.getProductType(mStatus));
				mProductInfo.setBratavioVersion(this.mRegisterInfo.strBuildVersion);
				mRequestResponse.setProductInfo(mProductInfo);

				strRequest =	getEncryptedRequest(mRequestResponse);

				if((strRequest == null))
				{
					mFlogger.writeLog("Encryption of product key validation request failed.");
					mStatus.iStatusCode = 17;
					mStatus.strDescription = "Constructing product key validation request failed.";
				}
				else
				{							
					mFlogger.writeLog("PK validation req: "+strRequest);
					mStatus.iStatusCode 	= 1;
					mStatus.strDescription	= "Success.";
				}

			}
		}
		return strRequest;

	}

	/**
	 * Builds a request that pairs a trial product key with a registered product key, both
	 * formatted with '-'. If mStatus is null, the method returns null without building anything.
	 * An empty key of either kind gives code 5.
	 */
	public String getTrialToRegisterRequest(String strTrialProdKey,String strRegiProdKey,RegisterStatus mStatus)
	{
		RequestResponse mRequestResponse 	= null;
		String req=null;
		if(null != mStatus)
		{
			if(isNullOrEmpty(strTrialProdKey))
			{
				mStatus.iStatusCode 	= 5;
				mStatus.strDescription 	= "Invalid Trial Product Key.";
			}
			else if(isNullOrEmpty(strRegiProdKey))
			{						
				mStatus.iStatusCode 	= 5;
				mStatus.strDescription 	= "Invalid Register Product Key.";							
			}
			else
			{

				FileLogger mFLogger= new FileLogger(this.filePath, "actmod.log");
				mRequestResponse=new RequestResponse();

				// The registered key goes into the full product key field and the trial key into
				// the other key field.
				mRequestResponse.setFullProductKey(formatKey(strRegiProdKey,'-'));
				mRequestResponse.setHdProductKey(formatKey(strTrialProdKey,'-'));

				ProductInfo   mProductInfo= new ProductInfo();
				InfoRI tempinfoRI = new InfoRI(this.filePath);
				mProductInfo.setCopyType(tempinfoRI.getProductType(mStatus));
				mRequestResponse.setProductInfo(mProductInfo);

				// The result is logged and returned as produced. This method writes no code after
				// building, so mStatus keeps whatever getProductType left in it.
				req=getEncryptedRequest(mRequestResponse);
				mFLogger.writeLog("Trial to reg stat req: "+req);

			}
		}
		return req;
	}

	/**
	 * Builds a license update request that reports the stored expiry dates, backup data and user
	 * details. Null arguments return null with no code. Otherwise: null filePath (15), not
	 * activated (0), unreadable Scanchk (22), missing record (24), failed build (17).
	 */
	public String getUpdateLicenseData(RegisterInfo mRegisterInfo,RegisterStatus mStatus)
	{
		String mActInfo;
		String[] imeiList;
		String strLicExpdate;
		if((null !=mRegisterInfo )&& (null != mStatus))
		{
			if(filePath==null)
			{
				mStatus.iStatusCode 		= 15;	
				mStatus.strDescription 		= "File path is not set.";
				return null;
			}
			else
			{

				FileLogger mFlogger = new FileLogger(this.filePath, "actmod.log");

				InfoRI tempinfoRI = new InfoRI(this.filePath);
				// Updating requires an activated copy. Otherwise the method returns null with code
				// 0.
				if(!tempinfoRI.IsActivated("",5,mStatus))
				{
					mFlogger.writeLog("Product is not activated for updt license.");
					mStatus.iStatusCode 	= 0;	
					mStatus.strDescription 	= "Product is not activated. For updating license, product must be already activated.";
					return null;
				}

				// The Scanchk record supplies the mobile number sent below, and it must be
				// readable before the Regact record is read.
				Scanchk scn_chk = readScanchk();	

				if(scn_chk == null)
				{
					mFlogger.writeLog("Reading config file for updt license failed.");
					mStatus.iStatusCode 	= 22;	
					mStatus.strDescription	= "Reading configuration file failed.";
					return null;
				}

				Regact reg_act = readRegact();

				if(reg_act == null)
				{
					mFlogger.writeLog("Reading config file for updt license failed.");
					mStatus.iStatusCode 	= 24;	
					mStatus.strDescription 	= "Reading configuration file failed.";
					return null;
				}

				// getFullFormatDate converts the stored expiry date before it goes into
				// LicenseInfo.
				strLicExpdate = getFullFormatDate(reg_act.strExpiryDate);

				RequestResponse mRequestResponse 	= new RequestResponse();
				mRequestResponse.setProductKey(formatKey(reg_act.strProductKey,'-'));
				mRequestResponse.setInstallationNumber(reg_act.strInstallationNumber);
				mRequestResponse.setImei(reg_act.strIMEI);
				imeiList = getImeiList(reg_act.imeiList, mRegisterInfo.imeiList);			
				if(imeiList.length != 0)
					mRequestResponse.setImeiList(imeiList);

				UserInfo mUInfo = new UserInfo();
				mUInfo.setUserName(reg_act.strUserName);
				// The user name comes from the Regact record and the mobile number from Scanchk,
				// the latter only when non-null.
				if(scn_chk.strMobileNumber!=null)
					mUInfo.setMobileNumber(scn_chk.strMobileNumber);

				mRequestResponse.setUserInfo(mUInfo);
				DeviceInfo mDInfo = new DeviceInfo();
				if(reg_act.strSIMNumber!=null)
					mDInfo.setSimNumber(reg_act.strSIMNumber);
				// The device type is fixed at 1 here, whatever the caller's data says.
				mDInfo.setDeviceType(1);
				mRequestResponse.setDeviceInfo(mDInfo);

				BackupInfo bInfo=new BackupInfo();
				// Backup space and type are copied only when the record holds them; BackupInfo is
				// attached even if both are missing.
				if(reg_act.sBackupSpace!=null)
					bInfo.setBackupSpace(reg_act.sBackupSpace);
				if(reg_act.sBackupType!=null)
					bInfo.setBackupType(reg_act.sBackupType);								

				mRequestResponse.setBackupInfo(bInfo);

				LicenseInfo mLInfo = new LicenseInfo();
				mLInfo.setExpiryDate(strLicExpdate);	

				// A premium expiry date is converted and attached only when the record holds a
				// non-empty one.
				if(!(isNullOrEmpty(reg_act.strPremiumExpiryDate)))
				{
					String strPrmExpdate = getFullFormatDate(reg_act.strPremiumExpiryDate);
					PromotionInfo pInfo = new PromotionInfo();
					pInfo.setPromoExpiryDate(strPrmExpdate);								
					mLInfo.setPremiumInfo(pInfo);
				}

				ProductInfo		mProductInfo	 = new ProductInfo();
				mProductInfo.setCopyType(tempinfoRI.getProductType(mStatus));
				mProductInfo.setLicenseInfo(mLInfo);

				mRequestResponse.setProductInfo(mProductInfo);

				// Code 1 is set before building and is replaced by 17 if the result is null.
				mStatus.iStatusCode 	= 1;	
				mStatus.strDescription 	= "Getting update license data is succeded.";

				mActInfo =getEncryptedRequest(mRequestResponse);

				if(mActInfo == null)
				{
					mFlogger.writeLog("Encrypting updt license req failed.");
					mStatus.iStatusCode = 17;	
					mStatus.strDescription = "Getting update license data is failed.";
					return null;
				}
				else
				{
					mFlogger.writeLog("Updt license req: "+mActInfo);
				}
			}
		}
		else
		{		
			return null;
		}

		return mActInfo;
	}

	/**
	 * Saves the caller's consent value and builds a request carrying it. A failed save gives 19, a
	 * record without keys gives 24, and otherwise code 1 is written after the build.
	 */
	public String getUserConsentRequest(RegisterInfo mRegisterInfo,RegisterStatus mStatus)
	{
		String req=null;
		Regact reg_act		= null;
		int iUserConsent;
		String[] imeiList;
		FileLogger mFlogger=new FileLogger(this.filePath, "actmod.log");

		if(null != mRegisterInfo && null!= mStatus)
		{					    

			iUserConsent=mRegisterInfo.userConsent;

			// Consent is saved with index 36 before anything else, and no range check is made on
			// the integer.
			if(!setRegisterInfoField(36,iUserConsent))
			{
				mStatus.iStatusCode 	= 19;
				mStatus.strDescription 	= "Writing license information failed.";
				mFlogger.writeLog("Updating user consent status in license file failed.");
				return req;						
			}
			reg_act = readRegact();
			if((reg_act != null) && (false == isNullOrEmpty(reg_act.strProductKey)) && (false == isNullOrEmpty(reg_act.strInstallationNumber)))
			{
				RequestResponse mRequestResponse 	= new RequestResponse();
				UserInfo 	    mUserInfo		 	= new UserInfo();
				ProductInfo		mProductInfo	 	= new ProductInfo();

				mRequestResponse.setProductKey(reg_act.strProductKey);
				mRequestResponse.setInstallationNumber(reg_act.strInstallationNumber);
				mRequestResponse.setImei(reg_act.strIMEI);						
				imeiList = getImeiList(reg_act.imeiList, mRegisterInfo.imeiList);			
				if(imeiList.length != 0)
					mRequestResponse.setImeiList(imeiList);

				// The consent integer is sent as its decimal string, for example 1 becomes "1".
				mUserInfo.setPermission(""+iUserConsent);

				mRequestResponse.setUserInfo(mUserInfo);

				InfoRI tempinfoRI	 = new InfoRI(this.filePath);
				mProductInfo.setCopyType(tempinfoRI.getProductType(mStatus));	

				mRequestResponse.setProductInfo(mProductInfo);

				// The result of getEncryptedRequest is logged and returned as produced, and code 1
				// is written after it without a null test.
				req=getEncryptedRequest(mRequestResponse);
				mFlogger.writeLog("user consent update request: "+req);	
				mStatus.iStatusCode 	= 1;
				mStatus.strDescription 	= "Success.";

			}								
			else
			{	
				mStatus.iStatusCode 	= 24;
				mStatus.strDescription 	= "Reading license information failed.";
			}
		}
		return req;
	}

	/**
	 * Builds a request that reports the caller's virus database date. The date is not saved. An
	 * empty date gives 5, a record without keys gives 24, a failed build gives 0, and success
	 * gives 1.
	 */
	public String getVirusDbUpdateRequest(RegisterInfo mRegisterInfo,RegisterStatus mStatus)	
	{
		String req=null;
		String strVirusDbDate = null;
		String[] imeiList;
		FileLogger mFlogger = new FileLogger(this.filePath, "actmod.log");

		if(null != mRegisterInfo && null != mStatus)
		{		
			strVirusDbDate=mRegisterInfo.virusDbDate;

			// A null or empty date stops with code 5 before the record is read.
			if(true==isNullOrEmpty(strVirusDbDate))
			{   								
				mStatus.iStatusCode 	= 5;
				mStatus.strDescription 	= "Invalid parameter virus database date.";		    		    		    		    		    	
			}

			else
			{			    
				Regact regact = readRegact();
				if((regact != null) && (false == isNullOrEmpty(regact.strProductKey)) && (false == isNullOrEmpty(regact.strInstallationNumber)))
				{
					RequestResponse mRequestResponse 	= new RequestResponse();
					ProductInfo	    mProductInfo		= new ProductInfo();				    


					// The stored product key is formatted with '-', and the merged IMEI list is
					// attached when not empty.
					mRequestResponse.setProductKey(formatKey(regact.strProductKey,'-'));
					mRequestResponse.setInstallationNumber(regact.strInstallationNumber);
					mRequestResponse.setImei(regact.strIMEI);
					imeiList = getImeiList(regact.imeiList, mRegisterInfo.imeiList);			
					if(imeiList.length != 0)
						mRequestResponse.setImeiList(imeiList);

					// The date string is sent exactly as the caller gave it.
					mProductInfo.setVirusDbDate(strVirusDbDate);
					InfoRI tempinfoRI = new InfoRI(this.filePath);
					mProductInfo.setCopyType(tempinfoRI.getProductType(mStatus));
					mRequestResponse.setProductInfo(mProductInfo);

					req = getEncryptedRequest(mRequestResponse);
					if(null == req)
					{
						mFlogger.writeLog("Constructing virus DB date update request failed.");
						mStatus.iStatusCode 	= 0;
						mStatus.strDescription 	= "Constructing request failed.";	
						req = null;	
					}
					else
					{	
						mFlogger.writeLog("virus DB date update request: "+req);
						mStatus.iStatusCode 	= 1;
						mStatus.strDescription 	= "Success.";													
					}	
				}								
				else
				{	
					mStatus.iStatusCode 	= 24;
					mStatus.strDescription 	= "Reading license information failed.";
				}
			}
		}
		return req;
	}

}
