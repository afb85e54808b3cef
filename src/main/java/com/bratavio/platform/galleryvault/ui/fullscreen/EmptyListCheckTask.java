package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.os.AsyncTask;
import android.view.View;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.galleryvault.GalleryVaultController;

/**
 * Counts vault media off the UI thread. It then shows or hides owner.emptyView on the UI thread,
 * so owner.emptyView must be set before the task finishes.
 */
class EmptyListCheckTask extends AsyncTask<Void, Void, Integer> {
    
    final VaultGalleryFragment owner;

    /**
     * Constructor<br/>
     * Create an instance of {@link EmptyListCheckTask}
     * 
     * @param owner {@link VaultGalleryFragment}
     */
    EmptyListCheckTask(final VaultGalleryFragment owner) {
        super();
        this.owner = owner;
    }

    /**
     * Do in Background<br/>
     * Counts the media items in the vault<br/>
     * Asynchronously calls {@link #countItems(Void...)}
     * 
     * @param params (Void) {@link Void}
     * 
     * @return Integer
     */
    @Override
    protected Integer doInBackground(final Void... params) {
        
        return countItems(params);
    }
    
    /**
     * On Post Execute<br/>
     * Calls {@link #updateEmptyView(Integer)} to update the empty view
     * 
     * @param result (Integer) {@link Integer}
     * 
     * @return void
     */
    @Override
    protected void onPostExecute(final Integer result) {
        
        updateEmptyView(result);
    }
    
    /**
     * Count Items<br/>
     * Returns the number of media items in vault
     * 
     * @param params (Void) {@link Void}
     * 
     * @return Integer
     */
    protected Integer countItems(final Void... params) {
        
        return GalleryVaultController.getMediaCount();
    }
    
    /**
     * Update Empty View<br/>
     * Shows the empty view when the vault has no media items,
     * otherwise hides it
     * 
     * @param mediaCount (Integer) {@link Integer}
     * 
     * @return void
     */
    protected void updateEmptyView(final Integer mediaCount) {

        // The base onPostExecute does nothing. This call has no effect on the result.
        super.onPostExecute(mediaCount);
        
        // The count must not be null, or unboxing throws. A count of zero or less shows the empty
        // view.
        if (mediaCount.intValue() > 0) {
            
            // Hide empty layout
            owner.emptyView.setVisibility(View.GONE);
        } else {
            
            LogHelper.log("CAT_GALLERY_VAULT", 1, "Gallery Vault UI : checkEmptyList : List is empty");
            
            // Show empty layout
            owner.emptyView.setVisibility(View.VISIBLE);
        }
    }
}
