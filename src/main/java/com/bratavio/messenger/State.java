package com.bratavio.messenger;

/**
 * Which news update Messenger found: set by isNewsUpdateAvailable / updateNews and read by
 * getFileNamesToDownload (1 or 2 selects the file to download, 0 none). A new check starts at 1, so
 * its first batch is msg32.htm, which isNewsUpdateAvailable compares.
 */
public class State
{
	public int type = 1;
}
