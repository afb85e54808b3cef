/*
 * A dashboard card that shows up to four apps with checkboxes, uninstalls the checked ones and
 * shows the device RAM state. onCreate starts an AppLoadTask and registers for ApplicationManager
 * notifications. addListItem appends each AppInfo2 to appList and fills the matching row. handle
 * posts each notification to the main looper through an UninstallEventTask, and processQhEvent
 * then updates the RAM display or reacts to an app removal. appList, showingResult and reclaimedKb
 * outlive the view, while the view fields are cleared in onDestroyView, so each view-touching
 * method checks for null first.
 */
package com.bratavio.platform.optimization.ui.cards;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.os.AsyncTaskCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.Analytics;
import com.bratavio.platform.dashboard.components.cards.DashboardCard;
import com.bratavio.platform.optimization.ColorResources;
import com.bratavio.platform.optimization.LayoutIds;
import com.bratavio.platform.optimization.MemoryInfo;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.OptimizationStrings;
import com.bratavio.platform.optimization.ViewIds;
import com.bratavio.platform.optimization.db.AppUsageRecord;
import com.bratavio.platform.optimization.db.DbRamUsage;
import com.bratavio.platform.optimization.db.OptUninstalledAppsDb;
import com.bratavio.platform.optimization.ui.OptimizationUiHelper;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.views.CardAnimationView;

import java.util.ArrayList;
import java.util.Iterator;

public class UninstallAppsCard extends DashboardCard implements View.OnClickListener, Handler2 {

	private TextView stateText, subText;
	private CardAnimationView animationView;
	
	/**
	 * Null after refresh(). While null, addListItem and the uninstall button do nothing, and the
	 * next onCreateView creates a new list and reloads it.
	 */
	ArrayList<AppInfo2> appList = null;
	private AppLoadTask loadTask = null;
	/**
	 * Stays true across view recreation, so a rebuilt view shows the result screen instead of the
	 * checkbox rows.
	 */
	private boolean showingResult;
	private ViewGroup appListContainer;
	/**
	 * Running total, in kilobytes, of the ramKb of selected apps whose removal has been reported.
	 * It is only ever added to.
	 */
	private long reclaimedKb = 0l;
	private TextView actionDescText;
	/**
	 * Exactly four rows while the list is shown. It is null when there is no view or when the
	 * result screen was drawn instead.
	 */
	private View[] itemViews = null;
	private Button actionButton = null;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		LogHelper.log("OPTIMIZATION", 1, "UninstallAppsCard: on create");
		super.onCreate(savedInstanceState);
		// A capacity of four matches the four rows inflated in onCreateView.
		appList = new ArrayList<AppInfo2>(4);
		showingResult = false;
		
		loadTask = new AppLoadTask(this);
		// executeParallel runs the task on the thread-pool executor, so it does not wait behind
		// other AsyncTasks on the serial executor.
		AsyncTaskCompat.executeParallel(loadTask, new Void[0]);
		
		// register for event notifications
		ApplicationManager.getInstance().addNotifier(45, this, 0);
		ApplicationManager.getInstance().addNotifier(17, this, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogHelper.log("OPTIMIZATION", 1, "UninstallAppsCard: on create view");

		// The list is null only after refresh(). The load is restarted here and the card returns
		// to list mode.
		if (appList == null) {
			appList = new ArrayList<AppInfo2>(4);
			showingResult = false;
			
			loadTask = new AppLoadTask(this);
			AsyncTaskCompat.executeParallel(loadTask, new Void[0]);
		}
		View uicard = inflater.inflate(LayoutIds.frg_opt_uninstall_apps_card, container, false);

		stateText = (TextView) uicard.findViewById(ViewIds.tvState);
		subText = (TextView) uicard.findViewById(ViewIds.tvSubText);
		actionDescText = (TextView) uicard.findViewById(ViewIds.tvActionDesc);
		stateText.setVisibility(View.VISIBLE);
		subText.setVisibility(View.VISIBLE);
		animationView = (CardAnimationView) uicard.findViewById(ViewIds.cvAnimation);

		actionButton = (Button) uicard.findViewById(ViewIds.btnAction);
		actionButton.setOnClickListener(this);

		appListContainer = (ViewGroup) uicard.findViewById(ViewIds.vgAppList);

		if (showingResult) {
			showResultScreen();
		}
		else {
			// The four rows are indexed by position in appList by both initListItemViews and
			// addListItem.
			itemViews = new View[4];
			ViewGroup v = (ViewGroup) uicard.findViewById(ViewIds.llAppList);
			for (int i = 0; i < itemViews.length; i++) {
				itemViews[i] = inflater.inflate(LayoutIds.list_item_uninstall_app_checkbox, v, false);
				v.addView(itemViews[i]);
			}

			initListItemViews();
		}

		// Reads the current RAM state once when the view is built. Later changes arrive through
		// processQhEvent.
		updateRamState(OptimizationHelper.getMemoryInfo(ApplicationManager.getAppContext()));

		return uicard;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Clearing these lets late events or task results fall through the null checks in
		// updateRamState, showResultScreen, initListItemViews and addListItem instead of touching
		// a dead view.
		stateText = null;
		subText = null;
		actionDescText = null;
		appListContainer = null;

		itemViews = null;
		actionButton = null;
		animationView = null;
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {	
		LogHelper.log("OPTIMIZATION", 1, "UninstallAppsCard: on view state restored");
	    super.onViewStateRestored(savedInstanceState);
	    
	    //if result screen is not shown, refresh the list item views
	    if(!showingResult){
	    	initListItemViews();
	    }
	    
	    //make the text views visible
	    if ( stateText != null ){
		    try
		    {
		        stateText.setVisibility(View.VISIBLE);
		        subText.setVisibility(View.VISIBLE);
		    }
		    catch (Exception e) {
		    	LogHelper.log("OPTIMIZATION", 5, "UninstallAppsCard: Error making text view visible", e);
			}
	    }
	} 
	
	@Override
	public void onDestroy() {
		LogHelper.log("OPTIMIZATION", 1, "UninstallAppsCard: on destroy");
		super.onDestroy();

		ApplicationManager.getInstance().removeNotifier(45, this, 0);
		
		ApplicationManager.getInstance().removeNotifier(17, this, 0);
	}

	@Override
	public void refresh() {
		super.refresh();

		LogHelper.log("OPTIMIZATION", 1, "UninstallAppsCard: detachCard()");
		try {
			// Discards the list and interrupts the running load. Nothing reloads until
			// onCreateView sees the null list.
			appList = null;

			if (loadTask != null) {
				loadTask.cancel(true);
				loadTask = null;
			}
		}
		catch (Exception e) {
			LogHelper.log("OPTIMIZATION", 5, "UninstallAppsCard: Error in detachCard()", e);
		}
	}

	private void initListItemViews() {
		LogHelper.log("OPTIMIZATION", 1, "UninstallAppsCard: init list item views");
		// Without rows there is nothing to draw. The data is applied when onCreateView builds the
		// rows and calls this again.
		if(itemViews != null) {
			UninstallAppsItemClickListener clickListener = new UninstallAppsItemClickListener(this);
			LogHelper.log("OPTIMIZATION", 1, "UninstallAppsCard: size of apps list="+(appList != null ? appList.size() : 0));

			for (int i = 0; i < 4; i++) {
				// The tag holds the row position for UninstallAppsItemClickListener. Rows past the
				// end of the list are hidden: with two apps, rows 0 and 1 show and rows 2 and 3
				// are GONE.
				itemViews[i].setTag(i);
				itemViews[i].setOnClickListener(clickListener);
				if (appList != null && i < appList.size()) {
					itemViews[i].setVisibility(View.VISIBLE);
					AppInfo2 appInfo = appList.get(i);
					((ImageView) itemViews[i].findViewById(ViewIds.ivIcon)).setImageDrawable(appInfo.icon);
					((TextView) itemViews[i].findViewById(ViewIds.tvAppName)).setText(appInfo.label);
					((CheckBox) itemViews[i].findViewById(ViewIds.cbSelected)).setChecked(appInfo.selected);
				}
				else {
					itemViews[i].setVisibility(View.GONE);
				}
			}
		}
	}

	private void updateRamState(MemoryInfo ramStateInfo) {
		LogHelper.log("OPTIMIZATION", 1, "UninstallAppsCard: set ram data = " + ramStateInfo);

		// A non-null animationView means onCreateView has run, which also set stateText, subText
		// and actionButton.
		if (animationView != null) {
			animationView.setAnimationCategory(1, ramStateInfo.stateLevel,
			                                    false);
			stateText.setText(ramStateInfo.stateText);
			// The percent is formatted as text, for example 63 becomes "63%".
			subText.setText(getString(OptimizationStrings.strings_opt_settings_optimize_now_card_subtext, ramStateInfo.percent+"%"));

			// Level 0 uses the low colour, level 1 the ok colour, and every other level the good
			// colour.
			switch (ramStateInfo.stateLevel) {
				case 0:
					actionButton.setTextColor(OptimizationHelper.getColor(getContext(), ColorResources.card_state_low));
					break;

				case 1:
					actionButton.setTextColor(OptimizationHelper.getColor(getContext(), ColorResources.card_state_ok));
					break;

				default:
					actionButton.setTextColor(OptimizationHelper.getColor(getContext(), ColorResources.card_state_good));
					break;
			}
		}
	}

	@Override
	public void onAnimationCompleted(CardAnimationView view) {
	}

	@Override
	public int getCardId() {
		return 35;
	}

	@Override
	public int getAnimationCategory() {
		return 1;
	}

	@Override
	public String getAnalyticsName() {
		return "Optimization" + getString(OptimizationStrings.analytics_opt_uninstall_apps_card_screen_name);
	}

	void addListItem(AppInfo2 appInfo) {
		LogHelper.log("OPTIMIZATION", 1, "UninstallAppsCard: adding app: " + appInfo.packageName);
		// Items from a load whose list was discarded by refresh() are dropped here.
		if (appList == null) {
			LogHelper.log("OPTIMIZATION", 5, "UninstallAppsCard: addListItem: app list is null");
			return;
		}

		appList.add(appInfo);
		if(itemViews != null) {
			// The new app fills the row matching its list position; for example, the third app
			// added goes to row 2.
			int index = appList.size() - 1;
			
			itemViews[index].setVisibility(View.VISIBLE);
			((ImageView) itemViews[index].findViewById(ViewIds.ivIcon)).setImageDrawable(appInfo.icon);
			((TextView) itemViews[index].findViewById(ViewIds.tvAppName)).setText(appInfo.label);
			((CheckBox) itemViews[index].findViewById(ViewIds.cbSelected)).setChecked(appInfo.selected);
		}
	}


	@Override
	public void onClick(View v) {
		int vId = v.getId();

		// Only the action button is handled here; the rows use their own item listener.
		if (ViewIds.btnAction == vId) {
			onUninstallClicked();
		}
	}
	
	private void onUninstallClicked() {
		LogHelper.log("OPTIMIZATION", 1, "UninstallAppsCard: Uninstall clicked.");
		
		if (appList == null) {
			LogHelper.log("OPTIMIZATION", 5, "UninstallAppsCard: onClickBtnUninstall: app list is null");
			return;
		}

		boolean appSelected = false;
		
		// Every app in the list is handled: unchecked apps are passed to DbRamUsage.ignoreApp, and
		// checked ones are uninstalled and recorded. appList is not changed here; entries leave it
		// when processQhEvent handles an app-removal event.
		for (AppInfo2 appInfo : appList) {
			if (!appInfo.selected) {
				LogHelper.log("OPTIMIZATION", 1, "UninstallAppsCard: Reducing priority of: " + appInfo.packageName);
				
				//Ignore in Ram Usage DB
				DbRamUsage.ignoreApp(appInfo.packageName);
			}
			else {
				LogHelper.log("OPTIMIZATION", 1, "UninstallAppsCard: Unistalling app: " + appInfo.packageName);
				OptimizationHelper.uninstallApp(this.getContext(), appInfo.packageName);
				appSelected = true;
				
				LogHelper.log("OPTIMIZATION", 1, "UninstallAppsCard: Adding app to uninstalled apps database: " + appInfo.packageName);				
				OptUninstalledAppsDb.insertUninstalledApp(new AppUsageRecord(appInfo.label.toString(), appInfo.packageName));				
			}
			
		}
		
		// show toast if no app is selected
		if (!appSelected) {
			LogHelper.log("OPTIMIZATION", 1, "UninstallAppsCard: No apps selected. showing toast");
			UiUtils.makeToast(OptimizationStrings.opt_card_uninstall_apps_no_app_selected, Toast.LENGTH_SHORT);
		}

		// track usage
		Analytics.getInstance().sendEvent("Optimization",
		                                  "Functionality",
		                                  getString(OptimizationStrings.analytics_opt_uninstall_apps_card_action_clicked),
		                                  null);
	}

	private void showResultScreen() {
		LogHelper.log("OPTIMIZATION", 1, "UninstallAppsCard: show result screen");
		// Set before the view check so a view built later still shows the result.
		showingResult = true;

		if (actionButton != null) {
			actionButton.setVisibility(View.INVISIBLE);
			appListContainer.removeAllViews();
			// Shifting left by 10 multiplies by 1024 to turn kilobytes into bytes, for example
			// 3072 KB becomes 3,145,728 bytes.
			if (reclaimedKb > 0) {
				// Kb to bytes
				actionDescText.setText(
								getString(OptimizationStrings.opt_card_uninstall_apps_actiontext_result_with_size,
				                                           new Object[] { OptimizationHelper.formatMemory(reclaimedKb << 10) }));
			}
			else {
				actionDescText.setText(getString(OptimizationStrings.opt_card_uninstall_apps_actiontext_result));
			}
		}

		notifyCardOpened();
		// After this only the checked apps remain in appList, so later removal events match only
		// those.
		removeUnselectedApps();

		OptimizationUiHelper.getInstance().showUninstallAppsNotification(this.getContext());
	}

	@Override
	public void onConfigClicked() {
		OptimizationUiHelper.getInstance().openSettings(this.getContext());
	}

	@Override
	public int handle(int qhEvent, Object eventObject) {
		LogHelper.log("OPTIMIZATION", 1, "UninstallAppsCard: Got qhEvent=" + qhEvent);

		// handle can be reached off the main thread, so the work is posted and 2 is returned at
		// once, whatever processing later returns.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		
		mainHandler.post(new UninstallEventTask(this, qhEvent, eventObject));		
		return 2;		
	}

	// Not to be called from a non-ui thread, card and animation can only be accessed
	// and manipulated from a UI thread
	int processQhEvent(int qhEvent, Object eventObject) {
		LogHelper.log("OPTIMIZATION", 1, "UninstallAppsCard: processing qhEvent = " + qhEvent);

		// Returns 3 when the fragment is detached or the event object has the wrong type.
		// Otherwise processing ends with 2.
		if(!isAdded()) {
			LogHelper.log("OPTIMIZATION", 5, "Fragment is not added. not processing the event = " + qhEvent);			
			return 3;
		}

		switch (qhEvent) {

			case 96:{
				LogHelper.log("OPTIMIZATION", 1, "UninstallAppsCard: Got ram state changed event: " + eventObject);

				if (!(eventObject instanceof MemoryInfo)) {
					LogHelper.log("OPTIMIZATION", 5,
								"UninstallAppsCard: Failed to cast eventObject into Ram state info");
					return 3;
				}

				MemoryInfo info = (MemoryInfo) eventObject;
				updateRamState(info);
				break;
			}
			
			case 25: {
				LogHelper.log("OPTIMIZATION", 1, "UninstallAppsCard: Got app uninstalled event: "+ eventObject);

				// This AppInfo2 is the utils type, not the card's own list type, so entries are
				// matched by package name only.
				if( eventObject instanceof com.bratavio.platform.utils.AppInfo2 ) {
					String packageName = ((com.bratavio.platform.utils.AppInfo2)eventObject).getPackageName();
					LogHelper.log("OPTIMIZATION", 1, "UninstallAppsCard: App uninstalled : "+packageName);

					if( appList == null ) {
						LogHelper.log("OPTIMIZATION", 5, "UninstallAppsCard: onQhEvent: app list is null");
						return 2;
					}

					for (AppInfo2 appInfo : appList) {
						if (appInfo.packageName.equals(packageName)) {
							
							// A single checked app being removed is enough to add its ramKb to the
							// total and switch to the result screen.
							if (appInfo.selected) {
								LogHelper.log("OPTIMIZATION", 1, "UninstallAppsCard: Uninstalled App is in the list");
									
								reclaimedKb += appInfo.ramKb;
								appList.remove(appInfo);
									
								showResultScreen();
								// Leaving the loop right after remove() is needed because the
								// for-each iterator would throw ConcurrentModificationException on
								// its next step.
								break;
									
							}
							else {
								LogHelper.log("OPTIMIZATION", 1, "UninstallAppsCard: Uninstalled App is in the list but was not selected");
								
								//Remove the app form the list and reload the screen
								appList.remove(appInfo);
								// Removing the last entry ends in the result screen. Otherwise the
								// rows are redrawn, so the remaining apps move up and the
								// now-unused row is hidden.
								if(appList.size() == 0) {	
									showResultScreen();
									break;
								}
								else {
									initListItemViews();
									break;
								}
							}
						}
					}
				}
				
				break;
			}
		}

		return 2;
	}

	
	private void removeUnselectedApps() {
		if(appList == null)
			return;
		
		// Removing through the iterator keeps the traversal valid while unchecked entries are
		// dropped.
		Iterator<AppInfo2> iter = appList.iterator();
		
		while(iter.hasNext()) {
			AppInfo2 appInfo = iter.next();
			if(!appInfo.selected) {
				iter.remove();
			}
		}
	}
}
