/*
 * Splits a URL string into protocol, host and path, filling the three fields in the constructor or
 * throwing if it cannot.
 */
package com.bratavio.websec;

import java.net.MalformedURLException;
import java.net.URL;

class QHURL
{
	QHURL(String strURL) throws Exception
	{
		//url is null or just spaces isn't valid url for sure.
		if ((strURL == null) || (true == strURL.trim().equals("")))
			throw new NullPointerException("Null or empty URL.");

		strURL = strURL.toLowerCase();

		//if protocol is missing then set default protocol, which is http.
		if (!(strURL.startsWith(HTTPS_DOMAIN) ||
			  strURL.startsWith(HTTP_DOMAIN) ||
			  strURL.startsWith(FTP_DOMAIN)))
			strURL = HTTP_DOMAIN + strURL;

		try
		{
			URL objURL = new URL(strURL);

			m_strProtocolName = objURL.getProtocol();
			m_strDomainName	  = objURL.getHost();
			m_strURLPath	  = objURL.getPath();

			// getPath carries no query or fragment and is empty for a bare host, so the example
			// above stores the path "/".
			if (m_strURLPath == null || true == m_strURLPath.trim().equals(""))
				m_strURLPath = "/";
		}
		catch(MalformedURLException objException)
		{
			throw new MalformedURLException("Malformed URL");
		}
		catch(Exception objException)
		{
			throw new Exception("Invalid URL");
		}
	}

	//---------------------------------------------------------------------------------------------
	// Data
	//---------------------------------------------------------------------------------------------

	//General constants
	static final String	HTTPS_DOMAIN		= "https://";
	static final String	HTTP_DOMAIN			= "http://";
	static final String	FTP_DOMAIN			= "ftp://";

	String			m_strProtocolName		= null;
	String			m_strDomainName			= null;
	String			m_strURLPath			= null;
}
