package com.bratavio.websec;

import com.bratavio.lib.logging.LogHelper;

class WSWebSec$WSInitThread implements Runnable {
	final WSWebSec webSec;
String[] strRestrictedWebsites;
String[] strExcludeWebsites;
WSError objWSError;

public WSWebSec$WSInitThread(WSWebSec objWebSec,String[] strRestrictedWebsites,String[] strExcludeWebsites,WSError	objWSError)
{
	this.webSec = objWebSec;

	LogHelper.log("WEBSEC", 1, "WSWebSec : Entry. WSInitThread");
	this.strRestrictedWebsites = strRestrictedWebsites;
	this.strExcludeWebsites = strExcludeWebsites;

	this.objWSError = objWSError;
	LogHelper.log("WEBSEC", 1, "WSWebSec : Exit WSInitThread");
}

@Override
public void run()
{
	LogHelper.log("WEBSEC", 3, "WSWebSec : Entry in thread");

	//Reading Mapping File
	this.webSec.m_objarrWSCategories = this.webSec.m_objWSUtil.ReadWCCategories(this.webSec.m_strModulePath);
	
	if (this.webSec.m_objarrWSCategories == null)
	{
		LogHelper.log("WEBSEC", 5, "WSWebSec : Reading mapping file failed.");
		this.webSec.m_bInitFlag = false;
		this.objWSError.iErrorCode = 3; //Reading of mapping file failed.
		this.webSec.m_iInitStatus = 3;
	}
	else
	{
		//read browsing protection setting index
		this.webSec.m_objarrBrowsingProtectionIndexEntry = this.webSec.m_objWSUtil.ReadBPSettings(this.webSec.m_strModulePath);
		
		if (this.webSec.m_objarrBrowsingProtectionIndexEntry == null)
		{
			this.webSec.m_bInitFlag = false;
			LogHelper.log("WEBSEC", 1, "WSWebSec : Reading browsing phishing setting index entry is null.");
			this.objWSError.iErrorCode = 3;
			this.webSec.m_iInitStatus = 3;
		}
		else
		{
			//get anti phishing setting index.
			this.webSec.m_objarrAntiPhishingDomainIndexEntry = this.webSec.m_objWSUtil.ReadAPSettings(this.webSec.m_strModulePath);
			if (this.webSec.m_objarrAntiPhishingDomainIndexEntry == null)
			{
				this.webSec.m_bInitFlag = false;
				LogHelper.log("WEBSEC", 1, "WSWebSec : Reading anti phishing setting index entry is null.");
				this.objWSError.iErrorCode = 3;
				this.webSec.m_iInitStatus = 3;
			}
			else
			{
				LogHelper.log("WEBSEC", 1, "WSWebSec : m_objarrAntiPhishingDomainIndexEntry " + this.webSec.m_objarrAntiPhishingDomainIndexEntry.length);
				for(AntiPhishingDomainIndexEntry objEntry :this.webSec.m_objarrAntiPhishingDomainIndexEntry)
				{
					LogHelper.log("WEBSEC", 1, "WSWebSec : m_objarrAntiPhishingDomainIndexEntry " +objEntry.m_bIsDomain+ " /n checksum : " + objEntry.m_lChecksum + " m_strDomain :" + objEntry.m_strDomain);
				}

				//Init Whitelist...
				this.webSec.m_objQHWSWhiteList = new WSWhiteList();
				if (this.webSec.m_objWSUtil.ReadQHWhiteList(this.webSec.m_strModulePath, this.webSec.m_objQHWSWhiteList) == false)
				{
				}

				this.webSec.m_objBPWSWhiteList = new WSWhiteList();
				if (this.webSec.m_objWSUtil.ReadBPWhiteList(this.webSec.m_strModulePath, this.webSec.m_objBPWSWhiteList) == false)
				{
				}

				//convert restricted and excluded websites
				if ((this.strRestrictedWebsites != null) && (this.strRestrictedWebsites.length != 0))
				{
					this.webSec.m_objarrWSRestrictedWebsites = this.webSec.ConvertURLsInWSFormat(this.strRestrictedWebsites);
					
					if (this.webSec.m_objarrWSRestrictedWebsites == null)
					{
					}
				}
				if ((this.strExcludeWebsites != null) && (this.strExcludeWebsites.length != 0))
				{
					this.webSec.m_objarrWSExcludedWebsites = this.webSec.ConvertURLsInWSFormat(this.strExcludeWebsites);
					
					if (this.webSec.m_objarrWSExcludedWebsites == null)
					{
					}
				}

				//init webcat
				if (this.webSec.m_objWebCat.Init(this.webSec.m_strModulePath, this.webSec.m_startTimerValueFlag) == false)
				{
					LogHelper.log("WEBSEC", 1, "WSWebSec : Init of urlcat failed");
					this.objWSError.iErrorCode = 3;
					this.webSec.m_iInitStatus = 3;
				}
				else
				{
					this.webSec.m_bInitFlag = true;
					LogHelper.log("WEBSEC", 1, "WSWebSec : set init flag as true.");
	
					this.webSec.m_iInitStatus = 1;
					this.objWSError.iErrorCode = 1;
					
				}
			}
		}
	}
}
}
