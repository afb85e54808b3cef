package com.bratavio.websec;

/**
 * Verdict of WSWebSec.WSScanURL: 1 safe, 2 blocked by the user's list, 3 malicious (browsing
 * protection), 4 phishing, 5 blocked category, 6 excluded by the user, 8 allowed by a white list,
 * 9 error (as UrlManager.blockUrl and WSScanURL use them).
 */
public class WSResult {
	public int iResultCode;
}
