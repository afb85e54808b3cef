package com.bratavio.platform.galleryintruder.ui.intruder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.platform.R;
import com.bratavio.sdk.intruder.ImageInfo;

/**
 * Grid of intruder photos: the picture, the app the intruder tried to open and when. A long press
 * starts delete mode; in delete mode a tap selects or deselects a photo for delete or share.
 */
class IntruderAdapter extends RecyclerView.Adapter<GalleryViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {
    /** Decoded thumbnails are scaled down by this factor. */
    private static final int SAMPLE_SIZE = 4;
    final IntruderGalleryFragment fragment;

    IntruderAdapter(IntruderGalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_intruder_image, parent, false);
        GalleryViewHolder holder = new GalleryViewHolder(fragment, view);
        holder.thumbnail = (ImageView) view.findViewById(R.id.ivIntruderImage);
        holder.title = (TextView) view.findViewById(R.id.tvIntruderApp);
        holder.subtitle = (TextView) view.findViewById(R.id.tvIntruderTime);
        holder.selectionFrame = (FrameLayout) view.findViewById(R.id.flIntruderSelection);
        return holder;
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        ImageInfo image = fragment.intruders.get(position);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = SAMPLE_SIZE;
        Bitmap bitmap = image.filePath == null ? null : BitmapFactory.decodeFile(image.filePath, options);
        if (bitmap != null) {
            holder.thumbnail.setImageBitmap(bitmap);
        } else {
            holder.thumbnail.setImageDrawable(null);
        }
        holder.title.setText(image.appName);
        holder.subtitle.setText(fragment.formatDate(image.timestamp));
        holder.selectionFrame.setSelected(fragment.selectedIntruders.contains(image));
        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnLongClickListener(this);
    }

    @Override
    public int getItemCount() {
        return fragment.intruders.size();
    }

    /** Shows every photo unselected. */
    void clearSelection() {
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (fragment.inDeleteMode) {
            toggle((GalleryViewHolder) view.getTag());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (!fragment.inDeleteMode) {
            fragment.enterDeleteMode();
        }
        toggle((GalleryViewHolder) view.getTag());
        return true;
    }

    private void toggle(GalleryViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        ImageInfo image = fragment.intruders.get(position);
        if (!fragment.selectedIntruders.remove(image)) {
            fragment.selectedIntruders.add(image);
        }
        notifyItemChanged(position);
    }
}
