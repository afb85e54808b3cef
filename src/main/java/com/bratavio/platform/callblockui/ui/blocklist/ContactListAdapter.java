package com.bratavio.platform.callblockui.ui.blocklist;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.callblockui.DrawableIds;
import com.bratavio.platform.callblockui.LayoutRes;
import com.bratavio.platform.callblockui.ResourceIds;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.callblockui.ui.TraiCallLogItem;
import com.bratavio.platform.callblockui.ui.viewholders.ImageHolder;

import java.util.ArrayList;

/**
 * Adapter for the report list. Each row shows a contact name, a date and a photo, and tapping a
 * row builds a complaint message for that entry and hands it to the owning fragment.
 */
class ContactListAdapter extends RecyclerView.Adapter implements View.OnClickListener{
    final TraiReportFragment owner;
    /**
     * Holds only the most recently inflated row view and is overwritten on every createHolder
     * call.
     */
    View currentView;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolderView, int position) {
        ImageHolder viewHolder = (ImageHolder) viewHolderView;

        bindItem(viewHolder, position);
    }

    /**
     * Backing list for the rows. getItemCount reads its size, so changes must be followed by a
     * notify call on this adapter.
     */
    ArrayList<TraiCallLogItem> items = new ArrayList<>();

    /**
     * Constructor for the adapter.
     *
     * @param owner  instance of the fragment that owns the adapter.
     */
    ContactListAdapter(TraiReportFragment owner) {
        super();

        this.owner = owner;
    }

    /**
     * Method to create {@link ImageHolder} instances.
     *
     * @param parent    parent viewgroup that will hold the view holder.
     * @param viewType  the type of the view holder.
     * @return  created new view holder.
     */
    public ImageHolder createHolder(ViewGroup parent, int viewType) {
        currentView = LayoutInflater.from(owner.getContext()).inflate(LayoutRes.list_item_icon_double_text,
                parent, false);
        ImageHolder viewHolder = new ImageHolder(currentView);

        viewHolder.title = (TextView)  currentView.findViewById(ResourceIds.tvTitle);
        viewHolder.subtitle = (TextView)  currentView.findViewById(ResourceIds.tvDescription);
        viewHolder.arrow = (ImageView)  currentView.findViewById(ResourceIds.ivIcon);
        return viewHolder;
    }

    /**
     * Method to bind data to the given view holder and item.
     *
     * @param viewHolder  reference to the view holder.
     * @param position  index of the item at the input position.
     */
    public void bindItem(ImageHolder viewHolder, int position) {
        TraiCallLogItem item = items.get(position);

        String contactName = item.getContactName();
        long timestamp = item.getContactTimeStamp();
        // The row shows a four-digit year, while the complaint text in onClick uses a two-digit
        // year.
        String timStampValue = DateTimeUtils.formatDateTime(ApplicationManager.getAppContext(),timestamp , "dd/MM/yyyy");

        viewHolder.title.setText(contactName);
        viewHolder.subtitle.setText(timStampValue);

        // Holders are recycled, so a photo load started for an earlier item may still be pending.
        // Cancelling it stops that result from landing on this row. The tag is only ever a
        // PhotoLoadTask or null.
        if(viewHolder.arrow.getTag() != null) {
            ((PhotoLoadTask) viewHolder.arrow.getTag()).cancel(true);
        }

        Drawable bitmap = owner.getCachedDrawable(item.getUid());

        if(bitmap != null){
            viewHolder.arrow.setImageDrawable(bitmap);
            // Clearing the tag means the next bind has no task to cancel.
            viewHolder.arrow.setTag(null);
        } else{
            // The placeholder stays visible until the task delivers the photo for this uid.
            viewHolder.arrow.setImageResource(DrawableIds.ic_contact_black);

            PhotoLoadTask task = new PhotoLoadTask(owner, viewHolder.arrow);
            task.execute(item.getUid());
            viewHolder.arrow.setTag(task);
        }

        // onClick reads the holder back from this tag to find the row's position.
        viewHolder.itemView.setTag(viewHolder);
        viewHolder.itemView.setOnClickListener(this);

    }

    /**
     * @see android.support.v7.widget.RecyclerView.Adapter#getItemCount()
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Method to get an item at the given index.
     * @param index  index of the item to retrieve.
     * @return  item object at the given index.
     */
    public TraiCallLogItem getItem(int index) {
        return items.get(index);
    }

    @Override
    public void onClick(View v) {


        // When the dialog is not allowed, the permission state is cleared and nothing is reported.
        if (!CallBlockManager.isCallBlockDialogAllowed()) {
            PermissionUtil.clearPermissionState();
        } else {


            ImageHolder viewHolder = (ImageHolder)v.getTag();
            int position = viewHolder.getPosition();
            TraiCallLogItem item = owner.adapter.getItem(position);
            String number = item.getContactNumber();
            boolean isCall = item.isCall();
            String date = DateTimeUtils.formatMillisWithPattern(item.getContactTimeStamp(), "dd/MM/yy");

            String text = owner.buildComplaintMessage(number,date, isCall);

            owner.reportNumber(text);
        }
    }
}
