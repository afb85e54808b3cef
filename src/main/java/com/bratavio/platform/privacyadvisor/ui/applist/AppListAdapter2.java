/*
 * Shows a RecyclerView list of AppUsageInfo rows for an AppListFragment and opens a details screen
 * when a row is tapped. onCreateViewHolder and onBindViewHolder only cast and forward to
 * createImageHolder and bindViewHolder, which inflate each row and fill it from apps. An icon
 * comes from the fragment's cache keyed by appLabel, or else from an IconLoadTask. Binding stores
 * the holder on the row and the appLabel on the icon view, and onClick reads both back, so a row
 * must be bound before its click is handled.
 */
package com.bratavio.platform.privacyadvisor.ui.applist;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.privacyadvisor.LayoutRes;
import com.bratavio.platform.privacyadvisor.ResourceIds;
import com.bratavio.platform.callblockui.ui.viewholders.ImageHolder;

import java.util.ArrayList;

class AppListAdapter2 extends RecyclerView.Adapter implements
        View.OnClickListener
{
    final AppListFragment fragment;
    /**
     * Rows in display order; it starts empty, and getItemCount, indexOfApp and binding all read
     * it.
     */
    ArrayList<AppUsageInfo> apps;
    
    public AppListAdapter2(AppListFragment fragment)
    {
        this.apps = new ArrayList<AppUsageInfo>();
        this.fragment = fragment;
    }
    
    public ImageHolder createImageHolder(final ViewGroup parent,
            final int viewType)
    {
        final View v = LayoutInflater.from(this.fragment.getActivity()).inflate(
                LayoutRes.list_item_icon_single_arrow, parent, false);
        // The holder's subtitle, title and arrow fields are wired to tvTitle, tvDescription and
        // ivIcon respectively, and bindViewHolder relies on this mapping.
        final ImageHolder holder2 = new ImageHolder(v);
        holder2.subtitle = (TextView) v.findViewById(ResourceIds.tvTitle);
        holder2.title = (TextView) v.findViewById(ResourceIds.tvDescription);
        holder2.arrow = (ImageView) v.findViewById(ResourceIds.ivIcon);
        return holder2;
    }
    
    public void bindViewHolder(final ImageHolder holder,
            final int position)
    {
        final AppUsageInfo app = this.apps.get(position);
        holder.subtitle.setText(app.packageName);
        holder.title.setText(app.permissionName);
        final Drawable icon = this.fragment.getCachedIcon(app.appLabel);
        // A cache hit sets the icon at once. A miss starts a load and clears the image, so a
        // recycled row does not keep the previous app's icon meanwhile.
        if (icon != null)
        {
            holder.arrow.setImageDrawable(icon);
            holder.arrow.setTag(app.appLabel);
        }
        else
        {
            final IconLoadTask task = new IconLoadTask(this.fragment, holder.arrow);
            // From API 11 the task runs on the fragment's own executor; older releases use the
            // plain execute call.
            if (Build.VERSION.SDK_INT >= 11)
            {
                task.executeOnExecutor(this.fragment.executor,
                        new String[] {app.appLabel });
            }
            else
            {
                task.execute(new String[] {app.appLabel });
            }
            holder.arrow.setImageDrawable((Drawable) null);
            holder.arrow.setTag(app.appLabel);
        }
        // The row carries its holder as its tag so the shared onClick can reach the icon view and
        // its appLabel tag.
        holder.itemView.setOnClickListener((View.OnClickListener) this);
        holder.itemView.setTag(holder);
    }
    
    @Override
    public int getItemCount()
    {
        return this.apps.size();
    }
    
    /**
     * Linear scan for the first row whose appLabel matches ignoring case; an empty list or no
     * match gives -1. For example, rows labelled a, B, b searched for b give 1.
     */
    public int indexOfApp(final String packageName)
    {
        int index = -1;
        for (int i = 0; i < this.apps.size(); ++i)
        {
            if (this.apps.get(i).appLabel.equalsIgnoreCase(packageName))
            {
                index = i;
                break;
            }
        }
        return index;
    }
    
    @Override
    public void onClick(final View v)
    {
        final ImageHolder holder = (ImageHolder) v.getTag();
        final Bundle args = new Bundle();
        // The arrow's tag is the appLabel set in bindViewHolder.
        args.putString("Package_Name", holder.arrow.getTag().toString());
        args.putInt("Permission_Type", this.fragment.permissionType);
        // Opens the app's AppDetailsHost in BaseActionBarActivity with this fragment's permission
        // type.
        final Intent i = new Intent(this.fragment.getActivity(),
                (Class) BaseActionBarActivity.class);
        i.putExtra("EXTRA_FRAGMENT_NAME", AppDetailsHost.class.getName());
        i.putExtra("EXTRA_FRAGMENT_ARGS", args);
        this.fragment.startActivity(i);
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup arg0,
            final int arg1)
    {
        return this.createImageHolder(arg0, arg1);
    }
    
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder arg0,
            final int arg1)
    {
        this.bindViewHolder((ImageHolder) arg0, arg1);
    }
}
