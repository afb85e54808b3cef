/*
 * Shows the list of apps, each with a name, an icon and an on/off switch, and locks or unlocks an
 * app when its row is tapped. Rows come from the apps list, which getApps exposes. Icons come from
 * the host's cache, or else from an IconLoadTask run per row. A tap goes through onClick, which
 * may stop at a license or premium check. Otherwise it flips the entry, updates
 * AppAccessController, updates rows for the package's other launcher activities, refreshes the
 * host and shows a toast.
 */
package com.bratavio.platform.appaccess.intruder;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.appaccess.AppAccessController;
import com.bratavio.platform.appaccess.AppAccessStrings2;
import com.bratavio.platform.appaccess.ResourceDrawables;
import com.bratavio.platform.appaccess.ResourceIds;
import com.bratavio.platform.appaccess.ResourceLayouts;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.utils.PremiumDialogHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.platform.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

class AppListAdapter extends RecyclerView.Adapter<AppViewHolder> implements View.OnClickListener {

    /**
     * getApps hands out this same list, so changes made through it show only after a notify call.
     */
    ArrayList<AppInfo> apps;
    final AppListFragment host;

    public AppListAdapter(AppListFragment refParam) {
        this.apps = new ArrayList<AppInfo>();
        this.host = refParam;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.host.getContext()).inflate(
                ResourceLayouts.application_list_item, parent, false);
        AppViewHolder viewHoulder = new AppViewHolder(this.host, view);
        // The field names do not follow the view ids: arrowView holds the application icon and
        // iconView holds the lock switch, and the rest of the adapter relies on this pairing.
        viewHoulder.arrowView = ((ImageView) view
                .findViewById(ResourceIds.iv_application_icon));
        viewHoulder.iconView = ((ImageView) view
                .findViewById(ResourceIds.iv_lock_unlock));
        viewHoulder.titleView = ((TextView) view
                .findViewById(ResourceIds.tv_application_name));
        return viewHoulder;
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        AppInfo app = this.apps.get(position);

        // The title shows packageName, while appLabel is the value used below as the package for
        // launcher queries and for the lock store.
        holder.titleView.setText(app.packageName);
        if (app.checked) {
            holder.iconView.setImageResource(ResourceDrawables.ic_switch_on);
        } else {
            holder.iconView.setImageResource(ResourceDrawables.ic_switch_off);
        }

        // The cache key joins appLabel and packageName with a dot: appLabel "a.b" and packageName
        // "Mail" give "a.b.Mail".
        Drawable drawable = this.host.getCachedIcon(app.appLabel + "."
                + app.packageName);

        if (drawable == null) {
            IconLoadTask iconLoadTask = new IconLoadTask(this.host,
                    holder.arrowView);

            // executeOnExecutor exists only from Honeycomb on, so older versions fall back to
            // plain execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                iconLoadTask.executeOnExecutor(this.host.executor, new AppInfo[]{app});
            } else {
                iconLoadTask.execute(new AppInfo[]{app});
            }

            // This clears any image a recycled row still shows, and the tag records the key of the
            // entry now bound to the view.
            holder.arrowView.setImageDrawable(null);
            holder.arrowView.setTag(app.appLabel + "." + app.packageName);
        } else {
            holder.arrowView.setImageDrawable(drawable);
            holder.arrowView.setTag(app.appLabel + "." + app.packageName);
        }

        // Every row shares this adapter as its listener, and the holder stored as the tag lets
        // onClick find the row.
        holder.itemView.setOnClickListener(this);
        holder.itemView.setTag(holder);
    }

    @Override
    public int getItemCount() {
        return this.apps.size();
    }

    ArrayList<AppInfo> getApps() {
        return this.apps;
    }

    public void clearApps() {
        this.apps.clear();
        notifyDataSetChanged();
    }

    public AppInfo getApp(int position) {
        return this.apps.get(position);
    }

    @Override
    public void onClick(View view) {
        host.appsChanged = true;

        AppViewHolder holder = (AppViewHolder) view.getTag();
        int position = holder.getPosition();

        // getPosition returns -1 (RecyclerView.NO_POSITION) when the row has no position. The tap
        // is then ignored, although appsChanged is already set.
        if (-1 == position) {
            return;
        } else {
            AppInfo app = this.host.adapter.getApp(position);

            // Only switching an app on is gated, and only once toggleCount is at least 3;
            // switching an app off always passes. An expired build toasts the license status.
            // Otherwise, if feature 34 is supported and premium has not lapsed or the build is a
            // trial, a premium dialog citing the limit 3 is shown. Either case returns without a
            // change, and if neither applies the toggle goes ahead.
            if (!app.checked && 3 <= this.host.toggleCount) {
                if (ApplicationManager.getInstance().getBuildInfo() != null && ApplicationManager.getInstance().getBuildInfo().isExpired()) {
                    new LicenseHelper();
                    String statusMsg = LicenseHelper.getStatusMessage();
                    if (!TextUtils.isEmpty(statusMsg)) {
                        UiUtils.makeToast(statusMsg, 0);
                    }
                    return;
                } else if (FeatureFlags.isSupportedCode(34) && ((!ApplicationManager.getInstance().getBuildInfo().hasPremiumLapsed()
                        || (ApplicationManager.getInstance().getBuildInfo().
                        isTrial())))) {
                    BaseDialogFragment premiumDialog = PremiumDialogHelper.buildPremiumDialog();
                    premiumDialog.setDescription(ResourceUtils.getFormattedString(AppAccessStrings2.aa_premium_purchase_msg, new Object[]{Integer.valueOf(3)}));
                    if (premiumDialog != null) {
                        host.showDialog(premiumDialog, "PREMIUM_DIALOG");
                    }
                    return;
                }
            }

            app.setChecked(!app.checked);

            if (app.checked) {
                holder.iconView
                        .setImageResource(ResourceDrawables.ic_switch_on);
            } else {
                holder.iconView
                        .setImageResource(ResourceDrawables.ic_switch_off);
            }

            // The lock store is keyed by appLabel, not by the displayed name.
            if (app.checked) {
                AppAccessController.getInstance().addLockedApp(
                        this.host.getActivity(), app.appLabel);
            } else {
                AppAccessController.getInstance().removeLockedApp(
                        this.host.getActivity(), app.appLabel);
            }

            // Launcher activities of the same package get the same checked state and are named in
            // the toast.
            Intent intent = new Intent("android.intent.action.MAIN", null);
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setPackage(app.appLabel);
            PackageManager manager = ApplicationManager.getAppContext()
                    .getPackageManager();
            List<ResolveInfo> activityList = manager
                    .queryIntentActivities(intent, 0);

            // The list starts with a space and the tapped name, so the toast reads as the message
            // followed by " Mail, Mail Widget".
            StringBuffer allAppNames = new StringBuffer();
            allAppNames.append(" " + app.packageName);

            if (activityList != null && !activityList.isEmpty()) {
                for (ResolveInfo activity : activityList) {
                    String launchActivity = activity.activityInfo.loadLabel(
                            manager).toString();
                    // An activity whose label equals the tapped row's packageName is that row
                    // itself and is skipped.
                    if (!app.packageName.equals(launchActivity)) {
                        allAppNames.append(", " + launchActivity);

                        try {
                            AppInfo appInfo = new AppInfo(launchActivity,
                                    app.appLabel, app.checked, app.selected,
                                    app.category);

                            // The row is found by AppInfo.equals and replaced in place. If nothing
                            // matches, indexOf returns -1 and remove throws, so the catch logs the
                            // error and moves on to the next activity.
                            int index = this.host.adapter.apps.indexOf(appInfo);

                            this.host.adapter.apps.remove(index);

                            this.host.adapter.apps.add(index, appInfo);

                            this.host.adapter.notifyItemChanged(index);
                        } catch (Exception e) {
                            LogHelper.logException("APP ACCESS",
                                    1,
                                    "Error while getting info for other launching activity",
                                    e);
                        }
                    }
                }
            }

            host.refreshList();

            String strMessage = app.checked ? host.getString(AppAccessStrings2.aa_msg_app_locked) : host.getString(AppAccessStrings2.aa_msg_app_unlocked);
            strMessage = strMessage + allAppNames;
            // configureToast receives the previous host.toast and its return replaces it, so
            // repeated taps go through one field.
            host.toast = ToastUtils.configureToast(host.toast, strMessage, 1000);
            this.host.toast.show();
        }
    }
}
