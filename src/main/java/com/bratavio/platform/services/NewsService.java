/*
 * Runs the news feature's lifecycle callbacks, each of which forwards to a NewsController created
 * with the service and to the NewsDbHelper singleton, and routes two event types from the event
 * bus through handle.
 */
package com.bratavio.platform.services;

import com.bratavio.java.TransactionListener;
import com.bratavio.java.UpdateListener;
import com.bratavio.java.event.EventSource;
import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.news.newsdelivery.NewsController;
import com.bratavio.platform.news.status.database.NewsDbHelper;

public class NewsService implements TransactionListener, Handler2, UpdateListener {
	private NewsController manager;

	public NewsService() {
		manager = new NewsController();
	}

	@Override
	public void onStart() {
		// Listeners added here are removed in onStop.
		manager.addListeners(this);
		NewsDbHelper.getInstance().createDatabase(ApplicationManager.getAppContext());
		LogHelper.log("NEWS", 3, "NewsService : started");
	}

	@Override
	public void onStop() {
		LogHelper.log("NEWS", 3, "NewsService : stopping");
		manager.unregisterListeners(this);
	}

	@Override
	public void onFinished() {
		LogHelper.log("NEWS", 3, "NewsService : onFirstRun");
		// Initial files are copied before the listeners are registered and before the database is
		// created.
		manager.copyInitialFiles();
		// Register all the listeners for this service
		manager.registerListeners(this);
		NewsDbHelper.getInstance().createDatabase(ApplicationManager.getAppContext());
	}

	@Override
	public void onStarted() {
		LogHelper.log("NEWS", 3, "NewsService : onInitialize");
	}

	@Override
	public void onFailed() {
		LogHelper.log("NEWS", 3, "NewsService : onDeinitialize");
	}

	@Override
	public void onUpdate(int lastFreshInstallVersion, int newVersionCode) {
		LogHelper.log("NEWS", 3, "NewsService : onUpgrade ");
		manager.saveUpgradeFlag(true);
		manager.setOldVersionCode(lastFreshInstallVersion);
		manager.setNewsReadStatus(new NewsController().getNotifyStatus());
		NewsDbHelper.getInstance().createDatabase(ApplicationManager.getAppContext());
		NewsDbHelper.getInstance().upgradeApp(lastFreshInstallVersion, newVersionCode);
	}

	@Override
	public int handle(int type, Object event) {

		switch (type) {
		case 28: {
			manager.onSystemTimeChanged();
			break;
		}
		case 65: {
			LogHelper.log("NEWS", 3, "NewsService : got event LICENSE_INFO_MODIFIED time ");
			EventSource eventSource = (EventSource) event;
			manager.onLicenseChanged(eventSource);
			break;
		}

		default:
			return 3;
		}
		return 2;
	}

}
