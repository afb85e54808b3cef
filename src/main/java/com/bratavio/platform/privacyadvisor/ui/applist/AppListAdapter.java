/*
 * RecyclerView adapter for a list of PermissionEntry rows. Each entry's getCount() picks the row
 * layout: 0 is a tappable header with an arrow badge, and 1 is a plain grey text row. Tapping a
 * header toggles its ToggleItem. Opening it inserts an AppSectionHeader directly below and turns
 * the arrow up; closing it removes that row and turns the arrow down. addItem, insertItem and
 * removeItem each pair a list change with the matching notify call.
 */
package com.bratavio.platform.privacyadvisor.ui.applist;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.callblockui.ui.viewholders.BaseTextHolder;
import com.bratavio.platform.callblockui.ui.viewholders.TitledImageHolder;
import com.bratavio.platform.privacyadvisor.DrawableRes;
import com.bratavio.platform.privacyadvisor.LayoutRes;
import com.bratavio.platform.privacyadvisor.ResourceIds;
import com.bratavio.platform.privacyadvisor.ui.PaUiHelper;

import java.util.ArrayList;

public class AppListAdapter extends RecyclerView.Adapter
        implements View.OnClickListener {
    /**
     * Supplies the otherPermissions text used for level-8 section rows.
     */
    final AppDetailsHost owner;
    /**
     * Positions in this list are the adapter positions that RecyclerView sees.
     */
    private ArrayList<PermissionEntry> items;

    public AppListAdapter(AppDetailsHost appDetailsHost) {
        this.items = new ArrayList();
        this.owner = appDetailsHost;
    }

    /**
     * Notifies at the new last index, so a list of 4 gets its item at index 4.
     */
    void addItem(PermissionEntry item) {
        this.items.add(item);
        notifyItemInserted(this.items.size() - 1);
    }

    /**
     * i must lie between 0 and size, or ArrayList throws IndexOutOfBoundsException; later rows
     * shift down by one.
     */
    void insertItem(PermissionEntry item, int i) {
        this.items.add(i, item);
        notifyItemInserted(i);
    }

    public void removeItem(int i) {
        this.items.remove(i);
        notifyItemRemoved(i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    public BaseTextHolder createHolder(ViewGroup viewGroup, int viewType) {
        BaseTextHolder localObject;
        LayoutInflater localLayoutInflater = LayoutInflater.from(viewGroup.getContext());
        View localView;
        switch (viewType) {
            // Header row: the title goes in subtitle, and ivIcon is kept as badge so onClick can
            // flip the arrow.
            case 0:
                localView = localLayoutInflater.inflate(LayoutRes.list_item_single_text_down_arrow, viewGroup, false);

                localObject = new TitledImageHolder(localView);
                ((BaseTextHolder) localObject).subtitle = ((TextView) localView.findViewById(ResourceIds.tvTitle));
                ((TitledImageHolder) localObject).badge = ((ImageView) localView.findViewById(ResourceIds.ivIcon));
                break;
            case 1:
                localView = localLayoutInflater.inflate(LayoutRes.list_item_single_text_grey, viewGroup, false);
                try {
                    // setBackground exists only from API 16, so older devices use
                    // setBackgroundDrawable. A NoSuchMethodError is only logged, and the row keeps
                    // its background.
                    if (Build.VERSION.SDK_INT < 16) {
                        localView.setBackgroundDrawable(null);
                    } else {
                        localView.setBackground(null);
                    }
                } catch (NoSuchMethodError e) {
                    LogHelper.log("PRIVACY ADVISOR", 5, "PAAppDetails: setBackground(null) NoSuchMethod Error");
                }
                localObject = new BaseTextHolder(localView);
                ((BaseTextHolder) localObject).subtitle = ((TextView) localView.findViewById(ResourceIds.tvTitle));
                break;
            default:
                localObject = null;
        }

        return localObject;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItemView((BaseTextHolder) holder, i);
    }

    /**
     * Only the label is bound. The holder is stored as the row's tag so onClick can recover its
     * current position, and this adapter is the click listener for every row.
     */
    public void bindItemView(BaseTextHolder holder, int position) {
        holder.subtitle.setText(((PermissionEntry) this.items.get(position)).label);
        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An entry's count doubles as its view type, so it must be 0 or 1 to match createHolder.
        return ((PermissionEntry) this.items.get(position)).getCount();
    }

    @Override
    public void onClick(View v) {
        BaseTextHolder holder = (BaseTextHolder) v.getTag();
        int itemViewType = holder.getAdapterPosition();
        // getAdapterPosition() returns -1 (NO_POSITION) while the row is changing. Such taps, and
        // taps on type-1 rows, are ignored.
        if ((itemViewType < 0) || (holder.getItemViewType() != 0)) {
            return;
        }
        ToggleItem item = null;
        try {
            // A type-0 entry that is not a ToggleItem is logged, and the tap does nothing.
            ToggleItem localToggleItem = (ToggleItem) this.items.get(itemViewType);
            item = localToggleItem;
        } catch (ClassCastException localClassCastException) {
            LogHelper.log("PRIVACY ADVISOR", 5, "PAAppDetails: exception on click of header item:" + localClassCastException);
        }
        if (item != null) {
            if (item.isChecked()) {
                item.setChecked(false);
                // Removes the row inserted when this header opened; for example, a header at 2
                // removes index 3.
                removeItem(itemViewType + 1);
                ((TitledImageHolder) holder).badge.setImageResource(DrawableRes.ic_arrow_medium_down);
            } else {
                item.setChecked(true);
                String str = "";
                // Level 8 uses the host's otherPermissions; every other level is mapped by
                // PaUiHelper.getAppLabel.
                switch (item.getLevel()) {
                    case 8:
                        str = this.owner.otherPermissions;
                        break;
                    default:
                        str = PaUiHelper.getAppLabel(item.getLevel());
                }
                // The new row goes directly below the header, so a header at 2 puts it at 3.
                insertItem(new AppSectionHeader(str), itemViewType + 1);
                ((TitledImageHolder) holder).badge.setImageResource(DrawableRes.ic_arrow_medium_up);
            }
        }
    }
}
