/*
 * AsyncTask that loads the partial-block category strings and hands them to a TraiCategoryFragment
 * one at a time. On the background thread it reads the trai_partially_block_categories string
 * array. It wraps each string in a KeywordItem built with the owner fragment and false, then
 * publishes it. Each publish is delivered on the UI thread, which passes the item to the fragment
 * through TraiCategoryFragment.access$1600. The fragment is checked through a weak reference
 * before loading and before each update, so updates stop once it is collected.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.os.AsyncTask;

import com.bratavio.platform.callblockui.CallBlockArrayIds;
import com.bratavio.platform.utils.ResourceUtils;

import java.lang.ref.WeakReference;

class TraiCategoryLoadTask extends AsyncTask<Void, KeywordItem, Void> {
   final TraiCategoryFragment owner;
   private WeakReference<TraiCategoryFragment> fragmentRef;


   public TraiCategoryLoadTask(TraiCategoryFragment owner, TraiCategoryFragment fragment) {
      this.owner = owner;
      this.fragmentRef = new WeakReference<>(fragment);
   }

   @Override
   protected Void doInBackground(Void... params) {
      return loadPartialBlockCategories(params);
   }

   @Override
   protected void onProgressUpdate(KeywordItem... values) {
      updateCategories(values);
   }

   @Override
   protected void onPreExecute() {
      if(this.fragmentRef.get() == null) {
      }

   }

   protected Void loadPartialBlockCategories(Void... params) {
      // If the fragment is already gone, no resources are read and nothing is published.
      if(this.fragmentRef.get() != null) {
         String[] ids = ResourceUtils.getStringArray(CallBlockArrayIds.trai_partially_block_categories);
         int count = ids.length;

         for(int i = 0; i < count; ++i) {
            String s = ids[i];
            // Publishing one item per call means each progress update carries exactly one element,
            // which is why updateCategories reads only items[0].
            this.publishProgress(new KeywordItem[]{new KeywordItem(this.owner, s, false)});
         }
      }

      return null;
   }

   protected void updateCategories(KeywordItem... items) {
      if(this.fragmentRef.get() != null) {
         // Runs on the UI thread, so the fragment can change its views here.
         TraiCategoryFragment.access$1600(this.fragmentRef.get(), items[0]);
      }

   }
}
