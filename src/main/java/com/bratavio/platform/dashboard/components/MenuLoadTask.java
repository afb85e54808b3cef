/*
 * Builds the dashboard menu list on an AsyncTask and hands each entry to the MenuAdapter as soon
 * as it is made. The background step publishes entries one at a time, grouped under header entries
 * with ids 0, 5 and 16. Ad label entries 22 and 23 are added only when
 * LicenseHelper.shouldSkipCheck() is true. On the UI thread, each entry is either appended to
 * host.items with an insert notice, or passed to host.update when the task was created in updating
 * mode. host.items is replaced only in onPreExecute, which runs before any entry is published.
 */
package com.bratavio.platform.dashboard.components;

import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.alerts.AntitheftUtil;
import com.bratavio.platform.alerts.BatteryCard;
import com.bratavio.platform.alerts.CallBlockUtil;
import com.bratavio.platform.alerts.DashboardTiles;
import com.bratavio.platform.alerts.DataNetworkMenuUtil;
import com.bratavio.platform.alerts.OptimizationUtil;
import com.bratavio.platform.alerts.PrivacyAdvisorUtil;
import com.bratavio.platform.alerts.ScanUtil;
import com.bratavio.platform.alerts.SecurityAdviserUtil;
import com.bratavio.platform.alerts.StorageCardHelper;
import com.bratavio.platform.alerts.VaultCardHelper;
import com.bratavio.platform.alerts.WebSecurityUtil;
import com.bratavio.platform.dashboard.DashboardEntry;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.ui.StringRes;
import com.bratavio.platform.utils.ResourceUtils;

import java.util.ArrayList;

class MenuLoadTask extends AsyncTask<Void, DashboardEntry ,Void> {
		
		/**
		 * The adapter's items list is written only from onPreExecute and onProgressUpdate, which
		 * AsyncTask runs on the UI thread.
		 */
		final MenuAdapter host;
		/**
		 * When true, entries refresh rows already present instead of adding to a new list.
		 */
		private boolean updating;
		
		public MenuLoadTask( MenuAdapter host , boolean updating ) {
			super();
			this.host = host;
			this.updating =  updating;
		}


		
		/**
		 * Runs on the worker thread, where calls to publishProgress queue each entry for delivery
		 * on the UI thread.
		 */
		public Void   doInBackground( Void... params ){
			return  buildMenuInBackground( params );
			
		}
		
		protected void onProgressUpdate(DashboardEntry... menus ){
						
			applyMenuUpdate( menus );
			
		}
		
		
		protected void onPreExecute(){
			super.onPreExecute();
			if( !updating ){
				// This drops any earlier rows, so a full load starts empty. In updating mode the
				// existing list is kept so host.update can find its entries.
				host.items = new ArrayList<DashboardEntry>();
			}
		}
		
		protected void applyMenuUpdate( DashboardEntry... menus ){
			
			super.onProgressUpdate( menus );
			// Each publishProgress call passes a single entry, so only menus[0] is read. A helper
			// that returns null adds nothing.
			if( menus[0] != null ){
				if( updating )
				{	
					host.update( menus[0] );
					LogHelper.log("DASHBOARD_UI", 1, "updated menu : "+ menus[0].getType() );
				}	
				else
				{	
					host.items.add( menus[0] );
					// After the append, the new row sits at the last position, getItemCount() - 1.
					host.notifyItemInserted( host.getItemCount()-1 );
					LogHelper.log("DASHBOARD_UI", 1, "added menu : "+ menus[0].getType() );
				}
			
			}
			
		}
		
		public Void   buildMenuInBackground( Void... params ) {

			//do actual population of menu here..
			populateMenu();
			return null;

		}
		
		private void populateMenu() {
			
			 // create dummy item for options entry 
			LogHelper.log("DASHBOARD_UI", 1, "Populating menu list");
			 // This header entry opens the optimize section. The order of publishProgress calls
			 // sets the order of rows in the menu.
			 publishProgress( DashboardEntry.createResource( 0, StringRes.title_optimize)  );
			
			
			publishProgress( (DashboardEntry) OptimizationUtil.getDashboardMenuItem() );
			LogHelper.log("DASHBOARD_UI", 1, "adding battery menu card");
			publishProgress( (DashboardEntry) BatteryCard.getDashboardMenuItem3() );
			
			
			// The ad label rows are added only in this case, so the total count of rows depends on
			// the license state.
			if (LicenseHelper.shouldSkipCheck()) {
				LogHelper.log("DASHBOARD_UI", 1, "adding image ad menu card");
				publishProgress( DashboardEntry.createLabel( 22, ResourceUtils.getString(StringRes.ad_submenu_list_top)) );
			} 
			 
		    LogHelper.log("DASHBOARD_UI", 1, "adding storage menu card");
			publishProgress( (DashboardEntry) StorageCardHelper.createStorageCard() );

			LogHelper.log("DASHBOARD_UI", 1, "adding network monitor menu card");
			publishProgress( (DashboardEntry) DataNetworkMenuUtil.getDataNetworkMenuItem() );
			
		
			/* Privacy section start- create dummy item for privacy entry  */ 
			publishProgress( DashboardEntry.createResource(5, StringRes.title_privacy) );

			// The cards published from here up to the privacy advisor card fall under the privacy
			// header published just above.
			LogHelper.log("DASHBOARD_UI", 1, "adding app access menu card");
			publishProgress( (DashboardEntry) DashboardTiles.createCalculatingCard() );

			LogHelper.log("DASHBOARD_UI", 1, "adding valut menu card");
			publishProgress( (DashboardEntry)  VaultCardHelper.buildVaultCard() );

			LogHelper.log("DASHBOARD_UI", 1, "adding DND menu card");
			publishProgress( (DashboardEntry)  CallBlockUtil.createBlockNumberCard() );

			LogHelper.log("DASHBOARD_UI", 1, "adding privacy advisor menu card");
			publishProgress( (DashboardEntry)  PrivacyAdvisorUtil.createDashboardItem() );
			/* Privacy section end  */ 
			
			
			publishProgress( DashboardEntry.createResource(16, StringRes.title_secure) );

			
			// These cards follow the secure header with id 16.
			LogHelper.log("DASHBOARD_UI", 1, "adding scan menu card");
			publishProgress( (DashboardEntry) ScanUtil.createScanCard() );
			LogHelper.log("DASHBOARD_UI", 1, "adding antitheft menu card");
			publishProgress( (DashboardEntry) AntitheftUtil.createSettingsEntry() );
			LogHelper.log("DASHBOARD_UI", 1, "adding web security menu card");
			publishProgress( (DashboardEntry) WebSecurityUtil.getWebSecurityDashboardCard() );

			
			if (LicenseHelper.shouldSkipCheck()) {
				LogHelper.log("DASHBOARD_UI", 1, "adding image ad meunu card");
				publishProgress( DashboardEntry.createLabel( 23,ResourceUtils.getString(StringRes.ad_submenu_list_bottom)) );
			}

			LogHelper.log("DASHBOARD_UI", 1, "adding security advisor menu card");
			// The security advisor card is published last, after the optional bottom ad label.
			publishProgress( (DashboardEntry)  SecurityAdviserUtil.getSecurityAdviserMenuItem() );
		}

	}
