/*
 * Loads intruder records in the background and shows them on the owning IntruderCardFragment,
 * showing a progress bar in place of the lock icon while the load runs. The first execute argument
 * goes to AppAccessManager.getIntruderLogs. onPostExecute hands the result to showIntruders, which
 * stores the list in the fragment's intruders field, notifies its adapter and switches between the
 * empty message and the data layout. When permissionRequested is set, the pager is reset and
 * showIntruderData binds the data.
 */
package com.bratavio.platform.appaccess.intruder;

import android.os.AsyncTask;
import android.view.View;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.appaccess.ResourceIds;
import com.bratavio.sdk.appaccess.AppAccessManager;
import com.bratavio.sdk.intruder.ImageInfo;

import java.lang.ref.WeakReference;
import java.util.List;

class IntruderLoadTask extends AsyncTask {

    /**
     * activityRef is only checked for null before UI work, while every field and view access goes
     * through activity.
     */
    private WeakReference<IntruderCardFragment> activityRef;
    final IntruderCardFragment activity;

    public IntruderLoadTask(IntruderCardFragment intruderCardFragment,
                            IntruderCardFragment intruderCardFragment2) {
        super();
        this.activity = intruderCardFragment;
        this.activityRef = new WeakReference<IntruderCardFragment>(intruderCardFragment2);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadIntruders((Integer[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showIntruders((List) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.lockIcon.setVisibility(View.GONE);
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * integers[0] is passed to getIntruderLogs. Any exception, such as from an empty array or a
     * cleared weak reference, yields null.
     */
    protected List<ImageInfo> loadIntruders(final Integer... integers) {
        try {
            final int i = integers[0];
            return AppAccessManager.getIntruderLogs(this.activityRef.get()
                    .getActivity(), i);
        } catch (Exception e) {
            return null;
        }
    }

    protected void showIntruders(List<ImageInfo> intruders) {
        super.onPostExecute(intruders);

        if (activityRef.get() != null) {

            // This swaps the progress bar back for the lock icon, undoing onPreExecute, just as
            // onCancelled does.
            if (activity.progressBar != null && activity.lockIcon != null) {
                activity.progressBar.setVisibility(View.GONE);
                activity.lockIcon.setVisibility(View.VISIBLE);
            }

            // A null result keeps the fragment's previous list and views but still reaches the
            // permissionRequested step.
            if (intruders != null) {
                activity.intruders = intruders;
                if (activity.adapter != null) {
                    activity.adapter.notifyDataSetChanged();
                }

                LogHelper.log("APP ACCESS", 1, "Intruder data get from DB : " + intruders.toString());
                LogHelper.log("APP ACCESS", 1, "Total intruder : " + intruders.size());

                View view = activity.getView();
                if (view != null) {
                    // An empty list shows the error message, hides the data layout and reports the
                    // card opened, then returns before the binding below.
                    if (activity.intruders.size() == 0) {
                        view.findViewById(ResourceIds.tv_error_msg).setVisibility(View.VISIBLE);
                        activity.intruderDataLayout.setVisibility(View.GONE);
                        activity.notifyCardOpened();
                        return;
                    } else {
                        view.findViewById(ResourceIds.tv_error_msg).setVisibility(View.GONE);
                        activity.intruderDataLayout.setVisibility(View.VISIBLE);
                    }

                }
            }

            // The pager's adapter is dropped and currentIndex reset to 0 so that showIntruderData
            // binds the new list from its first image.
            if (activity.permissionRequested) {
                activity.pager.setAdapter(null);
                activity.adapter = null;
                activity.currentIndex = 0;
                LogHelper.log("APP ACCESS", 1, "Loading of intruder image is complete & password is also enter so binding data");
                activity.showIntruderData();
            }

        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (activityRef.get() != null) {
            if (activity.progressBar != null && activity.lockIcon != null) {
                activity.progressBar.setVisibility(View.GONE);
                activity.lockIcon.setVisibility(View.VISIBLE);
            }
        }
    }

}
