/*
 * Checks a messenger service for news updates, downloads the files it asks for from mirror URLs
 * into the news directory, applies the update and records each new item's date in the news
 * database. checkForNewsUpdate drives the flow: it builds a fresh State and Messenger, downloads
 * pending files, asks whether an update exists, downloads again and applies it. On success or on
 * the first check it also fetches the news and has NewsController notify. The Messenger, State and
 * MessengerStatus sit in static fields shared by all methods, so later calls use whichever
 * Messenger was created last.
 */
package com.bratavio.platform.news.newsdelivery;

import android.content.res.AssetManager;

import com.bratavio.java.event.EventListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.network.http.HttpClient2;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.storage.StreamUtils;
import com.bratavio.messenger.Messenger;
import com.bratavio.messenger.MessengerStatus;
import com.bratavio.messenger.MessengerStatusCode;
import com.bratavio.messenger.News;
import com.bratavio.messenger.State;
import com.bratavio.miscapi.LinkInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.news.status.database.NewsDatabase;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.ServerUrls;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class NewsManager implements EventListener,MessengerStatusCode
{
	/**
	 * Shared with applyNewsUpdate; checkForNewsUpdate replaces it on every call, and getMessenger
	 * sets it only when no Messenger exists yet.
	 */
	private static State state;
	private static Messenger messenger;
	/**
	 * Overwritten before each Messenger call, so the code and description logged afterward come
	 * from that call alone.
	 */
	private static MessengerStatus status;
	private static final String newsDirectory = NewsController.resolveNewsPath("news");
	
	private static News latestNews;
	/**
	 * When true, checkForNewsUpdate fetches and announces news even without an update; it is
	 * cleared the first time that happens.
	 */
	static boolean checkingForFirstTime = false;
	
	private static  News[] newsList ;
	
	/**
	 * History cap: once the server list and the stored list each hold at least 10 entries, the
	 * oldest stored entry is dropped before the new one is added.
	 */
	private static int maxListSize  = 10 ;
	
	private static NewsManager instance = null;
	
	/**
	 * Creates the single instance on first call; the instance holds no state of its own, as every
	 * field is static.
	 */
	static NewsManager getInstance()
	{
		if(instance == null)
		{
			instance = new NewsManager();
		}
		return instance;
	}
	
	private NewsManager() {
		
	}
	
	/**
	 * Needs the Messenger and State to be set up first, as checkForNewsUpdate does; returns what
	 * updateNews reports.
	 */
	private static boolean applyNewsUpdate()
	{
		status = new MessengerStatus();
		boolean result = messenger.updateNews(state, status);
		LogHelper.log("NEWS", 1,"MessengerStatusCode : " + status.code + "Description : " + status.description);
		return result;
	}
	
	/**
	 * Builds the Messenger lazily with a fresh State, logs the construction status, then resets
	 * status for the next call; an existing Messenger is reused as is.
	 */
	private Messenger getMessenger()
	{
		status = new MessengerStatus();
		if(messenger == null)
		{
			state = new State();
			messenger = new Messenger(newsDirectory,ServerUrls.getBaseUrl(),status);
			LogHelper.log("NEWS", 1,"MessengerStatusCode : " + status.code + "Description : " + status.description);
			status = new MessengerStatus();
		}
		return messenger;
	}
	        
	         
	/**
	 * Stores the result in latestNews as well as returning it; the status from getNews is
	 * discarded.
	 */
	News fetchNews()
	{
		status = new MessengerStatus();
		latestNews = getMessenger().getNews(status);
        status = new MessengerStatus();
        
        return latestNews;
	}
	        
    static News checkForNewsUpdate()
	{
   		boolean isNewsAvailable = false;
   		LogHelper.log("NEWS", 3, "Checking whether any com.bratavio.ui.news update is available.");
   		
   		// A new State and Messenger are built on every check, replacing the shared ones that
   		// getMessenger and applyNewsUpdate use.
   		state = new State();
   		status = new MessengerStatus();
   		
   		messenger = new Messenger(newsDirectory, ServerUrls.getBaseUrl(), status);  
   		LogHelper.log("NEWS", 1,"MessengerStatusCode : " + status.code + "Description : " + status.description);
   		
   		status = new MessengerStatus();
   		   		         
   		// First pass: files the Messenger already wants are fetched before it can decide whether
   		// an update exists. A null list is only logged, but a non-null empty list makes
   		// downloadMessengerFiles return false, and the check then ends with null.
   		String[] fileNamesToBeDownloaded = messenger.getFileNamesToDownload(state,status);
   		
   		if(fileNamesToBeDownloaded == null)
   		{
   			LogHelper.log("NEWS", 5,"No files found to be downloaded");
   		}
   		else if (false == downloadMessengerFiles(fileNamesToBeDownloaded))
   		{
   			LogHelper.log("NEWS", 5,"Downloading messenger files failed.");
   			return null ;
   			
   		}
       	
   		status = new MessengerStatus();
     	isNewsAvailable = messenger.isNewsUpdateAvailable(state, status);
   		
   		if(isNewsAvailable)
   		{
   			LogHelper.log("NEWS", 3, "News update is available.");
   			//News available, download it.
   			
   			status = new MessengerStatus();
   			
   		    // Second pass, once the update is known, fetching the files the update itself needs.
   		    String[] fileNamesToBeDownloaded2 = messenger.getFileNamesToDownload(state,status);
   		    
   		    LogHelper.log("NEWS", 1,"MessengerStatusCode : " + status.code + "Description : " + status.description);
   		    
   		    if(fileNamesToBeDownloaded2 == null)
	   		{
	   			LogHelper.log("NEWS", 5,"No files found to be downloaded");
	   		}
   		    else if (false == downloadMessengerFiles(fileNamesToBeDownloaded2))
	   		{
	   			LogHelper.log("NEWS", 5,"Downloading messenger files failed.");
	   			return null ;
    			
    		}
    		LogHelper.log("NEWS", 1,"MessengerStatusCode : " + status.code + "Description : " + status.description);
   			
    		
    		// From here on isNewsAvailable means the update was applied, not merely offered.
    		boolean updateSuccessful = applyNewsUpdate();
    		isNewsAvailable = updateSuccessful;
    		 
    		if(updateSuccessful == false)
    		{
    			LogHelper.log("NEWS", 5,"Failed to update new available com.bratavio.ui.news.");
    		}
    		else
    		{
    			News[] newsLists =  getInstance().getNewsList2() ;
    			if(newsLists !=null && newsLists.length>0 )
    			{
    				// Previously stored history entries; null is treated as an empty list.
    				ArrayList<NewsItem> previousNewsListStatus = NewsDatabase.getInstance().getAllEntries() ;
    				
    				if(previousNewsListStatus !=null)
    				{
    					// Example: 10 news on the server and 10 stored entries removes entry 0,
    					// and the add below brings the list back to 10.
    					if(newsLists.length>=maxListSize && previousNewsListStatus.size()>= maxListSize)
            			{
            				previousNewsListStatus.remove(0) ;
            			}
    					
    					LogHelper.log("NEWS", 1, "status list size : "+previousNewsListStatus.size());
    				}
    				else
    				{
    					previousNewsListStatus = new ArrayList<NewsItem>() ;
    				}
    				
    				 // The date of the latest news becomes the timestamp of a new non-priority
    				 // history entry; the database is written only when that news exists.
    				 News newDate = getInstance().fetchNews() ;
    				if(newDate!=null)
    				{
            			NewsItem newsItem = new NewsItem() ;
            			newsItem.highPriority = false ;
            			newsItem.timestamp =  newDate.getNewsDate().getTimeInMillis();
            			previousNewsListStatus.add(newsItem) ;
            			
            			NewsDatabase.getInstance().setEntries(previousNewsListStatus) ;
            			LogHelper.log("NEWS", 1, "status list size 2 : "+previousNewsListStatus.size());
    				}
    			}
    		}
    		
   		}
   		else
   		{
   			LogHelper.log("NEWS", 3,"No com.bratavio.ui.news update available."  + "MessengerStatusCode : " + status.code + "Description : " + status.description);
   		}

   		LogHelper.log("NEWS", 3,"No com.bratavio.ui.news update available : result : "  + isNewsAvailable + ", isCheckingForFirstTime : " + isCheckingForFirstTime());

   		// News is fetched and announced when the update was applied, or on the first check even
   		// with no update.
   		if(isNewsAvailable || isCheckingForFirstTime())
		{
   			setCheckingForFirstTime(false);
   			status = new MessengerStatus();
    		latestNews = messenger.getNews(status);
        	LogHelper.log("NEWS", 1,"MessengerStatusCode : " + status.code + "Description : " + status.description);
            
        	// Code 1 is only logged as success; latestNews is used below whatever the code.
        	if(status.code == 1)
            {
            	LogHelper.log("NEWS", 3,"News downloaded successfully");
            }
        	 
        	// A failure while notifying is logged and does not stop the news from being returned.
        	try
    	 	{
 	    		if(latestNews != null)
 	    		{
 	    			NewsController newController = new NewsController();
 	    			newController.notifyNews();
 	    		}
    	 	}
    	 	catch(Exception exception)
    	 	{
    	 		LogHelper.logException("GENERAL", 5, " ",exception);
    	 	}
   			return latestNews;
		}
   		
   		return null;
   }
    
	/**
	 * Returns true only when every named file was saved from one of the mirror URLs; null or empty
	 * input returns false. Files are tried in order, each against the mirrors in order, and the
	 * first file that no mirror delivers stops the loop and fails the whole call.
	 */
	private static boolean downloadMessengerFiles(String[] fileNamesToBeDownloaded)
	{
		boolean returnValue = false;

		if( null != fileNamesToBeDownloaded && fileNamesToBeDownloaded.length > 0)
		{
			boolean downloadSuccessful = true;
			try
			{
				String locale = Locale.getDefault().getLanguage();
				LogHelper.log("NEWS", 5,"language "+locale);
				// Holds the base URL, replaced by the local links file path for non-English locales
				String path = ServerUrls.getBaseUrl();
				String[] messengerUrls = null;
				
				// Non-English languages read their mirror list from a per-language links asset,
				// which is copied to internal storage, parsed by LinkInfo and then deleted;
				// English leaves messengerUrls null and so falls through to the base-URL list.
				if(locale != null)
				{
					 if (locale.equals(Locale.ENGLISH.getLanguage()))
					 {
						 // English uses the default messenger links
					} else 
					{
						path = readLinksForLocale(locale);
						LogHelper.log("NEWS", 5,"path ::::::::: "+path);
						if(path != null)
						{
							LinkInfo linkInfo = new LinkInfo(path);
							messengerUrls = linkInfo.GetMessengerUrl();
							deleteLinksFile(path);
						}
					}
				}

				// Fallback when the language gave no links: mirrors come from the base URL, and if
				// there are none of those either there is nothing to try.
				if (messengerUrls == null || messengerUrls.length <= 0)
				{
					LogHelper.log("NEWS", 5,
							"LinkInfo.getMessengerUrls returned no valid links.");
					LinkInfo linkInfo = new LinkInfo(ServerUrls.getBaseUrl());
					messengerUrls = linkInfo.GetMessengerUrl();
					
					if (messengerUrls == null || messengerUrls.length <= 0) 
					{
						return returnValue;
					}
				}

				HttpClient2 connection = new HttpClient2();
				InputStream inputStream = null;
				for(int i = 0; i < fileNamesToBeDownloaded.length; i++)
				{
					boolean downloadFileSuccessful = false;
					
					for(int j = 0; j < messengerUrls.length; j++)
					{
						String url = null;
						boolean saved= false;
						try
						{
							// Mirror and file name are concatenated with no separator added.
							url = messengerUrls[j] + fileNamesToBeDownloaded[i];
							LogHelper.log("NEWS", 5, "messengerUrls[ "+ j + "]:  "+messengerUrls[j]+" fileNames[" + i + "] "+fileNamesToBeDownloaded[i]);
							LogHelper.log("NEWS", 5, "URL " + url + " is  reachable.");
							
							// Unreachable mirrors and null streams move on to the next mirror
							// without failing the file.
							if(false == isUrlReachable(url))
							{
								LogHelper.log("NEWS", 5, "URL " + url + " is not reachable.");
								continue;
							}

							inputStream = connection.getStream(url, null);
							if(null == inputStream)
							{
								continue;
							}
						}
						catch(Exception exception)
						{
							LogHelper.logException("NEWS", 5, " ", exception);
							continue;
						}

						LogHelper.log("NEWS", 5, "URL binary data not null");
						// A save failure also moves on to the next mirror; the first mirror whose
						// stream is saved ends the search for this file.
						saved = saveToFile(inputStream, new String[] { fileNamesToBeDownloaded[i] });
						LogHelper.log("NEWS", 5, "URL issaved: "+saved);
						if(true ==saved )
						{
							downloadFileSuccessful = true;
							break;
						} 
					}

					if(false == downloadFileSuccessful)
					{
						LogHelper.log("NEWS", 5, "Downloading file " + fileNamesToBeDownloaded[i] + " failed.");
						downloadSuccessful = false;
						break;
					}
				}
				
			}
			catch(Exception exception)
			{
				LogHelper.logException("NEWS", 5,  " ", exception);
				return returnValue;
			}

			if(downloadSuccessful)
			{
				LogHelper.log("NEWS", 3, "Downloading all files succeeded.");
				returnValue = true;
			}
		}
		else
		{
			LogHelper.log("NEWS", 5, "No messenger files to download.");
		}

		return returnValue;
	}

	/**
	 * Writes the stream into the news directory under the first name in the array only, and
	 * refuses names that resolve outside that directory. Returns true once the copy finishes
	 * without an IOException.
	 */
	private static boolean saveToFile( InputStream input, String[] fileNamesToBeDownloaded) 
	{
		boolean saved = false;
		String path = StorageFile.combinePath(newsDirectory, fileNamesToBeDownloaded[0]);
		File file = new File(path);
		FileOutputStream output = null ;
		try 
		{
			if(false == isInsideDirectory(new File(newsDirectory), file))
			{
				LogHelper.log("NEWS", 5, "File name " + fileNamesToBeDownloaded[0] + " does not resolve inside the news directory.");
				return saved;
			}
			output = new FileOutputStream(file);
			StreamUtils.copy(input, output);
			saved = true;
		} 
		catch (IOException e)
		{
			LogHelper.logException("NEWS", 5, " ",e);
		} 
		finally
		{
			// StreamUtils.copy closes both streams; the input is closed here also when nothing was
			// copied.
			try
			{
				input.close();
			}
			catch (IOException e)
			{
				LogHelper.logException("NEWS", 5, " ",e);
			}
		}
		return saved;
	}

	/**
	 * Compares canonical paths, so ../ segments and links are resolved first. The trailing
	 * separator stops sibling prefixes from matching: base /x/news becomes /x/news/, and the file
	 * /x/news2/a does not start with it.
	 */
	private static boolean isInsideDirectory(File directory, File file) throws IOException
	{
		String base = directory.getCanonicalPath();
		if(!base.endsWith(File.separator))
		{
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	
	/**
	 * Copies every asset under news into newsDirectory, opening each one through its
	 * locale-resolved path. mkdir creates only the last directory level. A folder that cannot be
	 * listed leaves list null and copies nothing; a failing file is logged and the loop goes on to
	 * the next.
	 */
	void copyAssetsToDisk() 
	{
		String[] list = null;
		AssetManager assetManager ;
		assetManager = ApplicationManager.getInstance().getContext().getAssets();
		
		File diskFile=new File(newsDirectory);
		if(!diskFile.exists())
		{
			diskFile.mkdir();
		}
		
		try 
		{
			list = assetManager.list("news");
		} 
		catch (IOException e) 
		{
		    LogHelper.logException("NEWS", 5,e.getMessage(), e);
		}
		for (int i = 0; list != null && i < list.length; i++) 
		{
			InputStream in = null;
			OutputStream out = null;
			try 
			{
				in = assetManager.open( ResourceUtils.getFilePathForLocale("news" + File.separator + list[i]));
				out = new FileOutputStream(newsDirectory+list[i]);
				copyStream(in,out);
				out.flush();
				out.close();
				in.close();
			} 
			catch (Exception e)
			{
				 LogHelper.logException("NEWS", 5,e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1; neither stream is closed here.
	 */
	private void copyStream(InputStream in, OutputStream out) throws IOException 
	{
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, read);
		}
	}
	
	@Override
	public void onStart() 
	{
	}

	@Override
	public void onStop() 
	{
	}

	/**
	 * Returns false without any network request when the device is not connected; an exception
	 * from the reachability probe also gives false.
	 */
	public static boolean isUrlReachable(String url)
    {
        boolean result = false;
        
        boolean connected = NetworkUtils.isConnected(ApplicationManager.getAppContext());
        if(connected)
        {   
            try
            {
                result = HttpClient2.isReachable(url, 30000);
            }
            catch(Exception exception)
            {
                LogHelper.logException("NEWS", 5, "QhMessanger: ", exception);
            }
        }
        return result;
    }
	
	
	public static boolean isCheckingForFirstTime()
	{
		return checkingForFirstTime;
	}

	public static void setCheckingForFirstTime(boolean checkingForFirstTime)
	{
		NewsManager.checkingForFirstTime = checkingForFirstTime;
	}
	
	
	
	/**
	 * Also stores the list in the shared newsList field; checkForNewsUpdate reads the result only
	 * to check that it is non-empty.
	 */
	public News[] getNewsList2()
	{
		status = new MessengerStatus();
		newsList = getMessenger().getNewsList(status);
		status = new MessengerStatus();
		return newsList ;
	}
	
	/**
	 * Copies the asset locale-<lang>/engine/links.dat to internal storage, for example
	 * locale-de/engine/links.dat for German. A missing asset gives null, which sends the caller to
	 * the base-URL fallback.
	 */
	private static  String readLinksForLocale(String lang) 
	{
		InputStream input = null;
		String retValue = null;
		try 
		{
			AssetManager assetManager = ApplicationManager.getInstance().getContext().getAssets();
			input = assetManager.open("locale-" + lang + "/engine/links.dat");
			retValue = writeLinksFile(input);
			input.close();
		}
		catch (IOException ex)
		{
			LogHelper.logException("NEWS", 5,"Exception : "
					+ ex.getMessage(), ex);
			retValue = null;
		}
		return retValue;
	}
	
	private static String writeLinksFile(InputStream in) 
	{
		
		// The directory is the root path minus its last character, but on success the return value
		// is the unchanged root path, not the file; callers append links.dat to it, as
		// deleteLinksFile does.
		String path = StorageUtils.getInternalRootPath(ApplicationManager.getAppContext());
		File directory = new File(path.substring(0,path.length()-1));
		directory.mkdirs();
		File temp = new File(directory,"links.dat");
		FileOutputStream os = null;
		try 
		{
			os = new FileOutputStream(temp);
			StreamUtils.copy(in, os);
			os.close();
		} 
		catch (FileNotFoundException e) 
		{
			LogHelper.logException("NEWS", 5,"Exception : "
					+ e.getMessage(), e);
			path = null;
		} 
		catch (IOException e) 
		{
			LogHelper.logException("NEWS", 5,"Exception : "
					+ e.getMessage(), e);
			path = null;
		} 
		return path;
	}

	private static void deleteLinksFile(String path) 
	{
		// Deletion errors are ignored; a leftover file is truncated and rewritten by the next
		// writeLinksFile.
		StorageFile file = new StorageFile(path+"links.dat");
		if (file.exists()) 
		{
			try
			{
				file.delete(ApplicationManager.getAppContext());
			} 
			catch (Exception ex)
			{
				// A failed deletion is ignored
			}
		}
	}

}
