/*
 * Messenger puts news-file and link-file lookups behind an API that reports through a status
 * object. Each public method takes a MessengerStatus and fills it with a code (1 success, 4 null
 * parameter, 0 failure) and a description. When that status is null, every method other than the
 * constructor returns null or false and does nothing else. A State object carries the update cycle
 * between calls: isNewsUpdateAvailable sets its type, getFileNamesToDownload maps that type to a
 * file name, and updateNews resets it to 1 after a successful migration.
 */
package com.bratavio.messenger;

import com.bratavio.miscapi.LinkInfo;

public class Messenger
{
	/**
	 * Directory passed to every NewsFileManager call; it always ends in "/" so file names can be
	 * appended directly.
	 */
	private String newsDirectoryPath;
	private String engineDirectoryPath;

	/**
	 * Paths are stored only when messengerStatus and both paths are non-null. Otherwise both
	 * fields stay null and later calls pass null on to NewsFileManager and LinkInfo.
	 */
	public Messenger( String newsDirectoryPath, String engineDirectoryPath, MessengerStatus messengerStatus )
	{
		if ( messengerStatus != null )
		{
			if ( newsDirectoryPath != null && engineDirectoryPath != null )
			{
				// Normalizes, e.g., "/data/news" to "/data/news/"; a path already ending in "/" is
				// kept as is.
				if ( false == newsDirectoryPath.endsWith("/") )
				{
					newsDirectoryPath = newsDirectoryPath.concat("/");
				}
				if ( false == engineDirectoryPath.endsWith("/") )
				{
					engineDirectoryPath = engineDirectoryPath.concat("/");
				}
				this.newsDirectoryPath = newsDirectoryPath;
				this.engineDirectoryPath = engineDirectoryPath;
				messengerStatus.code = 1;
				messengerStatus.description = "Success.";
			}
			else
			{
				messengerStatus.code = 4;
				messengerStatus.description = "Null parameter newsDirectoryPath or engineDirectoryPath.";
			}
		}
	}

	public String[] getFileNamesToDownload( State state, MessengerStatus messengerStatus )
	{
		String[] fileNames = null;

		if ( messengerStatus != null )
		{
			if ( state == null )
			{
				messengerStatus.code = 4;
				messengerStatus.description = "Null parameter state.";
			}
			else
			{
				messengerStatus.code = 1;
				messengerStatus.description = "Success.";

				// Type 1 (no update, as set by isNewsUpdateAvailable) asks for msg32.htm; type 2
				// (update found) asks for avnews.nws. Any other value yields null with code 0.
				if ( state.type == 1 )
				{
					fileNames = new String[] { "msg32.htm" };
				}
				else if ( state.type == 2 )
				{
					fileNames = new String[] { "avnews.nws" };
				}
				else
				{
					messengerStatus.code = 0;
					messengerStatus.description = "Unable to retrieve download file name.";
				}
			}
		}

		return fileNames;
	}

	public boolean isNewsUpdateAvailable( State state, MessengerStatus messengerStatus )
	{
		NewsFileManager newsFileManager;
		boolean newsUpdateAvailable = false;

		if ( messengerStatus != null )
		{
			if ( state == null )
			{
				messengerStatus.code = 4;
				messengerStatus.description = "Null parameter state.";
			}
			else
			{
				// Success is preset and the same status is handed to compareMsg32Files, so
				// whatever that call writes is what the caller sees.
				messengerStatus.code = 1;
				messengerStatus.description = "Success.";

				newsFileManager = new NewsFileManager();
				newsUpdateAvailable = newsFileManager.compareMsg32Files( newsDirectoryPath, messengerStatus );

				// A false result maps to type 1 and a true result to type 2;
				// getFileNamesToDownload turns that type into the next file to fetch.
				if ( newsUpdateAvailable == false )
				{
					state.type = 1;
				}
				else
				{
					state.type = 2;
				}
			}
		}

		return newsUpdateAvailable;
	}

	public boolean updateNews( State state, MessengerStatus messengerStatus )
	{
		NewsFileManager newsFileManager;
		boolean newsUpdated = false;

		if ( messengerStatus != null )
		{
			if ( state == null )
			{
				messengerStatus.code = 4;
				messengerStatus.description = "Null parameter state.";
			}
			else
			{
				messengerStatus.code = 1;
				messengerStatus.description = "Success.";

				newsFileManager = new NewsFileManager();
				newsUpdated = newsFileManager.migrateAvNews( newsDirectoryPath, messengerStatus );

				// Only a successful migration moves State back to type 1. On failure the type is
				// left unchanged, so if it was 2 a retry still asks for avnews.nws.
				if ( true == newsUpdated )
				{
					state.type = 1;
				}
			}
		}

		return newsUpdated;
	}

	public News getNews( MessengerStatus messengerStatus )
	{
		NewsFileManager newsFileManager;
		News news;

		if ( messengerStatus == null )
		{
			news = null;
		}
		else
		{
			messengerStatus.code = 1;
			messengerStatus.description = "Success.";

			newsFileManager = new NewsFileManager();
			news = newsFileManager.loadNews( newsDirectoryPath, messengerStatus );
		}

		return news;
	}

	public String getShowAllLink( MessengerStatus messengerStatus )
	{
		String showAllLink;
		LinkInfo linkInfo;

		if ( messengerStatus == null )
		{
			showAllLink = null;
		}
		else
		{
			messengerStatus.code = 1;
			messengerStatus.description = "Success.";

			// LinkInfo adds its own trailing slash and falls back to "/" for a null or blank path.
			linkInfo = new LinkInfo( engineDirectoryPath );

			// Looks up record 1 with the QHMsgShow label in the misc link file.
			showAllLink = linkInfo.getUrl( LinkInfo.INFOEML, "QHMsgShow", 2 );

			// getUrl returns null for a missing file, a read error or a record whose id and label
			// do not both match; all of these are reported here as code 0.
			if ( showAllLink == null )
			{
				messengerStatus.code = 0;
				messengerStatus.description = "Fail.";
			}
		}

		return showAllLink;
	}

	// Provides the list of news items.
	public News[] getNewsList(MessengerStatus messengerStatus) {
		NewsFileManager newsFileManager;
		News[] newsList;
		
		if (null == messengerStatus) {
			newsList = null;
		} else {
			newsFileManager = new NewsFileManager();
			// The status is not preset here; when loadNewsList returns null, the caller sees
			// whatever that call left in the status.
			newsList = newsFileManager.loadNewsList(this.newsDirectoryPath, messengerStatus);

			if (null != newsList) {
				messengerStatus.code = 1;
				messengerStatus.description = "Success";
			}
		}
		
		return newsList;
	}
	
	// Removes all old news items.
	public boolean removeAllOldNews(MessengerStatus messengerStatus) {
		NewsFileManager newsFileManager;
		boolean returnStatus = false;
		
		if (null != messengerStatus) {
			messengerStatus.code = 1;
			messengerStatus.description = "Success.";
			newsFileManager = new NewsFileManager();
			// True only when restoreMsNews returns true; the status keeps its preset success
			// unless restoreMsNews changes it.
			if (newsFileManager.restoreMsNews(this.newsDirectoryPath, messengerStatus) == true) {
				returnStatus = true;
			}						
		}
		
		return returnStatus;
	}

} // Messenger
