/*
 * Restores or deletes the selected quarantined files in the background for the threat-details
 * fragment, choosing the operation from the fragment's deleteMode. onPreExecute shows a
 * non-cancelable progress dialog and copies the adapter's items, doInBackground walks that copy
 * against the static quarantineEntries list by index, and onPostExecute shows the results and
 * reloads. The success count lives in the fragment's extraFlag, so the three steps share it with
 * the host and it must be zero before a run starts.
 */
package com.bratavio.platform.scan.ui.antivirus;

import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.scan.ScanConstants;
import com.bratavio.platform.scan.StringIds;
import com.bratavio.platform.scan.ui.engineupdate.AvProgressFragment;
import com.bratavio.platform.scan.ui.model.ThreatEntry;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.antivirus.OperationResult;
import com.bratavio.sdk.antivirus.QuarantineEntry;

import java.util.ArrayList;
import java.util.Vector;

class RestoreQuarantineTask extends AsyncTask {
   private ArrayList<ThreatEntry> threatItems;
   private Vector resultEntries;
   private boolean restoreFailed = false;
   final AvThreatDetailsFragment host;

   RestoreQuarantineTask(AvThreatDetailsFragment host) {
      this.host = host;
   }

   @Override
   protected Object doInBackground(Object[] params) {
      return this.restoreSelected((Void[])params);
   }

   @Override
   protected void onPostExecute(Object result) {
      this.finishRestore((Void)result);
   }

   @Override
   protected void onPreExecute() {
      this.host.scanner = new AvProgressFragment();
      this.host.scanner.setCancelable(false);
      this.host.showDialog(this.host.scanner, null);
      // The copy is made here on the UI thread and is the only list the background loop reads;
      // entry i of the copy must describe the same file as entry i of quarantineEntries.
      this.threatItems = new ArrayList(this.host.adapter.items.size());

      for(int i = 0; i < this.host.adapter.items.size(); ++i) {
         ThreatEntry entry = (ThreatEntry)this.host.adapter.items.get(i);
         this.threatItems.add(entry);
      }

      this.resultEntries = new Vector();
   }

   protected Void restoreSelected(Void... params) {
      try {
         for(int i = 0; i < this.threatItems.size(); ++i) {
            if (((ThreatEntry)this.threatItems.get(i)).isSelected()) {
               LogHelper.log("SCANNER", 5, "FrgAVThreatDetails: oldPath=" + ((QuarantineEntry)AvThreatDetailsFragment.quarantineEntries.get(i)).getOldFilePath());
               // operationType 0 restores the entry, any other value deletes it
               OperationResult qEntry = this.host.deleteMode == 0
                     ? AntivirusSdk.restoreQuarantinedFile((QuarantineEntry)AvThreatDetailsFragment.quarantineEntries.get(i))
                     : AntivirusSdk.deleteQuarantinedFile((QuarantineEntry)AvThreatDetailsFragment.quarantineEntries.get(i));

               // Only a result of 1 counts as success; a failed delete sets no flag, while a
               // failed restore sets restoreFailed for the toast afterwards.
               if (qEntry.getResult() == 1) {
                  ++this.host.extraFlag;
               } else if (this.host.deleteMode == 0) {
                  this.restoreFailed = true;
               }
            }
         }
      } catch (Exception e) {
         // An exception ends the whole loop, so later selected entries are not processed, while
         // files handled before it stay counted in extraFlag.
         LogHelper.log("SCANNER", 5, "FrgAVThreatDetails: Exception in FrgViewThreats.restoreSelectedQuarantinedFiles() : " + e.getMessage());
         if (this.host.deleteMode == 0) {
            this.restoreFailed = true;
         }
      }

      return null;
   }

   protected void finishRestore(Void result) {
      // Every step below, including resetting extraFlag and dismissing the dialog, runs only while
      // the fragment is attached to an activity.
      if (this.host.getActivity() != null) {
         if (this.host.extraFlag > 0) {
            if (this.host.deleteMode == 0) {
               // The plural form is picked by the count and the same count is formatted into it,
               // for example 3 restored files picks the plural string and fills in 3.
               UiUtils.makeToast(String.format(this.host.getResources().getQuantityString(StringIds.phone_lbl_scan_restore_quarantined, this.host.extraFlag), this.host.extraFlag), 1);
            } else {
               UiUtils.makeToast(String.format(this.host.getResources().getQuantityString(StringIds.phone_lbl_scan_deleted_quarantined, this.host.extraFlag), this.host.extraFlag), 1);
            }
         }

         if (this.restoreFailed) {
            UiUtils.makeToast(ResourceUtils.getString(ScanConstants.lbl_av_threat_restore_failed), 1);
            this.restoreFailed = false;
         }

         // Reset here so the next run counts from zero, since extraFlag belongs to the fragment
         // and outlives this task.
         this.host.extraFlag = 0;
         this.host.scanner.dismiss();
         this.host.startLoader();
      }
   }
}
