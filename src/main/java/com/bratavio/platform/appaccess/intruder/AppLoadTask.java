/*
 * Background loader for an AppListFragment's app list. It reads the fragment's search text,
 * queries matching apps off the main thread, then stores the result on the fragment and refreshes
 * its list. The fragment is held only through a weak reference, so each step checks it again and
 * does nothing, or returns null, once it is gone.
 */
package com.bratavio.platform.appaccess.intruder;

import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.apps.version.StringUtils;

import com.bratavio.sdk.appaccess.AppEntry;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

class AppLoadTask extends AsyncTask
{

    private WeakReference<AppListFragment> fragmentRef;

    @Override
    protected Object doInBackground(Object aobj[])
    {
        // Raw AsyncTask entry points only forward to the typed methods below; execute() hands an
        // Object[] here, which is not a Void[], and loadApps reads no arguments.
        return loadApps();
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        deliverApps((ArrayList)obj);
    }

    public AppLoadTask(AppListFragment applistfragment)
    {
        fragmentRef = new WeakReference<>(applistfragment);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        if(fragmentRef.get() == null)
            return;
        else
            return;
    }

    protected ArrayList<AppEntry> loadApps(Void... avoid)
    {
        ArrayList<AppEntry> arraylist;
        if(fragmentRef.get() == null)
        {
            arraylist = null;
        } else
        {
            String s;
            try
            {
                // Use the search text as a filter only when it is not blank
                if(fragmentRef.get().searchField == null || StringUtils.isBlank(fragmentRef.get().searchField.getText().toString().trim()))
                    s = null;
                else
                    s = fragmentRef.get().searchField.getText().toString().trim();
                // A null filter means there is no search text. Any exception during the query is
                // logged and yields a null result.
                arraylist = fragmentRef.get().queryApps(fragmentRef.get().getContext(), s);
            }
            catch(Exception exception)
            {
                LogHelper.logException("APP ACCESS", 1, "UI : Error while loading apps", exception);
                return null;
            }
        }
        return arraylist;
    }

    protected void deliverApps(ArrayList<AppEntry> arraylist)
    {
        super.onPostExecute(arraylist);
        // A null list, from a missing fragment or a failed query, is still passed to setAppList
        // before the refresh.
        if(fragmentRef.get() != null)
        {
            AppListFragment.setAppList(fragmentRef.get(), arraylist);
            fragmentRef.get().refreshList();
        }
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        // Cancellation only refreshes the list and leaves the fragment's app list unchanged.
        if(fragmentRef.get() != null)
            fragmentRef.get().refreshList();
    }
}
