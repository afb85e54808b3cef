/*
 * Keeps a local cache of domain and URL categories in step with a remote server, and answers
 * classification lookups from that cache. One process-wide controller ties together three
 * singletons: UrlCategoryConfig (server address, user agent, enabled flag), CacheManager (stored
 * domains, URLs and suffixes) and BlockedUrlStore (tunable counts, last-modified times,
 * registration). Cache and hierarchy refreshes send the queued domains to the server in chunks,
 * merge answers that arrive in several parts, write the results back, and save the new
 * last-modified time only when it changed. classifyUrl walks from the full domain toward its root
 * to find cached categories, and otherwise queues a background categorization task. Registration
 * and internal-parameter refreshes store server-set limits, and those limits size the chunks and
 * the thread pool; a daemon timer runs a probe task while the controller is disabled.
 */
package com.bratavio.urlcategory;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.network.CommunicationManager;
import com.bratavio.network.NetworkUnavailableException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Singleton: getInstance builds it on first use, and deInitOfController clears the static
 * reference so the next call builds a new one. The two refresh methods and classifyUrl are
 * synchronized on the instance, so they never run at the same time on one controller.
 */
public class UrlCategoryController
{
	/**
	 * Source of the user agent, server address, api key and enabled flag that every server call
	 * below reads; configureServer and checkPrimaryServerAvailability change the address and the
	 * flag.
	 */
	UrlCategoryConfig ucEngineContext;
	private static UrlCategoryController instance;
	/**
	 * Domain names for which classifyUrl has submitted a categorization task; a name found here
	 * makes classifyUrl skip the lookup and return null. This class adds names, and removes one
	 * only when submitting its task fails.
	 */
	ArrayList<String> pendingDomains;

	/**
	 * Persisted engine status: supplies the chunk sizes, thread count and last-modified times used
	 * below, and holds the registration flag. Changes reach storage only through save().
	 */
	private BlockedUrlStore engineStatus;
	CacheManager cacheManager;
	/**
	 * Last parsed suffix-list response, replaced by every successful fetchSuffixList.
	 */
	private SuffixListParameter suffixListData;

	/**
	 * Compared with the processed registration response; an exact match takes the branch that
	 * resets the status to defaults instead of parsing parameters.
	 */
	private final String validLicenseMarker = "valid license parameters";
	/**
	 * Busy flags for the four refresh operations: each is set at the start of its method and
	 * cleared on every return path. A new early return must clear its flag too, or every later
	 * call returns at once as if a refresh were still running.
	 */
	private boolean cacheRefreshing = false; // for serializing cache refresh
	private boolean hierarchyRefreshing = false; // for serializing hierarchy
													// refresh
	private boolean internalParamsRefreshing = false; // for serializing internal
														// params refresh
	private boolean suffixListRefreshing = false; // for serializing
													// suffixlist refresh

	private ExecutorService categorizationExecutor = null;

	/**
	 * Static, so it is shared by all controller instances, and created as a daemon so it does not
	 * keep the JVM alive. Once a java.util.Timer is cancelled it accepts no new tasks.
	 */
	static Timer availabilityTimer = new Timer("serverAvailabilityCheckTimer", true);

	/**
	 * Private, so instances come only from getInstance; it wires up the config, cache manager and
	 * status singletons that every method uses.
	 */
	private UrlCategoryController()
	{
		LogHelper.log("WEBURLCATLIB", 3, "Controller : Entry Controller");
		ucEngineContext = UrlCategoryConfig.getInstance();
		pendingDomains = new ArrayList<String>();
		cacheManager = CacheManager.getInstance();
		engineStatus = BlockedUrlStore.getInstance();
		LogHelper.log("WEBURLCATLIB", 3, "Controller : Exit. Controller");

	}

	/**
	 * Returns the existing controller, or builds one when none exists, including after
	 * deInitOfController has cleared it.
	 */
	public static UrlCategoryController getInstance()
	{
		LogHelper.log("WEBURLCATLIB", 3, "Controller : Entry. getInstance");
		if (instance == null)
		{
			LogHelper.log("WEBURLCATLIB", 3, "Controller : Controller instance is null, so creating new instance.");
			instance = new UrlCategoryController();

		}
		LogHelper.log("WEBURLCATLIB", 3, "Controller : Exit. getInstance");
		return instance;
	}

	/**
	 * Returns false for null without touching the cache; otherwise passes through the result of
	 * CacheManager.addDomain.
	 */
	boolean insertDomainInCache(Domain processedDomain)
	{
		LogHelper.log("WEBURLCATLIB", 1, "Controller : Entry. insertDomainInCache");
		boolean successFlag;
		if (processedDomain == null)
		{
			LogHelper.log("WEBURLCATLIB", 1, "Controller : Invalid input processed domain.");
			successFlag = false;
		}
		else
		{
			successFlag = cacheManager.addDomain(processedDomain);
			LogHelper.log("WEBURLCATLIB", 1, "Controller : Exit. insertDomainInCache successFlag =" + successFlag);
		}
		return successFlag;
	}

	/**
	 * Applies one fully received hierarchy record. A 'd' or 'D' flag leaves the cache alone and
	 * returns false. Any other flag updates the stored domain, then inserts its sub-domains, and
	 * only the insertSubDomain result is returned. Only the first character of domainOpFlag is
	 * read, so an empty flag string throws StringIndexOutOfBoundsException.
	 */
	private boolean updateHierarchyInCache(Domain updatedDomain)
	{
		boolean resultSuccessStatus = false;
		LogHelper.log("WEBURLCATLIB", 1, "Controller : Entry. updateHierarchyInCache =");
		if (updatedDomain == null)
		{
			LogHelper.log("WEBURLCATLIB", 1, "Controller : Invalid input processed domain.");
		}
		else
		{
			LogHelper.log("WEBURLCATLIB", 1, "Controller : op flag for domain during hierarchy refresh =" + updatedDomain.domainOpFlag.charAt(0));
			switch (updatedDomain.domainOpFlag.charAt(0))
			{
				case 'd':
				case 'D':
					break;

				default:
					cacheManager.updateDomainAfterHierarchyRefresh(updatedDomain);
					resultSuccessStatus = cacheManager.insertSubDomain(updatedDomain);
					break;
			}
			LogHelper.log("WEBURLCATLIB", 3, "Controller : Exit. updateHierarchyInCache");
		}
		return resultSuccessStatus;
	}

	/**
	 * Applies one fully received cache-refresh record: 'D' deletes the domain, 'P' changes
	 * nothing, and any other flag updates the domain and then replays each of its URL operations
	 * in list order. The return value reflects only the delete or the domain update, never the
	 * per-URL results.
	 */
	private boolean updateDomainInCache(Domain updatedDomain)
	{
		boolean resultSuccessStatus = false;
		LogHelper.log("WEBURLCATLIB", 1, "Controller : Entry. updateDomainInCache");
		if (updatedDomain == null)
		{
			LogHelper.log("WEBURLCATLIB", 1, "Controller : Invalid input processed domain.");
		}
		else
		{
			LogHelper.log("WEBURLCATLIB", 1, "Controller : op flag for domain during cache refresh =" + updatedDomain.domainOpFlag.charAt(0));
			switch (updatedDomain.domainOpFlag.charAt(0))
			{
				case 'd':
				case 'D':
					resultSuccessStatus = cacheManager.deleteDomainAfterCacheRefresh(updatedDomain);
					break;
				case 'P':
				case 'p':
					break;
				default:
					resultSuccessStatus = cacheManager.updateDomainAfterCacheRefresh(updatedDomain);
					for (int iterator = 0; iterator < updatedDomain.urls.size(); iterator++)
					{
						if (updateUrlInCache(updatedDomain.domainId, updatedDomain.urls.get(iterator)))
						{
							LogHelper.log("WEBURLCATLIB", 1, "Controller : Url updated in cache.");
						}
					}
					break;
			}
			LogHelper.log("WEBURLCATLIB", 1, "Controller : Exit. updateDomainInCache");
		}
		return resultSuccessStatus;
	}

	/**
	 * Dispatches one URL change on the first letter of urlOperation: A adds, D deletes, M
	 * modifies. A blank domain id or a null URL returns false with no cache call.
	 */
	private boolean updateUrlInCache(String domainId, UrlEntry updatedUrl)
	{
		boolean resultSuccessStatus = false;
		LogHelper.log("WEBURLCATLIB", 1, "Controller : Controller::updateUrlInCache");
		if (StringUtils.isBlank(domainId))
		{
			LogHelper.log("WEBURLCATLIB", 1, "Controller : Invalid input domain id.");
		}
		else
		{
			if (updatedUrl == null)
			{
				LogHelper.log("WEBURLCATLIB", 1, "Controller : Invalid input url .");
			}
			else
			{
				switch (updatedUrl.urlOperation.charAt(0))
				{
					case 'a':
					case 'A':
						resultSuccessStatus = cacheManager.addUrl(domainId, updatedUrl);
						break;
					case 'd':
					case 'D':
						resultSuccessStatus = cacheManager.deleteUrl(domainId, updatedUrl);
						break;
					case 'm':
					case 'M':
						resultSuccessStatus = cacheManager.updateUrl(domainId, updatedUrl);
						break;
					// An unknown operation letter still adds the URL, but the method returns false
					// because the add result is not kept.
					default:
						cacheManager.addUrl(domainId, updatedUrl);
						break;
				}
				LogHelper.log("WEBURLCATLIB", 1, "Controller : Exit. updateUrlInCache");

			}
		}
		return resultSuccessStatus;
	}

	/**
	 * Brings the sub-domain hierarchies of the queued domains up to date in chunks. Each pass
	 * sends the first sublistIndex queued domains with their hierarchy time and last sub-domain
	 * id. It then drops domains the server leaves out, moves 'P' domains to the back, removes
	 * domains whose hierarchy is complete, and keeps partial ones with an advanced id so the next
	 * pass resumes. Returns true once the queue is empty, and false on any request, network or
	 * response failure.
	 */
	synchronized boolean refreshHierarchy()
	{
		LogHelper.log("WEBURLCATLIB", 1, "Controller : Entry. refreshHierarchy");

		boolean success = false;
		if (hierarchyRefreshing)
		{
			LogHelper.log("WEBURLCATLIB", 1, "Controller : hierarchy refresh is going on.");
			return success;
		}

		hierarchyRefreshing = true;

		// Returns false both when there is nothing to refresh and when loading fails; the caller
		// cannot tell the two apart.
		ArrayList<Domain> pendingQueue = cacheManager.getRootDomainsForHierarchyRefresh();
		if (pendingQueue == null || pendingQueue.isEmpty())
		{
			success = false;
			LogHelper.log("WEBURLCATLIB", 1, "Controller : Retrieving hierarchy list from database failed.");

			hierarchyRefreshing = false;
			return success;
		}

		LogHelper.log("WEBURLCATLIB", 1, "Controller : pendingQueue for hierarchy refresh=" + pendingQueue.toString());

		int pqSize = pendingQueue.size();
		int count = engineStatus.getHierarchyRefreshCount();
		// Chunk size is the configured hierarchy refresh count capped by the queue length: 45
		// queued domains with a count of 20 give chunks of 20, while 7 queued domains give a
		// single chunk of 7.
		int sublistIndex = (pqSize >= count) ? count : pqSize;

		// Update request
		ArrayList<Domain> sublist;
		String request, responseFromServer;
		ArrayList<HierarchyRequestParameters> hierarchyParameters;
		ArrayList<Domain> partialClassList = new ArrayList<Domain>();

		int chunkNumber = 0;
		// Starts as the stored client hierarchy time and is replaced by the end time of the first
		// successful batch; after the loop it is saved only if it differs from the stored value.
		long lwmt = engineStatus.getClientHierarchyLastModifiedTime();
		do
		{
			try
			{
				// Copies the view because the loop below removes entries from pendingQueue, and a
				// subList view becomes invalid once its backing list changes structurally.
				sublist = new ArrayList<Domain>(pendingQueue.subList(0, sublistIndex));
			}
			catch (IndexOutOfBoundsException e)
			{
				LogHelper.log("WEBURLCATLIB", 5, "Controller : Retrieving domain sublist from pending queue failed during hierarchy refresh. " + e);

				hierarchyRefreshing = false;
				return false;
			}
			catch (IllegalArgumentException e)
			{
				LogHelper.log("WEBURLCATLIB", 5, "Controller : Retrieving domain sublist from pending queue failed during hierarchy refresh. " + e);

				hierarchyRefreshing = false;
				return false;
			}

			LogHelper.log("WEBURLCATLIB", 1, "Controller : Sublist length: " + sublist.size());

			hierarchyParameters = new ArrayList<HierarchyRequestParameters>();
			// A queued domain's subDomainCount is sent as its last sub-domain id. For a partial
			// domain this is the id reached in the previous pass, because the count is written
			// back into the queue below.
			for (Domain domain : sublist)
			{
				HierarchyRequestParameters parameters = new HierarchyRequestParameters();
				parameters.setDomainHierarchyLMT(domain.domainHierarchyLMT);
				parameters.setDomainName(domain.domainName);
				parameters.setLastSubDomainId(domain.subDomainCount);
				hierarchyParameters.add(parameters);
			}

			request = ReqRespFactory.getHierarchyListRequest(ucEngineContext.getUserAgent(), hierarchyParameters);
			if (StringUtils.isBlank(request))
			{
				LogHelper.log("WEBURLCATLIB", 1, "Controller : Creating Hierarchy refresh request failed.");
				hierarchyRefreshing = false;
				return false;
			}
			else
			{
				try
				{
					responseFromServer = CommunicationManager.postRequest2(request, ucEngineContext.getServerAddress(), true);
				}
				catch (NetworkUnavailableException e)
				{
					LogHelper.log("WEBURLCATLIB", 1, "Controller : Hierarchy refresh failed because no network available");
					hierarchyRefreshing = false;
					return false;
				}

				if (StringUtils.isBlank(responseFromServer))
				{
					LogHelper.log("WEBURLCATLIB", 1, "Controller : Invalid Hierarchy refresh response from server.");
					hierarchyRefreshing = false;
					return false;
				}

				DomainBatch batch = ReqRespFactory.processHierarchyListResponse(responseFromServer);
				// A batch that cannot be parsed drops the whole chunk from the queue, so the loop
				// still advances instead of resending the same chunk.
				if (batch == null)
				{
					LogHelper.log("WEBURLCATLIB", 1, "Controller : Processing hierarchy refresh response failed. Deleting failed root domains from pending queue.");

					for (Domain rootDomain : sublist)
					{
						LogHelper.log("WEBURLCATLIB", 1, "Controller : root Domain removed from Pending Queue:" + pendingQueue.remove(rootDomain));
					}
				}
				else
				{
					// chunkNumber counts only successful batches, so the time comes from the first
					// batch that parsed, even if earlier chunks failed.
					if (chunkNumber == 0)
					{
						LogHelper.log("WEBURLCATLIB", 1, "Controller : chunk is zero hierarchy :" + batch.endTime);
						lwmt = batch.endTime;
					}
					ArrayList<Domain> updatedDomains = batch.domains;

					LogHelper.log("WEBURLCATLIB", 1, "Controller : Updated domain size: " + updatedDomains.size());
					// Domains the server leaves out of a shorter answer are treated as current and
					// removed. contains and remove match entries through Domain.equals.
					if (updatedDomains.size() < sublist.size())
					{
						for (Domain removeDomain : sublist)
						{
							if (!updatedDomains.contains(removeDomain))
							{
								LogHelper.log("WEBURLCATLIB", 1, "Controller : Domain " + removeDomain.domainId + " is upto date, so removed from pending queue.");
								pendingQueue.remove(removeDomain);
							}
						}
					}

					for (Domain updatedDomain : updatedDomains)
					{
						switch (updatedDomain.domainOpFlag.charAt(0))
						{
							case 'p':
							case 'P':
								LogHelper.log("WEBURLCATLIB", 1, "Controller : Pending response for domain " + updatedDomain.domainId + ", so is added in pending queue.");
								// Swaps the response object for the queue's own entry, so the
								// entry moved to the back keeps the request state stored in the
								// queue.
								updatedDomain = pendingQueue.get(pendingQueue.indexOf(updatedDomain));
								// move the pending domain to the end of the queue
								if (pendingQueue.remove(updatedDomain))
								{
									LogHelper.log("WEBURLCATLIB", 1, "Controller : Domain having DomainOpFlag=P is removed from pending queue successfully.");
								}
								if (pendingQueue.add(updatedDomain))
								{
									LogHelper.log("WEBURLCATLIB", 1, "Controller : Domain having DomainOpFlag=P is added at the end of pending queue successfully.");
								}
								break;
							default:
								// A subDomainCount of 0 in the response is treated as the last
								// part of this domain's hierarchy.
								if (updatedDomain.subDomainCount == 0)
								{

									// Earlier parts gathered in partialClassList are merged first:
									// the stored record takes the new count and time, gets the new
									// sub-domains appended, and that merged record is what goes to
									// the cache.
									if (partialClassList.contains(updatedDomain))
									{
										LogHelper.log("WEBURLCATLIB", 1, "Controller : Updated domain is part of partial queue.");

										Domain existingDomainInfo = partialClassList.get(partialClassList.indexOf(updatedDomain));
										existingDomainInfo.subDomainCount = updatedDomain.subDomainCount;
										existingDomainInfo.domainHierarchyLMT = updatedDomain.domainHierarchyLMT;
										for (SubDomainNameBean suburls : updatedDomain.hierarchyList)
										{
											existingDomainInfo.hierarchyList.add(suburls);
										}
										updatedDomain = existingDomainInfo;

										partialClassList.remove(updatedDomain);
									}

									// Each completed record is stamped with the current time and
									// given its own name as rootDomainName before the cache
									// update.
									updatedDomain.lastAccessTime = System.currentTimeMillis();

									updatedDomain.rootDomainName = updatedDomain.domainName;
									LogHelper.log("WEBURLCATLIB", 1, "Controller : Domain updated in cache: " + updateHierarchyInCache(updatedDomain));

									// Removing the completed domain is what lets the loop end once
									// every domain has reached this branch or been dropped.
									LogHelper.log("WEBURLCATLIB", 1, "Controller : \"Domain removed from Pending Queue: " + pendingQueue.remove(updatedDomain));
								}
								else
								{
									// A non-zero count means more parts are expected. The part is
									// stored in or appended to partialClassList, which is local to
									// this call, so parts gathered during a refresh that fails are
									// discarded.
									LogHelper.log("WEBURLCATLIB", 1, "Controller : Domain updated partially. lsdid!=0");

									if (partialClassList.contains(updatedDomain))
									{
										int index = partialClassList.indexOf(updatedDomain);
										Domain existingDomainInfo = partialClassList.get(index);
										existingDomainInfo.subDomainCount = updatedDomain.subDomainCount;
										existingDomainInfo.domainHierarchyLMT = updatedDomain.domainHierarchyLMT;
										for (SubDomainNameBean suburls : updatedDomain.hierarchyList)
										{
											existingDomainInfo.hierarchyList.add(suburls);
										}
										partialClassList.set(index, existingDomainInfo);
										LogHelper.log("WEBURLCATLIB", 1, "Controller : Partially updated domain- urls are added in partial queue record.");
									}
									else
									{
										LogHelper.log("WEBURLCATLIB", 1, "Controller : Partially updated domain is added in partial queue.");
										partialClassList.add(updatedDomain);
									}

									// Writing the reached count into the queued entry makes the
									// next pass send it as the last sub-domain id.
									if (pendingQueue.contains(updatedDomain))
									{

										LogHelper.log("WEBURLCATLIB", 1, "Controller : Updating lsdid in pending queue for partially updated domain.");

										int index = pendingQueue.indexOf(updatedDomain);
										Domain pendingQueueDomain = pendingQueue.get(index);
										pendingQueueDomain.subDomainCount = updatedDomain.subDomainCount;
										pendingQueue.set(index, pendingQueueDomain);

									}
								}
								break;
						}
					}

					// Keeps subList(0, sublistIndex) within bounds as the queue shrinks; for
					// example, 20 becomes 3 when only 3 domains remain.
					if (pendingQueue.size() < sublistIndex)
					{
						sublistIndex = pendingQueue.size();
					}
					chunkNumber++;
				}
			}
		} while (!pendingQueue.isEmpty());

		// Writes the status only when the time has moved, so a run with no parsed batch, or with
		// the same time, skips the save.
		if (lwmt != engineStatus.getClientHierarchyLastModifiedTime())
		{
			LogHelper.log("WEBURLCATLIB", 1, "Controller : before saving chlmt :" + lwmt);
			engineStatus.setClientHierarchyLastModifiedTime(lwmt);
			engineStatus.save();
		}

		hierarchyRefreshing = false;

		LogHelper.log("WEBURLCATLIB", 1, "Controller : Controller Exit. refreshHierarchy");
		return true;
	}

	/**
	 * Follows the same chunked scheme as refreshHierarchy, applied to cached domains and their
	 * URLs. Partial answers are tracked by lastUrlId, complete ones go through
	 * updateDomainInCache, and the cache time comes from the first batch's start time rather than
	 * its end time.
	 */
	synchronized boolean refreshCache()
	{
		LogHelper.log("WEBURLCATLIB", 1, "Controller : Entry. refreshCache");

		boolean success = false;
		if (cacheRefreshing)
		{
			LogHelper.log("WEBURLCATLIB", 1, "Controller : Cache refresh is going on.");

			return success;
		}
		else if (ucEngineContext.isEnabled() == false)
		{
			// A disabled controller schedules the availability task, and the refresh still goes
			// ahead against the current server address.
			LogHelper.log("WEBURLCATLIB", 1, "Controller : primary server is not Available so start timer for checking Availability");
			startPrimaryServerAvailabilityCheck();
		}

		cacheRefreshing = true;
		ArrayList<Domain> pendingQueue = cacheManager.getDomainsToRefresh();
		if (pendingQueue == null || pendingQueue.isEmpty())
		{
			success = false;
			LogHelper.log("WEBURLCATLIB", 5, "Controller : Retrieving cached domain list from database failed.");

			cacheRefreshing = false;
			return success;
		}

		int pqSize = pendingQueue.size();
		int count = engineStatus.getDomainRefreshCount();
		// Chunk size here comes from the domain refresh count, which saveInternalParametersToFile
		// caps at 20.
		int sublistIndex = (pqSize >= count) ? count : pqSize;

		// Update request
		ArrayList<Domain> sublist;
		String request, responseFromServer;
		ArrayList<Domain> partialClassList = new ArrayList<Domain>();
		int chunkNumber = 0;

		// Held fixed for every chunk, so every request in the refresh carries the cache time read
		// before it began, even after lwmt moves to the first batch's start time.
		double clmtBeforeRefresh = engineStatus.getCacheLastModifiedTime();
		long lwmt = engineStatus.getCacheLastModifiedTime();
		do
		{
			try
			{
				sublist = new ArrayList<Domain>(pendingQueue.subList(0, sublistIndex));
			}
			catch (IndexOutOfBoundsException e)
			{
				LogHelper.log("WEBURLCATLIB", 5, "Controller : Retrieving domain sublist from pending queue failed." + e);

				cacheRefreshing = false;
				return false;
			}
			catch (IllegalArgumentException e)
			{
				LogHelper.log("WEBURLCATLIB", 5, "Controller : Retrieving domain sublist from pending queue failed. " + e);

				cacheRefreshing = false;
				return false;
			}
			LogHelper.log("WEBURLCATLIB", 1, "Controller : Sublist length: " + sublist.size());

			request = ReqRespFactory.getCacheRefreshRequest(clmtBeforeRefresh, sublist, ucEngineContext.getUserAgent());
			if (StringUtils.isBlank(request))
			{
				LogHelper.log("WEBURLCATLIB", 1, "Controller : Creating cache refresh request failed.");
				cacheRefreshing = false;
				return false;
			}
			else
			{
				try
				{
					responseFromServer = CommunicationManager.postRequest2(request, ucEngineContext.getServerAddress(), true);
				}
				catch (NetworkUnavailableException e)
				{
					LogHelper.log("WEBURLCATLIB", 1, "Controller : Cache refresh failed because no network available");
					cacheRefreshing = false;
					return false;
				}

				if (StringUtils.isBlank(responseFromServer))
				{
					LogHelper.log("WEBURLCATLIB", 1, "Controller : Invalid cache refresh response from server.");
					cacheRefreshing = false;
					return false;
				}

				DomainBatch batch = ReqRespFactory.processCacheRefreshResponse(responseFromServer);
				if (batch == null)
				{
					LogHelper.log("WEBURLCATLIB", 1, "Controller : Processing cache refresh response failed. Deleting failed domains " + "from pending queue.");
					for (Domain failingDomain : sublist)
					{
						LogHelper.log("WEBURLCATLIB", 1, "Controller : Domain removed from Pending Queue: " + pendingQueue.remove(failingDomain));
					}
				}
				else
				{
					if (chunkNumber == 0)
					{
						LogHelper.log("WEBURLCATLIB", 1, "Controller : chunk is zero:" + batch.startTime);
						lwmt = batch.startTime;
					}
					ArrayList<Domain> updatedDomains = batch.domains;

					LogHelper.log("WEBURLCATLIB", 1, "Controller : Updated domain size: " + updatedDomains.size());
					if (updatedDomains.size() < sublist.size())
					{
						for (Domain removeDomain : sublist)
						{
							if (!updatedDomains.contains(removeDomain))
							{
								LogHelper.log("WEBURLCATLIB", 1, "Controller : Domain " + removeDomain.domainId + " is upto date, so removed from pending queue.");
								pendingQueue.remove(removeDomain);
							}
						}
					}

					for (Domain updatedDomain : updatedDomains)
					{
						switch (updatedDomain.domainOpFlag.charAt(0))
						{
							case 'p':
							case 'P':
								LogHelper.log("WEBURLCATLIB", 1, "Controller : Pending response for domain " + updatedDomain.domainId + ", so is added in pending queue.");
								updatedDomain = pendingQueue.get(pendingQueue.indexOf(updatedDomain));
								// move the pending domain to the end of the queue
								if (pendingQueue.remove(updatedDomain))
								{
									LogHelper.log("WEBURLCATLIB", 1, "Controller : Domain having DomainOpFlag=P is removed from pending queue successfully.");
								}
								if (pendingQueue.add(updatedDomain))
								{
									LogHelper.log("WEBURLCATLIB", 1, "Controller : Domain having DomainOpFlag=P is added at the end of pending queue successfully.");
								}

								break;
							default:
								// A lastUrlId of 0 is treated as the last part of a domain's URL
								// list; earlier parts from partialClassList are merged in before
								// the domain is written.
								if (updatedDomain.lastUrlId == 0)
								{
									if (partialClassList.contains(updatedDomain))
									{
										LogHelper.log("WEBURLCATLIB", 1, "Controller : Updated domain is part of partial queue.");

										Domain existingDomainInfo = partialClassList.get(partialClassList.indexOf(updatedDomain));
										existingDomainInfo.lastUrlId = updatedDomain.lastUrlId;

										existingDomainInfo.domainLastModifiedTime = updatedDomain.domainLastModifiedTime;

										for (UrlEntry urls : updatedDomain.urls)
										{
											existingDomainInfo.urls.add(urls);
										}
										updatedDomain = existingDomainInfo;
										partialClassList.remove(updatedDomain);
									}
									LogHelper.log("WEBURLCATLIB", 1, "Controller : Domain updated in cache: " + updateDomainInCache(updatedDomain));

									LogHelper.log("WEBURLCATLIB", 1, "Controller : Domain removed from Pending Queue: " + pendingQueue.remove(updatedDomain));
								}
								else
								{
									LogHelper.log("WEBURLCATLIB", 1, "Controller : Domain updated partially. luid!=0");

									if (partialClassList.contains(updatedDomain))
									{
										int index = partialClassList.indexOf(updatedDomain);
										Domain existingDomainInfo = partialClassList.get(index);
										existingDomainInfo.lastUrlId = updatedDomain.lastUrlId;
										existingDomainInfo.domainLastModifiedTime = updatedDomain.domainLastModifiedTime;
										for (UrlEntry urls : updatedDomain.urls)
										{
											existingDomainInfo.urls.add(urls);
										}
										partialClassList.set(index, existingDomainInfo);
										LogHelper.log("WEBURLCATLIB", 1, "Controller : Partially updated domain- urls are added in partial queue record.");
									}
									else
									{
										LogHelper.log("WEBURLCATLIB", 1, "Controller : Partially updated domain is added in partial queue.");
										partialClassList.add(updatedDomain);
									}
									// Stores the reached lastUrlId on the queued entry, which the
									// next chunk request is built from.
									if (pendingQueue.contains(updatedDomain))
									{
										LogHelper.log("WEBURLCATLIB", 1, "Controller : Updating luid in pending queue for partially updated domain.");
										int index = pendingQueue.indexOf(updatedDomain);
										Domain pendingQueueDomain = pendingQueue.get(index);
										pendingQueueDomain.lastUrlId = updatedDomain.lastUrlId;
										pendingQueue.set(index, pendingQueueDomain);
									}
								}
								break;
						}
					}

					if (pendingQueue.size() < sublistIndex)
					{
						sublistIndex = pendingQueue.size();
					}
					chunkNumber++;
				}
			}
		} while (!pendingQueue.isEmpty());

		if (lwmt != engineStatus.getCacheLastModifiedTime())
		{
			LogHelper.log("WEBURLCATLIB", 1, "Controller : before saving clmt :" + lwmt);
			engineStatus.setCacheLastModifiedTime(lwmt);
			engineStatus.save();
		}

		cacheRefreshing = false;

		LogHelper.log("WEBURLCATLIB", 1, "Controller : Exit. refreshCache");
		return true;
	}

	/**
	 * Looks up categories for a URL or starts background categorization. It returns a list only
	 * when the domain, or a shorter name reached by stripping labels, has status seen. Every other
	 * path returns null, including after a task is submitted, so this call never carries the
	 * result of the task it starts.
	 */
	synchronized ArrayList<Category> classifyUrl(String url)
	{
		LogHelper.log("WEBURLCATLIB", 3, "Controller :  Entry classifyUrl");

		ArrayList<Category> categoryList = null;
		if (StringUtils.isBlank(url))
		{
			LogHelper.log("WEBURLCATLIB", 1, "Controller : Invalid url to classify.");
		}
		else
		{
			// deInitOfController sets cacheManager to null, so it is fetched again here before
			// use.
			if (cacheManager == null)
			{
				LogHelper.log("WEBURLCATLIB", 1, "Controller : get new instance of cache manager");
				cacheManager = CacheManager.getInstance();
			}

			ParsedUrl qhUrl;

			try
			{
				// Any exception while parsing the URL ends the call with null and starts no task.
				qhUrl = new ParsedUrl(url, cacheManager);
			}
			catch (Exception e)
			{
				LogHelper.log("WEBURLCATLIB", 1, "Controller : QhUrl threw exception." + e);
				return null;
			}

			if (pendingDomains == null)
			{
				pendingDomains = new ArrayList<String>();
			}
			// A domain that is already queued gets no second task; the call logs and returns null.
			if (!pendingDomains.contains(qhUrl.domainName))
			{
				Domain fetchedDomain;
				String domainNameToFetch = qhUrl.domainName;
				// Values sent with the task unless a branch changes them: h is n and dhl is 0.
				String hDocument = "n";
				String rootDomainName = qhUrl.rootDomain;
				long dhl = 0;
				LogHelper.log("WEBURLCATLIB", 1, "Controller : classify URL qhUrl=" + qhUrl.toString());

				while (true)
				{
					LogHelper.log("WEBURLCATLIB", 1, "Controller : domainName name=" + domainNameToFetch);

					// Walks from the full domain toward the root: for a.b.example.com the names
					// tried are a.b.example.com, b.example.com, then example.com. Each step is
					// taken only while the root is stored, explored and not itself queued.
					fetchedDomain = cacheManager.getDomainFromCache(domainNameToFetch);

					if (fetchedDomain == null)
					{
						LogHelper.log("WEBURLCATLIB", 1, "Controller : domain not found in db");

						LogHelper.log("WEBURLCATLIB", 1, "Controller : root domainName name=" + rootDomainName);

						Domain rootDomain = cacheManager.getDomainFromCache(rootDomainName);

						// Neither the current name nor the root is stored, so the current name is
						// queued with h set to y.
						if (rootDomain == null)
						{
							LogHelper.log("WEBURLCATLIB", 1, "Controller : root domain not found in db add to categorization and break the loop");

							hDocument = "y";
							pendingDomains.add(domainNameToFetch);

							break;

						}
						else
						{
							LogHelper.log("WEBURLCATLIB", 1, "Controller : root domain found in db =" + rootDomain.toString());

							// returns without a new task while the root domain is pending
							if (pendingDomains.contains(rootDomainName))
							{
								LogHelper.log("WEBURLCATLIB", 1, "Controller : root domain found in queue so break the loop and do nothing");
								return null;
							}
							// A root that is stored but not explored also triggers a task with h
							// set to y, for the name currently being looked up.
							if (rootDomain.isExplored == false)
							{
								LogHelper.log("WEBURLCATLIB", 1, "Controller : root explored flag is false so add categorization and break the loop");

								hDocument = "y";
								pendingDomains.add(domainNameToFetch);

								break;

							}
							else
							{
								LogHelper.log("WEBURLCATLIB", 1, "Controller : Tokenize the domain name. and Search tokenized domain in cache");
								// Drops the leftmost label; a name with no dot left ends the walk
								// with null.
								int lastIndex = domainNameToFetch.indexOf(".");
								if (lastIndex != -1)
								{
									domainNameToFetch = domainNameToFetch.substring(lastIndex + 1);

								}
								else
								{
									return null;
								}
							}
						}
					}
					else
					{
						LogHelper.log("WEBURLCATLIB", 1, "Controller : domain found in db" + fetchedDomain.toString());

						// For status unseen, type r sends h=y with the domain's hierarchy time,
						// type s sends h=n, and any other type keeps the defaults.
						if (fetchedDomain.categorizationStatus.equals("unseen"))
						{
							LogHelper.log("WEBURLCATLIB", 1, "Controller : domain status is unseen");

							if (fetchedDomain.typeOfDomain.equals("r"))
							{
								hDocument = "y";
								dhl = fetchedDomain.domainHierarchyLMT;
								LogHelper.log("WEBURLCATLIB", 1, "Controller : set value of h in request as 'y'");

							}
							else if (fetchedDomain.typeOfDomain.equals("s"))
							{
								hDocument = "n";

								LogHelper.log("WEBURLCATLIB", 1, "Controller : set value of h in request as 'n'");
							}

							LogHelper.log("WEBURLCATLIB", 1, "Controller : added for categorization and break the loop");
							pendingDomains.add(domainNameToFetch);
							break;

						}
						else if (fetchedDomain.categorizationStatus.equals("seen"))
						{
							LogHelper.log("WEBURLCATLIB", 1, "Controller : domain status is seen so get data/url from db");

							// A seen domain is answered from the cache, using the name the walk
							// reached and the original URL's path.
							return domainNameToFetch.length() > 0 ? cacheManager.getUrlCategories(domainNameToFetch, qhUrl.urlPath) : null;
						}

					}
				}

				// ThreadPool and task to do categorization of domain
				int poolSize = engineStatus.getCategorizationThreadCount();
				// The pool is created on first use and rebuilt when the configured thread count
				// drops below its maximum size; a higher count keeps the existing pool. shutdown
				// lets tasks already submitted to the old pool finish.
				if (categorizationExecutor == null || (categorizationExecutor != null && ((ThreadPoolExecutor) categorizationExecutor).getMaximumPoolSize() > poolSize))
				{
					try
					{
						if (categorizationExecutor != null)
						{
							categorizationExecutor.shutdown();
						}

						// newFixedThreadPool throws IllegalArgumentException for a count of zero
						// or less; the call then returns null with the name still in
						// pendingDomains.
						categorizationExecutor = Executors.newFixedThreadPool(poolSize);
					}
					catch (IllegalArgumentException e)
					{
						LogHelper.log("WEBURLCATLIB", 5, "Controller : Exception occurred while creating categorization thread pool. " + e);

						return null;
					}
				}

				// The task gets the original URL, not the trimmed domain name, together with h and
				// dhl.
				UrlCategorizationThread runnable = new UrlCategorizationThread(this, url, hDocument, dhl);
				try
				{
					categorizationExecutor.submit(runnable);
				}
				catch (RejectedExecutionException e)
				{
					LogHelper.log("WEBURLCATLIB", 5, "Controller : Exception occurred while submitting categorization task. " + e);

					// Removing the name on rejection lets a later call for the same domain try
					// again.
					pendingDomains.remove(domainNameToFetch);
					return null;
				}
				catch (NullPointerException e)
				{
					LogHelper.log("WEBURLCATLIB", 5, "Controller : Exception occurred while submitting categorization task. " + e);

					pendingDomains.remove(qhUrl.domainName);
					return null;
				}
			}
			else
			{
				LogHelper.log("WEBURLCATLIB", 1, "Controller : m_urlCatPendingQueue contains requested domain=" + qhUrl.domainName);
			}
		}
		return categoryList;
	}

	/**
	 * to re config the server address
	 */
	public boolean configureServer(String apiKey, boolean isPrimary)
	{

		// The string argument replaces the current server address and isPrimary sets the enabled
		// flag; the method always returns true. refreshCache schedules the availability task while
		// the flag is false.
		ucEngineContext.setServerAddress(apiKey);
		ucEngineContext.setEnabled(isPrimary);
		LogHelper.log("WEBURLCATLIB", 5, "Controller : Temp server = " + apiKey + "  Primary =" + isPrimary);
		return true;
	}

	/**
	 * refresh internal params
	 * 
	 */
	boolean refreshInternalParameters()
	{

		// Fetches the server-set limits, stores them through saveInternalParametersToFile, and
		// then, with its busy flag still set, checks whether the suffix list needs a fetch.
		// Returns true only when the response parsed; the suffix step does not affect the result.
		boolean returnValue = false;

		LogHelper.log("WEBURLCATLIB", 1, "Controller : Entry. refreshInternalParameters");

		if (internalParamsRefreshing)
		{
			LogHelper.log("WEBURLCATLIB", 1, "Controller : Internal param refresh is going on.");
			return returnValue;
		}
		String request, responseFromServer;
		internalParamsRefreshing = true;

		request = ReqRespFactory.getInternalParametersRequest(ucEngineContext.getUserAgent());
		if (StringUtils.isBlank(request))
		{
			LogHelper.log("WEBURLCATLIB", 1, "Controller : Creating internal parameter request failed.");
			internalParamsRefreshing = false;
		}
		else
		{
			try
			{
				responseFromServer = CommunicationManager.postRequest2(request, ucEngineContext.getServerAddress(), true);
			}
			catch (NetworkUnavailableException e)
			{
				LogHelper.log("WEBURLCATLIB", 1, "Controller : Internal parameter request failed as no network available");
				internalParamsRefreshing = false;
				return returnValue;
			}

			if (StringUtils.isBlank(responseFromServer))
			{
				LogHelper.log("WEBURLCATLIB", 1, "Controller : Invalid internal parameter response from server.");
				internalParamsRefreshing = false;
			}
			else
			{
				InternalParameter internalParameter = ReqRespFactory.processInternalParametersResponse(responseFromServer); // process internal parameters

				if (internalParameter == null)
				{
					LogHelper.log("WEBURLCATLIB", 1, "Controller : Processing internal parameter response failed.");
					internalParamsRefreshing = false;
				}
				else
				{
					LogHelper.log("WEBURLCATLIB", 1, "Controller : Cache size: " + internalParameter.getCacheSize() + "Categorization Thread Count: "
							+ internalParameter.getCategorizationThreadCount() + "Domain Refresh Count: " + internalParameter.getDomainRefreshCount());

					saveInternalParametersToFile(internalParameter, false);
					// Passes the static ReqRespFactory.suffixListLastModified value, which
					// refreshSuffixList compares with the stored suffix time.
					refreshSuffixList(ReqRespFactory.suffixListLastModified);
					internalParamsRefreshing = false;
					LogHelper.log("WEBURLCATLIB", 1, "Controller : Exit. refreshInternalParameters");
					returnValue = true;
				}
			}
		}
		return returnValue;
	}

	/**
	 * fetch updated suffix list
	 * 
	 */
	ArrayList<SuffixBean> fetchSuffixList()
	{

		// Requests suffix changes since the stored suffix time, writes each entry to the database,
		// and then stores the time from the response. Returns the parsed beans, or null when a
		// fetch is already running or on any request, network or parse failure; the stored time
		// changes only on success.
		LogHelper.log("WEBURLCATLIB", 1, "Controller : Entry. fetchSuffixList");

		if (suffixListRefreshing)
		{
			LogHelper.log("WEBURLCATLIB", 1, "Controller : Suffix list refresh is going on.");
			return null;
		}
		String request, responseFromServer;
		suffixListRefreshing = true;
		long lmt = cacheManager.getSuffixLastModifiedTime();
		// A stored value of -1 is treated like 0, both here and in refreshSuffixList.
		if (lmt == -1)
		{
			lmt = 0;
		}
		LogHelper.log("WEBURLCATLIB", 1, "Controller : Suffix lmt from db =" + lmt);
		request = ReqRespFactory.getSuffixListRequest(ucEngineContext.getUserAgent(), lmt);
		if (StringUtils.isBlank(request))
		{
			LogHelper.log("WEBURLCATLIB", 1, "Controller : Creating suffix list parameter request failed.");
			suffixListRefreshing = false;
			return null;
		}
		try
		{
			responseFromServer = CommunicationManager.postRequest2(request, ucEngineContext.getServerAddress(), true);
		}
		catch (NetworkUnavailableException e)
		{
			LogHelper.log("WEBURLCATLIB", 1, "Controller : Fetch suffix list request failed as no network available");
			suffixListRefreshing = false;
			return null;
		}

		if (StringUtils.isBlank(responseFromServer))
		{
			LogHelper.log("WEBURLCATLIB", 1, "Controller : Invalid suffix list response from server.");
			suffixListRefreshing = false;
			return null;
		}

		suffixListData = ReqRespFactory.processSuffixListParametersResponse(responseFromServer); // process suffix list
																									// parameters
		if (suffixListData == null)
		{
			LogHelper.log("WEBURLCATLIB", 1, "Controller : Processing suffix list parameter response failed.");
			suffixListRefreshing = false;
			return null;
		}
		LogHelper.log("WEBURLCATLIB", 1, "Controller : suffix lmt in response =" + suffixListData.getSuffixListLastModified() + "Processing suffix list ="
				+ suffixListData.getSuffixList());
		ArrayList<String> finalSuffixList = toSuffixStrings(suffixListData.getSuffixList());
		// An empty list skips the database write but still records the new time below.
		if (finalSuffixList.size() > 0)
		{
			storeSuffixListInDb(finalSuffixList);
		}

		cacheManager.insertSuffixLastModifiedTime(suffixListData.getSuffixListLastModified());

		LogHelper.log("WEBURLCATLIB", 1, "Controller : suffix lmt from Db after response processed =" + cacheManager.getSuffixLastModifiedTime());

		suffixListRefreshing = false;

		LogHelper.log("WEBURLCATLIB", 1, "Controller : Exit. fetchSuffixList");
		return suffixListData.getSuffixList();
	}

	/**
	 * Keeps the public-suffix text of each bean, in order; the op value plays no part in the
	 * result.
	 */
	private ArrayList<String> toSuffixStrings(ArrayList<SuffixBean> suffixListAsSuffixBean)
	{
		ArrayList<String> finalSuffixList = new ArrayList<String>();
		for (SuffixBean suffixBean : suffixListAsSuffixBean)
		{
			suffixBean.getOp().charAt(0);
			finalSuffixList.add(suffixBean.getPublicSuffix());
		}
		return finalSuffixList;
	}

	/**
	 * to check if refresh required
	 */

	private void refreshSuffixList(long internalmt)
	{
		// Fetches only when the given time is newer than the stored one: 500 against a stored -1
		// (treated as 0) fetches, while 500 against 500 does not.
		LogHelper.log("WEBURLCATLIB", 1, "Controller : Entry refreshSuffixList");
		long dbmt = cacheManager.getSuffixLastModifiedTime();
		if (dbmt == -1)
		{
			dbmt = 0;
		}
		LogHelper.log("WEBURLCATLIB", 1, "Controller : Saved value of slmt db file=" + (dbmt) + " From internal param response  =" + internalmt);
		if (internalmt > dbmt)
		{
			LogHelper.log("WEBURLCATLIB", 1, "Controller : need to refreshSuffixList");
			fetchSuffixList();

		}

		LogHelper.log("WEBURLCATLIB", 1, "Controller : Exit refreshSuffixList");

	}

	/**
	 * to register the dc with license key
	 */
	boolean register() throws NetworkUnavailableException
	{
		// Returns true at once when the status is already registered. A blank request, a blank
		// response, or a response or parameter string that cannot be parsed gives false. The
		// license marker resets the status to defaults and marks it registered; any other payload
		// is parsed as internal parameters and saved.
		LogHelper.log("WEBURLCATLIB", 1, "Controller : register Entry.");

		boolean returnValue = true;

		if (engineStatus.isRegistered())
		{
			LogHelper.log("WEBURLCATLIB", 1, "Controller : Already registered. Exit.");
			return returnValue;
		}

		String request = ReqRespFactory.getRegistrationRequest(ucEngineContext.getUserAgent());

		if (StringUtils.isBlank(request))
		{
			LogHelper.log("WEBURLCATLIB", 1, "Controller : Invalid registration request.");
			returnValue = false;
		}
		else
		{
			LogHelper.log("WEBURLCATLIB", 1, "Controller : m_ucEngineContext.getServerAddress()=" + ucEngineContext.getServerAddress());
			// NetworkUnavailableException is not caught here; unlike in the refresh methods, it
			// reaches the caller.
			String responseFromServer = CommunicationManager.postRequest2(request, ucEngineContext.getServerAddress(), false);

			LogHelper.log("WEBURLCATLIB", 1, "Controller : responseFromServer" + responseFromServer);
			if (StringUtils.isBlank(responseFromServer))
			{
				LogHelper.log("WEBURLCATLIB", 1, "Controller : Invalid registration response from server.");
				returnValue = false;
			}
			else
			{
				String responseData = ReqRespFactory.processRegistrationResponse(responseFromServer); // process registration response

				if (StringUtils.isBlank(responseData))
				{
					LogHelper.log("WEBURLCATLIB", 1, "Controller : Processing registration response failed.");
					returnValue = false;
				}
				else if (responseData.equals(validLicenseMarker))
				{
					LogHelper.log("WEBURLCATLIB", 1, "Controller : Valid license parameters. Exit.");
					engineStatus.resetToDefaults(true);
					engineStatus.setRegistered(true);
					engineStatus.save();
				}
				else
				{
					InternalParameter internalParameter = ReqRespFactory.parseInternalParameter(responseData, false);

					if (internalParameter == null)
					{
						LogHelper.log("WEBURLCATLIB", 1, "Controller : Processing internal parameter string failed.");
						returnValue = false;
					}
					else
					{
						LogHelper.log("WEBURLCATLIB", 1, "Controller : Cache size: " + internalParameter.getCacheSize() + "Categorization Thread Count: "
								+ internalParameter.getCategorizationThreadCount() + "Domain Refresh Count: " + internalParameter.getDomainRefreshCount() + "Hierarchy refresh count :"
								+ internalParameter.getMaxHierarchyRefreshCount());
						// Passing true sets the registered flag in the same save that stores the
						// limits.
						saveInternalParametersToFile(internalParameter, true);

						LogHelper.log("WEBURLCATLIB", 1, "Controller : Registration params =" + engineStatus.toString());
						LogHelper.log("WEBURLCATLIB", 1, "Controller : register Exit.");
					}
				}
			}
		}
		return returnValue;
	}

	/**
	 * Starts the timer that checks primary server availability
	 */

	public void startPrimaryServerAvailabilityCheck()
	{

		LogHelper.log("WEBURLCATLIB", 1, "Controller : Entry. startPrimaryServerAvailabilityCheck");

		try
		{
			// Runs a new DomainCleanupTask for this controller after one minute and then every
			// minute on the shared timer; each call adds another task.
			availabilityTimer.schedule(new DomainCleanupTask(this), 60000L, 60000L);
		}
		catch (IllegalArgumentException e)
		{
			LogHelper.log("WEBURLCATLIB", 5, "Controller : Exception occurred while scheduling timer for cache refresh process. " + e);
			return;
		}
		catch (IllegalStateException e)
		{
			// Reached when the shared timer has already been cancelled, as
			// checkPrimaryServerAvailability does; the task is then not started.
			LogHelper.log("WEBURLCATLIB", 5, "Controller : Exception occurred while scheduling timer for cache refresh process. " + e);
			return;
		}
		LogHelper.log("WEBURLCATLIB", 1, "Controller : Exit. startPrimaryServerAvailabilityCheck");
	}

	/**
	 * Check is primary server is available
	 */
	final void checkPrimaryServerAvailability()
	{

		// A single probe. The shared timer is cancelled once the server is reachable, so no task on it runs again.
		// On success the address goes back to getApiKey(), the controller is enabled, and an
		// unregistered engine runs its init again with UrlCatEngine.delay.
		LogHelper.log("WEBURLCATLIB", 1, "Controller : Entry. checkPrimaryServerAvailability");
		if (checkIsConnecting())
		{
			LogHelper.log("WEBURLCATLIB", 1, "Controller : Primary server is available...");
			if (availabilityTimer != null)
			{
				availabilityTimer.cancel();
				LogHelper.log("WEBURLCATLIB", 1, "Controller : cancel Primary server timer as it is available");
			}
			ucEngineContext.setServerAddress(ucEngineContext.getApiKey());
			ucEngineContext.setEnabled(true);

			if (!engineStatus.isRegistered())// As primary server was not
												// registered at init
			{
				LogHelper.log("WEBURLCATLIB", 1, "Controller : DC was not registered as primary server was not available. Call init() again.");
				UrlCatEngine.getInstance(ucEngineContext.getContext(), ucEngineContext.getUrlList(), ucEngineContext.getUserAgent()).performOperation(UrlCatEngine.delay);
			}
		}
		else
		{
			LogHelper.log("WEBURLCATLIB", 1, "Controller : Primary server is still not reachable.");
		}
		LogHelper.log("WEBURLCATLIB", 1, "Controller : Exit. checkPrimaryServerAvailability");
	}

	/**
	 * Probes the api-key address rather than the current server address, which configureServer may
	 * have replaced. Any non-blank response counts as reachable and its content is not parsed; a
	 * blank request, a blank response or no network gives false.
	 */
	private boolean checkIsConnecting()
	{
		boolean isConnectable = false;
		LogHelper.log("WEBURLCATLIB", 1, "Controller : Entry. checkIsConnecting");

		String request, responseFromServer;

		request = ReqRespFactory.getInternalParametersRequest(ucEngineContext.getUserAgent());
		if (StringUtils.isBlank(request))
		{
			LogHelper.log("WEBURLCATLIB", 1, "Controller : Creating internal parameter request failed while checkIsConnecting.");
		}
		else
		{
			try
			{
				responseFromServer = CommunicationManager.postRequest2(request, ucEngineContext.getApiKey(), false);
			}
			catch (NetworkUnavailableException e)
			{
				LogHelper.log("WEBURLCATLIB", 1, "Controller : Can not check primary server availability as there is no network available while checking connection");
				return isConnectable;
			}

			if (StringUtils.isBlank(responseFromServer))
			{
				LogHelper.log("WEBURLCATLIB", 1, "Controller : Invalid internal parameter response from server while checking connection.");
			}
			else
			{
				isConnectable = true;
			}
		}

		return isConnectable;
	}

	/**
	 * save internal parameters to the engine status
	 * 
	 */
	private void saveInternalParametersToFile(InternalParameter internalParameter, boolean calledFromRegistration)
	{
		// Copies server-set limits into the status and saves it once at the end. Four counts are
		// capped: cache size at 1000, thread count at 5, and the domain and hierarchy refresh
		// counts at 20. Values below a cap, including zero or negatives, are stored as given.
		LogHelper.log("WEBURLCATLIB", 3, "Controller : Entry. SaveInternalParametersToFile :" + internalParameter.toString());
		if (calledFromRegistration)
		{
			engineStatus.setRegistered(true);
		}

		// For example, a cache size of 2500 is stored as 1000 and a thread count of 8 as 5, while
		// 3 threads stay 3.
		if (internalParameter.getCacheSize() < 1000)
		{
			engineStatus.setCacheSize(internalParameter.getCacheSize());
		}
		else
		{
			engineStatus.setCacheSize(1000);
		}

		if (internalParameter.getCategorizationThreadCount() < 5)
		{
			engineStatus.setCategorizationThreadCount(internalParameter.getCategorizationThreadCount());
		}
		else
		{
			engineStatus.setCategorizationThreadCount(5);
		}

		if (internalParameter.getDomainRefreshCount() < 20)
		{
			engineStatus.setDomainRefreshCount(internalParameter.getDomainRefreshCount());
		}
		else
		{
			engineStatus.setDomainRefreshCount(20);
		}

		if (internalParameter.getMaxHierarchyRefreshCount() < 20)
		{
			engineStatus.setHierarchyRefreshCount(internalParameter.getMaxHierarchyRefreshCount());
		}
		else
		{
			engineStatus.setHierarchyRefreshCount(20);
		}

		engineStatus.setReportMaliciousCategory(internalParameter.isReportMaliciousCategory());
		engineStatus.setCategoryListLastModifiedTime(internalParameter.getCategoryListLMT());
		engineStatus.setSubDomainCount(internalParameter.getMaxSubDomainCount());
		engineStatus.setSleepMode(internalParameter.getSleepMode());
		engineStatus.save();

		LogHelper.log("WEBURLCATLIB", 3, "Controller : Exit SaveInternalParametersToFile and m_ucEngineStatus after internal param refresh="
				+ engineStatus.toString());
	}

	/**
	 * Writes public-suffix rules to the cache database. An entry starting with * stores the part
	 * before the first dot as an expression, and one starting with ! stores the label after ! as
	 * an exception, each against the rest of the name. Either kind updates an existing suffix row
	 * or inserts a new one; other entries are inserted as plain suffixes. A null list does
	 * nothing.
	 */
	void storeSuffixListInDb(ArrayList<String> suffixList)
	{
		LogHelper.log("WEBURLCATLIB", 3, "Controller : Entry suffixListAlgoWithDB");
		if (suffixList != null)
		{
			LogHelper.log("WEBURLCATLIB", 3, "Controller : suffix list =" + suffixList.toString());
			for (String string : suffixList)
			{
				LogHelper.log("WEBURLCATLIB", 3, "Controller : suffix string = " + string);
				// For *.ab.cd the expression is * and the suffix is ab.cd.
				if (string.startsWith("*"))
				{
					// split both
					String expression = "";
					String suffix = "";
					int index = string.indexOf(".");
					if (index != -1)
					{
						expression = string.substring(0, index);
						suffix = string.substring(index + 1);
					}
					// A wildcard entry with no dot leaves the expression empty and is skipped.
					if (expression.length() > 0)
					{
						if (cacheManager.isPublicSuffixPresent(suffix))
						{
							PublicSuffixProps suffixItem = new PublicSuffixProps();
							suffixItem.setExpression(expression);
							suffixItem.setPublicSuffix(suffix);
							cacheManager.updateSuffixName(suffixItem, true);
						}
						else
						{
							PublicSuffixProps suffixItem = new PublicSuffixProps();
							suffixItem.setExpression(expression);
							suffixItem.setPublicSuffix(suffix);
							cacheManager.insertSuffixName(suffixItem);
						}
					}

				}
				else if (string.startsWith("!"))
				{
					// split both
					String expressionException = "";
					String suffixException = "";
					int index = string.indexOf(".");
					if (index != -1)
					{
						// Starting at 1 drops the !, so !x.ab.cd gives exception x and suffix
						// ab.cd; a ! entry with no dot is skipped.
						expressionException = string.substring(1, index);
						suffixException = string.substring(index + 1);
					}
					if (expressionException.length() > 0)
					{
						if (cacheManager.isPublicSuffixPresent(suffixException))
						{
							PublicSuffixProps suffixItem = new PublicSuffixProps();
							suffixItem.setException(expressionException);
							suffixItem.setPublicSuffix(suffixException);
							cacheManager.updateSuffixName(suffixItem, false);

						}
						else
						{
							PublicSuffixProps suffixItem = new PublicSuffixProps();
							suffixItem.setException(expressionException);
							suffixItem.setPublicSuffix(suffixException);
							cacheManager.insertSuffixName(suffixItem);
						}
					}
				}
				else
				{
					// Plain entries are inserted without checking for an existing row, unlike the
					// two rule forms above.
					PublicSuffixProps suffixItem = new PublicSuffixProps();
					suffixItem.setPublicSuffix(string);
					cacheManager.insertSuffixName(suffixItem);
				}

			}
			LogHelper.log("WEBURLCATLIB", 3, "Controller : Exit suffixListAlgoWithDB.");
		}

	}

	/**
	 * Create request and process response from server
	 * 
	 * @param hierarchyRequestParameters
	 * @return
	 */
	ArrayList<Domain> fetchHierarchyList(ArrayList<HierarchyRequestParameters> hierarchyRequestParameters)
	{
		// Fetches the hierarchy for a parameter list and follows further parts for the first
		// domain only. While that domain's subDomainCount is non-zero, the count is sent back as
		// the first parameter's last sub-domain id and the returned sub-domains are appended to
		// the first domain. Returns null on any request, network or parse failure, discarding what
		// was gathered.
		LogHelper.log("WEBURLCATLIB", 3, "Controller : Entry fetchHierarchyList");
		ArrayList<Domain> updatedDomains;

		String request = ReqRespFactory.getHierarchyListRequest(ucEngineContext.getUserAgent(), hierarchyRequestParameters);
		if (StringUtils.isBlank(request))
		{
			LogHelper.log("WEBURLCATLIB", 1, "Controller : Creating hierarchy list parameter request failed.");
			return null;
		}
		String responseFromServer;
		try
		{
			responseFromServer = CommunicationManager.postRequest2(request, ucEngineContext.getServerAddress(), true);
		}
		catch (NetworkUnavailableException e)
		{
			LogHelper.log("WEBURLCATLIB", 3, "Controller : Fetch hierarchy list request failed as no network available");
			return null;
		}

		if (StringUtils.isBlank(responseFromServer))
		{
			LogHelper.log("WEBURLCATLIB", 3, "Controller : Invalid hierarchy list response from server.");
			return null;
		}

		DomainBatch batch = ReqRespFactory.processHierarchyListResponse(responseFromServer);
		if (batch == null)
		{
			LogHelper.log("WEBURLCATLIB", 3, "Controller : Processing hierarchy list parameter response failed out.");
			return null;
		}
		updatedDomains = batch.domains;

		ArrayList<Domain> processDomain;
		if (updatedDomains != null)
		{
			// For example, a first answer with count 40 triggers a request with last id 40; an
			// answer with count 0 ends the loop and the merged list is returned.
			while (updatedDomains.get(0).subDomainCount != 0)
			{
				try
				{
					// Prepare hierarchy list request
					hierarchyRequestParameters.get(0).setLastSubDomainId(updatedDomains.get(0).subDomainCount);

					request = ReqRespFactory.getHierarchyListRequest(ucEngineContext.getUserAgent(), hierarchyRequestParameters);
					if (StringUtils.isBlank(request))
					{
						LogHelper.log("WEBURLCATLIB", 3, "Controller : Creating hierarchy list parameter request failed.");
						return null;
					}
					responseFromServer = CommunicationManager.postRequest2(request, ucEngineContext.getServerAddress(), true);

				}
				catch (NetworkUnavailableException e)
				{
					LogHelper.log("WEBURLCATLIB", 3, "Controller : Fetch hierarchy list request failed as no network available");
					return null;
				}
				if (StringUtils.isBlank(responseFromServer))
				{
					LogHelper.log("WEBURLCATLIB", 3, "Controller : Invalid hierarchy list response from server.");
					return null;
				}

				batch = ReqRespFactory.processHierarchyListResponse(responseFromServer);

				processDomain = (batch == null) ? null : batch.domains;
				if (processDomain == null)
				{
					LogHelper.log("WEBURLCATLIB", 3, "Controller : Processing hierarchy list parameter response failed.");
					return null;
				}

				// Overwriting the first domain's count with the latest value is what ends the
				// loop.
				updatedDomains.get(0).subDomainCount = processDomain.get(0).subDomainCount;
				for (SubDomainNameBean suburls : processDomain.get(0).hierarchyList)
				{
					updatedDomains.get(0).hierarchyList.add(suburls);
				}
			}

		}
		else
		{
			LogHelper.log("WEBURLCATLIB", 3, "Controller : Processing hierarchy response gives null updated hierarchy response list");
			return null;
		}

		LogHelper.log("WEBURLCATLIB", 3, "Controller : Exit fetchHierarchyList");
		return updatedDomains;
	}

	/**
	 * Wraps one parameter set in a new single-element list, the shape for which fetchHierarchyList
	 * follows every part.
	 */
	private ArrayList<HierarchyRequestParameters> toSingletonList(HierarchyRequestParameters hierarchyRequestParameters)
	{
		ArrayList<HierarchyRequestParameters> list = new ArrayList<HierarchyRequestParameters>();
		list.add(hierarchyRequestParameters);
		return list;
	}

	/**
	 * URLCatDb reset
	 */
	boolean resetURLCatDb()
	{
		// Deletes the database only; the controller, its pool and its singletons stay in place.
		LogHelper.log("WEBURLCATLIB", 3, "Controller : Entry. resetURLCatDb");
		return cacheManager.deleteDatabase();
	}

	/**
	 * deletes the database and deinitializes the controller
	 */
	boolean deleteDB()
	{
		LogHelper.log("WEBURLCATLIB", 3, "Controller : Entry. deleteDB");
		boolean success = false;

		// The controller is torn down whether or not the delete succeeded; the value returned is
		// the delete's result.
		success = cacheManager.deleteDatabase();
		deInitOfController();
		return success;
	}

	/**
	 * clean up
	 */
	boolean deInitOfController()
	{
		// Tears the controller down so the next getInstance builds a new one: stops the pool,
		// calls resetInstance and releaseInstance on the cache manager and the status, and clears
		// both references. Always returns true.
		LogHelper.log("WEBURLCATLIB", 3, "Controller : Entry. deInitOfController");

		if (categorizationExecutor != null)
		{
			// shutdownNow interrupts running categorization tasks and removes queued ones that
			// have not started.
			categorizationExecutor.shutdownNow();
		}

		if (cacheManager != null)
		{
			boolean status = cacheManager.resetInstance();
			cacheManager = null;
			LogHelper.log("WEBURLCATLIB", 1, "Controller : Cache manager deInit status: " + status);
		}
		if (engineStatus != null)
		{
			engineStatus.releaseInstance();
			engineStatus = null;
		}

		instance = null;
		LogHelper.log("WEBURLCATLIB", 3, "Controller : Exit. deInitOfController");
		return true;
	}

}
