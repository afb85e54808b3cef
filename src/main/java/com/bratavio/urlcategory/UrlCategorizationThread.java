package com.bratavio.urlcategory;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.network.CommunicationManager;

/**
 * Asks the category server about a domain that is not in the cache yet (classifyUrl queues it on
 * the categorization pool), stores the answer in the cache and takes the domain off the pending
 * list (also when the server has no answer, so that the domain can be asked again). hType "y" asks for the domain's hierarchy too; dhl is the hierarchy time the cache has.
 */
class UrlCategorizationThread implements Runnable {
	private final UrlCategoryController controller;
	private final String url;
	private final String hType;
	private final long dhl;

	UrlCategorizationThread(UrlCategoryController controller, String url, String hType, long dhl) {
		this.controller = controller;
		this.url = url;
		this.hType = hType;
		this.dhl = dhl;
	}

	@Override
	public void run() {
		UrlCategoryConfig config = UrlCategoryConfig.getInstance();
		Domain domain = null;
		try {
			String request = ReqRespFactory.getUrlCategorizationRequest(url, 0, config.getUserAgent(), hType, null);
			if (request != null) {
				String response = CommunicationManager.postRequest2(request, config.getServerAddress(), true);
				domain = ReqRespFactory.processUrlCategorizationResponse(response);
			}
		} catch (Exception e) {
			LogHelper.log("WEBURLCATLIB", 5, "UrlCategorizationThread : categorization failed (hierarchy time " + dhl + "). " + e);
		}
		if (domain != null) {
			controller.insertDomainInCache(domain);
		}
		// Off the pending list either way, so a later lookup reads the cache or asks again.
		String pending = domain != null ? domain.domainName : null;
		if (pending == null) {
			try {
				pending = new ParsedUrl(url, CacheManager.getInstance()).domainName;
			} catch (Exception e) {
				pending = null;
			}
		}
		if (pending != null) {
			synchronized (controller) {
				controller.pendingDomains.remove(pending);
			}
		}
	}
}
